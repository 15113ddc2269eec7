/*
 * Replays an enemy spawn schedule in which each EnemyOrderItem carries a cumulative time in
 * milliseconds. update advances a clock and hands back the next due item. next holds the absolute
 * second at which that item is due, rebuilt from the gap between consecutive times.
 */
package com.misalix.stickboy.newworld;

/**
 * 根据敌机数据池出兵
 *
 */
public class EnemyEmitter2 {
    SimpleList<EnemyOrderItem> list;
    float elapsed = 0;
    int index = 0;
    boolean loop = false;
    float next;

    long t0;

    public EnemyEmitter2(SimpleList<EnemyOrderItem> list, boolean loop) {
        this.list = list;
        this.loop = loop;

        if (list.size() > 0) {
            // 累加[0, i]区间的delay，但实际延迟 < delay[i] + update_delay
            next = list.get(0).time/1000f;
        }

        t0 = System.currentTimeMillis();

    }

    private float getPeriod() {
        return list.get(list.size() - 1).time/1000f;
    }

    /**
     * With an empty list, update always returns null, and this only reflects loop.
     */
    public boolean hasEnemy() {
        return loop || index < list.size();
    }

    /**
     *
     * @param delta seconds
     * @return null if no missive, else return the EnemyOrderItem
     */
    public EnemyOrderItem update(float delta) {
        elapsed += delta;

        // At most one item is returned per call, so several items due at once come out over
        // successive calls.
        if (elapsed < next) {
            return null;
        }

        EnemyOrderItem missive = null;

        int len = list.size();
        if (index < len) {
            missive = list.get(index);

            index++;
            if (index < len) {
                // Times of 1000 then 2500 ms give next 1.0 s, then 1.0 + 1.5 = 2.5 s.
                next += (list.get(index).time - list.get(index - 1).time)/1000f;
            }
            else if (loop) {
                // On wrap, the first item's delay is added again, so the schedule repeats every
                // last-item time; e.g. times from 1000 to 5000 ms repeat every 5 s.
                index = 0;
                next += list.get(0).time/1000f;
            }
        }


        return missive;
    }


}
