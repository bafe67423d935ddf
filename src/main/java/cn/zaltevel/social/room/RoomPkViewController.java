/*
 * Runs the PK overlay of a live room for either the pushing moderator or a pulling viewer. The
 * constructor wires the PK button and registers two local broadcast receivers: one for PK protocol
 * messages and one for the invite chosen in the selection popup. Incoming messages move the state
 * among PK_STATUS_INIT, RUNNING, PUNISH and CONNECTING through setStatus, which shows or hides
 * parts of a lazily inflated overlay and rebroadcasts the new status. initView has to run before
 * updateScore, setStatus or the animations can touch the overlay, because those views are only
 * looked up when it inflates. Three java.util.Timer instances drive the invite timeout, the
 * countdown and a delayed replay, each posting UI work through runOnUiThread; onDestroy cancels
 * them and unregisters both receivers.
 */
package cn.zaltevel.social.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.BaseActivity;
import cn.zaltevel.social.common.ConnectionManager;
import cn.zaltevel.social.common.UriPathUtil;
import cn.zaltevel.social.room.model.RoomAcceptPkMessageModel;
import cn.zaltevel.social.room.model.RoomInfoModel;
import cn.zaltevel.social.room.model.RoomInvitePkMessageModel;
import cn.zaltevel.social.room.model.RoomInvitePkStatusMessageModel;
import cn.zaltevel.social.room.model.RoomPkResultMessageModel;
import cn.zaltevel.social.room.model.RoomPkStartMessageModel;
import cn.zaltevel.social.room.model.RoomPkUpdateScoreMessageModel;
import cn.zaltevel.social.room.model.RoomRefusePkMessageModel;
import cn.zaltevel.social.room.model.RoomStopPkMessageModel;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.backend.AnimationBackendDelegate;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.AnimationListener;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

/**
 * Moderator branches cast mContext to RoomPushActivity and viewer branches cast it to
 * RoomPullActivity, so the activity passed in must match isModerator. The invite and accept
 * branches always cast to RoomPushActivity.
 */
public class RoomPkViewController {
  /**
   * INIT hides the overlay, RUNNING shows scores and the PK icon, PUNISH shows results and the
   * punish text, and CONNECTING hides scores and timer. Every change is rebroadcast with
   * ROOM_PK_STATUS_CHANGE_BROADCAST.
   */
  public static final int PK_STATUS_INIT = -1;
  public static final int PK_STATUS_RUNNING = 0;

  public static final int PK_STATUS_PUNISH = 1;

  public static final int PK_STATUS_CONNECTING = 2;

  /**
   * Action of the local broadcast sent by setStatus, carrying the new state as the int extra
   * "status".
   */
  public static final String ROOM_PK_STATUS_CHANGE_BROADCAST = "ROOM_PK_STATUS_CHANGE_BROADCAST";

  public static final int ROOM_PK_VIDEO_TOP_OFFSET = 126;

  /**
   * Fixed once, when the class loads, from AppTools.isFullScreen(). initView divides half the
   * screen width by it to get a height. For example, 1080 px / 2 / 0.7288732394366197 ≈ 740.9 px.
   */
  public static final double PK_VIDEO_WIDTH_HEIGHT_RATIO = AppTools.isFullScreen() ? 0.5931232091690545 : 0.7288732394366197;

  public static final int PK_POSITION_LEFT = 0;

  public static final int PK_POSITION_RIGHT = 1;

  /**
   * Result codes accepted by showResultAnimation; any value other than WIN or LOSE plays the equal
   * animation.
   */
  public static final int PK_RESULT_WIN = 1;
  public static final int PK_RESULT_LOSE = 2;
  public static final int PK_RESULT_EQUAL = 3;

  private BaseActivity mContext;

  private ViewGroup mParent;

  private View mView;

  private ImageView mPk;

  private ImageView mPkDisabled;

  private View mLeftScoreView;

  private View mRightScoreView;

  private TextView mLeftScoreText;

  private TextView mRightScoreText;

  private View mTimeContainer;

  private ImageView mPkIcon;

  private TextView mPunishText;

  private TextView mLeftTimeText;

  private ImageView mLeftResult;

  private ImageView mRightResult;

  private SimpleDraweeView mStartAnimation;

