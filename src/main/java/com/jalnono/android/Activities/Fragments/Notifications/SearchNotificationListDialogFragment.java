/*
 * Shows a bottom sheet that searches stored notifications for the package named in its arguments
 * and can dismiss or delete every match at once. The SearchView's listener stores the term and
 * calls Refresh, which queries the data store and hands the results to UpdateSearchList to fill
 * the RecyclerView and the count. The last result list is shared state: the dismiss-all and
 * delete-all buttons act on exactly that list and then close the sheet. Views are looked up in
 * onViewCreated, so no search can run before that.
 */
package com.jalnono.android.Activities.Fragments.Notifications;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalnono.android.Code.Adaptors.Notification.NotificationWrapperListRecyclerViewAdapter;
import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.R;

import java.util.ArrayList;
import java.util.List;

public class SearchNotificationListDialogFragment extends BottomSheetDialogFragment implements OnListInteractionListener {
    private final String TAG = "Frag_InnerSearch";
    ImageButton imgbtn_back;
    ImageButton imgbtn_dimissall;
    ImageButton imgbtn_deleteall;
    TextView searchresult_no;
    SearchView notificationsearch;
    RecyclerView recent_recyclerView;
    FrameLayout recent_norecordslayout;

    RelativeLayout layout_search;

    NotificationWrapperListRecyclerViewAdapter searchadapter;
    NotificationObjectDataStore dataStore;
    List<DbObjectInterface> notificationlist;
    
    String SearchTerm = "";
    boolean firsttime = true;
    

    public SearchNotificationListDialogFragment() { }

    /**
     * The package name is stored under the "PackageName" key, which Refresh reads back on every
     * search. Without this factory the arguments are null, and Refresh's catch only prints the
     * failure.
     */
    public static SearchNotificationListDialogFragment newInstance(String packageName) {
        SearchNotificationListDialogFragment fragment = new SearchNotificationListDialogFragment();
        Bundle args = new Bundle();
        args.putString("PackageName", packageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_searchitem_dialog, container, false);

        // The listener is set here, before the dialog is shown. When the sheet appears, it is
        // forced to the expanded state, so the search field and results use the full height
        // instead of the default peek height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Asks the coordinator's parent to lay out again so the expanded state takes
                // effect at once.
                coordinatorLayout.getParent().requestLayout();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        imgbtn_back = view.findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(CloseFrag_listener);

        // Kept for the bulk actions; Refresh fetches the singleton again on its own.
        dataStore = NotificationObjectDataStore.GetInstance();

        imgbtn_dimissall = view.findViewById(R.id.imgbtn_dimissall);
        imgbtn_dimissall.setOnClickListener(Dimissall_listener);

        imgbtn_deleteall = view.findViewById(R.id.imgbtn_deleteall);
        imgbtn_deleteall.setOnClickListener(Deleteall_listener);

        searchresult_no = view.findViewById(R.id.search_resultno);
        recent_norecordslayout = view.findViewById(R.id.fragment_record_recent_norecordslayout);
        recent_recyclerView = view.findViewById(R.id.recent_listNotificationRecord);

        notificationsearch = view.findViewById(R.id.addrecipe_addsearch);
        // Keeps the search field open and editable instead of collapsing it to an icon.
        notificationsearch.setIconifiedByDefault(false);
        notificationsearch.setOnQueryTextListener(searchlist);
        notificationsearch.setQueryHint(getString(R.string.text_ui_hint_search));
    }

    View.OnClickListener Dimissall_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_dismissstarted), getContext());

                // Acts on the results of the last search. Before any search the list is null, so
                // the loop throws, the outer catch logs it, and the sheet still closes.
                for (DbObjectInterface doi : notificationlist) {
                    dataStore.Archive(doi.getKey());
                    // Each item is archived before its status bar entry is cleared. The inner try
                    // keeps one failed clear from stopping the loop over the remaining items.
                    try { JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(doi.getKey()); }  catch (Exception exd){ LoggingHelper.LogError(TAG, exd); }
                }
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_mutlidimissed), getContext());
            } catch (Exception ex) { LoggingHelper.LogError(TAG, ex); }
            // Runs after the try, so the sheet closes whether the bulk action succeeded or not.
            CloseFRAGMENT();
        }
    };

    View.OnClickListener Deleteall_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_notificationdeletestarted), getContext());

                for (DbObjectInterface doi : notificationlist) {
                    // The status bar entry is cleared first. A failed clear is logged and the
                    // item is still deleted.
                    try { JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(doi.getKey()); } catch(Exception exd) { LoggingHelper.LogError(TAG, exd); }
                    // Deletes the stored record even when clearing the status bar entry has
                    // failed.
                    dataStore.Delete(doi);
                }
                DroidHelper.ShowToast(getString(R.string.txt_ui_info_notificationdeleted), getContext());
            } catch (Exception ex) { LoggingHelper.LogError(TAG, ex); }
            CloseFRAGMENT();
        }
    };



View.OnClickListener CloseFrag_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CloseFRAGMENT();
        }
    };

    public void CloseFRAGMENT() {
        dismiss();
    }


    /**
     * A submit always refreshes, whatever the length of the term. Typing refreshes only once the
     * text reaches three characters.
     */
    SearchView.OnQueryTextListener searchlist = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            SearchTerm = query;
            Refresh(true);
            // Returning false leaves the SearchView's default submit handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // swallow one change event when the flag has been cleared
            if (!firsttime) {
                // Sets the flag again, so only this one event is skipped.
                firsttime = true;
                return true;
            }
            SearchTerm = newText;
            // With "ab" the term is saved but the list stays as it was. With "abc" the search
            // runs. Shorter text returns true and triggers nothing.
            if (newText.length() >= 3) {
                Refresh(true);
                return false;
            }

            return true;
        }
    };


    @Override
    public void onAttach(Context context) { super.onAttach(context); }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The result list is replaced as a whole, so the bulk buttons always see the latest search.
     * Any failure, such as missing arguments, is printed and leaves the old list and views as they
     * were.
     */
    public void Refresh(boolean searching) {
        try {
            notificationlist = new ArrayList<>();

            // Both the package from the arguments and the current term are passed, so results
            // never cross into another package.
            notificationlist = NotificationObjectDataStore.GetInstance().GetSearchResults(getArguments().getString("PackageName"), SearchTerm);
            UpdateSearchList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows either the result list or the no-records layout, never both.
     */
    public void UpdateSearchList() {
        int no_results = 0;

        List<DbObjectInterface> resultlistnotification = notificationlist;

        if (resultlistnotification != null && resultlistnotification.size() != 0) {
            no_results = resultlistnotification.size();
            recent_recyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh and receives the term, which the adapter can
            // use when showing each row.
            searchadapter = new NotificationWrapperListRecyclerViewAdapter(resultlistnotification, getContext(), this,SearchTerm);
            recent_recyclerView.setAdapter(searchadapter);
            recent_norecordslayout.setVisibility(View.GONE);
        } else {
            recent_norecordslayout.setVisibility(View.VISIBLE);
            recent_recyclerView.setVisibility(View.GONE);
        }

        // Zero results show an empty count instead of "0". Five results show "5".
        if(no_results==0)
            searchresult_no.setText("");
        else
            searchresult_no.setText(String.valueOf(no_results));



        searchresult_no.invalidate();
        recent_recyclerView.invalidate();
        recent_norecordslayout.invalidate();
    }

    @Override
    public void OnListInteraction() {

    }
}
