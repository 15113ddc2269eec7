/*
 * Runs one robot-fight level as a scene2d Group that owns the player's bullets, checks them
 * against the robot's skeleton slots and body, and reacts to Hub messages. Each unpaused `act`
 * runs in this order: camera follow, bullet hit checks, body collision, the level timer and combo
 * bookkeeping, bullet culling, child actors, and then the `DynamicSystem` for bullets with complex
 * motion. Hits lower the robot's `Health`, push bar updates on channel 3, and can end the round
 * through `on_robot_die`. Buff, pause, revive and pause-info requests come in through
 * `receiveMessage`. A loss leads to `CommonScreen.showFailed`, and a win leads to `GameOverUI`.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.DynamicSystem;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.Iterator;
import java.util.Map;

import net.misalix.hub.Hub;

// 玩家与机器人对战的关卡
public class PlaygroundRobot extends Group implements Hub.Listener<MessageChannels.Message> {
    int glv; // 关卡数
    /**
     * Per-level settings row looked up by `glv` in `setup`; it supplies the combo window and the
     * time limit.
     */
    GlvObj lvObj;

    OrthographicCamera camera;
    /**
     * Both the robot and the player must be set through `setRobot` and `setPlayer` before the
     * first unpaused `act`, because `do_logic` reads them without null checks.
     */
    RobotBehavior robot;
    PlayerBehavior player;
    StarEvaluateData starEvaluateData;

    Timer timer; // 无尽的地下室无用
    /**
     * Once this is true, hit checks, the timer and combo updates stop, but bullets are still
     * culled and child actions still run. A revive is the only path shown that clears it again.
     */
    boolean gameover;
    ComboCounter comboCounter;
    /**
     * While true, `act` skips everything, including its own queued actions, so delayed effects
     * also freeze. Channel 8 sets it, channel 9 clears it, and timeout and `on_enter` force it on.
     */
    boolean paused;

    /**
     * Created in `setup` with a null argument and not otherwise read here.
     */
    ScalableAnchorActor moveBack;

    /**
     * Shared scratch rectangles for the hit tests. `bbox1.box` and `bbox2.box` point at these same
     * objects, so filling `bbox1` overwrites `box1`, and each check must finish using a rectangle
     * before the next check refills it.
     */
    final Rectangle box1 = new Rectangle();
    final Rectangle box2 = new Rectangle();

    /**
     * The constructor only wires the scratch rectangles. `setup` must still be called before the
     * group is used.
     */
    public PlaygroundRobot(OrthographicCamera camera) {
        this.camera = camera;
        bbox1.box = box1;
        bbox2.box = box2;
    }

    /**
     * Loads the level row, creates the combo counter with a 5-unit default window, and starts the
     * timer. `on_enter` is queued as an action so that it runs on the first `act`, once the group
     * is in a stage. It returns `this` so calls can be chained.
     */
    public PlaygroundRobot setup(int glv) {
        this.glv = glv;
        CSV_center csv = PlatformDC.get().csv();
        lvObj = csv.getGlvObj(glv);
        comboCounter = new ComboCounter(lvObj.getInt("comboT", 5));
        moveBack = new ScalableAnchorActor(null);
        initTimer();

        addAction(new Action() {
            @Override
            public boolean act(float v) {
                on_enter();
                return true;
            }
        });
        return this;
    }

    public PlayerBehavior getPlayer() {
        return player;
    }

    /**
     * Subscribes to the seven channels that `receiveMessage` handles, then pauses. The level stays
     * frozen until a channel 9 message arrives. If no `StickScreen` exists, the level pauses with
     * no way to resume through messages.
     */
    void on_enter() {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.getHub().subscribe(this, 150, 51, 5, 132, 133, 8, 9);
        }
        paused = true;
    }

    public OrthographicCamera getCamera() {
        return camera;
    }

    /**
     * The player's live bullets. The hit, body and cull loops walk it backwards, so removing index
     * `i` inside a loop never shifts an entry that is still to be visited.
     */
    Array<ComponentActor> bulletsP = new Array<>();

    /**
     * Drives `DynamicComponent`s of bullets that move in complex ways. It is updated after
     * `super.act` each unpaused frame.
     */
    DynamicSystem ds = new DynamicSystem();
    /**
     * Only bullets whose `BulletBox` type is 1 are accepted. Any other type throws, so every
     * bullet handed in must carry a `BulletBox` with its type set.
     */
    void addBullet(ComponentActor bullet) {
        BulletBox bb = bullet.getComponentByType(BulletBox.class);
        switch (bb.getType()) {
            case 1:
                bulletsP.add(bullet);
                // 做复杂运动的子弹
                DynamicComponent d = bullet.getComponentByType(DynamicComponent.class);
                if (d != null) {
                    ds.addComponent(d);
                }
                addActor(bullet);
                break;
            default:
                throw new RuntimeException("bullet type not set");
        }
    }


    /**
     * The level time is stored in milliseconds and the `Timer` takes seconds, so the default 10000
     * gives 10 s. The timer only advances when `act` calls `update`, which does not happen for
     * endless levels.
     */
    void initTimer() {
        Timer timer = new Timer(lvObj.getInt("time", 10000)/1000.0f) {
            @Override
            public void timeout() {
                on_timeout();
            }
        };
        timer.setPaused(false);
        this.timer = timer;
    }

    void setPlayer(PlayerBehavior player) {
        this.player = player;
        addActor(player.getActor());
    }

    void setRobot(RobotBehavior robot) {
        this.robot = robot;
        addActor(robot.getActor());
    }

    /**
     * Eases the camera 10% of the way toward a point ahead of the player on every call,
     * independent of `dt`. For example, with the player at x=1000 and a box width of 50, the
     * target is 1000-50-150+400=1200, so a camera at 1100 moves to 1110.
     */
    void update_camera(float dt) {
        if (!gameover) {
            ComponentActor p = player.getActor();
            float dest = p.getX() - player.getBoxWidth() - 150 + 800/2;
            camera.position.x = 0.9f * camera.position.x + 0.1f * dest;
        }
    }


    /**
     * Alternative follow mode that targets the midpoint between the player's left edge and the
     * robot's centre, with the same 90/10 blend. For example, x1=900 and x2=1300 give a target of
     * 1100.
     */
    void update_camera0(float delta) {
        if (!gameover) {
            ComponentActor p = player.getActor();
            ComponentActor e = robot.getActor();
            float x1 = p.getX() - player.getBoxWidth();
            float x2 = e.getX() + robot.getBoxWidth()/2;
            float dest = (x1 + x2)/2;
            float x0 = camera.position.x;
            camera.position.x = 0.9f * x0 + 0.1f * dest;
        }
    }

    /**
     * Pausing right away freezes everything, so the failure screen appears without the delay used
     * in `on_failed`.
     */
    void on_timeout() {
        if (!gameover) {
            gameover = true;
            paused = true;
            showFailed();
        }
    }

    /**
     * Unlike a timeout, this leaves the game unpaused, so the death animation can play out. The
     * failure screen is shown 1.5 s after the given death duration, and later calls are ignored
     * once `gameover` is set.
     */
    void on_failed(float die_duration) {
        if (!gameover) {
            gameover = true;

            addAction(Actions.delay(1.5f + die_duration, Actions.run(new Runnable() {
                @Override
                public void run() {
                    showFailed();
                }
            })));
        }
    }

    /**
     * Passes `robot.bossHP` along with the level number to the failure screen.
     */
    void showFailed() {
        CommonScreen.showFailed(glv, robot.bossHP);
    }

    /**
     * Adds a heal buff sized by the level, creating the player's `BufList` on first use. It then
     * broadcasts the player's health percentage on channel 2 so the UI bar can refresh.
     */
    void add_player_hp() {
        ComponentActor player = this.player.getActor();
        BufList bl = player.getComponentByType(BufList.class);
        if (bl == null) {
            bl = new BufList();
            player.addComponent(bl);
        }
        bl.addBuf(new Buf.BufHP(Const.getHealPercent(glv)));

        // 血量更新
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            MessageChannels.Message message = ss.getShareMessage();
            message.f = this.player.health.getPercent();
            ss.getHub().sendMessage(message, 2);
        }
    }

    /**
     * A shield doubles the hit box and keeps it centred on the actor. For example, a hit width of
     * 40 gives offX=-40 and width=80 with a shield, and offX=-20 and width=40 without one.
     */
    void change_player_box(boolean shield) {
        ComponentActor actor = player.getActor();
        HitBoxComponent box = (HitBoxComponent) actor.getComponent(Subsystem.HIT);
        player.getCharacterData();
        float w = player.getHitWidth();
        if (shield) {
            box.offX = -w;
            box.width = 2*w;
        } else {
            box.offX = -w/2;
            box.width = w;
        }
    }

    /**
     * Widens the hit box first, then adds a shield buff whose length comes from
     * `Const.getPersistentTime(3, glv)`.
     */
    void on_buf_shield() {
        ComponentActor player = this.player.getActor();
        BufList bl = player.getComponentByType(BufList.class);
        if (bl == null) {
            bl = new BufList();
            player.addComponent(bl);
        }
        change_player_box(true);
        Buf.Shield shield = new Buf.Shield(Const.getPersistentTime(3, glv));
        bl.addBuf(shield);

    }

    /**
     * Plays a one-shot explosion effect at the given point inside this group and returns the actor
     * so the caller can adjust it.
     */
    Actor playBomb(float x, float y) {
        Actor actor = EffectUtils.play("ErobotBomb", "animation");
        actor.setPosition(x, y);
        addActor(actor);
        return actor;
    }

    // 炸弹爆炸的特效
    void start_buf_bomb() {
        SpineData spineData = PlatformDC.get().csv().getSpineData("BufBomb");
        ComponentActor bomb_actor = EffectUtils.play(spineData, "animation");
        bomb_actor.setPosition(400, 0);
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.getUi_stage().addActor(bomb_actor);
            bomb_actor.toBack();
            SkeletonComponent sk = (SkeletonComponent) bomb_actor.getComponent(Subsystem.RENDER);
            sk.getAnimationState().getHook().register(new MyUevent(spineData.s("animation"), 0.5f, null) {
                @Override
                public boolean invoke(int i, Object o) {
                    on_buf_bomb();
                    return true;
                }
            });
        }
    }

    /**
     * Deals the level's bomb damage at once and updates the boss bar. The rest is decoration:
     * every 40 px across the robot's width, from x-boxWidth to x+boxWidth, it queues 0 to 3
     * explosions with random delays of 0-2 s, a ±10 px vertical jitter and a scale of 0.5-2.
     */
    void on_buf_bomb() {
        int power = Const.getBombPower(glv);
        boolean die = robot.health.addHP(-power);
        update_boss_hp(robot.health);

        if (die) {
            on_robot_die();
        }
        // random draw
        ComponentActor e = robot.getActor();
        if (e != null) {
            float x1 = e.getX() - robot.getBoxWidth();
            float x2 = e.getX() + robot.getBoxWidth();
            float gap = 40;
            for (float x = x1; x <= x2; x+= gap) {
                float y = e.getY();
                for (int i = MathUtils.random(0, 3); i > 0; i--) {
                    final float xx = x;
                    final float yy = y;
                    float delay = MathUtils.random(0f, 2f);
                    addAction(Actions.delay(delay, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            float y = yy + MathUtils.random(-10f, 10f);
                            Actor e = playBomb(xx, y);
                            float scale = MathUtils.random(0.5f, 2);
                            e.setScale(scale);
                        }
                    })));

                }
            }
        }
    }

    /**
     * Speeds up the player's actor and scales its power linearly with level constants, so power
     * becomes power*K+B. `on_buf_stimulant_end` (channel 133) undoes this by restoring time scale
     * 1 and the base power.
     */
    void on_buf_stimulant() {
        ComponentActor player = this.player.getActor();
        BufList bl = player.getComponentByType(BufList.class);
        if (bl == null) {
            bl = new BufList();
            player.addComponent(bl);
        }
        bl.addBuf(new Buf.Stimulant(10));
        player.setTimeScale(Const.getStimulantSpeed(glv));
        this.player.power = (int) (this.player.power * Const.getStimulantPowerK(glv) + Const.getStimulantPowerB(glv));
    }

    /**
     * Does nothing unless the robot is alive. It freezes the robot by setting its actor's time
     * scale to 0, while the ice buff's end arrives later on channel 132.
     */
    void on_buf_ice() {
        ComponentActor player = this.player.getActor();
        if (player != null && robot.health.isAlive()) {
            BufList bl = player.getComponentByType(BufList.class);
            if (bl == null) {
                bl = new BufList();
                player.addComponent(bl);
            }

            Buf.Ice ice = new Buf.Ice(Const.getPersistentTime(1, glv));
            bl.addBuf(ice);
            robot.getActor().setTimeScale(0);
            BufList.start_buf_ice();

            // The robot's ice overlay is shown 0.1 s later through a queued action, so it runs
            // during a later `act`.
            float dt = 0.1f;
            addAction(Actions.delay(dt, new Action() {
                @Override
                public boolean act(float v) {
                    show_buf_ice_();
                    return true;
                }
            }));
        }
    }

    void show_buf_ice_() {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ComponentActor actor = robot.getActor();
            if (actor != null) {
                Actor a = BufList.start_buf_ice(actor);
                ss.addIceEffect(a);
            }
        }
    }

    /**
     * Reverses `on_buf_ice` on the robot actor if it still exists, then ends the shared ice state
     * and clears the screen's ice effect.
     */
    void on_buf_ice_end() {
        ComponentActor actor = robot.getActor();
        if (actor != null) {
            BufList.end_buf_ice(actor);
        }

        BufList.end_buf_ice();
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.clearIceEffect();
        }
    }

    void on_buf_stimulant_end() {
        player.getActor().setTimeScale(1);
        player.power = player.getBasePower();
    }

    /**
     * Picks a random x between 700 and 500 px left of the robot, but never further right than 520
     * px left of the camera. For example, with the robot at 2000 and the camera at 1600, the
     * random value in [1300, 1500] is capped to 1080.
     */
    float getPortalX() {
        float xx = robot.getActor().getX() - 500;
        float xx2 = MathUtils.random(xx - 200, xx);
        return Math.min(xx2, getCamera().position.x - 520);
    }

    /**
     * Teleports the player. Input on the whole stage is disabled, a portal plays at the old spot,
     * and the actor is hidden and moved at once. After 0.25 s a second portal appears at the new
     * spot and input comes back, and 0.15 s after that the player reappears. Both portals share
     * the player's `portalOffx`/`portalOffy` offsets.
     */
    void on_buf_portal() {
        Group root = getStage().getRoot();
        root.setTouchable(Touchable.disabled);
        ComponentActor p_actor = player.getActor();
        DataSource dataSource = player.dataSource;

        int off_x = dataSource.getInt("portalOffx", 0);
        int off_y = dataSource.getInt("portalOffy", 0);
        float x = p_actor.getX();
        float y = p_actor.getY();
        Actor sa = EffectUtils.play("BufPortal", "animation");
        sa.setPosition(off_x + x, off_y + y);
        addActor(sa);
        p_actor.setVisible(false);

        x = getPortalX();
        Actor s2 = EffectUtils.play("BufPortal", "animation");
        s2.setPosition(off_x + x, off_y + y);

        Action delay = Actions.delay(0.25f);
        Action delay2 = Actions.delay(0.15f);

        p_actor.setPosition(x, y);
        Action action = new Action() {
            @Override
            public boolean act(float v) {
                p_actor.setVisible(true);
                return true;
            }
        };
        Action add = new Action() {
            @Override
            public boolean act(float v) {
                addActor(s2);
                root.setTouchable(Touchable.enabled);
                return true;
            }
        };

        addAction(Actions.sequence(delay, add, delay2, action));

    }

    /**
     * Maps buff ids 0-5 to their handlers. Unknown ids return early, so only applied buffs are
     * recorded in the star evaluation as value 5.
     */
    void invoke_buf(MessageChannels.Message message) {
        // message.i: buf
        switch (message.i) {
            case 0: start_buf_bomb(); break;
            case 1: on_buf_ice(); break;
            case 2: add_player_hp(); break;
            case 3: on_buf_shield(); break;
            case 4: on_buf_stimulant(); break;
            case 5: on_buf_portal(); break;
            default: return;
        }
        starEvaluateData.updateValue(5, message.i);
    }

    /**
     * Fills a bundle for the pause or win screens, taking a fresh one from the platform when given
     * null. Endless levels report the robot's `bossHP` as the score. Timed levels report the
     * remaining seconds (left fraction × duration, truncated) out of the total.
     */
    Bundle info(Bundle bundle) {
        if (bundle == null) {
            bundle = PlatformDC.get().getBundle();
        }

        if (Levels.isEndlessLv(glv)) {
            bundle.put("eScore", "" + robot.bossHP);
        } else {
            float duration = timer.getDuration();
            int current = (int) (timer.getLeftPercent() * duration);
            bundle.put("icon", "iTimer");
            bundle.put("current", current);
            bundle.put("max", (int) duration);
        }
        return bundle;
    }

    // 给暂停界面填充关卡信息
    void pause_message(MessageChannels.Message message) {
        Object o = message.object;
        if (o == null || o instanceof Bundle) {
            message.object = info((Bundle) o);
        }
    }

    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        boolean paused = false;
        switch (channel) {
            case 150: pause_message(message); break;

            case 5: invoke_buf(message); break;
            case 8:
            case 9:
                if (!gameover) { paused = (channel == 8);  this.paused = paused;}
                break;
            case 133: on_buf_stimulant_end(); break;
            case 132: on_buf_ice_end(); break;
            case 51: onRevive(message.i); break;
            default: return paused;
        }
        return true;
    }

    /**
     * Records the win for the star evaluation before counting stars, then shows the game-over UI
     * with the stars, the evaluator and the level info. The player's win behaviour is started only
     * when a `StickScreen` exists.
     */
    void on_win() {
        gameover = true;
        starEvaluateData.updateValue(4, null);
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            int stars = starEvaluateData.calculateStars();
            GameOverUI gameOverUI = new GameOverUI(glv);
            Bundle bundle = PlatformDC.get().getBundle();
            bundle.put("starN", stars);
            bundle.putObject("starEvaluator", starEvaluateData);
            info(bundle);
            ss.getUi_stage().addActor(gameOverUI.setup(bundle, true));

            player.on_win_behavior();
        }
    }

    @Override
    public void act(float delta) {
        if (!paused) {
            if (!gameover) {
                do_logic(delta);
                if (!Levels.isEndlessLv(glv)) {
                    timer.update(delta);
                    starEvaluateData.updateValue(2, delta);
                }
                comboCounter.update(delta, starEvaluateData);
            }
            clean_bullets();
            super.act(delta);
            ds.update(delta);
        }
    }

    void do_logic(float delta) {
        update_camera(delta);
        check_attack();
        check_body_collision();

    }

    /**
     * Bullets are tested in a fixed order: defense slots first, which absorb bullets without
     * damage, then weak slots, then the robot's body. A bullet that one stage removes is not seen
     * by the later stages.
     */
    void check_attack() {
        if (this.robot == null) return;
        if (player == null) return;
        RobotBehavior robot = this.robot;
        Iterator<Slot> it = robot.getDefenseSlots().iterator();
        while (it.hasNext()) {
            Slot slot = it.next();
            check_defense(robot, slot);
        }

        Map<Slot, Integer> weak = robot.getWeakSlots();
        it = weak.keySet().iterator();
        while (it.hasNext()) {
            Slot slot = it.next();
            check_attack_weak(robot, slot, weak.get(slot));
        }

        // body
        check_body();
    }


    /**
     * Builds the weak slot's oriented box the same way `fillBBox` does, but inline into `box1`.
     * Each bullet near it then does damage scaled by `factor`. The robot's own `v` vector receives
     * the attachment's world position, and the loop stops at the hit that kills the robot.
     */
    void check_attack_weak(RobotBehavior robot, Slot weak_slot, int factor) {
        if (!robot.health.isAlive()) return;

        ComponentActor e = robot.getActor();
        Skeleton skeleton = weak_slot.getSkeleton();
        Bone bone = weak_slot.getBone();

        RegionAttachment ra = (RegionAttachment) weak_slot.getAttachment();
        if (ra != null) {
            float w = ra.getWidth();
            float h = ra.getHeight();
            float f = w/2, f1 = h/2;
            // resolve the position

            // resolve matrix rotation scale
            Vector2 v = robot.v;
            bone.localToWorld(v.set(ra.getX(), ra.getY())).add(e.getX(), e.getY());
            float localX = -w/2;
            float localY = -h/2;

            TextureRegion region0 = ra.getRegion();
            if (region0 != null) {
                if (region0 instanceof TextureAtlas.AtlasRegion) {
                    TextureAtlas.AtlasRegion region = (TextureAtlas.AtlasRegion) region0;
                    if (region.rotate) {
                        localX += region.offsetX / region.originalWidth * w;
                        localY += region.offsetY / region.originalHeight * h;
                    } else {
                        localX += region.offsetX / region.originalWidth * w;
                        localY += region.offsetY / region.originalHeight * h;
                    }

                    w = region.originalWidth;
                    h = region.originalHeight;
                }
                float scaleX = ra.getScaleX() * bone.getWorldScaleX();
                float scaleY = ra.getScaleY() * bone.getWorldScaleY();
                float rot = ra.getRotation() + bone.getWorldRotation();
                if (skeleton.getFlipX()) {
                    rot = 180 - rot;
                }

                box1.set(v.x + localX * scaleX, v.y + localY * scaleY, w * scaleX, h * scaleY);
                // The pivot is given as a fraction of the box, so the rotation turns about the
                // attachment's centre rather than the box corner.
                float ax = -localX/w, ay = -localY/h;

                // check all bullets
                float wh = box1.width + box1.height;
                Array<ComponentActor> bullets = bulletsP;
                for (int i = bullets.size; i > 0; ) {
                    ComponentActor bullet = bullets.get(--i);
                    BulletBox box = bullet.getComponentByType(BulletBox.class);
                    float xx = bullet.getX() + box.getOffX();
                    float yy = bullet.getY() + box.getOffY();
                    float ww = box.getWidth(), hh = box.getHeight();

                    // Cheap rejection before the rotated-box test: a bullet is skipped when its x
                    // or y distance from the attachment centre is at least the sum of both boxes'
                    // width+height. For example, a 20×10 bullet against a 60×40 box is skipped at
                    // 130 px or more.
                    float dxy = bullet.getX() - v.x;
                    float dL = ww + hh + wh;
                    if (Math.abs(dxy) >= dL) {
                        continue;
                    }
                    if (Math.abs(bullet.getY() - v.y) >= dL) {
                        continue;
                    }

                    box2.set(xx, yy, ww, hh);
                    boolean over = Utils.isIntersect(box1, ax, ay, rot, box2, 0.5f, 0.5f, bullet.getRotation());
                    if (over) {
                        S.play(2);

                        robot.getRobotAI().addHurtItem(System.currentTimeMillis(), roughHitFlags(bullet));
                        // calculate damage value
                        int power = robot.get_harm_value(box.getPower(), factor);
                        power += comboCounter.getCount() * 10;
                        boolean die = robot.health.addHP(-power);
                        if (!Levels.isEndlessLv(glv)) {
                            update_boss_hp(robot.health);

                        }
                        // Removes index `i` while walking backwards, so the remaining lower
                        // indices stay valid.
                        crash_bullet(i, box);
                        comboCounter.add(starEvaluateData);
                        playAnimation(weak_slot);
                        if (die) {
                            comboCounter.flush(starEvaluateData);
                            on_robot_die();
                            break;
                        }
                    }
                }
            }
        }

    }

    // @param weak_slot is may be robot.weak_slot
    void playAnimation(Slot weak_slot) {
        if (weak_slot == robot.headSlot) {
            ComponentActor actor = robot.getActor();
            Vector2 v = v2.set(0, 0);
            RegionAttachment ra = (RegionAttachment) weak_slot.getAttachment();
            v.scl(ra.getScaleX(), ra.getScaleY()).rotate(ra.getRotation());

            Bone bone = weak_slot.getBone();
            bone.localToWorld(v).add(actor.getX(), actor.getY());
            float x = v.x - 40;
            float y = v.y + 30;

            ComponentActor head_bomb = EffectUtils.play(
                    PlatformDC.get().csv().getSpineData("EshootHead"),
                    "animation");
            head_bomb.setPosition(x, y);
            addActor(head_bomb);
        }
    }

    /**
     * Defense slots only block bullets. Only the middle 60% of the slot's width counts: a box at
     * x=0 and 100 wide becomes x=20 and 60 wide. The pivot and rotation from `fillBBox` are kept
     * as they are. A blocked bullet is destroyed, a different sound plays, and the combo is
     * flushed.
     */
    void check_defense(RobotBehavior robot, Slot slot) {
        if (fillBBox(bbox1, slot, robot)) {
            Rectangle b = bbox1.box;
            b.x += b.width * 0.2f;
            b.width *= 0.6f;
            float wh = b.width + b.height;
            Array<ComponentActor> bullets = bulletsP;
            for (int i = bullets.size; i > 0; ) {
                ComponentActor bullet = bullets.get(--i);
                BulletBox box = bullet.getComponentByType(BulletBox.class);
                float xx = bullet.getX() + box.getOffX();
                float yy = bullet.getY() + box.getOffY();
                float ww = box.getWidth(), hh = box.getHeight();
                float dxy = bullet.getX() - b.x;
                float dL = ww + hh + wh;
                if (Math.abs(dxy) >= dL) {
                    continue;
                }
                if (Math.abs(bullet.getY() - b.y) >= dL) {
                    continue;
                }
                box2.set(xx, yy, ww, hh);
                boolean over = Utils.isIntersect(bbox1.box, bbox1.ax, bbox1.ay, bbox1.rotation, box2, 0.5f, 0.5f,
                        bullet.getRotation());
                if (over) {
                    crash_bullet(i, box);
                    S.play(0);
                    comboCounter.flush(starEvaluateData);
                }
            }
        }
    }

    /**
     * Scratch vector used by `playAnimation`.
     */
    Vector2 v2 = new Vector2();

    /**
     * An oriented hit box: a rectangle, a pivot given as fractions of its size, and a rotation in
     * degrees, in the form `Utils.isIntersect` takes.
     */
    static class BBox {
        Rectangle box;
        float ax, ay, rotation;
    }

    final BBox bbox1 = new BBox();
    final BBox bbox2 = new BBox();
    /**
     * Returns false when the slot, its attachment or its texture region is null, and leaves the
     * box as it was. On success, the box's lower-left corner is the attachment centre plus the
     * scaled local offset. For example, width 100, atlas offsetX 10 and originalWidth 200 give
     * localX=-50+5=-45 and w=200, so ax=45/200=0.225.
     */
    boolean fillBBox(BBox bbox, Slot slot, RobotBehavior e) {
        if (slot == null) return false;
        ComponentActor actor = e.getActor();
        Skeleton skeleton = slot.getSkeleton();
        Bone bone = slot.getBone();

        RegionAttachment ra = (RegionAttachment) slot.getAttachment();
        if (ra == null) return false;

        float w = ra.getWidth();
        float h = ra.getHeight();
        // resolve the position

        // resolve matrix rotation scale
        Vector2 v = e.v;
        bone.localToWorld(v.set(ra.getX(), ra.getY())).add(actor.getX(), actor.getY());

        float localX = -w/2;
        float localY = -h/2;

        TextureRegion region0 = ra.getRegion();
        if (region0 == null) return false;

        if (region0 instanceof TextureAtlas.AtlasRegion) {
            TextureAtlas.AtlasRegion region = (TextureAtlas.AtlasRegion) region0;
            if (region.rotate) {
                localX += region.offsetX / region.originalWidth * w;
                localY += region.offsetY / region.originalHeight * h;
            } else {
                localX += region.offsetX / region.originalWidth * w;
                localY += region.offsetY / region.originalHeight * h;
            }

            w = region.originalWidth;
            h = region.originalHeight;
        }

        float scaleX = ra.getScaleX() * bone.getWorldScaleX();
        float scaleY = ra.getScaleY() * bone.getWorldScaleY();

        // A horizontally flipped skeleton mirrors the angle, so 30° becomes 150°.
        float rot = ra.getRotation() + bone.getWorldRotation();
        if (skeleton.getFlipX()) {
            rot = 180 - rot;
        }

        bbox.box.set(v.x + localX * scaleX, v.y + localY * scaleY, w * scaleX, h * scaleY);
        bbox.ax = -localX / w;
        bbox.ay = -localY / h;
        bbox.rotation = rot;
        return true;
    }

    // ox and oy are the origin, rot is in degrees
    static void fill(float[] m, float x, float y, float ox, float oy, float scaleX, float scaleY, float rot) {
        if (rot == 0) {
            m[0] = scaleX; m[2] = 0;
            m[1] = 0; m[3] = scaleY;
        } else {
            float cos = MathUtils.cosDeg(rot);
            float sin = MathUtils.sinDeg(rot);
            m[0] = cos * scaleX;
            m[1] = sin * scaleX;

            m[2] = -sin * scaleY;
            m[3] = cos * scaleY;
        }
        m[4] = x - (m[0]*ox + m[2]*oy);
        m[5] = y - (m[1]*ox + m[3]*oy);
    }

    /**
     * Applies the matrix to `p` in place and returns the same vector, so calls can be nested.
     */
    static Vector2 to(float[] M, Vector2 p) {
        float x = M[0] * p.x + M[2] * p.y + M[4];
        float y = M[1] * p.x + M[3] * p.y + M[5];
        return p.set(x, y);
    }

    /**
     * Inverts the 2×3 affine matrix using the reciprocal of its 2×2 determinant. A zero scale
     * makes the determinant 0, and in float math `d` then becomes infinite.
     */
    static void invFloat6(float[] result, float[] op) {
        float d = 1/(op[0] * op[3] - op[1] * op[2]);
        result[0] = op[3]*d; result[1] = -d*op[1]; result[2] = -d*op[2]; result[3] = op[0]*d;
        result[4] = -d*(op[3]*op[4] - op[2] * op[5]); result[5] = -d*(-op[1]*op[4] - op[0] * op[5]);
    }

    /**
     * Tests two scaled, rotated boxes by mapping each one's corners into the other's local frame.
     * The boxes are apart if the mapped extents miss [0,w]×[0,h] in either frame. Each call
     * allocates three matrices and one vector.
     */
    static boolean overlaps(
            float x1, float y1, float ox1, float oy1, float w1, float h1, float scalex1, float scaley1, float rot1,
            float x2, float y2, float ox2, float oy2, float w2, float h2, float scalex2, float scaley2, float rot2) {
        float[] m1 = new float[6];
        float[] m2 = new float[6];
        float[] inv = new float[6];
        fill(m1, x1, y1, ox1, oy1, scalex1, scaley1, rot1);
        fill(m2, x2, y2, ox2, oy2, scalex2, scaley2, rot2);

        // box2's corners in box1's local space
        Vector2 p = new Vector2();
        invFloat6(inv, m1);
        float[] xs = {0, w2};
        float[] ys = {0, h2};

        p.set(0, 0);
        to(inv, to(m2, p));
        float maxX = p.x, minX = maxX;
        float maxY = p.y, minY = maxY;
        for (float tmpx : xs) {
            for (float tmpy : ys) {
                if (tmpx == 0 && tmpy == 0) continue;
                to(inv, to(m2, p.set(tmpx, tmpy)));
                if (minX > p.x) {
                    minX = p.x;
                } else if (maxX < p.x) {
                    maxX = p.x;
                }
                if (minY > p.y) {
                    minY = p.y;
                } else if (maxY < p.y) {
                    maxY = p.y;
                }
            }
        }
        if (minX >= w1 || maxX <= 0 || minY >= h1 || maxY <= 0) {
            return false;
        }

        // box1's corners in box2's local space
        invFloat6(inv, m2);
        xs[1] = w1;
        ys[1] = h1;
        p.set(0, 0);
        to(inv, to(m1, p));
        maxX = p.x; minX = maxX;
        maxY = p.y; minY = maxY;
        for (float tmpx : xs) {
            for (float tmpy : ys) {
                to(inv, to(m1, p.set(tmpx, tmpy)));
                if (minX > p.x) {
                    minX = p.x;
                } else if (maxX < p.x) {
                    maxX = p.x;
                }
                if (minY > p.y) {
                    minY = p.y;
                } else if (maxY < p.y) {
                    maxY = p.y;
                }
            }
        }

        return !(minX >= w2 || maxX <= 0 || minY >= h2 || maxY <= 0);
    }

    /**
     * Classifies a hit for the robot AI as 2 when the bullet is within 10 px of the top of the
     * robot's hit height or above it, and as 1 otherwise.
     */
    int roughHitFlags(ComponentActor bullet) {
        float y = robot.getHitHeight() + robot.getActor().getY();
        float yy = bullet.getY();
        if (yy > y - 10) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Tests bullets against the robot's axis-aligned hit box, with pivot (0,0) and no rotation,
     * while each bullet rotates about its centre. Damage uses the robot's `body_hurt_factor` plus
     * the combo bonus. Bullets without a `BulletBox` are dropped here.
     */
    void check_body() {
        if (robot.health.isAlive()) {
            ComponentActor actor = robot.getActor();
            float rx = actor.getX();
            float ry = actor.getY();
            Rectangle box1 = this.box1, box2 = this.box2;
            HitBoxComponent rBox = (HitBoxComponent) actor.getComponent(Subsystem.HIT);
            box1.set(rBox.offX + rx, rBox.offY + ry, rBox.width, rBox.height);

            float d1 = box1.width + box1.height;
            Array<ComponentActor> bullets = bulletsP;
            for (int i = bullets.size; i > 0; ) {
                ComponentActor bullet = bullets.get(--i);
                BulletBox box = bullet.getComponentByType(BulletBox.class);
                if (box == null) {
                    bullet.destroy();
                    bullets.removeIndex(i);
                    bullet.remove();
                    continue;
                }
                float xx = bullet.getX();
                float yy = bullet.getY();
                box2.set(box.getOffX() + xx, box.getOffY() + yy, box.getWidth(), box.getHeight());

                // Same cheap rejection as the slot checks, but measured between the robot's and
                // the bullet's actor origins.
                float dL = box.getWidth() + d1 + box.getHeight();
                if (Math.abs(rx - xx) >= dL) {
                    continue;
                }
                if (Math.abs(ry - yy) >= dL) {
                    continue;
                }
                boolean overlap = Utils.isIntersect(box2, 0.5f, 0.5f, bullet.getRotation(), box1, 0f, 0f, 0f);
                if (overlap) {
                    // 碰撞
                    // compute the damage
                    int power = robot.get_harm_value(box.getPower(), robot.body_hurt_factor);
                    power += comboCounter.getCount() * 10;

                    Health health = robot.health;
                    comboCounter.add(starEvaluateData);
                    boolean die = health.addHP(-power);

                    update_boss_hp(health);
                    crash_bullet(i, box);
                    // On a kill, the loop breaks before the hurt sound and hurt record, so the
                    // last hit is not recorded with the AI.
                    if (die) {
                        on_robot_die();
                        comboCounter.flush(starEvaluateData);
                        break;
                    }
                    S.play(2);
                    robot.getRobotAI().addHurtItem(System.currentTimeMillis(), roughHitFlags(bullet));
                }
            }
        }
    }

    /**
     * Sends the robot's remaining fraction on channel 3. For example, 250 of 1000 HP sends 0.25.
     */
    void update_boss_hp(Health health) {
        StickScreen ss = StickScreen.tryGet();

        MessageChannels.Message m = ss.getShareMessage();
        m.f = (float) health.getHp() / health.getMax();
        ss.getHub().sendMessage(m, 3);
    }

    /**
     * Stops further hits and logic through `gameover` and switches buffs off. The hit sound plays
     * once now and four more times, the i-th delay being random within [0.1(i-1), 0.1i] s.
     */
    void on_robot_die() {
        gameover = true;
        StickScreen.tryGet().switch_buf(false);
        S.play(2);
        for (int i = 1; i < 5; i++) {
            float d = i*0.1f;
            d = MathUtils.random(d-0.1f, d);
            addAction(Actions.delay(d, new Action() {
                @Override
                public boolean act(float v) {
                    S.play(2);
                    return true;
                }
            }));
        }
    }

    /**
     * Only code 1 revives. It refills health, adds a shield, resets the skeleton, teleports the
     * player through the portal buff and restarts the timer. It then clears `gameover` and pause,
     * records the revive as star value 6, and resets the combo.
     */
    void onRevive(int i) {
        switch (i) {
            case 1:
                ComponentActor actor = player.getActor();
                // 1. reset the player's health
                Revive.reviveHealth(player.health);

                // 2. add a shield and reset the actor's skeleton
                Revive.addShield(actor);
                Revive.resetSkeleton(actor);
                // 3. play the portal buf
                on_buf_portal();

                // 4. reset the timer
                timer.reset();
                gameover = false;
                paused = false;

                S.play(32);
                starEvaluateData.updateValue(6, null);

                comboCounter.flush(starEvaluateData);
                break;
        }
    }

    /**
     * Plays an explosion where the bullet was, then removes it from the list by index and from the
     * stage, and hands it to `Objects.putCA`. The caller's `i` must still point at this bullet.
     */
    void crash_bullet(int i, BulletBox box) {
        ComponentActor bullet = box.getActor();
        ComponentActor actor = EffectUtils.play(
                PlatformDC.get().csv().getSpineData("ErobotBomb"),
                "animation");
        actor.setPosition(bullet.getX(), bullet.getY());
        addActor(actor);

        bulletsP.removeIndex(i);
        bullet.destroy();
        bullet.remove();
        Objects.putCA(bullet);
    }

    /**
     * Body contact between the robot and the player is handled by the robot, and only while both
     * are alive.
     */
    void check_body_collision() {
        PlayerBehavior player = this.player;
        RobotBehavior robot = this.robot;
        if (player.health.isAlive() && robot.health.isAlive()) {
            robot.check_body_collision(player);
        }
    }

    /**
     * Drops bullets that lack a `BulletBox` or have left the horizontal view, which is the camera
     * x ± (400 + bullet width+height); with the camera at 1000 and wh=60, that means x≤540 or
     * x≥1460. Bullets at y≤120 explode on the ground. Both removals that are not caused by a
     * missing `BulletBox` reset the combo.
     */
    void clean_bullets() {
        Array<ComponentActor> bullets = bulletsP;
        for (int i = bullets.size; i > 0; ) {
            ComponentActor bullet = bullets.get(--i);
            BulletBox box = bullet.getComponentByType(BulletBox.class);
            if (box == null) {

                bullets.removeIndex(i);
                bullet.destroy();
                bullet.remove();
                Objects.putCA(bullet);
                continue;
            }

            float x = bullet.getX(), y = bullet.getY();
            float wh = box.getWidth() + box.getHeight();

            // out of view
            Vector3 pos = getCamera().position;
            boolean out = x <= pos.x - 400 - wh || x >= pos.x + 400 + wh;
            if (out) {

                bullets.removeIndex(i);
                bullet.destroy();
                bullet.remove();
                Objects.putCA(bullet);
                comboCounter.flush(starEvaluateData);
            } else {
                // hit the ground
                if (y <= 120) {
                    Actor bomb = EffectUtils.play("ErobotGround", "animation");
                    bomb.setPosition(x, y);
                    addActor(bomb);
                    bullets.removeIndex(i);
                    bullet.destroy();
                    bullet.remove();
                    Objects.putCA(bullet);
                    S.play(2);
                    comboCounter.flush(starEvaluateData);
                }
            }
        }
    }

    /**
     * Uses the same horizontal limits as `clean_bullets`, but also rejects bullets more than
     * 240+wh px below the camera centre. It only reports; nothing is removed.
     */
    boolean inView(ComponentActor bullet) {
        BulletBox box = bullet.getComponentByType(BulletBox.class);
        if (box == null) {
            return false;
        }

        float x = bullet.getX(), y = bullet.getY();
        float wh = box.getWidth() + box.getHeight();

        // out of view
        Vector3 pos = getCamera().position;
        boolean out = x <= pos.x - 400 - wh || x >= pos.x + 400 + wh;
        if (out) {
            return false;
        } else if (y <= pos.y - 240 - wh) {
            return false;
        } else {
            return true;
        }
    }

}
