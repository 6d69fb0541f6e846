package com.jalnono.android.Code.Common.ShowcaseControls;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One step of a showcase sequence, as the sequence listeners receive it.
 */
public class MaterialShowcaseView extends FrameLayout {

    public MaterialShowcaseView(Context context) {
        super(context);
    }
}
