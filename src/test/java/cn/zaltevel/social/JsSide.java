package cn.zaltevel.social;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.rn.TXIMModule;
import cn.zaltevel.social.rn.ToolsModule;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the JavaScript side, which is not part of this project, through the app's own modules as RNPackage
 * registers them, against the stand-in server on 127.0.0.1: for the start and the tests.
 */
public class JsSide {

    private static StubServer sServer;

    public static StubServer server() throws IOException {
        if (sServer == null) {
            sServer = new StubServer(0);
            sServer.start();
        }
        return sServer;
    }

    public static ReactNativeHost host() {
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
    }

    @SuppressWarnings("unchecked")
    public static <T> T module(String name) {
        return (T) host().getNativeModule(name);
    }

    /** The host starts the launcher, which opens MainActivity (in a fresh process: no local receivers of earlier tests). */
    public static Activity launch() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** What the JavaScript login leaves: server addresses, cookies uid/sid, my info, room server, IM login. */
    public static void login(int uid, String nickname, int level, int diamond) throws Exception {
        String url = server().getUrl();
        ToolsModule tools = module("Tools");
        tools.setAddr(url, url);
        CookieManager.getInstance().setCookie(AppManager.getDomain(), "uid=" + uid);
        CookieManager.getInstance().setCookie(AppManager.getDomain(), "sid=s" + uid);
        WritableMap me = Arguments.createMap();
        me.putInt("uid", uid);
        me.putInt("level", level);
        me.putInt("diamond", diamond);
        me.putString("nickname", nickname);
        tools.setMyInfo(me);
        tools.serverConnect(url.replace("http", "ws") + "/ws");
        ((TXIMModule) module("TXIM")).login(String.valueOf(uid), "sig", result -> { });
        settle(300);
    }

    /** Tools.startActivity as JavaScript calls it, then the activity it starts. */
    public static Activity open(String className, WritableMap data) throws Exception {
        ((ToolsModule) module("Tools")).startActivity(className, data);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Ends an activity that Robolectric started as the system would: pause, stop, destroy. */
    public static void close(Activity activity) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop().destroy();
    }

    /** Runs the main looper for about ms milliseconds, so that answers from other threads arrive. */
    public static void settle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most about 5 s), then asserts it. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) settle(50);
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    /** Events the modules sent to JavaScript: {name, data}. */
    public static List<Object[]> events() {
        return host().getReactApplicationContext().getEvents();
    }
}
