/*
 * Exercises the anchor's push screen, RoomPushActivity, against the server behind JsSide: going
 * live and reacting to pusher events, the real-name gate, the push config menu with admins and a
 * recreate, and the beauty panel's saved settings. The static helpers at the end are also used by
 * RoomPkTest: open logs in and opens the screen as the JavaScript side does, start goes live,
 * until polls a condition while the main looper settles, popup, shown and confirm find what is on
 * screen, and http calls the server as a given user. Server state a test changes, such as live
 * status and admins, is set back or set again by that test.
 */
package cn.zaltevel.social.room;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.zaltevel.social.JsSide;
import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.MyReactActivity;

import com.facebook.react.bridge.Arguments;
import com.tencent.rtmp.TXBeautyManager;
import com.tencent.rtmp.TXLivePusher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 (go live), 18 (push config menu) and 19 (beauty panel): the anchor opens RoomPushActivity as the program does. */
@RunWith(RobolectricTestRunner.class)
public class RoomPushActivityTest {

    @Test
    public void goLive() throws Exception {
        RoomPushActivity a = open(10002, "阿星", 17);
        TXLivePusher pusher = pusher(a);
        // Before going live the pusher previews into video_view on the front camera, mirrored,
        // with beauty level 5.
        assertSame(a.findViewById(R.id.video_view), pusher.previewView);
        assertTrue(pusher.mirror);
        assertEquals(5f, pusher.getBeautyManager().beautyLevel, 0);
        // The back camera turns mirroring off.
        a.findViewById(R.id.camera_switch_area).performClick();
        assertFalse(pusher.frontCamera);
        assertFalse(pusher.mirror);
        a.findViewById(R.id.beauty_icon).performClick();
        assertNotNull(popup().findViewById(R.id.seek_bar));

        // Going live pushes to the URL from the server and swaps the prepare fragment for
        // RoomMainFragment.
        start(a);
        assertEquals("rtmp://127.0.0.1/live/10002", pusher.url);
        assertTrue(fragment(a) instanceof RoomMainFragment);

        // issue 11: after a push disconnect the push restarts with a URL fetched again from room/getPushUrl
        pusher.pushing = false;
        pusher.url = null;
        pusher.listener.onPushEvent(-1307, new Bundle());
        until(3000, () -> pusher.pushing);
        assertEquals("rtmp://127.0.0.1/live/10002", pusher.url);

        // Each code maps to its toast; -1313 shows a general push error carrying the code.
        for (Object[] e : new Object[][]{{-1301, "摄像头打开失败，请进入权限管理手动开启"}, {-1302, "麦克风打开失败，请进入权限管理手动开启"}, {-1313, "推流错误:-1313"}}) {
            pusher.listener.onPushEvent((int) e[0], new Bundle());
            until(1000, () -> shown(a, (String) e[1]) != null);
        }

        a.findViewById(R.id.close_btn).performClick();
        confirm("结束直播");
        assertTrue(a.isFinishing());
        // Robolectric does not destroy a finishing activity by itself, so onDestroy is called to
        // see the pusher stopped and its preview dropped.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        assertFalse(pusher.pushing);
        assertNull(pusher.previewView);
        // exitRoom told the server the live has ended; the test then leaves 阿星 live again as seeded
        until(3000, () -> http(10002, "room/getInfo?uid=10002", null).contains("\"isPlaying\":false"));
        http(10002, "room/updatePlayInfo", "title=唱歌聊天");
    }

