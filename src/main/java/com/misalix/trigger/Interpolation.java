package com.misalix.trigger;

/**
 * 时间函数: Starter 用它给出时刻 time 的水桶速度
 */
public interface Interpolation {
    /**
     * Takes the time and returns the speed; no range is set here for either.
     */
    float call(float time);
}
