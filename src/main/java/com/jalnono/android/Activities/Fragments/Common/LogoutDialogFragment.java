package com.jalnono.android.Activities.Fragments.Common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.jalnono.android.Activities.Common.Intro_UserActivity;
import com.jalnono.android.Code.AppHelper;
import com.jalnono.android.Code.Common.Helpers.VibrateHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.R;

/**
 * Confirmation dialog for logging out. Yes signs out of Google, then clears local state and
 * returns to the intro screen. No logs and closes.
 */
public class LogoutDialogFragment extends DialogFragment {

    private final String TAG = "Frag_Logout";

    SharedPrefManager prefManager;

    public LogoutDialogFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        TelemetryEngine.GetInstance().SendFragmentTracking(TAG);

        TextView _yesButton = view.findViewById(R.id.yes_button);
        _yesButton.setOnClickListener(yes_listener);

        TextView _noButton = view.findViewById(R.id.no_button);
        _noButton.setOnClickListener(no_listener);
    }
    public static LogoutDialogFragment newInstance() {
        LogoutDialogFragment fragment = new LogoutDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RoundedCornersDialog);

        prefManager = SharedPrefManager.GetInstance(getContext());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View _rootview = inflater.inflate(R.layout.fragment_app_logoutconfirm, container, false);

        return _rootview;
    }

    View.OnClickListener yes_listener = view -> {

        //Get the google Signin option.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder (GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                        .build();

        //Logout of Google Signin
        GoogleSignInClient client = GoogleSignIn.getClient(JalnonoApp.getInstance().getApplicationContext(), signInOptions);
        // Local cleanup runs only after Google sign-out reports success. If sign-out fails, the
        // dialog stays open and local data and preferences are kept. The host activity is taken
        // now, as the dialog may be gone when sign-out answers.
        Activity _activity = requireActivity();
        client.signOut().addOnCompleteListener(logout_task -> {
            if (logout_task.isSuccessful()) {
                logoutInternal(_activity);
            }
        });


    };
    /**
     * Runs from the asynchronous sign-out callback, with the activity that hosted the dialog when
     * Yes was pressed, so it completes even when the dialog was dismissed meanwhile. Local data
     * and preferences are cleared before the intro activity starts, so the next screen does not
     * see the previous user's state.
     */
    private void logoutInternal(Activity _activity) {
        //Clean up Local Storage
        NotificationObjectDataStore.GetInstance().DeleteLocalData();
        UserAppWrapper_Helper.getInstance().ResetLastReceivedOn();

        // The vibrate setting is read here, before the preferences are reset below.
        boolean _isvibrateon = SharedPrefManager.GetInstance(_activity).getVibrateSetting();
        if(_isvibrateon){
            VibrateHelper.Vibrate(_activity);
        }


        //Reset stored preferences
        AppHelper.ResetPreferences(_activity);

        //Logging out of system
        Intent _logoutIntent = new Intent(_activity, Intro_UserActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Intro_UserActivity in the
        // task. The current host activity is finished explicitly at the end.
        _logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        _activity.startActivity(_logoutIntent);

        //Send final telemetry event
        TelemetryEngine.GetInstance().Send_Event_Async("UI_Action_Logout_Complete", null);

        // The dialog, if still shown, is dismissed before its host activity is finished.
        if (isAdded()) {
            CloseUP();
        }

        //Kill the users activitiy
        _activity.finish();
    }

    View.OnClickListener no_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TelemetryEngine.GetInstance().Send_Event("UI_Action_Logout_Cancel", BundleHelper.getInstance().GetDeviceBundle());
            CloseUP();
        }
    };

    public void CloseUP() {
        this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
