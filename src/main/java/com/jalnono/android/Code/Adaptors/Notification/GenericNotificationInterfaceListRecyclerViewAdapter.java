/*
 * Shows notification records in a RecyclerView, one row each with an app icon, app name, title,
 * text and age, with dismissed items drawn in light grey. Binding fills a row from the shared list
 * and installs a swipe listener. A right swipe marks the record dismissed in the notification data
 * store and a left swipe deletes it; both ask the running service, on a background thread, to
 * clear the status-bar entry, then collapse the row and remove it through deleteItem. deleteItem
 * notifies the adapter and tells the listener to refresh package details, and to show its empty
 * state when nothing is left. Tapping a row goes to the view holder, which clears the status-bar
 * entry, archives the record and opens its stored pending intent or the app's launch activity.
 */
package com.jalnono.android.Code.Adaptors.Notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.Code.Common.Helpers.DateTimeHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.StringHelper;
import com.jalnono.android.Code.Helpers.AnimationHelper;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Interfaces.UI.On_GenericActiveNotificationFragmentListInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import ru.rambler.libs.swipe_layout.SwipeLayout;

public class GenericNotificationInterfaceListRecyclerViewAdapter extends
        RecyclerView.Adapter<GenericNotificationInterfaceListRecyclerViewAdapter.NotificationObjectViewHolder> {
    /**
     * Shared data-store singleton, fetched once in the constructor and used only by the swipe
     * handler.
     */
    NotificationObjectDataStore dataStore;
    /**
     * The caller's list, held rather than copied, so every add, set and remove here also changes
     * the caller's list; positions given to the methods below index it directly.
     */
    private final List<DbObjectInterface> mValues;
    private final On_GenericActiveNotificationFragmentListInteractionListener mListener;
    private Context context;

    public GenericNotificationInterfaceListRecyclerViewAdapter(List<DbObjectInterface> items, Context context, On_GenericActiveNotificationFragmentListInteractionListener listener) {
        mValues = items;
        this.context = context;
        mListener = listener;
        this.dataStore = NotificationObjectDataStore.GetInstance();

    }

    @Override
    public NotificationObjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_notificationinterface_layout, parent, false);

        return new NotificationObjectViewHolder(view, context, this);
    }

    @Override
    public void onBindViewHolder(final NotificationObjectViewHolder holder, final int position) {

        // Set first because the swipe and tap handlers read holder.mItem when the event fires, so
        // they act on whatever item the holder shows at that moment.
        holder.mItem = mValues.get(position);

        // Any failure while binding is logged and leaves the row partly filled; holder.context is
        // still assigned after it.
        try {

            try {
                // Loads a cached icon file from the app's files directory, named from the package
                // name by StringHelper. Picasso loads asynchronously and shows appiconwarning
                // while loading and on load failure, so the catch below only sees exceptions
                // thrown while building the request.
                Picasso.get().load(new File(context.getFilesDir(), StringHelper.GetChild_FileSafeNamev2(mValues.get(position).getPackageName())))
                        .placeholder(R.drawable.appiconwarning)
                        .error(R.drawable.appiconwarning)
                        .into(holder.AppImage);

                holder.AppImage.setVisibility(View.VISIBLE);
                holder.AppImage.invalidate();
            } catch (Exception iconcheckexception) {
                try {
                    // Falls back to the installed app's icon; if that also fails, the first
                    // exception is printed and the image is left as it was.
                    Drawable d = context.getPackageManager().getApplicationIcon(mValues.get(position).getPackageName());
                    holder.AppImage.setImageDrawable(d);
                    holder.AppImage.setVisibility(View.VISIBLE);
                    holder.AppImage.invalidate();
                } catch (Exception e) {
                    iconcheckexception.printStackTrace();
                }
            }

            holder.AppName.setText(mValues.get(position).getAppName());

            // Cleared first so a recycled row never keeps the previous item's title or text.
            holder.NotificationTitle.setText("");
            holder.NotificationText.setText("");
            if (mValues.get(position).getTitle() != null) {
                holder.NotificationTitle.setText(mValues.get(position).getTitle());
            }

            if (mValues.get(position).getNotificationText() != null) {
                holder.NotificationText.setText(mValues.get(position).getNotificationText());
            }

            try {
                // If the age conversion throws, the error is logged and the time label keeps its
                // earlier text.
                holder.LastValueTime.setText(DateTimeHelper.getlongtoagoV2(mValues.get(position).getReceivedOn()));
            } catch (Exception e) {
                LoggingHelper.LogError(e);
            }
            if (holder.mItem.getIsDismissed()) {
                holder.NotificationTitle.setTextColor(Color.LTGRAY);
                holder.NotificationText.setTextColor(Color.LTGRAY);
            } else {
                // A recycled row may still show a dismissed item's grey.
                holder.NotificationTitle.setTextColor(holder.TitleColors);
                holder.NotificationText.setTextColor(holder.TextColors);
            }

            // The listener is replaced on every bind, so a recycled row only ever reacts for its
            // current item.
            holder.swipelayout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
                @Override
                public void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight) {
                }

                @Override
                public void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight) {
                    //If right then dimsiss nofitication else delete
                    try {


                        // moveToRight true keeps the record in the store but marks it dismissed;
                        // either way the row leaves this list below.
                        if (moveToRight) {

                            dataStore.DismissNotificationStatus(holder.mItem);
                            // The service call runs on AsyncTask's background executor. The store
                            // has already been updated, so a failure here is only logged.
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(holder.mItem.getKey());
                                    } catch (Exception e) {
                                        LoggingHelper.LogError(e);
                                    }
                                }
                            });

                        } else {
                            dataStore.Delete(holder.mItem);


                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(holder.mItem.getKey());
                                    } catch (Exception e) {
                                        LoggingHelper.LogError(e);
                                    }
                                }
                            });

                            // After the delete, runs the app-wrapper helper's check for this
                            // package name.
                            UserAppWrapper_Helper.getInstance().CheckLastRecievedOnPackagename(holder.mItem.getPackageName());

                        }

                        // Closes the swiped row, plays a 500 ms collapse, then removes the item by
                        // identity and has the listener update its count from the new list size.
                        swipeLayout.reset();
                        AnimationHelper.collapse(holder.mView, 500);
                        deleteItem(holder.mItem);
                        mListener.Data_UpdateCount();
                    } catch (Exception ex) {
                        LoggingHelper.LogError(ex);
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
            LoggingHelper.LogError("Error", "Not app list ", e);
        }

        holder.context = context;
    }

    /**
     * Removes without any notify call, so the RecyclerView is not told; the caller must notify it
     * or rebind the list itself.
     */
    public void hideItem(int position) {
        mValues.remove(position);
    }

    public void modifyItem(int position, DbObjectInterface item) {
        mValues.set(position, item);
        notifyItemChanged(position);
    }

    public void addtopItem(DbObjectInterface item) {
        mValues.add(0, item);
        notifyItemInserted(0);
    }

    /**
     * An index outside the list makes remove throw IndexOutOfBoundsException. Package lookup
     * failures leave the name empty. For example, with 3 items, deleteItem(1) removes index 1 and
     * calls notifyItemRangeChanged(1, 2) so the rows after it rebind.
     */
    public void deleteItem(int position) {
        String packageNamePass = "";
        try {
            packageNamePass = mValues.get(position).getPackageName();
        } catch (Exception e) {
        }

        mValues.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mValues.size());
        mListener.UpdatePackageDetails_Event(packageNamePass);
        // The empty-state event fires only after the last item is removed, and after the
        // package-details event.
        if (mValues.size() == 0) {
            mListener.OnNoRecords_Event("");
        }
    }

    public void deleteItem(DbObjectInterface item) {

        // indexOf uses equals and returns the first match, or -1 when the item is absent, in which
        // case remove throws; the swipe handler catches and logs that.
        int position = mValues.indexOf(item);

        mValues.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mValues.size());
        mListener.UpdatePackageDetails_Event(item.getPackageName());

        if (mValues.size() == 0) {
            mListener.OnNoRecords_Event("");
        }

    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds one row's views and its current item. Taps on the title, the text or the row itself
     * all lead to Tap.
     */
    public class NotificationObjectViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public final View mView;
        public final TextView AppName;
        public final TextView NotificationTitle;
        public final TextView NotificationText;
        public final TextView LastValueTime;
        public final SwipeLayout swipelayout;
        public final LinearLayout deletelayout;
        public final ImageView AppImage;
        public final GenericNotificationInterfaceListRecyclerViewAdapter adapter;
        // The layout's own text colours, which a dismissed item's grey replaces.
        public final ColorStateList TitleColors, TextColors;
        public DbObjectInterface mItem;
        public Context context;
        /**
         * One shared listener for the title, the text and the root view, each routed to Tap.
         */
        View.OnClickListener showpanelist = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tap();
            }
        };

        public NotificationObjectViewHolder(View view, Context context, GenericNotificationInterfaceListRecyclerViewAdapter adapter) {
            super(view);
            mView = view;
            this.context = context;
            // Replaced below by showpanelist; both listeners call Tap, so the result is the same.
            this.mView.setOnClickListener(this);
            this.adapter = adapter;

            AppName = view.findViewById(R.id.dash_notification_lblname);
            NotificationTitle = view.findViewById(R.id.dash_notification_lblvalue);
            LastValueTime = view.findViewById(R.id.dash_notification_lbltime);
            NotificationText = view.findViewById(R.id.dash_notification_lbltext);
            // Captured once at construction, before any grey is applied, so these are the layout's
            // own colours for the un-dismissed case.
            TitleColors = NotificationTitle.getTextColors();
            TextColors = NotificationText.getTextColors();
            AppImage = view.findViewById(R.id.dash_notification_img_app);

            swipelayout = view.findViewById(R.id.task_swipe);
            deletelayout = view.findViewById(R.id.listitem_notification_Deletelayout);


            NotificationTitle.setOnClickListener(showpanelist);
            NotificationText.setOnClickListener(showpanelist);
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
         * Clears the status-bar entry, looks up the stored PendingIntent by key and archives the
         * record. It then sends the intent, or starts the app's launch activity when no intent is
         * stored. Any exception, from the service, a cancelled intent or a failed launch, falls to
         * the catch, which starts the launch activity when the package has one.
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
                    // A package with no launch intent yields null here, so startActivity throws;
                    // the catch then finds null again and starts nothing.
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
