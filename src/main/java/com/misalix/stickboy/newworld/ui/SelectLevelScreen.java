/*
 * Builds the level-select screen out of a stretched far background on the main stage, a MapLayer
 * of level markers, a non-touchable front mask and a SelectUI on the UI stage. The constructor
 * only loads settings and the background; setup must run before on_map_select or applyPropPolicy,
 * since ui stays null until then. A level picked on the map flows through on_map_select into the
 * UI. The back key or back button replaces this screen with a fresh main menu, and dispose unloads
 * "lv.atlas", which the background, mask and SelectUI all draw from.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;

@Deprecated
public class SelectLevelScreen extends StickScreen  {
    MapLayer mapLayer;
    SelectUI ui;
    Settings settings;

    /**
     * Always kept inside 1..level_count by setup, and later replaced with values passed in from
     * the map.
     */
    int current_selected_lv;

    public SelectLevelScreen(BaseGame game) {
        super(game);
        init();
    }

    void init(){
        settings = PlatformDC.get().getSettings();
        addBackLayer();
    }

    /**
     * Clamps a requested level into the valid range; with 20 levels, 0 becomes 1 and 25 becomes
     * 20.
     */
    private int  wrap_selected_lv(int glv){
        return MathUtils.clamp(glv, 1, Levels.level_count());
    }

    @Override
    public SelectLevelScreen setup(final int selected){
        // The stored lock level is capped at one past the last level; with 20 levels and a stored
        // 30, MapLayer receives 21.
        int lock_lv = Math.min(Levels.level_count() + 1, settings.getLockedLv());
        current_selected_lv = wrap_selected_lv(selected);

        mapLayer = new MapLayer(this);
        mapLayer.setup(lock_lv, current_selected_lv);
        stage.addActor(mapLayer);

        // Added after mapLayer and before ui, so the mask sits above the map and below the
        // selection buttons.
        addFrontMask();

        ui = new SelectUI(this, current_selected_lv);
        ui.setup();

        getUi_stage().addActor(ui);

        return this;
    }

    @Override
    public void onEnter(){
        super.onEnter();
    }

    @Override
    public void show(){
        super.show();
        PlatformUtils.showFeatureView();
        PlatformDC.get().getPlayer().playBGM(2);
    }

    void addBackLayer(){
        TextureRegion region = Utils.load_get("lv.atlas").findRegion("farBg");
        // inner area
        TextureRegion region1 = new TextureRegion(region, 2, 0, region.getRegionWidth() - 4, region.getRegionHeight());
        // The trimmed region is stretched to 800 wide and anchored at its top-left corner at
        // y=480, so its top edge lines up with the top of the 800x480 view whatever its height.
        ScalableAnchorActor back = new ScalableAnchorActor(region1);
        back.setWidth(800);
        back.setAnchor(0, 1);
        back.setPosition(0, 480);
        stage.addActor(back);
    }

    void addFrontMask(){
        TextureRegion region = Utils.load_get("lv.atlas").findRegion("nearBg");
        ScalableAnchorActor mask = new ScalableAnchorActor(region);
        mask.setAnchor(0, 0);
        mask.setPosition(0, 0);
        // Touches must pass through the full-screen mask, or it would swallow taps meant for the
        // map.
        mask.setTouchable(Touchable.disabled);
        getUi_stage().addActor(mask);
    }

    public void on_map_select(int glv){
        // Tapping the level that is already selected does nothing, so the UI is not refreshed and
        // the sound does not replay.
        if (current_selected_lv != glv){
            current_selected_lv = glv;
            ui.on_select_lv(glv);
            S.play(35);
        }
    }

    public void applyPropPolicy(int glv){
        ui.on_select_lv(glv);
    }

    public void onBack(){
        MainMenuScreen mm = new MainMenuScreen(game);
        game.setScreen(mm);
        // Called after setScreen, so the animation runs on the menu that is now active.
        mm.showAnimation(false);
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // Polled once per frame after drawing, so the back key is handled the same way as the back
        // button.
        if (InputUtils.isBackKeyOK()){
            onBack();
        }
    }
    @Override
    public void dispose(){
        super.dispose();
        // Runs after the base dispose, so the stages let go of their actors before the shared
        // atlas is unloaded.
        Utils.unload("lv.atlas");
    }
}
