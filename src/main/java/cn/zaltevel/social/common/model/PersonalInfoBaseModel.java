/*
 * Holds a user's profile as Gson maps it from JSON, each field bound to the key named in its
 * SerializedName annotation, with plain getters and setters. MyUserInfoModel extends it with one
 * more field. Keys absent from the JSON leave the int fields at 0 and the strings and the rank
 * list at null, so readers of the getters must allow for those values.
 */
package cn.zaltevel.social.common.model;

import cn.zaltevel.social.rank.model.RankModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PersonalInfoBaseModel {
    @SerializedName("uid")
    private int mUid;
    @SerializedName("nickname")
    private String mNickname;
    @SerializedName("level")
    private int mLevel;
    @SerializedName("sendCoin")
    private int mSendCoin;
    @SerializedName("headPic")
    private String mHeadPic;
    @SerializedName("sex")
    private int mSex;
    @SerializedName("city")
    private String mCity;
    @SerializedName("signature")
    private String mSignature;
    @SerializedName("fansNum")
    private int mFansNum;
    @SerializedName("followNum")
    private int mFollowNum;
    /**
     * Gson reads this field's declared generic type to build one RankModel for each entry of the
     * JSON array.
     */
    @SerializedName("rankList")
    private ArrayList<RankModel> mRankList;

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

    public int getSendCoin() {
        return mSendCoin;
    }

    public void setSendCoin(int sendCoin) {
        mSendCoin = sendCoin;
    }

    public String getHeadPic() {
        return mHeadPic;
    }

    public void setHeadPic(String headPic) {
        mHeadPic = headPic;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public int getFansNum() {
        return mFansNum;
    }

    public void setFansNum(int fansNum) {
        mFansNum = fansNum;
    }

    public int getFollowNum() {
        return mFollowNum;
    }

    public void setFollowNum(int followNum) {
        mFollowNum = followNum;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String signature) {
        mSignature = signature;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * model's list too.
     */
    public ArrayList<RankModel> getRankList() {
        return mRankList;
    }

    /**
     * Keeps the reference it is given; later changes the caller makes to that list show up here.
     */
    public void setRankList(ArrayList<RankModel> rankList) {
        mRankList = rankList;
    }
}
