/*
 * Shows the active promotional notifications in a list, with category chips that filter it and
 * buttons that archive everything loaded or send it all as feedback. Once the view exists, a
 * skeleton placeholder is shown and Refresh runs on a background thread. Refresh reads the list
 * from the shared data store according to selectedprofiletype, then hands off to the UI thread,
 * where UpdateList either builds a new adapter or shows the empty layout. notificationObjectList
 * is shared state: Refresh writes it, and the dismiss and report handlers read it, so they act on
 * whatever the last refresh loaded.
 */
package com.jalnono.android.Activities.Fragments.Inbox;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.android.material.chip.ChipGroup;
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

import java.util.List;

public class InboxPromoFragment extends Fragment implements On_GenericActiveNotificationFragmentListInteractionListener {

    /**
     * Used as the log tag and, in onCreateView, as the fragment name sent to telemetry.
     */
    private final String TAG = "Frag_Promotional";

    ImageButton imgbtn_reportpromotional;
    ImageButton imgbtn_dimissall;
    /**
     * Static, so one value is shared by every instance of this class; onViewCreated sets it and
     * Refresh and SendReport read it.
     */
    static ML_ProfileType selectedprofiletype;
    NotificationObjectDataStore dataStore;
    TextView txt_Typename;

    public InboxPromoFragment() {

    }

    LinearLayout recent_headerlayout;
    RelativeLayout olderheader_layout;
    FrameLayout recent_norecordslayout;
    RecyclerView recent_recyclerView;
    GenericNotificationGroupedWrapperListRecyclerViewAdapter recent_adapter;
    List<NotificationObject> notificationObjectList;
    SkeletonScreen recent_skeletonScreen;
    /**
     * Reset to zero on each view creation and set to the adapter's item count by Data_UpdateCount.
     */
    int activecount = 0;

    @Override
    public void Close_Event() {

    }

    @Override
    public void Data_UpdateCount() {
        // Any exception here, including a null adapter before the first load, is swallowed and the
        // previous count is kept.
        try{
            activecount =  recent_adapter.getItemCount();
        }catch (Exception ex){
        }

    }


    @Override
    public void UpdatePackageDetails_Event(String packageName) {

    }

    @Override
    public void UpdateMultiPackageDetails_Event(List<String> packages) {

    }

    @Override
    public void DismissNotification_Event(String key) {

    }

    @Override
    public void DeleteNotification_Event(String key) {

    }

    @Override
    public void OnNoRecords_Event(String message) {

    }

