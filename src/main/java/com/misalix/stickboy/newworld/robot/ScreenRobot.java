/*
 * Builds the robot level screen. setup stores the level number, runs the base setup, then init
 * adds the background, the playground with its player and robot, the scene UI and the buff bar, in
 * that order. The two combatants come from a per-level CSV: the first row is the player and the
 * second the robot. Afterwards the text effect is wired to the combo counter, the endless-mode HP
 * text is bound to the robot's string, and a tutorial may be added.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.misalix.common.BaseGame;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

import java.util.List;

/**
 * 机器人关卡: 玩家与机器人boss对战
 */
public class ScreenRobot extends CommonScreen {
    int glv;

    public ScreenRobot(BaseGame game) {
        super(game);
    }

    @Override
    public ScreenRobot setup(int glv) {
        // init and its helpers read glv, so it is stored first.
        this.glv = glv;
        super.setup(glv);
        init();
        // 一些补充工作
        setupTextEffect(230f, 300f, 230f, 360f);
        pg.comboCounter.setComboEffect(textEffect);
        try_set_endless_hp();
        tryAddTutorial(glv);

        return this;
    }

    public PlaygroundRobot getPg() {
        return pg;
    }

    private void init() {
        // Order matters: addSceneUI reads pg.timer and init_buf_list uses sui, so the playground
        // is built first, then the UI.
        OrthographicCamera orthoCamera = getOrthoCamera();
        stage.addActor(new Background(orthoCamera));
        init_layer(orthoCamera);
        addSceneUI();
        init_buf_list();
    }

    void init_buf_list() {
        BufLayer layer = super.init_buf_list(sui, Const.getCoolingTime(glv));
        if (layer != null) {
            layer.setRowCenter(400f, 80, 40f);
        }
    }

    public SceneUI getUi() {
        return sui;
    }

    SceneUI sui;

    void addSceneUI() {
        PlatformDC.get().csv();
        // The timer duration is truncated to an int and put into the UI bundle under both "S" and
        // "s0".
        int i = (int) pg.timer.getDuration();
        Bundle bundle = PlatformDC.get().getBundle();
        bundle.put("S", i);
        bundle.put("s0", i);
        bundle.put("flag", "timerIcon");
        bundle.putObject("timerObj", pg.timer);
        sui = new SceneUI(glv);
        getUi_stage().addActor(sui.setup(bundle));
    }

    void init_layer(OrthographicCamera camera) {
        PlaygroundRobot pg = new PlaygroundRobot(camera);
        this.pg = pg;
        pg.starEvaluateData = getStarEvaluateData();
        pg.setup(glv);

        // Levels.offset gives the CSV index: an offset of 3 loads cs/lvR3.csv.
        int i = Levels.offset(glv);
        // 第一行是玩家, 第二行是机器人
        List csv = Helper.loadCSV(EnemyOrderItem.class, "cs/lvR" + i + ".csv");
        EnemyOrderItem player_lv = (EnemyOrderItem) csv.get(0);
        PlayerBehavior behavior = new PlayerBehavior(player_lv.toDataSource());
        behavior.setup(glv, camera);

        // Both combatants start at y 120, with x taken from their CSV row.
        behavior.getActor().setPosition(player_lv.getBornX(), 120);
        pg.setPlayer(behavior);

        pg.setRobot(makeRobot((EnemyOrderItem) csv.get(1)));

        stage.addActor(pg);
    }

    RobotBehavior makeRobot(EnemyOrderItem outlaw) {
        RobotBehavior robot = new RobotBehavior(outlaw.toDataSource());
        robot.setup(glv);

        robot.getActor().setPosition(outlaw.getBornX(), 120);
        return robot;
    }
    PlaygroundRobot pg;
    void try_set_endless_hp() {
        if(Levels.isEndlessLv(glv)) {
            // Binds the "rh" UI text to the robot's boss_hp_str, which its Health rewrites in
            // place on each endless-mode hit; nothing happens if the UI has no "rh" object.
            TexStringActor object = sui.getObject("rh", TexStringActor.class);
            if (object != null) {
                object.setString(pg.robot.boss_hp_str);
            }
        }
    }
}
