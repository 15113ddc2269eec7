/*
 * Builds and drives a ragdoll fighter from a loaded physics scene. setup loads the bodies and
 * joints through Box2dLoader with this object as the loader hook, which halves gravity, removes
 * damping, quadruples torso masses and puts the loaded fixtures into this character's collision
 * group. It then tags each body with a StickAttachment and caches the named limb lists. A
 * name-to-index map ties Box2D bodies to their loaded data and to the per-body normal and red hurt
 * images that setupDrawer fills. Each frame, act counts down control cooling, runs the behavior
 * tree, advances the timers, cancels gravity on held weapons and then runs queued actions, which
 * is where weapon joints and the break-apart are created or destroyed.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.Drawer;
import com.misalix.rube.FixtureData;
import com.misalix.rube.ImageData;
import com.misalix.rube.ImageDrawer;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.Properties;
import com.misalix.rube.TextureMapper;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.newworld.Health;

import java.util.HashMap;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;

/**
 * Acts as both the scene actor and the loader hook, so setup must assign group_index before it
 * calls load, because preLoadFixture reads that field.
 */
public class StickHuman extends ComponentActor implements Box2dLoader.Hook {

	/**
	 * Stored as each body's user data so collision code can get from a body back to its owner, the
	 * part name, the part kind and the damage scale.
	 */
	public static class StickAttachment implements BodyAttachment {
		StickHuman sm;

		/**
		 * @return {@link #sm}
		 */
		public StickHuman getStickman() {
			return sm;
		}

		String name;
		String typename;
		/**
		 * Part kind from setupAttachment: 1 head, 2 hand, 3 foot, 4 other.
		 */
		short secondType;
		/**
		 * Position of the body in both bodies and bodyDataList, which share the same order.
		 */
		int bodyIndex;
		/**
		 * Property value divided by 100, so a stored 150 becomes 1.5 and a missing property
		 * becomes 1.0.
		 */
		float hurtFactor;

		public short secondType() {
			return secondType;
		}

		/**
		 * @return {@link #hurtFactor}
		 */
		public float getHurtFactor() {
			return hurtFactor;
		}

		/** @return 所属角色的类型 */
		@Override
		public short type() {
			return sm.getStickType();
		}

		/** @return {@link StickHuman#power} */
		public int getPower() {
			return sm.power;
		}
	}

	/**
	 * Shared by all instances: each non-player takes the current value and moves it down, giving
	 * -3, -4, -5 and so on. A negative Box2D group index stops fixtures of the same group from
	 * colliding with each other.
	 */
	private static short Group_Index = -3;
	private short group_index;
	BehaviorComponent ai_root;

	WorldData worldData;
	LevelBoxData stickData;
	World world;
	Array<Body> bodies;
	/**
	 * One slot per body index, filled by setupDrawer with that body's images; a slot stays null
	 * when the body has no image.
	 */
	final Array<Array<Drawer.ImageVertex>> vertices;
	/**
	 * Parallel to vertices: the red texture for each image, in the same order.
	 */
	final Array<Array<TextureRegion>> hurtRegions;
	ImageDrawer drawer;
	Drawer drawerHurt;
	float mass;
	Array<Joint> joints;
	Timer timer;
	Timer timer_hurt;
	/**
	 * Body name to index in bodies, rebuilt by setupAttachment; if two bodies share a name, the
	 * later index wins.
	 */
	final Map<String, Integer> index;
	Array<BodyData> bodyDataList;
	float V = 10.0f;
	private StickAi ai = null;
	float coolingTime;
	/**
	 * Random start phase for wave, so characters do not sway in step.
	 */
	float elapsed = MathUtils.random(4.0f);
	TextureMapper mapper;

	// hacks
	short firstType = 3;

	Body hitBody;
	Body centerBody;
	private Array<Body> handsL = new Array<Body>();
	private Array<Body> handsR = new Array<Body>();

	// health & power
	Health health = new Health();

	/**
	 * Sum of mass times squared distance from hitBody to each body's origin, computed once in
	 * setup.
	 */
	float I; // 相对 hitBody 的质量二阶矩

	/** 攻击力 */
	private int power;

	/**
	 * At most one entry per body index, because addHurtEffect reuses an existing entry.
	 */
	final Array<HurtBody> hurtRecord = new Array<HurtBody>();

	private Array<Body> legsL = new Array<Body>(), legsR = new Array<Body>();

