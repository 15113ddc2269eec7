/*
 * Counts each call in cc; if the enemy has a positive coin value, it reports the coins and, when a
 * screen exists, plays the coin animation above the actor at its scaled hit height.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.StickScreen;

public class Collector {
	int cc;

	void collect(ComponentActor me, EnemyBehavior eb) {
		cc++;
		// gen coin
		int val = eb.getCoinValue();
		if (val > 0) {
			StickScreen.add_send_CoinUpdate(val);
			StickScreen ss = StickScreen.tryGet();
			if (ss != null) {
				float xx = me.getX();
				float yy = me.getY();
				yy += eb.getCharacterData().hit_height * me.getScaleY();
				ss.collect_coin_animation(xx, yy, val);
			}
		}
	}

}
