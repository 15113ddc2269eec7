/*
 * Builds the airplane level screen. setup runs background, playground, UI, buff list, text effect,
 * head value and tutorial in that order, because initUI reads pg and the later steps read ui.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenAir extends CommonScreen {
    PlaygroundAir pg;
    SceneUI ui;

    int glv;

    public ScreenAir(BaseGame game) {
        super(game);
    }

    @Override
    public ScreenAir setup(int glv) {
        this.glv = glv;
        super.setup(glv);
        initBg();
        initRoles();
        initUI();
        init_buf_list();

        setupTextEffect(175, 400, 200, 360);

        trySetHeadValue();
        tryAddTutorial(glv);
        return this;
    }

    public PlaygroundAir getPg() {
        return pg;
    }

    void init_buf_list() {
        // The buff list takes the level's cooling time; when no layer is returned, the row
        // centering is skipped.
        BufLayer layer = super.init_buf_list(ui, Const.getCoolingTime(glv));
        if (layer != null)
            layer.setRowCenter(400, 80, 40);
    }

    void initBg() {
        // Anchored at the bottom-left and added before the playground, so the playground draws
        // over it.
        ScalableAnchorActor a = new ScalableAnchorActor(Utils.load_get("bgs/bgAir.atlas").findRegion("bgAir"));
        a.setAnchor(0, 0);
        stage.addActor(a);
    }

    void initRoles() {
        pg = new PlaygroundAir(getOrthoCamera());
        // The star evaluation data is assigned before pg.setup runs.
        pg.starEvaluateData = getStarEvaluateData();
        stage.addActor(pg.setup(glv));
    }

    void initUI() {
        PlayerBehavior pb = pg.playerBehavior;

        ui = new SceneUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();

        // The playground's max base health goes into "S" and "s0". "heightAlpha" is in
        // thousandths, so 500 places the player at alpha 0.5, and a missing key gives 0.
        int health = pg.baseHealth.getMax();
        bundle.put("S", health);
        bundle.put("flag", "flag");
        bundle.put("s0", health);
        pb.init_Y_by_alpha(bundle.get("heightAlpha", 0)/1000F);


        getUi_stage().addActor(ui.setup(bundle));
    }
    void trySetHeadValue() {
        // Skipped when the UI has no "headValue" text actor.
        TexStringActor tv = ui.getObject("headValue", TexStringActor.class);
        if (tv != null) {
            tv.setString(pg.enemyStatistics.info);
        }
    }


    @Override
    public void render(float delta) {
        super.render(delta);
        InputUtils.isBackKeyOK();
    }
}
