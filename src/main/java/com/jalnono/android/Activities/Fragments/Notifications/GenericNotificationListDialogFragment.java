/*
 * Shows, as a bottom sheet, the active notifications of one profile type: promotional, content,
 * OTP, transaction or important. It has an icon, a title, a counter, and buttons to dismiss all or
 * report all. newInstance puts the type in the arguments, and onViewCreated reads it back, binds
 * the views and calls Refresh. Refresh sets the icon and title, loads the list for the type and
 * passes it to UpdateList. Dismiss-all archives and dismisses each item, sends every package name
 * in a single callback, then closes. Report-all runs SendReport on a background thread, which
 * posts its toast back to the UI thread.
 */
package com.jalnono.android.Activities.Fragments.Notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.jalnono.android.Code.Firebase.Firebase_App_FeedBackHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Interfaces.UI.On_GenericActiveNotificationFragmentListInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObject;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Enums.Common.Instrumentation_NotificationDataType;
import com.jalnono.android.Entities.Enums.Common.ML_ProfileType;
import com.jalnono.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's listener. Of the adapter callbacks it refreshes the count and passes on
 * the two package updates, each only when a listener is set; the other callbacks do nothing.
 */
public class GenericNotificationListDialogFragment extends BottomSheetDialogFragment implements On_GenericActiveNotificationFragmentListInteractionListener {
    /**
     * Tag used by LoggingHelper here, except in SendReport's outer catch, which logs under its own
     * tag.
     */
    private final String TAG="Frag_NotificationType_List";
    /**
     * Bundle key for the serialized profile type.
     */
    private static final String ARG_ProfileType = "item_profiletype";
    /**
     * Each instance keeps its own: the type is read back from the arguments bundle, so a recreated
     * sheet shows its type; the listener is set by newInstance, and a recreated sheet has none.
     */
    On_GenericActiveNotificationFragmentListInteractionListener listener;
    /**
     * Drives Refresh, UpdateName and UpdateImage and goes with each report. A type outside the
     * five matched there matches no branch. The list then stays null, the title and icon keep
     * their layout values, and UpdateList shows the no-records layout.
     */
    ML_ProfileType selectedprofiletype;
    NotificationObjectDataStore dataStore;
    /**
     * Shared by UpdateList, dismiss-all and SendReport; SendReport reads it from a background
     * thread.
     */
    List<NotificationObject> notificationObjectList;
    TextView txt_Typename;
    TextView txt_activecount;
    GenericNotificationGroupedWrapperListRecyclerViewAdapter recent_adapter;
    LinearLayout recent_headerlayout;
    RelativeLayout olderheader_layout;
    FrameLayout recent_norecordslayout;
    RecyclerView recent_recyclerView;
    ImageButton imgbtn_back;
    ImageButton imgbtn_dimissall;
    ImageButton imgbtn_reportpromotional;
    ImageView image_type;
    int activecount=0;

    @Override
    public void UpdatePackageDetails_Event(String name) {
        if (listener != null) listener.UpdatePackageDetails_Event(name);
    }

