/*
 * Turns a JSON layer description into timed GIF playback on a GifImageView. fromJson reads the
 * loop flag and builds action animators from the "actions" array. startAnimator then runs the
 * inherited timeline animator, whose listener shows the view and starts the GIF, and starts the
 * action animators beside it. cancelAnimator stops both. fromJson must run before startAnimator,
 * or the action list is empty.
 */
package com.gj.effect.layer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

import com.gj.effect.util.AnimatorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifLayer extends Layer<GifImageView> {

    private boolean isLoop;

    /**
     * Filled by fromJson and only ever appended to, so a second fromJson call adds the same
     * actions again.
     */
    private ArrayList<Animator> animations = new ArrayList<>();

    public GifLayer(Context context) {
        super(context);
    }

    public boolean isLoop() {
        return isLoop;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        this.isLoop = jsonObject.optBoolean("loop", false);

        // The catch compiles only because AnimatorUtil.getActionAnimators declares JSONException;
        // a missing "actions" key passes null to it rather than throwing here.
        try {
            JSONArray actions = jsonObject.optJSONArray("actions");

            List<Animator> actionAnimators = AnimatorUtil.getActionAnimators(context, actions, this.target);

            if (actionAnimators != null) {
                animations.addAll(actionAnimators);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Unable to parse GifLayer json.", e);
        }
    }

    @Override
    public void startAnimator() {

        timelineAnimator.setDuration(duration);
        timelineAnimator.setStartDelay(getStartShowTime());
        // Each startAnimator call adds one more listener, and only cancelAnimator removes them.
        timelineAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
                // Assumes the drawable is a GifDrawable: any other drawable throws
                // ClassCastException, and no drawable makes start() throw NullPointerException.
                GifDrawable drawable = (GifDrawable) target.getDrawable();
                drawable.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With hideAtEnd set, the view is hidden once the timeline finishes.
                if(hideAtEnd){
                    target.setVisibility(View.INVISIBLE);
                    target.destroyDrawingCache();
                }
            }
        });

        timelineAnimator.start();

        // Actions are rebound to the current target and started at once, with no start delay set
        // on them here.
        for (Animator animator : animations) {
            animator.setTarget(target);
            animator.start();
        }
    }

    @Override
    public void cancelAnimator() {
        // Listeners are removed before cancel(), so onAnimationEnd does not run and the view keeps
        // its state. The action animators stop too.
        timelineAnimator.removeAllListeners();
        timelineAnimator.cancel();
        for (Animator animator : animations) {
            animator.cancel();
        }
    }

}
