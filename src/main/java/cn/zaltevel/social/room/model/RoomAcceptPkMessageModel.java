/*
 * Holds a pk accept message that Gson fills from the JSON keys userId, time and videoMixParams.
 * The nested videoMixParams object becomes a RoomPkVideoMixParamsModel, and a missing key leaves
 * its field null or 0.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomAcceptPkMessageModel implements Serializable {

    @SerializedName("userId")
    private String mUserId;
    /**
     * Plain int with no unit set here; it reads 0 when the key is absent.
     */
    @SerializedName("time")
    private int mTime;
    @SerializedName("videoMixParams")
    private RoomPkVideoMixParamsModel mVideoMixParams;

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
