// Stand-in for the Tencent IM SDK's V2TIMConversationManager: every user's conversations, newest first in pages from nextSeq 0.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMConversationManager {

    static final V2TIMConversationManager sInstance = new V2TIMConversationManager();
    private final Map<String, Map<String, V2TIMConversation>> mConversations = new HashMap<>();
    private V2TIMConversationListener mListener;

    public void setConversationListener(V2TIMConversationListener listener) {
        mListener = listener;
    }

    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        String me = V2TIMManager.getInstance().mUserId;
        if (me == null) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        List<V2TIMConversation> all = new ArrayList<>(conversations(me).values());
        all.sort((a, b) -> Long.compare(b.order, a.order));
        // Here nextSeq is a plain index into the list sorted newest first, where the SDK hands out
        // an opaque cursor. For example, with 5 conversations, nextSeq 0 and count 3 give indices
        // 0 to 2 with nextSeq 3, not finished; a later call from 3 gives 3 and 4, finished.
        int from = (int) Math.min(nextSeq, all.size());
        int to = Math.min(all.size(), from + count);
        V2TIMConversationResult result = new V2TIMConversationResult(new ArrayList<>(all.subList(from, to)), to, to == all.size());
        V2TIMManager.post(() -> callback.onSuccess(result));
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        String me = V2TIMManager.getInstance().mUserId;
        if (me == null) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        conversations(me).remove(conversationID.replaceFirst("^c2c_", ""));
        V2TIMManager.post(callback::onSuccess);
    }

    Map<String, V2TIMConversation> conversations(String owner) {
        return mConversations.computeIfAbsent(owner, k -> new HashMap<>());
    }

    void add(String owner, String peer, V2TIMMessage message, boolean unread) {
        V2TIMConversation conversation = conversations(owner).get(peer);
        boolean isNew = conversation == null;
        if (isNew) {
            conversation = new V2TIMConversation(peer);
            conversations(owner).put(peer, conversation);
        }
        conversation.messages.add(message);
        conversation.order = message.getSeq();
        if (unread) conversation.unreadCount++;
        changed(owner, conversation, isNew);
    }

    void changed(String owner, V2TIMConversation conversation, boolean isNew) {
        List<V2TIMConversation> list = Collections.singletonList(conversation);
        V2TIMManager.deliver(owner, () -> {
            if (mListener == null) return;
            if (isNew) {
                mListener.onNewConversation(list);
            } else {
                mListener.onConversationChanged(list);
            }
        });
    }
}
