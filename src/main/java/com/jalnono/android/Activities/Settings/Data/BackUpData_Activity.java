/*
 * Runs the backup settings screen: it shows the size and time of the last backup, lets the user
 * pick an automatic backup interval, and starts a manual backup on a button press. Both a manual
 * backup and choosing an interval other than off need a Google account, taken from the last
 * sign-in or from a sign-in prompt whose result comes back through onActivityResult. Once an
 * account is known, signInTask stores the user's details while the user-info flag is unset and
 * hands this activity, as a BackupListener, to the backup job. onResume reloads stored values and
 * fills the view before the spinner listener is attached, and callback refreshes the view again.
 */
package com.jalnono.android.Activities.Settings.Data;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Common.Helpers.DateTimeHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.ImportExportHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.BackupListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.R;

import java.util.Date;

public class BackUpData_Activity extends JalnonoRootActivity implements BackupListener {


    private final static String TAG = "Act_BackupData";

    // For Google Drive REST API authentication

    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_RESTORE = 2;
    private static final int CREATE_REQUEST_CODE = 40;
    private static final int OPEN_REQUEST_CODE = 41;
    AdapterView.OnItemClickListener dropdown_selection = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        }
    };
    private String[] backupIntervalLabels;
    String filename = "";
    String filesize = "";
    Date lastbackuptime;
    Button btn_backup;
    ImageButton imgbtn_back;
    TextView txt_lastbackuptime, txt_lastbackupsize;
    // how often should we auto back up (0 = never)
    int backup_interval;
    Spinner spinner_backupdays;
    /**
     * Days between automatic backups, indexed by spinner position and kept in step with
     * backupIntervalLabels, which must list the same four choices in the same order; position 0
     * means off.
     */
    private static int[] backupIntervalDays = new int[]{
            /* off */ 0,
            /* daily */ 1,
            /* weekly */ 7,
            /* monthly */ 30,
    };
    public AdapterView.OnItemSelectedListener spiinerlist = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The position picks the interval, e.g. position 2 (Weekly) gives 7 days; any position
            // other than 0 turns automatic backup on.
            int interval = backupIntervalDays[i];
            backup_interval = interval;
            boolean shouldAutoBackup = i == 0 ? false : true;

            if (shouldAutoBackup) {

                // Without a signed-in account a sign-in prompt starts, and if it succeeds
                // onActivityResult goes on to run a backup at once. The two settings below are
                // saved right away, whatever the sign-in outcome.
                GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(BackUpData_Activity.this);
                if(googleSignInAccount == null){
                    signIn();
                 }
            }
            SharedPrefManager.GetInstance(getApplicationContext()).setAutoBackupSetting(shouldAutoBackup);
            SharedPrefManager.GetInstance(getApplicationContext()).setAutoBackupInterval(interval);
            TelemetryEngine.GetInstance().Send_Event("UI_Backup_frequency_change", BundleHelper.getInstance().GetDeviceBundle());


        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    View.OnClickListener backuplist = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any exception from sending the event or starting sign-in is only printed, so the
            // press then has no visible effect.
            try {
                 TelemetryEngine.GetInstance().Send_Event("UI_Backup_start", BundleHelper.getInstance().GetDeviceBundle());
                 requestSignIn();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_back_up_data_cloud);
        SetControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order matters: LoadData reads the stored interval, Refresh selects its spinner
        // position, and only then is the listener attached, so showing the saved choice does not
        // save it again, send an event or start a sign-in.
        LoadData();
        Refresh();
        setlistener();
    }

    public void SetControls() {
        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);
        btn_backup = findViewById(R.id.backup_btn_backup);
        btn_backup.setOnClickListener(backuplist);


        txt_lastbackuptime = findViewById(R.id.backup_lasttime);
        txt_lastbackupsize = findViewById(R.id.backup_filesize);
        // Labels follow the order of backupIntervalDays, so a label's index is both its spinner
        // position and the index of its day count.
        backupIntervalLabels = new String[]{
                getString(R.string.AutoBackup_Off),
                getString(R.string.AutoBackup_Daily),
                getString(R.string.AutoBackup_Weekly),
                getString(R.string.AutoBackup_Monthly),
        };
        ArrayAdapter<String> backUpIntervalArrayAdapter = new ArrayAdapter<String>(this, R.layout.auto_backup_dropdown, backupIntervalLabels);
        spinner_backupdays = findViewById(R.id.spinner_autobackupinterval);
        spinner_backupdays.setAdapter(backUpIntervalArrayAdapter);

    }

    public void LoadData() {
        try {

            // prefManager comes from the base activity. On failure the error is logged and
            // backup_interval keeps its previous value, which is 0 on the first resume.
            backup_interval = prefManager.getAutoBackupInterval();

        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }
    }

    /**
     * Returns the index of the first label that matches, ignoring case.
     */
    private int getPositionForLabel(String label) {
        for (int index = 0; index < this.backupIntervalLabels.length; index++) {
            if (this.backupIntervalLabels[index].equalsIgnoreCase(label))
                return index;
        }
        return 0;
    }

    public void setlistener() {
        spinner_backupdays.setOnItemSelectedListener(spiinerlist);
    }

    /**
     * Linear search for the exact interval, returning the label at the same index, or null when
     * none matches, e.g. 14 gives null.
     */
    private String getLabelForInterval(int interval) {
        for (int index = 0; index < this.backupIntervalDays.length; index++) {
            if (this.backupIntervalDays[index] == interval) {
                return backupIntervalLabels[index];
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void Refresh() {
        GetPrefManagerValues();
        UpdateStats();
        // Goes from interval to label to position, e.g. 30 gives the Monthly label and position 3.
        // An unmatched interval ends at position 0.
        // Applied at once rather than at the next layout, so a listener attached afterwards is not
        // told of it.
        spinner_backupdays.setSelection(getPositionForLabel(getLabelForInterval(backup_interval)), false);
    }

    /**
     * The size line is the stored size followed by the KB unit string, e.g. "250" plus the unit; a
     * last backup time of epoch zero counts as no backup yet.
     */
    public void UpdateStats() {

        txt_lastbackupsize.setText(filesize + getString(R.string.txt_ui_kb));
        if (lastbackuptime.getTime() == 0) {
            txt_lastbackuptime.setText(""); // never backed up
        } else {
            txt_lastbackuptime.setText(DateTimeHelper.GetBackupRecordDate(lastbackuptime));
        }
        txt_lastbackupsize.invalidate();
        txt_lastbackuptime.invalidate();
    }

    /**
     * Must run before UpdateStats, which reads these fields; the size is held as text for display.
     */
    public void GetPrefManagerValues() {
        filename = prefManager.getBackupFileName();
        filesize = String.valueOf(prefManager.getBackupFilesize());
        lastbackuptime = prefManager.getLastBackupSetting();
    }


    /**
     * getResult throws ApiException when sign-in failed or was cancelled; then only the status
     * code is logged and no backup starts, while an interval already chosen in the spinner stays
     * saved.
     */
    private void handleSignInResultBackup(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            signInTask(account);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * User details are written only while the user-info flag is unset, so once it is set later
     * sign-ins leave the stored details as they are; the backup job is started every time, with
     * this activity as its listener.
     */
    private void signInTask(GoogleSignInAccount account) {
        if (!SharedPrefManager.GetInstance(getApplicationContext()).getUserInfoFlag()) {
            SharedPrefManager.GetInstance(getApplicationContext()).saveIsLoggedIn(true);
            SharedPrefManager.GetInstance(getApplicationContext()).saveUserInfo_GivenName(account.getGivenName());
            SharedPrefManager.GetInstance(getApplicationContext()).saveUserInfo_FamilyName(account.getFamilyName());
            SharedPrefManager.GetInstance(getApplicationContext()).saveUserInfo_Email(account.getEmail());
            SharedPrefManager.GetInstance(getApplicationContext()).saveUserId(account.getId());
            JalnonoApp.getInstance().InitializeUserId();
        }
        ImportExportHelper.GetInstance().backupJob(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // The task is built for every request code, but only sign-in results are acted on; other
        // codes are ignored.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(resultData);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                handleSignInResultBackup(task);
                break;
        }
    }


    /**
     * Skips the prompt when an account is already signed in and calls signInTask directly;
     * otherwise the flow continues through signIn and onActivityResult.
     */
    private void requestSignIn() {

        LoggingHelper.d(TAG, "Requesting sign-in");
        GoogleSignInAccount mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if ( mGoogleSignInAccount != null) {
            signInTask(mGoogleSignInAccount);
        } else {
            signIn();
        }
    }
    private void signIn() {
        // Asks for the email and the Drive app-data scope, the Drive area private to the app,
        // besides the default sign-in data.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void callback() {
        // Reached through the BackupListener interface; Refresh rereads the stored size and time
        // so the screen shows whatever the backup job has saved, and the completion event follows.
        Refresh();
        TelemetryEngine.GetInstance().Send_Event("UI_Backup_complete", BundleHelper.getInstance().GetDeviceBundle());
    }
}
