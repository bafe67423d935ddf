/*
 * Parses a downloaded effect file into an EffectConfig on a background thread and passes the
 * result to a listener on the main thread. A parse exception yields null. If the config has a
 * Skottie layer and an interceptor is set, the interceptor may take over delivery.
 */
package com.gj.effect;

import android.content.Context;
import android.os.AsyncTask;

import com.gj.effect.layer.Layer;
import com.gj.effect.layer.SkottieLayer;
import com.gj.file.load.ISkottieInterceptor;

import java.util.ArrayList;

public class EffectParseTask extends AsyncTask<String, Void, EffectConfig> {
    private Context mContext;
    private String mType;
    private OnEffectConfigListener mLoadedListener;
    private ISkottieInterceptor mInterceptor;

    public EffectParseTask(Context context, OnEffectConfigListener listener, ISkottieInterceptor interceptor) {
        this(context, listener, null, interceptor);
    }

    public EffectParseTask(Context context, OnEffectConfigListener listener, String type, ISkottieInterceptor interceptor) {
        // Only the application context is kept, so a running task does not hold an Activity.
        mContext = context.getApplicationContext();
        mLoadedListener = listener;
        mType = type;
        mInterceptor = interceptor;
    }

    @Override
    protected EffectConfig doInBackground(String... strings) {
        EffectConfig effectConfig = null;
        try {
            // Only the first path argument is read. Exceptions are printed and swallowed, so the
            // listener gets null instead of a crash.
            effectConfig = EffectConfig.fromFileSync(mContext, strings[0], mType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectConfig;
    }

    @Override
    protected void onPostExecute(EffectConfig effectConfig) {
        if (effectConfig == null) {
            mLoadedListener.onLoadComplete(null);
            return;
        }
        ArrayList<Layer> layers = effectConfig.getLayers();
        if (layers != null) {
            for (Layer layer : layers) {
                if (layer instanceof SkottieLayer) {
                    if (mInterceptor != null) {
                        // A true result means the interceptor handled delivery and the listener is
                        // not called here. A false result continues the loop, so the interceptor
                        // is asked again for each Skottie layer.
                        if (mInterceptor.intercept(effectConfig, mLoadedListener)) {
                            return;
                        }
                    }
                }
            }
        }
        mLoadedListener.onLoadComplete(effectConfig);
    }
}
