/*
 * Startup screen. It applies the stored dark-mode setting, hides the system bars, then from a
 * background thread opens the intro on first start or the inbox with a cleared task otherwise.
 * After that it finishes itself.
 */
package com.jalnono.android.Activities.Common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnono.android.Activities.UI.InboxActivity;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Common.Theme.JalnonoThemeHelper;
import com.jalnono.android.R;

public class SplashscreenActivity extends AppCompatActivity {

    public SharedPrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // The system bars are hidden after the layout is set, so the splash covers the full
        // screen.
        View decorView = getWindow().getDecorView();

        prefManager = SharedPrefManager.GetInstance(getApplicationContext());

        // Apply user defined theme.
        final String darkMode_StringSetting = prefManager.getShowDarkMode_StringSetting();

        JalnonoThemeHelper.getInstance().Smarter_ApplyTheme(darkMode_StringSetting);

        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);


        // Routing happens on a new thread, so onCreate returns without waiting for the preference
        // read or the activity launch.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // On first start redirect to the intro, otherwise to the Inbox
                if (prefManager.getIsFirstStart()) {
                    Intent intent = new Intent(getApplicationContext(), Intro_UserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    /*
                     * Redirect to the Inbox
                     * Task stack should be cleared in this case
                     */
                    Intent intent = new Intent(getApplicationContext(), InboxActivity.class);
                    // NEW_TASK with CLEAR_TASK leaves the inbox as the only activity in its task,
                    // so Back does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

                System.gc();
                finish();

            }
        }).start();


        // The activity is finished right after the thread starts, without waiting for it.
        finish();
    }

}
