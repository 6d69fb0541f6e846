/*
 * Shows a confirmation dialog about battery optimization and records the user's choice. The layout
 * is inflated in onCreateView, the two buttons are wired in onViewCreated, and each listener sends
 * a telemetry event and then dismisses the dialog through CloseUP. Only the accepting path writes
 * a flag to SharedPrefManager and opens the screen returned by BatteryOptimizationHelper.
 */
package com.jalnono.android.Activities.Fragments.Common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalnono.android.Code.Common.BatteryOptimizationHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.R;

public class BatteryOptimizeSettingsFragment extends DialogFragment {

    /**
     * Reported as the fragment name to TelemetryEngine each time the view is created.
     */
    private final String TAG = "Frag_AppNotifications";

    SharedPrefManager prefManager;

    public BatteryOptimizeSettingsFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        TelemetryEngine.GetInstance().SendFragmentTracking(TAG);

        // The view with id customize_button carries the accepting action and the one with id
        // ok_button carries the declining action.
        TextView _yesButton = view.findViewById(R.id.customize_button);
        _yesButton.setOnClickListener(ok_listener);

        TextView _noButton = view.findViewById(R.id.ok_button);
        _noButton.setOnClickListener(no_listener);
    }
    public static BatteryOptimizeSettingsFragment newInstance() {
        BatteryOptimizeSettingsFragment fragment = new BatteryOptimizeSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RoundedCornersDialog);

        // The listeners fetch SharedPrefManager again through GetInstance instead of reading this
        // field.
        prefManager = SharedPrefManager.GetInstance(getContext());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View _rootview = inflater.inflate(R.layout.fragment_app_batteryoptimizeconfirmation, container, false);

        return _rootview;
    }


    View.OnClickListener ok_listener = view -> {
        // The flag is written before the settings screen is launched, so it is stored whatever the
        // user does on that screen.
        SharedPrefManager.GetInstance(getContext()).setIsBatteryOptimizationChecked();
        getContext().startActivity(BatteryOptimizationHelper.getBatteryOptimizationIntent(getContext()));
        TelemetryEngine.GetInstance().Send_Event("UI_batteryoptimization_yes", BundleHelper.getInstance().GetDeviceBundle());
        CloseUP();

    };

    View.OnClickListener no_listener = view -> {
        // Declining leaves the stored flag untouched and only reports telemetry.
        TelemetryEngine.GetInstance().Send_Event("UI_batteryoptimization_no", BundleHelper.getInstance().GetDeviceBundle());
        CloseUP();
    };

    public void CloseUP() {
        this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
