/*
 * One user row in a list, filled by Gson from the JSON keys uid, nickname, sex, avatar, level,
 * isPlaying and signature, and bound to a row's views by UserListItemViewHolder.
 */
package cn.zaltevel.social.common.model;

import com.google.gson.annotations.SerializedName;

public class UserListItemModel {
    @SerializedName("uid")
    private int mUid;
    @SerializedName("nickname")
    private String mNickname;
    /**
     * UserListItemViewHolder shows the male icon only when this is 1, and the female icon for any
     * other value, including the default 0 when the key is missing.
     */
    @SerializedName("sex")
    private int mSex;
    @SerializedName("avatar")
    private String mAvatar;
    /**
     * Passed to LevelView, which caps it at 29 and draws it plus one, so 4 shows as "5".
     */
    @SerializedName("level")
    private int mLevel;
    /**
     * Decides whether the holder shows or hides the is_playing view; it stays false when the key
     * is absent.
     */
    @SerializedName("isPlaying")
    private boolean mIsPlaying;
    @SerializedName("signature")
    private String mSignature;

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

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setPlaying(boolean playing) {
        mIsPlaying = playing;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }
}
