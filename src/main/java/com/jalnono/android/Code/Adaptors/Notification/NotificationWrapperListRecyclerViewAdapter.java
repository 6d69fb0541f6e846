/*
 * Binds a list of notification records to swipeable RecyclerView rows, and handles the actions
 * taken on each row. onCreateViewHolder inflates a row and its holder. onBindViewHolder fills in
 * the app name, title, text (highlighting a search query), received time and app icon, and greys
 * the row if the item is dismissed. It also wires the row's taps and swipes. A right swipe toggles
 * the item's status in the shared NotificationObjectDataStore. A left swipe or a tap on the delete
 * area deletes the item from the store, removes the row through deleteItem and notifies the
 * listener.
 */
package com.jalnono.android.Code.Adaptors.Notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.Activities.Notification.AppNotifications_Activity;
import com.jalnono.android.Activities.Notification.NotificationDetails_Activity;
import com.jalnono.android.Code.Common.Helpers.DateTimeHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.StringHelper;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import ru.rambler.libs.swipe_layout.SwipeLayout;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
import static android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE;
import static java.util.Locale.ENGLISH;

public class NotificationWrapperListRecyclerViewAdapter extends RecyclerView.Adapter<NotificationWrapperListRecyclerViewAdapter.NotificationWrapperViewHolder> {


    private Context context;
    /**
     * This is the caller's own list, not a copy. deleteItem, hideItem and modifyItem change it in
     * place. The positions captured in onBindViewHolder index into it.
     */
    private final List<DbObjectInterface> mValues;
    private final OnListInteractionListener mListener;
    /**
     * Shared singleton store; every swipe and delete action writes through it.
     */
    public NotificationObjectDataStore dataStore;
    /**
     * Empty means no highlighting. Only the four-argument constructor sets a query.
     */
    String SearchQuery="";

    final StyleSpan bss = new StyleSpan(Typeface.BOLD);
    final StyleSpan iss = new StyleSpan(Typeface.ITALIC);

    /**
     * Leaves SearchQuery empty, so notification text is shown without highlighting.
     */
    public NotificationWrapperListRecyclerViewAdapter(List<DbObjectInterface> items, Context context, OnListInteractionListener listener)
    {
        mValues = items;
        this.context=context;
        mListener = listener;
        dataStore= NotificationObjectDataStore.GetInstance();
    }



    /**
     * Rows built by this adapter highlight each case-insensitive match of SearchQuery in the
     * notification text.
     */
    public NotificationWrapperListRecyclerViewAdapter(List<DbObjectInterface> items, Context context, OnListInteractionListener listener, String SearchQuery)
    {
        mValues = items;
        this.context=context;
        mListener = listener;
        this.SearchQuery=SearchQuery;
        dataStore= NotificationObjectDataStore.GetInstance();
    }


