/*
 * Screen for the boxing level: it builds a FooGroup holding the physics world and fighters, wires
 * up the UI, buffs and text effects, and each frame eases the camera toward a target. Two cameras
 * are kept in step: boxCamera works in physics units and the stage's orthographic camera works in
 * pixels, related by phy2pix = 4. setup must run before onEnter, because the camera initialisation
 * in onEnter reads the group's box size. Each render call acts both stages, draws the background,
 * moves the cameras, and then draws the game and UI stages.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class FooScreen extends CommonScreen
{
    private static final float boardL = -10, boardR = 10, boardU = 10, boardD = -10;
    private static final float zoom_max = 1.0f, zoom_min = 0.3f;
    /**
     * Four pixels per physics unit, so pix2phy is 0.25.
     */
    final float phy2pix = 4, pix2phy = 1/phy2pix;
    OrthographicCamera boxCamera;
    Box2DDebugRenderer renderer;
    Stage background_stage;
    SceneUI ui;
    World world;
    FooGroup group;

    public FooScreen(BaseGame g)
    {
        super(g);
        renderer = new Box2DDebugRenderer();
        init();
    }

    void init()
    {
        boxCamera = new OrthographicCamera();
        // 200×120 physics units equals 800×480 pixels at phy2pix 4, matching the background
        // stage's viewport.
        boxCamera.setToOrtho(false, 200, 120);
        clearColor.set(0.5f, 0.5f, 0.5f, 1);
        background_stage = new Stage(new StretchViewport(800, 480), game.getSpriteBatch());
    }

    @Override
    protected void initBufs(String s)
    {
        // Ignores the argument and always passes "AEF".
        super.initBufs("AEF");
    }

    /**
     * Snaps both cameras straight to the target so the first frame does not ease in from the
     * default position.
     */
    void initCamera()
    {
        fullCamera();
        OrthographicCamera oc = getOrthoCamera();
        oc.position.x = destX;
        oc.position.y = destY;
        oc.zoom = destZoom;
        boxCamera.position.x = destX;
        boxCamera.position.y = destY;
        boxCamera.zoom = destZoom;
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        initCamera();
        group.onEnter();
        Gdx.input.setCatchMenuKey(true);
    }

    float destZoom, destX, destY;
    /**
     * 全屏显示
     */
    void fullCamera()
    {
        // destX is the width converted to pixels and back again, so it equals half the box width
        // in units, e.g. 100 units → 400 px → 50; destY sits 8 units below the centre, and zoom is
        // fixed at 1.5 without clamping.
        float worldWidth = group.getBoxWidth()*phy2pix;
        float worldHeight = group.getBoxHeight()*phy2pix;
        float vw = boxCamera.viewportWidth, vh = boxCamera.viewportHeight;
        float zoom = 1.5f;
        destX = worldWidth/2*pix2phy;
        destY = worldHeight/2*pix2phy-8;
        destZoom = zoom;

        System.out.printf("full camera pos=(%f, %f), zoom=%f\n", destX, destY, zoom);
    }

    /**
     * Zoom is clamped to [0.3, 1]. If the visible area covers the box plus padding, the view is
     * centred; otherwise the target is clamped inside the box. Example: zoom 0.5 gives vw 100 and
     * padW 7.5; a 200-wide box fails 100 ≥ 215, so x is clamped to [42.5, 157.5].
     */
    void smoothCamera(float a_zoom, float a_x, float a_y)
    {
        float zoom = MathUtils.clamp(a_zoom, zoom_min, zoom_max);
        destZoom = zoom;

        float vw = boxCamera.viewportWidth* zoom;
        float vh = boxCamera.viewportHeight* zoom;
        float worldWidth = group.getBoxWidth();
        float worldHeight = group.getBoxHeight();

        float x, y;

        float padW = 15*zoom;
        if(vw >= worldWidth+padW*2)
        {
            x = worldWidth/2;
        }
        else
        {
            float hv = vw/2;
            x = MathUtils.clamp(a_x, hv-padW, worldWidth+padW - hv);
        }

        float padH = 20*zoom;
        if(vh >= worldHeight+padW+padH)
        {
            y = worldHeight/2 - padW;
        }
        else
        {
            float hv = vh/2;
            y = MathUtils.clamp(a_y, hv-padH, worldHeight+padW - hv);
        }
        destX = x ;
        destY = y ;
    }

    void updateSmoothCamera(float delta)
    {
        // Each frame covers 8·delta of the remaining distance to the target, e.g. about 13% at 60
        // fps; only boxCamera is eased, and the pixel camera copies its position times phy2pix.
        float lerp = 8*delta;
        OrthographicCamera oc = getOrthoCamera();
        Vector3 this_pos = oc.position;
        oc.zoom = oc.zoom * (1-lerp) + destZoom * lerp;
        boxCamera.zoom = oc.zoom;
        boxCamera.position.x = boxCamera.position.x* (1-lerp) + destX*lerp;
        boxCamera.position.y = boxCamera.position.y* (1-lerp) + destY*lerp;
        this_pos.x = boxCamera.position.x*phy2pix;
        this_pos.y = boxCamera.position.y*phy2pix;
    }

    void initBg()
    {
        ScalableAnchorActor bg = new ScalableAnchorActor(Utils.<TextureAtlas>load_get("stick.atlas").findRegion
                ("bg0"));
        // Anchored at its bottom-left corner, so the region starts at the background stage's
        // origin.
        bg.setAnchor(0, 0);
        background_stage.addActor(bg);
    }

    void initUI()
    {
        ui = new SceneUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        // The player's maximum HP goes into the bundle under "S" and "s0" before ui.setup reads
        // it.
        int hp = group.player.health.getMax();
        bundle.put("S", hp);
        bundle.put("flag", "hpIcon");
        bundle.put("s0", hp);
        getUi_stage().addActor(ui.setup(bundle));
    }

    @Override
    public StickScreen setup(int level)
    {
        // Order matters here: group.setup creates the world read on the next line, initUI needs
        // group.player, and both addHandle and init_buf_list need ui to exist.
        super.setup(level);

        group = new FooGroup();
        group.screen = this;
        group.starEvaluateData = getStarEvaluateData();
        stage.addActor(group);
        group.setup(level);
        world = group.world;
        initUI();
        group.addHandle(ui);
        init_buf_list();
        group.comboCounter.setComboEffect(textEffect);

        setupTextEffect(175, 400, 200, 360);
        trySetHeadValue();
        tryAddTutorial(level);
        return this;
    }

    void trySetHeadValue()
    {
        TexStringActor t = ui.getObject("headValue", TexStringActor.class);
        if(t != null)
        {
            t.setString(group.es.info);
        }
    }

    void init_buf_list()
    {
        int bufNumber;
        float[] t0 = Const.getCoolingTime(glv);
        // The layer may be null, in which case no second-row layout is applied.
        BufLayer bl = super.init_buf_list(ui, t0);
        if(bl!= null)
        {
            bufNumber = bl.getBufNumber();
            bl.setRow2(60, 80, 40);
        }
    }

    @Override
    public void render(float delta)
    {
        Stage ui_stage = getUi_stage();
        // Stage.act() with no argument uses the frame's delta time, capped by libGDX at 1/30 s.
        stage.act();
        ui_stage.act(delta);

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        background_stage.draw();

        // The cameras move after the background is drawn and before the game stage is drawn, and
        // stage.draw applies the updated pixel camera.
        updateSmoothCamera(delta);
        boxCamera.update();

        stage.draw();
        ui_stage.draw();

        if(InputUtils.isBackKeyOK())
            handleBack();
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // The world is disposed after the base screen and then nulled, so a second dispose call
        // skips it.
        if(world != null)
        {
            world.dispose();
            world = null;
        }
    }

    public float getPhy2pix()
    {
        return phy2pix;
    }

    public float getPix2phy()
    {
        return pix2phy;
    }

}
