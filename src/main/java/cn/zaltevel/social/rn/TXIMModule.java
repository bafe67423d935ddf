/*
 * Bridges the Tencent IM SDK to React Native under the JS module name "TXIM": it initialises the
 * SDK, exposes login, send, history, revoke, delete, sound download, conversation and unread
 * queries as callback-style React methods, and pushes SDK events to JS as device events. Incoming
 * messages and conversations are flattened into WritableMap objects by convertMessage and
 * convertConversationList, which every event and query reuses. Static state (the last constructed
 * instance, push token and business id, and a pending notification click) lets the activity and
 * push receivers call in before or without a JS call. Offline-push registration needs both a login
 * and a token, so it is attempted from both sides.
 */
package cn.zaltevel.social.rn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.zaltevel.social.R;
import cn.zaltevel.social.WelcomeActivity;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.IMFunc;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gj.effect.util.FileUtil;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callbacks follow one convention: on success they get 0, or 0, an empty string and the payload;
 * on SDK failure they get the SDK code and description; and 100 is used when a message id cannot
 * be found locally.
 */
public class TXIMModule extends ReactContextBaseJavaModule  {

    /**
     * Values for the "cdNotificationType" intent extra and the "type" field of the
     * onClickNotification event; 0 means the extra is absent and the offline-push "ext" payload
     * must be parsed instead.
     */
    public static final int JUMP_TYPE_CONVERSATION = 1;
    public static final int JUMP_TYPE_ROOM = 2;

    /**
     * Leading field of the comma-separated payload of custom messages: a gift payload is
     * "1,name,imageUrl" and a live payload is "2,uid,text".
     */
    public static final int CUSTOM_TYPE_GIFT = 1;
    public static final int CUSTOM_TYPE_LIVE = 2;

    // Tencent IM SDKAppID
    private static final int TXIM_SDK_APP_ID = 0;

    /**
     * Id passed to the last successful login; it is embedded in the push "ext" of every outgoing
     * message so the receiver's notification opens a chat with this sender.
     */
    private String mUserId;
    /**
     * Profile of the logged-in user, loaded asynchronously after login; it stays null until then,
     * and sendGiftMessage then omits the nickname.
     */
    private V2TIMUserFullInfo myUserInfo;
    /**
     * Set by the constructor so static entry points such as handleNotification can emit events; it
     * stays null until React creates the module.
     */
    private static TXIMModule mInstance;
    /**
     * Token and business id saved by the static push setters; setOfflinePushConfig reads them, and
     * a business id of 0 means no token has arrived yet.
     */
    private static String mPushToken;
    private static int mBusinessId;
    /**
     * Click data kept until JS calls checkNotification, so a click that starts the app before JS
     * listens is not lost.
     */
    private static WritableMap mNotificationData;

    public TXIMModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The instance is registered before the SDK listeners, so any static caller sees this
        // module as soon as the constructor runs.
        mInstance = this;

        V2TIMSDKConfig config = new V2TIMSDKConfig();
        config.setLogLevel(4);
        // Only kick-off and signature-expiry reach JS, both as events with a null payload;
        // connection state changes are ignored.
        V2TIMManager.getInstance().initSDK(reactContext, TXIM_SDK_APP_ID, config, new V2TIMSDKListener() {
            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnectSuccess() {

            }

            @Override
            public void onConnectFailed(int code, String error) {

            }

            @Override
            public void onKickedOffline() {
                sendEvent("onKickedOffline",null);
            }

            @Override
            public void onUserSigExpired() {
                sendEvent("onUserSigExpired",null);
            }
        });

