/*
 * Drives a player actor that slides sideways, fires bullets from a limited, self-refilling ammo
 * count, and reacts to input messages from the screen's hub. setup must run after construction: it
 * creates the two emitters, the Health component and the bullet config that update and
 * receiveMessage rely on. Each frame, update first moves the actor from the current horizontal
 * velocity. It then runs the fire logic, which spends ammo on the fast emitter and regains it on
 * the slow one. Press and release messages set that velocity and enable firing, and ammo counts go
 * back to the hub on channel 110.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;
import com.misalix.components.AIComponent;
import com.misalix.components.ComponentActor;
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
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.hub.Hub;

public class PlayerBehavior  extends CharacterBehavior implements Hub.Listener<MessageChannels.Message> {
    DataSource dataSource;
    Health health;
    BulletConfig config;

    private float vx=0,vy=0;

    /**
     * emit paces shots while fire is held; emit_long paces ammo refills and stays enabled.
     */
    EmitterSimulator2 emit;
    EmitterSimulator2 emit_long;

    /**
     * current_acc_bullet runs from 0 to max_acc_bullet: firing lowers it by one and each emit_long
     * tick raises it by one.
     */
    int current_acc_bullet,max_acc_bullet;

    private int move_speed;
    private int bullet_speed;


    /**
     * init builds the actor and starts the idle animation, but update and receiveMessage need
     * fields that only setup assigns.
     */
    public PlayerBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }

    private void init(){
        ComponentActor actor = init_character();
        SkeletonComponent sk = CharacterBehavior.getSkeletonComponent(actor);
        SpineData data = getSpineData();
        actor.addComponent(new ObjectPart<SpineData>(data, "spine-data"));

        sk.setAnimation(0, data.s("idle"),true);
    }

    public PlayerBehavior setup(int type){
        ComponentActor actor = getActor();
        CSV_center csv = PlatformDC.get().csv();
        Helper.setCharacterScales(this, dataSource);

        // Intervals are read in milliseconds and turned into seconds: the default 500 gives 0.5 s
        // between shots, and 2500 gives one refill every 2.5 s. Firing stays disabled until a
        // channel 10 message arrives.
        emit = new EmitterSimulator2(dataSource.getInt("attackInterval", 500) / 1000.0f);
        emit.setEnabled(false);

        emit_long = new EmitterSimulator2(dataSource.getInt("accInterval",2500) / 1000.0f);
        emit_long.setEnabled(true);
        max_acc_bullet = current_acc_bullet = dataSource.getInt("accMax",5);

        config = csv.getBulletConfig(dataSource.getString("config",""));

        health = Objects.getComponent(Health.class).init(dataSource.getInt("hp",1));
        actor.addComponent(health);

        bullet_speed = dataSource.getInt("bulletSpeed",10);
        move_speed = dataSource.getInt("moveSpeed", 10);

        // Fades to full alpha over one second. The second action is added separately, so it runs
        // alongside the fade, not after it: on_enter runs on the actor's first act, and returning
        // true ends the action so it runs once.
        actor.addAction(Actions.alpha(1,1));
        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });

        return this;

    }

    /**
     * Hit values come from character data scaled by the actor's scale; with no actor the unscaled
     * value is returned.
     */
    public float getHitWidth() {
        ComponentActor actor = getActor();
        float w = getCharacterData().hit_width;
        return actor!=null? w * actor.getScaleX():w;
    }

    public float getHitHeight() {
        ComponentActor actor = getActor();
        float h = getCharacterData().hit_height;
        return actor!=null? h * actor.getScaleY():h;
    }

    float getHitX() {
        float h = getCharacterData().hit_x;
        Actor actor = getActor();
        return actor!=null? h * actor.getScaleX():h;
    }

    float getHitY() {
        float h = getCharacterData().hit_y;
        Actor actor = getActor();
        return actor!=null? h * actor.getScaleY():h;
    }



    void on_enter()
    {
        StickScreen gs = StickScreen.tryGet();
        // left, right, release left/right, press fire, release fire
        if(gs!=null) gs.getHub().subscribe(this, 12, 13, 14, 10, 11);
    }


    @Override
    public void update(float dt) {
        updateMoveSystem(dt);
        updateFireSystem(dt);
    }

    /**
     * Keeps the hit box inside x 0 to 800: with a hit width of 60, x is clamped to 30..770.
     */
    public float clampX(float x)
    {
        float w = getHitWidth();
        return MathUtils.clamp(x,w/2,800-w/2);
    }

    void updateMoveSystem(float dt)
    {
        if(health.isAlive()) {
            ComponentActor me = getActor();
            getCharacterData();
            float x = me.getX(), y = me.getY();
            float tx = x + vx * dt;
            float ty = y + vy *dt;
            float a = 0.9f;
            // 0.1x + 0.9(x + vx·dt) equals x + 0.9·vx·dt, so the actor moves at 90% of vx: with vx
            // 10 and dt 0.1, x grows by 0.9, not 1. vy is private and never set above 0, so only x
            // follows input.
            float nx = x * 0.1f + a * tx;
            float ny = y * 0.1f + a * ty;


            me.setPosition(clampX(nx), ny);
        }else{
            // On death the move loop sound is stopped once and vx is zeroed, so later frames skip
            // the stop.
            if(vx!=0) S.stop(37);
            vx = 0;
        }
    }

    void showRedBullet(){
        StickScreen gs = StickScreen.tryGet();
        if(gs!=null){
            gs.getHub().sendMessage(null,111);
        }
    }

    void updateFireSystem(float dt){
        emit_long.update(dt);
        emit.update(dt);
        // Both emitters keep counting after death; only shooting and refilling are skipped.
        if(!health.isAlive()) return;

        // Empty magazine: a tryTake success plays sound 3 and posts channel 111 with no payload.
        // It then returns, so emit_long.take is not checked on that frame.
        if(current_acc_bullet==0){
            if(emit.tryTake()){
                S.play(3);
                showRedBullet();
                return;
            }
        }

        if(current_acc_bullet>0 && emit.take()){
            // The post-decrement compares the count from before the shot. Firing from full (5 ==
            // 5) resets the refill timer, so time counted while full is dropped and the first
            // refill comes a full interval after that shot; later shots at 4, 3 and so on leave
            // the timer alone.
            if(current_acc_bullet--==max_acc_bullet) emit_long.setElapsed(0);

            update_bullet_number();
            fire();
        }
        if(emit_long.take()){
            // A refill tick that lands while already full adds nothing.
            if(current_acc_bullet<max_acc_bullet){
                current_acc_bullet++;
                update_bullet_number();
            }
        }
    }

    void update_bullet_number(){
        StickScreen gs = StickScreen.tryGet();
        if(gs!=null){
            // Reuses the screen's shared message object; field i carries the new count to channel
            // 110 listeners.
            MessageChannels.Message m = gs.getShareMessage();
            m.i = current_acc_bullet;
            gs.getHub().sendMessage(m,110);
        }
    }

    PlaygroundSubmarine getPg(){
        ComponentActor me = getActor();
        if(me==null) return null;
        Group group = me.getParent();
        // The actor may sit inside a PolyGroup, and that layer is skipped so the cast reaches the
        // playground; any other parent type throws ClassCastException.
        if(group instanceof PolyGroup) group = group.getParent();
        return group==null? null: (PlaygroundSubmarine)group;
    }

    void fire()
    {
        getPg().addBullet(create());
        // Moves the player to the end of its parent's children, so it draws over its siblings.
        getActor().toFront();
        S.play(28);
    }

    BulletBox buildBox(){
        BulletBox box = Objects.getComponent(BulletBox.class);
        // Negative half-size offsets center the hit box on the bullet actor's origin.
        box.set(config, -config.getWidth() / 2, -config.getHeight() / 2);
        box.setPower(2);
        box.setType(1);
        return box;
    }

    /**
     * Image-based bullet; fire uses create instead, and both spawn the bullet 20 units below the
     * player.
     */
    ComponentActor create0(){
        ComponentActor actor = new ComponentActor();
        TextureAtlas atlas = Utils.getTextureAtlas("submarine.atlas");
        Image image = new Image();
        image.setRegion(atlas.findRegion("qiyoutong"));
        actor.addComponent(image);

        AIComponent ai   = new AIComponent();
        ai.setRoot(makeBulletAI(actor));
        actor.addComponent(ai);

        BulletBox box = buildBox();

        actor.addComponent(box);

        ComponentActor dat = getActor();
        actor.setPosition(dat.getX(),dat.getY()-20);

        return actor;
    }

    ComponentActor create()
    {
        ComponentActor actor = new ComponentActor();

        PlatformDC platformDC = PlatformDC.get();
        SpineData data = platformDC.csv().getSpineData("subPlayerBullet");


        SkeletonComponent sk = Helper.buildSkeletonComponent(data);
        actor.addComponent(sk);

        sk.getAnimationState().setAnimation(0, data.s("animation"),true);
        // The skeleton is drawn flipped on Y; makeBulletAI gives the bullet a negative-y velocity.
        sk.getSkeleton().setFlipY(true);


        AIComponent ai   = new AIComponent();
        ai.setRoot(makeBulletAI(actor));
        actor.addComponent(ai);

        BulletBox box = buildBox();

        actor.addComponent(box);

        ComponentActor dat = getActor();
        actor.setPosition(dat.getX(),dat.getY()-20);

        return actor;
    }

    public int getMoveSpeed() {
        return move_speed;
    }

    BehaviorComponent makeBulletAI(ComponentActor actor)
    {
        // The velocity is passed by value at creation, so a later change to bullet_speed leaves
        // bullets already spawned unchanged.
        return new MoveBehavior(actor).setVelocity(0,-bullet_speed);
    }

    void play(String s,boolean loop){
        SkeletonComponent sk = (SkeletonComponent) getActor().getComponent(Subsystem.RENDER);
        sk.getAnimationState().setAnimation(0, getSpineData().s(s),loop);
        // Resets slot attachments and colors to the setup pose, so slot state from the previous
        // animation does not carry over.
        sk.getSkeleton().setSlotsToSetupPose();
    }

    /**
     * Starts the move animation and loop sound only from rest. Callers run it before setting vx,
     * so switching straight from left to right keeps the loop running.
     */
    void on_press_lr(){
        if(vx==0){
            play("move", true);
            S.play(37);
        }
    }

    void on_release_lr(){
        if(vx!=0){
            play("idle",true);
            S.stop(37);
        }
    }

    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        switch (channel){
            case 10: // press fire
                // Presses are ignored after death, but releases always apply, so firing and
                // velocity can still be cleared.
                if(health.isAlive()) emit.setEnabled(true);
                break;
            case 11: // release fire
                emit.setEnabled(false).resetCC();
                break;
            case 12: // press left
                if(health.isAlive()){
                    on_press_lr();
                    vx = -getMoveSpeed();
                }
                break;
            case 13: // press right
                if(health.isAlive()){
                    on_press_lr();
                    vx = getMoveSpeed();
                }
                break;
            case 14: // release left/right
                on_release_lr();
                vx = 0;
                break;
            // Unhandled channels return false; handled ones fall through to return true.
            default: return false;
        }
        return true;
    }


}
