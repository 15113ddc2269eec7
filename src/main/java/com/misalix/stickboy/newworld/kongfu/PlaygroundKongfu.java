/*
 * Runs one kung-fu fight stage as a scene2d Group. `setup` loads the level's enemy order from CSV
 * and creates the enemy emitter, the combo counter and the player; after that, `act` drives each
 * frame while the stage is unpaused and running. Each frame adds enemies, resolves player-thrown
 * and enemy-thrown weapons, and on every fourth frame checks rusher, thrown-weapon and floater
 * attacks on the player before testing for a win. All hits funnel through `on_enemy_hurt` and
 * `on_player_hurt`, which change health, feed the combo counter and star statistics, and spawn
 * effect actors. Hub messages pause or resume play, revive the player, and start or end the bomb,
 * ice, HP, shield and stimulant buffs.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.EnemyStatistics;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.List;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.hub.Hub;

/**
 * Many distance tests below treat x 400 as the player's position, which is the x that `initPlayer`
 * gives the player actor, so an enemy or weapon's side is judged by comparing its x with 400.
 */
public class PlaygroundKongfu extends Group implements Hub.Listener<MessageChannels.Message> {

    /**
     * Hurt kinds passed to `on_enemy_hurt`, `on_enemy_hurt_effect` and `on_player_hurt`, where
     * they choose the knock-back and the effect animation; `E_HURT_THROW_WEAPON` evaluates to 4.
     */
    static final int E_HURT_LIGHT=1 ;
    static final int E_HURT_HEAVY=2 ;
    static final int E_HURT_WEAPON=3;
    static final int E_HURT_THROW_WEAPON=3+1 ;
    static final int E_HURT_J=5;
    static final int E_HURT_RUSH=6;

    public static final int MAX_ENEMIES_ = 8;

    /**
     * While true, `act` returns before `super.act`, so queued actions stop as well; `on_enter`
     * sets it, hub channel 8 sets it and channel 9 or a revive clears it.
     */
    boolean paused;

    /**
     * Once `state` leaves RUNNING, `act` still runs actions, so the delayed win or lose screens
     * queued by `show_win` and `show_lose` can still fire.
     */
    static final int GAME_STATE_RUNNING=1;
    static final int GAME_STATE_WIN=2;
    static final int GAME_STATE_LOSE=3;
    CSV_center csv;
    EnemyEmitterK enemy_emitter;
    GlvObj lvObj;
    /**
     * Scratch rectangles shared by several checks: `box1` is filled by `check_attack_player`,
     * `check_attack_rusher_`, `is_J_hit_enemy` and `check_throw_player_weapons`, and `box2` by the
     * jump attack and `is_hit_player0`, so a value read from one must be used before another check
     * refills it.
     */
    Rectangle box1 = new Rectangle();
    Rectangle box2 = new Rectangle();
    /**
     * Receives every enemy killed in `on_enemy_hurt` before it leaves the enemies list.
     */
    Collector collector=new Collector();
    List<EnemyOrderItem> orderItems;
    /**
     * `checkWeaponHit` tints the player with the next colour each time an enemy weapon touches the
     * body, wrapping from the fifth colour back to the first.
     */
    final Color[] colors={Color.RED,Color.GREEN,Color.BLUE,Color.PINK,Color.DARK_GRAY};
    int color_i;
    /**
     * Weapons lying free, either dropped by dead enemies or knocked down by the player;
     * `check_and_equip` picks them up and `cleanDropWeapons` removes them once they fall to y 120
     * or lower.
     */
    Array<ComponentActor> dropped_weapons = new Array<ComponentActor>( );
    Array<EnemyBehavior> enemies = new Array<EnemyBehavior>();
    /**
     * The floaters among `enemies`; `check_attack_jjz` only looks at the last one, and each killer
     * path removes a dead floater from here.
     */
    Array<EnemyBehavior> enemies_jjz = new Array<EnemyBehavior>( 2 );
    /**
     * Weapons thrown at the player; they hurt the player in `check_throw_player_weapons`, and one
     * that passes the player moves to `player_throw_weapons`.
     */
    Array<ComponentActor> enemy_throw_weapons = new Array<ComponentActor>( );
    /**
     * Floater and rusher counts, decremented in `on_enemy_hurt` when such an enemy dies.
     */
    int number_jz = 0;
    int number_rusher = 0;
    int glv;
    /**
     * Set when the revive offer is declined (option 0) so `addEnemy` spawns nothing more; cleared
     * by an accepted revive.
     */
    boolean pauseAddEnemy = false;

    /**
     * Weapons that now belong to the player and can strike enemy weapons or ground enemies in
     * `check_weapon_to_enemies`.
     */
    Array<ComponentActor> player_throw_weapons = new Array<ComponentActor>( 2 );
    /**
     * Holds the player, enemies and most hit effects and draws them with the platform's polygon
     * sprite batch; weapons are added to this group itself instead.
     */
    final PolyGroup polyGroup = new PolyGroup( );
    /**
     * Scratch rectangle used only by `checkWeaponHit`.
     */
    Rectangle rectangle = new Rectangle( );
    EnemyStatistics es;

    int state = GAME_STATE_RUNNING;
    StarEvaluateData starEvaluateData;
    ComboCounter comboCounter;
    /**
     * Frame counter that throttles the heavier attack checks in `act`.
     */
    int cc;

    /**
     * Construction only queues `on_enter`; `setup` must still be called before the first unpaused
     * frame, because `act` reads the player, emitter and combo counter.
     */
    PlaygroundKongfu() {
        init();
    }

    public PlayerBehavior getPlayerBehavior() {
        return playerBehavior;
    }

    PlayerBehavior playerBehavior;

    void init(){
        // Runs on the first `act`, when `paused` is still false, and returns true so the action is
        // removed after one run.
        addAction( new Action( ) {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        } );
    }

    void on_enter() {
        StickScreen screen = StickScreen.tryGet( );
        // These channels are exactly the ones `receiveMessage` handles.
        if (screen!=null)screen.getHub().subscribe(this
                ,150
                ,51
                ,5
                ,132
                ,133
                ,8,9
                );
        // Play stays frozen after subscribing until hub channel 9 or an accepted revive clears
        // `paused`.
        paused = true;
    }

    /**
     * Order matters: the emitter needs `orderItems`, `initPlayer` reads the first order row, and
     * `initEnemy` asks the emitter for its total, so the emitter must exist first.
     */
    PlaygroundKongfu setup(int glv){
        this.glv=glv;

        csv = PlatformDC.get().csv();
        lvObj=csv.getGlvObj(glv);
        int level=lvObj.getLlv();
        // The CSV name comes from the level number of the glv object; for example level 3 reads
        // "cs/lvK3.csv".
        orderItems = Helper.loadCSV( EnemyOrderItem.class
                , "cs/lvK" + level + ".csv" );

        enemy_emitter= new EnemyEmitterK( );
        enemy_emitter.setup( glv ,orderItems );
        // The combo window is read from the "comboT" field, falling back to 5 when the field is
        // absent.
        comboCounter = new ComboCounter( lvObj.getInt( "comboT" ,5 ) );

        polyGroup.setBatch( PlatformDC.get().getPolygonSpriteBatch( ) );
        addActor( polyGroup );

        initPlayer();
        initEnemy();

        return  this ;
    }

    void initEnemy(){
        // Endless levels have no fixed enemy total, so the statistics object is built without one.
        if (Levels.isEndlessLv(glv))es = new EnemyStatistics( );
        else es = new EnemyStatistics( enemy_emitter.getTotalEnemyNumber( ) );
    }

    void initPlayer(){
        // Row 0 of the order file supplies the player's data, so an empty order file makes this
        // `get(0)` throw.
        PlayerBehavior player = new PlayerBehavior( orderItems.get( 0 ).toDataSource( ) );
        player.setup( glv );
        ComponentActor player_actor = player.getActor( );
        player_actor.setPosition( (400) ,120);
        playerBehavior = player;
        polyGroup.addActor( player_actor );
    }

