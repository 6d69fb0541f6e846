/*
 * Declares one callback that hands the selected AppGroup to its implementer.
 */
package com.jalnono.android.Code.Interfaces.UI;

import com.jalnono.android.Entities.AppGroup;

public interface OnInboxListFilterInteractionListener {
    void OnFilterSelectionInteraction(AppGroup item);
}
