package com.jalnono.android.Code.Common.Worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.DataStore.NotificationObjectDataStore;

/**
 * Daily housekeeping: dismisses notifications older than a day when auto dismiss is on, and
 * deletes those older than the auto-delete days when auto delete is on.
 */
public class AppDailyJob_Worker extends Worker {
    private static final int AutoDismiss_Days = 1;

    public AppDailyJob_Worker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        SharedPrefManager sharedPrefManager = SharedPrefManager.GetInstance(getApplicationContext());
        if (sharedPrefManager.getAutoDismissSetting())
            NotificationObjectDataStore.GetInstance().Job_Dimiss_OlderRecords(AutoDismiss_Days);
        if (sharedPrefManager.getAutoDeleteSetting())
            NotificationObjectDataStore.GetInstance().Delete_OlderRecords(sharedPrefManager.get_Settings_AutoDelete_Days());
        return Result.success();
    }
}
