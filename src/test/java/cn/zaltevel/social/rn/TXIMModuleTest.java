/*
 * Robolectric tests that call TXIMModule as JavaScript does and check what comes back through its
 * callbacks and through the events JsSide records. call() hands a method a capturing callback,
 * settles JsSide and returns the arguments. sent(), history() and conversations() assert success
 * and unwrap the payload at index 2. Messages from another user are made with as() then send(),
 * and back() logs the test user in again so waiting messages are delivered as events. profile()
 * sets nicknames, genders and the Truth field from a separate manager before the module logs in.
 */
package cn.zaltevel.social.rn;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.zaltevel.social.JsSide;
import cn.zaltevel.social.R;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6-10 and the message / conversation map rules, through the TXIM module as JavaScript calls it. The other
 * IM party sends on this phone's SDK replacement (its messages go out as the user logged in on getInstance(), see
 * V2TIMManager's top comment), then JavaScript logs the user back in; its profile is set from a second device.
 * The IM store lives for the whole JVM, so every test has its own user ids.
 */
@RunWith(RobolectricTestRunner.class)
public class TXIMModuleTest {

    /**
     * One no-op instance serves every SDK call whose result the tests don't read.
     */
    private static final Ignore IGNORE = new Ignore();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Taken from JsSide again before each test.
     */
    private TXIMModule im;

    @Before
    public void setUp() {
        im = JsSide.module("TXIM");
    }