        // Message listener: each new message is converted once, then shown as a system
        // notification while the app is in the background, and is always forwarded to JS.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage message) {
                super.onRecvNewMessage(message);
                WritableMap retMessage = convertMessage(message);
                // The notification is posted only while AppTools reports the app as backgrounded;
                // in the foreground JS gets only the event.
                if (AppTools.isBackground(getReactApplicationContext())) {
                    NotificationManager notificationManager = (NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder builder = new Notification.Builder(getReactApplicationContext());
                    // An empty sender nickname falls back to a fixed title. The content text is
                    // the "text" field built by convertMessage, so images, sounds, gifts and
                    // revoked messages show their placeholder text.
                    builder.setContentTitle(retMessage.getString("nickname").isEmpty() ? "西蒂" : retMessage.getString("nickname"));
                    builder.setContentText(retMessage.getString("text"));
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setAutoCancel(true);//设置自动清除
                    // 8.0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From Android 8.0 a notification needs a channel. The channel id "txim"
                        // is recreated on each message, and creating an existing channel id again
                        // keeps that single channel instead of adding another.
                        String id = "txim";
                        builder.setChannelId(id);
                        NotificationChannel channel = new NotificationChannel(id,
                                id, NotificationManager.IMPORTANCE_DEFAULT);
                        channel.setBypassDnd(true);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                        channel.enableVibration(true);
                        notificationManager.createNotificationChannel(channel);
                    }
                    // The tap opens WelcomeActivity with the extras that handleNotification reads
                    // back. A live custom message jumps to a room by uid, and everything else
                    // jumps to a chat with the sender.
                    Intent intent = new Intent(getReactApplicationContext(), WelcomeActivity.class);
                    if (retMessage.getInt("elemType") == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM && retMessage.getInt("customType") == CUSTOM_TYPE_LIVE) {
                        intent.putExtra("cdNotificationType", JUMP_TYPE_ROOM);
                        intent.putExtra("uid", retMessage.getInt("uid"));
                    } else {
                        intent.putExtra("cdNotificationType", JUMP_TYPE_CONVERSATION);
                        intent.putExtra("userId", retMessage.getString("sender"));
                    }
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its
                    // extras are replaced by those of the latest message.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getReactApplicationContext(),
                            0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    Notification notification = builder.build();
                    // The fixed id R.string.app_name means each new notification replaces the
                    // previous one instead of stacking.
                    notificationManager.notify(R.string.app_name, notification);
                }
                // Sent whether or not a notification was shown.
                sendEvent("onRecvNewMessage",retMessage);
            }

            @Override
            public void onRecvMessageRevoked(String messageID) {
                // A revoke only carries an id, so the message is looked up locally to send JS a
                // full map. Its local status then makes convertMessage use the revoked text.
                super.onRecvMessageRevoked(messageID);
                ArrayList<String> msgIDs = new ArrayList<>();
                msgIDs.add(messageID);
                V2TIMManager.getMessageManager().findMessages(msgIDs, new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                        // If the message is not stored locally, no revoke event is sent, and
                        // lookup errors are also dropped.
                        if (v2TIMMessages.size() == 0) return;
                        sendEvent("onRecvMessageRevoked",convertMessage(v2TIMMessages.get(0)));
                    }

                    @Override
                    public void onError(int code, String desc) {

                    }
                });
            }

        });

        // New and changed conversations are converted with profile data, then sent as arrays;
        // non-C2C conversations are filtered out, so the array may be empty.
        V2TIMManager.getConversationManager().setConversationListener(new V2TIMConversationListener() {
            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                super.onNewConversation(conversationList);
                convertConversationList(conversationList, new ConvertConversationListListener() {
                    @Override
                    public void onSuccess(ArrayList<WritableMap> conversations) {
                        WritableArray retConversations = Arguments.createArray();
                        for (int i = 0; i < conversations.size(); i++){
                            retConversations.pushMap(conversations.get(i));
                        }
                        sendEvent("onNewConversation", retConversations);
                    }
                });
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                super.onConversationChanged(conversationList);
                convertConversationList(conversationList, new ConvertConversationListListener() {
                    @Override
                    public void onSuccess(ArrayList<WritableMap> conversations) {
                        WritableArray retConversations = Arguments.createArray();
                        for (int i = 0; i < conversations.size(); i++){
                            retConversations.pushMap(conversations.get(i));
                        }
                        sendEvent("onConversationChanged", retConversations);
                    }
                });
            }
        });

    }

    @Override
    public String getName() {
        // JS reaches this module through NativeModules under this name.
        return "TXIM";
    }

    /**
     * Returns null until React has constructed the module.
     */
    public static TXIMModule getInstance() {
        return mInstance;
    }

    /**
     * Each push setter stores its own business id with the token and then tries to register. If
     * the user is not logged in yet, login retries, so the token and the login can arrive in
     * either order.
     */
    public static void setMiPushRegId(String regId) {
        mBusinessId = 14709;
        mPushToken = regId;
        setOfflinePushConfig();
    }
    public static void setHuaweiPushToken(String token) {
        mBusinessId = 14710;
        mPushToken = token;
        setOfflinePushConfig();
    }
    public static void setFlymePushId(String pushId) {
        mBusinessId = 14711;
        mPushToken = pushId;
        setOfflinePushConfig();
    }

    /**
     * Registers the stored push token with the SDK. Failures are only logged, with no retry until
     * the next token or login.
     */
    private static void setOfflinePushConfig() {
        // Needs a logged-in SDK; calls made before login return here, and login repeats the
        // attempt.
        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) return;
        // Nothing to register until one of the push setters has run.
        if (mBusinessId == 0) return;
        V2TIMOfflinePushConfig config = new V2TIMOfflinePushConfig(mBusinessId, mPushToken);
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, new V2TIMCallback(){
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {
                Log.e("txim", code + "|" + desc);
            }
        });
    }

    /**
     * Turns the launch intent of a notification tap into an onClickNotification event and returns
     * false if the intent is not one of ours. It handles two sources: local notifications posted
     * above carry "cdNotificationType", while offline pushes carry an "ext" string. For example,
     * "txim,1,u42" gives type 1 and userId "u42", and "txim,2,305" gives type 2 and uid 305.
     */
    public static boolean handleNotification(Intent intent) {
        int notificationType = intent.getIntExtra("cdNotificationType", 0);
        int uid = 0;
        String userId = "";
        if (notificationType == 0) {
            String ext = null;
            // On this brand the payload arrives as a serialized MiPushMessage under "key_message",
            // with "ext" in its extra map; other devices put "ext" straight in the intent extras.
            if(IMFunc.isBrandXiaoMi()) { // 小米离线推送需要这样接收
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    MiPushMessage message = (MiPushMessage) bundle.getSerializable("key_message");
                    if (message != null) {
                        Map<String,String> extras = message.getExtra();
                        ext = extras.get("ext");
                    }
                }
            } else {
                ext = intent.getStringExtra("ext");
            }

            if (ext == null) return false;
            String extMsg[] = ext.split(",");
            // Fewer than three fields or a wrong tag means a foreign push, so it is ignored. Extra
            // trailing fields are accepted and unused.
            if (extMsg.length < 3 || !extMsg[0].equals("txim")) {
                return false;
            }
            try {
                // A non-numeric type or room uid raises NumberFormatException and rejects the
                // intent, as an unknown type does.
                notificationType = Integer.parseInt(extMsg[1]);
                if (notificationType == JUMP_TYPE_CONVERSATION) {
                    userId = extMsg[2];
                } else if (notificationType == JUMP_TYPE_ROOM) {
                    uid = Integer.parseInt(extMsg[2]);
                } else {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        } else if (notificationType == JUMP_TYPE_CONVERSATION) {
            userId = intent.getStringExtra("userId");
        } else if (notificationType == JUMP_TYPE_ROOM) {
            uid = intent.getIntExtra("uid", 0);
        } else {
            return false;
        }
        // The event is sent now if the module exists and is also saved, so JS that starts later
        // can still get it from checkNotification.
        if (notificationType == JUMP_TYPE_CONVERSATION) {
           WritableMap retData = Arguments.createMap();
            retData.putInt("type", notificationType);
            retData.putString("userId", userId);
            if (mInstance != null) {
                mInstance.sendEvent("onClickNotification", retData);
            }
            mNotificationData = Arguments.createMap();
            mNotificationData.putInt("type", notificationType);
            mNotificationData.putString("userId", userId);
        } else if (notificationType == JUMP_TYPE_ROOM) {
            WritableMap retData = Arguments.createMap();
            retData.putInt("type", notificationType);
            retData.putInt("uid", uid);
            if (mInstance != null) {
                mInstance.sendEvent("onClickNotification", retData);
            }
            mNotificationData = Arguments.createMap();
            mNotificationData.putInt("type", notificationType);
            mNotificationData.putInt("uid", uid);
        }
        // Reached only for types 1 and 2, since every other type returned false above.
        return true;
    }

    /**
     * Logs in, then tries push registration and starts an async fetch of the user's own profile;
     * the callback fires with 0 without waiting for that fetch.
     */
    @ReactMethod
    public void login(String userId, String imSign, Callback callback) {
        V2TIMManager.getInstance().login(userId, imSign, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                setOfflinePushConfig();
                mUserId = userId;
                // A cached profile of a different user is cleared so a gift push never carries the
                // previous account's nickname; the same user keeps the cache until the fetch
                // replaces it.
                if (myUserInfo != null && !myUserInfo.getUserID().equals(userId)) {
                    myUserInfo = null;
                }
                ArrayList<String> ids = new ArrayList<>();
                ids.add(userId);
                V2TIMManager.getInstance().getUsersInfo(ids, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                        myUserInfo = v2TIMUserFullInfos.get(0);
                    }

                    @Override
                    public void onError(int code, String desc) {

                    }
                });
                callback.invoke(0);
            }

            @Override
            public void onError(int code, String desc) {
                callback.invoke(code, desc);
            }
        });
    }

    @ReactMethod
    public void logout(Callback callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.invoke(0);
            }

            @Override
            public void onError(int code, String desc) {
                callback.invoke(code, desc);
            }
        });
    }

    /**
     * Sends a C2C text to userId with default priority and the shared offline push info. On
     * success the callback gets the converted locally created message.
     */
    @ReactMethod
    public void sendTextMessage(String userId, String message, Callback callback) {
        V2TIMMessage msg = V2TIMManager.getMessageManager().createTextMessage(message);
        V2TIMManager.getMessageManager().sendMessage(msg, userId, null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, getOfflinePushInfo(), new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        // The converted message is the locally created object; the image and sound
                        // senders below do the same.
                        callback.invoke(0, "", convertMessage(msg));
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.invoke(code, desc);
                    }
                });

    }

    @ReactMethod
    public void sendImageMessage(String userId, String path, Callback callback) {
        V2TIMMessage msg = V2TIMManager.getMessageManager().createImageMessage(path);
        V2TIMManager.getMessageManager().sendMessage(msg, userId, null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, getOfflinePushInfo(), new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        callback.invoke(0, "", convertMessage(msg));
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.invoke(code, desc);
                    }
                });

    }

    @ReactMethod
    public void sendSoundMessage(String userId, String path, int duration, Callback callback) {
        V2TIMMessage msg = V2TIMManager.getMessageManager().createSoundMessage(path, duration);
        V2TIMManager.getMessageManager().sendMessage(msg, userId, null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false,getOfflinePushInfo(), new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        callback.invoke(0, "", convertMessage(msg));
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.invoke(code, desc);
                    }
                });

    }

    /**
     * Builds a gift custom message in the "1,name,imageUrl" format parsed by convertMessage. A
     * name or URL containing a comma would shift the fields when it is parsed back.
     */
    @ReactMethod
    public void sendGiftMessage(String userId, String name, String imageUrl, Callback callback) {
        V2TIMMessage msg = V2TIMManager.getMessageManager().createCustomMessage(("" + CUSTOM_TYPE_GIFT + "," + name + "," + imageUrl).getBytes());
        V2TIMOfflinePushInfo pushInfo = getOfflinePushInfo();
        // The push description is "nickname:" plus a fixed prefix and the gift name; before the
        // profile has loaded, the nickname part is left out.
        pushInfo.setDesc((myUserInfo != null ? myUserInfo.getNickName() + ":" : "") +"送出" + name);
        V2TIMManager.getMessageManager().sendMessage(msg, userId, null,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false,pushInfo, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        callback.invoke(0, "", convertMessage(msg));
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.invoke(code, desc);
                    }
                });

    }

    /**
     * Pages back through a C2C history. An empty lastMsgId starts from the newest message;
     * otherwise the id is resolved to a local message that serves as the anchor.
     */
    @ReactMethod
    public void getHistoryMessageList(String userId, String lastMsgId, int count, Callback callback) {

        if (lastMsgId.equals("")) {
            // The cast selects the private V2TIMMessage overload; a bare null would match both
            // overloads and not compile.
            getHistoryMessageList(userId, (V2TIMMessage) null, count, callback);
        } else {
            ArrayList<String> msgIDs = new ArrayList<>();
            msgIDs.add(lastMsgId);
            V2TIMManager.getMessageManager().findMessages(msgIDs, new V2TIMValueCallback<List<V2TIMMessage>>() {
                @Override
                public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                    // An anchor id not stored locally fails with local code 100 instead of
                    // silently restarting from the newest message.
                    if (v2TIMMessages.size() == 0) {
                        callback.invoke(100, "findMessages return empty id:" + lastMsgId);
                        return;
                    }
                    getHistoryMessageList(userId, v2TIMMessages.get(0), count, callback);
                }

                @Override
                public void onError(int code, String desc) {
                    callback.invoke(code, desc);
                }
            });
        }

    }

    /**
     * The SDK revokes by message object, so the id is first resolved locally; an unknown id gives
     * code 100.
     */
    @ReactMethod
    public void revokeMessage(String msgId, Callback callback) {
        ArrayList<String> msgIDs = new ArrayList<>();
        msgIDs.add(msgId);
        V2TIMManager.getMessageManager().findMessages(msgIDs, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callback.invoke(100,"findMessages return empty id:" + msgId);
                    return;
                }
                V2TIMManager.getMessageManager().revokeMessage(v2TIMMessages.get(0), new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        callback.invoke(0);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.invoke(code, desc);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                callback.invoke(code, desc);
            }
        });
    }

    /**
     * Deletes the message found for msgId; for a sound message the cached audio file at
     * getSoundPath is also removed once the SDK delete succeeds.
     */
    @ReactMethod
    public void deleteMessage(String msgId, Callback callback) {
        ArrayList<String> msgIDs = new ArrayList<>();
        msgIDs.add(msgId);
        V2TIMManager.getMessageManager().findMessages(msgIDs, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(final List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callback.invoke(100, "findMessages return empty id:" + msgId);
                    return;
                }
                V2TIMManager.getMessageManager().deleteMessages(v2TIMMessages, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        // Only the first found message is checked, and since exactly one id is
                        // looked up that is the deleted message.
                        if (v2TIMMessages.get(0).getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) { // 删除录音缓存
                            File file = new File(getSoundPath(v2TIMMessages.get(0)));
                            file.delete();
                        }
                        callback.invoke(0);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.invoke(code, desc);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                callback.invoke(code, desc);
            }
        });
    }

    /**
     * Returns a local path for a sound message, downloading it into the per-user cache on first
     * use.
     */
    @ReactMethod
    public void downloadSound(String msgId, Callback callback) {
        ArrayList<String> msgIDs = new ArrayList<>();
        msgIDs.add(msgId);
        V2TIMManager.getMessageManager().findMessages(msgIDs, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callback.invoke(100,"findMessages return empty id:" + msgId);
                    return;
                }
                final String path = getSoundPath(v2TIMMessages.get(0));
                File file = new File(path);
                // A file already at the path is treated as complete and returned without another
                // download.
                if (file.exists()) {
                    callback.invoke(0, "", path);
                    return;
                }
                v2TIMMessages.get(0).getSoundElem().downloadSound(path, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo v2ProgressInfo) {

                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.invoke(code, desc);
                    }

                    @Override
                    public void onSuccess() {
                        callback.invoke(0, "", path);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                callback.invoke(code, desc);
            }
        });
    }

    @ReactMethod
    public void getAllConversationList(Callback callback) {
        // Starts paging at sequence 0 with an empty accumulator; see the private overload.
        getAllConversationList(0, Arguments.createArray(), callback);
    }

    /**
     * After the SDK removes the conversation, the per-user cache directory is passed to
     * AppTools.deleteFile. The directory comes from the userId argument, so the caller must pass
     * the conversation's peer.
     */
    @ReactMethod
    public void deleteConversation(String conversationId, String userId, Callback callback) {
        V2TIMManager.getConversationManager().deleteConversation(conversationId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                File file = new File(getCacheDir(userId));
                AppTools.deleteFile(file);
                callback.invoke(0);
            }

            @Override
            public void onError(int code, String desc) {
                callback.invoke(code, desc);
            }
        });
    }

    @ReactMethod
    public void getAllUnreadCount(Callback callback) {
        // Starts the paged sum at sequence 0 with a running total of 0.
        getAllUnreadCount(0, 0, callback);
    }

    /**
     * Marks every C2C message from userId as read.
     */
    @ReactMethod
    public void markMessageAsRead(String userId, Callback callback) {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(userId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.invoke(0);
            }

            @Override
            public void onError(int code, String desc) {
                callback.invoke(code, desc);
            }
        });
    }

    /**
     * getCacheDir also creates the directory, so JS receives a path that exists.
     */
    @ReactMethod
    public void getCacheDir(String userId,Callback callback) {
        callback.invoke(0, "", getCacheDir(userId));
    }

    /**
     * Called by JS once it is ready; a stored click is emitted once, then cleared so a later call
     * sends nothing.
     */
    @ReactMethod
    public void checkNotification() {
        if (mNotificationData != null) {
            sendEvent("onClickNotification", mNotificationData);
            mNotificationData = null;
        }
    }

    /**
     * Emits through the JS device event emitter; params may be null, a WritableMap or a
     * WritableArray.
     */
    public void sendEvent(String eventName, Object params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Flattens a message into the map shape JS uses. It sets common fields first, then a "text"
     * summary and type-specific fields. Unsupported element types and custom payloads are
     * relabelled as text elements so JS only sees the types it handles. A locally revoked status
     * finally overrides the text whatever the type.
     */
    private WritableMap convertMessage(V2TIMMessage v2TIMMessage) {
        WritableMap msg = Arguments.createMap();
        msg.putString("msgId", v2TIMMessage.getMsgID());
        // The SDK timestamp is in seconds and JS expects milliseconds, so 1700000000 becomes
        // 1.7e12. putDouble is used because WritableMap has no long type.
        msg.putDouble("timestamp", 1000L * v2TIMMessage.getTimestamp());
        msg.putString("sender", v2TIMMessage.getSender());
        msg.putString("nickname", v2TIMMessage.getNickName());
        msg.putString("faceUrl", v2TIMMessage.getFaceUrl());
        msg.putString("userId", v2TIMMessage.getUserID());
        // The long sequence is stored as a double for the same reason.
        msg.putDouble("seq", v2TIMMessage.getSeq());
        msg.putInt("status", v2TIMMessage.getStatus());
        msg.putBoolean("isSelf", v2TIMMessage.isSelf());
        msg.putInt("elemType", v2TIMMessage.getElemType());
        if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            msg.putString("text", v2TIMMessage.getTextElem().getText());
        } else if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
            msg.putString("text", "[图片]");
            WritableMap imageList = Arguments.createMap();
            // Each image variant is keyed by its type as origin, thumb or large; any type other
            // than origin or thumb lands under "large", and a later variant of the same key
            // overwrites an earlier one.
            for (int i = 0; i < v2TIMMessage.getImageElem().getImageList().size(); i++) {
                V2TIMImageElem.V2TIMImage v2TIMImage = v2TIMMessage.getImageElem().getImageList().get(i);
                WritableMap imageMap = Arguments.createMap();
                imageMap.putInt("type", v2TIMImage.getType());
                imageMap.putInt("size", v2TIMImage.getSize());
                imageMap.putInt("width", v2TIMImage.getWidth());
                imageMap.putInt("height", v2TIMImage.getHeight());
                imageMap.putString("url", v2TIMImage.getUrl());
                if (v2TIMImage.getType() == V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN) {
                    imageList.putMap("origin", imageMap);
                } else if (v2TIMImage.getType() == V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB) {
                    imageList.putMap("thumb", imageMap);
                } else {
                    imageList.putMap("large", imageMap);
                }
            }
            msg.putMap("imageList", imageList);
        } else if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
            msg.putString("text", "[语音]");
            msg.putString("path", v2TIMMessage.getSoundElem().getPath());
            msg.putInt("size", v2TIMMessage.getSoundElem().getDataSize());
            msg.putInt("duration", v2TIMMessage.getSoundElem().getDuration());
        } else if (v2TIMMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            // "0" is used if decoding fails, which then falls through to the unsupported-custom
            // branch.
            String data = "0";
            try {
                data = new String(v2TIMMessage.getCustomElem().getData(),"UTF-8");
            } catch (Exception e) {

            }
            // For example, "2,305,Room title" gives customType 2, uid 305 and text "Room title";
            // "2,abc,x" throws on the uid, resets customType to 0 and is shown as unsupported.
            String arr[] = data.split(",");
            int customType = 0;
            int uid = 0;
            try {
                customType = Integer.parseInt(arr[0]);
                // The uid is parsed only for a live payload with at least three fields, and a
                // short live payload keeps uid 0.
                if (customType == CUSTOM_TYPE_LIVE && arr.length > 2) {
                    uid = Integer.parseInt(arr[1]);
                }
            } catch (NumberFormatException e) {
                customType = 0;
            }
            // A gift needs three fields. "1,Rose,img" gives giftName "Rose", giftImageUrl "img"
            // and a text of a fixed prefix plus "Rose"; a shorter payload falls to the unsupported
            // branch.
            if (customType == CUSTOM_TYPE_GIFT && arr.length > 2) {
                msg.putInt("customType", customType);
                msg.putString("giftName", arr[1]);
                msg.putString("giftImageUrl", arr[2]);
                msg.putString("text", "送出" + arr[1]);
            } else if (customType == CUSTOM_TYPE_LIVE && arr.length > 2) {
                msg.putInt("customType", customType);
                msg.putInt("uid", uid);
                msg.putString("text", arr[2]);
            } else {
                // elemType is rewritten to text so JS renders this summary as plain text.
                msg.putString("text","unsupport customType:"+customType);
                msg.putInt("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
            }
        } else {
            msg.putString("text","unsupport elemType:"+v2TIMMessage.getElemType());
            msg.putInt("elemType", V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
        }

        // Applied last, so the revoked text replaces any summary set above while elemType and the
        // other fields stay.
        if (v2TIMMessage.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
            msg.putString("text", v2TIMMessage.isSelf() ? "你撤回了一条消息" : "对方撤回了一条消息");
        }
        return msg;
    }

    /**
     * Completion hook for convertConversationList; it has no error path, because profile lookup
     * failures still deliver the unenriched list.
     */
    private interface ConvertConversationListListener {
        void onSuccess(ArrayList<WritableMap> conversations);
    }

    /**
     * Converts only C2C conversations to maps, then adds gender and truthVerify from one batched
     * profile lookup. The listener is called exactly once, with the maps kept in input order.
     */
    private void convertConversationList(List<V2TIMConversation> conversationList, final ConvertConversationListListener listener) {
        final ArrayList<WritableMap> retConversations = new ArrayList<>();
        final ArrayList<String> userIds = new ArrayList<>();
        for (int i = 0; i < conversationList.size(); i++) {
            // Group and system conversations are skipped, so the output can be shorter than the
            // input.
            if (conversationList.get(i).getType() != V2TIMConversation.V2TIM_C2C) continue;
            WritableMap conversation = Arguments.createMap();
            conversation.putString("conversationId", conversationList.get(i).getConversationID());
            conversation.putString("userId", conversationList.get(i).getUserID());
            conversation.putString("showName", conversationList.get(i).getShowName());
            conversation.putString("faceUrl", conversationList.get(i).getFaceUrl());
            conversation.putInt("unreadCount", conversationList.get(i).getUnreadCount());
            // A missing last message or one with element type 0 leaves out the "lastMessage" key
            // instead of adding a placeholder.
            if (conversationList.get(i).getLastMessage() != null && conversationList.get(i).getLastMessage().getElemType() != 0) {
                conversation.putMap("lastMessage", convertMessage(conversationList.get(i).getLastMessage()));
            } else {
                Log.i("TXIM","lastMessage empty");
            }
            retConversations.add(conversation);
            userIds.add(conversationList.get(i).getUserID());
        }
        // With no C2C conversations there is nothing to look up, so the listener is called at once
        // with an empty list.
        if (userIds.size() == 0) {
            listener.onSuccess(retConversations);
            return;
        }
        V2TIMManager.getInstance().getUsersInfo(userIds, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // Profiles are indexed by user id because the SDK result is matched by id, not by
                // position; a conversation without a returned profile keeps no gender or
                // truthVerify key.
                HashMap<String, V2TIMUserFullInfo> userInfoMap = new HashMap<>();
                for (int j = 0; j < v2TIMUserFullInfos.size(); j++) {
                    userInfoMap.put(v2TIMUserFullInfos.get(j).getUserID(), v2TIMUserFullInfos.get(j));
                }
                for (int k = 0; k < retConversations.size(); k++) {
                    V2TIMUserFullInfo userInfo = userInfoMap.get(retConversations.get(k).getString("userId"));
                    if (userInfo != null) {
                        retConversations.get(k).putInt("gender", userInfo.getGender());
                        // truthVerify is true only when the custom "Truth" field exists and parses
                        // to a non-zero integer; an empty or other value gives false.
                        byte[] truthVerifyByte = userInfo.getCustomInfo().get("Truth");
                        boolean truthVerify = false;
                        try {
                            truthVerify = truthVerifyByte != null && Integer.parseInt(new String(truthVerifyByte)) != 0;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        retConversations.get(k).putBoolean("truthVerify", truthVerify);
                    }
                }
                listener.onSuccess(retConversations);
            }

            @Override
            public void onError(int code, String desc) {
                // On lookup failure the conversations are still delivered, without profile fields.
                listener.onSuccess(retConversations);
            }
        });
    }

    /**
     * Fetches up to count C2C messages older than lastMsg, or the newest ones when lastMsg is
     * null, and returns them converted in SDK order.
     */
    private void getHistoryMessageList(String userId, V2TIMMessage lastMsg, int count, Callback callback) {
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(userId, count, lastMsg, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                WritableArray retMessages = Arguments.createArray();
                for (int i = 0; i < v2TIMMessages.size(); i++) {
                    retMessages.pushMap(convertMessage(v2TIMMessages.get(i)));
                }
                callback.invoke(0,"",retMessages);
            }

            @Override
            public void onError(int code, String desc) {
                callback.invoke(code, desc);
            }
        });
    }

    /**
     * Pages through conversations 100 at a time and appends converted C2C entries to one shared
     * array. It recurses with the SDK's next sequence until isFinished, so the callback fires
     * once, with everything or with the first error.
     */
    private void getAllConversationList(final long seq, final WritableArray retConversations, final Callback callback) {
        V2TIMManager.getConversationManager().getConversationList(seq, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(final V2TIMConversationResult v2TIMConversationResult) {
                convertConversationList(v2TIMConversationResult.getConversationList(), new ConvertConversationListListener() {
                    @Override
                    public void onSuccess(ArrayList<WritableMap> conversations) {
                        for (int i = 0; i < conversations.size(); i++){
                            retConversations.pushMap(conversations.get(i));
                        }
                        // The finished flag is read only after this page's conversion completes,
                        // which keeps the pages appended in order.
                        if (v2TIMConversationResult.isFinished()) {
                            callback.invoke(0,"",retConversations);
                        } else {
                            getAllConversationList(v2TIMConversationResult.getNextSeq(), retConversations, callback);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                callback.invoke(code, desc);
            }
        });
    }

    /**
     * Sums unread counts page by page, carrying the running total through the recursion; pages
     * with 5 and 3 unread return 8. Unlike the conversation list, every conversation type is
     * counted here, not only C2C.
     */
    private void getAllUnreadCount(final long seq, final int sum, final Callback callback) {
        V2TIMManager.getConversationManager().getConversationList(seq, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                int retSum = 0;
                for (int i = 0; i < v2TIMConversationResult.getConversationList().size(); i++) {
                    V2TIMConversation conversation = v2TIMConversationResult.getConversationList().get(i);
                    retSum += conversation.getUnreadCount();
                }
                if (v2TIMConversationResult.isFinished()) {
                    callback.invoke(0, "", sum + retSum);
                } else {
                    getAllUnreadCount(v2TIMConversationResult.getNextSeq(), sum + retSum, callback);
                }
            }

            @Override
            public void onError(int code, String desc) {
                callback.invoke(code, desc);
            }
        });
    }

    /**
     * The sound cache path is the cache directory of the message's user id plus "sound_" and the
     * sound's UUID; downloadSound and deleteMessage both rely on this single naming rule.
     */
    private String getSoundPath(V2TIMMessage message) {
        return getCacheDir(message.getUserID()) + File.separator + "sound_" + message.getSoundElem().getUUID();
    }

    /**
     * Builds the per-user cache path under the "txim" disk cache folder and creates it if absent,
     * so every path derived from it has an existing parent directory.
     */
    private String getCacheDir(String userId) {
        String dirPath = FileUtil.getDiskCachePath(getReactApplicationContext(), "txim") + File.separator + userId;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    private V2TIMOfflinePushInfo getOfflinePushInfo() {
        V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();
        // The ext "txim,1,<sender id>" is the format handleNotification parses on the receiving
        // device: tag, type 1 for a conversation jump, then the peer to open. It is empty after
        // the id if no login has succeeded yet.
        info.setExt(("txim,1,"+mUserId).getBytes());
        return info;
    }

}
