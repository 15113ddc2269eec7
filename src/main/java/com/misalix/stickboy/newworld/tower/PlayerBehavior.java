/*
 * Drives the touch-aimed shooter character of the tower stage. setup reads its numbers and bone
 * and slot names from the DataSource, creates Health and an EmitterSimulator2 timed by the attack
 * interval, installs the touch listener and registers an event handler. Touches record up to two
 * fingers and aim the gun from the muzzle toward the newest one. Each update bends the waist bone
 * toward that aim, advances the simulator and spawns one bullet actor whenever it yields a shot.
 * setup must run before update or any touch, because both use health, simulator, emitterSlot,
 * waist and the touches array.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.EventHandler;
import com.misalix.components.Image;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

/** 主角部件 */
public class PlayerBehavior extends CharacterBehavior
{
    /**
     * Per-run values that can change during play; power starts from the "power" setting and
     * resetPower restores it.
     */
    static class PlayerParameter
    {
        public int power;
    }

    DataSource dataSource;
    PlayerParameter data; //动态变化的
    Health health;
    /**
     * Last star count, fed back into Helper.updateStars on each update_stars call.
     */
    int cache_stars_;
    LevelTowerData levelData;
    Bone waist;
    Slot emitterSlot;
    EventHandler eventHandler;

    /**
     * Wanted muzzle angle in world degrees, always the result of clampRotation.
     */
    float gunRotate;
    /**
     * Waist rotation target that adjustSkeleton eases toward while no touch is held.
     */
    float local_rotate;
    int glv;
    /**
     * Gates shooting: touchDown enables it, and the last finger lifting or cancelShoot disables
     * it.
     */
    EmitterSimulator2 simulator;
    public PlayerBehavior(DataSource dataSource)
    {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }
    /**
     * Builds the character actor, attaches its SpineData as a part named "spine-data", and loops
     * "idle" on track 0.
     */
    private void init()
    {
        ComponentActor actor = init_character();
        SkeletonComponent sc = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
        SpineData sd = getSpineData();
        actor.addComponent(new ObjectPart<SpineData>(sd, "spine-data"));
        sc.setAnimation(0, sd.s("idle"), true);
    }

    /**
     * Must run once after construction. Errors for a missing emit slot or waist bone are raised
     * here, not later in update.
     */
    void setup(int glv)
    {
        this.glv = glv;
        ComponentActor ca = getActor();
        Helper.setCharacterScales(this, dataSource);
        data = new PlayerParameter();
        data.power = getPower();
        health = new Health(getHP());
        ca.addComponent(health);

        Skeleton skeleton = getSkeleton(ca);
        String emit_slot_name = emit_slot_name();
        // "emitSlot" has no default, so a missing setting stops setup here.
        if(emit_slot_name == null) throw new NullPointerException("slot name cann't be null");
        emitterSlot = skeleton.findSlot(emit_slot_name);
        if (emitterSlot == null) throw new RuntimeException("emit slot not found="+emit_slot_name);

        // Converts the millisecond interval to seconds, so the default 500 becomes 0.5.
        simulator = new EmitterSimulator2(attack_interval()/1000f);

        String waistBone = waistBone();
        waist = skeleton.findBone(waistBone);
        // The bone name defaults to "bone2", so this only throws when the skeleton lacks that
        // bone.
        if(waist == null) throw new NullPointerException("waistBone is not set");

        addMove2();
        // Forwards every event to handleEvent, which reports each one as handled.
        eventHandler = new EventHandler() {
            @Override
            public boolean invoke(short eventType, int intPayload, Object payload) {
                return handleEvent(eventType, intPayload, payload);
            }

            @Override
            public int priority() {
                return 1;
            }
        };
        ca.registerEventHandler(eventHandler);
    }
    public void resetPower()
    {
        this.data.power = getPower();
    }
    /**
     * Bullet scale in percent; fire_test2 divides it by 100 in float, so 150 gives 1.5.
     */
    private int scale() {
        return dataSource.getInt("scale", 100);
    }
    private int getHP() {
        return dataSource.getInt("hp", 1);
    }
    private int getPower() {
        return dataSource.getInt("power", 1);
    }
    public int getRtPower() {
        return data.power;
    }


