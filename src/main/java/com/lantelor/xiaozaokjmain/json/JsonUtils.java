/*
 * Static helpers around one shared Gson instance that turn objects into JSON text and parse JSON
 * back into maps or typed objects. Parse failures go to XLog.reportException and come back as null
 * rather than propagating. toMapFromObject chains toJsonOrNull and parseMap, and mapToObject
 * chains mapToJson and fromJson, so both convert a value by a full JSON round trip.
 */
package com.lantelor.xiaozaokjmain.json;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.lantelor.xiaozaokjmain.base.common.debug.XLog;

import java.util.List;
import java.util.Map;

public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * Only String input is parsed; any other object, a Map included, gives null.
     */
    public static Map<String, Object> toMap(Object object) {
        if (object instanceof String) {
            return parseMap((String) object);
        }
        return null;
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    @Nullable
    public static String toJsonOrNull(@Nullable Object object) {
        if (object == null) {
            return null;
        }
        return gson.toJson(object);
    }

    public static Map<String, Object> toMapFromObject(Object object) {

        return parseMap(toJsonOrNull(object));

    }

    /**
     * 解析map
     */
    @Nullable
    public static LinkedTreeMap<String, Object> parseMap(@Nullable String jsonString) {
        if (jsonString == null) {
            return null;
        }
        try {
            // Gson reads JSON numbers into Object values as Double, so {"n":1} yields n = 1.0; a
            // top level that is not an object, such as [1], throws, is reported and gives null.
            LinkedTreeMap<String, Object> map = gson.fromJson(jsonString, new TypeToken<LinkedTreeMap<String, Object>>() {
            }.getType());
            return map;
        } catch (JsonParseException e) {
            XLog.reportException(e);
        }
        return null;
    }

    /**
     * 解析对象
     */
    @Nullable
    public static <T> T fromJson(String jsonString, Class<T> cls) {
        try {
            // Malformed or mismatched JSON surfaces as JsonSyntaxException, which is reported and
            // turned into null.
            return gson.fromJson(jsonString, cls);
        } catch (JsonSyntaxException e) {
            XLog.reportException(e);
        }
        return null;
    }

    /**
     * 提取出json串中的某个字段的值
     */
    public static String getJsonField(String jsonString, String field) {
        JsonParser parser = new JsonParser();
        //将JSON的String 转成一个JsonObject对象
        JsonObject jsonObj = parser.parse(jsonString).getAsJsonObject();
        JsonElement element = jsonObj.get(field);
        // toString returns JSON text, so {"a":"x"} gives the quoted "\"x\"" while {"a":1} gives
        // "1"; a missing field gives null, and input that is not a JSON object throws from
        // getAsJsonObject.
        return element == null ? null : element.toString();
    }

    /**
     * map转json
     */
    public static String mapToJson(Map<?, ?> map) {
        return gson.toJson(map);
    }

    public static String listToJson(List list) {
        return gson.toJson(list);
    }

    public static <T> T mapToObject(Map<?, ?> map, Class<T> cls) {
        return fromJson(mapToJson(map), cls);
    }
}
