/*
 * Plain holders for TRTC settings; unlike the SDK's classes, whose constructors set defaults,
 * every field here starts at zero or null.
 */
package com.tencent.trtc;

import java.util.ArrayList;

/**
 * Stand-in for the Tencent LiteAV SDK's TRTC parameter types: the fields the app sets.
 */
public class TRTCCloudDef {

    public static class TRTCParams {
        public int sdkAppId;
        public int roomId;
        public String userId;
        public String streamId;
        public String userSig;
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoFps;
        public int videoResolutionMode;
    }

    public static class TRTCMixUser {
        public String userId;
        public String roomId;
        public int zOrder;
        public int x;
        public int y;
        public int width;
        public int height;
    }

    public static class TRTCTranscodingConfig {
        public int mode;
        public String streamId;
        public int videoWidth;
        public int videoHeight;
        public int videoBitrate;
        public int videoFramerate;
        public int videoGOP;
        public int audioSampleRate;
        public int audioBitrate;
        public int audioChannels;
        public ArrayList<TRTCMixUser> mixUsers;
    }
}
