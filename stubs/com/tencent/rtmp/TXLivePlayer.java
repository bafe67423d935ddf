package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the Tencent LiteAV SDK's live player: no video; keeps the play view, config, url,
 * play type and playing flag in public fields.
 */
public class TXLivePlayer {

    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_HLS = 3;

    public TXCloudVideoView playerView;
    public TXLivePlayConfig config;
    public String url;
    public int playType;
    public boolean playing;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setConfig(TXLivePlayConfig playConfig) {
        config = playConfig;
    }

    public int startPlay(String playUrl, int type) {
        url = playUrl;
        playType = type;
        playing = true;
        return 0;
    }

    public void stopPlay(boolean isNeedClearLastImg) {
        playing = false;
    }
}
