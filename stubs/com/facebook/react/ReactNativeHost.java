// Stand-in for React Native's ReactNativeHost: no JS engine; builds one ReactApplicationContext and the
// native modules and view managers of getPackages(), kept by getName() for a caller playing the JS side.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactApplicationContext mReactContext;
    private final Map<String, NativeModule> mModules = new HashMap<>();
    private final Map<String, ViewManager> mViewManagers = new HashMap<>();

    public ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /**
     * React Native's host has no such method; here the first call builds the context, and a
     * repeated module name replaces the earlier one, where React Native throws.
     */
    public ReactApplicationContext getReactApplicationContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                    mModules.put(module.getName(), module);
                }
                for (ViewManager viewManager : reactPackage.createViewManagers(mReactContext)) {
                    mViewManagers.put(viewManager.getName(), viewManager);
                }
            }
        }
        return mReactContext;
    }

    public NativeModule getNativeModule(String name) {
        getReactApplicationContext();
        return mModules.get(name);
    }

    public ViewManager getViewManager(String name) {
        getReactApplicationContext();
        return mViewManagers.get(name);
    }
}
