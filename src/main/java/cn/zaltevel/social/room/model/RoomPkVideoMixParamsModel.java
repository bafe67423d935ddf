/*
 * Groups the settings that arrive under videoMixParams in pk accept and invite messages: a stream
 * ID; video width, height, bitrate, frame rate and GOP; and audio sample rate, bitrate and channel
 * count. Gson fills it from the nested JSON object. It has only getters and setters and, unlike
 * the two messages that hold it, does not implement Serializable.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

public class RoomPkVideoMixParamsModel {

    /**
     * Same streamId key as RoomEnterParamsModel.
     */
    @SerializedName("streamId")
    private String mStreamId;
    /**
     * All eight numeric settings are ints with no unit or range check here. A key missing from the
     * JSON leaves its value at 0, so a 0 width or bitrate may mean absent rather than chosen.
     */
    @SerializedName("videoWidth")
    private int mVideoWidth;
    @SerializedName("videoHeight")
    private int mVideoHeight;
    @SerializedName("videoBitrate")
    private int mVideoBitrate;
    @SerializedName("videoFramerate")
    private int mVideoFramerate;
    @SerializedName("videoGOP")
    private int mVideoGOP;
    @SerializedName("audioSampleRate")
    private int mAudioSampleRate;
    @SerializedName("audioBitrate")
    private int mAudioBitrate;
    @SerializedName("audioChannels")
    private int mAudioChannels;

    public String getStreamId() {
        return mStreamId;
    }

    public void setStreamId(String streamId) {
        mStreamId = streamId;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
    }

    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        mVideoBitrate = videoBitrate;
    }

    public int getVideoFramerate() {
        return mVideoFramerate;
    }

    public void setVideoFramerate(int videoFramerate) {
        mVideoFramerate = videoFramerate;
    }

    public int getVideoGOP() {
        return mVideoGOP;
    }

    public void setVideoGOP(int videoGOP) {
        mVideoGOP = videoGOP;
    }

    public int getAudioSampleRate() {
        return mAudioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        mAudioSampleRate = audioSampleRate;
    }

    public int getAudioBitrate() {
        return mAudioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        mAudioBitrate = audioBitrate;
    }

    public int getAudioChannels() {
        return mAudioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        mAudioChannels = audioChannels;
    }
}
