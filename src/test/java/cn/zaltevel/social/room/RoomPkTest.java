/*
 * Runs the PK flow between two anchors end to end: anchor 10002 lives in a real RoomPushActivity,
 * while anchor 10003 is an Anchor, a websocket client that sends the server commands and queues
 * the frames it gets back. The pk test goes from the invite sheet and its settings pickers through
 * an unanswered, a refused and an accepted invite, where a TRTC link and a mixed stream replace
 * the pusher, to the result, the punish countdown, repeat invites and the stop. viewerPkLayout
 * checks the same PK from a viewer's RoomPullActivity. The helpers come from RoomPushActivityTest
 * and act on the same server, so the test puts back the PK configs it changes.
 */
package cn.zaltevel.social.room;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.zaltevel.social.JsSide;
import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.NavigationViewController;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static cn.zaltevel.social.room.RoomPushActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 29 (PK): the anchor 阿星 (10002) in RoomPushActivity against 糖糖 (10003), a second websocket client. */
@RunWith(RobolectricTestRunner.class)
public class RoomPkTest {

    /**
     * Each await or until blocks until the frame or view the next step relies on is there; because
     * await drops frames of other commands, a later await only sees frames still queued after it.
     */
    @Test
    public void pk() throws Exception {
        // A 3 s PK time for 10003: the accepted PK below is 10003's invite, so its timer reads
        // 0:00 to 0:03 and the result comes inside the 5 s wait for the punish text.
        http(10003, "pk/setMyConfig", "pkTime=3");
        RoomPushActivity a = open(10002, "阿星", 17);
        start(a);
        // Creating the Anchor marks 10003 live over HTTP and joins its own room, so it is live
        // when 10002's invite list loads.
        Anchor tang = new Anchor(10003);
        // pk and pk_disabled swap: while an invite of 10002's is pending or a PK runs, pk_disabled
        // shows instead of pk.
        View pkBtn = a.findViewById(R.id.pk), pkOff = a.findViewById(R.id.pk_disabled);

        // invite list and settings pickers
        pkBtn.performClick();
        // The latest showing popup is the PK sheet; later pages open inside it, so it is searched
        // again as they change.
        ViewGroup sheet = (ViewGroup) popup();
        // The available list loads from the server, so 10003's row can only be found after this
        // wait.
        until(3000, () -> shown(sheet, "糖糖") != null);
        sheet.findViewById(R.id.pk_setting_btn).performClick();
        // The settings page loads the current config; 120 showing means it has arrived.
        until(3000, () -> shown(sheet, "120") != null);
        // Index 2 of the time picker gives 600 and index 2 of the accept picker gives the
        // not-accepting choice.
        pick(a, sheet, R.id.pk_time_click_view, 2);
        assertNotNull(shown(sheet, "600"));
        pick(a, sheet, R.id.accept_click_view, 2);
        assertNotNull(shown(sheet, "不接受"));
        // The picks reach the server asynchronously, hence the polling; pkPunishTime 60 was not
        // picked and is checked as it stands.
        until(3000, () -> http(10002, "pk/getMyConfig", null).contains("\"pkTime\":600,\"pkPunishTime\":60,\"pkAccept\":-1"));
        // Put back over HTTP, not through the pickers: pkTime 120 and pkAccept 0, ahead of the
        // invites 10002 receives below.
        http(10002, "pk/setMyConfig", "pkTime=120&pkAccept=0");
        // Back leaves the settings page for the invite list, in the same sheet.
        a.onBackPressed();
        assertNotNull(shown(sheet, "糖糖"));

        // my invite goes unanswered while 糖糖's invite to me times out: both after their 12 s and 10 s
        RecyclerView list = sheet.findViewById(R.id.pk_available_list);
        // Only the row showing 10003's nickname gets its invite button tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shown(list.getChildAt(i), "糖糖") != null) list.getChildAt(i).findViewById(R.id.invite_btn).performClick();
        }
        assertEquals(10002, tang.await("onInvitePk").get("uid").getAsInt());
        until(1000, () -> pkOff.isShown() && !pkBtn.isShown());
        // 10003 now invites 10002 in turn, so both invites are pending at once; the returned view
        // is the incoming invite popup.
        View invite = invitedBy(tang);
        // The popup shows the inviter's audience, 0 since nobody watches 10003.
        assertNotNull(shown(invite, "0观众"));
        // The refuse button carries its countdown, such as 拒绝(9).
        assertTrue(((TextView) invite.findViewById(R.id.refuse_btn)).getText().toString().matches("拒绝\\([0-9]+\\)"));
        // 13 s leaves a margin over the outgoing invite's 12 s timeout before its no-answer toast.
        until(13000, () -> shown(a, "对方未响应您的pk邀请") != null);
        // By then the incoming popup's 10 s countdown has run out too, and 10003 gets onRefusePk.
        tang.await("onRefusePk");
        assertTrue(pkBtn.isShown());

