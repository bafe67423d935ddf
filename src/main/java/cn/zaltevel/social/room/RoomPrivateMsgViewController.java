package cn.zaltevel.social.room;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.viewpager.widget.ViewPager;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.common.BaseActivity;

/**
 * Full-screen overlay for the room's private-message conversations. The parent passed in must be a
 * ConstraintLayout, because the constructor casts it when it sets the size.
 */
public class RoomPrivateMsgViewController {

    private BaseActivity mContext;
    private View mContentView;

    private int mMid;
    private String mModeratorNickname;

    private int mConversationUid;

    private ViewPager mViewPager;

    public RoomPrivateMsgViewController(BaseActivity context, ViewGroup parent, int mid, String nickname){
        mContext = context;
        mContentView = mContext.getLayoutInflater().inflate(R.layout.view_room_private_msg_conversation_list, null);

        mMid = mid;
        mModeratorNickname = nickname;

        mViewPager = mContentView.findViewById(R.id.room_private_conversation_view_pager);

        //不让背景响应点击
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //响应空白区域隐藏
        mContentView.findViewById(R.id.room_private_blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the keyboard first so it does not stay open over the room after the overlay
                // is gone.
                InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                dismiss();
            }
        });

        mContentView.findViewById(R.id.room_private_top_bar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                backToConversationList();
            }
        });

        //响应跟主播私信按钮
        mContentView.findViewById(R.id.room_private_with_moderator_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToConversation(mMid, mModeratorNickname);
            }
        });

        mContentView.findViewById(R.id.room_private_personal_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // The view must be attached before the ConstraintSet below, which reaches the parent
        // through getParent().
        parent.addView(mContentView);

        //设置位置和大小
        ConstraintSet frameSet = new ConstraintSet();
        // Target id 0 is ConstraintSet.PARENT_ID. This pins the view to the parent's top-left
        // corner and sizes it to the full screen.
        frameSet.connect(R.id.room_private_msg_view, ConstraintSet.LEFT, 0, ConstraintSet.LEFT);
        frameSet.connect(R.id.room_private_msg_view, ConstraintSet.TOP, 0, ConstraintSet.TOP);
        frameSet.constrainWidth(R.id.room_private_msg_view, AppTools.getScreenWidth());
        frameSet.constrainHeight(R.id.room_private_msg_view, AppTools.getScreenHeight());
        frameSet.applyTo((ConstraintLayout) mContentView.getParent());
    }

    public void show(){
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.common_area_enter);
        mContentView.startAnimation(animation);

        // Visibility flips as soon as the animation starts, so isShowing reports true at once, not
        // when the animation ends.
        mContentView.setVisibility(View.VISIBLE);
    }

    public void dismiss(){
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.common_area_exit);
        mContentView.startAnimation(animation);

        // isShowing turns false immediately, even while the exit animation is still playing.
        mContentView.setVisibility(View.INVISIBLE);
    }

    public boolean isShowing(){
        return mContentView.getVisibility() == View.VISIBLE;
    }


    public void backToConversationList(){
        // Page 0 is the conversation list. The top bar is reset to its list state: no back button,
        // the moderator button shown and the list title.
        mViewPager.setCurrentItem(0);
        mContentView.findViewById(R.id.room_private_top_bar_back_btn).setVisibility(View.INVISIBLE);
        mContentView.findViewById(R.id.room_private_with_moderator_btn).setVisibility(View.VISIBLE);
        ((TextView)mContentView.findViewById(R.id.room_private_top_bar_title)).setText("私信");
        mContentView.findViewById(R.id.room_private_personal_btn).setVisibility(View.INVISIBLE);
    }

    public void goToConversation(int uid, String nickname){

    }
}
