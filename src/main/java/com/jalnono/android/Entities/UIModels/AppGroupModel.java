/*
 * Copies an AppGroup's id and name into public fields and adds a selection flag that always starts
 * false.
 */
package com.jalnono.android.Entities.UIModels;

import com.jalnono.android.Entities.AppGroup;

public class AppGroupModel {

    public Long id;
    public String GroupName;

    public boolean isSelected;

    public AppGroupModel(AppGroup group) {
        this.id = group.getId();
        this.GroupName = group.getGroupName();
        this.isSelected = false;
    }
}