    @Override
    public void act(float delta) {
        // While paused nothing runs, including queued actions such as the delayed win or lose
        // screens.
        if (paused)return;

        super.act( delta );
        // After a win or loss only the actions above keep running; no game logic is processed.
        if(state!=GAME_STATE_RUNNING)return;
        // Spawning, hit checks, win test and combo timing run only while the player is alive, but
        // thrown and dropped weapons are cleaned up every frame regardless.
        if(playerBehavior.health.isAlive( )){
            addEnemy( delta );

            check_weapon_to_enemies();
            checkWeaponHit( );

            // Post-increment comparison: `cc` goes 0, 1, 2, 3, and only when the old value is 3 do
            // the checks run and `cc` resets to 0, so they run on every fourth frame.
            if (cc++ >2){
                cc=0;
                check_attack_rusher( );
                check_throw_player_weapons( );
                check_attack_jjz(  );
            }
            checkSuccess();

            comboCounter.update( delta ,starEvaluateData );
        }
        clearOutWeapon();
        cleanDropWeapons();
    }


    Array<EnemyBehavior> getEnemies() {
        return enemies;
    }

    char generateEndlessEnemy() {
        // `Math.random()` is below 1, so the index always falls inside the string; each character
        // has equal chance.
        return "aABrjsSTgG".charAt( (int) (Math.random( )*"aABrjsSTgG".length( ) ) );
    }

    void addEnemy(float delta){
        if(pauseAddEnemy)return;
        // No new enemy is asked from the emitter while 16 or more are live; the emitter still gets
        // `delta` only on frames where it is called.
        if (enemies.size < 16) {
            ComponentActor enemy =enemy_emitter.tryAddEnemy( delta );

            if (enemy != null) {
                addEnemy( enemy.getComponentByType( EnemyBehavior.class ) );
                // Statistics are told the new live count right after the enemy is added.
                es.onAddEnemy(getEnemies( ).size);
            }
        }
    }
    static final String[] skins = new String[]{ "bang" ,"fuzi" ,"guan" ,"kandao" ,"sdao" };
    static String randomSkin(){
        // `MathUtils.random(int, int)` includes both ends, so indices 0 to 4 cover all five skins.
        return skins[MathUtils.random( 0 ,skins.length-1 )];
    }

    /**
     * Registers a live enemy; floaters are also tracked in `enemies_jjz`, and the player is
     * brought to the front so new enemies draw behind it.
     */
    void addEnemy(EnemyBehavior behavior){
        enemies.add( behavior );
        if (behavior.isFloater()){
            enemies_jjz.add( behavior );
        }
        polyGroup.addActor( behavior.getActor() );
        ComponentActor player = playerBehavior.getActor();
        if (player!=null)
            player.toFront();
    }

    /**
     * Dropped and thrown weapons go into this Group rather than `polyGroup`; the player is still
     * raised to the front of its own parent afterwards.
     */
    void addWeaponDropped(ComponentActor weapon){
        dropped_weapons.add( weapon );
        addActor( weapon );
        ComponentActor player = playerBehavior.getActor();
        if (player!=null)
            player.toFront();
    }

    void addEnemyWeapon(ComponentActor weapon){
        enemy_throw_weapons.add( weapon );
        addActor( weapon );
        ComponentActor player = playerBehavior.getActor();
        if (player!=null)
            player.toFront();
    }

    void addPlayerWeapon(ComponentActor weapon){
        player_throw_weapons.add( weapon );
        addActor( weapon );
        ComponentActor player = playerBehavior.getActor();
        if (player!=null)
            player.toFront();
    }



    void checkWeaponHit(){
        // The player body is prepared once before the enemy weapons are tested against it.
        PlayerBody pb = playerBehavior.body;
        pb.prepareCheck(  );

        Array<ComponentActor> weapons = enemy_throw_weapons;
        ComponentActor playerActor = playerBehavior.getActor( );

        // Walks backwards so `removeIndex` on a weapon that lost its behaviour does not skip the
        // next entry.
        int i = weapons.size - 1;
        while ( i >= 0 ){
            ComponentActor weapon = weapons.get( i );
            WeaponBehavior wb = weapon.getComponentByType( WeaponBehavior.class);
            if (wb==null){
                weapon.destroy( );
                weapon.remove( );
                weapons.removeIndex( i );
                Objects.putCA( weapon );
                i--;continue;
            }
            HitBoxComponent hb = (HitBoxComponent) weapon.getComponent( Subsystem.HIT );
            // Cheap horizontal reject first; for example, weapon 100 px from the player, hit width
            // 40 and a 20 by 20 box give d = 100 - 40 - 20 = 40, so the exact body test is
            // skipped.
            float d = Math.abs( weapon.getX()-playerActor.getX() ) -playerBehavior.getHitWidth() -
                    (hb.width +hb.height)/2;
            if(d>0) {
                i--;
                continue;
            }
            rectangle.set( weapon.getX() + hb.offX
                    ,weapon.getY() + hb.offY
                    ,hb.width
                    ,hb.height );

            float degree=weapon.getRotation();
            // The exact body test uses the weapon's own rotation; on a touch only the player's
            // tint changes here, while damage is handled in `check_throw_player_weapons`.
            if(pb.check( rectangle ,degree)!=null){
                color_i++;
                if (color_i>= colors.length)
                    color_i=0;
                playerActor.setColor( colors[color_i] );
            }
            i--;
        }
    }



    /**
     * Applies `power` to the enemy at `index` and returns true when it died; a dead enemy is
     * removed from `enemies` at that index, so callers looping backwards can continue, but
     * floaters must be removed from `enemies_jjz` by the caller.
     */
    boolean on_enemy_hurt(int index ,int power ,int hurtType){
        EnemyBehavior behavior = enemies.get( index );
        ComponentActor actor = behavior.getActor( );

        final float effect_x ,effect_y;
        {
            float x = actor.getX( );
            float y = actor.getY( )+70;
            // The hit flash is shifted toward x 400; an enemy at x 300 gets its effect at x 315,
            // and one at 500 at x 485, both 70 above its feet.
            float offset = x < 400 ? 15 : -15;
            effect_x = x + offset;
            effect_y = y;
        }

        Actor effect = EffectUtils.play( "Ekongfu" ,"animation" );
        effect.setPosition( effect_x ,effect_y );
        getStage( ).addActor( effect );

        SkeletonComponent sc = CharacterBehavior.getSkeletonComponent( actor );

        Health health = behavior.health;

        // `addHP` takes a negative amount here, and its result marks death.
        boolean dead = health.addHP(-power);
        if(dead){

            // A frozen enemy has time scale 0, so it is restored before the death animation and
            // collection.
            actor.setTimeScale( 1 );
            collector.collect( actor ,behavior);

            enemies.removeIndex( index );

            // A dead enemy's held weapon becomes a dropped weapon the player can pick up.
            try_throw_weapon( behavior );

            es.onKilledEnemy();
            es.onEnemyOut( enemies.size );
            // The flag passed to `on_die` is true only for light punches.
            behavior.on_die( hurtType == E_HURT_LIGHT);
            if(behavior.isFloater()){
                number_jz--;
                // Helper actors of a dying floater may have been frozen by ice, so their time
                // scale is restored too.
                Array<ComponentActor> helpers = behavior.help_actors;
                if (helpers!=null)
                    for (ComponentActor helper : helpers) {
                        helper.setTimeScale( 1 );
                    }

            }else if (behavior.isRusher())number_rusher--;
        }else{
            // A floater's hit always pushes a draw-back behaviour here, before the per-type
            // effect, which adds nothing more for this type.
            if (hurtType==E_HURT_J){
                behavior.pushBC( behavior.make_drawback( ) );
            }

            on_enemy_hurt_effect( behavior ,hurtType);
        }
        // Resets slot attachments to setup pose after every hit or death.
        sc.getSkeleton( ).setSlotsToSetupPose( );
        return dead;
    }

