/*
 * Drives the player plane in the air playground: a Spine character that eases toward a target
 * height, fires missiles and reacts to its own death. The constructor runs init (idle animation
 * and idle sound hook) and then init2 (flip, starting height, emitter simulator). setup must run
 * before any shot, because it creates data, health, the bullet config and the missile skeleton
 * data, and it registers the event handler. Shots come from the "shoot" animation hook and from
 * the press_fire/release_fire pair, and both reach fire_missile, which builds a self-moving
 * missile actor and hands it to the playground. update must be called every frame to step the
 * simulator and smooth the y position.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.EventHandler;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

public class PlayerBehavior extends CharacterBehavior {
    /**
     * setup fills only hp, power, scale and emit_slot_name; fire_missile reads power and
     * emit_slot_name from here.
     */
    static class PlayerParameter {
        public int hp;
        public int power;
        public int attack_interval;
        public int scale;
        public String bullet_resource;//使用哪种子弹
        //发射属性
        public int bullet_speed;
        //发射位置
        public int emit_off_x;
        public int emit_off_y;
        public String emit_slot_name;
    }

    EventHandler eventHandler;

    PlayerParameter data;
    int glv;


    /**
     * Target height that update eases y toward; setDestY changes only the target, while initY also
     * jumps there at once.
     */
    float destY;//平滑移动

    //spine
    SkeletonData daodanData;
    /**
     * Looked up as "EairMissile" in setup; the daodanData loaded from it is the skeleton data for
     * every missile built in fire_missile.
     */
    SpineData daodan_spinedata;
    Health health;
    PathLine pathLine;
    BulletConfig bulletConfig;
    DataSource dataSource;



    public PlayerBehavior(DataSource ds) {
        super(ds.getCharacterData());
        this.dataSource = ds;
        init();
        init2();
    }

    private void init() {
        ComponentActor character = init_character();
        SkeletonComponent render = (SkeletonComponent) character.getComponent(Subsystem.RENDER);
        SpineData spineData = getSpineData();
        render.setAnimation(0, spineData.s("idle"), true);
        character.addComponent(new ObjectPart<>(spineData, "spine-data"));
        render.getAnimationState().setTimeScale(1.0007505f);
        // Hook on the idle animation that plays sound 15 only when the actor sits in a playground
        // whose showPlaySound is true; getPg yields null while the actor has no parent.
        render.getAnimationState().getHook().register(new MyUevent(spineData.s("idle"), 0.01f, null) {
            @Override
            public boolean invoke(int count, Object param) {
                PlaygroundAir pg = getPg();
                if (pg != null) {
                    if (pg.showPlaySound())
                        S.play(15);
                }
                return false;
            }
        });
    }

    void init2() {
        // The starting target of 200 makes the first updates ease toward that height, unless initY
        // or init_Y_by_alpha sets y directly.
        CharacterBehavior.getSkeletonComponent(getActor()).getSkeleton().setFlipX(true);
        setDestY(200);

        // Stepped in update and queried with take() in release_fire, so it gates the press/release
        // shots.
        simulator2 = new EmitterSimulator2(0.5f);
    }

    /**
     * Order matters: daodan_spinedata must be set before initRoleDaodan loads skeleton data from
     * it. Also, data and health must exist before fire_missile or release_fire run.
     */
    void setup(int glv) {
        this.glv = glv;
        Actor a = getActor();
        CSV_center csv = PlatformDC.get().csv();

        data = new PlayerParameter();
        Helper.setCharacterScales(this, dataSource);
        data.hp = 200;
        data.power = dataSource.getInt("power", 1);
        data.scale = dataSource.getInt("scale", 100);
        data.emit_slot_name = dataSource.getString("emitSlot", null);
        // Max health comes from the "hp" key, default 1, and this component decides isAlive in
        // release_fire; data.hp above is a separate fixed 200.
        health = new Health(dataSource.getInt("hp", 1));
        getActor().addComponent(health);

        bulletConfig = csv.getBulletConfig(dataSource.getString("config", null));


        daodan_spinedata = csv.getSpineData("EairMissile");
        initRoleDaodan();

        register_handler();
    }

    void register_handler() {
        // Kept in a field so that exit can unregister the same instance; priority 1 is passed to
        // the actor's handler registry.
        eventHandler = new EventHandler() {
            @Override
            public boolean invoke(short type, int param1, Object param2) {
                return handleEvent(type, param1, param2);
            }

            @Override
            public int priority() {
                return 1;
            }
        };
        getActor().registerEventHandler(eventHandler);
    }


    @Override
    public void exit() {
        getActor().unregisterEventHandler(eventHandler);
        super.exit();
    }

    /**
     * Only type 3 is inspected: param1 1 runs onDie, 11 is matched with no action, and every event
     * returns true.
     */
    boolean handleEvent(short type, int param1, Object param2) {
        if (type == 3) {
            AnimationState state = getSkeletonComponent(getActor()).getAnimationState();
            SpineData spineData = getSpineData();
            switch (param1) {
                case 1:
                    onDie();
                    break;
                case 11:
                    break;
            }
        }
        return true;
    }

    void onDie() {
        PlaygroundAir pg = getPg();
        // The death reaction runs only while the playground is Running. It plays the non-looping
        // die animation, hides the path line, passes 1.2f to onFailed and swaps the idle sound 15
        // for sound 1.
        if (pg != null && pg.getState() == PlaygroundAir.State.Running) {
            SkeletonComponent render = CharacterBehavior.getSkeletonComponent(getActor());
            SpineData spineData = getSpineData();
            AnimationState state = render.getAnimationState();
            state.setAnimation(0, spineData.s("die"), false);
            state.setAnimation(0, spineData.s("die"), false);

            if (pathLine != null)
                pathLine.setVisible(false);
            getPg().onFailed(1.2f);
            S.play(1);
            S.stop(15);
        }
    }

    public PathLine getPathLine() {
        return pathLine;
    }

    public void setPathLine(PathLine pathLine) {
        this.pathLine = pathLine;
    }

    void initRoleDaodan() {
        // Skeleton data is loaded once here; addFireListener then hooks the shoot animation to
        // fire_missile.
        daodanData = PlatformDC.get().getSkeletonData(daodan_spinedata, false);

        addFireListener();
    }

    public void initY(float y) {
        destY = y;
        getActor().setY(y);
    }

    public void init_Y_by_alpha(float alpha) {
        // heightAlphaToY converts the alpha, and initY applies the result immediately, so there is
        // no easing from the old y.
        initY(PlaygroundAir.heightAlphaToY(alpha));
    }

    public void setDestY(float y) {
        destY = y;
    }

    public void press_fire() {
        simulator2.setEnabled(true);
    }

    /**
     * Fires only if alive and take() succeeds; the simulator is disabled afterwards only on the
     * alive path, so a dead player leaves it enabled.
     */
    public void release_fire(PathLine pathLine) {
        if (health.isAlive())
        {
            if (simulator2.take())
            {
                fire_missile(pathLine);
            }
            simulator2.setEnabled(false);
        }
    }


    EmitterSimulator2 simulator2;

    @Override
    public void update(float delta) {
        simulator2.update(delta);
        ComponentActor a = getActor();
        SpineData spineData = getSpineData();
        if (a != null) {
            float y0 = a.getY();
            // Each call closes 20% of the remaining gap, with no use of delta: y0 100 and destY
            // 200 give 120, then 136.
            float newY = 0.8f * y0 + destY * 0.2f;
            a.setY(newY);
            //判断是否到达
            float d0 = Math.abs(y0 - destY);
            float d1 = Math.abs(newY - destY);

            final float dist_threshhold = 2;
            // Switches to idle once, on the call where the gap drops below 2: a gap of 2.0 becomes
            // 1.6 and triggers, while a gap already under 2 never retriggers.
            if (d0 >= dist_threshhold && d1 < dist_threshhold) {
                //切换到idle状态
                AnimationState as = getAnimationState();
                as.setAnimation(0, spineData.s("idle"), true);
            }
            if (pathLine != null)
                pathLine.setPosition(a.getX(), newY);
        }
    }

    /**
     * Copies the path line's velocity and acceleration into dc and returns the time scale that the
     * missile's act applies.
     */
    float fix_dynamic(DynamicComponent dc, PathLine pathLine) {
        dc.vx = pathLine.vx();
        dc.vy = pathLine.vy();
        dc.ax = pathLine.accx();
        dc.ay = pathLine.accy();

        // the stronger the downward acceleration, the slower the missile's time runs
        float limit_minus = -2400;
        // ay -1200 gives 1 - 0.5 + 0.01 = 0.51; ay at or below -2400 gives 0.01; ay of zero or
        // more clamps to 0, giving 1.01, which min caps at 1.
        float time_scale = Math.min(0.01f + (1 - MathUtils.clamp(dc.ay, limit_minus, 0) / limit_minus), 1f);
        return time_scale;
    }

    void update_stars() {
    }

    /**
     * Returns null when the behavior has no actor.
     */
    AnimationState getAnimationState() {
        ComponentActor render = getActor();
        if (render == null)
            return null;
        SkeletonComponent skeleton = (SkeletonComponent) render.getComponent(Subsystem.RENDER);
        return skeleton.getAnimationState();
    }

    /**
     * The playground is the actor's parent, or the grandparent when the actor is inside a
     * PolyGroup.
     */
    PlaygroundAir getPg() {
        Actor a = getActor();
        if (a == null) return null;

        Group root = a.getParent();
        if (root instanceof PolyGroup)
            return (PlaygroundAir) root.getParent();
        else return (PlaygroundAir)root;
    }

    /**
     * Uses the stored pathLine; the shoot animation hook calls this overload.
     */
    void fire_missile() {
        fire_missile(pathLine);
    }

    void fire_missile(PathLine pathLine) {
        Skeleton skeleton = getSkeleton(getActor());
        // Needs the "emitSlot" value to name an existing slot; the spawn point is that bone's
        // world position offset by the skeleton position.
        Bone emitBone = skeleton.findSlot(data.emit_slot_name).getBone();
        float x = emitBone.getWorldX() + skeleton.getX();
        float y = emitBone.getWorldY() + skeleton.getY();
        float emitRotation = emitBone.getWorldRotation();

        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        // time_scale is captured by the missile's act and stays fixed for that missile's whole
        // flight.
        float time_scale = fix_dynamic(dc, pathLine);

        float vL = (float) Math.sqrt(dc.vx * dc.vx + dc.vy * dc.vy);


        PolygonSpriteBatch psb = PlatformDC.get().getPolygonSpriteBatch();
        SkeletonComponent skeletonComponent = Objects.skeletonDataToComponent(daodanData);
        skeletonComponent.setPolygonSpriteBatch(psb);
        Skeleton daodan = skeletonComponent.getSkeleton();
        // The missile takes the emit bone's flip and world rotation.
        daodan.setFlip(emitBone.getWorldFlipX(), emitBone.getWorldFlipY());
        daodan.getRootBone().setRotation(emitRotation);
        daodan.setToSetupPose();
        skeletonComponent.getAnimationState().setAnimation(0, "animation", true);

        ComponentActor daodanActor = new ComponentActor() {
            @Override
            public void act(float delta) {
                super.act(delta);
                DynamicComponent dc = getComponentByType(DynamicComponent.class);
                if (dc != null)
                {
                    float scaledDelta = delta * time_scale;
                    dc.vx += dc.ax * scaledDelta;
                    dc.vy += dc.ay * scaledDelta;
                    float logicRotation = (float)Math.atan2(dc.vy, dc.vx);


                    setPosition(getX() + dc.vx * scaledDelta, getY() + dc.vy * scaledDelta);
                    // atan2 gives radians, which are converted to degrees for the actor rotation.
                    setRotation((float) (180 * logicRotation / Math.PI));
                }
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Each draw maps the actor rotation onto the root bone: an actor rotation of 30
                // gives a bone rotation of 150.
                daodan.getRootBone().setRotation(180 - getRotation());
                super.draw(batch, parentAlpha);
            }
        };

        // "scale" is a percentage: 150 gives 1.5, applied to both the actor and its bullet box.
        float scale = dataSource.getInt("scale", 100)/100F;
        daodanActor.setScale(scale);
        daodanActor.addComponent(skeletonComponent);
        daodanActor.addComponent(dc);
        skeletonComponent.getAnimationState().setAnimation(0, daodan_spinedata.s("animation"), true);

        // Bullet type 1 carries the config and power loaded in setup.
        BulletBox bc = Objects.getComponent(BulletBox.class);
        bc.setType(1);
        bc.set(bulletConfig);
        bc.setScale(scale);
        bc.setPower(data.power);
        daodanActor.addComponent(bc);

        daodanActor.setPosition(x, y);
        // getPg must be non-null here, so firing needs the actor attached to a playground.
        getPg().addBullet(daodanActor);
        S.play(11);
    }
    /* 事件函数 */

    public void addFireListener() {
        AnimationState state = CharacterBehavior.getSkeletonComponent(getActor()).getAnimationState();
        SpineData spineData = getSpineData();
        String boneName = null;
        // Fires one missile each time the "shoot" animation reaches 0.6, with no bone name.
        MyUevent ueventListener = new MyUevent(spineData.s("shoot"), 0.6f, boneName) {
            @Override
            public boolean invoke(int index, Object param) {
                PlayerBehavior.this.fire_missile();
                return false;
            }
        };
        state.getHook().register(ueventListener);
    }
}
