/*
 * Declares seven host callbacks: four take one string, two take nothing, and one takes a list of
 * package names.
 */
package com.jalnono.android.Code.Interfaces.UI;

import java.util.List;

public interface On_AppNotificationFragmentInteractionListener {
    void OnNoRecords_Event(String name);
    void DeleteNotification_Event(String name);
    void UpdatePackageDetails_Event(String packageName);
    void Data_UpdateCount();
    void Close_Event();
    void UpdateMultiPackageDetails_Event(List<String> packageNames);
    void DismissNotification_Event(String name);
}
