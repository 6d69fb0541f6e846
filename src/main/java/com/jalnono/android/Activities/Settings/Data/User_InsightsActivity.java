/*
 * Shows notification insights for a chosen time window: a bar chart of notification counts per app
 * and a list of per-app summaries sorted by count. The tabs set the window, and onResume, the
 * list-interaction callback and tab changes all run Refresh on a background thread. Refresh loads
 * the records from the data store, stores them and the derived counts in fields, then posts
 * SetChartData and UpdateList to the UI thread, which read those fields. SetControls must run
 * first, since Refresh needs selectedfilter and tabsstr to be filled.
 */
package com.jalnono.android.Activities.Settings.Data;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.tabs.TabLayout;
import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Adaptors.Common.Insights_AppWrapperListRecyclerViewAdapter;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.Theme.JalnonoThemeHelper;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.UIModels.Insights_AppModel;
import com.jalnono.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class User_InsightsActivity extends JalnonoRootActivity implements OnListInteractionListener {
    private final String TAG = "Act_AppGroupList";
    /**
     * Records for the current window; written by Refresh off the UI thread and read by
     * SetChartData on it.
     */
    List<DbObjectInterface> notificationlist;
    /**
     * Per-app summaries sorted by descending count; rebuilt on every Refresh and shown by
     * UpdateList.
     */
    List<Insights_AppModel> appinsightslist;
    /**
     * Maps a bar's x position (starting at 1) to the app key it stands for, so the axis formatter
     * can label each bar.
     */
    Map<Integer,String> app_order_map;
    Map<String,Integer> app_count_map;
    /**
     * Text of the selected tab; compared against tabsstr to choose the day window.
     */
    String selectedfilter;
    /**
     * Number of records in the current window; 0 when the store returns null or an empty list.
     */
    int count_notifications=0;

    @Override
    public void OnListInteraction() {
        // Off the UI thread, as in onResume: Refresh reads the data store and posts its view
        // updates.
        AsyncTask.execute(User_InsightsActivity.this::Refresh);
    }

    ImageButton imgbtn_back;
    // Controls

    RecyclerView recyclerView;
    FrameLayout norecordslayout;
    BarChart  mp_app_chart;
    TextView searchresult_no;
    //For list
    Insights_AppWrapperListRecyclerViewAdapter adapter;

    TabLayout filtertabs;
    //SwipeRefreshLayout
    SwipeRefreshLayout mySwipeRefreshLayout;
    //list of data for filter
    List<String> tabsstr;
    //for data store
    NotificationObjectDataStore dataStore;
    /**
     * Back button handler; routes through onBackPressed so both paths close the screen the same
     * way.
     */
    View.OnClickListener BackPressed_list=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_insights);
        // The data store is fetched before SetControls and before any Refresh, which reads from
        // it.
        dataStore=NotificationObjectDataStore.GetInstance();
        SetControls();

    }
    /**
     * Copies into a new ArrayList, so the result can grow or shrink, unlike a fixed-size array
     * view.
     */
    public static <T> List<T> convertArrayToList(T array[]) {

        // Create an empty List
        List<T> list = new ArrayList<T>();

        // Add each element of array
        // into the ArrayList
        Collections.addAll(list, array);

        // return the List
        return list;
    }
    /**
     * Binds the views, builds one tab per entry of the insights name array and selects the first
     * one. It also registers the tab listener after the tabs are added.
     */
    public void SetControls(){
        imgbtn_back=findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);

        filtertabs=findViewById(R.id.assistant_tabfilter);
        searchresult_no=findViewById(R.id.insights_totalcount);

        //Create Tabs for filter
        tabsstr=new ArrayList<String>();
        // The order of this array matters: Refresh reads entry 0 as one day, entry 1 as seven days
        // and entry 2 as thirty days.
        tabsstr.addAll(convertArrayToList(getResources().getStringArray(R.array.InsightsNameList)));


        mp_app_chart=findViewById(R.id.insights_app_barchart);
        recyclerView=findViewById(R.id.listAppRecord);
        //For no records
        norecordslayout=findViewById(R.id.fragment_record_norecordslayout);
        // Set the layout manager
        Context context = getApplicationContext();
        LinearLayoutManager mLayoutManager  = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(mLayoutManager);


        //tabs filter to the list
        for (String d : tabsstr){
            // The first entry is added already selected and becomes the default filter, so
            // selectedfilter is set before onResume calls Refresh.
            if(d.equals(tabsstr.get(0))){
                filtertabs.addTab(filtertabs.newTab().setText(d),true);
                selectedfilter=d;
            }
            else
                filtertabs.addTab(filtertabs.newTab().setText(d));
        }
        // Added after the tabs exist, so building and preselecting the tabs does not fire a
        // telemetry event or an extra refresh.
        filtertabs.addOnTabSelectedListener(tablist);


    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the activity explicitly after the default back handling.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data store read runs off the UI thread; the results reach the views through
        // runOnUiThread inside Refresh.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Refresh();
            }
        });
    }

    /**
     * Rebuilds the chart from notificationlist: it gets per-app counts from the data store and
     * turns each map entry into one bar. It must run on the UI thread because it touches the chart
     * view.
     */
    public void SetChartData(){
        try {
            int barColor= Color.parseColor("#F04F4C");
            int textColor= Color.parseColor("#FFFFFF");
            if(mp_app_chart!=null) {
                // Clearing and resetting the zoom first stops bars and zoom from a previous window
                // carrying over.
                mp_app_chart.clear();
                mp_app_chart.resetZoom();

                mp_app_chart.invalidate();
                app_order_map=new HashMap<>();
                app_count_map =  NotificationObjectDataStore.GetInstance().GetAppNotificationSummary(notificationlist);
                List<BarEntry> entries=new ArrayList<>();
                int j =0;
                // Bars are numbered in the map's iteration order. For example, counts {A=5, B=3}
                // that iterate A then B give bars at x=1 (A, height 5) and x=2 (B, height 3), and
                // app_order_map becomes {1=A, 2=B}.
                for (Map.Entry<String,Integer> entry : app_count_map.entrySet()){
                    j++;
                    entries.add(new BarEntry(j,entry.getValue()));
                    app_order_map.put(j,entry.getKey());
                }

                BarDataSet b_dataset = new BarDataSet(entries, "Notification Count");
                b_dataset.setBarBorderColor(barColor);
                b_dataset.setColor(barColor);
                // Bars take these theme colours in order by index and start over from the first
                // after the fourteenth bar.
                b_dataset.setColors(
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v5),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v4),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v3),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v2),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v1),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v0),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v7),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v8),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v9),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v10),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v11),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v12),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v13),
                        ContextCompat.getColor(mp_app_chart.getContext(), R.color.color_themecolor_v14));


                // In dark theme, the axis and legend text is switched to white so it stays
                // readable.
                if (JalnonoThemeHelper.getInstance().getIsDarkThemeStatus(this)) {
                    mp_app_chart.getAxisLeft().setTextColor(textColor); // left y-axis
                    mp_app_chart.getXAxis().setTextColor(textColor);
                    mp_app_chart.getLegend().setTextColor(textColor);

                }


                BarData b = new BarData(b_dataset);

                // The formatter keeps no copy of the labels; it looks them up in app_order_map
                // when the chart draws.
                DayAxisValueFormatter valueFormatter = new DayAxisValueFormatter(mp_app_chart);

                XAxis xAxis = mp_app_chart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                xAxis.setGranularity(1f); // one label per app bar
                xAxis.setValueFormatter(valueFormatter);

                mp_app_chart.setData(b);
                mp_app_chart.getDescription().setEnabled(false);
                mp_app_chart.invalidate();

            }
        }
        catch (Exception ex){
            LoggingHelper.LogError(TAG,"error insights charts",ex);
            // On any failure while building, the chart is emptied rather than left half-built.
            mp_app_chart.clear();
            mp_app_chart.invalidate();
        }
    }
    /**
     * Called on a background thread: it loads records, derives the count and the sorted summaries,
     * and posts the chart and list updates to the UI thread.
     */
    public void Refresh(){

        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.setRefreshing(true);
        }

        try {

            int filterDays = 1;
            // Any tab other than the first three keeps the default of one day.
            if (!selectedfilter.equals(tabsstr.get(0))) {
                //for every week
                if(selectedfilter.equals(tabsstr.get(1))){
                    filterDays=7;
                }//for every month
                else if(selectedfilter.equals(tabsstr.get(2))){
                    filterDays=30;
                }

            }

            notificationlist = dataStore.GetDBRecords(filterDays);
            if(notificationlist!=null  && notificationlist.size()!=0){
                count_notifications=notificationlist.size();
            }
            else{
                count_notifications=0;
            }

            // The chart is posted before the summaries are built, so it can be drawn while the
            // list data is still being prepared.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SetChartData();
                }
            });
            try{
                //summary for app
                appinsightslist =new ArrayList<>();
                appinsightslist = NotificationObjectDataStore.GetInstance().GetInsightsAppNotificationSummary(notificationlist);
                // Comparing second against first gives descending order. For example, counts 3 and
                // 8 put the app with 8 first.
                Collections.sort(appinsightslist, (first, second) -> second.NotificationCount - first.NotificationCount);

            }
            catch (Exception ex){
                LoggingHelper.LogError(TAG,"error insights charts",ex);

            }
            //just to update list
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateList();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.setRefreshing(false);
        }

    }
    //For swipe refresh
    SwipeRefreshLayout.OnRefreshListener refreshlist=new  SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Refresh();
        }
    };
    //On change tabs
    TabLayout.OnTabSelectedListener tablist=new  TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tab text equals one of the tabsstr entries, because the tabs were created from
            // them, so Refresh can match it by value.
            selectedfilter = String.valueOf(tab.getText());
            TelemetryEngine.GetInstance().Send_Event("UI_Insights_tabchange", BundleHelper.getInstance().GetDeviceBundle());
            // As in onResume, the reload runs off the UI thread.
            AsyncTask.execute(User_InsightsActivity.this::Refresh);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };
    /**
     * Runs on the UI thread. It hides the list when there are no summaries; otherwise it attaches
     * a new adapter built from the current summaries. It then writes the total into the header.
     */
    public void UpdateList(){
        try {
            //To set visibility based on count
            if (appinsightslist == null || appinsightslist.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                recyclerView.invalidate();
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new Insights_AppWrapperListRecyclerViewAdapter(appinsightslist, getApplicationContext());
                recyclerView.setAdapter(adapter);
                recyclerView.invalidate();

            }
            if(count_notifications==0){
                searchresult_no.setText("");
            }
            else{
                // The string resource holds a [num] placeholder, which is replaced with the record
                // count. The header is left blank when the count is zero.
                searchresult_no.setText(getString(R.string.text_format_totalnoti2).replace("[num]",String.valueOf(count_notifications)));

            }
            searchresult_no.invalidate();
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, "Error sort", ex);
        }
    }
    /**
     * Turns an x-axis value into an app label by truncating it to an int and looking it up in
     * app_order_map. For example, 2.0 gives the app stored under key 2.
     */
    public class DayAxisValueFormatter extends ValueFormatter {

        private final BarLineChartBase<?> chart;

        public DayAxisValueFormatter(BarLineChartBase<?> chart) {
            this.chart = chart;
        }

        @Override
        public String getFormattedValue(float value) {
            try{
                int i = (int) value;
                // A position not in the map yields whatever get returns for a missing key.
                return app_order_map.get(i);
            }
            catch (Exception ex){

            }
            // Reached only when the lookup throws, for example before app_order_map has been
            // built.
            return "";
        }

    }
}
