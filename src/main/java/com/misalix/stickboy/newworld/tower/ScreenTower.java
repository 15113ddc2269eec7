/*
 * Builds and runs the tower-level screen. setup stores the level, runs the base setup and then
 * adds the background, the PlaygroundTower, the SceneUI, the buff list, the head text and a text
 * effect, then tries the tutorial. Later steps read fields set by earlier ones: sui comes from
 * initNewSceneUI and tower from initRoles. shake makes the three background layers jitter
 * endlessly, and dispose unloads the background atlas before the base cleanup.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.action.RandomAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenTower extends CommonScreen
{
    ScalableAnchorActor bg1, bg2, bg3;
    PlaygroundTower tower;
    int glv;
    SceneUI sui;

    public ScreenTower(BaseGame game)
    {
        super(game);
    }
    @Override
    public ScreenTower setup(int glv)
    {
        this.glv = glv;
        super.setup(glv);

        initBg();
        initRoles();
        initNewSceneUI();
        init_buf_list();
        trySetHeadValue();

        setupTextEffect(175, 345, 70, 300);
        // Needs both tower from initRoles and textEffect from setupTextEffect.
        tower.comboCounter.setComboEffect(textEffect);

        tryAddTutorial(glv);

        return this;
    }

    void init_buf_list()
    {
        // The base call may return null, in which case no layout is applied.
        BufLayer bl = super.init_buf_list(sui, Const.getCoolingTime(glv));
        if (bl != null)
        {
            bl.setRowCenter(400, 80, 40);
        }
    }
    /**
     * Each layer gets its own jitter size, with repeat(-1) running it forever.
     */
    public void shake()
    {
        RandomAction.RandomRectAction ra1 = new RandomAction.RandomRectAction(1f, 1f, 0.3f);
        RandomAction.RandomRectAction ra2 = new RandomAction.RandomRectAction(1.6f, 1.2800001f, 0.3f);
        RandomAction.RandomRectAction ra3 = new RandomAction.RandomRectAction(0.6f, 0.6f, 0.3f);

        bg1.addAction(Actions.repeat(-1, ra1));
        bg2.addAction(Actions.repeat(-1, ra2));
        bg3.addAction(Actions.repeat(-1, ra3));
    }
    void initBg()
    {
        TextureAtlas ta = Utils.load_get("bgTower.atlas");
        TextureRegion bg = ta.findRegion("bg1");
        // Trims 2 pixels from each side of "bg1", keeping width minus 4.
        TextureRegion bg1 = new TextureRegion(bg, 2, 0, bg.getRegionWidth()-4, bg.getRegionHeight());

        ScalableAnchorActor bg0 = new ScalableAnchorActor(bg1);
        // Anchored top-left at (-1, 480), so the 802-wide sky spans x from -1 to 801.
        bg0.setWidth(802);
        bg0.setAnchor(0, 1f);
        bg0.setPosition(-1, 480); // 手动处理一下skybox的位置
        stage.addActor(bg0);

        ScalableAnchorActor a1, a2, a3;
        a1 = new ScalableAnchorActor(ta.findRegion("beijing1"));
        a2 = new ScalableAnchorActor(ta.findRegion("beijing2"));
        a3 = new ScalableAnchorActor(ta.findRegion("beijing3"));
        // Kept in fields so shake can animate them later.
        this.bg1 = a1; this.bg2 = a2; this.bg3 = a3;
        stage.addActor(a1);
        stage.addActor(a2);
        stage.addActor(a3);
        a1.setPosition(400, 271);
        a2.setPosition(400, 198);
        a3.setPosition(400, a3.getHeight() / 2);
        a1.setScale(1.05f);
        a2.setScale(1.05f);
        a3.setScale(1.05f);
        // None of the backdrop actors can take touches.
        bg0.setTouchable(Touchable.disabled);
        a1.setTouchable(Touchable.disabled);
        a2.setTouchable(Touchable.disabled);
        a3.setTouchable(Touchable.disabled);
    }


    void initRoles()
    {
        tower = new PlaygroundTower();
        // Star data is set before tower.setup runs.
        tower.starEvaluateData = getStarEvaluateData();
        tower.setup(glv);
        stage.addActor(tower);
    }
    void initNewSceneUI()
    {
        PlatformDC.get().csv();

        PlayerBehavior player = tower.getPlayer();
        sui = new SceneUI(glv);
        Bundle b = PlatformDC.get().getBundle();
        // Both "S" and "s0" take the player's maximum health.
        b.put("S", player.health.getMax());
        b.put("s0", player.health.getMax());
        b.put("flag", "hpIcon");
        sui.setup(b);
        getUi_stage().addActor(sui);
    }
    void  trySetHeadValue()
    {
        TexStringActor tsa = sui.getObject("headValue", TexStringActor.class);
        if (tsa != null)
        {
            tsa.setString(tower.es.info);
        }
    }

    @Override
    protected float dest_coin_x()
    {
        return sui.getCoinIcon().getX();
    }
    @Override
    protected float dest_coin_y()
    {
        return sui.getCoinIcon().getY();
    }

    @Override
    public void render(float delta)
    {
        super.render(delta);
        InputUtils.isBackKeyOK();
    }

    @Override
    public void dispose() {
        // Frees the atlas that initBg loaded, before the base dispose.
        Utils.unload("bgTower.atlas");
        super.dispose();
    }
}
