/*
 * Animator evaluator that moves a point along a cubic Bezier curve from the animation's start
 * value to its end value, bent by the two control points fixed at construction.
 */
package cn.zaltevel.social.common;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF>
{
    private PointF pointCtrl0;
    private PointF pointCtrl1;

    public BezierEvaluator(PointF pointCtrl0, PointF pointCtrl1)
    {
        this.pointCtrl0 = pointCtrl0;
        this.pointCtrl1 = pointCtrl1;
    }

    @Override
    public PointF evaluate(float time, PointF startValue, PointF endValue)
    {
        // The weights (1-t)^3, 3(1-t)^2 t, 3(1-t)t^2 and t^3 always sum to 1. At t = 0.5 they are
        // 0.125, 0.375, 0.375 and 0.125, so t = 0 and t = 1 return exactly the start and end
        // points.
        float timeLeft = 1.0f - time;
        PointF bezierPoint = new PointF();
        float startWeight = timeLeft * timeLeft * timeLeft;
        float endWeight = time * time * time;
        bezierPoint.x = startWeight * startValue.x
                + (3 * timeLeft * timeLeft * time) * pointCtrl0.x
                + 3 * timeLeft * time * time * pointCtrl1.x
                + endWeight * endValue.x;
        bezierPoint.y = startWeight * startValue.y
                + (3 * timeLeft * timeLeft * time) * pointCtrl0.y
                + 3 * timeLeft * time * time * pointCtrl1.y
                + endWeight * endValue.y;
        return bezierPoint;
    }
}
