/*
 * Drives ConnectionManager through a local WebSocket room server and through the JsSide server,
 * checking both what reaches the server and what reaches the app. The first test has a
 * MockWebServer listener push every open query string, text frame and close code into one blocking
 * queue, and the test polls that queue in arrival order. Between polls it connects through the
 * Tools module, drops sockets, runs the ping task by hand and disconnects. The second test
 * registers one receiver for both room broadcast actions and has the server push frames. It then
 * checks each Intent's model class, its action and its fields, plus the tips shown in the main
 * window.
 */
package cn.zaltevel.social.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.zaltevel.social.JsSide;
import cn.zaltevel.social.rn.ToolsModule;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    /**
     * Job 4, against a room server that records what arrives and drops the connection: connect with the cookies and
     * join the room the screen is in, rejoin after a drop, ping, exit as the screen closes, no reconnect after a
     * disconnect, and a later connection that reconnects again.
     */
    @Test
    public void connectsJoinsRejoinsAfterADropPingsExitsAndDisconnects() throws Exception {
        // The listener threads add to this queue and the test thread polls it; a timed poll
        // returns null when nothing arrives, which is how the asserts prove that a frame was not
        // sent.
        LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
        // Copy-on-write because the server's threads add to it while the test reads by index;
        // indexes 0, 1 and 2 are the first connection, the one after the first drop, and the one
        // after the later reconnect.
        List<WebSocket> sockets = new CopyOnWriteArrayList<>();
        MockWebServer room = new MockWebServer();
        // Every request is answered with a WebSocket upgrade, so each reconnect gets its own
        // listener bound to its own request URL.
        room.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        sockets.add(webSocket);
                        // The query string lets the test check the uid, sid, platform, version and
                        // build the client sends.
                        got.add("open " + request.getRequestUrl().query());
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        got.add(text);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        got.add("closing " + code);
                        // Answering the client's close completes the handshake, so "closing 1000"
                        // in the queue marks a normal disconnect from the app side.
                        webSocket.close(1000, null);
                    }
                });
            }
        });
        // Port 0 picks a free port; every ws URL below is built from getPort().
        room.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            JsSide.launch();
            JsSide.login(10001, "小鹿", 4, 5000);
            WritableMap data = Arguments.createMap();
            data.putInt("uid", 10002);
            // The room screen is open before any connection exists, so the join has to be replayed
            // once the socket opens.
            Activity watching = JsSide.open("cn.zaltevel.social.room.RoomPullActivity", data); // joins room 10002
            ToolsModule tools = JsSide.module("Tools");
            tools.serverConnect("ws://127.0.0.1:" + room.getPort() + "/ws"); // a new room server: the room is joined again
            // The expected order is the open query first, then joinRoom for the uid of the watched
            // room.
            assertTrue(got.poll(5, TimeUnit.SECONDS).startsWith("open uid=10001&sid=s10001&platform=2&version=1.0.0&build=1"));
            assertEquals("{\"cmd\":\"joinRoom\",\"data\":{\"uid\":10002}}", got.poll(5, TimeUnit.SECONDS));

            // A server-side close with 1001 acts as a drop; the client must reconnect and rejoin
            // with no call from the test.
            sockets.get(0).close(1001, "going away");
            assertTrue(got.poll(5, TimeUnit.SECONDS).startsWith("open uid=10001&sid=s10001"));
            assertEquals("{\"cmd\":\"joinRoom\",\"data\":{\"uid\":10002}}", got.poll(5, TimeUnit.SECONDS));

            // Runs the timer's body directly, so the ping frame follows at once.
            pingTask().run();
            assertEquals("{\"cmd\":\"ping\"}", got.poll(5, TimeUnit.SECONDS));

            // Closing the screen must send exitRoom with the same uid as the join.
            JsSide.close(watching);
            assertEquals("{\"cmd\":\"exitRoom\",\"data\":{\"uid\":10002}}", got.poll(5, TimeUnit.SECONDS));

            // a drop, then a logout and a new login while the reconnect waits: no second socket; the new one still
            // reconnects after its own drop
            sockets.get(1).close(1001, "going away");
            // Waits at most about one second (100 × 10 ms) for the static mReconnecting flag, so
            // the disconnect below lands while a reconnect is pending.
            for (int i = 0; i < 100 && !(boolean) ReflectionHelpers.getStaticField(ConnectionManager.class, "mReconnecting"); i++) {
                Thread.sleep(10);
            }
            // Disconnecting during a pending reconnect must cancel it; only the normal close
            // reaches the server.
            tools.serverDisconnect();
            assertEquals("closing 1000", got.poll(5, TimeUnit.SECONDS));
            tools.serverConnect("ws://127.0.0.1:" + room.getPort() + "/ws");
            assertTrue(got.poll(5, TimeUnit.SECONDS).startsWith("open uid=10001"));
            // Three quiet seconds after the new open show that the cancelled reconnect never
            // opened a second socket.
            assertNull(got.poll(3, TimeUnit.SECONDS));
            // The new connection still reconnects after its own drop, so the cancel did not switch
            // reconnecting off for good.
            sockets.get(2).close(1001, "going away");
            assertTrue(got.poll(5, TimeUnit.SECONDS).startsWith("open uid=10001"));
            assertNull(got.poll(100, TimeUnit.MILLISECONDS)); // the room was left: no joinRoom
            tools.serverDisconnect();

            // a cookie without a value, then no cookies at all (logged out)
            assertEquals("closing 1000", got.poll(5, TimeUnit.SECONDS));
            // A lang cookie with no value is set; the asserted prefix shows that uid and sid are
            // still read correctly.
            CookieManager.getInstance().setCookie(AppManager.getDomain(), "lang=");
            tools.serverConnect("ws://127.0.0.1:" + room.getPort() + "/ws");
            assertTrue(got.poll(5, TimeUnit.SECONDS).startsWith("open uid=10001&sid=s10001&"));
            tools.serverDisconnect();
            assertEquals("closing 1000", got.poll(5, TimeUnit.SECONDS));
            // With every cookie removed, the connection still opens and the query carries uid=null
            // and sid=null.
            CookieManager.getInstance().removeAllCookies(null);
            tools.serverConnect("ws://127.0.0.1:" + room.getPort() + "/ws");
            assertTrue(got.poll(5, TimeUnit.SECONDS).startsWith("open uid=null&sid=null&"));
            tools.serverDisconnect();
        } finally {
            // Shutting down in finally frees the port even when an assert fails midway.
            room.shutdown();
        }
    }

    /** The task ConnectionManager's timer runs every 120 s (a test can't wait that long for it). */
    private static TimerTask pingTask() throws Exception {
        // Walks ConnectionManager$1, $2, … in order until one is a TimerTask declared inside a
        // method named connect; when no class matches, Class.forName throws, so the loop ends with
        // either a task or an exception.
        for (int i = 1; ; i++) {
            Class<?> c = Class.forName(ConnectionManager.class.getName() + "$" + i);
            if (TimerTask.class.isAssignableFrom(c) && c.getEnclosingMethod().getName().equals("connect")) {
                // The no-argument constructor is looked up, and setAccessible lets the call go
                // through whatever its access level.
                java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (TimerTask) constructor.newInstance();
            }
        }
    }

    /**
     * A PK video-mix fragment appended to the InvitePk and AcceptPk data, so their nested fields
     * are compared as well.
     */
    private static final String MIX = "videoMixParams:{streamId:'pk_10001',videoWidth:720,videoHeight:640,videoBitrate:1200,"
            + "videoFramerate:15,videoGOP:2,audioSampleRate:48000,audioBitrate:64,audioChannels:1}";

    /** cmd, its model Room…MessageModel, data; the PK models (…Pk…) go to the PK broadcast; every field must come through. */
    private static final String[][] FRAMES = {
            {"onJoinRoom", "Join", "{uid:10003,nickname:'糖糖',level:12}"},
            {"onExitRoom", "Exit", "{}"},
            {"onSendMsg", "Chat", "{uid:10003,nickname:'糖糖',level:12,avatar:'a.png',msg:'hi',left:7,isDanmu:true}"},
            {"onSendGift", "Gift", "{uid:10003,nickname:'糖糖',level:12,name:'玫瑰',comboNum:3,effect:'e.zip',avatar:'a.png',giftId:2,"
                    + "image:'g.png',cost:2,left:5}"},
            {"onPublish", "Publish", "{pullUrl:'rtmp://h/live/1'}"},
            {"onUnpublish", "Unpublish", "{}"},
            {"onSystemMsg", "Sys", "{msg:'公告',color:'#FF0000',showAlert:true}"},
            {"onTiModerator", "TiModerator", "{msg:'违规'}"},
            {"onSetAdmin", "SetAdmin", "{uid:10003,nickname:'糖糖'}"},
            {"onUnsetAdmin", "UnsetAdmin", "{uid:10003,nickname:'糖糖'}"},
            {"onSendHeart", "Heart", "{uid:10003,nickname:'糖糖',level:12,isFirst:true}"},
            {"onFollowModerator", "Follow", "{uid:10003,nickname:'糖糖',level:12}"},
            {"onTiUser", "TiUser", "{uid:10003,nickname:'糖糖'}"},
            {"onInvitePk", "InvitePk", "{uid:10003,nickname:'糖糖',sex:2,avatar:'a.png',onlineNum:4,roomId:10003,userId:'10003',time:300," + MIX + "}"},
            {"onRefusePk", "RefusePk", "{}"},
            {"onStopPk", "StopPk", "{}"},
            {"onAcceptPk", "AcceptPk", "{userId:'10003',time:300," + MIX + "}"},
            {"onPkStart", "PkStart", "{pkId:5,time:300,pullUrl:'rtmp://h/live/pk',pkUid:10003,pkAvatar:'a.png',pkNickname:'糖糖',pkCity:'上海'}"},
            {"onPkResult", "PkResult", "{leftScore:3,rightScore:1,punishTime:60,result:1}"},
            {"onPkUpdateScore", "PkUpdateScore", "{leftScore:3,rightScore:1}"},
    };

    /**
     * Issue 12: every cmd becomes its model on its broadcast under "model"; an error frame shows errMsg as a tip and
     * is not broadcast, except onInvitePkStatus, which goes to the PK broadcast; unknown cmds are dropped.
     */
    @Test
    public void dispatchesEveryCmdToItsModelAndBroadcastAndErrorFramesAsTips() throws Exception {
        // The main activity is kept so that its decor view can be searched for tips.
        Activity main = JsSide.launch();
        JsSide.login(10001, "小鹿", 4, 5000);
        List<Intent> got = new ArrayList<>();
        // One receiver serves both actions, so got keeps a single arrival order and the test can
        // index into it.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(receiver, new IntentFilter(ConnectionManager.ROOM_MESSAGE_BROADCAST_ACTION));
        broadcasts.registerReceiver(receiver, new IntentFilter(ConnectionManager.ROOM_PK_MESSAGE_BROADCAST_ACTION));
        try {
            // The error reply to this call is the only broadcast expected at this point, so it
            // lands at index 0.
            ConnectionManager.invitePk(10001); // the server answers onInvitePkStatus with errCode 1
            until(got, 1);
            assertEquals(ConnectionManager.ROOM_PK_MESSAGE_BROADCAST_ACTION, got.get(0).getAction());
            assertEquals("RoomInvitePkStatusMessageModel", got.get(0).getSerializableExtra("model").getClass().getSimpleName());
            assertTrue(texts(main.getWindow().getDecorView()).contains("对方不在直播"));

            // The join error gives a tip and no broadcast; this exit, the error-free
            // onInvitePkStatus and the unknown cmd must add nothing, so got grows by exactly
            // FRAMES.length afterwards.
            ConnectionManager.joinRoom(99999); // errCode 1 on onJoinRoom: a tip, no broadcast
            ConnectionManager.exitRoom(99999);
            JsSide.server().sendToUser(10001, "onInvitePkStatus", new JsonObject()); // broadcast only on an error
            JsSide.server().sendToUser(10001, "onNoSuchCmd", new JsonObject());
            // Frames go out in table order, so got[1 + i] must match FRAMES[i].
            for (String[] f : FRAMES) {
                JsSide.server().sendToUser(10001, f[0], JsonParser.parseString(f[2]));
            }
            // An exact count here also proves that none of the four sends before the table
            // produced an extra broadcast.
            until(got, 1 + FRAMES.length);
            assertTrue(texts(main.getWindow().getDecorView()).contains("直播间不存在"));
            for (int i = 0; i < FRAMES.length; i++) {
                Intent intent = got.get(1 + i);
                Object model = intent.getSerializableExtra("model");
                assertEquals(FRAMES[i][0], "Room" + FRAMES[i][1] + "MessageModel", model.getClass().getSimpleName());
                // The action is chosen by whether the model name contains "Pk": InvitePk, AcceptPk
                // and PkStart expect the PK broadcast, while Join and Chat expect the room
                // broadcast.
                assertEquals(FRAMES[i][0], FRAMES[i][1].contains("Pk") ? ConnectionManager.ROOM_PK_MESSAGE_BROADCAST_ACTION
                        : ConnectionManager.ROOM_MESSAGE_BROADCAST_ACTION, intent.getAction());
                // Turning the model back into JSON with Gson and comparing each key from the frame
                // checks that every sent field was parsed; extra fields on the model are not
                // checked.
                JsonObject back = new Gson().toJsonTree(model).getAsJsonObject();
                for (Map.Entry<String, JsonElement> field : JsonParser.parseString(FRAMES[i][2]).getAsJsonObject().entrySet()) {
                    assertEquals(FRAMES[i][0] + "." + field.getKey(), field.getValue(), back.get(field.getKey()));
                }
            }
        } finally {
            // Unregistering in finally keeps the receiver from collecting broadcasts after the
            // test ends.
            broadcasts.unregisterReceiver(receiver);
        }
    }

    /**
     * Settles up to 100 × 50 ms until n intents have arrived, then settles 100 ms more so that a
     * late extra broadcast would push the size past n and fail the check.
     */
    private static void until(List<Intent> got, int n) throws InterruptedException {
        for (int i = 0; i < 100 && got.size() < n; i++) {
            JsSide.settle(50);
        }
        JsSide.settle(100);
        assertEquals(n, got.size());
    }

    /** Every text under the view, e.g. the top tips on an activity's window. */
    private static String texts(View view) {
        // A TextView adds its text and a newline; the loop runs only for a ViewGroup, adding each
        // child's texts depth-first.
        StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
