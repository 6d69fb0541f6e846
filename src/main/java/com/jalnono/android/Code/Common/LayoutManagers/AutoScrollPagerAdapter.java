package com.jalnono.android.Code.Common.LayoutManagers;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalnono.android.Activities.Fragments.Intro.SlideFragment;

/**
 * Serves the intro slides, one SlideFragment per page.
 */
public class AutoScrollPagerAdapter extends FragmentPagerAdapter {

    // SlideFragment holds five slides.
    private static final int SLIDE_COUNT = 5;

    public AutoScrollPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Section numbers start at 1, pages at 0.
        return SlideFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return SLIDE_COUNT;
    }
}
