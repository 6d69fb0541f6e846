package com.jalnono.android.Code.Common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.jalnono.android.Code.JalnonoApp;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class BatteryOptimizationHelper {

    /**
     * Reminder interval in days, 1 by default; updateConfig replaces it with the app's
     * BATTERY_REMINDER_INTERVAL whenever that is nonzero.
     */
    private static long BATTERY_PROMPT_INTERVAL = 1;

    public static Intent getBatteryOptimizationIntent(@NonNull Context context) {
        Intent intent = new Intent();

        if (isMIUI()) {
            // On MIUI, open the developer settings.
            intent.setAction(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        } else {
            String packageName = context.getPackageName();
            // First choice to directly whitelist battery Opimizations for our App.
            Intent directIntent = new Intent("android.settings.APP_BATTERY_SETTINGS");
            directIntent.setData(Uri.parse("package:" + packageName));
            PackageManager manager = context.getPackageManager();
            // Check if this is supported in the user's device
            if (manager.resolveActivity(directIntent, 0) != null) {
                // A non-null result means some activity on this device handles the per-app battery
                // settings screen.
                intent = directIntent;
            } else {
                // If not, then fall back to requesting that battery optimizations be ignored for our App.
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            }
        }
        // Needed because the caller's context may not be an Activity, and starting an activity
        // from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean showPrompt(@NonNull Context context) {
        var pref = SharedPrefManager.GetInstance(context);
        boolean isBatteryOptimizationChecked = pref.getIsBatteryOptimizationChecked();

        // Don't show a prompt once battery optimization has been checked.
        if (isBatteryOptimizationChecked) {
            return false;
        }

        Date lastShown = pref.getBatteryPromptShownTime();
        Date now = Calendar.getInstance().getTime();
        // abs() keeps the gap positive if the clock moved back. Days are truncated, so 47 hours
        // counts as 1 day.
        long diff = Math.abs(now.getTime() - lastShown.getTime());
        long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        return days >= BATTERY_PROMPT_INTERVAL;
    }

    // Xiaomi's MIUI can be detected by the presence of this Property.
    public static boolean isMIUI() {
        return System.getProperty("ro.miui.ui.version.code") != null;
    }

    public static void updateConfig () {
        // Zero counts as unset and leaves the current interval unchanged, so the interval never
        // becomes zero through this path.
        BATTERY_PROMPT_INTERVAL = JalnonoApp.getInstance().BATTERY_REMINDER_INTERVAL != 0 ?
                JalnonoApp.getInstance().BATTERY_REMINDER_INTERVAL : BATTERY_PROMPT_INTERVAL;
    }
}