    /**
     * Chooses the hit reaction per hurt type: light and rush hits call `hitLight`, heavy and
     * weapon hits build a draw-back behaviour, and type 0 or J adds nothing.
     */
    void on_enemy_hurt_effect(EnemyBehavior eb ,int hurtType){
        ComponentActor actor = eb.getActor();
        BehaviorComponent bc=null;

        switch (hurtType){
            case 0:
                break;
            case E_HURT_LIGHT://普通的拳击击中效果
                eb.hitLight();
                break;
            case E_HURT_HEAVY:
                bc = eb.make_drawback(  );
                break;
            case E_HURT_WEAPON:
            case E_HURT_THROW_WEAPON:
                bc = eb.make_drawback_weapon(  );
                break;

            case E_HURT_J:
                break;

            case E_HURT_RUSH:
                eb.hitLight();
                break;
        }

        // Enemies carrying an ice part are not pushed back, so frozen enemies stay in place when
        // struck.
        if(bc!=null && actor.getComponentByType(BufList.IcePart.class)==null)
        {
            eb.pushBC( bc );
        }
    }

    /**
     * Hit when the weapon's x is within half the enemy's hit width; a width of 60 means within 30
     * px either side.
     */
    boolean is_weapon_hit_enemy( EnemyBehavior eb ,ComponentActor weapon ){
        ComponentActor enemy =eb.getActor( );
        float ex = enemy.getX();
        float wx = weapon.getX( ) ;
        float d = Math.abs(ex - wx ) ;
        return d < eb.getHitWidth( ) / 2;
    }

    /**
     * Each player weapon first tries to cancel an enemy weapon and only otherwise strikes a ground
     * enemy; a weapon stops at the first thing it hits, then fades and leaves the list.
     */
    void check_weapon_to_enemies(){
        Array<ComponentActor> weapons = player_throw_weapons;
        if (weapons.size==0)return;
        Array<ComponentActor> enemy_weapons = enemy_throw_weapons;
        Array<EnemyBehavior> enemies = this.enemies;

        int pwr = playerBehavior.getWeaponPower();

        int i = weapons.size-1 ;
        while (i>=0){
            ComponentActor weapon = weapons.get(i);
            float x = weapon.getX() ;
            float y = weapon.getY();

            // Fixed half length used for weapon-against-weapon contact: two weapons collide when
            // their x values are less than 8 apart.
            float weapon_half_len = 8 ;

            // hit enemy weapon first...
            boolean _break=false;
            String effect = null;
            int j = enemy_weapons.size-1;
            while (j>=0){
                ComponentActor enemy_weapon = enemy_weapons.get(j);
                float x2 = enemy_weapon.getX();
                // For example, weapons at x 300 and 305 give d = 5 - 8 = -3, which counts as a
                // collision.
                float d = Math.abs( x2 - x ) - weapon_half_len;
                if(d<0){
                    enemy_weapons.removeIndex( j );
                    WeaponBehavior eb = enemy_weapon.getComponentByType( WeaponBehavior.class );
                    eb.fade();
                    // Removing the behaviour after `fade` stops the enemy weapon from acting as a
                    // live weapon while it fades.
                    enemy_weapon.removeComponent( eb );
                    _break=true;
                    effect="Ebeiji2";
                    S.play(26 );
                    break;
                }
                j--;
            }
            if(!_break){
                j=enemies.size-1;
                while (j>=0){
                    EnemyBehavior eb = enemies.get(j);
                    // Floaters are out of reach of thrown weapons; only ground enemies are tested.
                    if(!eb.isFloater() ) {
                        ComponentActor enemy = eb.getActor( );
                        boolean _rusha =eb.isRushRusher();
                        if (is_weapon_hit_enemy( eb ,weapon )) {
                            comboCounter.add( starEvaluateData );

                            if (_rusha) {
                                effect = "Ebeiji2";
                                S.play(26 );
                            } else {
                                effect = "Ebeiji3";
                                // For non-charging enemies the effect moves 35 px outward from x
                                // 400: an enemy at x 350 shifts the effect 35 left, one at x 450
                                // shifts it 35 right.
                                float ellHalf = enemy.getX() - 400;
                                int signFlat = ellHalf == 0 ? 0 : ellHalf < 0 ? -1 : 1;

                                x += signFlat < 0 ? -35 : 35;
                            }

                            // Rushers take the rush reaction and all other ground enemies the
                            // thrown-weapon reaction, both with the player's weapon power.
                            on_enemy_hurt( j ,pwr ,eb.isRusher() ?E_HURT_RUSH : E_HURT_THROW_WEAPON );
                            _break = true;
                            break;
                        }
                    }
                    j--;
                }
            }

            if(_break){
                weapons.removeIndex( i );
                // The effect is mirrored when its x lies left of 400, so the animation faces away
                // from the player.
                float ex2 = x - 400;
                int signFlat = ex2 ==0 ? 0 : ex2 <0 ? -1 : 1;

                boolean flipX = signFlat <0;
                ComponentActor play = EffectUtils.play( effect ,"animation" );
                play.setPosition( x ,y );
                SkeletonComponent sc = (SkeletonComponent) play.getComponent( Subsystem.RENDER );
                Skeleton sk = sc.getSkeleton();
                sk.setFlipX( flipX );
                polyGroup.addActor( play );

                WeaponBehavior eb = weapon.getComponentByType( WeaponBehavior.class );
                // The weapon has already been removed from the list; its behaviour is faded and
                // detached like the enemy weapon's above.
                eb.fade( );

                weapon.removeComponent( eb );

            }
            i--;
        }
    }

    /**
     * The jump attack only reaches floaters, and only those whose feet are below the top of the
     * attack rectangle.
     */
    void on_player_attack_enemy_jump(Rectangle rectangle ){
        Array<EnemyBehavior> enemies = this.enemies;

        int weaponPower = playerBehavior.getJumpAttackPower( );

        int i = enemies.size - 1;
        while ( i >= 0 ){
            EnemyBehavior eb = enemies.get( i );
            if (eb.isFloater()) {
                ComponentActor enemyActor = eb.getActor( );
                // An enemy standing at or above the top edge of the attack rectangle is skipped
                // without a box test.
                if (!(enemyActor.getY() >= rectangle.y + rectangle.height)) {
                    Rectangle enemyHitBox = box2.setSize( eb.getHitWidth() , eb.getHitHeight( ) );
                    float dx =eb.getHitX() ,dy =eb.getHitY();
                    enemyHitBox.setPosition( enemyActor.getX()+dx ,enemyActor.getY()+dy );

                    // Pivot fractions put the rotation centre at the actor origin; for example,
                    // offset -20 in a 40-wide box gives pivotX 0.5.
                    float pivotX = -dx/enemyHitBox.width ,pivotY=-dy/enemyHitBox.height;
                    if(com.misalix.common.Utils.isIntersect( rectangle ,0,0 ,0 ,enemyHitBox,pivotX,pivotY,enemyActor.getRotation( ))){

                        // A floater killed here is also dropped from `enemies_jjz`; the combo
                        // counts every contact, killing or not.
                        boolean engage = on_enemy_hurt( i ,weaponPower ,E_HURT_J );
                        if (engage){
                            enemies_jjz.removeValue( eb ,true );
                        }

                        comboCounter.add( starEvaluateData );
                    }
                }
            }
            i--;
        }
    }