    private int attack_interval() {
        return dataSource.getInt("attackInterval", 500);
    }
    private int bullet_speed() {
        return dataSource.getInt("bulletSpeed", 100);
    }
    private String bullet_resource() {
        return dataSource.getString("bullet", null);
    }
    private String waistBone() {
        return dataSource.getString("waistBone", "bone2");
    }
    private String emit_slot_name() {
        return dataSource.getString("emitSlot", null);
    }
    private int emitOffx() {
        return dataSource.getInt("emitOffx", 0);
    }
    private int emitOffy() {
        return dataSource.getInt("emitOffy", 0);
    }
    /**
     * Only type 3 does anything; any other type is still answered true.
     */
    private boolean handleEvent(short type, int value, Object payload)
    {
        switch (type)
        {
            case 3:
                // Assumes the player actor sits directly inside a PlaygroundTower.
                PlaygroundTower pg = (PlaygroundTower) getActor().getParent();
                ComponentActor towerActor = pg.tower;
                CharacterBehavior tower = pg.towerBehavior;
                SkeletonComponent sc = getSkeletonComponent(towerActor);
                AnimationState as = sc.getAnimationState();
                SpineData sd = tower.getSpineData();
                // A value of 1 plays the tower's "die" and runs onDie. A value of 2 plays "hited".
                // Other values skip the animation and only broadcast health.
                switch (value)
                {
                    case 1:
                        as.setAnimation(0, sd.s("die"), false);
                        onDie();
                        break;
                    case 2:
                        as.setAnimation(0, sd.s("hited"), false);
                        break;
                }
                // Remaining health share, e.g. 30 of 100 hp gives 0.3, sent on channel 2 in the
                // screen's shared message.
                float percentage = health.getHp() / (float)getHP();
                StickScreen screen = StickScreen.tryGet();
                if (screen != null)
                {
                    MessageChannels.Message m = screen.getShareMessage();
                    m.f = percentage;
                    screen.getHub().sendMessage(m, 2);
                }

                break;
        }
        return true;
    }


    void update_stars()
    {
        cache_stars_ = Helper.updateStars(this.levelData.stars, health.getHp(), cache_stars_);
    }
    /**
     * Plays the player's "die" and slides the actor 180 units down over 0.7 seconds.
     */
    void onDie()
    {
        SkeletonComponent sc = getSkeletonComponent(getActor());
        AnimationState as = sc.getAnimationState();
        as.setAnimation(0, getSpineData().s("die"), false);
        getActor().addAction(Actions.moveBy(0, -180, 0.7f));
        as.addListener(die_listener);
    }
    AnimationState.AnimationStateListener die_listener = new AnimationState.AnimationStateAdapter(){
        @Override
        public void complete(int trackIndex, int loopCount)
        {
        }
    };
    /**
     * Returns null when the behavior has no actor yet.
     */
    PlaygroundTower getPg()
    {
        ComponentActor actor;
        if ((actor=getActor()) == null) return null;
        return (PlaygroundTower) actor.getParent();
    }
    /**
     * Removes the handler that setup registered.
     */
    @Override
    public void exit() {
        getActor().unregisterEventHandler(eventHandler);
    }


