/*
 * Counts consecutive hits. add increments the count and restarts the timer. update accumulates
 * time and calls flush once Max_time is reached; flush notifies the text effect and zeroes the
 * count.
 */
package com.misalix.stickboy.newworld;

/**
 * combo counter, reset after Max_time without a new hit
 */
public class ComboCounter {
    int count;
    final float Max_time;
    float elapsed;
    TextEffect textEffect;
    public ComboCounter(float sec) {
        Max_time = sec;
    }
    public void setComboEffect(TextEffect ce) {
        textEffect = ce;
    }
    public void update(float dt, StarEvaluateData starEvaluateData) {
        elapsed += dt;
        // Fires after every Max_time without a hit, even when the count is already 0. With
        // Max_time 2 and hits at 0s and 1.5s, the count of 2 is flushed at 3.5s.
        if (elapsed >= Max_time) {
            flush(starEvaluateData);
        }
    }

    public int add(StarEvaluateData starEvaluateData) {
        ++count;
        if (count > 0) {
            starEvaluateData.updateValue(7, count);
        }
        elapsed = 0;
        return count;
    }

    public int getCount() {
        return count;
    }

    public int flush(StarEvaluateData starEvaluateData) {
        int c = count;
        if (textEffect != null) {
            textEffect.onComboTimeout();
        }
        elapsed = 0;
        count = 0;
        return c;
    }
}
