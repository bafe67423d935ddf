/*
 * Hosts a live broadcast. A camera pusher streams to a URL fetched from the room/getPushUrl
 * endpoint, and a prepare fragment stays on screen until startPublish swaps in the main room
 * fragment and starts pushing. For a PK, startPk fetches room-entry parameters, close stops the
 * pusher, and enterRoom shows the local and remote pictures side by side in a real-time room; the
 * mixed stream for that room is configured once the remote user arrives. stopPk tears that room
 * down and restarts the pusher after a short delay. The mPk flag decides whether camera, torch,
 * beauty and teardown calls go to the pusher or to the real-time engine.
 */
package cn.zaltevel.social.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppManager;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.BaseActivity;
import cn.zaltevel.social.common.BlurPostprocessor;
import cn.zaltevel.social.common.ConnectionManager;
import cn.zaltevel.social.common.Logger;
import cn.zaltevel.social.common.Network;
import cn.zaltevel.social.common.model.RequestModel;
import cn.zaltevel.social.room.model.RoomEnterParamsModel;
import cn.zaltevel.social.room.model.RoomPkVideoMixParamsModel;
import cn.zaltevel.social.room.view.RoomBeautyConfigPopupWindow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RoomPushActivity extends BaseActivity {
    private TXLivePusher mPusher;
    private TXCloudVideoView mPreviewView;
    private TXCloudVideoView mPkLeftPreviewView;
    private TXCloudVideoView mPkRightPreviewView;
    /**
     * Set by each room/getPushUrl response and by restored state, and null until one of them
     * arrives. startPublish, the reconnect path and stopPk all push to whatever it holds at that
     * moment.
     */
    private String mPushUrl;
    private boolean mIsCameraLightOn = false; // 闪光灯是否打开
    private boolean mIsFrontCamera = true; // 是否是前置摄像头
    /**
     * Room id passed to startPk. It is read when entering the real-time room and later as the
     * remote entry's room in the mix layout.
     */
    private int mRoomId;
    private String mPkUserId;
    /**
     * Guards the mix-success report so the server hears of it at most once per PK; enterRoom and
     * stopPk reset it.
     */
    private boolean mPkMixSuccesseSend;
    private RoomEnterParamsModel mRoomEnterParamsModel;
    /**
     * True from enterRoom until stopPk. While it is true, camera, torch, beauty and close calls
     * target the real-time engine rather than the pusher.
     */
    private boolean mPk;
    private final String PUSH_PREPARE_FRAMENT_TAG = "PUSH_PREPARE_FRAMENT_TAG";
    private RoomMainFragment mRoomMainFragment;
    private RoomBeautyConfigPopupWindow mRoomBeautyConfigPopupWindow;
    private TRTCCloud mTRTCCloud;
    /**
     * Read by the engine listener when the remote user joins, so the values from the latest
     * startPk call are the ones used.
     */
    private RoomPkVideoMixParamsModel mVideoMixParams;
    private BroadcastReceiver mPkStatusReceiver;

    @Override
    protected int getLayout() {
        return R.layout.activity_room_push;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preview starts in the full-screen view at once, before any push URL is known;
        // pushing itself waits for startPublish.
        mPusher = new TXLivePusher(this);
        mPusher.setVideoQuality(1, true, false);
        mPreviewView = findViewById(R.id.video_view);
        mPusher.startCameraPreview(mPreviewView);
        mPusher.setMirror(true);
        // Non-negative events are only logged. Each negative code either restarts pushing with a
        // fresh URL or shows an error tip.
        mPusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int event, Bundle param) {
                Logger.d("onPushEvent:" + event);
                if (event == 1002 || event >= 0) {
                    return;
                }
                if (event == -1307) {
                    // push connection lost: fetch a fresh push url and restart
                    RequestModel request = new RequestModel(RoomPushActivity.this);
                    request.setUri("room/getPushUrl");
                    request.setResponseListener(new Network.NetworkResponseListener<LinkedTreeMap>() {
                        @Override
                        public void onSuccess(LinkedTreeMap response) {
                            mPushUrl = (String) response.get("pushUrl");
                            // Pushing resumes on the new URL as soon as it arrives, and the stored
                            // URL is replaced so later restarts use it too.
                            mPusher.startPusher(mPushUrl);
                        }
                    });
                    Network.get(request);
                } else if (event == -1301) {
                    showErrorTopTips("摄像头打开失败，请进入权限管理手动开启");
                } else if (event == -1302) {
                    showErrorTopTips("麦克风打开失败，请进入权限管理手动开启");
                } else {
                    showErrorTopTips("推流错误:" + event);
                }
            }

            @Override
            public void onNetStatus(Bundle status) {
                Logger.d("onNetStatus:" + status.toString());
            }
        });

        // Each value is cast straight from the stored map, so "type", "beauty", "white" and
        // "ruddy" must hold Integer values and "filterRadio" a Float. A missing key or a different
        // boxed type throws on unboxing.
        Map<String, Object> beautyConfig = AppManager.getBeatyConfig();
        mPusher.getBeautyManager().setBeautyStyle((int) beautyConfig.get("type"));
        mPusher.getBeautyManager().setBeautyLevel((int) beautyConfig.get("beauty"));
        mPusher.getBeautyManager().setWhitenessLevel((int) beautyConfig.get("white"));
        mPusher.getBeautyManager().setRuddyLevel((int) beautyConfig.get("ruddy"));
        mPusher.getBeautyManager().setFilter(AppTools.getFilterBitmap((String) beautyConfig.get("filter")));
        mPusher.getBeautyManager().setFilterStrength((float) beautyConfig.get("filterRadio"));

        // A fresh start shows the prepare fragment and fetches the push URL in the background, so
        // the URL can arrive while the user is still on the prepare screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new RoomPushPrepareFragment(), PUSH_PREPARE_FRAMENT_TAG).commitAllowingStateLoss();

            RequestModel request = new RequestModel(this);
            request.setUri("room/getPushUrl");
            request.setResponseListener(new Network.NetworkResponseListener<LinkedTreeMap>() {
                @Override
                public void onSuccess(LinkedTreeMap response) {
                    mPushUrl = (String) response.get("pushUrl");
                }
            });
            Network.get(request);
        } else {
            // After recreation the fragment manager has restored the old fragment. If it was the
            // main room fragment the broadcast was live, so pushing resumes at once on the saved
            // push URL; with the prepare fragment we wait for the user.
            mPushUrl = savedInstanceState.getString("pushUrl");
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            // Only an exact RoomMainFragment match resumes pushing. Any other restored fragment
            // leaves mRoomMainFragment null, so a later startPublish performs the swap.
            if (f.getClass() == RoomMainFragment.class) {
                mRoomMainFragment = (RoomMainFragment) f;
                startPublish();
            }
        }
        // Moves the left PK view: running or punish gives the top offset, connecting gives 108dp, and any other status
        // leaves the margin unchanged. This needs enterRoom to have created mPkLeftPreviewView.
        mPkStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int status = intent.getIntExtra("status", 0);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mPkLeftPreviewView.getLayoutParams();
                if (status == RoomPkViewController.PK_STATUS_RUNNING || status == RoomPkViewController.PK_STATUS_PUNISH) {
                    params.topMargin = AppTools.dip2px(RoomPkViewController.ROOM_PK_VIDEO_TOP_OFFSET);
                } else if (status == RoomPkViewController.PK_STATUS_CONNECTING) {
                    params.topMargin = AppTools.dip2px(108);
                }
                mPkLeftPreviewView.setLayoutParams(params);
            }
        };
        // Registered for the activity's whole life and removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPkStatusReceiver, new IntentFilter(RoomPkViewController.ROOM_PK_STATUS_CHANGE_BROADCAST));
    }

    /**
     * On the first call it replaces the prepare fragment, found by its tag, with a main fragment
     * for the current user as moderator. When mRoomMainFragment is already set, including after
     * recreation restored it, it only starts the pusher on mPushUrl.
     */
    public void startPublish() {
        if (mRoomMainFragment == null) {
            mRoomMainFragment = new RoomMainFragment();
            Bundle args = new Bundle();
            args.putInt("uid", AppManager.getMyUserInfo().getUid());
            args.putBoolean("isModerator", true);
            mRoomMainFragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .remove(fragmentManager.findFragmentByTag(PUSH_PREPARE_FRAMENT_TAG))
                    .add(R.id.fragment_container, mRoomMainFragment).commitAllowingStateLoss();
        }
        mPusher.startPusher(mPushUrl);
    }

    /**
     * Stops whichever engine is active. In PK mode it clears the mix, leaves the real-time room,
     * stops local capture and hides both PK views; otherwise it stops the pusher and its camera
     * preview. It never changes mPk, so stopPk calls it before clearing the flag.
     */
    public void close() {
        if (mPk) {
            mTRTCCloud.stopAllRemoteView();

            mTRTCCloud.setMixTranscodingConfig(null);
            mTRTCCloud.exitRoom();
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();

            mPkLeftPreviewView.setVisibility(View.INVISIBLE);
            mPkRightPreviewView.setVisibility(View.INVISIBLE);
        } else {
            mPusher.stopPusher();
            mPusher.stopCameraPreview(true);
        }
    }

    public boolean isCameraLightOn() {
        return mIsCameraLightOn;
    }

    /**
     * Stores the new torch state and sends it to the engine that owns the camera, chosen by mPk.
     */
    public void setCameraLigtOn(boolean cameraLigtOn) {
        mIsCameraLightOn = cameraLigtOn;
        if (mPk) {
            mTRTCCloud.getDeviceManager().enableCameraTorch(mIsCameraLightOn);
        } else {
            mPusher.turnOnFlashLight(mIsCameraLightOn);
        }
    }

    /**
     * The flag is flipped first, and its new value drives both the camera choice and the encoder
     * mirror, so a front camera is mirrored and a back camera is not. The pusher's switchCamera
     * simply toggles, so the flag must stay in step with it.
     */
    public void switchCamera() {
        mIsFrontCamera = !mIsFrontCamera;
        if (mPk) {
            mTRTCCloud.getDeviceManager().switchCamera(mIsFrontCamera);
            mTRTCCloud.setVideoEncoderMirror(mIsFrontCamera);
        } else {
            mPusher.switchCamera();
            mPusher.setMirror(mIsFrontCamera);
        }
    }

    public boolean isFontCamera() {
        return mIsFrontCamera;
    }

    /**
     * The popup is built once and reused. Each change goes to the pusher and, during a PK, to the
     * real-time engine as well, so both stay in step. The popup is anchored at the bottom-left of
     * whichever fragment currently fills the container.
     */
    public void showBeautyConfig() {
        if (mRoomBeautyConfigPopupWindow == null) {
            mRoomBeautyConfigPopupWindow = new RoomBeautyConfigPopupWindow(this);
            mRoomBeautyConfigPopupWindow.setOnBeautyConfigChange(new RoomBeautyConfigPopupWindow.OnBeautyConfigChange() {
                @Override
                public void onChange(int style, int beauty, int whiteness, int ruddy, Bitmap filterBitmap, float filterRadio) {
                    mPusher.getBeautyManager().setBeautyStyle(style);
                    mPusher.getBeautyManager().setBeautyLevel(beauty);
                    mPusher.getBeautyManager().setWhitenessLevel(whiteness);
                    mPusher.getBeautyManager().setRuddyLevel(ruddy);
                    mPusher.getBeautyManager().setFilter(filterBitmap);
                    mPusher.getBeautyManager().setFilterStrength(filterRadio);

                    if (mPk) {
                        mTRTCCloud.getBeautyManager().setBeautyStyle(style);
                        mTRTCCloud.getBeautyManager().setBeautyLevel(beauty);
                        mTRTCCloud.getBeautyManager().setWhitenessLevel(whiteness);
                        mTRTCCloud.getBeautyManager().setRuddyLevel(ruddy);
                        mTRTCCloud.getBeautyManager().setFilter(filterBitmap);
                        mTRTCCloud.getBeautyManager().setFilterStrength(filterRadio);
                    }
                }
            });
        }
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        mRoomBeautyConfigPopupWindow.showAtLocation(f.getView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Assumes showBeautyConfig has run at least once, since the popup is created there.
     */
    public void hideBeautyConfig() {
        mRoomBeautyConfigPopupWindow.dismiss();
    }

    /**
     * Stores the room, opponent and mix layout for enterRoom and its listener, then fetches entry
     * parameters. Only on success does it stop the current engine with close and enter the PK
     * room; while mPk is still false, that close stops the pusher.
     */
    public void startPk(int roomId, String pkUserId, RoomPkVideoMixParamsModel videoMixParams) {
        mRoomId = roomId;
        mPkUserId = pkUserId;
        mVideoMixParams = videoMixParams;

        RequestModel request = new RequestModel(this);
        request.setUri("room/getEnterParams");
        request.setModelClass(RoomEnterParamsModel.class);
        request.setResponseListener(new Network.NetworkResponseListener<RoomEnterParamsModel>() {
            @Override
            public void onSuccess(RoomEnterParamsModel response) {
                close();
                enterRoom(response);
            }
        });
        Network.get(request);
    }

    /**
     * Enters PK mode. It shows the two PK views over the hidden full-screen preview, sets up the
     * real-time engine once, starts local capture and audio, applies the encoder and beauty
     * settings, and joins the room with the fetched parameters.
     */
    public void enterRoom(final RoomEnterParamsModel enterParamsModel) {
        mPk = true;
        mPkMixSuccesseSend = false;
        mRoomEnterParamsModel = enterParamsModel;

        // The two PK views are created and constrained once and reused by later PKs; afterwards
        // only their visibility changes.
        if (mPkLeftPreviewView == null) {
            mPkLeftPreviewView = new TXCloudVideoView(this);
            mPkLeftPreviewView.setId(AppTools.generateViewId());
            ConstraintLayout root = findViewById(R.id.push_root);
            // Inserted at child index 1, so the views sit above the root's first child and below
            // the rest. Adding the right view at the same index later moves the left one to index
            // 2.
            root.addView(mPkLeftPreviewView, 1);
            ConstraintSet pkLeftPreviewViewConstraintSet = new ConstraintSet();
            pkLeftPreviewViewConstraintSet.connect(mPkLeftPreviewView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            pkLeftPreviewViewConstraintSet.connect(mPkLeftPreviewView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            // The view takes the left half of the screen at the shared width-to-height ratio. For
            // example, on a screen 1080 px wide the view is 540 px wide and 540 /
            // PK_VIDEO_WIDTH_HEIGHT_RATIO px tall.
            pkLeftPreviewViewConstraintSet.constrainWidth(mPkLeftPreviewView.getId(), AppTools.getScreenWidth() / 2);
            pkLeftPreviewViewConstraintSet.constrainHeight(mPkLeftPreviewView.getId(), (int) (AppTools.getScreenWidth() / 2 / RoomPkViewController.PK_VIDEO_WIDTH_HEIGHT_RATIO));
            pkLeftPreviewViewConstraintSet.applyTo(root);

            ConstraintLayout.LayoutParams pkLeftPreviewViewParams = (ConstraintLayout.LayoutParams) mPkLeftPreviewView.getLayoutParams();
            // Same offset the status receiver uses for running and punish.
            pkLeftPreviewViewParams.topMargin = AppTools.dip2px(RoomPkViewController.ROOM_PK_VIDEO_TOP_OFFSET);
            mPkLeftPreviewView.setLayoutParams(pkLeftPreviewViewParams);

            mPkRightPreviewView = new TXCloudVideoView(this);
            mPkRightPreviewView.setId(AppTools.generateViewId());
            root.addView(mPkRightPreviewView, 1);
            ConstraintSet pkRightPreviewViewConstraintSet = new ConstraintSet();
            // The right view spans from the left view's end to the parent's end and shares the
            // left view's top and bottom. It therefore follows the left view when the status
            // receiver moves it.
            pkRightPreviewViewConstraintSet.connect(mPkRightPreviewView.getId(), ConstraintSet.START, mPkLeftPreviewView.getId(), ConstraintSet.END);
            pkRightPreviewViewConstraintSet.connect(mPkRightPreviewView.getId(), ConstraintSet.TOP, mPkLeftPreviewView.getId(), ConstraintSet.TOP);
            pkRightPreviewViewConstraintSet.connect(mPkRightPreviewView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            pkRightPreviewViewConstraintSet.connect(mPkRightPreviewView.getId(), ConstraintSet.BOTTOM, mPkLeftPreviewView.getId(), ConstraintSet.BOTTOM);
            pkRightPreviewViewConstraintSet.applyTo(root);
        }
        mPkLeftPreviewView.setVisibility(View.VISIBLE);
        mPkRightPreviewView.setVisibility(View.VISIBLE);
        mPreviewView.setVisibility(View.INVISIBLE);

        // The engine and its listener are set up once. The listener reads fields at callback time
        // rather than capturing them.
        if (mTRTCCloud == null) {
            mTRTCCloud = TRTCCloud.sharedInstance(this);
            mTRTCCloud.setListener(new TRTCCloudListener() {
                @Override
                public void onError(int errCode, String errMsg, Bundle extraInfo) {
                    showErrorTopTips("TRTCCloud:" + errMsg);
                }

                @Override
                public void onEnterRoom(long time) {
                    if (time < 0) {
                        showErrorTopTips("TRTC进入房间失败:" + time);
                    }
                }

                @Override
                public void onRemoteUserEnterRoom(String userId) {
                    // Lays the mixed picture out as two halves. With a 720 x 640 mix, the local
                    // picture covers x 0 to 360 and the remote covers x 360 to 720, both at full
                    // height. An odd width such as 721 gives two halves 360 wide.
                    TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();
                    config.streamId = mVideoMixParams.getStreamId();
                    config.videoWidth = mVideoMixParams.getVideoWidth();
                    config.videoHeight = mVideoMixParams.getVideoHeight();
                    config.videoBitrate = mVideoMixParams.getVideoBitrate();
                    config.videoFramerate = mVideoMixParams.getVideoFramerate();
                    config.videoGOP = mVideoMixParams.getVideoGOP();
                    config.audioSampleRate = mVideoMixParams.getAudioSampleRate();
                    config.audioBitrate = mVideoMixParams.getAudioBitrate();
                    config.audioChannels = mVideoMixParams.getAudioChannels();
                    config.mode = 3; // preset layout template

                    ArrayList<TRTCCloudDef.TRTCMixUser> mixUsers = new ArrayList<>();
                    TRTCCloudDef.TRTCMixUser local = new TRTCCloudDef.TRTCMixUser();
                    local.userId = "$PLACE_HOLDER_LOCAL_MAIN$"; // placeholder for the local main picture
                    local.zOrder = 0;
                    local.x = 0;
                    local.y = 0;
                    local.width = mVideoMixParams.getVideoWidth() / 2;
                    local.height = mVideoMixParams.getVideoHeight();
                    mixUsers.add(local);

                    TRTCCloudDef.TRTCMixUser remote = new TRTCCloudDef.TRTCMixUser();
                    remote.userId = "$PLACE_HOLDER_REMOTE$"; // placeholder for the remote picture
                    remote.zOrder = 1;
                    remote.x = mVideoMixParams.getVideoWidth() / 2;
                    remote.y = 0;
                    remote.width = mVideoMixParams.getVideoWidth() / 2;
                    remote.height = mVideoMixParams.getVideoHeight();
                    // The remote entry carries the PK room id as a string.
                    remote.roomId = "" + mRoomId;
                    mixUsers.add(remote);
                    config.mixUsers = mixUsers;
                    mTRTCCloud.setMixTranscodingConfig(config);
                }

                @Override
                public void onSetMixTranscodingConfig(int errorCode, String errMsg) {
                    // A failed mix is ignored. Success is reported to the server only once per PK;
                    // enterRoom and stopPk clear the flag.
                    if (errorCode != 0) {
                        return;
                    }
                    if (mPk && !mPkMixSuccesseSend) {
                        ConnectionManager.mixPkStreamSuccess();
                        mPkMixSuccesseSend = true;
                    }
                }
            });
        }
        mTRTCCloud.setGSensorMode(0); // 旋转禁用
        // Capture always restarts on the front camera with mirrored encoding, which is why
        // mIsFrontCamera is reset to true at the end.
        mTRTCCloud.getDeviceManager().switchCamera(true);
        mTRTCCloud.startLocalPreview(true, mPkLeftPreviewView);
        mTRTCCloud.startLocalAudio(2);
        mTRTCCloud.setVideoEncoderMirror(true);
        TRTCCloudDef.TRTCVideoEncParam params = new TRTCCloudDef.TRTCVideoEncParam();
        params.videoResolution = 108;
        params.videoFps = 15;
        params.videoResolutionMode = 1;
        mTRTCCloud.setVideoEncoderParam(params);

        // The stored beauty settings are applied to the real-time engine with the same casts as in
        // onCreate.
        Map<String, Object> beautyConfig = AppManager.getBeatyConfig();
        mTRTCCloud.getBeautyManager().setBeautyStyle((int) beautyConfig.get("type"));
        mTRTCCloud.getBeautyManager().setBeautyLevel((int) beautyConfig.get("beauty"));
        mTRTCCloud.getBeautyManager().setWhitenessLevel((int) beautyConfig.get("white"));
        mTRTCCloud.getBeautyManager().setRuddyLevel((int) beautyConfig.get("ruddy"));
        mTRTCCloud.getBeautyManager().setFilter(AppTools.getFilterBitmap((String) beautyConfig.get("filter")));
        mTRTCCloud.getBeautyManager().setFilterStrength((float) beautyConfig.get("filterRadio"));

        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        // The SDK app id arrives as a string and must parse as an int; otherwise parseInt throws
        // before the room is entered.
        trtcParams.sdkAppId = Integer.parseInt(enterParamsModel.getSdkAppId());
        trtcParams.roomId = mRoomId;
        trtcParams.userId = enterParamsModel.getUserId();
        // A null stream id leaves the parameter's default in place.
        if (enterParamsModel.getStreamId() != null) {
            trtcParams.streamId = enterParamsModel.getStreamId();
        }
        trtcParams.userSig = enterParamsModel.getUserSign();
        mTRTCCloud.enterRoom(trtcParams, 1);

        // The opponent's picture goes into the right view; the local preview was bound to the left
        // view above.
        mTRTCCloud.startRemoteView(mPkUserId, 0, mPkRightPreviewView);
        // The pusher, which takes over again after the PK, is put back on the front camera too.
        if (!mIsFrontCamera) {
            mPusher.switchCamera();
            mPusher.setMirror(true);
        }
        mIsFrontCamera = true;
        // The torch state is cleared as well, matching the freshly started camera.
        mIsCameraLightOn = false;
    }

    /**
     * close must run while mPk is still true so that the real-time room is what gets torn down.
     * Only then is the flag cleared and the pusher restored with the front camera, reloaded beauty
     * settings and its preview.
     */
    public void stopPk() {
        close();
        mPk = false;
        mPkMixSuccesseSend = false;
        mPkLeftPreviewView.setVisibility(View.INVISIBLE);
        mPkRightPreviewView.setVisibility(View.INVISIBLE);
        mPreviewView.setVisibility(View.VISIBLE);
        mIsFrontCamera = true;
        mIsCameraLightOn = false;
        mPusher.startCameraPreview(mPreviewView);
        Map<String, Object> beautyConfig = AppManager.getBeatyConfig();
        mPusher.getBeautyManager().setBeautyStyle((int) beautyConfig.get("type"));
        mPusher.getBeautyManager().setBeautyLevel((int) beautyConfig.get("beauty"));
        mPusher.getBeautyManager().setWhitenessLevel((int) beautyConfig.get("white"));
        mPusher.getBeautyManager().setRuddyLevel((int) beautyConfig.get("ruddy"));
        mPusher.getBeautyManager().setFilter(AppTools.getFilterBitmap((String) beautyConfig.get("filter")));
        mPusher.getBeautyManager().setFilterStrength((float) beautyConfig.get("filterRadio"));
        // Pushing restarts 500 ms later on the UI thread. The task cancels its own timer, so the
        // timer thread ends after its single run.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                RoomPushActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPusher.startPusher(mPushUrl);
                    }
                });
                timer.cancel();
            }
        };
        timer.schedule(task, 500);
    }

    public boolean isPk() {
        return mPk;
    }

    /**
     * Loads the image at url through Fresco with a blur postprocessor into the background view,
     * reusing the previous controller.
     */
    public void setBlurBgImageUrl(String url) {
        SimpleDraweeView simpleDraweeView = findViewById(R.id.blur_bg_image);
        Uri uri = Uri.parse(url);
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setPostprocessor(new BlurPostprocessor(6))
                .build();
        simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(simpleDraweeView.getController())
                .setImageRequest(imageRequest)
                .build());
    }

    /**
     * Before the main fragment exists, back behaves normally. After that, a press first closes any
     * open window in the fragment. Otherwise it asks for confirmation: during a PK it ends the PK
     * on the server and locally, and outside a PK it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mRoomMainFragment == null) {
            super.onBackPressed();
            return;
        }
        if (mRoomMainFragment.dismissWindow()) {
            return;
        }
        if (mPk) {
            AppTools.showAlertWithCancel("结束PK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConnectionManager.stopPk();
                    stopPk();
                }
            }, null);
        } else {
            AppTools.showAlertWithCancel("结束直播", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate so a recreated activity can resume pushing without a new request.
        outState.putString("pushUrl", mPushUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown and stops whichever engine mPk selects.
        close();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPkStatusReceiver);
    }
}
