/*
 * Holds a single pullUrl string parsed by Gson; it is null when the JSON has no pullUrl key.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomPublishMessageModel implements Serializable {

    @SerializedName("pullUrl")
    private String mPullUrl;

    public String getPullUrl() {
        return mPullUrl;
    }

    public void setPullUrl(String pullUrl) {
        mPullUrl = pullUrl;
    }
}
