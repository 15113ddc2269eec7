package com.misalix.common;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The game: one AssetManager and one SpriteBatch shared by all screens. setScreen only records the
 * next screen; switchScreen (called at the start of each frame) hides the current one, shows the
 * next and disposes the old, except the screen a shop was opened over.
 */
public class BaseGame extends Game {
    /**
     * The last game created; Utils reaches the game and its AssetManager through this.
     */
    static BaseGame running;

    protected AssetManager assetManager;
    SpriteBatch batch;
    BaseScreen next;

    @Override
    public void create() {
        running = this;
        assetManager = new AssetManager();
        batch = new SpriteBatch();
        // The back key reaches the screens instead of closing the activity.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public SpriteBatch getSpriteBatch() {
        return batch;
    }

    public BaseScreen getBaseScreen() {
        return (BaseScreen) screen;
    }

    public void setScreen(BaseScreen screen) {
        next = screen;
    }

    public void switchScreen() {
        BaseScreen s = next;
        if (s == null) {
            return;
        }
        next = null;
        BaseScreen old = getBaseScreen();
        // libGDX's Game.setScreen hides the old screen and shows and resizes the new one.
        super.setScreen(s);
        // The screen a shop opened over stays alive so the shop can go back to it.
        if (old != null && !(s instanceof ShopScreen && ((ShopScreen) s).getOldScreen() == old)) {
            old.dispose();
        }
    }

    @Override
    public void render() {
        // The screen changes between frames, so a screen that calls setScreen during its own act
        // is not disposed while it runs.
        switchScreen();
        super.render();
    }

    @Override
    public void dispose() {
        // Game.dispose hides the current screen first. The batch and assets go last because
        // screens use them.
        super.dispose();
        if (screen != null) {
            screen.dispose();
        }
        batch.dispose();
        assetManager.dispose();
    }
}
