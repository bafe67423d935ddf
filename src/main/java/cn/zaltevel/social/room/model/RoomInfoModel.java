/*
 * Describes one room as Gson parses it from JSON: the host's uid, nickname and two avatars,
 * counters such as receiveDiamond and onlineNum, and playing, followed and admin flags. It also
 * holds the pull and share URLs, the roomId, a gifts list, and pk values that include another
 * user's uid, avatar, nickname and city and left and right scores. Unlike the message models in
 * this package, it does not implement Serializable.
 */
package cn.zaltevel.social.room.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomInfoModel {

    @SerializedName("uid")
    private int mUid;
    @SerializedName("nickname")
    private String mNickname;
    @SerializedName("avatar")
    private String mAvatar;
    /**
     * A second avatar string kept apart from avatar; each is null when its key is missing.
     */
    @SerializedName("smallAvatar")
    private String mSmallAvatar;
    @SerializedName("receiveDiamond")
    private int mReceiveDiamond;
    @SerializedName("onlineNum")
    private int mOnlineNum;
    /**
     * Primitive booleans such as this one read false when their key is missing, so an absent flag
     * and an explicit false cannot be told apart.
     */
    @SerializedName("isPlaying")
    private boolean mIsPlaying;
    @SerializedName("followed")
    private boolean mFollowed;
    @SerializedName("pullUrl")
    private String mPullUrl;
    @SerializedName("message")
    private String mMessage;
    @SerializedName("isAdmin")
    private boolean mIsAdmin;
    /**
     * Gson builds this list from the gifts JSON array, one GiftModel per element. With no gifts
     * key the field stays null rather than empty, so callers must check for null before iterating.
     */
    @SerializedName("gifts")
    private ArrayList<GiftModel> mGifts;
    @SerializedName("roomId")
    private int mRoomId;
    /**
     * The boolean pk flag is kept separate from pkStatus, an int whose values this class does not
     * interpret.
     */
    @SerializedName("pk")
    private boolean mPk;
    @SerializedName("pkStatus")
    private int mPkStatus;
    /**
     * The keys pkId, pkUid, pkAvatar, pkNickname and pkCity also appear in
     * RoomPkStartMessageModel. No code here copies between the two, so keeping them in step is up
     * to callers through the setters.
     */
    @SerializedName("pkId")
    private int mPkId;
    @SerializedName("pkLeftTime")
    private int mPkLeftTime;
    /**
     * These fields share the leftScore and rightScore naming of RoomPkUpdateScoreMessageModel and
     * RoomPkResultMessageModel, but nothing here updates them from those messages.
     */
    @SerializedName("pkLeftScore")
    private int mPkLeftScore;
    @SerializedName("pkRightScore")
    private int mPkRightScore;
    @SerializedName("pkPullUrl")
    private String mPkPullUrl;
    @SerializedName("pkUid")
    private int mPkUid;
    @SerializedName("pkAvatar")
    private String mPkAvatar;
    @SerializedName("pkNickname")
    private String mPkNickname;
    @SerializedName("pkCity")
    private String mPkCity;
    @SerializedName("shareUrl")
    private String mShareUrl;

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public String getSmallAvatar() {
        return mSmallAvatar;
    }

    public void setSmallAvatar(String smallAvatar) {
        mSmallAvatar = smallAvatar;
    }

    public int getReceiveDiamond() {
        return mReceiveDiamond;
    }

    public void setReceiveDiamond(int receiveDiamond) {
        mReceiveDiamond = receiveDiamond;
    }

    public int getOnlineNum() {
        return mOnlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        mOnlineNum = onlineNum;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public void setPlaying(boolean playing) {
        mIsPlaying = playing;
    }

    public boolean isFollowed() {
        return mFollowed;
    }

    public void setFollowed(boolean followed) {
        mFollowed = followed;
    }

    public String getPullUrl() {
        return mPullUrl;
    }

    public void setPullUrl(String pullUrl) {
        mPullUrl = pullUrl;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public boolean isAdmin() {
        return mIsAdmin;
    }

    public void setAdmin(boolean admin) {
        mIsAdmin = admin;
    }

    /**
     * Returns the held list itself, not a copy, so changes a caller makes to it change this
     * object's gifts.
     */
    public ArrayList<GiftModel> getGifts() {
        return mGifts;
    }

    public void setGifts(ArrayList<GiftModel> gifts) {
        mGifts = gifts;
    }

    public int getRoomId() {
        return mRoomId;
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    public boolean isPk() {
        return mPk;
    }

    public void setPk(boolean pk) {
        mPk = pk;
    }

    public int getPkStatus() {
        return mPkStatus;
    }

    public void setPkStatus(int pkStatus) {
        mPkStatus = pkStatus;
    }

    public int getPkId() {
        return mPkId;
    }

    public void setPkId(int pkId) {
        mPkId = pkId;
    }

    public int getPkLeftTime() {
        return mPkLeftTime;
    }

    public void setPkLeftTime(int pkLeftTime) {
        mPkLeftTime = pkLeftTime;
    }

    public int getPkLeftScore() {
        return mPkLeftScore;
    }

    public void setPkLeftScore(int pkLeftScore) {
        mPkLeftScore = pkLeftScore;
    }

    public int getPkRightScore() {
        return mPkRightScore;
    }

    public void setPkRightScore(int pkRightScore) {
        mPkRightScore = pkRightScore;
    }

    public String getPkPullUrl() {
        return mPkPullUrl;
    }

    public void setPkPullUrl(String pkPullUrl) {
        mPkPullUrl = pkPullUrl;
    }

    public int getPkUid() {
        return mPkUid;
    }

    public void setPkUid(int pkUid) {
        mPkUid = pkUid;
    }

    public String getPkAvatar() {
        return mPkAvatar;
    }

    public void setPkAvatar(String pkAvatar) {
        mPkAvatar = pkAvatar;
    }

    public String getPkNickname() {
        return mPkNickname;
    }

    public void setPkNickname(String pkNickname) {
        mPkNickname = pkNickname;
    }

    public String getPkCity() {
        return mPkCity;
    }

    public void setPkCity(String pkCity) {
        mPkCity = pkCity;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public void setShareUrl(String shareUrl) {
        mShareUrl = shareUrl;
    }

    /**
     * Describes one entry of the room's gifts array. It is a non-static inner class, so creating
     * one with new needs an enclosing RoomInfoModel instance.
     */
    public class GiftModel {
        @SerializedName("id")
        private int mId;
        @SerializedName("name")
        private String mName;
        @SerializedName("image")
        private String mImage;
        @SerializedName("price")
        private int mPrice;
        /**
         * The gift message model has a key of the same name, which RoomEffectGiftModel turns into
         * its url.
         */
        @SerializedName("effect")
        private String mEffect;
        private HashMap mExtra;

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public String getImage() {
            return mImage;
        }

        public void setImage(String image) {
            mImage = image;
        }

        public int getPrice() {
            return mPrice;
        }

        public void setPrice(int price) {
            mPrice = price;
        }

        public String getEffect() {
            return mEffect;
        }

        public void setEffect(String effect) {
            mEffect = effect;
        }

        /**
         * Returns the stored map itself, unchecked, so callers must cast what they read out of it.
         */
        public HashMap getExtra() {
            return mExtra;
        }

        public void setExtra(HashMap extra) {
            mExtra = extra;
        }
    }
}
