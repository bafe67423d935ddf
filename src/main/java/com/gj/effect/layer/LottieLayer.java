/*
 * Plays a Lottie animation on a LottieAnimationView inside a JSON-defined time window. fromJson
 * reads the loop flag, a required "folder" and an optional scale type, and builds action
 * animators. startAnimator drives playback from the inherited timeline animator's callbacks,
 * starting, restarting and cancelling the Lottie view as the timeline starts, repeats and ends,
 * while the action animators run alongside. Every callback skips its work when target is null.
 */
package com.gj.effect.layer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.gj.effect.util.AnimatorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LottieLayer extends Layer<LottieAnimationView> {

    public static String LOTTIE_IMAGE = "images";

    private boolean isLoop;

    private String folder;

    private ArrayList<Animator> animations = new ArrayList<>();

    /**
     * Stays -1 when the JSON has no "scaleType" key.
     */
    private int scaleType = -1;

    public LottieLayer(Context context) {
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
            // getString throws JSONException when "folder" is missing, which surfaces as
            // IllegalArgumentException, so folder is required while loop, scaleType and actions
            // fall back to defaults.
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
                if (target != null) {
                    target.setVisibility(View.VISIBLE);
                    target.playAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without loop this runs once, after the duration. With an infinite repeat it is
                // reached only when the timeline is cancelled or ended explicitly while this
                // listener is still attached.
                if (target != null) {
                    target.cancelAnimation();
                    if(hideAtEnd){
                        target.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (target != null) {
                    target.cancelAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (target != null) {
                    target.playAnimation();
                }
            }

        });

        timelineAnimator.start();

        // The actions were built in fromJson against whatever target held then, so they are
        // rebound to the current target here and started at once, with no start delay set on them.
        for (Animator animator : animations) {
            animator.setTarget(target);
            animator.start();
        }
    }

    @Override
    public void cancelAnimator() {
        // With listeners removed first, cancel() reaches neither onAnimationCancel nor
        // onAnimationEnd, so Lottie playback is not stopped here. The action animators stop too.
        timelineAnimator.removeAllListeners();
        timelineAnimator.cancel();
        for (Animator animator : animations) {
            animator.cancel();
        }
    }

}
