/*
 * Runs as an Android notification listener that hands each posted or removed status-bar
 * notification to a LuminensEngine, and removes from the status bar those the engine classifies as
 * BATCHED. The engine is held in one field and fetched lazily, because the first lookup can fail;
 * every callback that uses it retries the fetch first. When the listener connects, the service
 * registers itself with the app, loads two JSON assets and then, unless this is the first start,
 * runs the already-active notifications through the same engine path. Posted notifications, and
 * the pass over already-active ones, return early while the app reports itself disabled; the
 * removal callback has no such check.
 */
package com.jalnono.android.Code.Listener;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.BundleHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.Helpers.JalnonoJsonHelper;
import com.jalnono.android.Code.Luminens.LuminensEngine;
import com.jalnono.android.Code.Luminens.Result;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Enums.NotificationAction;
import com.jalnono.android.Entities.Enums.SmartAction;
import com.jalnono.android.Entities.Events.NotificationRecievedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotificationMonitor extends NotificationListenerService {
    private static final String TAG = "NotificationMonitor";
    private static final String TAG_PRE = "[" + NotificationMonitor.class.getSimpleName() + "] ";
    /**
     * Shared by onNotificationPosted, onNotificationRemoved and ProcessCurrentNotifications; it
     * stays null until a fetchLuminens call succeeds.
     */
    private LuminensEngine engine;

    public NotificationMonitor(){
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fetchLuminens();
    }


    /**
     * The lookup can fail and leave engine null. For that reason the posted and removed callbacks
     * and ProcessCurrentNotifications call this again before using the engine.
     */
    private void fetchLuminens(){
        if(  engine == null){
            try{
                engine = JalnonoApp.getInstance().getModellingEngine();
            }catch (Exception ex){
                LoggingHelper.LogError(TAG,ex,true);
            }
        }
    }

    /**
     * A null key is ignored, and telemetry is sent only after cancelNotification returns without
     * throwing; any exception is logged and not passed to the caller.
     */
    public void DismissStatusBarNotification(String key){
        try {
            if (key != null) {
                cancelNotification(key);
                TelemetryEngine.GetInstance().Send_Event_Async("UI_Action_DismissStatusBarNotification",null);
            }
        }catch (Exception ex){
            LoggingHelper.LogError(TAG,ex,true);
        }
    }

    /**
     * The order is cancel, then archive in the data store, then telemetry; if an earlier step
     * throws, the later ones are skipped and the error is only logged.
     */
    public void DismissAllActiveNotifications(){
        try {

            cancelAllNotifications();
            NotificationObjectDataStore.GetInstance().ArchiveAll();
            TelemetryEngine.GetInstance().Send_Event_Async("UI_Action_DismissAllActiveNotifications",null);
        }catch (Exception ex){
            LoggingHelper.LogError(TAG,ex,true);
        }
    }

    @Override
    public void onListenerConnected() {
        // AsyncTask.execute moves the registration and asset loading off the thread that delivers
        // this callback.
        AsyncTask.execute(this::onListenerConnectedInternal);
    }

    private void onListenerConnectedInternal(){
        try{
            TelemetryEngine.GetInstance().Send_Event_Async("Service_Listener_Connected", BundleHelper.getInstance().GetDeviceBundle());
           // The app is given this instance before the assets load or any notifications are
           // processed.
           JalnonoApp.getInstance().setServiceInstance(this);
            JalnonoJsonHelper.getInstance().LoadPromotionalKeywordJSONFromAsset(getApplicationContext());
            JalnonoJsonHelper.getInstance().LoadPromotionalNumberPatternJSONFromAsset(getApplicationContext());
            // Already-active notifications are processed only when getIsFirstStart returns false;
            // on a first start this pass is skipped entirely.
            if(!SharedPrefManager.GetInstance(getApplicationContext()).getIsFirstStart()) {
                ProcessCurrentNotifications();
            }
        }catch (Exception ex){
            LoggingHelper.LogError(TAG,ex,true);
        }

    }

    public void ProcessCurrentNotifications() {
        fetchLuminens();
        if (!JalnonoApp.getInstance().isJalnonoEnabled()){
            return;
        }
        try {
            StatusBarNotification[] notifications = getActiveNotifications();
            // The getActiveNotifications override below returns null instead of throwing, so null
            // means the lookup failed and nothing is processed.
            if (notifications == null)
                return;
            List<StatusBarNotification> notificationList = convertArrayToList(notifications);
            for (StatusBarNotification notification : notificationList) {
                // Each notification has its own try, so an exception on one is logged and the loop
                // continues with the next.
                try {
                    // Unlike onNotificationPosted, every ongoing notification is skipped here,
                    // with no exception for this app's own package.
                    if (!notification.isOngoing()) {
                        SmartAction smart_action = engine.GetNotificationSmart_Action(notification);
                        // Passes -1 as the reason, where onNotificationRemoved passes the system's
                        // removal reason and a null action.
                        engine.OnListenerActivity(getApplicationContext(),notification, smart_action,-1);
                        // The engine has already recorded the notification by this point, so a
                        // BATCHED one is removed from the status bar only after it is handled.
                        if (smart_action.action.equals(NotificationAction.BATCHED)) {
                            DismissStatusBarNotification(notification.getKey());
                        }
                    }
                } catch (Exception ex) {
                    LoggingHelper.LogError(TAG, ex, true);
                }
            }
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses Send_Event rather than the Send_Event_Async calls used elsewhere in this class.
        TelemetryEngine.GetInstance().Send_Event("Service_Listener_Destroyed",BundleHelper.getInstance().GetDeviceBundle());
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn){
        fetchLuminens();
        if (!JalnonoApp.getInstance().isJalnonoEnabled()){
            return;
        }
        // Ongoing notifications are ignored, except those from the "com.jalnono.android" package.
        if (sbn.isOngoing() && !sbn.getPackageName().equalsIgnoreCase("com.jalnono.android") ) {
            return;
        }
        // Defaults to KEEP, so with no engine the notification stays in the status bar and no
        // NotificationRecievedEvent is posted.
        SmartAction smart_action = new SmartAction(NotificationAction.KEEP,new Result());
        if(  engine != null) {

            smart_action = engine.GetNotificationSmart_Action(sbn);
            engine.OnListenerActivity(getApplicationContext(),sbn, smart_action,-1);
            // The event carries the package name and the chosen action, and is posted only when
            // the engine produced that action.
            EventBus.getDefault().post(new NotificationRecievedEvent(sbn.getPackageName(),smart_action.action));
        }

        // For example, if the engine returns BATCHED, the key goes to
        // DismissStatusBarNotification, which cancels it and sends telemetry; for KEEP, nothing
        // further happens.
        if (smart_action.action.equals(NotificationAction.BATCHED)) {
            DismissStatusBarNotification(sbn.getKey());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap, int reason) {
        fetchLuminens();
        if(  engine != null) {
            engine.OnListenerActivity(getApplicationContext(), sbn, null, reason);
        }
    }

    @Override
    public StatusBarNotification[] getActiveNotifications() {
        try {
          return  super.getActiveNotifications();
        }catch (Exception ex){
            LoggingHelper.LogError(TAG,ex,true);
        }
        return null;
    }

    /**
     * Copies the array into a new, modifiable ArrayList in the same order, so a three-element
     * array gives a three-element list; a null array makes Collections.addAll throw a
     * NullPointerException.
     */
    public static <T> List<T> convertArrayToList(T array[]) {

        List<T> list = new ArrayList<>();

        Collections.addAll(list, array);

        return list;
    }






}
