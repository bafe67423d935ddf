package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent LiteAV SDK's TRTC engine: no media, no server; keeps what the calls give
 * it in public fields. enterRoom reports onEnterRoom (elapsed ms, > 0) and a mix config reports
 * onSetMixTranscodingConfig(0, ""), both on the main looper. The other device's arrival is what its
 * SDK would report: a caller playing that device calls remoteUserEnter(userId).
 */
public class TRTCCloud {

    private static TRTCCloud sInstance;

    public TRTCCloudListener listener;
    public TRTCCloudDef.TRTCParams params;
    public TXCloudVideoView localView;
    public boolean localAudio;
    public boolean encoderMirror;
    public int gSensorMode;
    public TRTCCloudDef.TRTCVideoEncParam encParam;
    public TRTCCloudDef.TRTCTranscodingConfig mixConfig;
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private final TXBeautyManager mBeautyManager = new TXBeautyManager();
    private final TXDeviceManager mDeviceManager = new TXDeviceManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The context goes unused in this stub, unlike the SDK, whose engine needs it.
     */
    public static TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public TXDeviceManager getDeviceManager() {
        return mDeviceManager;
    }

    public void setGSensorMode(int mode) {
        gSensorMode = mode;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mDeviceManager.frontCamera = frontCamera;
        localView = view;
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        encoderMirror = mirror;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams param, int scene) {
        params = param;
        final long start = SystemClock.elapsedRealtime();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEnterRoom(SystemClock.elapsedRealtime() - start + 1);
            }
        });
    }

    /**
     * The SDK's engine reports onExitRoom to its listener once the room is left; this stub only
     * clears params and reports nothing, and its listener has no such callback.
     */
    public void exitRoom() {
        params = null;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopAllRemoteView() {
        remoteViews.clear();
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        mixConfig = config;
        if (config == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetMixTranscodingConfig(0, "");
            }
        });
    }

    public void remoteUserEnter(final String userId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRemoteUserEnterRoom(userId);
            }
        });
    }
}
