package com.gj.file.load;

/**
 * Both ends of a transfer report through these callbacks; count is passed back as given.
 */
public interface DownloadListener {

    public void onFailure(Throwable t, final String uri, final int count);

    /**
     * Called with the content length first (-1 if unknown), then bytes read.
     */
    public void onLoading(long total, long current);

    public void onSuccess(final String targetFilePath);
}
