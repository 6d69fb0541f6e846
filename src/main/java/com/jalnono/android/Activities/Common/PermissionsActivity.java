/*
 * Waits for notification-listener access before setup continues. The grant button opens the system
 * settings and starts a poll, first after 200 ms and then every 300 ms, that relaunches this
 * activity once access is on. onResume and a local "continueSetup" broadcast can also reach
 * afterPermissionEnabled. That method stops the poll and, depending on the showSetup extra, opens
 * batch grouping or runs first-run setup and opens the inbox. It then records the step as finished
 * and closes this screen.
 */
package com.jalnono.android.Activities.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnono.android.Activities.UI.InboxActivity;
import com.jalnono.android.Code.AppHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.R;

import java.util.Objects;

public class PermissionsActivity extends AppCompatActivity {

    private boolean isEnabledNLS = false;
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    Button btn_grantaccess;
    View.OnClickListener grantaccess_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openNotificationAccess();
        }
    };

    /**
     * Defaults to true. onResume re-reads it from the launching intent, and the poll's relaunch
     * carries it forward.
     */
    boolean showSetup = true;
    PermissionBroadCastReceiver receiver = new PermissionBroadCastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        SetControls();

        // Registered for the activity's whole life and removed in onDestroy, so no broadcast
        // reaches a destroyed screen.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter(PermissionBroadCastReceiver.ACTION));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }


    // Sprens Notification Access
    public class PermissionBroadCastReceiver extends BroadcastReceiver {

        public static final String ACTION ="continueSetup";
        public PermissionBroadCastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LoggingHelper.d("PermissionBroadcast", "Start");
            // Ignores any intent whose action is not continueSetup.
            if (Objects.equals(intent.getAction(), PermissionBroadCastReceiver.ACTION)) {
                afterPermissionEnabled();
            }
        }
    }

    public void SetControls(){
        btn_grantaccess = findViewById(R.id.permissions_btnaccess);
        btn_grantaccess.setOnClickListener(grantaccess_list);

        TelemetryEngine.GetInstance().Send_Event_Async("Setup_IntroPermissionLoad", null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isEnabledNLS = JalnonoApp.getInstance().isNotificationServiceEnabled();
        // A missing extra means true, the full setup path.
        showSetup = getIntent().getBooleanExtra("showSetup",true);

        // Covers both a user who had already granted access and one returning from settings.
        // Errors are logged so the screen stays open.
        if (isEnabledNLS) {
            try {
                afterPermissionEnabled();
            } catch (Exception ex) {
                LoggingHelper.LogError("", ex, true);
            }
        }
    }

    /**
     * Launch the system settings Activity for Notification Access permission.
     */
   Handler handler = new Handler();
    private void openNotificationAccess() {
        // The poll starts before the settings screen opens. The settings intent is started from
        // the application context, which requires NEW_TASK, and NO_HISTORY with
        // EXCLUDE_FROM_RECENTS keeps it out of the back stack and the recent-apps list.
        handler.postDelayed(checkSettingOn, 200);
        TelemetryEngine.GetInstance().Send_Event("Setup_IntroPermissionbtnclick", null);
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getApplicationContext().startActivity(intent);
    }

    Runnable checkSettingOn = new Runnable() {
        @Override
        public void run() {

            // Checks again until access is granted, every 300 ms while the user is in settings.
            if (JalnonoApp.getInstance().isNotificationServiceEnabled()) {
                // Access granted: bring this screen back to the front
                Intent intent = new Intent(PermissionsActivity.this, PermissionsActivity.class);
                intent.putExtra("showSetup",showSetup);
                // NEW_TASK is needed because the user is in another app's screen. CLEAR_TOP
                // removes anything stacked above an existing instance of this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else {
                handler.postDelayed(this, 300);
            }

        }
    };

    public void afterPermissionEnabled(){
        // Hides the button so it cannot be pressed again while the next screen opens.
        btn_grantaccess.setVisibility(View.GONE);
        btn_grantaccess.invalidate();

        Intent intent;

        SharedPrefManager prefManager = SharedPrefManager.GetInstance(getApplicationContext());
        // onResume, the broadcast and the relaunch can all reach this method. The first call stops
        // the poll and moves on; a later call on this finishing screen does nothing. A screen
        // reached again after the stored flag was set (a first run left before its end) moves on.
        handler.removeCallbacks(checkSettingOn);
        if (isFinishing()) { return; }

        // Move to the BatchGrouping Activity.
        if (showSetup) {
            intent = new Intent(getApplicationContext(), Intro_BatchGroupingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // Final step after granting notification access: run the
            // first-run setup and then start the InboxActivity (which is the main screen)
            AppHelper.getInstance().PostFirstRun(getApplicationContext());
            // Move to inbox Activity
            intent = new Intent(getApplicationContext(), InboxActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        TelemetryEngine.GetInstance().Send_Event_Async("Setup_IntroPermissionFinish", null);

        // The flag is stored before navigating, so it is in place when the next activity starts.
        prefManager.setPermissionActivityFinished();

        startActivity(intent);
        finish();
    }
}
