/*
 * Defines the accessors of one stored notification record: a Long id, the notification id and key,
 * app and channel details, text content, receipt time, and state flags with their timestamps for
 * dismissal, tapping, snoozing and batching. Implementations are what DbHelperInterface stores and
 * returns.
 */
package com.jalnono.android.Code.Interfaces;

import java.util.Date;

public interface DbObjectInterface {

    void setId(Long id);

    int getNotificationId();
    void   setNotificationId(int notification_id);

    Long getId();

    String getAppName();
    void setAppName(String appName);

    String getAppType();
    void setAppType(String appType);

    String getChannelName();
    void setChannelName(String channelName);

    String getKey();
    void setKey(String key);

    String getTitle();
    void setTitle(String title);

    String getLanguage();
    void setLanguage(String language);

    String getMetaData();
    void setMetaData(String metaData);

    void setNotificationText(String notificationText);
    String getNotificationText();

    long  getBatchTime();
    void setBatchTime(long batchTime);

    String getPackageName();
    void setPackageName(String packageName);

    /**
     * getFullText has no matching setter, so its value comes from the implementation rather than
     * being assigned through this interface.
     */
    String getFullText();

    Date getReceivedOn();
    void setReceivedOn(Date receivedOn);

    /**
     * The batched and snoozed flags are boxed Boolean and can be null, unlike the primitive
     * dismissed and tapped flags.
     */
    Boolean getIsBatched();
    void setIsBatched(Boolean isBatched);

    Boolean getIsSnoozed();
    void setIsSnoozed(Boolean isSnoozed);

    boolean getIsDismissed();
    void setIsDismissed(boolean isDismissed);

    Date getDismissedOn();
    void setDismissedOn(Date dismissedOn);

    void setTappedOn(Date tappedOn);
    Date getTappedOn();

    void setIsTapped(boolean isTapped);
    boolean getIsTapped();

    void setPriority(int priority);
    int getPriority();



}
