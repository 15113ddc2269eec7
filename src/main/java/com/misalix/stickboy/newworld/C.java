/*
 * Scene2d actor that paints a filled pie shape with its own ShapeRenderer. The actor's position is
 * the centre and its rotation is the swept angle.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class C extends Actor {
    ShapeRenderer renderer;

    public C() {
        renderer = new ShapeRenderer();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The sprite batch is ended so the shape renderer can draw its own geometry, and it is
        // begun again afterwards so later actors keep drawing.
        batch.end();
        // draw a translucent arc, sweeping by the actor's rotation
        Gdx.gl.glEnable(GL20.GL_BLEND);
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(batch.getTransformMatrix());
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(0, 0, 0, 0.7f);
        float degree = getRotation();
        // The segment count grows with the sweep but never drops below 20: rotation 180 gives 400
        // segments, and rotation 9 gives 20.
        renderer.arc(getX(), getY(), 80, 90, degree, (int) Math.max(20, (degree / 360) * 800));
        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();
    }
}
