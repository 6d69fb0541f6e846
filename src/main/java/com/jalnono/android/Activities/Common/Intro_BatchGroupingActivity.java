package com.jalnono.android.Activities.Common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.jalnono.android.Activities.UI.InboxActivity;
import com.jalnono.android.Code.Adaptors.Batch.AppBatchListRecyclerViewAdapter;
import com.jalnono.android.Code.AppHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UserAppWrapper;
import com.jalnono.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run intro that lists the user's apps under Instant and Batched tabs, with search. The
 * finish button completes first-run setup and opens the inbox.
 */
public class Intro_BatchGroupingActivity extends AppCompatActivity implements OnListInteractionListener {

    //region **** GLOBAL PUBLIC VARIABLES ****
    public SharedPrefManager prefManager;
    //endregion

    //region **** GLOBAL PRIVATE VARIABLES ****
    private final String TAG="Act_Intro_Batch";

    LinearLayout loadinglayout;
    LinearLayout finishinglayout;
    RelativeLayout mainlayout;

    RecyclerView recyclerView;
    TabLayout batchfiltertab;

    ImageButton imgbtn_appsearch;
    RelativeLayout applist_Search;
    SearchView notificationsearch;

    AppBatchListRecyclerViewAdapter adapter;

    SwipeRefreshLayout mySwipeRefreshLayout;
    //endregion

    //region **** Variables ****
    private String text_Instant="Show";
    private String text_Batched="Hide";

    /**
     * Holds the text of the selected tab. It is null until the first tab is selected.
     */
    String selectedBatchFilter;
    List<UserAppWrapper> Applist;

    String SearchTerm="";

