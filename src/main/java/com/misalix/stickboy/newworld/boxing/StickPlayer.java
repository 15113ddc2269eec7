/*
 * Drives the player's ragdoll from pointer input and keyboard debug keys. begin, drag and end
 * track a control point: begin stores it and clears the smoothed force, drag turns each movement
 * into an angular impulse on centerBody, and while the press lasts act calls applyControl to push
 * hitBody toward that point. The push is a speed-limited drive plus a sideways brake, blended into
 * the persistent force vector each frame. reborn destroys and reloads every Box2D body and joint
 * from worldData, then rebinds hitBody, head and centerBody before they are used again.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.rube.Box2dLoader;

public class StickPlayer extends StickHuman {
	// 玩家各部件夹具使用的碰撞群组索引
	public static final short PLAYER_GROUP_INDEX = (short) -2;
	
	Body head;
	private float powerFactor = 1;
	
	@Override
	public float getPowerFactor() {
		return powerFactor;
	}
	void resetPowerFactor() {
		powerFactor = 1;
	}
	void setPowerFactor(float factor) {
		powerFactor = factor;
	}
	
	@Override
	void setupFixtures() {
		// In Box2D a negative group index stops fixtures sharing it from colliding, so the
		// player's own parts pass through each other.
		setupFixtures(PLAYER_GROUP_INDEX);
	}
	
	boolean pressControl;
	
	double theta;
	float imH = 20;
	float imL = 20;
	
	/**
	 * Angular frequency of makeFloat's sine torque in radians per second: 6 gives a period of
	 * about 1.05 s, timed by elapseFoot.
	 */
	float wFoot = 6;
	float elapseFoot = 0;
	
	// 持久变量
	final Vector2 last_control_point = new Vector2();
	final Vector2 force =  new Vector2();	// 当前外力
	final Vector2 tmp = new Vector2();
	boolean updateForce;
	
	// 用于控制变化率
	final Vector2 v_norm = new Vector2();
	/**
	 * Smoothing weight: each update keeps 0.4 of the old force and takes 0.6 of the new target, so
	 * a steady target is reached within about 1% after five updates (0.4^5 ≈ 0.01).
	 */
	float alpha = 0.6f;
	
	public StickPlayer() {
		firstType = 2;
		V = 40f;
		// onEnter runs on the first act call rather than here, because the actor has no stage
		// until it is added and debugListener needs getStage(); returning true ends the action, so
		// it runs once.
		addAction(new Action() {
			@Override
			public boolean act(float delta) {
				onEnter();
				return true;
			}
		});
	}
	
	void begin(float screenX, float screenY) {
		last_control_point.set(screenX, screenY);
		force.set(0, 0);
		
		pressControl = true;
	}
	void drag(float screenX, float screenY) {
		float dx = screenX - last_control_point.x;
		float dy = screenY - last_control_point.y;
		last_control_point.set(screenX, screenY);
		
		float wValue = Utils.cross(screenX, screenY, dx, dy);
		// Values of 2 or less are ignored so small jitter does not spin the body; larger ones are
		// scaled by half the mass.
		if (Math.abs(wValue) > 2) {
			centerBody.applyAngularImpulse(wValue*(0.5f*getMass()), true);
		}
	}
	void end(float screenX, float screenY) {
		pressControl = false;
	}

	void updateForce(float screenX, float screenY) {
		v_norm.set(screenX, screenY).nor();

		Vector2 v = hitBody.getLinearVelocity();
		float v_s = v.dot(v_norm);
		// Drive falls linearly with speed along the direction: at half the design speed it is half
		// of maxForce, at or above it zero, and moving backwards clamps to full force; the added
		// term cancels velocity across the direction.
		tmp.set(v_norm).scl((1 - MathUtils.clamp(v_s/getDesignV(), 0, 1)) * maxForce())
				.add(-(v.x - v_norm.x*v_s),-(v.y-v_norm.y*v_s));
		force.x = (1 - alpha)*force.x + alpha*tmp.x;
		force.y = (1 - alpha)*force.y + alpha*tmp.y;
		updateForce = true;
	}
	void updateForce2() {
		Vector2 v = hitBody.getLinearVelocity();
		float v_s = v.dot(v_norm);
		tmp.set(v_norm).scl((1 - MathUtils.clamp(v_s/getDesignV(), 0, 1)) * maxForce())
				.add(-(v.x - v_norm.x*v_s),-(v.y-v_norm.y*v_s));
		force.x = (1 - alpha)*force.x + alpha*tmp.x;
		force.y = (1 - alpha)*force.y + alpha*tmp.y;
	}

	public void onEnter() {
		debugListener();
	}

	void debugHandL0() {
		System.out.println("debug Hand L");
		float sign = MathUtils.randomBoolean() ? imH : -imH;
		float design_output = sign*getMass();
		Array<Body> bodiesL = getHandsL();
		for (int i = 1; i < bodiesL.size; i++) {
			bodiesL.get(i).applyAngularImpulse(design_output, true);
		}
	}
	void debugHandR0() {
		System.out.println("debug Hand R");
		float sign = MathUtils.randomBoolean() ? imH : -imH;
		float design_output = sign*getMass();
		Array<Body> bodiesR = getHandsR();
		for (int i = 1; i < bodiesR.size; i++) {
			bodiesR.get(i).applyAngularImpulse(design_output, true);
		}
	}
	void debugRotate(float design_output) {
		hitBody.applyAngularImpulse(design_output, true);
	}
	void debugHandL() {
		debugRotate(getMass()*20);
	}
	void debugHandR() {
		debugRotate(-getMass()*20);
	}
	void debugLegL() {
	}
	void debugLegR() {
	}
	void debugListener() {
		getStage().getRoot().addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				switch(keycode) {
					case Keys.A:
						debugHandL();
						break;
					case Keys.D:
						debugHandR();
						break;
					case Keys.S:
						debugLegR();
						break;
					case Keys.W:
						debugLegL();
						break;
				}
				return true;
			}

			@Override
			public boolean keyUp(InputEvent event, int keycode) {
				return super.keyUp(event, keycode);
			}
		});
	}

	void applyControl2(float dt) {
	}

	// 当有按住时，施加外力
	void applyForce(float dt) {
		if (pressControl) {
			// In a frame where updateForce already ran, the flag is consumed instead of
			// recomputing; otherwise updateForce2 reuses the last direction.
			if(updateForce) {
				updateForce = false;
			} else {
				updateForce2();
			}
			hitBody.applyForceToCenter(force.x, force.y, true);
		}
	}

	void makeFloat(float dt) {
		elapseFoot += dt;
		// Torque swings between ±50 times mass; arm segments from index 2 and leg segments from
		// index 1 are driven, the right side mirrored and legs at 0.6 of it, i.e. ±30 times mass.
		float design_output = getMass() * (((float) (50 * Math.sin(wFoot * elapseFoot))));

		Array<Body> bodiesL = getHandsL();
		Array<Body> bodiesR = getHandsR();
		Array<Body> legsL = getLegsL();
		Array<Body> legsR = getLegsR();

		for (int i = 2; i < bodiesL.size; i++) {
			bodiesL.get(i).applyTorque(design_output, true);
		}
		for (int i = 2; i < bodiesR.size; i++) {
			bodiesR.get(i).applyTorque(-design_output, true);
		}
		design_output *= 0.6f;
		for (int i = 1; i < legsL.size; i++) {
			legsL.get(i).applyTorque(design_output, true);
		}
		for (int i = 1; i < legsR.size; i++) {
			legsR.get(i).applyTorque(-design_output, true);
		}
	}

	static float deg2rad(float deg) {
		return (float) (deg * Math.PI / 180.0);
	}

	void makeBalance2(float dt) {
		Vector2 h_pos = head.getPosition();
		Vector2 b_pos = hitBody.getPosition();
		// Subtracting π/2 makes the angle zero when the head is straight above body0, where atan2
		// gives π/2.
		float ang = (float) (Math.atan2(h_pos.y - b_pos.y, h_pos.x - b_pos.x) - Math
				.PI / 2);
		while (ang > Math.PI) {
			ang -= Math.PI;
		}
		while (ang < -Math.PI) {
			ang += Math.PI;
		}
		float av = Math.max(head.getAngularVelocity(), hitBody.getAngularVelocity());
		float i_head = head.getInertia();
	}

	void makeBalance3(float dt) {
	}

	void makeBalance(float dt) {
		double ang = hitBody.getAngle() - Math.PI / 2;
		while (ang > Math.PI) {
			ang -= Math.PI;
		}
		while (ang < -Math.PI) {
			ang += Math.PI;
		}
		double angAbs = Math.abs(ang);

		double ang_n = Math.abs(angAbs - Math.PI / 2);

		if (angAbs < Math.PI) {
			if (ang > 0) {
				// An impulse of -I·ang/dt changes angular velocity by -ang/dt, enough to undo the
				// offset in one frame; 0.1 rad at dt 0.02 s asks for -5 rad/s.
				hitBody.applyAngularImpulse((float) -(hitBody.getInertia()
						* ang / Gdx.graphics.getDeltaTime()), true);
			} else {
				hitBody.applyAngularImpulse((float) -(hitBody.getInertia()
						* ang / Gdx.graphics.getDeltaTime()), true);
			}
		}
	}	// makeBalance()

	float maxForce() {
		return getMass() * getDesignV() * 10;
	}

	void applyControl(float dt) {
		if (pressControl) {
			// Direction comes from the raw stored point and speed from the head's velocity, while
			// the force lands on hitBody.
			v_norm.set(last_control_point).nor();

			Vector2 v = head.getLinearVelocity();
			float v_s = v.dot(v_norm);
			tmp.set(v_norm).scl((1 - MathUtils.clamp(v_s/getDesignV(), 0, 1)) * maxForce()).add(-(v.x - v_norm.x*v_s),-(v.y-v_norm.y*v_s));
			force.x = (1 - alpha)*force.x + alpha*tmp.x;
			force.y = (1 - alpha)*force.y + alpha*tmp.y;
			hitBody.applyForceToCenter(force, true);

		} else {
			makeBalance2(dt);
		}
	}

	@Override
	public void act(float delta) {

		applyControl(delta);
		super.act(delta);
	}

	void check() {
		Array<Contact> contacts = world.getContactList();
		for (Contact contact: contacts) {
		}
	}

	@Override
	void setDefaultHitBody() {
		hitBody = bodies.get(index.get("body0"));
		head = bodies.get(index.get("head"));
		centerBody = getCenterBody();
	}

	void postSetup() {
		setDefaultHitBody();
	}

	// 重新创建各个部位，参数是角色的坐标
	public void reborn(Vector2 bodyPos) {
		// Rebinding is required because hitBody, head and centerBody still refer to bodies that
		// resetJoints_ destroyed.
		resetJoints_(bodyPos);
		postSetup();
	}
	private void resetJoints_(Vector2 bodyPos) {
		for (Body body : bodies) {
			world.destroyBody(body);
		}
		if (bodies != null) bodies.clear();
		if (joints != null) joints.clear();

		Box2dLoader loader = new Box2dLoader();
		// Bodies are loaded at bodyPos; attachments, hurt records and the drawer are then rebuilt
		// against the new lists.
		loader.load(world, worldData, bodyPos);
		bodies = loader.getBodies();
		joints = loader.getJoints();

		bodyDataList = worldData.getBodyList();
		setupAttachment();
		
		hurtRecord.clear();

		this.drawer.setup(worldData.getImageList(), bodies, mapper);
	}
	
	public static void main(String[] args) {
	}
}
