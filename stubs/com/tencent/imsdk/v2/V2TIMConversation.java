// Stand-in for the Tencent IM SDK's V2TIMConversation: a user's C2C conversation with one peer, holding its messages (oldest first).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {

    public static final int V2TIM_C2C = 1;

    private final String userID;
    final List<V2TIMMessage> messages = new ArrayList<>();
    int unreadCount;
    long order;

    V2TIMConversation(String userID) {
        this.userID = userID;
    }

    /**
     * Always reports C2C, because this stub keeps no group conversations; the SDK also reports
     * group conversations, with V2TIM_GROUP.
     */
    public int getType() {
        return V2TIM_C2C;
    }

    public String getConversationID() {
        return "c2c_" + userID;
    }

    public String getUserID() {
        return userID;
    }

    public String getShowName() {
        String nickName = V2TIMManager.user(userID).getNickName();
        return nickName.isEmpty() ? userID : nickName;
    }

    public String getFaceUrl() {
        return V2TIMManager.user(userID).getFaceUrl();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    V2TIMMessage find(String msgID) {
        for (V2TIMMessage message : messages) {
            if (message.getMsgID().equals(msgID)) return message;
        }
        return null;
    }
}