    @Override
    public NotificationWrapperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_notificationinterface_layout, parent, false);
        NotificationWrapperViewHolder viewHolder = new NotificationWrapperViewHolder(v,context,this);
        return viewHolder;
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(final NotificationWrapperViewHolder holder, final int position) {
        // The holder keeps the bound item so its own click handlers and the expand button read the
        // item shown, rather than looking it up by position.
        holder.mItem=mValues.get(position);
        try {
            holder.AppName.setText(mValues.get(position).getAppName());

            // Cleared first so a recycled row never keeps the previous item's title or text
            // when this item has none.
            holder.NotificationTitle.setText("");
            holder.NotificationText.setText("");
            if(mValues.get(position).getTitle()!=null) {
                holder.NotificationTitle.setText(mValues.get(position).getTitle());
            }

            if(mValues.get(position).getNotificationText()!=null) {
                // With a query, matches are shown bold-italic in red. If highlighting throws, the
                // plain text is shown instead.
                if (!SearchQuery.isEmpty()) {
                    try {
                        String text = mValues.get(position).getNotificationText();
                        holder.NotificationText.setText(emboldenKeyword(text,SearchQuery));
                    } catch (Exception ex) {
                        holder.NotificationText.setText(mValues.get(position).getNotificationText());
                    }
                } else {
                    holder.NotificationText.setText(mValues.get(position).getNotificationText());
                }
            }

            // Cleared first so that if the time formatting throws, the row does not keep the
            // previous item's time.
            holder.LastValueTime.setText("");
            try{
                holder.LastValueTime.setText(DateTimeHelper.getlongtoagoV2(mValues.get(position).getReceivedOn()));
            }catch (Exception ex) {
                LoggingHelper.LogError(ex);
            }


            try {
                // Looks for the icon in the app's private files directory, under a name derived
                // from the package name. The apploading drawable shows while it loads and if the
                // file cannot be loaded. The catch only covers exceptions thrown while building
                // the request; it then falls back to the installed app's icon from the
                // PackageManager.
                Picasso.get()
                        .load(new File(context.getFilesDir(), StringHelper.GetChild_FileSafeNamev2(mValues.get(position).getPackageName())))
                        .placeholder(R.drawable.apploading)
                        .error(R.drawable.apploading)
                        .into(holder.AppImage);
                holder.AppImage.setVisibility(View.VISIBLE);
                holder.AppImage.invalidate();

            } catch (Exception e) {
                try {
                    Drawable drawable = context.getPackageManager().getApplicationIcon(mValues.get(position).getPackageName());
                    holder.AppImage.setImageDrawable(drawable);
                    holder.AppImage.setVisibility(View.VISIBLE);
                    holder.AppImage.invalidate();
                } catch (Exception ex) {
                    e.printStackTrace();
                }

            }
            try
            {
                // Dismissed items are drawn in light grey. Otherwise the layout colours saved in
                // the holder are restored.
                if(mValues.get(position).getIsDismissed())
                {
                    holder.NotificationTitle.setTextColor(Color.LTGRAY);
                    holder.NotificationText.setTextColor(Color.LTGRAY);
                }
                else
                {
                    // A recycled row may still show a dismissed item's grey.
                    holder.NotificationTitle.setTextColor(holder.TitleColors);
                    holder.NotificationText.setTextColor(holder.TextColors);
                }
            }
            catch (Exception ex)
            {
                LoggingHelper.LogError(ex);
            }
            // Tapping the icon opens the per-app notification list for this app's name and
            // package. FLAG_ACTIVITY_NEW_TASK is set because the context may not be an Activity.
            holder.AppImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent appNotificationsIntent = new Intent(context, AppNotifications_Activity.class);
                    appNotificationsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appNotificationsIntent.putExtra(context.getString(R.string.code_AppName), mValues.get(position).getAppName());
                    appNotificationsIntent.putExtra(context.getString(R.string.code_PackageName), mValues.get(position).getPackageName());
                    context.startActivity(appNotificationsIntent);
                }
            });


            holder.item_Expand.setVisibility(View.VISIBLE);

            holder.item_Expand.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    try{
                        // Opens the details screen, identified by the notification key and package
                        // name.
                        Intent intent = new Intent(context, NotificationDetails_Activity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(context.getString(R.string.code_NotificationKey), holder.mItem.getKey());
                        intent.putExtra(context.getString(R.string.code_PackageName), holder.mItem.getPackageName());
                        context.startActivity(intent);
                    }
                    catch (Exception ex)
                    {
                        LoggingHelper.LogError(ex);
                    }
                }
            });

            // Actions fire when the swipe reaches its clamp: right toggles the dismissed status,
            // left deletes. reset() slides the row back either way.
            holder.swipelayout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {
                @Override
                public void onSwipeClampReached(SwipeLayout view, boolean moveToRight) {
                    try {
                        if (moveToRight == true)
                        { //Dismissed
                            dataStore.ToggleNotificationStatus(mValues.get(position));
                            holder.swipelayout.reset();
                            // Greys the row directly instead of waiting for a rebind.
                            holder.NotificationTitle.setTextColor(Color.LTGRAY);
                            holder.NotificationText.setTextColor(Color.LTGRAY);
                        }
                        else { //Deleted
                            // The package name is read from mValues before deleteItem removes the
                            // entry. After the removal, the same position would point at the next
                            // item.
                            dataStore.Delete(mValues.get(position));
                            UserAppWrapper_Helper.getInstance().CheckLastRecievedOnPackagename(mValues.get(position).getPackageName());
                            holder.swipelayout.reset();
                            deleteItem(position);
                        }
                        // Runs after either branch so the host can refresh, for example its
                        // counts.
                        mListener.OnListInteraction();
                    } catch (Exception ex) {
                        LoggingHelper.LogError(ex);
                    }
                }

                @Override
                public void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight) {

                }

                @Override
                public void onLeftStickyEdge(SwipeLayout view, boolean moveToRight) {

                }

                @Override
                public void onRightStickyEdge(SwipeLayout view, boolean moveToRight) {

                }
            });



        }
        catch (Exception ex)
        {
            LoggingHelper.LogError(ex);
        }

        // Set outside the try above, so the delete area is wired even if an earlier binding step
        // threw. It follows the same order as a left swipe: store delete, package check, row
        // removal, listener.
        holder.deletelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dataStore.Delete(mValues.get(position));
                UserAppWrapper_Helper.getInstance().CheckLastRecievedOnPackagename(mValues.get(position).getPackageName());
                deleteItem(position);
                mListener.OnListInteraction();
            }
        });


        holder.context=context;

    }


    /**
     * For each keyword, finds every case-insensitive, non-overlapping match and bolds it, resuming
     * the search just past each match. For example, "Abab" with keyword "ab" gets bold spans over
     * [0,2) and [2,4).
     */
    private static SpannableStringBuilder emboldenKeywords(String str, String[] keywords){
        String strLowerCase = str.toLowerCase(ENGLISH);

        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        for (String keyword : keywords){
            String keywordLowerCase = keyword.toLowerCase(ENGLISH);
            int keywordLength = keyword.length();

            int start = 0;
            int end;
            // The assignment start=end+keywordLength, made inside setSpan, gives both the span's
            // end and the next search start.
            while (0 <= (end = strLowerCase.indexOf(keywordLowerCase, start))){
                ssb.setSpan(new StyleSpan(Typeface.BOLD), end, start=end+keywordLength, SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return ssb;
    }

    /**
     * Single-keyword form used for search results: each match gets a bold-italic span and a red
     * foreground span. For example, "New Message" with query "mess" lowercases to "new message".
     * It finds index 4, styles [4,8), and the next search from 8 finds nothing.
     */
    private static SpannableStringBuilder emboldenKeyword(String str, String keyword){
        String strLowerCase = str.toLowerCase(ENGLISH);

        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        String keywordLowerCase = keyword.toLowerCase(ENGLISH);
        int keywordLength = keyword.length();

        int start = 0;
        int end;
        while (0 <= (end = strLowerCase.indexOf(keywordLowerCase, start))){
            ssb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), end, start=end+keywordLength, SPAN_INCLUSIVE_INCLUSIVE);
            // start already holds the match end, set on the line above.
            ssb.setSpan( new ForegroundColorSpan(Color.RED) ,end , start, SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * Styles only the first case-sensitive occurrence of toSpan. toSpan must occur in text,
     * because indexOf returns -1 when it does not.
     */
    void setTextWithSpan(TextView textview, String text, String toSpan, StyleSpan span) {
        Spannable str = new SpannableStringBuilder(text);
        int start = text.indexOf(toSpan);
        str.setSpan(span, start, start+toSpan.length() , Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textview.setText(str);
    }

    /**
     * Removes the entry without notifying the RecyclerView, so the caller must send the matching
     * notify call.
     */
    public void hideItem(int index){
        mValues.remove(index);
    }

    /**
     * Replaces the entry and rebinds only that row.
     */
    public void modifyItem(int index, DbObjectInterface item){
        mValues.set(index, item);
        notifyItemChanged(index);
    }

    /**
     * notifyItemRemoved animates the row away. notifyItemRangeChanged then rebinds the rows from
     * index onward, so their listeners capture their new positions. For example, deleting index 1
     * of 5 leaves 4 items and rebinds rows 1 to 3. Any exception, such as a stale index, is
     * swallowed and nothing is notified.
     */
    public void deleteItem(int index) {
        try{
            mValues.remove(index);
            notifyItemRemoved(index);
            notifyItemRangeChanged(index,mValues.size());
        }
        catch (Exception ex)
        {

        }
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds one row's views and the item bound to it. A tap anywhere on the row launches that
     * item's app.
     */
    public class NotificationWrapperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Context context;
        public final View mView;
        public final TextView AppName,NotificationTitle,LastValueTime, NotificationText;
        public final ImageView AppImage;
        public final LinearLayout deletelayout;
        public final SwipeLayout swipelayout;
        public final ImageView item_Expand;
        public final NotificationWrapperListRecyclerViewAdapter adapter;
        // The layout's own text colours, which a dismissed item's grey replaces.
        public final ColorStateList TitleColors, TextColors;
        public DbObjectInterface mItem;

        public NotificationWrapperViewHolder(View view, Context c,NotificationWrapperListRecyclerViewAdapter adapter) {
            super(view);
            mView=view;
            this.context=c;
            // A tap on the row background goes to onClick below. The name, title and text use
            // showpanelist instead.
            mView.setOnClickListener(this);
            this.adapter=adapter;
            AppName= view.findViewById(R.id.dash_notification_lblname);
            NotificationTitle= view.findViewById(R.id.dash_notification_lbltitle);
            LastValueTime = view.findViewById(R.id.dash_notification_lbltime);
            AppImage= view.findViewById(R.id.dash_notification_img_app);
            NotificationText = view.findViewById(R.id.dash_notification_lbltext);
            // Read once at creation, before any binding can grey them, so they keep the layout's
            // own colours for restoring.
            TitleColors = NotificationTitle.getTextColors();
            TextColors = NotificationText.getTextColors();
            swipelayout = view.findViewById(R.id.task_swipe);
            deletelayout = view.findViewById(R.id.listitem_notification_Deletelayout);
            item_Expand= view.findViewById(R.id.dash_notification_imgbtn_expand);

            // These three views dismiss the status-bar notification before launching the app.
            AppName.setOnClickListener(showpanelist);
            NotificationTitle.setOnClickListener(showpanelist);
            NotificationText.setOnClickListener(showpanelist);
        }

        //region Show in panel
        View.OnClickListener showpanelist = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Asks the running service to dismiss the notification by its key, then starts
                    // the app's launch intent. A failure at either step is logged.
                    JalnonoApp.getInstance().getServiceInstance().DismissStatusBarNotification(mItem.getKey());
                    Context context=v.getContext();
                    Intent LaunchApp = context.getPackageManager().getLaunchIntentForPackage(mItem.getPackageName());
                    context.startActivity(LaunchApp);
                }catch (Exception ex){
                    LoggingHelper.LogError(ex);
                }

            }
        };
        //endregion

        @Override
        public void onClick(View v)
        {
            // Unlike showpanelist, this only launches the app; the status-bar notification is left
            // in place.
            try
            {
                //return to the app
                Context context=v.getContext();
                Intent LaunchApp = context.getPackageManager().getLaunchIntentForPackage(mItem.getPackageName());
                context.startActivity(LaunchApp);
            }
            catch (Exception ex)
            {
                LoggingHelper.LogError(ex);
            }
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

}
