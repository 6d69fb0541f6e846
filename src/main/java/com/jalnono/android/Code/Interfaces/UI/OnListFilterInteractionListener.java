/*
 * Declares one callback that passes the chosen AppGroup to its implementer.
 */
package com.jalnono.android.Code.Interfaces.UI;

import com.jalnono.android.Entities.AppGroup;

public interface OnListFilterInteractionListener {
    void OnFilterSelected(AppGroup item);
}
