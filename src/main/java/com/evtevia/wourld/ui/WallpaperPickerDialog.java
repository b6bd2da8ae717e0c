/*
 * Lets the user choose the app background in one of three ways: a built-in wallpaper from a grid,
 * no background, or an image picked from storage. Each choice is saved under "wallpaper_number"
 * (the adapter's selected index, -1 for hidden, -2 for a saved custom image), then applied to
 * MainActivity, and the notification and both widget types are refreshed. Picking an image first
 * checks read permission, requests read and write through Dexter if needed, and opens a chooser
 * with request code 11. onActivityResult then hands the returned Uri to SetWallpaperTask, which
 * decodes and saves the image off the main thread and applies -2 only if that succeeds.
 */
package com.evtevia.wourld.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.utils.AppUtils;
import com.evtevia.wourld.utils.FileUtils;
import com.evtevia.wourld.services.WeatherService;
import com.evtevia.wourld.ui.adapters.WallpaperAdapter;
import com.evtevia.wourld.widget.WeatherWidgetBg1;
import com.evtevia.wourld.widget.WeatherWidgetBg2;
import com.speedox.wourld.weatherapp.R;

import java.util.List;

public class WallpaperPickerDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, which is why
        // this happens here and not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Kept when the activity is recreated, so a SetWallpaperTask that ends after that reaches
        // the new activity.
        setRetainInstance(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_wallpaper, container, false);

        final WallpaperAdapter adapter = new WallpaperAdapter(getContext());
        RecyclerView recyclerView = view.findViewById(R.id.rv_wallpaper);
        // The wallpapers are laid out as a two-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before MainActivity and the widgets are updated, so
                // anything that reads "wallpaper_number" during the refresh sees the new value.
                AppPreferences.getInstance().putInt("wallpaper_number", adapter.getSelectedWallpaper());
                ((MainActivity) requireActivity()).setWallpaper(adapter.getSelectedWallpaper());
                refreshWeatherWidgets();
                getDialog().dismiss();
            }
        });
        view.findViewById(R.id.text_no_thank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        view.findViewById(R.id.btn_hide_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the value this dialog uses for no background.
                AppPreferences.getInstance().putInt("wallpaper_number", -1);
                ((MainActivity) requireActivity()).setWallpaper(-1);
                refreshWeatherWidgets();
                getDialog().dismiss();
            }
        });
        view.findViewById(R.id.btn_select_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If read access is already granted, the chooser opens at once; otherwise both
                // read and write are requested.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    Dexter.withActivity(getActivity())
                            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    // The chooser opens only when every requested permission is
                                    // granted; denying either one leads to the settings prompt
                                    // instead.
                                    if (report.areAllPermissionsGranted())
                                        pickImage();
                                    else
                                        showPermissionDeniedDialog();
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    // The request goes on without any rationale UI, so the system
                                    // prompt appears straight away.
                                    token.continuePermissionRequest();
                                }
                            }).check();
                }
            }
        });
        return view;
    }

    /**
     * Starts WeatherService with "action_start_notification" so the notification redraws, then
     * pushes an update to both widget providers.
     */
    private void refreshWeatherWidgets() {
        // start/update notification
        Intent i = new Intent(requireContext(), WeatherService.class);
        i.setAction("action_start_notification");
        requireActivity().startService(i);
        // update widget
        updateWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);

    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 11 is the one onActivityResult matches to treat the result as a picked
        // image.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for code 11 is handled; a cancelled pick and the code 12 return
        // from app settings are ignored.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            // Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
            // default serial executor.
            new SetWallpaperTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedImageUri);
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
        intent.setData(uri);
        // Request code 12 has no branch in onActivityResult, so returning from settings does not
        // retry the pick.
        startActivityForResult(intent, 12);
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialog);
        builder.setTitle(R.string.need_permissions);
        builder.setMessage(R.string.msg_need_permission);
        builder.setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openAppSettings();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // The prompt cannot be dismissed by back or an outside tap; only its two buttons close it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Looks up the placed instances of the given widget provider and does nothing if there are
     * none.
     */
    private void updateWidget(Class<?> clazz, int layoutId) {
        Context context = getContext();
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, clazz));
        if(ids.length > 0) {
            // The given layout is pushed to every instance of the provider before the update
            // broadcast.
            RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
            ComponentName componentName = new ComponentName(context, clazz);
            AppWidgetManager.getInstance(context).updateAppWidget(componentName, views);

            // The APPWIDGET_UPDATE broadcast carries the instance ids, so the provider gets an
            // update request for each placed widget.
            Intent intent = new Intent(context, clazz);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Inner so it can reach the fragment's helpers after the work ends. Its context is the
     * activity passed in, which onPostExecute casts to Activity.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetWallpaperTask extends AsyncTask<Uri, Void, Boolean> {
        private Context context;
        private ProgressDialog progressDialog;

        /**
         * The progress dialog is shown from the constructor, so the task must be created on the
         * main thread with an activity context.
         */
        SetWallpaperTask(Context context) {
            this.context = context;

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Uri... uris) {
            // FileUtils turns the content Uri into a file path, and that path is what decodeImage
            // reads.
            String path = FileUtils.getPath(context, uris[0]);
            try {
                AppUtils.saveWallpaper(context, AppUtils.decodeImage(context, path));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The window of a recreated activity went with it, this progress dialog's too.
            if (!((Activity) context).isDestroyed())
                progressDialog.dismiss();
            if (result) {
                // -2 marks that the saved custom image is the background.
                AppPreferences.getInstance().putInt("wallpaper_number", -2);
                ((MainActivity) requireActivity()).setWallpaper(-2);
                refreshWeatherWidgets();
                getDialog().dismiss();
            } else
                Toast.makeText(getActivity(), R.string.msg_set_background_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
