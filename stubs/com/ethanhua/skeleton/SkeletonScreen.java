/* Stand-in for the skeleton-screen library (not served here): placeholder rows shown while data loads. */
package com.ethanhua.skeleton;

public interface SkeletonScreen {

    void show();

    void hide();
}
