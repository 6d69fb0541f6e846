/*
 * Stand-in for Firebase Analytics (not served here): keeps every logged event in memory, in
 * order, so a test can read loggedEvents. Nothing leaves the device.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Every logEvent call as (name, bundle). */
    public final List<Pair<String, Bundle>> loggedEvents = new CopyOnWriteArrayList<>();

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // Firebase initialises its default app before the first use, as here.
        FirebaseApp.initializeApp(context);
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Pair<>(name, params));
    }
}
