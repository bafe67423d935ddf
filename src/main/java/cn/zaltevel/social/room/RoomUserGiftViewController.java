/*
 * Displays incoming gift messages in up to three stacked banner slots over a ConstraintLayout. It
 * also plays full-screen effect animations for gifts that carry one. show picks a slot, fills it
 * and arms a two-second hide timer; when a timer fires it frees its slot and feeds the oldest
 * waiting gift back into show. Gifts with a non-empty effect also go to playEffect. playEffect
 * shares one overlay view and a second first-in-first-out queue, so only one effect is on screen
 * at a time.
 */
package cn.zaltevel.social.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.zaltevel.social.R;
import cn.zaltevel.social.common.AppTools;
import cn.zaltevel.social.room.model.RoomEffectGiftModel;
import cn.zaltevel.social.room.model.RoomGiftMessageModel;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gj.effect.EffectConfig;
import com.gj.effect.EffectLoader;
import com.gj.effect.GJEffectView;
import com.gj.effect.OnEffectConfigListener;

import java.util.ArrayList;

public class RoomUserGiftViewController {

    Activity mContext;
    private ViewGroup mParent;
    /**
     * Gifts waiting for a free slot, oldest first; one is taken off each time a slot's hide timer
     * fires.
     */
    private ArrayList<RoomGiftMessageModel> mQueueModels = new ArrayList<>();
    /**
     * Effects whose config finished loading while another effect was on screen, played in arrival
     * order.
     */
    private ArrayList<RoomEffectGiftModel> mEffectQueueModels = new ArrayList<>();
    /**
     * Slot views in creation order, so the list index is also the slot position passed to
     * layoutGiftView; show never lets it grow past three.
     */
    private ArrayList<RoomUserGiftView> mRoomUserGiftViews = new ArrayList<>();
    /**
     * Created without a Looper argument, it posts to the looper of the thread that builds the
     * controller, and the hide timers run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared effect overlay, inflated on first use; GONE marks it idle and any other visibility
     * means an effect is playing.
     */
    private View mEffectView;

    /**
     * parent must be a ConstraintLayout, since the slots and the overlay cast their parent to one
     * when constraints are applied.
     */
    public RoomUserGiftViewController(Activity context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
    }

