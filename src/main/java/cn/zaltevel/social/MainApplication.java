/*
 * Runs once when the process starts. AppManager and Network are initialized before anything else
 * so later code can rely on them, and Fresco comes next. At most one push branch runs per device,
 * because IMFunc's checks compare the same manufacturer string against different names, tried in
 * Xiaomi, Huawei, Meizu order. A device of any other brand registers with no push service.
 */
package cn.zaltevel.social;

import android.app.Application;
import android.text.TextUtils;

import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.IMFunc;
import cn.zaltevel.social.common.Network;
import cn.zaltevel.social.rn.RNPackage;
import cn.zaltevel.social.rn.TXIMModule;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.huawei.hms.aaid.HmsInstanceId;
import com.meizu.cloud.pushsdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Arrays;
import java.util.List;

/**
 * Sets up AppManager, Network and Fresco, hosts React Native with RNPackage, and registers with
 * the push service of the device's brand; the token reaches TXIMModule (Xiaomi and Meizu through
 * their receivers).
 */
public class MainApplication extends Application implements ReactApplication {

    private static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";
    private static final String MZPUSH_APP_ID = "YOUR_MZPUSH_APP_ID";
    private static final String MZPUSH_APP_KEY = "YOUR_MZPUSH_APP_KEY";
    private static final String HMS_APP_ID = "YOUR_HMS_APP_ID";

    /**
     * The host's package list contains RNPackage alone.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new RNPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before any activity is created, so that AppManager's lifecycle callbacks
        // see the first one.
        AppManager.init(this);
        Network.init(this);
        // Fresco without its native code: Java memory chunks and transcoder.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, builder.build(), null, false);

        if (IMFunc.isBrandXiaoMi()) {
            MiPushClient.registerPush(this, MIPUSH_APP_ID, MIPUSH_APP_KEY);
        } else if (IMFunc.isBrandHuawei()) {
            // getToken blocks, so it runs off the main thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The token is requested for the "HCM" scope. An empty result is dropped
                        // and any exception is only logged, so the app still starts without a
                        // Huawei push token.
                        String token = HmsInstanceId.getInstance(MainApplication.this).getToken(HMS_APP_ID, "HCM");
                        if (!TextUtils.isEmpty(token)) {
                            TXIMModule.setHuaweiPushToken(token);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else if (IMFunc.isBrandMeizu()) {
            PushManager.register(this, MZPUSH_APP_ID, MZPUSH_APP_KEY);
        }
    }
}