    /**
     * Melee punch against ground enemies that are not charging; `boolT` selects heavy power and
     * the heavy reaction, otherwise light.
     */
    void on_player_attack_enemies(SkeletonComponent sc ,boolean boolT){
        Skeleton sk = sc.getSkeleton();

        PlayerBehavior pb = playerBehavior;
        Array<EnemyBehavior> enemies = this.enemies;
        {
            boolean flipX = sk.getFlipX( );

            boolean _break;

            // Rushers always get the rush reaction, whatever the punch strength.
            int pwr = boolT?pb.getHeavyPower():pb.getLightPower();

            float x = pb.getActor( ).getX( );
            int i = enemies.size-1 ;
            while (i>=0){
                EnemyBehavior eb = enemies.get(i);
                if(!eb.isFloater() && !eb.isRushRusher()) {
                    ComponentActor enemy = eb.getActor();
                    if (enemy==null){
                        enemies.removeIndex( i );
                        i--;continue;
                    }
                    float d = x - enemy.getX();
                    float d_min = (pb.getHitWidth() + eb.getHitWidth()) / 2;
                    // The reach is half the two hit widths plus 70; widths 40 and 60 give 50 + 70
                    // = 120 px in front of the player.
                    d_min += 70;

                    // A flipped skeleton faces left, so an enemy counts only when it is on the
                    // facing side within reach: for a left-facing player at 400, an enemy at 300
                    // (d = 100) is hit.
                    _break = flipX ? (d > 0 && d < d_min) : (d < 0 && d > -d_min);
                    if (_break) {
                        int effectType = E_HURT_LIGHT;
                        if (eb.isRusher())effectType = E_HURT_RUSH;
                        else if(boolT) effectType = E_HURT_HEAVY;

                        // Each enemy in reach is hurt and plays sound 19; each eligible enemy out
                        // of reach plays sound 29 instead.
                        on_enemy_hurt( i ,pwr ,effectType );
                        S.play(19 );

                        comboCounter.add( starEvaluateData );
                    } else S.play(29 );
                }
                i--;
            }
        }
    }



    /**
     * Tests whether a thrown weapon lies within reach on the facing side of x 400. For hit width
     * 40, the range is (60 + 40) / 2 + 65 = 115, so a right-facing player reaches a weapon at x
     * 480 (400 - 480 = -80) but not one at x 520.
     */
    boolean is_hit_throw_weapons(ComponentActor weapon , boolean flipX){
        float ellHalf = 400 - weapon.getX( );
        float weaponHalfLen = 65;
        float fuzzerLen = 60;

        fuzzerLen+=playerBehavior.getHitWidth();

        float range = fuzzerLen/2 + weaponHalfLen;//这里拿player的水平hit长度和武器的长度来算方位...
        if(!flipX){
            return !(ellHalf >=0 || ellHalf <=-range);
        }else {
            return !(  ellHalf <=0 || ellHalf >= range );
        }

    }
    /**
     * Turns a thrown weapon into a dropped one that falls and can be picked up.
     */
    void throw_weapon_to_drop__internal(ComponentActor weapon){
        WeaponBehavior eb = weapon.getComponentByType( WeaponBehavior.class );
        eb.setType( 3 );
        eb.make_drop2(  );

        dropped_weapons.add( weapon );
    }

    /**
     * Same side-and-range test as `is_hit_throw_weapons`, using both hit widths: widths 40 and 60
     * give a range of 50 + 65 = 115 px.
     */
    boolean is_hit_enemy( EnemyBehavior eb ,boolean flipX ){
        ComponentActor enemy =eb.getActor( );
        float px=400;
        float ex = enemy.getX();
        float ellHalf = px - ex ;

            float meleeHalf = 65;
            float fuzzerLen = playerBehavior.getHitWidth( ) + eb.getHitWidth( );
            float range = fuzzerLen / 2 + meleeHalf ;

            if( !flipX){
                return !(ellHalf >=0 || ellHalf <=-range);
            }else {
                return !(  ellHalf <=0 || ellHalf >= range );
            }
    }

    /**
     * Weapon swing: it first knocks enemy thrown weapons in reach down to the ground, then hurts
     * every enemy in reach except charging rushers, and returns true if anything was struck.
     */
    boolean on_player_attack_enemies_weapon(SkeletonComponent sc) {
        Skeleton sk = sc.getSkeleton();

        PlayerBehavior pb = playerBehavior;
        final Array<EnemyBehavior> enemies = this.enemies;

        boolean flipX = sk.getFlipX( );
        Array<ComponentActor> throw_weapons = enemy_throw_weapons;

        int pwr = pb.getWeaponPower();

        boolean _break=false;

        // Backwards iteration keeps indices valid while hit weapons are removed.
        for (int i = throw_weapons.size - 1; i >= 0; i--) {
            ComponentActor weapon = throw_weapons.get( i );
            if (is_hit_throw_weapons( weapon ,flipX )) {
                throw_weapons.removeIndex( i );
                throw_weapon_to_drop__internal( weapon );
                _break = true;
            }
        }

        // Unlike the punch, the weapon swing also reaches floaters, which are removed from
        // `enemies_jjz` when they die.
        for (int i = enemies.size - 1; i >= 0 ; i--) {
            EnemyBehavior eb = enemies.get(i );
            if(!eb.isRushRusher()) {
                if ( is_hit_enemy( eb ,flipX )) {
                    if (on_enemy_hurt( i ,pwr ,E_HURT_WEAPON ) && eb.isFloater()) enemies_jjz.removeValue( eb ,true );
                    comboCounter.add( starEvaluateData );
                    _break = true;
                }
            }
        }

        return _break;
    }

    /**
     * The skeleton is moved to the actor's position first so the created weapon starts where the
     * enemy held it; only when a weapon is created is the enemy's skin reset to the default,
     * hiding the weapon on the body.
     */
    void try_throw_weapon(EnemyBehavior eb){

        ComponentActor ell = eb.getActor();
        SkeletonComponent sc = CharacterBehavior.getSkeletonComponent(ell);
        Skeleton sk = sc.getSkeleton( );
        sk.setPosition( ell.getX() ,ell.getY() );
        Slot weaponSlot = eb.try_get_weapon_slot(sk);
        WeaponBehavior wb = Utils.createWeapon(weaponSlot,ell.getScaleX());
        if(wb!=null){
            wb.setType( 3 );
            wb.make_drop2(  );

            ComponentActor weapon = wb.getActor();
            addWeaponDropped( weapon );
            sk.setSkin( sk.getData().getDefaultSkin() );
            sk.setSlotsToSetupPose();
        }
    }

    /**
     * 玩家拾起身前掉落的武器并装备
     */
    void check_and_equip(){
        Array<ComponentActor> weaponsDropped = dropped_weapons;
        PlayerBehavior pb = this.playerBehavior;
        ComponentActor player = pb.getActor();
        if (player==null)return;

        Skeleton sk = CharacterBehavior.getSkeletonComponent(player).getSkeleton();
        Slot handSlot = pb.try_get_weapon_slot( );
        // Nothing is picked up while the hand slot shows an attachment or the skin differs from
        // the default, because either means the player already holds a weapon.
        if(handSlot!=null && handSlot.getAttachment()!=null){
        }else {
            if(sk.getSkin()!=null && sk.getSkin()!=sk.getData( ).getDefaultSkin()){//此时玩家手里已经有武器
            }else {

                boolean flipX = sk.getFlipX();
                float px =player.getX();
                float py =player.getY();
                float PHEIGHT=pb.getHitHeight( )+10;

                int i = weaponsDropped.size - 1 ;
                while (i>=0){
                    ComponentActor part = weaponsDropped.get( i );
                    float ell = part.getX() - px;
                    float ell2 = part.getY();
                    // A weapon counts only if its y lies between the player's feet and the hit
                    // height plus 10.
                    if(ell2<py|| ell2>py+PHEIGHT  ){
                        i--;continue;
                    }
                    boolean WEAPON_HALF = false;

                    // The weapon must lie within 70 px on the facing side; for a left-facing
                    // player at 400, a weapon at 340 qualifies but one at 320 does not.
                    if(flipX){
                        if( (ell < 0 && ell >= -70 ) ){
                            WEAPON_HALF=true;
                        }
                    }else {
                        if( ell >0 && ell <= 70 ){
                            WEAPON_HALF=true;
                        }
                    }

                    if (WEAPON_HALF){
                        WeaponBehavior weaponBehavior = part.getComponentByType( WeaponBehavior.class );
                        // At most one weapon is equipped per call; the picked actor is destroyed
                        // and returned to the pool.
                        pb.action_take_weapon( sk  ,weaponBehavior.getName() );
                        weaponsDropped.removeIndex( i );
                        part.destroy();
                        part.remove();
                        Objects.putCA( part );
                        break;
                    }

                    i--;
                }

            }
        }
    }


