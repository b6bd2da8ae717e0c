// Stand-in for the maker's helper library (com.bsoft.core, not served): explains that a
// permission is needed; "Settings" opens this app's settings page for a result with the given
// request code, "Cancel" calls the listener.
package com.bsoft.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class PermissionDialog {

    public static void show(Activity activity, int requestCode, DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("This app needs a permission that was denied. Allow it in the app settings.")
                .setCancelable(false)
                .setPositiveButton("Settings", (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)),
                        requestCode))
                .setNegativeButton(android.R.string.cancel, onCancel)
                .show();
    }
}
