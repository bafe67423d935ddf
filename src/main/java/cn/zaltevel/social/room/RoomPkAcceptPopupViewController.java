/*
 * Popup that shows an incoming PK invitation with the inviter's avatar, nickname, viewer count and
 * sex, and asks the user to accept or refuse before a countdown runs out. A Timer ticks once a
 * second off the UI thread and posts each tick to the UI thread, where mLeftSeconds counts down on
 * the refuse button and refuses at zero. Accepting and refusing both cancel the timer, set
 * mLeftSeconds to -1, dismiss the popup and notify ConnectionManager; accepting then calls the
 * registered listener.
 */
package cn.zaltevel.social.room;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.ConnectionManager;
import cn.zaltevel.social.common.UriPathUtil;
import cn.zaltevel.social.room.model.RoomInvitePkMessageModel;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Timer;
import java.util.TimerTask;

public class RoomPkAcceptPopupViewController extends PopupViewController {

    private Timer mCountdownTimer;

    /**
     * Seconds left on the countdown; -1 marks the popup as already answered, so late ticks are
     * ignored.
     */
    private int mLeftSeconds;

    private OnClickAcceptListener mOnClickAcceptListener;

    public RoomPkAcceptPopupViewController(Activity activity, RoomInvitePkMessageModel messageModel) {

        super(activity);

        mClickBlankDismiss = false;

        SimpleDraweeView avatar = mTransformView.findViewById(R.id.avatar);
        avatar.setImageURI(messageModel.getAvatar());

        TextView nickname = mTransformView.findViewById(R.id.nickname);
        nickname.setText(messageModel.getNickname());

        TextView onlineNum = mTransformView.findViewById(R.id.online_num);
        onlineNum.setText(messageModel.getOnlineNum() + "观众");

        // Sex value 1 gets the male icon and border; any other value gets the female ones.
        if (messageModel.getSex() == 1) {
            SimpleDraweeView sex = mTransformView.findViewById(R.id.sex);
            sex.setImageURI(UriPathUtil.getUriFromResource(mContext, R.drawable.male));

            View sexContainer = mTransformView.findViewById(R.id.sex_container);
            sexContainer.setBackground(mContext.getDrawable(R.drawable.room_pk_invite_male_border));
        } else {
            SimpleDraweeView sex = mTransformView.findViewById(R.id.sex);
            sex.setImageURI(UriPathUtil.getUriFromResource(mContext, R.drawable.female));

            View sexContainer = mTransformView.findViewById(R.id.sex_container);
            sexContainer.setBackground(mContext.getDrawable(R.drawable.room_pk_invite_female_border));
        }

        mTransformView.findViewById(R.id.refuse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapRefuse();
            }
        });

        mTransformView.findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling and setting the sentinel first keeps a tick that is already queued
                // from refusing after acceptance.
                mCountdownTimer.cancel();
                mLeftSeconds = -1;
                dismiss();
                ConnectionManager.acceptPk();
                // Called without a null check, so a listener must be set before the user can tap
                // accept.
                mOnClickAcceptListener.onClickAccept();
            }
        });

        // Starting at 10, ticks 1 to 10 lower the label from 9 to 0, and tick 11, about 11 s after
        // creation, refuses.
        mLeftSeconds = 10;

        mCountdownTimer = new Timer();
        // First tick after 1000 ms, then every 1000 ms; the timer thread must not touch views, so
        // each tick is posted to the UI thread.
        mCountdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick queued before the timer was cancelled does nothing.
                        if (mLeftSeconds < 0) {
                            return;
                        }
                        if (mLeftSeconds == 0) {
                            tapRefuse();
                        } else {
                            mLeftSeconds = mLeftSeconds - 1;
                            Button refuseBtn = mTransformView.findViewById(R.id.refuse_btn);
                            refuseBtn.setText("拒绝(" + mLeftSeconds + ")");
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    protected int getTransformViewLayout() {
        return R.layout.view_room_pk_accept;
    }

    @Override
    protected int getTransformY() {
        return -AppTools.dip2px(197);
    }

    /**
     * Shared by the refuse button and by the countdown reaching zero.
     */
    private void tapRefuse() {
        mCountdownTimer.cancel();
        mLeftSeconds = -1;
        dismiss();
        ConnectionManager.refusePk();
    }

    public void setOnClickAcceptListener(OnClickAcceptListener onClickAcceptListener) {
        this.mOnClickAcceptListener = onClickAcceptListener;
    }

    public interface OnClickAcceptListener {
        void onClickAccept();
    }
}
