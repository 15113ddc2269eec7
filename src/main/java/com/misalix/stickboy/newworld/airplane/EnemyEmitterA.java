/*
 * Builds airplane-level enemies for the shared emitter. Each order item becomes an EnemyBehavior
 * set up for the current level and placed at the item's birth point. The character id from its
 * data source then picks the behavior root. Ids matching none of the four branches get no root set
 * here.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterA extends AbstractEnemyEmitter {

    /**
     * The endless flag is derived from the level id rather than passed in.
     */
    void setup(int lvid) {
        setup(lvid, Levels.isEndlessLv(lvid));
    }

    public void setup(int lvid, List<EnemyOrderItem> items) {
        super.setup(lvid, Levels.isEndlessLv(lvid), items);
    }

    @Override
    protected ComponentActor createEnemy(EnemyOrderItem item, DataSource ds, int timerTick) {
        EnemyBehavior e = new EnemyBehavior(ds).setup(glv());
        ComponentActor actor = e.getActor();
        actor.setPosition(item.getBornX(), item.getBornY());

        final String id = ds.getCharacterData().id();
        if (id.equals("eAirAssault")) {
            e.setRoot(e.makeFall());
        } else if (id.equals("eAirTank")) {
            e.setRoot(e.makeTank2());
        } else if (id.equals("eAirBomber")) {
            e.setRoot(e.makeBomber());
        } else if (id.equals("eAirParachute")) {
            // Reads "shoot" with a default of 0, so any nonzero value passes true to
            // make_parachute.
            int action_id = ds.getInt("shoot", 0);
            e.setRoot(e.make_parachute(action_id != 0));
        }
        return actor;
    }
}