    @Test
    public void loginLogoutKickedOfflineAndSigExpired() throws Exception {
        // A successful login calls back with just {0}, no message or payload.
        assertArrayEquals(new Object[]{0}, call(cb -> im.login("im6a", "sig", cb)));
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGINED, V2TIMManager.getInstance().getLoginStatus());
        // A second manager logging in as the same user kicks the module's session: once settled,
        // onKickedOffline fires once and the singleton is back to LOGOUT.
        new V2TIMManager().login("im6a", "sig", IGNORE);
        JsSide.settle(0);
        assertEquals(1, events("onKickedOffline").size());
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGOUT, V2TIMManager.getInstance().getLoginStatus());

        call(cb -> im.login("im6a", "sig", cb));
        // Expiring the signature of a logged-in user makes the module emit onUserSigExpired.
        V2TIMManager.expireUserSig("im6a");
        JsSide.settle(0);
        assertEquals(1, events("onUserSigExpired").size());

        call(cb -> im.login("im6a", "sig", cb));
        assertArrayEquals(new Object[]{0}, call(im::logout));
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGOUT, V2TIMManager.getInstance().getLoginStatus());
        // After logout, sending fails with code 6014 and a message, and no payload.
        assertArrayEquals(new Object[]{6014, "not logged in"}, call(cb -> im.sendTextMessage("im6b", "hi", cb)));
    }

    @Test
    public void sendsTextImageSoundAndGift() throws Exception {
        // The profile must exist before login so the sent message and its push text carry the
        // nickname.
        profile("im7a", "阿七", 0, null);
        call(cb -> im.login("im7a", "sig", cb));
        ReadableMap text = sent(call(cb -> im.sendTextMessage("im7b", "你好", cb)));
        assertEquals("你好", text.getString("text"));
        assertEquals(1, text.getInt("elemType"));
        assertEquals("im7a", text.getString("sender"));
        assertEquals("阿七", text.getString("nickname"));
        assertEquals("im7b", text.getString("userId"));
        assertTrue(text.getBoolean("isSelf"));
        assertEquals(2, text.getInt("status"));

        File png = new File(app.getCacheDir(), "im7.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 by 6 PNG gives known width and height for every image variant below.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReadableMap image = sent(call(cb -> im.sendImageMessage("im7b", png.getPath(), cb)));
        assertEquals("[图片]", image.getString("text"));
        for (String key : new String[]{"origin", "thumb", "large"}) {
            ReadableMap one = image.getMap("imageList").getMap(key);
            assertEquals(8, one.getInt("width"));
            assertEquals(6, one.getInt("height"));
            assertEquals(png.length(), one.getInt("size"));
            assertEquals("file://" + png.getPath(), one.getString("url"));
        }
        assertEquals(2, image.getMap("imageList").getMap("large").getInt("type"));

        File sound = soundFile("im7");
        ReadableMap voice = sent(call(cb -> im.sendSoundMessage("im7b", sound.getPath(), 5, cb)));
        assertEquals("[语音]", voice.getString("text"));
        assertEquals(sound.getPath(), voice.getString("path"));
        // 3 is the byte count soundFile writes.
        assertEquals(3, voice.getInt("size"));
        assertEquals(5, voice.getInt("duration"));

        ReadableMap gift = sent(call(cb -> im.sendGiftMessage("im7b", "玫瑰", "http://g/1.png", cb)));
        assertEquals("送出玫瑰", gift.getString("text"));
        assertEquals(1, gift.getInt("customType"));
        assertEquals("玫瑰", gift.getString("giftName"));
        assertEquals("http://g/1.png", gift.getString("giftImageUrl"));
        V2TIMMessage stored = find(gift.getString("msgId"));
        // The push desc is nickname, colon, message text: 阿七 plus 送出玫瑰 gives 阿七:送出玫瑰; the ext
        // names the custom type 1 and the sender id.
        assertEquals("阿七:送出玫瑰", stored.getOfflinePushInfo().getDesc());
        assertEquals("txim,1,im7a", new String(stored.getOfflinePushInfo().getExt(), StandardCharsets.UTF_8));

        // Logging in as the receiver delivers the four messages in the order they were sent.
        call(cb -> im.login("im7b", "sig", cb));
        List<String> received = new ArrayList<>();
        for (Object message : events("onRecvNewMessage")) received.add(((ReadableMap) message).getString("text"));
        assertEquals(List.of("你好", "[图片]", "[语音]", "送出玫瑰"), received);
    }

    @Test
    public void receivesMessagesNotifiesInBackgroundAndRevokes() throws Exception {
        profile("im8b", "小八", 0, null);
        call(cb -> im.login("im8a", "sig", cb));
        as("im8b");
        send("im8a", mm().createTextMessage("在吗"));
        back("im8a");
        ReadableMap message = (ReadableMap) last("onRecvNewMessage");
        assertEquals("在吗", message.getString("text"));
        assertEquals("im8b", message.getString("sender"));
        assertEquals("小八", message.getString("nickname"));
        assertFalse(message.getBoolean("isSelf"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the default process state no notification is posted under the id R.string.app_name.
        assertNull(shadowOf(notifications).getNotification(R.string.app_name));

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // Reporting the app's own process as IMPORTANCE_BACKGROUND is what makes the next incoming
        // message post a notification.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        as("im8b");
        // Payload "2,10002,阿星开播了" is custom type 2 with uid 10002, and the notification shows the
        // sender's nickname and the payload text, and its tap intent carries the type and uid.
        send("im8a", mm().createCustomMessage("2,10002,阿星开播了".getBytes(StandardCharsets.UTF_8)));
        back("im8a");
        Notification notification = shadowOf(notifications).getNotification(R.string.app_name);
        assertEquals("小八", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("阿星开播了", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(2, tap.getIntExtra("cdNotificationType", 0));
        assertEquals(10002, tap.getIntExtra("uid", 0));
        assertEquals("阿星开播了", ((ReadableMap) last("onRecvNewMessage")).getString("text"));

        as("im8c");
        V2TIMMessage hello = send("im8a", mm().createTextMessage("hello"));
        mm().revokeMessage(hello, IGNORE);
        back("im8a");
        notification = shadowOf(notifications).getNotification(R.string.app_name);
        assertEquals("西蒂", notification.extras.getString(Notification.EXTRA_TITLE));
        tap = shadowOf(notification.contentIntent).getSavedIntent();
        // A plain text message gives a type 1 tap intent carrying the sender's userId, not a uid.
        assertEquals(1, tap.getIntExtra("cdNotificationType", 0));
        assertEquals("im8c", tap.getStringExtra("userId"));
        ReadableMap revoked = (ReadableMap) last("onRecvMessageRevoked");
        assertEquals(hello.getMsgID(), revoked.getString("msgId"));
        // A message revoked by the other party maps to status 6 with the receiver-side revoke
        // text.
        assertEquals(6, revoked.getInt("status"));
        assertEquals("对方撤回了一条消息", revoked.getString("text"));
    }

    @Test
    public void historyPagesRevokesDeletesAndDownloadsSound() throws Exception {
        call(cb -> im.login("im9a", "sig", cb));
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            String text = "m" + i;
            ids[i] = sent(call(cb -> im.sendTextMessage("im9b", text, cb))).getString("msgId");
        }
        File source = soundFile("im9");
        String soundId = sent(call(cb -> im.sendSoundMessage("im9b", source.getPath(), 2, cb))).getString("msgId");

        // An empty lastMsgId starts from the newest message, so count 2 gives the sound and then
        // m2.
        assertEquals(List.of(soundId, ids[2]), msgIds(history("im9b", "", 2)));
        // Paging starts just before ids[2]; count 5 asks for more than the two older messages
        // left.
        assertEquals(List.of(ids[1], ids[0]), msgIds(history("im9b", ids[2], 5)));
        // An unknown id fails with code 100 and a message ending in that id.
        assertArrayEquals(new Object[]{100, "findMessages return empty id:nope"}, call(cb -> im.getHistoryMessageList("im9b", "nope", 5, cb)));

        assertArrayEquals(new Object[]{0}, call(cb -> im.revokeMessage(ids[2], cb)));
        // The one message older than soundId is ids[2], now revoked and showing the sender-side
        // text.
        ReadableMap revoked = history("im9b", soundId, 1).getMap(0);
        assertEquals(6, revoked.getInt("status"));
        assertEquals("你撤回了一条消息", revoked.getString("text"));
        assertArrayEquals(new Object[]{100, "findMessages return empty id:nope"}, call(cb -> im.revokeMessage("nope", cb)));

        Object[] download = call(cb -> im.downloadSound(soundId, cb));
        // The callback's third argument is the path of the copy in cache/txim/<peer>, named sound_
        // plus a suffix.
        File cached = new File((String) download[2]);
        assertEquals(new File(app.getCacheDir(), "txim/im9b"), cached.getParentFile());
        assertTrue(cached.getName().startsWith("sound_"));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(cached.toPath()));
        assertTrue(source.delete());
        // With the source deleted, a second download returns the same arguments, so it is served
        // from the cached copy.
        assertArrayEquals(download, call(cb -> im.downloadSound(soundId, cb)));
        assertArrayEquals(new Object[]{100, "findMessages return empty id:nope"}, call(cb -> im.downloadSound("nope", cb)));

        // Deleting a sound message also deletes its cached file, and history then starts at
        // ids[2].
        assertArrayEquals(new Object[]{0}, call(cb -> im.deleteMessage(soundId, cb)));
        assertFalse(cached.exists());
        assertEquals(List.of(ids[2], ids[1]), msgIds(history("im9b", "", 2)));
        // Deleting the same id again fails with code 100 like any unknown id.
        assertArrayEquals(new Object[]{100, "findMessages return empty id:" + soundId}, call(cb -> im.deleteMessage(soundId, cb)));
    }

    @Test
    public void conversationsListDeleteUnreadMarkReadCacheDirAndEvents() throws Exception {
        // Gender 2 and Truth "1" give truthVerify true; im10b has no profile, so its showName
        // falls back to its userId and truthVerify is false.
        profile("im10c", "小十", 2, "1");
        call(cb -> im.login("im10a", "sig", cb));
        as("im10b");
        send("im10a", mm().createTextMessage("b1"));
        String soundId = send("im10a", mm().createSoundMessage(soundFile("im10").getPath(), 1)).getMsgID();
        back("im10a");
        as("im10c");
        send("im10a", mm().createTextMessage("c1"));
        back("im10a");
        assertEquals("im10b", conversationEvent("onNewConversation", "im10b").getString("userId"));
        // Conversation events carry arrays of conversation maps; im10b's unread count is 2 after
        // its text and sound.
        assertEquals(2, conversationEvent("onConversationChanged", "im10b").getInt("unreadCount"));

        ReadableArray list = conversations();
        assertEquals(2, list.size());
        ReadableMap c = list.getMap(0);
        // The list puts the most recent conversation first, and conversationId is c2c_ followed by
        // the user id.
        assertEquals("c2c_im10c", c.getString("conversationId"));
        assertEquals("小十", c.getString("showName"));
        assertEquals(1, c.getInt("unreadCount"));
        assertEquals("c1", c.getMap("lastMessage").getString("text"));
        assertEquals(2, c.getInt("gender"));
        assertTrue(c.getBoolean("truthVerify"));
        ReadableMap b = list.getMap(1);
        assertEquals("im10b", b.getString("userId"));
        assertEquals("im10b", b.getString("showName"));
        assertEquals(2, b.getInt("unreadCount"));
        assertEquals("[语音]", b.getMap("lastMessage").getString("text"));
        assertFalse(b.getBoolean("truthVerify"));
        // Total unread is 1 from im10c plus 2 from im10b, 3.
        assertArrayEquals(new Object[]{0, "", 3}, call(im::getAllUnreadCount));

        assertArrayEquals(new Object[]{0}, call(cb -> im.markMessageAsRead("im10b", cb)));
        // Marking read emits a change with im10b's unread at 0, and the total drops to 1.
        assertEquals(0, conversationEvent("onConversationChanged", "im10b").getInt("unreadCount"));
        assertArrayEquals(new Object[]{0, "", 1}, call(im::getAllUnreadCount));

        File dir = new File(app.getCacheDir(), "txim/im10b");
        // getCacheDir creates cache/txim/<userId> and returns its path as the payload.
        assertArrayEquals(new Object[]{0, "", dir.getPath()}, call(cb -> im.getCacheDir("im10b", cb)));
        assertTrue(dir.isDirectory());
        File sound = new File((String) call(cb -> im.downloadSound(soundId, cb))[2]);
        assertTrue(sound.exists());
        // Deleting the conversation removes its cached sound and its directory, and drops it from
        // the list.
        assertArrayEquals(new Object[]{0}, call(cb -> im.deleteConversation("c2c_im10b", "im10b", cb)));
        assertFalse(sound.exists());
        assertFalse(dir.exists());
        assertEquals(1, conversations().size());
    }

    /** Issue 12: the message map of custom gift / live payloads, of malformed ones, and of revoked messages. */
    @Test
    public void messageMapsOfCustomPayloadsAndRevokedStatus() throws Exception {
        call(cb -> im.login("imma", "sig", cb));
        as("immb");
        long before = System.currentTimeMillis();
        // In order: a full gift, a live notice, a live notice with a non-numeric uid, a gift
        // without an image url, type 7 and a payload with no comma.
        String[] payloads = {"1,玫瑰,http://g/1.png", "2,10003,糖糖开播了", "2,abc,x", "1,玫瑰", "7,a,b", "礼物"};
        V2TIMMessage gift = null;
        for (String payload : payloads) {
            V2TIMMessage message = send("imma", mm().createCustomMessage(payload.getBytes(StandardCharsets.UTF_8)));
            // Only the first message, the full gift, is kept for the revoke.
            if (gift == null) gift = message;
        }
        // The revoke happens before the receiver logs back in, so its delivered map already has
        // status 6 and the revoke text while keeping the gift fields.
        mm().revokeMessage(gift, IGNORE);
        back("imma");
        List<Object> received = events("onRecvNewMessage");
        assertEquals(payloads.length, received.size());
        Map<String, Object> giftMap = ((ReadableMap) received.get(0)).toHashMap();
        // toHashMap gives numbers back as Double.
        assertEquals(2.0, giftMap.get("elemType"));
        assertEquals(1.0, giftMap.get("customType"));
        assertEquals("玫瑰", giftMap.get("giftName"));
        assertEquals("http://g/1.png", giftMap.get("giftImageUrl"));
        assertEquals("对方撤回了一条消息", giftMap.get("text"));
        assertEquals(6.0, giftMap.get("status"));
        double timestamp = (Double) giftMap.get("timestamp");
        // The timestamp is in milliseconds but rounded down to whole seconds, so the lower bound
        // drops the start time's milliseconds: 12345 becomes 12000 by integer division.
        assertTrue(timestamp >= before / 1000 * 1000 && timestamp <= System.currentTimeMillis());
        Map<String, Object> live = ((ReadableMap) received.get(1)).toHashMap();
        assertEquals(2.0, live.get("customType"));
        assertEquals(10003.0, live.get("uid"));
        assertEquals("糖糖开播了", live.get("text"));
        // Per the asserts, both the bad-uid live payload and the comma-less one report type 0, the
        // gift without a url reports 1, and the unknown type reports 7; all fall back to elemType
        // 1 with no customType.
        String[] unsupported = {"0", "1", "7", "0"};
        for (int i = 0; i < unsupported.length; i++) {
            Map<String, Object> bad = ((ReadableMap) received.get(i + 2)).toHashMap();
            assertEquals("unsupport customType:" + unsupported[i], bad.get("text"));
            assertEquals(1.0, bad.get("elemType"));
            assertFalse(bad.containsKey("customType"));
        }
        assertEquals("对方撤回了一条消息", ((ReadableMap) last("onRecvMessageRevoked")).getString("text"));
    }

    /** Issue 12: conversation maps (truthVerify, no lastMessage once emptied) and paging past 100 conversations. */
    @Test
    public void conversationMapsAndPaging() throws Exception {
        profile("imcp1", "", 0, "0");
        // Truth "0" and Truth "" both give truthVerify false, checked below.
        profile("imcp2", "", 0, "");
        call(cb -> im.login("imca", "sig", cb));
        // 101 senders, one message each, give 101 conversations with one unread each, past the 100
        // the javadoc speaks of paging.
        for (int i = 0; i < 101; i++) {
            as("imcp" + i);
            send("imca", mm().createTextMessage("p" + i));
        }
        back("imca");
        assertArrayEquals(new Object[]{0, "", 101}, call(im::getAllUnreadCount));
        ReadableArray list = conversations();
        assertEquals(101, list.size());
        // Newest first: imcp100 is at index 0, imcp1 at 99 and imcp2 at 98.
        assertEquals("c2c_imcp100", list.getMap(0).getString("conversationId"));
        assertFalse(list.getMap(0).getBoolean("truthVerify"));
        ReadableMap p1 = list.getMap(99);
        assertEquals("imcp1", p1.getString("userId"));
        assertFalse(p1.getBoolean("truthVerify"));
        assertFalse(list.getMap(98).getBoolean("truthVerify")); // imcp2's empty Truth

        String last = history("imcp5", "", 1).getMap(0).getString("msgId");
        call(cb -> im.deleteMessage(last, cb));
        // Deleting a conversation's only message emits a change whose map has no lastMessage key
        // at all.
        assertFalse(conversationEvent("onConversationChanged", "imcp5").toHashMap().containsKey("lastMessage"));
    }

    /**
     * Implementing both callback types lets the one instance serve login, logout, setSelfInfo,
     * revoke and send.
     */
    private static class Ignore implements V2TIMCallback, V2TIMSendCallback<V2TIMMessage> {
        public void onSuccess() { }
        public void onSuccess(V2TIMMessage message) { }
        public void onError(int code, String desc) { }
        public void onProgress(int progress) { }
    }

    /** A TXIM method as JavaScript calls it: the arguments its callback got. */
    private static Object[] call(Consumer<Callback> method) throws InterruptedException {
        // The one-slot array lets the lambda store the arguments; the result stays null if the
        // callback never fires during the settle.
        Object[][] result = new Object[1][];
        method.accept(args -> result[0] = args);
        JsSide.settle(0);
        return result[0];
    }

    private static ReadableMap sent(Object[] result) {
        // Success is code 0 with an empty message.
        assertEquals(0, result[0]);
        assertEquals("", result[1]);
        return (ReadableMap) result[2];
    }

    private ReadableArray history(String userId, String lastMsgId, int count) throws InterruptedException {
        Object[] result = call(cb -> im.getHistoryMessageList(userId, lastMsgId, count, cb));
        assertEquals(0, result[0]);
        return (ReadableArray) result[2];
    }

    private ReadableArray conversations() throws InterruptedException {
        Object[] result = call(im::getAllConversationList);
        assertEquals(0, result[0]);
        return (ReadableArray) result[2];
    }

    private static List<String> msgIds(ReadableArray messages) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) ids.add(messages.getMap(i).getString("msgId"));
        return ids;
    }

    /**
     * Returns the data element of each recorded event with that name, in recorded order.
     */
    private static List<Object> events(String name) {
        List<Object> data = new ArrayList<>();
        for (Object[] event : JsSide.events()) {
            if (event[0].equals(name)) data.add(event[1]);
        }
        return data;
    }

    private static Object last(String name) {
        List<Object> data = events(name);
        return data.get(data.size() - 1);
    }

    /** The latest conversation of userId in a conversation event. */
    private static ReadableMap conversationEvent(String name, String userId) {
        // Later matches overwrite earlier ones, so the result is the user's state in the last
        // event that lists them, or null if none does.
        ReadableMap found = null;
        for (Object data : events(name)) {
            ReadableArray list = (ReadableArray) data;
            for (int i = 0; i < list.size(); i++) {
                if (userId.equals(list.getMap(i).getString("userId"))) found = list.getMap(i);
            }
        }
        return found;
    }

    private static V2TIMMessageManager mm() {
        return V2TIMManager.getMessageManager();
    }

    /** The other party takes this phone's SDK to send (see the class comment). */
    private static void as(String user) {
        V2TIMManager.getInstance().login(user, "sig", IGNORE);
    }

    private static V2TIMMessage send(String to, V2TIMMessage message) {
        // Sent to the given user with no group id, default priority, online-only off, no offline
        // push info, and the shared no-op callback.
        mm().sendMessage(message, to, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, IGNORE);
        return message;
    }

    /** JavaScript logs me back in; what waited for me arrives. */
    private void back(String me) throws InterruptedException {
        call(cb -> im.login(me, "sig", cb));
    }

    private static V2TIMMessage find(String msgId) throws InterruptedException {
        V2TIMMessage[] found = new V2TIMMessage[1];
        mm().findMessages(Collections.singletonList(msgId), new V2TIMValueCallback<List<V2TIMMessage>>() {
            public void onSuccess(List<V2TIMMessage> messages) {
                // The result stays null if the lookup errors or never calls back within the
                // settle.
                found[0] = messages.get(0);
            }

            public void onError(int code, String desc) { }
        });
        JsSide.settle(0);
        return found[0];
    }

    /** A user's IM profile, set from that user's other device before the test logs in. */
    private static void profile(String user, String nickname, int gender, String truth) throws InterruptedException {
        // A separate manager instance acts as the user's other device, so the JavaScript-side
        // singleton's login is not used here.
        V2TIMManager device = new V2TIMManager();
        device.login(user, "sig", IGNORE);
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setNickname(nickname);
        info.setGender(gender);
        Map<String, byte[]> custom = new HashMap<>();
        // A null truth leaves the Truth key out of the custom info entirely.
        if (truth != null) custom.put("Truth", truth.getBytes(StandardCharsets.UTF_8));
        info.setCustomInfo(custom);
        device.setSelfInfo(info, IGNORE);
        device.logout(IGNORE);
        JsSide.settle(0);
    }

    private File soundFile(String name) throws Exception {
        File file = new File(app.getCacheDir(), name + ".amr");
        // Three bytes, which the sound size checks rely on.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }
}
