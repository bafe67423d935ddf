/*
 * Carries one chat message as Gson maps it from JSON: the sender's uid, nickname, level and
 * avatar, the text under msg, and the left and isDanmu values. The getters and setters only read
 * and write those fields.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomChatMessageModel implements Serializable {

    @SerializedName("uid")
    private int mUid;
    @SerializedName("nickname")
    private String mNickname;
    @SerializedName("level")
    private int mLevel;
    @SerializedName("avatar")
    private String mAvatar;
    @SerializedName("msg")
    private String mMsg;
    @SerializedName("left")
    private int mLeft;
    /**
     * Boxed Boolean, not boolean: when the JSON has no isDanmu key, the field and isDanmu() stay
     * null, and unboxing that result into a boolean throws NullPointerException.
     */
    @SerializedName("isDanmu")
    private Boolean mIsDanmu;

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public Boolean isDanmu() {
        return mIsDanmu;
    }

    public void setDanmu(Boolean danmu) {
        mIsDanmu = danmu;
    }

    public int getLeft() {
        return mLeft;
    }

    public void setLeft(int left) {
        mLeft = left;
    }
}
