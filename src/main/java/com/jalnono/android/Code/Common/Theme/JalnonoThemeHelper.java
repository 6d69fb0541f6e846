package com.jalnono.android.Code.Common.Theme;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import com.jalnono.android.Entities.Enums.Common.App_Theme_DarkMode;

/**
 * Applies the dark mode setting (Off, On, Auto) to the whole app through AppCompat's default night
 * mode. Auto follows the system setting.
 */
public class JalnonoThemeHelper {

    private static JalnonoThemeHelper instance;

    public static synchronized JalnonoThemeHelper getInstance() {
        if (instance == null) {
            instance = new JalnonoThemeHelper();
        }
        return instance;
    }

    /**
     * Takes the stored name of the mode, as saved by the themes screen. A name that matches no
     * mode changes nothing.
     */
    public void Smarter_ApplyTheme(String darkMode) {
        for (App_Theme_DarkMode mode : App_Theme_DarkMode.values()) {
            if (mode.toString().equalsIgnoreCase(darkMode)) {
                Smarter_Enum_ApplyTheme(mode);
                return;
            }
        }
    }

    public void Smarter_Enum_ApplyTheme(App_Theme_DarkMode darkMode) {
        switch (darkMode) {
            case On:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case Auto:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }
    }

    /**
     * True when the given context currently shows the night (dark) resources.
     */
    public boolean getIsDarkThemeStatus(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
