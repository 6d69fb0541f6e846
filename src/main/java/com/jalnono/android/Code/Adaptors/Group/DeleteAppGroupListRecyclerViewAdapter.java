/*
 * Shows app groups as rows with a name and a checkbox for choosing which groups to delete. Each
 * checkbox writes straight into its AppGroupModel's isSelected field, so the selection lives in
 * the models rather than in the views and survives row recycling. SelectedItems later walks
 * mValues and returns the ticked models.
 */
package com.jalnono.android.Code.Adaptors.Group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Entities.UIModels.AppGroupModel;
import com.jalnono.android.R;

import java.util.ArrayList;
import java.util.List;

public class DeleteAppGroupListRecyclerViewAdapter extends RecyclerView.Adapter<DeleteAppGroupListRecyclerViewAdapter.AppGroupViewHolder> {

    private final List<AppGroupModel> mValues;
    private Context context;

    public DeleteAppGroupListRecyclerViewAdapter(List<AppGroupModel> items,Context context) {
        mValues = items;
        this.context = context;
    }

    @Override
    public AppGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_appgroup_delete_layout, parent, false);
        return new AppGroupViewHolder(view,context, this);
    }

    @Override
    public void onBindViewHolder(final AppGroupViewHolder holder, final int position) {
        final AppGroupModel appgroupmodel = mValues.get(position);
        holder.mItem = appgroupmodel;
        try
        {
            holder.GroupName.setText(mValues.get(position).GroupName);
            // Detach the recycled holder's old listener so it doesn't update the previous item
            holder.chk_delete.setOnCheckedChangeListener(null);
            // The checked state is set while no listener is attached, so restoring it does not
            // write back into any model.
            holder.chk_delete.setChecked(mValues.get(position).isSelected);
            holder.chk_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Looks the model up by the position captured at bind time, then stores the
                    // new checked state on it.
                    AppGroupModel group = mValues.get(position);
                    group.isSelected = isChecked;
                }
            });
        }
        catch(Exception ex)
        {
            LoggingHelper.LogError("adaptor",ex);
        }

        holder.context = context;
    }

    /**
     * Replaces the model and rebinds that row, so its checkbox takes the new model's isSelected
     * value.
     */
    public void modifyItem(int position,AppGroupModel appgroup)
    {
        mValues.set(position,appgroup);
        notifyItemChanged(position);
    }

    /**
     * Returns a new list holding the same model objects that have isSelected set, in list order.
     * With groups A, B and C where B and C are ticked, it returns [B, C], and with none ticked it
     * returns an empty list.
     */
    public List<AppGroupModel> SelectedItems()
    {
        List<AppGroupModel> filtered_appgroups = new ArrayList<>();
        for(AppGroupModel app_group : mValues)
        {
            if(app_group.isSelected)
                filtered_appgroups.add(app_group);
        }
        return filtered_appgroups;
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds the name label and the checkbox; the whole-row click has no action, so only the
     * checkbox changes the selection.
     */
    public class AppGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView GroupName;
        public final CheckBox chk_delete;

        /**
         * Set both in the constructor and on every bind, each time to the adapter's context.
         */
        public Context context;

        public AppGroupModel mItem;
        public final DeleteAppGroupListRecyclerViewAdapter adapter;


        public AppGroupViewHolder(View view,Context context,DeleteAppGroupListRecyclerViewAdapter adapter) {
            super(view);
            mView = view;
            this.context = context;
            mView.setOnClickListener(this);
            this.adapter = adapter;
            GroupName = view.findViewById(R.id.appgroup_lblname);
            chk_delete = view.findViewById(R.id.chk_appgroup);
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
