// Stand-in for React Native's ReadableMap: a HashMap holding JS values (numbers as Double, as JS gives them).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReadableMap {

    final HashMap<String, Object> mMap = new HashMap<>();

    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = mMap.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    public ReadableType getType(String name) {
        Object value = mMap.get(name);
        // A missing key gives Null here, where React Native throws NoSuchKeyException.
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        return value instanceof ReadableMap ? ReadableType.Map : ReadableType.Array;
    }

    /**
     * A missing key throws NullPointerException here, as do getInt and getDouble, where React
     * Native throws NoSuchKeyException.
     */
    public boolean getBoolean(String name) {
        return (Boolean) mMap.get(name);
    }

    public int getInt(String name) {
        return ((Number) mMap.get(name)).intValue();
    }

    public double getDouble(String name) {
        return ((Number) mMap.get(name)).doubleValue();
    }

    public String getString(String name) {
        return (String) mMap.get(name);
    }

    public ReadableArray getArray(String name) {
        return (ReadableArray) mMap.get(name);
    }

    public ReadableMap getMap(String name) {
        return (ReadableMap) mMap.get(name);
    }

    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : mMap.entrySet()) {
            map.put(entry.getKey(), ReadableArray.toJava(entry.getValue()));
        }
        return map;
    }
}
