/*
 * Sets up an enemy actor from a data source and builds behaviour trees that move it, drive its
 * Spine animations, fire bullets and play its death. Call setup first, because it fills the data,
 * health and emit slot that every tree builder and firing method reads. A built tree is installed
 * with setRoot, and update ticks it once per frame. Each tree puts a death check ahead of its life
 * sequence in a MonitorSelector; the death animation's completion destroys the actor and returns
 * it to the pool. Shots come from Spine animation hooks registered on shoot animations, which
 * spawn a bullet at the emit slot and give it a velocity.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.Image;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.RandomTimer;
import net.misalix.behavior.tree.core.decorators.Timer;

public class EnemyBehavior extends CharacterBehavior {

    /**
     * Static counter shared by every instance. Each time a makeTank2 tank starts its move
     * animation, it takes the next value as its sound channel tag, so the engine loops of several
     * tanks can be stopped one by one.
     */
    static int soundTag = 1;
    /**
     * Behaviour tree root set through setRoot; update does nothing while it is null.
     */
    BehaviorComponent ai_root;
    BulletConfig bulletConfig;
    /**
     * Tag of this tank's current move sound, assigned when the move animation starts and used to
     * resume and stop that sound.
     */
    int soundChannelTag;
    AirEnemyData data;
    Health health;
    /**
     * CheckFlyUp succeeds once the actor's y is at or above this value.
     */
    public static final int ceilY = 375;
    /**
     * CheckFlyDown treats a y at or below this value as landed; the die-key choosers also compare
     * against it.
     */
    private static final int floorY = 110;
    /**
     * Scratch vector shared by all instances through adjustSkeleton and firePlayer; read its
     * result before any other call overwrites it.
     */
    private static final Vector2 v2_ = new Vector2();

    public EnemyBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        // Kept so setup and the tree builders can read more settings later.
        this.dataSource = dataSource;
    }

    private void init() {
        ComponentActor actor = init_character();
        actor.setTouchable(Touchable.disabled);
    }


    DataSource dataSource;
    /**
     * Reads the settings with defaults (hp 1, power 1, scale 100, moveSpeed 100, attackInterval
     * 1000 ms, bulletSpeed 100) into a new AirEnemyData, adds a pooled Health component, and
     * resolves the emit slot. A configured slot name that the skeleton lacks throws a
     * RuntimeException. The data field is assigned only at the end, so tree builders must run
     * after this returns. Returns this for chaining.
     */
    public EnemyBehavior setup(int glv) {
        init();
        getCharacterData();
        CSV_center csv = PlatformDC.get().csv();

        Helper.setCharacterScales(this,dataSource);

        // An empty string is passed to getBulletConfig when no config key is present.
        String config = dataSource.getString("config", "");

        bulletConfig = csv.getBulletConfig(config);
        ComponentActor actor = getActor();
        // This local shadows the field until the assignment at the end of the method.
        AirEnemyData data = new AirEnemyData();

        // set data resource
        data.hp = dataSource.getInt("hp",1);
        data.power = dataSource.getInt("power",1);
        // Percent value; prepare_shoot divides it by 100, so 150 gives a bullet scale of 1.5.
        data.scale = dataSource.getInt("scale",100);
        data.coin_value = dataSource.getInt("coinValue",1);
        data.move_speed = dataSource.getInt("moveSpeed",100);
        // Milliseconds; make3 and make_parachute divide by 1000, so 1000 gives one shot per
        // second.
        data.attack_interval = dataSource.getInt("attackInterval",1000);

        data.bullet_speed = dataSource.getInt("bulletSpeed",100);
        data.bullet_resource = dataSource.getString("bullet",null);

        data.emit_slot_name = dataSource.getString("emitSlot",null);
        // Offsets are read only when an emit slot is named; otherwise they keep AirEnemyData's
        // initial values.
        if(data.emit_slot_name!=null){
            data.emit_off_x = dataSource.getInt("emitOffx",0);
            data.emit_off_y = dataSource.getInt("emitOffy",0);
        }

        // set component
        health = Objects.getComponent(Health.class);
        health.init(data.hp);
        actor.addComponent(health);

        Skeleton skeleton = getSkeleton(actor);
        if(data.emit_slot_name!=null){
            emitSlot = skeleton.findSlot(data.emit_slot_name);
            // Fail at setup instead of later on the first shot.
            if(emitSlot==null) throw new RuntimeException("emit slot not found="+data.emit_slot_name);
        }

        this.data = data;

        return this;
    }
    /**
     * Re-resolves emitSlot from the stored slot name, skipping a null or empty name. Unlike setup
     * it does not throw: when the slot is missing, emitSlot becomes whatever findSlot returns.
     */
    private void setupEmitSlot(){
        String emit= data.emit_slot_name ;
        if(emit!=null && emit.length()!=0){
            ComponentActor actor = getActor();
            Skeleton skeleton = getSkeleton(actor);
            emitSlot = skeleton.findSlot(emit);
        }
    }

    /**
     * Walks from the actor's parent up one more level when the parent is a PolyGroup, then casts
     * to PlaygroundAir. Returns null when there is no actor or no parent. A different ancestor
     * type throws ClassCastException at the cast.
     */
    public PlaygroundAir getPg() {
        ComponentActor actor = getActor();
        Group pg = null;
        if(actor!=null){
            pg = actor.getParent();
            if(pg instanceof PolyGroup){pg = pg.getParent();}
            if(pg==null) pg = null;
            else pg = (PlaygroundAir) pg;
        }
        return (PlaygroundAir) pg;
    }
    public void setRoot(BehaviorComponent ai) {
        this.ai_root  = ai;
    }
    @Override
    public void update(float dt) {
        if(ai_root!=null){
            ai_root.behave(dt);
        }
    }

    public void startShooting() {
    }

    public void stopShooting() {

    }
    boolean isShooting(){
        return true;
    }
    /**
     * Null when the actor is not inside a playground.
     */
    ComponentActor getPlayer(){
        PlaygroundAir pg = getPg();
        return pg==null?null:pg.getPlayer() ;
    }

    public Health getHealth() {
        return health;
    }

    AirEnemyData getData() {
        return data;
    }


    /**
     * Slot that bullets come from; null when no emitSlot setting exists, and then adjustSkeleton,
     * firePlayer and prepare_shoot do nothing or return null.
     */
    Slot emitSlot;
    /**
     * Turns the emit slot's bone so its attachment points at the vertical centre of the player's
     * hit box. It takes the attachment origin in world space, gets the aim angle with atan2 in
     * degrees, mirrors it when flipped, then subtracts the parent's world rotation (when the bone
     * inherits rotation) and the attachment's own rotation. Example: player 100 right and 100 up
     * gives 45; with parent 10 and attachment 5 the bone is set to 30. A player with a HIT
     * component must be present.
     */
    public void adjustSkeleton() {
        if(emitSlot!=null){
            Skeleton skel = getSkeleton(getActor());
            Slot slot = emitSlot;
            RegionAttachment ra = (RegionAttachment) slot.getAttachment();
            // World transforms must be current before localToWorld reads the bone's matrix.
            skel.updateWorldTransform();
            float rot = ra.getRotation();
            float x = ra.getX();
            float y = ra.getY();
            Bone bone = emitSlot.getBone();
            Vector2 v2 = bone.localToWorld(v2_.set(x, y));
            // Adding the skeleton position brings the point into the coordinates the player's
            // position uses.
            x   = v2.x+skel.getX();
            y   = v2.y+skel.getY();

            ComponentActor pl  = getPlayer();
            HitBoxComponent box = (HitBoxComponent) pl.getComponent(Subsystem.HIT);
            // todo 根據flipX 更改 目標座標
            float dx = pl.getX()-x;
            // Aims at half the hit box height above the player's y, not at the feet.
            float dy = pl.getY()+box.height*0.5f-y;
            float destDeg = (float) (Math.atan2(dy,dx)*180/Math.PI);
            // Mirroring the angle matches the flipped skeleton, where local angles run the other
            // way.
            if(skel.getFlipX()){destDeg = 180 - destDeg;}

            Bone pBone = bone.getParent();
            if(bone.getData().getInheritRotation()){
                destDeg =  destDeg-pBone.getWorldRotation() -rot;
            }else{
                destDeg = destDeg - rot;
            }
            bone.setRotation(destDeg);
        }
    }
    /**
     * Returns null when the actor has no render component.
     */
    AnimationState getAnimationState(){
        ComponentActor actor = getActor();
        SkeletonComponent comp = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
        AnimationState as = comp==null?null:comp.getAnimationState();
        return as;
    }
    /**
     * Runs cleanup when any animation on the attached state completes; on_die_start adds its own
     * equivalent anonymous listener.
     */
    final AnimationState.AnimationStateListener asListener_Die = new AnimationState.AnimationStateAdapter() {
        @Override
        public void complete(int trackIndex, int loopCount) {
            on_die_cleanup();
        }
    };

    /**
     * Registers a hook on the shoot animation with shoot_percent divided by 1000 as its trigger
     * value (500 gives 0.5), which fires at the current player.
     */
    private void registerShootHook() {
        SpineData data_enemy = getSpineData();
        String shoot = data_enemy.s("shoot");
        AnimationState as = getAnimationState();
        as.getHook().register(new MyUevent(shoot,data.shoot_percent/1000f,this){
            @Override
            public boolean invoke(int trackIndex, Object payload) {
                firePlayer(getPlayer());
                return false;
            }
        });
    }
    /**
     * Computes the world emit point and the aim angle the same way adjustSkeleton does, after
     * turning the bone through adjustSkeleton. The emit offset is rotated by the attachment
     * rotation and added to the attachment position: an offset of 10 along x with rotation 90
     * lands at the attachment's x and 10 above its y. The player must be non-null.
     */
    void firePlayer(ComponentActor player){
        if(emitSlot!=null){
            ComponentActor actor = getActor();
            adjustSkeleton();
            Skeleton skel = getSkeleton(getActor());
            AirEnemyData ed = getData();
            skel.updateWorldTransform();

            Slot slot = emitSlot;

            RegionAttachment ra = (RegionAttachment) slot.getAttachment();
            Bone bone = slot.getBone();
            float rot = ra.getRotation();
            // Half the bullet width is added along x so the bullet's centre sits at the emit
            // point; both offsets follow the attachment's scale.
            float offx = (ed.emit_off_x+bulletConfig.getWidth()/2)*ra.getScaleX(), offy = ed.emit_off_y*ra.getScaleY();
            float cos = MathUtils.cosDeg(rot);
            float sin = MathUtils.sinDeg(rot);
            float x   = offx*cos-offy*sin+ra.getX();
            float y   = offx*sin+offy*cos+ra.getY();
            Vector2 v2 = bone.localToWorld(v2_.set(x, y));
            x   = v2.x+skel.getX();
            y   = v2.y+skel.getY();

            HitBoxComponent box = (HitBoxComponent) player.getComponent(Subsystem.HIT);
            // todo 根據flipX 更改 目標座標
            float dx = player.getX()-x;
            float dy = player.getY()+box.height*0.5f-y;

            float destDeg = (float) (Math.atan2(dy,dx)*180/Math.PI);
            if(skel.getFlipX()){destDeg = 180 - destDeg;}   // todo 自轉是合適的寫法嗎?
            if(bone.getData().getInheritRotation()){
                destDeg =  destDeg-bone.getWorldRotation() -rot;
            }else{
                destDeg = destDeg - rot;
            }
        }
    }

    /**
     * Plays the given die animation once on track 0 at normal time scale, resets slots to the
     * setup pose so attachments swapped by earlier animations do not remain, and adds a listener
     * that cleans up when an animation completes.
     */
    void on_die_start(String die_key){
        ComponentActor actor = getActor();
        actor.setTimeScale(1);
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        AnimationState as = skeletonComponent.getAnimationState();
        SpineData airData = getSpineData();
        as.setAnimation(0,airData.s(die_key),false);

        Skeleton skeleton = skeletonComponent.getSkeleton();
        skeleton.setSlotsToSetupPose();
        as.addListener(new AnimationState.AnimationStateAdapter(){
            @Override
            public void complete(int trackIndex, int loopCount) {
                on_die_cleanup();
            }
        });
    }
    /**
     * Cleanup is queued as an actor action, so destroying components, detaching and returning the
     * actor to the pool happen on the actor's next act and not inside the animation listener.
     */
    void on_die_cleanup(){
        ComponentActor actor = getActor();
        actor.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                actor.destroy();    // 移除 actor's components
                actor.remove();     // remove from parent
                Objects.putCA(actor);
            }
        }));
    }

    /**
     * Uses the given actor or takes one from the pool, then adds the visual: an Image for image
     * bullets, or a looping Spine skeleton for spine bullets. Other resource types get no visual
     * component.
     */
    ComponentActor buildBullet(ComponentActor actor, BulletConfig config) {
        if (actor == null) {
            actor = Objects.getCA();
        }
        BulletConfig.BulletType resource_type = config.getResource_type();
        if(resource_type == BulletConfig.BulletType.Image){
            String resourceName = config.getResourceName();
            Image image = config.buildImage(resourceName);
            actor.addComponent(image);
        }else if(resource_type== BulletConfig.BulletType.Spine){
            String res_path = config.getResourceName();
            SkeletonComponent skeletonComponent = config.buildSkeleton(res_path);
            actor.addComponent(skeletonComponent);

            final ComponentActor owner = actor;
            // Each skeleton update copies the bullet actor's rotation onto the root bone, so the
            // Spine art turns with the actor.
            skeletonComponent.setHook(new SkeletonComponent.Hook() {
                @Override
                public void update(Skeleton skeleton) {
                    float rot = owner.getRotation();
                    skeleton.getRootBone().setRotation(rot);
                }
            });

            Skeleton skeleton = getSkeletonComponent(owner).getSkeleton();
            skeletonComponent.getSkeleton().setFlipX(skeleton.getFlipX());
            // Resource name format is dataKey:animationKey; for "a:b", t[0] selects the spine data
            // and t[1] the animation key. A name without a colon throws
            // ArrayIndexOutOfBoundsException.
            String [] t = res_path.split(":");
            SpineData airData = PlatformDC.get().csv().getSpineData(t[0]);
            skeletonComponent.getAnimationState().setAnimation(0, airData.s(t[1]), true);
        }
        return actor;
    }

    /**
     * Builds a bullet at the emit point with a BulletBox carrying the config, power and scale.
     * Returns null when there is no emit slot or the slot shows no attachment. It sets no velocity
     * and does not add the bullet to the playground; tank_fire and shoot_parachute do both.
     */
    ComponentActor prepare_shoot(){
        if (emitSlot == null) return null;
        ComponentActor parent = getActor();
        Slot slot = emitSlot;
        Skeleton skeleton = slot.getSkeleton();
        Bone bone = slot.getBone();
        Bone root = skeleton.getRootBone();
        // The root bone takes the actor's scale so that world positions match the size drawn on
        // screen.
        root.setScale(parent.getScaleX(),parent.getScaleY());
        skeleton.updateWorldTransform();

        RegionAttachment ra = (RegionAttachment) slot.getAttachment();
        if (ra == null) return null;
        Vector2 v = Const.v0;
        // Const.v0 is a shared scratch vector; the order is offset, then attachment scale, then
        // attachment rotation, then plus attachment position.
        v.set(data.emit_off_x,data.emit_off_y).scl(ra.getScaleX(),ra.getScaleY()).rotate(ra.getRotation()).add(ra.getX(),ra.getY());
        // localToWorld writes into v; adding the actor position puts the point in the actor's
        // parent coordinates.
        bone.localToWorld(v).add(parent.getX(),parent.getY());
        float x = v.x;
        float y = v.y;

        BulletConfig config = this.bulletConfig;
        ComponentActor bullet = buildBullet(null,config);
        bullet.setPosition(x,y);
        BulletBox bulletBox = Objects.getComponent(BulletBox.class);
        bulletBox.set(config);
        bulletBox.setType(2);
        bulletBox.setPower(data.power);  // set bullet power
        bullet.addComponent(bulletBox);
        // Percent to factor: scale 80 gives 0.8.
        float bullet_scale  = data.scale/100f;
        Helper.setBulletScale(bullet,bulletBox,bullet_scale);

        return bullet;
    }
    /**
     * Flips the skeleton horizontally each time it is ticked and always reports Success.
     */
    static BehaviorComponent toggleFace(final Skeleton skeleton){
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeleton.setFlipX(!skeleton.getFlipX());
                return ReturnCode.Success;
            }
        };
    }

    /**
     * Moves right at move_speed until x reaches data.s0, switches to the fall animation, falls at
     * move_speed until y is at or below floorY, then restarts the move animation and moves right.
     * The die check comes before this life sequence in the selector.
     */
    BehaviorComponent make33(){
        final AirEnemyData data = this.data;
        final ComponentActor actor = getActor();
        final SpineData airSpine = getSpineData();
        final AnimationState as = getAnimationState();
        getCharacterData();

        final BehaviorComponent start_moving = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                as.setAnimation(0, airSpine.s("move"), true);
                return ReturnCode.Success;
            }
        };
        BehaviorComponent move = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);
        BehaviorComponent move_until = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                // Failure keeps the monitor running the move; reaching s0 switches the animation
                // and lets the sequence go on to the fall.
                if (actor.getX() >= data.s0) {
                    as.setAnimation(0, airSpine.s("fall"), true);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        BehaviorComponent chk_move = new MonitorSelector(move_until, move);

        // 接著往下掉, 遇到地板後停留
        BehaviorComponent fall = new MoveBehavior(actor).setVelocity(0f, -data.move_speed);
        BehaviorComponent flying_down = new CheckFlyDown(actor);
        BehaviorComponent stay_down = new MonitorSelector(flying_down, fall);


        BehaviorComponent life_00 = new SequenceRepeat(start_moving, chk_move, stay_down, start_moving, move);

        // 飛行中被子彈打到
        BehaviorComponent die = new DieComponent() {
            @Override
            String getDieKey() {
                return actor.getY()>=floorY?"die1":"die2";
            }
        };

        return new MonitorSelector(die, life_00);
    }

    /**
     * Repeats a cycle: start the move animation, move right for s0 / move_speed seconds, play
     * shoot once followed by looping idle, then wait the shoot duration plus 0.8 seconds. The move
     * animation is set at build time, so the first frame already shows movement.
     */
    BehaviorComponent makeTank(){
        final ComponentActor actor = getActor();
        final AirEnemyData d = data;
        final SkeletonComponent sc = getSkeletonComponent(actor);
        final SpineData spine_data = getSpineData();
        final AnimationState as = sc.getAnimationState();
        final Skeleton skeleton = sc.getSkeleton();
        final String shoot_name = spine_data.s("shoot");
        final String move_name = spine_data.s("move");
        final String idle_name = spine_data.s("idle");
        // The float cast avoids integer division: s0 250 and speed 100 give 2.5 seconds, not 2.
        final float t1 = (float) d.s0 / d.move_speed;

        final BehaviorComponent start_move = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                as.setAnimation(0,move_name,true);
                return ReturnCode.Success;
            }
        };
        final BehaviorComponent move_half  = new Timer(new MoveBehavior(actor).setVelocity(d.move_speed,0),t1);

        final BehaviorComponent start_shoot = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                as.setAnimation(0, shoot_name, false);
                as.addAnimation(0,idle_name,true,0);
                return ReturnCode.Success;
            }
        };
        // findAnimation returns null for an unknown name, so a missing shoot animation throws
        // here. A 1.2 s shoot gives a 2.0 s wait.
        float t2 = skeleton.getData().findAnimation(shoot_name).getDuration();
        final BehaviorComponent nop = new NoopTime(t2+0.8f);

        final BehaviorComponent life = new SequenceRepeat(
                start_move,
                move_half,
                start_shoot,     // shoot
                nop     // wait until shoot end
        );

        as.setAnimation(0, move_name, true);

        return new MonitorSelector(new DieComponent(), life);
    }

    /**
     * Moves right at move_speed with the move animation until the death check succeeds.
     */
    BehaviorComponent makeBomber() {
        final ComponentActor actor = getActor();

        BehaviorComponent move =  new MoveBehavior(actor).setVelocity(data.move_speed,0);   // 移動
        BehaviorComponent isdie = new DieComponent();
        AnimationState as = getAnimationState();
        as.setAnimation(0, getSpineData().s("move"), true);
        return new MonitorSelector(isdie, move);
    }


    /**
     * Returns Failure while alive so the selector passes on to the life branch. Once dead it
     * starts the death animation on the first tick only, guarded by cc, and returns Success on
     * every tick. Subclasses override getDieKey to choose the animation.
     */
    class DieComponent implements BehaviorComponent {
        int cc  = 0;
        String getDieKey(){return "die";}
        @Override
        public ReturnCode behave(float dt) {
            if (health.isAlive()) return ReturnCode.Failure;
            if(cc==0) {
                on_die_start(getDieKey());
                cc++;
            }
            return ReturnCode.Success;
        }
    }
    /**
     * Alternates a movement phase and an attack phase. Moving runs for a random time between
     * moveTime1 and moveTime2. Attacking shows idle, waits shootPreDelay, lets TankAttack aim and
     * shoot, then waits shootPostDelay. The turret joint follows the actor's rotation through a
     * skeleton hook; shots come from the hook registered by register_tank_shoot.
     */
    BehaviorComponent makeTank2() {
        final AirEnemyData d = data;
        final ComponentActor actor = getActor();
        final SpineData rs = getSpineData();
        final SkeletonComponent sc = getSkeletonComponent(actor);
        final Skeleton skeleton = sc.getSkeleton();
        final AnimationState as = sc.getAnimationState();

        final String idle_name = rs.s("idle");
        final String move_name = rs.s("move");
        final String shoot_name = rs.s("shoot");

        final BehaviorComponent start_moving = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                sc.getSkeleton().setSlotsToSetupPose();
                AnimationState as = sc.getAnimationState();
                as.setAnimation(0,move_name,true);
                return ReturnCode.Success;
            }
        };
        final BehaviorComponent move = new MoveBehavior(actor).setVelocity(d.move_speed,0);

        float t1 = dataSource.getInt("moveTime1", 1000) / 1000f;
        int moveTime2 = dataSource.getInt("moveTime2", -1);
        float t2;
        // A moveTime2 of -1 means both bounds are moveTime1: moveTime1 1500 alone gives a fixed
        // 1.5 s.
        if(moveTime2==-1) t2 = t1 ; else t2 = moveTime2/1000f;
        final BehaviorComponent move_ = new RandomTimer(new SequenceRepeat(start_moving,move),t1,t2);
        final BehaviorComponent start_idle = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                sc.getSkeleton().setSlotsToSetupPose();
                AnimationState as = sc.getAnimationState();
                as.setAnimation(0,idle_name,true);
                return ReturnCode.Success;
            }
        };
        // The setup pose is applied before reading tankpao1, so the actor starts with the turret's
        // setup rotation.
        skeleton.setToSetupPose();
        final Bone bone_joint = skeleton.findBone("tankpao1");
        actor.setRotation(bone_joint.getRotation());
        // TankAttack changes the actor's rotation; on every skeleton update this hook copies it
        // onto the turret joint bone.
        sc.setHook(new SkeletonComponent.Hook() {
            @Override
            public void update(Skeleton skeleton) {
                bone_joint.setRotation(actor.getRotation());
            }
        });

        final BehaviorComponent nop = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                as.setAnimation(0, shoot_name, false);
                as.addAnimation(0, idle_name, true, 0);
                return ReturnCode.Success;
            }
        };
        final EnemyBehavior.TankAttack ff3 = new EnemyBehavior.TankAttack();
        ff3.shoot_name = shoot_name;
        ff3.idle_name  = idle_name;
        // Degrees per second; rotate_joint multiplies it by dt.
        ff3.rotate_speed = dataSource.getInt("rotateSpeed", 40);
        // Milliseconds to seconds: 1500 gives 1.5 s between a shot and the next aim.
        ff3.delay = dataSource.getInt("shootDelay", 1500) / 1000f;
        float pre = dataSource.getInt("shootPreDelay", 1000) / 1000f;

        // shootPostDelay sets both bounds, so 1000 gives RandomDelay(1, 1).
        t2 = dataSource.getInt("shootPostDelay", 1000) / 1000f;
        t1 = t2;


        final BehaviorComponent attack = new SequenceRepeat(
                start_idle, new NoopTime(pre), ff3, new RandomDelay(t1,t2)
        );
        final BehaviorComponent life = new SequenceRepeat(move_, attack);

        register_tank_shoot(as, shoot_name);
        // Same guard as DieComponent, and also plays sound 51 once when death starts.
        final BehaviorComponent die = new BehaviorComponent() {
            int c = 0;
            @Override
            public ReturnCode behave(float dt) {
                if (health.isAlive()) return ReturnCode.Failure;
                if(c==0){
                    c++;
                    on_die_start("die");
                    S.play(51);
                }
                return ReturnCode.Success;
            }
        };

        // Controls the engine sound: when the move animation starts, it takes a new tag and plays
        // sound 53 under it. Each completed loop of a looping move plays it again under the same
        // tag, and when the move ends that tag is stopped.
        as.addListener(new AnimationState.AnimationStateAdapter(){
            @Override
            public void start(int trackIndex) {
                AnimationState.TrackEntry t = as.getCurrent(trackIndex);
                Animation ani = t.getAnimation();
                if(ani.getName().equals(move_name)){
                    soundChannelTag = soundTag++;                                   // 開始移動時 重設audio tag
                    S.play(53,soundChannelTag,false);         // 開始播放
                }
            }

            @Override
            public void complete(int trackIndex, int loopCount) {
                AnimationState.TrackEntry t = as.getCurrent(trackIndex);
                Animation ani = t.getAnimation();
                if(ani.getName().equals(move_name) && t.getLoop()){
                    S.play(53,soundChannelTag,false);         // 繼續播放
                }
            }
            @Override
            public void end(int trackIndex) {
                AnimationState.TrackEntry e1 = as.getCurrent(trackIndex);
                Animation ani = e1.getAnimation();
                if(ani.getName().equals(move_name)){
                    S.stopByTag(soundChannelTag);                  // 停止
                }
            }
        });

        return new MonitorSelector(die, life);
    }
    /**
     * Fires tank_fire when the shoot animation reaches the 0.7 trigger value.
     */
    void register_tank_shoot(AnimationState as, String shoot_name) {
        as.getHook().register(new MyUevent(shoot_name, 0.7f, this){
            @Override
            public boolean invoke(int trackIndex, Object payload) {
                tank_fire();
                return false;
            }
        });
    }

    /**
     * Runs the skeleton hook first so the joint holds the actor's latest rotation, updates world
     * transforms, builds the bullet, and gives it a velocity along the barrel: bone world rotation
     * plus attachment rotation, mirrored when flipped. Example: 30 degrees at speed 200 gives vx
     * about 173.2 and vy 100; flipped, 150 degrees gives vx about -173.2. The bullet is then added
     * to the playground and sound 52 plays.
     */
    ComponentActor tank_fire() {
        // 更新heading
        Slot slot = emitSlot;
        Skeleton skeleton = slot.getSkeleton();
        SkeletonComponent skeletonComponent = getSkeletonComponent(getActor());
        SkeletonComponent.Hook hook = skeletonComponent.getHook();
        if(hook!=null){
            hook.update(skeleton);
        }
        skeleton.updateWorldTransform();
        ComponentActor bullet = prepare_shoot();
        // 設定炮彈的速度方向
        Bone bone = slot.getBone();
        RegionAttachment ra = (RegionAttachment) slot.getAttachment();
        float rot   = bone.getWorldRotation() + ra.getRotation() ;
        if(skeleton.getFlipX()){rot = 180 - rot;}
        int speed = data.bullet_speed;

        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        dc.vx   = speed*MathUtils.cosDeg(rot);
        dc.vy   = speed*MathUtils.sinDeg(rot);
        bullet.addComponent(dc);

        getPg().addBullet(bullet);

        S.play(52);

        return bullet;
    }

    /**
     * Success at or below floorY, otherwise Failure, so as a monitor condition it keeps the fall
     * going until the actor lands.
     */
    static class CheckFlyDown implements BehaviorComponent {
        Actor actor;
        public CheckFlyDown(Actor actor) {
            this.actor = actor;
        }
        @Override
        public ReturnCode behave(float dt) {
            boolean down = actor.getY() <= floorY;
            return down ? ReturnCode.Success : ReturnCode.Failure;
        }
    }

    /**
     * Returns Running instead of Failure while below ceilY, so it waits without failing.
     */
    static class CheckFlyUp implements BehaviorComponent {
        Actor actor;
        public CheckFlyUp(Actor actor) {
            this.actor = actor;
        }
        @Override
        public ReturnCode behave(float dt) {
            boolean up = actor.getY() >= ceilY;
            return up ? ReturnCode.Success : ReturnCode.Running;
        }
    }

    /**
     * Runs targetYY.length aim-and-shoot rounds. On an even index it turns the actor toward a
     * chosen angle, and on arrival starts shoot then idle and advances. On an odd index it waits
     * delay seconds, then advances and clears the angle. At index 6 it resets to 0 and returns
     * Success. The constructor reads the actor's skeleton, so create it after setup.
     */
    class TankAttack implements BehaviorComponent {
        float elapsed;
        String shoot_name, idle_name;
        Skeleton skeleton;
        Slot slot_joint,slot_pao;
        AnimationState state;
        float dest_degree, rotate_speed;
        /**
         * Candidate target y values, paired with a fixed x of 800.
         */
        int [] targetYY = {
                200,320,480,
        };
        Vector2 target = new Vector2();
        float delay;
        int index;
        /**
         * Countdown used only by behave2; -1 means no wait is pending.
         */
        float tc ; //current delay time

        TankAttack(){init_tank();}
        void init_tank() {
            ComponentActor at = getActor();
            SkeletonComponent skeletonComponent = getSkeletonComponent(at);
            skeleton        = skeletonComponent.getSkeleton();
            state           = skeletonComponent.getAnimationState();
            slot_joint      = skeleton.findSlot("tankpao1");
            slot_pao        = skeleton.findSlot("tankpao3");
            rotate_speed    = 40;
            this.index      = 0;
            // NaN marks that no angle has been chosen yet.
            this.dest_degree= Float.NaN;
            this.delay      = 1.5f;
            tc              =-1;
        }
        boolean hasShoot(){
            return true;
        }

        Vector2 generate_target2(Vector2 target) {
            return target;
        }
        /**
         * Alternative loop: while tc is positive it counts down; otherwise it picks a target when
         * none is set, rotates toward it, and on arrival starts the shoot animation and a
         * delay-second countdown. Because hasShoot returns true, every path returns Running.
         */
        public ReturnCode behave2(float dt) {
            if(tc>0){
                tc -= dt;
                return hasShoot() ? ReturnCode.Running : ReturnCode.Success;
            }
            if(Float.isNaN(dest_degree)){
                generate_target(target);
                float target_theta   = this.calculate_dest_degree(target);
                this.dest_degree = this.dest_degree_to_local(target_theta);
            }
            if(this.rotate_joint(dt)){
                tc = delay;
                dest_degree = Float.NaN;
                state.setAnimation(0,shoot_name,false);
                state.addAnimation(0,idle_name,true,0);
            }
            return ReturnCode.Running;
        }
        @Override
        public ReturnCode behave(float dt) {
            // Even index: aim and shoot; odd index: wait after the shot.
            if (index % 2 == 0) {
                if (Float.isNaN(dest_degree)) {
                    dest_degree = wrap_generate_degree();
                }
                if (rotate_joint(dt)) {
                    index++;
                    elapsed = 0;
                    state.setAnimation(0, shoot_name, false);
                    state.addAnimation(0, idle_name, true, 0);
                }
            } else {
                elapsed += dt;
                if (elapsed >= delay) {
                    index++;
                    dest_degree = Float.NaN;
                    // Three targets give six steps (three aims and three waits) before Success.
                    if(index ==targetYY.length*2) {
                        index = 0;
                        return ReturnCode.Success;
                    }
                }
            }
            return ReturnCode.Running;
        }
        /**
         * Moves the actor's rotation toward dest_degree by at most rotate_speed * dt without
         * passing it, and reports arrival within 0.005 degrees. Example: from 0 to 25 at 40 per
         * second with dt 0.1 takes 4 degrees a tick and arrives on the seventh tick, clamped from
         * 28 to 25.
         */
        boolean rotate_joint(float dt) {
            Actor actor = getActor();
            float rot = actor.getRotation();
            float dr = rotate_speed*dt;
            if(rot>dest_degree){
                rot = Math.max(dest_degree,rot-dr);
            }
            else {rot = Math.min(dest_degree, rot + dr);}
            actor.setRotation(rot);
            float diff = Math.abs(rot-dest_degree);
            return diff<0.005f;
        }
        /**
         * Makes up to three tries. Each draws a random index from 0..len while len shrinks (2,
         * then 1, then 0), so later tries use earlier entries. A local angle between 0 and 40
         * inclusive is accepted; if none fits, it returns a random angle from 9 to 20.
         */
        float wrap_generate_degree(){
            float dest_degree ;
            for (int len=targetYY.length-1;len>=0;len--){
                int random = MathUtils.random(0, len);
                target.set(800,targetYY[random]);
                dest_degree   = this.calculate_dest_degree(target);
                dest_degree  = this.dest_degree_to_local(dest_degree);
                if(dest_degree>=0 && dest_degree<=40){
                    return dest_degree;
                }
            }
            dest_degree = MathUtils.random(9f,20f);
            return dest_degree;
        }
        /**
         * Sets x to 800 and y to a random entry of targetYY, which replaces the index-based value
         * set the line before.
         */
        Vector2 generate_target(Vector2 target) {
            target.x = 800;
            target.y = targetYY[index / 2];
            target.y = targetYY[MathUtils.random(0,targetYY.length-1)];
            return target;
        }
        /**
         * Returns the world angle in degrees from the joint bone's origin, in the actor's parent
         * coordinates, to the target. The target vector is reused as scratch and ends holding the
         * joint position. Example: joint at (400, 200) and target (800, 600) give 45.
         */
        float calculate_dest_degree(Vector2 target) {
            Actor actor = EnemyBehavior.this.getActor();
            float dx    = target.x;
            float dy    = target.y;
            Bone joint  = this.slot_joint.getBone();
            joint.localToWorld(target.set(0,0)).add(actor.getX(), actor.getY());
            dx = dx - target.x;
            dy = dy - target.y;
            float theta = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
            return theta;
        }
        /**
         * Syncs the joint to the actor's rotation and updates transforms, then reads the barrel's
         * world angle (bone plus attachment rotation). It returns the joint rotation shifted by
         * the remaining difference. Example: joint 10, barrel 25, target 40 give 10 + 15 = 25.
         * This holds while the barrel turns one-to-one with the joint.
         */
        float dest_degree_to_local(float target_theta){
            Bone bone_joint = this.slot_joint.getBone();
            bone_joint.setRotation(EnemyBehavior.this.getActor().getRotation());
            skeleton.updateWorldTransform();
            Bone bone_pao = this.slot_pao.getBone();
            float rot_pao   = bone_pao.getWorldRotation();
            RegionAttachment ra = (RegionAttachment) this.slot_pao.getAttachment();
            rot_pao += ra.getRotation();
            float d1        = target_theta - rot_pao;
            float rot_joint = bone_joint.getRotation() + d1;
            return rot_joint;
        }
    }

    /**
     * Simulate subclass whose animation state and actor are set through chained setters.
     */
    static class Shoot extends Simulate {
        AnimationState state;
        ComponentActor actor;

        Shoot(float interval) {
            super(interval);
        }

        Shoot(float interval, ReturnCode def_rc) {
            super(interval, def_rc);
        }
        Shoot setState(AnimationState state) {
            this.state = state;
            return this;
        }
        Shoot setActor(ComponentActor actor) {
            this.actor = actor;
            return this;
        }

        @Override
        public ReturnCode invoke() {
            String name = "";
            state.setAnimation(0,name,false);
            return ReturnCode.Running;
        }
    }

    /**
     * Each tick advances the EmitterSimulator2 by dt; when take() reports an emission it returns
     * invoke(), otherwise the default code, which is Running unless one is given.
     */
    static abstract class Simulate implements BehaviorComponent {
        EmitterSimulator2 simulator2;
        ReturnCode rc;

        public Simulate(float interval) {
            this(interval, ReturnCode.Running);
        }
        public Simulate(float interval,ReturnCode rc) {
            this.simulator2 = new EmitterSimulator2(interval).setEnabled(true);
            this.rc = rc;
        }

        @Override
        public ReturnCode behave(float dt) {
            simulator2.update(dt);
            return simulator2.take()?invoke():rc;
        }
        public abstract ReturnCode invoke();
    }

    /**
     * Same path as make33, but during the fall a timer runs beside the falling move. Every
     * attack_interval it plays shoot once and then loops fall again, and the shoot hook at trigger
     * value 0.2 fires shoot_parachute.
     */
    BehaviorComponent make3(){
        final AirEnemyData data = this.data;
        final ComponentActor actor = getActor();
        final SpineData airSpine = getSpineData();
        final AnimationState as = getAnimationState();
        final String name_move = airSpine.s("move");
        final String name_fall = airSpine.s("fall");
        final String name_shoot= airSpine.s("shoot");

        final BehaviorComponent start_moving = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                as.setAnimation(0,name_move,true);
                return ReturnCode.Success;
            }
        };
        BehaviorComponent move = new MoveBehavior(actor).setVelocity(data.move_speed,0);   // 移動
        BehaviorComponent move_until = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if(actor.getX()>=data.s0){
                    as.setAnimation(0,name_fall,true);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        BehaviorComponent chk_move = new MonitorSelector(move_until,move);

        // 接著往下掉, 遇到地板後停留
        BehaviorComponent fall = new MoveBehavior(actor).setVelocity(0,-data.move_speed);
        // One simulator per tree, so its timing carries over between separate falls.
        EmitterSimulator2 simulator2 = new EmitterSimulator2(data.attack_interval/1000.f).setEnabled(true);
        BehaviorComponent sh = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                simulator2.update(dt);
                if(simulator2.take()){
                    as.setAnimation(0,name_shoot,false);
                    as.addAnimation(0,name_fall,true,0);
                    return ReturnCode.Success;
                }
                return ReturnCode.Running;
            }
        };
        BehaviorComponent flying_down = new CheckFlyDown(actor);
        // Runs the fall and the timed shooting together.
        BehaviorComponent falling = new ParallelSelector1(fall,sh);
        BehaviorComponent stay_down = new MonitorSelector(flying_down,falling);

        BehaviorComponent life_00 = new SequenceRepeat(start_moving, chk_move, stay_down, start_moving, move);

        // 飛行中被子彈打到
        BehaviorComponent die = new DieComponent() {
            @Override
            String getDieKey() {
                return actor.getY()>=floorY?"die1":"die2";
            }
        };

        as.getHook().register(new MyUevent(name_shoot, 0.2f, this) {
            @Override
            public boolean invoke(int trackIndex, Object payload) {
                shoot_parachute();
                return false;
            }
        });
        return new MonitorSelector(die, life_00);
    }

    /**
     * 射擊降落傘
     */
    void shoot_parachute() {
        // Builds a bullet at the emit point and aims it at 20 units above the player's y, mirrored
        // when flipped. Example: player 300 to the right at the same height gives 0 degrees, or
        // 180 when flipped, so vx equals the bullet speed or its negative. The bullet joins the
        // playground and sound 31 plays. With no player it returns before adding the bullet.
        ComponentActor bullet = prepare_shoot();
        ComponentActor actor=getActor();
        Skeleton sk = getSkeleton(actor);
        // set direction

        ComponentActor pl = getPlayer();
        if(pl==null)return;
        float dx = pl.getX()-bullet.getX();
        float dy = pl.getY()+20-bullet.getY();

        float destDeg = (float) (Math.atan2(dy,dx)*180/Math.PI);
        if(sk.getFlipX()){destDeg = 180 - destDeg;}   // todo 自轉是合適的寫法嗎?


        int speed = data.bullet_speed;
        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        dc.vx   = speed* MathUtils.cosDeg(destDeg);
        dc.vy   = speed* MathUtils.sinDeg(destDeg);
        bullet.addComponent(dc);

        getPg().addBullet(bullet);
        S.play(31);
    }

    /**
     * 飛機一直向前飛, 然後向下飛到地板
     */
    BehaviorComponent makePlain() {
        final AirEnemyData data = this.data;
        final ComponentActor actor = getActor();
        final Skeleton skeleton = getSkeleton(actor);
        final SpineData airSpine = getSpineData();
        final AnimationState as = getAnimationState();

        final BehaviorComponent start_moving = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                as.setAnimation(0, airSpine.s("move"), true);
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        BehaviorComponent move = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);
        BehaviorComponent move_until = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() >= data.s0) {
                    as.setAnimation(0, airSpine.s("fall"), true);
                    skeleton.setSlotsToSetupPose();
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        BehaviorComponent chk_move = new MonitorSelector(move_until, move);

        // 接著往下掉, 遇到地板後停留
        BehaviorComponent fall = new MoveBehavior(actor).setVelocity(0f, -data.move_speed);
        BehaviorComponent flying_down = new CheckFlyDown(actor);
        BehaviorComponent stay_down = new MonitorSelector(flying_down, fall);


        BehaviorComponent life_00 = new SequenceRepeat(start_moving, chk_move, stay_down, start_moving, move);

        // 飛行中被子彈打到
        BehaviorComponent die = new DieComponent() {
            @Override
            String getDieKey() {
                return actor.getY()>=floorY?"die1":"die2";
            }
        };

        return new MonitorSelector(die, life_00);
    }

    /**
     * Starts in the fall animation, falls at fallSpeed (move_speed by default) until it reaches
     * floorY, then starts the move animation and moves right at move_speed.
     */
    BehaviorComponent makeFall() {
        final AirEnemyData data = this.data;
        final ComponentActor actor = getActor();
        final Skeleton skeleton = getSkeleton(actor);
        final SpineData airSpine = getSpineData();
        final AnimationState as = getAnimationState();

        final BehaviorComponent start_moving = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                as.setAnimation(0, airSpine.s("move"), true);
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        final BehaviorComponent move = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);

        int fallSpeed = dataSource.getInt("fallSpeed", data.move_speed);

        BehaviorComponent fall = new MoveBehavior(actor).setVelocity(0f, -fallSpeed);
        BehaviorComponent flying_down = new CheckFlyDown(actor);
        BehaviorComponent stay_down = new MonitorSelector(flying_down, fall);

        BehaviorComponent life = new SequenceRepeat(stay_down, start_moving, move);

        // 飛行中被子彈打到
        BehaviorComponent die = new DieComponent() {
            @Override
            String getDieKey() {
                return actor.getY()>=floorY?"die1":"die2";
            }
        };

        as.setAnimation(0, airSpine.s("fall"), true);
        return new MonitorSelector(die, life);
    }

    /**
     * 降落傘有防護罩, 遮蔽第1次的子彈
     * 注意, actor 的 name 恆為 para
     */
    boolean test_shield(){
        ComponentActor actor = getActor();
        String name = actor.getName();
        if(name!=null && name.equals("para")){
            ParachuteComponent or = (ParachuteComponent) actor.getPartComponentByTag("parachute");
            if(or!=null && or.has_shield()){
                or.destroy_shield();
                SpineData rs = getSpineData();
                // 1.判斷目前的動畫
                // 2.若飛行中則 播放 對應飛行動作
                SkeletonComponent sc=getSkeletonComponent(actor);
                AnimationState as = sc.getAnimationState();
                Skeleton skeleton = sc.getSkeleton();
                if(or.is_flying()){
                    as.setAnimation(0,rs.s("fall2"),true);
                }else{
                    as.setAnimation(0,rs.s("move2"),true);
                }
                skeleton.setSlotsToSetupPose();
                return true;
            }
        }
        return false;
    }


    /**
     * 有殼降落傘
     */
    BehaviorComponent make_parachute(boolean shoot) {
        final AirEnemyData data = this.data;
        final ComponentActor actor = getActor();
        final Skeleton skeleton = getSkeleton(actor);
        final SpineData airSpine = getSpineData();
        final AnimationState as = getAnimationState();
        final ParachuteComponent parachuteComponent = new ParachuteComponent();
        parachuteComponent.setTag("parachute");



        final BehaviorComponent start_moving = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                // Landing clears the flying flag, which test_shield and the die key read.
                parachuteComponent.set_flying(false);   //設定不在飛行中
                if (parachuteComponent.has_shield()) {
                    as.setAnimation(0, airSpine.s("move1"), true);
                } else {
                    as.setAnimation(0, airSpine.s("move2"), true);
                }
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        BehaviorComponent move = new MoveBehavior(actor).setVelocity(data.move_speed, 0f);

        int fallSpeed = dataSource.getInt("fallSpeed", data.move_speed);

        BehaviorComponent fall = new MoveBehavior(actor).setVelocity(0f, -fallSpeed);
        // 接著往下掉, 遇到地板後停留
        if(shoot){
            final EmitterSimulator2 simulator2 = new EmitterSimulator2(data.attack_interval / 1000.f).setEnabled(true);
            final String name_shoot1 = airSpine.s("shootair1");
            final String name_shoot2 = airSpine.s("shootair2");
            final String name_fall1 = airSpine.s("fall1");
            final String name_fall2 = airSpine.s("fall2");
            BehaviorComponent sh = new BehaviorComponent() {
                @Override
                public ReturnCode behave(float dt) {
                    simulator2.update(dt);
                    if (simulator2.take()) {
                        // The shield state is read at each shot, so the first shot after losing
                        // the shield already uses the shootair2 and fall2 variants.
                        String name = parachuteComponent.has_shield()?name_shoot1:name_shoot2;
                        as.setAnimation(0, name, false);
                        name  = parachuteComponent.has_shield()?name_fall1:name_fall2;
                        as.addAnimation(0, name, true, 0);
                        return ReturnCode.Success;
                    }
                    return ReturnCode.Running;
                }
            };
            fall = new ParallelSelector1(fall, sh);
            as.getHook().register(new MyUevent(name_shoot1, 0.2f, this) {
                @Override
                public boolean invoke(int trackIndex, Object payload) {
                    shoot_parachute();
                    return false;
                }
            });
            as.getHook().register(new MyUevent(name_shoot2, 0.2f, this) {
                @Override
                public boolean invoke(int trackIndex, Object payload) {
                    shoot_parachute();
                    return false;
                }
            });
        }
        BehaviorComponent flying_down = new CheckFlyDown(actor);
        BehaviorComponent stay_down = new MonitorSelector(flying_down, fall);

        BehaviorComponent life = new SequenceRepeat(stay_down, start_moving, move);
        // 飛行中被子彈打到

        BehaviorComponent die = new DieComponent() {
            @Override
            String getDieKey() {
                // Shield and flying give die1, shield on the ground die3, no shield and flying
                // die2, no shield on the ground die4.
                return parachuteComponent.has_shield()?
                        parachuteComponent.is_flying()?"die1":"die3":
                        parachuteComponent.is_flying()?"die2":"die4";
            }
        };

        // The initial fall1 matches the actor starting in the air with its shield.
        as.setAnimation(0, airSpine.s("fall1"), true);  // 一出生為飛行中

        // test_shield finds this component by its parachute tag and only checks actors named para,
        // so both must be set here.
        actor.addComponent(parachuteComponent);
        actor.setName("para");

        return new MonitorSelector(die, life);
    }
}
