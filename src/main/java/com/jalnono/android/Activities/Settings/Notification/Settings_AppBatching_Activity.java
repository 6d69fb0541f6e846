/*
 * Lists the user's apps under two tabs, Instant and Batched, each loaded from
 * UserAppWrapper_Helper with a different flag, and adds a search bar and pull-to-refresh. Picking
 * a tab stores its text in selectedBatchFilter and calls Refresh, which loads that tab's apps,
 * builds a new adapter and switches between the list and the no-records layout. Search text goes
 * to the current adapter's filter, and closing or clearing the search resets it. The
 * pull-to-refresh spinner is turned on at the start of each Refresh and off at its end.
 */
package com.jalnono.android.Activities.Settings.Notification;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Adaptors.Batch.AppBatchListRecyclerViewAdapter;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UserAppWrapper;
import com.jalnono.android.R;

import java.util.ArrayList;
import java.util.List;

public class Settings_AppBatching_Activity extends JalnonoRootActivity implements OnListInteractionListener {


    private final String TAG = "App_Batching";
    RecyclerView recyclerView;
    FrameLayout norecordslayout;
    ImageButton imgbtn_back, imgbtn_appsearch;
    SearchView notificationsearch;
    SwipeRefreshLayout mySwipeRefreshLayout;
    RelativeLayout applist_Search;
    List<UserAppWrapper> Applist;
    TabLayout batchfiltertab;
    TextView tabdesc;
    /**
     * Holds the selected tab's text; Refresh compares it with text_Instant and text_Batched to
     * choose which apps to load.
     */
    String selectedBatchFilter;
    /**
     * These defaults are replaced from string resources in SetControls before the tabs are made,
     * so the tab labels and the comparisons in Refresh use the same strings.
     */
    private String text_Instant="Show",text_Batched="Hide";

    String SearchTerm = "";
    boolean firsttime = true;

    AppBatchListRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_app_batching_);
        SetControls();
    }


    SearchView.OnQueryTextListener searchlist = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            SearchTerm = query;
            if (adapter != null) {
                adapter.getFilter().filter(SearchTerm);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            if (!firsttime) {
                firsttime = true;
                return true;
            }

            SearchTerm = newText;

            // Typed text filters only from two characters on: "w" leaves the list unchanged, "wh"
            // filters it.
            if (SearchTerm.length() >= 2) {
                if (adapter != null) {
                    adapter.getFilter().filter(SearchTerm);
                }
                return false;
            }
            // An emptied field shows every app of the tab again, as closing the search bar does.
            if (SearchTerm.isEmpty() && adapter != null) {
                adapter.Reset();
            }
            return true;
        }
    };

    @Override
    public void OnListInteraction() {
        Refresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void SetControls() {
        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);


        imgbtn_appsearch = findViewById(R.id.imgbtn_appsearch);
        imgbtn_appsearch.setOnClickListener(this.SearchButtonClicked_list);

        applist_Search = findViewById(R.id.applist_Search);

        notificationsearch = findViewById(R.id.appbatch_appsearch);
        // Keeping the field expanded means it is ready for typing as soon as its container is
        // shown.
        notificationsearch.setIconifiedByDefault(false);
        notificationsearch.setOnQueryTextListener(this.searchlist);
        notificationsearch.setQueryHint(getString(R.string.text_ui_hint_app));

        mySwipeRefreshLayout = findViewById(R.id.notificationwiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(refreshlist);

        tabdesc = findViewById(R.id.BatchSetting_txt_desc);
        recyclerView = findViewById(R.id.listUserAppRecord);
        norecordslayout = findViewById(R.id.fragment_record_norecordslayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 rows that scrolled off screen ready for reuse without rebinding.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);

        this.batchfiltertab = findViewById(R.id.inbox_batchfilter);
        // The listener is added before the tabs so that adding the first tab as selected fires
        // onTabSelected, which sets selectedBatchFilter before Refresh reads it.
        this.batchfiltertab.addOnTabSelectedListener(batchtablist);

        text_Instant = getString(R.string.txt_instant);
        text_Batched = getString(R.string.txt_batched);

        List<String> mainTabs = new ArrayList<>();
        mainTabs.add(text_Instant);
        mainTabs.add(text_Batched);

        for (String mainTab : mainTabs) {
            if (mainTab.equals(text_Instant)) {
                // Only the Instant tab is added as selected, so the screen opens on it.
                batchfiltertab.addTab(batchfiltertab.newTab().setText(mainTab), true);
            } else {
                batchfiltertab.addTab(batchfiltertab.newTab().setText(mainTab));
            }
        }

        // Loads the list for the tab selected above.
        Refresh();
    }

    public void ToggleSearchVisibility() {
        try {
            // Showing the bar starts it with an empty query; hiding it drops any filter by
            // resetting the adapter to the full tab list.
            if (applist_Search.getVisibility() == View.GONE) {
                applist_Search.setVisibility(View.VISIBLE);
                notificationsearch.setQuery("", false);
            } else {
                applist_Search.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.Reset();
                }
            }
            applist_Search.invalidate();
        } catch (Exception ex) {

        }
    }


    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    View.OnClickListener SearchButtonClicked_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToggleSearchVisibility();
        }
    };

    TabLayout.OnTabSelectedListener batchtablist = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tab label itself is the filter key, so it must match text_Instant or
            // text_Batched exactly.
            selectedBatchFilter = String.valueOf(tab.getText());
            Refresh();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    SwipeRefreshLayout.OnRefreshListener refreshlist = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Refresh();

        }
    };

    /**
     * The spinner is switched off after the try block, so it stops even when loading throws; the
     * exception is only printed.
     */
    public void Refresh() {

        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.setRefreshing(true);
        }

        try {

            // A label matching neither string leaves Applist as it was from the previous call.
            if (selectedBatchFilter.equals(text_Instant)) {
                // false loads the Instant tab's apps and true the Batched tab's.
                Applist = UserAppWrapper_Helper.getInstance().GetSmartBatchData(false);
                tabdesc.setText(getString(R.string.text_instantdescription_v2));
            } else if (selectedBatchFilter.equals(text_Batched)) {
                Applist = UserAppWrapper_Helper.getInstance().GetSmartBatchData(true);
                tabdesc.setText(getString(R.string.txt_batcheddescription_v2));
            }


            // A null or empty result hides the list and shows the no-records layout instead.
            if (Applist != null && Applist.size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter starts unfiltered; SearchTerm is not applied to it here, so a
                // refresh shows the whole tab even with text in the search field.
                adapter = new AppBatchListRecyclerViewAdapter(Applist, getApplicationContext(), true);
                recyclerView.setAdapter(adapter);
                norecordslayout.setVisibility(View.GONE);
            } else {
                norecordslayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            recyclerView.invalidate();
            norecordslayout.invalidate();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.setRefreshing(false);
        }


    }
}