    /**
     * The waist is posed before the shot so a bullet fired this frame leaves from the current
     * muzzle.
     */
    @Override
    public void update(float deltaTime)
    {
        adjustSkeleton();
        simulator.update(deltaTime);
        checkFire();
    }
    //////////////////////////////////////
    void fire()
    {
        SkeletonComponent sc = getSkeletonComponent(getActor());
        AnimationState as = sc.getAnimationState();
        String la = getSpineData().s("shoot");
        as.setAnimation(0, la, true);
    }
    /**
     * Back to looping idle, and slot attachments reset to the setup pose.
     */
    void releaseFire()
    {
        SpineData sd = getSpineData();
        SkeletonComponent sc = getSkeletonComponent(getActor());
        Skeleton skl = sc.getSkeleton();
        sc.getAnimationState().setAnimation(0, sd.s("idle"), true);
        skl.setSlotsToSetupPose();
    }
    /**
     * Spawns one bullet at the muzzle. The emit offset is scaled and rotated like the slot
     * attachment, then moved through the bone into skeleton space and shifted by the actor
     * position.
     */
    void fire_test2()
    {
        ComponentActor player = getActor();
        Slot slot = emitterSlot;
        Bone bone = slot.getBone();
        Skeleton skl = slot.getSkeleton();
        // The root bone takes the actor's scale so the computed muzzle matches the drawn size.
        skl.getRootBone().setScale(player.getScaleX(), player.getScaleY()); // 跟随缩放
        skl.updateWorldTransform();
        RegionAttachment ra = (RegionAttachment) slot.getAttachment();
        if (ra == null) return;
        Vector2 v = dxy;
        v.set(emitOffx(), emitOffy()).scl(ra.getScaleX(), ra.getScaleY()).rotate(ra.getRotation());
        bone.localToWorld(v).add(player.getX(), player.getY());
        float xx = v.x;
        float yy = v.y;

        ComponentActor ca = Objects.getCA();
        Image image = Objects.getComponent(Image.class);
        TextureAtlas ta = Utils.load_get("ca.atlas");
        image.setRegion(ta.findRegion("zidan"));
        ca.addComponent(image);
        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        // Bullet heading is the bone's world rotation plus the attachment rotation. When the
        // skeleton is flipped it is mirrored, so 30 becomes 150.
        float angle = bone.getWorldRotation() + ra.getRotation();
        if (skl.getFlipX()) angle = 180-angle;
        float v0 = bullet_speed();

        // At speed 100 and angle 90, vx is 0 and vy is 100; zero acceleration keeps the path
        // straight.
        dc.vx = v0 * MathUtils.cosDeg(angle);
        dc.vy = v0 * MathUtils.sinDeg(angle);
        dc.ax = 0;
        dc.ay = 0;
        ca.addComponent(dc);
        BulletBox bb = Objects.getComponent(BulletBox.class);
        bb.setType(1);
        bb.set(PlatformDC.get().csv().getBulletConfig("bullet0"));
        bb.setPower(getRtPower());

        ca.addComponent(bb);
        ca.setPosition(xx, yy);
        ca.setScale((float) scale()/100);
        getPg().addBullet(ca);

        S.play(38);
    }

    /**
     * Spawns at most one bullet per update, and only when the simulator hands out a shot.
     */
    void checkFire()
    {
        if (simulator.take())
        {
            fire_test2();
        }

    }

    ///////////////////////////////////////////
    ///////////////////////////////////////////
    float clampRotation(float angle)
    {
        while (angle > 360) angle -= 360;
        // First wraps the angle into 0..360.
        while (angle < 0) {
            angle += 360;
        }
        // Traced: 80 gives 70, 275 gives 280, 100 gives 110 and 200 stays 200.
        if (angle <= 90) return Math.min(angle, 70);
        if (angle < 90 || angle > 270) return Math.max(angle, 280);
        return MathUtils.clamp(angle, 110, 260);
    }

