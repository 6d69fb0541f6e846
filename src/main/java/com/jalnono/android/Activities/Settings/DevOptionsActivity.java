/*
 * Developer screen that shows the notification-service state, the model versions read from
 * SharedPrefManager, and switches for hidden notifications and for showing ML results. onCreate
 * calls SetControls first, which binds views, reads the model versions and attaches the switch
 * listeners. It then calls Refresh, which fills the status texts and sets each switch from its
 * stored value. Because the listeners are attached before Refresh, a stored value that differs
 * from the layout default fires the listener during the first Refresh, which saves that same value
 * again.
 */
package com.jalnono.android.Activities.Settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Notification.NotificationManager;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.Entities.Enums.PerfConfigEnum;
import com.jalnono.android.R;

/**
 * Developer toggles. About_Activity shows the entry to this screen only on beta builds. Each
 * switch persists its value through SharedPrefManager and then calls JalnonoApp.RefreshStates.
 */
public class DevOptionsActivity extends JalnonoRootActivity {

    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    ImageButton imgbtn_back;
    TextView ServiceStateValue;
    TextView ClassificationModelStateValue;
    TextView NerModelStateValue;
    TextView Profile_AppPermissionsStatus;
    RelativeLayout Insights_layout;
    RelativeLayout ServiceState_Layout;
    Switch swt_NotificationHidden;
    Switch swt_showMLResult;
    Switch swt_PerfTesting;
    /**
     * Assigned at the top of SetControls, before either switch listener is attached, because both
     * listeners write through it.
     */
    SharedPrefManager prefManager;

    private final String text_enabled = "Enabled";
    private final String text_disaabled = "Disabled";
    private final String text_Running = "Running";
    private final String text_Stopped = "Stopped";
    /**
     * These are parallel arrays read by index: perfLabels[i] names perfEnums[i], so index 0 Off
     * pairs with null and index 3 Max pairs with PerfConfigEnum.MAX. Both arrays must keep the
     * same length and order.
     */
    private final String[] perfLabels = {"Off", "Min", "Mid", "Max"};
    private final PerfConfigEnum[] perfEnums ={ null, PerfConfigEnum.MIN,PerfConfigEnum.MID,PerfConfigEnum.MAX };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_options);
        SetControls();
        Refresh();

    }

    /**
     * Can run repeatedly. Calling setChecked with the value a switch already holds does not fire
     * its listener, which stops the ShowMLResult listener's own call to Refresh from looping.
     */
    public void Refresh() {

        if (JalnonoApp.getInstance().isNotificationServiceEnabled()) {
            Profile_AppPermissionsStatus.setText(text_enabled);
        } else {
            Profile_AppPermissionsStatus.setText(text_disaabled);
        }

        // Overwrites the Removed text set in SetControls with the handler text from
        // NotificationManager, and keeps it red.
        ServiceStateValue.setText(NotificationManager.GetInstance(getApplicationContext()).getNotificationHandler());
        ServiceStateValue.setTextColor(Color.RED);

        boolean NotificationHidden = SharedPrefManager.GetInstance(getApplicationContext()).getNotificationHiddenSetting();
        swt_NotificationHidden.setChecked(NotificationHidden);

        boolean showMLResult = SharedPrefManager.GetInstance(getApplicationContext()).getShowMLResultSetting();
        swt_showMLResult.setChecked(showMLResult);
    }

    public void SetControls() {

        prefManager= SharedPrefManager.GetInstance(getApplicationContext());

        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);

        ServiceState_Layout = findViewById(R.id.Profile_ServiceState);
        ServiceState_Layout.setOnClickListener(serviceState);
        ServiceStateValue = findViewById(R.id.ServiceStateValue);
        ClassificationModelStateValue = findViewById(R.id.ClassificationModelStateValue);
        NerModelStateValue = findViewById(R.id.NERModelStateValue);

        ServiceStateValue.setText("Removed");
        ServiceStateValue.setTextColor(Color.RED);

        ClassificationModelStateValue.setText(SharedPrefManager.GetInstance(getApplicationContext()).getClassificationModelVersion());
        NerModelStateValue.setText(SharedPrefManager.GetInstance(getApplicationContext()).getNerModelVersion());

        Profile_AppPermissionsStatus = findViewById(R.id.Profile_AppPermissionsStatus);
        swt_NotificationHidden = findViewById(R.id.Settings_switch_NotificationHidden);

        swt_NotificationHidden.setOnCheckedChangeListener(NotificationHiddenListener);

        swt_showMLResult = findViewById(R.id.Settings_switch_ShowMLResult);
        swt_showMLResult.setOnCheckedChangeListener(ShowMLResult_Listener);

    }

    CompoundButton.OnCheckedChangeListener NotificationHiddenListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefManager.saveNotificationHiddenSetting(isChecked);
            JalnonoApp.getInstance().RefreshStates();
        }
    };

    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };



    CompoundButton.OnCheckedChangeListener ShowMLResult_Listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            prefManager.saveShowMLResultSetting(isChecked);
            JalnonoApp.getInstance().RefreshStates();
            // Checked selects the LOCAL configuration and unchecked selects REMOTE. This happens
            // after the preference is saved and RefreshStates has run.
            if(isChecked){
                NotificationManager.GetInstance(getApplicationContext()).updateConfig(getApplicationContext(),"LOCAL");
            }else{
                NotificationManager.GetInstance(getApplicationContext()).updateConfig(getApplicationContext(),"REMOTE");
            }
            Refresh();

        }
    };


    View.OnClickListener serviceState = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
}
