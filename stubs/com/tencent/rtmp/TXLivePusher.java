package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the Tencent LiteAV SDK's RTMP pusher: no camera, no stream; keeps the preview view,
 * camera, mirror, flashlight, beauty values, url and pushing flag in public fields. startPusher
 * reports PUSH_EVT_PUSH_BEGIN (1002) on the main looper; a caller playing the network can report
 * other events (e.g. PUSH_ERR_NET_DISCONNECT -1307) through the public listener.
 */
public class TXLivePusher {

    public TXCloudVideoView previewView;
    public boolean frontCamera = true;
    public boolean mirror;
    public boolean flashLight;
    public String url;
    public boolean pushing;
    public ITXLivePushListener listener;
    private final TXBeautyManager mBeautyManager = new TXBeautyManager();

    public TXLivePusher(Context context) {
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
    }

    public void stopCameraPreview(boolean isNeedClearLastImg) {
        previewView = null;
    }

    public void setMirror(boolean enable) {
        mirror = enable;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void turnOnFlashLight(boolean enable) {
        flashLight = enable;
    }

    public void setPushListener(ITXLivePushListener pushListener) {
        listener = pushListener;
    }

    public TXBeautyManager getBeautyManager() {
        return mBeautyManager;
    }

    public int startPusher(String pushUrl) {
        url = pushUrl;
        pushing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pushing) {
                    listener.onPushEvent(1002, new Bundle());
                }
            }
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
    }
}
