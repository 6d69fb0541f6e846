/*
 * Declares paired callbacks reporting, per InboxType, whether records exist or not.
 */
package com.jalnono.android.Code.Interfaces.UI;

import com.jalnono.android.Entities.Enums.InboxType;

public interface OnFilterNoRecordsListener {
    void RecordsAvailableEvent(InboxType inboxType);
    void OnNoRecordsEvent(InboxType inboxType);
}
