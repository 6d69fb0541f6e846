/*
 * Declares an empty notification manager class with no behaviour.
 */
package com.jalnono.android.Code.Notification;

public class TranslatedNotificationManager {
}
