/*
 * Identifies a kicked user through JSON keys "uid" and "nickname"; both fields have getters and no
 * setters.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

// 有用户被踢
public class RoomTiUserMessageModel implements Serializable {

    @SerializedName("uid")
    private int mUid;

    @SerializedName("nickname")
    private String mNickname;

    public int getUid() {
        return mUid;
    }

    public String getNickname() {
        return mNickname;
    }
}
