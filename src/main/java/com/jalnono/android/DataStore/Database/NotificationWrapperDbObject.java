/*
 * Exposes a NotificationWrapper entity through DbObjectInterface by forwarding each getter and
 * setter to one wrapped instance. It either wraps an entity that already exists, for example one
 * loaded by NotificationWrapperDao, or builds a new one from field values. No copy is made, so
 * changes made through the interface show up in the instance returned by getNotificationWrapper,
 * which is what gets passed back to the DAO to persist. getFullText is the only method that
 * derives a value instead of forwarding one.
 */
package com.jalnono.android.DataStore.Database;

import com.jalnono.android.Code.Interfaces.DbObjectInterface;

import java.util.Date;

public class NotificationWrapperDbObject implements DbObjectInterface {
    /**
     * The single entity behind every accessor. Holding the reference rather than copying fields is
     * what keeps this object and the DAO's entity in sync.
     */
    private NotificationWrapper obj;

    /**
     * Stores the given reference as-is. A null here is accepted, but then only getTitle and
     * getNotificationText avoid a NullPointerException.
     */
    public NotificationWrapperDbObject(NotificationWrapper obj) {
        this.obj = obj;
    }

    /**
     * Arguments follow the table's column order minus the id. No id is passed, so the key comes
     * from updateKeyAfterInsert once the entity is inserted through the DAO.
     */
    public NotificationWrapperDbObject(int notificationId, String key, String appName, String packageName,
                                       String channelName, String title, String notificationText, String intent,
                                       String appType, String language, String metaData, Date receivedOn,
                                       boolean isDismissed, Date dismissedOn, int priority, boolean isTapped,
                                       Date tappedOn, Boolean isSnoozed, Boolean isBatched, long batchTime) {
        this.obj = new NotificationWrapper(notificationId, key, appName, packageName, channelName, title,
                                           notificationText, intent, appType,language, metaData, receivedOn,
                                           isDismissed, dismissedOn, priority, isTapped, tappedOn, isSnoozed,
                                           isBatched, batchTime);
    }

    @Override
    public Long getId() {
        return obj.getId();
    }

    @Override
    public void setId(Long id) {
        obj.setId(id);
    }

    @Override
    public int getNotificationId() {
        return obj.getNotificationId();
    }

    @Override
    public void setNotificationId(int notificationId) {
        obj.setNotificationId(notificationId);
    }

    @Override
    public String getKey() {
        return obj.getKey();
    }

    @Override
    public void setKey(String key) {
        obj.setKey(key);
    }

    @Override
    public String getAppName() {
        return obj.getAppName();
    }

    @Override
    public void setAppName(String appName) {
        obj.setAppName(appName);
    }

    @Override
    public String getPackageName() {
        return obj.getPackageName();
    }

    @Override
    public void setPackageName(String packageName) {
        obj.setPackageName(packageName);
    }

    @Override
    public String getChannelName() {
        return obj.getChannelName();
    }

    @Override
    public void setChannelName(String channelName) {
        obj.setChannelName(channelName);
    }

    /**
     * Returns "" when no entity is wrapped. When an entity is wrapped, a null title is returned as
     * null.
     */
    @Override
    public String getTitle() {
        return obj != null ? obj.getTitle() : "";
    }

    @Override
    public void setTitle(String title) {
        obj.setTitle(title);
    }

    @Override
    public String getNotificationText() {
        // Same null handling as getTitle: "" only when no entity is wrapped.
        return obj != null ? obj.getNotificationText() : "";
    }

    @Override
    public void setNotificationText(String notificationText) {
        obj.setNotificationText(notificationText);
    }

    @Override
    public String getAppType() {
        return obj.getAppType();
    }

    @Override
    public void setAppType(String appType) {
        obj.setAppType(appType);
    }

    @Override
    public String getLanguage() {
        return obj.getLanguage();
    }

    @Override
    public void setLanguage(String language) {
        obj.setLanguage(language);
    }

    @Override
    public String getMetaData() {
        return obj.getMetaData();
    }

    @Override
    public void setMetaData(String metaData) {
        obj.setMetaData(metaData);
    }

    @Override
    public Date getReceivedOn() {
        return obj.getReceivedOn();
    }

    @Override
    public void setReceivedOn(Date receivedOn) {
        obj.setReceivedOn(receivedOn);
    }

    @Override
    public boolean getIsDismissed() {
        return obj.getIsDismissed();
    }

    @Override
    public void setIsDismissed(boolean isDismissed) {
        obj.setIsDismissed(isDismissed);
    }

    @Override
    public Date getDismissedOn() {
        return obj.getDismissedOn();
    }

    @Override
    public void setDismissedOn(Date dismissedOn) {
        obj.setDismissedOn(dismissedOn);
    }

    @Override
    public int getPriority() {
        return obj.getPriority();
    }

    @Override
    public void setPriority(int priority) {
        obj.setPriority(priority);
    }

    @Override
    public boolean getIsTapped() {
        return obj.getIsTapped();
    }

    @Override
    public void setIsTapped(boolean isTapped) {
        obj.setIsTapped(isTapped);
    }

    @Override
    public Date getTappedOn() {
        return obj.getTappedOn();
    }

    @Override
    public void setTappedOn(Date tappedOn) {
        obj.setTappedOn(tappedOn);
    }

    /**
     * May return null, so assigning the result to a primitive boolean throws on unboxing.
     */
    @Override
    public Boolean getIsSnoozed() {
        return obj.getIsSnoozed();
    }

    @Override
    public void setIsSnoozed(Boolean isSnoozed) {
        obj.setIsSnoozed(isSnoozed);
    }

    @Override
    public Boolean getIsBatched() {
        // Nullable like getIsSnoozed, since the column is nullable.
        return obj.getIsBatched();
    }

    @Override
    public void setIsBatched(Boolean isBatched) {
        obj.setIsBatched(isBatched);
    }

    @Override
    public long getBatchTime() {
        // Always has a value, because the column is NOT NULL and read as a primitive long.
        return obj.getBatchTime();
    }

    @Override
    public void setBatchTime(long batchTime) {
        obj.setBatchTime(batchTime);
    }

    /**
     * Returns the wrapped instance itself, so it can be handed straight to NotificationWrapperDao
     * for insert or update.
     */
    public NotificationWrapper getNotificationWrapper() {
        return obj;
    }

    /**
     * Joins title and text with a period, for example "Hi" and "there" give "Hi.there". String
     * concatenation turns a null part into the text "null". There is no check for a missing entity
     * here, unlike getTitle.
     */
    @Override
    public String getFullText() {
        return obj.getTitle() + "." + obj.getNotificationText();
    }
}
