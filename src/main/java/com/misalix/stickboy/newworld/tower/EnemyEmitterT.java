/*
 * Creates enemies for tower levels. Each order item becomes an EnemyBehavior built from its
 * character data, and its actor is placed at the item's birth point. The actor is mirrored when it
 * starts right of x = 400 and gets a behaviour tree chosen by character id.
 */
package com.misalix.stickboy.newworld.tower;

import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterT extends AbstractEnemyEmitter {
    /**
     * Passes false as the second setup argument, whereas the list overload asks Levels whether the
     * level is endless.
     */
    public void setup(int level) {
        setup(level, false);
    }
    
    public void setup(int level, List<EnemyOrderItem> orders) {
        setup(level, Levels.isEndlessLv(level), orders);
    }
    
    @Override
    protected ComponentActor createEnemy(EnemyOrderItem item, DataSource cdata, int posX) {
        EnemyBehavior eb = new EnemyBehavior(cdata).setup(glv());
        
        ComponentActor enemy = eb.getActor();
        enemy.setPosition(item.getBornX(), item.getBornY(cdata));
        // A birth x of 450 flips the skeleton; exactly 400 does not.
        if(enemy.getX() > 400) {
            // The render component must be a SkeletonComponent, or this cast fails.
            SkeletonComponent sc = (SkeletonComponent) enemy.getComponent(Subsystem.RENDER);
            sc.getSkeleton().setFlipX(true);
        }
        
        String charId = cdata.getCharacterData().id();
        if(charId.equals("eTowerAssault")) {
            eb.setRoot(eb.buildAssault(eb));
        }else if(charId.equals("eTowerParachute")) {
            eb.setRoot(eb.buildParachute(eb));
        }else if(charId.equals("eTowerBomber")) {
            eb.setRoot(eb.buildBomber(eb));
        }else if(charId.equals("eTowerTank")) {
            eb.setRoot(eb.buildTank(eb));
        }else if(charId.equals("eTowerAircraft")) {
            eb.setRoot(eb.buildAircraft2(eb));
        }else if(charId.equals("eTowerGiant")) {
            eb.setRoot(eb.buildGiant(eb));
        }else {
            // Any other id throws, so every character that can appear in the orders needs a branch
            // here.
            throw new IllegalArgumentException("bad char id=" + charId);
        }
        
        return enemy;
    }
    
}
