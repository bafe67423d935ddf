// Stand-in for the Tencent IM SDK's V2TIMMessageManager: a sent C2C message is stored in both users' conversations.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessageManager {

    static final V2TIMMessageManager sInstance = new V2TIMMessageManager();
    final List<V2TIMAdvancedMsgListener> mListeners = new ArrayList<>();
    private long mLastSeq;

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        mListeners.add(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, new V2TIMTextElem(text));
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, new V2TIMImageElem(imagePath));
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, new V2TIMSoundElem(soundPath, duration));
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, new V2TIMCustomElem(data));
    }

    public void sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                            V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        // groupID, priority and onlineUserOnly are ignored, and onProgress is never called: the
        // message always goes one-to-one to receiver and is stored. The SDK would send to the
        // group, or would not store an online-only message.
        String me = V2TIMManager.getInstance().mUserId;
        if (me == null) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        V2TIMUserFullInfo info = V2TIMManager.user(me);
        V2TIMManager.user(receiver);
        message.seq = ++mLastSeq;
        message.msgID = me + "-" + message.seq;
        message.timestamp = System.currentTimeMillis() / 1000;
        message.sender = me;
        message.nickName = info.getNickName();
        message.faceUrl = info.getFaceUrl();
        message.userID = receiver;
        message.self = true;
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        message.offlinePushInfo = offlinePushInfo;
        V2TIMMessage received = message.copyFor(me);
        V2TIMConversationManager.sInstance.add(me, receiver, message, false);
        V2TIMConversationManager.sInstance.add(receiver, me, received, true);
        V2TIMManager.deliver(receiver, () -> {
            for (V2TIMAdvancedMsgListener listener : mListeners) listener.onRecvNewMessage(received);
        });
        V2TIMManager.post(() -> callback.onSuccess(message));
    }

    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = V2TIMManager.getInstance().mUserId;
        if (me == null) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        List<V2TIMMessage> found = new ArrayList<>();
        for (V2TIMConversation conversation : V2TIMConversationManager.sInstance.conversations(me).values()) {
            for (String msgID : messageIDList) {
                V2TIMMessage message = conversation.find(msgID);
                if (message != null) found.add(message);
            }
        }
        V2TIMManager.post(() -> callback.onSuccess(found));
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = V2TIMManager.getInstance().mUserId;
        if (me == null) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        // Newest first, from just before lastMsg (or the newest message) backwards.
        List<V2TIMMessage> page = new ArrayList<>();
        V2TIMConversation conversation = V2TIMConversationManager.sInstance.conversations(me).get(userID);
        if (conversation != null) {
            // indexOf matches by identity, because V2TIMMessage keeps Object.equals, so lastMsg
            // must be an object from this store. Any other object gives -1 and an empty page,
            // where the SDK would page back from that message.
            int end = lastMsg == null ? conversation.messages.size() : conversation.messages.indexOf(lastMsg);
            for (int i = end - 1; i >= 0 && page.size() < count; i--) page.add(conversation.messages.get(i));
        }
        V2TIMManager.post(() -> callback.onSuccess(page));
    }

    public void revokeMessage(V2TIMMessage msg, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().mUserId;
        if (me == null) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        V2TIMMessage mine = find(me, msg.getUserID(), msg.getMsgID());
        // Any of the user's own messages can be revoked at any age, where the SDK refuses messages
        // older than its revoke time limit.
        if (mine == null || !mine.isSelf()) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no message of mine with this id"));
            return;
        }
        mine.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
        V2TIMMessage theirs = find(msg.getUserID(), me, msg.getMsgID());
        if (theirs != null) {
            theirs.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
            V2TIMManager.deliver(msg.getUserID(), () -> {
                for (V2TIMAdvancedMsgListener listener : mListeners) listener.onRecvMessageRevoked(msg.getMsgID());
            });
        }
        V2TIMManager.post(callback::onSuccess);
    }

    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().mUserId;
        if (me == null) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        for (V2TIMMessage message : messages) {
            V2TIMMessage mine = find(me, message.getUserID(), message.getMsgID());
            if (mine == null) {
                V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "message not found"));
                return;
            }
            V2TIMConversation conversation = V2TIMConversationManager.sInstance.conversations(me).get(message.getUserID());
            conversation.messages.remove(mine);
            V2TIMConversationManager.sInstance.changed(me, conversation, false);
        }
        V2TIMManager.post(callback::onSuccess);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().mUserId;
        if (me == null) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        V2TIMConversation conversation = V2TIMConversationManager.sInstance.conversations(me).get(userID);
        if (conversation != null && conversation.unreadCount > 0) {
            conversation.unreadCount = 0;
            V2TIMConversationManager.sInstance.changed(me, conversation, false);
        }
        V2TIMManager.post(callback::onSuccess);
    }

    private static V2TIMMessage find(String owner, String peer, String msgID) {
        V2TIMConversation conversation = V2TIMConversationManager.sInstance.conversations(owner).get(peer);
        return conversation == null ? null : conversation.find(msgID);
    }
}
