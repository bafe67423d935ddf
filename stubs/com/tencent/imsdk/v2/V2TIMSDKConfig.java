// Stand-in for the Tencent IM SDK's V2TIMSDKConfig: nothing is logged, so the level is not kept.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    public void setLogLevel(int logLevel) {
    }
}
