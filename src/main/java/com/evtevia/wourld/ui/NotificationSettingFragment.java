/*
 * Provides the notification settings screen: four switches and two pickers, each writing straight
 * to AppPreferences. The warning controls also cancel and reschedule the AlarmReceiver alarm.
 * setupViews reads the stored values and sets each switch's state before attaching its listener,
 * so the initial states fire no callbacks. Changing the hour or the interval cancels the current
 * alarm before the new value is stored, and sets a new alarm only while warnings are on. The
 * interval is stored in hours (4, 8, 12 or 24) while the picker works with indexes 0 to 3; the
 * switch in setupViews and indexToHours convert between the two.
 */
package com.evtevia.wourld.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bsoft.core.BannerAdLoader;
import com.evtevia.wourld.MyApplication;
import com.evtevia.wourld.utils.AppPreferences;
import com.evtevia.wourld.receiver.AlarmReceiver;
import com.speedox.wourld.weatherapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NotificationSettingFragment extends BaseFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.switch_notification)
    SwitchCompat switchNotification;
    @BindView(R.id.switch_warning)
    SwitchCompat switchWarning;
    @BindView(R.id.switch_vibrate)
    SwitchCompat switchVibrate;
    @BindView(R.id.switch_sound)
    SwitchCompat switchSound;
    @BindView(R.id.time_notification)
    TextView timeNotification;
    @BindView(R.id.time_repeat)
    TextView textTimeRepeat;

    private String[] repeatLabels;
    /**
     * Index 3 matches the 24-hour default used when no interval is stored.
     */
    private int repeatIndex = 3;

    private AppPreferences preferences;
    private Calendar calendar;
    private SimpleDateFormat timeFormat;

    public static NotificationSettingFragment newInstance() {
        return new NotificationSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_setting, container, false);
        ButterKnife.bind(this, view);

        // These must be set before setupViews, which reads all four.
        preferences = AppPreferences.getInstance();
        calendar = Calendar.getInstance();
        // The minutes are a literal ":00", so hour 7 formats as " 7:00 AM", with the AM/PM marker
        // following the default locale.
        timeFormat = new SimpleDateFormat(" h':00' a", Locale.getDefault());
        repeatLabels = getResources().getStringArray(R.array.time_repeats);

        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void navigateBack() {
        // Pops the activity's back stack, and does nothing once the fragment is detached.
        if (getActivity() != null) {
            FragmentManager fm = this.getActivity().getSupportFragmentManager();
            fm.popBackStack();
        }
    }

    @OnClick(R.id.select_time_notification)
    public void onSelectTimeNotification() {
        // Shown in this screen's own fragment manager, so the dialog goes with the screen that
        // holds its listener and none is left behind without one.
        SelectTimeDialog.newInstance(new SelectTimeDialog.OnTimeSelectedListener() {
                                         @Override
                                         public void onTimeSelected(int hours) {
                                             int alarm = preferences.getInt("alarm_time_of_day", 7);
                                             // Picking the hour already chosen changes nothing.
                                             // alarm_time_of_day is the hour last scheduled.
                                             if (hours != preferences.getInt("warning_time_of_day", 7)) {
                                                 // The alarm is cancelled with the interval it was
                                                 // scheduled with, read before anything is changed.
                                                 int timeRepeat = preferences.getInt("warning_time_repeat", 24);
                                                 if (preferences.getBoolean("enable_warning_notification", true)) {
                                                     AlarmReceiver.cancelAlarm(getContext(), alarm, timeRepeat);
                                                 }
                                                 preferences.putInt("warning_time_of_day", hours);
                                                 // Only the hour is set; the format prints ":00"
                                                 // whatever minutes the calendar holds.
                                                 calendar.set(Calendar.HOUR_OF_DAY, hours);
                                                 timeNotification.setText(timeFormat.format(calendar.getTime()));
                                                 if (preferences.getBoolean("enable_warning_notification", true)) {
                                                     AlarmReceiver.setAlarm(getContext(), hours);
                                                 }
                                             }
                                         }
                                     }
        ).show(getChildFragmentManager(), "DialogSelectTime");
    }

    @OnClick(R.id.select_time_repeat)
    public void onSelectTimeRepeat() {
        // The dialog preselects the current index; tapping an item applies it at once and closes
        // the dialog, and Cancel changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialog2);
        builder.setTitle(R.string.time_to_notify_again)
                .setSingleChoiceItems(repeatLabels, repeatIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        // Tapping the item already selected only closes the dialog.
                        if (repeatIndex != index) {
                            // Taken from the old index before it is overwritten, so the cancel
                            // uses the interval the alarm was set with.
                            int alarmTimeRepeat = indexToHours(repeatIndex);
                            if (preferences.getBoolean("enable_warning_notification", true)) {
                                int alarm = preferences.getInt("alarm_time_of_day", 7);
                                AlarmReceiver.cancelAlarm(getContext(), alarm, alarmTimeRepeat);
                            }
                            repeatIndex = index;
                            textTimeRepeat.setText(repeatLabels[index]);
                            int timeRepeat = indexToHours(repeatIndex);
                            // Stored in hours, not as an index; index 1, for example, is saved as
                            // 8.
                            preferences.putInt("warning_time_repeat", timeRepeat);
                            if (preferences.getBoolean("enable_warning_notification", true)) {
                                int alarm = preferences.getInt("warning_time_of_day", 7);
                                // setAlarm receives only the hour; the new interval is already in
                                // preferences when it is called.
                                AlarmReceiver.setAlarm(getContext(), alarm);
                            }
                        }
                        dialog.dismiss();
                    }
                });
        builder
                .setNegativeButton(android.R.string.cancel, null);

        builder.create()
                .show();
    }

    private void setupViews(View view) {
        if (!MyApplication.isProVersion) {
            FrameLayout flAdBannerTop = view.findViewById(R.id.fl_ad_banner_top);
            BannerAdLoader.with(requireActivity(), flAdBannerTop)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        switchNotification.setChecked(preferences.getBoolean("enable_notification", false));
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ((MainActivity) getActivity()).refreshNotification();
                } else {
                    ((MainActivity) getActivity()).refreshWeather();
                }
                // The preference is written after the refresh call, not before it.
                preferences.putBoolean("enable_notification", isChecked);
            }
        });

        switchWarning.setChecked(preferences.getBoolean("enable_warning_notification", true));
        switchWarning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling schedules at the chosen warning hour; disabling cancels at the hour
                // held in alarm_time_of_day with the stored interval.
                int timeRepeat = preferences.getInt("warning_time_repeat", 24);
                if (isChecked) {
                    int alarm = preferences.getInt("warning_time_of_day", 7);
                    AlarmReceiver.setAlarm(getContext(), alarm);
                } else {
                    int alarm = preferences.getInt("alarm_time_of_day", 7);
                    AlarmReceiver.cancelAlarm(getContext(), alarm, timeRepeat);
                }
                preferences.putBoolean("enable_warning_notification", isChecked);
            }
        });

        // Vibration and sound default to on and only store the switch state.
        switchVibrate.setChecked(preferences.getBoolean("enable_notification_vibrate", true));
        switchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.putBoolean("enable_notification_vibrate", isChecked);
            }
        });

        switchSound.setChecked(preferences.getBoolean("enable_notification_ringtone", true));
        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.putBoolean("enable_notification_ringtone", isChecked);
            }
        });

        // Only the hour of the current date is replaced; the label shows that hour through
        // timeFormat.
        calendar.set(Calendar.HOUR_OF_DAY, preferences.getInt("warning_time_of_day", 7));
        timeNotification.setText(timeFormat.format(calendar.getTime()));

        int timeRepeat = preferences.getInt("warning_time_repeat", 24);
        // A stored interval other than 4, 8, 12 or 24 leaves repeatIndex at 3, so the 24-hour
        // label is shown.
        switch (timeRepeat) {
            case 4:
                repeatIndex = 0;
                break;
            case 8:
                repeatIndex = 1;
                break;
            case 12:
                repeatIndex = 2;
                break;
            case 24:
                repeatIndex = 3;
                break;
        }
        // The time_repeats array needs at least four labels in index order for this lookup and the
        // dialog.
        textTimeRepeat.setText(repeatLabels[repeatIndex]);
    }

    // Maps the selected repeat option to its interval in hours
    private int indexToHours(int index) {
        // Inverse of the switch in setupViews; the default covers index 3 and any other value,
        // giving 24.
        switch (index) {
            case 0:
                return 4;
            case 1:
                return 8;
            case 2:
                return 12;
            default:
                return 24;
        }
    }
}
