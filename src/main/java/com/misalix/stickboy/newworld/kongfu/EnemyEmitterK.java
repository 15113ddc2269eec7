/*
 * Creates kung-fu enemies from order items: createEnemy builds an EnemyBehavior for the current
 * level, places its actor at the order's birth point and chooses behavior from the one-letter
 * "type" string in the DataSource. Both setup overloads pass the base class a flag that says
 * whether the level is endless. Any other letter, or a type that isn't exactly one character long,
 * throws IllegalArgumentException.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.MathUtils;
import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterK extends AbstractEnemyEmitter {

	public void setup(int level) {
		super.setup(level, Levels.isEndlessLv(level));
	}

	public void setup(int level, List<EnemyOrderItem> orders) {
		super.setup(level, Levels.isEndlessLv(level), orders);
	}

	@Override
	protected ComponentActor createEnemy(EnemyOrderItem orderItem, DataSource ds, int level) {
		EnemyBehavior eb = new EnemyBehavior(ds).setup(glv());
		ComponentActor actor = eb.getActor();
		actor.setPosition(orderItem.getBornX(), orderItem.getBornY());
		String type = ds.getString("type", "");
		// An empty or longer type is rejected here, so charAt(0) below always has a character to
		// read.
		if (type.length() != 1) {
			throw new IllegalArgumentException("bad enemy type = " + type);
		}
		switch (type.charAt(0)) {
		case 'r': {
			eb.setBC(eb.makeRushInScreen());
			break;
		}
		case 's': {
			eb.setBC(eb.makeFight());
			break;
		}
		case 'j': {
			eb.setBC(eb.makeJ(MathUtils.randomBoolean()));
			break;
		}
		case 'a': {
			eb.setBC(eb.makeFight());
			break;
		}
		case 'g': {
			eb.setBC(eb.makeFight());
			break;
		}
		// After setting the fight behavior, T and B add a weapon behavior with pushBC, using a
		// skin picked at random.
		case 'T': {
			eb.setBC(eb.makeFight());
			eb.pushBC(eb.makeWeapon1(randomSkin()));
			break;
		}
		case 'B': {
			eb.setBC(eb.makeFight());
			eb.pushBC(eb.makeWeapon1(randomSkin()));
			break;
		}
		case 'S': {
			eb.setBC(eb.makeBattle(randomSkin()));
			break;
		}
		case 'G': {
			eb.setBC(eb.makeBattle(randomSkin()));
			break;
		}
		case 'A': {
			eb.setBC(eb.makeBattle(randomSkin()));
			break;
		}
		default:
			throw new IllegalArgumentException("invalid enemy type");
		}
		return actor;
	}

	static final String[] skins = { "bang", "fuzi", "guan", "kandao", "sdao" };

	/**
	 * MathUtils.random(int, int) includes both ends, so every index from 0 to 4 can be picked.
	 */
	static String randomSkin() {
		return skins[MathUtils.random(0, skins.length - 1)];
	}
}
