/*
 * Shows an hour-of-day picker that starts at the stored "warning_time_of_day" preference (7 if
 * none is stored) and lets the user step it up or down one hour at a time. The Calendar, TextView
 * and formatter are shared by the click handlers, so each step edits the Calendar and then redraws
 * the label from it. On confirm, the hour is handed to the listener given to newInstance, and if
 * that listener is null the dialog is simply dismissed.
 */
package com.evtevia.wourld.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evtevia.wourld.utils.AppPreferences;
import com.speedox.wourld.weatherapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SelectTimeDialog extends DialogFragment {
    private OnTimeSelectedListener listener;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        final TextView timeText = view.findViewById(R.id.txt_time);
        final Calendar calendar = Calendar.getInstance();
        // Only the hour is replaced in the current date and time; the minutes stay as they are,
        // but the format below never shows them.
        calendar.set(Calendar.HOUR_OF_DAY, AppPreferences.getInstance().getInt("warning_time_of_day", 7));
        // The minutes are a quoted literal, so the label always reads like "7:00 AM" whatever the
        // Calendar's real minutes are.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("h':00' a", Locale.getDefault());
        timeText.setText(dateFormat.format(calendar.getTime()));

        view.findViewById(R.id.btn_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding to the Calendar rolls the date over, so stepping up from 11 PM gives 12
                // AM and HOUR_OF_DAY becomes 0 rather than 24.
                calendar.add(Calendar.HOUR, 1);
                timeText.setText(dateFormat.format(calendar.getTime()));
            }
        });
        view.findViewById(R.id.btn_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.HOUR, -1);
                timeText.setText(dateFormat.format(calendar.getTime()));
            }
        });

        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The reported value is HOUR_OF_DAY, from 0 to 23; for example, a label of
                    // "11:00 PM" reports 23.
                    listener.onTimeSelected(calendar.get(Calendar.HOUR_OF_DAY));
                }
                dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder.create();
    }

    /**
     * The listener is kept only in a plain field and not in the fragment arguments, so a dialog
     * built any other way has a null listener.
     */
    public static SelectTimeDialog newInstance(OnTimeSelectedListener listener) {
        SelectTimeDialog dialog = new SelectTimeDialog();
        dialog.listener = listener;
        return dialog;
    }

    interface OnTimeSelectedListener {
        void onTimeSelected(int hourOfDay);
    }
}
