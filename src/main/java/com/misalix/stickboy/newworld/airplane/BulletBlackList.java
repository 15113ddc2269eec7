/*
 * Tracks, for one bullet part, the enemy actors it has already hit and a running kill count. The
 * set is created lazily on the first add, so contains answers false until then. reset empties both
 * so the component can be reused.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.components.PartComponent;

import java.util.HashSet;
import java.util.Set;

public class BulletBlackList extends PartComponent {
    public static final String TAG = "bl-list";
    Set<Actor> blacklist;
    int killed;

    public BulletBlackList() {
        setTag(TAG);
    }

    public Set<Actor> getBlacklist() {
        if (blacklist == null)
            blacklist = new HashSet<Actor>();
        return blacklist;
    }

    @Override
    public void reset() {
        super.reset();
        if (blacklist != null)
            blacklist.clear();
        killed = 0;
    }

    private Set<Actor> getOrCreateBlacklist() {
        if (blacklist == null)
            blacklist = new HashSet<Actor>();
        return blacklist;
    }

    /**
     * Increments before returning, so the first call after a reset yields 1.
     */
    public int addKill() {
        return ++killed;
    }

    public boolean contains(Actor enemy) {
        return blacklist != null && blacklist.contains(enemy);
    }

    /**
     * 子弹已经干掉的敌人数量
     */
    public int killedEnemyNumber() {
        return killed;
    }

    public boolean add(Actor enemy) {
        return getOrCreateBlacklist().add(enemy);
    }
}
