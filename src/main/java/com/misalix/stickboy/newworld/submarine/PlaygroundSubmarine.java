/*
 * Runs one submarine level. Each frame it advances the level timer (timed levels only), spawns
 * enemies, resolves hits among player bullets, enemy bullets, enemies and the player, and removes
 * actors that left the screen. A destroyed enemy plays its die animation, and a hook on that
 * animation bombs nearby enemies in turn, feeding a shared BombSourceChain that sums score and
 * adds a chain bonus when the chain ends. Score goes through add_score, which wins a timed level
 * at the target. The timer running out or player death fails it. Hub messages drive pause, buffs
 * and revive. setup(glv) must run before act, and game_over gates most gameplay steps.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.HitComponent;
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
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EnemyOrderItem;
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
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.List;

import net.misalix.hub.Hub;

public class PlaygroundSubmarine extends PlayGround implements Hub.Listener<MessageChannels.Message>{

    private static final int BONUS = 2;
    private static final int NORMAL = 1;
    /**
     * Receives enemies that leave the screen or die in a bomb; checkSuccess polls its count.
     */
    Collector collector = new Collector();

    /**
     * Drawn with the platform polygon batch and holds the waterweed, the player, enemies and
     * skeleton-rendered bullets; other actors go straight onto the playground.
     */
    final PolyGroup polyGroup = new PolyGroup();
    final StringBuilder score_text = new StringBuilder();
    /**
     * One instance is reused for every score send, so add_score overwrites its i field before each
     * send.
     */
    final MessageChannels.Message message = new MessageChannels.Message();

    Timer timer;
    int current_score;
    int glv;
    GlvObj lvObj;
    /**
     * Set by on_win, on_timeout and onFailed and cleared only by a revive; while true, act skips
     * gameplay steps and add_score ignores points.
     */
    boolean game_over;
    StarEvaluateData starEvaluateData;
    /**
     * Set while the ice buff runs (invoke_buf case 1) and cleared when channel 132 arrives,
     * stopping the emitter from spawning.
     */
    boolean pauseAddE;
    List<EnemyOrderItem> orderItems;
    EnemyEmitterS enemy_emitter;
    PlayerBehavior playerBehavior;

    /**
     * Score needed to win a timed level, from the level's "target" field with a default of 1.
     */
    int targetScore() {
        return lvObj.getInt("target", 1);
    }

    /**
     * The level's "time" field is in milliseconds and becomes seconds here, e.g. 90000 gives a 90
     * s timer; a missing field gives 1 s. When it runs out, on_timeout ends the level.
     */
    void initTimer() {
        Timer timer = new Timer(lvObj.getInt("time", 1000)/1000f) {
            @Override
            public void timeout() {
                on_timeout();
            }
        };
        timer.setPaused(false);
        this.timer = timer;
    }

    /**
     * Sets up nothing beyond the base class; setup(glv) must be called before the first act.
     */
    public PlaygroundSubmarine(OrthographicCamera camera) {
        super(camera);

    }

    /**
     * While paused nothing moves, not even actions. After game over, super.act and the dynamic
     * system still run so death, victory and delayed UI actions finish, but spawning, collisions,
     * cleanup and timing stop.
     */
    @Override
    public void act(float delta) {
        if (paused)
            return;

        super.act(delta);
        getDynamicSystem().update(delta);

        if (game_over)
            return;

        // Endless levels never update the timer, so they cannot time out and only end through
        // player death.
        if (!Levels.isEndlessLv(glv)) {
            timer.update(delta);
        }

        addEnemy(delta);

        // Collisions run before cleanup, so an actor can be hit in the same frame it crosses the
        // edge.
        checkCollision();

        cleanup_out();

        checkSuccess();


        starEvaluateData.updateValue(2, delta);
    }

    public PlayerBehavior getPlayerBehavior() {
        return playerBehavior;
    }

    @Override
    public Array<ComponentActor> getEnemies() {
        return super.getEnemies();
    }

    /**
     * Builds the player from the first order item's data source and places it in polyGroup at
     * (500, 360). The one-shot action runs on the player's first update. It subscribes this
     * playground to the hub, then sets paused, so the level waits until channel 9 or a revive
     * clears it. Returning true lets the action finish after one run.
     */
    private void init() {
        initTimer();


        // orderItems must hold at least one entry or get(0) throws.
        EnemyOrderItem orderItem = orderItems.get(0);
        PlayerBehavior behavior = new PlayerBehavior(orderItem.toDataSource()).setup(glv);
        this.playerBehavior = behavior;
        ComponentActor actor = behavior.getActor();
        setPlayer(actor);
        polyGroup.addActor(actor);

        actor.addAction(new Action() {
            @Override
            public boolean act(float v) {
                final StickScreen ss = StickScreen.tryGet();
                if (ss != null) {
                    // These are the same channels receiveMessage switches on; the subscription is
                    // skipped when no StickScreen exists.
                    ss.getHub().subscribe(PlaygroundSubmarine.this, 150, 51, 5, 132, 8, 9);
                }
                paused = true;
                return true;
            }
        });

        actor.setPosition(500, 360);
        actor.addComponent(new Effect.Bubble());
    }

    /**
     * Adds a wave strip from the submarine atlas at the surface line y = 355, scrolling at speed
     * 30.
     */
    void addWave() {
        Wave wave = new Wave(Utils.load_get("submarine.atlas").findRegion("wave0"));
        addActor(wave);
        wave.setPosition(0, 355);
        wave.speed = 30;
    }

    /**
     * The steps run in a fixed order. The level object comes first because the order CSV path, the
     * emitter and init all read it. polyGroup gets its batch and joins the stage before init adds
     * the player to it. Returns this for chaining.
     */
    public PlaygroundSubmarine setup(int glv) {
        this.glv = glv;
        CSV_center data = PlatformDC.get().csv();
        this.lvObj = data.getGlvObj(glv);
        polyGroup.setBatch(PlatformDC.get().getPolygonSpriteBatch());
        addActor(polyGroup);

        // The CSV path comes from the level's llv value, e.g. llv 3 reads "cs/lvS3.csv".
        orderItems = Helper.loadCSV(EnemyOrderItem.class, "cs/lvS" + lvObj.getLlv() + ".csv");
        enemy_emitter = new EnemyEmitterS();
        enemy_emitter.setup(glv, orderItems);

        Effect.addWaterweed(polyGroup);

        init();
        return this;
    }

    /**
     * Enemies go into polyGroup rather than the playground so they draw with the polygon batch,
     * and into the enemies list that collisions and bombs scan.
     */
    @Override
    public void addEnemy(ComponentActor e) {
        getEnemies().add(e);
        polyGroup.addActor(e);
    }

    /**
     * The emitter is ticked with the frame time and returns null on frames when nothing spawns.
     */
    void addEnemy(float delta) {
        if (!pauseAddE) {
            ComponentActor e = enemy_emitter.tryAddEnemy(delta);
            if (e != null) {
                addEnemy(e);
            }
        }
    }

    /**
     * Skeleton-rendered bullets need the polygon batch, so they join polyGroup; any other bullet
     * joins the playground.
     */
    @Override
    public void addBullet(ComponentActor bullet) {
        super.addBullet(bullet);
        if (bullet.getComponent(Subsystem.RENDER) instanceof SkeletonComponent) {
            polyGroup.addActor(bullet);
        }
        else {
            addActor(bullet);
        }
    }

    /**
     * Counts the characters 'a' through 'd' in cs, e.g. "ab_xd" gives 3.
     */
    int getEnemyNumber(CharSequence cs) {
        int c = 0;
        for (int i = 0, n = cs.length(); i < n; i++) {
            char type = cs.charAt(i);
            if (type >= 'a' && type <= 'd') {
                ++c;
            }
        }
        return c;
    }

    /**
     * Axis-aligned box overlap with strict comparisons, so boxes that only touch edges do not hit.
     * Example: a bullet box at x 100, width 20, against a player box at x 115, width 30, overlaps
     * on x because 100 < 145 and 115 < 120. Assumes the player's HIT component is a
     * HitBoxComponent.
     */
    boolean is_hit_player(BulletBox eBox) {
        ComponentActor player = getPlayer();
        ComponentActor e = eBox.getActor();
        if (player == null) {
            return false;
        }
        final HitBoxComponent box = (HitBoxComponent)player.getComponent(Subsystem.HIT);
        float x1 = e.getX() + eBox.getOffX(), y1 = e.getY() + eBox.getOffY();
        float x2 = player.getX() + box.offX, y2 = player.getY() + box.offY;
        return x1 < x2 + box.width && x2 < x1 + eBox.getWidth() &&
                y1 < y2 + box.height && y2 < y1 + eBox.getHeight();
    }

    /**
     * Same overlap test, using the enemy's hit rectangle against the bullet box. It is false when
     * the bullet has no actor or the enemy lacks an EnemyBehavior.
     */
    boolean is_hit_enemy(BulletBox bullet, EnemyBehavior e) {
        ComponentActor player = bullet.getActor();
        if (player == null || e == null) {
            return false;
        }
        ComponentActor actor = e.getActor();
        CharacterData data = e.getCharacterData();
        float x1 = actor.getX() + e.getHitX(), y1 = actor.getY() + e.getHitY();
        float x2 = player.getX() + bullet.getOffX(), y2 = player.getY() + bullet.getOffY();
        return x1 < x2 + bullet.getWidth() && x2 < x1 + e.getHitWidth() &&
                y1 < y2 + bullet.getHeight() && y2 < y1 + e.getHitHeight();
    }

    /**
     * Only the top edge counts: the bullet is out once its y, minus the box width plus height,
     * reaches 480. A 20×30 box leaves at y ≥ 530. An actor with no HIT component counts as out.
     */
    boolean bullet_out_screen(ComponentActor e) {
        final BulletBox box = (BulletBox)e.getComponent(Subsystem.HIT);
        if (box != null) {
            final float L = box.getWidth() + box.getHeight();
            return e.getY() - L >= 480;
        }
        return true;
    }

    /**
     * Flipped skeletons are checked against the left edge and unflipped ones against the right,
     * each with a 120 px margin: out when x < -120 or x ≥ 920. Actors without a skeleton are never
     * out.
     */
    boolean enemy_out_screen(ComponentActor e) {
        SkeletonComponent skeletonComponent = (SkeletonComponent)e.getComponent(Subsystem.RENDER);
        if (skeletonComponent == null) {
            return false;
        }
        Skeleton skeleton = skeletonComponent.getSkeleton();
        float x = e.getX();
        if (skeleton.getFlipX()) {
            return x + 120 < 0;
        }
        else {
            return x - 120 >= 800;
        }
    }

    /**
     * Box overlap between two bullet boxes; false when either box or its actor is missing.
     */
    boolean is_bullet_collide(BulletBox ebox, BulletBox pbox) {
        if (ebox == null || pbox == null)
            return false;
        ComponentActor e = ebox.getActor(), p = pbox.getActor();
        if (e == null || p == null)
            return false;
        float x1 = e.getX() + ebox.getOffX(), y1 = e.getY() + ebox.getOffY();
        float x2 = p.getX() + pbox.getOffX(), y2 = p.getY() + pbox.getOffY();
        return x1 < x2 + pbox.getWidth() && x2 < x1 + ebox.getWidth() &&
                y1 < y2 + pbox.getHeight() && y2 < y1 + ebox.getHeight();
    }

    /**
     * Dropped silently when no StickScreen exists.
     */
    void sendMessage(int channel, MessageChannels.Message m) {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ss.getHub().sendMessage(m, channel);
        }
    }

    /**
     * eb may be null when the actor has no EnemyBehavior, and it is passed on as is.
     */
    void collect_out_enemy(ComponentActor e) {
        EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
        collector.collect(e, eb);
    }

    /**
     * Both loops run backwards so removeIndex does not shift entries that have not been visited
     * yet.
     */
    void cleanup_out() {
        {
            Array<ComponentActor> enemies = getEnemies(), eBullets = getEnemyBullets();
            ComponentActor bullet;
            for (int i = eBullets.size; i-- > 0; ) {
                bullet = eBullets.get(i);
                if (bullet_out_screen(bullet)) {
                    bullet.destroy();
                    eBullets.removeIndex(i);
                    bullet.remove();
                }
            }

            ComponentActor e;
            for (int i = enemies.size; i-- > 0; ) {
                e = enemies.get(i);
                if (enemy_out_screen(e)) {
                    collect_out_enemy(e);
                    enemies.removeIndex(i);
                    e.destroy();
                    e.remove();
                }
            }
        }
    }

    /**
     * last_count and sic throttle checkSuccess to a look at the collector every few frames.
     */
    int last_count = 0;
    int sic = 0;

    /**
     * sic is post-incremented and compared with 10, so the first check fires on the 12th call,
     * when sic was 11. That leaves sic at 2, and later checks fire every 10th call. When a check
     * fires, it only copies collector.count into last_count.
     */
    void checkSuccess() {
        if (game_over)
            return;
        if (sic++ > 10) {
            sic -= 10;
            if (last_count != collector.count) {
                last_count = collector.count;

            }
        }
    }

    /**
     * Endless levels use hit points; timed levels charge time instead.
     */
    void on_player_hurt(int power, ComponentActor killer) {
        if (Levels.isEndlessLv(glv)) {
            on_player_hurt0(power, killer);
        }
        else {
            on_player_hurt_time(power, killer);
        }
    }

    /**
     * Unless testShield reports a shield, a hit pushes the timer forward by 15 s, which can
     * trigger on_timeout at once. The explosion and sounds play either way.
     */
    void on_player_hurt_time(int power, ComponentActor killer) {
        boolean shield = playerBehavior.health.testShield();
        if (!shield) {
            timer.update(15f);
        }
        play_bomb_victim(killer, playerBehavior.getActor());

        /**
         * 音效 玩家 痛人险
         */
        S.play(2);
        S.play(60);
    }


    /**
     * Returns early when the player is already dead, so hits during the death animation replay
     * nothing. When addHP reports death, the player fades out over 0.15 s and plays its
     * non-looping die animation, and dead_listener turns the animation's end into on_player_dead.
     */
    void on_player_hurt0(int power, ComponentActor killer) {
        Health health = playerBehavior.health;
        if (!health.isAlive()) {
            return;
        }

        PlayerBehavior pb = playerBehavior;
        play_bomb_victim(killer, pb.getActor());

        boolean die = health.addHP(-power);
        if (die) {
            /**
             * 音效 玩家 走主题 的死动画
             */
            S.play(36);
            StickScreen.tryGet().switch_buf(false);
            ComponentActor victim = playerBehavior.getActor();
            victim.addAction(Actions.alpha(0, 0.15f));

            SpineData spineData = pb.getSpineData();
            AnimationState state = CharacterBehavior.getSkeletonComponent(victim).getAnimationState();
            state.setAnimation(0, spineData.s("die"), false);
            state.addListener(dead_listener);
        }
    }

    /**
     * Kept as a field so onRevive can remove it; otherwise a death animation finishing after a
     * revive would still fail the level.
     */
    final AnimationState.AnimationStateListener dead_listener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void complete(int trackIndex, int loopCount) {
            on_player_dead();
        }
    };

    /**
     * Each player bullet is first tested against every enemy bullet; all that overlap are
     * destroyed, and the shot starts a bullet bomb. Only if none overlapped is it tested against
     * enemies, stopping at the first hit. Then each enemy bullet is tested against the player. All
     * loops run backwards because they remove entries.
     */
    void checkCollision() {

        final Array<ComponentActor> enemies = getEnemies();
        final Array<ComponentActor> eBullets = getEnemyBullets();
        final Array<ComponentActor> pBullets = getPlayerBullets();
        final ComponentActor player = getPlayer();
        if (player == null)
            return;

        ComponentActor bullet;

        for (int i = pBullets.size; i-- > 0; ) {
            bullet = pBullets.get(i);
            final BulletBox box = bullet.getComponentByType(BulletBox.class);

            // A player bullet whose center has dropped below y = 0 is removed and returned to the
            // Objects pool.
            if (bullet.getY() + box.getHeight()/2 < 0) {
                pBullets.removeIndex(i);
                bullet.destroy();
                bullet.remove();
                Objects.putCA(bullet);
                continue;
            }

            // The sums start from the player bullet with n = 1. Example: a bullet at (100, 200)
            // hitting enemy bullets at (110, 210) and (120, 190) gives n = 3, and the explosion
            // lands at (110, 185) after the -15 shift.
            boolean collide = false;
            float x = bullet.getX(), y = bullet.getY();
            int n = 1;

            for (int k = eBullets.size; k-- > 0; ) {
                final ComponentActor e = eBullets.get(k);
                final BulletBox eBox = e.getComponentByType(BulletBox.class);
                if (is_bullet_collide(eBox, box)) {
                    collide = true;
                    ++n;
                    x += e.getX();
                    y += e.getY();
                    eBullets.removeIndex(k);
                    e.destroy();
                    e.remove();
                    Objects.putCA(e);
                }
            }

            if (collide) {
                pBullets.removeIndex(i);
                bullet.destroy();
                bullet.remove();

                x /= n;
                y /= n;
                Actor bomb = EffectUtils.play("eSubQiantingbaozha", "animation");
                bomb.setPosition(x, y - 15);
                addActor(bomb);

                // Shooting down enemy bullets also blasts any enemy within reach of the player
                // bullet.
                start_emit_bullet_bomb(bullet);

                // A bullet spent on enemy bullets is not tested against enemies.
                continue;
            }


            // 然后 处理投射物与 敌人
            collide = false;
            // Resets the sums for the enemy pass; with n left at 1, the explosion below sits at
            // the bullet's own position.
            x = bullet.getX(); y = bullet.getY();
            n = 1;
            for (int k = enemies.size; k-- > 0; ) {
                final ComponentActor e = enemies.get(k);
                final EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
                if (is_hit_enemy(box, eb)) {
                    collide = true;
                    // Sets the enemy's HP to -1 directly; start_emit_enemy_bomb then removes it
                    // from the enemies list and starts its death chain.
                    eb.health.setHP_unsafe(-1); // 伤害值
                    start_emit_enemy_bomb(e);
                    // One bullet destroys at most one enemy.
                    break;
                }
            }

            if (collide) {
                pBullets.removeIndex(i);
                bullet.destroy();
                bullet.remove();

                x /= n;
                y /= n;
                Actor bomb = EffectUtils.play("eSubQiantingbaozha", "animation");
                bomb.setPosition(x, y - 15);
                addActor(bomb);

                continue;
            }
        }

        ComponentActor e;
        for (int i = eBullets.size; i-- > 0; ) {
            e = eBullets.get(i);
            final BulletBox box = e.getComponentByType(BulletBox.class);

            if (bullet_out_screen(e)) {
                eBullets.removeIndex(i);
                e.destroy();
                e.remove();
                Objects.putCA(e);
                continue;
            }

            // The bullet is removed on contact whatever on_player_hurt does, even when a shield
            // takes the hit.
            if (is_hit_player(box)) {
                on_player_hurt(box.getPower(), e);

                eBullets.removeIndex(i);
                e.destroy();
                e.remove();
                Objects.putCA(e);
            }
        }
    }

    /**
     * Fades the player out over 0.05 s and plays the explosion burst on it.
     */
    void play_die(ComponentActor killer) {
        ComponentActor p_bullet = getPlayer(); // player 也是一个 ComponentActor
        p_bullet.addAction(Actions.alpha(0, 0.05f));
        play_bomb_victim(killer, p_bullet);
    }

    void show_score_float_up(CharSequence text, float x, float y) {
        Actor actor = EffectUtils.float_up("font/font.fnt", text, 80, 0.4f);
        addActor(actor);
        actor.setPosition(x, y);
    }

    /**
     * Tracks one chain of explosions. x and y sum the link positions for a centroid, n counts
     * links, D sums enemy scores, C holds the first enemy's score, and factor is the bonus per
     * extra link. wait works out to pending hooks minus one, so it drops below zero only once
     * every scheduled victim hook has run.
     */
    static class BombSourceChain {
        BombSourceChain(float x, float y) {
            this.x = x;
            this.y = y;
            n = 1;
            wait = 0;
        }

        /**
         * A chain started by a bullet begins with no links; one started by an enemy counts that
         * enemy as the first link.
         */
        BombSourceChain(ComponentActor source, boolean isBullet) {
            this.x = source.getX();
            this.y = source.getY();
            n = isBullet ? 0 : 1;
            wait = 0;
        }

        int factor = 1;
        int D;
        float x, y;
        int n;
        int C;
        int wait;
        /**
         * Adds to the summed enemy score and returns the total including the current chain bonus.
         */
        int addScore(int score) {
            this.D += score;
            return getScore();
        }
        void add(float x, float y) {
            this.x += x;
            this.y += y;
            ++n;
        }

        /**
         * Each link beyond the first is worth factor points, e.g. n = 4 and factor 5 gives 15; a
         * chain of 0 or 1 link gives nothing.
         */
        int getChainBonusScore() {
            return n < 2 ? 0 : (n-1) * factor;
        }

        int getScore() {
            return n < 2 ? D : (n-1) * factor + D;
        }
        /**
         * n must be non-zero for a finite centroid.
         */
        float cx() {
            return x / n;
        }
        float cy() {
            return y / n;
        }
    }


    /**
     * Only horizontal distance counts: the player is hurt when |dx| is below radius plus half the
     * scaled hit width. With radius 50, hit_width 40 and scale 1, that means |dx| < 70.
     */
    void handle_bomb_to_player(ComponentActor bullet, int power, float radius) {
        if (game_over)
            return;
        PlayerBehavior pb = playerBehavior;
        if (!pb.health.isAlive())
            return;
        ComponentActor player = pb.getActor();
        
        float x = bullet.getX(), y = bullet.getY();
        float dx = x - player.getX();
        float w = pb.getCharacterData().hit_width * player.getScaleX() / 2;
        boolean hurt = Math.abs(dx) < radius + w;
        if (hurt) {
            on_player_hurt(power, bullet);
        }
    }

    /**
     * A victim is bombed when its position lies within 60 px of the center of the source's hit
     * box; comparing squared distances against 3600 avoids a square root. Example: center (100,
     * 100) and victim (140, 140) give 3200 < 3600, so it is bombed. A source with neither box type
     * bombs nothing.
     */
    boolean should_bomb(ComponentActor source, ComponentActor victim) {
        HitComponent hitComponent = (HitComponent)source.getComponent(Subsystem.HIT);
        final float sq = 60 * 60;
        if (hitComponent instanceof BulletBox) {
            BulletBox box = (BulletBox)hitComponent;
            float x = source.getX() + box.getOffX() + box.getWidth() / 2;
            float y = source.getY() + box.getOffY() + box.getHeight() / 2;
            float dx = x - victim.getX(), dy = y - victim.getY();
            return dx*dx + dy*dy < sq;
        }
        else if (hitComponent instanceof HitBoxComponent) {
            HitBoxComponent box = (HitBoxComponent)hitComponent;
            float x = source.getX() + box.offX + box.width / 2;
            float y = source.getY() + box.offY + box.height / 2;
            float dx = x - victim.getX(), dy = y - victim.getY();
            return dx*dx + dy*dy < sq;
        }
        else {
            return false;
        }
    }

    /**
     * The sound is chosen by the enemy data's "bonus" field: any non-zero value picks the bonus
     * sound.
     */
    public void play_enemy_sound(EnemyBehavior eb) {
        if (eb == null)
            return;
        // 播放死声
        {
            if (eb.dataSource.getInt("bonus", 0) != 0) {
                /**
                 * 音效 bonus 怪 死
                 */
                S.play(16);
            }
            else {
                /**
                 * 音效 普通怪 死
                 */
                S.play(2);
            }
        }
    }

    /**
     * n is set to 0 so the bullet itself is not a link; only enemies it reaches add to the count
     * and bonus. The blast is centered on the bullet's hit box.
     */
    public void start_emit_bullet_bomb(ComponentActor pBullet) {
        // 炸之
        BombSourceChain bomb_chain = new BombSourceChain(pBullet.getX(), pBullet.getY());
        bomb_chain.n = 0;
        bomb_chain.factor = lvObj.getInt("chainFactor", 1);
        emit_Bomb(bomb_chain, pBullet);
        S.play(2);
    }

    /**
     * Sets time scale back to 1 so an iced enemy can play its death, and takes it out of the
     * enemies list at once so no other bullet or bomb hits it again. Without an EnemyBehavior, a
     * skeleton or a die animation, it returns before scoring or chaining.
     */
    public void start_emit_enemy_bomb(final ComponentActor bomb_source_enemy) {
        bomb_source_enemy.setTimeScale(1);
        getEnemies().removeValue(bomb_source_enemy, true);

        EnemyBehavior eb = bomb_source_enemy.getComponentByType(EnemyBehavior.class);
        if (eb==null) {
            return;
        }
        // 增加金币，以及金币动画
        {
            // Coins are shown and sent only when a StickScreen exists and the enemy's coinValue is
            // positive.
            final int coinValue = eb.dataSource.getInt("coinValue", 0);
            if (coinValue > 0) {
                StickScreen ss = StickScreen.tryGet();
                if (ss != null) {
                    float y = bomb_source_enemy.getY();
                    ss.collect_coin_animation(bomb_source_enemy.getX(), y, coinValue);
                    StickScreen.add_send_CoinUpdate(coinValue);
                }
            }

        }

        // 播放活着走的死动画
        {
            final SkeletonComponent skeletonComponent = (SkeletonComponent)bomb_source_enemy.getComponent(Subsystem.RENDER);
            if (skeletonComponent == null) {
                return;
            }
            final AnimationState state = skeletonComponent.getAnimationState();
            String die_name = eb.getSpineData().s("die");
            Animation animation = state.getData().getSkeletonData().findAnimation(die_name);
            if (animation != null) {
                state.setAnimation(0, animation, false);
                collector.collect(bomb_source_enemy, eb);
            }
            else {
                return;
            }
            // The enemy's score is added at once and also seeds the chain, so the float-up shows
            // "+C". The blast on nearby enemies waits for the hook on the die animation, and the
            // actor is removed by an action queued when the animation completes.
            final BombSourceChain bomb_chain = new BombSourceChain(bomb_source_enemy.getX(), bomb_source_enemy.getY());
            bomb_chain.factor = lvObj.getInt("chainFactor", 1);
            bomb_chain.C = eb.getScore();
            bomb_chain.addScore(eb.getScore());
            // After on_win has set game_over, this add does nothing, so enemies destroyed by the
            // victory sweep add no points.
            add_score(eb.getScore());
            state.getHook().register(new MyUevent(die_name, 0.7f, null) {
                @Override
                public boolean invoke(int i, Object o) {
                    int score = bomb_chain.C;

                    float x = bomb_chain.cx(), y = bomb_chain.cy();
                    emit_Bomb(bomb_chain, bomb_source_enemy);
                    show_score_float_up("+" + score, x, y);
                    return true;
                }
            });
            state.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(int trackIndex, int loopCount) {
                    bomb_source_enemy.addAction(new Action() {
                        @Override
                        public boolean act(float v) {
                            bomb_source_enemy.destroy();
                            bomb_source_enemy.remove();
                            return true;
                        }
                    });
                }
            });

            play_enemy_sound(eb);
        }


    }

    /**
     * Plays effects only when the victim has a HitBoxComponent. A large burst, scaled 1 to 2.5,
     * appears at the box's vertical middle. Then 2 to 4 smaller bursts appear on a random ring,
     * 0.02 s apart. For a box 60 wide the ring radius falls between 15 and 40.
     */
    void play_bomb_victim(ComponentActor killer, ComponentActor victim) {
        float x = victim.getX(), y = victim.getY();
        HitBoxComponent box = victim.getComponentByType(HitBoxComponent.class);
        if (box != null) {
            y+=box.height/2;
            // 背景的大圈
            Actor actor = EffectUtils.play("eSubQiantingbaozha", "animation");
            actor.setPosition(x, y - 15);
            actor.setScale(MathUtils.random(1, 2.5f));
            addActor(actor);

            // 小圈
            int n = MathUtils.random(2, 4);
            for (int i = 0; i < n; i++) {
                final float rho = MathUtils.random(box.width/4, box.width*2/3);
                int theta = MathUtils.random(0, 360);
                float xx = x + MathUtils.cosDeg(theta)*rho;
                float yy = y + MathUtils.sinDeg(theta)*rho - 15;
                actor = EffectUtils.play("eSubQiantingbaozha", "animation");
                actor.setPosition(xx, yy);
                actor.setScale(MathUtils.random(0.8f, 1.2f));
                final Actor a = actor;
                addAction(Actions.delay(i*0.02f, new Action() {
                    @Override
                    public boolean act(float v) {
                        addActor(a);
                        return true;
                    }
                }));
            }
        }
    }

    void play_bomb_chain_effect(BombSourceChain bomb_chain) {
        do {
            if (bomb_chain.n < 2) break;
            float x = bomb_chain.cx(), y = bomb_chain.cy();
            int n = bomb_chain.n;
        } while (false);
    }

    /**
     * Every enemy within should_bomb range of the source leaves the enemies list at once, so no
     * enemy is taken twice. Each gets an explosion, unfreezing, HP -1, sound, coins and its die
     * animation. The chain does not recurse on the stack: each victim's animation hook later adds
     * the victim to the chain, scores it and calls emit_Bomb from the victim's position.
     */
    public void emit_Bomb(final BombSourceChain bomb_chain, final ComponentActor bomb_source) {
        final Array<ComponentActor> enemies = getEnemies();
        int n = 0;
        ComponentActor e;
        for (int i = enemies.size; i-- > 0; ) {
            e = enemies.get(i);
            if (should_bomb(bomb_source, e)) {
                ++n;
                enemies.removeIndex(i);

                play_bomb_victim(bomb_source, e);
                e.setTimeScale(1);

                final EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
                eb.health.setHP_unsafe(-1);
                // 播放死声
                {
                    play_enemy_sound(eb);
                }
                // 增加金币，以及金币动画
                {
                    int coinValue = eb.dataSource.getInt("coinValue", 0);
                    if (coinValue > 0) {
                        StickScreen ss = StickScreen.tryGet();
                        if (ss != null) {
                            // The coin animation starts at the top of the enemy's hit height.
                            float y = e.getY() + eb.getHitHeight();
                            ss.collect_coin_animation(e.getX(), y, coinValue);
                            StickScreen.add_send_CoinUpdate(coinValue);
                        }
                    }
                }

                // 播放活着走的死动画
                {
                    SkeletonComponent skeletonComponent = (SkeletonComponent)e.getComponent(Subsystem.RENDER);
                    final AnimationState state = skeletonComponent.getAnimationState();
                    SpineData spineData = eb.getSpineData();
                    final String die_name = spineData.s("die");
                    state.setAnimation(0, die_name, false);

                    final ComponentActor finalE = e;
                    state.getHook().register(new MyUevent(die_name, 0.31f, bomb_chain) {
                        @Override
                        public boolean invoke(int i, Object o) {
                            collector.collect(finalE, eb);
                            bomb_chain.add(finalE.getX(), finalE.getY());
                            bomb_chain.addScore(eb.getScore());
                            add_score(eb.getScore());
                            // Recursion from the victim's own position lets a chain spread outward
                            // one link at a time.
                            emit_Bomb(bomb_chain, finalE);
                            show_score_float_up("+" + eb.getScore(), finalE.getX(), finalE.getY());
                            return true;
                        }
                    });
                    state.addListener(new AnimationState.AnimationStateAdapter() {
                        @Override
                        public void complete(int trackIndex, int loopCount) {
                            final ComponentActor finalE1 = finalE;
                            finalE1.addAction(new Action() {
                                @Override
                                public boolean act(float v) {
                                    finalE1.destroy();
                                    finalE1.remove();
                                    Objects.putCA(finalE1);
                                    return true;
                                }
                            });
                        }
                    });
                }
            }
        }
        // Trace: an enemy's blast finds 2 victims, so wait goes from 0 to 1. Their hooks each find
        // none, taking wait to 0 and then -1. Only then is the bonus paid for n = 3 links, i.e. (3
        // - 1) × factor. A blast that finds nothing pays at once with n = 1, a bonus of 0.
        bomb_chain.wait += n - 1;
        if (bomb_chain.wait < 0) {
            add_score(bomb_chain.getChainBonusScore());
            play_bomb_chain_effect(bomb_chain);

            // The finished chain length is passed to star evaluation under key 8.
            starEvaluateData.updateValue(8, bomb_chain.n);
        }
    }

    /**
     * The running score is broadcast on channel 4 through the shared message. Only timed levels
     * can be won here. Example: target 500 and score 480 plus 30 gives 510 and calls on_win.
     */
    void add_score(int score) {
        if (!game_over) {
            current_score += score;
            message.i = current_score;
            sendMessage(4, message);
            if (!Levels.isEndlessLv(glv)) {
                if (current_score >= targetScore()) {
                    on_win();
                }
            }
        }
    }

    int calculate_star_N() {
        return starEvaluateData.calculateStars();
    }


    /**
     * The enemy-bullet list is cleared at once, while each bullet explodes after a random 0.01 to
     * 0.4 s, fades for 0.15 s and returns to the pool. Enemies without behavior are destroyed at
     * once. Enemies more than their hit width outside 0..800 are left alone. The rest are
     * detonated after a random 0.01 to 0.5 s.
     */
    void bombAllEnemies() {
        // kill bullet action: sequence
        Array<ComponentActor> eBullets = getEnemyBullets();
        for (int i = eBullets.size; i-- > 0; ) {
            final ComponentActor ca = eBullets.get(i);
            addAction(Actions.delay(MathUtils.random(0.01f, 0.4f), new Action() {
                @Override
                public boolean act(float v) {
                    playBomb(ca.getX(), ca.getY());
                    Action alpha = Actions.alpha(0, 0.15f);
                    Action destroy = Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ca.destroy();
                            ca.remove();
                            Objects.putCA(ca);
                        }
                    });
                    ca.addAction(Actions.sequence(alpha, destroy));
                    return true;
                }
            }));
        }
        eBullets.clear();

        // kill enemy action: sequence
        Array<ComponentActor> enemies = getEnemies();
        ComponentActor e1;
        for (int i = enemies.size; i-- > 0; ) {
            final ComponentActor e = enemies.get(i);
            float x = e.getX();
            EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
            if (eb == null) {
                enemies.removeIndex(i);
                e1 = e;
                e1.destroy();
                e1.remove();
                continue;
            }
            CharacterData characterData = eb.getCharacterData();
            float w = characterData.hit_width;
            if (x < -w || x > 800 + w)  continue;
            addAction(Actions.delay(MathUtils.random(0.01f, 0.5f), new Action() {
                @Override
                public boolean act(float v) {
                    playBomb(e.getX(), e.getY());
                    start_emit_enemy_bomb(e);
                    return true;
                }
            }));
        }

    }

    /**
     * game_over is set before bombAllEnemies, so scores from the victory sweep and a second
     * add_score reaching the target do not call on_win again. The success UI follows 0.4 s later.
     */
    private void on_win() {

        if (!game_over) {
            game_over = true;
            S.stop(37);

            // victory action: sequence
            // kill bullet action: sequence
            // kill enemy action: sequence
            bombAllEnemies();
            starEvaluateData.updateValue(4, null);

            StickScreen.tryGet().switch_buf(false);

            addAction(Actions.delay(0.4f, new Action() {
                @Override
                public boolean act(float v) {
                    showSuccess();
                    return true;
                }
            }));
        }

    }

    /**
     * Unlike onFailed, the failure screen appears immediately.
     */
    private void on_timeout() {
        if (!game_over) {
            game_over = true;
            S.stop(37);
            StickScreen.tryGet().switch_buf(false);
            showFailed();
        }
    }

    public void onFailed(float delay) {
        if (!game_over) {
            game_over = true;
            S.stop(37);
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

    /**
     * Does nothing without a StickScreen. Otherwise it adds the star count, the evaluator and the
     * info fields to the bundle before the game-over UI reads it.
     */
    void showSuccess() {
        int starN = calculate_star_N();
        StickScreen ss = StickScreen.tryGet();
        if (ss!=null) {
            GameOverUI overUI = new GameOverUI(glv);
            Bundle bundle = PlatformDC.get().getBundle();
            bundle.put("starN", starN);
            bundle.putObject("starEvaluator", starEvaluateData);
            info(bundle);
            overUI.setup(bundle, true);
            ss.getUi_stage().addActor(overUI);
        }
    }

    void showFailed() {
        CommonScreen.showFailed(glv, current_score);
    }

    /**
     * Rechecks health because a revive may have restored the player before the animation's end was
     * reported.
     */
    void on_player_dead() {
        if (!playerBehavior.health.isAlive()) {
            StickScreen.tryGet().switch_buf(false);
            onFailed(0.5f);
        }
    }

    /**
     * Endless levels report the score as text. Timed levels report the time left as a whole
     * number, e.g. duration 90 and getLeftPercent 0.25 give current 22 (22.5 truncated) and max
     * 90. A null bundle is replaced by the platform's bundle.
     */
    Bundle info(Bundle bundle) {
        if (bundle == null) {
            bundle = PlatformDC.get().getBundle();
        }

        if (Levels.isEndlessLv(glv)) {
            bundle.put("eScore", "" + current_score);
        }
        else {
            float M = timer.getDuration();
            int c = (int)(timer.getLeftPercent() * M);
            bundle.put("icon", "iTimer");
            bundle.put("current", c);
            bundle.put("max", (int) M);
        }
        return bundle;
    }

    /**
     * Set by init's one-shot action, channel 8 and revive case 0; cleared by channel 9 and revive
     * case 1.
     */
    boolean paused;

    /**
     * Fills a Bundle in place, or a fresh one when the object is null; any other object type is
     * left unchanged.
     */
    void pause_message(MessageChannels.Message message) {
        Object o = message.object;
        if (o == null || o instanceof Bundle) {
            message.object = info((Bundle)o);
        }
    }

    /**
     * Returns true for the six subscribed channels and false for any other, leaving it to other
     * listeners.
     */
    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        switch (channel) {
            case 150: // pause
                pause_message(message);
                return true;
            case 8:
                paused = true;
                S.stop(37);
                return true;
            case 9:
                paused = false;
                return true;
            // The end of the ice buff also lets the emitter spawn again.
            case 132:
                on_buf_ice_end();
                pauseAddE = false;
                return true;
            case 5:
                invoke_buf(message);
                return true;
            case 51:
                onRevive(message.i);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * The player's BufList is created on first use. Unknown buff ids return before star evaluation
     * is updated.
     */
    void invoke_buf(MessageChannels.Message message) {
        final ComponentActor actor = getPlayer();
        BufList bl = actor.getComponentByType(BufList.class);
        if (bl == null) {
            bl = new BufList();
            actor.addComponent(bl);
        }
        Health health = playerBehavior.health;
        switch (message.i) {
            case 2:
                bl.addBuf(new Buf.BufHP(Const.getHealPercent(glv)));
                break;
            case 3:
                on_buf_shield(bl);
                break;
            case 0:
                start_buf_bomb();
                break;
            case 1:
                on_buf_ice(bl);
                // Spawning stops until channel 132 reports the ice has ended.
                pauseAddE = true;
                break;
            case 5:
                on_buf_portal(bl);
                break;
            default:
                return;
        }
        starEvaluateData.updateValue(5, message.i);
    }

    Actor playBomb(float x, float y) {
        Actor actor = EffectUtils.play("eSubQiantingbaozha", "animation");
        actor.setPosition(x, y);
        addActor(actor);
        return actor;
    }

    /**
     * A bomb effect at the bottom center (400, 0); a hook on its animation triggers on_buf_bomb.
     */
    void start_buf_bomb() {
        final SpineData spineData = PlatformDC.get().csv().getSpineData("BufBomb");
        final ComponentActor bomb_actor = EffectUtils.play(spineData, "animation");
        bomb_actor.setPosition(400, 0);
        addActor(bomb_actor);

        SkeletonComponent sk = (SkeletonComponent)bomb_actor.getComponent(Subsystem.RENDER);
        sk.getAnimationState().getHook().register(new MyUevent(spineData.s("animation"), 0.5f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                on_buf_bomb();
                return true;
            }
        });

    }

    /**
     * Enemy bullets explode, fade and are destroyed, and the list is cleared. Enemies with x
     * between 0 and 800 are gathered first and detonated afterwards, because start_emit_enemy_bomb
     * removes from the enemies list and would disturb the index loop. Then explosions fill a grid
     * of columns every 60 px from 0 to 780, skipping 420, and rows at 80, 170, 260, 350 and 440.
     * That makes 65 bursts, each with a random 0 to 2 s delay.
     */
    void on_buf_bomb() {
        Array<ComponentActor> eBullets = getEnemyBullets();
        for (int i = eBullets.size; i-- > 0; ) {
            final ComponentActor actor = eBullets.get(i);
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
        eBullets.clear();

        Array<ComponentActor> enemies = getEnemies();
        ComponentActor e;
        int x_kills = 0;
        Array<ComponentActor> victims = new Array<ComponentActor>();
        for (int i = enemies.size; i-- > 0; ) {
            e = enemies.get(i);
            float x = e.getX();
            if (x < 0 || x > 800) continue;
            EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
            if (eb == null) {
                enemies.removeIndex(i);
                e.destroy();
                e.remove();
                continue;
            }
            {
                playBomb(x, e.getY());
                victims.add(e);
                ++x_kills;
            }
        }

        for (ComponentActor e1 : victims) {
            start_emit_enemy_bomb(e1);
        }
        // The number of enemies destroyed by the bomb is passed to star evaluation under key 8.
        starEvaluateData.updateValue(8, x_kills);

        for (int i = 0; i <= 800; i += 60) {
            if (i > 370 && i < 430) continue;
            final float xx = i;
            for (int y = 80; y < 480; y += 90) {
                final float yy = y;
                final float delay = MathUtils.random(0f, 2);
                addAction(Actions.delay(delay, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        float yyy = yy + MathUtils.random(-10f, 10f);
                        Actor e = playBomb(xx, yyy);
                        float scale = MathUtils.random(0.5f, 2);
                        e.setScale(scale);
                    }
                })));
            }
        }
    }

    void on_buf_shield(BufList bl) {
        // The shield lasts Const.getPersistentTime(3, glv) seconds.
        Buf.Shield shield = new Buf.Shield(Const.getPersistentTime(3, glv));
        bl.addBuf(shield);
    }

    /**
     * Case 0 pauses. Case 1 restores health, adds a shield, resets the skeleton, drops
     * dead_listener, resets the timer and resumes play. Other values are ignored.
     */
    void onRevive(int i) {
        switch (i) {
            case 0:
                paused = true;
                break;
            case 1:
                final ComponentActor actor = playerBehavior.getActor();
                Revive.reviveHealth(playerBehavior.health);
                Revive.addShield(actor);
                final SkeletonComponent skeletonComponent = Revive.resetSkeleton(actor);
                skeletonComponent.getAnimationState().removeListener(dead_listener);
                timer.reset();
                game_over = false;
                paused = false;
                S.play(32);
                starEvaluateData.updateValue(6, null);

                break;
        }
    }

    /**
     * Jumps 400 px to the other half of the 800-wide field: 150 becomes 550, 650 becomes 250, and
     * 400 becomes 0.
     */
    float getPortalX(float current_x) {
        return current_x < 400 ? current_x + 400 : current_x - 400;
    }

    /**
     * The player gets a 1.5 s shield and is hidden at once. The exit effect appears after 0.25 s,
     * and the player is moved and shown 0.15 s after that, 0.4 s in all. Both moves run as one
     * sequence on the playground.
     */
    void on_buf_portal(BufList bl) {
        Buf.Shield shield = new Buf.Shield(1.5f);
        bl.addBuf(shield);
        final ComponentActor p_actor = getPlayer();
        final float x = p_actor.getX(), y = p_actor.getY();
        Actor sa = EffectUtils.play("BufPortal", "animation");
        sa.setPosition(x, y);
        addActor(sa);
        p_actor.setVisible(false);

        final float xx = getPortalX(x);
        final float yy = y;

        final Actor s2 = EffectUtils.play("BufPortal", "animation");
        s2.setPosition(xx, y);
        Action delay = Actions.delay(0.25f);
        Action delay2 = Actions.delay(0.15f);
        Action action = new Action() {

            @Override
            public boolean act(float v) {
                p_actor.setPosition(xx, yy);
                p_actor.setVisible(true);
                return true;
            }

        };
        Action add = new Action() {
            @Override
            public boolean act(float v) {
                addActor(s2);
                return true;
            }
        };
        addAction(Actions.sequence(delay, add, delay2, action));
    }

    /**
     * Freezes enemies that have a living "hp" part by setting their time scale to 0; death in a
     * bomb sets it back to 1. The ice visuals on enemies follow 0.1 s later.
     */
    void on_buf_ice(BufList bl) {
        Buf.Ice point = new Buf.Ice(Const.getPersistentTime(1, glv));
        bl.addBuf(point);

        Array<ComponentActor> enemies = getEnemies();
        for (int i = enemies.size; i-- > 0; ) {
            final ComponentActor actor = enemies.get(i);
            Health health = (Health)actor.getPartComponentByTag("hp");
            if (health != null && health.isAlive()) {
                actor.setTimeScale(0);
            }
        }
        BufList.start_buf_ice();

        float dt = 0.1f;
        addAction(Actions.delay(dt, new Action() {
            @Override
            public boolean act(float v) {
                show_buf_ice_();
                return true;
            }
        }));
    }

    /**
     * Adds an ice effect for each enemy in the list at that moment, including ones spawned or
     * frozen since the buff began; skipped without a StickScreen.
     */
    void show_buf_ice_() {
        final Array<ComponentActor> eb = getEnemies();
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            ComponentActor actor;
            for (int i = eb.size; i-- > 0; ) {
                actor = eb.get(i);
                Actor a = BufList.start_buf_ice(actor);
                ss.addIceEffect(a);
            }
        }
    }

    /**
     * Ends ice on every listed enemy and globally, then clears the ice effects from the screen.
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

}
