package com.jalnono.android.Code.Adaptors.Notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jalnono.android.Activities.Notification.NotificationDetails_Activity;
import com.jalnono.android.Code.Common.Helpers.DateTimeHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.StringHelper;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Interfaces.UI.On_GenericActiveNotificationFragmentListInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObject;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.rambler.libs.swipe_layout.SwipeLayout;

/**
 * Lists notification threads of several apps, each row with its own app's icon. getFilter().filter
 * takes an app category (such as "SHOPPING") and keeps the rows of the apps in that category;
 * Reset shows all rows again. A swipe removes the row at once and shows an undo snackbar; the store
 * changes only when the snackbar goes away without its action being used.
 */
public class GenericNotificationGroupedWrapperListRecyclerViewAdapter extends
        RecyclerView.Adapter<GenericNotificationGroupedWrapperListRecyclerViewAdapter.NotificationObjectViewHolder>
        implements Filterable {

    private static final String TAG = "genericgroupedadaptor";
    /**
     * The list passed to the constructor, kept as is: removals change the caller's list too.
     * mValues holds the rows shown, which the filter narrows.
     */
    private final List<NotificationObject> mAllValues;
    private final List<NotificationObject> mValues;
    private final Context context;
    private final On_GenericActiveNotificationFragmentListInteractionListener mListener;

    public GenericNotificationGroupedWrapperListRecyclerViewAdapter(List<NotificationObject> notificationObjects, Context context, On_GenericActiveNotificationFragmentListInteractionListener listener) {
        mAllValues = notificationObjects;
        mValues = new ArrayList<>(notificationObjects);
        this.context = context;
        mListener = listener;
    }

    @Override
    public NotificationObjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_notificationgroupedwrapper_layout, parent, false);

        return new NotificationObjectViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final NotificationObjectViewHolder holder, final int position) {

        holder.mItem = mValues.get(position);

        try {
            // The app's icon is the file saved under its package name; the warning icon shows
            // while loading and when there is none.
            Picasso.get().load(new File(context.getFilesDir(), StringHelper.GetChild_FileSafeNamev2(holder.mItem.getPackageName())))
                    .placeholder(R.drawable.appiconwarning)
                    .error(R.drawable.appiconwarning)
                    .into(holder.AppImage);

            bindText(holder.CollapsedTitle, holder.mItem.getLatestTitle());
            bindText(holder.CollapsedText, holder.mItem.getLatestText());

            try {
                holder.CollapsedLastTime.setText(DateTimeHelper.getlongtoagoV2(holder.mItem.getLatestTime()));
            } catch (Exception e) {
                LoggingHelper.LogError(TAG, e);
            }

            if (holder.mItem.getIsDismissed()) {
                holder.CollapsedTitle.setTextColor(Color.LTGRAY);
                holder.CollapsedText.setTextColor(Color.LTGRAY);
            }

            holder.item_Expand.setVisibility(View.VISIBLE);
            holder.item_Expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent notificationDetailsActivityIntent = new Intent(context, NotificationDetails_Activity.class);
                        notificationDetailsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        notificationDetailsActivityIntent.putExtra(context.getString(R.string.code_NotificationKey), holder.mItem.getKey());
                        notificationDetailsActivityIntent.putExtra(context.getString(R.string.code_PackageName), holder.mItem.getPackageName());
                        context.startActivity(notificationDetailsActivityIntent);
                        mListener.Close_Event();
                    } catch (Exception e) {
                        LoggingHelper.LogError(TAG, e);
                    }
                }
            });

            holder.swipelayout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
                @Override
                public void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight) {
                }

                @Override
                public void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight) {
                    try {
                        final NotificationObject item = holder.mItem;
                        final int shownIndex = mValues.indexOf(item);
                        final int allIndex = mAllValues.indexOf(item);

                        Snackbar snackbar = Snackbar
                                .make(swipeLayout.getRootView(), R.string.undo_snackbar_text, Snackbar.LENGTH_SHORT)
                                .setAction(R.string.undo_snackbar_action, view -> undo(shownIndex, allIndex, item))
                                .setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);

                        snackbar.addCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                                    // Right archives, left deletes.
                                    commitDBChanges(item, !moveToRight);
                                }
                            }
                        });

                        snackbar.show();
                        swipeLayout.reset();
                        deleteItem(item.getKey(), item.getPackageName());
                    } catch (Exception e) {
                        LoggingHelper.LogError(TAG, e, true);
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
            LoggingHelper.LogError(TAG, "Not app list ", ex);
        }

        holder.context = context;
    }

    /**
     * Hides the view when the text is null or blank.
     */
    private void bindText(TextView view, String text) {
        if (text != null && !text.trim().isEmpty()) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    //gets fired when a user chooses to undo a dismiss
    private void undo(int shownIndex, int allIndex, NotificationObject notificationobject) {
        for (DbObjectInterface notification : notificationobject.mNotifications) {
            notification.setIsDismissed(false);
        }
        NotificationObjectDataStore.GetInstance().Save(notificationobject);
        mAllValues.add(Math.max(0, Math.min(allIndex, mAllValues.size())), notificationobject);
        mValues.add(Math.max(0, Math.min(shownIndex, mValues.size())), notificationobject);
        notifyDataSetChanged();
        mListener.Data_UpdateCount();
        mListener.UpdatePackageDetails_Event(notificationobject.getPackageName());
    }

    /**
     * Clears the status bar entry, then archives (isleft false) or deletes the thread in the store.
     */
    private void commitDBChanges(NotificationObject item, boolean isleft) {
        try {
            JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(item.getKey());
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e);
        }

        NotificationObjectDataStore dataStore = NotificationObjectDataStore.GetInstance();
        if (!isleft) {
            item.archive();
            dataStore.Save(item);
        } else {
            String name = item.getPackageName();
            dataStore.Delete(item);
            UserAppWrapper_Helper.getInstance().CheckLastRecievedOnPackagename(name);
        }
    }

    /**
     * Removes the first row whose key matches from the shown rows and from the full list. If no
     * shown row matches, nothing changes and no listener is called.
     */
    public void deleteItem(String key, String packagename) {
        try {
            int index = -1;
            for (int i = 0; i < mValues.size(); i++) {
                if (mValues.get(i).getKey().equals(key)) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                return;
            }

            mAllValues.remove(mValues.remove(index));
            notifyItemRemoved(index);
            notifyItemRangeChanged(index, mValues.size());
            mListener.Data_UpdateCount();
            mListener.UpdatePackageDetails_Event(packagename);

            if (mValues.size() == 0) {
                mListener.OnNoRecords_Event(packagename);
            }
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e);
        }
    }

    /**
     * Shows every row again after a filter.
     */
    public void Reset() {
        mValues.clear();
        mValues.addAll(mAllValues);
        notifyDataSetChanged();
    }

    /**
     * The constraint is an app category as stored for the installed apps; the rows of apps in that
     * category stay. Runs its query off the main thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence category) {
                List<NotificationObject> filtered = new ArrayList<>();
                List<String> packageNames = UserAppWrapper_Helper.getInstance().getCategoryApp_Packagenames(String.valueOf(category));
                if (packageNames != null) {
                    for (NotificationObject notificationObject : new ArrayList<>(mAllValues)) {
                        if (packageNames.contains(notificationObject.getPackageName())) {
                            filtered.add(notificationObject);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence category, FilterResults results) {
                mValues.clear();
                mValues.addAll((List<NotificationObject>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class NotificationObjectViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public Context context;
        public final TextView CollapsedTitle;
        public final TextView CollapsedText;
        public final TextView CollapsedLastTime;
        public final ImageView item_Expand;
        public final ImageView AppImage;
        public final SwipeLayout swipelayout;
        public final LinearLayout deletelayout;
        public NotificationObject mItem;

        //////////////////opens the notification when tapped /////////////////////////
        View.OnClickListener showpanelist = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tap();
            }
        };

        public NotificationObjectViewHolder(View view, Context c) {
            super(view);
            mView = view;
            context = c;
            CollapsedTitle = mView.findViewById(R.id.dash_notification_lbltitle);
            CollapsedText = mView.findViewById(R.id.dash_notification_lbltext);
            CollapsedLastTime = mView.findViewById(R.id.dash_notification_lbltime);
            item_Expand = mView.findViewById(R.id.dash_notification_imgbtn_expand);
            AppImage = mView.findViewById(R.id.dash_notification_img_app);
            swipelayout = view.findViewById(R.id.task_swipe);
            deletelayout = view.findViewById(R.id.listitem_notification_Deletelayout);

            CollapsedTitle.setOnClickListener(showpanelist);
            CollapsedText.setOnClickListener(showpanelist);
            mView.setOnClickListener(showpanelist);
        }

        /**
         * Clears the status bar entry, archives the thread and opens it through its stored
         * PendingIntent, or the app when none is stored. The row then leaves the list.
         */
        public void Tap() {
            try {
                JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(mItem.getKey());
            } catch (Exception e) {
                LoggingHelper.LogError(TAG, e);
            }
            try {
                NotificationObjectDataStore.GetInstance().Archive(mItem.getKey());
                PendingIntent pendingIntent = NotificationObjectDataStore.GetInstance().GetIntent(mItem.getKey());
                if (pendingIntent != null) {
                    pendingIntent.send();
                } else {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(mItem.getPackageName());
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
            } catch (Exception e) {
                // A cancelled PendingIntent: open the app when it has a launcher activity.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(mItem.getPackageName());
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
            } finally {
                deleteItem(mItem.getKey(), mItem.getPackageName());
            }
        }
    }
}
