/*
 * Contract for fetching a URL into a target file, reporting to a listener.
 */
package com.gj.file.load;

public interface LoadTask {
    public void loadTask(final String url, final String targetFilePath, final DownloadListener listener, final int count);
}
