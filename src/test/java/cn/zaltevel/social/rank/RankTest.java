/*
 * Tests the rank screen and ListFragment paging against a StubServer seeded from a temporary JSON
 * file. setUp builds and seeds the server only while the static URL is unset, and it places one
 * gift through a raw WebSocket before any rank is read. It then relaunches and points the Tools
 * module at that server. The tests open RankActivity with arguments shaped as JavaScript sends
 * them, switch pager pages, and read titles, rows, icons and the started Intent. JsSide.until
 * waits for the loads, which finish asynchronously.
 */
package cn.zaltevel.social.rank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.zaltevel.social.JsSide;
import cn.zaltevel.social.R;
import cn.zaltevel.social.common.ListFragment;
import cn.zaltevel.social.common.MyReactActivity;
import cn.zaltevel.social.rank.view.RankListTop1ViewHolder;
import cn.zaltevel.social.rank.view.RankListTop23ViewHolder;
import cn.zaltevel.social.rn.ToolsModule;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * Job 16 (RankActivity) and ListFragment's paging, on a stand-in server seeded with 25 spenders
 * (用户1 spent most) and the anchor 主播, who has received one gift today from 用户25.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    /**
     * Static, so the seeded server and its gift are reused by later tests in the same run.
     */
    private static String sUrl;

    @Before
    public void setUp() throws Exception {
        if (sUrl == null) {
            // The anchor, uid 20030, is the only user with received diamonds and a playing flag.
            StringBuilder users = new StringBuilder("{\"uid\":20030,\"nickname\":\"主播\",\"playing\":true,\"receiveDiamond\":9000}");
            // Users 20001 to 20025 get sendDiamond 1000 − i: user 1 has 999 and user 4 has 996,
            // which gives the "NO.4" row and its 996 in the total list.
            for (int i = 1; i <= 25; i++) {
                users.append(",{\"uid\":").append(20000 + i).append(",\"nickname\":\"用户").append(i)
                        .append("\",\"sex\":1,\"level\":3,\"diamond\":10,\"sendDiamond\":").append(1000 - i).append('}');
            }
            File seed = File.createTempFile("rank", ".json");
            Files.write(seed.toPath(), ("{\"users\":[" + users + "],\"follows\":[],\"gifts\":[{\"id\":1,\"name\":\"糖\",\"price\":1}]}")
                    .getBytes(StandardCharsets.UTF_8));
            StubServer server = new StubServer(0, seed.getPath());
            server.start();
            sUrl = server.getUrl();
            CountDownLatch gift = new CountDownLatch(1);
            // Viewer 20025 joins the anchor's room and sends gift 1; the latch waits for the
            // onSendGift echo, so the gift has gone through before any rank is read.
            WebSocket viewer = new OkHttpClient().newWebSocket(new Request.Builder()
                    .url(sUrl.replace("http", "ws") + "/ws?uid=20025").build(), new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    if (text.contains("onSendGift")) gift.countDown();
                }
            });
            viewer.send("{\"cmd\":\"joinRoom\",\"data\":{\"uid\":20030}}");
            viewer.send("{\"cmd\":\"sendGift\",\"data\":{\"giftId\":1}}");
            assertTrue(gift.await(10, TimeUnit.SECONDS));
        }
        JsSide.launch();
        ((ToolsModule) JsSide.module("Tools")).setAddr(sUrl, sUrl);
    }

    @Test
    public void rankTypesTabsRowsAndAvatar() throws Exception {
        // Types 0, 1 and 2 pick the title and list; only the room type gets a roomUid.
        Activity star = open(0, 0);
        assertEquals("明星榜", text(star, R.id.top_bar_title));
        assertEquals("主播", nickname(star, 0, 0));

        Activity room = open(2, 20030);
        assertEquals("贡献榜", text(room, R.id.top_bar_title));
        // In room 20030's list the single gift giver, user 25, comes first.
        assertEquals("用户25", nickname(room, 0, 0));

        Activity rich = open(1, 0);
        assertEquals("财富榜", text(rich, R.id.top_bar_title));
        // The first page ranks user 25 first even though user 1 has the largest sendDiamond, so
        // that page reflects the gift sent in setUp.
        assertEquals("用户25", nickname(rich, 0, 0));
        // Clicking the tab found by its text switches the pager; the second page also starts with
        // user 25, and the third starts with user 1.
        find(rich.getWindow().getDecorView(), "周榜").performClick();
        assertEquals(1, ((ViewPager) rich.findViewById(R.id.rank_pager)).getCurrentItem());
        assertEquals("用户25", nickname(rich, 1, 0));
        find(rich.getWindow().getDecorView(), "总榜").performClick();
        assertEquals("用户1", nickname(rich, 2, 0));
        RecyclerView list = list(rich, 2);
        // Row 0 uses the top-1 holder; rows 1 and 2 use the top-2/3 holder, whose icon drawable
        // depends on the position.
        assertTrue(list.findViewHolderForAdapterPosition(0) instanceof RankListTop1ViewHolder);
        for (int i = 1; i <= 2; i++) {
            RankListTop23ViewHolder holder = (RankListTop23ViewHolder) list.findViewHolderForAdapterPosition(i);
            assertEquals(i == 1 ? R.drawable.rank_top2 : R.drawable.rank_top3,
                    shadowOf(((ImageView) holder.itemView.findViewById(R.id.rank_icon)).getDrawable()).getCreatedFromResId());
        }
        // Position 3 is the fourth spender, user 4, who spent 996.
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("NO.4", text(row, R.id.rank_num));
        assertEquals("贡献996票票", text(row, R.id.coin));

        // Tapping the avatar starts MyReactActivity with the UserInfo component and the row's uid,
        // 20004.
        row.findViewById(R.id.head_pic).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyReactActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("UserInfo", intent.getStringExtra(MyReactActivity.COMPONENT));
        assertEquals(20004, intent.getBundleExtra(MyReactActivity.PARAMS).getInt("uid"));
    }

    /** The total list of 25: 20 rows, the next 5 at the end, then an empty page stops the paging; reload starts over. */
    @Test
    public void listPagesUntilAnEmptyPageAndReloads() throws Exception {
        Activity rich = open(1, 0);
        ((ViewPager) rich.findViewById(R.id.rank_pager)).setCurrentItem(2);
        ListFragment fragment = fragment(rich, 2);
        RecyclerView list = list(rich, 2);
        // The first page holds 20 rows; scrolling far down loads the next page, which adds the
        // last 5, so position 20 is user 21.
        JsSide.until(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        JsSide.until(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("用户21", nickname(rich, 2, 20));
        list.scrollBy(0, 100000);
        // mPage reaching 3 shows that a third request went out, and the count stays at 25 because
        // that page was empty.
        JsSide.until(() -> (int) getField(fragment, "mPage") == 3);
        assertEquals(25, list.getAdapter().getItemCount());
        // Scrolling up and down again must not start another load after the empty page, so
        // mLoading stays false.
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        assertFalse((boolean) getField(fragment, "mLoading"));

        // reload starts from the first page again, so the list drops back to 20 rows with user 1
        // first.
        fragment.reload();
        JsSide.until(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("用户1", nickname(rich, 2, 0));
    }

    /** Tools.startActivity as JavaScript opens it: numbers are Doubles. */
    private static Activity open(int type, int roomUid) throws Exception {
        WritableMap data = Arguments.createMap();
        data.putInt("type", type);
        // roomUid is put in only when it is positive, as for the star and wealth lists.
        if (roomUid > 0) data.putInt("roomUid", roomUid);
        return JsSide.open(RankActivity.class.getName(), data);
    }

    private static ListFragment fragment(Activity activity, int page) {
        // The pager adapter's getItem gives the fragment for a page index; list() takes that
        // fragment's root view as the RecyclerView.
        return (ListFragment) ((RankActivity.RankPagerAdapter) ((ViewPager) activity.findViewById(R.id.rank_pager)).getAdapter()).getItem(page);
    }

    private static RecyclerView list(Activity activity, int page) {
        return (RecyclerView) fragment(activity, page).getView();
    }

    private static String nickname(Activity activity, int page, int position) throws InterruptedException {
        RecyclerView list = list(activity, page);
        // The scroll comes first so that a holder gets bound for the position, and until waits for
        // it.
        list.scrollToPosition(position);
        JsSide.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return text(list.findViewHolderForAdapterPosition(position).itemView, R.id.nickname);
    }

    private static String text(Object parent, int id) {
        // Accepts either an Activity or a View as the root for the id lookup.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView whose text matches exactly, or null
        // when none does.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
