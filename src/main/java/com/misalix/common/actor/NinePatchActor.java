package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.common.MyNinePatch;

/** A MyNinePatch drawn at the actor's position and size; the patch's own anchor applies. */
public class NinePatchActor extends Actor {
    final MyNinePatch patch;

    public NinePatchActor(MyNinePatch patch) {
        this.patch = patch;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // Only position and size are drawn; the actor's scale and rotation are not applied.
        patch.draw(batch, getX(), getY(), getWidth(), getHeight());
    }
}
