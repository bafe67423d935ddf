/*
 * Gives JavaScript, under the module name "Tools", control over the host app. It can finish the
 * current activity with or without a result, start an activity by class name, store the signed-in
 * user's info, open and close the server connection, exit the process and set server addresses.
 * Most methods hand off to AppManager, AppTools and ConnectionManager. serverConnect reads the uid
 * and sid cookies that WebView's CookieManager holds for AppManager.getDomain(), so those cookies
 * must be set before it is called.
 */
package cn.zaltevel.social.rn;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.ConnectionManager;
import cn.zaltevel.social.common.model.MyUserInfoModel;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.util.HashMap;
import java.util.Map;

public class ToolsModule extends ReactContextBaseJavaModule {

    public ToolsModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Tools";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<>();
    }

    @ReactMethod
    public void finishOK(ReadableMap data) {

        // With no current activity there is nothing to finish, so the data is dropped.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // Each entry becomes an extra under the same key; null values match no branch and are left
        // out.
        ReadableMapKeySetIterator iterator = data.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = data.getType(key);
            if (type == ReadableType.Boolean) {
                intent.putExtra(key, data.getBoolean(key));
            } else if (type == ReadableType.Number) {
                // Numbers are read as int, so a fractional value such as 2.5 arrives as 2.
                intent.putExtra(key, data.getInt(key));
            } else if (type == ReadableType.String) {
                intent.putExtra(key, data.getString(key));
            } else if (type == ReadableType.Array) {
                // Arrays and nested maps become ArrayList and HashMap, both Serializable, so they
                // fit as extras.
                intent.putExtra(key, data.getArray(key).toArrayList());
            } else if (type == ReadableType.Map) {
                intent.putExtra(key, data.getMap(key).toHashMap());
            }
        }
        // The result is set before finish so the calling activity receives RESULT_OK with these
        // extras.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @ReactMethod
    public void finish() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @ReactMethod
    public void startActivity(String clsName, ReadableMap data) {
        try {
            // clsName must be a fully qualified class name; any exception, such as an unknown
            // class, is caught and only printed.
            Class cls = Class.forName(clsName);
            AppTools.startActivity(cls,  data.toHashMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setMyInfo(ReadableMap data) {
        MyUserInfoModel userInfo = new MyUserInfoModel();
        userInfo.setDiamond(data.getInt("diamond"));
        userInfo.setUid(data.getInt("uid"));
        userInfo.setLevel(data.getInt("level"));
        userInfo.setNickname(data.getString("nickname"));
        // The user info is stored even when no activity exists; only the broadcast below needs an
        // activity as its context.
        AppManager.setMyUserInfo(userInfo);
        if (getCurrentActivity() == null) {
            return;
        }
        LocalBroadcastManager.getInstance(getCurrentActivity()).sendBroadcast(new Intent("MY_USER_INFO_UPDATE_BROADCAST"));
    }

    @ReactMethod
    public void serverConnect(String url) {
        //解析uid,sid
        HashMap<String, String> cookieMap = new HashMap<>();
        // getCookie yields null when no cookies exist, and the split below turns that into an
        // empty list.
        String cookies = CookieManager.getInstance().getCookie(AppManager.getDomain());
        // Cookies are split on ';' into name=value items. For example, "uid=42; sid=abc" yields
        // uid → 42 and sid → abc. Only the text between the first and second '=' is kept as the
        // value. No cookies give no items, and an item without a value gives an empty one.
        String[] cookiesList = cookies == null ? new String[0] : cookies.trim().split(";");
        for (int i = 0; i < cookiesList.length; i++) {
            String item = cookiesList[i].trim();
            if (item.isEmpty()) {
                continue;
            }
            String[] nameValue = item.split("=");
            cookieMap.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
        String appVersion = AppTools.getVersion(AppManager.getApplication());
        int appBuild = AppTools.getVersionCode(AppManager.getApplication());
        ConnectionManager.connect(
                url
                        + "?uid=" + cookieMap.get("uid")
                        + "&sid=" + cookieMap.get("sid")
                        + "&platform=2&version=" + appVersion + "&build=" + appBuild
        );
    }

    @ReactMethod
    public void serverDisconnect() {
        ConnectionManager.disconnect();
    }

    @ReactMethod
    public void exit() {
        // Ends the whole process at once, not just the current activity.
        System.exit(0);
    }

    @ReactMethod
    public void setAddr(String addr, String apiAddr) {
        AppManager.setAddr(addr, apiAddr);
    }

}
