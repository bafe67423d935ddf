// Small working replacement for the Tencent IM SDK (its server can't be had and its native core doesn't
// load here): keeps every user's C2C state in this process. Each V2TIMManager is one device; getInstance()
// is this app's, and its listeners hear the events of the user logged in on it. Events for a user who is
// not logged in on it wait until that user logs in on it. A caller playing the other side logs in as the
// other user, sends, and logs back in. Another device (new V2TIMManager()) logging in as the same user
// kicks this one (onKickedOffline); expireUserSig(userID) ends a login as the server does when the sig
// runs out (onUserSigExpired). Callbacks and listener events come through the main looper.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMManager {

    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_IO_OPERATION_FAILED = 6022;

    private static final V2TIMManager sInstance = new V2TIMManager();
    private static final Map<String, V2TIMUserFullInfo> sUsers = new HashMap<>();
    private static final Map<String, V2TIMManager> sLogins = new HashMap<>();
    private static final Map<String, List<Runnable>> sPending = new HashMap<>();

    String mUserId;
    private V2TIMSDKListener mSDKListener;

    public static V2TIMManager getInstance() {
        return sInstance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return V2TIMMessageManager.sInstance;
    }

    public static V2TIMConversationManager getConversationManager() {
        return V2TIMConversationManager.sInstance;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return V2TIMOfflinePushManager.sInstance;
    }

    public void initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        // A started app holds no login and no message listeners yet.
        logout(null);
        getMessageManager().mListeners.clear();
        mSDKListener = listener;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        sLogins.remove(mUserId);
        V2TIMManager other = sLogins.get(userID);
        if (other != null) {
            other.drop(true);
        }
        sLogins.put(userID, this);
        mUserId = userID;
        user(userID);
        post(callback::onSuccess);
        List<Runnable> pending = this == sInstance ? sPending.remove(userID) : null;
        if (pending != null) {
            for (Runnable event : pending) post(event);
        }
    }

    public void logout(V2TIMCallback callback) {
        sLogins.remove(mUserId);
        mUserId = null;
        if (callback != null) post(callback::onSuccess);
    }

    public int getLoginStatus() {
        return mUserId != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (mUserId == null) {
            post(() -> callback.onError(ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        List<V2TIMUserFullInfo> infos = new ArrayList<>();
        for (String userID : userIDList) {
            if (sUsers.containsKey(userID)) infos.add(sUsers.get(userID));
        }
        post(() -> callback.onSuccess(infos));
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (mUserId == null) {
            post(() -> callback.onError(ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        info.userID = mUserId;
        sUsers.put(mUserId, info);
        post(callback::onSuccess);
    }

    public static void expireUserSig(String userID) {
        V2TIMManager device = sLogins.get(userID);
        if (device != null) {
            device.drop(false);
        }
    }

    private void drop(boolean kicked) {
        logout(null);
        V2TIMSDKListener listener = mSDKListener;
        if (listener != null) {
            post(kicked ? listener::onKickedOffline : listener::onUserSigExpired);
        }
    }

    static V2TIMUserFullInfo user(String userID) {
        V2TIMUserFullInfo info = sUsers.get(userID);
        if (info == null) {
            info = new V2TIMUserFullInfo();
            info.userID = userID;
            sUsers.put(userID, info);
        }
        return info;
    }

    static void deliver(String userID, Runnable event) {
        if (userID.equals(sInstance.mUserId)) {
            post(event);
        } else {
            sPending.computeIfAbsent(userID, k -> new ArrayList<>()).add(event);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