    /**
     * Attaches an empty Bundle, so no state is passed in; all setup happens in onViewCreated.
     */
    public static InboxPromoFragment newInstance() {
        InboxPromoFragment fragment = new InboxPromoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sent on every view creation, including recreation after the fragment returns from the
        // back stack.
        TelemetryEngine.GetInstance().SendFragmentTracking(TAG);
        return inflater.inflate(R.layout.fragment_inbox_labels, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activecount = 0;
        dataStore = NotificationObjectDataStore.GetInstance();
        // Fixes the profile type to Promotional, so Refresh always takes its first branch for this
        // fragment.
        selectedprofiletype = ML_ProfileType.Promotional;
        txt_Typename = view.findViewById(R.id.Generic_notification_Typename);
        imgbtn_reportpromotional = view.findViewById(R.id.imgbtn_reportpromotional);
        imgbtn_reportpromotional.setOnClickListener(ReportAll_listener);

        imgbtn_dimissall = view.findViewById(R.id.imgbtn_dimissall);
        imgbtn_dimissall.setOnClickListener(Dimissall_listener);

        recent_headerlayout = view.findViewById(R.id.App_notification_recentheader);
        olderheader_layout = view.findViewById(R.id.App_notification_olderheader);
        ChipGroup chipGroup=view.findViewById(R.id.promo_chipGroup);
        chipGroup.setOnCheckedChangeListener(chipgroup_changelist);
        WrapContentLinearLayoutManager layoutManager_recent = new WrapContentLinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
        recent_headerlayout = view.findViewById(R.id.App_notification_recentheader);
        olderheader_layout = view.findViewById(R.id.App_notification_olderheader);
        recent_norecordslayout = view.findViewById(R.id.fragment_record_recent_norecordslayout);
        recent_recyclerView = view.findViewById(R.id.recent_listNotificationRecord);
        recent_recyclerView.setLayoutManager(layoutManager_recent);
        // Shows one placeholder row over the list until UpdateList hides it; recent_adapter is
        // still unset here on a first creation, because only UpdateList assigns it.
        recent_skeletonScreen =
                Skeleton.bind(recent_recyclerView)
                        .adapter(recent_adapter)
                        .load(R.layout.listitem_notificationgroupedwrapper_layout_skeleton)
                        .count(1)
                        .show();
        // The data store is read off the UI thread; Refresh posts UpdateList back to the UI thread
        // itself.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Refresh();
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }


            }
        });
    }

    /**
     * Maps each chip id to a category string for the adapter's filter; any other id, such as when
     * the selection is cleared, resets the adapter instead. Until the first load has built
     * recent_adapter, chip changes do nothing.
     */
    ChipGroup.OnCheckedChangeListener chipgroup_changelist = new ChipGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(ChipGroup group, int checkedId) {
            switch(checkedId) {
                case R.id.labels_chip_fin:
                    if(recent_adapter!=null){
                        recent_adapter.getFilter().filter("FINANCE");
                    }
                    break;
                case R.id.labels_chip_food:
                    if(recent_adapter!=null){
                        recent_adapter.getFilter().filter("FOOD_AND_DRINK");
                    }
                    break;
                case R.id.labels_chip_shopping:
                    if(recent_adapter!=null){
                        recent_adapter.getFilter().filter("SHOPPING");
                    }
                    break;
                case R.id.labels_chip_travel:
                    if(recent_adapter!=null){
                        recent_adapter.getFilter().filter("TRAVEL_AND_LOCAL");
                    }
                    break;
                default:
                    if(recent_adapter!=null){
                        recent_adapter.Reset();
                    }
                    break;
            }
        }
    };



    /**
     * For each loaded group, archives it by key in the data store, then asks the app's service to
     * remove its status bar notification. A failure in that second step is logged and the loop
     * moves on. If no list has been loaded yet, the loop throws, the outer catch logs it, and no
     * toast or telemetry is sent.
     */
    View.OnClickListener Dimissall_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                for (NotificationObject s : notificationObjectList) {
                    dataStore.Archive(s.getKey());
                    try {
                        JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(s.getKey());
                    } catch (Exception ex) {
                        LoggingHelper.LogError(TAG, ex);
                    }
                }
                // Reloads in the background so the list reflects the archive calls made above.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Refresh();
                        } catch (Exception ex) {
                            Log.e(TAG, ex.toString());
                        }


                    }
                });

                DroidHelper.ShowToast(getString(R.string.txt_ui_info_mutlidimissed), getContext());
                Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
                TelemetryEngine.GetInstance().Send_Event("UI_Promo_fragment_dismiss", bundle);


            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }


        }
    };
    /**
     * Runs SendReport on a background thread; anything it throws is dropped silently.
     */
    View.OnClickListener ReportAll_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SendReport();
                    } catch (Exception ex) {
                    }
                }
            });
        }
    };
    /**
     * Sends one feedback call per inner notification rather than per group. For example, two
     * groups holding three and one notifications produce four calls, each tagged OBSIFICATE, the
     * current profile type and "Manual". An exception stops the remaining sends and skips the
     * toast and telemetry, and is logged under "Error report".
     */
    public void SendReport() {
        try {
            for (NotificationObject notificationObject : notificationObjectList) {
                for (DbObjectInterface dbObjectInterface : notificationObject.mNotifications) {
                    Firebase_App_FeedBackHelper.getInstance().Add_Notification_Feedback_CloudFunction_V1(dbObjectInterface, Instrumentation_NotificationDataType.OBSIFICATE, selectedprofiletype, "Manual");
                }
            }

            // SendReport is called from a background thread, so the toast has to be posted to the
            // UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DroidHelper.ShowToast(getString(R.string.txt_ui_info_notireportsent), getContext());
                    } catch (Exception e) {
                        LoggingHelper.LogError(TAG, e);
                    }
                }
            });

            Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
            TelemetryEngine.GetInstance().Send_Event("UI_Promo_fragment_report", bundle);

        } catch (Exception exc) {
            LoggingHelper.LogError("Error report", exc);
        }
    }

    /**
     * Any profile type other than the two handled leaves notificationObjectList unchanged, but
     * UpdateList still runs. getActivity() returns null once the fragment is detached, so a
     * refresh finishing after that ends in the catch block.
     */
    public void Refresh() {
        try {
            if (selectedprofiletype.equals(ML_ProfileType.Promotional)) {
                notificationObjectList = dataStore.GetActivePromotionalNotificationObjectListOrdered();
            } else if (selectedprofiletype.equals(ML_ProfileType.ContentRecommendation)) {
                notificationObjectList = dataStore.GetActiveContentNotificationObjectListOrdered();
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateList();

                }
            });

        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }
    }

    /**
     * Must run on the UI thread. The skeleton is hidden first, so the placeholder goes away
     * whether the list is empty or not.
     */
    public void UpdateList() {
        if (recent_skeletonScreen != null) {
            recent_skeletonScreen.hide();
        }
        try {


            // A null list and an empty one are treated the same: the list is hidden, the
            // no-records layout is shown and a telemetry event is sent.
            if (notificationObjectList != null && (notificationObjectList.size() != 0) ) {

                recent_recyclerView.setVisibility(View.VISIBLE);
                // A fresh adapter is built on every refresh and replaces the previous one. Passing
                // this fragment as the listener routes the adapter's callbacks to the interface
                // methods above.
                recent_adapter = new GenericNotificationGroupedWrapperListRecyclerViewAdapter(notificationObjectList, getContext(), this);
                recent_recyclerView.setAdapter(recent_adapter);
                recent_recyclerView.invalidate();

            } else  {
                recent_recyclerView.setVisibility(View.GONE);
                recent_recyclerView.invalidate();
                recent_norecordslayout.setVisibility(View.VISIBLE);
                recent_norecordslayout.invalidate();
                Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
                TelemetryEngine.GetInstance().Send_Event("UI_Promo_fragment_NoRecords", bundle);
            }
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }
    }


}
