/*
 * Makes a read-only copy of a received gift message. The constructor takes eight values from a
 * RoomGiftMessageModel and the class has no setters, so later changes to the source do not reach
 * it.
 */
package cn.zaltevel.social.room.model;

public class RoomEffectGiftModel {
    private int mUid;
    private String mNickname;
    private String mHeadPic;
    private int mLevel;
    private int mGid;
    private String mGiftName;
    private String mGiftPic;
    private String mUrl;

    /**
     * Values are renamed on copy: avatar becomes headPic, giftId gid, name giftName, image giftPic
     * and effect url, while comboNum, cost and left are dropped. A null model throws
     * NullPointerException at the first getter.
     */
    public RoomEffectGiftModel(RoomGiftMessageModel model) {
        mUid = model.getUid();
        mNickname = model.getNickname();
        mHeadPic = model.getAvatar();
        mLevel = model.getLevel();
        mGid = model.getGiftId();
        mGiftName = model.getName();
        mGiftPic = model.getImage();
        mUrl = model.getEffect();
    }

    public int getUid() {
        return mUid;
    }

    public String getNickname() {
        return mNickname;
    }

    public String getHeadPic() {
        return mHeadPic;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getGid() {
        return mGid;
    }

    public String getGiftName() {
        return mGiftName;
    }

    public String getGiftPic() {
        return mGiftPic;
    }

    public String getUrl() {
        return mUrl;
    }

}
