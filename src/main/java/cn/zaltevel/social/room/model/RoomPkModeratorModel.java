/*
 * Gson-mapped row holding uid, nickname, sex, avatar and onlineNum, read from the matching JSON
 * keys. Unlike the room message models, it does not implement Serializable.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

// 可邀请pk的主播
public class RoomPkModeratorModel {

    @SerializedName("uid")
    private int mUid;

    @SerializedName("nickname")
    private String mNickname;

    @SerializedName("sex")
    private int mSex;

    @SerializedName("avatar")
    private String mAvatar;

    @SerializedName("onlineNum")
    private int mOnlineNum;

    public int getUid() {
        return mUid;
    }

    public String getNickname() {
        return mNickname;
    }

    public int getSex() {
        return mSex;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public int getOnlineNum() {
        return mOnlineNum;
    }
}
