/*
 * Adds to the shared profile fields a diamond count that Gson fills from the JSON key "diamond".
 */
package cn.zaltevel.social.common.model;

import com.google.gson.annotations.SerializedName;

public class MyUserInfoModel extends PersonalInfoBaseModel{

    @SerializedName("diamond")
    private int mDiamond;

    public int getDiamond() {
        return mDiamond;
    }

    public void setDiamond(int diamond) {
        mDiamond = diamond;
    }
}
