/*
 * Gson serializer that flattens a UserAppWrapper into one JSON object through
 * CustomDbObjectSerializer.put. Each field keeps its JSON type: flags are written as booleans, and
 * the last-received time as epoch milliseconds when it is a Date. Null fields are omitted.
 */
package com.jalnono.android.Code.GsonHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalnono.android.Entities.UserAppWrapper;

import java.lang.reflect.Type;

/**
 * Writes an app record for the backup under the keys ImportExportHelper.getUawData reads.
 */
public class CustomUAWSerializer implements JsonSerializer<UserAppWrapper> {

    @Override
    public JsonElement serialize(UserAppWrapper src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        CustomDbObjectSerializer.put(json, "AppName", src.getAppName());
        CustomDbObjectSerializer.put(json, "PackageName", src.getPackageName());
        CustomDbObjectSerializer.put(json, "Category", src.getCategory());
        CustomDbObjectSerializer.put(json, "Version", src.getVersion());
        // MetaData holds the package info JSON that the backend sync stores, so it is exported as
        // one string, not as nested JSON.
        CustomDbObjectSerializer.put(json, "MetaData", src.getMetaData());
        CustomDbObjectSerializer.put(json, "LastReceivedOn", src.getLastReceivedOn());
        CustomDbObjectSerializer.put(json, "NotificationEnabled", src.getNotificationEnabled());
        CustomDbObjectSerializer.put(json, "IsInstalled", src.getIsInstalled());
        CustomDbObjectSerializer.put(json, "IsBatch", src.getIsBatch());
        CustomDbObjectSerializer.put(json, "IsSystem", src.getIsSystem());
        CustomDbObjectSerializer.put(json, "IsWhitelist", src.getIsWhitelist());
        return json;
    }
}
