package com.jalnono.android.Code.Common.ShowcaseControls;

/**
 * A sequence of showcase steps. The app only implements its listeners (InboxActivity); nothing in
 * the app builds or starts a sequence.
 */
public class MaterialShowcaseSequence {

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    public interface OnSequenceSkipListener {
        void onSkip(MaterialShowcaseView itemView);
    }
}
