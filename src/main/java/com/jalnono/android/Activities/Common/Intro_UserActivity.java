/*
 * Runs the first setup screen: an auto-scrolling intro pager, a terms checkbox, an optional
 * data-improvement checkbox, and two ways forward, skip or Google sign-in. Checking the terms box
 * opens a confirmation dialog whose answer comes back through SendConfirmation, which sets the box
 * without re-triggering its listener. Skip stores a random user id and opens PermissionsActivity
 * with showSetup true. Sign-in asks for the Drive app-data scope, stores the account details and
 * hands a Drive client to DriveServiceHelper.restore. Its RestoreListener callbacks then show a
 * restore-in-progress view, fall back to the skip path, or open PermissionsActivity with showSetup
 * false.
 */
package com.jalnono.android.Activities.Common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.jalnono.android.Activities.Fragments.UserSignupConfirmationFragment;
import com.jalnono.android.Code.Common.DriveServiceHelper;
import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.LayoutManagers.AutoScrollPagerAdapter;
import com.jalnono.android.Code.Common.LayoutManagers.AutoScrollViewPager;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Common.ShowcaseControls.DepthPageTransformer;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.RestoreListener;
import com.jalnono.android.Code.Interfaces.UI.OnConfirmationListener;
import com.jalnono.android.Entities.Enums.Common.App_HTMLContentType;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.R;

import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import pl.droidsonroids.gif.GifImageView;

/**
 * RestoreListener callbacks arrive from DriveServiceHelper.restore(this), and
 * OnConfirmationListener from the dialog that ShowConfirmationDialog opens.
 */
public class Intro_UserActivity extends AppCompatActivity implements RestoreListener, OnConfirmationListener {

    private static final String TAG = "Act_Intro";

    /**
     * Tags the sign-in intent so that onActivityResult sends only this result to
     * handleSignInResultRestore.
     */
    private static final int REQUEST_CODE_RESTORE = 2;
    /**
     * Pause between automatic page changes in milliseconds, so 5000 moves the pager once every
     * five seconds.
     */
    private static final int AUTO_SCROLL_THRESHOLD_IN_MILLI = 5000;

    TextView intro_user_Privacy, intro_user_Terms, intro_user_txtrestoredata;
    /**
     * Set in onCreate. It stays null if GetInstance throws there, and SetControls checks for that
     * before restoring the checkbox states.
     */
    SharedPrefManager prefManager;
    Button intro_user_skipUser;
    AutoScrollPagerAdapter autoScrollPagerAdapter;
    AutoScrollViewPager viewPager;
    TabLayout tabs;

    // region Setup Controls
    CheckBox intro_user_chkAgree, intro_user_dataimprovement_chkAgree;
    SignInButton intro_user_sign_in_user;
    GifImageView intro_user_loadinggif;
    TextView head, desc, backup_head;
    // endregion

