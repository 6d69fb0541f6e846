/*
 * Edits one app group's name and its app membership, or creates a new group when no stored group
 * is found. onCreate loads the group named by the ID extra and fills the form through SetValues,
 * or resets the form through SetControlstoDefault. RefreshValues is the shared reload path: it
 * re-reads the group's mapped package names and, depending on the selected tab, hands either those
 * names or the GetExcludeList result to a list adapter. It may run on a background thread, so
 * every view change goes through runOnUiThread. The fields appgroup_name, applist, count, obj and
 * selectedfilter carry state between these steps.
 */
package com.jalnono.android.Activities.Settings.Group;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.android.material.tabs.TabLayout;
import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Adaptors.Group.AppGroupExcludeUserAppListRecyclerViewAdapter;
import com.jalnono.android.Code.Adaptors.Group.AppGroupUserAppListRecyclerViewAdapter;
import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.Entities.Helpers.AppGroupMapping_Helper;
import com.jalnono.android.Entities.Helpers.AppGroup_Helper;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.R;

import java.util.ArrayList;
import java.util.List;

public class EditAppGroupActivity extends JalnonoRootActivity implements OnListInteractionListener {
    private final String TAG = "Act_EditAppGroup";

    private TextView txt_appsdesc;
    private EditText txt_name;
    /**
     * Package names shown in the list; on the Excluded tab RefreshValues replaces them with the
     * GetExcludeList result.
     */
    private List<String> applist;
    RecyclerView applist_recyclerView;
    AppGroupUserAppListRecyclerViewAdapter adapter;
    AppGroupExcludeUserAppListRecyclerViewAdapter excludeadapter;
    SkeletonScreen skeletonScreen;

    /**
     * The loaded group, or null when creating one; Save, DeleteGroup and both adapters use it.
     */
    private AppGroup obj;
    TabLayout appfiltertabs;
    FrameLayout norecordslayout;

    /**
     * RefreshValues writes this buffer into the name field, so callers copy the field into it
     * first to keep unsaved typing.
     */
    private String appgroup_name = "";

    /**
     * These strings are both the tab labels and the filter values: selectedfilter is set from the
     * tab text and compared against them in RefreshValues, so the two must stay identical.
     */
    private String text_Included = "Included";
    private String text_Excluded = "Excluded";

    String selectedfilter;

    //region Activity default methods
    ImageButton imgbtn_back, imgbtn_saver, imgbtn_delete;

