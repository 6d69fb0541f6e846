/*
 * Settings screen that deletes stored notification records in several ways and holds the
 * auto-delete preferences. onCreate uses SetControls to connect every row, the switch, the
 * advanced-delete button and the spinner. onResume then runs LoadData, Refresh and setlistener in
 * that order, so the stored day count is read before the spinner is positioned from it and before
 * selections start being saved. Each delete path follows the same steps: call a
 * NotificationObjectDataStore method, show a toast, refresh notifications through JalnonoApp,
 * vibrate if the vibrate setting is on, and send a telemetry event. The fields
 * autodelete_interval, prefManager and adapter are shared between the lifecycle methods and the
 * handlers.
 */
package com.jalnono.android.Activities.Settings.Data;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Adaptors.Group.DeleteAppGroupListRecyclerViewAdapter;
import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.Helpers.VibrateHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.Entities.Helpers.AppGroupMapping_Helper;
import com.jalnono.android.Entities.Helpers.AppGroup_Helper;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UIModels.AppGroupModel;
import com.jalnono.android.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteData_Activity extends JalnonoRootActivity implements OnListInteractionListener {

    // region app objects

    RelativeLayout DeleteData_DeleteDismissedLayout;

    /**
     * Row views are looked up in SetControls, and each row's click listener performs one kind of
     * deletion.
     */
    RelativeLayout DeleteData_deletexdays;
    RelativeLayout DeleteData_DeleteallLayout;
    RelativeLayout DeleteData_DeleteBatchedLayout;
    RelativeLayout DeleteData_DeleteSystemLayout;
    Switch Switch_Autodelete;
    ImageButton imgbtn_back;
    Button btn_delete_advanced;
    /**
     * notificationlist holds the AppGroup records from the latest Refresh, and appGroupModelList
     * wraps each of them as an AppGroupModel for the adapter.
     */
    List<AppGroup> notificationlist;
    List<AppGroupModel> appGroupModelList;
    /**
     * Refresh creates this adapter only when groups exist, and deleteadvanced_list reads its
     * selected items, so it has to be set before that button is used.
     */
    DeleteAppGroupListRecyclerViewAdapter adapter;
    RelativeLayout deletedata_groupdeleteheader;
    // endregion

    // region class properties
    private final String TAG = "Act_DeleteData";
    Spinner spinner_deletedays;
    /**
     * These are the day-count labels for the spinner, assigned in SetControls, and both
     * getInterval and getPositionForInterval index into this array.
     */
    private String[] AutoDeleteOptionsLabels;
    /**
     * The chosen day count is saved both to autodelete_interval and to preferences, so the
     * delete-older row uses the new value at once. For example, position 2 gives the label "30",
     * so 30 is stored. Any exception is logged instead of thrown.
     */
    public AdapterView.OnItemSelectedListener spiinerlist = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                Log.v("DMODE_POSTION", String.valueOf(position));
                autodelete_interval = getInterval(position);
                Log.v("DMODE_value", String.valueOf(autodelete_interval));
                prefManager.save_Settings_AutoDelete_Days(autodelete_interval);
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex, true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
    RecyclerView recyclerView;
    /**
     * This mirrors the stored auto-delete flag and stays true until SetControls reads preferences.
     */
    boolean Settings_AutoDelete = true;
    // endregion

    // region event handlers
    CompoundButton.OnCheckedChangeListener autodelete_list = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefManager.savetAutoDeleteSetting(isChecked);
            Settings_AutoDelete = prefManager.getAutoDeleteSetting();

            TelemetryEngine.GetInstance().Send_Settings_Change_Event("UI_Settings_AutoDeleteChange", Switch_Autodelete.isChecked());
        }
    };

    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Nothing is deleted here; the click opens the confirmation dialog, and deletion happens only
     * on that dialog's positive button.
     */
    View.OnClickListener deletelist = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                buildClearDataDialog().show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The spinner listener, LoadData and the delete-older handler all share this value, and
     * LoadData replaces it on every resume.
     */
    int autodelete_interval = 30; //By default set deletxdays is 30
    View.OnClickListener deletexdayslist = new View.OnClickListener() {
        public void onClick(View v) {

            // Records are removed using the day count that the spinner or preferences last set.
            // The start toast appears before the data store call, so it shows even if that call
            // throws, and exceptions are only printed.
            try {
                DroidHelper.ShowToast(getResources().getString(R.string.txt_ui_info_notideletestarted), getApplicationContext(), Toast.LENGTH_LONG);
                NotificationObjectDataStore nds = NotificationObjectDataStore.GetInstance();
                nds.Delete_OlderRecords(autodelete_interval);
                DroidHelper.ShowToast(getResources().getString(R.string.Msg_record_deleted), getApplicationContext(), Toast.LENGTH_LONG);
                JalnonoApp.getInstance().updateNotifications();

                SharedPrefManager settings = SharedPrefManager.GetInstance(getApplicationContext());
                if (settings.getVibrateSetting()) {
                    VibrateHelper.Vibrate(getApplicationContext());
                }

                // Telemetry
                TelemetryEngine.GetInstance().Send_Event("UI_DeleteData_Dismissed", BundleHelper.getInstance().GetDeviceBundle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // region Delete Dialog Click Event Handlers
    View.OnClickListener deletedismissed_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This follows the same sequence as the delete-older handler, except that it calls
            // DeleteDismissedData, which takes no day count.
            try {
                DroidHelper.ShowToast(getResources().getString(R.string.txt_ui_info_notideletestarted), getApplicationContext(), Toast.LENGTH_LONG);
                NotificationObjectDataStore nds = NotificationObjectDataStore.GetInstance();
                nds.DeleteDismissedData();
                DroidHelper.ShowToast(getResources().getString(R.string.Msg_record_deleted), getApplicationContext(), Toast.LENGTH_LONG);
                JalnonoApp.getInstance().updateNotifications();

                SharedPrefManager settings = SharedPrefManager.GetInstance(getApplicationContext());
                if (settings.getVibrateSetting()) {
                    VibrateHelper.Vibrate(getApplicationContext());
                }

                // Telemetry
                TelemetryEngine.GetInstance().Send_Event("UI_DeleteData_Dismissed", BundleHelper.getInstance().GetDeviceBundle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The flag starts false, so the first header click makes the group list and the
     * advanced-delete button visible, and each later click flips both.
     */
    boolean Is_GroupDeleteOptions_Opened = false;
    View.OnClickListener DELETEGROUPHEADERCLICK_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Is_GroupDeleteOptions_Opened) {
                recyclerView.setVisibility(View.GONE);
                btn_delete_advanced.setVisibility(View.GONE);
                recyclerView.invalidate();
                Is_GroupDeleteOptions_Opened = false;
            } else {

                recyclerView.setVisibility(View.VISIBLE);
                btn_delete_advanced.setVisibility(View.VISIBLE);
                recyclerView.invalidate();
                Is_GroupDeleteOptions_Opened = true;
            }

        }
    };
    View.OnClickListener deletebatchednotifiacation_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the other row handlers, this one shows no start toast before the data store
            // call.
            try {
                NotificationObjectDataStore nds = NotificationObjectDataStore.GetInstance();
                nds.DeleteLocalBatchedData();
                DroidHelper.ShowToast(getResources().getString(R.string.Msg_record_deleted), getApplicationContext(), Toast.LENGTH_LONG);
                JalnonoApp.getInstance().updateNotifications();

                SharedPrefManager settings = SharedPrefManager.GetInstance(getApplicationContext());
                if (settings.getVibrateSetting()) {
                    VibrateHelper.Vibrate(getApplicationContext());
                }

                // Telemetry
                TelemetryEngine.GetInstance().Send_Event("UI_DeleteData_Hidden", BundleHelper.getInstance().GetDeviceBundle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener deleteadvanced_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // SelectedItems comes from the adapter built in Refresh. Each selected group
                // expands to its package names, and DeleteLocalAppData runs once per package, so a
                // group with no mapped packages deletes nothing.
                List<AppGroupModel> SelectedApps = adapter.SelectedItems();
                if (SelectedApps.size() > 0) {
                    for (AppGroupModel ag : SelectedApps) {
                        List<String> PackageNames = AppGroupMapping_Helper.getInstance().GetPackageNamesByAppGroupId(ag.id);
                        for (String pname : PackageNames) {
                            NotificationObjectDataStore nds = NotificationObjectDataStore.GetInstance();
                            nds.DeleteLocalAppData(pname);
                        }
                    }
                    DroidHelper.ShowToast(getResources().getString(R.string.Msg_record_deleted), getApplicationContext(), Toast.LENGTH_LONG);
                    JalnonoApp.getInstance().updateNotifications();

                    SharedPrefManager settings = SharedPrefManager.GetInstance(getApplicationContext());
                    if (settings.getVibrateSetting()) {
                        VibrateHelper.Vibrate(getApplicationContext());
                    }

                    // Telemetry
                    TelemetryEngine.GetInstance().Send_Event("UI_DeleteData_Group", BundleHelper.getInstance().GetDeviceBundle());
                } else {
                    // With nothing selected, only this prompt toast is shown, and there is no
                    // refresh, vibration or telemetry.
                    DroidHelper.ShowToast(getResources().getString(R.string.Msg_record_seleted), getApplicationContext(), Toast.LENGTH_LONG);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener deletesystemnotifiacation_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // This calls DeleteSystemData and then runs the usual toast, refresh, vibration
                // and telemetry.
                NotificationObjectDataStore nds = NotificationObjectDataStore.GetInstance();
                nds.DeleteSystemData();

                DroidHelper.ShowToast(getResources().getString(R.string.Msg_record_deleted), getApplicationContext(), Toast.LENGTH_LONG);
                JalnonoApp.getInstance().updateNotifications();

                SharedPrefManager settings = SharedPrefManager.GetInstance(getApplicationContext());
                if (settings.getVibrateSetting()) {
                    VibrateHelper.Vibrate(getApplicationContext());
                }

                // Telemetry
                TelemetryEngine.GetInstance().Send_Event("UI_DeleteData_System", BundleHelper.getInstance().GetDeviceBundle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The order matters: LoadData reads the stored day count, Refresh positions the spinner
        // from it, and only then does setlistener attach the saving listener.
        LoadData();
        Refresh();
        setlistener();
    }

    /**
     * The listener is attached here instead of in SetControls, so it is reattached on each resume
     * after Refresh has positioned the spinner.
     */
    public void setlistener() {
        spinner_deletedays.setOnItemSelectedListener(spiinerlist);
    }

    // region override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_delete_data);

        // SetControls has to run after setContentView because every findViewById lookup depends on
        // the inflated layout.
        SetControls();
    }

    /**
     * This is required by OnListInteractionListener and takes no action on this screen.
     */
    @Override
    public void OnListInteraction() {

    }

    // endregion

    // region setup UI methods
    public void SetControls() {
        // prefManager is assigned first because the switch setup below, LoadData and every handler
        // that saves settings read it.
        prefManager = SharedPrefManager.GetInstance(getApplicationContext());

        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);

        deletedata_groupdeleteheader = findViewById(R.id.deletedata_groupdeleteheader);
        deletedata_groupdeleteheader.setOnClickListener(DELETEGROUPHEADERCLICK_list);

        DeleteData_DeleteallLayout = findViewById(R.id.DeleteData_DeleteallLayout);
        DeleteData_DeleteallLayout.setOnClickListener(deletelist);

        DeleteData_deletexdays = findViewById(R.id.DeleteData_deletexdays);
        DeleteData_deletexdays.setOnClickListener(deletexdayslist);

        DeleteData_DeleteDismissedLayout = findViewById(R.id.DeleteData_DeleteDismissedLayout);
        DeleteData_DeleteDismissedLayout.setOnClickListener(deletedismissed_list);

        DeleteData_DeleteBatchedLayout = findViewById(R.id.DeleteData_DeletebatchedLayout);
        DeleteData_DeleteBatchedLayout.setOnClickListener(deletebatchednotifiacation_list);

        DeleteData_DeleteSystemLayout = findViewById(R.id.DeleteData_DeleteSystemLayout);
        DeleteData_DeleteSystemLayout.setOnClickListener(deletesystemnotifiacation_list);

        Switch_Autodelete = findViewById(R.id.DeleteData_switch_autodelete);
        Switch_Autodelete.setOnCheckedChangeListener(autodelete_list);

        btn_delete_advanced = findViewById(R.id.backup_btn_advanceddelete);
        btn_delete_advanced.setOnClickListener(deleteadvanced_list);

        recyclerView = findViewById(R.id.listUserAppGroupRecord);
        // The group list is laid out as a vertical, non-reversed list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        if (prefManager != null) {
            Settings_AutoDelete = prefManager.getAutoDeleteSetting();
        }
        // setChecked runs after the listener is attached, so if it changes the switch state, the
        // handler runs, saves the same value back and sends a change event.
        Switch_Autodelete.setChecked(Settings_AutoDelete);
        Switch_Autodelete.invalidate();

        // Both getInterval and getPositionForInterval parse these labels as day counts. Every entry
        // must stay a plain integer string.
        AutoDeleteOptionsLabels = new String[]{"7", "14", "30", "90"};

        ArrayAdapter<String> adapterDAYS = new ArrayAdapter<String>(this, R.layout.auto_backup_dropdown, AutoDeleteOptionsLabels);
        // The spinner gets its adapter here but gets its listener only in setlistener, so a
        // selection made before the first resume is not saved.
        spinner_deletedays = findViewById(R.id.spinner_autodeleteinterval);
        spinner_deletedays.setAdapter(adapterDAYS);

    }

    // endregion

    private int getInterval(int position) {
        // Parses the label at the given position. A position outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        return Integer.valueOf(AutoDeleteOptionsLabels[position]);
    }

    // index of the spinner label matching the given number of days, 0 if none
    private int getPositionForInterval(int interval) {
        // Integer.valueOf boxes each label, and equals compares it by value with the boxed
        // interval. For example, 90 returns 3, while a stored 60 matches nothing and returns 0,
        // which selects the "7" label.
        for (int position = 0; position < AutoDeleteOptionsLabels.length; position++) {
            if (Integer.valueOf(AutoDeleteOptionsLabels[position]).equals(interval))
                return position;
        }
        return 0;
    }

    // region delete Dialogs

    private AlertDialog buildClearDataDialog() {
        // The dialog is only built here, and deletelist is what shows it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_ui_dialog_CleardataTitle));
        builder.setMessage(getString(R.string.text_ui_dialog_ClearDataMessage));

        builder.setPositiveButton(getString(R.string.text_ui_Yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button deletes all local data and calls ResetLastReceivedOn before
                // the usual toast, refresh, vibration and telemetry. Unlike the row handlers,
                // these steps are not wrapped in try/catch.
                NotificationObjectDataStore nds = NotificationObjectDataStore.GetInstance();
                nds.DeleteLocalData();
                UserAppWrapper_Helper.getInstance().ResetLastReceivedOn();

                DroidHelper.ShowToast(getResources().getString(R.string.Msg_record_deleted), getApplicationContext(), Toast.LENGTH_LONG);
                JalnonoApp.getInstance().updateNotifications();

                SharedPrefManager settings = SharedPrefManager.GetInstance(getApplicationContext());
                if (settings.getVibrateSetting()) {
                    VibrateHelper.Vibrate(getApplicationContext());
                }

                // Telemetry
                TelemetryEngine.GetInstance().Send_Event("UI_DeleteData_All", BundleHelper.getInstance().GetDeviceBundle());
            }
        });

        // The No button has an empty handler, and AlertDialog dismisses itself on any button
        // press, so choosing No deletes nothing.
        builder.setNegativeButton(getString(R.string.text_ui_No), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        return dialog;
    }

    // endregion
    public void LoadData() {

        try {

            // The stored day count is read into autodelete_interval. On failure the previous
            // value, 30 at first, is kept and the error is logged.
            autodelete_interval = prefManager.get_Settings_AutoDelete_Days();
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }
    }

    public void Refresh() {
        try {

            // The stored interval is mapped to a spinner position, and an unmatched count falls
            // back to position 0.
            spinner_deletedays.setSelection(getPositionForInterval(autodelete_interval));

            // The group list is rebuilt from the database on each resume, with each AppGroup
            // wrapped in an AppGroupModel.
            notificationlist = AppGroup_Helper.getInstance().GetDBRecordsOrderedExceptAll();
            appGroupModelList = new ArrayList<>();
            for (AppGroup ap : notificationlist) {
                appGroupModelList.add(new AppGroupModel(ap));
            }

            // When no groups exist, the adapter is not replaced, so the RecyclerView and the
            // adapter field keep whatever the previous Refresh set, or stay unset.
            if ((appGroupModelList != null) && (appGroupModelList.size() != 0)) {

                adapter = new DeleteAppGroupListRecyclerViewAdapter(appGroupModelList, getApplicationContext());
                recyclerView.setAdapter(adapter);
                recyclerView.invalidate();
            } else {

                recyclerView.invalidate();
            }
        } catch (Exception ex) {
            // A failure stops Refresh part-way, so the spinner may already be repositioned while
            // the group list is not.
            ex.printStackTrace();
        }
    }

}