    // region Events
    CompoundButton.OnCheckedChangeListener checkchange_list = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Checking does not change the UI yet. The dialog's answer reaches SendConfirmation,
            // which calls ChangeUI. Unchecking takes effect at once.
            if (b) {
                ShowConfirmationDialog();
            } else {
                ChangeUI(b);
            }
        }
    };

    /**
     * showNow adds the dialog fragment synchronously. The activity is passed as the listener, so
     * the user's answer comes back to SendConfirmation.
     */
    public void ShowConfirmationDialog() {
        UserSignupConfirmationFragment.newInstance(this).showNow(getSupportFragmentManager(), ""
        );
    }

    /**
     * The data-improvement box can be changed only while the terms are agreed. The skip button
     * only changes colour, black when agreed and grey otherwise; it stays clickable, and its
     * listener checks the terms box itself.
     */
    public void ChangeUI(boolean isChecked) {
        intro_user_dataimprovement_chkAgree.setEnabled(isChecked);
        intro_user_dataimprovement_chkAgree.invalidate();
        if (isChecked) {
            intro_user_skipUser.setTextColor(getColor(R.color.black));
        } else {
            intro_user_skipUser.setTextColor(getColor(R.color.grey));
        }
    }

    View.OnClickListener newuser_list = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both ways forward need the terms box. Here a fresh random UUID becomes the user id,
            // because no account id exists on this path.
            if (intro_user_chkAgree.isChecked()) {
                SharedPrefManager prefManager = SharedPrefManager.GetInstance(getApplicationContext());
                prefManager.saveUserId(UUID.randomUUID().toString());
                SetTermsAgree();
                Check_SetUserImprovementValues();

                // skipSignIn finishes the activity, and the telemetry event is still sent
                // afterwards from this same click.
                skipSignIn();
                TelemetryEngine.GetInstance().Send_Event_Async("Setup_IntroUserSkip", null);
            } else {
                DroidHelper.ShowToast(
                        getString(R.string.txt_INTROagree), getApplicationContext()
                );
            }
        }
    };

    /**
     * Stores the setting on every toggle. It is attached only for English locales, so elsewhere
     * the box never writes through here.
     */
    CompoundButton.OnCheckedChangeListener check_Data_change_list = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            SharedPrefManager prefManager = SharedPrefManager.GetInstance(getApplicationContext());
            prefManager.saveUserImprovementSetting(b);

        }
    };

    View.OnClickListener terms_list = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Terms and privacy open the same HTML viewer and differ only in the content-type
            // extra. CLEAR_TOP drops anything stacked above an existing viewer.
            Intent intent = new Intent(getApplicationContext(), GenericHTMLActivity.class);
            intent.putExtra(getString(R.string.code_HTMLContentType), App_HTMLContentType.Terms);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    };

    View.OnClickListener signinuser_google_list = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same gate as skip, but no random id is stored, because signInTask saves the account
            // id as the user id.
            if (intro_user_chkAgree.isChecked()) {
                SetTermsAgree();
                Check_SetUserImprovementValues();
                requestSignIn();
            } else {
                DroidHelper.ShowToast(
                        getString(R.string.txt_INTROagree), getApplicationContext()
                );
            }
        }
    };

    View.OnClickListener privacy_list = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(), GenericHTMLActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(getString(R.string.code_HTMLContentType), App_HTMLContentType.PrivacyPolicy);
            startActivity(intent);
        }
    };
    // endregion

    String filename = "";
    private static final int OPEN_REQUEST_CODE = 41;

    /**
     * Any failure in either call is caught and ignored, so the chosen path continues even if the
     * agreement was not saved.
     */
    public void SetTermsAgree() {
        try {
            prefManager.save_AppSettings_IsTermsAgree(true);
            UserAppWrapper_Helper.getInstance().Set_GetServer_InstalledApp_JalnonoPackageInfo();
        } catch (Exception e) {
            // do nothing.
        }
    }


    public void Check_SetUserImprovementValues() {

        // Reads the box itself rather than the stored value. A non-English user therefore still
        // gets the value loaded in SetControls saved and logged, even though the box is hidden.
        boolean b = intro_user_dataimprovement_chkAgree.isChecked();

        SharedPrefManager prefManager = SharedPrefManager.GetInstance(getApplicationContext());
        prefManager.saveUserImprovementSetting(b);

        TelemetryEngine.GetInstance().logEvent("HUISettingChange", "Enabled", b);
    }

    @Override
    public void SendConfirmation(boolean yes) {

        // The listener is detached while the box is set, otherwise setChecked(true) would fire
        // checkchange_list and reopen the dialog. A "no" answer leaves the box unchecked.
        intro_user_chkAgree.setOnCheckedChangeListener(null);
        intro_user_chkAgree.setChecked(yes);
        intro_user_chkAgree.setOnCheckedChangeListener(checkchange_list);

        ChangeUI(yes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Looked up before the layout is built because SetControls reads it at the end.
            // Failure is tolerated and prefManager stays null.
            prefManager = SharedPrefManager.GetInstance(getApplicationContext());
        } catch (Exception e) {
            // do nothing.
        }

        setContentView(R.layout.activity_intro_user);

        SetControls();
    }

    // region Class Methods
    public void SetControls() {
        // The tabs are bound to the pager so that they follow its pages, including automatic
        // moves.
        autoScrollPagerAdapter = new AutoScrollPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(autoScrollPagerAdapter);

        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        desc = findViewById(R.id.intro_user_activity_text_description);
        head = findViewById(R.id.intro_user_activity_text_heading);
        backup_head = findViewById(R.id.intro_user_activity_backup_heading);

        // With cycling on, the pager wraps from the last page back to the first every
        // AUTO_SCROLL_THRESHOLD_IN_MILLI.
        viewPager.startAutoScroll();
        viewPager.setInterval(AUTO_SCROLL_THRESHOLD_IN_MILLI);
        viewPager.setCycle(true);
        viewPager.setPageTransformer(false, new DepthPageTransformer());

        intro_user_txtrestoredata = findViewById(R.id.intro_user_txtrestoredata);
        intro_user_loadinggif = findViewById(R.id.intro_user_loadinggif);

        intro_user_chkAgree = findViewById(R.id.intro_user_chkAgree);
        intro_user_chkAgree.setOnCheckedChangeListener(checkchange_list);

        LinearLayout ll = findViewById(R.id.intro_user_dataimprovement_layout);

        // Enable only for English language users
        intro_user_dataimprovement_chkAgree = findViewById(R.id.intro_user_dataimprovement_chkAgree);
        // For any language other than English the whole improvement row is hidden, and the box
        // gets no listener.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            intro_user_dataimprovement_chkAgree.setOnCheckedChangeListener(check_Data_change_list);
        } else {
            ll.setVisibility(View.GONE);
            ll.invalidate();
        }


        intro_user_Terms = findViewById(R.id.intro_user_Terms);
        intro_user_Terms.setOnClickListener(terms_list);

        intro_user_Privacy = findViewById(R.id.intro_user_Privacy);
        intro_user_Privacy.setOnClickListener(privacy_list);

        intro_user_skipUser = findViewById(R.id.sign_in_skip);
        intro_user_skipUser.setOnClickListener(newuser_list);

        intro_user_sign_in_user = findViewById(R.id.google_signin_button);
        // Restyles the button's built-in label before the click listener is attached.
        customizeGooglePlusButton(intro_user_sign_in_user);
        intro_user_sign_in_user.setOnClickListener(signinuser_google_list);

        TelemetryEngine.GetInstance().Send_Event_Async("Setup_IntroUserScreenLoad", null);

        // Restores the earlier choices when the screen is reached again; skipped if the preference
        // manager could not be obtained.
        if (prefManager != null) {
            intro_user_chkAgree.setChecked(prefManager.get_AppSettings_IsTermsAgree());
            intro_user_dataimprovement_chkAgree.setChecked(prefManager.getUserImprovementSetting());
        }
    }
    // endregion

    // region Internal Method(s)

    private void skipSignIn() {
        // showSetup true tells PermissionsActivity to continue to batch grouping. finish keeps
        // this screen out of the back stack.
        Intent intent = new Intent(getApplicationContext(), PermissionsActivity.class);
        intent.putExtra("showSetup", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void requestSignIn() {
        LoggingHelper.d(TAG, "Requesting sign-in");

        TelemetryEngine.GetInstance().Send_Event_Async("Setup_IntroUserSignin", null);

        // Requests the same Drive app-data scope that signInTask uses for its credential, so the
        // signed-in account can reach the backup.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                        .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);

        // Signing out first makes the sign-in intent ask for an account again instead of reusing
        // the last one. The client is rebuilt and the intent started once the sign-out completes.
        if (signInAccount != null) {
            client.signOut().addOnCompleteListener(this, task ->
                    startActivityForResult(GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), REQUEST_CODE_RESTORE));
            return;
        }

        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_RESTORE);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // The signed-in account task is built from any returned intent, but only the restore
        // request code handles it.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(resultData);

        if (requestCode == REQUEST_CODE_RESTORE) {
            handleSignInResultRestore(task);
        }
    }

    private void handleSignInResultRestore(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled. The error is
            // logged, and the user stays on this screen to try again or skip.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, continue with the Drive restore.
            signInTask(account);
        } catch (ApiException e) {
            LoggingHelper.LogError(TAG, e, true);

            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            LoggingHelper.LogError(TAG, "signInResult:failed code=" + e.getStatusCode(), e);
        }
    }

    private void signInTask(GoogleSignInAccount account) {

        // The credential is limited to the app-data scope and tied to the chosen account. The
        // Drive client uses the Android HTTP transport and Gson for JSON.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        credential.setSelectedAccount(account.getAccount());
        Drive googleDriveService =
                new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setApplicationName("Jalnono App")
                        .build();

        SharedPrefManager prefManager = SharedPrefManager.GetInstance(getApplicationContext());
        // Marks the user as logged in and stores the name and email. The account id replaces any
        // user id from an earlier skip.
        prefManager.saveIsLoggedIn(true);
        prefManager.saveUserInfo_GivenName(account.getGivenName());
        prefManager.saveUserInfo_FamilyName(account.getFamilyName());
        prefManager.saveUserInfo_Email(account.getEmail());
        prefManager.saveUserId(account.getId());

        TelemetryEngine.GetInstance().Send_Event_Async("Setup_IntroUserSignin_Success", null);


        restoreAction(googleDriveService);
    }

    // endregion

    // region Google Drive Restore/Backup Managers

    public void restoreAction(Drive googleDriveService) {
        // A new helper is built for each restore, and it reports back through onBackupFound,
        // onBackupNotFound and callback.
        DriveServiceHelper mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
        mDriveServiceHelper.restore(this);
    }

    @Override
    public void onBackupFound() {

        // Swaps the pager and tabs for a restore message and loading animation. The footer with
        // the checkboxes is hidden so setup choices cannot be changed mid-restore, and navigation
        // waits for callback.
        desc.setText(R.string.BackupFoundMessage);
        backup_head.setText(R.string.BackupFoundHeading);
        backup_head.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        viewPager.invalidate();
        tabs.setVisibility(View.GONE);
        tabs.invalidate();
        intro_user_txtrestoredata.setVisibility(View.VISIBLE);
        intro_user_txtrestoredata.invalidate();
        intro_user_loadinggif.setVisibility(View.VISIBLE);
        intro_user_loadinggif.invalidate();

        TelemetryEngine.GetInstance().Send_Event_Async("Setup_IntroUserSignin_Backup_Success", null);

        LinearLayout checkbox_layout = findViewById(R.id.intro_user_activity_footer);
        checkbox_layout.setVisibility(View.GONE);
        checkbox_layout.invalidate();

    }

    @Override
    public void onBackupNotFound() {

        // These texts are set just before skipSignIn finishes the screen, so they show only
        // briefly.
        desc.setText(R.string.BackupNotFoundMessage);
        backup_head.setText(R.string.BackupNotFoundHeading);
        backup_head.setVisibility(View.VISIBLE);
        desc.invalidate();
        backup_head.invalidate();

        TelemetryEngine.GetInstance().Send_Event_Async("Setup_IntroUserSignin_Backup_Failure", null);

        // No backup to restore: continue with the regular setup.
        skipSignIn();
    }

    @Override
    public void callback() {
        // Restore is complete. showSetup false makes PermissionsActivity run the first-run setup
        // and open the inbox instead of batch grouping.
        intro_user_loadinggif.setVisibility(View.VISIBLE);
        intro_user_loadinggif.invalidate();

        Intent intent = new Intent(getApplicationContext(), PermissionsActivity.class);
        intent.putExtra("showSetup", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private String getSafeString(String str) {
        // Returns the input as is, or an empty string when it is null.
        String retval = "";
        if (str != null) {
            retval = str;
        }
        return retval;
    }
    // endregion

    // region Extra Stuff
    public void customizeGooglePlusButton(SignInButton button) {
        // SignInButton draws its label with a child TextView. Only the first TextView child is
        // restyled, then the loop returns; with none found the button is left unchanged.
        int childCount = button.getChildCount();
        for (int x = 0; x < childCount; x++) {
            View view = button.getChildAt(x);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setText(getString(R.string.txt_ui_signin));
                textView.setAllCaps(true);
                textView.setTextColor(Color.BLACK);
                return;
            }
        }
    }
    // endregion
}
