/*
 * Binds Insights_AppModel entries to rows that show the app name, a summary of the notification
 * counts and the app icon. The summary text comes from one format string, loaded in the
 * constructor, whose [num1] and [num2] tokens are filled in for each bind. Tapping a row opens
 * AppNotifications_Activity for that app. The list passed in is shared with the caller and edited
 * in place by the edit methods.
 */
package com.jalnono.android.Code.Adaptors.Common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.Activities.Notification.AppNotifications_Activity;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.StringHelper;
import com.jalnono.android.Entities.UIModels.Insights_AppModel;
import com.jalnono.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class Insights_AppWrapperListRecyclerViewAdapter extends RecyclerView.Adapter<Insights_AppWrapperListRecyclerViewAdapter.UserAppWrapperViewHolder> {
    private final List<Insights_AppModel> mValues;
    private Context context;

    /**
     * The summary template is loaded once per adapter, so the context must be non-null when the
     * adapter is built.
     */
    String format;

    public Insights_AppWrapperListRecyclerViewAdapter(List<Insights_AppModel> mValues, Context context) {
        this.mValues = mValues;
        this.context = context;

        format = this.context.getString(R.string.text_format_appsoverview);

    }

    @NonNull
    @Override
    public UserAppWrapperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_user_insights_appwrapper_layout, parent, false);
        return new UserAppWrapperViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(final UserAppWrapperViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        try {


            holder.AppName.setText(mValues.get(position).AppName);

            // String.replace swaps every occurrence of each token. For example, with
            // NotificationCount 12 and NotificationHiddenCount 3, each "[num1]" becomes "12" and
            // each "[num2]" becomes "3", and a token missing from the template is simply left out.
            String summary = format
                    .replace("[num1]", String.valueOf(mValues.get(position).NotificationCount))
                    .replace("[num2]", String.valueOf(mValues.get(position).NotificationHiddenCount));

            holder.AppDesc.setText(summary);

            // The icon comes from a file in app-private storage named from the package name, and a
            // failed load shows apploading. If the call itself throws, the installed app's icon
            // from the PackageManager is used; if that also fails, the row keeps its earlier
            // image.
            try {
                Picasso.get()
                        .load(new File(context.getFilesDir(), StringHelper.GetChild_FileSafeNamev2(mValues.get(position).PackageName)))
                        .placeholder(R.drawable.apploading)
                        .error(R.drawable.apploading)
                        .into(holder.AppImage);
                holder.AppImage.setVisibility(View.VISIBLE);
                holder.AppImage.invalidate();
            }
            catch (Exception e){
                try {
                    Drawable icon = context.getPackageManager().getApplicationIcon(mValues.get(position).PackageName);
                    holder.AppImage.setImageDrawable(icon);
                    holder.AppImage.setVisibility(View.VISIBLE);
                    holder.AppImage.invalidate();
                }
                catch (Exception ee){
                    e.printStackTrace();
                }
            }
            // This replaces the holder's own empty listener, which the constructor set on mView,
            // so a tap on the row now opens the app's notifications.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's position is read at tap time, as rows above may have gone since
                    // this bind.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Intent appnotificationintent = new Intent(view.getContext(), AppNotifications_Activity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an
                    // Activity.
                    appnotificationintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appnotificationintent.putExtra(view.getContext().getString(R.string.code_AppName), mValues.get(position).AppName);
                    appnotificationintent.putExtra(view.getContext().getString(R.string.code_PackageName), mValues.get(position).PackageName);
                    view.getContext().startActivity(appnotificationintent);
                }
            });



        } catch (Exception ex) {
            LoggingHelper.LogError("adaptor", ex);
        }
    }

    /**
     * Removes the entry with no notify call, so RecyclerView is not told of the removal here.
     */
    public void hideItem(int position){
        mValues.remove(position);
    }

    public void modifyItem(int position,Insights_AppModel userAppWrapper){
        mValues.set(position,userAppWrapper);
        notifyItemChanged(position);
    }

    public void deleteItem(int position){
        mValues.remove(position);
        // Later rows move up one position, and the click listener above reads the current position
        // when tapped.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * Caches the row's views. AppNotificationSetting is looked up but gets no listener in this
     * adapter.
     */
    public class UserAppWrapperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final Insights_AppWrapperListRecyclerViewAdapter adapter;
        public final TextView AppName;
        public final TextView AppDesc;
        public final ImageView AppImage;

        public final ImageView AppNotificationSetting;

        public  Insights_AppModel mItem;

        public UserAppWrapperViewHolder(View view, Insights_AppWrapperListRecyclerViewAdapter theadaptor) {
            super(view);
            mView = view;
            mView.setOnClickListener(this);
            adapter = theadaptor;

            AppName = view.findViewById(R.id.dash_app_lblname);
            AppDesc = view.findViewById(R.id.dash_app_lbldesc);
            AppImage = view.findViewById(R.id.dash_notification_img_app);

            AppNotificationSetting = view.findViewById(R.id.dash_notification_img_app_setting);

        }

        @Override
        public void onClick(View view) {
            // No Implementation
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }


}
