/*
 * Runs the data export settings screen: a consent box and seven category boxes whose check states
 * are stored as preferences, plus a link that opens the privacy policy page. Each box starts from
 * its saved value, and every later toggle goes through mUpdatePreferences, which tells the boxes
 * apart by view ID, writes the matching preference and logs an event. Turning consent on or off
 * sets, enables or disables, and saves all seven categories together, so category boxes can be
 * changed one by one only while consent is given.
 */
package com.jalnono.android.Activities.Settings.Data;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnono.android.Activities.Common.GenericHTMLActivity;
import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Entities.Enums.Common.App_HTMLContentType;
import com.jalnono.android.R;

public class DataExport_Activity extends JalnonoRootActivity {
    private  final String TAG = "Act_Export";

    ImageButton imgbtn_back;
    TextView intro_user_Privacy;
    CheckBox chk_agree;
    CheckBox chk_appdata;
    CheckBox chk_otp;
    CheckBox chk_promotional;
    CheckBox chk_transaction;
    CheckBox chk_order;
    CheckBox chk_appointment;
    CheckBox chk_trip;
    CheckBox chk_bills;
    CheckBox chk_finance;
    CheckBox chk_reservation;
    CheckBox chk_shipment;
    CheckBox chk_brandothers;
    CheckBox chk_content;
    boolean IsDataImprovement = false;
    View.OnClickListener BackPressed_list = view -> onBackPressed();
    private final String source = "UserDataExport";
    /**
     * Both listeners call the same method; they differ only in which boxes they are attached to,
     * consent using the second.
     */
    CompoundButton.OnCheckedChangeListener preferenceUpdateAction = (buttonView, isChecked) -> mUpdatePreferences(buttonView,isChecked);
    CompoundButton.OnCheckedChangeListener userimprovementpreferenceUpdateAction = (buttonView, isChecked) -> mUpdatePreferences(buttonView,isChecked);
    View.OnClickListener privacy_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the shared HTML screen with the privacy policy content type under the key read
            // from the string resource; CLEAR_TOP brings back an existing copy of that screen in
            // the task, closing anything above it, instead of stacking a new one.
            Intent intent = new Intent(getApplicationContext(), GenericHTMLActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(getString(R.string.code_HTMLContentType), App_HTMLContentType.PrivacyPolicy);
            startActivity(intent);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_data_export);
        // prefManager must be set before SetControls, which reads the saved check states through
        // it.
        prefManager = SharedPrefManager.GetInstance(getApplicationContext());
        SetControls();
        LoadData();
    }


    public void LoadData(){
        IsDataImprovement = prefManager.getUserImprovementSetting();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
     }

    public void SetControls(){
        imgbtn_back= findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);
         chk_agree= findViewById(R.id.export_user_dataimprovement_chkAgree);
        // Each box is checked from its stored value before its listener is attached, so restoring
        // the screen does not write preferences back or log change events.
        chk_agree.setChecked(prefManager.getUserImprovementSetting());
        chk_agree.setOnCheckedChangeListener(userimprovementpreferenceUpdateAction);

        chk_otp= findViewById(R.id.export_chk_otp);
        chk_otp.setChecked(prefManager.getExportOtpSetting());
        chk_otp.setOnCheckedChangeListener(preferenceUpdateAction);

        chk_promotional= findViewById(R.id.export_chk_promotional);
        chk_promotional.setChecked(prefManager.getExportPromotionalSetting());
        chk_promotional.setOnCheckedChangeListener(preferenceUpdateAction);

        chk_bills= findViewById(R.id.export_chk_bills);
        chk_bills.setChecked(prefManager.getExportBillsSetting());
        chk_bills.setOnCheckedChangeListener(preferenceUpdateAction);

        chk_appointment= findViewById(R.id.export_chk_appointment);
        chk_appointment.setChecked(prefManager.getExportAppointmentSetting());
        chk_appointment.setOnCheckedChangeListener(preferenceUpdateAction);

        chk_trip= findViewById(R.id.export_chk_trip);
        chk_trip.setChecked(prefManager.getExportTripSetting());
        chk_trip.setOnCheckedChangeListener(preferenceUpdateAction);

        chk_order= findViewById(R.id.export_chk_order);
        chk_order.setChecked(prefManager.getExportOrderSetting());
        chk_order.setOnCheckedChangeListener(preferenceUpdateAction);

        chk_transaction= findViewById(R.id.export_chk_transaction);
        chk_transaction.setChecked(prefManager.getExportTransactionSetting());
        chk_transaction.setOnCheckedChangeListener(preferenceUpdateAction);

        // As the consent box's listener does on a toggle, the category boxes are enabled only
        // while consent is given.
        for (CheckBox box : new CheckBox[]{chk_otp, chk_promotional, chk_transaction, chk_order, chk_appointment, chk_trip, chk_bills})
            box.setEnabled(chk_agree.isChecked());

        intro_user_Privacy=  findViewById(R.id.intro_user_Privacy);
        intro_user_Privacy.setOnClickListener(privacy_list);
    }


    /**
     * Picks the branch by the toggled view's ID; for the eight wired boxes exactly one branch
     * runs, saving that box's preference and naming its event.
     */
    public void mUpdatePreferences(CompoundButton buttonView, boolean isChecked) {
        SharedPrefManager prefs = SharedPrefManager.GetInstance(getApplicationContext());
        String eventName = null;
         // Consent is the master switch: e.g. unchecking it clears and disables all seven boxes
         // and saves false to the improvement setting and the seven category settings, eight
         // values in all, then logs one consent event rather than seven category events.
         if (buttonView.getId()==chk_agree.getId()){

            // The boxes take the consent value as their check mark, matching the stored values
            // written below. Their listeners are held off meanwhile, so no box saves or reports a
            // change of its own.
            for (CheckBox box : new CheckBox[]{chk_otp, chk_promotional, chk_transaction, chk_order, chk_appointment, chk_trip, chk_bills}) {
                box.setOnCheckedChangeListener(null);
                box.setChecked(isChecked);
                box.setOnCheckedChangeListener(preferenceUpdateAction);
            }
            // Disabled boxes cannot be toggled, so with consent off no category can be turned back
            // on without first turning consent on.
            chk_otp.setEnabled(isChecked);
            chk_promotional.setEnabled(isChecked);
            chk_transaction.setEnabled(isChecked);
            chk_order.setEnabled(isChecked);
            chk_appointment.setEnabled(isChecked);
            chk_trip.setEnabled(isChecked);
            chk_bills.setEnabled(isChecked);

             prefs.saveUserImprovementSetting(isChecked);
            prefs.setExportOtpSetting(isChecked);
            prefs.setExportPromotionalSetting(isChecked);
            prefs.setExportTransactionSetting(isChecked);
            prefs.setExportOrderSetting(isChecked);
            prefs.setExportAppointmentSetting(isChecked);
            prefs.setExportTripSetting(isChecked);
            prefs.setExportBillsSetting(isChecked);
            eventName="HUISettingChange";
        }
        else if (buttonView.getId()==chk_otp.getId()) {
            prefs.setExportOtpSetting(isChecked);
            eventName="HUIOTPSettingChange";
        }
        else if (buttonView.getId()==chk_promotional.getId()){
            prefs.setExportPromotionalSetting(isChecked);
            eventName="HUIPromotionalSettingChange";
        }
        else if (buttonView.getId()==chk_transaction.getId()){
            prefs.setExportTransactionSetting(isChecked);
            eventName="HUITransactionSettingChange";
        }
        else if (buttonView.getId()== chk_order.getId()){
            prefs.setExportOrderSetting(isChecked);
            eventName="HUIOrderSettingChange";
        }
        else if (buttonView.getId()== chk_appointment.getId()){
            prefs.setExportAppointmentSetting(isChecked);
            eventName="HUIAppointmentSettingChange";
        }
        else if (buttonView.getId()== chk_trip.getId()){
            prefs.setExportTripSetting(isChecked);
            eventName="HUITripSettingChange";
        }
        else if (buttonView.getId()== chk_bills.getId()){
            prefs.setExportBillsSetting(isChecked);
            eventName="HUIBillsSettingChange";
        }
       // A view with an unmatched ID leaves eventName null, so nothing is logged; otherwise the
       // event carries the new state under "Enabled".
       if (eventName!=null)
        TelemetryEngine.GetInstance().logEvent(eventName, "Enabled", isChecked);

    }

}
