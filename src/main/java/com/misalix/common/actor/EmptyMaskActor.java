/*
 * A full-screen blocker that takes every touch. hit() claims any point, and the listener keeps
 * events away from ancestors. When a mask region is set, it is drawn stretched over the screen.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

public class EmptyMaskActor extends AnchorActor {

    TextureRegion mask = null;

    public EmptyMaskActor() {
        addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stopping bubbling keeps parent actors from seeing the touch. Returning true
                // claims the touch, so the later drag and up events also come here.
                event.setBubbles(false);
                return true;
            };
        });
    }

    public void setMaskRegion(TextureRegion region) {
        mask = region;
    }

    @Override
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        if(mask != null) {
            // Drawn from the local origin at no less than 800x480. On a 1280x720 screen it covers
            // 1280x720, and on a 640x360 screen it covers 800x480.
            batch.draw(mask, 0, 0, Math.max(800, Gdx.graphics.getWidth()), 
                    Math.max(480, Gdx.graphics.getHeight()));
        }
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return this;
    }
}
