/*
 * Lets React Native JavaScript share a link to QQ or to QZone through the Tencent SDK, under the
 * module name "QQ". The constructor creates one Tencent instance that both share methods use. Each
 * method copies title, description, url and imagePreviewUrl from the JavaScript map into a Bundle
 * under the SDK's keys. It then passes that Bundle, with the current activity, to the matching SDK
 * call.
 */
package cn.zaltevel.social.rn;

import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQModule extends ReactContextBaseJavaModule {

    private Tencent mTencent;

    public QQModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Created once per module instance and bound to the application context, so both share
        // methods reuse it.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getReactApplicationContext());
    }

    @Override
    public String getName() {
        return "QQ";
    }

    @ReactMethod
    public void shareUrlToQQ(ReadableMap data) {

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", data.getString("title"));
        // The JavaScript keys differ from the SDK keys: "description" is sent as "summary" and
        // "url" as "targetUrl".
        params.putString("summary",  data.getString("description"));
        params.putString("targetUrl",  data.getString("url"));
        params.putString("imageUrl", data.getString("imagePreviewUrl"));
        mTencent.shareToQQ(getCurrentActivity(), params, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });

    }

    @ReactMethod
    public void shareUrlToQZone(ReadableMap data) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", data.getString("title"));
        params.putString("summary",  data.getString("description"));
        params.putString("targetUrl",  data.getString("url"));
        ArrayList<String> images = new ArrayList<>();
        images.add(data.getString("imagePreviewUrl"));
        // QZone takes "imageUrl" as a list, so the single preview URL is wrapped in a one-item
        // list, while the QQ share passes it as a plain string.
        params.putStringArrayList("imageUrl", images);
        mTencent.shareToQzone(getCurrentActivity(), params, new IUiListener() {
            @Override
            public void onComplete(Object o) {

            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }
}
