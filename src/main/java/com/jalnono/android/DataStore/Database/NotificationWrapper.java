/*
 * Holds one received notification as a plain entity: the source app and channel, the displayed
 * text, an intent string, timestamps and flags for dismissal and tapping, a snooze flag, a
 * priority, and batching data. It can be filled through the full constructor, through the
 * constructor without an id, field by field through the setters, or through Update, which
 * overwrites every field except id in one call. DaoSession registers NotificationWrapperDao for
 * this class.
 */
package com.jalnono.android.DataStore.Database;

import java.util.Date;

public class NotificationWrapper {

    /**
     * Boxed so it can be null, which is the state both the id-less and the empty constructor leave
     * it in.
     */
    private Long id;
    /**
     * Separate from id; no constructor derives one from the other.
     */
    private int NotificationId;
    private String Key;
    private String AppName;
    private String PackageName;
    private String ChannelName;
    private String Title;
    private String NotificationText;
    private String Intent;
    private String AppType;
    private String Language;
    private String MetaData;

    /**
     * Date fields hold the caller's instance by reference, so later changes to a Date that was
     * passed in also show up in this entity.
     */
    private Date ReceivedOn;

    /**
     * Nothing in this class keeps the flag and its timestamp consistent; the same holds for
     * IsTapped and TappedOn.
     */
    private boolean IsDismissed;
    private Date DismissedOn;

    private int Priority;

    private boolean IsTapped;
    private Date TappedOn;

    /**
     * Boxed, unlike IsDismissed and IsTapped, so it can be null as well as true or false; the
     * empty constructor leaves it null while the primitive flags start false.
     */
    private Boolean isSnoozed;

    private Boolean isBatched;

    /**
     * Primitive, so it starts at 0 when built with the empty constructor.
     */
    private long BatchTime;
    /**
     * Sets every field including id, for an entity whose id is already known.
     */
    public NotificationWrapper(Long id, int NotificationId, String Key,
            String AppName, String PackageName, String ChannelName, String Title,
            String NotificationText, String Intent, String AppType,
            String Language, String MetaData, Date ReceivedOn,
            boolean IsDismissed, Date DismissedOn, int Priority,
            boolean IsTapped, Date TappedOn, Boolean isSnoozed,
            Boolean isBatched, long BatchTime) {
        this.id = id;
        this.NotificationId = NotificationId;
        this.Key = Key;
        this.AppName = AppName;
        this.PackageName = PackageName;
        this.ChannelName = ChannelName;
        this.Title = Title;
        this.NotificationText = NotificationText;
        this.Intent = Intent;
        this.AppType = AppType;
        this.Language = Language;
        this.MetaData = MetaData;
        this.ReceivedOn = ReceivedOn;
        this.IsDismissed = IsDismissed;
        this.DismissedOn = DismissedOn;
        this.Priority = Priority;
        this.IsTapped = IsTapped;
        this.TappedOn = TappedOn;
        this.isSnoozed = isSnoozed;
        this.isBatched = isBatched;
        this.BatchTime = BatchTime;
    }

    /**
     * Leaves id null; all other fields are set from the arguments.
     */
    public NotificationWrapper(int NotificationId, String Key,
            String AppName, String PackageName, String ChannelName, String Title,
            String NotificationText, String Intent, String AppType,
            String Language, String MetaData, Date ReceivedOn,
            boolean IsDismissed, Date DismissedOn, int Priority,
            boolean IsTapped, Date TappedOn, Boolean isSnoozed,
            Boolean isBatched, long BatchTime) {
        this.NotificationId = NotificationId;
        this.Key = Key;
        this.AppName = AppName;
        this.PackageName = PackageName;
        this.ChannelName = ChannelName;
        this.Title = Title;
        this.NotificationText = NotificationText;
        this.Intent = Intent;
        this.AppType = AppType;
        this.Language = Language;
        this.MetaData = MetaData;
        this.ReceivedOn = ReceivedOn;
        this.IsDismissed = IsDismissed;
        this.DismissedOn = DismissedOn;
        this.Priority = Priority;
        this.IsTapped = IsTapped;
        this.TappedOn = TappedOn;
        this.isSnoozed = isSnoozed;
        this.isBatched = isBatched;
        this.BatchTime = BatchTime;
    }