    /**
     * Shared by updateRotation1 and fire_test2, so each call overwrites the other's value.
     */
    Vector2 dxy = new Vector2(); // 每帧用的向量
    /**
     * Aims at a stage point. It does nothing while the simulator is disabled, so touchDown enables
     * it first.
     */
    public void updateRotation1(float targetX, float targetY)
    {
        Slot slot = emitterSlot;
        Bone bone = slot.getBone();
        if (bone == null || !simulator.isEnabled()) return;
        RegionAttachment ra = (RegionAttachment) slot.getAttachment();
        if (ra == null) return;
        ComponentActor player = getActor();
        Skeleton skl = getSkeleton(player);
        skl.getRootBone().setScale(player.getScaleX(), player.getScaleY()); // 跟随缩放
        skl.updateWorldTransform();
        Vector2 v = dxy;
        v.set(emitOffx(), emitOffy()).scl(ra.getScaleX(), ra.getScaleY()).rotate(ra.getRotation());
        bone.localToWorld(v); // 相对座标=> 世界座标
        float dx = targetX  - (v.x + player.getX());
        float dy = targetY - (v .y + player.getY());

            // Angle from the muzzle to the target in degrees: dx -10, dy 10 gives 135, which
            // clampRotation leaves unchanged.
            gunRotate = (float)(Math.atan2(dy, dx) * 180.0f / Math.PI);
            gunRotate = clampRotation(gunRotate);
        // Flips when the target's side, dx < 0, disagrees with the current flip.
        if (dx < 0 ^ skl.getFlipX())
        { // 目标在另一侧时左右翻转
            skl.setFlipX(!skl.getFlipX());
        }

        // rotation是枪口在世界座标系下的旋转角度
        float rotation = (emitterSlot.getBone().getWorldRotation() + ra.getRotation());
        waist.getWorldRotation();
            float waistRotation = waist.getRotation();
            float rotation_ = gunRotate - rotation;

            // Waist target is the current waist rotation plus the gap between the wanted and the
            // actual muzzle angle; when flipped the wanted angle is mirrored as 180 - gunRotate.
            local_rotate = skl.getFlipX() ? waistRotation + (180 - gunRotate - rotation) : waistRotation + rotation_;
    }
    /**
     * Rotates the emitter bone itself so the attachment points along gunRotate. The parent's world
     * rotation is subtracted only when the bone inherits rotation.
     */
    void adjustSkeleton0() {
        Skeleton skl = getSkeleton(getActor());
        Bone bone = emitterSlot.getBone();
        if (bone == null) return;
        RegionAttachment ra = (RegionAttachment) emitterSlot.getAttachment();
        if (ra == null) return;

        float ross = ra.getRotation();
        Bone parent = bone.getParent();

        float gun = gunRotate;
        if (skl.getFlipX()) gun = 180-gun;
        float r = bone.getData().getInheritRotation()? gun - parent.getWorldRotation() - ross : gun - ross;
        bone.setRotation(r);
    }
    /**
     * Does nothing once dead. With no finger held the waist moves 10% of the way per call, e.g. 0
     * toward 20 gives 2, then 3.8. With a finger held the full correction is applied at once.
     */
    void adjustSkeleton()
    {
        if (health.isAlive())
        {
            Skeleton skl = getSkeleton(getActor());
            skl.updateWorldTransform();
            RegionAttachment ra = (RegionAttachment) emitterSlot.getAttachment();
            if (ra == null) return;
            float rotation = (emitterSlot.getBone().getWorldRotation() + ra.getRotation());
            float waistRotation = waist.getRotation();
            if (tryGet() == null)
            { // 没有触屏就才需要调整
                waistRotation = waistRotation * 0.9f + local_rotate * (1 - 0.9f);
                waist.setRotation(waistRotation);
            }
            else
            {
                float motion = gunRotate - rotation;
                waistRotation = skl.getFlipX() ? waistRotation + (180 - gunRotate - rotation) : waistRotation + motion;
                waist.setRotation(waistRotation);
            }
        }
    }
    /**
     * Sets the waist rotation straight to the aim angle, mirrored when flipped.
     */
    void adjustSkeleton2()
    {
        if (health.isAlive())
        {
            Skeleton skl = getSkeleton(getActor());
            float gun = gunRotate;
            if (skl.getFlipX()) gun = 180-gun;
            float r = gun;
            waist.setRotation(r);
        }
    }

    /**
     * One finger slot; pointer -1 marks it free.
     */
    static class Touch
    {
        float x, y;
        int pointer = -1;
        Touch setPos(float x, float y)
        {
            this.x = x;
            this.y = y;
            return this;
        }
        Touch set(int pointer, float x, float y)
        {
            this.pointer = pointer;
            return setPos(x, y);
        }
    }

