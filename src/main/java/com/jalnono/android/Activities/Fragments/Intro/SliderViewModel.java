package com.jalnono.android.Activities.Fragments.Intro;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

/**
 * Holds the section number of one intro slide. getText gives the slide's index into SlideFragment's
 * title, description and image arrays.
 */
public class SliderViewModel extends ViewModel {

    private final MutableLiveData<Integer> mIndex = new MutableLiveData<>();

    public void setIndex(int index) {
        mIndex.setValue(index);
    }

    public LiveData<Integer> getText() {
        // Section numbers start at 1, the slide arrays at 0.
        return Transformations.map(mIndex, index -> index - 1);
    }
}
