/*
 * Declares a no-argument list callback plus one sharing a Uri with a title.
 */
package com.jalnono.android.Code.Interfaces.UI;

import android.net.Uri;

public interface OnListInteraction_ShareListener {
    void OnListInteraction();
    void ShareItem(Uri uri, String title);

}
