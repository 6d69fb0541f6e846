/*
 * Shows a rating reminder dialog with Yes, No and Later buttons and routes each choice. Yes and No
 * both record the reminder through SharedPrefManager, and Yes also opens the app's store listing.
 * Later records nothing. Each choice sends its own telemetry event and then dismisses the dialog
 * through CloseUP. RateApp offers a separate path through the Play in-app review API, falling back
 * to the same store listing when a review step fails.
 */
package com.jalnono.android.Activities.Fragments.Common;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.R;

public class RatingReminderDialogFragment extends DialogFragment {

    /**
     * Reported as the fragment name to TelemetryEngine when the view is created.
     */
    private final String TAG = "Frag_RatingReminder";

    SharedPrefManager prefManager;

    public RatingReminderDialogFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        TelemetryEngine.GetInstance().SendFragmentTracking(TAG);

        TextView _yesButton = view.findViewById(R.id.yes_button);
        _yesButton.setOnClickListener(yes_listener);

        TextView _noButton = view.findViewById(R.id.no_button);
        _noButton.setOnClickListener(no_listener);

        TextView _laterButton = view.findViewById(R.id.later_button);
        _laterButton.setOnClickListener(later_listener);
    }
    public static RatingReminderDialogFragment newInstance() {
        RatingReminderDialogFragment fragment = new RatingReminderDialogFragment();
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

        View _rootview = inflater.inflate(R.layout.fragment_app_ratingreminder, container, false);

        return _rootview;
    }

    View.OnClickListener yes_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The reminder is stored before the store listing opens; the telemetry event and
            // dismissal follow once startActivity returns.
            SharedPrefManager.GetInstance(getContext()).setRatingReminder(getContext());
            GotoMainPlaystore();
            TelemetryEngine.GetInstance().Send_Event("UI_Rate_Yes", BundleHelper.getInstance().GetDeviceBundle());
            CloseUP();
        }
    };

    View.OnClickListener no_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TelemetryEngine.GetInstance().Send_Event("UI_Rate_Cancel", BundleHelper.getInstance().GetDeviceBundle());
            // No records the reminder just like Yes, but without opening the store.
            SharedPrefManager.GetInstance(getContext()).setRatingReminder(getContext());
            CloseUP();
        }
    };

    View.OnClickListener later_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Later sends telemetry and dismisses only, leaving the stored reminder unchanged.
            TelemetryEngine.GetInstance().Send_Event("UI_Rate_Later", BundleHelper.getInstance().GetDeviceBundle());
            CloseUP();
        }
    };

    /**
     * The review request runs asynchronously: on success the ReviewInfo is passed to
     * launchReviewFlow with the hosting activity, and on failure GotoMainPlaystore opens the
     * listing instead.
     */
    public void RateApp(){
        ReviewManager _reviewManager = ReviewManagerFactory.create(getContext());

        Task<ReviewInfo> _request_task = _reviewManager.requestReviewFlow();

        _request_task.addOnCompleteListener(task -> {
            if(task.isSuccessful()){
                DroidHelper.ShowToast("Task Review Successfull", getActivity());
                ReviewInfo _reviewInfo = task.getResult();

                Task<Void> _launchFlowTask = _reviewManager.launchReviewFlow(getActivity(), _reviewInfo);

                _launchFlowTask.addOnCompleteListener(task2 -> {
                    // A failed launch also falls back to the store listing; the Review Done toast
                    // is shown in both outcomes.
                    if (!_launchFlowTask.isSuccessful()) {
                        GotoMainPlaystore();
                    }
                    DroidHelper.ShowToast("Review Done", getActivity());
                });

            }
            else {
                GotoMainPlaystore();
            }
        });

        // This event is sent as soon as RateApp is called, before either review callback has run.
        TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_RateAppClick", null);
    }

    public void GotoMainPlaystore() {
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.text_code_playstoreurl) + getContext().getPackageName())));
        }

    }

    /**
     * Every button ends here; dismiss removes the dialog and leads to onDismiss.
     */
    public void CloseUP() {
        this.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
