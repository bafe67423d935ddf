/*
 * Fetches an effect config file by URL and turns it into an EffectConfig for a listener. One
 * process-wide instance keeps a disk cache under an "effect" directory and a replaceable LoadTask.
 * A cached file is passed straight to parsing; otherwise the task downloads to a ".tmp" path
 * beside the cache file. On success the temp suffix is removed by renaming and EffectParseTask
 * parses the file. On failure the cache file is deleted and download runs again with a higher
 * attempt count.
 */
package com.gj.effect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gj.effect.util.EvtLog;
import com.gj.file.load.DiskCache;
import com.gj.file.load.DownloadListener;
import com.gj.file.load.DownloadLoadTask;
import com.gj.file.load.FileCache;
import com.gj.file.load.ISkottieInterceptor;
import com.gj.file.load.LoadTask;

import java.io.File;

public class EffectLoader {
    private static String TAG = EffectLoader.class.getSimpleName();
    private static String EFFECT_CACHE_FILE_DIR = "effect";
    private static String EFFECT_TEMP_FILE_SUFFIX = ".tmp";
    private static EffectLoader mInstance;
    private Context mContext;
    private FileCache mEffectCache;
    private static final int RE_COUNT = 3;
    private LoadTask mLoadTask;
    private ISkottieInterceptor mSkottieInterceptor;

    private EffectLoader(Context context) {
        mContext = context;
        mEffectCache = new DiskCache(mContext, EFFECT_CACHE_FILE_DIR);
        mLoadTask = new DownloadLoadTask();
    }

    public static EffectLoader getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EffectLoader.class) {
                if (mInstance == null) {
                    // Only the application context is stored, so the singleton does not hold an
                    // Activity; any context passed to later calls is ignored.
                    mInstance = new EffectLoader(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces the downloader for later loads and returns this, so it can be chained with
     * skottieInterceptor.
     */
    public EffectLoader loadTask(LoadTask loadTask) {
        mLoadTask = loadTask;
        return this;
    }

    public EffectLoader skottieInterceptor(ISkottieInterceptor interceptor) {
        mSkottieInterceptor = interceptor;
        return this;
    }

    /**
     * count is the attempt number; it goes to the load task and comes back through onFailure,
     * which uses it to stop retrying.
     */
    private void download(String url, DownloadListener listener, int count) {
        File file = mEffectCache.get(url);
        if (file.exists()) {
            listener.onSuccess(file.getAbsolutePath());
            Log.i(TAG, "动效资源已有缓存");
            return;
        }
        // Downloads are written to the cache path plus ".tmp", so a partial file never passes the
        // exists() check above as a cache hit.
        String path = file.getAbsolutePath() + EFFECT_TEMP_FILE_SUFFIX;
        mLoadTask.loadTask(url, path, listener, count);
    }

    public void loadConfig(String url, final OnEffectConfigListener listener) {
        loadConfig(url, null, listener);
    }

    public void loadConfig(String url, final String type, final OnEffectConfigListener listener) {
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onLoading(long total, long current) {
                EvtLog.e(TAG, "onLoading ---- current : " + current);
            }

            @Override
            public void onSuccess(String targetFilePath) {
                EvtLog.e(TAG, "onSuccess ---- targetFilePath : " + targetFilePath);
                // A cache hit passes the final path, so only a fresh download ends in ".tmp" and
                // needs renaming; for example, "x.tmp" becomes "x".
                if (targetFilePath.endsWith(EFFECT_TEMP_FILE_SUFFIX)) {
                    File file = new File(targetFilePath);
                    File newFile = new File(targetFilePath.replace(EFFECT_TEMP_FILE_SUFFIX, ""));

                    file.renameTo(newFile);
                    targetFilePath = newFile.getAbsolutePath();
                }
                // Parsing runs off the main thread, and its result goes to the caller's listener.
                new EffectParseTask(mContext, listener, type, mSkottieInterceptor).execute(targetFilePath);
            }

            @Override
            public void onFailure(Throwable throwable, String url, int count) {
                File file = mEffectCache.get(url);
                if (file.exists()) {
                    file.delete();
                }

                EvtLog.e(TAG, "onFailure ---- count : " + count);
                // Attempts 1 to 3 run. After the third failure the caller gets null instead of a
                // config, on the main thread like a loaded config.
                if (count >= RE_COUNT) {
                    new Handler(Looper.getMainLooper()).post(() -> listener.onLoadComplete(null));
                    return;
                }
                // This same listener object is reused, so a retry keeps the caller's type and
                // listener.
                download(url, this, count + 1);
            }
        };

        // Attempts are numbered from 1.
        download(url,downloadListener,1);
    }
}
