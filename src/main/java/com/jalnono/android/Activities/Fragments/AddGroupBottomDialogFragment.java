/*
 * Shows a bottom sheet where the user types a group name and saves it as a new app group.
 * onCreateView inflates the layout and sends a fragment-tracking event. onViewCreated wires the
 * back and dismiss buttons to CloseFRAGMENT and the add button to a handler. That handler passes
 * the trimmed name to AddDBRecord, sends a completion event and dismisses. The static listener is
 * shared by every instance and is only touched by CloseFRAGMENT.
 */
package com.jalnono.android.Activities.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.UI.On_GenericActiveNotificationFragmentListInteractionListener;
import com.jalnono.android.Entities.Helpers.AppGroup_Helper;
import com.jalnono.android.R;

public class AddGroupBottomDialogFragment extends BottomSheetDialogFragment {

    /**
     * Read only when the add button is pressed.
     */
    private EditText txt_groupname;

    ImageButton imgbtn_back,imgbtn_dimissall;
    private LinearLayout btn_add;
    private final String TAG = "Frag_AddGroup";

    /**
     * Static, so one value is shared by every instance of this sheet and outlives any single one.
     */
    static On_GenericActiveNotificationFragmentListInteractionListener listener;

    public AddGroupBottomDialogFragment() {
    }


    /**
     * The bundle stays empty, so the sheet carries no arguments.
     */
    public static AddGroupBottomDialogFragment newInstance() {
        AddGroupBottomDialogFragment fragment = new AddGroupBottomDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        TelemetryEngine.GetInstance().SendFragmentTracking(TAG);
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View cv = inflater.inflate(R.layout.fragment_addgroup_dialog, container, false);
        return  cv;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // If a view id is not found, setOnClickListener throws. The exception is logged, and the
        // wiring steps after it are skipped.
        try {

            imgbtn_back = view.findViewById(R.id.imgbtn_back);
            imgbtn_back.setOnClickListener(CloseFrag_listener);
            imgbtn_dimissall = view.findViewById(R.id.imgbtn_dimissall);
            imgbtn_dimissall.setOnClickListener(CloseFrag_listener);

            btn_add = view.findViewById(R.id.addgroup_btnadd);
            txt_groupname = view.findViewById(R.id.addgroup_edt_groupname);
            btn_add.setOnClickListener(addgroupFrag_listener);

        }
        catch (Exception ex)
        {
            LoggingHelper.LogError(TAG, ex);
        }

    }

    /**
     * Field initializers run at construction, so both listeners exist before onViewCreated
     * attaches them.
     */
    View.OnClickListener CloseFrag_listener = new View.OnClickListener() {
        public void onClick(View v) {
            CloseFRAGMENT();
        }
    };

    View.OnClickListener addgroupFrag_listener = new View.OnClickListener() {
        public void onClick(View v) {
            // Trimming turns a blank entry into an empty string. AddDBRecord refuses a blank name
            // and keeps the existing group for a name already taken.
            String grpName = txt_groupname.getText().toString().trim();

            //... Insert to DB
            AppGroup_Helper.getInstance().AddDBRecord(grpName);

            // Sent once AddDBRecord returns, even when it stored nothing. If AddDBRecord throws,
            // neither the event nor the dismiss happens.
            TelemetryEngine.GetInstance().Send_Event("UI_Appgroup_Add_complete", BundleHelper.getInstance().GetDeviceBundle());

            //... Close Frag
            dismiss();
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
     * Only the back and dismiss buttons come here. The add path calls dismiss() directly, so
     * Close_Event is not sent after adding.
     */
    public void CloseFRAGMENT() {
        try {
            // Any exception here is swallowed, including the one from a null listener, so
            // dismiss() still runs.
            listener.Close_Event();
        } catch (Exception nex) {
        }

        dismiss();
    }
}