	Array<Attachment.WeaponAttachment> weapons = new Array<Attachment.WeaponAttachment>();

	StickHuman() {
		vertices = new Array<Array<Drawer.ImageVertex>>();
		hurtRegions = new Array<Array<TextureRegion>>();
		index = new HashMap<String, Integer>();
	}

	/**
	 * Returns def when there are no properties or the key has no Integer value.
	 */
	int getProperty(Properties properties, String name, int def) {
		if (properties == null) {
			return def;
		} else {
			Integer value = properties.get(name, Integer.class);
			return value != null ? value : def;
		}

	}

	String getProperty(Properties properties, String name, String def) {
		if (properties == null) {
			return def;
		} else {
			String value = properties.get(name, String.class);
			return value != null ? value : def;
		}
	}

	/**
	 * Checks prefixes in order and takes the first match, so "body0" gives "body", "arm_l1" gives
	 * "arm", and "hand" gives "X".
	 */
	static String toTypename(String name) {
		String[] typenames = { "head", "body", "arm", "leg" };
		for (String s : typenames) {
			if (name.startsWith(s)) {
				return s;
			}
		}
		return "X";
	}

	/**
	 * Assumes bodies and bodyDataList have the same order and size, since index i of one is used
	 * for the other.
	 */
	void setupAttachment() {
		final Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("hand", 2);
		map.put("head", 1);
		map.put("foot", 3);
		map.put("other", 4);

		index.clear();

		for (int i = 0; i < bodyDataList.size; ++i) {
			BodyData bodyData = bodyDataList.get(i);
			String name = bodyData.getName();
			index.put(name, i);
			Properties p = bodyData.getProperties();
			StickAttachment stickAttachment = new StickAttachment();
			bodies.get(i).setUserData(stickAttachment);

			stickAttachment.sm = this;
			stickAttachment.bodyIndex = i;
			stickAttachment.name = bodyData.getName();
			stickAttachment.typename = toTypename(stickAttachment.name);
			stickAttachment.hurtFactor = getProperty(p, "hurtFactor", 100) / 100.0f;

			// An unknown partType falls back to 4. With no partType at all, only a body named
			// exactly "head" becomes 1; everything else becomes 4.
			String partType = getProperty(p, "partType", null);
			if (partType != null) {
				Integer type = map.get(partType);
				if (type == null) {
					stickAttachment.secondType = 4;
				} else {
					stickAttachment.secondType = type.shortValue();
				}
			} else {
				if (name.equals("head")) {
					stickAttachment.secondType = 1;
				} else {
					stickAttachment.secondType = 4;
				}
			}
		}
	}

	/**
	 * Requires bodies named "body0" and "body1". If either is missing, index.get returns null and
	 * unboxing it throws.
	 */
	void setDefaultHitBody() {
		hitBody = bodies.get(index.get("body0"));
		centerBody = bodies.get(index.get("body1"));
	}

	/**
	 * Adds a zero-travel prismatic joint next to each loaded joint. A prismatic joint also blocks
	 * relative rotation, so each joined pair is held rigidly at bodyA's anchor.
	 */
	void addJoints() {
		PrismaticJointDef def = new PrismaticJointDef();
		Vector2 tmpAxis = new Vector2();

		tmpAxis.set(1, 0);

		for (Joint joint : joints) {
			Body bodyA, bodyB;

			bodyA = joint.getBodyA();
			bodyB = joint.getBodyB();

			def.enableLimit = true;
			def.lowerTranslation = 0f;
			def.upperTranslation = 0f;

			def.initialize(bodyA, bodyB, joint.getAnchorA(), tmpAxis);

			world.createJoint(def);
		}
	}

	void checkBullet() {
		for (int i = 0; i < bodyDataList.size; ++i) {
			Body body = bodies.get(i);

			BodyData d = bodyDataList.get(i);
			System.out.printf("body name = %s, bullet=%b\n", d.getName(), body.isBullet());
		}
	}

