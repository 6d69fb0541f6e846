/*
 * Declares the same seven callbacks as On_AppNotificationFragmentInteractionListener, with
 * identical signatures: four one-string, two argument-free, one taking package names.
 */
package com.jalnono.android.Code.Interfaces.UI;

import java.util.List;

public interface On_GenericActiveNotificationFragmentListInteractionListener {
    void OnNoRecords_Event(String name);
    void DeleteNotification_Event(String name);
    void UpdatePackageDetails_Event(String packageName);
    void Data_UpdateCount();
    void Close_Event();
    void UpdateMultiPackageDetails_Event(List<String> packageNames);
    void DismissNotification_Event(String name);
}
