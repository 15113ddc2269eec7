/*
 * Creates submarine-stage enemies for the shared emitter base. Each order item becomes an
 * EnemyBehavior set up at the emitter's level and placed at the item's birth point. Enemies born
 * right of x 400 are mirrored to match their leftward motion. The eSubDaojuqianting character gets
 * the non-shooting tree, and every other character gets the shooting tree.
 */
package com.misalix.stickboy.newworld.submarine;

import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;

import java.util.List;

public class EnemyEmitterS extends AbstractEnemyEmitter {

	EnemyEmitterS() {
		
	}

	void setup(int glv) {
		setup(glv, true);
	}

	void setup(int glv, List<EnemyOrderItem> orders) {
		setup(glv, true, orders);
	}

	@Override
	protected ComponentActor createEnemy(EnemyOrderItem current,
			DataSource item, int i) {
		// create skeleton actor
		EnemyBehavior core = new EnemyBehavior(item)
		.setup(glv());
		
		ComponentActor actor = core.getActor();
		actor.setPosition(current.getBornX(), current.getBornY(item));
		if (actor.getX() > 400) {
			SkeletonComponent sk = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
			sk.getSkeleton().setFlipX(true);
		}
		
		if (item.getCharacterData().id().equals("eSubDaojuqianting")) {
			core.setRoot(core.build0());
		} else {
			core.setRoot(core.build1());
		}
		
		return actor;
	}

}
