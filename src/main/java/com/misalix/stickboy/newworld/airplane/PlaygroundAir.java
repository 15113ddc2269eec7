/*
 * Runs one level on a 800-wide playfield. setup loads the level's enemy order rows from a CSV,
 * builds the emitter, the path line and the player, and adds enemies to a polygon-batched layer.
 * Each act, while not paused, it advances the dynamic system, spawns enemies and checks for a win
 * while Running, then resolves collisions between enemy bullets, player bullets, enemies, the
 * player hit box, the right edge and the ground line. A separate base Health decides the loss.
 * Control input and power-ups arrive as hub messages once the first act subscribes this object,
 * and results go back out through the hub and a GameOverUI bundle.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.MyUevent;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicSystem;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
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
import com.misalix.stickboy.newworld.PlayGround;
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

public class PlaygroundAir extends PlayGround implements Hub.Listener<MessageChannels.Message> {
    /*** dependencies ***/
    int glv;
    CSV_center csv;
    /**
     * Rows loaded in setup; the first row also defines the player and the base HP, so it must be
     * loaded before initPlayer runs.
     */
    List<EnemyOrderItem> orderItems;
    GlvObj lvObj;

    /*** config from file ***/
    EnemyEmitterA enemy_emitter;

    /*** runtime ***/
    private boolean paused;
    EnemyStatistics enemyStatistics;
    PlayerBehavior playerBehavior;
    /**
     * The health that decides the round; the player's own health is pinned to 1 HP and only guards
     * the fire and shield paths.
     */
    Health baseHealth;
    Collector collector;
    PathLine pathLine;
    StarEvaluateData starEvaluateData;

    /**
     * Also overwritten with each enemy's hit box inside checkCollision, so after the player-bullet
     * loop it no longer holds the player box.
     */
    final Rectangle rect1 = new Rectangle(); // players hit box
    final Rectangle rect2 = new Rectangle(); // temporary use rectangle

    /**
     * Enemies and skeleton-rendered enemy bullets are drawn here with the polygon sprite batch.
     */
    PolyGroup enemy_layer = new PolyGroup();

    int[] fallX = new int[]{40, 120, 200, 280, 360};
    private State state = State.Running;
    /**
     * Set while the ice buf is active and cleared on channel 132; while true, updateAddEnemy
     * spawns nothing.
     */
    boolean pauseAddE;

    public PlaygroundAir(OrthographicCamera camera) {
        super(camera);
    }

    /**
     * Order matters here: the emitter must be set up before init_enemy_order reads its total,
     * enemy_layer is added before pathLine so the line draws above enemies, and initPlayer needs
     * both orderItems and pathLine. Returns this so calls can be chained.
     */
    public PlaygroundAir setup(int glv) {
        this.glv = glv;
        csv = PlatformDC.get().csv();
        lvObj = csv.getGlvObj(glv);

        // load enemy order items from a csv file
        orderItems = Helper.loadCSV(EnemyOrderItem.class, "cs/lvA" + lvObj.getLlv() + ".csv");

        enemy_emitter = new EnemyEmitterA();
        enemy_emitter.setup(glv, orderItems);

        collector = new Collector();

        pathLine = new PathLine();
        enemy_layer.setBatch(PlatformDC.get().getPolygonSpriteBatch());
        addActor(enemy_layer);

        init_enemy_order();

        addActor(pathLine);

        initPlayer();

        // A hook. When playground created, a listener is subscribed to the message system.
        addAction(new Action() {
            @Override
            public boolean act(float v) {
                registerEvent();
                return true;
            }
        });

        return this;
    }

    public State getState() {
        return state;
    }

    // only show play sound in this condition
    boolean showPlaySound() {
        // False during Win, Lose and any pause.
        return state == State.Running && !paused;
    }

    private void registerEvent() {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            // These are exactly the channels that receiveMessage handles; a channel dropped here
            // would never reach it.
            ss.getHub().subscribe(this, 150, 51, 8, 9, 5, 132, 10, 11, 100);
        }
        // The round freezes right after subscribing. This happens even with no StickScreen, and
        // then no message can unpause it.
        paused = true;
    }

    void init_enemy_order() {
        // Endless levels have no fixed total, so the statistics start without a count.
        if (Levels.isEndlessLv(glv)) {
            enemyStatistics = new EnemyStatistics();
        } else {
            enemyStatistics = new EnemyStatistics(enemy_emitter.getTotalEnemyNumber());
        }
    }

    // the player is built from the first item of the level's order list
    void initPlayer() {
        EnemyOrderItem orderItem = orderItems.get(0);
        DataSource dataSource = orderItem.toDataSource();

        playerBehavior = new PlayerBehavior(dataSource);
        playerBehavior.setup(glv);
        // The player is kept at 1 HP; damage from enemy bullets goes to baseHealth instead.
        playerBehavior.health.setHP_unsafe(1);

        // a holder actor for the base health
        ComponentActor actor = new ComponentActor();
        // Base HP comes from the first row's "hp" column and is 1 when the column is missing.
        baseHealth = new Health(dataSource.getInt("hp", 1));
        baseHealth.setTag("baseHP");
        actor.addComponent(baseHealth);

        addActor(actor);

        actor = playerBehavior.getActor();
        // The player sits at a fixed x near the right edge; only its height moves, through
        // update_height.
        actor.setX(715);
        setPlayer(actor);
        playerBehavior.setPathLine(pathLine);
    }

    @Override
    public void addBullet(ComponentActor bullet) {
        super.addBullet(bullet);
        if(!getPlayerBullets().contains(bullet, true)
                && bullet.getComponent(Subsystem.RENDER) instanceof SkeletonComponent) { // special bullets
            enemy_layer.addActor(bullet);
        } else {
            addActor(bullet);
        }
    }

    private static int charTonumber(char type) {
        return (type >= 'A' && type <= 'D') ? ((type - 'A') + 1) + 1 : 1;
    }

    @Override
    public void addEnemy(ComponentActor e) {
        getEnemies().add(e);
        enemy_layer.addActor(e);
        pathLine.toFront();
    }

    void updateAddEnemy(float dt) {
        // The emitter returns null when no enemy is due this frame; the statistics receive the
        // live count after the add.
        if (!pauseAddE) {
            ComponentActor e = enemy_emitter.tryAddEnemy(dt);
            if (e != null) {
                addEnemy(e);
                enemyStatistics.onAddEnemy(getEnemies().size);
            }
        }
    }
    @Override
    public void act(float delta) {
        if (!paused) {
            super.act(delta);
            updateDynamic(delta);
            if (state == State.Running) {
                updateAddEnemy(delta);
                checkSuccess();
            }
            /*** game end condition ***/
            if (state != State.Lose) {
                checkCollision();
            }
        }
    }

    void updateDynamic(float dt) {
        DynamicSystem ds = getDynamicSystem();
        ds.update(dt);
    }

    void checkSuccess() {
        if (state == State.Running) {
            // A win needs both the emitter exhausted and no enemy left in the list. Enemies that
            // left through the right edge or died are already removed from it.
            if (!enemy_emitter.hasEnemy() && getEnemies().size <= 0) {
                state = State.Win;
                bomb_all_bullets();
                StickScreen.tryGet().switch_buf(false);

                // The result screen appears one second after the win, so bombed bullets and
                // effects can play out first.
                addAction(Actions.delay(1f, new Action() {
                    @Override
                    public boolean act(float v) {
                        addCheckout();
                        return true;
                    }
                }));
            }
        }
    }

    /**
     * Walks backwards, and for each enemy bullet plays an explosion and sound, destroys it,
     * removes it and hands it to Objects.putCA. The array is cleared once at the end rather than
     * per item.
     */
    void bomb_all_bullets() {
        Array<ComponentActor> bullets = getEnemyBullets();
        for (int i = bullets.size - 1; i >= 0; i--) {
            ComponentActor b = bullets.get(i);
            ComponentActor e = EffectUtils.play("Edirenbaozha", "animation");
            e.setPosition(b.getX(), b.getY());
            addActor(e);

            b.destroy();

            b.remove();
            Objects.putCA(b);

            S.play(2);
        }
        bullets.clear();
    }

    int calculateStars(Health health) {
        return starEvaluateData.calculateStars();
    }

    void addCheckout() {
        // Value 4 is recorded before the stars are computed, so the star count can take it into
        // account.
        starEvaluateData.updateValue(4, null);

        Health health = baseHealth;
        int stars = calculateStars(health);
        StickScreen ss = StickScreen.tryGet();
        GameOverUI overUI = new GameOverUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        bundle.put("starN", stars);

        bundle.putObject("starEvaluator", starEvaluateData);

        info(bundle);
        // The bundle carries the star count, the evaluator and the fields from info.
        ss.getUi_stage().addActor(overUI.setup(bundle, true));
    }

    public void onFailed(float delay) {
        // Only the first call while Running acts. Later calls, such as one on every frame the base
        // stays dead, are ignored because state is already Lose.
        if (state == State.Running) {
            state = State.Lose;
            // Turns off the active buf as soon as the loss is decided; the failure screen waits
            // for the delay.
            S.stop(15);
            StickScreen.tryGet().switch_buf(false);
            addAction(Actions.delay(delay, new Action() {
                @Override
                public boolean act(float v) {
                    showFailed();
                    return true;
                }
            }));
        }
    }

    void showFailed() {
        CommonScreen.showFailed(glv, enemyStatistics.getKilled());
    }

    /**
     * Checks only the x axis against 0 to 800. For example, offX 0 and width 20 at x -25 gives -5
     * < 0, so the bullet is out, and x 810 is out too. A null bullet or box counts as in view.
     */
    boolean outView(ComponentActor bullet, BulletBox bb) {
        boolean x = false;
        if (bullet != null && bb != null) {
            float x1 = bullet.getX() + bb.getOffX();
            if (x1 + bb.getWidth() < 0 || x1 > 800) {
                x = true;
            }
        }
        return x;
    }

    void updateHP(float percent) {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            // The shared message is reused, so each call overwrites its f field before sending on
            // channel 2.
            MessageChannels.Message message = ss.getShareMessage();
            message.f = percent;
            ss.getHub().sendMessage(message, 2);
        }
    }

    /**
     * Returns true when the base was already dead on entry or dies while enemies are processed.
     * Example: base at 50, enemies at x 812 with power 30. The first hit leaves 20 and sends 0.4.
     * The second hit's addHP reports death, so the result becomes true, and later enemies in the
     * same pass do no further damage.
     */
    private boolean do_out_screen(Array<ComponentActor> enemies) {
        boolean base_dead = true;
        if (baseHealth.isAlive()) { // [out] enemies past the right edge
            base_dead = false;
            // The loop runs backwards so removeIndex does not skip the next enemy. Null entries
            // are simply dropped.
            for (int i = enemies.size; i-- > 0; ) {
                ComponentActor actor = enemies.get(i);
                if (actor == null) {
                    enemies.removeIndex(i);
                    continue;
                }
                if (actor.getX() >= 800) {
                    EnemyBehavior e = actor.getComponentByType(EnemyBehavior.class);
                    if (e != null) {
                        int power = e.getData().power;
                        if (!base_dead && baseHealth.addHP(-power) == false)
                            base_dead = false;
                        else {
                            base_dead = true;
                        }
                        updateHP((float) baseHealth.getHp() / baseHealth.getMax());
                        collector.collect(this, actor);
                        // Value 1 records how much damage got through.
                        starEvaluateData.updateValue(1, power);
                    }
                    // Enemies without EnemyBehavior are also removed here once they reach the
                    // edge, but they deal no damage.
                    enemies.removeIndex(i);
                    actor.destroy();
                    actor.remove();
                    S.play(27);
                    enemyStatistics.onEnemyOut(enemies.size);
                }
            }
        }
        return base_dead;
    }

    /**
     * The explosion is scaled 1.5 and placed at half the player's hit height above its y.
     */
    void onHitPlaneEffect() {
        ComponentActor pa = playerBehavior.getActor();
        ComponentActor sa = EffectUtils.play("Edirenbaozha", "animation");
        sa.setScale(1.5f);
        float y = pa.getY() + playerBehavior.getCharacterData().hit_height / 2;
        sa.setPosition(pa.getX(), y);
        addActor(sa);
        S.play(2);
    }

    // test  enemy bullets and aircraft
    // test  player's bullets vs. enemies
    void checkCollision() {
        Rectangle rect1 = this.rect1;
        Rectangle rect2 = this.rect2;
        ComponentActor player = playerBehavior.getActor();
        HitBoxComponent hit_box = (HitBoxComponent) player.getComponent(Subsystem.HIT);
        {
            float x = player.getX() + hit_box.offX, y = player.getY() + hit_box.offY;
            rect1.set(x, y, hit_box.width, hit_box.height);
        }

        Array<ComponentActor> eBullets = getEnemyBullets(); // enemy bullet
        Array<ComponentActor> pBullets = getPlayerBullets(); // player bullet
        Array<ComponentActor> enemies = getEnemies();

        // [out] enemies out of view

        boolean base_dead = do_out_screen(enemies);

        if (!base_dead) {
            // enemy-bullet vs player
            for (int i = eBullets.size; i-- > 0; ) {
                ComponentActor bullet = eBullets.get(i);
                BulletBox bulletBox = bullet.getComponentByType(BulletBox.class);

                if (outView(bullet, bulletBox)) {
                    eBullets.removeIndex(i);
                    bullet.destroy();
                    bullet.remove();
                    Objects.putCA(bullet);
                    continue;
                }
                // A hit only counts while Running. A shield absorbs the damage, but the hit effect
                // still plays and the bullet is still consumed.
                if (state == State.Running && bulletBox.isOverlap(rect1)) {
                    // check player shield
                    if (playerBehavior.health.testShield() == false) {
                        // Each unshielded hit takes 10 from the base. The round does not end here;
                        // do_out_screen sees the dead base on the next check and triggers the
                        // loss.
                        baseHealth.addHP(-10);
                        updateHP(baseHealth.getPercent());
                        if (!baseHealth.isAlive()) {
                            StickScreen ss = StickScreen.tryGet();
                            if (ss != null) {
                                ss.switch_buf(false);
                            }
                        }
                        S.play(60);
                    }
                    onHitPlaneEffect();
                    // The bullet leaves the list here, but it is not destroyed; start_crash is
                    // left to handle its end.
                    eBullets.removeValue(bullet, true);
                    bulletBox.start_crash();
                    continue;
                }
                // enemy-bullet vs player's bullets
                boolean collide = false;
                // One enemy bullet may overlap several player bullets. Each overlap plays an
                // effect, but only the enemy bullet is removed, and the player bullets stay.
                for (int k = pBullets.size; k-- > 0; ) {
                    ComponentActor pbullet = pBullets.get(k);
                    BulletBox bbox = pbullet.getComponentByType(BulletBox.class);
                    if (bulletBox.isOverlap(bbox)) {
                        collide = true;

                        ComponentActor sa = EffectUtils.play("Edirenbaozha", "animation");
                        sa.setPosition(bullet.getX(), bullet.getY());
                        addActor(sa);
                        S.play(2);
                    }
                }
                // y 110 acts as the ground line; bullets at or below it play the ground effect and
                // are removed.
                if (bullet.getY() <= 110) {
                    on_bullet_collide_ground(bullet.getX(), bullet.getY());
                }
                if (collide || bullet.getY() <= 110) {
                    eBullets.removeValue(bullet, true);
                    bullet.destroy();
                    bullet.remove();
                    Objects.putCA(bullet);
                }
            }

            // player bullet vs enemy

            for (int i = pBullets.size; i-- > 0; ) {
                ComponentActor bullet = pBullets.get(i);
                boolean should_continue = false;
                BulletBox bulletBox = bullet.getComponentByType(BulletBox.class);

                // The black list records enemies this bullet has already hit, so a piercing bullet
                // damages each enemy only once.
                BulletBlackList bl = (BulletBlackList) bullet.getPartComponentByTag("bl-list");
                // out of view
                if (outView(bullet, bulletBox)) {
                    pBullets.removeIndex(i);
                    if (bl != null) {
                        // Value 8 reports how many kills the bullet made before it left.
                        starEvaluateData.updateValue(8, bl.killedEnemyNumber());
                    }

                    bullet.destroy();
                    bullet.remove();
                    Objects.putCA(bullet);
                    continue;
                }

                /* enemy vs hero bullet */
                boolean collide = false;
                for (int k = enemies.size; k-- > 0; ) {
                    ComponentActor e = enemies.get(k);
                    EnemyBehavior eb = e.getComponent(EnemyBehavior.class);
                    // Enemies without EnemyBehavior are purged here as soon as any player bullet
                    // is checked.
                    if (eb == null) {
                        e.destroy();
                        e.remove();
                        enemies.removeIndex(k);
                        continue;
                    }
                    Health health = eb.getHealth();
                    if (!health.isAlive()) {
                        continue;
                    }
                    HitBoxComponent box = e.getComponentByType(HitBoxComponent.class);
                    if (box == null) continue;
                    // rect1 is reused for the enemy box, so it no longer holds the player box
                    // after this point.
                    rect1.set(e.getX() + box.offX, e.getY() + box.offY, box.width, box.height);
                    if (bulletBox.isOverlap(rect1)) {
                        if (bl == null) {
                            bl = new BulletBlackList();
                            bullet.addComponent(bl);
                        }
                        if (bl.contains(e)) {
                            continue;
                        }
                        S.play(2);
                        bl.add(e); // 无论死活，子弹都穿透了，所以需要加进去。
                        // A shielded enemy consumes the bullet: its kills are reported, and the
                        // bullet is destroyed with an explosion and skips the rest of its checks.
                        if (!eb.test_shield()) {
                            collide = true;
                            // on_enemy_hurt may remove index k from enemies; since the walk is
                            // backwards, the remaining indices stay correct.
                            on_enemy_hurt(eb, k, bulletBox.getPower());
                            if (!eb.health.isAlive()) {
                                bl.addKill(); // for star evaluation
                            }
                        } else {
                            starEvaluateData.updateValue(8, bl.killedEnemyNumber());
                            pBullets.removeIndex(i);
                            bullet.destroy();

                            bullet.remove();
                            Actor a = EffectUtils.play("Edirenbaozha", "animation");
                            a.setPosition(bullet.getX(), bullet.getY());
                            addActor(a);
                            Objects.putCA(bullet);
                            should_continue = true;
                            break;
                        }
                    }
                }
                if (should_continue) continue;
                if (collide) {
                    Actor a = EffectUtils.play("Edirenbaozha", "animation");
                    a.setPosition(bullet.getX(), bullet.getY());
                    addActor(a);
                }

                // on colliding ground

                if (bullet.getY() <= 110) {
                    on_bullet_collide_ground(bullet.getX(), bullet.getY());

                    // The bullet is only pulled from the list when its BulletBox still has an
                    // actor.
                    if (bulletBox.getActor() != null) {
                        pBullets.removeIndex(i);
                        bullet.destroy();
                        bullet.remove();
                        Objects.putCA(bullet);
                    }

                    if (bl != null) {
                        starEvaluateData.updateValue(8, bl.killedEnemyNumber());
                    }

                    S.play(2);
                }
            }
        } else {
            this.onFailed(0.2f);
        }
    }

    /**
     * Precondition: k must be the index of eb's actor in getEnemies, because a kill removes by
     * index. Dead enemies are ignored. On a kill the coins are added to settings, and a channel 1
     * message carries the balance before (l) and after (l2). A survivor gets an HP bar instead.
     */
    void on_enemy_hurt(EnemyBehavior eb, int k, int power) {
        if (eb != null && eb.health.isAlive()) {
            boolean die = eb.getHealth().addHP(-power);
            ComponentActor e = eb.getActor();
            if (e != null) {
                if (die) {
                    e.setTimeScale(1f);
                    getEnemies().removeIndex(k);
                    collector.collect(this, e);
                    enemyStatistics.onKilledEnemy();
                    enemyStatistics.onEnemyOut(getEnemies().size);

                    StickScreen ss = StickScreen.tryGet();
                    int coin_value = eb.getData().coin_value;
                    float x = e.getX();
                    // The coin animation starts at the top of the scaled hit height.
                    float y = e.getY() + eb.getCharacterData().hit_height * e.getScaleY();
                    ss.collect_coin_animation(x, y, coin_value);
                    MessageChannels.Message message = ss.getShareMessage();

                    Settings settings = PlatformDC.get().getSettings();
                    message.l = settings.getCoin();
                    settings.addCoin(coin_value);
                    message.l2 = settings.getCoin();
                    ss.getHub().sendMessage(message, 1);
                } else {
                    EnemyHp.tryAddHpBar(e, eb.health, eb.dataSource);
                }
            }
        }
    }

    void on_bullet_collide_ground(float x, float y) {
        Actor sa = EffectUtils.play("EairMissileGround", "animation");
        sa.setPosition(x, y);
        addActor(sa);
    }

    /**
     * on getting buf shield
     */
    void on_buf_shield(BufList bl) {
        // The duration comes from Const.getPersistentTime with 3 and the level, and the effect is
        // fitted around the plane with the same scale and anchor used on revive.
        Buf.Shield shield = new Buf.Shield(Const.getPersistentTime(3, glv));
        bl.addBuf(shield);
        ScalableAnchorActor e = shield.getEffect();
        e.setScale(1.32f, 0.8f);
        e.setAnchor(0.4f, 0.16f);
    }

    /**
     * i 0 pauses the round. i 1 restores both healths, pins the player back to 1 HP, adds a
     * shield, resets the skeleton, and returns to Running unpaused, so spawning and the win check
     * resume after a loss. i 2 does nothing.
     */
    void onRevive(int i) {
        switch (i) {
            case 0:
                paused = true;
                break;
            case 1:
                ComponentActor actor = playerBehavior.getActor();
                Revive.reviveHealth(playerBehavior.health);
                Revive.reviveHealth(baseHealth);
                playerBehavior.health.setHP_unsafe(1);
                Buf.Shield shield = Revive.addShield(actor);
                ScalableAnchorActor e = shield.getEffect();
                e.setScale(1.32f, 0.8f);
                e.setAnchor(0.4f, 0.16f);
                Revive.resetSkeleton(actor);

                state = State.Running;
                paused = false;
                S.play(32);
                // Value 6 records that a revive happened.
                starEvaluateData.updateValue(6, null);
                break;
            case 2:
                break;
        }
    }

    Actor playBomb(float x, float y) {
        Actor actor = EffectUtils.play("Edirenbaozha", "animation");
        actor.setPosition(x, y);
        addActor(actor);
        return actor;
    }

    void start_buf_bomb() {
        // The damage is deferred to the hook registered on the bomb animation's state, not applied
        // when the animation starts.
        SpineData spineData = PlatformDC.get().csv().getSpineData("BufBomb");
        ComponentActor actor = EffectUtils.play("BufBomb", "animation");
        actor.setPosition(400, 100);
        actor.setScale(0.85f);
        addActor(actor);
        SkeletonComponent skeletonComponent = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);

        skeletonComponent.getAnimationState().getHook().register(new MyUevent(spineData.s("animation"), 0.5f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                on_buf_bomb();
                return true;
            }
        });
    }

    /**
     * Enemy bullets fade over 0.15 s and are then destroyed, but the list is cleared at once so
     * they stop colliding at once. Only enemies with x from 0 to 800 take the level's bomb power.
     * x_kills counts those not alive after the hit and is reported as value 8.
     */
    void on_buf_bomb() {
        int power = Const.getBombPower(glv);
        Array<ComponentActor> eBullets = getEnemyBullets();
        for (int i = eBullets.size; i-- > 0; ) {
            final ComponentActor actor = eBullets.get(i);
            playBomb(actor.getX(), actor.getY());

            Action a = Actions.alpha(0f, 0.15f);

            Action destroy = Actions.run(new Runnable() {
                @Override
                public void run() {
                    actor.destroy();
                    actor.remove();
                }
            });
            actor.addAction(Actions.sequence(a, destroy));
        }
        eBullets.clear();

        Array<ComponentActor> enemies = getEnemies();
        int x_kills = 0;
        for (int i = enemies.size; i-- > 0; ) {
            ComponentActor e = enemies.get(i);
            float x = e.getX();
            if (x < 0 || x > 800) continue;
            EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
            if (eb == null) {
                enemies.removeIndex(i);
                e.destroy();
                e.remove();
            } else {
                playBomb(x, e.getY());
                on_enemy_hurt(eb, i, power);
                if (!eb.health.isAlive()) {
                    x_kills++;
                }
            }
        }

        starEvaluateData.updateValue(8, x_kills);
    }

    void on_buf_ice(BufList bl) {
        Buf.Ice ice = new Buf.Ice(Const.getPersistentTime(1, glv));
        bl.addBuf(ice);

        Array<ComponentActor> enemies = getEnemies();
        for (int i = enemies.size; i-- > 0; ) {
            ComponentActor actor = enemies.get(i);
            // Only enemies with a living "hp" part are frozen, by setting their time scale to 0.
            Health health = (Health) actor.getPartComponentByTag("hp");
            if (health != null && health.isAlive()) {
                actor.setTimeScale(0);
            }
        }

        BufList.start_buf_ice();
        float dt = 0.1f;
        // The per-enemy ice effects are added 0.1 s later.
        addAction(Actions.delay(dt, new Action() {
            @Override
            public boolean act(float v) {
                show_buf_ice_();
                return true;
            }
        }));
    }

    void show_buf_ice_() {
        Array<ComponentActor> eb = getEnemies();
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            for (int i = eb.size; i-- > 0; ) {
                ComponentActor actor = eb.get(i);
                Actor a = BufList.start_buf_ice(actor);
                ss.addIceEffect(a);
            }
        }
    }

    /**
     * Runs on channel 132 and undoes the ice per enemy and globally, then clears the screen's ice
     * effects.
     */
    void on_buf_ice_end() {
        Array<ComponentActor> enemies = getEnemies();
        for (int i = enemies.size; i-- > 0; ) {
            ComponentActor actor = enemies.get(i);
            BufList.end_buf_ice(actor);
        }
        BufList.end_buf_ice();
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.clearIceEffect();
        }
    }

    /**
     * A BufList is added to the player on first use. i 0 starts the bomb, i 1 starts ice and stops
     * spawning, and i 3 adds a shield. Any other value returns before value 5 is recorded.
     */
    private void invoke_buf(MessageChannels.Message message) {
        ComponentActor actor = getPlayer();
        BufList bl = actor.getComponentByType(BufList.class);
        if (bl == null) {
            bl = new BufList();
            actor.addComponent(bl);
        }

        switch (message.i) {
            case 0:
                start_buf_bomb();
                break;
            case 1:
                on_buf_ice(bl);
                pauseAddE = true;
                break;
            case 3:
                on_buf_shield(bl);
                break;
            default:
                return;
        }
        starEvaluateData.updateValue(5, message.i);
    }


    /**
     * A null bundle is replaced with the platform's bundle. Endless levels report the kill count
     * as the string "eScore". Other levels report the base HP clamped at 0, its max and an icon
     * name.
     */
    Bundle info(Bundle bundle) {
        if (bundle == null) {
            bundle = PlatformDC.get().getBundle();
        }
        if (Levels.isEndlessLv(glv)) {
            bundle.put("eScore", "" + enemyStatistics.getKilled());
        } else {
            Health health = baseHealth;
            bundle.put("current", Math.max(0, health.getHp()));
            bundle.put("max", health.getMax());
            bundle.put("icon", "iFlag");
        }
        return bundle;
    }

    void pause_message(MessageChannels.Message message) {
        Object o = message.object;
        // Only a null or Bundle object is filled in; a message carrying any other object type is
        // left unchanged.
        if (o == null || o instanceof Bundle) {
            message.object = info((Bundle) o);
        }
    }

    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        boolean x = false;
        switch (channel) {
            case 51:
                onRevive(message.i);
                break;
            case 150:
                pause_message(message);
                break;
            case 132:
                on_buf_ice_end();
                pauseAddE = false;
                break;
            case 5:
                invoke_buf(message);
                break;
            case 8:
                paused = true;
                break;
            case 9:
                paused = false;
                break;
            case 100: // new control mode
                update_height(message.f);
                break;
            case 10:
                if (playerBehavior.health.isAlive()) {
                    on_press_fire();
                }
                break;
            case 11:
                if (playerBehavior.health.isAlive()) {
                    on_release_fire();
                }
                break;
            default:
                return x;
        }
        return true;
    }

    void on_press_fire() {
        playerBehavior.press_fire();
        pathLine.on_press();
    }
    void on_release_fire() {
        playerBehavior.release_fire(pathLine);
        pathLine.on_release();
    }

    /**
     * Maps alpha linearly between y 175 and 395; for example, 0.5 gives 175 + 220 × 0.5 = 285. The
     * value is not clamped.
     */
    public static float heightAlphaToY(float alpha) {
        final float y0 = 175, y1 = 395;
        float yy = y0 + (y1 - y0) * alpha;
        return yy;
    }

    void update_height(float alpha) {
        // Sets a target height that the player behavior moves toward; it does not move the actor
        // directly.
        playerBehavior.setDestY(heightAlphaToY(alpha));
    }

    enum State { Running, Paused, Win, Lose }

}
