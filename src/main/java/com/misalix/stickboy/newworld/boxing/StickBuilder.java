/*
 * Builds a jointed ragdoll in a Box2D world from the sizes in a StickData and registers every body
 * in the StickBoy part map. setup creates the torso chain first, then the head and both arms
 * attached to BODY0, then both legs attached to the lowest torso segment, because each later step
 * looks its parent up in the map. All steps share one BuilderData whose defs and shapes are
 * changed in place, so each step resets the fields it relies on. Every figure gets its own
 * negative filter group.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public class StickBuilder {
	/**
	 * Decremented on each setup, so successive figures get -1, -2, -3 and so on. Box2D never lets
	 * two fixtures with the same negative group index collide.
	 */
	private static short FILTER_GROUP = -1;
	
	public static StickBoy build(World world, float x, float y, StickData data){
		StickBoy player = new StickBoy(world);
		player.x = x;
		player.y = y;
		setup(player, data);

		return player;
	}
	
	static void setup(StickBoy player, StickData data){
			BuilderData bdata = new BuilderData(data);
		
			bdata.filter_group = FILTER_GROUP--;
			bdata.fixtureDef.filter.groupIndex = bdata.filter_group;
		
			setup_body(player, bdata);
			setup_head(player, bdata);
			setup_arms(player, bdata);
			setup_legs(player, bdata);

			player.updateMass();
			// Only the shapes hold native memory. Each fixture keeps its own copy of its shape, so
			// the bodies are unaffected.
			bdata.dispose();
	}

	/**
	 * Stacks torso segments downward from (x, y). body_height holds half-heights, and body_anchorY
	 * says how far each joint sits inside a segment's edge.
	 */
	static void setup_body(StickBoy player, BuilderData bdata){
		StickData data = bdata.stickData;
		BodyDef bodyDef = bdata.bodyDef;
		FixtureDef fixtureDef = bdata.fixtureDef;
		PolygonShape polygonShape = bdata.polygonShape;
		RevoluteJointDef jointDef = bdata.jointDef;
		
		final float body_width = data.body_width;
		final float[] body_height = data.body_height;
		final float[] body_angle_limit = data.body_angle_limit;
		final float[] body_anchorY = data.body_anchorY;

		float x = player.x;
		float y = player.y;
		World world = player.world;
		
		// 身体
		bodyDef.angle = 0;
		bodyDef.position.set(x, y);
		Body preBody = world.createBody(bodyDef);
		fixtureDef.density = 1f;
		polygonShape.setAsBox(body_width, body_height[0]);
		fixtureDef.shape = polygonShape;
		preBody.createFixture(fixtureDef);
		player.map.put(StickBoy.BODY0, preBody);

		//以下，造胸腔，肚子中部等
		jointDef.referenceAngle = 0;
		jointDef.enableMotor = false;
		jointDef.enableLimit = true;
		
		for(int i = 1, size = body_height.length; i < size; ++i){
			// Steps down past the previous segment's joint offset and then the new one's.
			// Half-heights 0.4 and 0.3 with anchors 0.05 take y from 0 to 0 - 0.4 + 0.05 + 0.05 -
			// 0.3 = -0.6.
			y = y - body_height[i-1] + body_anchorY[i-1]  + body_anchorY[i] - body_height[i];
			bodyDef.position.set(x, y);
			Body body = world.createBody(bodyDef);
			// 对合成体的形状定义
			polygonShape.setAsBox(body_width, body_height[i]);
			body.createFixture(fixtureDef);
			player.map.put(2 + i, body);
			//创建关节
			jointDef.bodyA = preBody;
			jointDef.bodyB = body;
			
			// Both anchors meet at one world point, so the joint starts unstretched. With the
			// numbers above, 0.35 below the first centre and 0.25 above the second (at -0.6) both
			// give y = -0.35.
			jointDef.localAnchorA.set(0, -(body_height[i-1] - body_anchorY[i-1]));
			jointDef.localAnchorB.set(0, body_height[i] - body_anchorY[i]);
			
			float angleLimit = deg2rad(body_angle_limit[i-1]);
			jointDef.lowerAngle = -angleLimit;
			jointDef.upperAngle = angleLimit;		
			world.createJoint(jointDef);
			
			preBody = body;
		}
	}
	
	public static final Vector2 v2 = new Vector2();
	/**
	 * Places the head circle so its lowest point touches BODY0's local point (0,
	 * body_anchor_head_y).
	 */
	static void setup_head(StickBoy player, BuilderData bdata){
		World world = player.world;
		StickData data = bdata.stickData;
		BodyDef bodyDef = bdata.bodyDef;
		FixtureDef fixtureDef = bdata.fixtureDef;
		CircleShape circleShape = bdata.circleShape;
		RevoluteJointDef jointDef = bdata.jointDef;
		// 头
		final float head_radius = data.head_radius;
		final float body_anchor_head_y = data.body_anchor_head_y;
		
		final float y = player.y + body_anchor_head_y;
		Body head;
		
		bodyDef.angle = 0;
		bodyDef.position.set(player.x, y + head_radius);
		bodyDef.bullet = true; //子弹用连续碰撞检测
		head = world.createBody(bodyDef);
		// Reset at once because bodyDef is shared; arms and legs turn it on only for their last
		// segment.
		bodyDef.bullet = false;
		fixtureDef.density = 1f;
		circleShape.setPosition(v2.set(0, 0));//位置是相对于节点的
		circleShape.setRadius(head_radius);
		fixtureDef.shape = circleShape;
		head.createFixture(fixtureDef);
		player.map.put(StickBoy.HEAD, head);

		jointDef.bodyA = head;
		jointDef.bodyB = player.map.get(StickBoy.BODY0);
		jointDef.localAnchorA.set(0, -head_radius);
		jointDef.localAnchorB.set(0, body_anchor_head_y);
		jointDef.referenceAngle = 0;
		jointDef.enableLimit = true;
		// Limits of 0 and 0 hold the head at a fixed angle to BODY0.
		jointDef.lowerAngle = 0;
		jointDef.upperAngle = 0;
		jointDef.enableMotor = false;
		
		world.createJoint(jointDef);
	}

	static void setup_arms(StickBoy player, BuilderData bdata){
		setup_arm(player, bdata, -1);
		setup_arm(player, bdata, 1);
	}
	
	/**
	 * Lays an arm out horizontally from BODY0 as boxes with half-widths arm_width[i] and
	 * half-height arm_height, with a round hand on the last box. LR of -1 or 1 mirrors the layout.
	 */
	static void setup_arm(StickBoy player, BuilderData bdata, final int LR){
		//手
		World world = player.world;
		StickData data = bdata.stickData;
		BodyDef bodyDef = bdata.bodyDef;
		FixtureDef fixtureDef = bdata.fixtureDef;
		PolygonShape polygonShape = bdata.polygonShape;
		CircleShape circleShape = bdata.circleShape;
		RevoluteJointDef jointDef = bdata.jointDef;
		
		final float body_anchor_arm0_x = data.body_anchor_arm0_x;
		final float body_anchor_arm0_y = data.body_anchor_arm0_y;
		final float arm_height = data.arm_height;
		final float[] arm_width = data.arm_width;
		final float[] arm_anchorX = data.arm_anchorX;
		final float[] arm_angle_limit_lower = data.arm_angle_limit_lower;
		final float[] arm_angle_limit_upper = data.arm_angle_limit_upper;
		

		Body preBody = player.map.get(StickBoy.BODY0);
		int arm = LR > 0? StickBoy.ARM_L0 : StickBoy.ARM_R0;
		
		final float y = player.y + body_anchor_arm0_y;
		// Puts the first box's inner joint point on the shoulder. Adding its anchor,
		// -LR*(arm_width[0] - arm_anchorX[0]), to this x gives player.x + LR*body_anchor_arm0_x,
		// the same point as localAnchorA.
		float x = player.x + LR*(body_anchor_arm0_x - arm_anchorX[0] + arm_width[0]);
		
		bodyDef.position.set(x, y);
		bodyDef.angle = 0;
		Body body = world.createBody(bodyDef);
		
		fixtureDef.shape = polygonShape;
		fixtureDef.density = 1f;
		polygonShape.setAsBox(arm_width[0], arm_height);
		body.createFixture(fixtureDef);
		player.map.put(arm, body);
		
		jointDef.bodyA = preBody;
		jointDef.bodyB = body;
		jointDef.localAnchorA.set(body_anchor_arm0_x*LR, body_anchor_arm0_y);
		jointDef.localAnchorB.set(-LR*(arm_width[0] - arm_anchorX[0]), 0);
		jointDef.referenceAngle = 0;
		jointDef.enableLimit = true;
		jointDef.lowerAngle = deg2rad(arm_angle_limit_lower[0]);
		jointDef.upperAngle = deg2rad(arm_angle_limit_upper[0]);
		jointDef.enableMotor = false;
		
		world.createJoint(jointDef);

		preBody = body;
		
		for(int i = 1, size = arm_width.length; i < size; ++i){
			// Centres are spaced by both inner offsets. Widths 0.3 and 0.25 with anchors 0.05 move
			// x by LR*0.45, and the anchors below meet at one point.
			x += LR*(arm_width[i-1] + arm_width[i] - (arm_anchorX[i-1] + arm_anchorX[i]));
			
			bodyDef.position.set(x, y);
			bodyDef.bullet = i + 1 == size; //子弹用连续碰撞检测
			body = world.createBody(bodyDef);
			
			polygonShape.setAsBox(arm_width[i], arm_height);
			body.createFixture(fixtureDef);
			player.map.put(arm+i, body);

			jointDef.bodyA = preBody;
			jointDef.bodyB = body;
			jointDef.localAnchorA.set(LR*(arm_width[i-1] - arm_anchorX[i-1]), 0);
			jointDef.localAnchorB.set(-LR*(arm_width[i] - arm_anchorX[i]), 0);
			jointDef.lowerAngle = deg2rad(arm_angle_limit_lower[i]);
			jointDef.upperAngle = deg2rad(arm_angle_limit_upper[i]);
			
			world.createJoint(jointDef);
			
			preBody = body;
		}
		
		// body is the last segment after the loop, or the first if arm_width has one entry; the
		// circle sits at that box's outer end.
		fixtureDef.shape = circleShape;//手掌，或脚掌
		circleShape.setPosition(v2.set(LR*arm_width[arm_width.length - 1], 0));
		circleShape.setRadius(arm_height);
		body.createFixture(fixtureDef);
		
		bodyDef.bullet = false;
	}
	
	static void setup_legs(StickBoy player, BuilderData bdata){
		setup_leg(player, bdata, -1);
		setup_leg(player, bdata, 1);
	}
	
	/**
	 * Hangs a leg below the lowest torso segment as boxes tilted outward by leg_init_angle, with a
	 * round foot on the last box.
	 */
	static void setup_leg(StickBoy player, BuilderData bdata, final int LR){
		//腿
		World world = player.world;
		StickData data = bdata.stickData;
		BodyDef bodyDef = bdata.bodyDef;
		FixtureDef fixtureDef = bdata.fixtureDef;
		PolygonShape polygonShape = bdata.polygonShape;
		CircleShape circleShape = bdata.circleShape;
		RevoluteJointDef jointDef = bdata.jointDef;
		
		final float body_anchor_leg0_x = data.body_anchor_leg0_x;
		final float body_anchor_leg0_y = data.body_anchor_leg0_y;
		final float leg_init_angle = data.leg_init_angle;
		final float leg_width = data.leg_width;
		final float[] leg_height = data.leg_height;
		final float[] leg_anchorY = data.leg_anchorY;
		final float[] leg_angle_limit_lower = data.leg_angle_limit_lower;
		final float[] leg_angle_limit_upper = data.leg_angle_limit_upper;
		
		// 腿连在最下面的身体部分上
		Body preBody = player.map.get(data.body_height.length + StickBoy.BODY0 - 1);
		int leg = LR > 0? StickBoy.LEG_L0 : StickBoy.LEG_R0;
		
		final float angle = deg2rad(leg_init_angle);
		final float cosa = (float)Math.cos(angle);
		final float sina = (float)Math.sin(angle);
		// Starts at the hip anchor and moves along the tilted axis to the segment centre; a tilt
		// of 0 puts the centre straight below the anchor.
		float x = preBody.getPosition().x + LR*(body_anchor_leg0_x + (leg_height[0] - leg_anchorY[0])*sina);
		float y = body_anchor_leg0_y - (leg_height[0] - leg_anchorY[0])*cosa + preBody.getPosition().y ; 
		bodyDef.position.set(x, y);
		// Stays in bodyDef, so every later segment of this leg keeps the same tilt.
		bodyDef.angle = LR*angle;
		Body body = world.createBody(bodyDef);
		
		fixtureDef.shape = polygonShape;
		fixtureDef.density = 1f;
		polygonShape.setAsBox(leg_width, leg_height[0]);
		body.createFixture(fixtureDef);
		player.map.put(leg, body);
		
		jointDef.bodyA = preBody;
		jointDef.bodyB = body;
		jointDef.localAnchorA.set(body_anchor_leg0_x*LR, body_anchor_leg0_y);
		jointDef.localAnchorB.set(0, leg_height[0] - leg_anchorY[0]);
		
		//必须在createBody之后，根据实际的角度来计算。
		jointDef.referenceAngle = jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle();
		jointDef.enableLimit = true;
		jointDef.lowerAngle = deg2rad(leg_angle_limit_lower[0]);
		jointDef.upperAngle = deg2rad(leg_angle_limit_upper[0]);

		jointDef.enableMotor = false;
		
		world.createJoint(jointDef);
		
		preBody = body;
		
		// Saved so the figure's group can be restored afterwards. Segments after the first, and
		// the foot, are built with group 0, so the same-group exclusion does not cover them.
		final short group = fixtureDef.filter.groupIndex;
		fixtureDef.filter.groupIndex = 0;//腿部各个部分相撞
		for(int i = 1, size = leg_height.length; i < size; ++i){
			// Distance between neighbouring centres along the leg axis, split into x and y by the
			// tilt. Heights 0.3 and 0.25 with anchors 0.05 give 0.45.
			float x0 = leg_height[i-1] + leg_height[i] - leg_anchorY[i-1] - leg_anchorY[i];
			x += LR*(x0*sina);
			y += -x0*cosa;
			
			bodyDef.position.set(x, y);
			bodyDef.bullet = i + 1 == size; //子弹用连续碰撞检测
			body = world.createBody(bodyDef);
			
			polygonShape.setAsBox(leg_width, leg_height[i]);
			body.createFixture(fixtureDef);
			player.map.put(leg+i, body);
			
			jointDef.bodyA = preBody;
			jointDef.bodyB = body;
			jointDef.localAnchorA.set(0, -(leg_height[i - 1] - leg_anchorY[i-1]));
			jointDef.localAnchorB.set(0, leg_height[i] - leg_anchorY[i]);
			jointDef.referenceAngle = jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle();
			jointDef.lowerAngle = deg2rad(leg_angle_limit_lower[i]);
			jointDef.upperAngle = deg2rad(leg_angle_limit_upper[i]);
			
			world.createJoint(jointDef);
			
			preBody = body;
		}
		
		fixtureDef.shape = circleShape;//手掌，或脚掌
		// Offset in the last box's local frame, so the foot sits at its lower end.
		circleShape.setPosition(v2.set(0, -leg_height[leg_height.length - 1]));
		circleShape.setRadius(leg_width);
		body.createFixture(fixtureDef);
		
		bodyDef.bullet = false;
		// Restoring the group here gives the second leg's first segment the figure's group again.
		fixtureDef.filter.groupIndex = group;
	}
	
	public static float deg2rad(float deg){
		return (float)(deg*Math.PI/180d);
	}
	
	/** 缓存各种应用对象 */
	private static class BuilderData{
		StickData stickData;

		BodyDef bodyDef;
		FixtureDef fixtureDef;
		RevoluteJointDef jointDef;
		PolygonShape polygonShape;
		CircleShape circleShape;
		
		short filter_group; //当前的filter_group
		
		/**
		 * Sets the defaults shared by every part. The build steps change only position, angle,
		 * bullet, density, shape, anchors and limits.
		 */
		BuilderData(StickData stickData){
			this.stickData = stickData;
			
			bodyDef = new BodyDef();
			fixtureDef = new FixtureDef();
			jointDef = new RevoluteJointDef();
	
			polygonShape = new PolygonShape();//a box
			circleShape = new CircleShape();
			
			//all the same
			bodyDef.type = BodyDef.BodyType.DynamicBody;//会动
			bodyDef.linearDamping = 0.3f;
			bodyDef.angularDamping = 0.3f;
			
			fixtureDef.density = 1f;
			fixtureDef.restitution = 0.7f;
			fixtureDef.friction = 0.3f;
			
			jointDef.collideConnected = false;//关节相连的两部分不相撞
			jointDef.motorSpeed = 0;
			jointDef.enableMotor = false;//关节不动
		}
		
		void dispose(){
			polygonShape.dispose();
			circleShape.dispose();
		}
	}

}
