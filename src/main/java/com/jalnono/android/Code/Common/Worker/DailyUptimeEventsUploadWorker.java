package com.jalnono.android.Code.Common.Worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.FirebaseAppDataHelper;
import com.jalnono.android.Code.Firebase.UrlHelper;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Firebase.AggregateUserNotificationData_Firebase;
import com.jalnono.android.Entities.Firebase.RawEventsModel;

/**
 * When raw events are on, uploads the masked aggregates of the notifications stored since the
 * last synced id, then moves that id on.
 */
public class DailyUptimeEventsUploadWorker extends Worker {
    private static final String TAG = "UptimeEventsWorker";

    public DailyUptimeEventsUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        JalnonoApp app = JalnonoApp.getInstance();
        if (!app.Is_rawevents_enabled)
            return Result.success();
        try {
            Long lastSyncId = SharedPrefManager.GetInstance(getApplicationContext()).getLastAggregateRaweventsIDSetting();
            RawEventsModel rawEvents = NotificationObjectDataStore.GetInstance().Get_RawEventsbyLastSyncID(lastSyncId);
            if (rawEvents.notilist.isEmpty())
                return Result.success();
            for (AggregateUserNotificationData_Firebase event : rawEvents.notilist)
                event.Obfiscate();
            FirebaseAppDataHelper.PostJson(UrlHelper.URL_NewRawevents, new Gson().toJson(rawEvents));
            app.SetLastSyncID(rawEvents.Maxid);
            return Result.success();
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
            return Result.retry();
        }
    }
}
