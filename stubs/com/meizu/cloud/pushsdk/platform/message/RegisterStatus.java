package com.meizu.cloud.pushsdk.platform.message;

/**
 * Stand-in for the Meizu (Flyme) push SDK's register result.
 */
public class RegisterStatus {

    private final String mPushId;

    public RegisterStatus(String pushId) {
        mPushId = pushId;
    }

    public String getPushId() {
        return mPushId;
    }
}
