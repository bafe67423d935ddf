// Stand-in for React Native's ReadableArray: an ArrayList holding JS values.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Unlike React Native, where ReadableArray is an interface with typed getters, this class offers
 * only getMap.
 */
public class ReadableArray {

    final ArrayList<Object> mList = new ArrayList<>();

    public int size() {
        return mList.size();
    }

    public ReadableMap getMap(int index) {
        return (ReadableMap) mList.get(index);
    }

    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mList) {
            list.add(toJava(value));
        }
        return list;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        return value instanceof ReadableArray ? ((ReadableArray) value).toArrayList() : value;
    }
}