	/** StickHuman 构造方法 */
	public StickHuman setup(World world, String name, Vector2 p) {
		// Weapon pickup timer, checked by canTakeSword, and hit timer, checked by tryTakeHurt.
		timer = new Timer(5, 5);
		timer_hurt = new Timer(0.5f, 5);
		this.world = world;

		// The player always uses group -2; every other character takes a fresh group from the
		// shared counter.
		if (this instanceof StickPlayer) {
			group_index = -2;
		} else {
			group_index = Group_Index--;
		}

		Box2dLoader l;

		WorldData data = JsonLoader.load(name);
		l = new Box2dLoader();
		l.setHook(this);
		l.load(world, data, p);

		this.worldData = data;
		this.bodies = l.getBodies();
		this.joints = l.getJoints();
		this.bodyDataList = data.getBodyList();

		// setupAttachment must run before setDefaultHitBody and setupI, because those look bodies
		// up through index and measure around hitBody.
		setupAttachment();
		setDefaultHitBody();

		for (Body body : bodies) {
			body.setGravityScale(0.5f);
		}

		initMass();
		setupI();

		initBodyHandles();
		return this;
	}

	/**
	 * Collects arm_l0, arm_l1 and so on until the first missing number, so a gap ends the list
	 * early, and the same for the other limbs.
	 */
	void initBodyHandles() {
		handsL.clear();
		for (int i = 0;; ++i) {
			Body body = getBody("arm_l" + i);
			if (body != null) {
				handsL.add(body);
			} else break;
		}
		handsR.clear();
		for (int i = 0;; ++i) {
			Body body = getBody("arm_r" + i);
			if (body != null) {
				handsR.add(body);
			} else break;
		}

		legsL.clear();
		for (int i = 0;; ++i) {
			Body body = getBody("leg_l" + i);
			if (body != null) {
				legsL.add(body);
			} else break;
		}

		legsR.clear();
		for (int i = 0;; ++i) {
			Body body = getBody("leg_r" + i);
			if (body != null) {
				legsR.add(body);
			} else break;
		}

	}

	public Array<Body> getHandsL() {
		return handsL;
	}

	public Array<Body> getHandsR() {
		return handsR;
	}

	public Array<Body> getLegsL() {
		return legsL;
	}

	public Array<Body> getLegsR() {
		return legsR;
	}

	/**
	 * 使身体 (手除外) 围绕 hitBody 旋转。
	 */
	void rotate2(float vAngular) {
		// The angular impulse equals inertia times the change in speed, so each body ends up at
		// exactly vAngular. For example, inertia 2, current speed 1 and target 3 give an impulse
		// of 4. Bodies other than hitBody also get a linear impulse of mass times the cross
		// product of their offset from hitBody with the speed read before the change.
		Body body_hit = hitBody;
		Vector2 p_hit = body_hit.getPosition();

		for (Body b : bodies) {
			if (((StickAttachment) b.getUserData()).name.startsWith("hand")) {
				continue;
			}

			float cVAngular = b.getAngularVelocity();
			float impulse = b.getInertia() * (vAngular - cVAngular);
			b.applyAngularImpulse(impulse, true);

			if (b == body_hit) {

			} else {
				Vector2 vLinear = Utils.cross(b.getPosition().sub(p_hit), cVAngular);
				vLinear.scl(b.getMass());
				b.applyLinearImpulse(vLinear, b.getWorldCenter(), true);
			}
		}
	}

	/** 旋转全身 */
	void rotateAll(float vAngular) {
		// Same impulse rule as rotate2, but for every body and with no linear impulse.
		for (Body b : bodies) {
			float cVAngular = b.getAngularVelocity();
			float impulse = b.getInertia() * (vAngular - cVAngular);
			b.applyAngularImpulse(impulse, true);
		}
	}

	/** 停止旋转 */
	void stopRotate(Body body) {
		// An impulse of -inertia × angular speed brings the body's angular speed to zero.
		float angle = body.getAngularVelocity();
		body.applyAngularImpulse(-body.getInertia() * angle, true);
	}

	/** 是否可以抓取剑 */
	boolean canTakeSword() {
		return timer.isTimeUp();
	}

	/** {@link #setupFixtures()} */
	void setupFixtures(short value) {
		for (int i = 0; i < bodyDataList.size; ++i) {
			Body body = bodies.get(i);
			for (Fixture f : body.getFixtureList()) {
				Filter filter = f.getFilterData();
				filter.groupIndex = value;
				f.setFilterData(filter);
			}
		}
	}

	/** 设置碰撞的类, 碰到自己的身体不反应. */
	void setupFixtures() {
		// Takes the current shared counter value and moves the counter down.
		setupFixtures(Group_Index--);
	}

	/** 计算身体的总质量 */
	void initMass() {
		// Sums body masses after postLoadBody has scaled the torso parts, so this total includes
		// the ×4 masses.
		this.mass = 0;
		for (Body b : bodies) {
			mass += b.getMass();
		}
	}