    /**
     * Overwrites all fields except id with the arguments, so the object keeps its identity while
     * its contents are replaced; passing null for an object field clears it.
     */
    public void Update(int NotificationId, String Key,
                            String AppName, String PackageName, String ChannelName, String Title,
                            String NotificationText, String Intent, String AppType,
                            String Language, String MetaData, Date ReceivedOn,
                            boolean IsDismissed, Date DismissedOn, int Priority,
                            boolean IsTapped, Date TappedOn, Boolean isSnoozed,
                            Boolean isBatched, long BatchTime) {
        this.NotificationId = NotificationId;
        this.Key = Key;
        this.AppName = AppName;
        this.PackageName = PackageName;
        this.ChannelName = ChannelName;
        this.Title = Title;
        this.NotificationText = NotificationText;
        this.Intent = Intent;
        this.AppType = AppType;
        this.Language = Language;
        this.MetaData = MetaData;
        this.ReceivedOn = ReceivedOn;
        this.IsDismissed = IsDismissed;
        this.DismissedOn = DismissedOn;
        this.Priority = Priority;
        this.IsTapped = IsTapped;
        this.TappedOn = TappedOn;
        this.isSnoozed = isSnoozed;
        this.isBatched = isBatched;
        this.BatchTime = BatchTime;
    }
    /**
     * Leaves object fields null, int and long fields 0, and boolean fields false.
     */
    public NotificationWrapper() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public int getNotificationId() {
        return this.NotificationId;
    }
    public void setNotificationId(int NotificationId) {
        this.NotificationId = NotificationId;
    }
    public String getKey() {
        return this.Key;
    }
    public void setKey(String Key) {
        this.Key = Key;
    }
    public String getAppName() {
        return this.AppName;
    }
    public void setAppName(String AppName) {
        this.AppName = AppName;
    }
    public String getPackageName() {
        return this.PackageName;
    }
    public void setPackageName(String PackageName) {
        this.PackageName = PackageName;
    }
    public String getChannelName() {
        return this.ChannelName;
    }
    public void setChannelName(String ChannelName) {
        this.ChannelName = ChannelName;
    }
    public String getTitle() {
        return this.Title;
    }
    public void setTitle(String Title) {
        this.Title = Title;
    }
    public String getNotificationText() {
        return this.NotificationText;
    }
    public void setNotificationText(String NotificationText) {
        this.NotificationText = NotificationText;
    }
    public String getIntent() {
        return this.Intent;
    }
    public void setIntent(String Intent) {
        this.Intent = Intent;
    }
    public String getAppType() {
        return this.AppType;
    }
    public void setAppType(String AppType) {
        this.AppType = AppType;
    }
    public String getLanguage() {
        return this.Language;
    }
    public void setLanguage(String Language) {
        this.Language = Language;
    }
    public String getMetaData() {
        return this.MetaData;
    }
    public void setMetaData(String MetaData) {
        this.MetaData = MetaData;
    }
    public Date getReceivedOn() {
        return this.ReceivedOn;
    }
    public void setReceivedOn(Date ReceivedOn) {
        this.ReceivedOn = ReceivedOn;
    }
    /**
     * Returns a primitive, so it is false rather than null when never set.
     */
    public boolean getIsDismissed() {
        return this.IsDismissed;
    }
    public void setIsDismissed(boolean IsDismissed) {
        this.IsDismissed = IsDismissed;
    }
    public Date getDismissedOn() {
        return this.DismissedOn;
    }
    public void setDismissedOn(Date DismissedOn) {
        this.DismissedOn = DismissedOn;
    }
    public int getPriority() {
        return this.Priority;
    }
    public void setPriority(int Priority) {
        this.Priority = Priority;
    }
    public boolean getIsTapped() {
        return this.IsTapped;
    }
    public void setIsTapped(boolean IsTapped) {
        this.IsTapped = IsTapped;
    }
    public Date getTappedOn() {
        return this.TappedOn;
    }
    public void setTappedOn(Date TappedOn) {
        this.TappedOn = TappedOn;
    }
    /**
     * May return null; assigning the result to a boolean unboxes it and throws
     * NullPointerException in that case.
     */
    public Boolean getIsSnoozed() {
        return this.isSnoozed;
    }
    public void setIsSnoozed(Boolean isSnoozed) {
        this.isSnoozed = isSnoozed;
    }
    /**
     * Has the same null case as getIsSnoozed.
     */
    public Boolean getIsBatched() {
        return this.isBatched;
    }
    public void setIsBatched(Boolean isBatched) {
        this.isBatched = isBatched;
    }
    public long getBatchTime() {
        return this.BatchTime;
    }
    public void setBatchTime(long BatchTime) {
        this.BatchTime = BatchTime;
    }

}
