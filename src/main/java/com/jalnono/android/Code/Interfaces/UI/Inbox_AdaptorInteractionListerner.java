/*
 * Declares four UI callbacks: two report record presence per InboxType, one a package click, one a
 * deletion carrying both.
 */
package com.jalnono.android.Code.Interfaces.UI;

import com.jalnono.android.Entities.Enums.InboxType;

public interface Inbox_AdaptorInteractionListerner {
    void RecordsAvailableEvent(InboxType inboxType);
    void OnNoRecordsEvent(InboxType inboxType);
    void OnAppDetailsClickedEvent(String packageName);
    void OnItemDeletedEvent(String packageName,InboxType inboxType);
}