    /**
     * Enemy thrown weapons more than 480 px from x 400, that is beyond x -80 or x 880, are
     * destroyed and pooled.
     */
    void clearOutWeapon(){
        Array<ComponentActor> weapons = enemy_throw_weapons;
        for (int i = weapons.size - 1; i >= 0;i--) {
            ComponentActor weapon = weapons.get(i);
            float x = weapon.getX();
            if( Math.abs( x - 400 ) > 480 ){
                weapons.removeIndex( i );
                weapon.destroy( );
                weapon.remove( );

                Objects.putCA( weapon );
            }
        }
    }

    /**
     * A dropped weapon at y 120 or below, the height of the player's feet, is destroyed and
     * replaced by an "Ebeiji2" effect at its last position.
     */
    void cleanDropWeapons(){
        Array<ComponentActor> weapons = dropped_weapons;
        int i = weapons.size - 1;
        while (i>=0){
            ComponentActor weapon = weapons.get( i );
            float y = weapon.getY();
            if(y>120){i--;continue;}
            float x = weapon.getX( );

            weapons.removeIndex( i );
            weapon.destroy( );
            weapon.remove( );

            Objects.putCA(weapon);

            Actor effect = EffectUtils.play( "Ebeiji2" ,"animation" );
            effect.setPosition( x ,y );
            polyGroup.addActor( effect );

            i--;
        }
    }



    /**
     * Applies `power` to the player and returns true if the player is, or has just become, dead;
     * `x` is the attacker's x and decides the side for the effect and death pose.
     */
    boolean on_player_hurt(SkeletonComponent sc ,float x ,int power ,int hurtType){
        final PlayerBehavior pb = this.playerBehavior;
        Health health = pb.health;
        // An already-dead player is reported as dead again without further damage or effects.
        if(!health.isAlive())return true;

        ComponentActor ell = pb.getActor();
        pb.getCharacterData();

        float px = ell.getX() ;
        float py = ell.getY( );
        float dy =0;
        // The effect is placed 20 below the top of the player's hit height.
        float PHEIGHT = pb.getHitHeight();
        dy+=PHEIGHT -20 ;
        py+=dy;

        boolean fromLeft = x<px;

        //Update shared variable.
        int oldHp = pb.health.getHp();
        boolean engage = pb.health.addHP(-power);
        //Update statistic
        StickScreen screen = StickScreen.tryGet();
        if (screen!=null) {
            MessageChannels.Message message = screen.getShareMessage();
            // Broadcasts the remaining HP fraction on hub channel 2; 30 of 100 HP sends 0.3.
            message.f = (float)health.getHp()/(float)health.getMax();
            screen.getHub().sendMessage( message , 2 );
        }



        // On death the combo is flushed, the damage recorded, the body turned to face the
        // attacker, and the lose sequence started.
        if(engage){
            comboCounter.flush( starEvaluateData );
            S.play(9 );

            //after-die
            starEvaluateData.updateValue( 1 ,power );

            sc.getSkeleton( ).setFlipX( fromLeft );
            pb.on_die( sc );
            on_failed();
            return true;
        }

        // Only real HP loss resets the combo and records damage; a hit that leaves HP unchanged
        // skips both.
        if(health.getHp( )<oldHp){
            S.play(21 );
            comboCounter.flush( starEvaluateData );
            starEvaluateData.updateValue( 1 ,power );
        }

        //play feedback effect...
        {
            String effect = null;
            // The effect sits 40 px toward the attacker when HP was unchanged and 20 px when HP
            // dropped; J hits place the effect 20 px higher instead, and rush or other types show
            // no effect.
            switch (hurtType){
                case E_HURT_LIGHT:
                case E_HURT_HEAVY:
                case E_HURT_WEAPON:
                    effect="Ekongfu";
                    if(oldHp==health.getHp( )) px += fromLeft?-40 :40;
                    else px +=  fromLeft?-20 :20;
                    break;

                case E_HURT_THROW_WEAPON:
                    effect = "Ebeiji3";
                    if(oldHp==health.getHp( )) px += fromLeft?-40 :40;
                    else px += fromLeft ? -20:20;

                    break;

                case E_HURT_J:
                    effect ="Ebeiji3";
                    py+=20;
                    break;
            }
            if (effect!=null){
                ComponentActor play = EffectUtils.play( effect ,"animation" );
                play.setPosition( px ,py );
                SkeletonComponent sct = (SkeletonComponent) play.getComponent( Subsystem.RENDER );
                Skeleton skt = sct.getSkeleton();
                skt.setFlipX( fromLeft);
                polyGroup.addActor( play );
            }
        }
        return false;
    }

    /**
     * Enemy melee on the player: the enemy must be within its `radius` of x 400, then a box
     * `radius` wide and 60 tall, reaching out on the side it faces, is tested against the player.
     */
    void check_attack_player( EnemyBehavior eb ,int power ,int hurtType){
        ComponentActor ell = eb.getActor();
        if (ell==null)return;

        float ellX = ell.getX( );
        if( Math.abs( ellX-400 ) > eb.data.radius ) return;
        eb.getCharacterData( );
        PlayerBehavior pb = this.playerBehavior;
        if(pb==null || !pb.health.isAlive( ))return;
        SkeletonComponent sc = CharacterBehavior.getSkeletonComponent( pb.getActor( ) );

        SkeletonComponent ellsc = CharacterBehavior.getSkeletonComponent( ell );
        Skeleton ellsk = ellsc.getSkeleton( );

        Rectangle rect = this.box1;
        rect.y = ell.getY();
        rect.height = 60;

        rect.x = ellX;
        rect.width = eb.data.radius;

        // A flipped enemy faces left, so its box is moved to end at the enemy's x instead of
        // starting there.
        if(ellsk.getFlipX()){
            rect.x -= rect.width;
        }

        boolean hit = is_hit_player( rect ,sc );
        if(hit){
            on_player_hurt( sc ,ellX ,power ,hurtType );
        }
    }

    /**
     * Each rusher is checked separately; iterating backwards keeps the index valid for the
     * checker.
     */
    void check_attack_rusher(){
        Array<EnemyBehavior> enemies = this.enemies;
        int i = enemies.size - 1 ;
        while (i>=0){
            if (enemies.get( i ).isRusher()) {
                check_attack_rusher_( i );
            }
            i--;
        }
    }

    // Only the most recently added floater is checked each round.
    void check_attack_jjz() {
        Array<EnemyBehavior> enemies = this.enemies_jjz;
        int i = enemies.size - 1;
        if (i >= 0) {
            EnemyBehavior eb = enemies.get(i);

            ComponentActor floater = eb.getActor();
            if (floater == null) {
                enemies.removeIndex(i);
            } else {
                float x = floater.getX();
                // Only a floater below y 400 and between x 240 and 560 can strike.
                if (!(floater.getY() >= 400 || x < 240 || x > 560)) {
                    boolean engage = check_attack_jjz_(eb, floater);
                    if (engage) return;
                }

            }
        }
    }


