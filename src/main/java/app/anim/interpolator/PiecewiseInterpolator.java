/*
 * Turns an animation fraction into a value from an evenly spaced table: the input picks a segment,
 * and MathUtil.interpolate gets that segment's two end values and the fraction within it, while
 * inputs at or beyond 0 and 1 return 0 and 1.
 */
package app.anim.interpolator;

import android.view.animation.Interpolator;

import shared.util.common.helpers.MathUtil;

/**
 * Interpolates linearly between evenly spaced lookup values.
 */
abstract class PiecewiseInterpolator implements Interpolator {

    private final float[] points;
    private final float segmentWidth;

    protected PiecewiseInterpolator(float[] points) {
        this.points = points;
        segmentWidth = 1 / ((float) (points.length - 1));
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1) {
            return 1;
        }
        if (input <= 0) {
            return 0;
        }

        // Example with 5 points: segmentWidth is 0.25, so input 0.6 gives pos 2, offset 0.5 and a
        // local fraction of 0.4; the min keeps pos + 1 a valid index.
        int pos = Math.min((int) (input * (points.length - 1)), points.length - 2);
        float offset = pos * segmentWidth;

        return MathUtil.interpolate(points[pos + 1], points[pos], (input - offset) / segmentWidth, points[pos]);
    }
}
