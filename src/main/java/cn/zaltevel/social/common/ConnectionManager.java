/*
 * Keeps one app-wide WebSocket to the room server in static fields and relays traffic both ways.
 * connect opens the socket and starts a shared timer that sends a ping command every two minutes,
 * while each command method builds a {cmd, data} JSON frame and passes it to send. Incoming frames
 * are parsed by their cmd into room model objects and broadcast locally, room events under
 * ROOM_MESSAGE_BROADCAST_ACTION and PK events under ROOM_PK_MESSAGE_BROADCAST_ACTION, with the
 * model in the "model" extra. A close with any code but 1000, a failure or a refused send
 * schedules one reconnect two seconds later. When the new socket opens, it joins again the room
 * recorded by joinRoom, and disconnect ends that cycle.
 */
package cn.zaltevel.social.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.zaltevel.social.MainActivity;
import cn.zaltevel.social.room.model.RoomAcceptPkMessageModel;
import cn.zaltevel.social.room.model.RoomChatMessageModel;
import cn.zaltevel.social.room.model.RoomExitMessageModel;
import cn.zaltevel.social.room.model.RoomFollowMessageModel;
import cn.zaltevel.social.room.model.RoomGiftMessageModel;
import cn.zaltevel.social.room.model.RoomHeartMessageModel;
import cn.zaltevel.social.room.model.RoomInvitePkMessageModel;
import cn.zaltevel.social.room.model.RoomInvitePkStatusMessageModel;
import cn.zaltevel.social.room.model.RoomJoinMessageModel;
import cn.zaltevel.social.room.model.RoomPkResultMessageModel;
import cn.zaltevel.social.room.model.RoomPkStartMessageModel;
import cn.zaltevel.social.room.model.RoomPkUpdateScoreMessageModel;
import cn.zaltevel.social.room.model.RoomPublishMessageModel;
import cn.zaltevel.social.room.model.RoomRefusePkMessageModel;
import cn.zaltevel.social.room.model.RoomSetAdminMessageModel;
import cn.zaltevel.social.room.model.RoomStopPkMessageModel;
import cn.zaltevel.social.room.model.RoomSysMessageModel;
import cn.zaltevel.social.room.model.RoomTiModeratorMessageModel;
import cn.zaltevel.social.room.model.RoomTiUserMessageModel;
import cn.zaltevel.social.room.model.RoomUnpublishMessageModel;
import cn.zaltevel.social.room.model.RoomUnsetAdminMessageModel;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

public class ConnectionManager extends WebSocketListener {

    /**
     * Actions that room screens register for; each broadcast carries one Serializable model under
     * the extra "model".
     */
    public static String ROOM_MESSAGE_BROADCAST_ACTION = "ROOM_MESSAGE_BROADCAST_ACTION";
    public static String ROOM_PK_MESSAGE_BROADCAST_ACTION = "ROOM_PK_MESSAGE_BROADCAST_ACTION";
    private static OkHttpClient mClient;
    private static WebSocket mWebSocket;
    /**
     * Close code used for deliberate closes; onClosing treats a close with this code as intended
     * and does not reconnect.
     */
    private static int NORMAL_CLOSE_CODE = 1000;
    /**
     * Last URL passed to connect; null after disconnect, which tells a pending reconnect task to
     * give up.
     */
    private static String mUrl;
    /**
     * True while a reconnect task is scheduled, so several failures in a row produce only one
     * attempt.
     */
    private static boolean mReconnecting;
    private static TimerTask mReconnectTask;
    private static Timer mTimer;
    /**
     * Room to rejoin whenever a socket opens; 0 means none. Set by joinRoom and cleared by
     * exitRoom.
     */
    private static int mCurrentRoomUid;

    public static synchronized void connect(String url) {
        // A different URL replaces the current socket. The old one is nulled so its listener
        // callbacks no longer match mWebSocket, and the method falls through to open a new socket.
        if (mUrl != null && !mUrl.equals(url)) {
            if (mWebSocket != null) {
                mWebSocket.close(NORMAL_CLOSE_CODE, "url change");
                mWebSocket = null;
            }
        }
        mUrl = url;
        // Same URL with a live socket makes a repeated call a no-op. For example, connect(a) then
        // connect(a) opens one socket, while connect(a) then connect(b) closes the first and opens
        // a second.
        if (mWebSocket != null) {
            return;
        }

        // A fresh client is built for each new socket, with a 10-second connect timeout.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(mUrl).build();
        mWebSocket = mClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);

                // After a reconnect this puts the user back in the room they were in; on a first
                // connect with no room recorded, nothing is sent.
                if (mCurrentRoomUid > 0) {
                    joinRoom(mCurrentRoomUid);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);

                JSONObject jsonObject;
                try {
                    // A frame that is not JSON is shown to the user verbatim as an error banner.
                    jsonObject = new JSONObject(text);
                } catch (Exception e) {
                    showErrorMsg(text);
                    return;
                }