    /**
     * A floater's J part can hit a ground enemy only on the side it faces: x 200 to 400 when
     * flipped, otherwise 400 to 600, and then only if the enemy's hit box intersects the part's
     * box.
     */
    boolean is_J_hit_enemy(EnemyBehavior.PartJ part ,EnemyBehavior eb ,ComponentActor enemy) {
        float dx = enemy.getX();

        boolean flipX = part.getJz().flipX;

        if(flipX){
            if (!(dx>=200 && dx <400 )) return false;
        }else {
            if (! ( dx >400 && dx<=600 )) return false;
        }

        Rectangle hitBox = box1.setSize( eb.getHitWidth() ,eb.getHitHeight() );
        hitBox.setPosition(  enemy.getX() + eb.getHitX() ,enemy.getY() + eb.getHitY( ));

        {
            return com.misalix.common.Utils.isIntersect( hitBox ,0 ,0 ,0 ,part.getBox(part.getActor() ) );
        }
    }

    /**
     * Tests the floater's "Jou" part against the player, gated by `eb.try_attack(2000)`, and then
     * against ground enemies; it returns true only when the player died, in which case the enemy
     * pass is skipped.
     */
    boolean check_attack_jjz_(EnemyBehavior eb ,ComponentActor part){
        EnemyBehavior.PartJ jou = (EnemyBehavior.PartJ)part.getPartComponentByTag( "Jou" );
        if(jou==null) return false;
        Rectangle hitBox = jou.getBox( part );

        SkeletonComponent sc = CharacterBehavior.getSkeletonComponent(playerBehavior.getActor());
        boolean hitted = is_hit_player(hitBox,0.5f, 0.5f, part.getRotation( ), sc);
        if(hitted ){
            if(eb.try_attack(2000)){
                boolean _engage2 = on_player_hurt( sc ,part.getX() ,eb.getNormalPower() ,E_HURT_J);
                if (_engage2) return true;
            }
        }

        Array<EnemyBehavior> enemies = this.enemies;
        for (int i = enemies.size-1 ; i >=0; i--) {
            EnemyBehavior next = enemies.get(i);
            if(next.isFloater() || next.isRusher())continue;
            // Ground enemies touched by the part take zero damage with the J reaction, which still
            // pushes a draw-back behaviour on them.
            if(is_J_hit_enemy( jou ,eb  ,next.getActor()) ) {
                on_enemy_hurt( i ,0 ,E_HURT_J );
            }
        }
        return false;
    }

    /**
     * Axis-aligned box test with no pivot and no rotation.
     */
    boolean is_hit_player(Rectangle box ,SkeletonComponent sc) {
        return is_hit_player( box,0, 0, 0,sc );
    }

    /**
     * The broad check compares the box with the player's hit box placed at x 400 plus its offset;
     * only on horizontal overlap does the exact skeleton test run, using `box2` as scratch.
     */
    boolean is_hit_player0(Rectangle box ,float pivotX, float pivotY, float angle,SkeletonComponent sc){
        ComponentActor playerActor = this.playerBehavior.getActor();
        if (playerActor==null)return false;

        HitBoxComponent hb = (HitBoxComponent) playerActor.getComponent(Subsystem.HIT);
        float px=400 + hb.offX  ,pwidth = hb.width ;
        if (!(box.x < px + pwidth && px < box.x + box.width)){

            return false;
        }
        return playerBehavior.is_hit_skeleton( box,pivotX, pivotY, angle,box2,sc );
    }

    /**
     * With an active shield the skeleton test is replaced by a circle: the box's pivot point must
     * lie within the shield radius of a point 50 above the player's feet.
     */
    boolean is_hit_player(Rectangle box ,float pivotX, float pivotY, float angle, SkeletonComponent sc){
        ComponentActor player = this.playerBehavior.getActor();
        BufList bl = player.getComponentByType( BufList.class );
        if (bl==null)return is_hit_player0(box ,pivotX,pivotY ,angle ,sc);
        Buf.Shield sb = bl.getBufByType( Buf.Shield.class );
        if (sb==null)return is_hit_player0(box ,pivotX,pivotY ,angle ,sc);
        ScalableAnchorActor effect = sb.getEffect( );
        // The radius is half the scaled width of the shield effect; width 200 at scale 0.5 gives r
        // = 50.
        float r = effect.getWidth() * effect.getScaleX( )/2;
        float dx = (box.x+ box.width *pivotX) - player.getX();
        float dy = (box.y + box.height * pivotY) - (player.getY() + 50 );
        return (dx*dx+dy*dy) <= (r*r);
    }


    /**
     * A rusher hurts the player when its own hit box touches the player and `try_attack(1500)`
     * allows it, always with light hurt and the rusher's normal power.
     */
    void check_attack_rusher_(int index) {
        EnemyBehavior eb = enemies.get( index );
        ComponentActor ell = eb.getActor();
        HitBoxComponent hbComp = (HitBoxComponent) ell.getComponent( Subsystem.HIT );
        SkeletonComponent sc = CharacterBehavior.getSkeletonComponent( playerBehavior.getActor( ) );
        {
            Rectangle rect = this.box1;
            {
                rect.x=ell.getX()+hbComp.offX;
                rect.y=ell.getY()+hbComp.offY;
                rect.width =hbComp.width;
                rect.height =hbComp.height;
            }

            float px = ell.getX();
            boolean _break = is_hit_player( rect ,sc);
            if(_break){
                if (_break)if(eb.try_attack(1500)) on_player_hurt( sc ,px ,eb.getNormalPower(),E_HURT_LIGHT );
            }
        }
    }


    /**
     * True once the weapon's box has passed x `px` in its direction of travel: for negative speed
     * its right edge is left of `px`, otherwise its left edge is right of `px`.
     */
    boolean is_weapon_over_player(WeaponBehavior eb ,Rectangle rect ,float px) {
        if (eb.getSpeedX() < 0) {//from left->right
            return ( rect.x + rect.width < px );
        } else {
            return !(rect.x <= px);
        }
    }

    /**
     * Each enemy thrown weapon either hits the player, where it deals its power and is pooled, or,
     * once past the player, changes to type 1 and moves to `player_throw_weapons`.
     */
    void check_throw_player_weapons(){
        PlayerBehavior pb = this.playerBehavior;
        if (pb==null || !pb.health.isAlive( ))return;

        ComponentActor ell = pb.getActor();
        SkeletonComponent sc = CharacterBehavior.getSkeletonComponent( ell );

        Array<ComponentActor> weapons = enemy_throw_weapons ;

        float px = ell.getX();

        int i=weapons.size - 1;
        while (i>=0){
            ComponentActor weapon = weapons.get(i);
            WeaponBehavior eb = weapon.getComponentByType( WeaponBehavior.class );
            // The weapon box is written into `box1` and tested with a centre pivot and the
            // weapon's rotation.
            Rectangle rect = eb.toRectangle( box1 );

            float degree =weapon.getRotation();
            boolean hit = is_hit_player( rect ,0.5f ,0.5f ,degree ,sc );
            if(hit){
                on_player_hurt( sc ,weapon.getX()  ,eb.power ,E_HURT_THROW_WEAPON);
                weapons.removeIndex( i );

                weapon.destroy( );
                weapon.remove( );
                Objects.putCA( weapon );

            }else if(is_weapon_over_player( eb ,rect ,px )){
                weapons.removeIndex( i );

                eb.setType( 1 );

                player_throw_weapons.add( weapon );
            }

            i--;
        }
    }

