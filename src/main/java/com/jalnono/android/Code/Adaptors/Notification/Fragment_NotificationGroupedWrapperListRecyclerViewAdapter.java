/*
 * Shows a list of grouped notifications in a RecyclerView and handles the user's actions on each
 * row. Each row shows an app icon, the latest title, text and relative time. The expand arrow
 * opens a details activity, and a tap opens the notification's PendingIntent or the app's launch
 * intent. Swiping a row removes it from the list at once and shows an undo Snackbar; the database
 * change is made only if that Snackbar closes without undo. The adapter edits the list it was
 * given in place and reports count, package and empty-list changes to the listener.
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

import com.google.android.material.snackbar.Snackbar;
import com.jalnono.android.Activities.Notification.NotificationDetails_Activity;
import com.jalnono.android.Code.Common.Helpers.DateTimeHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Interfaces.UI.On_GenericActiveNotificationFragmentListInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObject;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.R;

import java.util.List;

import ru.rambler.libs.swipe_layout.SwipeLayout;

/**
 * {@link RecyclerView.Adapter} that can display a {@link NotificationObject}.
 */
public class Fragment_NotificationGroupedWrapperListRecyclerViewAdapter extends RecyclerView.Adapter<Fragment_NotificationGroupedWrapperListRecyclerViewAdapter.NotificationObjectViewHolder> {

    /**
     * The caller's list object itself is stored, so every add and remove here also changes the
     * caller's list.
     */
    private final List<NotificationObject> mValues;
    private final Context context;
    private final On_GenericActiveNotificationFragmentListInteractionListener mListener;
    /**
     * One drawable shared by every row; when null, rows show the loading placeholder instead.
     */
    private final Drawable appicon;


    public Fragment_NotificationGroupedWrapperListRecyclerViewAdapter(List<NotificationObject> notificationObjects, Context context, On_GenericActiveNotificationFragmentListInteractionListener listener, Drawable drawable) {
        mValues = notificationObjects;
        this.context = context;
        mListener = listener;
        appicon = drawable;

    }

