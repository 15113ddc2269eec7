/*
 * Steers a StickHuman toward a target by pushing its hip and head bodies each frame. The
 * constructor caches the owner's hip, head and the last body of each hand and leg chain. setGroup
 * supplies the world and its gravity, and setTarget must be called before update, because move
 * reads both the target and Gy.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;

public class StickAi {
	float forceX, forceY;
	StickHuman owner;
	StickHuman target;
	float Gy;
	World world;
	FooGroup group;

	Body hitBody;
	Body footL, footR;
	Body handL, handR;
	Body head;
	
	float rangeX = 1.0f, rangeY = 1.0f;
	
	StickAi(StickHuman owner){
		this.owner = owner;
		setBodies();
	}
	
	/**
	 * The last element of each limb array is taken as the hand or foot, so every array must hold
	 * at least one body.
	 */
	private void setBodies() {
		this.hitBody = owner.hitBody;
		Array<Body> arr = owner.getHandsL();
		this.handL = arr.get(arr.size-1);
		arr = owner.getHandsR();
		this.handR = arr.get(arr.size-1);
		arr = owner.getLegsL();
		this.footL = arr.get(arr.size-1);
		arr = owner.getLegsR();
		this.footR = arr.get(arr.size-1);
		this.head = owner.getBody("head");
	}

	public void setTarget(StickHuman t){
		this.target = t;
		
	}
	
	public StickHuman getTarget(){
		return this.target;
	}

	void setGroup(FooGroup group){
		this.group = group;
		this.world = group.world;
		this.Gy = group.world.getGravity().y;
	}

	StickPlayer getPlayer(){
		return group.getPlayer();
	}
	
	
	void update(float dt){
		move(dt);
	}
	void move(float dt){
		Body hip = owner.hitBody;
		Vector2 targetPos = target.hitBody.getPosition();
		Vector2 hipPos = hip.getPosition();
		float dy = targetPos.y - hipPos.y + 0.3f;
		// Twice the owner's summed mass, so the push scales with body weight.
		float mass = owner.getMass()*2f;
		
		forceX = MathUtils.clamp(targetPos.x - hipPos.x, -1.0947133E09f, 12f)*mass;
		// Gy is negative under downward gravity, so subtracting Gy/3 adds lift. With Gy = -9.8 and
		// the hips level with the target (dy = 0.3), forceY = (0.3 + 3.27) * mass.
		forceY = (dy - (Gy/3))*mass;
		
		hip.applyForceToCenter(forceX, forceY, true);
		head.applyForceToCenter(forceX, forceY, true);
	}
	
	void applyLeg(Array<Body> leg, float speed){
		Vector2 endPos = leg.first().getPosition();
		//第一个是上腿，最后一个是脚
		for(int i = 1; i < leg.size; ++i){
			Body leg0 = leg.get(i);
			Vector2 pos = leg0.getPosition();
			pos.sub(endPos);
			float len = pos.len();
			Utils.cross(1f, pos);
			pos.nor().scl(len*speed);
			float dvX = pos.x - leg0.getLinearVelocity().x;
			float dvY = pos.y - leg0.getLinearVelocity().y;
			float mass = leg0.getMass();
			Vector2 c = leg0.getWorldCenter();
			// An impulse of mass times dv changes the velocity by exactly dv, so the segment ends
			// at the wanted velocity of length len*speed.
			leg0.applyLinearImpulse(mass*dvX, mass*dvY, c.x, c.y, true);
		}
	}
}
