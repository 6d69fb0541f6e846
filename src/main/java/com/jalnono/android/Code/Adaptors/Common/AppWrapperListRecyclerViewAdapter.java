/*
 * Binds a list of UserAppWrapper entries to rows that show each app's name, package name and icon,
 * and gives each row two tappable icons. onCreateViewHolder inflates a row and its holder caches
 * the child views; onBindViewHolder fills them from mValues and attaches listeners that look up
 * the row's position when tapped. The app icon opens AppNotifications_Activity for that app, and
 * the settings icon opens the system notification settings for its package. The list passed in is
 * kept by reference and edited in place, so the caller and the adapter share it.
 */
package com.jalnono.android.Code.Adaptors.Common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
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
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Entities.UserAppWrapper;
import com.jalnono.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AppWrapperListRecyclerViewAdapter extends RecyclerView.Adapter<AppWrapperListRecyclerViewAdapter.UserAppWrapperViewHolder> {
    private final List<UserAppWrapper> mValues;
    /**
     * Used while binding to reach app-private file storage and the PackageManager.
     */
    private Context context;

    public AppWrapperListRecyclerViewAdapter(List<UserAppWrapper> mValues, Context context) {
        this.mValues = mValues;
        this.context = context;
    }

    @NonNull
    @Override
    public UserAppWrapperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_appwrapper_layout, parent, false);
        return new UserAppWrapperViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(final UserAppWrapperViewHolder holder, final int position) {
        // The holder keeps the bound entry, but the click listeners below read mValues by position
        // instead.
        holder.mItem = mValues.get(position);
        // Any exception while binding is logged under the "adaptor" tag and leaves the row partly
        // filled rather than stopping the list.
        try {


            holder.AppName.setText(mValues.get(position).getAppName());

            holder.AppDesc.setText(mValues.get(position).getPackageName());
            // The icon is read from a file in app-private storage named by StringHelper from the
            // package name, and a missing or unreadable file shows the apploading drawable. The
            // catch only sees exceptions thrown by the call itself, and then it uses the installed
            // app's icon from the PackageManager.
            try {
                Picasso.get()
                        .load(new File(context.getFilesDir(), StringHelper.GetChild_FileSafeNamev2(mValues.get(position).getPackageName())))
                        .placeholder(R.drawable.apploading)
                        .error(R.drawable.apploading)
                        .into(holder.AppImage);
                holder.AppImage.setVisibility(View.VISIBLE);
                holder.AppImage.invalidate();
            }
            catch (Exception e){
                // getApplicationIcon throws when the package is not installed; that is caught, and
                // a recycled row keeps its earlier image.
                try {
                    Drawable icon = context.getPackageManager().getApplicationIcon(mValues.get(position).getPackageName());
                    holder.AppImage.setImageDrawable(icon);
                    holder.AppImage.setVisibility(View.VISIBLE);
                    holder.AppImage.invalidate();
                }
                catch (Exception ee){
                    e.printStackTrace();
                }
            }
            holder.AppImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's position is read at tap time, as rows above may have gone since
                    // this bind.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Intent appnotificationintent = new Intent(view.getContext(), AppNotifications_Activity.class);
                    // Starting an activity from a context that may not be an Activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    appnotificationintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The extras are keyed by the code_AppName and code_PackageName string
                    // resources, and the receiving activity must read the same keys.
                    appnotificationintent.putExtra(view.getContext().getString(R.string.code_AppName), mValues.get(position).getAppName());
                    appnotificationintent.putExtra(view.getContext().getString(R.string.code_PackageName), mValues.get(position).getPackageName());
                    view.getContext().startActivity(appnotificationintent);
                }
            });

            holder.AppNotificationSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    // ACTION_APP_NOTIFICATION_SETTINGS and EXTRA_APP_PACKAGE need Android 8.0 (API
                    // 26); on older versions this tap does nothing and no telemetry is sent.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, mValues.get(position).getPackageName());
                        view.getContext().startActivity(intent);

                        TelemetryEngine.GetInstance().Send_Event("UI_AppSystem_Notification", BundleHelper.getInstance().GetDeviceBundle());
                    }
                }
            });



        } catch (Exception ex) {
            LoggingHelper.LogError("adaptor", ex);
        }
    }

    /**
     * Removes the entry with no notify call, so this method does not tell RecyclerView that
     * anything changed.
     */
    public void hideItem(int position){
        mValues.remove(position);
    }

    public void modifyItem(int position,UserAppWrapper userAppWrapper){
        mValues.set(position,userAppWrapper);
        notifyItemChanged(position);
    }

    public void deleteItem(int position){
        mValues.remove(position);
        // notifyItemRemoved shifts later rows up by one. For example, removing position 2 of 5
        // turns the old position 3 into 2.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * Caches the row's child views so a bind does not search the layout again. The holder
     * registers itself as the row's click listener, but its onClick is empty, so only the two
     * icons respond to taps.
     */
    public class UserAppWrapperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final AppWrapperListRecyclerViewAdapter adapter;
        public final TextView AppName;
        public final TextView AppDesc;
        public final ImageView AppImage;

        public final ImageView AppNotificationSetting;

        public  UserAppWrapper mItem;

        public UserAppWrapperViewHolder(View view, AppWrapperListRecyclerViewAdapter theadaptor) {
            super(view);
            mView = view;
            mView.setOnClickListener(this);
            adapter = theadaptor;

            AppName = view.findViewById(R.id.app_lblname);
            AppDesc = view.findViewById(R.id.app_lbldesc);
            AppImage = view.findViewById(R.id.app_img);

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
