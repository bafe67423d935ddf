/*
 * Holds one room user's profile as parsed from JSON. Each field is bound to its JSON key by
 * @SerializedName and has a plain getter and setter. Unlike the room message models, it does not
 * implement Serializable. It has no constructor of its own, so Gson leaves any field missing from
 * the JSON at its Java default: 0, null or false.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

public class RoomUserInfoModel {
    /**
     * Stays 0 when the JSON has no "uid" key, so 0 cannot be told apart from a missing id.
     */
    @SerializedName("uid")
    private int mUid;

    @SerializedName("avatar")
    private String mAvatar;

    /**
     * A second avatar string kept apart from mAvatar; each is returned as it was received.
     */
    @SerializedName("smallAvatar")
    private String mSmallAvatar;

    @SerializedName("nickname")
    private String mNickname;

    /**
     * Kept as a raw int code; this class does not interpret it.
     */
    @SerializedName("sex")
    private int mSex;

    @SerializedName("level")
    private int mLevel;

    @SerializedName("city")
    private String mCity;

    @SerializedName("sign")
    private String mSign;

    @SerializedName("followNum")
    private int mFollowNum;

    @SerializedName("fansNum")
    private int mFansNum;

    /**
     * The diamond totals are plain ints that are stored and returned unchanged, with no checks or
     * conversion.
     */
    @SerializedName("sendDiamond")
    private int mSendDiamond;

    @SerializedName("receiveDiamond")
    private int mReceiveDiamond;

    @SerializedName("followed")
    private boolean mFollowed;

    /**
     * Bound to the JSON key "isAdmin", while its accessors are named isAdmin and setAdmin.
     */
    @SerializedName("isAdmin")
    private boolean mIsAdmin;

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        this.mAvatar = avatar;
    }

    public String getSmallAvatar() {
        return mSmallAvatar;
    }

    public void setSmallAvatar(String smallAvatar) {
        this.mSmallAvatar = smallAvatar;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        this.mSex = sex;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getSign() {
        return mSign;
    }

    public void setSign(String sign) {
        this.mSign = sign;
    }

    public int getFollowNum() {
        return mFollowNum;
    }

    public void setFollowNum(int followNum) {
        this.mFollowNum = followNum;
    }

    public int getFansNum() {
        return mFansNum;
    }

    public void setFansNum(int fansNum) {
        this.mFansNum = fansNum;
    }

    public int getSendDiamond() {
        return mSendDiamond;
    }

    public void setSendDiamond(int sendDiamond) {
        this.mSendDiamond = sendDiamond;
    }

    public int getReceiveDiamond() {
        return mReceiveDiamond;
    }

    public void setReceiveDiamond(int receiveDiamond) {
        this.mReceiveDiamond = receiveDiamond;
    }

    public boolean isFollowed() {
        return mFollowed;
    }

    public void setFollowed(boolean followed) {
        this.mFollowed = followed;
    }

    public boolean isAdmin() {
        return mIsAdmin;
    }

    public void setAdmin(boolean admin) {
        this.mIsAdmin = admin;
    }
}
