/*
 * Lists package names that can be added to one AppGroup, one row per name. Each bind looks up the
 * stored UserAppWrapper for the package. If a record is found, the row shows the name, package and
 * icon, and its add icon writes a group mapping, removes the row and notifies the parent through
 * OnListInteractionListener. If no record is found, the row shows a not-installed label and cannot
 * be added. The list of names is shared with the caller and edited in place.
 */
package com.jalnono.android.Code.Adaptors.Group;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class AppGroupExcludeUserAppListRecyclerViewAdapter extends RecyclerView.Adapter<AppGroupExcludeUserAppListRecyclerViewAdapter.UserAppWrapperViewHolder> {

    private final String TAG = "Adaptor";

    /**
     * Package names, one per row. The database record for each one is fetched again on every bind,
     * not cached.
     */
    private final List<String> mValues;
    /**
     * The group that the add icon maps packages into; its id and name are written with each
     * mapping.
     */
    private AppGroup appGroup;

    private Context context;

    private final OnListInteractionListener mListener; //This would raise an event to the parent about a list view click

    public AppGroupExcludeUserAppListRecyclerViewAdapter(List<String> mValues, AppGroup appGroup,Context c,OnListInteractionListener listener) {
        this.mValues = mValues;
        this.appGroup = appGroup;
        context = c;
        mListener = listener;
    }

    @NonNull
    @Override
    public AppGroupExcludeUserAppListRecyclerViewAdapter.UserAppWrapperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_group_appwrapper_exclude_layout, parent, false);
        return new AppGroupExcludeUserAppListRecyclerViewAdapter.UserAppWrapperViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(final AppGroupExcludeUserAppListRecyclerViewAdapter.UserAppWrapperViewHolder holder, final int position) {
        // mItem holds the package name string, not a UserAppWrapper.
        holder.mItem = mValues.get(position);
        try {

            //Get the data and load it to the UI
            final UserAppWrapper userAppWrapper = UserAppWrapper_Helper.getInstance().GetDBRecordsByPackagename(mValues.get(position));

            if(userAppWrapper!=null) {

                holder.AppName.setText(userAppWrapper.getAppName());

                holder.AppDesc.setText(userAppWrapper.getPackageName());
                try {
                    // The icon file is named from the package name taken from mValues, not from
                    // the looked-up record. If the call throws, the installed app's icon from the
                    // PackageManager is used instead.
                    Picasso.get()
                            .load(new File(context.getFilesDir(), StringHelper.GetChild_FileSafeNamev2(mValues.get(position))))
                            .placeholder(R.drawable.apploading)
                            .error(R.drawable.apploading)
                            .into(holder.AppImage);
                    holder.AppImage.setVisibility(View.VISIBLE);
                    holder.AppImage.invalidate();
                } catch (Exception e) {
                    try {
                        Drawable icon = context.getPackageManager().getApplicationIcon(mValues.get(position));
                        holder.AppImage.setImageDrawable(icon);
                        holder.AppImage.setVisibility(View.VISIBLE);
                        holder.AppImage.invalidate();
                    } catch (Exception ee) {
                        e.printStackTrace();
                    }
                }
                holder.img_AddApptoGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's position is read at tap time, as rows above may have gone
                        // since this bind.
                        int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;
                        // The mapping is stored before the row is removed, so the package name
                        // must still be read at the current position first.
                        AppGroupMapping_Helper.getInstance().AddDBRecord(appGroup.getId()
                                , appGroup.getGroupName(), mValues.get(position));
                        // The toast text is read through the tapped view's context, while the
                        // toast itself is shown with the adapter's context.
                        DroidHelper.ShowToast(view.getContext().getString(R.string.text_ui_addedtogroup), context);

                        deleteItem(position); //The current list of which the adapter is bound would be updated

                        // Called with no null check, so a listener must be passed to the
                        // constructor.
                        mListener.OnListInteraction();
                    }
                });
            }
            else {
                // With no stored record, the row shows the not-installed label, the raw package
                // name and the loading icon, and a recycled row's add listener is cleared.
                holder.AppName.setText(holder.AppName.getContext().getString(R.string.txt_ui_notinstalled));
                holder.AppImage.setImageResource(R.drawable.apploading);
                holder.img_AddApptoGroup.setOnClickListener(null);
                try {
                    holder.AppDesc.setText(mValues.get(position));
                }
                catch (NullPointerException npex) {
                    // Logged with the class TAG and the "Adaptor" label.
                    LoggingHelper.LogError(TAG, "Adaptor",npex);
                }
            }


        } catch (Exception ex) {
            // Any other exception while binding is logged, and the row keeps whatever was set
            // before the failure.
            LoggingHelper.LogError(TAG, ex);
        }
    }

    /**
     * Removes the name with no notify call, so RecyclerView is not told of the removal here.
     */
    public void hideItem(int position){
        mValues.remove(position);
    }

    public void modifyItem(int position,String userAppWrapper){
        mValues.set(position,userAppWrapper);
        notifyItemChanged(position);
    }

    public void deleteItem(int position){
        mValues.remove(position);
        // Used by the add handler; later rows move up one position, so a handler still pending for
        // a later row reads its new position when tapped.
        notifyItemRemoved(position);
    }

    /**
     * Get the total items in this list
     */
    @Override
    public int getItemCount() {
        return mValues.size();
    }


    /**
     * Holds the row's views. The holder's own onClick is empty, so only the add icon responds to a
     * tap.
     */
    public class UserAppWrapperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final AppGroupExcludeUserAppListRecyclerViewAdapter adapter;
        public final TextView AppName;
        public final TextView AppDesc;
        public final ImageView AppImage;
        public final ImageView img_AddApptoGroup;

        public  String mItem;

        public UserAppWrapperViewHolder(View view, AppGroupExcludeUserAppListRecyclerViewAdapter theadaptor) {
            super(view);
            mView = view;
            mView.setOnClickListener(this);
            adapter = theadaptor;

            AppName = view.findViewById(R.id.group_app_lblname);
            AppDesc = view.findViewById(R.id.group_app_lbldesc);
            AppImage = view.findViewById(R.id.group_app_img);
            img_AddApptoGroup = view.findViewById(R.id.group_img_app_add);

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
