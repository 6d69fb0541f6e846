/*
 * Chooses which reminder the inbox shows: the battery optimization prompt when
 * BatteryOptimizationHelper asks for it, otherwise the ratings reminder when it is due, otherwise
 * the update reminder. The singleton reads the ratings interval at creation through updateConfig,
 * which also refreshes the battery and update helpers' settings.
 */
package com.jalnono.android.Code.Common;

import android.content.Context;

import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.Entities.Enums.ReminderType;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class InboxReminderManager {

    public static String RATING_REMINDER_INTERVAL_CONFIG = "RATING_REMINDER_INTERVAL";
    public static String UPDATE_REMINDER_INTERVAL_CONFIG = "UPDATE_REMINDER_INTERVAL";
    public static String BATTERY_REMINDER_INTERVAL_CONFIG = "BATTERY_REMINDER_INTERVAL";

    private final SharedPrefManager prefManager;

    /**
     * Days that must pass, strictly more than this, since the saved rating reminder date; 3 unless
     * JalnonoApp holds a non-zero value.
     */
    private long ratings_reminder_interval_days = 3;

    private static InboxReminderManager mInstance;

    public static InboxReminderManager GetInstance(Context context) {
        if (mInstance == null) {
            mInstance = new InboxReminderManager(context);
        }
        return mInstance;
    }

    private InboxReminderManager(Context context) {
        prefManager = SharedPrefManager.GetInstance(context);
        updateConfig(context);
    }

    public ReminderType getReminder(Context context) {
        if (BatteryOptimizationHelper.showPrompt(context)) {
            return ReminderType.BATTERY_OPTIMIZATION;
        } else if (showRatingsReminder()) {
            return ReminderType.RATINGS;
        }
        return ReminderType.UPDATE;
    }

    private boolean showRatingsReminder() {
        if (prefManager.getRatingReminder()) {
            Date ratingReminderDate = prefManager.getRatingReminderDate();
            Date currentDate = Calendar.getInstance().getTime();
            // Math.abs treats a future date like a past one, and DAYS.convert truncates. Example:
            // 3 days 23 hours gives 3, which with the default of 3 does not show the reminder,
            // while 4 full days does.
            long diff = Math.abs(currentDate.getTime() - ratingReminderDate.getTime());
            long differenceInDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            return differenceInDays > ratings_reminder_interval_days;
        }
        return false;
    }

    public void updateConfig(Context context) {
        ratings_reminder_interval_days = (JalnonoApp.getInstance().RATING_REMINDER_INTERVAL != 0) ? JalnonoApp.getInstance().RATING_REMINDER_INTERVAL : ratings_reminder_interval_days;
        BatteryOptimizationHelper.updateConfig();
        UpdateManager.GetInstance(context).updateConfig();
    }
}
