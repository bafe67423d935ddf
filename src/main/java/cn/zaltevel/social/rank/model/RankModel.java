/*
 * One entry of a ranking list, filled by Gson from the JSON keys named in the annotations, plus a
 * rank that RankFragment sets from the row position rather than from the response.
 */
package cn.zaltevel.social.rank.model;

import com.google.gson.annotations.SerializedName;

public class RankModel {
    @SerializedName("uid")
    private int mUid;
    @SerializedName("nickname")
    private String mNickname;
    /**
     * 1 selects the male icon in the view holders; any other value, including 0, selects the
     * female icon.
     */
    @SerializedName("sex")
    private int mSex;
    @SerializedName("avatar")
    private String mAvatar;
    @SerializedName("level")
    private int mLevel;
    /**
     * Shown in the "贡献…票票" text, with the number alone colored.
     */
    @SerializedName("diamond")
    private int mDiamond;
    /**
     * Zero-based: 0 is first place, 1 second, 2 third.
     */
    private int mRank;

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

    public int getDiamond() {
        return mDiamond;
    }

    public void setDiamond(int diamond) {
        mDiamond = diamond;
    }

    public int getRank() {
        return mRank;
    }

    public void setRank(int rank) {
        mRank = rank;
    }
}
