/*
 * Plays a live room for a viewer. A RoomMainFragment carrying the room UI sits over a TXLivePlayer
 * video view with a blurred avatar background. onCreate reads uid, avatar and pullUrl from
 * getData, adds or recovers the fragment, configures the player and starts playback. It also
 * registers a local receiver for PK status changes, which onDestroy unregisters. startPlay and
 * startPlayPk share mCurrentPullUrl to skip replaying the same URL, and switch the video between
 * full screen and a PK strip at the top. stopPlay clears that URL so the same stream can start
 * again. switchRoom swaps the fragment but leaves the player untouched.
 */
package cn.zaltevel.social.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.BaseActivity;
import cn.zaltevel.social.common.BlurPostprocessor;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;

public class RoomPullActivity extends BaseActivity {

    private RoomMainFragment mRoomMainFragment;

    private TXCloudVideoView mVideoView;
    private TXLivePlayer mTXLivePlayer;

    private String mCurrentPullUrl;

    private BroadcastReceiver mPkStatusReceiver;

    private long mLastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The data map holds uid as a Double, so it is cast and truncated; for example, 1024.0
        // becomes 1024. A missing uid throws NullPointerException on unboxing.
        int uid = ((Double)((HashMap)getData()).get("uid")).intValue();
        String avatar = (String)((HashMap)getData()).get("avatar");
        String pullUrl = (String)((HashMap)getData()).get("pullUrl");

