// Stand-in for React Native's DynamicFromObject (the JS engine cannot run on this JVM): a Dynamic over a plain Java value.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class DynamicFromObject implements Dynamic {

    private final Object object;

    public DynamicFromObject(Object object) {
        this.object = object;
    }

    @Override
    public boolean isNull() {
        return object == null;
    }

    @Override
    public boolean asBoolean() {
        return (Boolean) object;
    }

    @Override
    public double asDouble() {
        return ((Number) object).doubleValue();
    }

    @Override
    public int asInt() {
        return ((Number) object).intValue();
    }

    @Override
    public String asString() {
        return (String) object;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableArray asArray() {
        // React Native's asArray only casts to ReadableArray; here a java.util.List is also taken
        // and copied into a JavaOnlyArray.
        if (object instanceof List) {
            return JavaOnlyArray.from((List<Object>) object);
        }
        return (ReadableArray) object;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ReadableMap asMap() {
        // Likewise a java.util.Map is copied into a JavaOnlyMap, where React Native's asMap only
        // casts.
        if (object instanceof Map) {
            return JavaOnlyMap.from((Map<String, Object>) object);
        }
        return (ReadableMap) object;
    }

    @Override
    public ReadableType getType() {
        if (object == null) {
            return ReadableType.Null;
        }
        if (object instanceof Boolean) {
            return ReadableType.Boolean;
        }
        if (object instanceof Number) {
            return ReadableType.Number;
        }
        if (object instanceof String) {
            return ReadableType.String;
        }
        if (object instanceof ReadableMap || object instanceof Map) {
            return ReadableType.Map;
        }
        if (object instanceof ReadableArray || object instanceof List) {
            return ReadableType.Array;
        }
        // React Native also reads an unmapped value as Null.
        return ReadableType.Null;
    }

    /** The value as toHashMap and toArrayList give it: maps and arrays as HashMaps and ArrayLists, numbers as Double. */
    static Object toPlain(Object value) {
        switch (new DynamicFromObject(value).getType()) {
            case Number:
                return ((Number) value).doubleValue();
            case Map:
                return new DynamicFromObject(value).asMap().toHashMap();
            case Array:
                return new DynamicFromObject(value).asArray().toArrayList();
            default:
                return value;
        }
    }
}
