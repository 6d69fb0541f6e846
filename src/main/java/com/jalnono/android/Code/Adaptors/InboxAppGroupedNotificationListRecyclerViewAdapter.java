/*
 * Shows one row per app in a notification inbox: the app's name and icon, how many notifications
 * are active, and the latest notification's title, text and time, all read from
 * NotificationObjectDataStore at bind time. Two lists hold the data: mOriginalValues is the full
 * set, and mValues is what the rows show. RecordFilter narrows mValues to one app group and keeps
 * that group's package names in packagenamelist, which UpdateItems and
 * Update_PackageName_NewNotification reapply later. In the Recent inbox, rows with no active
 * notifications or a dismissed latest notification are removed. A swipe also removes the row and
 * offers an undo snackbar; the app's notifications are cancelled in the background unless undo is
 * tapped. The owning screen learns about empty lists, available records and deletions through
 * Inbox_AdaptorInteractionListerner.
 */
package com.jalnono.android.Code.Adaptors;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;
import com.jalnono.android.Activities.Notification.AppNotifications_Activity;
import com.jalnono.android.Code.Common.Helpers.DateTimeHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.StringHelper;
import com.jalnono.android.Code.Helpers.AnimationHelper;
import com.jalnono.android.Code.Interfaces.UI.Inbox_AdaptorInteractionListerner;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObject;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.Entities.Enums.InboxType;
import com.jalnono.android.Entities.Helpers.AppGroupMapping_Helper;
import com.jalnono.android.Entities.Helpers.AppGroup_Helper;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UserAppWrapper;
import com.jalnono.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.rambler.libs.swipe_layout.SwipeLayout;

/**
 * Filterable so a screen can call getFilter().filter(groupName) to show only the apps of one
 * group.
 */