        // On recreation the FragmentManager has already restored the fragment, so it is looked up
        // by container id instead of being added a second time.
        if(savedInstanceState == null){
            mRoomMainFragment = new RoomMainFragment();

            Bundle args = new Bundle();
            args.putInt("uid", uid);
            args.putBoolean("isModerator", false);
            mRoomMainFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mRoomMainFragment).commitAllowingStateLoss();
        }else {
            mRoomMainFragment = (RoomMainFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }

        if(avatar != null){
            setBlurBgImageUrl(avatar);
        }

        //初始化直播服务
        mVideoView = findViewById(R.id.video_view);
        mTXLivePlayer = new TXLivePlayer(this);
        mTXLivePlayer.setPlayerView(mVideoView);
        TXLivePlayConfig config = new TXLivePlayConfig();
        // Auto-adjust is on with both the minimum and the maximum cache time set to 1.0, so the
        // cache time stays pinned at that value.
        config.setAutoAdjustCacheTime(true);
        config.setMinAutoAdjustCacheTime(1.0f);
        config.setMaxAutoAdjustCacheTime(1.0f);
        mTXLivePlayer.setConfig(config);

        //开始播放
        if(pullUrl != null){
            startPlay(pullUrl);
        }


        mPkStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Running and punish get the PK top offset and connecting gets 108dp, the same as
                // startPlayPk. Any other value keeps the current margin.
                int status = intent.getIntExtra("status", 0);

                // Only the top margin changes here; the size and constraints set by startPlay or
                // startPlayPk stay in place.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)mVideoView.getLayoutParams();
                switch (status){
                    case RoomPkViewController.PK_STATUS_RUNNING:
                    case RoomPkViewController.PK_STATUS_PUNISH:
                        params.topMargin = AppTools.dip2px(RoomPkViewController.ROOM_PK_VIDEO_TOP_OFFSET);
                        break;

                    case RoomPkViewController.PK_STATUS_CONNECTING:
                        params.topMargin = AppTools.dip2px(108);
                        break;
                }

                mVideoView.setLayoutParams(params);
            }
        };
        //注册房间pk模式状态变化通知
        LocalBroadcastManager.getInstance(this).registerReceiver(mPkStatusReceiver,new  IntentFilter(RoomPkViewController.ROOM_PK_STATUS_CHANGE_BROADCAST));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_room_pull;
    }

    /**
     * Full-screen layout: the cloned set keeps the existing constraints and adds end and bottom to
     * the parent. With width and height at 0 (match constraint), the view fills the space between
     * those edges.
     */
    public void startPlay(String pullUrl){

        // Returning early on the same URL also skips the relayout, so calling this after
        // startPlayPk with the same URL keeps the PK layout.
        if(mCurrentPullUrl != null && mCurrentPullUrl.equals(pullUrl)){
            return;
        }
        mCurrentPullUrl = pullUrl;

        //改变直播画面大小
        ConstraintSet set = new ConstraintSet();
        set.clone((ConstraintLayout) mVideoView.getParent());
        set.connect(R.id.video_view, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.video_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.applyTo((ConstraintLayout) mVideoView.getParent());

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)mVideoView.getLayoutParams();
        params.height = 0;
        params.width = 0;
        params.topMargin = 0;
        mVideoView.setLayoutParams(params);

        mTXLivePlayer.startPlay(pullUrl, getPullUrlFormat(pullUrl));
    }

    public void startPlayPk(String pullUrl, int status){

        if(mCurrentPullUrl != null && mCurrentPullUrl.equals(pullUrl)){
            return;
        }
        mCurrentPullUrl = pullUrl;

        //改变直播画面大小
        ConstraintSet set = new ConstraintSet();
        set.clone((ConstraintLayout) mVideoView.getParent());
        // End and bottom are cleared so that the explicit width and height set below take effect.
        set.clear(R.id.video_view, ConstraintSet.END);
        set.clear(R.id.video_view, ConstraintSet.BOTTOM);
        set.applyTo((ConstraintLayout) mVideoView.getParent());

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)mVideoView.getLayoutParams();
        // Each side of the PK split is half the screen width and keeps
        // PK_VIDEO_WIDTH_HEIGHT_RATIO. For example, on a 1080 px screen the height is 540 / ratio,
        // truncated to int, and the width is the full 1080.
        params.height = (int)((AppTools.getScreenWidth() / 2) / RoomPkViewController.PK_VIDEO_WIDTH_HEIGHT_RATIO);
        params.width = AppTools.getScreenWidth();
        if(status == RoomPkViewController.PK_STATUS_CONNECTING){
            params.topMargin = AppTools.dip2px(108);
        }else {
            params.topMargin = AppTools.dip2px(RoomPkViewController.ROOM_PK_VIDEO_TOP_OFFSET);
        }
        mVideoView.setLayoutParams(params);


        mTXLivePlayer.startPlay(pullUrl, getPullUrlFormat(pullUrl));
    }

    public void stopPlay(){
        // Clearing the URL lets a later startPlay or startPlayPk replay the same stream; true also
        // clears the last frame shown.
        mCurrentPullUrl = null;
        mTXLivePlayer.stopPlay(true);
    }

    public void setBlurBgImageUrl(String url){
        SimpleDraweeView blurImageView = findViewById(R.id.blur_head_pic);

        Uri uri = Uri.parse(url);

        IterativeBoxBlurPostProcessor blurPostProcessor = new BlurPostprocessor(6);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(blurPostProcessor)
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        // Passing the old controller lets Fresco reuse it for the new request instead of building
        // one from scratch.
        controllerBuilder.setOldController(blurImageView.getController());
        controllerBuilder.setImageRequest(request);
        blurImageView.setController(controllerBuilder.build());
    }

    /**
     * The old fragment is removed and the new one added in two transactions that may commit after
     * state is saved. The stream is not changed here.
     */
    public void switchRoom(int uid, String indexPicUrl){

        //重新加载房间
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(mRoomMainFragment).commitAllowingStateLoss();

        //change bg image
        setBlurBgImageUrl(indexPicUrl);

        mRoomMainFragment = new RoomMainFragment();

        Bundle args = new Bundle();
        args.putInt("uid", uid);
        args.putBoolean("isModerator", false);
        mRoomMainFragment.setArguments(args);

        fragmentManager.beginTransaction().add(R.id.fragment_container, mRoomMainFragment).commitAllowingStateLoss();
    }

    private int getPullUrlFormat(String url){
        //clear query string
        int qPos = url.indexOf("?");
        if( qPos != -1 ){
            url = url.substring(0, qPos);
        }

        int dPos = url.lastIndexOf(".");
        if(dPos == -1){
            return TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        }

        String fExt = url.substring(dPos + 1);

        if(fExt.equals("flv")){
            return TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        }else if(fExt.equals("m3u8")){
            return TXLivePlayer.PLAY_TYPE_VOD_HLS;
        }else {
            return TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        }
    }

    @Override
    public void onBackPressed() {

        // The fragment first gets a chance to close an open window; true means it handled the
        // press.
        if(mRoomMainFragment != null){
            if(mRoomMainFragment.dismissWindow()){
                return;
            }
        }

        long currentTime = System.currentTimeMillis();
        // mLastBackPressTime starts at 0, so the first press always shows the tip. A second press
        // less than 2000 ms later exits.
        if(currentTime - mLastBackPressTime >= 2000){
            showSuccessTopTips("再按一次退出直播间");
            mLastBackPressTime = currentTime;
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player stops and the video view is released before the receiver is unregistered.
        stopPlay();
        mVideoView.onDestroy();

        //取消注册房间pk模式状态变化通知
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPkStatusReceiver);
    }
}