    @Override
    public void OnListInteraction() {
        appgroup_name = txt_name.getText().toString();
        RefreshValues();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IsActionPerforming = false;
        setContentView(R.layout.activity_edit_app_group);

        // Must match the tab that SetControls adds as selected.
        selectedfilter = text_Included;

        SetControls();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // The extra is keyed by a string resource and cast to Long; a missing key gives null,
            // which leads to the default form.
            Long groupId = (Long) bundle.get(getResources().getString(R.string.code_ID));
            ID = groupId;

            // If an ID is given but no record matches, neither SetValues nor SetControlstoDefault
            // runs, so obj stays null and the form keeps what SetControls set up.
            if(groupId != null )
            {
                obj = AppGroup_Helper.getInstance().GetDBRecords(ID);

                if(obj != null)
                {
                    isnew = false;
                    SetValues();
                }
            }
            else
            {
                SetControlstoDefault();
            }
        } else {
            SetControlstoDefault();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    //endregion

    //region Click Listeners
    int count = 0;
    boolean isnew = true;
    private Long ID;
    private boolean IsActionPerforming;

    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditAppGroupActivity.this.onBackPressed();
        }
    };

    View.OnClickListener SaveGroup_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Save();
        }
    };

    View.OnClickListener DeleteGroup_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeleteGroup();
        }
    };

    TabLayout.OnTabSelectedListener tablist = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            selectedfilter = String.valueOf(tab.getText());
            // As in OnListInteraction: RefreshValues writes appgroup_name back into the field.
            appgroup_name = txt_name.getText().toString();

            // RefreshValues does database reads, so a tab switch runs it on the shared AsyncTask
            // executor; its view updates are posted back to the UI thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    EditAppGroupActivity.this.RefreshValues();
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
    //endregion

    //region default form layout methods
    public void SetControls()
    {
        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);

        imgbtn_saver = findViewById(R.id.imgbtn_save);
        imgbtn_saver.setOnClickListener(SaveGroup_list);

        imgbtn_delete = findViewById(R.id.imgbtn_delete);
        imgbtn_delete.setOnClickListener(DeleteGroup_list);

        appfiltertabs = findViewById(R.id.appgroup_tabfilter);

        txt_name = findViewById(R.id.AppGroup_name);
        txt_appsdesc = findViewById(R.id.appgroup_edit_appsdesc);
        norecordslayout = findViewById(R.id.fragment_record_norecordslayout);

        applist_recyclerView = findViewById(R.id.group_applistRecords);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext(), RecyclerView.VERTICAL, false);
        applist_recyclerView.setLayoutManager(layoutManager);

        // The adapter field is still null here; the skeleton shows two placeholder rows from its
        // layout.
        skeletonScreen = Skeleton.bind(applist_recyclerView)
                .adapter(adapter)
                .load(R.layout.listitem_appwrapper_layout_skeleton )
                .count(2)
                .show();

        try {
            List<String> tabNames = new ArrayList<>();
            tabNames.add(text_Included);
            tabNames.add(text_Excluded);

            for (String tabName : tabNames) {
                // Included is added already selected; because tablist is attached only afterwards,
                // this selection does not trigger a refresh.
                if ( tabName.equals(text_Included)) {
                    appfiltertabs.addTab(appfiltertabs.newTab().setText(tabName), true);
                } else {
                    appfiltertabs.addTab(appfiltertabs.newTab().setText(tabName));
                }
            }
        }
        catch (Exception e)
        {
            LoggingHelper.LogError(TAG, e);
        }

        // Attached last, so later select calls, such as the one in SetControlstoDefault, do fire
        // onTabSelected and an asynchronous RefreshValues.
        appfiltertabs.addOnTabSelectedListener(tablist);
    }

    public void DeleteGroup()
    {
        // Deletes the loaded group at once, with no confirmation, then closes the screen.
        AppGroup_Helper.getInstance().DeleteDBRecord(obj);

        finish();
    }

    public void SetValues()
    {
        if(obj != null)
        {
            isnew = false;
            invalidateOptionsMenu();

            appgroup_name = obj.getGroupName();
            applist = AppGroupMapping_Helper.getInstance().GetPackageNames(obj);

            RefreshValues();
        }
    }

    public void RefreshValues()
    {
        // RefreshValues is called on the UI thread from SetValues and OnListInteraction, and on a
        // worker thread from tablist; runOnUiThread runs each body at once in the first case and
        // queues it in the second.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    skeletonScreen.show();
                }
            });
        }
        catch (Exception e)
        {
            LoggingHelper.LogError(TAG, e);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               try {
                   txt_name.setText(appgroup_name);
               }
               catch (Exception e) {
                   LoggingHelper.LogError(TAG, e);
               }
            }
        });

        try {
            // A new group has no mappings yet, so the count is zero without a query.
            if (obj != null) {
                count = AppGroupMapping_Helper.getInstance().GetPackageNamesCount(obj);
            } else {
                count = 0;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txt_appsdesc.setText(getString(R.string.txt_ui_count) + count);
                }
            });
        }
        catch (Exception e)
        {
            LoggingHelper.LogError(TAG, e);
        }

        // Starts empty so a failing lookup below leaves an empty list; the Update methods also
        // show the empty-state layout for a null result.
        applist = new ArrayList<>();

        try {
            applist = AppGroupMapping_Helper.getInstance().GetPackageNames(obj);
        }
        catch (Exception e)
        {
            LoggingHelper.LogError(TAG, e);
        }

        // Any other filter value leaves the list unchanged.
        if(selectedfilter.equals(this.text_Included))
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateIncludedList();
                }
            });
        }
        else if(selectedfilter.equals(text_Excluded))
        {
            // This runs on the current thread before the post, so when tablist triggers the
            // refresh the lookup happens off the UI thread.
            applist = UserAppWrapper_Helper.getInstance().GetExcludeList(applist);

            // The posted runnables read the applist field when they run, not a copy taken at
            // posting time.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateExcludeList();
                }
            });
        }
    }

    public void UpdateIncludedList()
    {
        // Builds a new adapter over applist with this activity as its listener, so a change made
        // in a row calls OnListInteraction and re-runs RefreshValues.
        try {
            if (applist != null && applist.size() != 0) {
                applist_recyclerView.setVisibility(View.VISIBLE);

                adapter = new AppGroupUserAppListRecyclerViewAdapter(applist, obj, getApplicationContext(), this);
                applist_recyclerView.setAdapter(adapter);

                norecordslayout.setVisibility(View.GONE);

                applist_recyclerView.invalidate();
                norecordslayout.invalidate();
            } else {
                norecordslayout.setVisibility(View.VISIBLE);

                applist_recyclerView.setVisibility(View.GONE);
                applist_recyclerView.invalidate();
                norecordslayout.invalidate();
            }
        }
        catch (Exception e)
        {
            LoggingHelper.LogError(TAG, e);
        }
    }

    public void UpdateExcludeList()
    {
        // Works like UpdateIncludedList but uses the adapter for apps outside the group.
        try {
            if (applist != null && applist.size() != 0) {
                applist_recyclerView.setVisibility(View.VISIBLE);

                excludeadapter = new AppGroupExcludeUserAppListRecyclerViewAdapter(applist, obj, getApplicationContext(), this);
                applist_recyclerView.setAdapter(excludeadapter);

                norecordslayout.setVisibility(View.GONE);

                applist_recyclerView.invalidate();
                norecordslayout.invalidate();
            } else {
                norecordslayout.setVisibility(View.VISIBLE);

                applist_recyclerView.setVisibility(View.GONE);
                applist_recyclerView.invalidate();
                norecordslayout.invalidate();
            }
        }
        catch (Exception e)
        {
            LoggingHelper.LogError(TAG, e);
        }
    }

    public void hideKeyboard(View view) {
        // Hides the soft keyboard for the window the given view belongs to; 0 passes no extra
        // flags.
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void SetControlstoDefault()
    {
        // Prepares the form for a new group: empty name and list, zero count, the add title and
        // the skeleton hidden. Selecting tab index 1 (Excluded) fires tablist, so a new group
        // opens on the Excluded list.
        appgroup_name = "";
        applist = new ArrayList<>();

        setTitle(getString(R.string.txt_ui_addappgroup));

        isnew = true;
        count = 0;

        txt_appsdesc.setText(getString(R.string.txt_ui_count) + count);

        skeletonScreen.hide();
        // Index 1 relies on SetControls adding Included first and Excluded second.
        appfiltertabs.getTabAt(1).select();

        invalidateOptionsMenu();
    }
    //endregion

    //region Input Valdation
    private void showError(EditText ed, String errorString){
        ed.setError(errorString);
        // setFocusable only makes the field able to take focus; it does not move focus there.
        ed.setFocusable(true);
    }

    private boolean isDataValid(){
        boolean isValid=true;

        // TextUtils.isEmpty checks length only, so a name made of two spaces has length 2 and
        // passes.
        if (TextUtils.isEmpty(txt_name.getText().toString())) {
            showError(txt_name, getResources().getString(R.string.Msg_Required));
            isValid=false;
        }

        return isValid;
    }
    //endregion

    public void Save() {
        DroidHelper.hideSoftKeyboard(EditAppGroupActivity.this);

        // Guards against a second save while one is running; the flag is cleared only when
        // validation fails, so after a thrown exception later taps only show the toast.
        if (IsActionPerforming)
        {
            DroidHelper.ShowToast("Action in Progress", getApplicationContext());
        }
        else {
            IsActionPerforming = true;

            try {
                if (!isDataValid()) {
                    // allow another save attempt once the input is corrected
                    IsActionPerforming = false;
                    return;
                }

                // A loaded group with an id is renamed and passed back to AddDBRecord; otherwise
                // AddDBRecord is given just the name to create a group.
                if (obj != null && obj.getId() != null) {
                    obj.setGroupName(txt_name.getText().toString());

                    AppGroup_Helper.getInstance().AddDBRecord(obj);
                } else {
                    AppGroup_Helper.getInstance().AddDBRecord(txt_name.getText().toString());
                }

               finish();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

           finish();
        }
    }
}
