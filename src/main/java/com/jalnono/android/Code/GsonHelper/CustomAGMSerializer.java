/*
 * Gson serializer that turns an AppGroupMapping into a flat JSON object through
 * CustomDbObjectSerializer.put. A null field is omitted rather than written as JSON null, and each
 * key is written once in a fixed order.
 */
package com.jalnono.android.Code.GsonHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jalnono.android.Entities.AppGroupMapping;

import java.lang.reflect.Type;

/**
 * Writes an app group mapping for the backup under the keys ImportExportHelper.getAgmData reads.
 */
public class CustomAGMSerializer implements JsonSerializer<AppGroupMapping> {

    @Override
    public JsonElement serialize(AppGroupMapping src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        CustomDbObjectSerializer.put(json, "GroupID", src.getGroupID());
        CustomDbObjectSerializer.put(json, "GroupName", src.getGroupName());
        CustomDbObjectSerializer.put(json, "PackageName", src.getPackageName());
        return json;
    }
}
