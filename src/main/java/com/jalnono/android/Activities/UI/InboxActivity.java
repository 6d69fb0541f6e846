/*
 * Hosts the inbox screen: a bottom navigation bar swaps four fragments in one container, and the
 * content is hidden behind a biometric prompt when that setting is on. onCreate reads an optional
 * batch time from the launch intent, builds the prompt and loads the home tab. Each onResume then
 * shows at most one reminder (battery, rating or update), asks for authentication unless it
 * already succeeded, and opens the batched-notification dialog for a pending batch time. An in-app
 * update download, reported through the install listener, ends in a snackbar that restarts into
 * the update. BiometricPrompt_Success survives recreation through the saved-state bundle, so a
 * rotation does not ask again.
 */
package com.jalnono.android.Activities.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Activities.Fragments.Common.BatteryOptimizeSettingsFragment;
import com.jalnono.android.Activities.Fragments.Common.RatingReminderDialogFragment;
import com.jalnono.android.Activities.Fragments.Inbox.InboxHomeFragment;
import com.jalnono.android.Activities.Fragments.Inbox.InboxPromoFragment;
import com.jalnono.android.Activities.Fragments.Inbox.InboxSearchFragment;
import com.jalnono.android.Activities.Fragments.Inbox.InboxSettingsFragment;
import com.jalnono.android.Activities.Fragments.Notifications.BatchedNotificationListDialogFragment;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.InboxReminderManager;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Common.ShowcaseControls.MaterialShowcaseSequence;
import com.jalnono.android.Code.Common.ShowcaseControls.MaterialShowcaseView;
import com.jalnono.android.Code.Common.UpdateManager;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.UI.On_GenericActiveNotificationFragmentListInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

