/*
 * Configures and runs the robot boss character. setup reads tuning values and slot names from a
 * DataSource, builds the actor, and attaches a Health component plus a one-shot action. That
 * action later adds the HP bar and a RobotAI behavior tree, which update ticks on each call.
 * Attacks are found by turning skeleton slots into boxes through the parent PlaygroundRobot's
 * fillBBox, testing them against the player's hit rectangle, and sending a message on the
 * StickScreen hub with a fixed channel id. Every check overwrites the playground's bbox1/bbox2
 * scratch boxes. An inner animation listener reacts to rush, die and named events, and the end of
 * the die animation calls the playground's on_win.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyHp;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import java.util.HashMap;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;

/**
 * 机器人boss: 盾牌、枪、头、注射器、眼睛和发射位置各由一个slot表示, 攻击由AI驱动
 */

public class RobotBehavior extends CharacterBehavior {
    /**
     * Set only by the DataSource constructor; setup reads it directly, so setup needs an object
     * built through that constructor.
     */
    DataSource dataSource;
    /**
     * Value sent as message.i on body-collision hits; read from key "power", default 1.
     */
    int power_;
    int move_speed;
    int rush_speed;
    RobotAI robotAI;
    /**
     * Endless levels only: starts at 0 and has each power passed to addHP subtracted from it.
     */
    long bossHP;
    Health health;
    /**
     * Text form of bossHP, rewritten in place after each endless-mode hit; ScreenRobot passes this
     * same builder to a UI text actor, so it is mutated rather than replaced.
     */
    final StringBuilder boss_hp_str = new StringBuilder("0");
    /**
     * Per-mille factor on the same scale get_harm_value takes, where 1000 means 1x.
     */
    int body_hurt_factor = 1000;
    /**
     * Trees built by addAI; update ticks only the last one added.
     */
    Array<BehaviorComponent> ai_behaviors = new Array<BehaviorComponent>(2);

    public RobotBehavior(CharacterData data) {
        super(data);
    }

