/*
 * Shows one stored notification record, found by the key passed in the launching intent, and the
 * notifications it holds, under a header with the posting app's name, icon and channel. onCreate
 * binds the views through SetControls and fills the app name and icon from the package name.
 * onResume, swipe-to-refresh and list callbacks run Refresh off the UI thread; it loads the record
 * from NotificationObjectDataStore into the shared fields obj, ChannelName and notificationlist
 * and posts the label and list updates back to the UI thread. The dismiss, delete and report
 * buttons all work on that loaded state, so they rely on a load having finished. Two scroll
 * listeners allow swipe-to-refresh only when the list is at its top, and hide the options bar
 * while the user drags.
 */
package com.jalnono.android.Activities.Notification;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Activities.Fragments.ReportNotificationDialogFragment;
import com.jalnono.android.Code.Adaptors.Notification.App_NotificationWrapperListRecyclerViewAdapter;
import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.StringHelper;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Interfaces.UI.OnListInteraction_ShareListener;
import com.jalnono.android.Code.Interfaces.UI.On_GenericActiveNotificationFragmentListInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObject;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Enums.NotificationObjectLoadType;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UserAppWrapper;
import com.jalnono.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * The activity passes itself as the callback into each list adapter it builds and into the report
 * dialog.
 */
public class NotificationDetails_Activity extends JalnonoRootActivity implements OnListInteraction_ShareListener, On_GenericActiveNotificationFragmentListInteractionListener
{
    private final String TAG= "Act_NotiDetails";
    /**
     * Key of the record to show, taken from the intent extras; Refresh and GetDBDataTask look the
     * record up by it.
     */
    String NotificationKey ="";
    String PackageName = "";
    /**
     * Entries of the loaded record. A background thread writes it in Refresh, and UpdateList and
     * reportpromo read it on the UI thread; it stays null until the first load.
     */
    List<DbObjectInterface> notificationlist;
    String ChannelName = "";
    App_NotificationWrapperListRecyclerViewAdapter adapter;
    /**
     * Loaded record, set only by Refresh or GetDBDataTask. A dismiss or delete click before a load
     * throws inside that listener's try block and is only logged.
     */
    NotificationObject obj;
    SkeletonScreen recent_skeletonScreen;
    ImageButton imgbtn_reportpromotional;
    ImageView App_notification_App_img;
    TextView txt_appname, txt_channelname,txt_notificationid;
    ImageButton imgbtn_back;
    LinearLayout inbox_layout_inboxoptions;
    NotificationObjectDataStore dataStore;
    Drawable appicon;
    ImageView appnotification_options_deleteall;
    ImageView appnotification_options_dismissall;
    @Override
    public void OnListInteraction()
    {
        // Reloads the record on a background thread, since Refresh reads the data store and posts
        // its own UI updates.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Refresh();
            }
        });
    }
    /**
     * This event and the empty ones below are taken but ignored; the list reloads only through
     * OnListInteraction, onResume, swipe-to-refresh, the dismiss button or GetDBDataTask.
     */
    @Override
    public void DeleteNotification_Event(String nID) {

    }

    @Override
    public void Data_UpdateCount() {

    }

    @Override
    public void UpdatePackageDetails_Event(String packageName) {

    }

    @Override
    public void UpdateMultiPackageDetails_Event(List<String> packageNames) {

    }

    @Override
    public void DismissNotification_Event(String nID) {
    }

    @Override
    public void OnNoRecords_Event(String pname) {
    }

    @Override
    public void Close_Event() {

    }

    @Override
    public void ShareItem(final Uri imgUri, final String message) {

        try {

            Uri bmpUri = Uri.parse("android.resource://" + getPackageName() + "/drawable/ic_launcher");
            // Sends the given image URI as the stream and the message as text.
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, message);
            share.putExtra(Intent.EXTRA_STREAM, imgUri);
            share.setType("image/jpeg");
            // Lets the app chosen to receive the share read the content behind imgUri.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A chooser titled "send" opens even when a default handler exists; any exception here
            // is dropped, so a failed share leaves the screen unchanged.
            startActivity(Intent.createChooser(share, "send"));

        } catch (Exception e) {

        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smarter__notification_details);
        dataStore = NotificationObjectDataStore.GetInstance();

        Bundle b = getIntent().getExtras();
        // Runs before the extras are read, because the header code below writes into the views
        // that SetControls looks up.
        SetControls();

        if(b !=null)
        {
            NotificationKey = (String) b.get(getResources().getString(R.string.code_NotificationKey));
            PackageName = (String) b.get(getResources().getString(R.string.code_PackageName));

            // The header is filled only when both extras are present; otherwise the keys keep the
            // values read from the bundle.
            if(PackageName != null && NotificationKey != null)
            {
                try
                {
                    // App name comes from the stored app records for this package, not from the
                    // package manager.
                    UserAppWrapper obj = UserAppWrapper_Helper.getInstance().GetDBRecordsByPackagename(PackageName);

                    txt_appname.setText(obj.getAppName());

                    try
                    {
                        // Installed icon, kept as a fallback for the image below; it stays null if
                        // the package is not installed.
                        appicon = this.getApplicationContext().getPackageManager().getApplicationIcon(PackageName);
                    }
                    catch (PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        // Loads the saved icon file named from the package; a missing or
                        // unreadable file shows the apploading drawable through error(), so the
                        // catch below runs only if this call itself throws.
                        Picasso.get().load(new File(this.getFilesDir(), StringHelper.GetChild_FileSafeNamev2(PackageName))).placeholder(R.drawable.apploading).error(R.drawable.apploading).into(App_notification_App_img);
                        App_notification_App_img.setVisibility(View.VISIBLE);
                        App_notification_App_img.invalidate();
                    }
                    catch (Exception ex)
                    {
                        // Fall back to the installed app icon
                        try
                        {
                            App_notification_App_img.setImageDrawable(appicon);
                            App_notification_App_img.setVisibility(View.VISIBLE);
                            App_notification_App_img.invalidate();

                        }
                        catch (Exception exx)
                        {
                            ex.printStackTrace();
                        }
                    }

                }
                catch (Exception ex)
                {
                    // Any failure in the header setup, such as a missing app record, is logged and
                    // the screen still opens.
                    LoggingHelper.LogError(TAG,ex);
                }

            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();



        // Reloads on every resume, so changes made elsewhere show when the user returns.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Refresh();
            }
        });
    }
    View.OnClickListener BackPressed_list = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
    };
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();

    }
    boolean Is_show_mlresult=false;
    /**
     * Must run after setContentView, since every view here is looked up by id; it also wires all
     * click, refresh and scroll listeners.
     */
    public void SetControls()
    {
        // prefManager comes from JalnonoRootActivity; the setting is read once here and passed to
        // every adapter that UpdateList creates.
        Is_show_mlresult = prefManager.getShowMLResultSetting();
        imgbtn_back= findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);
        imgbtn_reportpromotional= findViewById(R.id.imgbtn_reportpromotional);
        imgbtn_reportpromotional.setOnClickListener(reportpromo_list);

        inbox_layout_inboxoptions = findViewById(R.id.inbox_layout_inboxoptions);
        appnotification_options_dismissall = findViewById(R.id.appnotification_options_dismissall);
        appnotification_options_dismissall.setOnClickListener(DismissAll_list);
        appnotification_options_deleteall= findViewById(R.id.appnotification_options_deleteall);
        appnotification_options_deleteall.setOnClickListener(deleteall_list);

        App_notification_App_img = findViewById(R.id.dash_notification_img_app);
        txt_appname = findViewById(R.id.dash_notification_lblappname);

        txt_channelname = findViewById(R.id.dash_notification_lblchannelname);
        txt_notificationid = findViewById(R.id.dash_notification_lblnotificationid);

        mySwipeRefreshLayout =
                findViewById(R.id.notificationwiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(refreshlist);
        recyclerView = findViewById(R.id.notificationdetails_notificationlist);
        // Both listeners get every scroll event: one gates swipe-to-refresh, the other toggles the
        // options bar.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(re_scrolllist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // Shows one shimmering placeholder row until UpdateList sets a real adapter on the
        // recycler view.
        recent_skeletonScreen = Skeleton
                .bind(recyclerView)
                .adapter(adapter)
                .load(R.layout.listitem_notificationgroupedwrapper_layout_skeleton)
                .shimmer(true)
                .count(1)

                .show();
        recent_skeletonScreen.show();
    }
    View.OnClickListener deleteall_list = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_notificationdeletestarted), getApplicationContext());
                // The record is archived and saved, its status-bar notification dismissed by key,
                // and only then removed from the store.
                obj.archive();
                NotificationObjectDataStore.GetInstance().Save(obj);
                JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(obj.getKey());

                DroidHelper.ShowToast(getString(R.string.txt_ui_info_dimissed), getApplicationContext());

                dataStore.Delete(obj);
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_notificationdeleted), getApplicationContext());
                // Closes the screen, as the record it showed no longer exists.
                finish();

            }
            catch (Exception ex)
            {
                LoggingHelper.LogError(TAG, ex);
            }
        }
    };
    View.OnClickListener DismissAll_list = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_dismissstarted), getApplicationContext());

                // Same archive, save and dismiss steps as delete, but the record is kept and the
                // list reloaded instead of closing.
                obj.archive();
                NotificationObjectDataStore.GetInstance().Save(obj);
                JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(obj.getKey());

                DroidHelper.ShowToast(getString(R.string.txt_ui_info_dimissed), getApplicationContext());
                Refresh();

            }
            catch (Exception ex)
            {
                LoggingHelper.LogError("Error dismiss", ex);
            }
        }
    };
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // check if the first item of the list is visible
            boolean enable =
                    ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition() == 0;
            // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION when no item
            // fits fully, so refresh is off then too; with item 0 partly scrolled off the value is
            // 1, so a downward drag scrolls the list instead of refreshing.
            mySwipeRefreshLayout.setEnabled(enable);
        }
    };
    SwipeRefreshLayout mySwipeRefreshLayout;
    SwipeRefreshLayout.OnRefreshListener refreshlist = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // Off the UI thread, as in onResume: Refresh reads the data store.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Refresh();
                }
            });
        }
    };

    View.OnClickListener reportpromo_list = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            reportpromo();
        }
    };
    public void reportpromo()
    {
        // Passes the list from the last load; before any load finishes the dialog gets null.
        ReportNotificationDialogFragment.newInstance(this,
                notificationlist)
                .show(getSupportFragmentManager(), "");
    }
    public void Refresh() {

        // When called from a background thread, the three UI posts in this method run in the order
        // made, so the spinner stops only after UpdateList; called on the UI thread, each post
        // runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mySwipeRefreshLayout != null) {
                    mySwipeRefreshLayout.setRefreshing(true);
                    recent_skeletonScreen.show();
                }
            }
        });
        try {
            // NotificationObjectLoadType.All is requested so that mNotifications is filled for the
            // list below.
            obj = NotificationObjectDataStore.GetInstance().Get(NotificationKey, NotificationObjectLoadType.All);
           ChannelName = obj.getChannelName();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The label gets the prefix plus the name, so a channel named Offers shows as
                    // "Channel : Offers".
                    txt_channelname.setText(str_ChannelName+ChannelName);
                }
            });


            // The list field now refers to the record's own list; UpdateList builds the adapter
            // over it.
            notificationlist = obj.mNotifications;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateList();
                }
            });

        } catch (Exception ex) {

            ex.printStackTrace();
        }
        // Runs whether or not the load threw, so the spinner never stays on after a failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mySwipeRefreshLayout != null) {
                    mySwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
    /**
     * Prefix for the channel label, used only by Refresh.
     */
    String str_ChannelName = "Channel : ";
    public void UpdateList()
    {
        try
        {
            // A null or empty list hides the recycler view entirely rather than showing an empty
            // list.
            if (notificationlist != null && notificationlist.size() != 0)
            {

                // A new adapter is built on each update with the inherited isdarkmode_setting and
                // the setting read in SetControls, replacing whatever adapter the view held.
                adapter = new App_NotificationWrapperListRecyclerViewAdapter(notificationlist, this.getApplicationContext(), this, isdarkmode_setting, Is_show_mlresult);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.invalidate();
            }
            else
            {
                recyclerView.setVisibility(View.GONE);
                recyclerView.invalidate();
            }
        }
        catch (Exception ex)
        {
            LoggingHelper.LogError(TAG, ex);
        }
    }
    RecyclerView recyclerView;
    /**
     * Last vertical scroll delta; as a static field it is shared by every instance of this
     * activity.
     */
    static int lastScrollDy;
    RecyclerView.OnScrollListener re_scrolllist = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            lastScrollDy = dy;

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
            //When dragging
            if (RecyclerView.SCROLL_STATE_DRAGGING == newState)
            {

                inbox_layout_inboxoptions.setVisibility(View.GONE);
                inbox_layout_inboxoptions.invalidate();
            }
            // The options bar is hidden once a drag starts, stays hidden while the list settles,
            // and comes back only when scrolling stops.
            if(newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                inbox_layout_inboxoptions.setVisibility(View.VISIBLE);
                inbox_layout_inboxoptions.invalidate();

            }
        }
    };
    /**
     * Loads the same record as Refresh, but through AsyncTask phases: onPreExecute and
     * onPostExecute run on the UI thread and doInBackground off it.
     */
    private class GetDBDataTask extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            try
            {
                recyclerView.setVisibility(View.VISIBLE);
                recent_skeletonScreen.show();
            }
            catch (Exception ex)
            {
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // A failed load is swallowed, leaving the earlier values in obj, ChannelName and
                // notificationlist.
                obj = NotificationObjectDataStore.GetInstance().Get(NotificationKey, NotificationObjectLoadType.All);
                ChannelName = obj.getChannelName();
                notificationlist = obj.mNotifications;

            }
            catch (Exception ex)
            {

            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... text)
        {
            recent_skeletonScreen.show();
        }

        @Override
        protected void onPostExecute(final String result)
        {

            // Sets the label to the bare channel name, then rebuilds the list from whatever
            // notificationlist holds and stops the spinner.
            txt_channelname.setText(ChannelName);
            UpdateList();

            if (mySwipeRefreshLayout != null)
            {
                mySwipeRefreshLayout.setRefreshing(false);
                mySwipeRefreshLayout.invalidate();
            }
        }

    }
}