    /**
     * User 10001 at level 4 is asked for real-name verification instead of going live.
     */
    @Test
    public void startNeedsRealName() throws Exception {
        Activity a = open(10001, "小鹿", 4);
        Button start = a.findViewById(R.id.start_btn);
        start.performClick();
        // The button is disabled while the check runs, then enabled again with its label unchanged
        // once the dialog shows.
        assertFalse(start.isEnabled());
        until(3000, () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(start.isEnabled());
        assertEquals("开始直播", start.getText().toString());
        // Confirming opens MyReactActivity on the MyWebView component with the server's
        // /idcardVerify page, while the screen stays on RoomPushPrepareFragment.
        confirm("前往实名认证");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(MyReactActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("MyWebView", web.getStringExtra(MyReactActivity.COMPONENT));
        assertEquals(JsSide.server().getUrl() + "/idcardVerify", web.getBundleExtra(MyReactActivity.PARAMS).getString("url"));
        assertTrue(fragment(a) instanceof RoomPushPrepareFragment);
    }

    @Test
    public void pushConfigMenu() throws Exception {
        // 10001 is made admin of 10002 first, so the admin page has one entry.
        http(10002, "room/setAdmin", "uid=10001");
        RoomPushActivity a = open(10002, "阿星", 17);
        TXLivePusher pusher = pusher(a);
        start(a);
        View menuBtn = a.findViewById(R.id.push_config_btn);
        menuBtn.performClick();
        // The menu is one PopupWindow whose content is reused: views taken now are still the
        // menu's on later opens.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View light = menu.getContentView().findViewById(R.id.room_camera_light);
        // The flash item is hidden on the front camera and appears once the back camera is on;
        // choosing a menu item closes the menu.
        assertEquals(View.GONE, light.getVisibility());
        menu.getContentView().findViewById(R.id.room_switch_camera).performClick();
        assertFalse(pusher.frontCamera);
        assertFalse(menu.isShowing());
        menuBtn.performClick();
        assertEquals(View.VISIBLE, light.getVisibility());
        light.performClick();
        assertTrue(pusher.flashLight);
        menuBtn.performClick();
        menu.getContentView().findViewById(R.id.room_beauty).performClick();
        assertNotNull(popup().findViewById(R.id.seek_bar));

        menuBtn.performClick();
        menu.getContentView().findViewById(R.id.room_admin).performClick();
        View admins = a.findViewById(R.id.room_admin_view);
        // The admin list loads from the server; 1/5 counts one admin against a limit of 5.
        until(3000, () -> shown(admins, "小鹿") != null);
        assertNotNull(shown(admins, "我的管理(1/5)"));
        // Cancelling the only admin turns the count to 0/5 and the server's list to empty.
        admins.findViewById(R.id.room_admin_cancel_admin_btn).performClick();
        until(3000, () -> shown(admins, "我的管理(0/5)") != null);
        assertTrue(http(10002, "room/getAdmins?uid=10002", null).contains("\"data\":[]"));

        // recreated while live (e.g. turned): the push resumes on its URL, and the restored admin list opens again
        http(10002, "room/setAdmin", "uid=10001");
        // recreate needs the ActivityController, read from the shadow by reflection.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(a), "controller");
        RoomPushActivity b = (RoomPushActivity) controller.recreate().get();
        // b has its own pusher, read from b; it must push on the same URL without a new start.
        until(3000, () -> pusher(b).pushing);
        assertEquals("rtmp://127.0.0.1/live/10002", pusher(b).url);
        b.findViewById(R.id.push_config_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.room_admin).performClick();
        until(3000, () -> shown(b.findViewById(R.id.room_admin_view), "我的管理(1/5)") != null);
        until(3000, () -> shown(b.findViewById(R.id.room_admin_view), "小鹿") != null);
    }

    /**
     * Beauty settings are saved as the panel changes and applied to the current pusher and to a
     * push screen opened later.
     */
    @Test
    public void beautyPanel() throws Exception {
        RoomPushActivity a = open(10002, "阿星", 17);
        a.findViewById(R.id.beauty_icon).performClick();
        View panel = popup();
        SeekBar bar = panel.findViewById(R.id.seek_bar);
        // The slider starts at 50 on the beauty item; white shows 30 and ruddy 20 when selected.
        assertEquals(50, bar.getProgress());
        panel.findViewById(R.id.white).performClick();
        assertEquals(30, bar.getProgress());
        // Slider values are stored in tenths: 72 on white saves 7 and 40 on ruddy saves 4, while
        // the untouched beauty level stays 5 from 50.
        bar.setProgress(72);
        panel.findViewById(R.id.ruddy).performClick();
        assertEquals(20, bar.getProgress());
        bar.setProgress(40);
        panel.findViewById(R.id.beauty_type_tab).performClick();
        // The beauty type tab hides the slider; nazy_type selects style 2.
        assertEquals(View.GONE, bar.getVisibility());
        panel.findViewById(R.id.nazy_type).performClick();
        panel.findViewById(R.id.filter_tab).performClick();
        // On the filter tab the slider shows the filter strength, 50; choosing baixi turns its
        // label white, and 80 saves filterRadio 0.8.
        assertEquals(50, bar.getProgress());
        panel.findViewById(R.id.filter_baixi).performClick();
        assertEquals(Color.WHITE, ((TextView) panel.findViewById(R.id.filter_baixi_text)).getCurrentTextColor());
        bar.setProgress(80);

        Map<String, Object> saved = AppManager.getBeatyConfig();
        assertEquals(2, saved.get("type"));
        assertEquals(7, saved.get("white"));
        assertEquals(4, saved.get("ruddy"));
        assertEquals("baixi", saved.get("filter"));
        assertEquals(0.8f, saved.get("filterRadio"));
        // applied to this pusher at once, and to the next push screen from the saved config
        for (RoomPushActivity screen : new RoomPushActivity[]{a, (RoomPushActivity) JsSide.open(PUSH, Arguments.createMap())}) {
            TXBeautyManager m = pusher(screen).getBeautyManager();
            assertEquals(2, m.beautyStyle);
            assertEquals(5f, m.beautyLevel, 0);
            assertEquals(7f, m.whitenessLevel, 0);
            assertEquals(4f, m.ruddyLevel, 0);
            assertNotNull(m.filter);
            assertEquals(0.8f, m.filterStrength, 0);
        }
    }

    static final String PUSH = "cn.zaltevel.social.room.RoomPushActivity";

    /** Logs in and opens the push screen as the JavaScript side does, once its push URL has arrived. */
    static RoomPushActivity open(int uid, String nickname, int level) throws Exception {
        // start can only push once the push URL has come from the server, hence the wait on
        // mPushUrl.
        JsSide.launch();
        JsSide.login(uid, nickname, level, 300);
        RoomPushActivity a = (RoomPushActivity) JsSide.open(PUSH, Arguments.createMap());
        until(3000, () -> ReflectionHelpers.getField(a, "mPushUrl") != null);
        return a;
    }

    /** Starts the live with a title, until the pusher pushes. */
    static void start(RoomPushActivity a) throws Exception {
        ((EditText) a.findViewById(R.id.live_title)).setText("今晚唱歌");
        // A title is set first; after the pusher starts, the main looper gets 200 ms more before
        // callers look at the live screen.
        a.findViewById(R.id.start_btn).performClick();
        until(3000, () -> pusher(a).pushing);
        JsSide.settle(200);
    }

    /**
     * The activity's pusher, read by reflection; tests read its public fields such as pushing, url
     * and mirror.
     */
    static TXLivePusher pusher(Activity a) {
        return ReflectionHelpers.getField(a, "mPusher");
    }

    static androidx.fragment.app.Fragment fragment(Activity a) {
        return ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The content of the popup window shown last, or null when it is not showing. */
    static View popup() {
        // Only the latest popup is checked, so an older popup still showing is not found.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p.getContentView() : null;
    }

    /** Taps OK on the showing alert, after checking its message. */
    static void confirm(String message) {
        // Expects the latest dialog to be an androidx AlertDialog; idling the main looper after
        // the click runs its handler before the caller goes on.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView shown(Activity a, String text) {
        // Searches the activity's window only; dialogs and popups have windows of their own.
        return shown(a.getWindow().getDecorView(), text);
    }

    /** A shown TextView with exactly this text under root, or null. */
    static TextView shown(View root, String text) {
        // isShown needs the view and every ancestor visible and attached; matching is exact and
        // depth first, first child first.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = shown(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Lets conditions throw, so lambdas can call http.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    /** Settles the main looper until the condition holds, at most ms. */
    static void until(int ms, Check condition) throws Exception {
        // ms / 50 rounds of 50 ms: 3000 gives 60 rounds, 1000 gives 20; a condition already true
        // skips settling, and it is checked once more after the loop.
        for (int i = 0; i < ms / 50 && !condition.ok(); i++) {
            JsSide.settle(50);
        }
        assertTrue(condition.ok());
    }

    /** The stand-in server's HTTP API as the app of user uid calls it (GET, or POST with a form). */
    static String http(int uid, String uri, String form) throws Exception {
        // The user is given by a uid cookie; a non-null form makes a form-encoded POST, null a
        // GET, and the body is read whole before the response closes.
        Request.Builder b = new Request.Builder().url(JsSide.server().getUrl() + "/" + uri).header("Cookie", "uid=" + uid);
        if (form != null) b.post(RequestBody.create(form, MediaType.get("application/x-www-form-urlencoded")));
        try (Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        }
    }
}
