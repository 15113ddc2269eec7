/*
 * Hit-point component tagged "hp" that stores current and maximum hp. addHP is the normal entry:
 * healing is capped at max, and damage first checks the actor's BufList for a shield or defence
 * buff. Changes to hp are reported through actor events. getPercent can drop below 0 when damage
 * exceeds hp, because hp is not clamped at the low end.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;

public class Health extends PartComponent {
    int hp, max;

    public static final String TAG = "hp";

    public Health() {
        super();
        // max starts at 1, so getPercent never divides by zero before init.
        max = 1;
        setTag(TAG);
    }

    /**
     * hp满满的
     */
    public Health init(int max) {
        hp = this.max = max;
        return this;
    }

    public Health init(int hp, int max) {
        this.hp = hp;
        this.max = max;
        return this;
    }

    /**
     * hp满满的
     */
    public Health(int max) {
        this(max, max);
    }

    public Health(int hp, int max) {
        super();
        this.hp = hp;
        this.max = max;
        setTag(TAG);
    }

    /* hp > 0 */
    public boolean isAlive() {
        return hp > 0;
    }

    public int getHp() {
        return hp;
    }

    public int getMax() {
        return max;
    }

    public float getPercent() {
        return hp / (float) (max);
    }

    /**
     * @param delta >0 增加hp，<0 减少hp
     * @return isDead
     */
    public boolean addHP(int delta) {
        // A dead actor ignores both healing and damage; the return is true only on the hit that
        // kills.
        if (!isAlive()) {
            return false;
        }

        if (delta > 0) {
            return add(delta);
        } else if (delta < 0) {
            return dec(delta);
        }
        return false;
    }

    /**
     * 注意：unsafe，很危险
     */
    public void setHP_unsafe(int new_hp) {
        hp = new_hp;
    }


    private boolean add(int _hp) {
        // Capped at max; e.g. hp 90, max 100 and +25 give 100. This expects the component to be
        // attached to an actor, because the event call needs one.
        hp = Math.min(max, hp + _hp);
        ComponentActor actor = getActor();
        actor.event((short) 3, 11, null);
        // 补血后也不进入死亡状态
        return false;
    }

    public boolean testShield()
    {
        // 测试是否有屏蔽大法存在
        ComponentActor actor = getActor();
        if (actor == null)
        {
            return false;
        }

        // Same shield lookup as dec, without changing hp.
        BufList bufList = actor.getComponentByType(BufList.class);
        // 有盾 ？
        boolean shield = bufList != null && bufList.getBufByType(Buf.Shield.class) != null;
        return shield;
    }

    private boolean dec(int hp2) {
        ComponentActor actor = getActor();


        // 扣血前检测下buf
        BufList bufList = actor.getComponentByType(BufList.class);
        if (bufList != null) {
            // 优先检测有盾没？
            boolean shield = bufList.getBufByType(Buf.Shield.class) != null;
            if (shield) {
                // 有盾，Safe
                return false;
            } else {
                // 再检测防御有没？
                Buf.Defence defence = bufList.getBufByType(Buf.Defence.class);
                if (defence != null) {
                    // 防一点
                    hp2 -= hp2 * defence.getValueAt(0) / 100;
                }
                if (hp2 >= 0) {
                    // 防御后无伤害
                    return false;
                }
            }
        }

        this.hp += hp2;

        // Survival and death raise different events; only the death case returns true.
        if (isAlive()) {
            actor.event((short) 3, 2, null);
            return false;
        } else {
            actor.event((short) 3, 1, null);
            return true;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Returns to no hp and max 1, matching the no-argument constructor.
        hp = 0;
        max = 1;
    }


}
