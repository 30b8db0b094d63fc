// Stand-in for React Native's JavaOnlyArray (the JS engine cannot run on this JVM): an ArrayList-backed WritableArray; numbers are kept as Double, as JS has them.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements WritableArray {

    private final List<Object> backingList = new ArrayList<>();

    public static JavaOnlyArray of(Object... values) {
        return from(Arrays.asList(values));
    }

    public static JavaOnlyArray from(List<?> list) {
        JavaOnlyArray array = new JavaOnlyArray();
        array.backingList.addAll(list);
        return array;
    }

    @Override
    public int size() {
        return backingList.size();
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) backingList.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) backingList.get(index)).doubleValue();
    }

    @Override
    public String getString(int index) {
        return (String) backingList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return getDynamic(index).asMap();
    }

    @Override
    public Dynamic getDynamic(int index) {
        return new DynamicFromObject(backingList.get(index));
    }

    @Override
    public ReadableType getType(int index) {
        return getDynamic(index).getType();
    }

    @Override
    public ArrayList<Object> toArrayList() {
        // React Native's JavaOnlyArray returns a shallow copy of its list; here each element goes
        // through toPlain, so nested arrays and maps become plain collections and numbers Double.
        ArrayList<Object> result = new ArrayList<>();
        for (Object value : backingList) {
            result.add(DynamicFromObject.toPlain(value));
        }
        return result;
    }

    @Override
    public void pushNull() {
        backingList.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        backingList.add(value);
    }

    @Override
    public void pushDouble(double value) {
        backingList.add(value);
    }

    @Override
    public void pushInt(int value) {
        backingList.add((double) value);
    }

    @Override
    public void pushString(String value) {
        backingList.add(value);
    }

    @Override
    public void pushArray(ReadableArray array) {
        backingList.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        backingList.add(map);
    }

    @Override
    public String toString() {
        return backingList.toString();
    }
}
