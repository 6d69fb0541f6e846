/*
 * Shows the reminder times kept by BatchManager in a swipeable list and lets the user add a time
 * or change one with a time picker. SetControls wires the buttons, takes the list from
 * batchManager once and calls Refresh, which builds a new adapter and swipe helper over that list
 * each time. Adding and editing both save through batchManager and then call Refresh. The adapter
 * receives this activity as its listener and calls back through OnListInteraction and
 * OnEditInteraction.
 */
package com.jalnono.android.Activities.Settings.Notification;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TimePicker;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Adaptors.Batch.BatchScheduleSettingViewAdaptor;
import com.jalnono.android.Code.Adaptors.Batch.BatchScheduleSwipeAction;
import com.jalnono.android.Code.Interfaces.UI.OnListEditInteractionListener;
import com.jalnono.android.Code.Notification.BatchManager;
import com.jalnono.android.Entities.BatchSchedule;
import com.jalnono.android.R;

import java.util.Calendar;
import java.util.List;

public class ReminderScheduleActivity extends JalnonoRootActivity implements OnListEditInteractionListener {
    ImageButton imgbtn_back;
    ImageButton imgbtn_newreminder;

    private final String TAG = "Act_BatchSchedule";
    FrameLayout reminder_norecordslayout;
    RecyclerView recyclerView;
    BatchScheduleSettingViewAdaptor adapter;
    BatchManager batchManager;
    /**
     * Read once from batchManager in SetControls; every later Refresh redraws this same reference
     * without fetching it again.
     */
    List<BatchSchedule> list;
    /**
     * Kept so the helper attached to the list can be detached before a new one takes its place.
     */
    ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_schedule);
        SetControls();

    }

    View.OnClickListener newschedule_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The add picker opens at the current clock time, e.g. 09:41 now gives hour 9 and
            // minute 41.
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            TimePickerDialog tpd = new TimePickerDialog(ReminderScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                    // onTimeSet gives the hour as 0 to 23 even in the 12-hour picker, so 2:30 PM
                    // arrives as hour 14, minute 30.
                    batchManager.addNewBatch(getApplicationContext(),hour,minute);
                    Refresh();
                }
            }, hour, minute,
                    false);
            tpd.show();


        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void OnListInteraction() {
        Refresh();
    }

    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    void SetControls(){
        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);

        imgbtn_newreminder = findViewById(R.id.imgbtn_newreminder);
        imgbtn_newreminder.setOnClickListener(newschedule_list);

        reminder_norecordslayout = findViewById(R.id.reminder_norecordslayout);


        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // batchManager must exist before the list is read from it below.
        batchManager = BatchManager.GetInstance(getApplicationContext());

        this.recyclerView = findViewById(R.id.ScheduleSettingRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

       list = batchManager.getSchedule();

       Refresh();


       // Refresh leaves adapter null when the list is null or empty; otherwise the swipe helper it
       // attached is swapped once more for one over the same adapter.
       if(adapter!=null) {

           itemTouchHelper.attachToRecyclerView(null);
           itemTouchHelper = new ItemTouchHelper(new BatchScheduleSwipeAction(adapter));
           itemTouchHelper.attachToRecyclerView(recyclerView);
       }

    }

    /**
     * A null or empty list shows the no-records layout. Otherwise each call builds a fresh adapter
     * and puts a new swipe helper over it in place of the previous one.
     */
    public void Refresh(){
        if(list!=null) {
            if (list.size() != 0) {
                reminder_norecordslayout.setVisibility(View.GONE);
                reminder_norecordslayout.invalidate();
                recyclerView.setVisibility(View.VISIBLE);
                adapter = new BatchScheduleSettingViewAdaptor(list, getApplicationContext(), recyclerView,this);
                recyclerView.setAdapter(adapter);

                // Detaching the old helper first keeps two helpers from handling gestures on the
                // same RecyclerView.
                if (itemTouchHelper != null) {
                    itemTouchHelper.attachToRecyclerView(null);
                }
                // The swipe helper takes the new adapter, so it acts on the rows just shown.
                itemTouchHelper = new ItemTouchHelper(new BatchScheduleSwipeAction(adapter));
                itemTouchHelper.attachToRecyclerView(recyclerView);
                recyclerView.invalidate();
            } else {
                reminder_norecordslayout.setVisibility(View.VISIBLE);
                reminder_norecordslayout.invalidate();
            }
        }else{
            reminder_norecordslayout.setVisibility(View.VISIBLE);
            reminder_norecordslayout.invalidate();
        }
    }

    View.OnClickListener newreminder_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void OnEditInteraction(final int position) {
        final BatchSchedule schedule = adapter.timeList.get(position);

        // The edit picker opens at the stored time, not at the current clock.
        int hrs = schedule.hours;
        int mins = schedule.minutes;

        TimePickerDialog tpd = new TimePickerDialog(ReminderScheduleActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                batchManager.updateBatch(getApplicationContext(),position,hour,minute);
                Refresh();
            }
        }, hrs, mins,
                false);
        tpd.show();

    }
}
