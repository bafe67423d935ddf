/*
 * Shows a short-lived banner announcing that a user joined the room, with a level badge drawn
 * inline and the nickname tinted by level. Each show call restarts a two-second timer that hides
 * the banner again. Tapping over the nickname passes that user's uid to a listener registered with
 * setmOnClickListener.
 */
package cn.zaltevel.social.room;

import android.app.Activity;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.view.LevelView;
import cn.zaltevel.social.room.model.RoomJoinMessageModel;

public class RoomUserLoginViewController {
    public RoomUserLoginViewController(Activity context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
        mLevelView = new LevelView(mContext);
        // The badge view is never attached to a window, so its drawing cache is what turns it into
        // a bitmap that an ImageSpan can draw.
        mLevelView.setDrawingCacheEnabled(true);

        mUserLoginView = mParent.findViewById(R.id.user_login_info_view);
        mUserLoginView.findViewById(R.id.user_login_nickname_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener == null) {
                    return;
                }

                // Uses the model stored by the most recent show call.
                mOnClickListener.onClickNickname(mModel.getUid());
            }
        });
    }

    public void show(RoomJoinMessageModel model) {
        mModel = model;
        // The "#" at index 0 is replaced by the badge, index 1 is a space, and the nickname starts
        // at index 2; for "Ann" the colour span covers 2 to 5.
        SpannableString span = new SpannableString("# " + model.getNickname() + "进入直播间");

        // Re-render the level badge only when the level changes; the "#" is replaced by its drawing cache
        if (mLevelView.getLevel() != model.getLevel()) {
            mLevelView.setLevel(model.getLevel());
            // Sets the layout by hand to 28 by 13 dp because the view has no parent to measure it;
            // buildDrawingCache must follow the layout for the bitmap to match.
            mLevelView.layout(0, 0, AppTools.dip2px(28), AppTools.dip2px(13));
            mLevelView.buildDrawingCache();
        }
        span.setSpan(new ImageSpan(mContext, mLevelView.getDrawingCache(), DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(AppTools.getLevelColor(model.getLevel())), 2, model.getNickname().length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView messageView = mUserLoginView.findViewById(R.id.room_user_login_text);
        messageView.setText(span);

        mUserLoginView.setVisibility(View.VISIBLE);

        // Cancels the pending hide so the timer restarts, e.g. joins at 0 ms and 1500 ms keep the
        // banner until 3500 ms.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }

        mRunnable = new Runnable() {
            @Override
            public void run() {
                mUserLoginView.setVisibility(View.INVISIBLE);
                mRunnable = null;
            }
        };
        mHandler.postDelayed(mRunnable, 2000);

        View userInfoView = mUserLoginView.findViewById(R.id.user_login_nickname_click_view);
        ViewGroup.LayoutParams params = userInfoView.getLayoutParams();
        // Sizes the tap overlay to the measured width of a space plus the nickname, using the
        // message view's own paint so the width matches the rendered text.
        params.width = (int)messageView.getPaint().measureText(" " + model.getNickname());
        userInfoView.setLayoutParams(params);
    }

    public void setmOnClickListener(OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    public interface OnClickListener {
        void onClickNickname(int uid);
    }

    private Activity mContext;
    private ViewGroup mParent;
    private ViewGroup mUserLoginView;
    private LevelView mLevelView;
    /**
     * The no-argument Handler binds to the creating thread's looper, so the hide runnable runs on
     * that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private RoomJoinMessageModel mModel;
    private OnClickListener mOnClickListener;
}
