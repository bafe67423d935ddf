/*
 * Registers this package's native code with React Native: four native modules and the RCTVideoView
 * manager, each built with the application context React passes in.
 */
package cn.zaltevel.social.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RNPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh list is built on each call, so every call creates new module instances;
        // JavaScript finds each module by its getName value.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new TXIMModule(reactContext));
        modules.add(new TopMsgModule(reactContext));
        modules.add(new QQModule(reactContext));
        modules.add(new ToolsModule(reactContext));
        return modules;
    }


    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new ReactVideoViewMananger(reactContext));
    }
}
