/*
 * Cooldown-style fire gate. cc marks whether one shot is pending, elapsed counts seconds since the
 * last shot, and take fires only when the interval has passed and a shot is pending. Enabling arms
 * a shot; disabling keeps the armed shot only if more than half the interval had passed.
 */
package com.misalix.stickboy.newworld;

public class EmitterSimulator2 {
    int cc = 0;
    float elapsed = 0;
    float interval;
    boolean enabled = false;

    public EmitterSimulator2(float interval) {
        this.interval = interval;
    }

    public void setInterval(float interval) {
        this.interval = interval;
        // Clamps elapsed, so a shorter interval leaves the timer exactly ready rather than
        // carrying extra time.
        if (elapsed > interval) {
            elapsed = interval;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void clear() {
        elapsed = 0;
        cc = 0;
    }

    public EmitterSimulator2 resetCC() {
        cc = 0;
        return this;
    }

    /**
     * @param ratio in [0, 1]
     */
    public EmitterSimulator2 setElapsed(float ratio) {
        if (ratio < 0) {
            ratio = 0;
        }
        else if (ratio > 1f) {
            ratio = 1f;
        }
        // Uses the clamped ratio; e.g. 1.5 becomes 1, so elapsed equals interval and the next take
        // can fire at once.
        elapsed = interval*ratio;
        return this;
    }

    public EmitterSimulator2 setEnabled(boolean b) {
        if (b) {
            cc = 1;
        }
        else if (elapsed*2 <= interval) {
            // 重启不过半
            cc = 0;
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
        if (cc == 0) {
            return false;
        }

        // Resets to 0 with no carry-over, and re-arms only while enabled.
        elapsed = 0;
        cc = enabled ? 1 : 0;
        return true;
    }

    /**
     * Both tryTake and test report readiness without changing elapsed or cc.
     */
    public boolean tryTake() {
        return !(elapsed < interval) && cc != 0;
    }

    public boolean test() {
        return elapsed >= interval && cc > 0;
    }
}
