/*
 * Drives the player character of the robot levels: it builds a Spine-skinned component actor,
 * reads stats and bone names from a data source, aims and fires arcing bullets, moves the player
 * left inside the camera view, and reacts to damage messages from a hub. setup must run after
 * construction, because it creates the health, bullet config, emit slot, bones and rotation hook
 * that update, drawPath, create_bullet and receiveMessage all use. Touch input reaches the
 * behavior through a Control2 listener, while FireHelper and MoveHelper keep the aim and move
 * state. gunRotate and bullet_speed are shared by the skeleton hook, the aim path and
 * create_bullet. Hits are routed by level type: endless levels subtract health, and other levels
 * play a knock-back animation followed by a portal step.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.Paths;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineCharacter;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import net.misalix.hub.Hub;

public class PlayerBehavior  extends CharacterBehavior implements Hub.Listener<MessageChannels.Message> {

    OrthographicCamera camera;
    Control2 control;
    int power;
    int glv;//关卡
    BulletConfig config;
    Health health;
    /**
     * Muzzle offset in the weapon attachment's local space; drawPath and create_bullet scale,
     * rotate and move it into world space.
     */
    int emit_off_x, emit_off_y;
    Slot emit;
    Bone bullet_bone;
    Paths.ParaCurve path;
    Actor path_actor;
    TextureAtlas ta;
    TextureRegion point;
    SkeletonComponent.Hook hook;
    /**
     * World angle in degrees that the gun should point at; the skeleton hook turns rotate_bone
     * until the gun matches it.
     */
    float gunRotate;
    RegionAttachment weapon_attachment;
    /**
     * Scratch vector reused by drawPath and create_bullet, so each call overwrites the previous
     * muzzle position.
     */
    final Vector2 v2 = new Vector2();
    float bullet_speed;
    Bone rotate_bone;
    /**
     * Set while a non-endless hit animation and portal sequence is running, so further hits are
     * ignored until it ends.
     */
    boolean hitPorting = false;
    int move_speed;
    DataSource dataSource;
    public PlayerBehavior(CharacterData characterData) {
        super(characterData);
        init();
    }

    /**
     * Only this constructor assigns dataSource, which setup and getBasePower read.
     */
    public PlayerBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }

    private void init() {
        ComponentActor actor = new ComponentActor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                if (getTouchable() != Touchable.enabled) return null;
                return this;
            }
        };

        SpineData spineData = getSpineData();
        actor.setTouchable(Touchable.enabled);
        // The behavior registers itself as a component first, then the data parts, skeleton and
        // hit box, which are built from the same character data.
        actor.addComponent(this);

        CharacterData characterData = getCharacterData();
        actor.addComponent(new ObjectPart<>(characterData, "char-data"));
        actor.addComponent(new ObjectPart<>(spineData, "spine-data"));
        actor.addComponent(SpineCharacter.buildSkeleton(characterData));
        actor.addComponent(SpineCharacter.buildHitBox(characterData));

        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        skeletonComponent.getSkeleton().setSkin(spineData.skinName());
        skeletonComponent.getSkeleton().setToSetupPose();

        // Starts looping the idle animation on track 0; the skeleton is put in its setup pose
        // first so the skin's attachments show.
        skeletonComponent.setAnimation(0, spineData.s("idle"), true);

        addHandler();
    }

    /**
     * Scales the configured hit width by the actor's X scale; with no actor yet the raw value is
     * returned. The three getters below follow the same rule.
     */
    float getHitWidth() {
        ComponentActor actor = getActor();
        float w = getCharacterData().hit_width;
        if (actor != null) w *= actor.getScaleX();
        return w;
    }

    float getHitHeight() {
        ComponentActor actor = getActor();
        float h = getCharacterData().hit_height;
        if (actor != null) h *= actor.getScaleY();
        return h;
    }

    float getHitX() {
        float x = getCharacterData().hit_x;
        Actor actor = getActor();
        if (actor != null) x *= actor.getScaleX();
        return x;
    }

    float getHitY() {
        float y = getCharacterData().hit_y;
        Actor actor = getActor();
        if (actor != null) y *= actor.getScaleY();
        return y;
    }

    /**
     * Needs emit to be set, so it can only run at the end of setup. It resets the pose so the
     * starting gunRotate is the gun's setup-pose world angle plus the attachment's own rotation.
     */
    void init_rotate_bone(SkeletonComponent skeletonComponent) {
        Skeleton skeleton = skeletonComponent.getSkeleton();
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();

        Slot gun = emit;
        String name = gun.getData().getName();
        // The attachment is looked up in the skin under the slot's own name and cast to
        // RegionAttachment, so the emit slot must hold a region attachment with that name.
        Attachment at = skeleton.getSkin().getAttachment(skeleton.findSlotIndex(name), name);
        RegionAttachment ra = (RegionAttachment) at;
        this.weapon_attachment = ra;

        gunRotate = gun.getBone().getWorldRotation() + ra.getRotation();

        hook = new SkeletonComponent.Hook() {
            @Override
            public void update(Skeleton skeleton) {
                skeleton.updateWorldTransform();
                Slot gun = emit;
                RegionAttachment ra = weapon_attachment;

                // old is the gun's current world angle before any correction in this update.
                float old = gun.getBone().getWorldRotation() + ra.getRotation();
                if (!fireHelper.isHold()) {
                    // While no aim pointer is held, gunRotate eases toward the animated angle by
                    // 5% per update, e.g. 60 and 40 give 59.
                    gunRotate = gunRotate * 0.95f + 0.05f * old;
                }
                // Adding the difference to rotate_bone turns everything below it so the gun's
                // world angle lands on gunRotate, whatever the animation set.
                float delta = gunRotate - old;
                float dest = rotate_bone.getRotation() + delta;
                rotate_bone.setRotation(dest);
            }
        };
        skeletonComponent.setHook(hook);
    }

    public int getBasePower() {
        return dataSource.getInt("power", 1);
    }
    /**
     * Must run once after construction and before update or any message, since it creates health
     * and the aim hook.
     */
    public void setup(int glv, OrthographicCamera camera) {
        this.glv = glv;
        this.camera = camera;
        CSV_center csv = PlatformDC.get().csv();
        ComponentActor actor = getActor();
        // Character scales are applied before the hit box is measured, because the hit getters
        // multiply by the actor scale.
        Helper.setCharacterScales(this, dataSource);
        Skeleton skeleton = getSkeleton(actor);

        int hp = dataSource.getInt("hp", 1);

        health = new Health(hp);
        actor.addComponent(health);

        // The curve starts with zero values and only carries the gravity from getGy.
        path = new Paths.ParaCurve(0, 0, 0, 0, getGy());

        String bullet_key = dataSource.getString("bullet", "");
        config = csv.getBulletConfig(bullet_key);
        power = getBasePower();

        move_speed = dataSource.getInt("moveSpeed", 1);

        // Fixed muzzle offset, not read from data.
        emit_off_x = 100;
        emit_off_y = 5;

        //发射器名字, 子弹根骨头名字, 旋转骨骼
        String emit_slot_name = dataSource.getString("emitSlot", "");
        String bullet_bone_name = dataSource.getString("bulletBone", "");
        String waist_name = dataSource.getString("rotateBone", "");
        // Slot and bone names come from the data source; a name that is missing from the skeleton
        // gives null and fails later in init_rotate_bone or in the hook.
        emit = skeleton.findSlot(emit_slot_name);
        bullet_bone = skeleton.findBone(bullet_bone_name);
        rotate_bone = skeleton.findBone(waist_name);

        ta = Utils.load_get("robot.atlas");
        point = ta.findRegion("point");

        // The aim dots are drawn by a separate actor so they can be shown and hidden without
        // touching the player actor.
        path_actor = new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                if (isVisible()) {
                    drawPath((SpriteBatch) batch);
                }
            }
        };
        path_actor.setVisible(false);

        // Runs on the actor's next act, so getParent is called after the actor has been placed in
        // its group; the path actor joins the same parent and the hub subscription covers the four
        // channels handled in receiveMessage.
        actor.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                getActor().getParent().addActor(path_actor);
                StickScreen.tryGet().getHub().subscribe(PlayerBehavior.this, 60, 61, 62, 63);
            }
        }));

        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        init_rotate_bone(skeletonComponent);
    }

    /**
     * Constant downward gravity used for both the preview path and the bullet's acceleration, so
     * the dots match the real arc.
     */
    float getGy() {
        return -1600;
    }

    int getMoveSpeed() {
        return move_speed;
    }

    float getBulletSpeed() {
        return bullet_speed;
    }

    int getBoxWidth() {
        return (int) getHitWidth();
    }

    Slot getEmitterSlot() {
        return emit;
    }

    /**
     * Rebuilds the skeleton pose with the actor's scale and the aim hook before reading the
     * muzzle, so the dots start exactly where create_bullet will spawn the bullet.
     */
    void drawPath(SpriteBatch batch) {
        ComponentActor actor = getActor();
        Skeleton skeleton = getSkeleton(actor);
        skeleton.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
        hook.update(skeleton);
        skeleton.updateWorldTransform();

        Slot gun = emit;
        RegionAttachment ra = (RegionAttachment) gun.getAttachment();
        // Nothing is drawn while the emit slot shows no attachment.
        if (ra == null) return;
        Bone bone = gun.getBone();
        // Muzzle point: the offset is scaled and rotated by the attachment, moved by its position,
        // turned into world space by the slot bone, then shifted by the actor position.
        v2.set(emit_off_x, emit_off_y).scl(ra.getScaleX(), ra.getScaleY()).rotate(ra.getRotation())
                .add(ra.getX(), ra.getY());
        bone.localToWorld(v2).add(actor.getX(), actor.getY());

        float x = v2.x;
        float y = v2.y;
        float G = getGy();
        float V = getBulletSpeed();
        float rot = gunRotate;
        float vx = V * MathUtils.cosDeg(rot);
        float vy = V * MathUtils.sinDeg(rot);

        int rw = point.getRegionWidth();
        int rh = point.getRegionHeight();

        final int rw2 = rw / 2;
        final int rh2 = rh / 2;

        batch.setColor(Color.WHITE);

        // 计算点
        float t = 0.01f;
        // At most 20 dots at t = 0.01, 0.04, ... 0.58 seconds, so the dot count ends the loop long
        // before t reaches 20.
        for (int dots = 20; t < 20 && dots-- > 0; t += 0.03f) {
            float x1 = x + vx * t;
            // Projectile height under constant gravity, e.g. vy 600 at t 0.31 gives 186 minus
            // 76.9, about 109 units above the muzzle.
            float y1 = y + vy * t + 0.5f * G * t * t;

            // Stops once the arc drops to height 120 or below.
            if (y1 <= 120) break;
            batch.draw(point, x1 - rw2, y1 - rh2, -rw2, -rh2,
                    rw, rh, 1, 1, 0);
        }
    }

    /**
     * Builds the bullet from the same muzzle math as drawPath, but uses the stored
     * weapon_attachment rather than the slot's current attachment.
     */
    ComponentActor create_bullet() {
        ComponentActor player = getActor();
        ComponentActor actor = new ComponentActor();
        SkeletonComponent skeletonComponent = getSkeletonComponent(player);
        CSV_center csv = PlatformDC.get().csv();

        Skeleton skeleton = skeletonComponent.getSkeleton();

        Bone root = skeleton.getRootBone();
        root.setScale(player.getScaleX(), player.getScaleY());
        skeleton.setPosition(player.getX(), player.getY());
        hook.update(skeleton);
        skeleton.updateWorldTransform();

        RegionAttachment ra = weapon_attachment;
        Bone bone = emit.getBone();
        v2.set(emit_off_x, emit_off_y).scl(ra.getScaleX(), ra.getScaleY()).rotate(ra.getRotation())
                .add(ra.getX(), ra.getY());
        bone.localToWorld(v2).add(player.getX(), player.getY());

        float x = v2.x;
        float y = v2.y;
        // The bullet takes on the combined bone and attachment scale, so it grows or shrinks with
        // the gun.
        float scaleX = bone.getWorldScaleX() * ra.getScaleX();
        float scaleY = bone.getWorldScaleY() * ra.getScaleY();
        float rot = gunRotate;
        float V = getBulletSpeed();

        DynamicComponent dynamicComponent = Objects.getComponent(DynamicComponent.class);
        // Initial velocity follows gunRotate, e.g. 45 degrees at speed 600 gives about 424 in each
        // direction; gravity is then the only acceleration.
        dynamicComponent.vx = MathUtils.cosDeg(rot) * V;
        dynamicComponent.vy = MathUtils.sinDeg(rot) * V;
        dynamicComponent.ay = getGy();
        actor.addComponent(dynamicComponent);

        BulletBox box = Objects.getComponent(BulletBox.class);
        actor.addComponent(box);
        box.setType(1);
        box.setPower(power);
        // The bullet box is centred on the bullet's origin using the configured size.
        box.set(config, -config.getWidth() / 2, -config.getHeight() / 2);

        SpineData spineData = PlatformDC.get().csv().getSpineData("robotPlayerBullet");
        SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);

        SkeletonComponent skeletonComponent1 = Objects.skeletonDataToComponent(skeletonData);
        skeletonComponent1.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());

        actor.addComponent(skeletonComponent1);
        skeletonComponent1.setHook(new SkeletonComponent.Hook() {
            @Override
            public void update(Skeleton skeleton) {
                Bone root = skeleton.getRootBone();
                // Each update the bullet's skeleton root copies the actor's rotation.
                root.setRotation(actor.getRotation());
            }
        });
        skeletonComponent1.getAnimationState().setAnimation(0, spineData.s("animation"), true);

        actor.setPosition(x, y);
        actor.setScale(scaleX, scaleY);
        return actor;
    }

    OrthographicCamera getCamera() {
        return camera;
    }

    public void setCamera(OrthographicCamera camera) {
        this.camera = camera;
    }

    Actor pathActor() {
        return path_actor;
    }

    PlaygroundRobot getPg() {
        Actor actor = getActor();
        // The parent is cast to PlaygroundRobot, so this throws if the actor sits in any other
        // group.
        return actor == null ? null : (PlaygroundRobot) actor.getParent();
    }

    @Override
    public void update(float dt) {
        // Input is processed only while alive; a dead player ignores the controls.
        if (health.isAlive()) {
            control.update(dt);
        }
    }

    /**
     * Stops all input for good: any active gesture is cancelled, the control is disabled and the
     * idle loop plays.
     */
    void on_win_behavior() {
        control.cancel();
        control.enable = false;
        ComponentActor actor = getActor();
        if (actor != null) {
            SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
            SpineData spineData = getSpineData();
            skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
        }
    }

    /**
     * Keeps x inside the 800-unit view around the camera centre, with a margin of half the hit
     * width plus 10; a hit width of 80 gives L = 350, so x stays in cx ± 350.
     */
    float wrapX(float x) {
        float cx = getCamera().position.x;
        float L = 20 + getHitWidth();
        L = (800 - L) / 2;
        return MathUtils.clamp(x, cx - L, cx + L);
    }

    /**
     * Full turns are stripped and added back afterwards; angles past 270 are clamped to 345..360
     * and the rest to -5..85, so 300 becomes 345 and 400 stays 400. Negative inputs are not
     * wrapped, so -30 becomes -5.
     */
    public static float wrap_degree(float degree) {
        float round = 0;
        while (degree >= 360) {
            degree -= 360;
            round += 360;
        }

        if (degree > 270) {
            return MathUtils.clamp(degree, 345, 360) + round;
        } else {
            return MathUtils.clamp(degree, -5, 85) + round;
        }
    }

    /**
     * Speed grows with the distance from a point three quarters up the hit box to the touch,
     * capped at 800 units: 400 units gives alpha 0.5, sp 450, then times 1.5 gives 675, and the
     * range is 450 to 900.
     */
    float calculateSpeed(float x, float y) {
        final float d = 800;
        final float v1 = V_base1;
        ComponentActor player = getActor();
        getCharacterData();
        float dx = x - player.getX();
        float dy = y - (player.getY() + 3 * getHitHeight() / 4);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float alpha = distance / d;
        float sp = MathUtils.clamp(alpha, 0, 1) * v1 + v1;
        return 900f / 600f * sp;
    }

    /**
     * Angle from the top of the hit box to the touch point plus a fixed 30 degrees, e.g. dx 100
     * and dy 100 give 45 + 30 = 75.
     */
    float calculateAngle2(float x, float y) {
        ComponentActor player = getActor();
        getCharacterData();
        float dx = x - player.getX();
        float dy = y - (player.getY() + getHitHeight());
        float theta = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
        final float theta_offset = 30;
        return theta + theta_offset;
    }

    void fire_action() {
        ComponentActor actor = getActor();
        if (actor != null) {
            SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
            AnimationState state = skeletonComponent.getAnimationState();
            SpineData spineData = getSpineData();
            String fire = spineData.s("shoot");
            String idle = spineData.s("idle");
            // Slots go back to their setup pose before the shoot animation, and idle is queued to
            // loop once it finishes.
            skeletonComponent.getSkeleton().setSlotsToSetupPose();
            state.setAnimation(0, fire, false);
            state.addAnimation(0, idle, true, 0);

            // The bullet is built after the animation change, from the current gunRotate and
            // bullet_speed.
            ComponentActor bullet = create_bullet();
            getPg().addBullet(bullet);

            S.play(12);
        }
    }

    /**
     * Aim and fire state for one touch: pointer is the held pointer or -1, lastAngle is the
     * previous touch angle around (CX, CY), and cc counts queued shots.
     */
    class FireHelper {
        float lastAngle;
        int pointer = -1;
        final float CX = 350, CY = 0;
        EmitterSimulator2 fire_emit = new EmitterSimulator2(0.8f).setEnabled(true);
        int cc = 0;

        boolean isHold() {
            return pointer >= 0;
        }

        /**
         * Called when an aim touch goes down: it records the gun's current angle and starting
         * touch angle, shows the path, plays the gather animation, and ends by setting
         * bullet_speed and gunRotate from the stage point.
         */
        void initDownAngle(InputEvent event, float screenX, float screenY) {
            ComponentActor actor = getActor();
            SkeletonComponent skeletonComponent = PlayerBehavior.getSkeletonComponent(actor);
            Skeleton skeleton = skeletonComponent.getSkeleton();
            AnimationState state = skeletonComponent.getAnimationState();
            skeleton.updateWorldTransform();

            gunRotate = emit.getBone().getWorldRotation()
                    + weapon_attachment.getRotation();

            double rad = Math.atan2(screenY - CY, screenX - CX);
            lastAngle = (float) (rad * 180 / Math.PI);

            path_actor.setVisible(true);
            state.setAnimation(0, getSpineData().s("gather"), false);
            bullet_speed = calculateSpeed(event.getStageX(), event.getStageY());
            gunRotate = calculateAngle2(event.getStageX(), event.getStageY());
        }

        /**
         * The touch x is shifted into view space by removing the camera offset and adding half the
         * 800-unit width; the final gunRotate is the wrapped calculateAngle2 result.
         */
        void calculateAngle(final InputEvent event) {
            Vector3 p = getCamera().position;
            float w2 = 800 / 2;
            float x = event.getStageX() - p.x + w2;
            float y = event.getStageY();
            double rad = Math.atan2(y - CY, x - CX);
            float degree = (float) (rad * 180 / Math.PI);
            float tmp = gunRotate + (degree - lastAngle) * 0.95f;
            gunRotate = wrap_degree(tmp);
            lastAngle = degree;

            bullet_speed = calculateSpeed(event.getStageX(), event.getStageY());
            gunRotate = wrap_degree(calculateAngle2(event.getStageX(), event.getStageY()));
        }

        /**
         * Cancel hides the path and frees the pointer without firing.
         */
        void cancel() {
            path_actor.setVisible(false);
            pointer = -1;
        }

        /**
         * Releasing the aim hides the path, frees the pointer and queues one shot for update_fire.
         */
        void up_angle() {
            path_actor.setVisible(false);
            pointer = -1;
            cc = 1;
        }

        /**
         * The emitter advances every call, and a queued shot fires only when take reports true, so
         * release and firing may fall on different frames.
         */
        void update_fire(float dt) {
            fire_emit.update(dt);
            if (cc > 0 && fire_emit.take()) {
                fire_action();
                cc--;
            }
        }
    }

    /**
     * Move state for one touch: pointer is the claimed pointer or -1, and showAnimation is true
     * once the back animation is running.
     */
    class MoveHelper {
        float initScreenX;
        boolean showAnimation;
        int pointer = -1;

        /**
         * Only one pointer can drive movement; a second touch while one is held returns false and
         * changes nothing.
         */
        boolean initMove(InputEvent event, int pointer) {
            boolean started = false;
            if (this.pointer == -1) {
                this.pointer = pointer;
                showAnimation = false;
                move(event);
                started = true;
            }
            return started;
        }

        /**
         * The back animation is set once per gesture; later move calls do nothing while
         * showAnimation is true.
         */
        void move(InputEvent event) {
            if (!showAnimation) {
                showAnimation = true;
                ComponentActor actor = getActor();
                SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
                AnimationState state = skeletonComponent.getAnimationState();

                Skeleton skeleton = skeletonComponent.getSkeleton();
                state.setAnimation(0, getSpineData().s("back"), true);
                skeleton.setSlotsToSetupPose();
            }
        }

        void cancel() {
            showAnimation = false;
            pointer = -1;
        }

        /**
         * Keeps the pointer but clears showAnimation, so update stops moving the player until move
         * runs again.
         */
        void tmp_stop() {
            showAnimation = false;
            ComponentActor actor = getActor();
            SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
            AnimationState state = skeletonComponent.getAnimationState();
            state.setAnimation(0, getSpineData().s("idle"), true);
        }

        /**
         * Frees the pointer and returns the skeleton to the idle loop and setup pose.
         */
        void up() {
            pointer = -1;
            showAnimation = false;
            ComponentActor actor = getActor();
            SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
            AnimationState state = skeletonComponent.getAnimationState();
            state.setAnimation(0, getSpineData().s("idle"), true);
            Skeleton skeleton = skeletonComponent.getSkeleton();
            skeleton.setToSetupPose();
        }

        boolean canMove(float x) {
            return true;
        }

        /**
         * Moves left by moveSpeed * dt, e.g. 200 at dt 0.016 is 3.2 units, and then clamps to the
         * camera view with wrapX.
         */
        void update(float dt) {
            if (pointer >= 0 && showAnimation) {
                ComponentActor actor = getActor();
                float ax = actor.getX();
                if (canMove(ax)) {
                    float dx = getMoveSpeed() * dt;
                    float x = ax - dx;
                    actor.setX(wrapX(x));
                }
            }
        }
    }

    final float V_base1 = 300;
    final float V_base2 = 600;
    FireHelper fireHelper = new FireHelper();
    MoveHelper moveHelper = new MoveHelper();

    /**
     * Control2 listens on the player actor at once; the one-shot action adds it to the screen's
     * moveBack button as well on the first act, since the screen UI is looked up then and
     * returning true ends the action.
     */
    void addHandler() {
        control = new Control2(this);
        getActor().addListener(control);
        getActor().addAction(new Action() {
            @Override
            public boolean act(float v) {
                ScreenRobot ss = (ScreenRobot) StickScreen.tryGet();
                getPg();
                ScalableAnchorActor back = ss.sui.getObject("moveBack", ScalableAnchorActor.class);
                back.setTouchable(Touchable.enabled);
                back.addListener(control);
                return true;
            }
        });
    }

    /**
     * Endless-level damage: health is reduced, and when the health call reports death the death
     * animation plays and the playground is told to fail after that animation's duration.
     */
    void help(int harm, String die_key) {
        boolean die = health.addHP(-harm);
        if (die) {
            S.play(9);
            StickScreen.tryGet().switch_buf(false);

            ComponentActor actor = getActor();
            SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
            AnimationState state = skeletonComponent.getAnimationState();
            SpineData spineData = getSpineData();
            state.setAnimation(0, spineData.s(die_key), false);
            skeletonComponent.getSkeleton().setSlotsToSetupPose();

            getPg().on_failed(state.getCurrent(0).getAnimation().getDuration());
        }
    }

    /**
     * Non-endless damage does not touch this player's health: a shield pushes the player back 2
     * units, otherwise the hit animation plays once, idle is queued, and a delayed action runs on
     * the playground.
     */
    void help2(int harm, String die_key) {
        PlaygroundRobot pg = getPg();
        if (pg != null) {
            if (pg.player.health.testShield()) {
                pg.player.getActor().moveBy(-2, 0);
            } else if (!hitPorting) {
                hitPorting = true;
                ComponentActor ca = getActor();
                if (ca != null) {
                    SpineData spineData = getSpineData();
                    SkeletonComponent sc = getSkeletonComponent(ca);
                    if (sc != null) {
                        Animation animation = sc.getSkeleton().getData().findAnimation(spineData.s(die_key));
                        if (animation != null) {
                            float time = animation.getDuration();
                            sc.getSkeleton().setSlotsToSetupPose();
                            sc.getAnimationState().setAnimation(0, animation, false);
                            sc.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
                            // After the hit animation's length the action calls on_buf_portal on
                            // its first act, clears hitPorting on the second, and finishes on the
                            // third.
                            pg.addAction(Actions.delay(time, new Action() {
                                int count = 0;
                                @Override
                                public boolean act(float delta) {
                                    if (count == 0) {
                                        pg.on_buf_portal();
                                    } else if (count == 1) {
                                        hitPorting = false;
                                    }
                                    count++;
                                    return count > 2;
                                }
                            }));
                            pg.timer.update(15);

                            S.play(60);
                        }
                    }
                }
            }
        }
    }

    /**
     * 被发火焰弹
     *
     * @param message 消息
     */
    void on_fire_player(MessageChannels.Message message) {
        if (Levels.isEndlessLv(glv)) {
            help(message.i, "fired");
        } else {
            help2(message.i, "hitFire");
        }
    }

    /**
     * Endless levels treat the hit as damage with the die animation; other levels use the hitAway
     * knock-back. on_shock_player below behaves the same way.
     */
    void on_hit_player(MessageChannels.Message message) {
        if (Levels.isEndlessLv(glv)) {
            help(message.i, "die");
        } else {
            help2(message.i, "hitAway");
        }
    }

    void on_shock_player(MessageChannels.Message message) {
        if (Levels.isEndlessLv(glv)) {
            help(message.i, "die");
        } else {
            help2(message.i, "hitAway");
        }
    }

    /**
     * 被敌人碰撞硬体接触
     * @param message 消息
     */
    void on_body_hurt(MessageChannels.Message message) {
        PlaygroundRobot pg = getPg();
        if (pg != null) {
            if (pg.player.health.testShield()) {
                pg.player.getActor().moveBy(-2, 0);
            } else if (Levels.isEndlessLv(glv)) {
                ComponentActor actor = getActor();
                if (actor != null) {
                    int old = health.getHp();
                    help(message.i, "die");
                    // When health did not change, for example with zero harm, the player is pushed
                    // back 2 units instead.
                    if (old == health.getHp()) {
                        actor.moveBy(-2, 0);
                    }
                }
            } else {
                help2(message.i, "hitAway");
            }
        }
    }

    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        boolean handled = true;
        if (health.isAlive()) {
            switch (channel) {
                case 60:
                    on_fire_player(message);
                    break;
                case 61:
                    on_hit_player(message);
                    break;
                case 62:
                    on_shock_player(message);
                    break;
                case 63:
                    on_body_hurt(message);
                    break;
                default:
                    return false;
            }

            StickScreen ss = StickScreen.tryGet();
            message.f = (float) health.getHp() / health.getMax();
            ss.getHub().sendMessage(message, 2);
        }
        return handled;
    }
}
