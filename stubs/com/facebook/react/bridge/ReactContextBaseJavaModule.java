// Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to the app's context.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

/**
 * Unlike React Native's module base class, this stub has no initialize or invalidate hooks.
 */
public abstract class ReactContextBaseJavaModule implements NativeModule {

    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    public Map<String, Object> getConstants() {
        return null;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }
}
