/*
 * Shows a bottom sheet that reports a given list of notifications as belonging to one category.
 * newInstance keeps the caller's listener and list in fields. onViewCreated wires back and dismiss
 * to CloseFRAGMENT and each of eleven category rows to a listener bound to one ML_ProfileType.
 * Tapping a row calls ReportNotification. It sends one feedback record per notification, shows a
 * toast, and always ends in CloseFRAGMENT, which sends Close_Event and dismisses. The listener
 * callbacks the class implements have empty bodies.
 */
package com.jalnono.android.Activities.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.Firebase_App_FeedBackHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Interfaces.UI.On_GenericActiveNotificationFragmentListInteractionListener;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Enums.Common.Instrumentation_NotificationDataType;
import com.jalnono.android.Entities.Enums.Common.ML_ProfileType;
import com.jalnono.android.R;

import java.util.List;

/**
 * Every callback of the implemented interface has an empty body here, so calling this sheet as
 * that listener has no effect.
 */
public class ReportNotificationDialogFragment extends BottomSheetDialogFragment implements On_GenericActiveNotificationFragmentListInteractionListener {

    private final String TAG = "Frag_ReportNotification";



    /**
     * Both fields are set by newInstance for this instance only. They are not kept in the Bundle,
     * so a sheet the system recreates has neither: its reports send nothing and it closes.
     */
    On_GenericActiveNotificationFragmentListInteractionListener listener;

    NotificationObjectDataStore dataStore;
    /**
     * One feedback call is made per element on each report. If the list is null, the loop throws,
     * the error is logged, and the sheet still closes.
     */
    List<DbObjectInterface> notificationlist;
    ImageButton imgbtn_back,imgbtn_dimissall;
    /**
     * Each row maps to one ML_ProfileType through its own listener. The mapping is fixed by which
     * listener a row is given, not by its place in the layout.
     */
    LinearLayout layout_otp,layout_transaction,layout_promo,layout_trip,layout_content,layout_appointment,layout_health,layout_order,layout_bill,layout_group,layout_Finance;

    public ReportNotificationDialogFragment() {
    }


    /**
     * Empty: deleting or dismissing a notification does nothing in this sheet.
     */
    @Override
    public void DeleteNotification_Event(String ntype) {

    }

    @Override
    public void DismissNotification_Event(String ntype) {

    }

    @Override
    public void UpdateMultiPackageDetails_Event(List<String> ntypes) {

    }

    @Override
    public void UpdatePackageDetails_Event(String ntype) {

    }

    @Override
    public void Data_UpdateCount() {

    }

    /**
     * Empty, so the call at the end of onViewCreated has no effect.
     */
    public void Refresh() {

    }

    @Override
    public void OnNoRecords_Event(String nTyoe) {

    }

    @Override
    public void Close_Event() {

    }

    /**
     * value is the set every report covers. It is neither copied nor checked for null here.
     */
    public static ReportNotificationDialogFragment newInstance(On_GenericActiveNotificationFragmentListInteractionListener listener, List<DbObjectInterface> value) {
        ReportNotificationDialogFragment fragment = new ReportNotificationDialogFragment();
        Bundle bundle = new Bundle();
        fragment.listener = listener;
        fragment.notificationlist = value;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TelemetryEngine.GetInstance().SendFragmentTracking(TAG);
        View cv = inflater.inflate(R.layout.fragment_reportnotification_dialog, container, false);
        return cv;

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fetched for each new view. No method in this class reads it afterwards.
        dataStore = NotificationObjectDataStore.GetInstance();

        imgbtn_back = view.findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(CloseFrag_listener);

        imgbtn_dimissall = view.findViewById(R.id.imgbtn_dimissall);
        imgbtn_dimissall.setOnClickListener(CloseFrag_listener);

        // Each row follows the same pattern: find the layout by id, then attach the listener that
        // carries its category.
        layout_promo = view.findViewById(R.id.report_notification_promotion_layout);
        layout_promo.setOnClickListener(ReportPromo_listener);

        layout_otp = view.findViewById(R.id.report_notification_otp_layout);
        layout_otp.setOnClickListener(ReportOTP_listener);

        layout_transaction = view.findViewById(R.id.report_notification_transaction_layout);
        layout_transaction.setOnClickListener(Reporttransaction_listener);

        layout_order = view.findViewById(R.id.report_notification_order_layout);
        layout_order.setOnClickListener(ReportOrder_listener);

        layout_trip = view.findViewById(R.id.report_notification_trip_layout);
        layout_trip.setOnClickListener(Reporttrip_listener);

        layout_content = view.findViewById(R.id.report_notification_content_layout);
        layout_content.setOnClickListener(Reportcontent_listener);

        layout_health = view.findViewById(R.id.report_notification_health_layout);
        layout_health.setOnClickListener(Reporthealth_listener);

        layout_appointment = view.findViewById(R.id.report_notification_appointment_layout);
        layout_appointment.setOnClickListener(ReportAppointment_listener);

        layout_Finance = view.findViewById(R.id.report_notification_finance_layout);
        layout_Finance.setOnClickListener(ReportFinance_listener);

        layout_bill = view.findViewById(R.id.report_notification_bill_layout);
        layout_bill.setOnClickListener(Reportbill_listener);

        layout_group = view.findViewById(R.id.report_notification_groupdiscussion_layout);
        layout_group.setOnClickListener(Reportgroup_listener);

        // Does nothing, since Refresh has an empty body.
        Refresh();
    }


