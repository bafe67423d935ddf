// Stand-in for React Native's WritableArray: a ReadableArray that native code fills.
package com.facebook.react.bridge;

public class WritableArray extends ReadableArray {

    public void pushMap(ReadableMap map) {
        mList.add(map);
    }
}
