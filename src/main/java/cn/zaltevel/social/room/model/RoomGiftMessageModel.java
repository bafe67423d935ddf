/*
 * Holds one gift message as Gson parses it: the sender (uid, nickname, level, avatar), the gift
 * (giftId, name, image, effect), and the comboNum, cost and left values. RoomEffectGiftModel
 * copies the sender and gift values from it under its own names and leaves comboNum, cost and left
 * behind.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomGiftMessageModel implements Serializable {

    @SerializedName("uid")
    private int mUid;
    @SerializedName("nickname")
    private String mNickname;
    @SerializedName("level")
    private int mLevel;
    @SerializedName("name")
    private String mName;
    /**
     * Numeric fields like this one default to 0 when their key is absent, so callers cannot tell a
     * 0 apart from a missing key.
     */
    @SerializedName("comboNum")
    private int mComboNum;
    /**
     * Copied into RoomEffectGiftModel as its url; null when the JSON has no effect key.
     */
    @SerializedName("effect")
    private String mEffect;
    /**
     * Copied into RoomEffectGiftModel as headPic.
     */
    @SerializedName("avatar")
    private String mAvatar;
    @SerializedName("giftId")
    private int mGiftId;
    /**
     * Copied into RoomEffectGiftModel as giftPic.
     */
    @SerializedName("image")
    private String mImage;
    @SerializedName("cost")
    private int mCost;
    @SerializedName("left")
    private int mLeft;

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

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getComboNum() {
        return mComboNum;
    }

    public void setComboNum(int comboNum) {
        mComboNum = comboNum;
    }

    public String getEffect() {
        return mEffect;
    }

    public void setEffect(String effect) {
        mEffect = effect;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public int getGiftId() {
        return mGiftId;
    }

    public void setGiftId(int giftId) {
        mGiftId = giftId;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public int getCost() {
        return mCost;
    }

    public void setCost(int cost) {
        mCost = cost;
    }

    public int getLeft() {
        return mLeft;
    }

    public void setLeft(int left) {
        mLeft = left;
    }
}