    View.OnClickListener CloseFrag_listener = new View.OnClickListener() {
        public void onClick(View v) {
            CloseFRAGMENT();
        }
    };

    /**
     * Each report listener differs only in the ML_ProfileType it passes. To add a category, add a
     * field, a row lookup and one of these.
     */
    View.OnClickListener ReportPromo_listener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportNotification(ML_ProfileType.Promotional);
        }
    };

    View.OnClickListener ReportOrder_listener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportNotification(ML_ProfileType.Order);
        }
    };

    View.OnClickListener ReportOTP_listener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportNotification(ML_ProfileType.OTP);
        }
    };
    View.OnClickListener Reporttransaction_listener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportNotification(ML_ProfileType.Transaction);
        }
    };
    View.OnClickListener Reporttrip_listener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportNotification(ML_ProfileType.Trip);
        }
    };
    View.OnClickListener Reportcontent_listener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportNotification(ML_ProfileType.ContentRecommendation);
        }
    };
    View.OnClickListener Reporthealth_listener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportNotification(ML_ProfileType.Health_Fitness);
        }
    };
    View.OnClickListener ReportAppointment_listener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportNotification(ML_ProfileType.Appointment);
        }
    };

    View.OnClickListener Reportbill_listener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportNotification(ML_ProfileType.BillPayment);
        }
    };

    View.OnClickListener Reportgroup_listener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportNotification(ML_ProfileType.GroupChat);
        }
    };


    View.OnClickListener ReportFinance_listener = new View.OnClickListener() {
        public void onClick(View v) {
            ReportNotification(ML_ProfileType.Finance);
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Close_Event reaches the listener, if the sheet has one, before dismiss() is called. This runs
     * after every report as well as on back, so callers get Close_Event in both cases.
     */
    public void CloseFRAGMENT() {
        if (listener != null) {
            listener.Close_Event();
        }
        dismiss();
    }

    /**
     * Example: with three notifications and the Trip row tapped, the loop sends three calls, each
     * with OBSIFICATE, Trip and "Manual". One toast then shows "Trip" followed by the sent-report
     * text, and the sheet closes.
     */
    public void ReportNotification(ML_ProfileType mlType) {
        try {
            for (DbObjectInterface doi : notificationlist) {
                // The data type and the literal last argument are the same for every item. Only
                // mlType changes with the row tapped.
                Firebase_App_FeedBackHelper.getInstance().Add_Notification_Feedback_CloudFunction_V1(doi, Instrumentation_NotificationDataType.OBSIFICATE, mlType, "Manual");
            }
            // The toast shows only after every send returns. If one throws, the items after it are
            // skipped and no toast appears.
            DroidHelper.ShowToast(mlType.name() + " " + getString(R.string.txt_ui_info_notireportsent), getContext())  ;
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG,ex);
        } finally {
            // In finally, so the sheet closes and Close_Event fires after a failed report as well
            // as a successful one.
            CloseFRAGMENT();
        }
    }
}
