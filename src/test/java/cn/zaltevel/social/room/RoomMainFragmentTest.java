/*
 * Drives the live-room screens end to end under Robolectric. Each test logs a user in through
 * JsSide and opens a viewer or anchor room activity, then acts on its views. Other members act
 * through websocket clients, HTTP calls and the IM SDK. Once the first chat row shows,
 * Choreographer frames are paused, so every later wait must go through until(), which alternates
 * JsSide.settle with main-looper clock advances for at most 100 rounds. Assertions read the UI
 * back through helpers: rows() and items() render adapters directly, view() searches every window
 * for a visible text, and popup() reads the newest popup window.
 */
package cn.zaltevel.social.room;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.zaltevel.social.JsSide;
import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.MyReactActivity;
import cn.zaltevel.social.rank.RankActivity;
import cn.zaltevel.social.rn.ToolsModule;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.rtmp.TXLivePlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live room as a viewer (RoomPullActivity) and as the anchor (RoomPushActivity) sees it, opened as the program
 * opens it. Other members are websocket clients and HTTP callers of the stand-in server; operators' frames come from
 * its public methods. Once the room is open, frames are paused (ShadowChoreographer): layout passes and animations,
 * like the banners' and tips' timers, move only with the clock, which until() moves 10 ms a round.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomMainFragmentTest {

    /**
     * Nicknames for uids 10001, 10002 and 10003 in that order; watch() indexes them by uid minus
     * 10001, so expected rows such as "# 小鹿: 你好" for uid 10001 depend on this order, and a uid
     * outside that range throws ArrayIndexOutOfBoundsException there.
     */
    private static final String[] NICKNAMES = {"小鹿", "阿星", "糖糖"};
    /**
     * Activities opened by a test, recorded at open time so tearDown can close those still alive;
     * an activity opened without being added here is left to nothing.
     */
    private final List<Activity> mOpened = new ArrayList<>();
    /**
     * Sockets made by peer(), closed in tearDown so no client outlives its test.
     */
    private final List<WebSocket> mPeers = new ArrayList<>();

    @After
    public void tearDown() {
        // Peers go first, each closed with the WebSocket normal-closure code 1000 and no reason.
        mPeers.forEach(peer -> peer.close(1000, null));
        // Activities already destroyed are skipped, so one a test closed itself, as the anchor
        // test does with JsSide.close, is not closed a second time.
        mOpened.stream().filter(activity -> !activity.isDestroyed()).forEach(JsSide::close);
    }

    /** Job 20, with the PK user card's "enter room" (job 26). */
    @Test
    public void playsPullUrlPublishUnpublishSwitchesToThePkRoomAndLeavesOnTheSecondBack() throws Exception {
        // Data the JavaScript side would pass to the room; watch() adds the room uid to this same
        // map before opening.
        WritableMap data = Arguments.createMap();
        data.putString("pullUrl", "http://127.0.0.1/live/10001.flv?t=1");
        RoomPullActivity a = watch(10003, 10001, data); // room 10001 is not live: the passed stream plays
        TXLivePlayer player = ReflectionHelpers.getField(a, "mTXLivePlayer");
        // Url and play type are joined into one string so a mismatch in either shows both in the
        // failure; the passed .flv url must play as live FLV.
        assertEquals("http://127.0.0.1/live/10001.flv?t=1 " + TXLivePlayer.PLAY_TYPE_LIVE_FLV, player.url + " " + player.playType);
        // While the room is off the air the stop text shows and the blurred background is built
        // from the anchor's avatar.
        assertTrue(shown(a.findViewById(R.id.live_stop_text)) && blur(a).contains("/avatar/10001.png"));

        // A frame from the server's side; the lenient parser accepts the unquoted key and single
        // quotes, and the .m3u8 url must switch the player to HLS VOD.
        JsSide.server().sendToRoom(10001, "onPublish", JsonParser.parseString("{pullUrl:'http://127.0.0.1/live/10001.m3u8'}"));
        until(() -> player.playType == TXLivePlayer.PLAY_TYPE_VOD_HLS && !shown(a.findViewById(R.id.live_stop_text)));
        JsSide.server().sendToRoom(10001, "onUnpublish", new JsonObject());
        // After onUnpublish the player stops and the stop text returns; both notices are type-0
        // rows.
        until(() -> !player.playing && shown(a.findViewById(R.id.live_stop_text)));
        assertTrue(rows(a).containsAll(List.of("0 直播消息: 直播开始", "0 直播消息: 直播结束")));

        // The PK partner is 10002; its pullUrl names a pk_ stream, yet after switching rooms the
        // expected url is 10002's own stream.
        JsSide.server().sendToRoom(10001, "onPkStart", JsonParser.parseString("{pkId:1,time:120,pullUrl:'rtmp://127.0.0.1/live/pk_10001',"
                + "pkUid:10002,pkAvatar:'',pkNickname:'阿星',pkCity:'北京'}"));
        // The PK container does not exist until the PK frame is handled, so the wait is for
        // findViewById to turn non-null rather than for visibility.
        until(() -> a.findViewById(R.id.pk_user_container) != null);
        a.findViewById(R.id.pk_user_container).performClick();
        // The card's id line shows that the user card popup is open.
        until(() -> view("西蒂号: 10002") != null);
        // The card's room button moves this same activity to 10002's room; the welcome notice
        // naming 阿星 confirms the switch.
        popup(R.id.user_info_room_btn).performClick();
        until(() -> rows(a).contains("0 直播消息: 欢迎来到阿星的直播间，请文明发言"));
        // Unlike 10001 earlier, the player now takes an RTMP url rather than one passed in data.
        assertEquals("rtmp://127.0.0.1/live/10002 " + TXLivePlayer.PLAY_TYPE_LIVE_RTMP, player.url + " " + player.playType); // it is live
        assertTrue(!shown(a.findViewById(R.id.live_stop_text)) && blur(a).contains("/avatar/10002.png"));

        // Back needs two presses: the first only shows a tip and keeps the activity, the second
        // finishes it.
        a.onBackPressed();
        until(() -> view("再按一次退出直播间") != null);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Job 21. */
    @Test
    public void headerShowsInfoCountsJoinAndExitShowsEntranceFollowsLinksRankingAndClearsTheScreen() throws Exception {
        RoomPullActivity a = watch(10002, 10001, Arguments.createMap());
        // api() returns the whole response object; the room fields sit under data.
        JsonObject info = api(10002, "room/getInfo", "uid=10001").getAsJsonObject("data");
        assertEquals(info.get("receiveDiamond").getAsString(), t(a.findViewById(R.id.receive_coin)));
        assertTrue(((SimpleDraweeView) a.findViewById(R.id.head_pic)).getController().toString().contains("/avatar/10001.png"));
        // Online count at start, used below to check that a join adds one and an exit takes it
        // back.
        int online = Integer.parseInt(t(a.findViewById(R.id.online_num)));

        // Peer 10003 (糖糖) joining triggers the entrance banner with its nickname.
        WebSocket peer = peer(10003, 10001, null);
        View banner = a.findViewById(R.id.user_login_info_view);
        until(() -> shown(banner));
        assertEquals("# 糖糖进入直播间", t(a.findViewById(R.id.room_user_login_text)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame lays it out
        // As tall as its text, just above the chat list: on screen.
        assertEquals(a.findViewById(R.id.room_user_login_text).getHeight(), banner.getHeight());
        // The banner's bottom sits 6 dp above the chat list's top.
        assertEquals(a.findViewById(R.id.msg_list).getTop() - AppTools.dip2px(6), banner.getBottom());
        assertTrue(banner.getTop() > 0);
        assertEquals(String.valueOf(online + 1), t(a.findViewById(R.id.online_num)));
        // The banner's hide timer runs on the main-looper clock, so these two seconds of idle are
        // what let it go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shown(a.findViewById(R.id.user_login_info_view)));
        // exitRoom for room 10001 brings the online count back to its start value.
        send(peer, "exitRoom", "{uid:10001}");
        until(() -> t(a.findViewById(R.id.online_num)).equals(String.valueOf(online)));

        // Following hides the button at once; the row announcing it arrives through the room
        // later, hence the wait.
        a.findViewById(R.id.follow_btn).performClick();
        assertFalse(shown(a.findViewById(R.id.follow_btn)));
        until(() -> rows(a).contains("1 # 阿星: 关注了主播"));

        // Tapping the coin area starts RankActivity; started() takes the recorded intent from the
        // application shadow.
        a.findViewById(R.id.coin_info_bg).performClick();
        Intent rank = started();
        assertEquals(RankActivity.class.getName(), rank.getComponent().getClassName());
        // The rank parameters travel as a serializable HashMap under dataKey.
        HashMap<?, ?> params = (HashMap<?, ?>) rank.getSerializableExtra("dataKey");
        assertEquals(RankActivity.TYPE_ROOM_USER + " 10001", params.get("type") + " " + params.get("roomUid"));

        // The overlay lives on page 1; page 0 is the empty page.
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // A rightward swipe from 0.2 to 0.9 of the width; for width w, touch() moves through
        // 0.27w, 0.34w and so on to 0.83w before lifting at 0.9w.
        touch(pager, pager.getWidth() * 0.2f, pager.getWidth() * 0.9f);
        assertEquals(0, pager.getCurrentItem()); // the empty page: the overlay is swiped away
    }

    /** Job 22. */
    @Test
    public void sendsChatListsRowsByTypeAndFliesDanmuInThreeLanes() throws Exception {
        RoomPullActivity a = watch(10001, 10002, Arguments.createMap());
        WebSocket peer = peer(10003, 10002, null);
        // Tapping the chat entry must focus the edit field.
        a.findViewById(R.id.room_chat).performClick();
        EditText edit = a.findViewById(R.id.msg_edit);
        assertTrue(edit.hasFocus());
        edit.setText("   ");
        // Whitespace-only text is not sent and stays in the field.
        a.findViewById(R.id.send_msg_btn).performClick();
        assertEquals("   ", t(edit)); // nothing to send
        // Surrounding spaces are trimmed: the row reads "你好".
        edit.setText("  你好  ");
        a.findViewById(R.id.send_msg_btn).performClick();
        assertEquals("", t(edit));
        // Two rows: the welcome notice and my message.
        until(() -> rows(a).size() == 2);
        // isDanmu false makes the peer's text a plain chat row.
        send(peer, "sendMsg", "{msg:'晚上好',isDanmu:false}");
        until(() -> rows(a).size() == 3);
        assertEquals(List.of("0 直播消息: 欢迎来到阿星的直播间，请文明发言", "1 # 小鹿: 你好", "1 # 糖糖: 晚上好"), rows(a));

        ((Switch) a.findViewById(R.id.danmu_switch)).setChecked(true);
        // With the switch on, each send goes out as danmu.
        for (int i = 1; i <= 4; i++) { // three lanes: the fourth follows the first in lane 0
            edit.setText("弹幕" + i);
            a.findViewById(R.id.send_msg_btn).performClick();
        }
        // Danmu views are added as children of room_main, so they are collected by scanning its
        // children for a danmu_text view, in the order they were added.
        ViewGroup main = a.findViewById(R.id.room_main);
        List<View> danmu = new ArrayList<>();
        until(() -> {
            danmu.clear();
            for (int i = 0; i < main.getChildCount(); i++) {
                if (main.getChildAt(i).findViewById(R.id.danmu_text) != null) {
                    danmu.add(main.getChildAt(i));
                }
            }
            return danmu.size() == 4;
        });
        for (int i = 0; i < 4; i++) {
            assertEquals("弹幕" + (i + 1), t(danmu.get(i).findViewById(R.id.danmu_text)));
            // i % 3 picks the lane, so sends 1 to 4 get bottom margins of 37, 89, 141 and again 37
            // dp.
            assertEquals(AppTools.dip2px(37 + 52 * (i % 3)), ((ConstraintLayout.LayoutParams) danmu.get(i).getLayoutParams()).bottomMargin);
        }
        // At 100 ms a round the wait allows up to 10 s of clock for the first danmu to cross half
        // the screen.
        until(100, () -> danmu.get(0).getTranslationX() < AppTools.getScreenWidth() / 2f); // in flight
        // The fourth shares lane 0 and must start no further left than the first's right edge, so
        // the two never overlap.
        assertTrue(danmu.get(3).getTranslationX() >= danmu.get(0).getTranslationX() + danmu.get(0).getWidth());
        assertTrue(rows(a).contains("1 # 小鹿: 弹幕4"));
        assertTrue(AppManager.getMyUserInfo().getDiamond() < 5000); // danmu costs: my balance is the server's "left"
        // At 1000 ms a round this wait allows up to 100 s of clock.
        until(1000, () -> danmu.stream().allMatch(v -> v.getParent() == null)); // flown across and removed
    }

    /** Job 23. */
    @Test
    public void giftPanelPagesSelectsSendsBalanceChatRowComboBannerAndReceiveCount() throws Exception {
        // As 10001 in 10002's room; received is the header count before any gift.
        RoomPullActivity a = watch(10001, 10002, Arguments.createMap());
        int received = Integer.parseInt(t(a.findViewById(R.id.receive_coin)));
        a.findViewById(R.id.gift_btn).performClick();
        // The gift panel opens as a popup window holding a pager of RecyclerView pages.
        ViewPager pages = popup(R.id.pager);
        // Page 0 is ready once it holds 8 items.
        until(() -> pages.getChildCount() > 0 && ((ViewGroup) pages.getChildAt(0)).getChildCount() == 8);
        assertEquals(2, pages.getAdapter().getCount()); // 9 gifts, 8 a page
        // The balance given at login.
        assertEquals("5000", t(popup(R.id.coin_text)));
        RecyclerView first = (RecyclerView) pages.getChildAt(0);
        // The second item of page 0 is the rose; the first is selected by default.
        View rose = first.getChildAt(1);
        assertTrue(shown(first.getChildAt(0).findViewById(R.id.selected_icon)) && !shown(rose.findViewById(R.id.selected_icon)));
        // Equal x0 and x1 make touch() a tap at the rose's horizontal centre.
        touch(first, rose.getLeft() + rose.getWidth() / 2f, rose.getLeft() + rose.getWidth() / 2f);
        assertTrue(!shown(first.getChildAt(0).findViewById(R.id.selected_icon)) && shown(rose.findViewById(R.id.selected_icon)));

        // The first send adds a banner slot in gift_effect_container reading "x 1".
        popup(R.id.send_gift_btn).performClick();
        ViewGroup banners = a.findViewById(R.id.gift_effect_container);
        until(() -> banners.getChildCount() > 0 && t(banners.findViewById(R.id.room_user_gift_num)).equals("x 1"));
        popup(R.id.send_gift_btn).performClick();
        until(() -> t(banners.findViewById(R.id.room_user_gift_num)).equals("x 2")); // the same slot counts the combo
        assertEquals("送出玫瑰", t(banners.findViewById(R.id.room_user_gift_name)));
        // Two sends raise the anchor's received count by 4 in all.
        assertEquals(String.valueOf(received + 4), t(a.findViewById(R.id.receive_coin)));
        // The balance is whatever the server left after two gifts; the open panel must show the
        // same figure.
        int left = AppManager.getMyUserInfo().getDiamond();
        assertTrue(left < 5000 && t(popup(R.id.coin_text)).equals(String.valueOf(left)));
        // Each send adds its own chat row, so two sends give two identical rows.
        assertEquals(2, rows(a).stream().filter("1 # 小鹿: 送出  x 1"::equals).count());

        WritableMap me = Arguments.createMap(); // JavaScript passes my info again after a recharge
        me.putInt("uid", 10001);
        me.putInt("level", 4);
        me.putInt("diamond", 8888);
        me.putString("nickname", "小鹿");
        ((ToolsModule) JsSide.module("Tools")).setMyInfo(me);
        until(() -> t(popup(R.id.coin_text)).equals("8888"));
    }

    /** Job 25. */
    @Test
    public void tapSendsHeartsThatFloatAndOnlyTheFirstIsListed() throws Exception {
        // As 10001 in 10002's room; the peer's frames go into heard.
        RoomPullActivity a = watch(10001, 10002, Arguments.createMap());
        LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket peer = peer(10003, 10002, heard);
        until(() -> shown(a.findViewById(R.id.user_login_info_view))); // it has joined
        ViewGroup main = a.findViewById(R.id.room_main);
        View pager = a.findViewById(R.id.pager);
        // Hearts present before any tap, counted as plain ImageView children of room_main.
        int before = hearts(main);
        // Two taps at the pager's centre, each a down and an up 100 ms apart.
        touch(pager, pager.getWidth() / 2f, pager.getWidth() / 2f);
        touch(pager, pager.getWidth() / 2f, pager.getWidth() / 2f);
        // Each tap floats one heart.
        until(() -> hearts(main) == before + 2);
        // poll returns null after 5 s without a frame, and contains then fails the test; frames
        // other than onSendHeart are skipped.
        String frame = heard.poll(5, TimeUnit.SECONDS);
        while (!frame.contains("onSendHeart")) {
            frame = heard.poll(5, TimeUnit.SECONDS);
        }
        // Only the first heart is reported with isFirst true; the frame is the assertion message.
        assertTrue(frame, frame.contains("\"uid\":10001") && frame.contains("\"isFirst\":true"));
        // The peer's heart adds both a row and a floating heart here.
        send(peer, "sendHeart", "{isFirst:true}");
        until(() -> rows(a).contains("1 # 糖糖: 送了爱心"));
        assertEquals(before + 3, hearts(main));
        assertEquals(1, rows(a).stream().filter("1 # 小鹿: 送了爱心"::equals).count());
        until(1000, () -> hearts(main) == before); // they float up, fade and are gone

        // after 30 days up, a 150 ms tap on the pager and one on the chat list still send hearts
        SystemClock.setCurrentTimeMillis(30L * 24 * 3600 * 1000 / 256 * 256 + 127);
        for (View v : new View[]{pager, a.findViewById(R.id.msg_list)}) {
            // Each tap reads the clock afresh so its events carry the current uptime.
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 3f, 0));
            // The main looper idles 150 ms between down and up, so anything posted on the down
            // runs before the up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 3f, 0));
        }
        // Both long taps must float a heart.
        until(() -> hearts(main) == before + 2);
    }

    /** Job 26 as the anchor (info, follow, personal page, set/unset admin, ban, kick, report), then job 27's kicked anchor. */
    @Test
    public void anchorsUserCardFollowsOpensPageManagesBansKicksReportsThenThePlatformKicksTheAnchor() throws Exception {
        JsSide.launch();
        JsSide.login(10003, "糖糖", 12, 800);
        LinkedBlockingQueue<String> watcher = new LinkedBlockingQueue<>();
        // Watcher 10001 joins room 10003 before it goes live; its frames are later searched for
        // onUnpublish.
        peer(10001, 10003, watcher);
        // Opened through JsSide rather than watch(), so it is added to mOpened by hand.
        RoomPushActivity push = (RoomPushActivity) JsSide.open(RoomPushActivity.class.getName(), Arguments.createMap());
        mOpened.add(push);
        ((EditText) push.findViewById(R.id.live_title)).setText("舞蹈时间");
        push.findViewById(R.id.start_btn).performClick();
        // The first chat row marks the room as ready; only then are frames paused, as in watch().
        until(() -> !rows(push).isEmpty());
        ShadowChoreographer.setPaused(true);
        // A second member, 10002, joins; its entrance banner is the tap target.
        peer(10002, 10003, null);
        until(() -> shown(push.findViewById(R.id.user_login_info_view)));
        // Tapping the entrance nickname opens that user's card.
        push.findViewById(R.id.user_login_nickname_click_view).performClick();
        until(() -> view("西蒂号: 10002") != null);
        assertEquals("阿星 北京", t(popup(R.id.user_info_nickname)) + " " + t(popup(R.id.user_info_city)));
        TextView follow = popup(R.id.user_info_follow_btn);
        follow.performClick();
        // Following turns the button into a disabled "已关注".
        until(() -> t(follow).equals("已关注") && !follow.isEnabled());
        popup(R.id.user_info_personal_view_btn).performClick();
        // The personal page is a React screen named by its component, with the uid in the params
        // bundle.
        Intent page = started();
        assertEquals("UserInfo 10002", page.getStringExtra(MyReactActivity.COMPONENT) + " " + page.getBundleExtra(MyReactActivity.PARAMS).getInt("uid"));

        // Each call: the sheet item, its confirmation text or null, the tip, and the notice
        // expected in chat.
        manage(push, "设为管理", null, "设为管理成功", "阿星被设置为管理员");
        manage(push, "取消管理", null, "取消管理成功", "阿星被取消管理员");
        manage(push, "禁言10分钟", "确定禁言该用户10分钟", "禁言成功", "阿星被禁言10分钟");
        manage(push, "踢出10分钟", "确定踢出该用户10分钟", "踢出成功", "阿星被踢出直播间");
        // Report has no tip at this point; its reason list follows.
        manage(push, "举报", null, null, null);
        view("政治谣言").performClick();
        until(() -> view("感谢您的举报，我们会尽快处理") != null);
        popup(R.id.operate_btn).performClick(); // set admin again, and close the card before the answer comes
        view("设为管理").performClick();
        popup(R.id.user_info_close_btn).performClick();
        // The second set-admin notice still arrives although the card was closed before the
        // answer.
        until(() -> rows(push).stream().filter("0 直播消息: 阿星被设置为管理员"::equals).count() == 2);

        // The moderator's frame ends the anchor's live; a dialog carries the reason.
        JsSide.server().tiModerator(10003, "直播内容违规，已被停播");
        until(() -> view("直播内容违规，已被停播") != null);
        view("确定").performClick();
        // Confirming the dialog finishes the push activity.
        until(push::isFinishing);
        JsSide.close(push); // leaving ends the live: wait for that, then go live again for the other tests
        // onUnpublish reaching the watcher confirms the live ended.
        until(() -> watcher.stream().anyMatch(frame -> frame.contains("onUnpublish")));
        api(10003, "room/updatePlayInfo", "title=舞蹈时间");
    }

    /** The card's management sheet: an item, its confirmation, then the tip and the room's notice. */
    private void manage(Activity a, String item, String confirm, String tip, String notice) throws Exception {
        // The card's operate button opens the management sheet; items are then found by their text
        // in any window.
        popup(R.id.operate_btn).performClick();
        view(item).performClick();
        // A null confirm means the item acts at once, without a dialog.
        if (confirm != null) {
            until(() -> view(confirm) != null);
            view("确定").performClick();
        }
        // A null tip ends the call right after the tap, leaving the caller to handle what the item
        // opened.
        if (tip != null) {
            until(() -> view(tip) != null && rows(a).contains("0 直播消息: " + notice));
        }
    }

    /** Job 27 as a viewer: a system message with an alert, my admin set and unset, kicked. */
    @Test
    public void noticesSystemMessageWithAlertMyAdminSetAndUnsetAndKickedViewer() throws Exception {
        // As 10001 in anchor 10002's room.
        RoomPullActivity a = watch(10001, 10002, Arguments.createMap());
        // true asks for an alert as well as the row; both must appear.
        JsSide.server().systemMsg(10002, "今晚十点系统维护", true);
        until(() -> rows(a).contains("0 直播消息: 今晚十点系统维护") && view("今晚十点系统维护") != null);
        view("确定").performClick();

        // The anchor makes me admin through the HTTP API.
        api(10002, "room/setAdmin", "uid=10001");
        until(() -> rows(a).contains("0 直播消息: 小鹿被设置为管理员"));
        a.findViewById(R.id.head_pic).performClick(); // the anchor's card now offers management
        assertEquals("管理", t(popup(R.id.operate_btn)));
        popup(R.id.user_info_close_btn).performClick();
        // Once unset, the same button reads 举报 again.
        api(10002, "room/unsetAdmin", "uid=10001");
        until(() -> rows(a).contains("0 直播消息: 小鹿被取消管理员"));
        a.findViewById(R.id.head_pic).performClick();
        assertEquals("举报", t(popup(R.id.operate_btn)));

        // A kick frame naming me.
        JsSide.server().sendToRoom(10002, "onTiUser", JsonParser.parseString("{uid:10001,nickname:'小鹿'}"));
        until(() -> view("你已被踢出直播间") != null);
        assertTrue(rows(a).contains("0 直播消息: 小鹿被踢出直播间"));
        // The kick also dismisses the popup, here the anchor's card left open.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        view("确定").performClick();
        until(a::isFinishing);

        // a room that is gone has no info, and closes after 2 s; a notice of my admin status comes first
        WritableMap gone = Arguments.createMap();
        // The data carries only the uid of a room that has no info.
        gone.putInt("uid", 99999);
        Activity g = JsSide.open(RoomPullActivity.class.getName(), gone);
        mOpened.add(g);
        // onSetAdmin goes to me as a user, not through the room, while that room is still open.
        JsSide.server().sendToUser(10001, "onSetAdmin", JsonParser.parseString("{uid:10001,nickname:'小鹿'}"));
        until(g::isFinishing);
    }

    /** Job 28, with QQ and WeChat installed (the WeChat SDK checks WeChat's signature). */
    @Test
    public void sharesToQqQzoneWechatSessionAndTimelineAndCopiesTheLink() throws Exception {
        // QQ is installed as an activity answering ACTION_SEND.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        packages.addActivityIfNotPresent(qq);
        packages.addIntentFilterForActivity(qq, new IntentFilter(Intent.ACTION_SEND));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The signature comes from the SDK's own static field by reflection, so the installed
        // package carries exactly the value the SDK compares.
        wechat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        packages.installPackage(wechat);
        RoomPullActivity a = watch(10001, 10002, Arguments.createMap());
        // The shared page and image urls are built from the test server's url.
        String url = JsSide.server().getUrl() + "/share/10002";
        String avatar = JsSide.server().getUrl() + "/avatar/10002.png";

        // share() opens the share sheet and taps a target inside the popup.
        share(a, R.id.qq);
        Intent intent = started();
        // QQ gets its package plus title, summary, target and image url extras.
        assertEquals(List.of("com.tencent.mobileqq", "西蒂，专注于亚文化CD社交", "阿星正在直播，别错过哦~", url, avatar), List.of(intent.getPackage(),
                intent.getStringExtra("title"), intent.getStringExtra("summary"), intent.getStringExtra("targetUrl"), intent.getStringExtra("imageUrl")));
        share(a, R.id.qzone);
        // Qzone takes its images as a list.
        assertEquals(List.of(avatar), started().getStringArrayListExtra("imageUrl"));

        for (int scene = 0; scene < 2; scene++) { // session, then timeline; the avatar becomes a 120x120 thumb
            share(a, scene == 0 ? R.id.wechat : R.id.wechat_zone);
            // The WeChat intent is started after the click returns, so the test waits for it.
            until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            intent = started();
            // The scene extra equals the loop index: 0 for session, 1 for timeline.
            assertEquals(List.of("com.tencent.mm", scene, url, "阿星正在直播，别错过哦~"), List.of(intent.getComponent().getPackageName(),
                    intent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1), intent.getStringExtra("_wxwebpageobject_webpageUrl"),
                    intent.getStringExtra("_wxobject_description")));
            byte[] thumb = intent.getByteArrayExtra("_wxobject_thumbdata");
            // Decoding the thumb bytes checks that the image is 120 wide.
            assertEquals(120, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        }

        share(a, R.id.link);
        // The link target copies the page url to the clipboard.
        assertEquals(url, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        until(() -> view("复制成功") != null);
        // The sheet is closed after copying.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Opens the share sheet from the toolbar, then clicks a target in the newest popup, which must
     * be that sheet.
     */
    private void share(Activity a, int target) {
        a.findViewById(R.id.share_btn).performClick();
        popup(target).performClick();
    }

    /** Job 30: the toolbar's 私信: my IM conversations, one opened and read, the anchor's answered, the personal page. */
    @Test
    public void privateMessagesListOpenReadSendReceiveBackAndPersonalPage() throws Exception {
        // As 10001 in 10002's room.
        RoomPullActivity a = watch(10001, 10002, Arguments.createMap());
        // 10003 sends me "在吗" before the list opens, giving one unread conversation.
        imAs("10003", "10001", "在吗");
        a.findViewById(R.id.private_msg_btn).performClick();
        RoomMainFragment fragment = (RoomMainFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Kept to check at the end that reopening reuses the same controller.
        RoomPrivateMsgViewController overlay = fragment.getRoomPrivateMsgViewController();
        View view = a.findViewById(R.id.room_private_msg_view);
        assertTrue(overlay.isShowing() && shown(view));
        // The overlay's layout params must match the screen size.
        assertEquals(AppTools.getScreenWidth() + "x" + AppTools.getScreenHeight(), view.getLayoutParams().width + "x" + view.getLayoutParams().height);
        ViewPager pager = view.findViewById(R.id.room_private_conversation_view_pager);
        // A conversation row reads its title with the unread count, then | and its last text.
        until(() -> view.findViewById(R.id.room_private_conversation_list) != null
                && items(view.findViewById(R.id.room_private_conversation_list)).contains("10003 (1)|在吗"));
        ListView conversations = view.findViewById(R.id.room_private_conversation_list);
        // Only the position matters here; no row view is passed.
        conversations.performItemClick(null, items(conversations).indexOf("10003 (1)|在吗"), 0);
        // Opening a conversation moves the pager to page 1 and titles it with the peer's id.
        assertEquals("1 10003", pager.getCurrentItem() + " " + t(view.findViewById(R.id.room_private_top_bar_title)));
        assertTrue(shown(view.findViewById(R.id.room_private_top_bar_back_btn)) && shown(view.findViewById(R.id.room_private_personal_btn))
                && !shown(view.findViewById(R.id.room_private_with_moderator_btn)));
        ListView messages = view.findViewById(R.id.room_private_msg_list);
        // Message rows read sender, colon, text.
        until(() -> items(messages).equals(List.of("10003: 在吗")));

        // Back returns to the list page, titled 私信.
        view.findViewById(R.id.room_private_top_bar_back_btn).performClick();
        assertEquals("0 私信", pager.getCurrentItem() + " " + t(view.findViewById(R.id.room_private_top_bar_title)));
        // The anchor button opens the chat with 10002, titled by nickname.
        view.findViewById(R.id.room_private_with_moderator_btn).performClick();
        assertEquals("1 阿星", pager.getCurrentItem() + " " + t(view.findViewById(R.id.room_private_top_bar_title)));
        EditText edit = view.findViewById(R.id.room_private_msg_edit);
        edit.setText("  ");
        view.findViewById(R.id.room_private_send_btn).performClick();
        assertEquals("  ", t(edit)); // nothing to send
        edit.setText("你好");
        view.findViewById(R.id.room_private_send_btn).performClick();
        // My own rows name the sender 我.
        until(() -> items(messages).contains("我: 你好"));
        assertEquals("你好", imAs("10002", "10001", "欢迎")); // the anchor got it and answers
        // The newest row must be the anchor's answer.
        until(() -> items(messages).get(items(messages).size() - 1).equals("阿星: 欢迎"));

        view.findViewById(R.id.room_private_personal_btn).performClick();
        Intent page = started();
        assertEquals("UserInfo 10002", page.getStringExtra(MyReactActivity.COMPONENT) + " " + page.getBundleExtra(MyReactActivity.PARAMS).getInt("uid"));
        view.findViewById(R.id.room_private_top_bar_back_btn).performClick();
        // Back on the list, 10002's row shows the latest text.
        until(() -> items(conversations).stream().anyMatch(row -> row.startsWith("10002") && row.endsWith("|欢迎")));

        // Tapping the blank area hides the overlay.
        a.findViewById(R.id.room_private_blank).performClick();
        assertFalse(overlay.isShowing());
        a.findViewById(R.id.private_msg_btn).performClick();
        // Reopening shows the same controller, not a new one.
        assertTrue(overlay == fragment.getRoomPrivateMsgViewController() && overlay.isShowing());
        a.onBackPressed();
        // Back hides the overlay and does not leave the room.
        assertFalse(overlay.isShowing() || a.isFinishing());
    }

    // ---- helpers ----

    /** Me, logged in as the JavaScript side does, watching a room opened through Tools.startActivity; info loaded. */
    private RoomPullActivity watch(int me, int room, WritableMap data) throws Exception {
        JsSide.launch();
        // Level 4 and a balance of 5000, the figure the gift panel first shows.
        JsSide.login(me, NICKNAMES[me - 10001], 4, 5000);
        // The caller's map is changed: the room uid is added to it.
        data.putInt("uid", room);
        RoomPullActivity a = (RoomPullActivity) JsSide.open(RoomPullActivity.class.getName(), data);
        mOpened.add(a);
        // Rows appear once the room is loaded and its welcome notice listed; frames still run
        // normally until then.
        until(() -> !rows(a).isEmpty());
        // From here frames move only when until() or idleFor advances the clock.
        ShadowChoreographer.setPaused(true);
        return a;
    }

    /** Another member: a websocket client in a room; the frames it gets go to heard when given. */
    private WebSocket peer(int uid, int room, LinkedBlockingQueue<String> heard) throws IOException {
        Request request = new Request.Builder().url(JsSide.server().getUrl().replace("http", "ws") + "/ws?uid=" + uid).build();
        WebSocket peer = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Without a queue the frames are dropped.
                if (heard != null) {
                    heard.add(text);
                }
            }
        });
        mPeers.add(peer);
        // joinRoom is sent at once; OkHttp queues it until the socket opens.
        send(peer, "joinRoom", "{uid:" + room + "}");
        return peer;
    }

    private static void send(WebSocket peer, String cmd, String data) {
        // The data string is parsed leniently and printed back as strict JSON, so "{uid:10001}"
        // becomes {"cmd":"joinRoom","data":{"uid":10001}}.
        peer.send("{\"cmd\":\"" + cmd + "\",\"data\":" + JsonParser.parseString(data) + "}");
    }

    /** Another IM user on this phone's IM SDK (the stand-in's way): the last text peer sent them, then their text to peer; peer logs back in. */
    private static String imAs(String user, String peer, String text) throws InterruptedException {
        // Login results are ignored; a failure would show only as a failed wait below.
        V2TIMCallback ignore = new V2TIMCallback() {
            public void onSuccess() { }

            public void onError(int code, String desc) { }
        };
        V2TIMManager.getInstance().login(user, "sig", ignore);
        // "?" marks no answer yet; the history callback replaces it with the text or with null.
        String[] last = {"?"};
        // The history request for the newest message is issued before the send.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(peer, 1, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            public void onSuccess(List<V2TIMMessage> got) {
                // null when the conversation has no message.
                last[0] = got.isEmpty() ? null : got.get(0).getTextElem().getText();
            }

            public void onError(int code, String desc) { }
        });
        V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage(text), peer, null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    public void onProgress(int progress) { }

                    public void onSuccess(V2TIMMessage message) { }

                    public void onError(int code, String desc) { }
                });
        // Logs back in as peer so the app under test keeps its own IM session.
        V2TIMManager.getInstance().login(peer, "sig", ignore);
        // If the history call fails, last stays "?" and the wait fails after 100 rounds.
        until(() -> !"?".equals(last[0]));
        return last[0];
    }

    /** A ListView's rows as its adapter renders them: text1, then |text2 where the row has one. */
    private static List<String> items(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh with no recycled view, so rows off screen are included; a
            // null adapter gives an empty list.
            View row = list.getAdapter().getView(i, null, list);
            TextView text2 = row.findViewById(android.R.id.text2);
            rows.add(t(row.findViewById(android.R.id.text1)) + (text2 == null ? "" : "|" + t(text2)));
        }
        return rows;
    }

    /** Another user's app calling the HTTP API. */
    private static JsonObject api(int as, String uri, String form) throws IOException {
        // The Cookie carries the caller's uid; the form body is url-encoded.
        Request request = new Request.Builder().url(JsSide.server().getUrl() + "/" + uri).header("Cookie", "uid=" + as)
                .post(RequestBody.create(form, MediaType.get("application/x-www-form-urlencoded"))).build();
        // try-with-resources closes the response after its body is read.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The chat list's rows as its own adapter renders them: view type, then text (none while there is no list). */
    private static List<String> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.msg_list);
        // Before the fragment is attached the list may be missing, giving an empty result.
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder is bound per position instead of reading laid-out children, so the
            // result does not depend on paused layout passes or scrolling.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            // Rows that are a TextView themselves give their own text; others keep it in
            // room_user_msg_text. In these tests type 0 carries notices and type 1 members' text.
            rows.add(adapter.getItemViewType(i) + " " + t(row instanceof TextView ? row : row.findViewById(R.id.room_user_msg_text)));
        }
        return rows;
    }

    /**
     * Counts direct children whose class is exactly ImageView, so subclasses such as
     * SimpleDraweeView are not counted.
     */
    private static int hearts(ViewGroup main) {
        int n = 0;
        for (int i = 0; i < main.getChildCount(); i++) {
            n += main.getChildAt(i).getClass() == ImageView.class ? 1 : 0;
        }
        return n;
    }

    /** The background's image request, with a box blur, once its blurred image is shown. */
    private static String blur(RoomPullActivity a) throws InterruptedException {
        SimpleDraweeView background = a.findViewById(R.id.blur_head_pic);
        // The request is read only once the hierarchy has an image.
        until(() -> background.getHierarchy().hasImage());
        String request = background.getController().toString();
        // Case-insensitive match, with the request as the failure message.
        assertTrue(request, request.toLowerCase().contains("blurpostprocessor"));
        return request;
    }

    /**
     * Casts to TextView; any other view throws ClassCastException.
     */
    private static String t(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Looks the id up in the newest popup window only; older popups still shown are not searched.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T popup(int id) {
        return (T) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** A shown text anywhere on screen (windows, popups, dialogs, tips), newest window first. */
    private static TextView view(String text) {
        // Windows are searched from the end of the list, so a newer dialog or tip wins over the
        // activity beneath.
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView found = find(roots.get(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A hidden view hides its whole subtree; the match is exact and depth-first.
     */
    private static TextView find(View view, String text) {
        if (!shown(view)) {
            return null;
        }
        if (view instanceof TextView && text.equals(t(view))) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger down at x0 and up at x1 (a tap when they are equal, else a swipe through nine moves). */
    private static void touch(View view, float x0, float x1) {
        // All events share one down time; moves come at t+10 to t+90 and the up at t+100. For x0 =
        // 0 and x1 = 100 the moves land at 10, 20 and so on to 90.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 3f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i < 10 && x0 != x1; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /**
     * Each call consumes one recorded intent, so an intent left unread shifts what later calls
     * return.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Default step: 10 ms of clock a round, at most 1 s in all.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        until(10, condition);
    }

    /** Settles until the condition holds; with the frames paused, the clock moves clockMs a round. */
    private static void until(int clockMs, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one already true costs no round.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            JsSide.settle(50);
            // Before frames are paused only settle runs.
            if (ShadowChoreographer.isPaused()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMs));
            }
        }
        // One last check after the rounds; a condition still false fails here.
        assertTrue(condition.getAsBoolean());
    }
}
