/*
 * Shows chat messages as danmu that scroll right to left in three stacked rows above the message
 * list. show() fills a view from one message, picks a row, adds the view to the parent and pins it
 * with a ConstraintSet. It then slides the view's translationX from off the right edge until the
 * view is fully past the left edge, at a fixed speed. Each row keeps its live views in order, so a
 * new view can start behind the last one; the animation's end callback drops the view from its row
 * and from the parent.
 */
package cn.zaltevel.social.room;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.room.model.RoomChatMessageModel;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class RoomDanmuController {

    private ViewGroup mParent;

    /**
     * Three rows, index 0 lowest, each holding its still-scrolling views oldest first, so the last
     * entry is the one a new view in that row must follow.
     */
    private ArrayList<ArrayList> mDanmuViews = new ArrayList<>();

    public RoomDanmuController(ViewGroup parent) {
        mParent = parent;
        mDanmuViews.add(new ArrayList());
        mDanmuViews.add(new ArrayList());
        mDanmuViews.add(new ArrayList());
    }

    public void show(RoomChatMessageModel messageModel) {

        // The parent's context must be an Activity, because its inflater builds the view.
        Activity activity = (Activity) mParent.getContext();

        View view = activity.getLayoutInflater().inflate(R.layout.view_room_danmu, null);
        // A fresh id is needed because ConstraintSet addresses views only by id.
        view.setId(AppTools.generateViewId());

        SimpleDraweeView headPic = view.findViewById(R.id.danmu_head_pic);
        headPic.setImageURI(messageModel.getAvatar());

        TextView nickname = view.findViewById(R.id.danmu_nickname);
        nickname.setText(messageModel.getNickname());
        nickname.setTextColor(AppTools.getLevelColor(messageModel.getLevel()));

        TextView text = view.findViewById(R.id.danmu_text);
        text.setText(messageModel.getMsg());

        // choose the row the new danmu goes into
        int i = 0;
        // Takes the last row whose count is below the row before it, else row 0: counts [2,1,3]
        // give row 1, [1,2,1] give row 2, [0,0,0] give row 0.
        for (int j = 0; j < mDanmuViews.size(); j ++) {
            if (j != 0) {
                if (mDanmuViews.get(j).size() < mDanmuViews.get(j - 1).size()) {
                    i = j;
                }
            }
        }

        mParent.addView(view);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(view.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        // Row i sits 37 + 52*i dp above the message list's top, so rows 0, 1 and 2 end 37, 89 and
        // 141 dp up, each 36 dp tall.
        constraintSet.connect(view.getId(), ConstraintSet.BOTTOM, mParent.findViewById(R.id.msg_list).getId(), ConstraintSet.TOP, AppTools.dip2px(37 + 52 * i));
        constraintSet.constrainWidth(view.getId(), ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintSet.constrainHeight(view.getId(), AppTools.dip2px(36));
        // The view was added first so getParent() returns the parent, which must be a
        // ConstraintLayout.
        constraintSet.applyTo((ConstraintLayout) view.getParent());
        // Measuring with unspecified specs gives a width before layout, which the start offset and
        // the animation distance both need.
        view.measure(0, 0);

        float leftPadding = 0;
        if (mDanmuViews.get(i).size() > 0) {
            View lastView = (View) mDanmuViews.get(i).get(mDanmuViews.get(i).size() - 1);
            // Start 10 px past the right edge of the row's last view, taken at that view's current
            // translation.
            leftPadding = (int) (lastView.getMeasuredWidth() + 10 + lastView.getTranslationX());
        }

        // A view never starts on screen: with a 1080 px screen and a last view ending at 600 px,
        // the new view starts at 1080.
        if (leftPadding < AppTools.getScreenWidth()) {
            leftPadding = AppTools.getScreenWidth();
        }

        mDanmuViews.get(i).add(view);
        float speed = AppTools.dip2px(65f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", leftPadding, -view.getMeasuredWidth());
        // Duration is distance over speed, so every view moves at the same pixels per second and
        // gaps in a row hold; 1380 px at 195 px/s gives 7076 ms.
        objectAnimator.setDuration((int) ((leftPadding + view.getMeasuredWidth()) / speed * 1000));
        objectAnimator.setInterpolator(new LinearInterpolator());
        // Copied into an effectively final local so the listener can use it.
        int finalI = i;
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once a row is empty, the next view placed there starts at the screen edge again.
                mDanmuViews.get(finalI).remove(view);
                mParent.removeView(view);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();

    }

}