	boolean isPlayer() {
		return this instanceof StickPlayer;
	}

	/** 单独一个身体的总质量, 不考虑武器质量. */
	public float getMass() {
		return mass;
	}

	/** 身体和武器的总质量. */
	public float getTotalMass() {
		// Adds the body mass of each held weapon that has one.
		float mass = getMass();
		for (Attachment.WeaponAttachment wt : weapons) {
			Body body = wt.getSelfBody();
			if (body != null) {
				mass += body.getMass();
			}
		}
		return mass;
	}

	/** 直接根据名字查询寻找Body. */
	public Body getBody(String name) {
		Integer i = index.get(name);
		return i == null ? null : bodies.get(i);
	}

	/** 操作的期望质点 */
	public Body getCenterBody() {
		if (centerBody == null) {
			centerBody = getBody("body1");
		}
		return centerBody;
	}

	/** 刻画StickBoy站立的数据 */
	public LevelBoxData getStickData() {
		return stickData;
	}

	/**
	 * 全部质量对于 hitBody 位置的二阶矩. 每个 body 按质点计算.
	 */
	void setupI() {
		// Treats each body as a point at its origin: one body of mass 2 at distance 3 adds 2 × 9 =
		// 18.
		Vector2 p = hitBody.getPosition();
		float x = p.x, y = p.y;

		float inertia = 0f;
		for (Body b : bodies) {
			Vector2 c = b.getPosition();
			float dx = c.x - x, dy = c.y - y;
			float d = (dx * dx + dy * dy);
			inertia += b.getMass() * d;
		}

		this.I = inertia;
	}

	public ImageDrawer setupDrawer(TextureMapper mapper, float scale) {
		this.mapper = mapper;

		// Both per-body lists get one null slot per body first, so set(bodyIndex) below stays in
		// range for any image whose index belongs to a loaded body.
		drawer = new ImageDrawer();
		drawer.setPhy2Pix(scale);
		drawer.setup(worldData.getImageList(), bodies, mapper);

		vertices.clear();
		hurtRegions.clear();
		for (int i = 0; i < bodies.size; ++i) {
			vertices.add(null);
			hurtRegions.add(null);
		}

		// hurt

		for (ImageData vertex : worldData.getImageList()) {
			int bodyIndex = vertex.getBodyIndex();
			Array<Drawer.ImageVertex> arrVertex = vertices.get(bodyIndex);
			if (arrVertex == null) {
				vertices.set(bodyIndex, arrVertex = new Array<Drawer.ImageVertex>());
			}
			arrVertex.add(vertex);

			Array<TextureRegion> hurtRegion = hurtRegions.get(bodyIndex);
			if (hurtRegion == null) {
				hurtRegions.set(bodyIndex, hurtRegion = new Array<TextureRegion>());
			}
			// The hurt texture is looked up under the image filename with "red" in front, so
			// "arm.png" maps to "redarm.png".
			TextureRegion tr1 = mapper.mapR("red" + (vertex).getFilename());
			hurtRegion.add(tr1);
		}

		drawerHurt = new Drawer();
		drawerHurt.setPhy2pix(scale);

		return drawer;
	}

	/**
	 * Control is off while coolingTime is above zero. act counts it down past zero, so it starts
	 * enabled at 0.
	 */
	boolean enableControl() {
		return coolingTime <= 0;
	}

	void setCoolingTime(float cool) {
		coolingTime = cool;
	}

	void tmpDisableControl() {
		final float time = 1.0f;
		// Blocks the guarded impulse and force methods for one second of act time.
		setCoolingTime(time);
	}

	/**
	 * @see Body#applyLinearImpulse(float, float, float, float, boolean)
	 */
	public void tryApplyLinearImpulse(Body body, float impulseX, float impulseY, float pointX, float pointY, boolean wake) {
		if (body != null && enableControl()) {
			body.applyLinearImpulse(impulseX, impulseY, pointX, pointY, wake);
		}
	}

	/**
	 * @see Body#applyLinearImpulse(Vector2, Vector2, boolean)
	 */
	public void tryApplyLinearImpulse(Body body, Vector2 impulse, Vector2 point, boolean wake) {
		if (body != null && enableControl()) {
			body.applyLinearImpulse(impulse, point, wake);
		}
	}

