/*
 * Holds the values for entering a room, which Gson fills from the keys sdkAppId, userId, roomId,
 * streamId and userSign and which are read back through getters. As a Serializable, it can be
 * written with Java object serialization.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomEnterParamsModel implements Serializable {

    @SerializedName("sdkAppId")
    private String mSdkAppId;
    @SerializedName("userId")
    private String mUserId;
    /**
     * roomId is an int while userId and streamId are strings, so a missing roomId reads back as 0
     * and missing string keys as null.
     */
    @SerializedName("roomId")
    private int mRoomId;
    @SerializedName("streamId")
    private String mStreamId;
    @SerializedName("userSign")
    private String mUserSign;

    public String getSdkAppId() {
        return mSdkAppId;
    }

    public void setSdkAppId(String sdkAppId) {
        mSdkAppId = sdkAppId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    public String getStreamId() {
        return mStreamId;
    }

    public void setStreamId(String streamId) {
        mStreamId = streamId;
    }

    public String getUserSign() {
        return mUserSign;
    }

    public void setUserSign(String userSign) {
        mUserSign = userSign;
    }
}
