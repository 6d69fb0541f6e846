/*
 * Shows a single switch for the saved biometric-open setting. onCreate assigns prefManager from
 * the shared SharedPrefManager and reads the value. Each onResume reads it again, puts it on the
 * switch and then attaches a listener that saves every change and reports it to telemetry.
 */
package com.jalnono.android.Activities.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.R;

public class Security_Activity extends JalnonoRootActivity {



    private final String TAG = "Act_Security";

    ImageButton imgbtn_back;
    Switch Switch_Biometric;


    boolean Biometric_open = false;



    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };


    CompoundButton.OnCheckedChangeListener Biometric_Action = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            prefManager.saveBiometricOpenSetting(isChecked);
            // Reports the switch's own state, which equals isChecked since this listener is
            // attached only to this switch.
            TelemetryEngine.GetInstance().Send_Settings_Change_Event("UI_Settings_BiometricChange",Switch_Biometric.isChecked());
        }
    };
    
    @Override
    protected void onResume() {
        // Re-apply the loaded state before attaching the listener so it isn't reported as a change
        super.onResume();
        LoadData();
        Refresh();
        SetCheckListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_security);
        SetControls();
        // Needs prefManager, which SetControls assigns, so it must come after it. onResume loads
        // the value again, so a resume shows the setting as last saved.
        LoadData();
    }


    public void SetControls() {

        // Overwrites the inherited prefManager with the shared instance, so LoadData and the
        // listener read and write through it.
        prefManager = SharedPrefManager.GetInstance(getApplicationContext());



        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);


        Switch_Biometric = findViewById(R.id.Settings_switch_biometricopen);

    }

    public void SetCheckListeners(){
        Switch_Biometric.setOnCheckedChangeListener(Biometric_Action);
    }

    public void LoadData(){
        // Unlike Refresh, this has no catch, so a failing read propagates out of onCreate or
        // onResume.
        Biometric_open= prefManager.getBiometricOpenSetting();
    }

    public void Refresh(){
        try {
            Switch_Biometric.setChecked(Biometric_open);
            Switch_Biometric.invalidate();
        }catch (Exception ex){
            // A failure here is only printed; the screen stays up with the switch in whatever
            // state it had.
            ex.printStackTrace();
        }
    }



}
