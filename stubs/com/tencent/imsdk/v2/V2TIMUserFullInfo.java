// Stand-in for the Tencent IM SDK's V2TIMUserFullInfo: a user's profile, set by that user with V2TIMManager.setSelfInfo.
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;

public class V2TIMUserFullInfo {

    String userID;
    private String nickName = "";
    private String faceUrl = "";
    private int gender;
    private Map<String, byte[]> customInfo = new HashMap<>();

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(Map<String, byte[]> customInfo) {
        this.customInfo = customInfo;
    }
}
