/*
 * Sets up and runs the submarine level screen. setup records the level number and lets the base
 * screen prepare. init2 then layers the background, two decoration images, the playground and the
 * scene UI onto the stages and installs desktop key handling. After that, setup adds the buf rows,
 * the text effect and the tutorial. On desktop, A, D and space become numbered messages on the
 * hub, and a bitmask of held direction keys decides which direction remains after a key is
 * released.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenSubmarine extends CommonScreen {

    /**
     * Created in init2 during setup and null before it; addSceneUI reads its player and timer.
     */
    PlaygroundSubmarine pg;
    
    public ScreenSubmarine(BaseGame game) {
        super(game);
    }

    /**
     * Level number read by init2, addSceneUI and init_buf_list, so setup stores it before any of
     * them run.
     */
    int glv; 
    SceneUI ui;
    
    /**
     * Takes a pooled actor and a pooled Image component from Objects, attaches the image to the
     * actor and gives it the atlas region, then returns the actor; buildImage does the same work
     * but returns the component instead.
     */
    static ComponentActor build(TextureAtlas atlas, String regionName) {
        ComponentActor ca = Objects.getCA();
        Image image = Objects.getComponent(Image.class);
        ca.addComponent(image);
        image.setRegion(atlas.findRegion(regionName));
        return ca;
    }
    
    /**
     * The region is passed on exactly as TextureAtlas.findRegion returns it, which is null when
     * the atlas holds no region of that name.
     */
    static Image buildImage(TextureAtlas atlas, String regionName) {
        return buildImage(atlas.findRegion(regionName));
    }
    
    static Image buildImage(TextureRegion tr) {
        Image image = Objects.getComponent(Image.class);
        ComponentActor ca = Objects.getCA();
        ca.addComponent(image);
        image.setRegion(tr);
        return image;
    }

    /**
     * init2 has to run before init_buf_list, because init2 creates ui through addSceneUI and
     * init_buf_list hands that ui to the base class.
     */
    @Override
    public ScreenSubmarine setup(int glv) {
        this.glv = glv;
        super.setup(glv);
        init2();
        init_buf_list();
        setupTextEffect(175.0F, 300.0F, 300.0F, 200.0F);
        
        tryAddTutorial(glv);
        
        return this;
    }
    
    public PlaygroundSubmarine getPg() {
        return pg;
    }
    
    void init_buf_list() {
        // The base call receives the UI and this level's cooling time; a null result skips the row
        // layout below.
        BufLayer layer = super.init_buf_list(ui, Const.getCoolingTime(glv));
        
        if(layer != null) {
            // fewer bufs push the rows further up
            float y = 425.0F + (3 - layer.getBufNumber()) * 80.0F;
            // With 3 bufs y is 425, with 2 it is 505 and with 1 it is 585; a count above 3 would
            // put the rows below 425.
            layer.setRow2(y, 80, 40);
        }
    }
    
    void init2() {
        // Anchored at the origin and added first, so every actor added to this stage later draws
        // over it.
        ScalableAnchorActor bg = new ScalableAnchorActor(Utils.load_get("bgs/bgSubmarine.atlas").findRegion("bgSubmarine"));
        bg.setAnchor(0, 0);
        stage.addActor(bg);
        
        final TextureAtlas atlas = Utils.load_get("submarine.atlas");
        ScalableAnchorActor ya = new ScalableAnchorActor(atlas.findRegion("yun"));
        ya.setPosition(500, 400);
        stage.addActor(ya);

        ya = new ScalableAnchorActor(atlas.findRegion("yun2"));
        ya.setPosition(100, 400);
        stage.addActor(ya);
        
        // The playground gets the screen's orthographic camera and the level, and it receives the
        // star evaluation data before it joins the stage.
        pg = new PlaygroundSubmarine(this.getOrthoCamera()).setup(glv);
        pg.starEvaluateData = getStarEvaluateData();
        stage.addActor(pg);
        
        // Must follow the playground creation, since addSceneUI reads the player and the timer
        // from pg.
        addSceneUI();
        
        addKeyMap();
    }
    
    void addSceneUI() {
        GlvObj glvObj = PlatformDC.get().csv().getGlvObj(glv);
        Bundle bundle =  PlatformDC.get().getBundle();
        
        PlayerBehavior pb = pg.getPlayer().getComponentByType(PlayerBehavior.class);
        Timer timer = pg.timer;
        // The duration is cut to a whole number, so 59.9 becomes 59, and the same value goes under
        // both "S" and "s0".
        int lastTime = (int) timer.getDuration();
        bundle.put("S", lastTime);
        bundle.put("s0", lastTime);
        bundle.put("flag", "timerIcon");
        bundle.put("scoreTarget", glvObj.getInt("target", 1));
        bundle.put("bulletN", glvObj.getInt("maxBulletN", 5));
        // The bundle holds the timer instance itself, next to the fixed numbers.
        bundle.putObject("timerObj", timer);
        
        ui = new SceneUI(glv);
        // The UI goes on the separate UI stage, not on the game stage that holds the playground.
        getUi_stage().addActor(ui.setup(bundle));
    }
    
    public SceneUI getUi() {
        return ui;
    }
    
    void addKeyMap() {
        // Only desktop builds get this listener; on other platforms no key mapping is added here.
        if(Gdx.app.getType() ==  Application.ApplicationType.Desktop){
            stage.getRoot().addListener(new InputListener() {
                byte dir_bits = 0;  //bit0: left key held, bit1: right key held
                
                // messages: 12 left, 13 right, 14 no direction, 10 space pressed, 11 space released
                @Override
                public boolean keyDown(InputEvent event, int keycode) {
                    // A press always sends its own direction, so while both keys are held the one
                    // pressed last wins.
                    if(keycode == Keys.A) {
                        dir_bits |= 0x01;
                        getHub().sendMessage(null, 12);
                    }else if(keycode == Keys.D) {
                        dir_bits |= 0x02;
                        getHub().sendMessage(null, 13);
                    }else if(keycode == Keys.SPACE) {
                        getHub().sendMessage(null, 10);
                    }
                    // InputListener's default returns false, so these key events are not marked as
                    // handled.
                    return super.keyDown(event, keycode);
                }

                @Override
                public boolean keyUp(InputEvent event, int keycode) {
                    // Clears the released key's bit, then reports the key still held, or 14 when
                    // none is. Example: press A (bits 0x01, message 12), press D (0x03, 13),
                    // release D leaves 0x01 and sends 12, release A leaves 0 and sends 14.
                    if(keycode == Keys.A || keycode == Keys.D){
                        if(keycode == Keys.A) {dir_bits &= ~0x01; }
                        else { dir_bits &= ~0x02; }
                        switch (dir_bits) {
                        case 0x01:
                            getHub().sendMessage(null, 12);
                            break;
                        case 0x02:
                            getHub().sendMessage(null, 13);
                            break;
                        default:
                            getHub().sendMessage(null, 14);
                            break;
                        }
                    }else if(keycode == Keys.SPACE) {
                        getHub().sendMessage(null, 11);
                    }
                    return super.keyUp(event, keycode);
                }
            });
        }
    }
    
    @Override
    public void render(float delta) {
        super.render(delta);
        
        // Polled every frame, after the base rendering.
        InputUtils.isBackKeyOK();
    }
    
}
