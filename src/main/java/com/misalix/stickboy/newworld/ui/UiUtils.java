/*
 * Builds a header counter at y 440 on the given parent. It adds a stretchable background of the
 * given width anchored at its left edge at x, an icon at x, and a texture-drawn string
 * right-aligned 10 pixels inside the background's right end. The string actor is returned so the
 * caller can set its text.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.TextureString;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.stickboy.Helper;

public class UiUtils {

	static TexStringActor enemy(Group parent, TextureAtlas levelAtlas, float x, float width) {
		XpatchActor xpab = new XpatchActor(Xpatch.create(levelAtlas.findRegion("valueBg"), 14, 14));
		xpab.setWidth(width);
		xpab.setAnchorX(0);
		Helper.add(parent, xpab, x, 440);

		Helper.add(parent, UI.makeSprite(levelAtlas, "headIcon"), x,  440);

		TextureString ts = new TextureString();
		ts.addDigits(levelAtlas, "xx");
		ts.add('/', levelAtlas.findRegion("slash"));
		TexStringActor enemy_tsa = new TexStringActor(ts);
		enemy_tsa.setAnchorX(1.0f);
		Helper.add(parent, enemy_tsa, x + width - 10, 440);
		return enemy_tsa;
	}

}
