// Stand-in for React Native's WritableMap: a ReadableMap that native code fills (numbers kept as Double).
package com.facebook.react.bridge;

public class WritableMap extends ReadableMap {

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, (double) value);
    }

    public void putDouble(String key, double value) {
        mMap.put(key, value);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putMap(String key, ReadableMap value) {
        mMap.put(key, value);
    }

    public void putArray(String key, ReadableArray value) {
        mMap.put(key, value);
    }
}
