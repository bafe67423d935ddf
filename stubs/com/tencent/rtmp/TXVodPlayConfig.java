package com.tencent.rtmp;

/**
 * Stand-in for the Tencent LiteAV SDK's VOD player config: keeps the values set in public fields.
 */
public class TXVodPlayConfig {

    public String cacheFolderPath;
    public int maxCacheItems;

    public void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public void setMaxCacheItems(int maxCacheItems) {
        this.maxCacheItems = maxCacheItems;
    }
}
