// Stand-in for the Tencent IM SDK's V2TIMSoundElem: downloadSound copies the file the sound was created from.
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class V2TIMSoundElem extends V2TIMElem {

    private final String path;
    private final int duration;
    private final String uuid = UUID.randomUUID().toString();

    V2TIMSoundElem(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getDataSize() {
        return (int) new File(path).length();
    }

    public int getDuration() {
        return duration;
    }

    public String getUUID() {
        return uuid;
    }

    public void downloadSound(String path, V2TIMDownloadCallback callback) {
        try {
            Files.copy(new File(this.path).toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
            long size = new File(path).length();
            V2TIMManager.post(() -> {
                // Progress is reported only once, with current and total both set to the copied
                // size; the SDK reports progress as the download goes.
                callback.onProgress(new V2ProgressInfo(size, size));
                callback.onSuccess();
            });
        } catch (IOException e) {
            V2TIMManager.post(() -> callback.onError(V2TIMManager.ERR_IO_OPERATION_FAILED, e.toString()));
        }
    }
}
