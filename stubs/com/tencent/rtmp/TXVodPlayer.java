package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the Tencent LiteAV SDK's VOD player: no video; keeps the view, config, loop, volume,
 * url and playing flag in public fields. startPlay reports PLAY_EVT_PLAY_BEGIN (2004) to the listener
 * on the main looper.
 */
public class TXVodPlayer {

    public TXCloudVideoView playerView;
    public TXVodPlayConfig config;
    public boolean loop;
    public int volume = 100;
    public String url;
    public boolean playing;
    private ITXVodPlayListener mListener;

    public TXVodPlayer(Context context) {
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setConfig(TXVodPlayConfig playConfig) {
        config = playConfig;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        mListener = listener;
    }

    public void setAudioPlayoutVolume(int volume) {
        this.volume = volume;
    }

    public int startPlay(String playUrl) {
        url = playUrl;
        playing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    mListener.onPlayEvent(TXVodPlayer.this, 2004, new Bundle());
                }
            }
        });
        return 0;
    }

    public void stopPlay(boolean isNeedClearLastImg) {
        playing = false;
    }
}
