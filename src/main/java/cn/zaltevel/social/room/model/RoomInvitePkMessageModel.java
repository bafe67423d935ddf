/*
 * Holds a pk invite message parsed by Gson: a user's uid, nickname, sex, avatar, onlineNum and
 * roomId, plus userId, time and videoMixParams. Those last three use the same JSON keys and types
 * as RoomAcceptPkMessageModel, so both messages carry a RoomPkVideoMixParamsModel.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomInvitePkMessageModel implements Serializable {

    @SerializedName("uid")
    private int mUid;
    @SerializedName("nickname")
    private String mNickname;
    /**
     * sex is a plain int; this class defines no meaning for its values, and a missing key reads as
     * 0.
     */
    @SerializedName("sex")
    private int mSex;
    @SerializedName("avatar")
    private String mAvatar;
    @SerializedName("onlineNum")
    private int mOnlineNum;
    /**
     * Two identifiers sit side by side here: uid and roomId are ints, while userId is a String,
     * like the userId in RoomEnterParamsModel and RoomAcceptPkMessageModel.
     */
    @SerializedName("roomId")
    private int mRoomId;
    @SerializedName("userId")
    private String mUserId;
    @SerializedName("time")
    private int mTime;
    @SerializedName("videoMixParams")
    private RoomPkVideoMixParamsModel mVideoMixParams;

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

    public int getOnlineNum() {
        return mOnlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        mOnlineNum = onlineNum;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int time) {
        mTime = time;
    }

    public RoomPkVideoMixParamsModel getVideoMixParams() {
        return mVideoMixParams;
    }

    public void setVideoMixParams(RoomPkVideoMixParamsModel videoMixParams) {
        mVideoMixParams = videoMixParams;
    }
}
