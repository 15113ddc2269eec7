/*
 * Builds and runs the behaviour of one enemy actor, based on per-enemy numbers read from a
 * DataSource. setup must run before any build method: it attaches Health, resolves the optional
 * emit slot and hooks the event handler and animation listener. One build method per kind (tank,
 * bomber, assault, giant, aircraft, parachute) sets enemy_type_id and wires Spine animations to a
 * behaviour tree. In every tree the death check comes first, and horizontal movement is steered
 * toward x = 400. The caller passes the returned tree to setRoot, and update then ticks it each
 * frame. Attacks either hurt the player at once through PlaygroundTower.on_player_hurt or spawn
 * pooled bullet actors.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.EventHandler;
import com.misalix.components.Image;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.SkeletonActor;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineCharacter;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.airplane.ParachuteComponent;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.BehaviorComponentAdapter;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

public class EnemyBehavior extends CharacterBehavior {
    /**
     * Values for enemy_type_id, which a build method sets; play_hit_sound and play_die_sound use
     * it to choose a sound id.
     */
    public static final int ENEMY_TYPE__ASSAULT = 1;
    public static final int ENEMY_TYPE__PARACHUTE = 2;
    public static final int ENEMY_TYPE__TANK = 3;
    public static final int ENEMY_TYPE__GIANT = 4;
    public static final int ENEMY_TYPE__AIRCRAFT = 5;
    public static final int ENEMY_TYPE__BOMBER = 6;
    /**
     * Static scratch vector that prepare_shoot reuses so it does not allocate on each shot. Every
     * instance shares it, so its contents are only meaningful inside a single prepare_shoot call.
     */
    private static final Vector2 dxy = new Vector2();
    boolean draw_back;
    /**
     * Tree ticked by update. It stays null until setRoot is called, and update does nothing until
     * then.
     */
    BehaviorComponent root;
    Health health;
    Slot emitSlot;
    /**
     * Stays 0 until a build method runs. 0 matches no case in play_hit_sound or play_die_sound, so
     * no sound is chosen.
     */
    int enemy_type_id;
    DataSource dataSource;
    /**
     * Tag of the looping move sound started by the tank's animation listener, kept so that the
     * listener's end callback can stop exactly that channel.
     */
    int soundChannelTag;
    /**
     * The character data is taken from the same DataSource that the parameter getters below read,
     * so the visual setup and the numbers come from one entry.
     */
    public EnemyBehavior(DataSource dataSource){
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }
    private void init(){
        ComponentActor actor = init_character();
        // Touch is turned off on the enemy actor, so scene2d hit tests do not pick it up.
        actor.setTouchable(Touchable.disabled);
    }

    /**
     * Must run before any build method: buildDie and the custom die nodes call health.isAlive(),
     * and prepare_shoot depends on emitSlot. Health comes first here, so a tree built afterwards
     * always finds it set.
     */
    public EnemyBehavior setup(int glv){
        PlatformDC.get().csv();
        ComponentActor actor = getActor();
        getCharacterData();
        Helper.setCharacterScales(this, dataSource);
        // add health
        health = Objects.getComponent(Health.class);
        health.init(getHP());
        actor.addComponent(health);

        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        Skeleton skeleton = skeletonComponent.getSkeleton();

        // With no "emitSlot" key, emitSlot stays null and prepare_shoot returns no bullet. A key
        // that names a missing slot fails here at setup time instead of at the first shot.
        String emit_slot_name = dataSource.getString("emitSlot", null);
        if(emit_slot_name!=null){
            emitSlot = skeleton.findSlot(emit_slot_name);
            if(emitSlot==null){
                throw new RuntimeException("emit slot not found="+emit_slot_name);
            }
        }

        registerDie();
        // One AnimationListener goes on every enemy, whatever its kind, so the named Spine events
        // it handles work in all animations.
        skeletonComponent.getAnimationState().addListener(new AnimationListener());
        return this;
    }

    /**
     * Shared lookup for the integer parameters below. Each getter is a key with a default and
     * reads dataSource again on every call, so nothing is cached here.
     */
    private int intParam(String key, int defaultValue){
        int n = dataSource.getInt(key, defaultValue);
        return n;
    }

    private int getHP(){
        return intParam("hp", 1);
    }

    private int getPower(){
        return intParam("power", 1);
    }

    public int coinValue(){
        return intParam("coinValue", 0);
    }

    private int moveSpeed(){
        return intParam("moveSpeed", 10);
    }
    /**
     * The value is in milliseconds, and the builders divide it by 1000. For example the default
     * 1000 becomes an emitter interval of 1.0 seconds, and 750 becomes 0.75.
     */
    private int attack_interval(){
        return intParam("attackInterval", 1000);
    }
    /**
     * Used as the CloseTower radius. With the default 0, the check succeeds only when the actor's
     * x is exactly 400, because any non-zero distance is greater than 0.
     */
    private int attack_radius(){
        return intParam("attackR", 0);
    }
    private int bullet_speed(){
        return intParam("bulletSpeed", 220);
    }
    /**
     * emitOffx and emitOffy are offsets in the emit attachment's local space. prepare_shoot scales
     * and rotates them by the attachment and then maps them through the slot's bone.
     */
    private int emitOffx(){
        return intParam("emitOffx", 0);
    }
    private int emitOffy(){
        return intParam("emitOffy", 0);
    }
    EnemyBehavior setDrawBack(boolean draw_back) {
        this.draw_back = draw_back;
        return this;
    }
    PlaygroundTower getPg(){
        // This assumes the actor sits two levels below a PlaygroundTower. If the grandparent is a
        // different type the cast throws, and if the actor has no parent the chained getParent
        // call throws a NullPointerException.
        return (PlaygroundTower) getActor().getParent().getParent();
    }
    public Health getHealth() {
        return health;
    }
    @Override
    public void update(float dt) {
        if(root!=null){
            root.behave(dt);
        }
    }

    public void setRoot(BehaviorComponent root) {
        this.root = root;
    }
    /**
     * Receives the values 1 and 2 that the handler from registerDie forwards. Every value falls
     * through to default, so nothing changes here.
     */
    void handleEvent(int value, Object object){
        switch (value){
            default:
                break;
        }
    }
    /**
     * Hit reaction, in this order: the hit animation (when the Spine data names one), a blood
     * effect, an optional hurt effect at the bullet, and the push-back. When the push-back reports
     * true and the root can be cancelled, the whole tree is cancelled; CloseTower nodes, for
     * example, reset their first-arrival flag.
     */
    void on_hit2(ComponentActor bullet){
        ComponentActor actor = getActor();
        if(actor!=null){
            SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
            Skeleton skeleton = skeletonComponent.getSkeleton();
            AnimationState state = skeletonComponent.getAnimationState();
            SpineData spineData = getSpineData();
            String hit = spineData.s("hited");
            if(hit!=null){
                // Slots are reset to the setup pose before the hit animation starts, so that
                // attachments or colours keyed by the animation being cut off do not carry over.
                skeleton.setSlotsToSetupPose();
                state.setAnimation(0, spineData.s("hited"), false);
            }
            show_blood(actor, skeletonComponent);
            play_hurt_animation(bullet);
            // draw_back returns true whenever drawBack is non-zero, even if a slowed actor was not
            // moved, so the tree is still cancelled in that case.
            boolean back = draw_back(actor);
            if(back && root instanceof Cancelable){
                ((Cancelable) root).cancel();
            }
        }
    }
    /**
     * Chooses the id handed to S.play: 17 for infantry-like types, 18 for tank and aircraft, 2 for
     * the bomber. An enemy whose type was never set (0) matches no case.
     */
    void play_hit_sound(){
        switch (enemy_type_id){
            case ENEMY_TYPE__ASSAULT:
            case ENEMY_TYPE__PARACHUTE:
            case ENEMY_TYPE__GIANT:
                S.play(17);
                break;
            case ENEMY_TYPE__TANK:
            case ENEMY_TYPE__AIRCRAFT:
                S.play(18);
                break;
            case ENEMY_TYPE__BOMBER:
                S.play(2);
        }
    }
    /**
     * Spawns a hurt effect only when a bullet is given and both "hurtAnimation" and "hurtName" are
     * set. Returns true only when an effect was added to the playground.
     */
    boolean play_hurt_animation(ComponentActor bullet){
        boolean res = false;
        if(bullet!=null){
            String hurtAnimation = dataSource.getString("hurtAnimation", null);
            if(hurtAnimation!=null){
                String hurtAnimationName = dataSource.getString("hurtName", null);
                if(hurtAnimationName!=null){
                    float x = bullet.getX();
                    float y = bullet.getY();
                    ComponentActor actor = getActor();
                    float rot = actor.getRotation();
                    // The effect is placed 20 units from the bullet along the enemy's rotation. At
                    // rotation 0 it moves +20 in x, and at rotation 90 it moves +20 in y. The
                    // effect itself takes the bullet's rotation, not the enemy's.
                    float d = 20;
                    x += MathUtils.cosDeg(rot) * d;
                    y += MathUtils.sinDeg(rot) * d;
                    Actor eff = EffectUtils.play(hurtAnimation, hurtAnimationName);
                    eff.setPosition(x, y);
                    eff.setRotation(bullet.getRotation());
                    getPg().addActor(eff);
                    res = true;
                }
            }
        }
        return res;
    }
    /**
     * Pushes the actor away from x = 400 by "drawBack" units. With back = 30, an actor at 500
     * moves to 530 and one at 300 moves to 270. An actor exactly at 400 counts as left and moves
     * to 370.
     */
    boolean draw_back(ComponentActor actor){
        boolean result = false;
        // check draw back
        int back = dataSource.getInt("drawBack", 0);
        if(back!=0){
            // only push the actor back while it is not slowed down
            if(actor.getTimeScale()>0.5f) {
                float x = actor.getX();
                if (x > 400) {
                    x += back;
                } else {
                    x -= back;
                }
                actor.setX(x);
            }
            result = true;
        }
        return result;
    }
    /**
     * Adds a one-shot blood Spine actor to the enemy's parent. The blood follows the enemy while
     * its animation plays and removes itself when the animation completes. "bloodShow" defaults to
     * 1 (on), and a value of 0 skips the effect and returns false.
     */
    boolean show_blood(ComponentActor actor, SkeletonComponent skeletonComponent){
        int show = dataSource.getInt("bloodShow", 1);
        if(show==0)
            return false;
        // show the blood effect
        int ox = dataSource.getInt("bloodOx", 0);
        int oy = dataSource.getInt("bloodOy", 0);
        Skeleton skeleton = skeletonComponent.getSkeleton();
        boolean flip = skeleton.getFlipX();
        // The horizontal offset is mirrored when the skeleton is flipped: a bloodOx of 10 becomes
        // -10, so the blood stays at the same side of the body.
        int off_x = flip? -ox: ox; // emulate world position
        int off_y = oy;
        // "bloodScale" is a percentage: the default 100 gives 1.0, and 150 gives 1.5.
        float scale = dataSource.getInt("bloodScale", 100)/100.0f;
        PlatformDC dc = PlatformDC.get();
        SpineData spineData = dc.csv().getSpineData("Ejianxue");
        SkeletonData skeletonData = SpineCharacter.getSkeletonDataBySpineData(spineData);
        SkeletonActor sa = new SkeletonActor(skeletonData){
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The position is recomputed on every draw from the enemy's current position, so
                // the blood keeps up with an enemy that is moving or being pushed back.
                float x = actor.getX() + off_x;
                float y = actor.getY() + off_y;
                setPosition(x, y);
                super.draw(batch, parentAlpha);
            }
        };
        sa.setScale(scale);
        sa.setPosition(actor.getX() + off_x, actor.getY() + off_y);
        // The blood skeleton faces the opposite way to the enemy skeleton.
        sa.getSkeleton().setFlipX(!flip);
        actor.getParent().addActor(sa);
        sa.getAnimationState().setAnimation(0, spineData.s("animation"), false);
        // The animation above is set without looping, so complete fires once at its end and the
        // actor removes itself from its parent.
        sa.getAnimationState().addListener(new AnimationState.AnimationStateAdapter(){
            @Override
            public void complete(int trackIndex, int loopCount) {
                sa.remove();
            }
        });
        return true;
    }
    /**
     * Starts the death animation named by die_key ("die", or "die1" to "die4" for parachutes). The
     * time scale is reset to 1 first, so a slowed enemy dies at normal speed, and slots are reset
     * before the animation is swapped. The complete listener then hands over to on_die_cleanup.
     */
    void on_die_start(String die_key){
        ComponentActor actor = getActor();
        if(actor!=null){
            actor.setTimeScale(1);
            SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
            AnimationState state = skeletonComponent.getAnimationState();
            SpineData spineData = getSpineData();
            Skeleton skeleton = skeletonComponent.getSkeleton();
            skeleton.setSlotsToSetupPose();
            state.setAnimation(0, spineData.s(die_key), false);
            // The listener is added to the whole state. It runs on the next completion, which
            // belongs to the die animation because that has just replaced track 0.
            state.addListener(new AnimationState.AnimationStateAdapter(){
                @Override
                public void complete(int trackIndex, int loopCount) {
                    on_die_cleanup();
                }
            });
            play_die_sound();
        }
    }
    /**
     * Only tank (51) and aircraft (13) have a death sound id. Every other type keeps -1 and the
     * sound call is skipped.
     */
    void play_die_sound(){
        int sound_id = -1;
        if(ENEMY_TYPE__TANK==enemy_type_id){
            sound_id = 51;
        }
        else if(ENEMY_TYPE__AIRCRAFT==enemy_type_id){
            sound_id = 13;
        }
        if(sound_id>0){
            S.play(sound_id);
        }
    }
    /**
     * The teardown is queued as an action, so it runs on the actor's next act and not inside the
     * Spine listener callback that triggered it. The order is: destroy the components, detach the
     * actor from its parent, then give it back to the Objects pool with putCA.
     */
    void on_die_cleanup(){
        final ComponentActor actor = getActor();
        actor.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                actor.destroy();
                actor.remove();
                Objects.putCA(actor);
            }
        }));
    }
    // handle event
    public void registerDie(){
        // The handler reacts only to events sent from 3 with a value of 1 or 2, which is what
        // buildSimulate sends. It returns true to mark those as handled, and false for everything
        // else so other handlers can take them.
        getActor().registerEventHandler(new EventHandler() {
            @Override
            public boolean invoke(short from, int value, Object object) {
                boolean result = false;
                if(from==3){
                    switch (value) {
                        case 1:
                        case 2:
                            handleEvent(value, object);
                            result = true;
                            break;
                    }
                }
                return result;
            }

            @Override
            public int priority() {
                return 0;
            }
        });
    }
    /**
     * Takes the RENDER subsystem component and casts it. The cast throws if the render component
     * is not a SkeletonComponent.
     */
    static SkeletonComponent tosc(ComponentActor actor){
        return (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
    }
    static AnimationState toAs(SkeletonComponent skeletonComponent){
        return skeletonComponent.getAnimationState();
    }
    static AnimationState toAs(EnemyBehavior e){
        return tosc(e.getActor()).getAnimationState();
    }
    /**
     * The node returns Running until simulator.take() is true. On that tick it sends event (3,
     * message) to the enemy's actor and returns Success. clear = true starts the simulator's
     * elapsed time at 0, and clear = false starts it at 1.
     */
    static BehaviorComponent buildSimulate(final EnemyBehavior e, float interval, final int message, boolean clear){
        final EmitterSimulator2 simulator = new EmitterSimulator2(interval);
        simulator.setEnabled(true);
        simulator.setElapsed(clear? 0: 1);
        BehaviorComponent res = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode code;
                simulator.update(dt);
                if(simulator.take()){
                    e.getActor().event((short) 3, message, null);
                    code = ReturnCode.Success;
                }
                else{
                    code = ReturnCode.Running;
                }
                return code;
            }
        };
        return res;
    }
    /**
     * Returns Failure while health is alive. Once dead it returns Success on every tick. The
     * counter cc ensures on_die_start("die") runs only on the first dead tick and not again each
     * frame after that.
     */
    BehaviorComponent buildDie(){
        return new BehaviorComponent() {
            int cc = 0;
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode code;
                if(health.isAlive()){
                    code = ReturnCode.Failure;
                }
                else {
                    if(cc==0) {
                        on_die_start("die");
                        cc++;
                    }
                    code = ReturnCode.Success;
                }
                return code;
            }
        };
    }

    /**
     * Success when the actor's x is within radius of the target x, otherwise Failure. With x = 400
     * and radius = 120, an actor at 530 (dx = 130) fails and one at 510 (dx = 110) succeeds.
     * onFirstClose runs once per arrival, until cancel clears cc.
     */
    static class CloseTower extends BehaviorComponentAdapter{
        int x, radius;
        EnemyBehavior e;
        int cc = 0;
        public CloseTower(EnemyBehavior e, int x, int radius) {
            this.e = e;
            this.x = x;
            this.radius = radius;
        }
        /**
         * Runs on the first tick inside the radius. It does nothing by default, and subclasses
         * override it to change animation on arrival.
         */
        protected void onFirstClose(){

        }
        @Override
        public ReturnCode behave(float dt) {
            ReturnCode code;
            ComponentActor actor = e.getActor();
            float dx = actor.getX()-x;
            if(Math.abs(dx)>radius){
                code = ReturnCode.Failure;
            }
            else{
                if(cc==0){
                    cc++;
                    onFirstClose();
                }
                code = ReturnCode.Success;
            }
            return code;
        }
        @Override
        public void cancel() {
            cc = 0;
        }
    }

    /**
     * Leaf node that advances its emitter by dt each tick. When take() is true it calls invoke and
     * returns ok (Success unless changed). Otherwise it returns failed, which defaults to Running
     * so the node keeps the tree waiting between shots.
     */
    static class Emit implements BehaviorComponent{
        EmitterSimulator2 simulator2;
        ReturnCode failed = ReturnCode.Running;
        ReturnCode ok = ReturnCode.Success;
        public Emit(EmitterSimulator2 simulator2) {
            this.simulator2 = simulator2;
        }

        public ReturnCode getFailed() {
            return failed;
        }

        public void setFailed(ReturnCode failed) {
            this.failed = failed;
        }

        public ReturnCode getOk() {
            return ok;
        }

        public void setOk(ReturnCode ok) {
            this.ok = ok;
        }

        public void invoke(){

        }
        @Override
        public ReturnCode behave(float dt) {
            simulator2.update(dt);
            if(simulator2.take()){
                invoke();
                return ok;
            }
            return failed;
        }
    }
    /**
     * Tank tree: the death check, then idling once the enemy has won, then a sequence. The
     * sequence moves toward x = 400 until within attackR, switching to idle on arrival, and then
     * repeats a shoot every attackInterval. Bullets are spawned by the hook on the shoot
     * animation, not by the emitter itself.
     */
    public BehaviorComponent buildTank(final EnemyBehavior e){
        enemy_type_id = ENEMY_TYPE__TANK;
        ComponentActor actor = e.getActor();
        Skeleton skeleton = e.getSkeleton(actor);
        final AnimationState state = toAs(e);
        final SpineData spineData = getSpineData();
        String name_move = spineData.s("move"); // get name of move animation
        BehaviorComponent die = buildDie();
        BehaviorComponent dest = new CloseTower(e, 400, attack_radius()){
            @Override
            protected void onFirstClose() {
                state.setAnimation(0, spineData.s("idle"), true);
            }
        };
        int speed = moveSpeed();
        // Direction is chosen once, from where the tank starts. Starting at x = 600 with moveSpeed
        // 10 gives velocity -10 and a flipped skeleton; starting at or left of 400 gives +10.
        if(actor.getX()>400){
            speed = -speed;
            skeleton.setFlipX(true);
        }
        BehaviorComponent move = new MoveBehavior(actor).setVelocity(speed, 0);

        // The emitter starts with a whole interval already counted as elapsed, while the parachute
        // emitters further down do not set this.
        float interval = attack_interval()/1000f;
        BehaviorComponent simulate
                = new Emit(new EmitterSimulator2(interval)
                .setEnabled(true)
                .setElapsed(interval)){
            @Override
            public void invoke() {
                // Plays shoot once and queues looping idle with no delay after it, so the tank
                // goes back to idle between shots.
                state.setAnimation(0, spineData.s("shoot"), false);
                state.addAnimation(0, spineData.s("idle"), true, 0);
            }
        };

        BehaviorComponent sel1 = new MonitorSelector(dest, move);
        BehaviorComponent rep = new Repeat(simulate, -1);
        BehaviorComponent seq = new SequenceRepeat(sel1, rep);

        // Returns Failure until the playground reports isEnemyWin(). After that it returns
        // Success, and on its first such tick switches to looping idle. cancel clears the flag so
        // the switch can happen again.
        BehaviorComponent win_idle = new BehaviorComponentAdapter() {
            int cc = 0;
            @Override
            public ReturnCode behave(float dt) {
                PlaygroundTower pg = getPg();
                ReturnCode code;
                if(!pg.isEnemyWin()){
                    code = ReturnCode.Failure;
                }
                else{
                    if(cc==0){
                        cc++;
                        state.setAnimation(0, spineData.s("idle"), true);
                    }
                    code = ReturnCode.Success;
                }
                return code;
            }

            @Override
            public void cancel() {
                cc = 0;
            }
        };
        BehaviorComponent monitor;
        monitor = new MonitorSelector(die, win_idle, seq);
        // misc:   attack, win_idle, move
        state.setAnimation(0, spineData.s("move"), true);
        // shoot with animation
        state.getHook().register(new MyUevent(spineData.s("shoot"), 0.5f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                shoot_tank();
                return false;
            }
        });
        // Ties sound id 53 to the move animation. Start takes a new tag and plays it, each
        // completed loop of a looping move plays it again on the same tag, and end stops that tag.
        state.addListener(new AnimationState.AnimationStateAdapter(){
            @Override
            public void start(int trackIndex) {
                AnimationState.TrackEntry te = state.getCurrent(trackIndex);
                if(te.getAnimation().getName().equals(name_move)){
                    // Post-increment: the first tank to start moving gets tag 1 and the shared
                    // counter moves on to 2. A second tank therefore gets a different tag, and
                    // stopping one tank's move sound leaves the other's running.
                    soundChannelTag = soundTag++;
                    S.play(53, soundChannelTag, false);
                }
            }

            @Override
            public void complete(int trackIndex, int loopCount) {
                AnimationState.TrackEntry te = state.getCurrent(trackIndex);
                Animation animation = te.getAnimation();
                if(animation.getName().equals(name_move) && te.getLoop()){
                    S.play(53, soundChannelTag, false);
                }
            }

            @Override
            public void end(int trackIndex) {
                AnimationState.TrackEntry te = state.getCurrent(trackIndex);
                if(te.getAnimation().getName().equals(name_move)){
                    S.stopByTag(soundChannelTag);
                }
            }
        });
        return monitor;
    }

    /**
     * Bomber tree: move toward x = 400 until within attackR, then explode once. The bomb node
     * drains health, hurts the player and removes the bomber from the playground's enemy
     * bookkeeping, all in one tick, and returns Success.
     */
    BehaviorComponent buildBomber(final EnemyBehavior e){
        enemy_type_id = ENEMY_TYPE__BOMBER;
        final ComponentActor actor = e.getActor();
        Skeleton skeleton = e.getSkeleton(actor);
        final AnimationState state = toAs(e);
        final SpineData spineData = getSpineData();
        BehaviorComponent die = buildDie();

        BehaviorComponent dest = new CloseTower(e, 400, attack_radius()){
            @Override
            protected void onFirstClose() {
                super.onFirstClose();
            }
        };
        int speed = moveSpeed();
        if(actor.getX()>400){
            speed = -speed;
            skeleton.setFlipX(true);
        }
        BehaviorComponent move = new MoveBehavior(actor).setVelocity(speed, 0);
        BehaviorComponent bomb = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                state.setAnimation(0, spineData.s("attack"), false);
                // remove it
                health.addHP(-health.getMax());
                invoke_bomb();
                S.play(2);
                PlaygroundTower pg = getPg();
                // The actor is handed to the collector and removed from the enemy container, and
                // the enemy count is updated, all in this tick. The actor itself is still torn
                // down later through the death animation's on_die_cleanup.
                pg.collector.collect(pg, actor);
                pg.removeEnemyFromContainer(actor);
                pg.updateEnemyNumber();
                return ReturnCode.Success;
            }
        };

        BehaviorComponent sel1 = new MonitorSelector(dest, move);
        BehaviorComponent seq = new SequenceRepeat(sel1, bomb);
        BehaviorComponent life = new MonitorSelector(die, seq);

        // misc:   attack, move
        state.setAnimation(0, spineData.s("move"), true);

        return life;
    }
    /**
     * The player loses getPower() points ("power", default 1) without any bullet being spawned.
     */
    void invoke_bomb(){
        PlaygroundTower pg = getPg();
        pg.on_player_hurt(getPower());
    }
    /**
     * The same tree as the assault enemy, but the hook on the attack animation uses 0.3f instead
     * of 0.6f. In both cases the hook calls attack_callback, which damages the player directly.
     */
    BehaviorComponent buildGiant(EnemyBehavior e){
        enemy_type_id = ENEMY_TYPE__GIANT;
        AnimationState state = toAs(e);
        final SpineData spineData = getSpineData();
        state.getHook().register(new MyUevent(spineData.s("attack"), 0.3f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                attack_callback();
                return false;
            }
        });
        return buildAssault_(e);
    }
    BehaviorComponent buildAssault(EnemyBehavior e){
        enemy_type_id = ENEMY_TYPE__ASSAULT;
        AnimationState state = toAs(e);
        final SpineData spineData = getSpineData();
        state.getHook().register(new MyUevent(spineData.s("attack"), 0.6f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                attack_callback();
                return false;
            }
        });
        return buildAssault_(e);
    }
    /**
     * Shared melee tree for assault and giant: the death check, then a sequence that walks toward
     * x = 400 until within attackR and then repeats attack followed by idle every attackInterval.
     * Damage comes from the hook registered by the caller.
     */
    BehaviorComponent buildAssault_(final EnemyBehavior e){
        ComponentActor actor = e.getActor();
        Skeleton skeleton = e.getSkeleton(actor);
        final AnimationState state = toAs(e);
        final SpineData spineData = getSpineData();
        BehaviorComponent die = buildDie();

        BehaviorComponent dest = new CloseTower(e, 400, attack_radius());
        int speed = moveSpeed();
        if(actor.getX()>400){
            speed = -speed;
            skeleton.setFlipX(true);
        }
        BehaviorComponent move = new MoveBehavior(actor).setVelocity(speed, 0);

        float interval = attack_interval()/1000f;
        BehaviorComponent simulate
                = new Emit(new EmitterSimulator2(interval)
                .setEnabled(true)
                .setElapsed(interval)){
            @Override
            public void invoke() {
                state.setAnimation(0, spineData.s("attack"), false);
                state.addAnimation(0, spineData.s("idle"), true, 0);
            }
        };

        BehaviorComponent sel1 = new MonitorSelector(dest, move);
        BehaviorComponent rep = new Repeat(simulate, -1);
        BehaviorComponent seq0 = new SequenceRepeat(sel1, rep);
        BehaviorComponent life = new MonitorSelector(die, seq0);

        // misc:   attack, idle, move
        state.setAnimation(0, spineData.s("move"), true);
        return life;
    }
    /**
     * Node that sets the skeleton's flip to flipX and returns rc on every tick. The aircraft
     * sequences use it to face the right way at the start of each pass.
     */
    static BehaviorComponent buildFlipX(final Skeleton skeleton, final boolean flipX, final ReturnCode rc){
        return new BehaviorComponent(){
            @Override
            public ReturnCode behave(float dt) {
                skeleton.setFlipX(flipX);
                return rc;
            }
        };
    }
    /**
     * True only when the aircraft is less than 70 units from x = 400 and a 10% roll succeeds. At x
     * = 350 (distance 50) each tick passes with probability 0.1; at x = 480 (distance 80) it never
     * passes.
     */
    boolean shouldDropMissile(EnemyBehavior aircraft){
        boolean ok = false;
        ComponentActor a = aircraft.getActor();
        if(a!=null){
            if(Math.abs(a.getX() - 400)<70){
                ok = true;
            }
            else{
                ok = false;
            }
            if(ok && MathUtils.randomBoolean(0.1f)){
                ok = true;
            }
            else{
                ok = false;
            }
        }
        return ok;
    }
    /**
     * Aircraft tree with two passes, one moving right and one moving left. Each pass first sets
     * the facing, then combines the drop check with the move. info.left chooses which pass comes
     * first, and info.x0 and info.y0 set the spawn position.
     */
    BehaviorComponent buildAircraft(final EnemyBehavior e, BirthInfo info){
        enemy_type_id = ENEMY_TYPE__AIRCRAFT;
        ComponentActor actor = e.getActor();
        Skeleton skeleton = e.getSkeleton(actor);
        final AnimationState state = toAs(e);
        final SpineData spineData = getSpineData();
        int speed = moveSpeed();
        float interval = attack_interval()/1000f;
        BehaviorComponent die = buildDie();
        BehaviorComponent isDropToR = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode code;
                // The same isDropToR node is shared by both passes. aircraft_fire always launches
                // its bullet with a negative x velocity, whichever way the plane faces.
                boolean ok = shouldDropMissile(e);
                if(!ok){
                    code = ReturnCode.Failure;
                }
                else{
                    aircraft_fire();
                    code = ReturnCode.Success;
                }
                return code;
            }
        };

        BehaviorComponent moveToR = new MoveBehavior(e.getActor()).setVelocity(speed, 0);
        BehaviorComponent ms1 = new MonitorSelector(isDropToR, moveToR);
        BehaviorComponent seq1 = new SequenceRepeat(buildFlipX(skeleton, false, ReturnCode.Success)
                , ms1, moveToR);
        BehaviorComponent timer1 = new Timer(seq1, interval);

        BehaviorComponent moveToL = new MoveBehavior(e.getActor()).setVelocity(-speed, 0);
        BehaviorComponent ms2 = new MonitorSelector(isDropToR, moveToL);
        BehaviorComponent seq2 = new SequenceRepeat(buildFlipX(skeleton, true, ReturnCode.Success)
                , ms2, moveToL);
        BehaviorComponent timer2 = new Timer(seq2, interval);


        BehaviorComponent life;
        if(info.left){
            life = new SequenceRepeat(timer1, timer2);
        }
        else{
            life = new SequenceRepeat(timer2, timer1);
        }
        actor.setPosition(info.x0, info.y0);
        // misc:   move
        state.setAnimation(0, spineData.s("move"), true);
        return new MonitorSelector(die, life);
    }
    /**
     * Node that inverts the skeleton's flip on every tick it runs and returns rc.
     */
    BehaviorComponent toggleFlipX(final Skeleton skeleton, final ReturnCode rc){
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeleton.setFlipX(!skeleton.getFlipX());
                return rc;
            }
        };
    }
    /**
     * Returns Success and fires a bullet along the facing direction when the plane is within 240
     * units of x = 400 (x from 160 to 640) and a 10% roll succeeds; otherwise it returns Failure.
     */
    BehaviorComponent aircraft_poll_fire(EnemyBehavior e, final Skeleton skeleton){
        final ComponentActor actor = e.getActor();
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                boolean ok;
                final float L_fire = 240;
                if(Math.abs(actor.getX() - 400) <= L_fire && MathUtils.randomBoolean(0.10f)){
                    ok = true;
                }
                else{
                    ok = false;
                }
                ReturnCode code;
                if(ok){
                    aircraft_fire2(skeleton);
                    code = ReturnCode.Success;
                }
                else{
                    code = ReturnCode.Failure;
                }
                return code;
            }
        };
    }
    /**
     * Aircraft that flies back and forth between the edges of the 0..800 range. Each leg ends when
     * boardL or boardR succeeds, and each of those sets the facing for the next leg. Poll-fire
     * runs with the movement on every leg.
     */
    BehaviorComponent buildAircraft2(final EnemyBehavior e){
        enemy_type_id = ENEMY_TYPE__AIRCRAFT;
        final ComponentActor actor = e.getActor();
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        final Skeleton skeleton = skeletonComponent.getSkeleton();
        final AnimationState state = skeletonComponent.getAnimationState();
        SpineData spineData = getSpineData();

        final int speed = moveSpeed();

        BehaviorComponent die = buildDie();

        BehaviorComponent poll_fire = aircraft_poll_fire(e, skeleton);

        BehaviorComponent moveToR = new MoveBehavior(actor).setVelocity(speed, 0);
        BehaviorComponent moveToL = new MoveBehavior(actor).setVelocity(-speed, 0);
        // The width is the hit width scaled by the actor's scale. A hit_width of 100 at scale 0.8
        // gives W = 80, so Lx = 40 and Rx = 760, which keeps the whole plane inside the 0..800
        // range.
        float W = e.getCharacterData().hit_width * actor.getScaleX();
        final float Rx = 800 - W/2;
        final float Lx = W/2;
        BehaviorComponent boardL = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                boolean ok = actor.getX() <= Lx;
                if(ok){
                    skeleton.setFlipX(false);
                }
                return ok? ReturnCode.Success: ReturnCode.Failure;
            }
        };
        BehaviorComponent boardR = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                boolean ok = actor.getX() >= Rx;
                if(ok){
                    skeleton.setFlipX(true);
                }
                return ok? ReturnCode.Success: ReturnCode.Failure;
            }
        };

        // m1 flies left and m2 flies right. In each, poll_fire is paired with the move and the
        // same move node follows in the sequence.
        BehaviorComponent m1 = new SequenceRepeat(new MonitorSelector(poll_fire, moveToL), moveToL);
        BehaviorComponent m2 = new SequenceRepeat(new MonitorSelector(poll_fire, moveToR), moveToR);

        BehaviorComponent seq;
        // A plane starting right of 400 faces left and flies left first. Each leg is followed by a
        // node that calls cancel on that leg's monitor and returns Success before the other leg
        // begins.
        if(actor.getX()>400){
            skeleton.setFlipX(true);
            final MonitorSelector ms1 = new MonitorSelector(boardL, m1);
            final MonitorSelector ms2 = new MonitorSelector(boardR, m2);
            seq = new SequenceRepeat(ms1, new BehaviorComponent() {
                @Override
                public ReturnCode behave(float dt) {
                    ms1.cancel();
                    return ReturnCode.Success;
                }
            }, ms2, new BehaviorComponent() {
                @Override
                public ReturnCode behave(float dt) {
                    ms2.cancel();
                    return ReturnCode.Success;
                }
            });
        }
        else{
            // A plane starting at or left of 400 faces right and begins with the rightward leg;
            // the cancel nodes keep the same order as in the other branch.
            skeleton.setFlipX(false);
            final MonitorSelector ms1 = new MonitorSelector(boardL, m1);
            final MonitorSelector ms2 = new MonitorSelector(boardR, m2);
            seq = new SequenceRepeat(ms2, new BehaviorComponent() {
                @Override
                public ReturnCode behave(float dt) {
                    ms2.cancel();
                    return ReturnCode.Success;
                }
            }, ms1, new BehaviorComponent() {
                @Override
                public ReturnCode behave(float dt) {
                    ms1.cancel();
                    return ReturnCode.Success;
                }
            });
        }

        // misc:   move
        state.setAnimation(0, spineData.s("move"), true);
        // A MyUevent is registered on the move animation with 0. Its invoke passes id 14 to
        // S.play.
        state.getHook().register(new MyUevent(spineData.s("move"), 0, null) {
            @Override
            public boolean invoke(int i, Object o) {
                S.play(14);
                return false;
            }
        });
        state.setTimeScale(1.0397052f);
        return new MonitorSelector(die, seq);
    }
    /**
     * Applies only to an actor named "para" whose "parachute" part still has a shield. It removes
     * the shield and switches to the shieldless loop: fall2 while flying, move2 on the ground.
     * Returns true only when a shield was removed, and false otherwise.
     */
    boolean test_shield(){
        boolean result = true;
        ComponentActor actor = getActor();
        String name = actor.getName();
        if(name!=null && name.equals("para")){
            ParachuteComponent parachuteComponent = (ParachuteComponent) actor.getPartComponentByTag("parachute");
            if(parachuteComponent!=null && parachuteComponent.has_shield()){
                // now destroy the shield
                parachuteComponent.destroy_shield();
                // now change the animation to get the new animation
                SpineData spineData = getSpineData();
                SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
                AnimationState state = skeletonComponent.getAnimationState();
                Skeleton skeleton = skeletonComponent.getSkeleton();
                if(parachuteComponent.is_flying()){
                    state.setAnimation(0, spineData.s("fall2"), true);
                }
                else{
                    state.setAnimation(0, spineData.s("move2"), true);
                }
                skeleton.setSlotsToSetupPose();
            }
            else{
                result = false;
            }
        }
        else{
            result = false;
        }
        return result;
    }
    /**
     * Parachute enemy with a ParachuteComponent tagged "parachute", the tag test_shield looks up.
     * The enemy falls at moveSpeed while shooting until it reaches y 100 or below, then shoots
     * from the ground. Each animation is chosen from the current shield state: shield →
     * fall1/idle1/shootair1/shootground1, no shield → the "2" variants.
     */
    BehaviorComponent buildParachute2(BirthInfo info){
        ComponentActor actor = getActor();
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        AnimationState state = skeletonComponent.getAnimationState();
        Skeleton skeleton = skeletonComponent.getSkeleton();
        SpineData spineData = getSpineData();

        final ParachuteComponent parachuteComponent = new ParachuteComponent();
        parachuteComponent.setTag("parachute");
        actor.addComponent(parachuteComponent);

        actor.setPosition(info.x0, info.y0);

        // The animation names are looked up once here and captured by the nodes below.
        final String fall1 = spineData.s("fall1");
        final String fall2 = spineData.s("fall2");
        final String idle1 = spineData.s("idle1");
        final String idle2 = spineData.s("idle2");
        final String shoot1 = spineData.s("shootair1");
        final String shoot2 = spineData.s("shootair2");
        final String shoot3 = spineData.s("shootground1");
        final String shoot4 = spineData.s("shootground2");

        // The death key depends on shield and position at the moment of death: shield while flying
        // gives die1, shield on the ground die3, no shield while flying die2, no shield on the
        // ground die4.
        BehaviorComponent die = new BehaviorComponent() {
            int cc = 0;
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode code;
                if(health.isAlive()){
                    code = ReturnCode.Failure;
                }
                else {
                    if(cc==0) {
                        String s;
                        if(parachuteComponent.has_shield()){
                            s = parachuteComponent.is_flying()? "die1": "die3";
                        }
                        else{
                            s = parachuteComponent.is_flying()? "die2": "die4";
                        }
                        on_die_start(s);
                        cc++;
                    }
                    code = ReturnCode.Success;
                }
                return code;
            }
        };

        // Landing check: Failure while y is above 100. On the first tick at 100 or below it
        // switches to the idle variant that matches the shield, and then returns Success from then
        // on.
        BehaviorComponent dest = new BehaviorComponent() {
            int cc = 0;
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode code;
                if(actor.getY() > 100){
                    code = ReturnCode.Failure;
                }
                else{
                    if(cc==0){
                        cc++;
                        String s;
                        if(parachuteComponent.has_shield()){
                            s = idle1;
                        }
                        else{
                            s = idle2;
                        }
                        state.setAnimation(0, s, true);
                    }
                    code = ReturnCode.Success;
                }
                return code;
            }
        };

        if(actor.getX() > 400){
            skeleton.setFlipX(true);
        }
        // Moves straight down at moveSpeed; with the default of 10 the velocity is (0, -10).
        BehaviorComponent move = new MoveBehavior(actor).setVelocity(0, -moveSpeed());

        float interval = attack_interval()/1000f;

        // The air and ground shooting each get their own emitter, so their timers run separately;
        // e2 is reused only as a variable.
        EmitterSimulator2 e2 = new EmitterSimulator2(interval).setEnabled(true);
        BehaviorComponent simulator = new Emit(e2) {
            @Override
            public void invoke() {
                String name_shoot;
                if(parachuteComponent.has_shield()){
                    name_shoot = shoot1;
                }
                else{
                    name_shoot = shoot2;
                }
                String s;
                if(parachuteComponent.has_shield()){
                    s = fall1;
                }
                else{
                    s = fall2;
                }
                state.setAnimation(0, name_shoot, false);
                state.addAnimation(0, s, true, 0);
            }
        };

        e2 = new EmitterSimulator2(interval).setEnabled(true);
        BehaviorComponent groundShoot = new Emit(e2) {
            @Override
            public void invoke() {
                String name_shoot;
                if(parachuteComponent.has_shield()){
                    name_shoot = shoot3;
                }
                else{
                    name_shoot = shoot4;
                }
                String s;
                if(parachuteComponent.has_shield()){
                    s = idle1;
                }
                else{
                    s = idle2;
                }
                state.setAnimation(0, name_shoot, false);
                state.addAnimation(0, s, true, 0);
            }
        };

        BehaviorComponent win_idle = new BehaviorComponent() {
            int cc = 0;
            @Override
            public ReturnCode behave(float dt) {
                PlaygroundTower pg = getPg();
                ReturnCode code;
                if(!pg.isEnemyWin()){
                    code = ReturnCode.Failure;
                }
                else{
                    if(cc==0){
                        cc++;
                        do_parachute_win_idle();
                    }
                    code = ReturnCode.Success;
                }
                return code;
            }
        };

        // The landing check is paired with the fall and air shooting node. Once landed, the
        // sequence moves on to a repeat that prefers win_idle over ground shooting.
        BehaviorComponent sel1 = new MonitorSelector(dest, new ParallelSelector1(move, simulator));
        BehaviorComponent seq = new SequenceRepeat(sel1
                , new Repeat(new MonitorSelector(win_idle, groundShoot), -1));
        BehaviorComponent root = new MonitorSelector(die, seq);
        // misc:   fall1, shoot1,2,3,4
        state.setAnimation(0, fall1, true);
        // All four shoot animations get a MyUevent with 0.5f that calls shoot_parachute, so a
        // bullet is fired whichever shield or ground variant is playing.
        state.getHook().register(new MyUevent(shoot1, 0.5f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                shoot_parachute();
                return false;
            }
        });
        state.getHook().register(new MyUevent(shoot2, 0.5f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                shoot_parachute();
                return false;
            }
        });
        state.getHook().register(new MyUevent(shoot3, 0.5f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                shoot_parachute();
                return false;
            }
        });
        state.getHook().register(new MyUevent(shoot4, 0.5f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                shoot_parachute();
                return false;
            }
        });
        return root;
    }

    /**
     * Older parachute tree without a ParachuteComponent. It uses fixed animation names: shoot1
     * then idle1 in the air, shoot2 then idle2 on the ground. Its death key is die1 above y 100
     * and die2 otherwise.
     */
    BehaviorComponent buildParachute(EnemyBehavior e){
        enemy_type_id = ENEMY_TYPE__PARACHUTE;
        final ComponentActor actor = e.getActor();
        final AnimationState state = toAs(e);
        final Skeleton skeleton = e.getSkeleton(actor);
        final SpineData spineData = e.getSpineData();
        BehaviorComponent die = new BehaviorComponent() {
            int cc = 0;
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode code;
                if(health.isAlive()){
                    code = ReturnCode.Failure;
                }
                else {
                    if(cc==0) {
                        String s = actor.getY()>100? "die1": "die2";
                        on_die_start(s);
                        cc++;
                    }
                    code = ReturnCode.Success;
                }
                return code;
            }
        };
        BehaviorComponent dest = new BehaviorComponent() {
            int cc = 0;
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode code;
                if(actor.getY() > 100){
                    code = ReturnCode.Failure;
                }
                else{
                    if(cc==0){
                        cc++;
                        state.setAnimation(0, spineData.s("idle2"), true);
                    }
                    code = ReturnCode.Success;
                }
                return code;
            }
        };

        // Facing is set once at spawn: an enemy right of 400 is flipped.
        if(actor.getX() > 400){
            skeleton.setFlipX(true);
        }
        BehaviorComponent move = new MoveBehavior(actor).setVelocity(0, -moveSpeed());

        float interval = attack_interval()/1000f;
        EmitterSimulator2 e2 = new EmitterSimulator2(interval).setEnabled(true);
        BehaviorComponent simulator = new Emit(e2) {
            @Override
            public void invoke() {
                state.setAnimation(0, spineData.s("shoot1"), false);
                state.addAnimation(0, spineData.s("idle1"), true, 0);
            }
        };

        e2 = new EmitterSimulator2(interval).setEnabled(true);
        BehaviorComponent groundShoot = new Emit(e2) {
            @Override
            public void invoke() {
                state.setAnimation(0, spineData.s("shoot2"), false);
                state.addAnimation(0, spineData.s("idle2"), true, 0);
            }
        };

        BehaviorComponent win_idle = new BehaviorComponent() {
            int cc = 0;
            @Override
            public ReturnCode behave(float dt) {
                PlaygroundTower pg = getPg();
                ReturnCode code;
                if(!pg.isEnemyWin()){
                    code = ReturnCode.Failure;
                }
                else{
                    if(cc==0){
                        cc++;
                        do_parachute_win_idle();
                    }
                    code = ReturnCode.Success;
                }
                return code;
            }
        };

        BehaviorComponent sel1 = new MonitorSelector(dest, new ParallelSelector1(move, simulator));
        BehaviorComponent seq = new SequenceRepeat(sel1
                , new Repeat(new MonitorSelector(win_idle, groundShoot), -1));
        BehaviorComponent root = new MonitorSelector(die, seq);
        // misc:   idle1, shoot1,2
        state.setAnimation(0, spineData.s("idle1"), true);
        state.getHook().register(new MyUevent(spineData.s("shoot1"), 0.5f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                shoot_parachute();
                return false;
            }
        });
        state.getHook().register(new MyUevent(spineData.s("shoot2"), 0.5f, null) {
            @Override
            public boolean invoke(int i, Object o) {
                shoot_parachute();
                return false;
            }
        });
        return root;
    }
    /**
     * Drops a bullet from the aircraft's own position. The bullet config comes from the character
     * data's "config" value, and the bullet flies left and down under gravity. With the default
     * speed of 220 it starts at vx -220 and vy -55, with ay -300.
     */
    void aircraft_fire(){
        ComponentActor parent = getActor();
        CharacterData characterData = getCharacterData();
        ComponentActor bullet = Objects.getCA();
        BulletConfig config = PlatformDC.get().csv().getBulletConfig(characterData.getString("config", null));
        buildBullet(bullet, config);
        float x = parent.getX();
        float y = parent.getY();
        bullet.setPosition(x, y);

        BulletBox box = Objects.getComponent(BulletBox.class);
        box.set(config);
        // The bullet box gets type 2 and the enemy's power, as do the boxes in aircraft_fire2 and
        // prepare_shoot.
        box.setType(2);
        box.setPower(getPower());
        bullet.addComponent(box);

        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        dc.vx = -bullet_speed();
        dc.vy = -bullet_speed()/4;
        dc.ax = 0;
        dc.ay = -300;
        bullet.addComponent(dc);

        // "scale" is a percentage, so 100 gives 1.0; the same value also sets the actor scale
        // inside buildBullet.
        float scale = dataSource.getInt("scale", 100)/100f;
        Helper.setBulletScale(bullet, box, scale);

        getPg().addBullet(bullet);

        S.play(13);
    }
    /**
     * Like aircraft_fire, but the bullet launches level (vy 0) along the facing direction: a
     * flipped skeleton gives -speed and an unflipped one +speed. Gravity is ay -300, and
     * time_scale is set to 1 on the component.
     */
    void aircraft_fire2(final Skeleton skeleton){
        ComponentActor parent = getActor();
        CharacterData characterData = getCharacterData();
        ComponentActor bullet = Objects.getCA();
        BulletConfig config = PlatformDC.get().csv().getBulletConfig(characterData.getString("config", null));
        buildBullet(bullet, config);
        float x = parent.getX();
        float y = parent.getY();
        bullet.setPosition(x, y);

        BulletBox box = Objects.getComponent(BulletBox.class);
        box.set(config);
        box.setType(2);
        box.setPower(getPower());
        bullet.addComponent(box);

        float scale = dataSource.getInt("scale", 100)/100f;
        Helper.setBulletScale(bullet, box, scale);

        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        int speed = bullet_speed();
        dc.vx = skeleton.getFlipX()? -speed: speed;
        dc.vy = 0;
        dc.ax = 0;
        dc.ay = -300;
        dc.time_scale = 1;
        bullet.addComponent(dc);

        getPg().addBullet(bullet);

        S.play(13);
    }
    /**
     * Fills a bullet actor with its visuals; when actor is null, a pooled actor is taken. Image
     * configs add an Image. Spine configs add a skeleton whose root bone follows the actor's
     * rotation on every update, and start a looping animation.
     */
    ComponentActor buildBullet(ComponentActor actor, final BulletConfig config){
        if(actor==null){
            actor = Objects.getCA();
        }
        BulletConfig.BulletType type = config.getResource_type();
        if(type==BulletConfig.BulletType.Image){
            String res = config.getResourceName();
            Image image = config.buildImage(res);
            actor.addComponent(image);
        }
        else if(type==BulletConfig.BulletType.Spine){
            String res = config.getResourceName();
            SkeletonComponent skeletonComponent = config.buildSkeleton(res);
            actor.addComponent(skeletonComponent);
            final ComponentActor bulletActor = actor;
            skeletonComponent.setHook(new SkeletonComponent.Hook() {
                @Override
                public void update(Skeleton skeleton) {
                    float rot = bulletActor.getRotation();
                    skeleton.getRootBone().setRotation(rot);
                }
            });
            Skeleton skeleton = getSkeletonComponent(bulletActor).getSkeleton();
            skeletonComponent.getSkeleton().setFlipX(skeleton.getFlipX());

            // The resource name is expected as "spineKey:animationKey": parts[0] selects the Spine
            // data and parts[1] the animation. A name without a colon makes parts[1] throw
            // ArrayIndexOutOfBoundsException.
            String[] parts = res.split(":");
            SpineData spineData = PlatformDC.get().csv().getSpineData(parts[0]);
            skeletonComponent.getAnimationState().setAnimation(0,
                    spineData.s(parts[1]), true);
        }
        actor.setScale(dataSource.getInt("scale", 100)/100f);
        return actor;
    }

    /**
     * Builds a bullet at the emit point, or returns null when there is no emit slot or the slot
     * has no attachment. The attachment is cast to RegionAttachment, so any other attachment type
     * throws. No velocity is set here; the callers add it.
     */
    ComponentActor prepare_shoot(){
        ComponentActor bullet = null;
        if(emitSlot!=null){
            ComponentActor parent = getActor();
            Slot slot = emitSlot;
            Skeleton skeleton = slot.getSkeleton();
            Bone bone = slot.getBone();
            // apply the actor scale to the root bone before computing world positions
            Bone root = skeleton.getRootBone();
            // The actor's scale is copied onto the root bone and world transforms are refreshed,
            // so the emit point is computed in the same scale as the drawn actor.
            root.setScale(parent.getScaleX(), parent.getScaleY());
            skeleton.updateWorldTransform();
            RegionAttachment ra = (RegionAttachment) slot.getAttachment();
            if(ra!=null){
                Vector2 v = dxy;
                // Example: offsets (10, 0), attachment scale 1 and attachment rotation 90 give (0,
                // 10) in bone space. That vector is then mapped to skeleton space and shifted by
                // the actor's position.
                v.set(emitOffx(), emitOffy()).scl(ra.getScaleX(), ra.getScaleY())
                        .rotate(ra.getRotation());
                bone.localToWorld(v).add(parent.getX(), parent.getY());
                float x = v.x;
                float y = v.y;
                BulletConfig config = PlatformDC.get().csv().getBulletConfig(
                        dataSource.getString("config", null));
                bullet = buildBullet(null, config);
                bullet.setPosition(x, y);
                BulletBox box = Objects.getComponent(BulletBox.class);
                box.set(config);
                box.setType(2);
                box.setPower(getPower());
                bullet.addComponent(box);
            }
        }
        return bullet;
    }

    /**
     * Fires at the player from the emit point. parachute_dynamic sets ay to -200 and it is
     * replaced here with -10, so the shot drops only slightly along its aimed line.
     */
    ComponentActor shoot_parachute(){
        ComponentActor bullet = prepare_shoot();
        if(bullet==null){
            return null;
        }
        else{
            DynamicComponent dc = parachute_dynamic(bullet_speed(), bullet.getX(), bullet.getY());
            dc.ay = -10;
            bullet.addComponent(dc);
            getPg().addBullet(bullet);
            S.play(31);
            return bullet;
        }
    }

    /**
     * Fires along the gun's current angle: the bone's world rotation plus the attachment's
     * rotation. When the skeleton is flipped the angle is mirrored with 180 - rot, so 30 degrees
     * becomes 150.
     */
    ComponentActor shoot_tank(){
        Slot slot = emitSlot;
        Skeleton skeleton = slot.getSkeleton();
        ComponentActor bullet = prepare_shoot();
        if(bullet==null){
            return null;
        }
        else{
            Bone bone = slot.getBone();
            // calculate the direction.
            float rot = bone.getWorldRotation() + ((RegionAttachment) slot.getAttachment()).getRotation();
            if(skeleton.getFlipX()){
                rot = 180 - rot;
            }
            int speed = bullet_speed();
            DynamicComponent dc = tank_dynamic(speed, rot, bullet.getX(), bullet.getY());
            // The random gravity from tank_dynamic (-600 to -400) is scaled to between -480 and
            // -320.
            dc.ay *= 0.8f;
            bullet.addComponent(dc);
            getPg().addBullet(bullet);
            S.play(52);
            return bullet;
        }
    }
    /**
     * Velocity is speed along rot in degrees: at 45 degrees and speed 220, vx ≈ 155.6 and vy ≈
     * 155.6. Gravity is a random whole number from -600 to -400.
     */
    DynamicComponent tank_dynamic(float speed, float rot, float x, float y){
        DynamicComponent d = Objects.getComponent(DynamicComponent.class);
        d.ax = 0;
        d.ay = MathUtils.random(-600, -400);
        d.vx = MathUtils.cosDeg(rot) * speed;
        d.vy = MathUtils.sinDeg(rot) * speed;
        return d;
    }
    /**
     * Aims at the player's position lowered by a random 40 to 80, or at the point (400, 250) when
     * the playground has no player. Example: dx = 300 and dy = -400 give the direction (0.6,
     * -0.8), so speed 220 becomes vx 132 and vy -176.
     */
    DynamicComponent parachute_dynamic(float speed, float x, float y){
        DynamicComponent d = Objects.getComponent(DynamicComponent.class);
        d.ax = 0; d.ay = -200;
        // find the player actor
        PlaygroundTower pg = getPg();
        ComponentActor player = pg.player;
        float dx, dy;
        if(player==null){
            dx = 400-x;
            dy = 250-y;
        }
        else{
            dx = player.getX()-x;
            dy = player.getY()-MathUtils.random(40, 80)-y;
        }
        // atan2 returns radians, so the radian cos and sin are used here and not the degree
        // versions used in tank_dynamic.
        float rot = (float) Math.atan2(dy, dx);
        d.vx = MathUtils.cos(rot) * speed;
        d.vy = MathUtils.sin(rot) * speed;
        return d;
    }
    /**
     * Switches to looping idle2. It always returns null, and both callers ignore the result.
     */
    BehaviorComponent do_parachute_win_idle(){
        SpineData spineData = getSpineData();
        AnimationState state = toAs(this);
        state.setAnimation(0, spineData.s("idle2"), true);
        return null;
    }

    /**
     * Melee damage for assault and giant: the player loses getPower() points at once, through the
     * animation hooks.
     */
    void attack_callback(){
        PlaygroundTower pg = getPg();
        pg.on_player_hurt(getPower());
    }

    /**
     * Spawn settings built fluently, for example new BirthInfo().dir(true).pos(x, y).
     * buildAircraft reads left and the position; buildParachute2 reads only the position.
     */
    public static class BirthInfo{
        boolean left;
        float x0, y0;
        BirthInfo dir(boolean left){
            this.left = left;
            return this;
        }
        BirthInfo pos(float x, float y){
            this.x0 = x;
            this.y0 = y;
            return this;
        }
    }

    /**
     * Passes a sound id to S.play for three named Spine events (58, 57 and 52). Events with any
     * other name are ignored.
     */
    static class AnimationListener extends AnimationState.AnimationStateAdapter{
        @Override
        public void event(int trackIndex, Event event) {
            String name = event.getData().getName();
            if(name.equals("sawTower")){
                S.play(58);
            }
            else if(name.equals("chopTower")){
                S.play(57);
            }
            else if(name.equals("tankShoot")){
                S.play(52);
            }
        }
    }
    /**
     * Counter shared by every enemy. Each tank move start takes the current value as its tag, so
     * tags stay distinct across tanks.
     */
    static int soundTag = 1;
}
