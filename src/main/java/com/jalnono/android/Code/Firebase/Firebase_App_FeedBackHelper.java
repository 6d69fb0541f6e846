/*
 * Builds one feedback JSON from a stored record and posts it without waiting for a reply. The
 * masking and the posting live in FirebaseAppDataHelper, and this class only adds the two tag
 * fields in between.
 */
package com.jalnono.android.Code.Firebase;

import com.google.gson.JsonObject;
import com.jalnono.android.Code.Interfaces.DbObjectInterface;
import com.jalnono.android.Entities.Enums.Common.Instrumentation_NotificationDataType;
import com.jalnono.android.Entities.Enums.Common.ML_ProfileType;

/**
 * Sends a user's report that a notification belongs to another category to the backend.
 */
public class Firebase_App_FeedBackHelper {
    private static final Firebase_App_FeedBackHelper ourInstance = new Firebase_App_FeedBackHelper();

    public static Firebase_App_FeedBackHelper getInstance() {
        return ourInstance;
    }

    /**
     * The record is masked as dataType asks, tagged with the category the user chose and the
     * report's source, and posted to URL_feedback off the calling thread.
     */
    public void Add_Notification_Feedback_CloudFunction_V1(DbObjectInterface record, Instrumentation_NotificationDataType dataType, ML_ProfileType profileType, String source) {
        JsonObject json = FirebaseAppDataHelper.ToJson(record, dataType);
        // name() gives the constant's declared name, so OTP gives "OTP". A null profileType throws
        // here, before anything is posted.
        json.addProperty("ProfileType", profileType.name());
        json.addProperty("Source", source);
        FirebaseAppDataHelper.PostJsonAsync(UrlHelper.URL_feedback, json);
    }
}
