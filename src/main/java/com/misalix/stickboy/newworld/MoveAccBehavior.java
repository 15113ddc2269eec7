/*
 * Behavior-tree leaf that moves an actor under constant acceleration, optionally turning it to
 * face its velocity, and never finishes on its own.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;

import net.misalix.behavior.tree.core.ReturnCode;

public class MoveAccBehavior extends MoveBehavior
{
	float ax, ay;
	boolean update_rotation_;

	public MoveAccBehavior(ComponentActor actor){
		super(actor);
	}


	/**
	 * 设置加速度
	 */
	public MoveAccBehavior setAcc(float ax, float ay)
	{
		this.ax = ax;
		this.ay = ay;
		return this;
	}



	/**
	 * 是否根据速度方向重设旋转角
	 *
	 * @param b
	 * @return old flag
	 */
	public boolean updateRotation(boolean b)
	{
		boolean old = update_rotation_;
		update_rotation_ = b;
		return old;
	}

	public boolean updateRotation()
	{
		return update_rotation_;
	}

	@Override
	public ReturnCode behave(float dtime)
	{
		// Position uses the velocity from before this frame's acceleration; e.g. vx 100, ax 50 and
		// dtime 0.1 move 10 units, then vx becomes 105.
		float tx = actor.getX() + vx*dtime;
		float ty = actor.getY() + vy*dtime;

		vx += ax*dtime;
		vy += ay*dtime;

		actor.setPosition(tx, ty);

		if (update_rotation_)
		{
			// Takes atan2 of the updated velocity and converts it to degrees, so moving straight
			// up gives 90.
			actor.setRotation((float)(Math.atan2(vy, vx)*180/Math.PI));
		}

		return ReturnCode.Running;
	}
}