  private SimpleDraweeView mResultAnimation;

  private RoomPkSelectPopupViewController mRoomPkSelectPopupViewController;

  private RoomPkAcceptPopupViewController mRoomPkAcceptPopupViewController;

  private ConstraintLayout mPkUserContainer;

  /**
   * Chooses between the push and pull branches of the message handler and between the moderator
   * and viewer layout margins.
   */
  private boolean mIsModerator;

  /**
   * Starts as INIT and is changed only by setStatus, and only once the overlay exists. The PK
   * button reads it to choose between opening the selection popup and asking for a rematch.
   */
  private int mStatus;

  /**
   * Cached by updateScore so that setStatus(PK_STATUS_PUNISH) can pick the win, lose or equal
   * icons without being given the scores again.
   */
  private int mLeftScore;

  private int mRightScore;

  /**
   * Seconds still to show. The countdown task reads and decrements it on the UI thread once per
   * tick.
   */
  private int mLeftTime;

  /**
   * Replaced on every valid setLeftTime call, so only one countdown runs at a time.
   */
  private Timer mLeftCounDownTimer;

  /**
   * Viewer-only delay of 1000 ms before replaying the normal pull stream after a stop message.
   */
  private Timer mPlayerTimer;

  private BroadcastReceiver mPkMessageReceiver;

  private BroadcastReceiver mPkInviteReceiver;

  /**
   * Needed by the accept, start and stop branches and by the opponent card click, so
   * setRoomInfoModel should be called before PK messages arrive.
   */
  private RoomInfoModel mRoomInfoModel;

  /**
   * Non-null only while a sent invite is waiting for a status, refuse or accept message. Each of
   * those messages cancels it.
   */
  private Timer mPkInviteTimoutTimer;