public class InboxActivity extends JalnonoRootActivity
        implements MaterialShowcaseSequence.OnSequenceItemDismissedListener,
        MaterialShowcaseSequence.OnSequenceSkipListener, On_GenericActiveNotificationFragmentListInteractionListener {
    private static final String TAG = "Act_Inbox";
    private static final String STATE_BIOMETRIC_SUCCESS = "BiometricPrompt_Success";
    /**
     * Compared in onDismiss against the dismissed item's position; it has no assignment here, so
     * it keeps Java's default of 0.
     */
    private int INTRO_SEQUENCE_LENGTH;
    private boolean isEnabledNLS = false;
    private boolean ShowBiometricPrompt = true;
    /**
     * Set only by a successful authentication and restored in onCreate; while true, onResume skips
     * the prompt.
     */
    private boolean BiometricPrompt_Success = false;
    BottomNavigationView bottom_navigation;
    FrameLayout fragment_container;
    /**
     * Batch time of a notification batch still to be shown; null means nothing to open.
     * BatchedNotificationclick resets it after showing, so later resumes do not reopen the same
     * batch.
     */
    Long batchtime;
    BiometricPrompt biometricPrompt;
    BiometricPrompt.PromptInfo promptInfo;
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Handed to UpdateManager.checkForUpdates; once the update has finished downloading, the
     * restart snackbar is offered.
     */
    InstallStateUpdatedListener listener = installState -> {

        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackbarForCompleteUpdate();
        }
    };

    private final BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // An id outside the four cases leaves this null, so loadFragment returns false
                    // and the bar keeps its current selection.
                    Fragment selectedFragment = null;
                    switch (item.getItemId()) {
                        case R.id.inbox_home:
                            selectedFragment = new InboxHomeFragment();
                            break;
                        case R.id.inbox_labels:
                            selectedFragment = new InboxPromoFragment();
                            break;
                        case R.id.inbox_search:
                            selectedFragment = new InboxSearchFragment();
                            break;
                        case R.id.inbox_settings:
                            selectedFragment = new InboxSettingsFragment();
                            break;
                    }
                    return loadFragment(selectedFragment);
                }
            };

    @Override
    public void onDismiss(MaterialShowcaseView itemView, int position) {
        // Reminders start only after the last item of the intro sequence; for a length of 3 that
        // is position 2.
        if (position == INTRO_SEQUENCE_LENGTH - 1)
        {
            showReminders();
        }
    }

    @Override
    public void onSkip(MaterialShowcaseView itemView) {
        showReminders();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // point getIntent() to the new intent
        setIntent(intent);
        // Its batch time, as onCreate reads it; the onResume that follows opens that batch.
        batchtime = (Long) intent.getSerializableExtra(getString(R.string.code_BatchTime));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            LoggingHelper.v(TAG, " JALNONO PERF INBOX create start time -----" + System.currentTimeMillis());
            super.onCreate(savedInstanceState);
            // A new instance shows the prompt again; only the restored success flag below can
            // suppress it.
            ShowBiometricPrompt = true;
            if (savedInstanceState != null) {
                BiometricPrompt_Success = savedInstanceState.getBoolean(STATE_BIOMETRIC_SUCCESS, false);
            }

            setContentView(R.layout.activity_smarter_inbox_v6);

            Intent intent = getIntent();
            try {
                Bundle b = intent.getExtras();

                // Any extras count as a batch open for telemetry, even without the batch-time key;
                // then b.get returns null and batchtime stays null.
                if (b != null) {
                    TelemetryEngine.GetInstance().Send_Event("Batch_Fragment_Open", BundleHelper.getInstance().GetDeviceBundle());
                    batchtime = ((Long) b.get(getResources().getString(R.string.code_BatchTime)));

                } else {
                    batchtime = null;
                }
            } catch (Exception ex) {

            }

            SetControls();
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_BIOMETRIC_SUCCESS, BiometricPrompt_Success);
    }

    @Override
    protected void onResume() {

        LoggingHelper.v(TAG, " JALNONO PERF INBOX  resume start time -----" + System.currentTimeMillis());
        super.onResume();

        isEnabledNLS = JalnonoApp.getInstance().isNotificationServiceEnabled();
        LoggingHelper.v(TAG, "[BottomHome] isEnabledNLS = " + isEnabledNLS);

        showReminders();

        // The prompt is shown only when the setting is on and no authentication has succeeded in
        // this or a restored instance.
        if (prefManager.getBiometricOpenSetting() && ShowBiometricPrompt && !BiometricPrompt_Success) {
            ShowBiometricPrompt();
        }

        // Runs after the prompt call, so the dialog opens over the content while it is still
        // hidden.
        if(batchtime !=null){
            BatchedNotificationclick();
        }

        LoggingHelper.v(TAG, " JALNONO INBOX  resume END time -----" + System.currentTimeMillis());

    }

    @Override
    public void onBackPressed() {
        // A second press within 2500 ms of the first finishes normally; the first press only arms
        // the flag and shows the exit toast.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.text_exitapp), Toast.LENGTH_SHORT).show();

        // The Handler uses the main looper, so the reset runs on the UI thread and cannot race the
        // flag check above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2500);
    }

    public void SetControls() {


        try {

            fragment_container = findViewById(R.id.fragment_container);
            // The prompt is built before the first onResume, so ShowBiometricPrompt normally finds
            // biometricPrompt ready.
            SetupBiometric();
            bottom_navigation = findViewById(R.id.bottom_navigation);
            // Registered before setSelectedItemId, because that call runs navListener, and
            // navListener is what loads the home fragment.
            bottom_navigation.setOnNavigationItemSelectedListener(navListener);
            bottom_navigation.getMenu().findItem(R.id.inbox_home).setChecked(true);
            bottom_navigation.setSelectedItemId(R.id.inbox_home);
            // The promo tab is shown only for an English default locale with promo blocking turned
            // on.
            bottom_navigation.getMenu().findItem(R.id.inbox_labels).
                    setVisible((Locale.getDefault().getLanguage().equalsIgnoreCase("en") &&
                            prefManager.getBlockPromoSetting()));
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e);
        }
    }

    private void showReminders() {

        // Only one reminder kind is handled per call; any other value from getReminder shows
        // nothing.
        switch (InboxReminderManager.GetInstance(getApplicationContext()).getReminder(getApplicationContext())) {
            case BATTERY_OPTIMIZATION:

                BatteryOptimizeSettingsFragment dialogFragment = BatteryOptimizeSettingsFragment.newInstance();
                // showNow commits at once, and the prompt time is written only after the dialog is
                // actually shown.
                dialogFragment.showNow(getSupportFragmentManager(), "");

                SharedPrefManager.GetInstance(getApplicationContext()).setBatteryPromptShownTime(Calendar.getInstance().getTime());
                break;
            case RATINGS:
                ShowRatingReminderDialog();
                break;
            case UPDATE:
                UpdateManager.GetInstance(getApplicationContext()).checkForUpdates(InboxActivity.this, listener);
                break;
        }
    }

    public void ShowRatingReminderDialog() {
        RatingReminderDialogFragment rateUsDialogFragment = RatingReminderDialogFragment.newInstance();
        rateUsDialogFragment.showNow(getSupportFragmentManager(), "");
        // Saving the date after showing lets InboxReminderManager space out later rating
        // reminders.
        prefManager.setRatingReminderDate(Calendar.getInstance().getTime());
    }

    public void ExitApp() {
        finish();
    }

    public void DismissNotification(String notificationid) {
        // Forwards the id to the running notification service instance held by JalnonoApp.
        JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(notificationid);
    }

    public void BatchedNotificationclick(){

        // Passes this activity as the dialog's listener, so dismiss events from the list come back
        // through DismissNotification_Event.
        BatchedNotificationListDialogFragment fragment = BatchedNotificationListDialogFragment.newInstance(this, batchtime);
        fragment.show(getSupportFragmentManager(), "");
        batchtime = null;
    }

    @Override
    public void OnNoRecords_Event(String value) {

    }


    @Override
    public void Close_Event() {

    }

    @Override
    public void Data_UpdateCount() {

    }

    @Override
    public void UpdatePackageDetails_Event(String value) {

    }

    @Override
    public void UpdateMultiPackageDetails_Event(List<String> value) {

    }

    @Override
    public void DismissNotification_Event(String notificationid) {
        // The only list callback here with an effect; the others are deliberately empty.
        DismissNotification(notificationid);
    }

    @Override
    public void DeleteNotification_Event(String value) {

    }

    /**
     * Returning false, for a null fragment or a failed commit such as one after state was saved,
     * tells BottomNavigationView not to mark the tapped item as selected.
     */
    private boolean loadFragment(Fragment fragment) {
        //switching fragment
        if (fragment != null) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, fragment)
                        .commit();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Errors and failures are handled differently: an error, including a tap on the negative
     * button or a cancel, shows a toast and closes the activity, while a failed match only shows a
     * toast and keeps the prompt open.
     */
    public void SetupBiometric() {

        try {
            // The main executor delivers the callbacks on the UI thread, so they can touch views
            // and show toasts directly.
            Executor executor = ContextCompat.getMainExecutor(this);
            biometricPrompt = new BiometricPrompt(InboxActivity.this, executor,
                    new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode,
                                                          @NonNull CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);

                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.text_ui_biometricerror) + errString, Toast.LENGTH_LONG).show();
                            biometricPrompt.cancelAuthentication();
                            ExitApp();
                        }

                        @Override
                        public void onAuthenticationSucceeded(
                                @NonNull BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            ShowVisibiltyBio();
                            // Saved in onSaveInstanceState so a recreated activity neither prompts
                            // again nor hides its content.
                            BiometricPrompt_Success = true;
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();

                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.text_ui_biometricfail), Toast.LENGTH_LONG).show();
                        }
                    });

            // A negative button text is required by the builder when device credentials are not
            // allowed; confirmation makes passive biometrics such as face wait for an explicit
            // tap.
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.text_ui_biometric_prompt_title))
                    .setSubtitle(getString(R.string.text_ui_biometric_prompt_subtitle))
                    .setNegativeButtonText(getString(R.string.text_ui_biometric_prompt_negative))
                    .setConfirmationRequired(true)
                    .build();
        } catch (Exception ex) {
            LoggingHelper.d(TAG, ex.toString());
        }


    }

    public void ShowVisibiltyBio() {
        // Undoes both steps of HideVisibiltyBio, alpha and visibility.
        fragment_container.setAlpha(1);
        fragment_container.setVisibility(View.VISIBLE);
    }

    // Hides the content until biometric authentication succeeds
    public void HideVisibiltyBio() {
        fragment_container.setAlpha(0.05f);
        fragment_container.setVisibility(View.INVISIBLE);
    }

    public void ShowBiometricPrompt() {

        try {
            // The content is hidden before authenticate, so it stays covered for as long as the
            // prompt is open.
            HideVisibiltyBio();

            // Rebuilds the prompt if SetupBiometric failed or has not run yet.
            if (biometricPrompt == null) {
                SetupBiometric();
            }

            biometricPrompt.authenticate(promptInfo);
        } catch (Exception ex) {
            LoggingHelper.d(TAG, ex.toString());
        }
    }

    // InApp Updates -------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for UpdateManager's request code are handled here; the super call covers
        // every other request.
        if (requestCode == UpdateManager.UPDATE_REQUEST_CODE) {
            String event;
            if (resultCode == RESULT_OK) {
                event = "InApp_Update_OK";
            } else {
                // On any non-OK result the install listener is unregistered, so no restart
                // snackbar appears for a declined update.
                UpdateManager
                        .GetInstance(getApplicationContext())
                        .unRegisterListener();

                if (resultCode == RESULT_CANCELED) {
                    event = "InApp_Update_Cancel";
                } else {
                    event = "InApp_Update_Others";
                }
            }
            // The raw resultCode goes along as a string parameter, which tells apart the different
            // results grouped under InApp_Update_Others.
            TelemetryEngine
                    .GetInstance()
                    .logEvent(event, "resultCode", String.valueOf(resultCode));
        }
    }

    private void popupSnackbarForCompleteUpdate() {
        // Anchored to the bottom bar and indefinite, so the message stays on screen until the user
        // restarts or another snackbar replaces it.
        Snackbar snackbar =
                Snackbar.make(
                        bottom_navigation,
                        R.string.InAppUpdate_Message,
                        Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(R.string.Restart, view -> {
            //Code to do when SnackBar CTA is clicked
            TelemetryEngine
                    .GetInstance()
                    .logTime("InApp_Update_Restart");

            // The restart time is logged first, because installUpdate can restart the app.
            UpdateManager
                    .GetInstance(getApplicationContext())
                    .installUpdate();
        });

        snackbar.show();
    }
}