    /**
     * The listener sits on the stage root so key releases reach `debug_key`; key presses keep the
     * default handling.
     */
    void add_debug_key_(){
        getStage( ).getRoot( ).addListener( new InputListener( ) {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                return super.keyDown( event ,keycode );
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                return debug_key( keycode );
            }

        } );

    }
    /**
     * Adding the listener is deferred to an action because `getStage` is only available once this
     * group is on a stage.
     */
    void add_debug_key(){
        addAction( new Action( ) {
            @Override
            public boolean act(float delta) {
                add_debug_key_();
                return true;
            }
        } );
    }

    /**
     * Debug keys: A and D turn the player left or right, W jumps then loops idle, S plays down,
     * and H plays hit then loops idle; every key release is reported as handled.
     */
    boolean debug_key(int keycode) {
        ComponentActor ell = playerBehavior.getActor( );
        SkeletonComponent sc = CharacterBehavior.getSkeletonComponent( ell );
        Skeleton sk = sc.getSkeleton( );
        AnimationState ast = sc.getAnimationState( );

        SpineData spine = playerBehavior.getSpineData();

        switch (keycode){
            case Input.Keys.A:
                sk.setFlipX( true );
                break;
            case Input.Keys.D:
                sk.setFlipX( false );
                break;
            case Input.Keys.W: {
                ast.setAnimation( 0, spine.s( "jump" )  ,false);
                ast.addAnimation( 0, spine.s( "idle" ) ,true ,0 );
            }
            break;
            case Input.Keys.S:{
                ast.setAnimation( 0, spine.s( "down" ),false );
            }
            break;

            case Input.Keys.H:{
                ast.setAnimation( 0, spine.s( "hit" ) ,false);
                ast.addAnimation( 0, spine.s( "idle" ) ,true ,0 );
            }
        }
        return true;
    }

    /**
     * The stage is won when the emitter has nothing left to send and no enemy is alive; the state
     * switch makes this fire once.
     */
    void checkSuccess(){
        if(state == GAME_STATE_RUNNING){
            if ( !enemy_emitter.hasEnemy()  && enemies.size<=0){
                state = GAME_STATE_WIN;
                starEvaluateData.updateValue( 4 ,null);

                show_win(0.8f);
            }
        }

    }

    /**
     * The parameter is not read; the star count comes from the star evaluation data alone.
     */
    int calculateStars(Health maxHP) {
        return starEvaluateData.calculateStars( );
    }


    /**
     * The bundle is filled immediately, with stars, evaluator and score or HP, and the win screen
     * is shown after `delay` seconds through a delayed action.
     */
    void show_win(float delay) {
        Bundle b = PlatformDC.get().getBundle();
        b.put( "starN" ,calculateStars(playerBehavior.health) );
        b.putObject( "starEvaluator" ,starEvaluateData );
        info( b );
        addAction( Actions.delay( delay ,new Action( ) {
            @Override
            public boolean act(float delta) {
                show_win_( b );
                return true;
            }
        } ) );
    }

    /**
     * Relies on a current `StickScreen`; the result UI is placed on its UI stage.
     */
    void show_win_(Bundle b) {
        StickScreen screen = StickScreen.tryGet( );
        GameOverUI ui = new GameOverUI( glv );
        screen.getUi_stage().addActor(ui.setup( b ,true ));
    }


    /**
     * Switching to LOSE stops game logic in `act`, and the failure screen follows after 1.2
     * seconds.
     */
    void on_failed(){
        state=GAME_STATE_LOSE;
        show_lose( 1.2f);
    }

    void show_lose(float delay) {
        addAction( Actions.delay( delay ,new Action( ) {
            @Override
            public boolean act(float delta) {
                show_lose_();
                return true;
            }
        } ) );
    }

    /**
     * Reports the kill count to the shared failure screen.
     */
    void show_lose_() {
        CommonScreen.showFailed( glv ,es.getKilled());
    }

    /**
     * Returns true for the subscribed channels and false otherwise; 8 and 9 set and clear the
     * pause flag directly.
     */
    @Override
    public boolean receiveMessage(int type, MessageChannels.Message msg) {
        switch (type){
            case 51://REVIVE
                onRevive(msg.i);
                break;
            case 150:
                pause_message( msg );
                break;

            case 5:
                invoke_buf(msg);
                break;
            case 132:
                on_buf_ice_end();
                break;
            case 133:
                on_buf_stimulant_end();
                break;
            case 8:paused=true;
                break;
            case 9:paused=false;
                break;
            default:return false;
        }
        return true;
    }

    /**
     * Option 0 only stops further spawning; option 1 restores health, adds a shield, resets the
     * skeleton, resumes play and spawning, then records the revive and flushes the combo.
     */
    void onRevive(int option){
        switch (option){
            case 0 :
                pauseAddEnemy=true;
                break;
            case 1 ://复活
                ComponentActor actor= getPlayerBehavior( ).getActor( );
                Revive.reviveHealth(playerBehavior.health);
                Revive.addShield(actor);
                Revive.resetSkeleton(actor);
                state=GAME_STATE_RUNNING;
                paused = false;
                pauseAddEnemy=false;
                S.play(32 );

                starEvaluateData.updateValue( 6 ,null );

                comboCounter.flush( starEvaluateData );
                break;

        }
    }

    /**
     * Adds a heal buf scaled by this level's heal percentage and sends the HP update.
     */
    void on_buf_hp(BufList plb ,MessageChannels.Message msg){
        plb.addBuf( new Buf.BufHP( Const.getHealPercent(glv) ) );
        Helper.trySendHpUpdate(playerBehavior.health );
    }

    void on_buf_bomb(MessageChannels.Message msg) {
        on_buf_bomb();
    }

    /**
     * Bomb blasts are added to this group, not to `polyGroup`.
     */
    Actor playBomb(float x,float y){
        Actor effect = EffectUtils.play( "BufBomb" ,"animation" );
        effect.setPosition( x ,y );
        addActor( effect );
        return effect;
    }
    /**
     * The bomb damage is not applied here: a hook on the effect's animation, registered with 0.5,
     * calls `on_buf_bomb` from within the animation.
     */
    void start_buf_bomb() {
        SpineData spineData = PlatformDC.get().csv().getSpineData("BufBomb");
        ComponentActor actor = EffectUtils.play( spineData ,"animation" );
        actor.setPosition( 400 ,0 );
        addActor( actor );
        ((SkeletonComponent) actor.getComponent( Subsystem.RENDER )).getAnimationState( ).getHook( ).register( new MyUevent( spineData.s( "animation" ) ,.5f ,null ) {
            @Override
            public boolean invoke(int type, Object fsrc) {
                on_buf_bomb();
                return true;
            }
        } );
    }

    /**Clears the enemies' thrown weapons and damages every enemy on screen.*/
    void on_buf_bomb(){
        // Bomb damage depends on the level.
        final int power = Const.getBombPower(glv);
        {
            Array<ComponentActor> weapons = this.enemy_throw_weapons;
            int i = weapons.size - 1;
            while (i >= 0) {
                ComponentActor actor = weapons.get(i);
                playBomb( actor.getX( ) ,actor.getY( ));
                // Each weapon fades over 0.15 s before being destroyed and pooled; the list itself
                // is cleared at once, so the fading weapons no longer take part in any check.
                actor.addAction( Actions.sequence( Actions.alpha( 0 ,0.15f ) ,Actions.run( new Runnable( ) {
                    @Override
                    public void run() {
                        actor.destroy( );
                        actor.remove( );
                        Objects.putCA( actor );
                    }
                } ) ) );
                i--;
            }
            weapons.clear( );
        }
        {
            Array<EnemyBehavior> enemies = this.enemies;
            int i = enemies.size - 1;
            while (i >= 0) {
                EnemyBehavior eb = enemies.get(i);
                ComponentActor enemyActor = eb.getActor( );
                if (enemyActor == null) {
                    enemies.removeIndex( i );
                } else {
                    float x = enemyActor.getX( );
                    // Only enemies between x 0 and 800 are struck; floaters take the J reaction
                    // and leave `enemies_jjz` if killed, and others take the light reaction.
                    if (x >= 0 && x <= 800) {
                        playBomb( x ,enemyActor.getY( ) );
                        if(eb.isFloater()){
                            if (on_enemy_hurt(i ,power ,E_HURT_J)) enemies_jjz.removeValue( eb ,true );
                        }else {
                            on_enemy_hurt(i ,power ,E_HURT_LIGHT);
                        }
                    }
                }
                i--;
            }
        }
    }


    /**
     * Adds a shield buf whose lasting time comes from the level; the position object follows the
     * player's body bone.
     */
    void on_buf_shield(BufList plb ,MessageChannels.Message msg) {
        Buf.ShieldOld sh = new Buf.ShieldOld();
        sh.setPos( new Buf.PosIntf( ) {
            Actor actor = playerBehavior.getActor( );
            Bone hand = playerBehavior.bone_body;
            Vector2 pv2 = playerBehavior.tempVector;
            float x ,y ;

            @Override
            public float getX() {
                return x;
            }

            @Override
            public float getY() {
                return y;
            }

            @Override
            public void endGetPos() {

            }

            // `getX` and `getY` only return what the last call here stored, so the buf must call
            // this first; the point is the bone's world position plus the actor's position,
            // lowered by 60.
            @Override
            public void beginGetPos() {
                Vector2 v = hand.localToWorld( pv2.set( 0 ,0 ) ).add( actor.getX() ,actor.getY() );
                x=v.x-0 ; y=v.y-60 ;
            }
        } );
        plb.addBuf( new Buf.Shield( Const.getPersistentTime( 3 ,glv), sh ) );
    }

    /**
     * Freezes every living enemy and its helper actors, then shows the ice effect shortly after.
     * */
    void on_buf_ice(BufList plb) {
        // The ice buf's duration comes from the level.
        plb.addBuf( new Buf.Ice( Const.getPersistentTime( 1 ,glv) ) );


        {
            Array<EnemyBehavior> enemies = this.enemies;
            int i = enemies.size - 1;
            while (i >= 0) {
                EnemyBehavior eb = enemies.get(i);
                if (eb.health.isAlive( )) {
                    ComponentActor enemyActor = eb.getActor( ) ;
                if (enemyActor == null) {
                    enemies.removeIndex( i );
                } else {
                    if(eb.isFloater()){
                        Array<ComponentActor> part_actors = eb.help_actors;
                        if(part_actors!=null) {
                            for (int j = 0; j <  part_actors.size; j++) {
                                 part_actors.get(j).setTimeScale(0);
                            }
                        }
                    }
                    // Time scale 0 freezes a living enemy's animation; dead enemies still in the
                    // list are left untouched.
                    enemyActor.setTimeScale(0);
                }
                }
                i--;
            }
        }
        BufList.start_buf_ice( );
        // The per-enemy ice effects are added 0.1 s later by `show_buf_ice_`.
        addAction( Actions.delay( 0.1f ,new Action() {
            @Override
            public boolean act(float delta) {
                show_buf_ice_(  );
                return true;
            }
        }) );
    }

    /**
     * 0.1s之后就显示层级里面的ice特效...*/
    void show_buf_ice_() {
        {
            // Needs a current `StickScreen` to host the effects; without one, no ice effect is
            // shown and no null actors are pruned.
            Array<EnemyBehavior> enemies = this.enemies;
            StickScreen screen = StickScreen.tryGet( );
            if(screen!=null){
                int i = enemies.size - 1;
                while (i >= 0) {
                    ComponentActor actor = enemies.get(i ).getActor();
                    if (actor==null){

                        enemies.removeIndex( i );
                    }else {
                        screen.addIceEffect( BufList.start_buf_ice( actor ) );
                    }
                    i--;
                }
            }
        }


    }

    /**
     * Handles hub channel 132: restores floater helpers to time scale 1, ends ice on each enemy
     * actor, then ends the global ice state and clears the screen's ice effects.
     */
    void on_buf_ice_end(){
        {
            Array<EnemyBehavior> enemies = this.enemies;
            int i = enemies.size - 1;
            while (i >= 0) {
                EnemyBehavior eb = enemies.get(i);
                ComponentActor enemyActor = eb.getActor( );
                if (enemyActor == null) {
                    enemies.removeIndex( i );
                } else {
                    if(eb.isFloater()){
                        Array<ComponentActor> part_actors = eb.help_actors;
                        if(part_actors!=null) {
                            for (int j = 0; j <  part_actors.size; j++) {
                                part_actors.get(j).setTimeScale(1);
                            }
                        }
                    }
                    BufList.end_buf_ice( enemyActor );
                }
                i--;
            }
        }

        BufList.end_buf_ice();

        StickScreen screen = StickScreen.tryGet();
        if (screen!=null){
            screen.clearIceEffect();
        }

    }

    /**
     * The stimulant speeds up the player's actor by the level's factor and raises its powers until
     * `on_buf_stimulant_end`.
     */
    void on_buf_stimulant(BufList plb) {
        Buf.StimulantOld sh = new Buf.StimulantOld();
        sh.setPos( new Buf.PosIntf( ) {
            Actor actor = playerBehavior.getActor( );
            Bone hand = playerBehavior.bone_body;
            Vector2 pv2 =playerBehavior.tempVector;

            float x, y;
            @Override
            public float getX() {
                return x;
            }

            @Override
            public float getY() {
                return y;
            }

            @Override
            public void endGetPos() {
            }

            @Override
            public void beginGetPos() {
                Vector2 v = hand.localToWorld( pv2.set( 0 ,0 ) ).add( actor.getX( ) ,actor.getY( ) );
                x=v.x-0 ; y=v.y-60 ;
            }
        } );
        plb.addBuf( new Buf.Stimulant( Const.getPersistentTime(4,glv), sh ) );

        playerBehavior.getActor().setTimeScale(Const.getStimulantSpeed(glv) );

        playerBehavior.addPowerByStimulant();
    }
    /**
     * Handles hub channel 133 by returning the player to normal speed and resetting its powers
     * from its character data.
     */
    void on_buf_stimulant_end(){
        playerBehavior.getActor().setTimeScale(1 );
        playerBehavior.resetPowers(playerBehavior.getCharacterData());
    }


    /**
     * Creates the player's buf list on first use; `msg.i` selects bomb 0, ice 1, HP 2, shield 3 or
     * stimulant 4.
     */
    void invoke_buf(MessageChannels.Message msg) {
        ComponentActor playerActor = playerBehavior.getActor();
        BufList bl=playerActor.getComponentByType(BufList.class);
        if (bl==null){
            bl = new BufList( );
            playerActor.addComponent( bl );
        }

        switch (msg.i){
            case 0:
                start_buf_bomb();
                break;
            case 1:
                on_buf_ice(bl);
                break;
            case 2:
             on_buf_hp(bl ,msg);
                break;
            case 3:
                on_buf_shield(bl ,msg);
                break;
            case 4:
                on_buf_stimulant(bl);
                break;
            default:
                // Unknown buf ids return before the statistics update, so only buffs 0 to 4 are
                // recorded.
                return;
        }

        starEvaluateData.updateValue( 5 ,msg.i );
    }

    /**
     * Fills the given bundle, or a fresh platform bundle when null: endless levels store the kill
     * count as text under "eScore", others store current HP clamped at 0, max HP and the "iHP"
     * icon.
     */
    Bundle info(Bundle bundle) {
        if(bundle==null) bundle = PlatformDC.get().getBundle();
        if (Levels.isEndlessLv(glv)){
            bundle.put("eScore", ""+es.getKilled());
        }else {
            Health health = playerBehavior.health;
            bundle.put("current" ,Math.max( 0,health.getHp() ));
            bundle.put("max" , health.getMax() );
            bundle.put("icon" ,"iHP");
        }
        return bundle;
    }

    /**
     * Answers the pause message in place: a null or Bundle payload is replaced by the filled info
     * bundle, while any other payload is left unchanged.
     */
    void pause_message(MessageChannels.Message message) {
        Object object = message.object;
        if (object==null || object instanceof Bundle) {
            message.object = info((Bundle) object);
        }
    }

}
