/*
 * Plays a Skottie animation on a SkottieView inside a JSON-defined time window, reading loop, a
 * required "folder", an optional scale type and action animators from JSON. The inherited timeline
 * animator's callbacks start, restart and stop the view's Skottie animation and handle visibility,
 * while the action animators run alongside. target must be non-null once the timeline runs,
 * because the callbacks use it without a check.
 */
package com.gj.effect.layer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.gj.effect.util.AnimatorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welvolia.skottie.SkottieView;

public class SkottieLayer extends Layer<SkottieView> {

    public static String LOTTIE_IMAGE = "images";

    private boolean isLoop;

    private String folder;

    private ArrayList<Animator> animations = new ArrayList<>();

    private int scaleType = -1;

    public SkottieLayer(Context context) {
        super(context);
    }

    public boolean isLoop() {
        return isLoop;
    }

    public String getFolder() {
        return folder;
    }

    public int getScaleType() {
        return scaleType;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        this.isLoop = jsonObject.optBoolean("loop", false);

        try {
            // A missing "folder" throws JSONException, rethrown as IllegalArgumentException;
            // scaleType falls back to -1.
            this.folder = jsonObject.getString("folder");
            this.scaleType = jsonObject.optInt("scaleType", -1);

            JSONArray actions = jsonObject.optJSONArray("actions");

            List<Animator> actionAnimators = AnimatorUtil.getActionAnimators(context, actions, this.target);

            if (actionAnimators != null) {
                animations.addAll(actionAnimators);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Unable to parse LottieLayer json.", e);
        }
    }

    @Override
    public void startAnimator() {

        timelineAnimator.setDuration(duration);
        timelineAnimator.setStartDelay(getStartShowTime());
        //如果是循环播放
        timelineAnimator.setRepeatCount(this.isLoop ? ValueAnimator.INFINITE : 0);

        timelineAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);

                // Each callback checks for a null Skottie animation, so a view with none is still
                // made visible but nothing plays.
                if (target.getSkottieAnimation() != null) {
                    target.getSkottieAnimation().start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (target.getSkottieAnimation() != null) {
                    target.getSkottieAnimation().stop();
                }
                if(hideAtEnd){
                    target.setVisibility(View.INVISIBLE);
                }
            }

            // Hides on cancel as well as on end. A cancel made with this listener attached runs
            // this and then onAnimationEnd, so stop() is called twice.
            @Override
            public void onAnimationCancel(Animator animation) {
                if (target.getSkottieAnimation() != null) {
                    target.getSkottieAnimation().stop();
                }
                if(hideAtEnd){
                    target.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (target.getSkottieAnimation() != null) {
                    target.getSkottieAnimation().start();
                }
            }

        });

        timelineAnimator.start();

        // The actions are rebound to the current target and started at once; no start delay is set
        // on them here.
        for (Animator animator : animations) {
            animator.setTarget(target);
            animator.start();
        }
    }

    @Override
    public void cancelAnimator() {
        // Resources are released before the timeline is cancelled. Listeners are removed before
        // cancel(), so no callback touches the animation afterwards. The action animators stop too.
        target.cleanRescoure();
        timelineAnimator.removeAllListeners();
        timelineAnimator.cancel();
        for (Animator animator : animations) {
            animator.cancel();
        }
    }

}
