/*
 * Keeps PendingIntent objects in a process-wide map keyed by string; they are held only in memory,
 * so the entries are gone once the process ends.
 */
package com.jalnono.android.DataStore;

import android.app.PendingIntent;

import java.util.HashMap;

public class PendingIntentInMemoryMap {

    private static PendingIntentInMemoryMap mInstance;
    private HashMap<String, PendingIntent> map = new HashMap<>();

    private PendingIntentInMemoryMap() {}

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static PendingIntentInMemoryMap GetInstance() {
        if (mInstance == null) {
            mInstance = new PendingIntentInMemoryMap();
        }
        return mInstance;
    }

    public void setPendingIntent(String key, PendingIntent value) {
        // A second put with the same key replaces the earlier intent.
        map.put(key, value);
    }

    public PendingIntent getPendingIntent(String key) {
        return map.get(key);
    }

    public void deletePendingIntent(String key) {
        map.remove(key);
    }

    public boolean contains(String key) {
        return map.containsKey(key);
    }

    public int getCount() {
        return map.size();
    }
}