    @Override
    public NotificationObjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_notificationgroupedwrapper_layout, parent, false);

        // Gives the holder the adapter's context rather than the parent's, so taps and launches
        // use the context passed to the constructor.
        return new NotificationObjectViewHolder(view, context, this);
    }

    //gets fired when a user chooses to undo a dismiss
    private void undo(int position, NotificationObject notificationobject) {
        // Clears the dismissed flag on every inner notification and saves the object before
        // re-inserting it. The count and package-details callbacks then see the restored state.
        for (DbObjectInterface notification : notificationobject.mNotifications) {
            notification.setIsDismissed(false);
        }
        NotificationObjectDataStore.GetInstance().Save(notificationobject);
        addItemAtPosition(position, notificationobject);
        mListener.Data_UpdateCount();
        mListener.UpdatePackageDetails_Event(notificationobject.getPackageName());
    }


    @Override
    public void onBindViewHolder(final NotificationObjectViewHolder holder, final int position) {


        // Set first, so the click handlers below read the item bound to this holder now and not
        // one from an earlier bind.
        holder.mItem = mValues.get(position);

        try {

            //set image
            if (appicon != null) {

                holder.AppImage.setImageDrawable(appicon);

            } else {

                // Placeholder image used when no shared icon was supplied.
                holder.AppImage.setImageResource(R.drawable.apploading);
                holder.AppImage.invalidate();

            }


            //collapsed title display
            if (mValues.get(position).getLatestTitle() != null) {

                // The title is shown only when it is non-null and non-empty; otherwise it is set
                // to GONE so the row collapses its space.
                if (!mValues.get(position).getLatestTitle().isEmpty()) {
                    holder.CollapsedTitle.setText(mValues.get(position).getLatestTitle());
                    holder.CollapsedTitle.setVisibility(View.VISIBLE);

                } else {
                    holder.CollapsedTitle.setVisibility(View.GONE);
                    holder.CollapsedTitle.invalidate();
                }

            } else {
                holder.CollapsedTitle.setVisibility(View.GONE);
                holder.CollapsedTitle.invalidate();
            }

            //collapsed description display
            if (mValues.get(position).getLatestText() != null) {

                // Same rule as the title: null or empty text hides the view.
                if (!mValues.get(position).getLatestText().isEmpty()) {
                    holder.CollapsedText.setText(mValues.get(position).getLatestText());
                    holder.CollapsedText.setVisibility(View.VISIBLE);

                } else {
                    holder.CollapsedText.setVisibility(View.GONE);
                    holder.CollapsedText.invalidate();
                }

            } else {
                holder.CollapsedText.setVisibility(View.GONE);
                holder.CollapsedText.invalidate();
            }


            ///////////////set time
            try {
                // Wrapped on its own so that a bad timestamp only skips the time label and the
                // rest of the row still binds.
                holder.CollapsedLastTime.setText(DateTimeHelper.getlongtoagoV2(mValues.get(position).getLatestTime()));
            } catch (Exception e) {
                LoggingHelper.LogError(e);
            }


            //set colors
            if (mValues.get(position).getIsDismissed()) {
                holder.CollapsedTitle.setTextColor(Color.LTGRAY);
                holder.CollapsedText.setTextColor(Color.LTGRAY);

            } else {
                // A recycled row may still show a dismissed item's grey.
                holder.CollapsedTitle.setTextColor(holder.TitleColors);
                holder.CollapsedText.setTextColor(holder.TextColors);
            }


            ////////////////////////////show the expand arrow/////////////////////////////
            holder.item_Expand.setVisibility(View.VISIBLE);
            // The listener is set again on each bind and reads holder.mItem, so it always opens
            // the item currently shown in this row.
            holder.item_Expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent notificationDetailsActivityIntent = new Intent(context, NotificationDetails_Activity.class);
                        // NEW_TASK lets startActivity work even when the context is not an
                        // Activity.
                        notificationDetailsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        notificationDetailsActivityIntent.putExtra(context.getString(R.string.code_NotificationKey), holder.mItem.getKey());
                        notificationDetailsActivityIntent.putExtra(context.getString(R.string.code_PackageName), holder.mItem.getPackageName());
                        context.startActivity(notificationDetailsActivityIntent);
                        // The listener is told to close only after the details activity has been
                        // started.
                        mListener.Close_Event();
                    } catch (Exception e) {
                        LoggingHelper.LogError(e);
                    }

                }
            });

            holder.swipelayout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
                @Override
                public void onBeginSwipe(final SwipeLayout swipeLayout, boolean moveToRight) {
                }

                @Override
                public void onSwipeClampReached(final SwipeLayout swipeLayout, boolean moveToRight) {
                    try {
                        // The item is read before deleteItem removes it, so undo and the later
                        // commit both act on this exact object.
                        final NotificationObject item = mValues.get(position);

                        Snackbar snackbar = Snackbar
                                .make(swipeLayout.getRootView(), R.string.undo_snackbar_text, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.undo_snackbar_action, view -> undo(position, item))
                                .setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);

                        snackbar.addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                // DISMISS_EVENT_ACTION means the user pressed undo, which has
                                // already restored the item, so nothing is committed. A timeout, a
                                // swipe-away or a replacing Snackbar all commit. The swipe
                                // direction is inverted: a swipe to the right passes isleft false,
                                // which archives; a swipe to the left passes true, which deletes.
                                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                                    //commit the dismissal to the database
                                    commitDBChanges(item, !moveToRight);


                                }
                            }
                        });

                        snackbar.show();
                        // The swipe layout is reset so the recycled row view is not left in its
                        // swiped-open state.
                        swipeLayout.reset();
                        // The row leaves the list at once, while the database change waits for the
                        // Snackbar to close.
                        deleteItem(position, item.getPackageName());


                    } catch (Exception e) {
                        LoggingHelper.LogError("", e, true);
                    }

                }

                @Override
                public void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {

                }

                @Override
                public void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight) {

                }
            });

        } catch (Exception ex) {
            // Any failure while binding is logged, and the holder still gets its context below.
            LoggingHelper.LogError("Error", "Not app list ", ex);
        }


        holder.context = context;


    }

    /**
     * Removes from the list without notifying the RecyclerView. An out-of-range index throws, and
     * the empty catch ignores it.
     */
    public void hideItem(int index) {

        try {
            mValues.remove(index);
        } catch (Exception e) {

        }

    }

    /**
     * First asks the running service to dismiss the status-bar notification by key. If that fails,
     * it is logged and the database is still updated.
     */
    private void commitDBChanges(NotificationObject item, boolean isleft) {

        String key = item.getKey();
        try {
            JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(key);

        } catch (Exception e) {

            LoggingHelper.LogError(e);
        }


        //update database
        NotificationObjectDataStore dataStore = NotificationObjectDataStore.GetInstance();
        // Not left: the item is archived and kept. Left: the item is deleted, and the package's
        // last-received record is checked again.
        if (!isleft) {
            item.archive();
            dataStore.Save(item);

        } else {
            // The package name is read before Delete so it is still available for the check that
            // follows.
            String name = item.getPackageName();
            dataStore.Delete(item);
            UserAppWrapper_Helper.getInstance().CheckLastRecievedOnPackagename(name);

        }
    }

    /**
     * A position outside 0..size throws IndexOutOfBoundsException, which is ignored here, so the
     * list is left unchanged.
     */
    public void addItemAtPosition(int position, NotificationObject item) {

        try {

            mValues.add(position, item);
            notifyItemInserted(position);
            notifyDataSetChanged();

        } catch (Exception e) {

        }


    }

    /**
     * Replaces the item in place and rebinds only that row. A bad position is ignored.
     */
    public void modifyItem(int position, NotificationObject item) {
        try {
            mValues.set(position, item);
            notifyItemChanged(position);

        } catch (Exception e) {

        }


    }

    /**
     * Removes by position and notifies the listener about the package; the listener also hears
     * when the list becomes empty.
     */
    public void deleteItem(int position, String packagename) {
        try {
            mValues.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows after the removed one, so the positions captured by their swipe
            // handlers move down by one.
            notifyItemRangeChanged(position, mValues.size());
            mListener.UpdatePackageDetails_Event(packagename);

            // Called once the last row is gone, so the host can react to an empty group for this
            // package.
            if (mValues.size() == 0) {
                mListener.OnNoRecords_Event(packagename);
            }
        } catch (Exception e) {

        }


    }

    /**
     * Finds the first item whose key matches by a linear scan. If no item matches, it returns
     * without notifying anything.
     */
    public void deleteItem(String key, String packagename) {
        try {
            int index = -1;
            int current = 0;


            for (NotificationObject notificationObject : mValues) {

                // An item with a null key would throw here; the empty catch below ignores that.
                if (notificationObject.getKey().equals(key)) {
                    index = current;
                    break;

                }

                current++;
            }

            if (index == -1) {
                return;

            }

            mValues.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, mValues.size());
            mListener.UpdatePackageDetails_Event(packagename);

            if (mValues.size() == 0) {
                mListener.OnNoRecords_Event(packagename);
            }
        } catch (Exception e) {

        }


    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of throwing if the list cannot be read.
        try {


            return mValues.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Holds one row's views and opens the bound notification when the row is tapped.
     */
    public class NotificationObjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //region properties

        public final View mView;

        public Context context;
        public final Fragment_NotificationGroupedWrapperListRecyclerViewAdapter adapter;
        public final TextView CollapsedTitle;
        public final TextView CollapsedText;
        public final TextView CollapsedLastTime;
        // The layout's own text colours, which a dismissed item's grey replaces.
        public final ColorStateList TitleColors, TextColors;
        public final ImageView item_Expand;

        public final ImageView AppImage;

        public final SwipeLayout swipelayout;

        public NotificationObject mItem;

        public final LinearLayout deletelayout;

        //////////////////opens the notification when tapped /////////////////////////
        View.OnClickListener showpanelist = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tap();
            }
        };

        //endregion

        //region constructor

        public NotificationObjectViewHolder(View view, Context c, Fragment_NotificationGroupedWrapperListRecyclerViewAdapter adapter) {
            super(view);
            mView = view;
            context = c;

            mView.setOnClickListener(this);
            this.adapter = adapter;
            CollapsedTitle = mView.findViewById(R.id.dash_notification_lbltitle);
            CollapsedText = mView.findViewById(R.id.dash_notification_lbltext);
            CollapsedLastTime = mView.findViewById(R.id.dash_notification_lbltime);
            // Captured at creation, before any bind can grey the text, so the undimmed colours can
            // be restored.
            TitleColors = CollapsedTitle.getTextColors();
            TextColors = CollapsedText.getTextColors();

            item_Expand = mView.findViewById(R.id.dash_notification_imgbtn_expand);
            AppImage = mView.findViewById(R.id.dash_notification_img_app);


            swipelayout = view.findViewById(R.id.task_swipe);
            deletelayout = view.findViewById(R.id.listitem_notification_Deletelayout);

            //listener for the text part when you tap it
            CollapsedTitle.setOnClickListener(showpanelist);
            CollapsedText.setOnClickListener(showpanelist);
            // This replaces the holder itself as the row's click listener; both listeners call
            // Tap.
            mView.setOnClickListener(showpanelist);

        }

        //endregion

        @Override
        public void onClick(View v) {
            Tap();
        }

        /**
         * Dismisses through the listener first, then looks up the stored PendingIntent by key.
         * When there is one, the item is archived and the intent sent. Otherwise the item is
         * archived and the package's launch activity is started.
         */
        public void Tap() {
            try {
                mListener.DismissNotification_Event(mItem.getKey());
                PendingIntent pendingIntent = NotificationObjectDataStore.GetInstance().GetIntent(mItem.getKey());

                if (pendingIntent != null) {
                    NotificationObjectDataStore.GetInstance().Archive(mItem.getKey());
                    pendingIntent.send();

                } else {
                    NotificationObjectDataStore.GetInstance().Archive(mItem.getKey());
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(mItem.getPackageName());
                    context.startActivity(launchIntent);
                }
            }catch(Exception e){

                //may be a system notification, in which case no launch intent can be opened
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(mItem.getPackageName());
                // Only starts the fallback launch intent when the package has one.
                if(launchIntent!=null){
                    context.startActivity(launchIntent);
                }

            } finally {

                // Runs on success and on failure, so a tapped row always leaves the list.
                deleteItem(mItem.getKey(), mItem.getPackageName());
            }
        }

        @Override
        public String toString() {
            // Uses the default ViewHolder description, with no row-specific text added.
            return super.toString();
        }
    }
}
