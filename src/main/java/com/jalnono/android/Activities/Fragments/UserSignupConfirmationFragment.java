package com.jalnono.android.Activities.Fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.UI.OnConfirmationListener;
import com.jalnono.android.R;

/**
 * Yes/no confirmation dialog whose answer reaches the listener only when the dialog is dismissed.
 */
public class UserSignupConfirmationFragment extends DialogFragment {

    private final String TAG = "Frag_UserSignupConfirm";

    /**
     * Starts false for each dialog, so a dismissal without an answer reports no confirmation.
     */
    boolean IsContinue;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView continue_btn = view.findViewById(R.id.confirm_button);
        continue_btn.setOnClickListener(Continue_listener);

        TextView cancel_btn = view.findViewById(R.id.cancel_button);
        cancel_btn.setOnClickListener(Cancel_listener);
    }

    /**
     * The answer goes to the host activity, which the caller passes as listener; a restored
     * dialog reaches the activity it is restored into.
     */
    public static UserSignupConfirmationFragment newInstance(OnConfirmationListener listener) {
        UserSignupConfirmationFragment fragment = new UserSignupConfirmationFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, so it belongs in onCreate rather than
        // onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.RoundedCornersDialog);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        TelemetryEngine.GetInstance().SendFragmentTracking(TAG);
        View cv = inflater.inflate(R.layout.fragment_user_signup_confirmation, container, false);
        return  cv;
    }


    View.OnClickListener Continue_listener = new View.OnClickListener() {
        public void onClick(View v) {
            // Set before CloseUP() because onDismiss reads it.
            IsContinue = true;
            
            TelemetryEngine.GetInstance().Send_Event("Setup_IntroUser_Confirm", null);
            
            CloseUP();
        }
    };
    
    View.OnClickListener Cancel_listener = new View.OnClickListener() {
        public void onClick(View v) {
            IsContinue = false;
            
            TelemetryEngine.GetInstance().Send_Event("Setup_IntroUser_Cancel", null);
            
            CloseUP();
        }
    };

    public void CloseUP() {
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, including back press or a touch outside, which report no
        // confirmation unless this dialog's confirm button was pressed.
        ((OnConfirmationListener) requireActivity()).SendConfirmation(IsContinue);
        super.onDismiss(dialog);
    }
}
