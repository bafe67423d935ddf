/*
 * Gson-mapped payload carrying the following user's uid, nickname and level, read from the JSON
 * keys of the same names. It has getters only.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

// 用户关注了主播
public class RoomFollowMessageModel implements Serializable {

    @SerializedName("uid")
    private int mUid;

    @SerializedName("nickname")
    private String mNickname;

    @SerializedName("level")
    private int mLevel;

    public int getUid() {
        return mUid;
    }

    public String getNickname() {
        return mNickname;
    }

    public int getLevel() {
        return mLevel;
    }
}
