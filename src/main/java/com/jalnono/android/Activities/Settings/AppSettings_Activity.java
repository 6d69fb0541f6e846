/*
 * Shows a vertical list of the entries returned by UserAppWrapper_Helper's
 * GetSmartInstalledResultsOrdered, or a no-records panel when that list is empty. SetControls
 * binds the views and performs the first load. After that, the same Refresh runs on a swipe
 * gesture and whenever OnListInteraction is called, so all three paths rebuild the list the same
 * way.
 */
package com.jalnono.android.Activities.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Adaptors.Common.AppWrapperListRecyclerViewAdapter;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UserAppWrapper;
import com.jalnono.android.R;

import java.util.List;

public class AppSettings_Activity extends JalnonoRootActivity implements OnListInteractionListener {

    private final String TAG = "Act_AppSettings";
    ImageButton imgbtn_back;
    RecyclerView recyclerView;
    TextView txt_applistdesc;
    FrameLayout norecordslayout;

    AppWrapperListRecyclerViewAdapter adapter;

    @Override
    public void OnListInteraction() {
        Refresh();
    }

    SwipeRefreshLayout mySwipeRefreshLayout;

    List<UserAppWrapper> notificationlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_app_settings);
        SetControls();
    }

    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    public void SetControls() {

        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);

        mySwipeRefreshLayout = findViewById(R.id.notificationwiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(refreshlist);

        txt_applistdesc = findViewById(R.id.applist_desc);
        recyclerView = findViewById(R.id.list_UserAppRecord);
        norecordslayout = findViewById(R.id.fragment_record_norecordslayout);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        // This call comes last, after the swipe layout and the list views are bound, because
        // Refresh null-checks only the swipe layout and uses the other views directly.
        Refresh();

    }

    SwipeRefreshLayout.OnRefreshListener refreshlist = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Refresh();
        }
    };

    /**
     * Runs synchronously on the calling thread: the spinner is switched on, the list is fetched,
     * and the list or the empty panel is shown to match. A fresh adapter is built on every call
     * instead of updating the old one. The spinner is turned off after the try block, so it stops
     * even when loading throws; the exception is only printed.
     */
    public void Refresh() {
        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.setRefreshing(true);
        }
        try {

            notificationlist = UserAppWrapper_Helper.getInstance().GetSmartInstalledResultsOrdered();

            if (notificationlist == null || notificationlist.size() == 0) {
                norecordslayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.invalidate();
                norecordslayout.invalidate();
            } else {
                // The code_format_num placeholder inside text_format_totalapps is replaced by the
                // count, so 12 entries put 12 where the placeholder was. The empty branch does not
                // touch this label, so it keeps its previous text.
                String applistText = getString(R.string.text_format_totalapps).replace(getString(R.string.code_format_num), String.valueOf(notificationlist.size()));
                txt_applistdesc.setText(applistText);
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new AppWrapperListRecyclerViewAdapter(notificationlist,getApplicationContext());
                recyclerView.setAdapter(adapter);
                norecordslayout.setVisibility(View.GONE);
                recyclerView.invalidate();
                norecordslayout.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onBackPressed() {
        // finish follows the default back handling, so this activity is closed here in any case.
        super.onBackPressed();
        finish();
    }


}