	/** @see Body#applyForce(float, float, float, float, boolean) */
	public void tryApplyForce(Body body, float forceX, float forceY, float pointX, float pointY, boolean wake) {
		if (body != null && enableControl()) {
			body.applyForce(forceX, forceY, pointX, pointY, wake);
		}
	}

	/** @see Body#applyForce(Vector2, Vector2, boolean) */
	public void tryApplyForce(Body body, Vector2 force, Vector2 point, boolean wake) {
		if (body != null && enableControl()) {
			body.applyForce(force, point, wake);
		}
	}

	/** @see Body#applyForceToCenter(float, float, boolean) */
	public void tryApplyForce(Body body, float forceX, float forceY, boolean wake) {
		// Unlike the overloads above, this one and the next apply the force with no null or
		// cooling check.
		body.applyForceToCenter(forceX, forceY, wake);
	}

	/** @see Body#applyForceToCenter(Vector2, boolean) */
	public void tryApplyForce(Body body, Vector2 force, boolean wake) {
		body.applyForceToCenter(force, wake);
	}

	/** 角色受伤的视觉效果 */
	public void addHurtEffect(int bodyIndex) {
		// Reuses the entry for this body if one exists, so repeated hits restart one effect
		// instead of stacking effects.
		HurtBody hurtBody = null;
		for (HurtBody b : hurtRecord) {
			if (b.bodyIndex == bodyIndex) {
				hurtBody = b;
				break;
			}
		}

		if (hurtBody == null) {
			hurtRecord.add(hurtBody = new HurtBody(this, bodyIndex));
		}
		hurtBody.reHurt();
	}

	/** 尝试抓剑 */
	public void tryBoundWeapon(final Fixture hand, StickAttachment stickA, final Body weapon) {
		// Only hand parts with a circle fixture can grab, and only when that hand holds no weapon.
		// The binding is queued as an action so the joint is created in act, not inside the
		// physics step.
		if (!canTakeSword()) {
			return;
		}

		Attachment.WeaponAttachment weaponA = (Attachment.WeaponAttachment) weapon.getUserData();

		// 手拿武器, 需要指定的情况
		if (stickA.secondType() == 2) {
			Shape shape = hand.getShape();

			if (shape instanceof CircleShape) {
				Body self = hand.getBody();
				// 检查是否手上有剑
				for (Attachment.WeaponAttachment wt : weapons) {
					if (wt.getOwner() == self) {
						return;
					}
				}
				// rotate and bound to the hand
				addAction(new Action() {

					@Override
					public boolean act(float delta) {
						do_bind_sword(hand, weapon);
						return true;
					}
				});
			}

		}
	}

	/**
	 * round the angle to integral multiple times of step.
	 */
	static float toBound(float step, float angle) {
		// With step 2π and angle 7.0: 7.0 / 6.283 rounds to 1, giving 6.283. That is the nearest
		// whole number of turns.
		return Math.round(angle / step) * step;
	}

	/** 真正的捡剑逻辑, see {@link #tryBoundWeapon(Fixture, StickAttachment, Body)}. */
	void do_bind_sword(Fixture hand, Body weapon) {
		// Check again
		for (Attachment.WeaponAttachment wt : weapons) {
			if (wt.getSelfBody() == weapon) {
				return;
			}
		}

		Body self = hand.getBody();
		RevoluteJointDef def = new RevoluteJointDef();

		def.bodyA = self;
		def.bodyB = weapon;

		// The joint pins the hand circle's centre to the weapon body's origin.
		def.localAnchorA.set(((CircleShape) (hand.getShape())).getPosition());
		def.localAnchorB.set(0, 0);

		// Setting the reference angle to whole turns, together with the ±12° limits below, holds
		// the weapon within 12° of the hand's own angle.
		def.referenceAngle = toBound(MathUtils.PI2,
				weapon.getAngle() - self.getAngle());

		def.enableLimit = true;
		final float degree = 12;
		def.lowerAngle = -deg2rad(degree);
		def.upperAngle = deg2rad(degree);

		def.enableMotor = false;

		// 碰到自己的身体不反应.
		short groupIndex = hand.getFilterData().groupIndex;
		for (Fixture f : weapon.getFixtureList()) {
			Filter filter = f.getFilterData();
			filter.groupIndex = groupIndex;
			f.setFilterData(filter);
		}

		RevoluteJoint joint = (RevoluteJoint) world.createJoint(def);

		Attachment.WeaponAttachment weaponAttachment = (Attachment.WeaponAttachment) weapon.getUserData();
		weaponAttachment.joint = joint;
		// The joint's user data points back to this character, and the weapon's attachment keeps
		// the joint.
		joint.setUserData(this);

		weapons.add(weaponAttachment);
	}

