/*
 * Enum of four icon types for batch schedule times, Morning to Night.
 */
package com.jalnono.android.Entities.Enums.Common;

public enum BatchScheduleTimeIconType {
    Morning,
    Afternoon,
    Evening,
    Night
}
