/*
 * Gson serializer that flattens an AppGroup into a JSON object through
 * CustomDbObjectSerializer.put, so null fields are omitted and LastReceivedOn, when it is a Date,
 * is written as epoch milliseconds.
 */
package com.jalnono.android.Code.GsonHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalnono.android.Entities.AppGroup;

import java.lang.reflect.Type;

/**
 * Writes an app group for the backup under the keys ImportExportHelper.getAgData reads.
 */
public class CustomAppGroupSerializer implements JsonSerializer<AppGroup> {

    @Override
    public JsonElement serialize(AppGroup src, Type typeOfSrc, JsonSerializationContext context) {
        // The group's own id is not written, while mappings carry both GroupID and GroupName.
        JsonObject json = new JsonObject();
        CustomDbObjectSerializer.put(json, "GroupName", src.getGroupName());
        CustomDbObjectSerializer.put(json, "Description", src.getDescription());
        CustomDbObjectSerializer.put(json, "Category", src.getCategory());
        CustomDbObjectSerializer.put(json, "MetaData", src.getMetaData());
        CustomDbObjectSerializer.put(json, "LastReceivedOn", src.getLastReceivedOn());
        return json;
    }
}
