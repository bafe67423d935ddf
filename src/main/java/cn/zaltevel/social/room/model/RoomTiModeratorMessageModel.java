/*
 * Carries the text, from JSON key "msg", shown when this user is kicked; it is read-only.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

// 自己被踢
public class RoomTiModeratorMessageModel implements Serializable {
    @SerializedName("msg")
    private String mMsg;

    public String getMsg() {
        return mMsg;
    }
}
