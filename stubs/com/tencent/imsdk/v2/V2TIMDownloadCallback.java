// Stand-in for the Tencent IM SDK's V2TIMDownloadCallback (see V2TIMManager).
package com.tencent.imsdk.v2;

public interface V2TIMDownloadCallback {
    void onProgress(V2TIMElem.V2ProgressInfo progressInfo);

    void onError(int code, String desc);

    void onSuccess();
}
