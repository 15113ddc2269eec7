package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.misalix.common.utils.BackKeyObject;

/**
 * A screen with an 800 x 480 stage (stretched to the window) drawn with the game's SpriteBatch.
 * backOp is the stack of open layers the back key closes, top first.
 */
public class BaseScreen implements Screen {
    protected final BaseGame game;
    protected Stage stage;
    protected final Color clearColor = new Color(0, 0, 0, 1);
    public final Array<BackKeyObject.BackKeyOp> backOp = new Array<BackKeyObject.BackKeyOp>();
    /**
     * Keeps onEnter to one call even when the screen is shown again after a shop.
     */
    boolean entered;

    public BaseScreen(BaseGame game) {
        this.game = game;
        // The stage draws with the game's shared batch and does not own it, so stage.dispose
        // leaves it alive.
        stage = new Stage(new StretchViewport(800, 480), game.getSpriteBatch());
    }

    public Stage getStage() {
        return stage;
    }

    public OrthographicCamera getOrthoCamera() {
        return (OrthographicCamera) stage.getCamera();
    }

    /** Called once, the first time the screen is shown. */
    public void onEnter() {
    }

    @Override
    public void show() {
        // Set on every show, so a screen shown again after a shop gets touches back.
        Gdx.input.setInputProcessor(stage);
        if (!entered) {
            entered = true;
            onEnter();
        }
    }

    @Override
    public void render(float delta) {
        // Acts before drawing, so the frame shows the state after this delta.
        stage.act(delta);
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    /** Keeps the camera where the screen put it. */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        // Only the stage is disposed; the batch belongs to the game.
        stage.dispose();
    }
}
