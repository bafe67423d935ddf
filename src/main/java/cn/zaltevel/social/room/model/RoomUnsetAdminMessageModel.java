/*
 * Gson-mapped payload naming the user whose admin role was removed, by uid and nickname, readable
 * through getters only.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

// 用户被取消管理员
public class RoomUnsetAdminMessageModel implements Serializable {

    @SerializedName("uid")
    private int mUid;

    @SerializedName("nickname")
    private String mNickname;

    public int getUid() {
        return mUid;
    }

    public String getNickname() {
        return mNickname;
    }
}