    @Override
    public void Data_UpdateCount() {
        // Exceptions here are dropped without logging, for example when an empty list left no
        // adapter to count.
        try {
            activecount=recent_adapter.getItemCount();
            UpdateCountText();
        }
        catch (Exception e){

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
        if (listener != null) listener.UpdateMultiPackageDetails_Event(packagenames);
    }

    @Override
    public void DismissNotification_Event(String notification_key) {

    }

    /**
     * Used when the framework recreates the fragment; the type then comes from the saved
     * arguments.
     */
    public GenericNotificationListDialogFragment() {
    }

    @SuppressWarnings("unused")
    public static GenericNotificationListDialogFragment newInstance(ML_ProfileType notificationtype,On_GenericActiveNotificationFragmentListInteractionListener listener) {
        GenericNotificationListDialogFragment fragment = new GenericNotificationListDialogFragment();
        Bundle args = new Bundle();
        fragment.listener=listener;
        args.putSerializable(ARG_ProfileType, notificationtype);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genericnotificationitem_list_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activecount=0;
        // Read before Refresh, because every branch in Refresh, UpdateName and UpdateImage
        // compares against it.
        selectedprofiletype=(ML_ProfileType) getArguments().getSerializable(ARG_ProfileType);
        dataStore = NotificationObjectDataStore.GetInstance();
        imgbtn_back = view.findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(CloseFrag_listener);

        txt_Typename=view.findViewById(R.id.Generic_notification_Typename);
        imgbtn_reportpromotional = view.findViewById(R.id.imgbtn_reportpromotional);
        imgbtn_reportpromotional.setOnClickListener(ReportAll_listener);
        imgbtn_dimissall = view.findViewById(R.id.imgbtn_dimissall);
        imgbtn_dimissall.setOnClickListener(Dimissall_listener);
        image_type=view.findViewById(R.id.App_notification_App_img);


        txt_activecount=view.findViewById(R.id.dash_notification_lblnumber);
        recent_headerlayout=view.findViewById(R.id.App_notification_recentheader);
        olderheader_layout=view.findViewById(R.id.App_notification_olderheader);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recent_headerlayout=view.findViewById(R.id.App_notification_recentheader);
        olderheader_layout=view.findViewById(R.id.App_notification_olderheader);
        recent_norecordslayout =view.findViewById(R.id.fragment_record_recent_norecordslayout);
        recent_recyclerView=view.findViewById(R.id.recent_listNotificationRecord);
        recent_recyclerView.setLayoutManager(mLayoutManager);
        // Logged each time the view is created, before the list loads.
        TelemetryEngine.GetInstance().Send_Event("UI_Promo_fragment_open", BundleHelper.getInstance().GetDeviceBundle());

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
    public void CloseFRAGMENT(){
        // Any failure in Close_Event, such as a missing listener, is dropped without logging, and
        // dismiss still runs afterward.
        try {
            listener.Close_Event();
        }
        catch (Exception e){

        }
        dismiss();
    }

    View.OnClickListener Dimissall_listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // Names are gathered during the loop so the listener gets one batched update after
                // it, not one per item.
                List<String> packageNames=new ArrayList<>();
                for(NotificationObject notificationObject:notificationObjectList){
                    // Archiving comes first; a failure there leaves the loop and skips the toast,
                    // telemetry and close. A failed status-bar dismissal is only logged, and the
                    // package name is still added.
                    dataStore.Archive(notificationObject.getKey());
                    try {
                        JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(notificationObject.getKey());
                    }
                    catch (Exception ex){
                        LoggingHelper.LogError(TAG,ex);
                    }
                    packageNames.add(notificationObject.getPackageName());
                }
                try {
                    // Has its own try, so a listener failure does not stop the toast, telemetry
                    // and close.
                    UpdateMultiPackageDetails_Event(packageNames);
                }
                catch (Exception e){}
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_mutlidimissed),getContext());
                TelemetryEngine.GetInstance().Send_Event("UI_Promo_fragment_dismiss", BundleHelper.getInstance().GetDeviceBundle());
                CloseFRAGMENT();
            } catch (Exception e) {
                LoggingHelper.LogError(TAG,e);
            }

        }
    };
    public void UpdateCountText(){
        txt_activecount.setText(String.valueOf(activecount));

    }
    View.OnClickListener ReportAll_listener=new View.OnClickListener() {

        @Override
        public void onClick(final View v) {

            // AsyncTask.execute runs the report on a background executor, keeping the feedback
            // calls off the UI thread. Any exception that escapes is dropped.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SendReport();
                    }
                    catch (Exception e){

                    }
                }
            });

        }
    };
    public void SendReport(){
        try {
            // One feedback call per entry in each object's mNotifications. Two objects holding
            // three and one entries give four calls, each with the same data type, the selected
            // profile type and "Manual".
            for (NotificationObject notificationObject:notificationObjectList){
                for (DbObjectInterface metaData:notificationObject.mNotifications){
                    Firebase_App_FeedBackHelper.getInstance().Add_Notification_Feedback_CloudFunction_V1(metaData,
                            Instrumentation_NotificationDataType.OBSIFICATE,
                            selectedprofiletype,"Manual");
                }
            }
            // The toast needs the UI thread, so it is posted there. If the fragment has lost its
            // activity by now, getActivity() is null. The outer catch then logs the error and the
            // telemetry event is skipped.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        DroidHelper.ShowToast(getString(R.string.txt_ui_info_notireportsent), getContext());
                    }
                    catch (Exception e){
                        LoggingHelper.LogError(TAG,e);
                    }
                }
            });
            // Sent only if every report call and the post to the UI thread succeeded.
            TelemetryEngine.GetInstance().Send_Event("UI_Promo_fragment_report", BundleHelper.getInstance().GetDeviceBundle());
        }
        catch (Exception ex){
            LoggingHelper.LogError("Error report",ex);
        }
    }
    public void Refresh()
    {
        try
        {
            // The icon and title are set before the list loads, so they show even if loading
            // fails. Failures here go to printStackTrace, not LoggingHelper.
            UpdateImage();
            UpdateName();
            if(selectedprofiletype.equals(ML_ProfileType.Promotional)){
                // Promotional and content have their own store queries; OTP, transaction and
                // important share one query that takes the type.
                notificationObjectList = dataStore.GetActivePromotionalNotificationObjectListOrdered();
            }
            else if(selectedprofiletype.equals(ML_ProfileType.ContentRecommendation)){
                notificationObjectList = dataStore.GetActiveContentNotificationObjectListOrdered();
            }
            else if(selectedprofiletype.equals(ML_ProfileType.OTP)){
                notificationObjectList = dataStore.GetActivTypeNotificationObjectListOrdered(selectedprofiletype);
            }
            else if(selectedprofiletype.equals(ML_ProfileType.Transaction)){
                notificationObjectList = dataStore.GetActivTypeNotificationObjectListOrdered(selectedprofiletype);
            }
            else if(selectedprofiletype.equals(ML_ProfileType.Important)){
                notificationObjectList = dataStore.GetActivTypeNotificationObjectListOrdered(selectedprofiletype);
            }
            UpdateList();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void UpdateName()
    {
        if(selectedprofiletype.equals(ML_ProfileType.Promotional)){
            // Promotional and content titles come from string resources; the other three show the
            // enum's toString text.
            txt_Typename.setText(R.string.text_promotional);
        }
        else if(selectedprofiletype.equals(ML_ProfileType.ContentRecommendation)){
            txt_Typename.setText(R.string.text_n_category_Content);
        }
        else if(selectedprofiletype.equals(ML_ProfileType.OTP)){
            txt_Typename.setText(selectedprofiletype.toString());
        }
        else if(selectedprofiletype.equals(ML_ProfileType.Transaction)){
            txt_Typename.setText(selectedprofiletype.toString());
        }
        else if(selectedprofiletype.equals(ML_ProfileType.Important)){
            txt_Typename.setText(selectedprofiletype.toString());
        }
    }

    public void UpdateImage()
    {
        if(selectedprofiletype.equals(ML_ProfileType.Promotional)){
            // Picasso loads the type's drawable and shows the warning icon while loading and if
            // the load fails.
            Picasso.get().load(R.drawable.img_promo_theme_v2).placeholder(R.drawable.appiconwarning).error(R.drawable.appiconwarning).into(image_type);

        }
        else if(selectedprofiletype.equals(ML_ProfileType.ContentRecommendation)){
            Picasso.get().load(R.drawable.content).placeholder(R.drawable.appiconwarning).error(R.drawable.appiconwarning).into(image_type);
        }
        else if(selectedprofiletype.equals(ML_ProfileType.OTP)){
            Picasso.get().load(R.drawable.otp).placeholder(R.drawable.appiconwarning).error(R.drawable.appiconwarning).into(image_type);
        }
        else if(selectedprofiletype.equals(ML_ProfileType.Transaction)){
            Picasso.get().load(R.drawable.transaction).placeholder(R.drawable.appiconwarning).error(R.drawable.appiconwarning).into(image_type);
        }
        else if(selectedprofiletype.equals(ML_ProfileType.Important)){
            Picasso.get().load(R.drawable.flag).placeholder(R.drawable.appiconwarning).error(R.drawable.appiconwarning).into(image_type);
        }
    }
    public void UpdateList(){
        // A non-empty list sets the count and builds a fresh adapter with this fragment as its
        // listener, leaving the no-records layout's visibility unchanged. An empty or null list
        // shows the current count, 0 on first show, hides the RecyclerView and shows the
        // no-records layout.
        if(notificationObjectList!=null && notificationObjectList.size()!=0) {
            activecount=notificationObjectList.size();
            UpdateCountText();
            recent_recyclerView.setVisibility(View.VISIBLE);
            recent_adapter =new GenericNotificationGroupedWrapperListRecyclerViewAdapter(notificationObjectList, getContext(),this);
            recent_recyclerView.setAdapter(recent_adapter);
            recent_recyclerView.invalidate();
        }
        else {
            UpdateCountText();
            recent_recyclerView.setVisibility(View.GONE);
            recent_recyclerView.invalidate();
            recent_norecordslayout.setVisibility(View.VISIBLE);
            recent_norecordslayout.invalidate();
            TelemetryEngine.GetInstance().Send_Event("UI_Promo_fragment_NoRecords", BundleHelper.getInstance().GetDeviceBundle());
        }
    }

}