    //region *** OnCreate method ***
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_batch_grouping);
        SetControls();
    }
    //endregion

    //region **** Private Methods ****
    //Set Controls
    public void SetControls() {
        mainlayout= this.findViewById(R.id.intro_batchgrouping_mainlayout);
        loadinglayout = this.findViewById(R.id.intro_batchgrouping_loading_v2);
        finishinglayout= this.findViewById(R.id.intro_batchgrouping_finishup);
        imgbtn_appsearch= this.findViewById(R.id.imgbtn_appsearch);
        imgbtn_appsearch.setOnClickListener(SearchButtonClicked_list);
        this.mySwipeRefreshLayout= this.findViewById(R.id.notificationwiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(refreshlist);
        btn_finish= this.findViewById(R.id.intro_batchgrouping_btnfinish);
        btn_finish.setOnClickListener(finishup_list);

        tabdesc= findViewById(R.id.BatchSetting_txt_desc);

        this.recyclerView= this.findViewById(R.id.listUserAppRecord);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);

        batchfiltertab= this.findViewById(R.id.inbox_batchfilter);
        // The listener is added before the tabs. Adding the Instant tab as selected then fires
        // onTabSelected, which sets selectedBatchFilter and starts the first load.
        batchfiltertab.addOnTabSelectedListener(this.batchtablist);

        // These must be set before the tabs are built, because tab texts are compared to them
        // below and in Refresh.
        text_Instant=getString(R.string.txt_instant);
        text_Batched=getString(R.string.txt_batched);

        List<String> tabarray=new ArrayList<>();
        tabarray.add(text_Instant);
        tabarray.add(text_Batched);
        for(String iTab: tabarray)
        {
            if(iTab.equals(this.text_Instant))
            {
                this.batchfiltertab.addTab(batchfiltertab.newTab().setText(iTab),true);
            }
            else
            {
                this.batchfiltertab.addTab(batchfiltertab.newTab().setText(iTab));
            }
        }
        this.imgbtn_appsearch.setOnClickListener(this.SearchButtonClicked_list);
        applist_Search= this.findViewById(R.id.applist_Search);
        notificationsearch= this.findViewById(R.id.appbatch_appsearch);
        notificationsearch.setIconifiedByDefault(false);
        notificationsearch.setOnQueryTextListener(this.searchlist);
        notificationsearch.setQueryHint(this.getString(R.string.text_ui_hint_app));
    }
    //endregion

    //region **** UI Control Event ****
    boolean firsttime=true;

    View.OnClickListener SearchButtonClicked_list=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleSearchVisibility();
        }
    };

    SearchView.OnQueryTextListener searchlist=new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            SearchTerm=s;
            if(adapter!=null)
            {
                // Submitting filters at any length, unlike typing, which waits for two characters.
                adapter.getFilter().filter(SearchTerm);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if(!firsttime)
            {
                firsttime=true;
                return true;
            }
            SearchTerm=s;
            // A single typed character is stored in SearchTerm but leaves the list unfiltered.
            if(s.length()>=2)
            {
                //Doing search in adapter using filter
                if(adapter!=null)
                {
                    adapter.getFilter().filter(s);
                }
                return false;
            }
            if(adapter!=null)
            {
                adapter.Reset();
            }
            return true;
        }
    };

    View.OnClickListener finishup_list=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mainlayout.setVisibility(View.GONE);
            mainlayout.invalidate();
            finishinglayout.setVisibility(View.VISIBLE);
            finishinglayout.invalidate();
            // A telemetry failure is swallowed so first-run setup and navigation still happen.
            try
            {
                // Send telemetry
                TelemetryEngine.GetInstance().Send_Event_Async("Setup_IntroAppBatchFinish",null);
            }
            catch (Exception exx)
            {

            }
            // Get prefManager
            prefManager = SharedPrefManager.GetInstance(Intro_BatchGroupingActivity.this.getApplicationContext());
            // PostFirstRun
            AppHelper.getInstance().PostFirstRun(Intro_BatchGroupingActivity.this.getApplicationContext());
            // Animate
            finishinglayout.animate().setStartDelay(2000).alpha(.75f).setDuration(3000).setListener(new AnimatorListenerAdapter() {
                // Ends about 5 seconds after the tap: a 2000 ms delay plus a 3000 ms fade to 0.75
                // alpha. Then the inbox opens and this screen closes.
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Goto Home
                    GotoHome();
                    finish();
                }
            });
        }
    };

    TabLayout.OnTabSelectedListener batchtablist=new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectedBatchFilter = String.valueOf(tab.getText());
            // Refresh loads app data off the main thread and posts each view change back with
            // runOnUiThread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Refresh();
                }
            });
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    SwipeRefreshLayout.OnRefreshListener refreshlist=new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Refresh();
                }
            });
        }
    };
    //endregion

    //region **** Loading & Set Control Data ****
    @Override
    protected void onResume() {
        // Refresh runs on the main thread here, unlike the tab and swipe paths. On first launch it
        // runs both here and from the initial tab selection.
        super.onResume();
        //Do Refresh
        Refresh();
        // Send telemetry
        TelemetryEngine.GetInstance().Send_Event_Async("Setup_IntroAppBatchLoad",null);
    }

    /**
     * Refresh runs on whichever thread the adapter calls this from.
     */
    @Override
    public void OnListInteraction() {
        //Do Refresh
        Refresh();
    }
    //endregion

    //region **** UI Control Methods ****
    boolean isfirstload=true;
    public void ToggleSearchVisibility()
    {
        try
        {
            if(applist_Search.getVisibility()==View.GONE)
            {
                //Show
                applist_Search.setVisibility(View.VISIBLE);
                // Clears the query without submitting it. The resulting change event is shorter
                // than two characters, so no filter runs and the full list shows.
                notificationsearch.setQuery("",false);
            }
            else
            {
                //Hide
                applist_Search.setVisibility(View.GONE);
                if(adapter!=null)
                {
                    adapter.Reset();
                }
            }
            applist_Search.invalidate();
        }
        catch (Exception exx)
        {

        }
    }

    //Open home activity
    public void GotoHome()
    {
        Intent intent = new Intent(getApplicationContext(), InboxActivity.class);
        // NEW_TASK with CLEAR_TASK makes the inbox the only activity in a fresh task, so Back
        // cannot return to the intro.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Can be called from any thread; every view change goes through runOnUiThread. If the filter
     * matches neither tab, Applist keeps its previous contents. If the filter is null, the
     * exception is caught and the spinner still stops.
     */
    public void Refresh()
    {
        //Set Refreshing
        if(mySwipeRefreshLayout!=null)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mySwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        //Reload Data from source
        //Get All apps data
        try
        {
            if(selectedBatchFilter.equals(text_Instant))
            {
                // The Instant tab loads GetSmartBatchData(false); the Batched tab passes true.
                this.Applist= UserAppWrapper_Helper.getInstance().GetSmartBatchData(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tabdesc.setText(getString(R.string.text_instantdescription_v2));
                    }
                });
            }
            else if(selectedBatchFilter.equals(text_Batched))
            {
                Applist=UserAppWrapper_Helper.getInstance().GetSmartBatchData(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tabdesc.setText(getString(R.string.txt_batcheddescription_v2));
                    }
                });
            }

            //Update UI In main thread
            runOnUiThread(new Runnable() {
                // Applist is written on the calling thread and read on the main thread when this
                // runs.
                @Override
                public void run() {
                    Updatelistui();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //Stop Refreshing
        if(mySwipeRefreshLayout!=null)
        {
            // Posted after Updatelistui, so the main thread runs the list update before the
            // spinner stops.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mySwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    //Update List UI
    public void Updatelistui()
    {
        // Every refresh builds a new adapter. A null or empty list hides the RecyclerView.
        if(Applist!=null && Applist.size()!=0)
        {
            this.recyclerView.setVisibility(View.VISIBLE);
            adapter = new AppBatchListRecyclerViewAdapter(Applist, this.getApplicationContext(), false);
            recyclerView.setAdapter(adapter);
            // An open search filters the new list too, as typing does.
            if(applist_Search.getVisibility()==View.VISIBLE && SearchTerm.length()>=2)
            {
                adapter.getFilter().filter(SearchTerm);
            }
            recyclerView.invalidate();
        }
        else
        {
            this.recyclerView.setVisibility(View.GONE);
            this.recyclerView.invalidate();
        }
        // isfirstload stays true until the 1500 ms fade ends, so a refresh during the fade starts
        // it again.
        if(isfirstload)
        {
            loadinglayout.animate().alpha(.75f).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    loadinglayout.setVisibility(View.GONE);
                    mainlayout.setVisibility(View.VISIBLE);
                    // A zero duration sets full opacity at once.
                    mainlayout.animate().alpha(1).setDuration(0);
                    isfirstload=false;
                }
            });
        }
    }
    //endregion

    //region **** GLOBAl PRIVATE CONTROL VARIABLES ****
    Button btn_finish;
    TextView tabdesc;
    //endregion
}
