/*
 * Holds a number that moves toward a target value over repeated update() calls and formats it with
 * thousand separators. The constructors start it settled at the target; set_dest_value starts a
 * new animation.
 */
package com.misalix.stickboy.newworld.ui;

import com.misalix.stickboy.Helper;

public class DigitNumber {

    public DigitNumber(long dest_value) {
        this.dest_value = dest_value;
        this.current_value = dest_value;
        ok_ = true;
    }

    public DigitNumber(long dest_value, int fraction_n) {
        this.dest_value = dest_value;
        this.current_value = dest_value;
        this.fraction_n = fraction_n;
        ok_ = true;
    }

    private double current_value;
    private long dest_value; //目标值
    private int fraction_n = -1; //小数位数
    private boolean ok_;

    /**
     * Counts decimal digits by repeated division: 1234 gives 4, and 0 or any negative value gives
     * 1.
     */
    public static int digits(long value) {
        int n = 1;
        while (value > 9) {
            value = value / 10;
            n++;
        }
        return n;
    }

    public static StringBuilder format(StringBuilder sb, long value, int fraction_n) {
        sb.setLength(0);
        sb.append(Helper.formatNumberThousandSeparator(value));
        return sb;
    }

    public DigitNumber set_dest_value(long value) {
        this.dest_value = value;
        ok_ = false;
        return this;
    }

    public StringBuilder current_str(StringBuilder sb) {
        return format(sb, (long) current_value, fraction_n);
    }

    public StringBuilder dest_str(StringBuilder sb) {
        return format(sb, dest_value, fraction_n);
    }

    /**
     * Each call closes 20% of the remaining gap, whatever the delta. From 0 toward 100 it goes 20,
     * 36, 48.8, and so on. Once the gap is under 1, it snaps to the target, calls onDone once and
     * returns true; after that it returns false until a new target is set.
     */
    public boolean update(float delta) {
        if (ok_) return false;
        if (Math.abs(current_value - dest_value) < 1.0) {
            current_value = dest_value;
            onDone();
            ok_ = true;
            return true;
        }
        current_value = current_value * 0.8 + (1 - 0.8) * dest_value;
        return true;
    }

    public void onDone() {

    }
}
