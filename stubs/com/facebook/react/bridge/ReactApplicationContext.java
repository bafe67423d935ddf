// Stand-in for React Native's ReactApplicationContext: no JS engine; knows the current activity and
// keeps every event sent to JS in getEvents(): {eventName, data} from RCTDeviceEventEmitter.emit,
// {eventName, event, targetTag} from RCTEventEmitter.receiveEvent.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {

    private Activity mCurrentActivity;
    private final List<Object[]> mEvents = new ArrayList<>();
    private final Emitter mEmitter = new Emitter();

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    /**
     * React Native returns a JS proxy for any module interface; this stub only records events and
     * throws ClassCastException for interfaces other than the emitter's two.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mEmitter);
    }

    public List<Object[]> getEvents() {
        return mEvents;
    }

    private class Emitter implements DeviceEventManagerModule.RCTDeviceEventEmitter, RCTEventEmitter {
        @Override
        public void emit(String eventName, Object data) {
            mEvents.add(new Object[]{eventName, data});
        }

        @Override
        public void receiveEvent(int targetTag, String eventName, WritableMap event) {
            mEvents.add(new Object[]{eventName, event, targetTag});
        }
    }
}
