/*
 * Holds a time scale that drops to 0.6 on doScale() and returns to 1 once update() has added up
 * 0.8 of delta; before any doScale() call, update() returns 1.
 */
package com.misalix.stickboy.newworld.boxing;

// slows down time for a short interval after doScale()
public class TimeScaler {

    private float elapsed = 0.8f;
    private float interval = elapsed;
    private float scale = 1.0f;

    public void doScale() {
        this.elapsed = 0;
        scale = 0.6f;
    }

    public float getTimeScale() {
        return scale;
    }

    public float update(float delta) {

        if (elapsed < interval) {
            elapsed += delta;
            if (elapsed >= interval) {
                scale = 1f;
            }
        } else {
            return 1;
        }
        return scale;
    }
}
