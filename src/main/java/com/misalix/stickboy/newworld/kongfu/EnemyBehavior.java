/*
 * Drives one enemy character in the kung-fu playground: it reads its stats from a DataSource,
 * builds behavior trees for several enemy kinds, and runs them every frame. setup must run before
 * any make* builder, because the builders read data and health. A built tree goes onto the ai_bc
 * stack through setBC or pushBC. update ticks only the top entry and drops it when behave returns
 * null; the drawback and weapon trees pop themselves so the tree below resumes. The flags field
 * records the enemy kind and, for rushers, whether a rush is under way. Spine animation hooks and
 * listeners call back into check_attack, on_throw_weapon and the sound code while the trees run.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MoveAccBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.utils.AnimationBehavior;

import java.util.ArrayList;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.ParallelSequence;
import net.misalix.behavior.tree.core.composites.Sequence0;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

/**
 * Enemy logics and AI
 */
public class EnemyBehavior extends CharacterBehavior {

    static final String J_TAG = "Jou";
    /**
     * Static counter shared by all enemies, starting at 1; each read-and-increment hands out a new
     * value for soundChannelTag, so tags differ between enemies and between attacks.
     */
    static int soundTag = 1;


    static final Vector2 v2 = new Vector2();
  /**
   * Component attached by the makeJ builders. It creates and holds the jz object whose actor the
   * enemy follows, and it supplies a fixed-size hit box. The no-arg form passes 30 to Jz; the
   * other passes the caller's signed speed and flip flag.
   */
  static class PartJ extends PartComponent {
    private Rectangle box = new Rectangle();
    private Jz jz;

    PartJ() {
      setTag(J_TAG);
      jz = new Jz(30);
    }

    PartJ(float speed, boolean flip) {
      setTag(J_TAG);
      jz = new Jz(speed);
      jz.flipX = flip;
    }

    @Override
    public void exit() {
      // jz is marked dead before the base exit runs; the debug overlay in makeJ checks isDead to
      // decide when to remove itself.
      jz.setDead();
      super.exit();
    }

    /**
     * Returns the same Rectangle on every call, resized to 50 by 26 and centered on the enemy's
     * position, so a caller must copy it to keep it past the next call. Example: an enemy at (300,
     * 200) gives a box from (275, 187) to (325, 213).
     */
    Rectangle getBox(ComponentActor enemy) {
      box.setSize(50, 26);
      box.setPosition(enemy.getX() - box.width / 2, enemy.getY() - box.height / 2);
      return box;
    }

    Jz getJz() {
      return jz;
    }
  }

  /**
   * Per-enemy movement stats filled by setup: radius is how close to x = 400 the approach in
   * makeFight and makeBattle stops, and speed is the walking velocity given to MoveBehavior.
   */
  static class KongFuData {
    int radius;
    int speed;
  }


  static class SoundChannel {
    int tag;
  }



    /**
     * Enemy kind codes kept in the high nibble of flags: 0x20 normal, 0x10 rusher, 0x30 floater.
     * The rush builders also set bit 0 during a rush, so 0x11 means a rusher in mid-attack.
     */
    static final int E_TYPE_NORMAL = 1 << 5;
    static final int E_TYPE_RUSHER = 1 << 4;
    static final int E_TYPE_FLOAT = 0x30;

    /**
     * Damage per hit. resetPowers fills both values and falls back to the shared power value when
     * a specific one is 0 or absent.
     */
    private int normalPower;
    private int weaponPower;
    private int coinValue;
    // todo use flags instead of isWeakRusher
    private int flags;

    /**
     * Millisecond timestamp of the last recorded attack. Because it starts at 0, the first
     * may_attack or try_attack check passes for any realistic interval.
     */
    long attack_time;
    KongFuData data;
    Health health;
    PlayerBehavior playerBehavior;

    DataSource dataSource;
    /**
     * Stack of behavior trees. update ticks only the last entry, and pushBC cancels the previous
     * top before adding a new one.
     */
    ArrayList<BehaviorComponent> ai_bc = new ArrayList<BehaviorComponent>();