	/** 扔了所有武器 */
	void tryDropAllWeapon() {
		if (weapons.size == 0) {
			return;
		}

		// Box2D does not allow joints to be destroyed while the world is locked in a step, so the
		// drop is queued for act.
		if (world.isLocked()) {
			addAction(new Action() {
				@Override
				public boolean act(float delta) {
					do_drop_all_weapon();
					return true;
				}
			});
		} else {
			do_drop_all_weapon();
		}
	}

	/** 扔一个武器. */
	public void tryDropWeapon(final Attachment.WeaponAttachment weaponAttachment) {
		if (weaponAttachment == null) {
			return;
		}
		// Ignores weapons held by another character.
		if (weaponAttachment.getHuman() != this) {
			return;
		}

		if (world.isLocked()) {
			addAction(new Action() {
				@Override
				public boolean act(float delta) {
					do_drop_weapon(weaponAttachment);
					return true;
				}
			});
		} else {
			do_drop_weapon(weaponAttachment);
		}
	}

	/** 重置计时器, 扔了所有的武器 */
	private void do_drop_all_weapon() {
		// Restarts the pickup timer, which canTakeSword checks, then breaks every joint before the
		// list is emptied.
		timer.reset();
		for (Attachment.WeaponAttachment attachment : weapons) {
			attachment.breakJoint();
		}
		weapons.clear();
	}

	/**
	 * 重置计时器, 扔一个武器
	 * 
	 * @see #do_drop_all_weapon()
	 */
	private void do_drop_weapon(Attachment.WeaponAttachment weaponAttachment) {
		timer.reset();
		// Uses the attachment that breakJoint returns as the value to remove, matched by identity.
		weaponAttachment = weaponAttachment.breakJoint();
		weapons.removeValue(weaponAttachment, true);
	}

	float getDesignV() {
		return V;
	}

	/**
	 * The extra force needed to reach the design speed.
	 */
	Vector2 getDesiredForce() {
		// Example: speed 4, design speed 10 and total mass 3 give a vector of length (10 − 4) × 3
		// = 18 along the current motion.
		Vector2 velocity = hitBody.getLinearVelocity();
		float designV = getDesignV();
		// dirV is a normalised copy of the velocity with length 1, or zero if the body is still;
		// velocity itself keeps the current speed.
		Vector2 dirV = velocity.cpy().nor();
		dirV.scl(designV - velocity.len());
		return dirV.scl(getTotalMass());
	}

	float getPowerFactor() {
		return 1;
	}

	/** 一瞬间分解 */
	public void breakDie() {
		// Clearing ai_root stops act from running the behavior tree for non-players.
		if (!(this instanceof StickPlayer)) {
			ai_root = null;
		}

		// Only queues the break while joints remain, and breakDie_ empties them, so later calls
		// queue nothing.
		if (joints.size > 0) {
			addAction(new Action() {
				
				@Override
				public boolean act(float delta) {
					breakDie_();
					return true;
				}
			});
		}
	}

	public void breakDie_() {
		// Physics should be off now...We can break joints now.
		for (Joint j : joints) {
			world.destroyJoint(j);
		}
		joints.clear();

		// 方向辐射爆炸
		Vector2 impulse = new Vector2();
		for (Body b : bodies) {
			// The impulse length is a random whole number from 5 to 12, turned to a random angle.
			// It is applied up to one unit off the centre in x and y, so each part also spins.
			impulse.set(MathUtils.random(5, 12), 0).rotate(MathUtils.random(0, 360));
			Vector2 point = b.getWorldCenter();

			b.applyLinearImpulse(impulse.x, impulse.y, point.x + MathUtils.random(), point.y + MathUtils.random(), true);
		}

		do_drop_all_weapon();

		// Physics bodies stay in the world for 5 seconds so the pieces can fly apart before
		// cleanup_.
		this.addAction(Actions.delay(5, new Action() {

			@Override
			public boolean act(float delta) {
				cleanup_();
				return true;
			}
		}));
	}

