/*
 * Lists one app's notification records in a RecyclerView. Each row shows the icon passed in, the
 * latest title and text (hidden when blank), the age, grey text for dismissed items and an expand
 * button that opens a details activity. A swipe takes the row out of the list at once and shows an
 * undo snackbar. The stored change waits until the snackbar goes away without undo: the status-bar
 * entry is cleared, then a right swipe archives the record and a left swipe deletes it. Undo
 * reinserts the item at its old index. Tapping a row goes to the view holder, which clears the
 * status-bar entry, archives the record and opens its pending intent or the app's launch activity.
 */
package com.jalnono.android.Code.Adaptors.Notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.jalnono.android.Activities.Notification.NotificationDetails_Activity;
import com.jalnono.android.Code.Common.Helpers.DateTimeHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Interfaces.UI.On_AppNotificationActivityInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObject;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Enums.InboxType;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.R;

import java.util.List;

import ru.rambler.libs.swipe_layout.SwipeLayout;

public class NotificationGroupedWrapperListRecyclerViewAdapter extends
        RecyclerView.Adapter<NotificationGroupedWrapperListRecyclerViewAdapter.NotificationObjectViewHolder> {
    private static final String TAG = "notapadaptor";
    /**
     * The caller's list, edited in place by every add, set and remove below.
     */
    private final List<NotificationObject> mValues;
    private final On_AppNotificationActivityInteractionListener mListener;
    private final InboxType mInboxType;
    private final Context context;
    /**
     * One icon shared by every row; when null, each row shows the apploading drawable instead.
     */
    private final Drawable appicon;

    public NotificationGroupedWrapperListRecyclerViewAdapter(List<NotificationObject> items, Context context,
                                                             On_AppNotificationActivityInteractionListener listener, Drawable appicon, InboxType inboxType) {
        mValues = items;
        this.context = context;
        mListener = listener;
        this.appicon = appicon;
        mInboxType = inboxType;
    }

    @Override
    public NotificationObjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_notificationgroupedwrapper_layout, parent, false);

        return new NotificationObjectViewHolder(view, context, this);
    }

    @Override
    public void onBindViewHolder(final NotificationObjectViewHolder holder, final int position) {

        // Swipe and expand handlers read holder.mItem when they fire; the swipe handler also uses
        // the bound position.
        holder.mItem = mValues.get(position);

        try {
            if (appicon != null) {
                holder.AppImage.setImageDrawable(appicon);
            } else {
                holder.AppImage.setImageResource(R.drawable.apploading);
                holder.AppImage.invalidate();

            }

            // The title is shown only when it is non-null and not blank after trimming, so a value
            // of spaces hides it. Visibility is set on every path because holders are recycled.
            if (mValues.get(position).getLatestTitle() != null) {
                if (!mValues.get(position).getLatestTitle().trim().isEmpty()) {
                    holder.CollapsedTitle.setText(mValues.get(position).getLatestTitle());
                    holder.CollapsedTitle.setVisibility(View.VISIBLE);
                    holder.CollapsedTitle.invalidate();
                } else {
                    holder.CollapsedTitle.setVisibility(View.GONE);
                    holder.CollapsedTitle.invalidate();
                }

            } else {
                holder.CollapsedTitle.setVisibility(View.GONE);
                holder.CollapsedTitle.invalidate();
            }

            // Same rule as the title: null or blank text hides the view with GONE.
            if (mValues.get(position).getLatestText() != null) {
                if (!mValues.get(position).getLatestText().trim().isEmpty()) {
                    holder.CollapsedText.setText(mValues.get(position).getLatestText());
                    holder.CollapsedText.setVisibility(View.VISIBLE);
                    holder.CollapsedText.invalidate();
                } else {
                    holder.CollapsedText.setVisibility(View.GONE);
                    holder.CollapsedText.invalidate();
                }

            } else {
                holder.CollapsedText.setVisibility(View.GONE);
                holder.CollapsedText.invalidate();
            }


            try {
                // A failed age conversion is logged and leaves the earlier time text.
                holder.CollapsedLastTime.setText(DateTimeHelper.getlongtoagoV2(mValues.get(position).getLatestTime()));
            } catch (Exception e) {
                LoggingHelper.LogError(TAG,e);
            }
            if (holder.mItem.getIsDismissed()) {
                holder.CollapsedTitle.setTextColor(Color.LTGRAY);
                holder.CollapsedText.setTextColor(Color.LTGRAY);
            } else {
                // A recycled row may still show a dismissed item's grey.
                holder.CollapsedTitle.setTextColor(holder.TitleColors);
                holder.CollapsedText.setTextColor(holder.TextColors);
            }

            // Made visible on every bind, so a recycled row always shows the expand button.
            holder.item_Expand.setVisibility(View.VISIBLE);
            holder.item_Expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {


                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                        // Activity. The key and package name are passed as extras, keyed by string
                        // resources.
                        Intent expandviewintent = new Intent(context, NotificationDetails_Activity.class);
                        expandviewintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        expandviewintent.putExtra(context.getString(R.string.code_NotificationKey), holder.mItem.getKey());
                        expandviewintent.putExtra(context.getString(R.string.code_PackageName), holder.mItem.getPackageName());
                        context.startActivity(expandviewintent);

                    } catch (Exception e) {
                        LoggingHelper.LogError(TAG, e);
                    }

                }
            });


            // Replaced on every bind, so the closure always holds this bind's position and holder.
            holder.swipelayout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
                @Override
                public void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight) {
                }

                @Override
                public void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight) {

                    //If right archive, if left delete
                    try {
                        // Uses the position captured at bind time. addtopItem, deleteItem and
                        // addItemAtPosition all rebind the affected rows, which refreshes that
                        // captured value.
                        final NotificationObject removedItem = mValues.get(position);
                        // The undo action calls undo with the same position and item, putting the
                        // row back where it was.
                        Snackbar snackbar = Snackbar
                                .make(holder.mView, R.string.undo_snackbar_text, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.undo_snackbar_action, view -> undo(position, removedItem))
                                .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE);

                        //Want to know when Snackbar goes away
                        snackbar.addCallback(new Snackbar.Callback() {
                            // Any dismissal other than the undo action commits. moveToRight is
                            // negated into commitDBChanges' moveToLeft, so a right swipe (true)
                            // arrives as false and archives.
                            @Override
                            public void onDismissed(Snackbar transientBottomBar, int event) {

                                // if the user clicked UNDO just ignore this event
                                if (event != DISMISS_EVENT_ACTION) {
                                    // NOTE! This part is called not only when the snackbar timed out
                                    //       but also when another snack pops up while an old one is showing
                                    commitDBChanges(removedItem, !moveToRight);

                                }
                            }
                        });

                        snackbar.show();

                        // The row leaves the list immediately, while the store keeps the record
                        // unchanged until the snackbar's dismissal commits it.
                        swipeLayout.reset();
                        deleteItem(position, removedItem);


                    } catch (Exception ex) {

                        LoggingHelper.LogError(TAG, ex, true);
                    }

                }

                @Override
                public void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {

                }

                @Override
                public void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {

                }
            });


        } catch (Exception e) {
            LoggingHelper.LogError(TAG, "Not app list ", e);
        }

        holder.context = context;
    }

    /**
     * Removes without notifying the RecyclerView; the caller must notify it or rebind itself.
     */
    public void hideItem(int index) {
        mValues.remove(index);
    }

    public void modifyItem(int index, NotificationObject item) {
        mValues.set(index, item);
        notifyItemChanged(index);
    }

    public void addtopItem(NotificationObject item) {
        mValues.add(0, item);
        notifyItemInserted(0);
        // Rebinds the shifted rows so swipe listeners capture their new positions.
        notifyItemRangeChanged(0, mValues.size());
    }

    /**
     * Removes the item, then rebinds every row from index onward so their captured positions match
     * the list. For example, with 4 items, deleteItem(1, x) calls notifyItemRangeChanged(1, 3).
     */
    public void deleteItem(int index, NotificationObject removedItem) {
        mValues.remove(index);

        notifyItemRemoved(index);
        notifyItemRangeChanged(index, mValues.size());
        if (mValues.size() == 0) {
            mListener.OnNoRecords_Event("");
        }
        // Fires on every removal, after the empty-state check and before the undo snackbar can
        // commit anything to the store.
        mListener.DismissNotification_Event(removedItem);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    // Puts a swiped item back into the list
    private void undo(int position, NotificationObject removedItem) {
        // Reinserts at the old index; the listener then refreshes that package's details.
        addItemAtPosition(position, removedItem);

        mListener.UpdatePackageDetails_Event(removedItem.getPackageName());
    }

    // Dismisses the status bar notification, then archives the object after a right swipe or deletes it after a left swipe
    private void commitDBChanges(NotificationObject removedItem, boolean moveToLeft) {

        // The key is read before the store changes. A service failure is only logged, and the
        // archive or delete still runs.
        String notificationkey = removedItem.getKey();
        try {
            JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(notificationkey);
        } catch (Exception e) {
            LoggingHelper.LogError(e);
        }

        if (!moveToLeft) { //Swiped right (Archive)
            // Marks the object archived, then saves it so the change is stored.
            removedItem.archive();
            NotificationObjectDataStore.GetInstance().Save(removedItem);
        } else { //Swiped left (Delete)
            // The package name is taken before Delete, so the helper's check can still run on it
            // after the record is gone.
            String packagetocompare = removedItem.getPackageName();
            NotificationObjectDataStore.GetInstance().Delete(removedItem);
            UserAppWrapper_Helper.getInstance().CheckLastRecievedOnPackagename(packagetocompare);
        }

    }

    public void addItemAtPosition(int position, NotificationObject removedItem) {

        // ArrayList.add throws for an index beyond the current size; that exception is swallowed
        // and the list stays as it was.
        try {
            mValues.add(position, removedItem);
            notifyItemInserted(position);
            // Rebinds every row so each swipe listener picks up its shifted position.
            notifyDataSetChanged();
        } catch (Exception ex) {

        }

    }

    /**
     * Holds one row's views, its current item and the layout's original text colours. Taps on the
     * title, the text or the row all lead to Tap.
     */
    public class NotificationObjectViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public final View mView;

        public final TextView CollapsedTitle;
        public final TextView CollapsedText;
        public final TextView CollapsedLastTime;
        // The layout's own text colours, which a dismissed item's grey replaces.
        public final ColorStateList TitleColors, TextColors;

        public final SwipeLayout swipelayout;
        public final LinearLayout deletelayout;

        public final ImageView item_Expand;
        public final ImageView AppImage;
        public final NotificationGroupedWrapperListRecyclerViewAdapter adapter;
        public NotificationObject mItem;
        public Context context;

        /**
         * Shared by the title, the text and the root view, so a tap anywhere on the row calls Tap.
         */
        View.OnClickListener showpanelist = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tap();
            }
        };

        public NotificationObjectViewHolder(View view, Context context, NotificationGroupedWrapperListRecyclerViewAdapter adapter) {
            super(view);
            mView = view;
            this.context = context;
            // Replaced below by showpanelist; both call Tap.
            this.mView.setOnClickListener(this);
            this.adapter = adapter;

            CollapsedTitle = view.findViewById(R.id.dash_notification_lbltitle);
            CollapsedText = view.findViewById(R.id.dash_notification_lbltext);

            CollapsedLastTime = view.findViewById(R.id.dash_notification_lbltime);
            // Read before any grey is set, so they restore the layout colours for items that are
            // not dismissed.
            TitleColors = CollapsedTitle.getTextColors();
            TextColors = CollapsedText.getTextColors();
            item_Expand = view.findViewById(R.id.dash_notification_imgbtn_expand);

            swipelayout = view.findViewById(R.id.task_swipe);
            AppImage = view.findViewById(R.id.dash_notification_img_app);
            deletelayout = view.findViewById(R.id.listitem_notification_Deletelayout);

            CollapsedTitle.setOnClickListener(showpanelist);
            CollapsedText.setOnClickListener(showpanelist);
            mView.setOnClickListener(showpanelist);
        }

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public void onClick(View v) {
            Tap();
        }

        /**
         * Clears the status-bar entry and archives the record by key. It then sends the stored
         * PendingIntent, or starts the app's launch activity when none is stored. A failure
         * anywhere, including a cancelled intent or a missing launch activity, goes to the catch,
         * which starts the launch activity only if one exists.
         */
        public void Tap() {
            try {
                JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(mItem.getKey());
                PendingIntent pendingintent = NotificationObjectDataStore
                        .GetInstance().GetIntent(mItem.getKey());

                if (pendingintent != null) {
                    NotificationObjectDataStore.GetInstance().Archive(mItem.getKey());
                    pendingintent.send();
                } else {
                    NotificationObjectDataStore.GetInstance().Archive(mItem.getKey());
                    Intent notificationintent = context.getPackageManager()
                            .getLaunchIntentForPackage(mItem.getPackageName());
                    context.startActivity(notificationintent);
                }
            } catch (Exception ex) {
                Intent notificationintent = context.getPackageManager()
                        .getLaunchIntentForPackage(mItem.getPackageName());
                if (notificationintent != null) { //We found the activity now start the activity

                    context.startActivity(notificationintent);
                }
            }

        }
    }
}
