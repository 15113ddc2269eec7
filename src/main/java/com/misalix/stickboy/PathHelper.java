/*
 * Base for time-driven paths: it tracks elapsed time, and update samples at() at the current time
 * before advancing it.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public abstract class PathHelper implements Path {
    private float elapsed;

    public Vector3 update(float dt, Vector3 out) {
        Vector3 pos = at(elapsed, out);
        elapsed += dt;
        return pos;
    }

    public Vector2 xy(float t, Vector2 out) {
        // Samples into the shared scratch vector from Paths and copies only x and y.
        Vector3 xyr = at(t, Paths.v3());
        return out.set(xyr.x, xyr.y);
    }

    public float getElapsed() {
        return elapsed;
    }

    public void resetTimer() {
        elapsed = 0;
    }

    public abstract void resetOrigin(float x0, float y0);

    public Vector3 xyr0(Vector3 out) {
        return update(0, out);
    }


}