    /**
     * Slot 0 fills first. tryGet prefers slot 1, so the later of two held fingers steers the aim.
     */
    final Touch []touches = new Touch[2];
    int contains(int pointer)
    {
        for (int i=0;i<touches.length;i++)
        {
            if (touches[i].pointer == pointer) return i;
        }
        return -1;
    }
    int validTouchNumber()
    {
        int r = 0;
        for (Touch p: touches)
        {
            if (p.pointer >=0) r++;
        }
        return r;
    }
    void updateTouchXY(int pointer, float x, float y)
    {
        int find = contains(pointer);
        if (find < 0) return;
        touches[find].setPos(x, y);
    }
    Touch tryGet()
    {
        for (int i=touches.length - 1;i>=0;i--)
        {
            if (touches[i].pointer >=0) return touches[i];
        }
        return null;
    }
    /**
     * A new pointer takes the first free slot, or gets null when both are taken. A known pointer
     * in slot 0 moves to slot 1 when slot 1 is held, so it becomes the finger tryGet returns.
     */
    Touch tryPress(int pointer, float x, float y)
    {
        int find = contains(pointer);
        if (find < 0)
        {
            for (int i=0;i<touches.length;i++)
            {
                if (touches[i].pointer < 0)
                {
                    touches[i].pointer = pointer;
                    touches[i].setPos(x, y);
                    return touches[i];
                }
            }
            return null;
        }
        Touch finger = touches[find];
        // 归位顺序
        if (find == 0 && touches[1].pointer >= 0) {
            touches[0] = touches[1];
            touches[1] = finger;
        }
        return finger.setPos(x, y);
    }
    void swapTouches(int i, int j)
    {
        Touch tmp = touches[i];
        touches[i] = touches[j];
        touches[j] = tmp;
    }
    /**
     * When slot 0 is freed while slot 1 is held, the two swap so any single held finger stays in
     * slot 0.
     */
    void cancelPoint(int pointer)
    {
        if (touches[1].pointer  == pointer)
        {
            touches[1].pointer = -1;
        }
        else if (touches[0].pointer == pointer)
        {
            touches[0].pointer = -1;
            if (touches[1].pointer >= 0) swapTouches(0, 1);
        }
    }
    void cancelShoot()
    {
        releaseFire();
        simulator.setEnabled(false);
    }
    /**
     * Creates the touch slots and adds the input listener to the parent actor. The listener is
     * added on the actor's first act, when the Actions.run action runs, not during setup.
     */
    public void addMove2()
    {
        ComponentActor player = getActor();
        SkeletonComponent sc = (SkeletonComponent) player.getComponent(Subsystem.RENDER);
        final Skeleton skeleton = sc.getSkeleton();
        touches[0] = new Touch(); touches[1] = new Touch();
        player.addAction(Actions.run(new Runnable() {
            @Override
            public void run()
            {
                player.getParent().addListener(new InputListener() {
                    Touch touch;
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                    {
                        // Returning false when no slot is free means scene2d will not send later
                        // drag or up events for that pointer to this listener.
                        Touch finger = tryPress(pointer, event.getStageX(), event.getStageY());
                        if (finger == null) return false;
                        touch = finger;
                        // A dead player still takes the slot but refuses the touch and stays idle.
                        if (!health.isAlive()) return false;
                        simulator.setEnabled(true);
                        updateRotation1(event.getStageX(), event.getStageY());
                        fire();
                        adjustSkeleton();
                        skeleton.updateWorldTransform();

                        return true;
                    }


                    @Override
                    public void touchDragged(InputEvent event, float x, float y, int pointer)
                    {
                        int i = contains(pointer);
                        if (i >=0)
                        {
                            touches[i].setPos(event.getStageX(), event.getStageY());
                        }

                        // Aims at the remembered touch, which can be a different finger than the
                        // one that moved.
                        if (touch != null && getActor() != null)
                            updateRotation1(touch.x, touch.y);
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button)
                    {
                        cancelPoint(pointer);
                        touch = tryGet();
                        Touch finger = touch;
                        // Once no finger is left, it makes a final aim, returns to idle and stops
                        // shooting. Otherwise it re-aims at and keeps shooting toward the
                        // remaining finger.
                        if (touch == null && validTouchNumber() == 0)
                        {
                            updateRotation1(event.getStageX(), event.getStageY());
                            releaseFire();
                            simulator.setEnabled(false);
                        }
                        else
                        {
                            updateRotation1(finger.x, finger.y);
                            fire();
                            adjustSkeleton();
                            skeleton.updateWorldTransform();
                        }
                    }
                });
            }
        }));
    }
}
