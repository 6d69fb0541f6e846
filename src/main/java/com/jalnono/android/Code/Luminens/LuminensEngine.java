/*
 * Sits between the notification listener and storage. For each posting,
 * GetNotificationSmart_Action decides KEEP or BATCHED, and it asks the PredictionEngine to
 * classify the text only for packages on the promotional list. OnListenerActivity takes that
 * SmartAction for a posting, or null for a removal, and stores or archives the notification. State
 * is shared through the single instance built on the first GetInstance call, the PredictionEngine
 * singleton and the UserAppWrapper_Helper lists. OnListenerActivity is synchronized, so postings
 * and removals are written one at a time.
 */
package com.jalnono.android.Code.Luminens;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.Code.Luminens.PredictionEngine.PredictionEngine;
import com.jalnono.android.Code.Notification.BatchManager;
import com.jalnono.android.Code.Notification.NotificationAssistant_NotificationHelper;
import com.jalnono.android.DataStore.NotificationObject;
import com.jalnono.android.DataStore.NotificationObjectDataStore;
import com.jalnono.android.Entities.Enums.Common.ML_ProfileType;
import com.jalnono.android.Entities.Enums.NotificationAction;
import com.jalnono.android.Entities.Enums.NotificationObjectLoadType;
import com.jalnono.android.Entities.Enums.SmartAction;
import com.jalnono.android.Entities.Helpers.UserAppWrapper_Helper;
import com.jalnono.android.Entities.UserAppWrapper;

import java.util.Date;
import java.util.List;

/**
 * Single shared capture engine. It decides whether a posted notification stays in the status bar
 * or waits for the next batch, and stores what the listener service hands it.
 */
public class LuminensEngine {
    private static final String TAG = "LuminensEngine";
    private static LuminensEngine mInstance;
    /**
     * Always the application context, so the singleton never holds an activity.
     */
    private final Context context;

