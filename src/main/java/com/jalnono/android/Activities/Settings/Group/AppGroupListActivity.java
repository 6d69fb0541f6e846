/*
 * Lists the saved app groups and lets the user open a bottom sheet to add one. Every reload goes
 * through Refresh. Refresh queries the ordered group records on the calling thread, builds a new
 * adapter over them and switches between the list and an empty-state layout. Refresh runs at the
 * end of SetControls, on each resume and on a swipe-down. It also runs whenever the adapter calls
 * back through OnListInteraction, because this activity passes itself to the adapter as its
 * listener.
 */
package com.jalnono.android.Activities.Settings.Group;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Activities.Fragments.AddGroupBottomDialogFragment;
import com.jalnono.android.Code.Adaptors.Group.AppGroupListRecyclerViewAdapter;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.Entities.Helpers.AppGroup_Helper;
import com.jalnono.android.R;

import java.util.List;

public class AppGroupListActivity extends JalnonoRootActivity implements OnListInteractionListener {
    private final String TAG = "Act_AppGroupList";

    RecyclerView recyclerView;
    AppGroupListRecyclerViewAdapter adapter;

    ImageButton imgbtn_back, imgbtn_newappgroup;
    SwipeRefreshLayout mySwipeRefreshLayout;
    FrameLayout norecordslayout;

    List<AppGroup> notificationlist;

    //region Click Listeners
    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppGroupListActivity.this.onBackPressed();
        }
    };

    View.OnClickListener newappgroup_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sheet is shown with an empty tag, so it cannot later be found by tag; the list
            // shows a new group only after a later Refresh.
            AddGroupBottomDialogFragment.newInstance().show(getSupportFragmentManager(), "");
        }
    };

    SwipeRefreshLayout.OnRefreshListener refreshlist = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            AppGroupListActivity.this.Refresh();
        }
    };
    //endregion

    //region Activity Default Methods
    @Override
    public void OnListInteraction() {
        Refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smarter_app_group_list);

        SetControls();
    }

    public void SetControls()
    {
        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);

        imgbtn_newappgroup = findViewById(R.id.imgbtn_newappgroup);
        imgbtn_newappgroup.setOnClickListener(newappgroup_list);

        mySwipeRefreshLayout = findViewById(R.id.notificationwiperefresh);
        mySwipeRefreshLayout.setOnRefreshListener(refreshlist);

        recyclerView = findViewById(R.id.listUserAppGroupRecord);

        norecordslayout = findViewById(R.id.fragment_record_norecordslayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Loads the list once the views are bound; on first start onResume calls Refresh again
        // right after onCreate, so the query runs twice.
        Refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Refresh();
    }
    //endregion

    public void Refresh()
    {
        // Refresh runs wholly on the calling thread, which is a UI callback in every shown caller.
        // The indicator is turned on here and off at the end whatever happens, because the catch
        // below swallows any failure.
        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.setRefreshing(true);
        }

        try {
            notificationlist = AppGroup_Helper.getInstance().GetDBRecordsOrdered();

            // A null result and an empty list are treated alike: with zero groups the empty-state
            // layout is shown and the list is hidden.
            if (notificationlist != null && notificationlist.size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);

                // A new adapter is built on each refresh rather than updating the old one; passing
                // this sends row interactions back to OnListInteraction.
                adapter = new AppGroupListRecyclerViewAdapter(notificationlist, getApplicationContext(), this);
                recyclerView.setAdapter(adapter);

                norecordslayout.setVisibility(View.GONE);

                recyclerView.invalidate();
                norecordslayout.invalidate();
            } else {
                norecordslayout.setVisibility(View.VISIBLE);

                recyclerView.setVisibility(View.GONE);
                recyclerView.invalidate();
                norecordslayout.invalidate();
            }
        }
        catch (Exception ex)
        {
            // On failure the views keep whatever visibility the previous refresh left.
            ex.printStackTrace();
        }

        if (mySwipeRefreshLayout != null) {
            mySwipeRefreshLayout.setRefreshing(false);        }
    }
}
