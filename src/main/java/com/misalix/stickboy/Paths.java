/*
 * Concrete paths for moving objects: a fixed point, a straight line, a parabola under constant
 * acceleration, and quadratic and cubic Bezier curves. Each at(t, out) writes the position into x
 * and y. Except for the fixed point, it also writes the heading in radians into z, using atan2 of
 * the path's velocity at t. The Bezier paths map t onto a fraction of their duration and hold the
 * end point once t exceeds it. resetOrigin moves only the start point of each path.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.math.Vector3;

public class Paths {
    /**
     * Single shared vector returned by v3(); each caller overwrites it, so its contents are valid
     * only until the next use.
     */
    private static final Vector3 scratch = new Vector3();

    public static Vector3 v3() {
        return scratch;
    }

    /**
     * Stationary point; z is always 0.
     */
    public static class I extends PathHelper {
        float x0, y0;

        public I(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }

        @Override
        public Vector3 at(float t, Vector3 out) {
            out.set(x0, y0, 0);
            return out;
        }

        @Override
        public void resetOrigin(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }
    }

    public static class Line extends PathHelper {
        float x0, y0;
        float speedx, speedy;
        float rad;


        /**
         * The heading is fixed from the velocity at construction; resetOrigin does not change it.
         */
        public Line(float x0, float y0, float speedx, float speedy) {
            this.x0 = x0;
            this.y0 = y0;
            this.speedx = speedx;
            this.speedy = speedy;
            this.rad = (float) Math.atan2(speedy, speedx);
        }

        /**
         * Derives the velocity needed to go from (x0, y0) to (x1, y1) in time t; e.g. (0, 0) to
         * (10, 20) in 2 gives speed (5, 10).
         */
        public Line(float x0, float y0, float x1, float y1, float t) {
            this(x0, y0, (x1 - x0) / t, (y1 - y0) / t);
        }

        @Override
        public void resetOrigin(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }

        @Override
        public Vector3 at(float t, Vector3 out) {
            if (out == null) {
                return null;
            }
            out.set(x0 + speedx * t, y0 + speedy * t, rad);
            return out;
        }

        @Override
        public Vector3 xyr0(Vector3 out) {
            return out.set(x0, y0, rad);
        }
    }

    public static class ParaCurve extends PathHelper {
        protected float x0, y0, vx0, vy0, Gx, Gy;

        /**
         * x = x0 + vx0 t + Gx t^2 / 2 ...
         */
        public ParaCurve(float x0, float y0, float vx0, float vy0, float Gx, float Gy) {
            this.x0 = x0;
            this.y0 = y0;
            this.vx0 = vx0;
            this.vy0 = vy0;
            this.Gx = Gx;
            this.Gy = Gy;
        }

        /**
         * Launch form: speed V at directionDeg0 degrees from the +x axis, with acceleration only
         * on y. For example, V 10 at 90 degrees gives vx0 of about 0 and vy0 of 10.
         */
        public ParaCurve(float x0, float y0, float V, /* deg */float directionDeg0, float Gy) {
            this.x0 = x0;
            this.y0 = y0;
            double rad = directionDeg0 * Math.PI / 180;
            double c = Math.cos(rad);
            double s = Math.sin(rad);
            vx0 = (float) (V * c);
            vy0 = (float) (V * s);
            this.Gx = 0;
            this.Gy = Gy;
        }

        @Override
        public void resetOrigin(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }

        @Override
        public final Vector3 at(float t, Vector3 out) {
            if (out == null) {
                return null;
            }
            float t2 = t * t;
            out.x = vx0 * t + Gx * .5f * t2 + x0;
            out.y = vy0 * t + Gy * .5f * t2 + y0;
            // z is the heading of the velocity (vx0 + Gx t, vy0 + Gy t), so it turns as the curve
            // bends.
            out.z = (float) Math.atan2(vy0 + Gy * t, vx0 + Gx * t);
            return out;
        }

        @Override
        public final Vector3 xyr0(Vector3 out) {
            out.x = x0;
            out.y = y0;
            out.z = (float) Math.atan2(vy0, vx0);
            return out;
        }
    }

    /**
     * A Bezier Quadratic Curve.
     */
    public static class BezierQuad extends PathHelper {
        float x0, x1, x2;
        float y0, y1, y2;
        float duration;

        public BezierQuad(float x0, float y0, float x1, float y1, float x2, float y2, float duration) {
            this.x0 = x0;
            this.x1 = x1;
            this.x2 = x2;
            this.y0 = y0;
            this.y1 = y1;
            this.y2 = y2;
            this.duration = duration;
        }

        @Override
        public void resetOrigin(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }

        @Override
        public Vector3 at(float t, Vector3 out) {
            // Only the upper end is clamped: any t beyond duration stays at the end point.
            float s = t / duration;
            if (s > 1) {
                s = 1;
            }

            float r = 1 - s;
            float s2 = s * s;
            // r2 equals (1 - s)^2 and s_r equals 2s(1 - s), the quadratic Bernstein weights. At s
            // = 0.5 they are 0.25 and 0.5, with s2 = 0.25, giving a quarter, half, quarter blend
            // of the three points.
            float r2 = 1 + s2 - (s + s);
            float s_r = 2 * (s - s2);

            out.x = x0 * r2 + x1 * s_r + x2 * s2;
            out.y = y0 * r2 + y1 * s_r + y2 * s2;
            // The heading follows the curve's derivative, a blend of the two control legs; its
            // factor 2 is dropped since atan2 depends only on direction.
            out.z = (float) Math.atan2((y1 - y0) * r + (y2 - y1) * s, (x1 - x0) * r + (x2 - x1) * s);
            return out;
        }

        @Override
        public Vector3 xyr0(Vector3 out) {
            out.x = x0;
            out.y = y0;
            out.z = (float) Math.atan2(y1 - y0, x1 - x0);
            return out;
        }
    }

    /**
     * A Bezier Cubic Curve.
     */
    public static class BezierCubic extends PathHelper {
        float x0, y0;
        float x1, y1;
        float x2, y2;
        float x3, y3;
        float duration;

        @Override
        public Vector3 at(float t, Vector3 out) {
            float s = t / duration;
            if (s > 1) {
                s = 1;
            }

            float r = 1 - s;
            float s2 = s * s;
            float r2 = r * r;
            float r3 = r2 * r;
            // rs2 is 2rs, while r2s3 and rs23 are the cubic weights 3r^2 s and 3r s^2; e.g. s =
            // 0.5 gives weights 0.125, 0.375, 0.375, 0.125.
            float rs2 = 2 * (s - s2);
            float r2s3 = 3 * r2 * s;
            float rs23 = 3 * r * s2;
            float s3 = s2 * s;

            out.x = x0 * r3 + x1 * r2s3 + x2 * rs23 + x3 * s3;
            out.y = y0 * r3 + y1 * r2s3 + y2 * rs23 + y3 * s3;
            // The heading comes from the derivative, whose factor 3 is dropped since atan2 depends
            // only on direction.
            out.z = (float) Math.atan2((y1 - y0) * r2 + (y2 - y1) * rs2 + (y3 - y2) * s2,
                    (x1 - x0) * r2 + (x2 - x1) * rs2 + (x3 - x2) * s2);
            return out;
        }

        @Override
        public void resetOrigin(float x0, float y0) {
            this.x0 = x0;
            this.y0 = y0;
        }

        @Override
        public Vector3 xyr0(Vector3 out) {
            // The start heading points along the first control leg.
            out.x = x0;
            out.y = y0;
            out.z = (float) Math.atan2(y1 - y0, x1 - x0);
            return out;
        }
    }


}
