/*
 * Data holder for one user's aggregated notification record on a channel, with public fields read
 * and written directly; Obfiscate changes only ChannelName, replacing it in place with
 * ObfiscationHelper's result.
 */
package com.jalnono.android.Entities.Firebase;

import com.jalnono.android.Code.Helpers.ObfiscationHelper;

import java.util.Date;

public class AggregateUserNotificationData_Firebase
{
    public String UserId;
    public String ChannelName;
    public int Priority;
    public Boolean isBatched;
    public Date ExecutionTime;
    public int Count;
    public boolean IsDismissed;
    public String Timezone;
    public String Str_ReceivedOn;
    public Long Maxid;
    public String PackageName;
    public int hour;

    public boolean IsTapped;


    public void Obfiscate()
    {
        ChannelName = ObfiscationHelper.getInstance().Obfiscate(ChannelName);
    }
}
