/*
 * Gson-mapped holder for one package's metadata: each field is bound to a JSON key by
 * @SerializedName and marked @Expose, and is read or written through plain getters and setters.
 * UserAppWrapperCache builds one of these from each app record's metadata JSON string.
 */
package com.jalnono.android.Entities.Firebase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JalnonoPackageInfo
{
    /**
     * Unlike the other fields, channelIdMap is public, so callers can set it directly without
     * going through the setter.
     */
    @SerializedName("channelIdMap") @Expose
    public String channelIdMap;

    public String getchannelIdMap() { return this.channelIdMap; }
    public void setchannelIdMap(String value) { this.channelIdMap = value; }

    @SerializedName("groups")
    @Expose
    private String groups;

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    @SerializedName("category")
    @Expose
    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * A boxed Boolean, so it stays null when the JSON has no is_batch key, and callers must check
     * for null before unboxing it.
     */
    @SerializedName("is_batch")
    @Expose
    private Boolean isBatch;

    public Boolean getIsBatch() {
        return isBatch;
    }

    public void setIsBatch(Boolean isBatch) {
        this.isBatch = isBatch;
    }

    @SerializedName("package_name")
    @Expose
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }



}
