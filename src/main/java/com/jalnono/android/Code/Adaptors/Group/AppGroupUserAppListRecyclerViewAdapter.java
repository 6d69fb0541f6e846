/*
 * Lists the package names of one app group as rows, each showing the stored app name, package name
 * and an icon, with a remove button. Binding looks each package up through UserAppWrapper_Helper.
 * A package with a record gets its icon from a file in the app's files directory, falling back to
 * the installed app's icon. A package without a record gets a not-installed row. Tapping remove
 * deletes the package from the group through AppGroupMapping_Helper, drops the row from mValues
 * and then calls the listener so the host can react.
 */
package com.jalnono.android.Code.Adaptors.Group;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.StringHelper;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.Entities.Helpers.AppGroupMapping_Helper;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UserAppWrapper;
import com.jalnono.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AppGroupUserAppListRecyclerViewAdapter extends RecyclerView.Adapter<AppGroupUserAppListRecyclerViewAdapter.UserAppWrapperViewHolder> {

    /**
     * This is the same list object the caller passed in, so removals here also change the caller's
     * list, and its indices are the adapter positions.
     */
    private final List<String> mValues;
    private AppGroup appGroup;
    private Context context;
    private final OnListInteractionListener mListener;

    public AppGroupUserAppListRecyclerViewAdapter(List<String> items,AppGroup group,Context context, OnListInteractionListener listener) {
        mValues = items;
        appGroup = group;
        this.context = context;
        mListener = listener;
    }

    @Override
    public UserAppWrapperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_group_appwrapper_layout, parent, false);
        return new UserAppWrapperViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(final UserAppWrapperViewHolder holder, final int position) {
        final String packagename = mValues.get(position);
        holder.mItem = packagename;
        try
        {
            // A null result means no stored record for this package. The else branch then shows
            // the not-installed text with the raw package name and clears the remove listener a
            // recycled row may hold.
            UserAppWrapper userAppWrapper = UserAppWrapper_Helper.getInstance().GetDBRecordsByPackagename(mValues.get(position));
            if(userAppWrapper != null)
            {
                holder.AppName.setText(userAppWrapper.getAppName());
                holder.AppDesc.setText(userAppWrapper.getPackageName());
                // Picasso loads asynchronously, and a missing or unreadable file shows the
                // apploading error image, so this catch only sees exceptions thrown while the
                // request is being set up.
                try {
                    Picasso.get()
                            .load(new File(context.getFilesDir(), StringHelper.GetChild_FileSafeNamev2(mValues.get(position))))
                            .placeholder(R.drawable.apploading)
                            .error(R.drawable.apploading)
                            .into(holder.AppImage);
                    holder.AppImage.setVisibility(View.VISIBLE);
                    holder.AppImage.invalidate();
                }
                catch(Exception e){
                    // Fall back to the installed app's own icon
                    try{
                        PackageManager pm = context.getPackageManager();
                        Drawable icon = pm.getApplicationIcon(mValues.get(position));
                        holder.AppImage.setImageDrawable(icon);
                        holder.AppImage.setVisibility(View.VISIBLE);
                        holder.AppImage.invalidate();
                    }
                    catch(Exception ex)
                    {
                        e.printStackTrace();
                    }
                }

                holder.AppNotificationSetting.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The row's position is read at tap time, as rows above may have gone
                        // since this bind.
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        // The package name is read before deleteItem removes it from mValues; in
                        // the other order this line would read the package that slid into its
                        // place. For example, with [a, b, c] and a tap on row 1, b leaves the
                        // group, the list becomes [a, c] and row 1 is animated out.
                        AppGroupMapping_Helper.getInstance().DeletePackagefromGroup(appGroup,mValues.get(position));
                        DroidHelper.ShowToast("App Removed from Group",context);
                        deleteItem(position);
                        // This is called last, after both the list and the displayed rows have
                        // changed, so the host sees the updated count.
                        mListener.OnListInteraction();
                    }
                });
            }
            else
            {
                holder.AppName.setText(R.string.txt_ui_notinstalled);
                holder.AppDesc.setText(mValues.get(position));
                holder.AppImage.setImageResource(R.drawable.apploading);
                holder.AppNotificationSetting.setOnClickListener(null);
            }
        }
        catch(Exception ex)
        {
            LoggingHelper.LogError("adaptor",ex);
        }
    }

    /**
     * Unlike deleteItem, this removes the entry without any notify call, so RecyclerView keeps
     * showing the old rows until the caller notifies it.
     */
    public void hideItem(int position)
    {
        mValues.remove(position);
    }
    /**
     * Replaces the package name at a position and rebinds just that row, which repeats the
     * database lookup and icon load for the new name.
     */
    public void modifyItem(int position,String updated_model)
    {
        mValues.set(position,updated_model);
        notifyItemChanged(position);
    }

    /**
     * notifyItemRemoved follows the removal so the adapter count and the animation agree; rows
     * below shift up one position.
     */
    public void deleteItem(int position)
    {
        mValues.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * Caches the row's views; mItem holds the package name from the latest bind, and the whole-row
     * click does nothing.
     */
    public class UserAppWrapperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public final View mView;
        public final TextView AppName;
        public final TextView AppDesc;
        public final ImageView AppImage;
        public final ImageView AppNotificationSetting;

        public String mItem;
        public final AppGroupUserAppListRecyclerViewAdapter adapter;


        public UserAppWrapperViewHolder(View view,AppGroupUserAppListRecyclerViewAdapter adapter) {
            super(view);
            mView = view;
            mView.setOnClickListener(this);
            this.adapter = adapter;
            AppName = view.findViewById(R.id.group_app_lblname);
            AppDesc = view.findViewById(R.id.group_app_lbldesc);
            AppImage = view.findViewById(R.id.group_app_img);
            AppNotificationSetting = view.findViewById(R.id.group_img_app_remove);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