    /**
     * The first call comes from JalnonoApp.onCreate on the main thread, so the PredictionEngine
     * built here binds its handler to the main looper.
     */
    public static synchronized LuminensEngine GetInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LuminensEngine(context.getApplicationContext());
        }
        return mInstance;
    }

    private LuminensEngine(Context context) {
        this.context = context;
        // Called here only to create the PredictionEngine early.
        PredictionEngine.getInstance(context);
    }

    public Result classifyText(String text, boolean trimText) {
        return PredictionEngine.getInstance(context).classifyText(text, trimText);
    }

    public void close() {
        try {
            PredictionEngine.getInstance(context).close();
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }
    }

    /**
     * BATCHED when batching is on and the app is a batched one, or when the app's text is
     * classified (the promotional package list) and its category is on the model's promotional
     * list. The app's own notifications are always kept.
     */
    public SmartAction GetNotificationSmart_Action(StatusBarNotification sbn) {
        // A fresh Result is what the SmartAction carries when no classification runs.
        Result result = new Result();
        NotificationAction action = NotificationAction.KEEP;
        try {
            String packageName = sbn.getPackageName();
            if (!packageName.equals(context.getPackageName())) {
                boolean isPromoPackage = GetPromotionalPackages().contains(packageName);
                if (isPromoPackage) {
                    // Only the main text is classified, not the title.
                    result = classifyText(GetExtraText(sbn.getNotification().extras, Notification.EXTRA_TEXT), true);
                }
                UserAppWrapper app = UserAppWrapper_Helper.getInstance().GetDBRecordsByPackagename(packageName);
                boolean isBatch = app != null && app.getIsBatch();
                // Example: a promotional-list package whose text lands in a category on the promo
                // white list is batched even when its app record says not to.
                if (isPromoPackage && PredictionEngine.getInstance(context).getPromoWhiteList().contains(result.category)) {
                    isBatch = true;
                }
                // Batching switched off overrides both reasons, leaving KEEP.
                if (isBatch && JalnonoApp.getInstance().isBatchingEnabled()) {
                    action = NotificationAction.BATCHED;
                }
            }
        } catch (Exception ex) {
            // Any failure, such as missing extras, is logged and returns KEEP with whatever result
            // was reached.
            LoggingHelper.LogError(TAG, ex, true);
        }
        return new SmartAction(action, result);
    }

    /**
     * A posted notification (smartAction set) is stored in the thread of its key; the same
     * posting seen again, as ProcessCurrentNotifications does, only takes the new batch state. A
     * removal (smartAction null) marks the stored thread dismissed, unless the thread is batched:
     * the app took it off the status bar itself and it waits for its batch.
     */
    public synchronized void OnListenerActivity(Context context, StatusBarNotification sbn, SmartAction smartAction, int reason) {
        try {
            String packageName = sbn.getPackageName();
            if (packageName.equals(context.getPackageName())) {
                return;
            }
            NotificationObjectDataStore dataStore = NotificationObjectDataStore.GetInstance();
            // Loaded with all of its entries, since both branches read the thread's size, newest
            // entry and state.
            NotificationObject thread = dataStore.Get(sbn.getKey(), NotificationObjectLoadType.All);
            if (smartAction == null) {
                // An empty thread means nothing was stored for this key, and a dismissed thread is
                // not archived again.
                if (thread.size() > 0 && !thread.isBatched() && !thread.getIsDismissed()) {
                    dataStore.Archive(sbn.getKey());
                }
                return;
            }

            Notification notification = sbn.getNotification();
            String title = GetExtraText(notification.extras, Notification.EXTRA_TITLE);
            String text = GetExtraText(notification.extras, Notification.EXTRA_TEXT);
            Date receivedOn = new Date(sbn.getPostTime());
            boolean isBatched = smartAction.action.equals(NotificationAction.BATCHED);
            // Zero when the notification is kept; otherwise BatchManager's next batch slot in
            // milliseconds, fixed when this posting is seen.
            long batchTime = isBatched ? BatchManager.GetInstance(context).getNextBatchMilli() : 0;

            // A repost is recognized only when post time, title and text all match the newest
            // entry. An update at the same time with new text is stored as a new object.
            if (thread.size() > 0 && thread.getLatestTime().equals(receivedOn)
                    && title.equals(thread.getLatestTitle()) && text.equals(thread.getLatestText())) {
                // Only a change of batch state is saved: kept to batched takes the next batch
                // time, and batched to kept resets it to 0.
                if (thread.isBatched() != isBatched) {
                    thread.setBatched(isBatched);
                    thread.setBatchTime(batchTime);
                    dataStore.Save(thread);
                }
                return;
            }

            UserAppWrapper app = UserAppWrapper_Helper.getInstance().GetDBRecordsByPackagename(packageName);
            String appName = app != null ? app.getAppName() : packageName;
            // The classified category fills the app type column, in the order noted below.
            String category = smartAction.result.category;
            // Values in the order of NotificationWrapperDbObject's constructor (its names are the
            // columns): id, key, app name, package, channel, title, text, intent, app type,
            // language, metadata, received, dismissed, dismissed on, priority, tapped, tapped on,
            // snoozed, batched, batch time.
            NotificationObject object = dataStore.GetNotificationObject(sbn.getId(), sbn.getKey(), appName,
                    packageName, notification.getChannelId(), title, text, null, category,
                    JalnonoApp.getInstance().GetLanguage(), null, receivedOn, false, null,
                    notification.priority, false, null, false, isBatched, batchTime);
            // The content intent is passed separately, as the object's intent value is null.
            dataStore.Save(object, notification.contentIntent);
            UserAppWrapper_Helper.getInstance().UpdateNotificationTime(packageName, receivedOn);

            List<String> features = smartAction.result.feature;
            // Sent only for the OTP category with a non-null first feature and the assistant
            // setting on. An empty title is replaced by the app name.
            if (ML_ProfileType.OTP.toString().equals(category) && features.size() > 0 && features.get(0) != null
                    && SharedPrefManager.GetInstance(context).getNotificationAssistantSetting()) {
                NotificationAssistant_NotificationHelper.GetInstance().Send_OTPNotification(context, packageName,
                        sbn.getKey(), features.get(0), title.isEmpty() ? appName : title, sbn.getPostTime(),
                        notification.contentIntent);
            }
        } catch (Exception ex) {
            LoggingHelper.LogError(TAG, ex, true);
        }
    }

    /**
     * The packages whose text is classified: the default SMS app and the apps in the promotional
     * categories, listed once on first use.
     */
    private List<String> GetPromotionalPackages() {
        UserAppWrapper_Helper helper = UserAppWrapper_Helper.getInstance();
        // Once the helper holds a list, later calls reuse it without reloading.
        if (helper.GetML_PromotionalPackageIncludeList() == null) {
            helper.Load_Promotional_ApplicableAppList(context);
        }
        return helper.GetML_PromotionalPackageIncludeList();
    }

    private static String GetExtraText(Bundle extras, String name) {
        CharSequence value = extras.getCharSequence(name);
        // Missing extras give an empty string, so the equals calls above never see null.
        return value == null ? "" : value.toString();
    }
}
