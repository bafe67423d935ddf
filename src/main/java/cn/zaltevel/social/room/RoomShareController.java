/*
 * Shows a full-screen share sheet for a live room and sends the room's link to QQ, Qzone, a WeChat
 * chat, the WeChat timeline or the clipboard. The constructor builds the popup and wires every
 * button once; show and dismiss only toggle that same PopupWindow. Every target uses the fixed
 * TITLE, a description built from the streamer's nickname by getDescription, and mShareUrl as the
 * link. The avatar URL is captured by the button listeners rather than stored in a field. Each
 * button dismisses the sheet right after starting its share, without waiting for the outcome.
 */
package cn.zaltevel.social.room;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.BaseActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class RoomShareController {

    private BaseActivity mContext;
    private PopupWindow mWindow;
    private int mRoomUid;
    private int mUid;
    private String mNickname;
    private String mShareUrl;
    /**
     * QQ SDK handle and WeChat API handle, both created once per controller in the constructor
     * with the activity as context.
     */
    private Tencent mTencent;
    private IWXAPI mWxApi;
    private static final String TITLE = "西蒂，专注于亚文化CD社交";

    public RoomShareController(BaseActivity context, int roomUid, String nickname, String avatar, int uid, String shareUrl) {
        mContext = context;
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
        mRoomUid = roomUid;
        mNickname = nickname;
        mUid = uid;
        mShareUrl = shareUrl;

        // The popup is sized MATCH_PARENT in both directions, so its content view also serves as
        // the backdrop; a tap on it, or on the cancel button, closes the sheet.
        mWindow = new PopupWindow(mContext.getLayoutInflater().inflate(R.layout.view_room_share, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setAnimationStyle(R.style.CommonAreaAnimationa);
        mWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mWindow.getContentView().findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mWindow.getContentView().findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", TITLE);
                params.putString("summary", getDescription());
                params.putString("targetUrl", mShareUrl);
                // The QQ chat share takes imageUrl as a single string, unlike the Qzone bundle
                // below.
                params.putString("imageUrl", avatar);

                // The listener's callbacks are empty, so completion, error and cancel are all
                // treated the same by this class.
                mTencent.shareToQQ(mContext, params, new IUiListener() {
                    @Override
                    public void onComplete(Object object) {
                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dismiss();
            }
        });
        mWindow.getContentView().findViewById(R.id.qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", TITLE);
                params.putString("summary", getDescription());
                params.putString("targetUrl", mShareUrl);
                // Qzone takes imageUrl as a string list, so the single avatar URL is wrapped in a
                // one-element ArrayList.
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(avatar);
                params.putStringArrayList("imageUrl", imageUrls);

                mTencent.shareToQzone(mContext, params, new IUiListener() {
                    @Override
                    public void onComplete(Object object) {
                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dismiss();
            }
        });
        mWindow.getContentView().findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar is fetched as a bitmap first because a WeChat message carries its
                // thumbnail as bytes. The message is sent only from onSuccess, so if the fetch
                // never succeeds nothing is shared. The sheet is dismissed at once either way.
                AppTools.getImage(avatar, new AppTools.ImageGetterListener() {
                    @Override
                    public void onSuccess(Bitmap bmp) {
                        // The thumbnail is scaled to 120 by 120 pixels and JPEG-compressed at
                        // quality 70 to keep thumbData small; the source aspect ratio is not kept.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                        WXWebpageObject webpageObject = new WXWebpageObject();
                        webpageObject.webpageUrl = mShareUrl;
                        WXMediaMessage msg = new WXMediaMessage(webpageObject);
                        msg.title = TITLE;
                        msg.description = getDescription();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                        msg.thumbData = baos.toByteArray();

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.message = msg;
                        // WXSceneSession sends to a chat; the otherwise identical handler below
                        // uses WXSceneTimeline to post to the timeline.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        mWxApi.sendReq(req);
                    }
                });
                dismiss();

            }
        });
        mWindow.getContentView().findViewById(R.id.wechat_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppTools.getImage(avatar, new AppTools.ImageGetterListener() {
                    @Override
                    public void onSuccess(Bitmap bmp) {
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                        WXWebpageObject webpageObject = new WXWebpageObject();
                        webpageObject.webpageUrl = mShareUrl;
                        WXMediaMessage msg = new WXMediaMessage(webpageObject);
                        msg.title = TITLE;
                        msg.description = getDescription();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                        msg.thumbData = baos.toByteArray();

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        mWxApi.sendReq(req);
                    }
                });
                dismiss();
            }
        });
        mWindow.getContentView().findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the share link and shows a top tip through the BaseActivity before
                // closing.
                AppTools.copyToClipboard(mShareUrl);
                mContext.showSuccessTopTips("复制成功");
                dismiss();
            }
        });
    }

    public void show() {
        // Anchored to the activity's content root at offset 0,0 with top-left gravity, the
        // full-size popup covers the whole content area.
        mWindow.showAtLocation((View) mContext.findViewById(android.R.id.content), Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    /**
     * Builds the description as the nickname followed by a fixed suffix; a null nickname becomes
     * the text null.
     */
    private String getDescription() {
        return mNickname + "正在直播，别错过哦~";
    }
}
