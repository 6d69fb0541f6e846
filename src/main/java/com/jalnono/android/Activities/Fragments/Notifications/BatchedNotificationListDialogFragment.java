/*
 * Shows, as a bottom sheet, the notifications the data store holds for one batch time, with a
 * counter and a button that archives and dismisses them all. newInstance puts the batch time in
 * the arguments, and onViewCreated reads it back, binds the views and calls Refresh. Refresh picks
 * the title, loads the batch list and hands it to UpdateList, which builds an adapter that reports
 * back to this fragment. Closing, by the back button or after dismiss-all, tells the listener
 * first and then dismisses the sheet.
 */
package com.jalnono.android.Activities.Fragments.Notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalnono.android.Code.Adaptors.Notification.GenericNotificationGroupedWrapperListRecyclerViewAdapter;
import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.LayoutManagers.WrapContentLinearLayoutManager;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.UI.On_GenericActiveNotificationFragmentListInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObject;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.R;

import java.util.List;

/**
 * Bottom sheet listing the notifications of one batch. It passes itself to the adapter as
 * listener, forwards package updates to its listener and ignores the other callbacks.
 */
public class BatchedNotificationListDialogFragment extends BottomSheetDialogFragment implements On_GenericActiveNotificationFragmentListInteractionListener {
    /**
     * Tag for the LoggingHelper calls in this class; the per-item failure in dismiss-all logs
     * under its own tag instead.
     */
    private final String TAG="Frag_BatchedNotifications_List";
    /**
     * Bundle key that newInstance writes the batch time under and onViewCreated reads it from.
     */
    private static final String ARG_BatchTime = "item_batchtime";
    /**
     * Each instance keeps its own listener; batchtime is read back from the arguments bundle, so a
     * recreated sheet shows its batch. A recreated sheet has no listener, and its calls are logged.
     */
    On_GenericActiveNotificationFragmentListInteractionListener listener;
    /**
     * Boxed value set in onViewCreated; the comparison with 0 in Refresh unboxes it.
     */
    Long batchtime;
    NotificationObjectDataStore dataStore;
    /**
     * Filled by Refresh and read by UpdateList and the dismiss-all loop, so it must be loaded
     * before either of them runs.
     */
    List<NotificationObject> notificationObjectList;

    TextView fragmentlist_title;

    TextView txt_activecount;
    GenericNotificationGroupedWrapperListRecyclerViewAdapter recent_adapter;
    LinearLayout recent_headerlayout;
    RelativeLayout olderheader_layout;
    FrameLayout recent_norecordslayout;
    RecyclerView recent_recyclerView;
    ImageButton imgbtn_back;
    ImageButton imgbtn_dimissall;
    /**
     * Value shown by UpdateCountText. onViewCreated resets it to 0, UpdateList sets it from the
     * list size, and Data_UpdateCount sets it from the adapter.
     */
    int activecount=0;

    @Override
    public void UpdatePackageDetails_Event(String packagename) {
        try {
            listener.UpdatePackageDetails_Event(packagename);
        }
        catch (Exception e) {
            LoggingHelper.LogError(TAG,e,true);
        }
    }

    @Override
    public void Data_UpdateCount() {
        try {
            activecount=recent_adapter.getItemCount();
            UpdateCountText();
        }
        catch (Exception e) {
            LoggingHelper.LogError(TAG,e,true);
        }
    }

    @Override
    public void Close_Event() {

    }

    @Override
    public void DeleteNotification_Event(String notification_key) {

    }

    @Override
    public void OnNoRecords_Event(String packagename) {

    }

    @Override
    public void UpdateMultiPackageDetails_Event(List<String> packagenames) {

    }

    @Override
    public void DismissNotification_Event(String notification_key) {

    }


    /**
     * The framework recreates fragments through this no-argument constructor, and the batch time
     * then comes from the saved arguments.
     */
    public BatchedNotificationListDialogFragment() {
    }

