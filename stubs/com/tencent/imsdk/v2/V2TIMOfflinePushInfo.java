// Stand-in for the Tencent IM SDK's V2TIMOfflinePushInfo: kept on the sent message (no offline push is sent here).
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {

    private String desc;
    private byte[] ext;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }
}
