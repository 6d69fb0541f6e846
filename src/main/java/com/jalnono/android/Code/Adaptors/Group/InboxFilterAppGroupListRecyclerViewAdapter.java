/*
 * Shows app groups by name as a filter list for the inbox. Binding sets the row's name and stores
 * the group in the holder's mItem. A tap on the row hands that stored group to the
 * OnInboxListFilterInteractionListener, so the chosen filter is whatever group the row was last
 * bound to.
 */
package com.jalnono.android.Code.Adaptors.Group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Interfaces.UI.OnInboxListFilterInteractionListener;
import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.R;

import java.util.List;

public class InboxFilterAppGroupListRecyclerViewAdapter extends RecyclerView.Adapter<InboxFilterAppGroupListRecyclerViewAdapter.AppGroupViewHolder> {

    /**
     * This is the same list object as the caller's items, so changes made here are visible to the
     * caller.
     */
    private final List<AppGroup> mValues;
    private Context context;
    private final OnInboxListFilterInteractionListener mListener;

    public InboxFilterAppGroupListRecyclerViewAdapter(List<AppGroup> items,Context context, OnInboxListFilterInteractionListener listener) {
        mValues = items;
        this.context = context;
        mListener = listener;
    }

    @Override
    public AppGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_inboxfilter_layout, parent, false);
        return new AppGroupViewHolder(view,context, this);
    }

    @Override
    public void onBindViewHolder(final AppGroupViewHolder holder, final int position) {
        final AppGroup appgroupmodel = mValues.get(position);
        holder.mItem = appgroupmodel;
        try
        {
            holder.GroupName.setText(mValues.get(position).getGroupName());
        }
        catch(Exception ex)
        {
            LoggingHelper.LogError("adaptor",ex);
        }

        holder.context = context;
    }

    /**
     * Unlike deleteItem, this drops the group from the shared list without notifying, so the shown
     * rows stay as they were until the caller notifies.
     */
    public void hideItem(int position)
    {
        mValues.remove(position);
    }
    /**
     * Replaces the group and rebinds that row, so both its name and the group it reports on tap
     * update.
     */
    public void modifyItem(int position,AppGroup appgroup)
    {
        mValues.set(position,appgroup);
        notifyItemChanged(position);
    }

    /**
     * Removes the group and tells RecyclerView to animate that row out; later rows move up one
     * position.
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

    public class AppGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final TextView GroupName;

        public Context context;

        public AppGroup mItem;
        public final InboxFilterAppGroupListRecyclerViewAdapter adapter;


        public AppGroupViewHolder(View view,Context context,InboxFilterAppGroupListRecyclerViewAdapter adapter) {
            super(view);
            mView = view;
            this.context = context;
            mView.setOnClickListener(this);
            this.adapter = adapter;
            GroupName = view.findViewById(R.id.appgroup_lblname);
        }

        @Override
        public void onClick(View v) {
            // Reads the outer adapter's private listener through the stored adapter reference and
            // passes it the group from the last bind.
            this.adapter.mListener.OnFilterSelectionInteraction(mItem);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
