/*
 * Draws a dotted trajectory preview with the spot3 sprite while visible. The trail starts at the
 * actor's position plus an offset and steps a simulated point with fixed starting velocity and
 * changing vertical acceleration. on_press shows it and on_release hides it, and both restart that
 * state. Each act call shrinks the downward acceleration, so the drawn arc flattens the longer it
 * stays shown.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.common.Utils;

public class PathLine extends Actor {
    float vx, vy;
    float ax, ay;
    final float ACC_X = 0, ACC_Y = -500;
    final float VX = -300, VY = 0;
    float elapsed_;
    TextureRegion region;
    ShapeRenderer renderer;
    float offsetX = -10, offsetY = 0;

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public PathLine() {
        region = Utils.load_get("ca.atlas").findRegion("spot3");
        reset();
        setVisible(false);
    }

    public void reset() {
        vx = VX;
        vy = VY;
        ax = ACC_X;
        ay = ACC_Y;
        elapsed_ = 0;
        setColor(Color.WHITE);
    }

    public void on_press() {
        reset();
        setVisible(true);
    }

    public void on_release() {
        reset();
        setVisible(false);
    }

    public float accy() {
        return ay;
    }

    public float accx() {
        return ax;
    }

    public float vx() {
        return vx;
    }

    public float vy() {
        return vy;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (isVisible()) {
            update_path(delta);
        }
    }

    void update_path(float delta) {
        // Once ay reaches 0 it is never updated again until reset. First step: e=0.5, e<=1 so it
        // divides by e^3=0.125, giving ay=0.8-4000=-3999.2. At e=2 it divides by e^4=16, giving
        // -30.45. ay snaps to 0 once 500/e^4 <= 0.9, at about e=4.86, roughly 2.9 seconds after
        // showing.
        if (ay != 0) {
            // the curve uses the time before this step
            float e = elapsed_ + 0.5f;
            elapsed_ += 1.5f * delta;
            float e2 = e * e;
            ay = 0.8f + (-500 / (e > 1 ? e2 * e2 : e2 * e));
            if (ay >= -0.1f)
                ay = 0.0f;
        }
    }

    void draw_ball(SpriteBatch spriteBatch, float parentAlpha) {
        final float w = region.getRegionWidth();
        final float h = region.getRegionHeight();
        final float dx = w / 2;
        final float dy = h / 2;
        float x = getX() + offsetX, y = getY() + offsetY, vx = this.vx, vy = this.vy;
        final float delta = 0.06f;
        // ax is 0, so vx stays -300 and x falls by 18 per step, which ends the loop. The point is
        // drawn once more after y drops below 0, then the loop breaks.
        while (x >= 0) {
            spriteBatch.draw(region, x, y,
                    dx, dy, w, h, 1, 1, 0);
            if (y >= 0) {
                x += vx * delta;
                y += vy * delta;
                vx += ax * delta;
                vy += ay * delta;
            } else
                break;
        }
    }

    void draw_shape(SpriteBatch spriteBatch, float parentAlpha) {
        spriteBatch.end();
        if (renderer == null)
            renderer = new ShapeRenderer();
        renderer.setProjectionMatrix(spriteBatch.getProjectionMatrix());
        renderer.setTransformMatrix(spriteBatch.getTransformMatrix());
        renderer.begin(ShapeRenderer.ShapeType.Line);


        renderer.end();
        spriteBatch.begin();
    }

    @Override
    public void draw(Batch spriteBatch, float parentAlpha) {
        if (isVisible()) {
            // Tints the dots with the actor colour, which reset sets back to white.
            spriteBatch.setColor(getColor());
            draw_ball((SpriteBatch) spriteBatch, parentAlpha);
        }
    }
}
