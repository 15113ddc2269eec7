/*
 * Holds the Box2D bodies of one stick figure keyed by integer part id, their summed mass, and a
 * flag that tells enemy from player. Ids form fixed ranges: 1 is the head, 2 to 4 the torso, 5 to
 * 9 and 10 to 14 the legs, and 15 to 19 and 20 to 24 the arms. toName turns an id back into a
 * label.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

import java.util.HashMap;
import java.util.Map;

/** 伙计、身体、角色... */
@SuppressWarnings("unused")
public class StickBoy {
	public static final int HEAD = 1;//头

	public static final int BODY0 = 2;//身体0
	public static final int BODY1 = 3;//身体1，胸腔
	public static final int BODY2 = 4;

	public static final int BODY_N = 3;

	public static final int LEG_L0 = 5;//5,6,7,8,9
	public static final int LEG_L1 = 6;
	public static final int LEG_L2 = 7;
	
	public static final int LEG_L3 = 8;
	public static final int LEG_L4 = 9;//脚
	
	public static final int LEG_N = 5;

	
	public static final int LEG_R0 = 10;//10,11,12,13,14
	public static final int LEG_R1 = 11;
	public static final int LEG_R2 = 12;
	public static final int LEG_R3 = 13;
	public static final int LEG_R4 = 14;

	public static final int ARM_L0 = 15;//15,16,17,18,19
	public static final int ARM_L1 = 16;
	public static final int ARM_L2 = 17;
	
	public static final int ARM_L3 = 18;
	public static final int ARM_L4 = 19;
	
	public static final int ARM_N = 5;
	

	public static final int ARM_R0 = 20;//20,21,22,23,24
	public static final int ARM_R1 = 21;
	public static final int ARM_R2 = 22;
	public static final int ARM_R3 = 23;
	public static final int ARM_R4 = 24;
	

	
	/**
	 * Part id to body. Segment k of a limb is stored under that limb's base id plus k.
	 */
	final Map<Integer, Body> map = new HashMap<Integer, Body>();
	
	float mass;
	World world;
	float x, y;
	
	private short stick_type = 1;//1为敌人，2为玩家
	
	public StickBoy(World world){
		this.world = world;
		this.mass = 0;
	}
	
	/**
	 * Any stick_type other than 1 counts as a player.
	 */
	public boolean isPlayer(){
		return !isEnemy();
	}
	
	public boolean isEnemy(){
		return stick_type == 1;
	}
	
	public void initPlayer(){
		stick_type = 2;
	}
	
	/**
	 * Mass stays 0 until this runs once the bodies are in the map; it must run again if bodies are
	 * added.
	 */
	public void updateMass(){
		mass = 0;
		for(Body b : map.values()){
			mass += b.getMass();
		}
	}
	
	public float getMass(){
		return mass;
	}
	
	/**
	 * Each range is [base, base + count). For example, 17 falls in 15..19 and gives "ARM_L" + (17
	 * - 15) = "ARM_L2". Ids outside every range, such as 0 or 25, give "UNKNOWN".
	 */
	public static String toName(int partId){
		String type = "UNKNOWN";
		if(partId == HEAD){
			type = "HEAD";
		}else if(partId >= BODY0 && partId < BODY0 + BODY_N ){
			type = "BODY" + (partId - BODY0);
		}else if(partId >= LEG_L0 && partId < LEG_L0 + LEG_N ){
			type = "LEG_L" + (partId - LEG_L0);
		}else if(partId >= LEG_R0 && partId < LEG_R0 + LEG_N ){
			type = "LEG_R" + (partId - LEG_R0);
		}else if(partId >= ARM_L0 && partId < ARM_L0 + ARM_N ){
			type = "ARM_L" + (partId - ARM_L0);
		}else if(partId >= ARM_R0 && partId < ARM_R0 + ARM_N ){
			type = "ARM_R" + (partId - ARM_R0);
		}
		return type;
	}

}
