// Stand-in for the Tencent IM SDK's V2TIMOfflinePushConfig: a push vendor's business id and token.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushConfig {

    private final long businessID;
    private final String token;

    public V2TIMOfflinePushConfig(long businessID, String token) {
        this.businessID = businessID;
        this.token = token;
    }

    public long getBusinessID() {
        return businessID;
    }

    public String getToken() {
        return token;
    }
}
