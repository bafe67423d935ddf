package cn.zaltevel.social;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.rn.TXIMModule;
import cn.zaltevel.social.rn.ToolsModule;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: ./run [screen] [key=value ...]), not a test: the stand-in server, then the app as its host
 * starts it, then a short example that plays the JavaScript side through the app's own modules.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        StubServer server = new StubServer(0);
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // The JavaScript side: server addresses, login cookies, my info, room server, IM login.
        ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
        ToolsModule tools = (ToolsModule) host.getNativeModule("Tools");
        tools.setAddr(server.getUrl(), server.getUrl());
        CookieManager.getInstance().setCookie(AppManager.getDomain(), "uid=10001");
        CookieManager.getInstance().setCookie(AppManager.getDomain(), "sid=start");
        WritableMap me = Arguments.createMap();
        me.putInt("uid", 10001);
        me.putInt("level", 4);
        me.putInt("diamond", 5000);
        me.putString("nickname", "小鹿");
        tools.setMyInfo(me);
        tools.serverConnect(server.getUrl().replace("http", "ws") + "/ws");
        ((TXIMModule) host.getNativeModule("TXIM")).login("10001", "sig", result -> System.out.println("TXIM.login: " + result[0]));

        if (!args[0].isEmpty()) {
            WritableMap data = Arguments.createMap();
            for (int i = 1; i < args.length; i++) {
                String[] kv = args[i].split("=", 2);
                if (kv[1].matches("-?\\d+(\\.\\d+)?")) {
                    data.putDouble(kv[0], Double.parseDouble(kv[1]));
                } else {
                    data.putString(kv[0], kv[1]);
                }
            }
            settle(1);
            tools.startActivity(args[0], data);
            Intent intent = shadowOf(app).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
        settle(4);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        System.out.println("current activity: " + AppManager.getCurrentActivity().getClass().getName());
        printTexts(root);
        server.stop();
    }

    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
