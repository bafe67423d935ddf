/*
 * Holds a pk score update from Gson as two ints, leftScore and rightScore, the same keys
 * RoomPkResultMessageModel uses; missing keys read as 0.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomPkUpdateScoreMessageModel implements Serializable {

    @SerializedName("leftScore")
    private int mLeftScore;
    @SerializedName("rightScore")
    private int mRightScore;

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
}
