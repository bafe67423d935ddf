/*
 * Holds a pk start message from Gson: pkId, time and pullUrl, plus the pkUid, pkAvatar, pkNickname
 * and pkCity values. RoomInfoModel reads pkId, pkUid, pkAvatar, pkNickname and pkCity under the
 * same keys. In RoomInfoModel, the pullUrl key is a separate field from pkPullUrl.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomPkStartMessageModel implements Serializable {

    @SerializedName("pkId")
    private int mPkId;
    /**
     * An int that reads 0 when the key is missing. RoomAcceptPkMessageModel and
     * RoomInvitePkMessageModel also have an int time key.
     */
    @SerializedName("time")
    private int mTime;
    /**
     * Same JSON key as the pullUrl of RoomInfoModel and of RoomPublishMessageModel.
     */
    @SerializedName("pullUrl")
    private String mPullUrl;
    @SerializedName("pkUid")
    private int mPkUid;
    @SerializedName("pkAvatar")
    private String mPkAvatar;
    @SerializedName("pkNickname")
    private String mPkNickname;
    @SerializedName("pkCity")
    private String mPkCity;

    public int getPkId() {
        return mPkId;
    }

    public void setPkId(int pkId) {
        mPkId = pkId;
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int time) {
        mTime = time;
    }

    public String getPullUrl() {
        return mPullUrl;
    }

    public void setPullUrl(String pullUrl) {
        mPullUrl = pullUrl;
    }

    public int getPkUid() {
        return mPkUid;
    }

    public void setPkUid(int pkUid) {
        mPkUid = pkUid;
    }

    public String getPkAvatar() {
        return mPkAvatar;
    }

    public void setPkAvatar(String pkAvatar) {
        mPkAvatar = pkAvatar;
    }

    public String getPkNickname() {
        return mPkNickname;
    }

    public void setPkNickname(String pkNickname) {
        mPkNickname = pkNickname;
    }

    public String getPkCity() {
        return mPkCity;
    }

    public void setPkCity(String pkCity) {
        mPkCity = pkCity;
    }
}
