/*
 * Pairs a recent list and an older list of app wrappers.
 */
package com.jalnono.android.Entities.ViewEntities;

import com.jalnono.android.Entities.UserAppWrapper;

import java.util.List;

public class Inbox_Data {
    public List<UserAppWrapper> RecentApps;
    public List<UserAppWrapper> OlderApps;

    /**
     * Leaves both lists null.
     */
    public Inbox_Data()
    {

    }

    /**
     * Stores the given list references without copying them.
     */
    public Inbox_Data(List<UserAppWrapper> recent, List<UserAppWrapper> older)
    {
        this.RecentApps = recent;
        this.OlderApps = older;
    }
}
