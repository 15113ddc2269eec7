/*
 * Draws a filled pie that starts at the top and shrinks from a full circle to nothing every T
 * seconds, then starts again. act computes the fraction and draw renders it with a ShapeRenderer
 * between pauses of the batch.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Masker extends Actor {
    ShapeRenderer renderer;
    float radius;
    float T = 8;// period
    float percent;// [0, 1]
    float elapsed;// left time
    public Masker(float radius) {
        this(new ShapeRenderer(), radius);
    }

    public Masker(ShapeRenderer renderer, float radius) {
        this.renderer = renderer;
        this.radius = radius;
    }

    /**
     * Counts down from T. The first call finds elapsed at zero or below, so percent starts at 0
     * and elapsed resets to 8.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed -= delta;
        if (elapsed <= 0) {
            percent = 0;
            elapsed = T;
        } else {
            percent = elapsed / T;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch is ended here because it and the ShapeRenderer cannot draw at the same time;
        // it is restarted at the end of draw.
        batch.end();
        Color color = getColor();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(batch.getTransformMatrix());
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(color);
        float sweep = percent * 360f;
        // Uses at least 20 segments. For example, percent 0.5 gives 450.
        int segments = Math.max((int)(percent*900), 20);
        renderer.arc(getX(), getY(), radius, 90, sweep, segments);
        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        // draw border
        renderer.begin(ShapeRenderer.ShapeType.Line);
        renderer.arc(getX(), getY(), radius, 90, sweep, segments);
        renderer.end();
        // restore states
        batch.begin();
    }
}
