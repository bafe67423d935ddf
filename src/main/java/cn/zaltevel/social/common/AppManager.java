package cn.zaltevel.social.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.zaltevel.social.common.model.MyUserInfoModel;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide state: the application, the current activity, my user info, the server addresses and
 * the beauty config (kept in SharedPreferences).
 */
public class AppManager {

    private static Application mApplication;
    private static Activity mCurrentActivity;
    private static MyUserInfoModel mMyUserInfo;
    private static String mAddr;
    private static String mApiAddr;
    private static SharedPreferences mPreferences;

    /**
     * Tracks the current activity: set when one is created or resumed, cleared when it is
     * destroyed.
     */
    public static void init(Application application) {
        mApplication = application;
        mPreferences = application.getSharedPreferences("AppManager", Context.MODE_PRIVATE);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }
        });
    }

    public static Application getApplication() {
        return mApplication;
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public static String getPackageName() {
        return mApplication.getPackageName();
    }

    public static MyUserInfoModel getMyUserInfo() {
        return mMyUserInfo;
    }

    public static void setMyUserInfo(MyUserInfoModel myUserInfo) {
        mMyUserInfo = myUserInfo;
    }

    /**
     * addr is the mobile web pages' base, apiAddr the HTTP API's base.
     */
    public static void setAddr(String addr, String apiAddr) {
        mAddr = addr;
        mApiAddr = apiAddr;
    }

    public static String getAddr() {
        return mApiAddr;
    }

    public static String getMobileAddr() {
        return mAddr;
    }

    /**
     * The login cookies uid/sid are set by the API, so they are read for its address.
     */
    public static String getDomain() {
        return mApiAddr;
    }

    /**
     * Levels are 0-9 and filterRadio 0-1; the default before the first save has no filter.
     */
    public static Map<String, Object> getBeatyConfig() {
        Map<String, Object> config = new HashMap<>();
        config.put("type", mPreferences.getInt("type", 0));
        config.put("beauty", mPreferences.getInt("beauty", 5));
        config.put("white", mPreferences.getInt("white", 3));
        config.put("ruddy", mPreferences.getInt("ruddy", 2));
        config.put("filter", mPreferences.getString("filter", "none"));
        config.put("filterRadio", mPreferences.getFloat("filterRadio", 0.5f));
        return config;
    }

    public static void setBeautyConfig(int type, int beauty, int white, int ruddy, String filter, float filterRadio) {
        mPreferences.edit()
                .putInt("type", type)
                .putInt("beauty", beauty)
                .putInt("white", white)
                .putInt("ruddy", ruddy)
                .putString("filter", filter)
                .putFloat("filterRadio", filterRadio)
                .apply();
    }
}
