/*
 * Runs the app once rather than checking it: launch, login, then optionally open a screen named by
 * the first argument with key=value data. After about 4 s of settling it renders the window into
 * target/start.png and prints the current activity and the visible texts. The stub server is
 * stopped at the end.
 */
package cn.zaltevel.social;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zaltevel.social.common.AppManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: ./run [screen] [key=value ...]), not a test: the stand-in server, then the app as its host
 * starts it, then a short example that plays the JavaScript side through the app's own modules.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // An empty property splits to [""], so args[0].isEmpty() means that no screen is opened.
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        Activity activity = JsSide.launch();
        JsSide.login(10001, "小鹿", 4, 5000);
        if (!args[0].isEmpty()) {
            WritableMap data = Arguments.createMap();
            for (int i = 1; i < args.length; i++) {
                String[] kv = args[i].split("=", 2);
                // Values matching an optional minus, digits and an optional decimal part go in as
                // doubles, so "uid=10002" gives 10002.0, and all other values go in as strings. An
                // argument without '=' leaves kv with one entry, so kv[1] throws.
                if (kv[1].matches("-?\\d+(\\.\\d+)?")) {
                    data.putDouble(kv[0], Double.parseDouble(kv[1]));
                } else {
                    data.putString(kv[0], kv[1]);
                }
            }
            activity = JsSide.open(args[0], data);
        }
        JsSide.settle(4000);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the images' fade-in, begun by that draw
        // The second draw captures the images after their fade-in has run.
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        System.out.println("current activity: " + AppManager.getCurrentActivity().getClass().getName());
        printTexts(root);
        JsSide.server().stop();
    }

    private static void printTexts(View view) {
        // Prints only TextViews that are shown and not empty, and descends into every ViewGroup
        // child in order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
