/* Stand-in for Play Core 1.x's success listener (not served here). */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
