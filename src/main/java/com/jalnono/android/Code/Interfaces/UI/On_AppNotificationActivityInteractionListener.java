/*
 * Declares five callbacks from a list to its host: four carry an app name string, while dismissal
 * passes the whole NotificationObject.
 */
package com.jalnono.android.Code.Interfaces.UI;

import com.jalnono.android.DataStore.NotificationObject;

public interface On_AppNotificationActivityInteractionListener {
    void OnNoRecords_Event(String appName);
    void DeleteNotification_Event(String appName);
    void UpdatePackageDetails_Event(String appName);
    void FullRefresh_Event();
    void DismissNotification_Event(NotificationObject item);
}