public class InboxAppGroupedNotificationListRecyclerViewAdapter
        extends RecyclerView.Adapter<InboxAppGroupedNotificationListRecyclerViewAdapter.AppInboxWrapperViewHolder> implements Filterable
{
    /**
     * Tag passed to LoggingHelper for every error logged by the adapter and its holders.
     */
    private static final String TAG = "inboxadaptor";
    /**
     * Set true whenever RecordFilter publishes results and set false by Reset. While true,
     * Update_PackageName_NewNotification only inserts apps whose package is in packagenamelist.
     */
    public boolean IsGroupFilterVisible = false;
    /**
     * Package names of the group chosen by the last filter call; null means no group was chosen.
     * UpdateItems reapplies a non-empty list to new data, and an empty list leaves the full list
     * shown.
     */
    List<String> packagenamelist;
    NotificationObjectDataStore dataStore;
    /**
     * Rows are bound from this list. The constructor sets it and mOriginalValues to the same list
     * object, so adds and removes on it show up in mOriginalValues until a filter or UpdateItems
     * assigns a different list.
     */
    private List<UserAppWrapper> mValues;
    private List<UserAppWrapper> mOriginalValues;
    private final Context context;
    /**
     * Recent or Older; this decides whether empty or dismissed rows are removed, whether swiping
     * is allowed and what a tap opens.
     */
    private final InboxType mInboxType;
    private final Inbox_AdaptorInteractionListerner inbox_adaptorInteractionListerner;
    /**
     * Built on the first getFilter call and reused afterwards.
     */
    private Filter fRecords;

    /**
     * The data store is fetched once here. If GetInstance throws, the exception is swallowed and
     * dataStore stays null for the life of the adapter.
     */
    public InboxAppGroupedNotificationListRecyclerViewAdapter(List<UserAppWrapper> items, Context ctx, Inbox_AdaptorInteractionListerner listener, InboxType type) {
        mOriginalValues = items;
        mValues = items;
        this.context = ctx;
        this.inbox_adaptorInteractionListerner = listener;
        this.mInboxType = type;

        try {
            dataStore = NotificationObjectDataStore.GetInstance();
        }catch(Exception ex){

        }
    }

    @Override
    public Filter getFilter() {
        // A single RecordFilter is kept, so every caller shares the same filter instance.
        if(fRecords==null)
        {
            fRecords= new RecordFilter();
        }
        return fRecords;
    }

    /**
     * Shows the full list again and drops the group filter. clear() empties the list object that
     * RecordFilter got from AppGroupMapping_Helper before the field is nulled.
     */
    public void Reset(){
        mValues = mOriginalValues;
        notifyDataSetChanged();
        if(packagenamelist!=null) {
            packagenamelist.clear();
        }
        packagenamelist=null;
        IsGroupFilterVisible = false;
    }

    /**
     * Refreshes the row of one app. It loads the app's wrapper from the database, finds the first
     * shown row whose package matches ignoring case, and asks the store for the active count. For
     * example, with a Recent inbox, the app at index 2 and a count of 0, deleteItem(2) removes the
     * row and reports OnItemDeletedEvent. In Older with the same count, only row 2 is rebound.
     * Nothing happens if the app has no row.
     */
    public void UpdateDataItem_PackageName(String packagename) {
        try {
            UserAppWrapper item = UserAppWrapper_Helper.getInstance().GetDBRecordsByPackagename(packagename);

            int index = -1;
            if (mValues != null) {
                for (UserAppWrapper mitem : mValues
                ) {
                    // If the database lookup returns null, this comparison throws and the catch
                    // below ends the call without a change.
                    if (mitem.getPackageName().equalsIgnoreCase(item.getPackageName())) {
                        index = mValues.indexOf(mitem);
                        break;
                    }
                }
            }
            if (index>=0) {
                if (dataStore.GetActiveNotificationCount(packagename)==0&&mInboxType==InboxType.Recent) {
                    deleteItem(index);
                } else {
                   notifyItemChanged(index);
                }
            }
        }
        catch(Exception ex){

        }
    }

    /**
     * Batch form of UpdateDataItem_PackageName that matches the given names directly, with no
     * database lookup. The index is searched again for each name, so removals made for earlier
     * names do not shift the later ones.
     */
    public void UpdateData_ListItem_PackageName(List<String> packagenames) {
        try {
            // A null list throws here and is swallowed, so nothing is updated.
            for (String pname:packagenames) {
                int index = -1;
                if (mValues != null) {
                    for (UserAppWrapper mitem : mValues
                    ) {
                        if(mitem.getPackageName().equalsIgnoreCase(pname)) {
                            index = mValues.indexOf(mitem);
                            break;
                        }
                    }
                }
                if (index>=0) {
                    if (dataStore.GetActiveNotificationCount(pname)==0&&mInboxType==InboxType.Recent) {
                        deleteItem(index);
                    } else {
                        notifyItemChanged(index);
                    }
                }
            }
        }
        catch(Exception ex){

        }
    }

    /**
     * Once the dismissed app is found among the rows, every row is rebound. onBindViewHolder then
     * re-reads counts and dismissed state, which removes the row in Recent or greys its text in
     * Older.
     */
    public void UpdateDataItem_PackageName_Dismiss(String packagename) {
        try {
            UserAppWrapper item = UserAppWrapper_Helper.getInstance().GetDBRecordsByPackagename(packagename);

            int index = -1;
            if (mValues != null) {
                for (UserAppWrapper mitem : mValues
                ) {
                    if (mitem.getPackageName().equalsIgnoreCase(item.getPackageName())) {
                        index = mValues.indexOf(mitem);
                        break;
                    }
                }
            }
            if (index>=0) {
                notifyDataSetChanged();
            }
        }
        catch(Exception ex){

        }
    }

    /**
     * Called when an app posts a notification. An app already shown only has its row rebound.
     * Otherwise its wrapper is loaded from the database and inserted at the top, but while a group
     * filter is active it is inserted only if its package is in packagenamelist. A null or empty
     * packagenamelist inserts nothing.
     */
    public void Update_PackageName_NewNotification(String packagename){
        try {

            if(mValues!=null)
            {
                boolean matched=false;
                for (UserAppWrapper item:mValues
                ) {
                    // Package names are compared ignoring case, as in the other lookups here.
                    if(item.getPackageName().equalsIgnoreCase(packagename))
                    {
                        matched=true;
                        int index = mValues.indexOf(item);
                        if(index>=0) {
                            notifyItemChanged(index);
                        }
                        break;
                    }
                }
                if(!matched)
                {
                    UserAppWrapper userAppWrapper = UserAppWrapper_Helper.getInstance().GetDBRecordsByPackagename(packagename);
                    if(IsGroupFilterVisible){
                        if(packagenamelist!=null) {
                            if (packagenamelist.size() == 0) {

                            } else if (packagenamelist.contains(packagename)) {
                                // This adds to mValues, so when no filter has replaced the list,
                                // the new app also lands in mOriginalValues, which is the same
                                // object.
                                mValues.add(0, userAppWrapper);
                                notifyItemInserted(0);
                                notifyDataSetChanged();
                            }
                        }
                    }else{
                        mValues.add(0, userAppWrapper);
                        notifyItemInserted(0);
                        notifyDataSetChanged();
                    }
                }
            }

        }
        catch(Exception ex){

        }
    }

    /**
     * Moves an app to the top of the list: any row with the same package is removed first, then
     * the item is inserted at index 0. When the only row is removed, deleteItem_NoUpdate is used,
     * so no OnNoRecordsEvent or OnItemDeletedEvent is sent for a list that gets a row back at
     * once. With two or more rows, deleteItem reports the deletion.
     */
    public void UpdateDataItem(UserAppWrapper item){
        try {
            if (mValues != null) {
                if (mValues.size() == 1) {
                    for (UserAppWrapper mitem:mValues
                         ) {
                        if(mitem.getPackageName().equalsIgnoreCase(item.getPackageName()))
                        {
                            deleteItem_NoUpdate(mValues.indexOf(mitem));
                            break;
                        }
                    }
                } else {

                    for (UserAppWrapper mitem:mValues
                    ) {
                        if(mitem.getPackageName().equalsIgnoreCase(item.getPackageName()))
                        {
                            deleteItem(mValues.indexOf(mitem));
                            break;
                        }
                    }
                }
            } else {
                // A null list is replaced by a new one that is not mOriginalValues, so the item is
                // added only to the shown rows.
                mValues = new ArrayList<>();
            }

            mValues.add(0, item);
            notifyItemInserted(0);
            notifyDataSetChanged();
        }
        catch(Exception e){

        }
    }

    /**
     * Replaces the full list and reapplies the last group filter. Unlike the other lookups,
     * matching here uses List.contains, so case must match exactly. For example, packagenamelist
     * [a, b] with objects [a, c, b] gives rows [a, b] and a RecordsAvailableEvent; with an empty
     * packagenamelist all three rows are shown.
     */
    public void UpdateItems(List<UserAppWrapper> objects){
        try {
            mOriginalValues = objects;

            if(packagenamelist!=null)
            {
               if(packagenamelist.size()==0)
               {
                   mValues = mOriginalValues;
               }
               else{
                   List<UserAppWrapper> filteredlist = new ArrayList<>();
                   for (UserAppWrapper objitem:mOriginalValues
                        ) {
                       if(packagenamelist.contains(objitem.getPackageName()))
                       {
                           filteredlist.add(objitem);
                       }
                   }
                   mValues = filteredlist;
               }
            }
            else {
                mValues = mOriginalValues;
            }

            // Both a null and an empty list are reported to the listener as no records.
            if(mValues==null){
                inbox_adaptorInteractionListerner.OnNoRecordsEvent(mInboxType);
            }else {

                if (mValues.size() == 0) {
                    inbox_adaptorInteractionListerner.OnNoRecordsEvent(mInboxType);
                } else {
                    inbox_adaptorInteractionListerner.RecordsAvailableEvent(mInboxType);
                }
            }

            notifyDataSetChanged();
        }
        catch(Exception ex){

        }
    }

    /**
     * Removes an app's row by package name, following the same single-row rule as UpdateDataItem.
     * The whole list is rebound afterwards even when no row matched.
     */
    public void UI_Delete(String packagename){
        try {
            UserAppWrapper item = UserAppWrapper_Helper.getInstance().GetDBRecordsByPackagename(packagename);

            if(mValues !=null) {
                if (mValues.size() == 1) {

                    for (UserAppWrapper mitem:mValues
                    ) {
                        if(mitem.getPackageName().equalsIgnoreCase(item.getPackageName()))
                        {
                            deleteItem_NoUpdate(mValues.indexOf(mitem));
                            break;
                        }
                    }
                } else {

                    for (UserAppWrapper mitem:mValues
                    ) {

                        if(mitem.getPackageName().equalsIgnoreCase(item.getPackageName()))
                        {
                            deleteItem(mValues.indexOf(mitem));
                            break;
                        }
                    }
                }
            }

            notifyDataSetChanged();
        }
        catch(Exception ex){

        }
    }


    /**
     * Each holder keeps a reference to this adapter, so its click handlers can reach the listener
     * and the inbox type.
     */
    @Override
    public AppInboxWrapperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_smartergroupnotificationwrapper_layout, parent, false);
        AppInboxWrapperViewHolder holder = new AppInboxWrapperViewHolder(view, this.context,this);
        return holder;
    }

    /**
     * Holders are reused, so every field is cleared or set on each bind before new data goes in. A
     * row that should not show is shrunk to 0x0 and left in the list instead of being removed,
     * which keeps positions matching mValues.
     */
    @Override
    public void onBindViewHolder(AppInboxWrapperViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        // The swipe state is reset first, so a reused row does not start with the previous row's
        // swipe offset.
        holder.swipelayout.reset();
        holder.packagename = "";
        if(mValues.get(position)!=null){
            if(mValues.get(position).getPackageName()!=null) {

                holder.packagename = mValues.get(position).getPackageName();
            }
        }

        // A null wrapper or a missing package name leaves packagename empty, and the row is
        // hidden.
        if(holder.packagename.isEmpty()){
            holder.mView.setVisibility(View.GONE);
            holder.mView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
        }
        else {
            try {
                // Clears text left over from the row this holder last showed.
                holder.AppName.setText("");
                holder.AppImage.setVisibility(View.GONE);
                holder.NotificationCount.setText("");
                holder.NotificationTitle.setText("");
                holder.NotificationText.setText("");
                holder.LastValueTime.setText("");
            }
            catch (Exception ex)
            {
                LoggingHelper.LogError(TAG,ex);
            }
            boolean appdeleted = false;
            try {
                holder.AppName.setText(mValues.get(position).getAppName());

                try {
                    // The icon is read from a file in the app's files directory, named from the
                    // package through StringHelper. Picasso loads it in the background and shows
                    // apploading while loading or when loading fails. The PackageManager fallback
                    // below runs only if this call throws straight away.
                    Picasso.get().load(new File(context.getFilesDir(), StringHelper.GetChild_FileSafeNamev2(holder.packagename))).placeholder(R.drawable.apploading).error(R.drawable.apploading).into(holder.AppImage);
                    holder.AppImage.setVisibility(View.VISIBLE);
                    holder.AppImage.invalidate();
                } catch (Exception ex) {
                    try {
                        Drawable drawable = context.getPackageManager().getApplicationIcon(holder.packagename);
                        holder.AppImage.setImageDrawable(drawable);
                        holder.AppImage.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                       ex.printStackTrace();
                    }
                } finally {
                    holder.AppImage.invalidate();
                }

                // 0 active notifications: no count shown, and in Recent the row is removed once
                // this layout is over. 1: no count shown. 2 or more: the count is shown and
                // IsGrouped makes a tap open the app details.
                int noticount = dataStore.GetActiveNotificationCount(holder.packagename);
                if (noticount == 0) {
                    holder.IsGrouped=false;
                    holder.NotificationCount.setText("");
                    holder.NotificationCount.setVisibility(View.GONE);
                    if (mInboxType == InboxType.Recent) {
                        AnimationHelper.collapse(holder.mView, 500);
                        holder.swipelayout.reset();
                        deleteItemAfterLayout(holder.mItem);
                    }

                }
                else if (noticount == 1) {
                    holder.IsGrouped=false;
                    holder.NotificationCount.setText("");
                    holder.NotificationCount.setVisibility(View.GONE);
                } else {
                    holder.IsGrouped=true;
                    holder.NotificationCount.setText(String.valueOf(noticount));
                    holder.NotificationCount.setVisibility(View.VISIBLE);
                }
                holder.NotificationCount.invalidate();


                // The latest stored notification supplies the title, text, time and dismissed
                // flag. When it is null, those fields stay cleared, and in Older the row is hidden
                // further down.
                holder.mLatestObj = dataStore.GetInboxLastRecordsByApp_v2(holder.packagename);
                if (holder.mLatestObj != null) {
                    // The title is shown only when it is non-null and not blank after trimming;
                    // otherwise it is hidden. The text below follows the same rule.
                    if (holder.mLatestObj.getLatestTitle() != null) {
                        if (!holder.mLatestObj.getLatestTitle().trim().isEmpty()) {
                            holder.NotificationTitle.setText(holder.mLatestObj.getLatestTitle());
                            holder.NotificationTitle.setVisibility(View.VISIBLE);
                            holder.NotificationTitle.invalidate();
                        } else {
                            holder.NotificationTitle.setVisibility(View.GONE);
                            holder.NotificationTitle.invalidate();
                        }
                    } else {
                        holder.NotificationTitle.setVisibility(View.GONE);
                        holder.NotificationTitle.invalidate();
                    }

                    if (holder.mLatestObj.getLatestText() != null) {
                        if (!holder.mLatestObj.getLatestText().trim().isEmpty()) {
                            holder.NotificationText.setText(holder.mLatestObj.getLatestText());
                            holder.NotificationText.setVisibility(View.VISIBLE);
                            holder.NotificationText.invalidate();
                        } else {
                            holder.NotificationText.setVisibility(View.GONE);
                            holder.NotificationText.invalidate();
                        }
                    } else {
                        holder.NotificationText.setVisibility(View.GONE);
                        holder.NotificationText.invalidate();
                    }

                    try {
                        // If formatting the time fails, the error is logged and the time stays
                        // empty from the clear above.
                        holder.LastValueTime.setText(DateTimeHelper.getlongtoagoV2(holder.mLatestObj.getLatestTime()));
                    } catch (Exception e) {
                        LoggingHelper.LogError(TAG,e);
                    }

                    try {
                                // A dismissed latest notification takes its row out of Recent the
                                // same way a zero count does. In Older it only greys the title and
                                // text.
                                if (holder.mLatestObj.getIsDismissed() == true) {
                                    if (mInboxType == InboxType.Recent) {
                                        AnimationHelper.collapse(holder.mView, 500);
                                        holder.swipelayout.reset();
                                        deleteItemAfterLayout(holder.mItem);
                                    } else {
                                        holder.NotificationTitle.setTextColor(Color.LTGRAY);
                                        holder.NotificationText.setTextColor(Color.LTGRAY);
                                    }
                                }
                    } catch (Exception e) {
                        LoggingHelper.LogError(TAG,e);
                    }
                }

                // A new listener replaces the previous one on every bind. It captures the
                // bind-time position, which is the index that deleteItem and undo use.
                holder.swipelayout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
                    @Override
                    public void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight) {

                    }

                    @Override
                    public void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight) {
                        // At the swipe clamp, a short snackbar offers undo, which puts deletedObj
                        // back at the captured position. In Recent the row is removed right away.
                        // Older never gets here because swiping is turned off for it below.
                        try {
                            final String pname = holder.packagename;
                            final UserAppWrapper deletedObj = holder.mItem;
                            Snackbar sb=Snackbar.make(holder.mView.getRootView(), R.string.undo_snackbar_text, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.undo_snackbar_action, v -> undo(position, deletedObj)).setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                            sb.addCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar transientBottomBar, int event) {
                                    // DISMISS_EVENT_ACTION means undo was tapped. Any other way
                                    // the snackbar closes, such as timing out or being replaced,
                                    // cancels the app's active notifications in the database.
                                    if (event == Snackbar.Callback.DISMISS_EVENT_ACTION) {
                                    } else {
                                        commitDBChanges(pname);
                                    }
                                }
                            });
                            sb.show();
                            if (mInboxType == InboxType.Recent) {
                                swipeLayout.reset();
                                deleteItem(position);
                            }
                        }
                        catch (Exception ex)
                        {
                            LoggingHelper.LogError(TAG, ex);
                        }
                    }

                    @Override
                    public void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {

                    }

                    @Override
                    public void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {

                    }
                });

                // a failure here is logged but keeps the row visible
                try {
                    // Older rows cannot be swiped. A row with no latest notification is hidden,
                    // and any other row has its text greyed.
                    if (mInboxType == InboxType.Older) {
                        holder.swipelayout.setSwipeEnabled(false);
                        if (holder.mLatestObj == null) {
                            appdeleted = true;
                        } else {
                            holder.NotificationTitle.setTextColor(Color.LTGRAY);
                            holder.NotificationText.setTextColor(Color.LTGRAY);
                        }
                    }
                }
                catch(Exception e)
                {
                    LoggingHelper.LogError(TAG,e);
                }

            }
            catch(Exception e)
            {
                // Any failure while filling the row hides it instead of showing partial data.
                appdeleted = true;
                LoggingHelper.LogError(TAG,e);
            }

            // The row is sized explicitly both ways, because a reused holder may have been shrunk
            // to 0x0 by an earlier bind.
            if (appdeleted) {
                holder.mView.setVisibility(View.GONE);
                holder.mView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
            } else {
                holder.mView.setVisibility(View.VISIBLE);
                holder.mView.setLayoutParams(new RecyclerView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            holder.context = this.context;
        }
    }

    /**
     * Removes a row without telling the listener and without rebinding the rows after it.
     */
    public void hideItem(int pos) {
        mValues.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Replaces the wrapper at a position and rebinds only that row.
     */
    public void modifyItem(int position, UserAppWrapper item)
    {
        mValues.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Removes a row, then rebinds every row from that position on so their stored positions move
     * down by one. The listener is told about an empty list before it gets OnItemDeletedEvent. For
     * example, removing index 0 of a one-row list sends OnNoRecordsEvent, then OnItemDeletedEvent.
     * An invalid index is logged and nothing is reported.
     */
    public void deleteItem(int position) {
        try {
            UserAppWrapper toBeDeleted = mValues.get(position);
            mValues.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mValues.size());

            if (mValues.size() == 0) {
                inbox_adaptorInteractionListerner.OnNoRecordsEvent(mInboxType);
            }

            inbox_adaptorInteractionListerner.OnItemDeletedEvent(toBeDeleted.getPackageName(),mInboxType);
        }
        catch(Exception e)
        {
            LoggingHelper.LogError(TAG,e, true);
        }
    }

    /**
     * Removes the item's row once the current layout is over, as RecyclerView refuses notify calls
     * while it binds a row. Nothing happens if the item has left the list by then.
     */
    private void deleteItemAfterLayout(final UserAppWrapper item) {
        // The removal is posted to the main thread's queue, so it runs after the current layout
        // pass. The index is looked up again at that point because the list may have changed since
        // the bind.
        new Handler(Looper.getMainLooper()).post(() -> {
            int index = mValues != null ? mValues.indexOf(item) : -1;
            if (index >= 0) {
                deleteItem(index);
            }
        });
    }

    /**
     * Same removal as deleteItem, but without listener events, and errors are swallowed silently.
     */
    public void deleteItem_NoUpdate(int position) {
        try {
            mValues.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mValues.size());
        }
        catch(Exception e)
        {

        }
    }

    /**
     * A null mValues makes size() throw, which is reported as zero rows.
     */
    @Override
    public int getItemCount() {
        try {
            return mValues.size();
        }
        catch(Exception e)
        {
            return 0;
        }
    }
    /**
     * The cancellation runs on AsyncTask's executor, off the main thread, so the snackbar callback
     * does not block.
     */
    private void commitDBChanges(String packagename) {
        AsyncTask.execute(() -> UserAppWrapper_Helper.getInstance().Cancel_AppActiveNotifications(packagename));
    }

    /**
     * Undo only restores the row; the database was not changed, because commitDBChanges runs only
     * when the snackbar closes without undo.
     */
    private void undo(int position, UserAppWrapper recordWrapper) {
        addItemAtPosition(position, recordWrapper);
    }

    /**
     * A position past the end of the list throws, and the exception is swallowed, so the item is
     * not re-added.
     */
    public void addItemAtPosition(int position, UserAppWrapper item) {
        try {
            mValues.add(position, item);
            notifyItemInserted(position);
            notifyDataSetChanged();
        } catch(Exception e)
        {
        }
    }

    /**
     * Holds the views of one row and the state set for it at bind time: the item, its latest
     * notification, its package name and IsGrouped. Taps on the card, the layout, the name, the
     * title or the text go to DetermineAction. A tap on the icon opens AppNotifications_Activity.
     */
    public class AppInboxWrapperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public UserAppWrapper mItem;
        public NotificationObject mLatestObj;
        public String packagename;

        public Context context;
        public final View mView;
        public final RelativeLayout mainlayout;
        public final MaterialCardView dash_app_cardview;
        public final TextView AppName;
        public final TextView NotificationTitle;
        public final TextView NotificationText;
        public final TextView NotificationCount;
        public final TextView LastValueTime;
        public final ImageView AppImage;
        public final SwipeLayout swipelayout;

        /**
         * Set during bind, and true only when the app has two or more active notifications.
         */
        public boolean IsGrouped;

        /**
         * Used to reach the adapter's private listener and inbox type from the click handlers.
         */
        public final InboxAppGroupedNotificationListRecyclerViewAdapter parentadapter;


        public AppInboxWrapperViewHolder(View view, Context ctx, final InboxAppGroupedNotificationListRecyclerViewAdapter adapter) {
            super(view);
            mView = view;
            this.context = ctx;
            this.mView.setOnClickListener(showpanelist);
            this.parentadapter=adapter;
            dash_app_cardview = view.findViewById(R.id.dash_app_cardview);
            dash_app_cardview.setOnClickListener(showpanelist);
            mainlayout = view.findViewById(R.id.taskitem_mainlayout);
            mainlayout.setOnClickListener(showpanelist);

            AppName = view.findViewById(R.id.dash_notification_lblname);
            NotificationTitle = view.findViewById(R.id.dash_notification_lblvalue);
            LastValueTime = view.findViewById(R.id.dash_notification_lbltime);
            AppImage = view.findViewById(R.id.dash_notification_img_app);
            AppImage.setOnClickListener(show_appnoti_activity);
            NotificationText= view.findViewById(R.id.dash_notification_lbltext);
            NotificationCount= view.findViewById(R.id.dash_notification_lblnumber);
            swipelayout=view.findViewById(R.id.task_swipe);
            AppName.setOnClickListener(showpanelist);
            NotificationTitle.setOnClickListener(showpanelist);
            NotificationText.setOnClickListener(showpanelist);
            packagename="";
        }

        /**
         * Does the same as showpanelist, which is the listener the constructor attaches to the
         * views.
         */
        @Override
        public void onClick(View view) {
            DetermineAction();
        }

        public void Expand_AppFragmentAction(){
            parentadapter.inbox_adaptorInteractionListerner.OnAppDetailsClickedEvent(mItem.getPackageName());
        }

        /**
         * In Recent, a grouped row opens the app details through the listener. A single
         * notification is removed from the status bar, its PendingIntent is read, the record is
         * archived, and then the intent is sent. If the intent is missing, or any step throws (for
         * example when mLatestObj is null), the app's own launch intent is used. In Older, a tap
         * opens AppNotifications_Activity.
         */
        void DetermineAction(){
             try {
                 if (parentadapter.mInboxType == InboxType.Recent) {
                     if(IsGrouped){
                         Expand_AppFragmentAction();
                     }
                     else{
                         try {
                             JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(mLatestObj.getKey());
                             PendingIntent pendingIntent = NotificationObjectDataStore.GetInstance().GetIntent(mLatestObj.getKey());
                             NotificationObjectDataStore.GetInstance().Archive(mLatestObj.getKey());
                             if (pendingIntent != null) {
                                 pendingIntent.send();
                             } else {
                                 Basic_AppIntent();
                             }
                         } catch (Exception e) {
                             LoggingHelper.LogError(TAG, e, true);
                             Basic_AppIntent();
                         }
                     }
                 } else {
                     GotoAppNotifications();
                 }
             } catch (Exception ex)
             {
                 LoggingHelper.LogError(TAG, ex, true);
             }

        }

        /**
         * getLaunchIntentForPackage returns null for a package with no launcher activity, and in
         * that case nothing is started.
         */
        public void Basic_AppIntent(){
            try {
                Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(mItem.getPackageName());
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                }
            } catch (Exception e) {
                LoggingHelper.LogError(TAG, e, true);
            }
        }

        View.OnClickListener showpanelist=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetermineAction();
            }
        };

        /**
         * Passes the app name and package name under keys taken from string resources.
         * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is not an
         * Activity.
         */
        View.OnClickListener show_appnoti_activity = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(view.getContext(), AppNotifications_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(view.getContext().getString(R.string.code_AppName), mItem.getAppName());
                    intent.putExtra(view.getContext().getString(R.string.code_PackageName), packagename);
                    view.getContext().startActivity(intent);
                }
                catch (Exception e){
                    LoggingHelper.LogError(TAG,e);
                }
            }
        };

        /**
         * Same launch as the icon tap, but it uses the holder's context and the package name from
         * mItem.
         */
        public void GotoAppNotifications() {
            try {
                Intent intent = new Intent(context, AppNotifications_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(context.getString(R.string.code_AppName), mItem.getAppName());
                intent.putExtra(context.getString(R.string.code_PackageName), mItem.getPackageName());
                context.startActivity(intent);
            }
            catch (Exception e){
                LoggingHelper.LogError(TAG,e);
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * The constraint is an app group's name. performFiltering runs on the Filter's worker thread,
     * and publishResults runs on the main thread.
     */
    private class RecordFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() != 0)
            {
                // Filtering always starts from mOriginalValues, so switching groups does not
                // narrow the rows already filtered. For example, a group mapped to [x, y] with
                // full list [x, z, y] gives rows [x, y] and a count of 2. The package names are
                // kept in packagenamelist for later updates.
                AppGroup appGroup = AppGroup_Helper.getInstance().GetDBRecordbyName(constraint.toString());
                packagenamelist = AppGroupMapping_Helper.getInstance().GetPackageNames(appGroup);
                        List<UserAppWrapper> filteredlist = new ArrayList<>();
                        for (UserAppWrapper objitem:mOriginalValues
                             ) {
                            if(packagenamelist.contains(objitem.getPackageName()))
                            {
                                filteredlist.add(objitem);
                            }
                        }
                        filterResults.values = filteredlist;
                        filterResults.count = filteredlist.size();
            }
            else{
                // A null or empty constraint keeps the current rows and leaves packagenamelist
                // unchanged; to show everything again, Reset is used.
                filterResults.values = mValues;
                filterResults.count = mValues.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            try {
                try {
                    mValues = (ArrayList<UserAppWrapper>) results.values;
                }
                catch (NullPointerException npx){

                }
                // The listener learns whether the published rows are empty before the list is
                // redrawn.
                if (mValues != null) {

                    if (mValues.size() == 0) {
                        inbox_adaptorInteractionListerner.OnNoRecordsEvent(mInboxType);
                    } else {
                        inbox_adaptorInteractionListerner.RecordsAvailableEvent(mInboxType);
                    }
                    notifyDataSetChanged();
                }
                // The flag is set after every publish, including one made for an empty constraint.
                InboxAppGroupedNotificationListRecyclerViewAdapter.this.IsGroupFilterVisible = true;
            }
            catch(Exception ex){

            }
        }
    }
}
