/*
 * Turns a JSON array of action descriptions into Android property animators that all drive the
 * same target object. getActionAnimators reads each entry's "type" and hands it to one of four
 * builders: translation, scale, alpha or rotation. Entries with any other type are skipped. Each
 * builder turns keyframe entries (fraction/value pairs) into Keyframe objects, wraps them in
 * PropertyValuesHolders, and applies the shared timing fields startTime, duration and optional
 * repeatCount. Only translation values are converted from effect pixels to device pixels through
 * PhoneUtil, so only that path uses the Context. The returned animators are neither started nor
 * grouped here.
 */
package com.gj.effect.util;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计算得到animator的工具
 */
public class AnimatorUtil {

    /**
     * 根据播放需求获取动画的类型
     */
    private static final String ACTION_TYPE_TRANS = "trans"; // 平移
    private static final String ACTION_TYPE_SCALE = "scale"; // 缩放
    private static final String ACTION_TYPE_ALPHA = "alpha"; // 透明度变化
    private static final String ACTION_TYPE_ROTATION = "rotation"; // 旋转

    /**
     * 获取所有的animator
     */
    public static List<Animator> getActionAnimators(Context context, JSONArray actionArr, Object target)
            throws JSONException {
        // Returns null when the array is null or empty, but an empty list when entries exist and
        // none has a known type, so callers must handle both results. Output order follows the
        // array order of the recognised entries. A missing "type" or a non-object entry throws
        // JSONException.
        if (actionArr == null || actionArr.length() == 0) {
            return null;
        }

        List<Animator> animatorList = new ArrayList<Animator>();
        for (int k = 0; k < actionArr.length(); k++) {
            JSONObject actionObj = actionArr.getJSONObject(k);
            String actionType = actionObj.getString("type");

            if (ACTION_TYPE_TRANS.equals(actionType)) { // 平移动画
                animatorList.add(getTransAnim(context, target, actionObj));
            } else if (ACTION_TYPE_SCALE.equals(actionType)) { // 缩放动画
                animatorList.add(parseScaleAnim(target, actionObj));
            } else if (ACTION_TYPE_ALPHA.equals(actionType)) { // 透明度动画
                animatorList.add(parseAlphaAnim(target, actionObj));
            } else if (ACTION_TYPE_ROTATION.equals(actionType)) { // 旋转动画
                animatorList.add(parseRotateAnim(target, actionObj));
            }

        }
        return animatorList;
    }


    /**
     * 关键帧形式配置的旋转动画
     */
    private static ObjectAnimator parseRotateAnim(Object target, JSONObject animActionObj) throws JSONException {
        JSONArray keyframesJsonArr = animActionObj.getJSONArray("keyframes");
        Keyframe[] keyframes = new Keyframe[keyframesJsonArr.length()];
        for (int m = 0; m < keyframesJsonArr.length(); m++) {
            JSONObject keyframeObj = keyframesJsonArr.getJSONObject(m);
            // Rotation values are read with getInt, so each one is a whole number. The fraction
            // places the keyframe within the duration: fraction 0.5 with duration 1000 sits at 500
            // ms.
            keyframes[m] = Keyframe.ofFloat((float) keyframeObj.getDouble("fraction"), keyframeObj.getInt("value"));
        }

        List<PropertyValuesHolder> list = new ArrayList<PropertyValuesHolder>();
        list.add(PropertyValuesHolder.ofKeyframe("rotation", keyframes));
        // A pivot of 0, whether missing or written explicitly, is treated as unset, so no pivot
        // holder is added and the target keeps its current pivot. A nonzero pivot is driven by the
        // same animator as the rotation.
        float pivotX = (float) animActionObj.optDouble("pivotX", 0);
        if (pivotX != 0) {
            list.add(PropertyValuesHolder.ofFloat("pivotX", pivotX));
        }
        float pivotY = (float) animActionObj.optDouble("pivotY", 0);
        if (pivotY != 0) {
            list.add(PropertyValuesHolder.ofFloat("pivotY", pivotY));
        }
        PropertyValuesHolder[] holders = new PropertyValuesHolder[list.size()];
        for (int m = 0; m < list.size(); m++) {
            holders[m] = list.get(m);
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, holders);

        // startTime and duration are required and throw JSONException when absent. repeatCount
        // defaults to 0, which means the animation plays once.
        animator.setStartDelay(animActionObj.getInt("startTime"));
        animator.setRepeatCount(animActionObj.optInt("repeatCount", 0));
        animator.setDuration(animActionObj.getInt("duration")); // 设置持续时间
        return animator;
    }

