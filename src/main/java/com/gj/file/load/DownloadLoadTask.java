/*
 * Downloads a URL into a local file on a background AsyncTask and reports progress, success or
 * failure to a DownloadListener. loadTask only starts the task; downloadToStream clears and
 * reopens the target file, connects, streams the body in chunks of up to 4096 bytes and releases
 * the streams and connection in finally. The count argument is never read here and is passed back
 * unchanged with each onFailure.
 */
package com.gj.file.load;

import android.os.AsyncTask;

import com.gj.effect.util.EvtLog;
import com.gj.effect.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadLoadTask implements LoadTask {
    private static final String TAG = DownloadLoadTask.class.getSimpleName();

    @Override
    public void loadTask(final String uri, final String targetFilePath, final DownloadListener listener, final int count) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The expiration time returned by downloadToStream is discarded here.
                downloadToStream(uri, targetFilePath, listener, count);
                return null;
            }
        }.execute();
    }

    /**
     * 下载文件到目标路径，成功返回过期时间，失败返回 -1
     */
    private long downloadToStream(final String uri, final String targetFilePath, final DownloadListener listener, final int count) {
        // With no listener nothing is downloaded and -1 is returned.
        if (listener == null) {
            return -1;
        }

        // Reports 0 of 100 before connecting, so the caller sees the start even if a later step
        // fails.
        listener.onLoading(100, 0);

        BufferedInputStream in = null;
        FileOutputStream fos = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(uri);
            // The target is emptied and opened before the response code is known.
            FileUtil.delete(targetFilePath);
            FileUtil.createFiles(targetFilePath);
            fos = new FileOutputStream(targetFilePath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(100000);
            urlConnection.setReadTimeout(100000);
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                in = new BufferedInputStream(urlConnection.getInputStream());

                // getExpiration gives 0 without an Expires header, so 0 < now and the result
                // becomes now + 40000 ms.
                long expiration = urlConnection.getExpiration();
                if (expiration < System.currentTimeMillis()) {
                    expiration = System.currentTimeMillis() + 40000;
                }
                // This is -1 when the server sends no length, and onLoading then receives -1 as
                // the total.
                long fileLen = urlConnection.getContentLength();
                EvtLog.e(TAG, "downloadToStream -> fileLen ==> " + fileLen);
                byte[] bytes = new byte[4096];
                BufferedOutputStream out = new BufferedOutputStream(fos);
                int len = -1;
                long total = 0;
                while ((len = in.read(bytes)) != -1) {
                    out.write(bytes, 0, len);
                    total += len;
                    // Called after every read, with the running byte count as current.
                    listener.onLoading(fileLen, total);
                }
                // Flushing pushes buffered bytes into fos before success is reported; fos is
                // closed in finally.
                out.flush();
                listener.onSuccess(targetFilePath);
                return expiration;
            } else {
                EvtLog.e(TAG, "downloadToStream -> responseCode ==> " + responseCode);
                // Any status other than 200, including other 2xx codes, is reported as a failure.
                listener.onFailure(new IllegalStateException("response not http_ok"), uri, count);
            }
        } catch (Throwable e) {
            listener.onFailure(e, uri, count);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                    // A close error is also reported, so onFailure can follow an earlier
                    // onSuccess.
                    listener.onFailure(t, uri, count);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Reached on every failure path.
        return -1;
    }
}
