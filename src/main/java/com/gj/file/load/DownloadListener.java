package com.gj.file.load;

/**
 * Both ends of a transfer report through these callbacks; loadSec is passed back as given.
 */
public interface DownloadListener {

    public void onFailure(Throwable t, final String uri, final int loadSec);

    /**
     * Called with the content length first (-1 if unknown), then bytes read.
     */
    public void onLoading(long currentTime, long totalTime);

    public void onSuccess(final String targetFilePath);
}
