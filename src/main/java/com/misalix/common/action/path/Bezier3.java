/*
 * Evaluates a quadratic Bezier curve from a start, a control and an end point held in six floats,
 * all zero until set. The chainable setters fill these points, and at() writes the position for
 * parameter t into the caller's vector and returns that vector.
 */
package com.misalix.common.action.path;

import com.badlogic.gdx.math.Vector2;
import com.misalix.common.action.PathAction;

/** 只支持3个点的Path */
public class Bezier3 implements PathAction.Path {

    float x0, y0, x1, y1, x2, y2;

    @Override
    public Vector2 at(float t, Vector2 out) {
        // These are quadratic Bernstein weights, which always sum to 1. At t = 0.5 they are 0.25,
        // 0.5 and 0.25, so the result is a quarter start, half control and quarter end.
        float t1 = 1.f - t;
        float w0 = t1*t1;
        float w1 = 2 * t * t1;
        float w2 = t*t;
        out.x = x0*w0 + x1*w1 + x2*w2;
        out.y = y0*w0 + y1*w1 + y2*w2;
        return out;
    }

    public Bezier3 setStart(float x, float y) {
        this.x0 = x;
        this.y0 = y;
        return this;
    }

    public Bezier3 setEnd(float x, float y) {
        this.x2 = x;
        this.y2 = y;
        return this;
    }

    /**
     * Sets the start and the control point only; the end point keeps whatever setEnd last stored.
     */
    public Bezier3 setPoints(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        return this;
    }

    public Bezier3 setControl(float x1, float y1) {
        this.x1 = x1;
        this.y1 = y1;
        return this;
    }
}
