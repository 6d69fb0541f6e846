/*
 * Holds an app's name and package name with two notification counters that start at zero.
 */
package com.jalnono.android.Entities.UIModels;

public class Insights_AppModel {
    public String AppName;
    public String PackageName;
    public int NotificationCount;
    public int NotificationHiddenCount;

    /**
     * The names start as empty strings rather than null.
     */
    public Insights_AppModel() {
        AppName = "";
        PackageName = "";
        NotificationCount = 0;
        NotificationHiddenCount = 0;
    }

    /**
     * The package name comes first here, which is the reverse of the field order.
     */
    public Insights_AppModel(String pName, String aName) {
        AppName = aName;
        PackageName = pName;
        NotificationCount = 0;
        NotificationHiddenCount = 0;
    }
}
