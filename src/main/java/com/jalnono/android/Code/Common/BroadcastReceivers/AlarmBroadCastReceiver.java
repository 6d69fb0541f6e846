package com.jalnono.android.Code.Common.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Notification.BatchManager;

/**
 * Receives the batch alarm BatchManager.setBatchAlarm arms and hands its "BatchTime" on to
 * BatchManager.ProcessBatchAlarm, which posts that batch and arms the next alarm.
 */
public class AlarmBroadCastReceiver extends BroadcastReceiver {
    public static final String TAG = "AlarmBroadCastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            long batchTime = intent.getLongExtra("BatchTime", -1);
            BatchManager.GetInstance(context).ProcessBatchAlarm(context, batchTime);
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
        }
    }
}