        // A new incoming invite, refused by tapping: 10003 again gets onRefusePk.
        invitedBy(tang).findViewById(R.id.refuse_btn).performClick();
        tang.await("onRefusePk");

        // on the back camera, accept: the TRTC link replaces the pusher, the mix goes up when 糖糖 enters, then the PK runs
        a.findViewById(R.id.push_config_btn).performClick();
        // The back camera is chosen before the link, so the stop's front-camera check shows the
        // camera the link leaves, not the pusher's last setting.
        popup().findViewById(R.id.room_switch_camera).performClick();
        // Accepting 10003's invite makes 10002 the invitee, so the TRTC room it enters is 10003's.
        invitedBy(tang).findViewById(R.id.accept_btn).performClick();
        tang.await("onAcceptPk");
        TRTCCloud trtc = TRTCCloud.sharedInstance(a);
        // params is set once this TRTCCloud has entered a room and cleared when it leaves.
        until(3000, () -> trtc.params != null);
        TXLivePusher pusher = pusher(a);
        // The pusher stops during the link, so the anchor's video goes out only through TRTC.
        assertTrue(!pusher.pushing && a.isPk());
        assertEquals(10003, trtc.params.roomId);
        assertEquals("10002", trtc.params.userId);
        assertNotNull(trtc.remoteViews.get("10003"));
        // The mix is configured only after the opponent enters; remoteUserEnter plays that TRTC
        // callback.
        trtc.remoteUserEnter("10003");
        until(1000, () -> trtc.mixConfig != null);
        // The mix stream is named pk_ plus the anchor's own uid, with the opponent second, at x
        // 360 and from room 10003.
        assertEquals("pk_10002", trtc.mixConfig.streamId);
        assertEquals(2, trtc.mixConfig.mixUsers.size());
        assertEquals(360, trtc.mixConfig.mixUsers.get(1).x);
        assertEquals("10003", trtc.mixConfig.mixUsers.get(1).roomId);
        // 10003 reports its side of the mix as done, after which the server starts the PK for
        // both.
        tang.send("mixPkStreamSuccess", "{}");
        tang.await("onPkStart");
        until(2000, () -> a.findViewById(R.id.left_time) != null && a.findViewById(R.id.left_time).isShown());
        assertTrue(text(a, R.id.left_time).matches("0:0[0-3]"));
        assertEquals("糖糖", text(a, R.id.pk_user_nickname));
        assertEquals("上海", text(a, R.id.pk_user_city));
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_animation).getVisibility());
        assertTrue(pkOff.isShown());
        // A gift from 10003's side scores for the opponent: the right score turns 2, the anchor's
        // left stays 0.
        tang.send("sendGift", "{\"giftId\":2}");
        until(2000, () -> text(a, R.id.right_score).equals("2"));
        assertEquals("0", text(a, R.id.left_score));

        // result 2 (lost 0:2) with the punish countdown from 糖糖's 90 s; then PK again, refused
        until(5000, () -> a.findViewById(R.id.punish_text).isShown());
        assertEquals(View.VISIBLE, a.findViewById(R.id.result_animation).getVisibility());
        // 0:2 is a loss for 10002: lose on the left, win on the right, compared by drawable
        // resource.
        assertEquals(R.drawable.pk_lose, shadowResId(a.findViewById(R.id.left_result)));
        assertEquals(R.drawable.pk_win, shadowResId(a.findViewById(R.id.right_result)));
        // The punish countdown starts from 90 s, so within 2.5 s it reads 1:2x, such as 1:29.
        until(2500, () -> text(a, R.id.left_time).matches("1:2[0-9]"));
        // During punishment the pk button is back and asks to go again.
        assertTrue(pkBtn.isShown());
        pkBtn.performClick();
        confirm("再来一次");
        assertEquals(10002, tang.await("onInvitePk").get("uid").getAsInt());
        // 10003 refuses over its socket, and the refused toast must show.
        tang.send("refusePk", "{}");
        until(3000, () -> shown(a, "对方拒绝了您的PK邀请") != null);
        // PK again, accepted: as the inviter I link to my own TRTC room, and the new PK starts when both mixes are up
        pkBtn.performClick();
        confirm("再来一次");
        tang.await("onInvitePk");
        tang.send("acceptPk", "{}");
        // As inviter, 10002 now enters its own room 10002.
        until(3000, () -> trtc.params != null && trtc.params.roomId == 10002);
        trtc.remoteUserEnter("10003");
        tang.send("mixPkStreamSuccess", "{}");
        tang.await("onPkStart");

        // stop PK: TRTC torn down, the preview and then the push come back, the overlay goes
        a.findViewById(R.id.close_btn).performClick();
        // Confirming the end-PK dialog sends the stop, which 10003 then receives.
        confirm("结束PK");
        tang.await("onStopPk");
        // TRTC left its room and dropped every remote view.
        assertNull(trtc.params);
        assertTrue(trtc.remoteViews.isEmpty());
        // The preview returns to video_view first; pushing resumes later, hence the wait on
        // pushing and the URL.
        assertEquals(a.findViewById(R.id.video_view), pusher.previewView);
        until(2000, () -> pusher.pushing && "rtmp://127.0.0.1/live/10002".equals(pusher.url));
        assertTrue(a.isFontCamera() && pusher.frontCamera && pusher.mirror); // TRTC's front camera goes on as the pusher's
        until(1000, () -> !a.findViewById(R.id.left_time).isShown() && pkBtn.isShown());
        // Puts 10003's PK time back to 300, then closes its socket with the normal closure code
        // 1000.
        http(10003, "pk/setMyConfig", "pkTime=300");
        tang.ws.close(1000, null);
    }

    /**
     * The PK is driven only over the two anchors' sockets while viewer 10001 watches 10002 in
     * RoomPullActivity: the mixed stream and PK layout, then the plain stream again.
     */
    @Test
    public void viewerPkLayout() throws Exception {
        Anchor xing = new Anchor(10002), tang = new Anchor(10003);
        JsSide.launch();
        JsSide.login(10001, "小鹿", 4, 5000);
        WritableMap data = Arguments.createMap();
        data.putInt("uid", 10002);
        RoomPullActivity v = (RoomPullActivity) JsSide.open("cn.zaltevel.social.room.RoomPullActivity", data);
        // The player is read by reflection; its url tells which stream the viewer plays.
        TXLivePlayer player = ReflectionHelpers.getField(v, "mTXLivePlayer");
        until(3000, () -> "rtmp://127.0.0.1/live/10002".equals(player.url));

        xing.send("invitePk", "{\"uid\":10003}");
        tang.await("onInvitePk");
        tang.send("acceptPk", "{}");
        xing.await("onAcceptPk");
        // Both sides report their mixes before the viewer switches to pk_10002.
        xing.send("mixPkStreamSuccess", "{}");
        tang.send("mixPkStreamSuccess", "{}");
        until(3000, () -> "rtmp://127.0.0.1/live/pk_10002".equals(player.url));
        // During a PK the video fills the width, is as high as half the width divided by
        // PK_VIDEO_WIDTH_HEIGHT_RATIO, and sits 126 dp from the top.
        ConstraintLayout.LayoutParams video = (ConstraintLayout.LayoutParams) v.findViewById(R.id.video_view).getLayoutParams();
        assertEquals(AppTools.getScreenWidth(), video.width);
        assertEquals((int) (AppTools.getScreenWidth() / 2 / RoomPkViewController.PK_VIDEO_WIDTH_HEIGHT_RATIO), video.height);
        assertEquals(AppTools.dip2px(126), video.topMargin);
        assertTrue(v.findViewById(R.id.left_time).isShown());
        assertTrue(v.findViewById(R.id.pk_user_container).isShown());
        assertEquals("糖糖", text(v, R.id.pk_user_nickname));
        assertEquals(View.GONE, v.findViewById(R.id.pk).getVisibility());

        // The stop returns the viewer to 10002's own stream, sets the top margin back to 0 and
        // hides the timer.
        xing.send("stopPk", "{}");
        until(3000, () -> "rtmp://127.0.0.1/live/10002".equals(player.url));
        assertEquals(0, ((ConstraintLayout.LayoutParams) v.findViewById(R.id.video_view).getLayoutParams()).topMargin);
        assertFalse(v.findViewById(R.id.left_time).isShown());
        xing.ws.close(1000, null);
        tang.ws.close(1000, null);
    }

    /** 糖糖 invites me: the content of the new invite popup. */
    static View invitedBy(Anchor tang) throws Exception {
        // Keeping the old popup lets the wait tell the new invite popup from the one shown before.
        View old = popup();
        tang.send("invitePk", "{\"uid\":10002}");
        until(3000, () -> popup() != old && shown(popup(), "糖糖") != null);
        return popup();
    }

    /** Opens the row's picker, taps option index and confirms. */
    static void pick(RoomPushActivity a, ViewGroup sheet, int row, int index) {
        // The row opens a picker page inside the sheet; its ListView is tapped at index for both
        // position and id.
        sheet.findViewById(row).performClick();
        ListView picker = sheet.findViewById(R.id.picker);
        picker.performItemClick(null, index, index);
        // The confirm button is the right image button of the top page in the sheet's navigation
        // stack, reached by reflection from the main fragment's PK controller.
        Object pk = ReflectionHelpers.getField(fragment(a), "mRoomPkViewController");
        NavigationViewController nav = ReflectionHelpers.getField(ReflectionHelpers.getField(pk, "mRoomPkSelectPopupViewController"), "mNavigationViewController");
        List<?> pages = nav.getViewControllers();
        ((View) ReflectionHelpers.getField(pages.get(pages.size() - 1), "mRightImageBtn")).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares images by the resource id their drawable was created from, as Robolectric's shadow
     * records it.
     */
    static int shadowResId(View image) {
        return Shadows.shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Another anchor's app, as the servers see it: live (HTTP), and a websocket in its own room. */
    static class Anchor extends WebSocketListener {
        /**
         * Filled by OkHttp's reader thread and drained by await on the test thread, hence a
         * blocking queue.
         */
        final LinkedBlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();
        final WebSocket ws;

        /**
         * The HTTP call marks uid live; the socket URL is the server's with ws in place of http
         * and a sid of s plus uid, and OkHttp queues the joinRoom frame until the socket opens.
         */
        Anchor(int uid) throws Exception {
            http(uid, "room/updatePlayInfo", "title=PK");
            String url = JsSide.server().getUrl().replace("http", "ws") + "/ws?uid=" + uid + "&sid=s" + uid;
            ws = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), this);
            send("joinRoom", "{\"uid\":" + uid + "}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(JsonParser.parseString(text).getAsJsonObject());
        }

        void send(String cmd, String data) {
            // data goes in as raw JSON and cmd is not escaped, so callers pass well-formed JSON.
            ws.send("{\"cmd\":\"" + cmd + "\",\"data\":" + data + "}");
        }

        /** The data of the next frame with this cmd (others are skipped), while the app runs. */
        JsonObject await(String cmd) throws Exception {
            // 100 rounds of 50 ms settling give about 5 s; frames of other commands polled
            // meanwhile are dropped, not put back.
            for (int i = 0; i < 100; i++) {
                for (JsonObject f; (f = frames.poll()) != null; ) {
                    if (f.get("cmd").getAsString().equals(cmd)) return f.getAsJsonObject("data");
                }
                JsSide.settle(50);
            }
            throw new AssertionError("no " + cmd);
        }
    }
}
