/*
 * Shows two switches, one for the notification assistant and one for its auto-copy option, and
 * writes each change straight to the inherited prefManager. onCreate inflates the layout and looks
 * up the views. Every onResume reads the saved values and sets the switches, and only then
 * attaches the change listeners. Each listener saves the new value and sends a telemetry event,
 * and the assistant switch also calls SetNotificatedEnabledSetting on the app instance.
 */
package com.jalnono.android.Activities.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.R;

public class NotificationAssistantActivity extends JalnonoRootActivity {



    private final String TAG = "Act_Permissions";

    ImageButton imgbtn_back;
    Switch Switch_noticationassistant;
    Switch Settings_switch_noticationassistant_autocopy;


    /**
     * Starts as true and keeps that value when reading the saved setting throws, so the switch is
     * then shown on.
     */
    boolean bool_notificationassistant = true;



    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };


    CompoundButton.OnCheckedChangeListener NotificationAssitant_Action = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            prefManager.saveNotificationAssistantSetting(isChecked);
            // The save comes first, so the stored value already matches the switch when this
            // app-wide call runs.
            JalnonoApp.getInstance().SetNotificatedEnabledSetting();
            // Reads the switch rather than isChecked; both agree here because only this switch
            // carries this listener.
            TelemetryEngine.GetInstance().Send_Settings_Change_Event("UI_Settings_NotiAssistantChange",Switch_noticationassistant.isChecked());
        }
    };

    CompoundButton.OnCheckedChangeListener NotificationAssitant_AutoCopy_Action = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefManager.saveApp_NotificationAssistant_AutoCopySetting(isChecked);
            TelemetryEngine.GetInstance().Send_Settings_Change_Event("UI_Settings_NotiAssistACopyOTPChange",Settings_switch_noticationassistant_autocopy.isChecked());

        }
    };
    
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS =
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notiassistant);
        SetControls();
    }

    @Override
    protected void onResume() {
        // Reload the saved settings each time the screen comes back to the foreground
        super.onResume();
        LoadData();
        Refresh();
        // On the first resume no listener is attached yet, so Refresh's setChecked calls save
        // nothing. On later resumes the listeners from the previous call are still attached, and
        // they fire only for a switch whose loaded value differs from what it shows.
        SetCheckListeners();
    }

    public void SetCheckListeners(){
        Switch_noticationassistant.setOnCheckedChangeListener(NotificationAssitant_Action);
        Settings_switch_noticationassistant_autocopy.setOnCheckedChangeListener(NotificationAssitant_AutoCopy_Action);
    }

    public void LoadData(){
        try {

            bool_notificationassistant = prefManager.getNotificationAssistantSetting();
        }
        catch (Exception ex)
        {
            LoggingHelper.LogError(TAG,ex,true);
        }

    }

    public void Refresh(){
        Switch_noticationassistant.setChecked(bool_notificationassistant);
        Switch_noticationassistant.invalidate();
        // Unlike the assistant value, auto-copy is read from preferences right here, with no
        // cached field and without LoadData's catch.
        Settings_switch_noticationassistant_autocopy.setChecked(prefManager.getNotificationAssistant_AutoCopySetting());
    }


    void SetControls(){


        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);


        Switch_noticationassistant = findViewById(R.id.Settings_switch_noticationassistant);

        Settings_switch_noticationassistant_autocopy = findViewById(R.id.Settings_switch_noticationassistant_autocopyotp);

    }



}