    @SuppressWarnings("unused")
    public static BatchedNotificationListDialogFragment newInstance(On_GenericActiveNotificationFragmentListInteractionListener listener,long batchtime) {
        BatchedNotificationListDialogFragment fragment = new BatchedNotificationListDialogFragment();
        Bundle args = new Bundle();
        fragment.listener=listener;
        args.putLong(ARG_BatchTime,batchtime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_batchednotificationitem_list_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every field is assigned before Refresh runs, since Refresh and UpdateList use the store,
        // the title and the RecyclerView.
        activecount=0;
        batchtime=getArguments().getLong(ARG_BatchTime);
        dataStore = NotificationObjectDataStore.GetInstance();
        imgbtn_back = view.findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(CloseFrag_listener);

        fragmentlist_title=view.findViewById(R.id.App_notification_Appname);

        imgbtn_dimissall = view.findViewById(R.id.imgbtn_dimissall);
        imgbtn_dimissall.setOnClickListener(Dimissall_listener);


        txt_activecount=view.findViewById(R.id.dash_notification_lblnumber);
        recent_headerlayout=view.findViewById(R.id.App_notification_recentheader);
        olderheader_layout=view.findViewById(R.id.App_notification_olderheader);
        // Vertical and not reversed, so rows appear top to bottom in list order.
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recent_headerlayout=view.findViewById(R.id.App_notification_recentheader);
        olderheader_layout=view.findViewById(R.id.App_notification_olderheader);
        recent_norecordslayout =view.findViewById(R.id.fragment_record_recent_norecordslayout);
        recent_recyclerView=view.findViewById(R.id.recent_listNotificationRecord);
        recent_recyclerView.setLayoutManager(mLayoutManager);
        // Logged each time the view is created, before the list loads.
        TelemetryEngine.GetInstance().Send_Event("Batch_Fragment_Open", BundleHelper.getInstance().GetDeviceBundle());
        Refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    View.OnClickListener CloseFrag_listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CloseFRAGMENT();
        }
    };
    /**
     * The listener is told first. Any failure there is logged, and dismiss still runs, so the
     * sheet closes even without a listener.
     */
    public void CloseFRAGMENT(){
        try {
            listener.Close_Event();
        }
        catch (Exception e) {
            LoggingHelper.LogError(TAG,e,true);
        }
        dismiss();
    }

    View.OnClickListener Dimissall_listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // Each key is archived in the store before its status-bar entry is dismissed.
                // Dismissal and the package update share an inner try, so one bad item does not
                // stop the loop. A failure in Archive leaves the loop and reaches the outer catch,
                // which skips the toast and the close.
                for(NotificationObject notificationObject:notificationObjectList){
                    dataStore.Archive(notificationObject.getKey());
                    try {
                        JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(notificationObject.getKey());
                        UpdatePackageDetails_Event(notificationObject.getPackageName());
                    }
                    catch (Exception ex){
                        LoggingHelper.LogError("Error dismiss",ex,true);
                    }
                }
                // The toast and the close run only after every item has been handled.
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_mutlidimissed),getContext());
                CloseFRAGMENT();
            } catch (Exception e) {
                LoggingHelper.LogError(TAG,e,true);
            }

        }
    };
    public void UpdateCountText(){
        // Needs txt_activecount, which onViewCreated binds before it calls Refresh.
        txt_activecount.setText(String.valueOf(activecount));

    }
    public void Refresh(){
        try {
            // A batchtime of 0 shows the hidden title instead of the batch schedule title.
            if(batchtime==0){
                fragmentlist_title.setText(getString(R.string.text_Hidden));
            }
            else {
                fragmentlist_title.setText(getString(R.string.title_activity_batch_schedule));
            }
            // The store is asked for the batch by the same time value that chose the title.
            notificationObjectList = dataStore.GetBatchedNotifications(batchtime);
            if(notificationObjectList==null){
                notificationObjectList = dataStore.GetBatchedNotifications(batchtime);
            }
            UpdateList();
        }
        catch (Exception e) {
            LoggingHelper.LogError(TAG,e,true);
        }


    }

    public void UpdateList(){
        // A non-empty list sets the count and builds a fresh adapter on each call, with this
        // fragment as its listener. An empty or null list hides the RecyclerView but leaves the
        // count as it was, 0 on first show. The telemetry event records which branch was taken.
        if(notificationObjectList!=null && notificationObjectList.size()!=0) {
            activecount=notificationObjectList.size();
            UpdateCountText();
            recent_recyclerView.setVisibility(View.VISIBLE);
            recent_adapter =new GenericNotificationGroupedWrapperListRecyclerViewAdapter(notificationObjectList, getContext(),this);
            recent_recyclerView.setAdapter(recent_adapter);
            recent_recyclerView.invalidate();
            TelemetryEngine.GetInstance().Send_Event("Batch_RecordsShown", BundleHelper.getInstance().GetDeviceBundle());
        }
        else {
            recent_recyclerView.setVisibility(View.GONE);
            recent_recyclerView.invalidate();
            TelemetryEngine.GetInstance().Send_Event("Batch_NoRecordsShown", BundleHelper.getInstance().GetDeviceBundle());
        }
    }

}