    /**
     * Runs the base constructor with the source's CharacterData and then init. Stats, powers and
     * health are not loaded until setup is called.
     */
    public EnemyBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }

    /**
     * Reads power (default 1) as the fallback, then the two specific powers; a stored 0 counts as
     * unset. Example: power 5, normalPower absent and weaponPower 8 give normalPower 5 and
     * weaponPower 8.
     */
    void resetPowers(CharacterData cd ) {
        int base_power = dataSource.getInt("power", 1);
        normalPower = dataSource.getInt("normalPower", 0);
        if ( normalPower == 0 ) {
            normalPower = base_power;
        }
        weaponPower = dataSource.getInt("weaponPower", 0);
        if ( weaponPower == 0 ) {
            weaponPower = base_power;
        }
    }


    void init() {
        init_character();
    }

    LevelKongFuData levelData;
    int glv;
    /**
     * Filled only by makeJ(boolean), which stores the enemy and its hook actor here.
     */
    Array<ComponentActor> help_actors;

    /**
     * Must be called once before any make* builder. It applies the scales, loads powers, movement
     * stats and coin value, and creates and attaches Health with the configured hp (default 1). It
     * returns this so calls can be chained.
     */
    EnemyBehavior setup(int gameLevel) {
        this.glv = gameLevel;
        final CharacterData cd = getCharacterData();
        ComponentActor actor = getActor();
        Helper.setCharacterScales(this, dataSource);  // hack !!!


      resetPowers(cd);
        data = new KongFuData();
        // A missing moveSpeed defaults to 100 and a missing attackRadius to 90.
        data.speed      = dataSource.getInt("moveSpeed", 100);
        data.radius     = dataSource.getInt("attackRadius", 90);
        coinValue       = dataSource.getInt("coinValue", 1);

        int hp =  dataSource.getInt("hp", 1);
        // Health comes from Objects.getComponent. It is initialised with hp and added to the
        // actor, so the die nodes' isAlive checks read this instance.
        health = Objects.getComponent(Health.class);
        this.health.init(hp);
        actor.addComponent(this.health);
        return this;
    }


    /**
     * Finds the playground by walking up from the actor's parent, skipping one PolyGroup layer if
     * present. It returns null when no parent is found along the way. Otherwise the group must be
     * a PlaygroundKongfu, or the cast throws ClassCastException.
     */
    PlaygroundKongfu getPg() {
        Group g = getActor().getParent();
      if(g instanceof PolyGroup)  {
          g = g.getParent();
      }
        Object o = g == null ? null : (PlaygroundKongfu)g;
        return (PlaygroundKongfu) o;
    }

  /**
   * Hit box size from CharacterData, scaled by the actor's scale; without an actor the raw value
   * is returned. Example: hit_width 40 at scaleX 1.5 gives 60.
   */
  float getHitWidth() {
      ComponentActor actor = getActor();
    float w = getCharacterData().hit_width;
    if ( actor != null ) {
      w *= actor.getScaleX();
    }
    return w;
  }

  float getHitHeight() {
      ComponentActor actor = getActor();
    float h = getCharacterData().hit_height;
    if ( actor != null ) {
      h *= actor.getScaleY();
    }
    return h;
  }

  /**
   * The offsets are scaled the same way as the size, so the box stays aligned with a resized
   * enemy.
   */
  float getHitX() {
    float x = getCharacterData().hit_x;
      Actor actor = getActor();
    if ( actor != null ) {
      x *= actor.getScaleX();
    }
    return x;
  }

  float getHitY() {
    float y = getCharacterData().hit_y;
      Actor actor = getActor();
    if ( actor != null ) {
      y *= actor.getScaleY();
    }
    return y;
  }


  /**
   * True only while a rusher is mid-rush: playAttack sets bit 0 to give 0x11, and resetSlots
   * clears it back to 0x10.
   */
  boolean isRushRusher() {
      return flags == (E_TYPE_RUSHER | 0x1);
  }

  /**
   * True for a rusher that is not mid-rush, with flags exactly 0x10.
   */
  boolean isWeakRusher() {
    return flags == E_TYPE_RUSHER;
  }
  
  /**
   * Checks without recording: returns true when at least dt milliseconds have passed since
   * attack_time. To record an attack, call update_attack_time or use try_attack.
   */
  boolean may_attack(long dt) {
    long cur = System.currentTimeMillis();
    long elapsed = cur - attack_time;
    if ( elapsed >= dt ) {
      return true;
    }
    return false;
  }

  void update_attack_time() {
    attack_time = System.currentTimeMillis();
  }

  /**
   * Checks and records in one call. On success it stamps attack_time with the current time, so a
   * second call with the same dt within dt milliseconds returns false.
   */
  boolean try_attack(long dt) {
    long cur = System.currentTimeMillis();
    long elapsed = cur - attack_time;
    if ( elapsed >= dt ) {
      attack_time = cur;
      return true;
    }
    return false;
  }

  public int getCoinValue() {
    return coinValue;
  }

  /**
   * Masks off the low nibble, so both a resting rusher (0x10) and a rushing one (0x11) match; a
   * floater gives 0x30 and does not.
   */
  boolean isRusher() {
    return (flags & 0xf0) == E_TYPE_RUSHER;
  }

  /**
   * flags is set to E_TYPE_FLOAT only by the two makeJ builders.
   */
  boolean isFloater() {
    return flags == E_TYPE_FLOAT;
  }

  PlayerBehavior getPlayer() {
    // The player is cached on the first successful lookup. While the playground cannot be found
    // this returns null, and the next call tries again.
    if (playerBehavior == null) {
        PlaygroundKongfu pg = getPg();
      playerBehavior = pg == null ? null : pg.getPlayerBehavior();
    }
    return playerBehavior;
  }

  /**
   * Replaces the whole stack with bc, or empties it when bc is null. The die nodes call
   * setBC(null) so update stops ticking any tree. The dropped trees are not sent cancel.
   */
  void setBC(BehaviorComponent bc) {
    ai_bc.clear();
    if ( bc != null ) {
      ai_bc.add(bc);
    }
  }

  /**
   * Cancels the current top if it is Cancelable, then stacks bc on it. The old tree stays below
   * and is ticked again only after bc is removed, for example by the end_null node in
   * make_drawback.
   */
  void pushBC(BehaviorComponent bc) {
    int n = ai_bc.size();
    if ( n > 0 ) {
      BehaviorComponent old = ai_bc.get(n-1);
      if ( old instanceof Cancelable ) {
        ((Cancelable) old).cancel();
      }
    }
    ai_bc.add(bc);
  }


  /**
   * Ticks only the top tree with the frame delta. A null return code pops that tree, so the one
   * below runs on the next frame; any other code leaves it in place.
   */
  @Override
  public void update(float dt) {
    int n = ai_bc.size();
    if ( n == 0 ) {
      return;
    }
    BehaviorComponent bc = ai_bc.get(n-1);
    ReturnCode rc = bc.behave(dt);
    if(rc == null) {
      ai_bc.remove(n-1);
    }

  }
  
  /**
   * Looks up the slot named by the weaponSlot setting. findSlot returns null when no slot has that
   * name, and on_throw_weapon passes the result straight to Utils.createWeapon.
   */
  Slot try_get_weapon_slot(Skeleton skeleton) {
      String slotName = dataSource.getString("weaponSlot", "");
    Slot slot = skeleton.findSlot(slotName);
    return slot;
  }

  /**
   * Ends any ice effect, then plays die1 once for a heavy hit or die2 otherwise on track 0;
   * setSlotsToSetupPose clears slot changes left by earlier animations. The listener calls
   * on_die_clean when an animation on this state completes, which removes the enemy after the
   * death animation.
   */
  void on_die(boolean heavy) {
      ComponentActor actor = getActor();
      BufList.IcePart ice = actor.getComponentByType(BufList.IcePart.class);
      if(ice != null) actor.removeComponent(ice);

      SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
      Skeleton skeleton = skeletonComponent.getSkeleton();
      AnimationState state = skeletonComponent.getAnimationState();

      String s = heavy ? "die1" : "die2";
      SpineData spineData = getSpineData();
      state.setAnimation(0, spineData.s(s), false);
      skeleton.setSlotsToSetupPose();

    state.addListener(new AnimationState.AnimationStateAdapter() {
      @Override
      public void complete(int trackIndex, int loopCount) {
        on_die_clean();
      }
    });
  }

  void on_die_clean() {
    final ComponentActor c_actor = this.getActor();
    // Destroy and remove are deferred to an Action that runs on the actor's next act. Returning
    // true marks the action finished, so it runs once.
    c_actor.addAction(new Action() {
      @Override
      public boolean act(float delta) {
        c_actor.destroy();
        c_actor.remove();
        return true;
      }
    });

  }

  /**
   * Plays hit once, then queues whatever was on track 0, with its loop flag, so the enemy resumes
   * it. With nothing playing it resumes a looping idle. Example: hit while walking queues hit and
   * then the looping move animation.
   */
  void hitLight() {
      ComponentActor actor = getActor();
    SkeletonComponent skeletonComponent = getSkeletonComponent(actor);

    SpineData spineData = getSpineData();
    AnimationState state = skeletonComponent.getAnimationState();
    String name;
    boolean loop;
    AnimationState.TrackEntry te = state.getCurrent(0);
    if(te == null) {
      name = spineData.s("idle");
      loop = true;
    }
    else {
      Animation animation = te.getAnimation();
      name = animation.getName();
      loop = te.getLoop();
    }
    state.setAnimation(0, spineData.s("hit"), false);
    state.addAnimation(0, name, loop, 0);
  }


  /**
   * The parameter shadows the flags field. A value of 3 selects weaponPower (makeBattle passes 3);
   * any other value selects normalPower (makeFight passes 1). Nothing happens when the playground
   * cannot be found.
   */
  void check_attack(int flags) {
    PlaygroundKongfu pg = getPg();
    if(pg != null) {
      pg.check_attack_player(this,  3 == flags ? getWeaponPower() : getNormalPower(), flags );
    }
  }
    /**
     * Builds the melee tree: walk toward x = 400, stop within data.radius, wait 0.2 to 0.8 s, then
     * attack in bursts while the die node watches health. An enemy that starts right of 400 faces
     * and walks left.
     */
    BehaviorComponent makeFight() {
        flags = E_TYPE_NORMAL;
        ComponentActor actor = getActor();
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        final Skeleton skeleton = skeletonComponent.getSkeleton();
        final AnimationState state = skeletonComponent.getAnimationState();


        final SpineData spineData = getSpineData();
        final String name_idle   = spineData.s("idle");
        final String name_attack = spineData.s("attack");
        // decide skeleton location

        boolean flipX = actor.getX() > 400f;
        skeleton.setFlipX(flipX);

        // The velocity sign follows the facing. Example: speed 100 and a start at x = 700 give
        // -100.
        int velocity = flipX ? -data.speed : data.speed;
        BehaviorComponent start = new AnimationBehavior(state, spineData.s("move"), true);
        BehaviorComponent close = new MoveBehavior(actor).setVelocity(velocity, 0);
        BehaviorComponent dest = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                float px = 400f;
                // Stops at the center line within the attack radius. Example: with radius 90, x =
                // 480 is 80 away and succeeds, while x = 520 is 120 away and keeps walking.
                if ( Math.abs(px - actor.getX()) <= data.radius ) {
                    state.setAnimation(0, spineData.s("idle"), true);
                    skeleton.setSlotsToSetupPose();
                    rc = ReturnCode.Success;
                }
                else {
                    rc = ReturnCode.Failure;
                }
                return rc;
            }
        };

        BehaviorComponent move = new MonitorSelector(dest, close);
        BehaviorComponent firstAttackDelay = new RandomDelay(0.2f, 0.8f);
        BehaviorComponent atk = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                state.setAnimation(0, name_attack, false);
                // random(0, 2) is inclusive, so a burst is one to three attacks before idle loops.
                int counter = MathUtils.random(0, 2);
                while(counter-->0) {
                    state.addAnimation(0, name_attack, false, 0);
                }
                state.addAnimation(0, name_idle, true, 0);
                return ReturnCode.Success;
            }
        };

        // atk returns Success as soon as it queues the animations, so this 2 s pause is measured
        // from the start of each burst, not from its end.
        BehaviorComponent attack_interval_delay = new NoopTime(2f);
        BehaviorComponent rep_atk = new Repeat(new SequenceRepeat(atk, attack_interval_delay), -1);

        BehaviorComponent seq = new SequenceRepeat(start, move, firstAttackDelay, rep_atk);

        // die check, health
        BehaviorComponent die = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                // Failure while alive lets the monitored sequence run. On death the node empties
                // ai_bc, so update stops ticking this tree.
                if(health.isAlive()) {
                    return ReturnCode.Failure;
                }
                setBC(null);
                return ReturnCode.Success;
            }
        };
        // Hook on the attack animation at 0.65f; each time it fires it checks a hit on the player
        // using normalPower.
        state.getHook().register(new MyUevent(name_attack, 0.65f, this) {
            @Override
            public boolean invoke(int index, Object payload) {
              check_attack(1);
                return false;
            }
        });
        return new MonitorSelector(die, seq);
    }


  /**
   * Builds a configurable rusher. Each cycle it rushes toward the far side, rests, walks the rest
   * of the way, waits, and then does the same in the other direction, with a die node watching
   * health. Distances come from dp and ds, and times from restTime and roundTime in milliseconds.
   */
  BehaviorComponent makeRush() {
    flags = E_TYPE_RUSHER;
    ComponentActor actor = getActor();
    SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
          final Skeleton skeleton = skeletonComponent.getSkeleton();
    final AnimationState state = skeletonComponent.getAnimationState();
    final SpineData spineData = getSpineData();
    final String name_attack  = spineData.s("attack");
    final String name_idle  = spineData.s("idle");
    final String name_rest  = spineData.s("rest");
        int dp = dataSource.getInt("dp", 0);
        int ds = dataSource.getInt("ds",0);
        int restTime = dataSource.getInt("restTime", 0);
        int roundTime = dataSource.getInt("roundTime", 0);
        // moveSpeed is read directly here with a default of 10 instead of using data.speed.
        int speed = dataSource.getInt("moveSpeed", 10);
        int rush_speed = dataSource.getInt("rushSpeed", 10);
    final int static_holdon_distance = 400;

    boolean flipX = actor.getX() > 400f;
    skeleton.setFlipX(flipX);
    int m_dir = flipX ? -1 : 1;


    BehaviorComponent move_r = new MoveBehavior(actor).setVelocity(speed, 0);
    BehaviorComponent dest_r = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        // Walking right ends past x = ds + 800, and the enemy then turns to face left. Example: ds
        // 100 stops it past 900. While walking, an empty track 0 gets the looping move animation.
        if( actor.getX() > ds + 800 ) {
          skeleton.setFlipX(true);
            state.setAnimation(0, name_idle, true);
            rc = ReturnCode.Success;
          }
        else {
          if (state.getCurrent(0) == null) {
            state.setAnimation(0, spineData.s("move"), true);
            skeleton.setSlotsToSetupPose();
          }
          rc = ReturnCode.Failure;
        }
        return rc;
      }
    };

    BehaviorComponent move_l = new MoveBehavior(actor).setVelocity(-speed, 0);
    BehaviorComponent dest_l = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        // Mirror of dest_r: walking left ends below -ds, and the enemy turns to face right.
        if( actor.getX() < -ds ) {
          skeleton.setFlipX(false);
            state.setAnimation(0, name_idle, true);
            rc = ReturnCode.Success;
          }
        else {
          if (state.getCurrent(0) == null) {
            state.setAnimation(0, spineData.s("move"), true);
            skeleton.setSlotsToSetupPose();
          }
          rc = ReturnCode.Failure;
        }
        return rc;
      }
    };

    BehaviorComponent rush_r = new MoveBehavior(actor).setVelocity(rush_speed, 0);
    BehaviorComponent rush_r_cond = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        // The right rush stops past dp + 400, then plays rest once before idle loops. Example: dp
        // 150 stops it past 550.
        if ( actor.getX() > dp + static_holdon_distance ) {
          skeletonComponent.getSkeleton().setToSetupPose();
          skeletonComponent.getAnimationState().setAnimation(0, name_rest, false);
          skeletonComponent.getAnimationState().addAnimation(0, name_idle, true, 0);
          rc = ReturnCode.Success;
        }
        else {
          rc = ReturnCode.Failure;
        }
        return rc;
      }
    };

    BehaviorComponent rush_l = new MoveBehavior(actor).setVelocity(-rush_speed, 0);
    BehaviorComponent rush_l_cond = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        // Mirror stop point at 400 - dp, so dp 150 stops the left rush below 250. dp therefore
        // sets how far past the center line each rush carries.
        if ( actor.getX() < static_holdon_distance -dp ) {
          skeletonComponent.getSkeleton().setToSetupPose();
          skeletonComponent.getAnimationState().setAnimation(0, name_rest, false);
          skeletonComponent.getAnimationState().addAnimation(0, name_idle, true, 0);
          rc = ReturnCode.Success;
        }
        else {
          rc = ReturnCode.Failure;
        }
        return rc;
      }
    };

    BehaviorComponent start_move = new MoveBehavior(actor).setVelocity( speed * m_dir , 0);

    BehaviorComponent hold = new MonitorSelector(new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        boolean r;
        if ( flipX ) {
          r = actor.getX() < 700f;
        }
        else {
          r = actor.getX() > 100f;
        }
        return r ? ReturnCode.Success : ReturnCode.Failure;
      }
    }, start_move);


    // Millisecond settings become seconds. Example: restTime 1500 gives 1.5 s; a missing value
    // gives 0.
    BehaviorComponent rest_time = new NoopTime(restTime/1000f);

    BehaviorComponent round_time = new NoopTime(roundTime/1000f);

    BehaviorComponent L = new MonitorSelector(rush_l_cond, rush_l);
    BehaviorComponent R = new MonitorSelector(rush_r_cond, rush_r);

    BehaviorComponent moveL = new MonitorSelector(dest_l, move_l);
    BehaviorComponent moveR = new MonitorSelector(dest_r, move_r);

    BehaviorComponent playAttack = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        // Setting bit 0 makes isRushRusher true during the rush. The attack animation loops until
        // the stop condition replaces it with rest.
        flags |= 1;
        skeletonComponent.getAnimationState().setAnimation(0, name_attack, true);
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
        return ReturnCode.Success;
      }
    };

    BehaviorComponent playMove = new AnimationBehavior(state, spineData.s("move"), true);

    BehaviorComponent resetSlots = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        // Clears bit 0 after the rush and restores the slot setup pose.
        flags &= ~1;
        skeleton.setSlotsToSetupPose();
        return ReturnCode.Success;
      }
    };

    // Each side's half of the cycle runs attack pose, rush, reset, rest, move animation, walk to
    // the edge, and pause.
    BehaviorComponent seq;
    if ( flipX ) {
      // always do rush left first
      seq =  new SequenceRepeat(playAttack, L,   resetSlots, rest_time, playMove, moveL, round_time,
              playAttack, R,   resetSlots, rest_time, playMove, moveR, round_time);
    }
    else {
      // always do rush right first
      seq =  new SequenceRepeat(playAttack, R,   resetSlots, rest_time,  playMove, moveR, round_time,
              playAttack, L,   resetSlots, rest_time, playMove, moveL, round_time);
    }

    BehaviorComponent repeat = new Repeat(seq, -1);

    // die
    BehaviorComponent die = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        if (health.isAlive()) {
          rc = ReturnCode.Failure;
        }
        else {
          setBC(null);
          rc = ReturnCode.Success;
        }
        return rc;
      }
    };

    return new MonitorSelector(die, repeat);
  }


    /**
     * Fixed-distance rusher with no configurable settings. It walks in with data.speed until x >
     * 100 or x < 700, pauses 1.2 to 2 s, then rushes at 400 until past x > 1000 or x < -200. It
     * turns there and repeats the pattern the other way.
     */
    BehaviorComponent makeRush2() {
        flags = E_TYPE_RUSHER;
        ComponentActor actor = getActor();
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        final Skeleton skeleton = skeletonComponent.getSkeleton();
        final AnimationState state = skeletonComponent.getAnimationState();
        final SpineData spineData = getSpineData();
        final String name_idle   = spineData.s("idle");
        int speed = data.speed;
        float rush_speed = 400;

        boolean flipX = actor.getX() > 400f;
        skeleton.setFlipX(flipX);

        BehaviorComponent playAttack = new AnimationBehavior(state, spineData.s("attack"), true);
        BehaviorComponent playMove = new AnimationBehavior(state, spineData.s("move"), true);

        BehaviorComponent seq;
        BehaviorComponent move_r  = new MoveBehavior(actor).setVelocity( speed, 0);
        BehaviorComponent move_r_cond  = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                if ( actor.getX() > 100f ) {
                    state.setAnimation(0, name_idle, true);
                    rc = ReturnCode.Success;
                }
                else {
                    rc = ReturnCode.Failure;
                }
                return rc;

            }
        };
        BehaviorComponent rush_r  = new MoveBehavior(actor).setVelocity( rush_speed, 0);
        BehaviorComponent rush_r_cond  = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                if ( actor.getX() > 1000f ) {
                    skeleton.setFlipX(true);
                    state.setAnimation(0, name_idle, true);
                    rc = ReturnCode.Success;
                }
                else {
                    rc = ReturnCode.Failure;
                }
                return rc;

            }
        };
        BehaviorComponent move_l = new MoveBehavior(actor).setVelocity( -speed, 0);
        BehaviorComponent move_l_cond  = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                if ( actor.getX() < 700f  ) {
                    state.setAnimation(0, name_idle, true);
                    rc = ReturnCode.Success;
                }
                else {
                    rc = ReturnCode.Failure;
                }
                return rc;
            }
        };
        BehaviorComponent rush_l = new MoveBehavior(actor).setVelocity( -rush_speed, 0);
        BehaviorComponent rush_l_cond  = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                if ( actor.getX() < -200f  ) {
                    skeleton.setFlipX(false);
                    state.setAnimation(0, name_idle, true);
                    rc = ReturnCode.Success;
                }
                else {
                    rc = ReturnCode.Failure;
                }
                return rc;
            }
        };
        BehaviorComponent resetSlots = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        // The same RandomDelay instance is placed at several points in the sequence.
        BehaviorComponent delay  = new RandomDelay(1.2f, 2.0f );
        BehaviorComponent moveL = new MonitorSelector(move_l_cond, move_l);
        BehaviorComponent moveR = new MonitorSelector(move_r_cond, move_r);
        BehaviorComponent rushL = new MonitorSelector(rush_l_cond, rush_l);
        BehaviorComponent rushR = new MonitorSelector(rush_r_cond, rush_r);

        if ( flipX ) {
            seq = new SequenceRepeat(playMove, moveL,
                    delay, playAttack, rushL, resetSlots,
                    delay, playMove, moveR,
                    delay, playAttack, rushR, resetSlots);
        }
        else  {
            seq = new SequenceRepeat(playMove, moveR,
                    delay, playAttack, rushR, resetSlots,
                    delay, playMove, moveL,
                    delay, playAttack, rushL, resetSlots);
        }
        return new Repeat(seq, -1);
    }

    /**
     * Same cycle as makeRush, but walking stops at fixed x values of 740 and 60 instead of
     * ds-based points. The attack animation is also tied to sound: each start takes a new tag from
     * soundTag, and the end of the attack entry calls S.stopByTag with that tag.
     */
    BehaviorComponent makeRushInScreen() {
        flags = E_TYPE_RUSHER;
        ComponentActor actor = getActor();
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        final Skeleton skeleton = skeletonComponent.getSkeleton();
        final AnimationState state = skeletonComponent.getAnimationState();
        final SpineData spineData = getSpineData();
        final String name_idle   = spineData.s("idle");
        final String name_rest   = spineData.s("rest");
        final String name_attack   = spineData.s("attack");
        int dp = dataSource.getInt("dp", 0);
        int restTime = dataSource.getInt("restTime", 0);
        int roundTime = dataSource.getInt("roundTime", 0);
        int speed = dataSource.getInt("moveSpeed", 10);
        int rush_speed = dataSource.getInt("rushSpeed", 10);

        final int static_holdon_distance = 400;

        // start a new sound channel each time the attack animation starts
        state.getHook().register(new MyUevent(name_attack, 0, null) {
            @Override
            public boolean invoke(int index, Object payload) {
                // The tag is kept in the instance field so the end listener passes the most recent
                // attack's tag to S.stopByTag.
                soundChannelTag = soundTag++;
                S.play(5, soundChannelTag, false);
                return false;
            }
        });

        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void end(int trackIndex) {
                // Only an ending entry whose animation is the attack animation stops the tag;
                // other animations ending leave it alone.
                AnimationState.TrackEntry te = state.getCurrent(trackIndex);
                if ( te != null ) {
                    Animation ani = te.getAnimation();
                    if ( ani != null ) {
                        if(ani.getName().equals(name_attack)) {
                            S.stopByTag(soundChannelTag);
                        }
                    }
                }
            }
        });

        boolean flipX = actor.getX() > 400f;
        skeleton.setFlipX(flipX);
        int m_dir = flipX ? -1 : 1;

        BehaviorComponent move_r = new MoveBehavior(actor).setVelocity(speed, 0);
        BehaviorComponent dest_r = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                if( actor.getX() > 740f  ) {
                    skeleton.setFlipX(true);
                    state.setAnimation(0, name_idle, true);
                    rc = ReturnCode.Success;
                }
                else {
                    if (state.getCurrent(0) == null) {
                        state.setAnimation(0, spineData.s("move"), true);
                        skeleton.setSlotsToSetupPose();
                    }
                    rc = ReturnCode.Failure;
                }
                return rc;
            }
        };

        BehaviorComponent move_l = new MoveBehavior(actor).setVelocity(-speed, 0);
        BehaviorComponent dest_l = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                if( actor.getX() < 60f ) {
                    skeleton.setFlipX(false);
                    state.setAnimation(0, name_idle, true);
                    rc = ReturnCode.Success;
                }
                else {
                    if (state.getCurrent(0) == null) {
                        state.setAnimation(0, spineData.s("move"), true);
                        skeleton.setSlotsToSetupPose();
                    }
                    rc = ReturnCode.Failure;
                }
                return rc;
            }
        };

        BehaviorComponent rush_r = new MoveBehavior(actor).setVelocity(rush_speed, 0);
        BehaviorComponent rush_r_cond = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                if ( actor.getX() > dp + static_holdon_distance ) {
                    skeletonComponent.getSkeleton().setToSetupPose();
                    skeletonComponent.getAnimationState().setAnimation(0, name_rest, false);
                    skeletonComponent.getAnimationState().addAnimation(0, name_idle, true, 0);
                    rc = ReturnCode.Success;
                }
                else {
                    rc = ReturnCode.Failure;
                }
                return rc;
            }
        };

        BehaviorComponent rush_l = new MoveBehavior(actor).setVelocity(-rush_speed, 0);
        BehaviorComponent rush_l_cond = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                if ( actor.getX() < static_holdon_distance -dp ) {
                    skeletonComponent.getSkeleton().setToSetupPose();
                    skeletonComponent.getAnimationState().setAnimation(0, name_rest, false);
                    skeletonComponent.getAnimationState().addAnimation(0, name_idle, true, 0);
                    rc = ReturnCode.Success;
                }
                else {
                    rc = ReturnCode.Failure;
                }
                return rc;
            }
        };

        BehaviorComponent start_move = new MoveBehavior(actor).setVelocity(speed * m_dir, 0);

        BehaviorComponent hold = new MonitorSelector(new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                boolean r;
                if ( flipX ) {
                    r = actor.getX() < 700f;
                }
                else {
                    r = actor.getX() > 100f;
                }
                return r ? ReturnCode.Success : ReturnCode.Failure;
            }
        }, start_move);

        BehaviorComponent rest_time = new NoopTime(restTime/1000f);

        BehaviorComponent round_time = new NoopTime(roundTime/1000f);

        BehaviorComponent L = new MonitorSelector(rush_l_cond, rush_l);
        BehaviorComponent R = new MonitorSelector(rush_r_cond, rush_r);

        BehaviorComponent moveL = new MonitorSelector(dest_l, move_l);
        BehaviorComponent moveR = new MonitorSelector(dest_r, move_r);

        BehaviorComponent playAttack = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                flags |= 1;
                skeletonComponent.getAnimationState().setAnimation(0, name_attack, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        BehaviorComponent playMove = new AnimationBehavior(state, spineData.s("move"), true);

        BehaviorComponent resetSlots = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                flags &= ~1;
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };


        BehaviorComponent seq;
        if ( flipX ) {
            // always do rush left first
            seq = new SequenceRepeat(playAttack, L,   resetSlots, rest_time, playMove, moveL, round_time,
                    playAttack, R,   resetSlots, rest_time, playMove, moveR, round_time);
        }
        else {
            // always do rush right first
            seq = new SequenceRepeat(playAttack, R,   resetSlots, rest_time,  playMove, moveR, round_time,
                    playAttack, L,   resetSlots, rest_time, playMove, moveL, round_time);
        }

        BehaviorComponent repeat = new Repeat(seq, -1);

        // die
        BehaviorComponent die = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                if (health.isAlive()) {
                    rc = ReturnCode.Failure;
                }
                else {
                    setBC(null);
                    rc = ReturnCode.Success;
                }
                return rc;
            }
        };

        return new MonitorSelector(die, repeat);
    }

    // rush across the screen three times, then leave
    BehaviorComponent makeRush3() {
        // Uses a rush speed of 350, off-screen turn points at x > 1000 and x < -200, and random
        // 1.2 to 2 s pauses. There is no walking phase and no die node.
        flags = E_TYPE_RUSHER;
        final ComponentActor c_actor = getActor();
        SkeletonComponent skeletonComponent = getSkeletonComponent(c_actor);
        final Skeleton skeleton = skeletonComponent.getSkeleton();
        final AnimationState state = skeletonComponent.getAnimationState();
        final SpineData spineData = getSpineData();
        final String name_idle   = spineData.s("idle");
        int speed = data.speed;
        float rush_speed = 350;

        boolean flipX = c_actor.getX() > 400f;
        skeleton.setFlipX(flipX);

        BehaviorComponent playAttack = new AnimationBehavior(state, spineData.s("attack"), true);
        BehaviorComponent playMove = new AnimationBehavior(state, spineData.s("move"), true);

        BehaviorComponent seq;
        BehaviorComponent rush_r  = new MoveBehavior(c_actor).setVelocity( rush_speed, 0);
        BehaviorComponent rush_r_cond  = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                if ( c_actor.getX() > 1000f ) {
                    skeleton.setFlipX(true);
                    state.setAnimation(0, name_idle, true);
                    rc = ReturnCode.Success;
                }
                else {
                    rc = ReturnCode.Failure;
                }
                return rc;

            }
        };
        BehaviorComponent rush_l = new MoveBehavior(c_actor).setVelocity( -rush_speed, 0);
        BehaviorComponent rush_l_cond  = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                if ( c_actor.getX() < -200f  ) {
                    skeleton.setFlipX(false);
                    state.setAnimation(0, name_idle, true);
                    rc = ReturnCode.Success;
                }
                else {
                    rc = ReturnCode.Failure;
                }
                return rc;
            }
        };
        BehaviorComponent resetSlots = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        BehaviorComponent delay  = new RandomDelay(1.2f, 2.0f );
        BehaviorComponent rushL = new MonitorSelector(rush_l_cond, rush_l);
        BehaviorComponent rushR = new MonitorSelector(rush_r_cond, rush_r);

        if ( flipX ) {
            seq = new SequenceRepeat(
                    delay, playAttack, rushL, resetSlots,
                    delay, playAttack, rushR, resetSlots);
        }
        else  {
            seq = new SequenceRepeat(
                    delay, playAttack, rushR, resetSlots,
                    delay, playAttack, rushL, resetSlots);
        }

        BehaviorComponent repeat = new Repeat(seq, 3);
        // defer destroy, make enemy leave
        BehaviorComponent clean = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                // Inside the Action, actor is the Action's own field, which holds c_actor once the
                // action is added. The enemy is removed from the playground's enemy list by
                // identity before being destroyed.
                c_actor.addAction(new Action() {

                    @Override
                    public boolean act(float delta) {
                        PlaygroundKongfu pg = getPg();
                        if(pg != null) {
                            pg.getEnemies().removeValue(EnemyBehavior.this, true);
                        }
                        c_actor.destroy();
                        actor.remove();
                        return true;
                    }
                });
                return ReturnCode.Success;
            }
        };
        return new SequenceRepeat(repeat, clean);
    }

    /**
     * Builds a throwing enemy. With the given skin it walks until within 300 of x = 400, waits 0.6
     * to 1 s, plays throw then idle, waits for the throw to play through, then pops itself off
     * ai_bc and restores the default skin. flags keeps its previous value.
     */
    BehaviorComponent makeWeapon1(String skin) {
        ComponentActor actor = getActor();
        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        final Skeleton skeleton = skeletonComponent.getSkeleton();
        final AnimationState state = skeletonComponent.getAnimationState();
        final SpineData spineData = getSpineData();

        // The skin is set before setToSetupPose so its attachments are applied. on_throw_weapon
        // and end_null later switch back to the default skin.
        skeleton.setSkin(skin);
        skeleton.setToSetupPose();
        int speed = data.speed;

        boolean flipX = actor.getX() > 400f;
        skeleton.setFlipX(flipX);

        if ( flipX ) speed = -speed;

        BehaviorComponent start = new AnimationBehavior(state, spineData.s("move"), true);
        BehaviorComponent close = new MoveBehavior(actor).setVelocity(speed, 0);
        BehaviorComponent dest = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                ReturnCode rc;
                float px = 400f;
                if ( Math.abs(px - actor.getX()) <= 300 ) {
                    state.setAnimation(0, spineData.s("idle"), true);
                    skeleton.setSlotsToSetupPose();
                    rc = ReturnCode.Success;
                }
                else {
                    rc = ReturnCode.Failure;
                }
                return rc;
            }
        };

        BehaviorComponent move = new MonitorSelector(dest, close);

        BehaviorComponent delay  = new RandomDelay(0.6f, 1.0f );

        BehaviorComponent throwWeapon = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                state.setAnimation(0, spineData.s("throw"), false);
                state.addAnimation(0, spineData.s("idle"), true, 0);
                return ReturnCode.Success;
            }
        };

        // delay2 lasts between the throw animation's duration and half a second more. Example: a
        // 0.8 s throw waits 0.8 to 1.3 s. The skeleton data must define the throw animation,
        // because findAnimation returns null otherwise.
        String name_throw = spineData.s("throw");
        float dt = skeleton.getData().findAnimation(name_throw).getDuration();
        BehaviorComponent delay2  = new RandomDelay(dt, 0.5f + dt );

        BehaviorComponent end_null = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                // Removes the top of ai_bc, so update ticks the tree below on the next frame.
                int n = ai_bc.size();
                if ( n > 0) {
                    ai_bc.remove(n-1);  // hack, stop next action
                }
                skeleton.setSkin(skeleton.getData().getDefaultSkin());
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        BehaviorComponent seq =
            new Sequence0(start, move, delay, throwWeapon, delay2, end_null);


        // This die node only reports Success on death; it leaves ai_bc unchanged.
        BehaviorComponent die = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if(health.isAlive()) {
                    return ReturnCode.Failure;
                }
                return ReturnCode.Success;
            }
        };

        // Hook on the throw animation at 0.4f that launches the weapon through on_throw_weapon.
        MyUevent uevent = new MyUevent(name_throw,  0.4f, this) {
            @Override
            public boolean invoke(int index, Object payload) {
                on_throw_weapon();
                return true;
            }
        };
        state.getHook().register(uevent);
        return new MonitorSelector(die, seq);
    }

  public int getNormalPower() {
    return normalPower;
  }

  public int getWeaponPower() {
    return weaponPower;
  }

  /**
   * Moves the skeleton to the actor's position first, so the weapon slot's world position matches
   * where the enemy stands, then builds a weapon from that slot. The weapon gets type 2,
   * weaponPower, rotate speed 400, destY 220 and a horizontal speed of 300 toward the facing
   * (negative when flipped), and is handed to the playground. The default skin is restored and
   * S.play(54) runs whether or not a weapon was made.
   */
  void on_throw_weapon() {
      ComponentActor actor = getActor();
    SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
    Skeleton skeleton = skeletonComponent.getSkeleton();

    skeleton.setPosition(actor.getX(), actor.getY());
    Slot slot = try_get_weapon_slot(skeleton);
    WeaponBehavior weapon = Utils.createWeapon(slot, actor.getScaleX());
    if ( weapon != null ) {
      weapon.setType(2);
      weapon.setPower(getWeaponPower());
      weapon.setRotateSpeed(400);
      weapon.destY = 220f;

      float speed = 300;
        if ( skeleton.getFlipX() ) {
        speed = -speed;
      }
      weapon.make_speed_x(speed);

      PlaygroundKongfu pg = getPg();
      if ( pg != null ) {
        pg.addEnemyWeapon(weapon.getActor());  // hack
      }
    }
    skeleton.setSkin(skeleton.getData().getDefaultSkin());
    skeleton.setSlotsToSetupPose();
    S.play(54);
  }

  /**
   * Knock-back for a normal hit: initial speed 560 over 0.35 s.
   */
  BehaviorComponent make_drawback() {
    return make_drawback(560f, 0.35f);
  }

  /**
   * Knock-back for a weapon hit: 400 over 0.3 s, giving an acceleration of about -1333 and a slide
   * of 60.
   */
  BehaviorComponent make_drawback_weapon() {
    return make_drawback(400, 0.3f);
  }

  /**
   * Builds a knock-back tree meant to sit on top of the current tree. The enemy slides away from
   * the center line, decelerating to rest, then idles 0.25 to 0.7 s. After that it removes itself,
   * cancels the tree below if it is Cancelable, and restarts the move animation.
   */
  BehaviorComponent make_drawback(float speed, float drawback_time) {
      ComponentActor actor = getActor();
    SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
      final SpineData spineData = getSpineData();
    final Skeleton skeleton = skeletonComponent.getSkeleton();

    boolean flipX = (actor.getX() > 400f);
    // Enemies right of x = 400 slide right and the others slide left. acc = -speed / time brings
    // the speed to zero exactly at drawback_time. Example: 560 over 0.35 s gives acc -1600 and a
    // slide of 560 × 0.35 / 2 = 98.
    speed = (flipX ? speed : -speed);
    float acc =-speed/(drawback_time);

    BehaviorComponent back = (new MoveAccBehavior(actor)).setAcc(acc, 0).setVelocity(speed, 0);
    BehaviorComponent drawback = new Timer(back, drawback_time);

    BehaviorComponent idle = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
        return ReturnCode.Success;
      }
    };

    BehaviorComponent noop  = new RandomDelay(0.25f, 0.7f);

    BehaviorComponent end_null = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        // Acts only when another tree lies below: it removes the top, then cancels the new top if
        // it is Cancelable. With a single entry the stack is left alone.
        int n = ai_bc.size();
        if ( n > 1) {
          ai_bc.remove(n-1);  // hack, stop next action
          BehaviorComponent bc = ai_bc.get(ai_bc.size()-1);
          if ( bc instanceof Cancelable ) {
            ((Cancelable) bc).cancel();
          }
        }
        skeletonComponent.getAnimationState().setAnimation(0, spineData.s("move"), true);
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
        return ReturnCode.Success;
      }
    };

    String hitBack = spineData.s("hitback");
    // s returns null when no hitback animation is defined, and the enemy then just idles;
    // otherwise hitback plays once before idle loops. This animation is set when the tree is
    // built, not when it first runs.
    if ( hitBack == null ) {
      skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
    }
    else {
      skeletonComponent.getAnimationState().setAnimation(0, spineData.s("hitback"), false);
      skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
    }

    // if die
    BehaviorComponent die = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        if (health.isAlive()) {
          rc = ReturnCode.Failure;
        }
        else {
          // On death it removes the top the same way as end_null, then plays die2 once instead of
          // the move animation.
          int n = ai_bc.size();
          if ( n > 1) {
            ai_bc.remove(n-1);  // hack, stop next action
            BehaviorComponent bc = ai_bc.get(ai_bc.size()-1);
            if ( bc instanceof Cancelable ) {
              ((Cancelable) bc).cancel();
            }
          }
          skeletonComponent.getAnimationState().setAnimation(0, spineData.s("die2"), false);
          skeletonComponent.getSkeleton().setSlotsToSetupPose();
          rc = ReturnCode.Success;
        }
        return rc;
      }
    };

    SequenceRepeat seq = new SequenceRepeat(drawback, idle, noop, end_null);
    return new MonitorSelector(die, seq);
  }

  /**
   * Same approach-and-burst tree as makeFight, but with the given skin and the attackW animation.
   * Its hook at 0.6f calls check_attack with 3, so hits use weaponPower.
   */
  BehaviorComponent makeBattle(String skin) {
    flags = E_TYPE_NORMAL;
      ComponentActor actor = getActor();
    SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
    final Skeleton skeleton = skeletonComponent.getSkeleton();
    final AnimationState state = skeletonComponent.getAnimationState();

    final SpineData spineData = getSpineData();
    final String name_idle   = spineData.s("idle");
    final String name_attack = spineData.s("attackW");
    // decide skeleton location

    boolean flipX = actor.getX() > 400f;
    skeleton.setFlipX(flipX);

      skeleton.setSkin(skin);
      skeleton.setSlotsToSetupPose();


    int velocity = flipX ? -data.speed : data.speed;

    BehaviorComponent start = new AnimationBehavior(state, spineData.s("move"), true);
    BehaviorComponent close = new MoveBehavior(actor).setVelocity(velocity, 0);
    BehaviorComponent dest = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        float px = 400f;
        if ( Math.abs(px - actor.getX()) <= data.radius ) {
          state.setAnimation(0, name_idle, true);
          rc = ReturnCode.Success;
        }
        else {
          rc = ReturnCode.Failure;
        }
        return rc;
      }
    };

    BehaviorComponent move = new MonitorSelector(dest, close);
    BehaviorComponent firstAttackDelay = new RandomDelay(0.2f, 0.8f);
    BehaviorComponent atk = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        state.setAnimation(0, name_attack, false);
        int counter = MathUtils.random(0, 2);
        while(counter-->0) {
          state.addAnimation(0, name_attack, false, 0);
        }
        state.addAnimation(0, name_idle, true, 0);
        return ReturnCode.Success;
      }
    };

    BehaviorComponent attack_interval_delay = new NoopTime(2f);


    BehaviorComponent rep_atk = new Repeat(new SequenceRepeat(atk, attack_interval_delay), -1);

    BehaviorComponent seq = new SequenceRepeat(start, move, firstAttackDelay, rep_atk);

    // die check, health
    BehaviorComponent die = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        if(health.isAlive()) {
          rc = ReturnCode.Failure;
        }
        else {
          setBC(null);
          rc = ReturnCode.Success;
        }
        return rc;
      }
    };
    state.getHook().register(new MyUevent(name_attack, 0.6f, this) {
      @Override
      public boolean invoke(int index, Object payload) {
        check_attack(3);
        return false;
      }
    });
    return new MonitorSelector(die, seq);
  }


    /**
     * Tag of the latest sound started by this enemy. It is set from soundTag by makeRushInScreen's
     * attack hook and by makeJ(boolean), and is 0 until then.
     */
    int soundChannelTag = 0;

  /**
   * Calls S.play(20) under soundChannelTag unless the enemy's y exceeds 500. Nothing happens
   * without an actor.
   */
  void playSound_hook() {
      ComponentActor actor = getActor();

      if ( actor != null && !(actor.getY() > 500) ) {
          S.play(20, soundChannelTag, false);
    }
  }

  /**
   * Builds a floating enemy that rides the actor of a PartJ's jz. Each tick, move places the enemy
   * on a circle around that actor and copies its rotation, while ani alongside it plays idle with
   * 2 to 3 s gaps. The skeleton hook turns the root bone to the same rotation while the enemy is
   * alive.
   */
  BehaviorComponent makeJ() {
    flags = E_TYPE_FLOAT;
    final PartJ part = new PartJ();
    final ComponentActor actor = getActor();
    actor.addComponent(part);

    final SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
    skeletonComponent.getSkeleton();
    final SpineData spineData = getSpineData();
    final AnimationState state = skeletonComponent.getAnimationState();
    final String name_idle = spineData.s("idle");

    // With loop false, idle plays once per cycle, and the RandomDelay adds the gap before the next
    // play.
    BehaviorComponent idle = new AnimationBehavior(state, name_idle, false);
    BehaviorComponent delay = new RandomDelay(2f, 3f);
    BehaviorComponent ani = new SequenceRepeat(idle, delay);

    final Jz rotatingHook = part.jz;
    BehaviorComponent move = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        if ( !health.isAlive() ) {
          rc = ReturnCode.Failure;
        }
        else {
            ComponentActor aj = rotatingHook.getActor();
            // Example: rotate_radius 100 at scale 1 gives R = 80. At rotation -180, rot is -270,
            // so cos is 0 and sin is 1, placing the enemy at (ajX, ajY + 180). At rotation 0 it
            // sits at (ajX, ajY + 20).
            float R = (rotatingHook.rotate_radius-20) * aj.getScaleX();
            float rot = aj.getRotation() - 90;
            float x = aj.getX() + MathUtils.cosDeg(rot) * R;
            float y = aj.getY() + rotatingHook.rotate_radius + MathUtils.sinDeg(rot) * R;
            actor.setPosition(x,y);
            actor.setRotation(aj.getRotation());
            // Running keeps this branch going while alive; on death it returns Failure.
            rc = ReturnCode.Running;
        }
        return rc;
      }
    };
    SkeletonComponent.Hook hook = new SkeletonComponent.Hook() {
        @Override
        public void update(Skeleton skeleton) {
          if ( health.isAlive() ) {
              ComponentActor aj = rotatingHook.getActor();
              if ( aj != null ) {
                  skeleton.getRootBone().setRotation(aj.getRotation());
              }
          }
        }
    };
    skeletonComponent.setHook(hook);

    BehaviorComponent die = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        // On death it clears ai_bc, removes the skeleton hook so the root bone stops following,
        // and removes the part from the actor.
        if (health.isAlive()) {
          rc = ReturnCode.Failure;
        }
        else {
          setBC(null);
          skeletonComponent.setHook(null);
          actor.removeComponent(part);
          rc = ReturnCode.Success;
        }
        return rc;
      }
    };

    actor.addAction(new Action() {
        @Override
        public boolean act(float delta) {
            // Deferred to an Action so the parent is read when the enemy first acts; the hook's
            // actor is then added to that same parent. this.actor is the Action's field, which
            // holds the enemy.
            this.actor.getParent().addActor(rotatingHook.getActor());
            return true;
        }
    });
    // With the formula in move, a rotation of -180 places the enemy at the highest point of the
    // circle.
    rotatingHook.getActor().setRotation(-180);

    // debug overlay showing the hit box while the hook is alive
    final TextureRegion region = Helper.getDebugMask();
    // Draws a red box that rotates with the enemy about its center. Once jz is null or dead, it
    // schedules its own removal instead of drawing.
    final Actor debugMask = new Actor() {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            if ( part.jz != null && !part.jz.isDead() ) {
                batch.setColor(Color.RED);
                Rectangle box = part.getBox(actor);
                float w2 = box.getWidth() / 2;
                float h2 = box.getHeight() / 2;
                batch.draw(region, box.x, box.y, w2, h2, box.width, box.height, 1, 1, actor.getRotation());
            }
            else {
                addAction(Actions.removeActor());
            }
        }
    };
    actor.addAction(new Action() {
        @Override
        public boolean act(float delta) {
            // The overlay is added to the enemy's parent on the first act, in the same way as the
            // hook actor.
            this.actor.getParent().addActor(debugMask);
            return true;
        }
    });

    return new MonitorSelector(die, new ParallelSequence(move, ani));
  }

  /**
   * Variant for a given side: PartJ gets speed -30 when flipped and 30 otherwise, the skeleton is
   * flipped, and a new sound tag is taken. help_actors lists the enemy and its hook actor.
   */
  BehaviorComponent makeJ(boolean flipX) {
    flags = E_TYPE_FLOAT;
    float speed = 30f;
      if ( flipX ) {
          speed = -speed;
      }
    PartJ part = new PartJ(speed, flipX);
      final ComponentActor actor = getActor();
      help_actors = new Array<ComponentActor>(1);
      help_actors.add(actor);
    actor.addComponent(part);

    final SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
    final Skeleton skeleton = skeletonComponent.getSkeleton();
    final SpineData spineData = getSpineData();
    final AnimationState state = skeletonComponent.getAnimationState();
      final String name_idle = spineData.s("idle");
    skeleton.setFlipX(flipX);
    soundChannelTag = soundTag++;

    // Ties sound to the idle animation. Starting idle calls playSound_hook and idle ending stops
    // soundChannelTag. Each completion reruns start, so every idle loop plays the sound again.
    state.addListener(new AnimationState.AnimationStateAdapter() {
      @Override
      public void start(int trackIndex) {
        AnimationState.TrackEntry te = state.getCurrent(trackIndex);
        if(te.getAnimation().getName().equals(name_idle)) {
            playSound_hook();
        }
      }

      @Override
      public void end(int trackIndex) {
        AnimationState.TrackEntry te = state.getCurrent(trackIndex);
        if(te.getAnimation().getName().equals(name_idle)) {
          S.stopByTag(soundChannelTag);
        }
      }

      @Override
      public void complete(int trackIndex, int loopCount) {
        start(trackIndex);
      }

    });


      BehaviorComponent idle = new AnimationBehavior(state, name_idle, false);
    BehaviorComponent delay = new RandomDelay(2f, 3f);
    BehaviorComponent ani = new SequenceRepeat(idle, delay);


      final Jz rotatingHook = part.jz;
      help_actors.add(rotatingHook.getActor());
      BehaviorComponent move = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        if ( !health.isAlive() ) {
          rc = ReturnCode.Failure;
        }
        else {
            ComponentActor aj = rotatingHook.getActor();
            float R = (rotatingHook.rotate_radius-20) * aj.getScaleX();
            float rot = aj.getRotation() - 90;
            float x = aj.getX() + MathUtils.cosDeg(rot) * R;
            float y = aj.getY() + rotatingHook.rotate_radius + MathUtils.sinDeg(rot) * R;
            actor.setPosition(x,y);
            actor.setRotation(aj.getRotation());
            rc = ReturnCode.Running;
        }
        return rc;
      }
    };
      SkeletonComponent.Hook hook = new SkeletonComponent.Hook() {
          @Override
          public void update(Skeleton skeleton) {
            if ( health.isAlive() ) {
                ComponentActor aj = rotatingHook.getActor();
                if ( aj != null ) {
                    float rot = aj.getRotation();
                    // A flipped skeleton is mirrored on X, so the root bone rotation is negated to
                    // match.
                    if ( flipX ) rot = -rot;
                    skeleton.getRootBone().setRotation(rot);
                }
            }
          }
      };
    skeletonComponent.setHook(hook);

    BehaviorComponent die = new BehaviorComponent() {
      @Override
      public ReturnCode behave(float dt) {
        ReturnCode rc;
        if (health.isAlive()) {
          rc = ReturnCode.Failure;
        }
        else {
          setBC(null);
            // Also calls S.stop(20), the same id that playSound_hook passes to S.play.
            S.stop(20);
          skeletonComponent.setHook(null);
          actor.removeComponent(part);
          rc = ReturnCode.Success;
        }
        return rc;
      }
    };


      // hack here, move_component_actor to parent
      actor.addAction(new Action() {
          @Override
          public boolean act(float delta) {
              // The hook actor goes straight into the playground rather than the enemy's parent.
              // getPg is used without a null check, so the enemy must be under the playground by
              // its first act.
              PlaygroundKongfu p = getPg();
              p.addActor(rotatingHook.getActor());
              return true;
          }
      });
      rotatingHook.getActor().setRotation(-180);

    return new MonitorSelector(die, new ParallelSequence(move, ani));
  }
}
