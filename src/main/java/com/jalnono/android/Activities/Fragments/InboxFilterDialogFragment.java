/*
 * Shows a bottom sheet listing the stored app groups so the user can pick one as an inbox filter.
 * onViewCreated wires the back button and gives the list a vertical
 * WrapContentLinearLayoutManager, then calls Refresh. Refresh loads the groups in order from
 * AppGroup_Helper, and UpdateList binds them through a new adapter that gets this fragment as its
 * selection listener. A tap on a group comes back through OnFilterSelectionInteraction, which
 * forwards the group to the caller and closes the sheet. Refresh needs recyclerView to be set
 * first, because UpdateList reads it.
 */
package com.jalnono.android.Activities.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalnono.android.Code.Adaptors.Group.InboxFilterAppGroupListRecyclerViewAdapter;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.LayoutManagers.WrapContentLinearLayoutManager;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.UI.OnInboxListFilterInteractionListener;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.Entities.Helpers.AppGroup_Helper;
import com.jalnono.android.R;

import java.util.List;

public class InboxFilterDialogFragment extends BottomSheetDialogFragment implements OnInboxListFilterInteractionListener {

    private final String TAG = "Frag_Inboxfilter";
    SwipeRefreshLayout mySwipeRefreshLayout;
    ImageButton imgbtn_back;
    RecyclerView recyclerView;
    FrameLayout norecordslayout;

    /**
     * Replaced by a new instance on each UpdateList that has groups.
     */
    InboxFilterAppGroupListRecyclerViewAdapter adapter;
    /**
     * Holds the last list that loaded. A failed load leaves the previous value in place.
     */
    List<AppGroup> grouplist;
    NotificationObjectDataStore dataStore;

    /**
     * Set by newInstance for this instance only. A sheet the system recreates has none, as its
     * caller is gone.
     */
    OnInboxListFilterInteractionListener listener;

    /**
     * Forwards the chosen group to the caller's listener, if the sheet has one, then closes the
     * sheet.
     */
    @Override
    public void OnFilterSelectionInteraction(AppGroup item) {
        // Logged at error level. A null item throws here, before the listener is reached.
        Log.e(TAG,"Filter selected"+item.getGroupName());
        if (listener != null) listener.OnFilterSelectionInteraction(item);
        CloseFRAGMENT();
    }


    public InboxFilterDialogFragment() {}

    public static InboxFilterDialogFragment newInstance(OnInboxListFilterInteractionListener listener) {
        InboxFilterDialogFragment fragment = new InboxFilterDialogFragment();
        // The bundle is left empty, so the listener never reaches saved state.
        Bundle bundle = new Bundle();
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        TelemetryEngine.GetInstance().SendFragmentTracking(TAG);
        View cv = inflater.inflate(R.layout.fragment_inboxfilter_dialog, container, false);
        return  cv;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dataStore = NotificationObjectDataStore.GetInstance();

        imgbtn_back = view.findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(CloseFrag_listener);

        // Vertical and not reversed, so groups show top to bottom in the order GetDBRecordsOrdered
        // returns.
        RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(view.getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView = view.findViewById(R.id.inboxfilter_listgroupRecord);
        recyclerView.setLayoutManager(layoutManager);

        // Called last because UpdateList needs both recyclerView and its layout manager in place.
        Refresh();
    }

    View.OnClickListener CloseFrag_listener = new View.OnClickListener() {
        public void onClick(View v) {
            CloseFRAGMENT();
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

    public void CloseFRAGMENT() {
        dismiss();
    }

    public void Refresh() {
        try {
            // If this load throws, UpdateList is skipped and the error is logged with the extra
            // true flag.
            grouplist = AppGroup_Helper.getInstance().GetDBRecordsOrdered();
            UpdateList();
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG,ex,true);
        }
    }

    public void UpdateList() {
        //... Reset Adapter to rebind
        if (null == grouplist || grouplist.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            recyclerView.invalidate();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is rebuilt rather than updated, and this fragment is passed as the
            // listener so taps reach OnFilterSelectionInteraction. getContext() is null once the
            // sheet is detached.
            adapter = new InboxFilterAppGroupListRecyclerViewAdapter(grouplist, getContext(), this);
            recyclerView.setAdapter(adapter);
            recyclerView.invalidate();
        }

    }
}
