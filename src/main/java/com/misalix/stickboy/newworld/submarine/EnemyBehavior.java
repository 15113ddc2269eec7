/*
 * Runs one submarine-stage enemy. The constructor builds the character actor. setup reads scales,
 * the bullet config, the score and the hit points from the data source. A behavior tree, set
 * through setRoot, is ticked from update. build0 and build_shoot assemble that tree: a death check
 * that sinks the body once the enemy is dead, and otherwise a horizontal move, with or without
 * timed shooting. Bullets come from prepare_shoot, are added to the playground reached through the
 * actor's parents, and get their own AI trees. Water bombs later explode through on_water_bomb and
 * are handed back through Objects.putCA.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.AIComponent;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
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
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MoveAccBehavior;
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
import net.misalix.behavior.tree.core.decorators.Repeat;

public class EnemyBehavior extends CharacterBehavior {

	static int tag_i = 0;
	String tag;
	DataSource dataSource;
	/**
	 * Stays null when the data source has no "config" key, and prepare_shoot then returns null, so
	 * every shot fails.
	 */
	BulletConfig bulletConfig;
	
	public EnemyBehavior(DataSource data) {
		super(data.getCharacterData());
		dataSource = data;
		init();
	}

	private void init() {
		ComponentActor actor = init_character();

		// Touchable.disabled keeps the enemy actor from receiving touch input.
		actor.setTouchable(Touchable.disabled);
	}

	/**
	 * Must run before getHp or isAlive, because health is only assigned here. Missing keys fall
	 * back to a score of 1 and 1 hit point. Returns this so it can be chained onto the
	 * constructor.
	 */
	EnemyBehavior setup(int glv) {
		ComponentActor actor = getActor();
		CSV_center csv = PlatformDC.get().csv();

		Helper.setCharacterScales(this, dataSource);

		String key_config = dataSource.getString("config", null);
		if (key_config != null) {
			bulletConfig = csv.getBulletConfig(key_config);
		}
		score = dataSource.getInt("score", 1);
		int hp = dataSource.getInt("hp", 1);
		
		health = Objects.getComponent(Health.class);
		health.init(hp);
		actor.addComponent(health);

		registerDie();
		
		return this;
	}
	
	void registerDie() {
	}

	/**
	 * Hit-box sizes are scaled by the actor's current scale, and the raw character data is used
	 * when there is no actor. For example, hit_width 60 at scaleX 0.5 gives 30.
	 */
	float getHitWidth() {
		ComponentActor actor = getActor();
		float re = getCharacterData().hit_width;
		if (actor != null) {
			re *= actor.getScaleX();
		}
		return re;
	}
	float getHitHeight() {
		ComponentActor actor = getActor();
		float re = getCharacterData().hit_height;
		if (actor != null) {
			re *= actor.getScaleY();
		}
		return re;
	}
	
	/**
	 * The hit-box offsets are scaled the same way as the sizes, so the box keeps its place
	 * relative to a resized sprite.
	 */
	float getHitX() {
		float re = getCharacterData().hit_x;
		Actor actor = getActor();
		if (actor != null) re *= actor.getScaleX();
		return re;
	}
	
	float getHitY() {
		float re = getCharacterData().hit_y;
		Actor actor = getActor();
		if (actor != null) re *= actor.getScaleY();
		return re;
	}
	
	// root behavior
	BehaviorComponent root;
	public void setRoot(BehaviorComponent root) {
		this.root = root;
	}
	
	private int score;
	int getScore() {
		return score;
	}
	
	Health health;
	Health getHealth() { return health; }
	public int getHp() {
		return health.getHp();
	}
	public boolean isAlive() { return health.isAlive(); }
	
	/**
	 * The enemy may sit inside a PolyGroup layer, in which case the playground is one level
	 * further up. Returns null when there is no parent. The cast throws if the group it reaches is
	 * not a PlaygroundSubmarine.
	 */
	public PlaygroundSubmarine getPg() {
		Group g = getActor().getParent();
		if (g instanceof PolyGroup) {
			g = g.getParent();
		}
		return (PlaygroundSubmarine) (g == null ? null : g);
	}

	@Override
	public void update(float dt) {
		// Does nothing until setRoot has been called.
		if (root != null) root.behave(dt);
	}
	
	/**
	 * One instance is shared by all enemies. on_water_bomb resets it for each explosion and
	 * registers it on the effect's animation hook, and its invoke calls S.play(2) and returns
	 * true.
	 */
	static MyUevent bomb_hook = new MyUevent() {
		
		@Override
		public boolean invoke(int type, Object obj) {
			S.play(2);
			return true;
		}
	};
	
	/**
	 * If the spine data maps die_key to an animation, plays it once on track 0. When a track
	 * completes, queues an action that runs on_die_cleanup on the actor's next act, so removal
	 * happens there rather than inside the animation listener. With no mapped name, nothing
	 * happens.
	 */
	void on_die_start(String die_key) {
		SpineData spineData = getSpineData();
		String die_name = spineData.s(die_key);
		final ComponentActor actor = getActor();
		if (die_name != null) {
			SkeletonComponent sk = getSkeletonComponent(actor);
			AnimationState state = sk.getAnimationState();
			state.setAnimation(0, die_name, false);
			state.addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void complete(int trackIndex, int loopCount) {
					actor.addAction(new Action() {
						@Override
						public boolean act(float v) {
							on_die_cleanup();
							return true;
						}
					});
				}
			});
		}
	}
	
	void on_die_cleanup() {
		ComponentActor actor = getActor();
		actor.destroy();
		getPg().removeEnemy(actor);
	}

	/**
	 * Caches the speed; it holds -1 until the first getMoveSpeed call.
	 */
	private int speed = -1;
	/**
	 * Uses moveSpeed (default 1). When moveSpeed2 is zero or more, the speed is a random integer
	 * between the two, both ends included; for example, 30 and 50 give any value from 30 to 50.
	 * The cache test is speed > 0, so a result of zero or less is read again on each call.
	 */
	int getMoveSpeed() {
		if (speed > 0)
			return speed;
		
		speed = dataSource.getInt("moveSpeed", 1);
		int s2 = dataSource.getInt("moveSpeed2", -1);
		if (s2 < 0) { // s2 invalid
			return speed;
		}
		speed = MathUtils.random(speed, s2);
		return speed;
	}
	
	/**
	 * Builds a tree with no shooting. DieComponent fails while health is alive, so the selector
	 * falls through to move. Once the enemy is dead, the sequence waits 0.2 s and then moves the
	 * actor at -40 on y.
	 */
	BehaviorComponent build0() {
		final ComponentActor actor = getActor();
		int speed = getMoveSpeed();
		// Enemies starting right of x 400 get the negated speed; for example, 40 at x 600 becomes
		// -40.
		if (actor.getX() > 400) speed = -speed;
		BehaviorComponent move = new MoveBehavior(actor)
		.setVelocity(speed, 0);

		BehaviorComponent die = new DieComponent();
		BehaviorComponent down = new MoveBehavior(actor).setVelocity(0, -40);
		die = new SequenceRepeat(
			die,
			new NoopTime(0.2f),
			down
		);

		return new MonitorSelector(
			die,
			move
		);
	}
	
	/**
	 * Uses the same death branch as build0, but the alive branch runs move and the attack side by
	 * side in a ParallelSelector1. The attack waits firstAttackDelay milliseconds (default 0) and
	 * then repeats shoot followed by a random pause.
	 */
	BehaviorComponent build_shoot(BehaviorComponent shoot) {
		ComponentActor actor = getActor();
		int speed = getMoveSpeed();
		if (actor.getX() > 400) speed = -speed;
		BehaviorComponent move = new MoveBehavior(actor).setVelocity(speed, 0);
		
		// the logic starts here
		float interval = dataSource.getInt("attackInterval", 1000) / 1000f;
		// The jitter is drawn once per enemy, so each enemy keeps a fixed pause range. For
		// example, attackInterval 1500 with jitter 0.1 gives pauses between 1.4 and 1.6 s.
		float delay = MathUtils.random(0.2f);
		BehaviorComponent noop = new RandomDelay(interval-delay, interval+delay);
		BehaviorComponent ss = new SequenceRepeat(shoot,
			noop
		);
		float firstAttackDelay = dataSource.getInt("firstAttackDelay", 0) / 1000f;
		BehaviorComponent atk1 = new SequenceRepeat(
				new NoopTime(firstAttackDelay),
				new Repeat(ss, -1)
				);
		
		BehaviorComponent para = new ParallelSelector1(
				move,
				atk1
			);
		
		BehaviorComponent die = new DieComponent();
		BehaviorComponent down = new MoveBehavior(actor).setVelocity(0, -40);
		die = new SequenceRepeat(
			die,
			new NoopTime(0.2f),
			down
		);

		return new MonitorSelector(
			die,
			para
		);
	}
	
	/**
	 * The shot node returns start_shoot's code on every tick it is reached.
	 */
	BehaviorComponent build1() {
		return build_shoot(new BehaviorComponent() {
			@Override
			public ReturnCode behave(float dt) {
				// fire one bullet of the configured type
				return start_shoot();
			}
		});
	}
	
	/**
	 * Builds a bullet motion with a constant y acceleration of 80 and a starting velocity of 20 on
	 * y and a random whole value from -100 to 100 on x, which bends the path into a parabola. The
	 * actor starts as null and is bound later in start_shoot.
	 */
	MoveAccBehavior make_para_curve(boolean update_rotation) {
		MoveAccBehavior acc = new MoveAccBehavior(null);
		acc.setAcc(0, 80);
		acc.setVelocity(MathUtils.random(-100, 100), 20);
		acc.updateRotation(update_rotation);
		
		return acc;
	}

	/**
	 * The "type" string must be exactly two characters. The second picks the motion: 'p' for a
	 * parabola, 'l' for a straight line at 200 on y. The first picks the launcher: 'o' for a plain
	 * bullet, 's' for a water bomb with a bombDelay fuse (milliseconds, default 500). Any other
	 * length or letter, or a missing bullet config, gives Failure. For example, "sp" gives a
	 * parabolic bomb that explodes 0.5 s after reaching y 360.
	 */
	ReturnCode start_shoot() {
		String type = dataSource.getString("type", "ol");
		if (type.length() != 2) return ReturnCode.Failure;
		MoveBehavior move ;
		switch (type.charAt(1)) { // 2nd character
		case 'p': // parabola
			move = make_para_curve(true);
			break;
		case 'l': // line
			move = new MoveBehavior(null).setVelocity(0, 200);
			break;
		default:
			return ReturnCode.Failure;
		}
		
		ComponentActor actor;
		switch (type.charAt(0)) { // 1st character
		case 'o':
			actor = shoot_out(move);
			break;
		case 's':
			float delay = dataSource.getInt("bombDelay", 500) / 1000f;
			actor = shoot_water(move, delay);
			break;
		default:
			return ReturnCode.Failure;
		}

		if (actor == null) {
			return ReturnCode.Failure;
		}
		
		// The move node was built without an actor. Binding it here, once the bullet exists, makes
		// it drive that bullet, even when shoot_water has wrapped the node.
		move.setActor(actor);
		
		return ReturnCode.Success;
	}
	
	/**
	 * Places the bullet at the enemy's position with move as its only AI root. The
	 * DynamicComponent added by prepare_shoot is removed again, leaving the move node to position
	 * the bullet.
	 */
	ComponentActor shoot_out(
			BehaviorComponent move
			) {

		ComponentActor self = getActor();
		
		ComponentActor actor = prepare_shoot();
		if (actor == null) {
			return null;
		}
		
		getPg().addBullet(actor);
		
		actor.setPosition(self.getX(), self.getY());

		AIComponent aic = new AIComponent();
		aic.setRoot(move);
		actor.addComponent(aic);
		actor.removeComponent(Subsystem.DYNAMIC);
		
		return actor;
	}
	
	/**
	 * The bullet runs move until its y reaches 360, waits delay seconds, and then explodes through
	 * on_water_bomb.
	 */
	ComponentActor shoot_water(
			BehaviorComponent move,
			float delay
			) {
		ComponentActor self = getActor();

		ComponentActor actor = prepare_shoot();
		if (actor == null) {
			return null;
		}
		
		getPg().addBullet(actor);

		actor.setPosition(self.getX(), self.getY());
		final ComponentActor bullet = actor;
		
		// check if out-of-screen
		BehaviorComponent out = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float dt) {
				// Failure while y is below 360 lets the selector keep running move. From y 360 on,
				// this node succeeds and takes over.
				boolean ok = bullet.getY() < 360;
				return ok ? ReturnCode.Failure : ReturnCode.Success;
			}
		};
		
		// let it go off
		move = new MonitorSelector(out, move);
		// bomb!
		BehaviorComponent noop = new NoopTime(delay);
		BehaviorComponent bomb = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float dt) {
				on_water_bomb(bullet);
				return ReturnCode.Success;
			}
		};
		
		BehaviorComponent behaviorComponent = new SequenceRepeat(move, noop, bomb);

		AIComponent aic = new AIComponent();
		aic.setRoot(behaviorComponent);
		actor.addComponent(aic);
		actor.removeComponent(Subsystem.DYNAMIC);
		
		return actor;
	}
	
	/**
	 * Follows the same flow as shoot_water, but builds its own straight move at 100 on y and uses
	 * a fixed 0.5 s wait.
	 */
	void shoot1() {
		// light bomb in water
		ComponentActor self = getActor();

		ComponentActor actor = prepare_shoot();
		if (actor == null) return;
		
		getPg().addBullet(actor);

		actor.setPosition(self.getX(), self.getY());
		
		// check if out-of-screen
		BehaviorComponent out = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float dt) {
				boolean ok = actor.getY() < 360;
				return ok ? ReturnCode.Failure : ReturnCode.Success;
			}
		};
		BehaviorComponent move = new MoveBehavior(actor).setVelocity(0, 100);
		
		// let it go off
		move = new MonitorSelector(out, move);
		// bomb!
		BehaviorComponent noop = new NoopTime(0.5f);
		BehaviorComponent bomb = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float dt) {
				on_water_bomb(actor);
				return ReturnCode.Success;
			}
		};
		
		BehaviorComponent behaviorComponent = new SequenceRepeat(move, noop, bomb);

		AIComponent aic = new AIComponent();
		aic.setRoot(behaviorComponent);
		actor.addComponent(aic);
		actor.removeComponent(Subsystem.DYNAMIC);
	}

	void on_water_bomb(ComponentActor bullet) {
		// Assumes the bullet's direct parent is the playground.
		PlaygroundSubmarine pg = ((PlaygroundSubmarine) bullet.getParent());

		pg.handle_bomb_to_player(bullet, 5, 24);

		pg.removeBulletFromContainer(bullet);
		
		BulletConfig bulletConfig = this.bulletConfig;
		float x = bullet.getX();
		float y = bullet.getY();
		
		SpineData spineData = PlatformDC.get().csv().getSpineData("eSubQiantingbaozha");
		ComponentActor effect = EffectUtils.play(spineData, "animation");
		effect.setPosition(x, y);
		pg.addActor(effect);
		// The sound hook is registered only for x strictly between 0 and 800. Outside that range,
		// the explosion plays without it.
		if (x > 0 && x < 800) { // bomb sound effect
			SkeletonComponent sk = (SkeletonComponent) effect.getComponent(Subsystem.RENDER);
			bomb_hook.reset(spineData.s("animation"), 0.5f, null);
			sk.getAnimationState().getHook().register(bomb_hook);
		}

		// Destroying, removing and pooling the bullet are deferred to a one-shot action.
		bullet.addAction(new Action() {
			@Override
			public boolean act(float v) {
				bullet.destroy();
				bullet.remove();
				Objects.putCA(bullet);
				return true;
			}
		});
	}
	
	/**
	 * Unlike shoot_out, keeps prepare_shoot's DynamicComponent and gives the bullet no AI tree.
	 */
	void shoot2() {
		ComponentActor self = getActor();

		ComponentActor actor = prepare_shoot();
		if (actor == null) return;
		
		getPg().addBullet(actor);

		actor.setPosition(self.getX(), self.getY());
	}
	
	/**
	 * Builds a bullet on an actor taken from Objects. It gets a BulletBox of type 2 and power 2, a
	 * visual chosen by the config's resource type, a scale from the percent "scale" value (150
	 * gives 1.5), and a DynamicComponent with vy 50 and ay 10.
	 */
	ComponentActor prepare_shoot() {
		BulletConfig config = bulletConfig;
		if (config == null) return null;
		
		ComponentActor actor = Objects.getCA();
		
		BulletBox box = Objects.getComponent(BulletBox.class);
		actor.addComponent(box);
		box.setType(2);
		box.setPower(2);
		
		BulletConfig.BulletType type = config.getResource_type();
		
		if (type == BulletConfig.BulletType.Image) {
			Image image = config.buildImage(config.getResourceName());
			actor.addComponent(image);

			// Offsetting the box by half the width and height centres the hit box on the actor's
			// origin.
			box.set(config, -config.getWidth()/2, -config.getHeight()/2);
		} else if (type == BulletConfig.BulletType.Spine) {
			SkeletonComponent skeletonComponent = config
					.buildSkeleton(config.getResourceName());
			actor.addComponent(skeletonComponent);

			AnimationState state = skeletonComponent.getAnimationState();
			// The resource name must contain a colon. The part after it names the looping
			// animation, so "sheet:fly" plays "fly".
			state.setAnimation(0, config.getResourceName().split(":")[1], true);

			final ComponentActor bullet = actor;
			skeletonComponent.setHook(new SkeletonComponent.Hook() {
				@Override
				public void update(Skeleton skeleton) {
					// Copies the actor's rotation onto the root bone, so the spine visual turns
					// with the bullet, for example along a parabola.
					skeleton.getRootBone().setRotation(bullet.getRotation());
				}

			});
			box.set(config, -config.getWidth() / 2, -config.getHeight() / 2);
		}
		
		float scale = dataSource.getInt("scale", 100) / 100f;
		Helper.setBulletScale(actor, box, scale);
		
		// add dc
		DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
		dc.vy = 50;
		dc.ay = 10;
		actor.addComponent(dc);
		
		return actor;
	}
	
	/**
	 * Serves as the death check node: Failure while health is alive, and Success once it is not,
	 * which lets the die sequence continue.
	 */
	class DieComponent
	implements BehaviorComponent
	{
		int cc = 0;
		String getDieKey() {
			return "die";
		}
		@Override
		public ReturnCode behave(float dt) {
			ReturnCode code;
			if (health.isAlive()) {
				code = ReturnCode.Failure;
			} else {
				if (cc == 0) {
					cc++;
				}
				code = ReturnCode.Success;
			}
			return code;
		}
	}
}
