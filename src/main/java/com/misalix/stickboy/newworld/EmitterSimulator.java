/*
 * Time-based fire gate. update accumulates seconds, and take reports whether a shot is due and
 * consumes one interval when it is. setEnabled switches firing on and off, while the cache flag
 * lets one trailing shot through after disabling.
 */
package com.misalix.stickboy.newworld;

public class EmitterSimulator {
    boolean cache = false;
    float elapsed = 0;
    float interval;
    boolean enabled = false;

    public EmitterSimulator(float interval) {
        this.interval = interval;
    }

    /**
     * @see #setEnabled(boolean)
     */
    public void setInterval(float interval) {
        this.interval = interval;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public void clear() {
        elapsed = 0;
        cache = false;
    }

    public EmitterSimulator setEnabled(boolean b) {
        if (b) {
            cache = true;
        }
        // While disabled, once a full interval has already passed, elapsed is clamped to one
        // interval, so re-enabling fires a single shot rather than a backlog.
        if (!enabled && elapsed >= interval) {
            // 防止暂停很久后重新开启时有过大的连环炮
            elapsed = interval;
            cache = false;
        }

        enabled = b;
        return this;
    }

    public void update(float dtime) {
        elapsed += dtime;
    }

    public boolean take() {
        if (elapsed < interval) {
            return false;
        }
        boolean fire = enabled || cache;
        if (fire) {
            // Subtracting rather than zeroing keeps the remainder; with interval 0.5 and elapsed
            // 1.2, successive takes return true, true, false.
            elapsed -= interval;

            if (!enabled) {
                cache = false;
            }
        }

        return fire;
    }
}
