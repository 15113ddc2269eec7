/*
 * Lays out a set of power-up slots (BufObject) inside a scene2d group, ticks their cooldown timers
 * each frame unless paused, and draws a translucent cooldown sweep and a count badge over each
 * slot. Only each slot's button is a child actor; the count badges and masks are drawn by hand
 * after the children, by switching from the sprite batch to a shared ShapeRenderer and back. The
 * touchable state of this group is also what BufObject.take checks before a power-up can be used.
 * The layout methods place the slots in insertion order.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

public class BufLayer extends Group {
    /**
     * Insertion order is the order the layout methods place slots along the row or column.
     */
    Array<BufObject> bufObjects = new Array(3);
    TextureRegion valueBg;
    TextureString digits;
    Settings settings;
    boolean pause;

    public BufLayer() {
        super();
        setTransform(false);
        settings = PlatformDC.get().getSettings();
        TextureAtlas atlas = Utils.load_get("sceneui.atlas");
        valueBg = atlas.findRegion("box1");
        digits = new TextureString();
        // One digit string is shared by every slot's count label.
        digits.addDigits(atlas, "b");
    }

    public BufLayer addBufObject(int id, float coolingTime) {
        // Returns this so several slots can be added in a chain.
        BufObject obj = new BufObject(id).setup(coolingTime, digits);
        addBufObject(obj);
        return this;
    }

    void addBufObject(final BufObject obj) {
        bufObjects.add(obj);
        // Only the button becomes a child actor; the slot's count label is drawn manually in
        // drawMask.
        addActor(obj.button);
    }

    public void updateBufNumber() {
        for (BufObject obj : bufObjects) {
            obj.updateBufNumber(settings);
        }
    }

    public int getBufNumber() {
        return bufObjects.size;
    }

    /**
     * @param start  pos on x-axis
     * @param end    pos on x-axis, >= start
     * @param center pos on y-axis
     */
    public void setRow(float start, float end, float center) {
        final int n = bufObjects.size;
        if (n == 0) {
            return;
        }
        if (n == 1) {
            // A single slot goes to the midpoint, which also avoids dividing by n - 1 = 0 below.
            float x = (start + end ) /2f;
            bufObjects.get(0).setPos(x, center);
            return;
        }
        float x = start;
        // The first and last slots sit exactly on start and end; with start 0, end 100 and three
        // slots, the step is 50 and x is 0, 50, 100.
        float step = (end - start)/((float) (n - 1));
        for (int i = 0; i < n; i++) {
            BufObject obj = bufObjects.get(i);
            obj.setPos(x, center);
            x += step;
        }
    }

    /**
     * put buf object in a row
     *
     * @param start     x pos of first buf
     * @param step      step to next buf
     * @param center    pos on y-axis
     */
    public void setRow2(float start, float step, float center) {
        float x = start;
        // With no slots the loop simply does not run, so no empty check is needed.
        for (int i = 0, n = bufObjects.size; i < n; i++) {
            BufObject obj = bufObjects.get(i);
            obj.setPos(x, center);
            x += step;
        }
    }
    

    public void setRowCenter(float x_middle, float step, float center) {
        final int n = bufObjects.size;
        if (n == 0) {
            return;
        }
        float x0;
        // The slots are centred on x_middle; with four slots, step 10 and middle 100, x0 = 100 -
        // 1.5 * 10 = 85, giving 85, 95, 105, 115, and with three slots x0 = 90, giving 90, 100,
        // 110.
        if ((n&1) == 0) {// even
            x0 = x_middle - (n/2 - 0.5f)*step;
        } else { // odd
            x0 = x_middle - ((float) (n/2))*step;
        }
        setRow2(x0, step, center);
    }

    /**
     * @param center    pos on x-axis
     * @param start     start y value on y-axis
     * @param end       end y value on y-axis
     */
    public void setCol(float center, float start, float end) {
        // Same spacing rule as setRow, applied on the y-axis with x fixed at center.
        final int n = bufObjects.size;
        if (n == 0) {
            return;
        }
        if (n == 1) {
            float y = (start + end ) /2f;
            bufObjects.get(0).setPos(center, y);
            return;
        }
        float y = start;
        float step = (end-start)/((float) (n - 1));
        for (int i = 0; i < n; i++) {
            BufObject obj = bufObjects.get(i);
            obj.setPos(center, y);
            y += step;
        }
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public boolean isPause() {
        return pause;
    }

    public boolean isEnable() {
        // BufObject.take reads this same touchable state from the button's parent, so disabling
        // the layer blocks using any power-up.
        return getTouchable() == Touchable.enabled;
    }

    public void setEnable(boolean v) {
        setTouchable(v ? Touchable.enabled : Touchable.disabled);
        System.out.println("enable buf layer = " + v);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // While paused the cooldown timers freeze, but the slots and masks are still drawn.
        if (!pause) {
            for (BufObject obj : bufObjects) {
                obj.update(delta);
            }
        }
    }

    /**
     * One renderer is shared by all layers; it is created when the class loads, so that load needs
     * a live GL context.
     */
    private static final ShapeRenderer renderer = new ShapeRenderer();

    private void drawMask(SpriteBatch batch) {
        // The sprite batch must be ended before the ShapeRenderer begins, and its matrices are
        // copied so the arcs line up with the sprites drawn by the children.
        batch.end();
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(batch.getTransformMatrix());
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        // Black at 60% alpha darkens the part of each button still cooling down.
        renderer.setColor(0, 0, 0, 0.6f);
        for (BufObject obj : bufObjects) {
            obj.drawFilled(renderer);
        }
        renderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();
        // The batch is restarted and its tint reset to white so the badges and digits draw
        // untinted.
        batch.setColor(Color.WHITE);
        for (BufObject obj : bufObjects) {
            obj.drawNumber(batch, valueBg);
        }
    }

    private void available(SpriteBatch batch) {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Requires the stage's batch to be a SpriteBatch, because drawMask casts it to one.
        drawMask((SpriteBatch) batch);
    }
}
