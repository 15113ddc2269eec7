/*
 * Runs one tower-defense level: the player stands on a tower at the screen center while an emitter
 * spawns enemies whose bullets must not reach the tower, and the player's bullets kill enemies for
 * coins. setup must run first; it loads the level data, builds the enemy statistics, the player
 * and the tower, and queues a one-shot action that subscribes to the hub and leaves the group
 * paused. Each unpaused act advances actions and dynamic components, then resolves collisions,
 * then spawns enemies and checks for victory while the state is Running. Hub messages drive
 * pausing, revives and buffs, and the bomb, ice and stimulant buffs change the enemy list, the
 * enemy bullet list and player speed and power.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.DynamicSystem;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EnemyHp;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.EnemyStatistics;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.List;

import net.misalix.hub.Hub;

public class PlaygroundTower extends Group implements Hub.Listener<MessageChannels.Message> {

    static enum State {
        Running,
        Paused,
        Win,
        Lose, ZOMBIE,
    }

    /**
     * Ground line in stage units: any enemy or player bullet at or below this Y counts as having
     * hit the ground.
     */
    public final static int FLOOR_Y = 105;
    /**
     * Evaluates to 228, the Y the player starts at and is put back to on revive.
     */
    private final static float playerY = 308 - 80;

    /**
     * Given this group and each killed enemy actor in on_enemy_hurt.
     */
    Collector collector = new Collector();

    CSV_center csv;
    ComboCounter comboCounter;
    StarEvaluateData starEvaluateData;
    EnemyStatistics es;

    int glv;
    List<EnemyOrderItem> orderItems;
    EnemyEmitterT enemy_emitter;
    boolean pauseAddE;

    ComponentActor player;
    PlayerBehavior playerBehavior;
    ComponentActor tower;
    CharacterBehavior towerBehavior;

    DynamicSystem ds;
    Array<ComponentActor> enemies = new Array<ComponentActor>();
    Array<ComponentActor> eBullets = new Array<ComponentActor>();
    Array<ComponentActor> pBullets = new Array<ComponentActor>();
    /**
     * Enemies are drawn in this layer with the platform's polygon sprite batch; the tower-hurt
     * effect is placed here too.
     */
    PolyGroup enemy_layer;

    /**
     * Spawning, victory checks, combo timing and tower hits by enemy bullets happen only while
     * Running; Win and Lose stop them.
     */
    State state = State.Running;
    /**
     * Scratch rectangle shared by checkCollision: it holds the tower's hit box during the
     * enemy-bullet pass and is then overwritten with each enemy's box in the player-bullet pass.
     */
    final Rectangle rect1 = new Rectangle();

    /**
     * When true, act returns at once, so actions, dynamic components, collisions and spawning all
     * freeze.
     */
    boolean paused;

    PlaygroundTower() {
        enemy_layer = new PolyGroup();
    }

    /**
     * Order matters: the emitter needs the order items before init0 reads its enemy total, and
     * initPlayer reads the first order item and the csv. The 800 by 480 size matches the 800 width
     * used by the bullet and bomb bounds checks.
     */
    public PlaygroundTower setup(int glv) {
        this.glv = glv;
        csv = PlatformDC.get().csv();
        GlvObj lvObj = csv.getGlvObj(glv);

        comboCounter = new ComboCounter(lvObj.getInt("comboT", 5));
        orderItems = Helper.loadCSV(EnemyOrderItem.class, "cs/lvT" + lvObj.getLlv() + ".csv");
        enemy_emitter = new EnemyEmitterT();
        enemy_emitter.setup(glv, orderItems);

        ds = new DynamicSystem();

        enemy_layer.setBatch(PlatformDC.get().getPolygonSpriteBatch());
        addActor(enemy_layer);

        init0();
        initPlayer();

        setSize(800.0f, 480.0f);

        // Subscription is put off until the first time the group acts; returning true removes the
        // action after that single run.
        addAction(new Action() {
            @Override
            public boolean act(float v) {
                registerEvent();
                return true;
            }
        });
        return this;
    }

    private void registerEvent() {
        final StickScreen ss = StickScreen.tryGet();
        // The channels listed here are exactly the cases handled in receiveMessage.
        if (ss != null)
            ss.getHub().subscribe(this, 150, 51, 5, 132, 133, 8, 9);
        // Because this runs inside the first act, the level freezes right after its first frame
        // and stays frozen until a channel 9 message or setPaused clears the flag.
        paused = true;
    }

    void init0() {
        // Endless levels count kills with no total; other levels pass the emitter's full enemy
        // count so progress can be measured against it.
        if (Levels.isEndlessLv(glv)) {
            es = new EnemyStatistics();
        } else {
            es = new EnemyStatistics(enemy_emitter.getTotalEnemyNumber());
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            return paused = !paused;
        }
        return paused;
    }

    public void togglePaused() {
        this.paused = !this.paused;
    }

    public boolean isPlayerWin() {
        return state == State.Win;
    }

    public boolean isEnemyWin() {
        return state == State.Lose;
    }

    public PlayerBehavior getPlayer() {
        return playerBehavior;
    }

    // ---------------------------------------------------
    void addEnemy(ComponentActor actor) {
        // The list drives collision, bombs and ice; the layer drives drawing. Both must change
        // together.
        enemies.add(actor);
        enemy_layer.addActor(actor);
    }

    void removeEnemy(ComponentActor actor) {
        enemies.removeValue(actor, true);
        actor.remove();
    }

    /**
     * Doesn't remove as a Actor
     */
    public void removeEnemyFromContainer(ComponentActor actor) {
        enemies.removeValue(actor, true);
    }

    /**
     * Reports the current list size; call it after removeEnemyFromContainer so the statistics see
     * the shorter list.
     */
    public void updateEnemyNumber() {
        es.onEnemyOut(enemies.size);
    }

    // ---------------------------------------------------
    public void addBullet(ComponentActor bullet) {
        BulletBox bb = bullet.getComponentByType(BulletBox.class);
        // Type 1 marks a player bullet and type 2 an enemy bullet; any other type throws, so the
        // BulletBox type must be set before adding.
        switch (bb.getType()) {
            case 1:
                pBullets.add(bullet);
                break;
            case 2:
                eBullets.add(bullet);
                break;
            default:
                throw new RuntimeException("bullet type not set");
        }
        DynamicComponent d = bullet.getComponentByType(DynamicComponent.class);
        // Registered so the dynamic system moves the bullet on each ds.update in act.
        if (d != null)
            ds.addComponent(d);
        addActor(bullet);
    }

    void removeBullet(ComponentActor bullet) {
        BulletBox bb = bullet.getComponentByType(BulletBox.class);
        boolean ok;
        // A bullet of unknown type is left untouched, neither removed from a list nor detached
        // from the group.
        switch (bb.getType()) {
            case 1:
                ok = pBullets.removeValue(bullet, true);
                break;
            case 2:
                ok = eBullets.removeValue(bullet, true);
                break;
            default:
                return;
        }
        // The dynamic component is unregistered only if the bullet was actually in its list, so a
        // second call for the same bullet does not unregister it twice.
        if (ok) {
            DynamicComponent d = bullet.getComponentByType(DynamicComponent.class);
            if (d != null)
                ds.removeComponent(d);
        }
        bullet.remove();
    }

    // ---------------------------------------------------
    void initPlayer() {
        // The player's data comes from the first enemy order row, so the level CSV must have at
        // least one row.
        EnemyOrderItem orderItem = orderItems.get(0);
        DataSource dataSource = orderItem.toDataSource();

        playerBehavior = new PlayerBehavior(dataSource);
        playerBehavior.setup(glv);
        player = playerBehavior.getActor();
        player.setPosition(400.0f, playerY);

        tower = new ComponentActor();
        final CharacterData characterData = csv.getCharData("towerTower");
        SpineData spineData = csv.getSpineData(characterData.spineKey());
        SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
        SkeletonComponent skeletonComponent = new SkeletonComponent();
        skeletonComponent.setup(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        tower.addComponent(skeletonComponent);

        towerBehavior = new CharacterBehavior(characterData);
        tower.addComponent(towerBehavior);
        tower.addComponent(new HitBoxComponent());

        // The CSV scale is a percentage, defaulting to 100: a value of 150 gives a factor of 1.5.
        Helper.setSpineActorScale(tower, characterData, characterData.getInt("scale", 100) / 100f);
        tower.setPosition(400.0f, 100.0f);

        // The tower is added before the player so the player is drawn on top of it.
        addActor(tower);
        addActor(player);
    }

    private void invoke_buf(final MessageChannels.Message message) {
        // The buff list is created lazily the first time any buff arrives.
        BufList bl = player.getComponentByType(BufList.class);
        if (bl == null) {
            bl = new BufList();
            player.addComponent(bl);
        }
        switch (message.i) {
            case 0:
                start_buf_bomb();
                break;
            case 1:
                on_buf_ice(bl);
                // Stops spawning until channel 132 ends the ice and clears the flag.
                pauseAddE = true;
                break;
            case 2:
                on_buf_hp(bl);
                break;
            case 3:
                on_buf_shield(bl);
                break;
            case 4:
                on_buf_stimulant(bl);
                break;
            default:
                // Unknown buff ids return here, so they are not counted in the star data.
                return;
        }
        starEvaluateData.updateValue(5, message.i);
    }

    Actor playBomb(float x, float y) {
        Actor actor = EffectUtils.play("Edirenbaozha", "animation");
        actor.setPosition(x, y);
        addActor(actor);
        return actor;
    }

    void on_buf_hp(final BufList bl) {
        bl.addBuf(new Buf.BufHP(Const.getHealPercent(glv)));
        Helper.trySendHpUpdate(playerBehavior.health); // UI
    }

    void start_buf_bomb() {
        SpineData spineData = PlatformDC.get().csv().getSpineData("BufBomb");

        final ComponentActor bomb_actor = EffectUtils.play(spineData, "animation");

        bomb_actor.setPosition(400.0f, 0);
        addActor(bomb_actor);

        SkeletonComponent sk = (SkeletonComponent) bomb_actor.getComponent(Subsystem.RENDER);
        // Damage is put off until the bomb animation reaches the 0.5 time mark registered on this
        // hook, not applied when it starts.
        sk.getAnimationState().getHook().register(
                new MyUevent(spineData.s("animation"), 0.5f, null) {
                    @Override
                    public boolean invoke(int index, Object data) {
                        on_buf_bomb();
                        return true;
                    }
                });
    }

    void on_buf_bomb() {
        int power = Const.getBombPower(glv);
        // Each enemy bullet gets an explosion and fades out over 0.15 seconds before being
        // destroyed. The list is cleared straight away so the fading bullets can no longer hit
        // anything.
        Array<ComponentActor> bs = eBullets;
        for (int i = bs.size - 1; i >= 0; i--) {
            final ComponentActor actor = bs.get(i);
            playBomb(actor.getX(), actor.getY());

            Action alpha = Actions.alpha(0, 0.15f);
            Action destroy = Actions.run(new Runnable() {
                @Override
                public void run() {
                    actor.destroy();
                    actor.remove();
                }
            });
            actor.addAction(Actions.sequence(alpha, destroy));
        }
        bs.clear();

        Array<ComponentActor> eb = enemies;
        // Walks backwards because on_enemy_hurt may remove index i on a kill, and that must not
        // shift the entries still to visit. Enemies outside 0 to 800 on X are spared.
        for (int i = eb.size - 1; i >= 0; i--) {
            final ComponentActor e = eb.get(i);
            float x = e.getX();
            if (x < 0 || x > 800.0f)
                continue;
            EnemyBehavior eBehavior = e.getComponentByType(EnemyBehavior.class);
            // An enemy without behavior cannot take damage, so it is removed outright.
            if (eBehavior == null) {
                eb.removeIndex(i);
                e.destroy();
                e.remove();
                continue;
            }

            // animation
            playBomb(x, e.getY());
            // crash
            on_enemy_hurt(eBehavior, null, i, power);
        }
    }

    void on_buf_ice(BufList bl) {
        Buf.Ice ice = new Buf.Ice(Const.getPersistentTime(1, glv));
        bl.addBuf(ice);

        // action
        Array<ComponentActor> eb = enemies;
        // Only living enemies are frozen, by setting their time scale to 0; on_enemy_hurt sets it
        // back to 1 when one dies.
        for (int i = eb.size - 1; i >= 0; i--) {
            final ComponentActor actor = eb.get(i);
            Health health = (Health) actor.getPartComponentByTag("hp");
            if (health == null || !health.isAlive())
                continue;
            actor.setTimeScale(0);
        }
        BufList.start_buf_ice();

        // animation
        float dt = 0.1f;
        // The ice effects are attached 0.1 seconds later through show_buf_ice_.
        addAction(Actions.delay(dt, new Action() {
            @Override
            public boolean act(float v) {
                show_buf_ice_();
                return true;
            }
        }));
    }

    void show_buf_ice_() {
        Array<ComponentActor> eb = enemies;
        StickScreen ss = StickScreen.tryGet();
        if (ss == null)
            return;
        // Every actor still in the list gets an effect, whatever its health; null slots are
        // dropped on the way.
        for (int i = eb.size - 1; i >= 0; i--) {
            final ComponentActor actor = eb.get(i);
            if (actor == null) {
                eb.removeIndex(i);
                continue;
            }

            Actor iceEffect = BufList.start_buf_ice(actor);
            ss.addIceEffect(iceEffect);
        }
    }

    /**
     * Undoes the ice for every enemy still listed and clears the screen's ice effects; the caller,
     * channel 132, also lets spawning resume.
     */
    void on_buf_ice_end() {
        Array<ComponentActor> eb = enemies;
        for (int i = eb.size - 1; i >= 0; i--) {
            final ComponentActor actor = eb.get(i);
            BufList.end_buf_ice(actor);
        }
        BufList.end_buf_ice();

        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.clearIceEffect();
        }
    }

    void on_buf_shield(BufList bl) {
        Buf.Shield shield = new Buf.Shield(Const.getPersistentTime(3, glv));
        bl.addBuf(shield);
    }

    void on_buf_stimulant(BufList bl) {
        bl.addBuf(new Buf.Stimulant(Const.getPersistentTime(4, glv)));
        player.setTimeScale(Const.getStimulantSpeed(glv));
        // Power becomes power times K plus B: with K 1.5, B 2 and power 10 the result is 17 after
        // the int cast. on_buf_stimulant_end restores it with resetPower.
        playerBehavior.data.power = (int) (playerBehavior.data.power * Const.getStimulantPowerK(glv) + Const.getStimulantPowerB(glv));
    }

    void on_buf_stimulant_end() {
        player.setTimeScale(1);
        playerBehavior.resetPower();
    }

    void onRevive(int i) {
        switch (i) {
            case 0:
                // Case 0 freezes the level and stops spawning without changing state, so a Lose
                // state stays in place until case 1.
                paused = true;
                pauseAddE = true;
                break;
            case 1:
                final ComponentActor actor = player;
                // Clears pending actions on the player before putting it back at its start height.
                actor.clearActions();
                actor.setY(playerY);

                Revive.reviveHealth(playerBehavior.health);
                Revive.addShield(actor);
                Revive.resetSkeleton(actor);
                // Clears the tower's tracks and returns it to its setup pose, after removing the
                // player behavior's death listener from the tower's animation state.
                SkeletonComponent skeletonComponent = tower.getComponentByType(SkeletonComponent.class);
                skeletonComponent.getAnimationState().removeListener(playerBehavior.die_listener);
                skeletonComponent.getAnimationState().clearTracks();
                skeletonComponent.getSkeleton().setToSetupPose();

                StickScreen ss = StickScreen.tryGet();
                if (ss != null) {
                    // Reuses the screen's shared message with f set to 1.0 and sends it on channel
                    // 2.
                    MessageChannels.Message m = ss.getShareMessage();
                    m.f = 1.0f;
                    ss.getHub().sendMessage(m, 2);
                }

                // Going back to Running lets spawning, victory checks and tower hits resume.
                state = State.Running;
                paused = false;
                pauseAddE = false;
                S.play(32);
                starEvaluateData.updateValue(6, null);

                comboCounter.flush(starEvaluateData);
                break;
        }
    }

    // -----------------------------------------------------

    int getMaxEnemyNumberInScreen() {
        return 10;
    }

    void updateAddEnemy(float dt) {
        // Spawning stops while paused by a buff or revive, while 20 or more enemies are listed, or
        // once the level has left Running.
        if (pauseAddE || (enemies.size >= 20) || (state != State.Running))
            return;
        ComponentActor actor = enemy_emitter.tryAddEnemy(dt);
        if (actor != null) {
            addEnemy(actor);
            // Statistics are told the list size after the new enemy is added.
            es.onAddEnemy(enemies.size);
        }
    }

    @Override
    public void act(float delta) {
        if (paused)
            return;
        // Actions run here, including the queued subscription, the delayed fail and checkout
        // actions and any effect fades.
        super.act(delta);
        ds.update(delta);
        checkCollision();

        // Collisions still run after Win or Lose, but tower hits need Running through isAlive.
        if (state == State.Running) {
            updateAddEnemy(delta);
            checkSuccess();
            comboCounter.update(delta, starEvaluateData);
        }
    }

    private void onFailed(float delay) {
        // Expects a screen to exist; tryGet returning null would throw here.
        StickScreen.tryGet().switch_buf(false);
        addAction(Actions.delay(delay, new Action() {
            @Override
            public boolean act(float v) {
                showFailed();
                return true;
            }
        }));
    }

    private void showFailed() {
        // The state guard shows the fail screen only once, even if several delayed calls arrive.
        if (state != State.Lose) {
            state = State.Lose;
            CommonScreen.showFailed(glv, es.getKilled());
        }
    }

    int calculateStars(Health health) {
        return starEvaluateData.calculateStars();
    }

    void checkSuccess() {
        if (state != State.Running)
            return;
        // Victory needs the emitter to have nothing left to send and every spawned enemy to be
        // gone.
        if (!enemy_emitter.hasEnemy() && enemies.size <= 0) {
            state = State.Win;
            setTouchable(Touchable.disabled);
            StickScreen.tryGet().switch_buf(false);
            // The checkout is shown one second after the win.
            addAction(Actions.delay(1, new Action() {
                @Override
                public boolean act(float v) {
                    addCheckoutOrRateMe();
                    return true;
                }
            }));
        }
    }

    void addCheckoutOrRateMe() {
        addCheckout();
    }

    void addCheckout() {
        final StickScreen ss = StickScreen.tryGet();
        if (ss == null)
            return;

        // Returns early if a Game-Over actor is already on the UI stage, so a second call adds no
        // second panel.
        if (ss.getUi_stage().getRoot().findActor("Game-Over") != null)
            return;

        playerBehavior.cancelShoot();
        starEvaluateData.updateValue(4, null);

        Health health = playerBehavior.health;
        int stars = calculateStars(health);

        GameOverUI overUI = new GameOverUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        bundle.put("starN", stars);
        bundle.putObject("starEvaluator", starEvaluateData);

        info(bundle);
        ss.getUi_stage().addActor(overUI.setup(bundle, true));
    }

    //---------------------
    boolean outView(ComponentActor bullet, BulletBox bb) {
        // Off screen means the bullet's right edge is left of 0 or its left edge is past 800: with
        // X plus offset at -30 and width 20 the right edge is -10, so the bullet is out.
        boolean result = false;
        float x;
        if (bullet != null && bb != null) {
            x = bullet.getX() + bb.getOffX();
            if ((x + bb.getWidth() < 0) || (x > 800.0f)) {
                result = true;
            }
        }
        return result;
    }

    void on_player_hurt(int power) {
        Health health = playerBehavior.health;
        // A dead player takes no more damage and cannot fail a second time.
        if (!health.isAlive()) {
            return;
        }
        int old_hp = health.getHp();
        boolean die = health.addHP(-power);
        // Damage is recorded in the star data on death or when HP actually dropped; a hit that
        // leaves HP unchanged is not recorded. The combo is flushed on every hit.
        if (die) {
            onFailed(0.5f);
            S.play(9);
            starEvaluateData.updateValue(1, power);
        } else if (health.getHp() < old_hp) {
            starEvaluateData.updateValue(1, power);
        }
        comboCounter.flush(starEvaluateData);
    }

    boolean isAlive() {
        return state == State.Running;
    }

    /**
     * Enemy bullets are resolved first, while rect1 still holds the tower's box; player bullets
     * are resolved afterwards against enemies. Both loops walk backwards so removing the current
     * index does not skip entries.
     */
    void checkCollision() {
        HitBoxComponent towerBox = tower.getComponentByType(HitBoxComponent.class);
        float x = tower.getX() + towerBox.offX;
        float y = tower.getY() + towerBox.offY;
        rect1.set(x, y, towerBox.width, towerBox.height);
        boolean tower_hurt = false;
        float hurt_x = 0;
        float hurt_y = 0;
        // eBullets --> pBullets --> Player
        for (int i = eBullets.size - 1; i >= 0; i--) {
            ComponentActor bullet = eBullets.get(i);
            BulletBox bulletBox = bullet.getComponentByType(BulletBox.class);
            if (bulletBox == null) {
                eBullets.removeIndex(i);
                bullet.remove();
                continue;
            }
            // remove
            if (outView(bullet, bulletBox)) {
                eBullets.removeIndex(i);
                bullet.destroy();
                bullet.remove();
                Objects.putCA(bullet);
                continue;
            }
            // tower hit
            if (isAlive() && bulletBox.isOverlap(rect1)) {
                on_player_hurt(bulletBox.getPower());

                eBullets.removeValue(bullet, true);
                bulletBox.start_crash();
                tower_hurt = true;
                hurt_x = bullet.getX();
                hurt_y = bullet.getY();
                continue;
            }

            // eBullet --> pBullets
            boolean collide = false;
            for (int k = pBullets.size - 1; k >= 0; k--) {
                ComponentActor pbullet = pBullets.get(k);
                BulletBox box = pbullet.getComponentByType(BulletBox.class);

                // One enemy bullet can cancel several player bullets in the same frame.
                if (bulletBox.isOverlap(box)) {
                    collide = true;
                    pBullets.removeValue(pbullet, true);
                    box.start_crash();
                }
            }
            // eBullet --> ground
            if (collide || bullet.getY() <= FLOOR_Y) {
                eBullets.removeValue(bullet, true);
                bulletBox.start_crash();
                S.play(2);
            }
            if (bullet.getY() <= FLOOR_Y) {
                on_bullet_collide_ground(bullet.getX(), bullet.getY());
            }
        }

        if (tower_hurt) {
            ComponentActor actor = EffectUtils.play("EtowerHurt", "animation");
            actor.setPosition(hurt_x, hurt_y);
            actor.setScale(0.67f);
            SkeletonComponent skeletonComponent = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
            // The hurt effect is mirrored for hits right of the 400 center line.
            skeletonComponent.getSkeleton().setFlipX(hurt_x > 400);
            enemy_layer.addActor(actor);

            comboCounter.flush(starEvaluateData);
            S.play(2);
        }

        for (int i = pBullets.size - 1; i >= 0; i--) {
            ComponentActor bullet = pBullets.get(i);
            BulletBox bulletBox = bullet.getComponentByType(BulletBox.class);
            if (bulletBox == null) {
                pBullets.removeIndex(i);
                bullet.remove();
                continue;
            }
            if (outView(bullet, bulletBox)) {
                pBullets.removeIndex(i);
                bullet.destroy();
                bullet.remove();
                Objects.putCA(bullet);
                continue;
            }

            // collide to enemy
            boolean collide = false;
            // Walks enemies backwards since on_enemy_hurt removes index k when an enemy dies.
            for (int k = enemies.size - 1; k >= 0; k--) {
                ComponentActor e = enemies.get(k);
                HitBoxComponent box = e.getComponentByType(HitBoxComponent.class);
                if (box == null)
                    continue;
                rect1.set(e.getX() + box.offX, e.getY() + box.offY, box.width, box.height);
                if (bulletBox.isOverlap(rect1)) {
                    // The bullet counts as spent on any overlap, even with an enemy that is
                    // already dead and takes no damage.
                    collide = true;
                    EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
                    if (!eb.getHealth().isAlive())
                        continue;

                    on_enemy_hurt(eb, bullet, k, bulletBox.getPower());
                }
            }
            // collide to ground
            if (collide || bullet.getY() <= FLOOR_Y) {
                pBullets.removeIndex(i);
                bulletBox.start_crash();
            }
            if (bullet.getY() <= FLOOR_Y) {
                on_bullet_collide_ground(bullet.getX(), bullet.getY());
            }
        }
    }

    /**
     * idx must be the enemy's current index in the enemies list, because a kill removes by index.
     */
    void on_enemy_hurt(EnemyBehavior eb, ComponentActor bullet, int idx, int power) {
        final ComponentActor e = eb.getActor();
        boolean die = eb.getHealth().addHP(-power);
        if (die) {
            // Only bullet kills raise the combo; bomb kills pass a null bullet.
            if (bullet != null)
                comboCounter.add(starEvaluateData);

            // Sets a frozen enemy's time scale back to 1 so its remaining animation can play.
            e.setTimeScale(1);
            enemies.removeIndex(idx);

            int coin_value = eb.coinValue();
            collector.collect(this, e);
            es.onKilledEnemy();
            es.onEnemyOut(enemies.size);

            StickScreen ss = StickScreen.tryGet();
            float x = e.getX();
            // The coin animation starts at the enemy's hit height scaled by its Y scale:
            // hit_height 100 at scale 0.5 gives 50 above its Y.
            float y = e.getY() + eb.getCharacterData().hit_height * e.getScaleY();
            ss.collect_coin_animation(x, y, coin_value); // collect animation
            StickScreen.add_send_CoinUpdate(coin_value); // data update
        } else {
            eb.on_hit2(bullet);
            EnemyHp.tryAddHpBar(e, eb.health, eb.dataSource);
        }

        // The hit sound plays for both lethal and non-lethal hits.
        eb.play_hit_sound();
    }

    void on_bullet_collide_ground(float x, float y) {
        PlatformDC dc = PlatformDC.get();
        CSV_center csv = dc.csv();
        // The dust actor comes from the Objects pool and is added to the stage, not to this group.
        // It is placed 8 units below the contact point at half scale.
        ComponentActor actor = Objects.getCA();

        SpineData spineData = csv.getSpineData("EgroundDust");
        SkeletonComponent skeletonComponent = Helper.buildSkeletonComponent(spineData);
        actor.addComponent(skeletonComponent);

        actor.setPosition(x, y - 8);
        actor.setScale(0.5f);

        Skeleton skeleton = skeletonComponent.getSkeleton();
        // Mirrored for contacts at X 400 or more.
        skeleton.setFlipX(x >= 400);

        AnimationState state = skeletonComponent.getAnimationState();
        String name = spineData.s("animation");
        Animation animation = skeleton.getData().findAnimation(name);
        float time = animation.getDuration();
        state.setAnimation(0, animation, false);

        // Removed from its parent 0.1 seconds after the animation's duration ends.
        actor.addAction(Actions.delay(0.1f + time, Actions.removeActor()));
        getStage().addActor(actor);
    }

    //---------------------
    Bundle info(Bundle bundle) {
        if (bundle == null) {
            bundle = PlatformDC.get().getBundle();
        }
        // Endless levels report the kill count as a string; other levels report current HP, never
        // below 0, with the max and an HP icon.
        if (Levels.isEndlessLv(glv)) {
            bundle.put("eScore", "" + es.getKilled());
        } else {
            Health health = playerBehavior.health;
            bundle.put("current", Math.max(0, health.getHp()));
            bundle.put("max", health.getMax());
            bundle.put("icon", "iHP");
        }
        return bundle;
    }

    void pause_message(MessageChannels.Message message) {
        Object o = message.object;
        // Fills the message's bundle, or a fresh one when the object is null; objects of any other
        // type are left as they are.
        if (o == null || o instanceof Bundle) {
            message.object = info((Bundle) o);
        }
    }

    // -----------------------------------------------------
    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        // Returns true for each subscribed channel it handles and false for any other channel.
        boolean result = false;
        switch (channel) {
            case 51:
                result = true;
                onRevive(message.i);
                break;
            case 5:
                result = true;
                invoke_buf(message);
                break;
            case 8:
                result = true;
                paused = true;
                break;
            case 9:
                result = true;
                paused = false;
                break;
            case 132:
                result = true;
                on_buf_ice_end();
                pauseAddE = false;
                break;
            case 133:
                result = true;
                on_buf_stimulant_end();
                break;
            case 150:
                result = true;
                pause_message(message);
                break;
        }
        return result;
    }
}
