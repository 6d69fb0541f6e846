/*
 * Base activity that applies the stored colour theme and dark-mode setting before the subclass's
 * onCreate builds its views. On resume it compares the stored colour with the one it started with
 * and recreates itself when they differ, so a colour change made on another screen shows when the
 * user comes back.
 */
package com.jalnono.android.Activities.Common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Common.Theme.JalnonoThemeHelper;
import com.jalnono.android.Entities.Enums.Common.App_Theme_ColorMode;
import com.jalnono.android.R;

public class JalnonoRootActivity extends AppCompatActivity {

    public SharedPrefManager prefManager;
    public boolean isdarkmode_setting;

    App_Theme_ColorMode current_colormode;
    int onStartCount = 0;

    /**
     * setTheme only affects views inflated afterwards, so the theme is applied before
     * super.onCreate. Any failure is logged and the activity continues with the manifest theme.
     */
    protected void onCreate(Bundle savedInstanceState) {

        try {
            prefManager = SharedPrefManager.GetInstance(getApplicationContext());

            try {
                current_colormode = App_Theme_ColorMode.GetEnumValue(prefManager.get_ThemeColor_StringSetting());
                SetColorTheme(current_colormode);

                // Apply user defined theme.
                final String darkMode_StringSetting = prefManager.getShowDarkMode_StringSetting();

                JalnonoThemeHelper.getInstance().Smarter_ApplyTheme(darkMode_StringSetting);

            } catch (Exception ex) {
                LoggingHelper.LogError("", ex, true);
            }
        } catch (Exception ex) {
            LoggingHelper.LogError("", ex, true);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // current_colormode holds the value read at creation. recreate() runs onCreate again,
        // which picks up the new theme.
        App_Theme_ColorMode differentColorMode = App_Theme_ColorMode.GetEnumValue(prefManager.get_ThemeColor_StringSetting());
        if(current_colormode != differentColorMode) {
            recreate();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Picks the style from the stored setting read here. For example, a stored Green selects
     * AppTheme_InboxNewThemes_green, and any value without a case falls to the default style.
     */
    public void SetColorTheme(App_Theme_ColorMode colorMode) {

        try {
            App_Theme_ColorMode differentColorMode = App_Theme_ColorMode.GetEnumValue(prefManager.get_ThemeColor_StringSetting());
            switch (differentColorMode) {
                case Red: {
                    setTheme(R.style.AppTheme_InboxNewThemes_Red);
                    break;
                }
                case Green: {
                    setTheme(R.style.AppTheme_InboxNewThemes_green);
                    break;
                }
                case Blue: {
                    setTheme(R.style.AppTheme_InboxNewThemes_blue);
                    break;
                }
                case Purple: {
                    setTheme(R.style.AppTheme_InboxNewThemes_Purple);
                    break;
                }
                default: {
                    setTheme(R.style.AppTheme_InboxNewThemes);
                    break;
                }
            }

        } catch (Exception ex) {
            LoggingHelper.LogError("error", ex, true);
        }

    }
}
