/*
 * Shows the app groups with each group's name and a count of its apps, plus icons to edit the
 * group, delete it or delete the stored notifications of its apps. The group named exactly "All"
 * is handled differently in each path: it shows a fixed description, and edit, delete and
 * notification delete are all refused with a toast. Tapping the row or the edit icon opens
 * EditAppGroupActivity with the group's id. Deleting a group removes its database record and
 * notifies the parent through OnListInteractionListener; the adapter's own list is not changed by
 * that handler.
 */
package com.jalnono.android.Code.Adaptors.Group;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.Activities.Settings.Group.EditAppGroupActivity;
import com.jalnono.android.Code.Common.Helpers.DroidHelper;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Interfaces.UI.OnListInteractionListener;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.AppGroup;
import com.jalnono.android.Entities.Helpers.AppGroupMapping_Helper;
import com.jalnono.android.Entities.Helpers.AppGroup_Helper;
import com.jalnono.android.R;

import java.util.List;

public class AppGroupListRecyclerViewAdapter extends RecyclerView.Adapter<AppGroupListRecyclerViewAdapter.AppGroupViewHolder> {

    private final List<AppGroup> mValues;
    private Context context;
    private final OnListInteractionListener mListener;

    /**
     * The equals checks are case-sensitive, so only a group named exactly "All" gets the special
     * handling.
     */
    private String text_All = "All";

    public AppGroupListRecyclerViewAdapter(List<AppGroup> mValues, Context context, OnListInteractionListener mListener) {
        this.mValues = mValues;
        this.context = context;
        this.mListener = mListener;
    }

    @Override
    public AppGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_appgroup_layout, parent, false);
        return new AppGroupViewHolder(view, this.context, this);
    }

    @Override
    public void onBindViewHolder(AppGroupViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        try {

            holder.GroupName.setText(mValues.get(position).getGroupName());
            try {
                int appCount;
                // A null group name throws here, and the inner catch logs it, so the description
                // is left as it was.
                if (!mValues.get(position).getGroupName().equals(text_All)) {
                    // For any group other than "All", the count comes from the stored mappings and
                    // is fetched on each bind. For example, 4 mappings show "4 " followed by the
                    // txt_ui_appsingroup text.
                    appCount = AppGroupMapping_Helper.getInstance().GetPackageNamesCount(mValues.get(position));
                    holder.Group_Desc.setText(appCount + " " + holder.Group_Desc.getContext().getString(R.string.txt_ui_appsingroup));
                }
                else
                {
                    holder.Group_Desc.setText(holder.Group_Desc.getContext().getString(R.string.txt_ui_allappsingroup));
                }
            }
            catch (Exception ex)
            {
                LoggingHelper.LogError("adaptor", ex);
            }

        } catch (Exception ex) {
            LoggingHelper.LogError("adaptor", ex);
        }
        // This runs even when binding fails, so the holder's click handlers always have the
        // adapter's context for toasts and starting activities.
        holder.context = context;
    }

    public void hideItem(int position) {
        // Removes the group with no notify call, so RecyclerView is not told of the removal here.
        mValues.remove(position);
    }

    public void modifyItem(int position, AppGroup appGroup) {
        mValues.set(position, appGroup);
        notifyItemChanged(position);
    }

    public void deleteItem(int position) {
        mValues.remove(position);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Holds one group row. Its click handlers read mItem, which the bind sets, so they act on the
     * group shown at the last bind.
     */
    public class AppGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View mView;
        public final AppGroupListRecyclerViewAdapter adapter;
        public final TextView GroupName;
        public final TextView Group_Desc;

        //options
        public final RelativeLayout itemoptions_layout;
        public final ImageView img_edit;
        public final ImageView img_delete;
        public final TextView txt_deletenotification;

        public AppGroup mItem;
        public Context context;

        public AppGroupViewHolder(View view, Context context, AppGroupListRecyclerViewAdapter theadaptor) {
            super(view);
            mView = view;
            this.context = context;
            // With the holder as the row's listener, a tap anywhere on the row also leads to the
            // edit screen.
            mView.setOnClickListener(this);
            adapter = theadaptor;

            GroupName = view.findViewById(R.id.appgroup_lblname);
            Group_Desc = view.findViewById(R.id.appgroup_lbldesc);
            itemoptions_layout = view.findViewById(R.id.appgroup_layout_options);
            img_edit = view.findViewById(R.id.appgroup_imgedit);
            img_delete = view.findViewById(R.id.appgroup_imgdelete);
            txt_deletenotification = view.findViewById(R.id.appgroup_txt_deletenotifications);

            // The three listener fields are set by instance initializers, which run before the
            // rest of this constructor body, so none of them is null here even though they are
            // declared further down.
            img_edit.setOnClickListener(editappgrouplist);
            img_delete.setOnClickListener(deleteappgrouplist);
            txt_deletenotification.setOnClickListener(deletenotification_appgrouplist);
        }

        public void gotoeditappgroup() {
            if(!mItem.getGroupName().equals(text_All)) {
                Intent i = new Intent(context, EditAppGroupActivity.class);
                // NEW_TASK is needed because the held context may not be an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // EditAppGroupActivity receives only the group id, under the "ID" key.
                i.putExtra("ID", mItem.getId());

                context.startActivity(i);

            }
            else
            {
                // This toast is a fixed string, while the delete handler uses a string resource
                // for its message.
                DroidHelper.ShowToast("Group All cannot be edited", context);
            }
        }


        @Override
        public void onClick(View view) {
            gotoeditappgroup();
        }

        @Override
        public String toString() {
            return super.toString();
        }

        //options
        View.OnClickListener editappgrouplist = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoeditappgroup();
            }
        };

        View.OnClickListener deleteappgrouplist = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mItem.getGroupName().equals(text_All)) {
                    // The record is removed from storage, but mValues is not changed; only the
                    // listener is told.
                    AppGroup_Helper.getInstance().DeleteDBRecord(mItem);

                    mListener.OnListInteraction();

                } else {
                    DroidHelper.ShowToast(context.getString(R.string.text_ui_errortext_groupcannotedit), context);
                }
            }
        };

        View.OnClickListener deletenotification_appgrouplist = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItem.getGroupName().equals(text_All)) {
                    DroidHelper.ShowToast(context.getString(R.string.text_ui_allgroupdatadelete), context);
                } else {
                    // Every package mapped to the group has its local notification data deleted
                    // one at a time. An empty group runs no deletes but still shows the toast.
                    List<String> packagenames = AppGroupMapping_Helper.getInstance().GetPackageNames(mItem);
                    for (String pn : packagenames) {
                        NotificationObjectDataStore.GetInstance().DeleteLocalAppData(pn);
                    }

                    DroidHelper.ShowToast("All Notifications from apps in this Group has been deleted", context);




                }
            }
        };
    }


}