    /**
     * 关键帧形式配置的透明度动画
     */
    private static ObjectAnimator parseAlphaAnim(Object target, JSONObject animActionObj) throws JSONException {
        JSONArray keyframesJsonArr = animActionObj.getJSONArray("keyframes");
        Keyframe[] keyframes = new Keyframe[keyframesJsonArr.length()];
        for (int m = 0; m < keyframesJsonArr.length(); m++) {
            JSONObject keyframeObj = keyframesJsonArr.getJSONObject(m);
            // Alpha values are read as doubles and narrowed to float, so fractional opacity such
            // as 0.5 is kept.
            keyframes[m] = Keyframe.ofFloat((float) keyframeObj.getDouble("fraction"),
                    (float) keyframeObj.getDouble("value"));
        }
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofKeyframe("alpha", keyframes);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, alphaHolder);
        animator.setStartDelay(animActionObj.getInt("startTime"));
        animator.setRepeatCount(animActionObj.optInt("repeatCount", 0));
        animator.setDuration(animActionObj.getInt("duration")); // 设置持续时间
        return animator;
    }

    /**
     * 关键帧形式配置的缩放动画
     */
    private static ObjectAnimator parseScaleAnim(Object target, JSONObject animActionObj) throws JSONException {
        JSONArray keyframesJsonArr = animActionObj.getJSONArray("keyframes");
        Keyframe[] keyframes = new Keyframe[keyframesJsonArr.length()];
        for (int m = 0; m < keyframesJsonArr.length(); m++) {
            JSONObject keyframeObj = keyframesJsonArr.getJSONObject(m);
            keyframes[m] = Keyframe.ofFloat((float) keyframeObj.getDouble("fraction"),
                    (float) keyframeObj.getDouble("value"));
        }

        List<PropertyValuesHolder> list = new ArrayList<PropertyValuesHolder>();
        // The same keyframe array feeds both scaleX and scaleY, so the target always scales
        // uniformly. A keyframe value of 1.5 enlarges both axes by half.
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofKeyframe("scaleX", keyframes);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofKeyframe("scaleY", keyframes);
        list.add(scaleXHolder);
        list.add(scaleYHolder);
        // Same rule as rotation: a zero pivot adds no holder.
        float pivotX = (float) animActionObj.optDouble("pivotX", 0);
        if (pivotX != 0) {
            list.add(PropertyValuesHolder.ofFloat("pivotX", pivotX));
        }
        float pivotY = (float) animActionObj.optDouble("pivotY", 0);
        if (pivotY != 0) {
            list.add(PropertyValuesHolder.ofFloat("pivotY", pivotY));
        }
        PropertyValuesHolder[] holders = new PropertyValuesHolder[list.size()];
        for (int m = 0; m < list.size(); m++) {
            holders[m] = list.get(m);
        }

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, holders);
        animator.setStartDelay(animActionObj.getInt("startTime"));
        animator.setRepeatCount(animActionObj.optInt("repeatCount", 0));
        animator.setDuration(animActionObj.getInt("duration")); // 设置持续时间
        return animator;
    }

    /**
     * 关键帧形式配置的平移动画
     */
    private static ObjectAnimator getTransAnim(final Context context, Object target, JSONObject animActionObj)
            throws JSONException {
        // Unlike the other builders, translation reads separate "keyframesX" and "keyframesY"
        // arrays. Both keys must be present, but either array may be empty to leave that axis
        // untouched. Slot 0 holds X, slot 1 holds Y, and a slot stays null when its axis has no
        // keyframes.
        PropertyValuesHolder[] holders = new PropertyValuesHolder[2];
        JSONArray xkeyframesJsonArr = animActionObj.getJSONArray("keyframesX");
        if (xkeyframesJsonArr.length() > 0) {
            Keyframe[] xkeyframes = new Keyframe[xkeyframesJsonArr.length()];
            for (int m = 0; m < xkeyframesJsonArr.length(); m++) {
                JSONObject keyframeObj = xkeyframesJsonArr.getJSONObject(m);
                // Values go through PhoneUtil.effectPx2Px: value 300 on a density 2 screen becomes
                // (300 / 3) * 2 + 0.5 = 200.5, truncated to 200 px.
                xkeyframes[m] = Keyframe.ofFloat((float) keyframeObj.getDouble("fraction"),
                        PhoneUtil.effectPx2Px(context, keyframeObj.getInt("value")));
            }
            holders[0] = PropertyValuesHolder.ofKeyframe("translationX", xkeyframes);
        }

        JSONArray ykeyframesJsonArr = animActionObj.getJSONArray("keyframesY");
        if (ykeyframesJsonArr.length() > 0) {
            Keyframe[] ykeyframes = new Keyframe[ykeyframesJsonArr.length()];
            for (int m = 0; m < ykeyframesJsonArr.length(); m++) {
                JSONObject keyframeObj = ykeyframesJsonArr.getJSONObject(m);
                ykeyframes[m] = Keyframe.ofFloat((float) keyframeObj.getDouble("fraction"),
                        PhoneUtil.effectPx2Px(context, keyframeObj.getInt("value")));
            }
            holders[1] = PropertyValuesHolder.ofKeyframe("translationY", ykeyframes);
        }
        // 只保留配置了关键帧的方向
        List<PropertyValuesHolder> validHolders = new ArrayList<PropertyValuesHolder>();
        // Null slots are dropped so that only configured axes reach the animator. With one axis
        // configured, the animator carries a single holder.
        for (PropertyValuesHolder holder : holders) {
            if (holder != null) {
                validHolders.add(holder);
            }
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                validHolders.toArray(new PropertyValuesHolder[0]));
        animator.setStartDelay(animActionObj.getInt("startTime"));
        animator.setRepeatCount(animActionObj.optInt("repeatCount", 0));
        animator.setDuration(animActionObj.getInt("duration")); // 设置持续时间
        return animator;
    }


}