    /**
     * Slots are scanned 0 to 2. A missing index creates the slot, an INVISIBLE slot is free, and a
     * visible slot showing the same uid and giftId is reused to update the combo, before any free
     * slot. If all three are
     * busy with other gifts, the model is queued.
     */
    public void show(RoomGiftMessageModel model) {
        // Up to three slots: reuse a hidden one, or one already showing the same user's same gift
        RoomUserGiftView availableGiftView = null;

        for(int i =0; i< 3; ++i) {
            // Reaching an index past the list means no matching slot was found. A hidden slot
            // already seen is then used instead of creating one; otherwise a single new slot is
            // added and laid out at this index. Example: with one existing slot that is hidden, it
            // is picked at i=0 and the loop stops at i=1 without creating a second slot.
            if(i > mRoomUserGiftViews.size() -1) {
                if(availableGiftView != null) {
                    break;
                }
                availableGiftView = new RoomUserGiftView(mContext);
                mParent.addView(availableGiftView);
                layoutGiftView(availableGiftView, i);
                availableGiftView.setVisibility(View.INVISIBLE);
                mRoomUserGiftViews.add(availableGiftView);
                break;
            } else {
                RoomUserGiftView givenGiftView = mRoomUserGiftViews.get(i);
                if(givenGiftView.getVisibility() == View.INVISIBLE) {
                    // The first hidden slot is taken unless a later one shows the same gift.
                    if(availableGiftView == null) {
                        availableGiftView = givenGiftView;
                    }
                } else if(givenGiftView.getModel().getUid() == model.getUid() && givenGiftView.getModel().getGiftId() == model.getGiftId()) {
                    availableGiftView = givenGiftView;
                    break;
                }
            }
        }

        if(availableGiftView == null) {
            mQueueModels.add(model);
            return;
        }

        // Cancelling the pending hide before reuse means a combo keeps its slot visible until two
        // seconds after the latest gift, not the first.
        if(availableGiftView.getRunnable() != null) {
            mHandler.removeCallbacks(availableGiftView.getRunnable());
        }
        availableGiftView.setVisibility(View.VISIBLE);
        availableGiftView.setModel(model);
        availableGiftView.startAnimate();

        RoomUserGiftView finalAvailableGiftView = availableGiftView;
        // When it fires, the slot is hidden and the oldest queued gift is shown; that call may
        // land in this same slot or in another hidden one.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finalAvailableGiftView.setRunnable(null);
                finalAvailableGiftView.setVisibility(View.INVISIBLE);
                if(mQueueModels.size() > 0) {
                    RoomGiftMessageModel model = mQueueModels.get(0);
                    mQueueModels.remove(0);
                    show(model);
                }
            }
        };
        finalAvailableGiftView.setRunnable(runnable);
        mHandler.postDelayed(runnable, 2000);

        // A queued gift reaches this only when it is dequeued, so its effect starts together with
        // its late banner.
        if(!model.getEffect().isEmpty()) {
            RoomEffectGiftModel effectGiftModel = new RoomEffectGiftModel(model);
            playEffect(effectGiftModel);
        }
    }

    /**
     * Places slot 0, 1 or any higher index around the parent's vertical centre, because top and
     * bottom are both tied to the parent. A bottom margin of 2×69 dp moves slot 0 up by 69 dp, and
     * 2×23 dp moves slot 1 up by 23 dp. A top margin of 2×23 dp moves slot 2 down by 23 dp,
     * leaving 46 dp between slot centres.
     */
    private void layoutGiftView(RoomUserGiftView view, int index) {
        int spacing = 0;
        if(index == 0) {
            spacing = AppTools.dip2px(-69);
        } else if(index == 1) {
            spacing = AppTools.dip2px(-23);
        } else {
            spacing = AppTools.dip2px(23);
        }
        ConstraintSet set = new ConstraintSet();
        // With a 20 dp start margin, a tie to the parent's right and MATCH_CONSTRAINT width, the
        // banner stretches across the rest of the row.
        set.connect(view.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, AppTools.dip2px(20));
        if(spacing < 0) {
            set.connect(view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(view.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, -spacing * 2);
        } else {
            set.connect(view.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, spacing * 2);
            set.connect(view.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }
        set.connect(view.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.constrainHeight(view.getId(), ConstraintSet.WRAP_CONTENT);
        set.constrainWidth(view.getId(), ConstraintSet.MATCH_CONSTRAINT);
        // The cast requires the slot to already be a child of a ConstraintLayout, which is why
        // show adds it to mParent before calling this.
        set.applyTo((ConstraintLayout) view.getParent());
    }

    private void playEffect(RoomEffectGiftModel model) {
        // The overlay is added once, pinned to all four parent edges with MATCH_CONSTRAINT size so
        // it covers the parent. It starts GONE so the first loaded effect finds it idle.
        if(mEffectView == null) {
            mEffectView = mContext.getLayoutInflater().inflate(R.layout.view_room_gift_effect_view, null);
            mParent.addView(mEffectView);
            ConstraintSet set = new ConstraintSet();
            set.connect(mEffectView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(mEffectView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(mEffectView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.connect(mEffectView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.constrainHeight(mEffectView.getId(), ConstraintSet.MATCH_CONSTRAINT);
            set.constrainWidth(mEffectView.getId(), ConstraintSet.MATCH_CONSTRAINT);
            set.applyTo((ConstraintLayout) mEffectView.getParent());
            mEffectView.setVisibility(View.GONE);
        }

        EffectLoader loader = EffectLoader.getInstance(mContext);
        // The busy check runs only after the config has loaded, so two effects can be loading at
        // once. Whichever completes while the overlay is visible is queued, and its config is
        // loaded again when it is dequeued.
        loader.loadConfig(model.getUrl(), new OnEffectConfigListener() {
            @Override
            public void onLoadComplete(EffectConfig effect) {
                if(mEffectView.getVisibility() != View.GONE) {
                    mEffectQueueModels.add(model);
                    return;
                }

                mEffectView.setVisibility(View.VISIBLE);
                GJEffectView effectView = mEffectView.findViewById(R.id.effect_view);
                effectView.setConfig(effect);
                // On end the overlay is set back to GONE before the next queued effect is started,
                // so that effect passes the idle check.
                effectView.startAnimation(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mEffectView.setVisibility(View.GONE);

                        if(mEffectQueueModels.size() > 0) {
                            RoomEffectGiftModel nextModel = mEffectQueueModels.get(0);
                            mEffectQueueModels.remove(0);
                            playEffect(nextModel);
                        }

                        effectView.removeAllListeners();
                        effectView.removeAllViews();
                    }
                });

                // The sender's picture, the nickname coloured by level and the gift picture are
                // filled on the same overlay after the animation starts.
                SimpleDraweeView headPic = mEffectView.findViewById(R.id.effect_head_pic);
                headPic.setImageURI(model.getHeadPic());
                TextView nicknameTV = mEffectView.findViewById(R.id.effect_nickname);
                nicknameTV.setText(model.getNickname());
                nicknameTV.setTextColor(AppTools.getLevelColor(model.getLevel()));
                SimpleDraweeView giftPic = mEffectView.findViewById(R.id.effect_gift_pic);
                giftPic.setImageURI(model.getGiftPic());
            }
        });
    }

    /**
     * Inner class bound to the controller. Each slot keeps the message it shows and its pending
     * hide runnable, which show uses for matching and for cancelling.
     */
    public class RoomUserGiftView extends FrameLayout {
        private RoomGiftMessageModel mModel;
        private Runnable mRunnable;

        public RoomUserGiftView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.view_room_user_gift, this, true);
            // A generated id is needed because ConstraintSet addresses views by id.
            setId(AppTools.generateViewId());
        }

        public RoomGiftMessageModel getModel() {
            return mModel;
        }

        /**
         * Fills the banner from the message: avatar, nickname, gift name after a fixed prefix,
         * gift image, and the combo count as x followed by the number.
         */
        public void setModel(RoomGiftMessageModel model) {
            mModel = model;
            SimpleDraweeView headPic = findViewById(R.id.room_user_gift_head_pic);
            headPic.setImageURI(model.getAvatar());
            TextView nicknameTV = findViewById(R.id.room_user_gift_nickname);
            nicknameTV.setText(model.getNickname());
            TextView giftNameTV = findViewById(R.id.room_user_gift_name);
            giftNameTV.setText("送出" + model.getName());
            SimpleDraweeView giftPic = findViewById(R.id.room_user_gift_pic);
            giftPic.setImageURI(model.getImage());
            TextView numTV = findViewById(R.id.room_user_gift_num);
            numTV.setText("x " + model.getComboNum());
        }

        /**
         * Only the combo count view is animated, so each repeat in a combo replays the count
         * animation when show reuses the slot.
         */
        public void startAnimate() {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.room_user_gift_num);
            findViewById(R.id.room_user_gift_num).startAnimation(animation);
        }

        public Runnable getRunnable() {
            return mRunnable;
        }

        public void setRunnable(Runnable runnable) {
            mRunnable = runnable;
        }
    }
}