  /**
   * parentView must be a ConstraintLayout that contains the pk and pk_disabled views: both are
   * looked up here, and initView casts it and adds the overlay to it.
   */
  public RoomPkViewController(BaseActivity context, ViewGroup parentView, boolean isModerator) {
    mContext = context;
    mParent = parentView;
    mIsModerator = isModerator;
    mStatus = PK_STATUS_INIT;

    mPk = parentView.findViewById(R.id.pk);
    // In INIT this opens a new selection popup and keeps it in a field, so the invite receiver can
    // dismiss it and dismissWindow can route back presses to it. In any other state it asks for
    // confirmation before calling ConnectionManager.pkAgain.
    mPk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mStatus == PK_STATUS_INIT) {
          mRoomPkSelectPopupViewController = new RoomPkSelectPopupViewController(context);
          mRoomPkSelectPopupViewController.show();
        } else {
          AppTools.showAlertWithCancel("再来一次", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              ConnectionManager.pkAgain();
            }
          }, null);
        }
      }
    });

    mPkDisabled = parentView.findViewById(R.id.pk_disabled);

    // Viewers start with the PK button hidden. Later setPkBtnEnabled calls change its visibility
    // regardless of role.
    if (!mIsModerator) {
      mPk.setVisibility(View.GONE);
    }

    // 初始化广播
    mPkMessageReceiver = new BroadcastReceiver() {
      // Dispatches on the exact runtime class of the "model" extra, so a subclass of a listed
      // model would match no branch. Message types that no branch handles are ignored.
      @Override
      public void onReceive(Context context, Intent intent) {
        Object messageModel = intent.getExtras().get("model");

        // An incoming invite opens the accept popup. Accepting starts the PK push using the
        // inviter's room id, user id and mix parameters from the same message.
        if (messageModel.getClass() == RoomInvitePkMessageModel.class) {
          mRoomPkAcceptPopupViewController =
              new RoomPkAcceptPopupViewController(mContext, (RoomInvitePkMessageModel) messageModel);
          mRoomPkAcceptPopupViewController.setOnClickAcceptListener(new RoomPkAcceptPopupViewController.OnClickAcceptListener() {
            @Override
            public void onClickAccept() {
              // 开启pk流
              ((RoomPushActivity) mContext).startPk(
                  ((RoomInvitePkMessageModel) messageModel).getRoomId(),
                  ((RoomInvitePkMessageModel) messageModel).getUserId(),
                  ((RoomInvitePkMessageModel) messageModel).getVideoMixParams()
                  );
            }
          });
          mRoomPkAcceptPopupViewController.show();
        } else if (messageModel.getClass() == RoomInvitePkStatusMessageModel.class) {
          // The status reply only ends the waiting period. It stops the invite timeout and
          // restores the PK button.
          if (mPkInviteTimoutTimer != null) {
            mPkInviteTimoutTimer.cancel();
            mPkInviteTimoutTimer = null;
          }
          setPkBtnEnabled(true);
        } else if (messageModel.getClass() == RoomRefusePkMessageModel.class) {
          // A refusal ends the wait like a status reply, then shows a top error tip to the
          // inviter.
          if (mPkInviteTimoutTimer != null) {
            mPkInviteTimoutTimer.cancel();
            mPkInviteTimoutTimer = null;
          }
          setPkBtnEnabled(true);
          // 显示拒绝提示
          mContext.showErrorTopTips("对方拒绝了您的PK邀请");
        } else if (messageModel.getClass() == RoomAcceptPkMessageModel.class) {
          // The invite was accepted, so the timeout is cancelled and the button stays disabled
          // while the push starts. The room id comes from this side's mRoomInfoModel, not from the
          // message.
          if (mPkInviteTimoutTimer != null) {
            mPkInviteTimoutTimer.cancel();
            mPkInviteTimoutTimer = null;
          }
          setPkBtnEnabled(false);

          // 开启pk流
          ((RoomPushActivity) mContext).startPk(
              mRoomInfoModel.getRoomId(),
              ((RoomAcceptPkMessageModel) messageModel).getUserId(),
              ((RoomAcceptPkMessageModel) messageModel).getVideoMixParams()
              );
        } else if (messageModel.getClass() == RoomPkStartMessageModel.class) {
          // 准备开始
          if (!mIsModerator) {
            ((RoomPullActivity) mContext).startPlayPk(((RoomPkStartMessageModel) messageModel).getPullUrl(), PK_STATUS_RUNNING);
          } else {
            // The moderator's button stays disabled for the whole PK. Viewers instead switch their
            // player to the PK pull URL.
            setPkBtnEnabled(false);
          }
          // initView must run before setRoomInfoModel below,
          // because the avatar, nickname and city views only exist once the PK view is inflated.
          initView(0, 0, ((RoomPkStartMessageModel) messageModel).getTime(), PK_STATUS_RUNNING);

          // 设置model属性
          mRoomInfoModel.setPk(true);
          // The opponent fields are written into the shared model. setRoomInfoModel then fills the
          // opponent card, which exists now that initView has run.
          mRoomInfoModel.setPkUid(((RoomPkStartMessageModel) messageModel).getPkUid());
          mRoomInfoModel.setPkAvatar(((RoomPkStartMessageModel) messageModel).getPkAvatar());
          mRoomInfoModel.setPkNickname(((RoomPkStartMessageModel) messageModel).getPkNickname());
          mRoomInfoModel.setPkCity(((RoomPkStartMessageModel) messageModel).getPkCity());
          mRoomInfoModel.setPkStatus(PK_STATUS_RUNNING);
          setRoomInfoModel(mRoomInfoModel);

          // Called after initView because mStartAnimation is only found when the overlay is
          // inflated.
          showStartAnimation();
        } else if (messageModel.getClass() == RoomStopPkMessageModel.class) {
          // pk停止消息
          if (mIsModerator) {
            // stopPk is called only while the push activity still reports a PK, so a stop that
            // arrives after the push has left PK does not stop it twice.
            if (((RoomPushActivity)mContext).isPk()) {
              ((RoomPushActivity) mContext).stopPk();
            }
            setPkBtnEnabled(true);
          } else {
            // Any pending replay is cancelled first, so back-to-back stop messages schedule only
            // one switch back to the room's normal pull URL.
            if (mPlayerTimer != null) {
              mPlayerTimer.cancel();
            }
            mPlayerTimer = new Timer();
            mPlayerTimer.schedule(new TimerTask() {
              @Override
              public void run() {
                mContext.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    ((RoomPullActivity) mContext).startPlay(mRoomInfoModel.getPullUrl());
                    mPlayerTimer = null;
                  }
                });
              }
            }, 1000);
          }

          // Hides the overlay. Before the overlay has ever been inflated this does nothing, not
          // even update mStatus.
          setStatus(PK_STATUS_INIT);
        } else if (messageModel.getClass() == RoomPkUpdateScoreMessageModel.class) {
          updateScore(((RoomPkUpdateScoreMessageModel) messageModel).getLeftScore(), ((RoomPkUpdateScoreMessageModel) messageModel).getRightScore());
        } else if (messageModel.getClass() == RoomPkResultMessageModel.class) {
          // The final scores are applied before setStatus(PK_STATUS_PUNISH), so the win and lose
          // icons compare the final numbers. setLeftTime then starts the punish countdown, which
          // moves the state to CONNECTING when it runs out.
          updateScore(((RoomPkResultMessageModel) messageModel).getLeftScore(),
              ((RoomPkResultMessageModel) messageModel).getRightScore()
              );
          showResultAnimation(((RoomPkResultMessageModel) messageModel).getResult());
          setStatus(PK_STATUS_PUNISH);
          setLeftTime(((RoomPkResultMessageModel) messageModel).getPunishTime());
          if (mIsModerator) {
            // 主播开启按钮
            setPkBtnEnabled(true);
          }
        }
      }
    };
    // Stays registered until onDestroy unregisters it.
    LocalBroadcastManager.getInstance(mContext).registerReceiver(mPkMessageReceiver, new IntentFilter(ConnectionManager.ROOM_PK_MESSAGE_BROADCAST_ACTION));

    mPkInviteReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Fired when a user is picked in the selection view. The uid extra defaults to 0 when
        // absent. The invite is sent, and the popup opened by the PK button is dismissed.
        int uid = intent.getIntExtra("uid", 0);
        ConnectionManager.invitePk(uid);
        mRoomPkSelectPopupViewController.dismiss();
        setPkBtnEnabled(false);

        // Restarts the 12000 ms invite timeout. If no reply cancels it first, it re-enables the
        // button and shows a no-response tip on the UI thread.
        if (mPkInviteTimoutTimer != null) {
          mPkInviteTimoutTimer.cancel();
        }
        mPkInviteTimoutTimer = new Timer();
        mPkInviteTimoutTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            mPkInviteTimoutTimer = null;
            mContext.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                setPkBtnEnabled(true);
                // 显示未响应提示
                mContext.showErrorTopTips("对方未响应您的pk邀请");
              }
            });
          }
        }, 12000);
      }
    };
    LocalBroadcastManager.getInstance(mContext).registerReceiver(mPkInviteReceiver, new IntentFilter(RoomPkSelectViewController.ROOM_CLICK_PK_INVITE_BROADCAST));
  }

  /**
   * Inflates the overlay only on the first call; later calls reuse mView, including one hidden by
   * removeView. Every call then refreshes the scores, starts the countdown and applies the status,
   * in that order, so PUNISH icons compare the new scores.
   */
  public void initView(int leftScore, int rightScore, int leftTime, int status) {
    if (null == mView) {
      mView = mContext.getLayoutInflater().inflate(R.layout.view_room_pk, null);
      mView.setId(AppTools.generateViewId());
      // Inserted at index 0, so the overlay is drawn before the parent's existing children, such
      // as the PK buttons.
      mParent.addView(mView, 0);

      // Pins all four edges of the overlay to the parent so it fills the ConstraintLayout.
      ConstraintSet constraintSet = new ConstraintSet();
      constraintSet.connect(mView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
      constraintSet.connect(mView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
      constraintSet.connect(mView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
      constraintSet.connect(mView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
      constraintSet.applyTo((ConstraintLayout) mParent);

      mLeftScoreView = mView.findViewById(R.id.left_score_view);
      mRightScoreView = mView.findViewById(R.id.right_score_view);
      mLeftScoreText = mView.findViewById(R.id.left_score);
      mRightScoreText = mView.findViewById(R.id.right_score);
      mTimeContainer = mView.findViewById(R.id.time_container);
      mPkIcon = mView.findViewById(R.id.pk_icon);
      mPunishText = mView.findViewById(R.id.punish_text);
      mLeftTimeText = mView.findViewById(R.id.left_time);
      mLeftResult = mView.findViewById(R.id.left_result);
      mRightResult = mView.findViewById(R.id.right_result);
      mStartAnimation = mView.findViewById(R.id.start_animation);
      mResultAnimation = mView.findViewById(R.id.result_animation);
      mPkUserContainer = mView.findViewById(R.id.pk_user_container);
      mPkUserContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mRoomInfoModel == null) {
            return;
          }
          RoomUserInfoController controller = new RoomUserInfoController(mContext);
          controller.showPkUser(mRoomInfoModel.getPkUid(), mRoomInfoModel.getUid());
        }
      });

      ConstraintLayout.LayoutParams leftScoreViewParams = (ConstraintLayout.LayoutParams) mLeftScoreView.getLayoutParams();
      leftScoreViewParams.topMargin = AppTools.dip2px(108);
      mLeftScoreView.setLayoutParams(leftScoreViewParams);

      ConstraintLayout.LayoutParams leftResultParams = (ConstraintLayout.LayoutParams) mLeftResult.getLayoutParams();
      // Places the result icons at the bottom of the video area: video height + 2 dp − 41 dp.
      // Example at 1080 px wide and density 3 with the non-full-screen ratio: 740.9 + 6 − 123 ≈
      // 623 px.
      leftResultParams.topMargin = (int) (AppTools.getScreenWidth() / 2 / PK_VIDEO_WIDTH_HEIGHT_RATIO + AppTools.dip2px(2) - AppTools.dip2px(41));
      mLeftResult.setLayoutParams(leftResultParams);

      ConstraintLayout.LayoutParams rightResultParams = (ConstraintLayout.LayoutParams) mRightResult.getLayoutParams();
      // The moderator's right icon sits 7 dp from the right edge. A viewer's sits half a screen
      // minus 48 dp from it, for example 540 − 144 = 396 px at 1080 px wide and density 3.
      if (mIsModerator) {
        rightResultParams.setMarginEnd(AppTools.dip2px(7));
      } else {
        rightResultParams.setMarginEnd(AppTools.getScreenWidth() / 2 - AppTools.dip2px(48));
      }
      mRightResult.setLayoutParams(rightResultParams);

      ConstraintLayout.LayoutParams startAnimationParams = (ConstraintLayout.LayoutParams) mStartAnimation.getLayoutParams();
      // Centres a 248 dp tall area in the video height, below a 2 dp offset. Example with the
      // full-screen ratio, 1080 px and density 3: 6 + (910.5 − 744) / 2 ≈ 89 px.
      startAnimationParams.topMargin = (int) (AppTools.dip2px(2) + (AppTools.getScreenWidth() / 2 / PK_VIDEO_WIDTH_HEIGHT_RATIO - AppTools.dip2px(248)) / 2);
      mStartAnimation.setLayoutParams(startAnimationParams);
    }

    updateScore(leftScore, rightScore);

    setLeftTime(leftTime);

    setStatus(status);
  }

  /**
   * Only hides the overlay; it stays attached and is reused. This needs mView to exist, and
   * setStatus calls it only after its null check.
   */
  public void removeView() {
    mView.setVisibility(View.GONE);
  }

  /**
   * Always stores the model, but fills the opponent card only when the overlay exists. Before
   * that, the start message calls this again right after initView.
   */
  public void setRoomInfoModel(RoomInfoModel model) {
    mRoomInfoModel = model;
    if (mPkUserContainer == null) {
      return;
    }
    SimpleDraweeView avatar = mPkUserContainer.findViewById(R.id.pk_user_avatar);
    avatar.setImageURI(model.getPkAvatar());
    TextView nickname = mPkUserContainer.findViewById(R.id.pk_user_nickname);
    nickname.setText(model.getPkNickname());
    TextView city = mPkUserContainer.findViewById(R.id.pk_user_city);
    city.setText(model.getPkCity());
  }

  // 播放开始动画
  public void showStartAnimation() {
    mStartAnimation.setVisibility(View.VISIBLE);
    AbstractDraweeController draweeController =
        Fresco.newDraweeControllerBuilder()
            .setUri(UriPathUtil.getUriFromResource(mContext, R.drawable.pk_start_animation))
            .setAutoPlayAnimations(true)
            .setControllerListener(new ControllerListener<ImageInfo>() {
              @Override
              public void onSubmit(String id, Object callerContext) {

              }

              @Override
              public void onFinalImageSet(
                  String id,
                  @Nullable ImageInfo imageInfo,
                  @Nullable Animatable animatable) {
                if (animatable != null) {
                  //控制动画播放次数
                  if (AnimatedDrawable2.class.isInstance(animatable)) {
                    AnimatedDrawable2 aniDrawable = (AnimatedDrawable2) animatable;
                    // Wrapping the backend to report a loop count of 1 lets the animation end on
                    // its own, so onAnimationStop fires and hides the view.
                    aniDrawable.setAnimationBackend(new AnimationBackendDelegate(aniDrawable.getAnimationBackend()) {
                      @Override
                      public int getLoopCount() {
                        //设置动画循环播放次数为 1次
                        return 1;
                      }
                    });
                    aniDrawable.setAnimationListener(new AnimationListener() {
                      @Override
                      public void onAnimationStart(AnimatedDrawable2 animatedDrawable2) {

                      }

                      @Override
                      public void onAnimationStop(AnimatedDrawable2 animatedDrawable2) {
                        //监听动画结束
                        mStartAnimation.setVisibility(View.INVISIBLE);
                      }

                      @Override
                      public void onAnimationReset(AnimatedDrawable2 animatedDrawable2) {}

                      @Override
                      public void onAnimationRepeat(AnimatedDrawable2 animatedDrawable2) {}

                      @Override
                      public void onAnimationFrame(
                          AnimatedDrawable2 animatedDrawable2,
                          int frameNumber) {}
                    });
                  }
                }
              }

              @Override
              public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

              }

              @Override
              public void onIntermediateImageFailed(String id, Throwable throwable) {

              }

              @Override
              public void onFailure(String id, Throwable throwable) {

              }

              @Override
              public void onRelease(String id) {
              }
            })
            .build();
    mStartAnimation.setController(draweeController);
  }

  // 播放结果动画
  public void showResultAnimation(int result) {
    mResultAnimation.setVisibility(View.VISIBLE);
    int resource;
    if (result == PK_RESULT_WIN) {
      resource = R.drawable.pk_win_animation;
    } else if (result == PK_RESULT_LOSE) {
      resource = R.drawable.pk_lose_animation;
    } else {
      resource = R.drawable.pk_equal_animation;
    }
    AbstractDraweeController draweeController =
        Fresco.newDraweeControllerBuilder()
            .setUri(UriPathUtil.getUriFromResource(mContext, resource))
            .setAutoPlayAnimations(true)
            .setControllerListener(new ControllerListener<ImageInfo>() {
              @Override
              public void onSubmit(String id, Object callerContext) {

              }

              @Override
              public void onFinalImageSet(
                  String id,
                  @Nullable ImageInfo imageInfo,
                  @Nullable Animatable animatable) {
                if (animatable != null) {
                  //控制动画播放次数
                  if (AnimatedDrawable2.class.isInstance(animatable)) {
                    AnimatedDrawable2 aniDrawable = (AnimatedDrawable2) animatable;
                    aniDrawable.setAnimationBackend(new AnimationBackendDelegate(aniDrawable.getAnimationBackend()) {
                      @Override
                      public int getLoopCount() {
                        //设置动画循环播放次数为 1次
                        return 1;
                      }
                    });
                    aniDrawable.setAnimationListener(new AnimationListener() {
                      @Override
                      public void onAnimationStart(AnimatedDrawable2 animatedDrawable2) {

                      }

                      @Override
                      public void onAnimationStop(AnimatedDrawable2 animatedDrawable2) {
                        //监听动画结束
                        mResultAnimation.setVisibility(View.INVISIBLE);
                      }

                      @Override
                      public void onAnimationReset(AnimatedDrawable2 animatedDrawable2) {

                      }

                      @Override
                      public void onAnimationRepeat(AnimatedDrawable2 animatedDrawable2) {

                      }

                      @Override
                      public void onAnimationFrame(
                          AnimatedDrawable2 animatedDrawable2,
                          int frameNumber) {

                      }
                    });
                  }
                }
              }

              @Override
              public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

              }

              @Override
              public void onIntermediateImageFailed(String id, Throwable throwable) {

              }

              @Override
              public void onFailure(String id, Throwable throwable) {

              }

              @Override
              public void onRelease(String id) {
              }
            })
            .build();
    mResultAnimation.setController(draweeController);
  }

  /**
   * Exactly one of the two buttons is visible afterwards. The disabled image stands in for the PK
   * button while an invite or a PK is in progress.
   */
  public void setPkBtnEnabled(boolean enabled) {
    if (enabled) {
      mPk.setVisibility(View.VISIBLE);
      mPkDisabled.setVisibility(View.GONE);
    } else {
      mPk.setVisibility(View.GONE);
      mPkDisabled.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Does nothing before the overlay is inflated, so the cached scores are not updated either. The
   * two bars split the width in proportion to the scores. The current constraints are cloned so
   * that only the two width percentages change.
   */
  public void updateScore(int leftScore, int rightScore) {
    if (mView == null) {
      return;
    }
    mLeftScore = leftScore;
    mRightScore = rightScore;
    ConstraintSet constraintSet = new ConstraintSet();
    constraintSet.clone((ConstraintLayout) mView);
    // Equal scores, including 0 and 0, get half each, which also avoids dividing by a zero total.
    if (leftScore == rightScore) {
      constraintSet.constrainPercentWidth(R.id.left_score_view, 0.5f);
      constraintSet.constrainPercentWidth(R.id.right_score_view, 0.5f);
    } else {
      // For example, 30 and 10 give 30 / 40 = 0.75 on the left and 0.25 on the right.
      float leftPercent = (float) leftScore / (leftScore + rightScore);
      constraintSet.constrainPercentWidth(R.id.left_score_view, leftPercent);
      constraintSet.constrainPercentWidth(R.id.right_score_view, 1 - leftPercent);
    }
    constraintSet.applyTo((ConstraintLayout) mView);
    mLeftScoreText.setText("" + leftScore);
    mRightScoreText.setText("" + rightScore);
  }

  /**
   * A negative time is ignored and leaves any running countdown alone. Otherwise the countdown
   * restarts with a first tick right away and then one every 1000 ms.
   */
  public void setLeftTime(int time) {
    if (time < 0) {
      return;
    }
    mLeftTime = time;
    if (mLeftCounDownTimer != null) {
      mLeftCounDownTimer.cancel();
    }
    mLeftCounDownTimer = new Timer();
    mLeftCounDownTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        mContext.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Formats m:ss with a zero-padded second field, for example 125 gives "2:05". The
            // value is shown before it is decremented, so a start of 1 shows "0:01" and then
            // stops.
            mLeftTimeText.setText("" + mLeftTime / 60 + ":" + (mLeftTime % 60 < 10 ? ("0" + mLeftTime % 60) : mLeftTime % 60));
            mLeftTime--;
            // At zero the timer stops. Only a PUNISH countdown moves the state on, to CONNECTING;
            // a running-round countdown just stops.
            if (mLeftTime <= 0) {
              if (mStatus == PK_STATUS_PUNISH) {
                // 惩罚结束
                setStatus(PK_STATUS_CONNECTING);
              }
              if (mLeftCounDownTimer != null) {
                mLeftCounDownTimer.cancel();
                mLeftCounDownTimer = null;
              }
            }
          }
        });
      }
    }, 0, 1000);
  }

  /**
   * Does nothing before the overlay is inflated. After that, every call, including one that
   * repeats the current state, updates mStatus, the views and sends the status broadcast.
   */
  public void setStatus(int status) {
    if (mView == null) {
      return;
    }
    mStatus = status;

    if (status == PK_STATUS_INIT) {
      removeView();
    } else if (status == PK_STATUS_RUNNING) {
      mView.setVisibility(View.VISIBLE);
      mLeftScoreView.setVisibility(View.VISIBLE);
      mRightScoreView.setVisibility(View.VISIBLE);
      mLeftScoreText.setVisibility(View.VISIBLE);
      mRightScoreText.setVisibility(View.VISIBLE);
      mTimeContainer.setVisibility(View.VISIBLE);
      mPkIcon.setVisibility(View.VISIBLE);
      mPunishText.setVisibility(View.GONE);
      mLeftResult.setVisibility(View.INVISIBLE);
      mRightResult.setVisibility(View.INVISIBLE);

      if (mIsModerator) {
        mPkUserContainer.setVisibility(View.INVISIBLE);
      } else {
        // A viewer sees the opponent card with no bottom margin during RUNNING and PUNISH.
        // CONNECTING lifts it by 36 dp.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mPkUserContainer.getLayoutParams();
        params.bottomMargin = 0;
        mPkUserContainer.setLayoutParams(params);
        mPkUserContainer.setVisibility(View.VISIBLE);
      }
    } else if (status == PK_STATUS_PUNISH) {
      mView.setVisibility(View.VISIBLE);
      mLeftScoreView.setVisibility(View.VISIBLE);
      mRightScoreView.setVisibility(View.VISIBLE);
      mLeftScoreText.setVisibility(View.VISIBLE);
      mRightScoreText.setVisibility(View.VISIBLE);
      mTimeContainer.setVisibility(View.VISIBLE);
      mPkIcon.setVisibility(View.GONE);
      mPunishText.setVisibility(View.VISIBLE);
      mLeftResult.setVisibility(View.VISIBLE);
      mRightResult.setVisibility(View.VISIBLE);

      // The icons compare the cached scores, so updateScore must run before this state is applied.
      if (mLeftScore == mRightScore) {
        mLeftResult.setImageResource(R.drawable.pk_equal);
        mRightResult.setImageResource(R.drawable.pk_equal);
      } else if (mLeftScore > mRightScore) {
        mLeftResult.setImageResource(R.drawable.pk_win);
        mRightResult.setImageResource(R.drawable.pk_lose);
      } else {
        mLeftResult.setImageResource(R.drawable.pk_lose);
        mRightResult.setImageResource(R.drawable.pk_win);
      }

      if (mIsModerator) {
        mPkUserContainer.setVisibility(View.GONE);
      } else {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mPkUserContainer.getLayoutParams();
        params.bottomMargin = 0;
        mPkUserContainer.setLayoutParams(params);
        mPkUserContainer.setVisibility(View.VISIBLE);
      }
    } else if (status == PK_STATUS_CONNECTING) {
      // CONNECTING hides the scores, timer and results. mPkIcon and mPunishText keep whatever
      // visibility the previous state gave them.
      mView.setVisibility(View.VISIBLE);
      mLeftScoreView.setVisibility(View.INVISIBLE);
      mRightScoreView.setVisibility(View.INVISIBLE);
      mLeftScoreText.setVisibility(View.INVISIBLE);
      mRightScoreText.setVisibility(View.INVISIBLE);
      mTimeContainer.setVisibility(View.INVISIBLE);
      mLeftResult.setVisibility(View.INVISIBLE);
      mRightResult.setVisibility(View.INVISIBLE);

      if (mIsModerator) {
        mPkUserContainer.setVisibility(View.INVISIBLE);
      } else {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mPkUserContainer.getLayoutParams();
        params.bottomMargin = AppTools.dip2px(36);
        mPkUserContainer.setLayoutParams(params);
        mPkUserContainer.setVisibility(View.VISIBLE);
      }
    }

    // Sent on every applied status, with mStatus as the extra.
    Intent intent = new Intent(ROOM_PK_STATUS_CHANGE_BROADCAST);
    intent.putExtra("status", mStatus);
    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
  }

  /**
   * Returns true when the back press is consumed. A showing selection popup handles it through
   * back(). A showing accept popup makes this return true without closing it, so back is swallowed
   * while it is open.
   */
  public boolean dismissWindow() {
    if (mRoomPkSelectPopupViewController != null && mRoomPkSelectPopupViewController.isShowing()) {
      mRoomPkSelectPopupViewController.back();
      return true;
    }

    return mRoomPkAcceptPopupViewController != null && mRoomPkAcceptPopupViewController.isShowing();
  }

  /**
   * Must be called when the host activity ends. LocalBroadcastManager is a process-wide singleton
   * and would keep delivering to both receivers, and pending timers would still fire into the
   * activity.
   */
  public void onDestroy() {
    if (mLeftCounDownTimer != null) {
      mLeftCounDownTimer.cancel();
    }

    if (mPlayerTimer != null) {
      mPlayerTimer.cancel();
    }

    if (mPkInviteTimoutTimer != null) {
      mPkInviteTimoutTimer.cancel();
    }

    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPkMessageReceiver);
    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPkInviteReceiver);
  }
}
