/*
 * Shows the batch schedule times as cards, each with a time-of-day icon. Tapping a time asks the
 * listener to edit that row. A swipe, handled by BatchScheduleSwipeAction, calls deleteItem, which
 * deletes through BatchManager by position and offers an undo Snackbar. Undo adds a new batch with
 * the deleted hour and minute. The adapter itself never adds to or removes from timeList; changes
 * to the schedules go through batchManager, and the listener is told after each one.
 */
package com.jalnono.android.Code.Adaptors.Batch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jalnono.android.Code.Common.Helpers.DateTimeHelper;
import com.jalnono.android.Code.Interfaces.UI.OnListEditInteractionListener;
import com.jalnono.android.Code.Notification.BatchManager;
import com.jalnono.android.Entities.BatchSchedule;
import com.jalnono.android.Entities.Enums.Common.BatchScheduleTimeIconType;
import com.jalnono.android.R;

import java.util.List;

public class BatchScheduleSettingViewAdaptor extends RecyclerView.Adapter<BatchScheduleSettingViewAdaptor.BatchScheduleSettingViewHolder>
{
    private final Context context;
    private final OnListEditInteractionListener mListener;
    private final RecyclerView mRecyclerView;
    /**
     * Rows shown, supplied and owned by the caller; getItemCount and binding read it directly.
     */
    public List<BatchSchedule> timeList;
    /**
     * Only the latest deletion is kept for undo; a second delete overwrites this and the position
     * below.
     */
    BatchSchedule mRecentlyDeletedItem;
    int mRecentlyDeletedItemPosition;
    BatchManager batchManager;


    public BatchScheduleSettingViewAdaptor(List<BatchSchedule> itemList, Context context, RecyclerView recyclerView, OnListEditInteractionListener listener) {
        timeList = itemList;
        this.context = context;
        mRecyclerView = recyclerView;
        mListener = listener;
        // Shared BatchManager used for deleting and re-adding schedules.
        batchManager = BatchManager.GetInstance(context);
    }

    @Override
    public BatchScheduleSettingViewAdaptor.BatchScheduleSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.batch_schedule_cardview,parent,false);
        BatchScheduleSettingViewAdaptor.BatchScheduleSettingViewHolder viewHolder = new BatchScheduleSettingViewAdaptor.BatchScheduleSettingViewHolder(v);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return timeList.size();
    }

    public void onBindViewHolder(BatchScheduleSettingViewAdaptor.BatchScheduleSettingViewHolder holder, final int position) {
        BatchSchedule item = timeList.get(position);
        holder.mItem = timeList.get(position);
        // The card text joins the 12-hour hour, the minutes and the AM/PM marker, with spaces
        // around the colon.
        holder.mTime.setText(item.getHour12() + " : " + item.getMinutes() + " " + item.getAM_PM());

        holder.mTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The position is read at tap time, as a swipe may have removed a row above since
                // this bind.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) mListener.OnEditInteraction(position);
            }
        });

        // The icon is chosen from item.hours through DateTimeHelper.GetTimeType. The default case
        // sets no image, so a recycled holder keeps the icon it already showed.
        BatchScheduleTimeIconType timeType = DateTimeHelper.GetTimeType(item.hours);

        switch (timeType){
            case Morning:       holder.mImg.setImageResource(R.drawable.icon_morning);
                                break;
            case Afternoon:     holder.mImg.setImageResource(R.drawable.icon_afternoon);
                                break;
            case Evening:       holder.mImg.setImageResource(R.drawable.icon_evening);
                                break;
            case Night:         holder.mImg.setImageResource(R.drawable.icon_night);
                                break;
            default:            break;
        }
    }

    public static class BatchScheduleSettingViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView mTime;
        protected ImageView mImg;
        public BatchSchedule mItem;

        public BatchScheduleSettingViewHolder(View itemView) {
            super(itemView);
            mTime = itemView.findViewById(R.id.cardText) ;
            mImg = itemView.findViewById(R.id.listitem_batchschedule_img);
        }
    }

    /**
     * The item and its position are saved before deleteBatch is called with the same adapter
     * position. After that, the removal is announced, the listener is told, and undo is offered.
     */
    public void deleteItem(Context context, int position) {
        mRecentlyDeletedItem = timeList.get(position);
        mRecentlyDeletedItemPosition = position;
        batchManager.deleteBatch(position);

        notifyItemRemoved(position);
        mListener.OnListInteraction();
        showUndoSnackbar();
    }

    public Context getContext(){
        return context;
    }

    private void showUndoSnackbar() {

        // The Snackbar is anchored on the list and shown for LENGTH_LONG; its action runs
        // undoDelete.
        Snackbar snackbar = Snackbar.make(mRecyclerView, context.getString(R.string.text_ui_snackbar_undobar), Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.snack_bar_undo, v -> undoDelete());
        snackbar.show();
    }

    private void undoDelete() {
        // Undo creates a fresh schedule from the saved hours and minutes rather than reinserting
        // the saved object. The insertion is announced at the old position.
        batchManager.addNewBatch(getContext(), mRecentlyDeletedItem.hours, mRecentlyDeletedItem.minutes);
        notifyItemInserted(mRecentlyDeletedItemPosition);
        mListener.OnListInteraction();
    }

}
