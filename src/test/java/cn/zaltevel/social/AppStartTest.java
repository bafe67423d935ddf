/*
 * Robolectric tests that start the real application and act as the JavaScript side through
 * JsSide's launch, login, module lookups and looper settling. Brand cases pass @Config(application
 * = ...) subclasses that set the shadow manufacturer before MainApplication.onCreate, so push
 * setup during the start sees that brand. Push results are checked by polling the IM SDK's offline
 * push config. Notification taps are checked through the onClickNotification events sent to
 * JavaScript, gathered by clicks() and checked by assertClick.
 */
package cn.zaltevel.social;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.ConnectionManager;
import cn.zaltevel.social.common.MyReactActivity;
import cn.zaltevel.social.common.model.MyUserInfoModel;
import cn.zaltevel.social.rank.RankActivity;
import cn.zaltevel.social.rn.TXIMModule;
import cn.zaltevel.social.rn.ToolsModule;
import cn.zaltevel.social.room.model.RoomSysMessageModel;
import cn.zaltevel.social.service.HuaweiPushMessageService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

/**
 * Jobs 1 (app start), 5 (Tools module), 11 (offline push tokens, one app start per brand) and 12
 * (notification tap).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The app started on a phone of the brand its class is named after. */
    public static class Xiaomi extends MainApplication {
        @Override
        public void onCreate() {
            // The manufacturer is set before super.onCreate so the start already sees it.
            // getSimpleName yields the subclass name, so Huawei and Meizu need no code of their
            // own.
            ShadowBuild.setManufacturer(getClass().getSimpleName());
            super.onCreate();
        }
    }

    /**
     * Inherits onCreate unchanged; only its class name differs, and that name becomes the
     * manufacturer.
     */
    public static class Huawei extends Xiaomi {
    }

    public static class Meizu extends Xiaomi {
    }

    @Test
    public void appStartsIntoTheReactHostAndNamedScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppManager.getApplication());
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals(WelcomeActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        // launch resets local broadcasts, runs WelcomeActivity, and then builds MainActivity from
        // the intent it started, which becomes AppManager's current activity.
        Activity main = JsSide.launch();
        assertEquals("app", callInstanceMethod(main, "getMainComponentName"));
        assertSame(main, AppManager.getCurrentActivity());
        assertSame(TXIMModule.getInstance(), JsSide.module("TXIM"));

        Bundle params = new Bundle();
        params.putInt("uid", 10002);
        // Robolectric only records the start for result, with request code 5, so the screen is
        // built from that recorded intent and carries the launch options.
        AppTools.startReactActivity("UserInfo", params, 5);
        ActivityController<MyReactActivity> screen = Robolectric.buildActivity(MyReactActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        assertEquals("UserInfo", callInstanceMethod(screen.get(), "getMainComponentName"));
        assertEquals(10002, ((Bundle) callInstanceMethod(screen.get(), "getLaunchOptions")).getInt("uid"));
        assertSame(screen.get(), AppManager.getCurrentActivity());
        // Once that screen is destroyed, AppManager is expected to hold no current activity,
        // rather than falling back to main, which is still alive.
        screen.pause().stop().destroy();
        assertNull(AppManager.getCurrentActivity());
    }

    @Test
    public void toolsModule() throws Exception {
        Activity main = JsSide.launch();
        ToolsModule tools = JsSide.module("Tools");
        // The first argument is the mobile address and the second the API address, as the two
        // getters show.
        tools.setAddr("http://m.example", "http://api.example");
        assertEquals("http://api.example", AppManager.getAddr());
        assertEquals("http://m.example", AppManager.getMobileAddr());

        List<Intent> infoUpdates = new ArrayList<>();
        List<Serializable> frames = new ArrayList<>();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        // One receiver counts user-info broadcasts and the other collects the "model" extra of
        // room broadcasts, so login and server frames can be counted.
        broadcasts.registerReceiver(receiver(infoUpdates::add), new IntentFilter("MY_USER_INFO_UPDATE_BROADCAST"));
        broadcasts.registerReceiver(receiver(intent -> frames.add(intent.getSerializableExtra("model"))),
                new IntentFilter(ConnectionManager.ROOM_MESSAGE_BROADCAST_ACTION));
        // setAddr, the login cookies, setMyInfo and serverConnect, as the JavaScript login does.
        JsSide.login(10001, "小鹿", 4, 5000);
        // The exact nickname, level and diamond passed to login must reach MyUserInfoModel, with
        // exactly one info-update broadcast.
        MyUserInfoModel me = AppManager.getMyUserInfo();
        assertEquals("10001 小鹿 4 5000", me.getUid() + " " + me.getNickname() + " " + me.getLevel() + " " + me.getDiamond());
        assertEquals(1, infoUpdates.size());
        // The room server knows the socket by the cookie uid.
        StubServer server = JsSide.server();
        // The socket may not be connected yet, so the system message is re-sent on each poll
        // (about every 50 ms, for up to about 5 s) until one frame arrives.
        JsSide.until(() -> {
            if (frames.isEmpty()) server.sendToUser(10001, "onSystemMsg", Map.of("msg", "欢迎"));
            return !frames.isEmpty();
        });
        assertEquals("欢迎", ((RoomSysMessageModel) frames.get(0)).getMsg());
        // After serverConnect is undone, a message sent 300 ms later must add no frame, which
        // shows the socket really closed.
        tools.serverDisconnect();
        JsSide.settle(300);
        int received = frames.size();
        server.sendToUser(10001, "onSystemMsg", Map.of("msg", "再见"));
        JsSide.settle(300);
        assertEquals(received, frames.size());

        WritableMap data = Arguments.createMap();
        data.putInt("type", 1);
        tools.startActivity(RankActivity.class.getName(), data);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RankActivity.class.getName(), started.getComponent().getClassName());
        // The test expects the int put into the WritableMap to arrive as the Double 1.0 inside the
        // HashMap extra under "dataKey".
        assertEquals(1.0, ((HashMap) started.getSerializableExtra("dataKey")).get("type"));
        // An unknown class name must start nothing and must not throw.
        tools.startActivity("cn.zaltevel.social.NoSuchActivity", data);
        assertNull(shadowOf(main).getNextStartedActivity());

        // finishOK and finish close the screen JavaScript runs in; exit (System.exit) is not called here.
        AppTools.startReactActivity("EditInfo", null, 8);
        Activity edit = Robolectric.buildActivity(MyReactActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        WritableMap result = Arguments.createMap();
        result.putBoolean("saved", true);
        result.putInt("age", 20);
        result.putString("nickname", "小鹿鹿");
        WritableMap extra = Arguments.createMap();
        extra.putString("city", "杭州");
        result.putMap("extra", extra);
        // finishOK is expected to close the current screen with RESULT_OK and copy the map into
        // extras, with booleans, ints and strings as their types and a nested map as a HashMap.
        tools.finishOK(result);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent back = shadowOf(edit).getResultIntent();
        assertEquals("true 20 小鹿鹿 杭州", back.getBooleanExtra("saved", false) + " " + back.getIntExtra("age", 0) + " "
                + back.getStringExtra("nickname") + " " + ((HashMap) back.getSerializableExtra("extra")).get("city"));
        // Built last, so it is now the current activity and finish acts on it rather than on the
        // finished edit screen.
        Activity other = Robolectric.buildActivity(MyReactActivity.class, new Intent(main, MyReactActivity.class)).setup().get();
        tools.finish();
        assertTrue(other.isFinishing());
    }

    @Test
    @Config(application = Huawei.class)
    public void huaweiPushToken() throws Exception {
        launchAndLogin();
        // Huawei is paired with business id 14710, and the token refreshed later must replace the
        // first one in the IM config.
        assertOfflinePushConfig(14710, "hms-YOUR_HMS_APP_ID-cn.zaltevel.social");
        // HMS hands a refreshed token to the app's push service.
        Robolectric.setupService(HuaweiPushMessageService.class).onNewToken("hms-refreshed");
        assertOfflinePushConfig(14710, "hms-refreshed");
    }

    @Test
    @Config(application = Meizu.class)
    public void flymePushId() throws Exception {
        launchAndLogin();
        assertOfflinePushConfig(14711, "mz-YOUR_MZPUSH_APP_ID-cn.zaltevel.social");
    }

    @Test
    @Config(application = Xiaomi.class)
    public void xiaomiRegIdAndOfflinePushTap() throws Exception {
        launchAndLogin();
        // Xiaomi is paired with business id 14709.
        assertOfflinePushConfig(14709, "mi-YOUR_MIPUSH_APP_ID-cn.zaltevel.social");
        // MiPush hands the tapped offline push's ext over inside its message.
        MiPushMessage message = new MiPushMessage();
        // "txim,1,10002" is expected to give a click of type 1 whose userId is the string "10002".
        message.getExtra().put("ext", "txim,1,10002");
        Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("key_message", message)).setup();
        assertClick(1, "10002");
    }

    @Test
    public void notificationTapReachesJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A cold start from an offline push: JavaScript is not listening yet and asks for it.
        Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("ext", "txim,2,10003")).setup();
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TXIMModule txim = JsSide.module("TXIM");
        assertEquals(0, clicks().size());
        txim.checkNotification();
        assertClick(2, 10003);
        txim.checkNotification();
        assertEquals(1, clicks().size());

        // A tap on a local notification while the app runs goes to JavaScript at once.
        Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("cdNotificationType", 1).putExtra("userId", "10002")).setup();
        assertClick(1, "10002");
        // A "share" prefix and a non-numeric uid "abc" must both be dropped, so the count stays at
        // 2.
        Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("ext", "share,2,10003")).setup();
        Robolectric.buildActivity(WelcomeActivity.class, new Intent().putExtra("ext", "txim,2,abc")).setup();
        assertEquals(2, clicks().size());
    }

    /** The push config reaches the IM SDK once logged in, whether the token came before or after. */
    private static void assertOfflinePushConfig(long businessId, String token) throws Exception {
        // Polls because the token and the IM login can arrive in either order; the config matches
        // only once both the business id and the token are set.
        JsSide.until(() -> {
            V2TIMOfflinePushConfig config = V2TIMManager.getOfflinePushManager().getOfflinePushConfig();
            return config != null && config.getBusinessID() == businessId && token.equals(config.getToken());
        });
    }

    private static void launchAndLogin() {
        JsSide.launch();
        ((TXIMModule) JsSide.module("TXIM")).login("10001", "sig", result -> { });
    }

    private static List<ReadableMap> clicks() {
        List<ReadableMap> clicks = new ArrayList<>();
        // Each event is {name, data}, and only onClickNotification entries are kept, in the order
        // they were sent.
        for (Object[] event : JsSide.events()) if (event[0].equals("onClickNotification")) clicks.add((ReadableMap) event[1]);
        return clicks;
    }

    private static void assertClick(int type, Object target) {
        // Checks the latest click. Type 1 is compared by its userId string, and any other type by
        // its int uid, which is why the callers pass "10002" but 10003.
        ReadableMap click = clicks().get(clicks().size() - 1);
        assertEquals(type, click.getInt("type"));
        assertEquals(target, type == 1 ? click.getString("userId") : (Object) click.getInt("uid"));
    }

    /**
     * Wraps a lambda as a BroadcastReceiver so the tests can collect intents into lists.
     */
    private static BroadcastReceiver receiver(java.util.function.Consumer<Intent> onReceive) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceive.accept(intent);
            }
        };
    }
}
