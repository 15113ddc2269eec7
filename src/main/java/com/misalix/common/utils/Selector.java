package com.misalix.common.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.FloatArray;

/** Picks an index at random, each with the chance of its weight, as the items were at reset. */
public class Selector {
    public interface SelectOp {
        int getSize();

        float getWeight(int index);
    }

    final FloatArray sums = new FloatArray();

    public Selector(SelectOp op) {
        reset(op);
    }

    public void reset(SelectOp op) {
        sums.clear();
        // Running sums: weights 1, 3 give sums 1, 4.
        float sum = 0;
        for (int i = 0; i < op.getSize(); i++) {
            sum += op.getWeight(i);
            sums.add(sum);
        }
    }

    public int select(SelectOp op) {
        // r lies between 0 and the last sum. With sums 1, 4, r below 1 picks 0 (chance 1/4), else
        // 1; the last index needs no test.
        float r = MathUtils.random(sums.peek());
        for (int i = 0; i < sums.size - 1; i++) {
            if (r < sums.get(i)) {
                return i;
            }
        }
        return sums.size - 1;
    }
}
