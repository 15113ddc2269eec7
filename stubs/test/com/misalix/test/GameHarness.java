// Test host of the whole game, standing in for the phone: libGDX's HeadlessApplication with no
// render loop of its own (the test thread drives the frames), the GL20 stand-in of HeadlessGdx, an
// 800 x 480 screen, fresh preferences in a temp dir, the real PlatformDC with a recording Platform
// (window focus true, a purchase answers unpaid, nothing else answered) and the real MainGame.
package com.misalix.test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.misalix.common.BaseScreen;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.MainGame;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

public class GameHarness {
    /** Every Platform message the game sent, in order. */
    public final IntArray messages = new IntArray();
    public final HeadlessApplication app;
    public final MainGame game;
    float delta;
    boolean back;
    InputProcessor processor;

    /** Starts a game on a fresh store (create() done, nothing rendered yet). */
    public GameHarness() {
        this(null);
    }

    /** Starts a game on a store that saved first writes to, e.g. s -> s.tryFirstOpen(true) for a
     *  player who has played before. */
    public GameHarness(Consumer<Settings> saved) {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1; // the backend thread only runs create/dispose of an empty listener
        try { // headless preferences live under user.home: a relative way to a fresh temp dir
            config.preferencesDirectory = Paths.get(HeadlessFiles.externalPath)
                    .relativize(Files.createTempDirectory("prefs")).toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        GL20 gl = HeadlessGdx.gl();
        MockGraphics graphics = new MockGraphics() {
            public int getWidth() { return 800; }
            public int getHeight() { return 480; }
            // Delta is the one step() set, not measured from the clock as MockGraphics does.
            public float getDeltaTime() { return delta; }
        };
        graphics.setGL20(gl);
        Gdx.graphics = graphics;
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.input = new MockInput() {
            public void setInputProcessor(InputProcessor p) { processor = p; }
            public InputProcessor getInputProcessor() { return processor; }
            // MockInput answers false to every key; here only BACK, and only while back is set.
            public boolean isKeyJustPressed(int key) { return back && key == Input.Keys.BACK; }
        };
        if (saved != null) saved.accept(new Settings().init(Gdx.app.getPreferences("stickboy")));
        new PlatformDC((message, data) -> {
            messages.add(message);
            if (message == 41) data.b = true;
        });
        game = new MainGame();
        game.create();
    }

    /** Runs frames of render() (and posted runnables first, as the backend does), each with delta. */
    public void step(int frames, float delta) {
        this.delta = delta;
        for (int i = 0; i < frames; i++) {
            app.executeRunnables();
            game.render();
            // Cleared after the first frame, so a back() press is seen by exactly one render, as a
            // just-pressed key is.
            back = false;
        }
    }

    /** Steps 1/30 s frames in real time (screens wait on the clock) until the current screen is a
     *  type, failing after 10 s. */
    public <T> T waitFor(Class<T> type) {
        long end = System.currentTimeMillis() + 10000;
        while (!type.isInstance(screen())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + type.getSimpleName() + " but " + screen());
            step(1, 1 / 30f);
            try { Thread.sleep(33); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return type.cast(screen());
    }

    public BaseScreen screen() {
        return game.getBaseScreen();
    }

    public Stage stage() {
        return screen().getStage();
    }

    /** Every actor of that type on the current stage, depth first. */
    public <T> Array<T> findAll(Class<T> type) {
        Array<T> found = new Array<T>();
        collect(stage().getRoot(), type, found);
        return found;
    }

    static <T> void collect(Actor a, Class<T> type, Array<T> found) {
        if (type.isInstance(a)) found.add(type.cast(a));
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, type, found);
    }

    public <T> T find(Class<T> type) {
        Array<T> all = findAll(type);
        return all.size == 0 ? null : all.first();
    }

    /** The actor of that name on the current stage, or null. */
    public Actor find(String name) {
        return stage().getRoot().findActor(name);
    }

    /** The first actor of that type drawing the atlas region of that name, or null. */
    public <T extends ScalableAnchorActor> T find(Class<T> type, String region) {
        for (T a : findAll(type)) {
            if (a.getTextureRegion() instanceof TextureAtlas.AtlasRegion
                    && ((TextureAtlas.AtlasRegion) a.getTextureRegion()).name.equals(region)) return a;
        }
        return null;
    }

    /** The stage point at the centre of the actor's box (an anchor actor's local origin is its anchor). */
    public static Vector2 centre(Actor a) {
        Vector2 p = new Vector2(a.getWidth() / 2, a.getHeight() / 2);
        if (a instanceof AnchorActor) p.sub(((AnchorActor) a).getAnchorX() * a.getWidth(), ((AnchorActor) a).getAnchorY() * a.getHeight());
        return a.localToStageCoordinates(p);
    }

    /** A finger down and up at the actor's centre, through the input processor as a touch goes. */
    public void tap(Actor a) {
        Vector2 p = a.getStage().stageToScreenCoordinates(centre(a));
        // Down and up go straight to the processor in one call, with no frame rendered between
        // them.
        processor.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
        processor.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
    }

    /** The back key is just pressed in the next frame. */
    public void back() {
        back = true;
    }
}
