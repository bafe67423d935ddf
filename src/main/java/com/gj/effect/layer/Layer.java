/*
 * Base of every effect layer. fromJson reads the folder, start time, duration and hideAtEnd from
 * one config entry, and the effect view then supplies the built view through setTarget. Subclasses
 * drive that view through startAnimator and cancelAnimator. Missing keys give an empty folder, 0
 * ms times and hideAtEnd true.
 */
package com.gj.effect.layer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import org.json.JSONObject;

/**
 * One layer of an effect: its view (target) is shown from getStartShowTime() for duration ms.
 */
public abstract class Layer<T extends View> {

    protected Context context;

    protected T target;

    /**
     * Each layer owns its own 0→1 animator, created with the instance; its duration is not set in
     * this class.
     */
    protected ValueAnimator timelineAnimator = ValueAnimator.ofFloat(0f, 1f);

    protected long duration;

    private long startShowTime;

    protected boolean hideAtEnd;

    private String folder;

    public Layer(Context context) {
        this.context = context;
    }

    public void fromJson(JSONObject jsonObject) {
        this.folder = jsonObject.optString("folder");
        this.startShowTime = jsonObject.optLong("startTime");
        this.duration = jsonObject.optLong("duration");
        this.hideAtEnd = jsonObject.optBoolean("hideAtEnd", true);
    }

    public long getStartShowTime() {
        return startShowTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getFolder() {
        return folder;
    }

    public void setTarget(T target) {
        this.target = target;
    }

    public abstract void startAnimator();

    public abstract void cancelAnimator();
}
