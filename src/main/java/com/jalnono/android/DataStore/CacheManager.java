/*
 * Declares an empty public class with no members.
 */
package com.jalnono.android.DataStore;

public class CacheManager {
}