                try {
                    // A missing cmd or errCode throws JSONException, which the outer catch logs,
                    // and the frame is dropped.
                    String cmd = jsonObject.getString("cmd");
                    Gson gson = new Gson();
                    int errCode = jsonObject.getInt("errCode");
                    // A nonzero errCode shows errMsg and ends handling. Only onInvitePkStatus is
                    // still broadcast, so PK listeners receive its data alongside the error.
                    if (errCode != 0) {
                        showErrorMsg(jsonObject.getString("errMsg"));

                        if (cmd.equals("onInvitePkStatus")) {
                            RoomInvitePkStatusMessageModel model = gson.fromJson(jsonObject.get("data").toString(), RoomInvitePkStatusMessageModel.class);
                            LocalBroadcastManager.getInstance(AppManager.getCurrentActivity()).sendBroadcast(new Intent(ROOM_PK_MESSAGE_BROADCAST_ACTION).putExtra("model", model));
                        }
                        return;
                    }

                    Serializable model;
                    String broadcastAction;

                    // Each known cmd picks a model class for its data object and one of the two
                    // actions. The thirteen room commands go to room listeners, and the seven PK
                    // commands go to PK listeners.
                    if (cmd.equals("onJoinRoom")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomJoinMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onExitRoom")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomExitMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onSendMsg")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomChatMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onSendGift")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomGiftMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onPublish")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomPublishMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onUnpublish")) {
                        // The data field is not read for onUnpublish; an empty model is broadcast
                        // instead.
                        model = new RoomUnpublishMessageModel();
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onSystemMsg")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomSysMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onTiModerator")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomTiModeratorMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onSetAdmin")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomSetAdminMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onUnsetAdmin")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomUnsetAdminMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onSendHeart")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomHeartMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onFollowModerator")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomFollowMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onTiUser")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomTiUserMessageModel.class);
                        broadcastAction = ROOM_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onInvitePk")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomInvitePkMessageModel.class);
                        broadcastAction = ROOM_PK_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onRefusePk")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomRefusePkMessageModel.class);
                        broadcastAction = ROOM_PK_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onStopPk")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomStopPkMessageModel.class);
                        broadcastAction = ROOM_PK_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onAcceptPk")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomAcceptPkMessageModel.class);
                        broadcastAction = ROOM_PK_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onPkStart")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomPkStartMessageModel.class);
                        broadcastAction = ROOM_PK_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onPkResult")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomPkResultMessageModel.class);
                        broadcastAction = ROOM_PK_MESSAGE_BROADCAST_ACTION;
                    } else if (cmd.equals("onPkUpdateScore")) {
                        model = gson.fromJson(jsonObject.get("data").toString(), RoomPkUpdateScoreMessageModel.class);
                        broadcastAction = ROOM_PK_MESSAGE_BROADCAST_ACTION;
                    } else {
                        // Any other cmd is ignored without a broadcast.
                        return;
                    }

                    // The broadcast manager is looked up from whatever activity AppManager reports
                    // as current.
                    LocalBroadcastManager.getInstance(AppManager.getCurrentActivity()).sendBroadcast(new Intent(broadcastAction).putExtra("model", model));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                Log.d("websocket", "onClosing");

                // A close with code 1000 is taken as intended and is not retried.
                if (code == NORMAL_CLOSE_CODE) {
                    return;
                }

                // A socket already replaced or dropped by connect or disconnect must not trigger a
                // reconnect of its successor.
                if (webSocket != mWebSocket) {
                    return;
                }

                reconnect();
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                Log.d("websocket", "onClosed");
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                super.onFailure(webSocket, t, response);
                Log.d("websocket", "onFailure");
                // Uses the same stale-socket check as onClosing. Any failure of the current
                // socket, such as the 10-second connect timeout, schedules a retry, and a failed
                // retry schedules another, every 2 seconds until one succeeds or disconnect runs.
                if (webSocket != mWebSocket) {
                    return;
                }

                reconnect();
            }
        });

        // The timer is created once and also runs reconnect tasks. disconnect does not stop it,
        // and send discards pings made while no socket exists.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    JSONObject ping = new JSONObject();
                    try {
                        ping.put("cmd", "ping");
                    } catch (Exception e) {
                    }
                    send(ping.toString());
                }
            }, 120000, 120000);
        }
    }

    public static synchronized void disconnect() {
        if (mWebSocket == null) {
            return;
        }
        // Nulling mWebSocket before any callback arrives makes this socket stale, so its closing
        // and failure events are ignored.
        mWebSocket.close(NORMAL_CLOSE_CODE, "disconnect");
        mWebSocket = null;

        // A pending reconnect task is cancelled, so a later connect is not followed by a second
        // socket, and the next drop can schedule its own attempt.
        mUrl = null;
        if (mReconnectTask != null) {
            mReconnectTask.cancel();
        }
        mReconnecting = false;
    }

    private static synchronized void reconnect() {
        if (mReconnecting) {
            return;
        }

        mReconnecting = true;

        // Runs on the timer thread 2000 ms later, holding the same lock as connect and disconnect.
        mReconnectTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (ConnectionManager.class) {
                    // disconnect ran after this task was scheduled, so the attempt is abandoned.
                    if (mUrl == null) {
                        mReconnecting = false;
                        return;
                    }

                    // Clearing the dead socket lets connect pass its early return and open a new
                    // one on the same URL.
                    mWebSocket = null;
                    connect(mUrl);
                    mReconnecting = false;
                }
            }
        };
        // mTimer is non-null here. Every caller follows a connect, and this method's lock makes it
        // wait for any running connect, which creates the timer.
        mTimer.schedule(mReconnectTask, 2000);
    }

    /**
     * Records the room even if send drops the frame for lack of a socket, so the next onOpen joins
     * it.
     */
    public static void joinRoom(int uid) {
        JSONObject jsonObject = new JSONObject();
        // The empty catch only absorbs the checked JSONException that put declares; with literal
        // keys and these values, put has nothing to reject.
        try {
            jsonObject.put("cmd", "joinRoom");
            JSONObject data = new JSONObject();
            data.put("uid", uid);
            jsonObject.put("data", data);
        } catch (Exception e) {
        }
        send(jsonObject.toString());

        mCurrentRoomUid = uid;
    }

    public static void exitRoom(int uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "exitRoom");
            JSONObject data = new JSONObject();
            data.put("uid", uid);
            jsonObject.put("data", data);
        } catch (Exception e) {
        }
        send(jsonObject.toString());

        // Clearing the room means a later onOpen after a reconnect does not rejoin it.
        mCurrentRoomUid = 0;
    }

    /**
     * Both fields go into data as given; the text is not trimmed or checked for being empty.
     */
    public static void sendMessage(String message, boolean isDanmu) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "sendMsg");
            JSONObject data = new JSONObject();
            data.put("msg", message);
            data.put("isDanmu", isDanmu);
            jsonObject.put("data", data);
        } catch (Exception e) {
        }
        send(jsonObject.toString());
    }

    public static void sendGift(int giftId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "sendGift");
            JSONObject data = new JSONObject();
            data.put("giftId", giftId);
            jsonObject.put("data", data);
        } catch (Exception e) {
        }
        send(jsonObject.toString());
    }

    public static void sendHeart(boolean isFirst) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "sendHeart");
            JSONObject data = new JSONObject();
            data.put("isFirst", isFirst);
            jsonObject.put("data", data);
        } catch (Exception e) {
        }
        send(jsonObject.toString());
    }

    /**
     * Puts uid in data. refusePk, acceptPk, mixPkStreamSuccess, stopPk and pkAgain send an empty
     * data object.
     */
    public static void invitePk(int uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "invitePk");
            JSONObject data = new JSONObject();
            data.put("uid", uid);
            jsonObject.put("data", data);
        } catch (Exception e) {
        }
        send(jsonObject.toString());
    }

    public static void refusePk() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "refusePk");
            jsonObject.put("data", new JSONObject());
        } catch (Exception e) {
        }
        send(jsonObject.toString());
    }

    public static void acceptPk() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "acceptPk");
            jsonObject.put("data", new JSONObject());
        } catch (Exception e) {
        }
        send(jsonObject.toString());
    }

    public static void mixPkStreamSuccess() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "mixPkStreamSuccess");
            jsonObject.put("data", new JSONObject());
        } catch (Exception e) {
        }
        send(jsonObject.toString());
    }

    public static void stopPk() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "stopPk");
            jsonObject.put("data", new JSONObject());
        } catch (Exception e) {
        }
        send(jsonObject.toString());
    }

    public static void pkAgain() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "pkAgain");
            jsonObject.put("data", new JSONObject());
        } catch (Exception e) {
        }
        send(jsonObject.toString());
    }

    private static void send(String text) {
        // Frames sent before connect or after disconnect are dropped without notice.
        if (mWebSocket == null) {
            return;
        }

        // A false result means OkHttp did not queue the frame, typically because the socket is
        // closing or closed. The frame is lost and a new socket is scheduled.
        if (!mWebSocket.send(text)) {
            reconnect();
        }
    }

    private static void showErrorMsg(String msg) {
        // Errors appear only over MainActivity or a BaseActivity subclass; with any other current
        // activity, or none, the message is not shown.
        Activity currentActivity = AppManager.getCurrentActivity();
        if (currentActivity instanceof MainActivity) {
            ((MainActivity) currentActivity).showErrorTopTips(msg);
        } else if (currentActivity instanceof BaseActivity) {
            ((BaseActivity) currentActivity).showErrorTopTips(msg);
        }
    }
}
