/*
 * Drives the player character in the kung-fu playground: it turns touch gestures into attack, jump
 * and down actions, plays the matching Spine animations, runs combat callbacks at fixed animation
 * times, and hit-tests the skeleton against incoming weapon rectangles. The constructor builds the
 * actor, but setup must run before any input or animation is used. setup resolves slots and bones,
 * powers, health and cached animation names, registers the animation hooks, and schedules
 * on_enter, which subscribes to the hub and installs the stage input listener. Input flows from
 * that listener through InputHandler and updatePendingAction to take_action. Animation hooks and
 * completions call execute_pending_action, which consumes queued input through the current_action
 * and pending_action state shared with InputHandler.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.Chooser;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import java.util.HashMap;
import java.util.Map;

import net.misalix.hub.Hub;

public class PlayerBehavior extends CharacterBehavior implements Hub.Listener<MessageChannels.Message> {

    /**
     * Keys of the three punch animations; each is resolved through SpineData.s before use, both by
     * the random chooser and by register_hook.
     */
    final String[] punches = {"punch1", "punch2", "punch3"};
    /**
     * Action codes are all positive, so the code tests "> 0" to mean "some action" and uses -1 (or
     * the initial 0) for none.
     */
    static final int ATTACK_LEFT = 0x8001;
    static final int ATTACK_RIGHT = 0x8002;
    static final int JUMP_LEFT = 0x8201;
    static final int JUMP_RIGHT = 0x8302;
    static final int DOWN = 0x8140;

    /**
     * Stage listener created in on_enter; kept so the same instance stays reachable after it is
     * added to the stage.
     */
    InputListener listener;
    DataSource dataSource;
    Chooser<String> punch_chooser;
    String cache_idle, cache_jump, cache_down, cache_attack_w, cache_throw;
    Slot slot_wuqi;
    Slot slot_head;
    Bone bone_body;         // 身体骨骼
    private boolean flipX;
    /**
     * Level value passed to setup; addPowerByStimulant uses it to look up the scaling factors in
     * Const.
     */
    int glv;

    Health health;
    private int lightPower_;
    private int heavyPower_;
    private int jumpPower_;
    private int weaponPower_;

    // PlayerBody keeps a reference to this actor
    PlayerBody body;

    final Vector2 tempVector = new Vector2();

    WeaponState weaponState = new WeaponState();

    /**
     * Only builds the actor; setup must still be called to load the skeleton state, powers and
     * animation hooks.
     */
    public PlayerBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }

    /**
     * Adds the SpineData as a named component, so other components can find it on the actor by
     * name.
     */
    void init() {
        ComponentActor actor = init_character();
        actor.setTouchable(Touchable.disabled);

        actor.addComponent(new ObjectPart<SpineData>(getSpineData(), "spine-data"));

        HitBoxComponent hit = actor.getComponentByType(HitBoxComponent.class);
    }

    /**
     * Each attack power comes from its own data key; a missing or zero value falls back to
     * "power", which itself defaults to 1. Example: power=5, heavyPower=8, no lightPower key,
     * gives light 5 and heavy 8.
     */
    void resetPowers(CharacterData charData /*ignore*/) {
        int defPower = dataSource.getInt("power", 1);
        this.lightPower_ = dataSource.getInt("lightPower", 0);
        this.heavyPower_ = dataSource.getInt("heavyPower", 0);
        this.jumpPower_ = dataSource.getInt("jumpPower", 0);
        this.weaponPower_ = dataSource.getInt("weaponPower", 0);

        if (this.lightPower_ == 0) this.lightPower_ = defPower;
        if (this.heavyPower_ == 0) this.heavyPower_ = defPower;
        if (this.jumpPower_ == 0) this.jumpPower_ = defPower;
        if (this.weaponPower_ == 0) this.weaponPower_ = defPower;
    }

    /**
     * Scales all four powers linearly and truncates toward zero. Example: with k 1.5 and b 2, a
     * power of 5 becomes (int)(7.5 + 2) = 9. Calling it twice compounds the scaling.
     */
    void addPowerByStimulant() {
        float k = Const.getStimulantPowerK(glv);
        int b = Const.getStimulantPowerB(glv);

        lightPower_ = (int)(lightPower_ * k + b);
        heavyPower_ = (int)(heavyPower_ * k + b);
        jumpPower_ = (int)(jumpPower_ * k + b);
        weaponPower_ = (int)(weaponPower_ * k + b);
    }

    /**
     * Adds the same flat amount to all four powers; a negative amount lowers them, with no lower
     * bound.
     */
    void addPowerAbs(int power) {
        lightPower_ = lightPower_ + power;
        heavyPower_ = heavyPower_ + power;
        jumpPower_ = jumpPower_ + power;
        weaponPower_ = weaponPower_ + power;
    }

    /**
     * Order matters here: glv is stored first, the skeleton is reset before slots and facing are
     * read, and names are cached before register_hook, which relies on cache_idle and the other
     * cached names.
     */
    public void setup(int mod) {
        glv = mod;
        PlatformDC.get().csv();

        CharacterData charData = getCharacterData();
        ComponentActor actor = getActor();

        Helper.setCharacterScales(this, dataSource);

        SkeletonComponent skeletonComp = getSkeletonComponent(actor);
        Skeleton skeleton = skeletonComp.getSkeleton();
        skeleton.setToSetupPose();

        // Resolves the slots and bone that is_hit_skeleton and try_get_weapon_slot use later;
        // findSlot and findBone return null if a name is absent from the skeleton.
        punch_chooser = new Chooser<>(punches, punches.length);
        flipX = skeleton.getFlipX();
        slot_wuqi = skeleton.findSlot("wuqi");
        slot_head = skeleton.findSlot("roletou");
        bone_body = skeleton.findBone("bone");

        resetPowers(charData);

        // The slot list is a comma-separated data string; an empty value gives a one-element array
        // holding an empty name.
        this.body = new PlayerBody(skeleton, dataSource.getString("slots", "").split(","));
        this.body.actor = actor;

        health = new Health(dataSource.getInt("hp", 1));
        actor.addComponent(health);

        cache_names(getSpineData());

        // run on_enter on the first act, once the actor is on the stage
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });

        // The input handler must exist before the first act runs on_enter, since the stage
        // listener forwards every touch to it.
        this.inputHandler = new InputHandler();
        register_hook();
    }

    /**
     * Repeat count -1 makes the sequence run forever: every 5.5 seconds a random punch plays once,
     * then idle loops, and the slots are reset to the setup pose.
     */
    void debug_animation() {
        ComponentActor actor = getActor();
        SpineData sd = getSpineData();
        SkeletonComponent skeletonComp = getSkeletonComponent(actor);
        Skeleton skeleton = skeletonComp.getSkeleton();
        AnimationState state = skeletonComp.getAnimationState();

        actor.addAction(
                Actions.repeat(-1, Actions.sequence(
                        Actions.run(() -> {
                            state.setAnimation(0, sd.s(randomAttackKey()), false);
                            state.addAnimation(0, sd.s("idle"), true, 0);
                            skeleton.setSlotsToSetupPose();
                        }),
                        Actions.delay(5.5f)
                )));
    }

    /**
     * Stores the resolved names once, so the hooks and action methods avoid repeated lookups and
     * compare against the same strings.
     */
    void cache_names(SpineData sd) {
        cache_idle = sd.s("idle");
        cache_jump = sd.s("jump");
        cache_down = sd.s("down");
        cache_attack_w = sd.s("attackW");
        cache_throw = sd.s("throw");
    }

    /**
     * Starts idle looping on track 0, then keys hooks by animation name and time. Punch hooks
     * carry a Boolean telling whether they are the last hit of the combo.
     */
    void register_hook() {
        ComponentActor actor = getActor();
        SpineData sd = getSpineData();

        SkeletonComponent skeletonComp = getSkeletonComponent(actor);
        Skeleton skeleton = skeletonComp.getSkeleton();
        AnimationState state = skeletonComp.getAnimationState();
        state.setAnimation(0, cache_idle, true);

        { // punch1
            String name = sd.s(punches[0]);
            // Frame numbers are divided by 55 to give seconds, so frame 45 fires at about 0.818 s;
            // punch3 divides by 53 instead.
            int[] frames = {7, 18, 30, 45};
            for (int i = 0; i < frames.length; ++i) {
                // The boolean argument is autoboxed through Boolean.valueOf, so the last hook
                // holds the cached Boolean.TRUE that handleAttackPoint compares by reference.
                state.getHook().register(new MyUevent(name, frames[i] / 55f, (i + 1) == frames.length) {
                    @Override
                    public boolean invoke(int trackIndex, Object event) {
                        handleAttackPoint(this);
                        return false;
                    }
                });
            }
        }
        { // punch2
            String name = sd.s(punches[1]);
            int[] frames = {7, 16, 26, 45};
            for (int i = 0; i < frames.length; ++i) {
                state.getHook().register(new MyUevent(name, frames[i] / 55f, (i + 1) == frames.length) {
                    @Override
                    public boolean invoke(int trackIndex, Object event) {
                        handleAttackPoint(this);
                        return false;
                    }
                });
            }
        }
        { // punch3
            String name = sd.s(punches[2]);
            int[] frames = {6, 16, 25, 40};
            for (int i = 0; i < frames.length; ++i) {
                state.getHook().register(new MyUevent(name, frames[i] / 53f, (i + 1) == frames.length) {
                    @Override
                    public boolean invoke(int trackIndex, Object event) {
                        handleAttackPoint(this);
                        return false;
                    }
                });
            }
        }

        // weapon attack
        {
            String name = cache_attack_w;
            // A single hook at 0.5 s (30/60) of the weapon attack animation; the user data here is
            // this behavior, not a Boolean.
            state.getHook().register(new MyUevent(name, 30/60f, this) {
                @Override
                public boolean invoke(int trackIndex, Object event) {
                    handleAttackW();
                    return false;
                }
            });
        }

        // 武器发射
        String name_throw = cache_throw;
        // The throw hook fires at 0.48 s, launching the projectile and restoring the default skin.
        state.getHook().register(new MyUevent(name_throw, 0.48f, this) {
            @Override
            public boolean invoke(int trackIndex, Object event) {
                handleThrowWeapon();
                return false;
            }
        });
        // Each completed animation on any track lets queued input run without the pair check. If
        // track 0 is then playing the throw animation, the slots are also reset to the setup pose.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int loopCount) {
                execute_pending_action(true);

                AnimationState.TrackEntry current = state.getCurrent(0);
                if (current != null && name_throw.equals(current.getAnimation().getName())) {
                    skeleton.setSlotsToSetupPose();
                }
            }
        });

        // jump attack
        {
            String name = cache_jump;
            // The jump hook fires at about 0.233 s (14/60) and runs the jump hit test.
            state.getHook().register(new MyUevent(name, 14/60f, this) {
                @Override
                public boolean invoke(int trackIndex, Object event) {
                    handleAttackJ();
                    return false;
                }
            });
        }
        {
            state.getData();
            state.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void event(int trackIndex, Event e) {
                    // Spine events are matched by name; only "playerFall" plays a sound, and other
                    // events are ignored.
                    if (e.getData().getName().equals("playerFall"))
                        S.play(22);
                }
            });
        }
    }

    /**
     * Death cleanup: asks the screen to switch its buffs off, reverts to the default skin, plays
     * die once, and clears queued input, weapon state and active buffs.
     */
    void on_die(SkeletonComponent skeletonComp) {
        StickScreen game = StickScreen.tryGet();
        if (game != null) {
            game.switch_buf(false);
        }

        ComponentActor actor = getActor();
        Skeleton skeleton = skeletonComp.getSkeleton();

        // change back skin
        if (skeleton.getSkin() != skeleton.getData().getDefaultSkin()) {
            // Switching skins leaves slot attachments from the old skin, so the slots are reset to
            // the setup pose afterward.
            skeleton.setSkin(skeleton.getData().getDefaultSkin());
            skeleton.setSlotsToSetupPose();
        }

        skeletonComp.getAnimationState().setAnimation(0, getSpineData().s("die"), false);

        // Clears both actions and drops tracked pointers, so drags and releases still in progress
        // find no handler and are ignored.
        inputHandler.reset();

        weaponState.clear();

        BufList bufList = actor.getComponentByType(BufList.class);
        if (bufList != null) {
            bufList.end();
        }
    }

    // 判断本角色是否被对方击中
    boolean is_hit_skeleton(Rectangle wr_rect, float x, float y, float rot,
                            Rectangle tempRect /* in, 头部包围框 */,
                            SkeletonComponent skeletonComp /* in */) {

        // Passing a null skeleton component makes the method look it up from the actor. tempRect
        // is overwritten, so the caller owns a scratch rectangle that must not hold data it needs.
        ComponentActor actor = getActor();
        if (skeletonComp == null) skeletonComp = getSkeletonComponent(actor);
        float baseX = actor.getX();
        float baseY = actor.getY();

        Skeleton skeleton = skeletonComp.getSkeleton();
        skeleton.updateWorldTransform();    // 必须调用此方法以保证Slot和Bone均处于最新坐标

        // 1. 判断头
        do {
            Slot slot = slot_head;

            Bone bone = slot.getBone();
            // The head slot must hold a RegionAttachment; any other attachment type throws
            // ClassCastException, and an empty slot makes the getters throw NullPointerException.
            RegionAttachment attach = (RegionAttachment)slot.getAttachment();

            // The attachment offset is in bone space; the bone maps it to world space, then it is
            // shifted by the actor's position.
            tempVector.set(attach.getX(), attach.getY());
            bone.localToWorld(tempVector).add(baseX, baseY);

            float attach_scaleY = attach.getScaleY() * bone.getWorldScaleY();
            // rotation 旋转值：总体旋转 + region自身旋转
            float attach_rotation = attach.getRotation() + bone.getWorldRotation();

            // Size is the region size times both the attachment scale and the bone world scale.
            // Example: width 60, attachment scaleX 1 and bone scale 1.5 give 90, centred on the
            // transformed point, so x = centre - 45.
            tempRect.width = attach.getWidth() * (attach.getScaleX() * bone.getWorldScaleX());
            tempRect.height = attach.getHeight() * attach_scaleY;
            tempRect.x = tempVector.x - tempRect.width / 2;
            tempRect.y = tempVector.y - tempRect.height / 2;

            // The head rectangle is tested against the weapon rectangle using the passed x, y and
            // rot, as the body test below does.
            if (com.misalix.common.Utils.isIntersect(wr_rect, x, y, rot, tempRect, 0.5f, 0.5f, attach_rotation)) {
                return true;
            }
        } while (false);

        // 2. 判断身体
        do {
            // The body has no attachment: a fixed 80 by 40 box centred on the bone origin, scaled
            // by the bone world scale, so a scale of 1.5 gives 120 by 60.
            Bone bone = this.bone_body;

            tempVector.set(0, 0);
            bone.localToWorld(tempVector).add(baseX, baseY);

            float attach_rotation = bone.getWorldRotation();

            tempRect.width = 80 * bone.getWorldScaleX();
            tempRect.height = 40 * bone.getWorldScaleY();
            tempRect.x = tempVector.x - tempRect.width / 2;
            tempRect.y = tempVector.y - tempRect.height / 2;

            if (com.misalix.common.Utils.isIntersect(wr_rect, x, y, rot, tempRect, 0.5f, 0.5f, attach_rotation)) {
                return true;
            }
        } while (false);

        // Only reached when neither the head box nor the body box intersects.
        return false;
    }

    private boolean shield;
    public boolean isShield() {
        return shield;
    }

    public void setShield(boolean shield) {
        this.shield = shield;
    }

    /**
     * Convenience form that tests with x, y and rot all at zero.
     */
    boolean is_hit_skeleton(Rectangle wr_rect, Rectangle temp, SkeletonComponent skeletonComp) {
        return is_hit_skeleton(wr_rect, 0, 0, 0, temp, skeletonComp);
    }

    /**
     * The actor may sit inside a PolyGroup; in that case the playground is the group's parent. Any
     * other non-null parent must be a PlaygroundKongfu, or the cast throws.
     */
    PlaygroundKongfu getPg() {
        ComponentActor actor = getActor();
        if (actor == null) return null;
        Group parent = actor.getParent();
        if (parent instanceof PolyGroup) {
            parent = parent.getParent();
        }
        if (parent == null) return null;
        return (PlaygroundKongfu) parent;
    }

    /**
     * Hit box values from the character data, scaled by the actor scale on the matching axis;
     * without an actor the raw values are returned.
     */
    float getHitWidth() {
        ComponentActor actor = getActor();
        CharacterData charData = getCharacterData();
        float w0 = charData.hit_width;
        return actor == null ? w0 : w0 * actor.getScaleX();
    }

    float getHitHeight() {
        ComponentActor actor = getActor();
        CharacterData charData = getCharacterData();
        float h0 = charData.hit_height;
        return actor == null ? h0 : h0 * actor.getScaleY();
    }

    float getHitX() {
        CharacterData charData = getCharacterData();
        float x0 = charData.hit_x;
        Actor actor = getActor();
        return actor == null ? x0 : x0 * actor.getScaleX();
    }

    float getHitY() {
        CharacterData charData = getCharacterData();
        float y0 = charData.hit_y;
        Actor actor = getActor();
        return actor == null ? y0 : y0 * actor.getScaleY();
    }

    int getLightPower() {
        return lightPower_;
    }

    int getHeavyPower() {
        return heavyPower_;
    }

    int getWeaponPower() {
        return weaponPower_;
    }

    int getWeaponPower(String skinName) {
        return weaponPower_;
    }

    int getJumpAttackPower() { return jumpPower_; }

    /**
     * Tracks one touch pointer from touch-down: its pointer id and its starting stage coordinates.
     */
    static class PointerHandler {
        int pointer;
        float x0, y0;

        /**
         * Always returns true, so InputHandler.down always stores the handler.
         */
        boolean down(InputEvent event, int pointer) {
            this.pointer = pointer;
            this.x0 = event.getStageX();
            this.y0 = event.getStageY();
            return true;
        }

        // returns a jump or down action for a vertical swipe, else -1
        int check(InputEvent e) {
            // Stage y grows upward, so y > 30 is an upward swipe that jumps toward the half of the
            // screen where the finger now is (x above 400 means right); y < -30 is a downward
            // swipe.
            float y = e.getStageY() - y0;
            if (y > 30) {
                float x = e.getStageX();
                return x > 400 ? JUMP_RIGHT : JUMP_LEFT;
            }
            if (y < -30) {
                return DOWN;
            }
            return -1;
        }

        /**
         * A tap attacks toward the side where the touch began, not where it ended. Example: a
         * press at x 520 released at x 380 still gives ATTACK_RIGHT.
         */
        int up(InputEvent e) {
            float x = x0;
            return x > 400 ? ATTACK_RIGHT : ATTACK_LEFT;
        }
    }

    /**
     * Owns the pointer map and pool plus the current and pending actions, which
     * execute_pending_action also reads and rewrites from animation callbacks.
     */
    class InputHandler {
        // action who is running currently
        int pending_action, current_action;
        /**
         * Wall-clock time when the pending action was queued; execute_pending_action drops it once
         * it is older than 300 ms.
         */
        long timestamp;

        /**
         * Handlers are keyed by pointer id so multi-touch gestures are tracked separately;
         * released handlers return to the pool for reuse.
         */
        Map<Integer, PointerHandler> handlerMap = new HashMap<>();
        Array<PointerHandler> pool = new Array<>(8);

        @Override
        public String toString() {
            return "InputHandler: [ " +
                    "current_action=" + current_action +
                    ", pending_action=" + pending_action +
                    ", timestamp=" + timestamp +
                    ", pointerMap size=" + handlerMap.size() +
                    ", pool size=" + pool.size +
                    " ]";
        }

        PointerHandler getPointerHandler() {
            return pool.size != 0 ? pool.pop() : new PointerHandler();
        }

        void putPointerHandler(PointerHandler pointerHandler) {
            pool.add(pointerHandler);
        }

        int validPendingAction() {
            return pending_action;
        }

        void reset() {
            pending_action = -1;
            current_action = -1;
            handlerMap.clear();
        }

        /**
         * An action starts at once when nothing is running or when may_interrupt allows it;
         * otherwise it replaces the pending action and restarts the 300 ms window. Example:
         * ATTACK_RIGHT running with JUMP_LEFT incoming starts the jump, but JUMP_RIGHT running
         * with ATTACK_LEFT incoming queues the attack.
         */
        void updatePendingAction(int action) {
            int old_action = PlayerBehavior.this.inputHandler.current_action;
            if (old_action > 0 && ! may_interrupt(old_action, action)) {
                pending_action = decide_pending_action(pending_action, action);
                timestamp = System.currentTimeMillis();
            }
            else {
                PlayerBehavior.this.inputHandler.current_action = action;
                take_action(action);
            }
        }

        boolean down(InputEvent event, int pointer) {
            PointerHandler pointerHandler = getPointerHandler();
            if (pointerHandler.down(event, pointer)) {
                handlerMap.put(pointer, pointerHandler);
                return true;
            }
            return false;
        }

        /**
         * After a swipe is recognised the handler leaves the map, so the later release finds
         * nothing and cannot also fire an attack.
         */
        PointerHandler drag(InputEvent event, int pointer) {
            PointerHandler pointerHandler = handlerMap.get(pointer);
            if (pointerHandler != null) {
                int action = pointerHandler.check(event);
                if (action > 0) {
                    updatePendingAction(action);
                    handlerMap.remove(pointer);
                    putPointerHandler(pointerHandler);
                }
            }
            return pointerHandler;
        }

        /**
         * Facing flips on release even when the attack is only queued, so the character turns
         * before the queued punch starts.
         */
        void up(InputEvent event, int pointer) {
            PointerHandler pointerHandler = handlerMap.get(pointer);
            if (pointerHandler != null) {
                int action = pointerHandler.up(event);
                if (action > 0) {
                    if (action == ATTACK_LEFT || action == ATTACK_RIGHT) {
                        flipX(action == ATTACK_LEFT);
                    }
                    updatePendingAction(action);
                }
                handlerMap.remove(pointer);
                putPointerHandler(pointerHandler);
            }
        }
    }

    /**
     * Set in setup; null until then, so touches must not reach on_enter's listener earlier.
     */
    InputHandler inputHandler;

    /**
     * Runs once from the action scheduled in setup, when the actor is on a stage; getStage would
     * be null before that and the listener add would fail.
     */
    void on_enter() {
        StickScreen game = StickScreen.tryGet();
        if (game != null) {
            // Subscribes to channels 12, 15, 13, 16 and 5, but receiveMessage handles only 5.
            game.getHub().subscribe(this, 12, 15, 13, 16, 5);
        }

        ComponentActor actor = getActor();
        Stage stage = actor.getStage();
        stage.addListener(listener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false from touchDown tells scene2d not to route the later drag and up
                // events for that pointer to this listener.
                if (! health.isAlive()) return false;

                PlaygroundKongfu p = getPg();
                // Input is taken only while a playground exists and its state is 1.
                if (p == null || p.state != 1) return false;

                return inputHandler.down(event, pointer);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (! health.isAlive()) return;

                PlaygroundKongfu p = getPg();
                if (p == null || p.state != 1) return;

                inputHandler.drag(event, pointer);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (! health.isAlive()) return;

                PlaygroundKongfu p = getPg();
                if (p == null || p.state != 1) return;

                inputHandler.up(event, pointer);
            }
        });
    }

    // the newest action always wins
    static int decide_pending_action(int old_action, int new_action) {
        return new_action;
    }

    /**
     * True only when both codes are attacks, on either side; everything else, including equal
     * jumps, counts as different.
     */
    static boolean isPairOrEq(int a, int b) {
        switch (a) {
            case ATTACK_LEFT:
            case ATTACK_RIGHT:
                return b == ATTACK_LEFT || b == ATTACK_RIGHT;
        }
        return false;
    }

    /**
     * Debug labels; both jump sides map to "JUMP".
     */
    static String action_to_str(int action) {
        switch (action) {
            case ATTACK_LEFT  : return "ATTACK_LEFT";
            case ATTACK_RIGHT : return "ATTACK_RIGHT";
            case JUMP_LEFT:
            case JUMP_RIGHT   : return "JUMP";
            case DOWN         : return "DOWN";
            case -1           : return "-1";
        }
        return "unknown";
    }

    /**
     * Only a running attack can be cut short, and only by a jump or down; a missing pending action
     * never interrupts, and an idle state accepts anything.
     */
    static boolean may_interrupt(int current, int pend) {
        if (pend <= 0) return false;
        if (current <= 0) return true;

        boolean isCurrentKongfu = current == ATTACK_LEFT || current == ATTACK_RIGHT;
        return isCurrentKongfu
                && (pend == JUMP_LEFT || pend == JUMP_RIGHT || pend == DOWN);
    }

    /**
     * The change is deferred to the actor's next act instead of running inside the input or
     * animation callback; the Action returns true so it runs once.
     */
    void take_action(int new_action) {
        ComponentActor c_actor = getActor();
        if (c_actor != null) {
            c_actor.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    SkeletonComponent skeletonComp = getSkeletonComponent(c_actor);
                    AnimationState state = skeletonComp.getAnimationState();
                    Skeleton skeleton = skeletonComp.getSkeleton();
                    SpineData sd = getSpineData();

                    switch (new_action) {
                        case ATTACK_LEFT:
                        case ATTACK_RIGHT  : {
                            skeleton.setFlipX(new_action == ATTACK_LEFT);
                            action_attack(skeletonComp, sd, new_action);
                            break;
                        }
                        case JUMP_LEFT:
                        case JUMP_RIGHT   : {
                            skeleton.setFlipX(new_action == JUMP_LEFT);
                            action_jump(skeletonComp, sd);
                            break;
                        }
                        case DOWN:
                            action_down(skeletonComp, sd); break;

                        // Any other code, including -1, returns to the looping idle animation.
                        default: state.setAnimation(0, sd.s("idle"), true);
                    }
                    // Resets bones and slots after choosing the animation, so the new one starts
                    // from the setup pose rather than the previous action's pose.
                    skeleton.setToSetupPose();
                    return true;
                }
            });
        }
    }

    /**
     * Clearing track 0 first stops the current animation at once; the attack animation name comes
     * from weaponState, and idle follows it with no delay.
     */
    void action_attack(SkeletonComponent skeletonComp, SpineData sd, int action) {
        AnimationState state = skeletonComp.getAnimationState();
        state.clearTrack(0);

        state.setAnimation(0, weaponState.decide_attack_action(getPg(), skeletonComp), false);
        state.addAnimation(0, cache_idle, true, 0);
    }

    /**
     * Changing skin swaps the attachments; the pose reset applies them, and the weapon state
     * starts fresh for the new skin.
     */
    void action_take_weapon(Skeleton skeleton, String skinName) {
        skeleton.setSkin(skinName);
        skeleton.setToSetupPose();

        weaponState.clear();
    }

    /**
     * Jump plays once, then idle loops; down has no follow-up and holds until another action
     * replaces it.
     */
    void action_jump(SkeletonComponent skeletonComp, SpineData sd) {
        AnimationState state = skeletonComp.getAnimationState();
        state.setAnimation(0, cache_jump, false);
        state.addAnimation(0, cache_idle, true, 0);
    }

    void action_down(SkeletonComponent skeletonComp, SpineData sd) {
        AnimationState state = skeletonComp.getAnimationState();
        state.setAnimation(0, cache_down, false);
    }

    /**
     * Works only when the facing actually changes and the actor exists; the field mirrors the last
     * facing set here.
     */
    void flipX(boolean flipX) {
        if (flipX != this.flipX) {
            ComponentActor actor = getActor();
            if (actor != null) {
                Skeleton skeleton = getSkeletonComponent(actor).getSkeleton();
                skeleton.setFlipX(flipX);
                this.flipX = flipX;
            }
        }
    }

    /**
     * Called with skip_check true when an animation completes and false at hit frames. Either way
     * the queued action becomes current and the queue empties.
     */
    void execute_pending_action(boolean skip_check) {
        // check expiration
        InputHandler i = inputHandler;
        // A queued action expires 300 ms after it was queued.
        if (i.pending_action > 0 && (System.currentTimeMillis() - i.timestamp) > 300) {
            i.pending_action = -1;
        }

        int cur = i.current_action;
        int pend = i.pending_action;
        // On completion: a pending action starts, and with none a finished jump or attack goes
        // back to idle (take_action(-1)). A finished down with nothing queued stays as it is.
        if (skip_check) {
            if (pend > 0 || (cur == JUMP_LEFT || cur == JUMP_RIGHT
                    || cur == ATTACK_LEFT || cur == ATTACK_RIGHT)) {
                take_action(pend);
            }
        } else {
            // At a hit frame with nothing queued, any action but down returns to idle. A queued
            // attack during an attack does not restart the animation. Example: current ATTACK_LEFT
            // and pending ATTACK_RIGHT start nothing, yet current becomes ATTACK_RIGHT.
            if (pend < 0) {
                if (cur != DOWN) {
                    take_action(-1);
                }
            } else if (!isPairOrEq(cur, pend)) {
                take_action(pend);
            }
        }
        i.current_action = pend;
        i.pending_action = -1;
    }

    String randomAttackKey() {
        return punch_chooser.choose();
    }

    /**
     * Enemy hit checks live in the playground; without one the attack point does nothing.
     */
    void handleAttackCheckout(SkeletonComponent skeletonComp, boolean is_final_hit) {
        PlaygroundKongfu p = getPg();
        if (p != null) {
            p.on_player_attack_enemies(skeletonComp, is_final_hit);
        }
    }

    void handleAttackPoint(MyUevent uevent) {
        // Hook user data is the autoboxed flag from register_hook, so the reference comparison
        // with Boolean.TRUE holds for the last frame.
        boolean is_final_hit = (Boolean) uevent.getUserData() == Boolean.TRUE;
        if (is_final_hit) {
            S.play(23);
        } else {
            S.play(24);
        }

        ComponentActor actor = getActor();
        SkeletonComponent skeletonComp = getSkeletonComponent(actor);
        Skeleton skeleton = skeletonComp.getSkeleton();

        // 播放动画
        float actorX = actor.getX();
        // Effect position: 70 above the actor and 40 ahead of it in the facing direction, plus 15
        // more for the final hit. Example: actor at x 300 facing right puts the final-hit effect
        // at x 355.
        float actorY = actor.getY() + 70;
        actorX += skeleton.getFlipX() ? -40 : 40;
        if (is_final_hit) {
            actorX += skeleton.getFlipX() ? -15 : 15;
            Actor actor_fx = EffectUtils.play("Ekongfu", "animation2");
            actor_fx.setPosition(actorX, actorY);
            actor.getStage().addActor(actor_fx);
        }

        // 处理允许中的动作
        execute_pending_action(false);

        // check hits on enemies
        handleAttackCheckout(skeletonComp, is_final_hit);

        // After damage is resolved, the playground may equip the player through check_and_equip.
        PlaygroundKongfu pg = getPg();
        if (pg != null) {
            pg.check_and_equip();
        }
    }

    /**
     * Queued input is resolved before the weapon hit, and the attack count grows when the
     * playground reports a hit or when there is no playground.
     */
    void handleAttackW() {
        ComponentActor actor = getActor();
        SkeletonComponent skeletonComp = getSkeletonComponent(actor);

        // 处理允许中的动作
        execute_pending_action(false);

        PlaygroundKongfu p = getPg();
        if (p == null || p.on_player_attack_enemies_weapon(skeletonComp)) {
            weaponState.addAttackCount();
        }

        S.play(25);
    }

    /**
     * Uses a fixed rectangle, not the actor position, and skips the check when dead. Flipped, x
     * becomes 400 - (140 - 0.21875) = 260.21875; otherwise 399.78125.
     */
    void handleAttackJ() {
        PlaygroundKongfu p = getPg();
        if (p != null && health.isAlive()) {
            Skeleton skeleton = getSkeleton(getActor());
            Rectangle rect_px = new Rectangle();
            rect_px.setSize(140, 180);
            rect_px.setPosition(400, 240);
            if (skeleton.getFlipX()) {
                rect_px.x -= (rect_px.width - 0.21875f);
            } else {
                rect_px.x -= 0.21875f;
            }
            p.on_player_attack_enemy_jump(rect_px);
        }
    }

    /**
     * Holding a weapon means the slot from try_get_weapon_slot exists and currently shows an
     * attachment.
     */
    boolean isHoldWeapon() {
        getSkeleton(getActor());
        Slot slot = try_get_weapon_slot();
        return slot != null && slot.getAttachment() != null;
    }

    Slot try_get_weapon_slot() {
        return slot_wuqi;
    }

    int getWeaponRotateSpeed(Skeleton skeleton) {
        return 500;
    }

    // 击发飞镖
    void handleThrowWeapon() {
        // Requires a playground and a current skin. The sound plays even if no projectile can be
        // built from the slot, and in that case the skin stays unchanged.
        PlaygroundKongfu p = getPg();
        if (p != null) {
            ComponentActor actor = getActor();
            SkeletonComponent skeletonComp = getSkeletonComponent(actor);
            Skeleton skeleton = skeletonComp.getSkeleton();
            if (skeleton.getSkin() != null) {
                Slot slot = try_get_weapon_slot();
                S.play(54);
                WeaponBehavior weapon_bev = Utils.createWeapon(slot, actor.getScaleX());
                if (weapon_bev != null) {
                    ComponentActor weapon = weapon_bev.getActor();
                    // Projectile settings: destY 220, type 1, the player's weapon power and a
                    // rotate speed of 500.
                    weapon_bev.destY = 220;
                    int type = 1;
                    weapon_bev.setType(type);
                    int power = getWeaponPower();
                    weapon_bev.setPower(power);
                    weapon_bev.setRotateSpeed(getWeaponRotateSpeed(skeleton));

                    // Launch speed is 700 horizontally, made negative when the skeleton faces
                    // left.
                    float speed = 700;
                    weapon_bev.make_speed_x(skeleton.getFlipX() ? -speed : speed);

                    p.addPlayerWeapon(weapon);

                    // restore default skin
                    skeleton.setSkin(skeleton.getData().getDefaultSkin());
                    // After the throw the default skin returns with its setup attachments, and the
                    // weapon state is cleared.
                    skeleton.setSlotsToSetupPose();

                    weaponState.clear();
                }
            }
        }
    }

    @Override
    public boolean receiveMessage(int action, MessageChannels.Message message) {
        // Only channel 5 is consumed and returns true; all other subscribed channels return false.
        switch (action) {
            case 5 : {
                receive_buf(message);
                return true;
            }
        }
        return false;
    }

    /**
     * BufList is created on first use; message value 2 adds a BufHP built with 50, value 3 adds a
     * Defence buff with letf 100 and maxHits 10, and any other value adds nothing.
     */
    void receive_buf(MessageChannels.Message message) {
        ComponentActor actor = getActor();
        BufList bufList = actor.getComponentByType(BufList.class);
        if (bufList == null) {
            actor.addComponent(bufList = new BufList());
        }

        switch (message.i) {
            case 2: {
                Buf.BufHP buf = new Buf.BufHP(50);
                bufList.addBuf(buf);
                break;
            }
            case 3: {
                float letf = 100;
                int maxHits = 10;
                Buf.Defence buf = new Buf.Defence(letf, maxHits);
                bufList.addBuf(buf);
                break;
            }
        }

    }


}
