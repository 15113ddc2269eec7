/*
 * Fluent holder of emitter settings (offset, firing interval, bullet type, and the public speed
 * and power values); each setter returns this, so calls can be chained.
 */
package com.misalix.stickboy.newworld;

public class Emitter
{

	public static final int BULLET_PLAYER = 0x01, BULLET_ENEMY = 0x02;

	public int offsetX, offsetY;

	int interval;

	private int bulletType;

	public int speed, power;

	public Emitter setOffset(int offX, int offY)
	{
		offsetX = offX;
		offsetY = offY;
		return this;
	}

	public Emitter setInterval(int interval)
	{
		this.interval = interval;
		return this;
	}

	public Emitter setBulletType(int type)
	{
		bulletType = type;
		return this;
	}


	public int getOffsetX()
	{
		return offsetX;
	}

	public int getOffsetY()
	{
		return offsetY;
	}

	public int getInterval()
	{
		return interval;
	}
}
