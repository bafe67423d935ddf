/*
 * Holds a heart message whose uid, nickname, level and isFirst values Gson maps from JSON, plus an
 * isLocal flag with its own getter and setter.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomHeartMessageModel implements Serializable {

    @SerializedName("uid")
    private int mUid;
    @SerializedName("nickname")
    private String mNickname;
    @SerializedName("level")
    private int mLevel;
    @SerializedName("isFirst")
    private boolean mIsFirst;

    private boolean isLocal;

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

    public boolean isFirst() {
        return mIsFirst;
    }

    public void setFirst(boolean first) {
        mIsFirst = first;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * Returns 0 whatever the state of the object.
     */
    public int describeContents() {
        return 0;
    }
}
