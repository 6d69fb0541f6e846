/*
 * Shows the user's apps as rows with a name, an icon, a help text and a switch, and lets the user
 * move each app between instant and batched delivery. Flipping a switch saves the new batch status
 * through UserAppWrapper_Helper. When the screen is opened from settings, it also reprocesses the
 * current notifications. It then sends a telemetry event and removes the row. Two list references
 * are kept: mOriginalValues holds the full list and mValues holds the rows on screen. The filter
 * builds a new list from the full one, and Reset points mValues back at the full list.
 */
package com.jalnono.android.Code.Adaptors.Batch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.StringHelper;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UserAppWrapper;
import com.jalnono.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppBatchListRecyclerViewAdapter extends RecyclerView.Adapter<AppBatchListRecyclerViewAdapter.UserAppWrapperViewHolder> implements Filterable {

    /**
     * Full list passed to the constructor; filtering searches it and Reset shows it again. It
     * starts as the same object as mValues, so while no filter is applied a removal through
     * mValues also changes this list.
     */
    private List<UserAppWrapper> mOriginalValues;
    /**
     * Rows on screen, read by getItemCount and onBindViewHolder; it is either the constructor's
     * list or a new list produced by the filter.
     */
    private List<UserAppWrapper> mValues;
    private Context context;
    /**
     * True when opened from settings: a toggle then also reprocesses current notifications, and
     * the telemetry event is named UI_Settings_AppBatchChange instead of Setup_AppBatchChange.
     */
    private boolean IsSourceSetting = false;

    static final String TAG = "Error";
    /**
     * Created on the first getFilter call and reused after that.
     */
    private Filter fRecords;




    public AppBatchListRecyclerViewAdapter(List<UserAppWrapper> items, Context context, boolean isFromSettings) {
        mValues = items;
        mOriginalValues = items;
        this.context = context;
        IsSourceSetting = isFromSettings;
    }

    @Override
    public UserAppWrapperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_appbatch_layout, parent, false);
        return new UserAppWrapperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final UserAppWrapperViewHolder holder, final int position)  {
        // The item is kept on the holder so the switch listener reads the app bound to this row.
        holder.mItem = mValues.get(position);
        try {
            holder.AppName.setText(holder.mItem.getAppName());
            // Picasso loads an icon file from the app's files directory, named from the package
            // name through StringHelper, and shows apploading while loading or on error. If the
            // call itself throws, the icon is taken from the PackageManager instead.
            try {
                Picasso
                        .get()
                        .load(new File(context.getFilesDir(), StringHelper.GetChild_FileSafeNamev2(holder.mItem.getPackageName())))
                        .placeholder(R.drawable.apploading)
                        .error(R.drawable.apploading)
                        .into(holder.AppImage);
                holder.AppImage.setVisibility(View.VISIBLE);
                holder.AppImage.invalidate();
            }
            catch(Exception ex){
                try {
                    Drawable icon = context.getPackageManager().getApplicationIcon(mValues.get(position).getPackageName());
                    holder.AppImage.setImageDrawable(icon);
                    holder.AppImage.setVisibility(View.VISIBLE);
                    holder.AppImage.invalidate();
                }
                catch(Exception e) {
                    ex.printStackTrace();
                }
            }
            // The switch shows "instant", which is the inverse of the batch flag: a batched app
            // gets an unchecked switch and the hidden help text.
            boolean instantStatus = !holder.mItem.getIsBatch();
            if(instantStatus){
                holder.desc.setText(context.getString(R.string.text_instant_helptext));
            }
            else {
                holder.desc.setText(context.getString(R.string.text_hidden_helptext));
            }

            // A click listener is used rather than a checked-change listener, so this setChecked
            // during rebinding does not trigger an update.
            holder.swt_batch.setChecked(instantStatus);
            holder.swt_batch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only the package name is passed, so the helper decides the new status.
                        // By the time this listener runs, the Switch has already toggled, so
                        // isChecked() below reports the new state.
                        UserAppWrapper_Helper.getInstance().UpdateBatchStatus(holder.mItem.getPackageName());

                        // Each side step has its own try, so a failure in reprocessing or
                        // telemetry still lets the row be removed.
                        try{
                            if(IsSourceSetting)
                                JalnonoApp.getInstance().getServiceInstance().ProcessCurrentNotifications();
                        } catch (Exception _ex){
                        }

                        try{
                            //Record the event in Firebase
                            Bundle bundle = BundleHelper.getInstance().GetDeviceBundle();
                            bundle.putCharSequence("PackageName", holder.mItem.getPackageName());
                            bundle.putBoolean("App_Settings_Instant", holder.swt_batch.isChecked());

                            if(IsSourceSetting)
                                TelemetryEngine.GetInstance().Send_Settings_Change_Event("UI_Settings_AppBatchChange", bundle);
                            else
                                TelemetryEngine.GetInstance().Send_Settings_Change_Event("Setup_AppBatchChange", bundle);
                        } catch (Exception epx){
                        }

                        // The row leaves this list once its status is saved.
                        deleteItem(position);
                    }
                    catch(Exception ex){
                    }
                }
            });
        }
        catch (Exception e){
            // Any failure while binding is logged under the "Error" tag, and the row can stay
            // partly filled.
            LoggingHelper.LogError(TAG, e);
        }
    }


    /**
     * The holder registers itself as the row's click listener, but its onClick is empty, so only
     * the switch reacts to taps.
     */
    public class UserAppWrapperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView AppName;
        public final TextView desc;
        public final ImageView AppImage;
        public final Switch swt_batch;
        public UserAppWrapper mItem;

        public UserAppWrapperViewHolder(View view) {
            super(view);
            mView = view;
            mView.setOnClickListener(this);
            AppName = view.findViewById(R.id.app_lblname);
            desc = view.findViewById(R.id.app_lbldesc);
            AppImage = view.findViewById(R.id.app_img);
            swt_batch = view.findViewById(R.id.Switch_app_Batch);
        }

        @Override
        public String toString() {
            return super.toString();
        }

        @Override
        public void onClick(View v) {
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Removes the row from the shown list only and sends no change notification. An out-of-range
     * index is swallowed by the catch.
     */
    public void hideItem(int position){
        try{
            mValues.remove(position);
        }
        catch (Exception e){

        }
    }

    /**
     * Replaces the row and rebinds it; an out-of-range index is ignored.
     */
    public void modifyItem(int position, UserAppWrapper newItem){
        try{
            mValues.set(position, newItem);
            notifyItemChanged(position);
        }
        catch (Exception e){

        }
    }

    /**
     * The removal is announced first, then the range from position to the end is rebound so later
     * rows pick up their new indexes. For example, removing index 2 of 5 rebinds from 2 with a
     * count of 4.
     */
    public void deleteItem(int position) {
        try{
            //Update the list
            UserAppWrapper removed = mValues.remove(position);
            // A filtered list is a copy, so the full list drops the app too and Reset does not
            // bring it back.
            if (mValues != mOriginalValues) mOriginalValues.remove(removed);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position,mValues.size());
        }
        catch (Exception e){

        }
    }

    @Override
    public Filter getFilter() {
        if (fRecords == null)
            fRecords = new AppRecordFilter();

        return fRecords;
    }

    /**
     * Drops any filter by pointing mValues back at the full list and rebinding every row.
     */
    public void Reset() {
        mValues = mOriginalValues;
        notifyDataSetChanged();
    }

    private class AppRecordFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            // A non-empty constraint matches app names case-insensitively as substrings over the
            // full list, so "map" keeps both "Maps" and "Sitemap Tool".
            if (constraint != null && constraint.length() >= 1) {
                List<UserAppWrapper> tempList = new ArrayList<UserAppWrapper>();
                // match app names against the search text
                for (UserAppWrapper user : mOriginalValues) {
                    if (user.getAppName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(user);
                    }
                }
                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                // A null or empty constraint returns the rows currently shown, not the full list.
                filterResults.values = mValues;
                filterResults.count = mValues.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                try {
                    // publishResults runs on the UI thread. The rows are swapped for the result
                    // list, and a rebind happens only when that list is non-null.
                    mValues = (ArrayList<UserAppWrapper>) results.values;
                } catch (NullPointerException npx) {

                }
                if (mValues != null) {
                    notifyDataSetChanged();
                }
            } catch (Exception ex) {

            }
        }
    }



}