    public RobotBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
    }

    /**
     * Looks up the skeleton's animation name for a logical key such as "idle" or "die" through the
     * spine data; every setAnimation call here goes through it.
     */
    String map(String key) {
        return getSpineData().s(key);
    }

    /**
     * Call once after construction. Rush speed defaults to four times move speed, so moveSpeed 3
     * gives 12. glv is captured by the Health override to pick endless behavior.
     */
    public RobotBehavior setup(int glv) {
        power_ = dataSource.getInt("power", 1);
        move_speed = dataSource.getInt("moveSpeed", 1);
        rush_speed = dataSource.getInt("rushSpeed", move_speed * 4);

        ComponentActor actor = init_character();
        Helper.setCharacterScales(this, dataSource);

        actor.setTouchable(Touchable.disabled);
        // timeScale is per mille: 1500 gives 1.5x and the default 1000 gives 1x.
        actor.setTimeScale(dataSource.getInt("timeScale", 1000) / 1000f); // 加速/减速
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        Skeleton skeleton = skeletonComponent.getSkeleton();
        AnimationState state = skeletonComponent.getAnimationState();
        // Animation changes blend over 0.2 s unless a pair has its own mix.
        state.getData().setDefaultMix(0.2f);
        // Drawn mirrored; the debug drawing mirrors slot rotations when flipX is on.
        skeleton.setFlipX(true);
        String headSlotName = dataSource.getString("headSlot", "jiqirentou1");
        String eyeSlotName = dataSource.getString("eyeSlot", "jiqirenyan");
        String injectorSlotName = dataSource.getString("injectorSlot", "jiqirenpensheqi4");
        String shieldSlotName = dataSource.getString("shieldSlot", "jiqirendunpai");
        String fireSlotName = dataSource.getString("fireSlot", "jiqirentx18");


        shieldSlot = skeleton.findSlot(shieldSlotName);
        // The gun slot name is fixed, while the other slot names can be overridden from the data
        // source.
        fireGunSlot = skeleton.findSlot("jiqirenqiang2");
        headSlot = skeleton.findSlot(headSlotName);
        injectorSlot = skeleton.findSlot(injectorSlotName);
        eyeSlot = skeleton.findSlot(eyeSlotName);
        fireSlot = skeleton.findSlot(fireSlotName);

        // Only the shield is a defense slot; head and injector get per-mille weights of 2000 and
        // 1000, exposed through getWeakSlots.
        defense_slots.add(shieldSlot);
        weak_slots.put(headSlot, 2000);
        weak_slots.put(injectorSlot, 1000);

        // Needs the actor and animation state that init_character created, so it must come after
        // it.
        register_attack_hook();
        final int hp = dataSource.getInt("hp", 1);
        health = new Health(hp) {
            @Override
            public boolean addHP(int power) {
                final boolean ok;
                // 无尽模式: 只累计boss的伤害显示, 不会死亡
                if(Levels.isEndlessLv(glv)) {
                    // For example, two hits of power 50 take bossHP from 0 to -100 and the shown
                    // text to "-100". super.addHP is skipped, so the Health's own HP never changes
                    // here.
                    bossHP -= power;
                    boss_hp_str.setLength(0);
                    boss_hp_str.append(bossHP);
                    ok = false;
                } else {
                    ok = super.addHP(power);
                }
                return ok;
            }
        };
        // Added before the first act so on_enter can hand this Health to the HP bar.
        actor.addComponent(health);
        // Returning true completes the action, so the actor drops it after its first act. on_enter
        // therefore runs once, on the first stage update, when the actor has a parent and getPg
        // can resolve the playground.
        actor.addAction(new Action(){

            @Override
            public boolean act(float v) {
                on_enter();
                return true;
            }
        });
        return this;
    }


    // 非无尽模式才显示血条
    void on_enter() {
        // getPg casts the actor's parent, so this relies on the actor already being inside the
        // PlaygroundRobot.
        int glv = getPg().glv;
        if(!Levels.isEndlessLv(glv)) {
            ComponentActor actor = getActor();
            EnemyHp ehp = new EnemyHp();
            ehp.setup(health, dataSource);
            actor.addComponent(ehp);

        }
        // The AI is built here rather than in setup because it reads the playground's player.
        addAI();
    }

    /**
     * Hit width from character data scaled by the actor's X scale, or unscaled while there is no
     * actor. The height and the X and Y offsets below follow the same pattern with their own axis.
     */
    float getHitWidth() {
        ComponentActor actor = getActor();
        float w = getCharacterData().hit_width;
        if(actor != null) {
            w *= actor.getScaleX();
        }
        return w;
    }

    float getHitHeight() {
        ComponentActor actor = getActor();
        float h = getCharacterData().hit_height;
        if(actor != null) {
            h *= actor.getScaleY();
        }
        return h;
    }

    float getHitX() {
        float x = getCharacterData().hit_x;
        Actor actor = getActor();
        if(actor != null) {
            x *= actor.getScaleX();
        }
        return x;
    }

    float getHitY() {
        float y = getCharacterData().hit_y;
        Actor actor = getActor();
        if(actor != null) {
            y *= actor.getScaleY();
        }
        return y;
    }

    public RobotAI getRobotAI() {
        return robotAI;
    }

    void addAI() {
        // The AI gets this robot and the playground player. Its tree goes onto ai_behaviors, where
        // update starts ticking it.
        RobotAI ai = new RobotAI().init(this);
        ai.player = getPg().player;
        ai_behaviors.add(ai.makeAI());
        robotAI = ai;
    }

    /**
     * Logical animation keys. debug_animation picks by index: 4–5 for moves and 2–3 for attacks,
     * since MathUtils.random(int, int) includes both ends.
     */
    private final static String[] str_key = {
            "idle", // 0
            "die", // 1
            "lift", // 2
            "fire", // 3
            "move", // 4
            "rush", // 5
            "hit", // 6
    };

    /**
     * debug 各个状态的切换
     */
    void debug_animation() {
        // Repeats forever (repeat count -1): a random looping move for 2.55 s, then a random
        // attack played once and followed by idle, then a 5 s wait.
        ComponentActor actor = getActor();
        final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
        final Skeleton skeleton = skeletonComponent.getSkeleton();
        final AnimationState state = skeletonComponent.getAnimationState();
        Runnable move_x = new Runnable() {
            @Override
            public void run() {
                String name = str_key[MathUtils.random(4, 5)];
                state.setAnimation(0, map(name), true);
                skeleton.setSlotsToSetupPose();
            }
        };
        Runnable atk = new Runnable() {
            @Override
            public void run() {
                String name = str_key[MathUtils.random(2, 3)];
                state.setAnimation(0, map(name), false);
                // The pose is reset so that bones and slots left by the previous animation don't
                // carry into the attack.
                skeleton.setToSetupPose();
                state.addAnimation(0, map("idle"), true, 0);
            }
        };

        state.setAnimation(0, map("idle"), true);
        actor.addAction(
                Actions.repeat(-1,
        Actions.sequence(Actions.run(move_x), Actions.delay(2.55f),
                         Actions.run(atk), Actions.delay(5f))));
    }

    @Override
    public void update(float dt) {
        if(ai_behaviors.size > 0) {
            // Only the most recently added tree runs; until on_enter adds one, update does
            // nothing.
            ai_behaviors.peek().behave(dt);
        }
    }

    /**
     * @param factor 千分比
     */
    int get_harm_value(int attack_power, int factor) {
        // Per-mille scaling truncated to int: power 37 at factor 2000 gives 74, and at factor 1500
        // gives 55 (55.5 truncated).
        return (int) (attack_power * factor / 1000f);
    }

    int moveSpeed() {
        return move_speed;
    }
    int rushSpeed() {
        return rush_speed;
    }

    PlaygroundRobot getPg() {
        Actor actor = getActor();
        // Null before the actor is added to a stage group; otherwise the cast assumes the parent
        // is a PlaygroundRobot.
        return actor == null ? null : (PlaygroundRobot) actor.getParent();
    }

    int getBoxWidth() {
        return 80;
    }

    Array<Slot> getDefenseSlots() {
        return defense_slots;
    }

    Map<Slot, Integer> getWeakSlots() {
        return weak_slots;
    }

    /**
     * 播放die animation
     */
    void on_die_start() {
        ComponentActor actor = getActor();

        // Resets the time scale to 1 so die plays at normal speed whatever timeScale the data set.
        // The animation does not loop, so the listener's complete fires and calls on_die_cleanup.
        actor.setTimeScale(1f);
        SkeletonComponent sc = getSkeletonComponent(actor);
        AnimationState state = sc.getAnimationState();
        state.setAnimation(0, map("die"), false);
        sc.getSkeleton().setSlotsToSetupPose();
    }

    /**
     * 播放die animation完毕后
     */
    void on_die_cleanup() {
        ComponentActor c_actor = getActor();

        PlaygroundRobot pg = getPg();
        // Reached from AnimationListener.complete once die finishes, so the win is reported only
        // after the death animation.
        pg.on_win();
        c_actor.addAction(new Action() {

            @Override
            public boolean act(float v) {
                return true;
            }
        });
    }

    /**
     * Scratch vector for slot world positions, reused by every debug draw.
     */
    final Vector2 v = new Vector2();
    final Array<Slot> defense_slots = new Array<Slot>();
    final Map<Slot, Integer> weak_slots = new HashMap<Slot, Integer>();
    /**
     * Resolved from the skeleton in setup and read by the collision checks and debug drawing.
     */
    Slot shieldSlot;
    Slot fireGunSlot;
    Slot headSlot;
    Slot injectorSlot;
    Slot eyeSlot;
    Slot fireSlot; // 发射位置(这个插槽里面定义一个矩形区域, 这个区域就是执行攻击的区域. box)

    void register_attack_hook() {
        final ComponentActor actor = getActor();
        final SpineData spineData = getSpineData();
        final SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        final AnimationState state = skeletonComponent.getAnimationState();
        // The listener and the fire hook both hang on the same animation state, so this needs the
        // state created in setup.
        state.addListener(new AnimationListener().setup(state, getSpineData()));
        // The hook is keyed by the fire animation's name with value 0.7f; each time it is invoked
        // it runs checkFire.
        state.getHook().register(new MyUevent(spineData.s("fire"), 0.7f, null){

            @Override
            public boolean invoke(int i, Object o) {
                checkFire();
                return false;
            }
        });
    }

    void do_fire_attack() {
        StickScreen ss = StickScreen.tryGet();
        MessageChannels.Message message = ss.getShareMessage();
        // Sets i to 10 and sends the message on hub channel 60; the lift and shock variants below
        // differ only in channel, 61 and 62.
        message.i = 10;
        ss.getHub().sendMessage(message, 60);
    }

    /**
     * 根据动画的播放, 隔一段时间, 检查slot是否跟player.hit相交
     */
    void checkFire() {
        // Fills bbox1 from the fire slot and bbox2 from the player's world-space hit rectangle
        // (hit offset plus actor position). It sends the fire attack when they overlap; if
        // fillBBox fails, nothing happens.
        PlaygroundRobot pg = getPg();
        PlayerBehavior player = pg.player;
        if (player == null || player.getActor() == null) {
            return ;
        }
        ComponentActor pactor = player.getActor();
        final PlaygroundRobot.BBox bbox = pg.bbox1;
        boolean ok = pg.fillBBox(bbox, fireSlot, this);
        if(ok) {
            Rectangle box2 = pg.bbox2.box;
            {
                box2.set(
                        player.getHitX() + pactor.getX(), player.getHitY() + pactor.getY(),
                        player.getHitWidth(), player.getHitHeight());
            }
            // bbox1 is tested with its anchor and rotation, while bbox2 is axis-aligned, hence the
            // zero anchor and rotation.
            boolean overlap = Utils.isIntersect(bbox.box, bbox.ax, bbox.ay , bbox.rotation,
                    box2, 0, 0, 0);
            if(overlap) {
                do_fire_attack();
            }
        }
    }

    void do_lift_attack() {
        StickScreen ss = StickScreen.tryGet();
        MessageChannels.Message message = ss.getShareMessage();
        message.i = 10;
        ss.getHub().sendMessage(message, 61);
    }

    void do_lift_shock_attack() {
        StickScreen ss = StickScreen.tryGet();
        MessageChannels.Message message = ss.getShareMessage();
        message.i = 10;
        ss.getHub().sendMessage(message, 62);
    }

    void checkLift() {
        // Uses the shield slot's box against the player's HitBoxComponent, not the getHit* values
        // that checkFire uses.
        PlaygroundRobot pg = getPg();
        PlayerBehavior player = pg.player;
        if (player == null || player.getActor() == null) {
            return ;
        }
        ComponentActor pactor = player.getActor();
        final PlaygroundRobot.BBox bbox = pg.bbox1;
        boolean ok = pg.fillBBox(bbox, shieldSlot, this);
        if(ok) {
            HitBoxComponent box = (HitBoxComponent) pactor.getComponent(Subsystem.HIT);
            Rectangle box2 = pg.bbox2.box;
            {
                box2.set(box.offX + pactor.getX(), box.offY + pactor.getY(), box.width, box.height);
            }
            boolean overlap = Utils.isIntersect(bbox.box, bbox.ax, bbox.ay , bbox.rotation,
                    box2, 0, 0, 0);
            if(overlap) { // shield check ok
                do_lift_attack();
            } else { // check right shock!
                // dx is the player's distance behind the shield box's anchor X (x + width * ax).
                // For example, box.x 500, width 40, ax 0.5 and a player at 470 give dx 50, which
                // is inside 0–60, so the shock message is sent.
                float dx = bbox.box.x + bbox.box.width * bbox.ax - pactor.getX();
                if(dx > 0 && dx < 60) { // 60 pixels in front
                    do_lift_shock_attack();
                }
            }
            // Called whenever the shield box was filled, whether or not an attack was sent.
            S.play(0);
        }
    }

    /**
     * player的hit box越过机器人的hit box左边, 或者与任一slot相交时返回true
     */
    boolean check_body_collision_helper(PlayerBehavior player, Slot...slots) {
        // bbox2 is filled once from the player's hit box and reused for every slot test below.
        PlaygroundRobot pg = getPg();
        if (player == null || player.getActor() == null) {
            return false;
        }
        ComponentActor pactor = player.getActor();
        final PlaygroundRobot.BBox bbox = pg.bbox1;
        // player.hit_box
        HitBoxComponent box = (HitBoxComponent) pactor.getComponent(Subsystem.HIT);
        Rectangle box2 = pg.bbox2.box;
        {
            box2.set(box.offX + pactor.getX(), box.offY + pactor.getY(), box.width, box.height);
        }
        // Runs once; the loop only scopes the robot hit-box test.
        do {
            ComponentActor actor = getActor();
            if(actor == null) {
                return false;
            }
            HitBoxComponent robotBox = (HitBoxComponent) actor.getComponent(Subsystem.HIT);
            float robotX = actor.getX() + robotBox.offX;
            final boolean behind_robot;
            // The player's right edge past the robot's hit-box left edge counts as contact. For
            // example, a robot at x 600 with offX -40 gives robotX 560; a player box at x 500 with
            // width 70 reaches 570, so true is returned without testing slots.
            if (box2.x + box2.width > robotX) {
                behind_robot = true;
            } else {
                behind_robot = false;
            }
            if(behind_robot) {
                return true;
            }
        } while(false);
        // Slots are tested in order and the first overlap returns true; a slot whose fillBBox
        // fails is skipped.
        for(Slot slot : slots) {
            boolean ok = pg.fillBBox(bbox, slot, this);
            if (ok) {
                boolean overlap = Utils.isIntersect(bbox.box, bbox.ax, bbox.ay, bbox.rotation,
                        box2, 0, 0, 0);
                if(overlap) {
                    return true;
                }
            }
        }
        return false;
    }

    void check_body_collision(PlayerBehavior player) {
        // Contact with the shield or gun, or reaching past the robot's front, sends power_ on
        // channel 63.
        if(check_body_collision_helper(player, shieldSlot, fireGunSlot)) {
            StickScreen ss = StickScreen.tryGet();
            MessageChannels.Message message = ss.getShareMessage();
            message.i = power_;
            ss.getHub().sendMessage(message, 63);
        }
    }
    void check_body_collision0(PlayerBehavior player) {
        PlaygroundRobot pg = getPg();
        if (player == null || player.getActor() == null) {
            return ;
        }
        ComponentActor pactor = player.getActor();
        final PlaygroundRobot.BBox bbox = pg.bbox1;
        {
            // The shield fill serves only as a success check: the gun fill then overwrites bbox1.
            // Both the overlap and the behind test therefore use the gun box, and the behind test
            // compares against its X rather than the robot's hit box.
            boolean ok = pg.fillBBox(bbox, shieldSlot, this);
            if (ok) {
                ok = pg.fillBBox(bbox, fireGunSlot, this);
                if (ok) {
                    HitBoxComponent box = (HitBoxComponent) pactor.getComponent(Subsystem.HIT);
                    Rectangle box2 = pg.bbox2.box;
                    {
                        box2.set(box.offX + pactor.getX(), box.offY + pactor.getY(), box.width, box.height);
                    }
                    boolean overlap = Utils.isIntersect(bbox.box, bbox.ax, bbox.ay, bbox.rotation,
                            box2, 0, 0, 0);
                    if (!overlap) {
                        final boolean behind_robot;
                        if (box2.x + box2.width > bbox.box.x) {
                            behind_robot = true;
                        } else {
                            behind_robot = false;
                        }
                        overlap = behind_robot;
                    }
                    if(overlap) {
                        StickScreen ss = StickScreen.tryGet();
                        MessageChannels.Message message = ss.getShareMessage();
                        message.i = power_;
                        ss.getHub().sendMessage(message, 63);
                    }
                }
            }
        }
    }

    void debugDraw0(SpriteBatch batch, Slot slot, TextureRegion region, Color color) {
        // Draws the region over the slot's attachment, cast to RegionAttachment. The attachment
        // centre is taken to world space by the bone and shifted by the actor position. It is
        // drawn about its centre with attachment × bone scale and summed rotation. A slot with no
        // attachment draws nothing.
        Skeleton skeleton = slot.getSkeleton();
        Bone bone = slot.getBone();
        RegionAttachment ra = (RegionAttachment)slot.getAttachment();
        if(ra != null) {
            ComponentActor actor = getActor();
            float x = actor.getX(), y = actor.getY();
            float w = ra.getWidth(), h = ra.getHeight();
            float w2 = w / 2;
            float h2 = h / 2;
            float ox = w2;
            float oy = h2;
            bone.localToWorld(v.set(ra.getX(), ra.getY())).add(x, y);
            float scaleX = ra.getScaleX() * bone.getWorldScaleX();
            float scaleY = ra.getScaleY() * bone.getWorldScaleY();
            float rot = ra.getRotation() +  bone.getWorldRotation();
            if(skeleton.getFlipX()) {
                // Mirrors the rotation for the flipped skeleton, so 30° becomes 150°.
                rot = 180 - rot;
            }
            batch.setColor(color);
            /** Draws a rectangle with the bottom left corner at x,y having the given width and height in pixels. The rectangleis
             * offset by originX, originY relative to the origin. Scale specifies the scaling factor by which the rectangle
             * should be scaled around originX, originY. Rotation specifies the angle of counter clockwise rotation of the
             * rectangle around originX, originY. */
            batch.draw(region, v.x - w2, v.y - h2, ox, oy, w, h, scaleX, scaleY, rot);
        }
    }
    void debugDraw(SpriteBatch batch, Slot slot, TextureRegion region, Color color) {
        // Draws exactly the box the collision checks use, as filled by fillBBox and rotated about
        // its anchor point (width * ax, height * ay).
        PlaygroundRobot pg = getPg();
        final PlaygroundRobot.BBox bbox = pg.bbox1;
        boolean ok = pg.fillBBox(bbox, slot, this);
        if(ok) {
            batch.setColor(color);
            batch.draw(region, bbox.box.x, bbox.box.y,
                    bbox.box.width * bbox.ax, bbox.box.height * bbox.ay,
                    bbox.box.width, bbox.box.height,
                    1, 1, bbox.rotation);
        }
    }
    void debugDraw(SpriteBatch batch, float parentAlpha) {
        // Nothing is drawn once the robot is dead. The shield is drawn blue from its attachment;
        // head, injector and fire use the fillBBox boxes; the eye is drawn green from its
        // attachment.
        if(!health.isAlive()) {
            return ;
        }
        Slot shield = shieldSlot;
        Skeleton skeleton = shieldSlot.getSkeleton();
        Bone bone = shield.getBone();
        RegionAttachment ra = (RegionAttachment)shield.getAttachment();

        TextureRegion region = Helper.getDebugMask();
        Vector2 v = this.v;

        {
            ComponentActor actor = getActor();
            float x = actor.getX(), y = actor.getY();
            float w = ra.getWidth(), h = ra.getHeight();
            float w2 = w / 2;
            float h2 = h / 2;
            float ox = w2;
            float oy = h2;
            bone.localToWorld(v.set(ra.getX(), ra.getY())).add(x, y);
            float scaleX = ra.getScaleX() * bone.getWorldScaleX();
            float scaleY = ra.getScaleY() * bone.getWorldScaleY();
            float rot = ra.getRotation() +  bone.getWorldRotation();
            if(skeleton.getFlipX()) {
                rot = 180 - rot;
            }
            batch.setColor(0f, 0f, 1, 0.7f);
            /** Draws a rectangle with the bottom left corner at x,y having the given width and height in pixels. The rectangleis
             * offset by originX, originY relative to the origin. Scale specifies the scaling factor by which the rectangle
             * should be scaled around originX, originY. Rotation specifies the angle of counter clockwise rotation of the
             * rectangle around originX, originY. */
            batch.draw(region, v.x - w2, v.y - h2, ox, oy, w, h, scaleX, scaleY, rot);
        }

        debugDraw(batch, headSlot, region, Color.ORANGE);
        debugDraw(batch, injectorSlot, region, Color.CYAN);
        debugDraw(batch, fireSlot, region, Color.RED);
        {
            Slot eye = eyeSlot;
            // Reuses the bone variable; the flip test below still uses the shield slot's skeleton.
            bone = eye.getBone();
            RegionAttachment ra1 = (RegionAttachment) eye.getAttachment();

            {
                ComponentActor actor = getActor();
                float x = actor.getX(), y = actor.getY();
                float w = ra1.getWidth(), h = ra1.getHeight();
                float w2 = w / 2;
                float h2 = h / 2;
                float ox = w2;
                float oy = h2;
                bone.localToWorld(v.set(ra1.getX(), ra1.getY())).add(x, y);
                float scaleX = ra1.getScaleX() * bone.getWorldScaleX();
                float scaleY = ra1.getScaleY() * bone.getWorldScaleY();
                float rot = ra1.getRotation() +  bone.getWorldRotation();
                if(skeleton.getFlipX()) {
                    rot = 180 - rot;
                }
                batch.setColor(0f, 1, 0, 0.6f);
                /** Draws a rectangle with the bottom left corner at x,y having the given width and height in pixels. The rectangleis
                 * offset by originX, originY relative to the origin. Scale specifies the scaling factor by which the rectangle
                 * should be scaled around originX, originY. Rotation specifies the angle of counter clockwise rotation of the
                 * rectangle around originX, originY. */
                batch.draw(region, v.x - w2, v.y - h2, ox, oy, w, h, scaleX, scaleY, rot);
            }
        }
    }

    /**
     * 动画监听: 播放音效, die动画结束后清理
     */
    class AnimationListener extends AnimationState.AnimationStateAdapter {
        /**
         * Used to turn logical keys into animation names for the comparisons below.
         */
        SpineData spineData;
        AnimationState state;

        AnimationListener setup(AnimationState state, SpineData spineData) {
            this.state = state;
            this.spineData = spineData;
            return this;
        }

        // 只关心track 0
        Animation try_get(int trackIndex) {
            // Returns the animation on track 0, or null for any other track or an empty track 0.
            Animation animation = null;
            if(trackIndex == 0) {
                AnimationState.TrackEntry te = state.getCurrent(trackIndex);
                if(te != null) {
                    animation = te.getAnimation();
                }
            }
            return animation;
        }

        @Override
        public void start(int trackIndex) {
            Animation ani = try_get(trackIndex);
            if(ani != null) {
                // Compares names because the callbacks only carry a track index.
                if(ani.getName().equals(spineData.s("rush"))) {
                    S.play(34);
                } else if(ani.getName().equals(spineData.s("die"))) {
                }
            }
        }

        @Override
        public void event(int trackIndex, Event event) {
            String name = event.getData().getName();
            // Dispatch is by the Spine event's name, and names with no match are ignored.
            if(name.equals("steps")) {
                S.play(50);
            } else if(name.equals("hitFloor")) {
            } else if(name.equals("robotFire")) {
                S.play(33);
            }
        }

        @Override
        public void complete(int trackIndex, int loopCount) {
            Animation ani = try_get(trackIndex);
            // The end of die is what finishes the fight, through on_die_cleanup.
            if(ani != null && ani.getName().equals(spineData.s("die"))) {
                on_die_cleanup();
            }
        }

        @Override
        public void end(int trackIndex) {
            Animation ani = try_get(trackIndex);
            if(ani != null && ani.getName().equals(spineData.s("rush"))) {
                // Pairs with S.play(34) in start: both use the same id and are keyed on the rush
                // animation.
                S.stop(34);
            }
        }
    }
}