	void cleanup_() {
		// Only non-players lose their bodies and are removed from the stage; the player's bodies
		// stay.
		if (!(this instanceof StickPlayer)) {
			World world = this.world;
			for (Body b : bodies) {
				world.destroyBody(b);
			}
			bodies.clear();
			this.remove();
		}
	}

	/**
	 * Linear search by identity; returns null for a body that does not belong to this character.
	 */
	String getBodyName(Body body) {
		for (int i = 0; i < bodies.size; ++i) {
			if (bodies.get(i) == body) {
				return bodyDataList.get(i).getName();
			}
		}
		return null;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		// Requires a SpriteBatch. Hurt overlays are drawn after the normal images, so they appear
		// on top.
		drawer.draw((SpriteBatch) batch, parentAlpha);

		drawHurt((SpriteBatch) batch);

	}

	void drawHurt(SpriteBatch batch) {
		for (HurtBody body : hurtRecord) {
			body.draw(batch);
		}
	}

	@Override
	public void act(float delta) {
		// Stops counting once the value is below zero. For example, 1.0 with steps of 0.3 gives
		// 0.7, 0.4, 0.1 and then −0.2.
		if (coolingTime >= 0) {
			coolingTime -= delta;
		}

		if (ai_root != null) {
			ai_root.behave(delta);
		}

		timer.update(delta);
		timer_hurt.update(delta);

		// Runs before super.act, so a weapon bound by a queued action this frame gets no gravity
		// cancelling until the next frame.
		offsetSwordGravity();

		super.act(delta);

		actHurt(delta);
	}

	/** 抵消已绑定武器所受的重力 */
	void offsetSwordGravity() {
		Vector2 g = world.getGravity();

		for (Attachment.WeaponAttachment wattachment : weapons) {
			if (wattachment.joint != null) {
				Body sword = wattachment.getSelfBody();

				// A force of −mass × gravity at the centre cancels gravity, but only for weapons
				// that still have a joint.
				float m = -sword.getMass();
				sword.applyForceToCenter(m * g.x, m * g.y, true);
			}

		}
	}

	/** 飘 */
	void wave(float delta) {
		if (!health.isAlive()) {
			return;
		}
		elapsed += delta;

		final float v = 450;
		// A vertical force of ±450 that repeats every π seconds of elapsed time.
		float delta_f = MathUtils.sin(elapsed * 2) * v;

		if (hitBody != null) {
			hitBody.applyForceToCenter(0, delta_f, true);
		}

	}

	void actHurt(float delta) {
		for (HurtBody body : hurtRecord) {
			body.act(delta);
		}
	}

	boolean tryTakeHurt() {
		// Allows at most one hit each time timer_hurt runs up, then restarts it.
		if (!timer_hurt.isTimeUp()) {
			return false;
		}
		timer_hurt.reset();
		return true;
	}

	@Override
	public void init(WorldData worldData, World world) {
		this.world = world;
		this.worldData = worldData;
	}

	@Override
	public void preLoadBody(BodyData bodyData, BodyDef bodyDef) {
		// Gravity scale 0.5 is set here and again in setup after loading.
		bodyDef.gravityScale = 0.5f;
		bodyDef.linearDamping = 0;

		bodyDef.angularDamping = 0;
	}

	@Override
	public void postLoadBody(BodyData bodyData, Body body) {
		String name = bodyData.getName();
		boolean isBody = name.startsWith("body");
		if (isBody) {
			MassData m = body.getMassData();
			// Only the mass changes; the other mass data read from the body is kept. A torso part
			// of mass 1.5 becomes 6.
			m.mass *= 4;
			body.setMassData(m);
		}
	}

	@Override
	public void preLoadFixture(FixtureData fixtureData, FixtureDef fixtureDef) {
		fixtureDef.filter.groupIndex = group_index;
	}

	@Override
	public void postLoadFixture(FixtureData fixtureData, Fixture fixture) {
	}

	@Override
	public void finished(WorldData worldData, World world, Box2dLoader l) {
	}

	Health initHealth(int health) {
		// Adds the health object as a component before initialising it, and returns what its init
		// returns.
		addComponent(this.health);

		return this.health.init(health);
	}

	/** 设置攻击力 */
	void initPower(int power) {
		this.power = power;
	}

	/** 角色的攻击力 */
	public float getPower() {
		return power;
	}

	

	public Health getHealth() {
		return health;
	}
	
	public short getStickType(){
		return firstType;
	}

	private static float deg2rad(float angle) {
		return (float) (angle * Math.PI / 180);
	}

}
