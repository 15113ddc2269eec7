/*
 * Drives a rotating sprite. The constructor builds an actor, attaches this behavior to it, and
 * adds an Image whose draw sets the rotation origin rotate_radius above the sprite's bottom, so
 * rotating the actor swings the sprite around a distant pivot. Each update adds degree_speed times
 * delta to the rotation and wraps it into 0 to 360. After setDead, the actor is queued for removal
 * once the rotation falls between 100 and 260.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.stickboy.data.Objects;

public class Jz extends BaseBehavior {

	boolean flipX;
	float rotate_radius = 620f;
	float degree_speed;
	boolean dead;

	Jz(float degree_speed) {

		this.degree_speed = degree_speed;
		dead = false;
		ComponentActor actor = Objects.getCA();
		actor.addComponent(this);

		Image i = new Image() {
			@Override
			public void drawRegion(SpriteBatch b, float step) {
				TextureRegion r = getRegion();

				ComponentActor me = getActor();
				float width = me.getWidth();
				float height = me.getHeight();
				float ox = width * getAnchorX();
				// rotate around a point far above the sprite's bottom
				float oy = Jz.this.rotate_radius;

				float x = me.getX() - ox;
				float y = me.getY() - height * getAnchorY();
				Jz h = Jz.this;
				// The region is flipped only for this draw and flipped back right after it, so the
				// flip doesn't stay on the region.
				if (h.flipX) {
					r.flip(true, false);
				}
				b.draw(r, x, y, ox, oy, width, height, me.getScaleX(), me.getScaleY(), me.getRotation());
				if (h.flipX) {
					r.flip(true, false);
				}
			}
		};
		i.setRegion(Utils.load_get("kongfu.atlas").findRegion("gouzi2"));
		i.setAnchor(0.5f, 0.0f);
		actor.addComponent(i);
		actor.setPosition(400, 14);
		actor.setScale(0.7f);

	}

	@Override
	public void update(float delta) {
		ComponentActor actor = getActor();
		float rotation = actor.getRotation() + degree_speed * delta;
		if (rotation >= 360) {
			rotation -= 360;
		} else if (rotation < 0) {
			rotation += 360;
		}
		actor.setRotation(rotation);
		if (dead && rotation > 100 && rotation < 260) {
			actor.addAction(Actions.removeActor());
		}

		Thread.currentThread().getContextClassLoader();

	}

	boolean isDead() {
		return dead;
	}

	void setDead() {
		this.dead = true;
	}

}
