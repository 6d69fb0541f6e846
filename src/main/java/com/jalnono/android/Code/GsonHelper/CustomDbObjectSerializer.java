/*
 * Gson serializer for stored notifications, and home of the put helper that all the backup
 * serializers share. serialize reads the NotificationWrapper held inside the database object and
 * writes each of its fields through put, which picks the JSON type from the value's runtime class.
 */
package com.jalnono.android.Code.GsonHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalnono.android.DataStore.Database.NotificationWrapper;
import com.jalnono.android.DataStore.Database.NotificationWrapperDbObject;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Writes a stored notification for the backup under the keys ImportExportHelper.getDbData reads.
 */
public class CustomDbObjectSerializer implements JsonSerializer<NotificationWrapperDbObject> {

    @Override
    public JsonElement serialize(NotificationWrapperDbObject src, Type typeOfSrc, JsonSerializationContext context) {
        // The fields live on the wrapper, not on the database object, so a null wrapper throws
        // here.
        NotificationWrapper nw = src.getNotificationWrapper();
        JsonObject json = new JsonObject();
        put(json, "NotificationId", nw.getNotificationId());
        put(json, "Key", nw.getKey());
        put(json, "AppName", nw.getAppName());
        put(json, "PackageName", nw.getPackageName());
        put(json, "ChannelName", nw.getChannelName());
        put(json, "Title", nw.getTitle());
        put(json, "NotificationText", nw.getNotificationText());
        put(json, "Intent", nw.getIntent());
        put(json, "AppType", nw.getAppType());
        put(json, "Language", nw.getLanguage());
        put(json, "MetaData", nw.getMetaData());
        put(json, "ReceivedOn", nw.getReceivedOn());
        put(json, "IsDismissed", nw.getIsDismissed());
        put(json, "DismissedOn", nw.getDismissedOn());
        put(json, "Priority", nw.getPriority());
        put(json, "IsTapped", nw.getIsTapped());
        put(json, "TappedOn", nw.getTappedOn());
        put(json, "isSnoozed", nw.getIsSnoozed());
        put(json, "IsBatched", nw.getIsBatched());
        put(json, "BatchTime", nw.getBatchTime());
        return json;
    }

    /**
     * Adds the value under the key, a date as epoch milliseconds; a null value is left out.
     */
    static void put(JsonObject json, String key, Object value) {
        // Date is checked first so it becomes a number: new Date(1500) is written as 1500. Without
        // this branch it would fall through to toString and be written as text.
        if (value instanceof Date) {
            json.addProperty(key, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            json.addProperty(key, (Boolean) value);
        } else if (value instanceof Number) {
            json.addProperty(key, (Number) value);
        } else if (value != null) {
            json.addProperty(key, value.toString());
        }
    }
}
