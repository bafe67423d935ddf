/*
 * Holds a room system message parsed from JSON: its text ("msg"), an optional color string
 * ("color") and a "showAlert" flag, with a getter and setter for each.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

// 系统消息
public class RoomSysMessageModel implements Serializable {
    @SerializedName("msg")
    private String mMsg;

    /**
     * When not null, this string is passed to Color.parseColor by RoomMsgListViewHolder, so it
     * must be a format that method accepts.
     */
    @SerializedName("color")
    private String mColor;

    @SerializedName("showAlert")
    private boolean mShowAlert;

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        this.mMsg = msg;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    public boolean isShowAlert() {
        return mShowAlert;
    }

    public void setShowAlert(boolean showAlert) {
        this.mShowAlert = showAlert;
    }
}
