/*
 * Searches stored notifications and shows the matches with a result count, and offers bulk archive
 * and delete over the current results. Typing only stores the query; submitting it runs the data
 * store search on a background thread, then posts UpdateSearchList to the UI thread to rebuild the
 * adapter. Three category cards each open a dialog listing notifications of one profile type; they
 * are shown only when the device language is English. notificationlist is the shared state:
 * Refresh replaces it, and the bulk action listeners iterate whatever it currently holds.
 */
package com.jalnono.android.Activities.Fragments.Inbox;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.jalnono.android.Activities.Fragments.Notifications.GenericNotificationListDialogFragment;
import com.jalnono.android.Code.Adaptors.Notification.NotificationWrapperListRecyclerViewAdapter;
import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.Code.Interfaces.UI.On_GenericActiveNotificationFragmentListInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Enums.Common.ML_ProfileType;
import com.jalnono.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InboxSearchFragment extends Fragment implements OnListInteractionListener, On_GenericActiveNotificationFragmentListInteractionListener {

    /**
     * Used as the log tag and as the fragment name sent to telemetry.
     */
    private final String TAG = "Frag_Search";

    public InboxSearchFragment() {

    }

    NotificationObjectDataStore dataStore;
    MaterialCardView otp_layout;
    MaterialCardView important_layout;
    MaterialCardView promo_layout;
    ImageButton imgbtn_dimissall;
    ImageButton imgbtn_deleteall;
    TextView searchresult_no;
    FrameLayout recent_norecordslayout;
    /**
     * Starts empty and is updated by both query callbacks; Refresh passes it to the data store
     * search and UpdateSearchList passes it to the adapter.
     */
    String SearchTerm = "";
    RecyclerView recent_recyclerView;
    NotificationWrapperListRecyclerViewAdapter searchadapter;
    /**
     * Stays null until the first search completes; after each search it holds that search's
     * results.
     */
    List<DbObjectInterface> notificationlist;
    SearchView notificationsearch;
    /**
     * Read by onQueryTextChange to decide whether to store the new text.
     */
    boolean firsttime = true;


    @Override
    public void OnListInteraction() {

    }

    @Override
    public void UpdatePackageDetails_Event(String packageName) {

    }

    @Override
    public void UpdateMultiPackageDetails_Event(List<String> packages)

    {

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
     * Attaches an empty Bundle; nothing is passed in, and all setup happens in onViewCreated.
     */
    public static InboxSearchFragment newInstance() {
        InboxSearchFragment fragment = new InboxSearchFragment();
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
        TelemetryEngine.GetInstance().SendFragmentTracking(TAG);
        return inflater.inflate(R.layout.fragment_inbox_search, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        dataStore = NotificationObjectDataStore.GetInstance();

        // init the buttons actions and layout
        imgbtn_dimissall = view.findViewById(R.id.imgbtn_dimissall);
        imgbtn_dimissall.setOnClickListener(Dimissall_listener);
        imgbtn_deleteall = view.findViewById(R.id.imgbtn_deleteall);
        imgbtn_deleteall.setOnClickListener(Deleteall_listener);
        searchresult_no = view.findViewById(R.id.search_resultno);

        recent_norecordslayout = view.findViewById(R.id.fragment_record_recent_norecordslayout);
        recent_recyclerView = view.findViewById(R.id.recent_listNotificationRecord);
        notificationsearch = view.findViewById(R.id.addrecipe_addsearch);
        // Keeps the search field expanded, instead of collapsed to an icon, whenever the view is
        // shown.
        notificationsearch.setIconifiedByDefault(false);
        notificationsearch.setOnQueryTextListener(searchlist);
        notificationsearch.setQueryHint(getString(R.string.text_ui_hint_search));

        LinearLayout category_header = view.findViewById(R.id.search_category_header);

        otp_layout = view.findViewById(R.id.inbox_search_otp_cardview);
        otp_layout.setOnClickListener(OtpHandline_listener);
        promo_layout = view.findViewById(R.id.inbox_search_promo_cardview);
        promo_layout.setOnClickListener(promoHandline_listener);
        important_layout = view.findViewById(R.id.inbox_search_important_cardview);
        important_layout.setOnClickListener(ImportantHandline_listener);

        // getLanguage() returns only the language code, so any English locale, such as en-GB,
        // passes; every other language hides the header and all three cards.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            category_header.setVisibility(View.VISIBLE);
            category_header.invalidate();
            otp_layout.setVisibility(View.VISIBLE);
            otp_layout.invalidate();
            important_layout.setVisibility(View.VISIBLE);
            important_layout.invalidate();
            promo_layout.setVisibility(View.VISIBLE);
            promo_layout.invalidate();
        } else {
            category_header.setVisibility(View.GONE);
            category_header.invalidate();
            otp_layout.setVisibility(View.GONE);
            otp_layout.invalidate();
            important_layout.setVisibility(View.GONE);
            important_layout.invalidate();
            promo_layout.setVisibility(View.GONE);
            promo_layout.invalidate();
        }

    }

    /**
     * Shows a start toast, then archives each current result by key and removes its status bar
     * notification; failed removals are logged per item. If no search has run yet, the list is
     * null, so the loop throws and only the start toast appears. The displayed results are not
     * reloaded afterwards.
     */
    View.OnClickListener Dimissall_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_dismissstarted), getContext());
                for (DbObjectInterface s : notificationlist) {
                    dataStore.Archive(s.getKey());
                    try {
                        JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(s.getKey());
                    } catch (Exception ex) {
                        LoggingHelper.LogError(TAG, ex);
                    }
                }
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_mutlidimissed), getContext());
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG, ex);
            }
        }
    };
    /**
     * A failed status bar dismissal is logged and that item is still deleted.
     */
    View.OnClickListener Deleteall_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_notificationdeletestarted), getContext());
                // Each item's status bar notification is removed before its record is deleted;
                // Delete takes the whole object rather than its key.
                for (DbObjectInterface s : notificationlist) {
                    try {
                        JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(s.getKey());
                    } catch (Exception ex) {
                        LoggingHelper.LogError(TAG, ex);
                    }
                    dataStore.Delete(s);
                }

                DroidHelper.ShowToast(getString(R.string.txt_ui_info_notificationdeleted), getContext());
            } catch (Exception exc) {
                LoggingHelper.LogError(TAG, exc);
            }

        }
    };

    /**
     * Only a submit triggers a search; text changes just update SearchTerm.
     */
    SearchView.OnQueryTextListener searchlist = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String searchTerm) {

            SearchTerm = searchTerm;
            Refresh();
            // Returning false leaves the SearchView free to carry out its default submit handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String searchTerm) {
            // When firsttime is false, this one change is skipped and the flag is set back to
            // true. Otherwise the text is stored as SearchTerm without running a search.
            if (firsttime != true) {
                firsttime = true;
                return true;
            } else {
                SearchTerm = searchTerm;
                return true;
            }
        }
    };

    View.OnClickListener OtpHandline_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           HandleCategoryClick(ML_ProfileType.OTP);
        }
    };
    View.OnClickListener ImportantHandline_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HandleCategoryClick(ML_ProfileType.Important);
        }
    };
    View.OnClickListener promoHandline_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HandleCategoryClick(ML_ProfileType.Promotional);
        }
    };

    /**
     * Opens the dialog for the chosen profile type, with this fragment as its listener, under an
     * empty tag; any failure to show it is logged.
     */
    public void HandleCategoryClick(ML_ProfileType selectedProfileType){
        try {
            GenericNotificationListDialogFragment dialogFragment = GenericNotificationListDialogFragment.newInstance(selectedProfileType, this);
            dialogFragment.show(getParentFragmentManager(), "");
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex);
        }
    }

    /**
     * Runs the search off the UI thread, then posts UpdateSearchList back to the UI thread. If the
     * fragment has been detached, getActivity() returns null and the exception is printed.
     */
    public void Refresh() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This empty list is replaced at once by the search results on the next line.
                    notificationlist = new ArrayList<>();
                    notificationlist = NotificationObjectDataStore.GetInstance().GetSearchResults(SearchTerm);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateSearchList();

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Must run on the UI thread. A non-empty result builds a new adapter, passing SearchTerm, and
     * hides the no-records layout; a null or empty result hides the list and shows the no-records
     * layout instead.
     */
    public void UpdateSearchList() {
        int activecount = 0;
        if (notificationlist != null && (notificationlist.size() != 0)) {

            activecount = notificationlist.size();

            recent_recyclerView.setVisibility(View.VISIBLE);
            searchadapter = new NotificationWrapperListRecyclerViewAdapter(notificationlist, getContext(), this, SearchTerm);
            recent_recyclerView.setAdapter(searchadapter);
            recent_norecordslayout.setVisibility(View.GONE);
        } else {
            recent_norecordslayout.setVisibility(View.VISIBLE);
            recent_recyclerView.setVisibility(View.GONE);

        }

        // Zero results leave the count label blank rather than showing "0"; seven results show
        // "7".
        if (activecount == 0) {
            searchresult_no.setText("");
        } else {
            searchresult_no.setText(String.valueOf(activecount));
        }
        searchresult_no.invalidate();
        recent_recyclerView.invalidate();
        recent_norecordslayout.invalidate();

    }

    @Override
    public void Data_UpdateCount() {

    }

    @Override
    public void Close_Event() {

    }
}
