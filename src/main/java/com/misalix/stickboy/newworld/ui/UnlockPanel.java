/*
 * Banner built from unlock.atlas: a 360x120 bordered box with a message sprite 50 pixels above its
 * origin. show drops it from y 480 to 430, holds it for three seconds, lifts it 70 pixels back up,
 * then removes it and unloads the atlas through dispose.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.misalix.common.BaseGame;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.stickboy.Helper;

/**
 * Panel that slides in from the top with an unlock message
 */
public class UnlockPanel extends Group implements Disposable {

	final String atlas = "unlock.atlas";
	public UnlockPanel() {
		init();
	}

	void init() {
		TextureAtlas unlockAtlas = Utils.load_get(atlas);
		MyNinePatch patch = new MyNinePatch(unlockAtlas.findRegion("unlockBoarder"), 24, 24, 4, 32);

		NinePatchActor npa = new NinePatchActor(patch);
		npa.setSize(360, 120);
		patch.setAnchor(0.5f, 0.0f);
		addActor(npa);

		Helper.add(this, UI.makeSprite(unlockAtlas, "unlockMessage"), 0, 50);
	}

	public void show() {
		setPosition(400, 480);
		addAction(Actions.sequence(
				Actions.moveTo(400, 430, 0.5f, Interpolation.bounce),
				Actions.delay(3.0f),
				Actions.moveBy(0, 70, 0.5f, Interpolation.bounceIn),
				new Action() {

					@Override
					public boolean act(float delta) {
						// Removed before dispose so the panel is no longer drawn once its atlas is
						// unloaded.
						remove();
						UnlockPanel.this.dispose();
						return true;
					}
				}
		));
	}

	public void showDebug() {
		setPosition(400, 420);
	}

	void playEndless() {
		BaseGame game = Utils.getBaseGame();
		EndlessLevelEntry2 play_endless = new EndlessLevelEntry2(game);
		play_endless.setup();
		game.setScreen(play_endless);
		// The atlas is unloaded on the new stage's first act, after the screen switch, rather than
		// at once.
		play_endless.getStage().addAction(new Action() {

			@Override
			public boolean act(float delta) {
				UnlockPanel.this.dispose();
				return true;
			}
		});
	}

	@Override
	public void dispose() {
		// After this, no sprite built from the atlas may be drawn.
		Utils.unload(atlas);
	}
}
