/*
 * Holds the outcome of a pk as parsed by Gson: leftScore and rightScore, the same keys
 * RoomPkUpdateScoreMessageModel uses, plus punishTime and result.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomPkResultMessageModel implements Serializable {

    @SerializedName("leftScore")
    private int mLeftScore;
    @SerializedName("rightScore")
    private int mRightScore;
    @SerializedName("punishTime")
    private int mPunishTime;
    /**
     * result is a bare int; this class defines no named values for it, and a missing key reads as
     * 0.
     */
    @SerializedName("result")
    private int mResult;

    public int getLeftScore() {
        return mLeftScore;
    }

    public void setLeftScore(int leftScore) {
        mLeftScore = leftScore;
    }

    public int getRightScore() {
        return mRightScore;
    }

    public void setRightScore(int rightScore) {
        mRightScore = rightScore;
    }

    public int getPunishTime() {
        return mPunishTime;
    }

    public void setPunishTime(int punishTime) {
        mPunishTime = punishTime;
    }

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }
}
