/*
 * Converts values between plain Java objects, Bundles and React Native bridge types, and wraps
 * host lifecycle calls, root view creation and event emission. Objects bound for JS are serialized
 * with Gson into a map, which toWritableMap walks recursively with toWritableArray; maps from JS
 * go back through toHashMap, JSON text and Gson into the target class. The Dynamic readers coerce
 * strings and numbers into the wanted type and return null, or the given default in the Or
 * variants, when no rule matches. Events to JS use the shared MainActivity.currentReactContext,
 * and none are sent while it is null.
 */
package com.lantelor.xiaozaokjmain.reactbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lantelor.xiaozaokjmain.MainActivity;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.util.IntegerUtil;
import com.lantelor.xiaozaokjmain.util.LongUtil;
import com.lantelor.xiaozaokjmain.util.NumberUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ReactBridgeUtils {

    public static final String TAG = "ru";

    /**
     * Each lifecycle forwarder does nothing when the instance manager is null; resume also needs a
     * back-button handler.
     */
    public static void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler, ReactInstanceManager instanceManager) {
        if (instanceManager != null && handler != null) {
            instanceManager.onHostResume(activity, handler);
        }
    }

    @Nullable
    public static WritableMap toWritableMap(@Nullable Object object) {
        if (object == null) {
            return null;
        }
        // The argument has static type Map here, so this calls the Map overload below, not itself.
        // Gson round trip: field names become keys and numbers arrive as Double; an object that
        // does not serialize to a JSON object gives null.
        return toWritableMap(JsonUtils.toMapFromObject(object));
    }

    @Nullable
    public static <T> T readMapAs(@Nullable ReadableMap readableMap, Class<T> cls) {
        if (readableMap == null) {
            return null;
        }
        // The map is turned into JSON and parsed into cls by Gson, so keys without a matching
        // field are ignored and a parse failure gives null.
        return JsonUtils.mapToObject(readableMap.toHashMap(), cls);
    }

    @Nonnull
    public static <T> List<T> readListAs(@Nullable ReadableArray readableArray, Class<T> cls) {
        List<T> list = new ArrayList<>();
        if (readableArray == null) {
            return list;
        }
        for (int i = 0; i < readableArray.size(); i++) {
            // Only Map elements are read; others are skipped, so [{a:1}, "x", {b:2}] yields two
            // items, and a map that fails to parse adds a null.
            if (readableArray.getType(i) == ReadableType.Map) {
                list.add(readMapAs(readableArray.getMap(i), cls));
            }
        }
        return list;
    }

    public static void emitEvent(String eventName, @Nullable Object toMapObject) {
        // Values the bridge can carry as they are (ReadableMap, ReadableArray, String, Integer,
        // Long, Double) pass straight through. Anything else, Boolean, Float, Map and List
        // included, goes through the Gson round trip of toWritableMap(Object); null gives a null
        // payload.
        if (!(toMapObject instanceof ReadableMap || toMapObject instanceof ReadableArray)
                && !(toMapObject instanceof String)
                && !(toMapObject instanceof Integer)
                && !(toMapObject instanceof Long)
                && !(toMapObject instanceof Double)) {
            emitEventToMain(eventName, ReactBridgeUtils.toWritableMap(toMapObject));
        } else {
            emitEventToMain(eventName, toMapObject);
        }
    }

    public static Long dynamicToLong(Dynamic dynamic) {
        if (dynamic == null) {
            return null;
        }
        // Strings go through LongUtil and numbers through their double value; Boolean, Null, Map
        // and Array give null.
        switch (dynamic.getType()) {
            case String:
                return LongUtil.toLong(dynamic.asString());
            case Number:
                return LongUtil.toLong(Double.valueOf(dynamic.asDouble()));
            default:
                return null;
        }
    }


    public static Double dynamicToDouble(Dynamic dynamic) {
        if (dynamic == null) {
            return null;
        }
        switch (dynamic.getType()) {
            case String:
                return NumberUtil.parseDoubleOrNull(dynamic.asString());
            case Number:
                return dynamic.asDouble();
            default:
                return null;
        }
    }

    /**
     * Any null from dynamicToDouble, whether from a missing value, an unparsable string or an
     * unhandled type, gives the default.
     */
    public static double dynamicToDoubleOr(Dynamic dynamic, double defaultVal) {
        Double result = dynamicToDouble(dynamic);
        if (result == null) {
            return defaultVal;
        }
        return result;
    }

    public static Integer dynamicToInteger(Dynamic dynamic) {
        if (dynamic == null) {
            return null;
        }
        switch (dynamic.getType()) {
            case String:
                return IntegerUtil.toInteger(dynamic.asString());
            case Number:
                // A Number is read with asInt; strings go through IntegerUtil, and other types
                // give null.
                return dynamic.asInt();
            default:
                return null;
        }
    }

    public static int dynamicToIntOr(Dynamic dynamic, int defaultVal) {
        Integer result = dynamicToInteger(dynamic);
        if (result == null) {
            return defaultVal;
        }
        return result;
    }

    public static Boolean dynamicToBoolean(Dynamic dynamic) {
        if (dynamic == null) {
            return null;
        }
        switch (dynamic.getType()) {
            case String:
                String string = dynamic.asString();
                if (string != null) {
                    // Only these eight spellings count; any other string, such as "yes" or "",
                    // gives null, as do Null, Map and Array values.
                    switch (string) {
                        case "1":
                        case "true":
                        case "True":
                        case "TRUE":
                            return true;
                        case "0":
                        case "false":
                        case "False":
                        case "FALSE":
                            return false;
                        default:
                            return null;
                    }
                }
                return null;
            case Number:
                double num = dynamic.asDouble();
                // Exact comparisons, so only 1 and 0 map to a boolean; 2 or 0.5 give null.
                if (num == 1.0) {
                    return true;
                }
                if (num == 0) {
                    return false;
                }
                return null;
            case Boolean:
                return dynamic.asBoolean();
        }
        return null;
    }

    public static boolean dynamicToBooleanOr(Dynamic dynamic, boolean defaultVal) {
        Boolean bool = dynamicToBoolean(dynamic);
        if (bool == null) {
            return defaultVal;
        }
        return bool;
    }

    public static String dynamicToString(Dynamic dynamic) {
        // A present but Null value gives null, the same as a missing Dynamic.
        if (dynamic == null || dynamic.isNull()) {
            return null;
        }
        switch (dynamic.getType()) {
            case String:
                return dynamic.asString();
            case Boolean:
                return String.valueOf(dynamic.asBoolean());
            case Array:
                // Arrays and maps come back as JSON text, e.g. a map {a:1} becomes "{\"a\":1.0}"
                // or similar, depending on how Gson writes the double.
                return JsonUtils.listToJson(dynamic.asArray().toArrayList());
            case Map:
                return JsonUtils.mapToJson(dynamic.asMap().toHashMap());
            case Number:
                double num = dynamic.asDouble();
                // JS numbers arrive as doubles, and String.valueOf(3.0) is "3.0"; a whole number
                // is cast to long first so it prints as "3", while 3.5 stays "3.5".
                if (NumberUtil.isWholeNumber(num)) {
                    return String.valueOf((long) num);
                }
                return String.valueOf(num);
            default:
                return "";
        }
    }

    public static void onHostPause(Activity activity, ReactInstanceManager instanceManager) {
        if (instanceManager != null) {
            instanceManager.onHostPause(activity);
        }
    }

    /**
     * The instance manager is told first, then the root view's React application is unmounted.
     */
    public static void onHostDestroy(Activity activity, ReactInstanceManager instanceManager, ReactRootView rootView) {
        if (instanceManager != null) {
            instanceManager.onHostDestroy(activity);
        }

        if (rootView != null) {
            rootView.unmountReactApplication();
        }
    }

    public static WritableMap createMap() {
        return Arguments.createMap();
    }

    public static WritableArray createArray() {
        return Arguments.createArray();
    }

    /**
     * Longs are sent as doubles, as JS numbers are, so a time in ms keeps its value. Nulls and
     * unhandled types become null slots, so indices are kept.
     */
    private static WritableArray toWritableArray(List<?> dataList) {
        WritableArray writableArray = createArray();
        // Each element is matched in this order; nested lists and maps recurse, and a Map goes
        // through the Map overload of toWritableMap.
        for (Object object : dataList) {
            if (object instanceof String) {
                writableArray.pushString((String) object);
            } else if (object instanceof Integer) {
                writableArray.pushInt(((Number) object).intValue());
            } else if (object instanceof Long || object instanceof Float || object instanceof Double) {
                writableArray.pushDouble(((Number) object).doubleValue());
            } else if (object instanceof Boolean) {
                writableArray.pushBoolean((Boolean) object);
            } else if (object instanceof List) {
                writableArray.pushArray(toWritableArray((List<?>) object));
            } else if (object instanceof Map) {
                writableArray.pushMap(toWritableMap((Map<?, ?>) object));
            } else {
                writableArray.pushNull();
            }
        }

        return writableArray;
    }

    public static WritableArray listToWritableArray(List<?> dataList) {
        WritableArray writableArray = createArray();
        for (int i = 0; i < dataList.size(); i++) {
            // The element's static type is Object, so each goes through the Gson round trip; nulls
            // and elements that do not serialize to a JSON object are skipped, so [a, null, b]
            // yields two maps and indices can shift.
            WritableMap writableMap = toWritableMap(dataList.get(i));
            if (writableMap == null) {
                continue;
            }
            writableArray.pushMap(writableMap);

        }
        return writableArray;
    }

    public static WritableMap bundleToMap(Bundle bundle) {
        WritableMap writableMap = createMap();
        copyBundleToMap(bundle, writableMap);
        return writableMap;
    }

    /**
     * Nothing is written when either argument is null. Nested Bundles recurse through bundleToMap;
     * values of any unhandled type, such as arrays or Parcelables, become null entries.
     */
    public static void copyBundleToMap(Bundle bundle, WritableMap writableMap) {
        if (bundle == null || writableMap == null) {
            return;
        }
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                writableMap.putString(key, (String) value);
            } else if (value instanceof Integer) {
                writableMap.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Long || value instanceof Float || value instanceof Double) {
                writableMap.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                writableMap.putBoolean(key, (Boolean) value);
            } else if (value instanceof List) {
                writableMap.putArray(key, toWritableArray((List<?>) value));
            } else if (value instanceof Map) {
                writableMap.putMap(key, toWritableMap((Map<?, ?>) value));
            } else if (value instanceof Bundle) {
                writableMap.putMap(key, bundleToMap((Bundle) value));
            } else {
                writableMap.putNull(key);
            }
        }
    }

    @Nullable
    public static WritableMap toWritableMap(Map<?, ?> dataMap) {
        if (dataMap == null) {
            return null;
        }
        WritableMap writableMap = createMap();
        for (Object keyObj : dataMap.keySet()) {
            if (!(keyObj instanceof String)) {
                continue;
            }
            String key = (String) keyObj;
            Object object = dataMap.get(key);
            if (object instanceof String) {
                writableMap.putString(key, (String) object);
            } else if (object instanceof Integer) {
                // Like the array path, a Long goes as a double below rather than narrowed to int.
                writableMap.putInt(key, ((Number) object).intValue());
            } else if (object instanceof Long || object instanceof Float || object instanceof Double) {
                writableMap.putDouble(key, ((Number) object).doubleValue());
            } else if (object instanceof Boolean) {
                writableMap.putBoolean(key, (Boolean) object);
            } else if (object instanceof List) {
                writableMap.putArray(key, toWritableArray((List<?>) object));
            } else if (object instanceof Map) {
                writableMap.putMap(key, toWritableMap((Map<?, ?>) object));
            } else {
                writableMap.putNull(key);
            }


        }
        return writableMap;
    }

    /**
     * Never returns null: a null map gives an empty Bundle. Keys that are not Strings are skipped,
     * and unlike the WritableMap paths, null or unhandled values leave no entry at all.
     */
    public static Bundle mapToBundle(Map<?, ?> dataMap) {

        Bundle bundle = new Bundle();
        if (dataMap == null) {
            return bundle;
        }
        for (Object keyObj : dataMap.keySet()) {
            if (!(keyObj instanceof String)) {
                continue;
            }
            String key = (String) keyObj;
            Object object = dataMap.get(key);
            if (object instanceof String) {
                bundle.putString(key, (String) object);
            } else if (object instanceof Integer || object instanceof Long) {
                // Integers and Longs are stored as long here, whereas the WritableMap paths use
                // int and double.
                bundle.putLong(key, ((Number) object).longValue());
            } else if (object instanceof Float || object instanceof Double) {
                bundle.putDouble(key, ((Number) object).doubleValue());
            } else if (object instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) object);
            } else if (object instanceof List) {
                ArrayList list = new ArrayList();
                int i = 0;
                List<?> dataList = (List) object;
                for (; i < dataList.size(); i++) {
                    Object temp = dataList.get(i);
                    // Only Serializable elements are kept and nulls fail the check, so ["a", null,
                    // "b"] is stored as ["a", "b"] in an ArrayList.
                    if (temp instanceof Serializable) {
                        list.add(temp);
                    }
                }
                bundle.putSerializable(key, list);
            } else if (object instanceof Map) {
                bundle.putBundle(key, mapToBundle((Map<?, ?>) object));
            }


        }
        return bundle;
    }

    public static ReactRootView createRootView(final Context context, ReactInstanceManager instanceManager, final String viewName, Bundle initialProps) {
        ReactRootView rootView = new ReactRootView(context);

        // A new Bundle holds the props, so initialProps is copied in and not itself changed.
        Bundle bundle = new Bundle();
        // Every screen starts the same "rn" component; viewName picks the screen. It is put first,
        // so a "viewName" key in initialProps overrides it.
        bundle.putString("viewName", viewName);
        if (initialProps != null) {
            bundle.putAll(initialProps);
        }
        rootView.startReactApplication(instanceManager, "rn", bundle);

        return rootView;
    }

    public static ReactInstanceManager getReactInstanceManager(Activity activity) {
        // Requires the Application to implement ReactApplication; otherwise the cast throws.
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    public static void emitDeviceEvent(@Nullable ReactContext reactContext, String eventName, @Nullable Object object) {
        // With no React context the event is dropped without error.
        if (reactContext != null) {
            DeviceEventManagerModule.RCTDeviceEventEmitter emitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            emitter.emit(eventName, object);
        }
    }

    public static void emitEventToMain(String eventName, @Nullable Object object) {
        // Events sent before MainActivity.currentReactContext is set are dropped.
        emitDeviceEvent(MainActivity.currentReactContext, eventName, object);
    }

    public static boolean hasTypes(ReadableArray readableArray, int minSize, ReadableType... types) {
        // Fails when the array has fewer than minSize items or fewer items than types; only the
        // first types.length items are checked, so ["a", 1, true] matches (String, Number) and
        // ["a", null] matches (String, Number), but ["a"] does not.
        if (readableArray == null || readableArray.size() < minSize) {
            return false;
        }
        if (types != null) {
            if (readableArray.size() < types.length) {
                return false;
            }
            // a null entry is accepted in place of any expected type
            for (int i = 0; i < types.length; i++) {
                ReadableType readableType = readableArray.getType(i);
                if (readableType != types[i] && readableType != ReadableType.Null) {
                    return false;
                }
            }
        }
        return true;
    }


    public static void receiveEvent(ReactContext context, int viewTag, String eventName, @Nullable WritableMap map) {
        // Sends the event to the native view with this tag through RCTEventEmitter, rather than to
        // the global event emitter.
        context.getJSModule(RCTEventEmitter.class).receiveEvent(viewTag, eventName, map);
    }

    public static String getStringField(ReadableMap readableMap, String key) {
        // A missing key gives null, as does a key whose value is Null.
        if (!readableMap.hasKey(key)) {
            return null;
        }
        return dynamicToString(readableMap.getDynamic(key));
    }

    public static boolean getBooleanField(ReadableMap readableMap, String key, boolean defaultVal) {
        // A missing key, or a value dynamicToBoolean cannot read, gives defaultVal.
        if (!readableMap.hasKey(key)) {
            return defaultVal;
        }
        return dynamicToBooleanOr(readableMap.getDynamic(key), defaultVal);
    }

}
