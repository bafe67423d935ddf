/*
 * Ties SVGA playback on an SVGAImageView to a JSON-defined time window. fromJson requires a
 * "folder" string and reads an optional scale type. The timeline listener starts playback when the
 * timeline starts and stops it on cancel or end. There is no loop flag or action list, and
 * visibility is left alone.
 */
package com.gj.effect.layer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;

import com.opensource.svgaplayer.SVGAImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SVGALayer extends Layer<SVGAImageView> {

    private String folder;

    private int scaleType = -1;

    public SVGALayer(Context context) {
        super(context);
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

        try {
            this.folder = jsonObject.getString("folder");
            this.scaleType = jsonObject.optInt("scaleType", -1);

         } catch (JSONException e) {
            throw new IllegalArgumentException("Unable to parse SVGALayer json.", e);
        }
    }

    @Override
    public void startAnimator() {

        timelineAnimator.setDuration(duration);
        timelineAnimator.setStartDelay(getStartShowTime());
        timelineAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                target.startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel made with this listener attached also triggers onAnimationEnd, so
                // stopAnimation(true) runs twice in that case.
                target.stopAnimation(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.stopAnimation(true);
            }

        });

        timelineAnimator.start();

    }

    @Override
    public void cancelAnimator() {
        // With listeners removed first, cancel() reaches neither stop callback, so SVGA playback
        // is not stopped by this method.
        timelineAnimator.removeAllListeners();
        timelineAnimator.cancel();
    }

}
