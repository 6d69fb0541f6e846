/*
 * Declares an empty package-private cache class with no members.
 */
package com.jalnono.android.DataStore;

class ActivePackageNotificationObjectCache {
}
