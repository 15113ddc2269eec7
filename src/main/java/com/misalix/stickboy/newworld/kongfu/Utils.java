/*
 * Creates a WeaponBehavior from a Spine slot's region attachment. It sets the skeleton's root
 * scale and updates world transforms, then copies the region, combined scale, rotation and world
 * position onto the weapon's actor. A flipped skeleton gets a fixed angle and a vertical flip. The
 * static vector v is shared scratch space.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.components.ComponentActor;

public class Utils {

	/** 共享的临时向量 */
	public static final Vector2 v = new Vector2();

	static WeaponBehavior createWeapon(Slot slot) {
		// Uses a root scale of 1.
		return createWeapon(slot, 1);
	}
	
	/**
	 * <pre>
	    <ul>根据角色的slot来创建武器</ul>
	    <ul>1角色的Scale</ul>
		<ul>2.weapon的Scale</ul>
		<ul>3.weapon的initRotation</ul>
		<ul>4.weapon的rotateSpeed</ul>
		<ul>5.weapon的位置  -- skeleton.x + weapon.x ...</ul>
		<ul>6.weapon的flip  -- skeleton.flip</ul>
	  </pre> 
	 */
   static WeaponBehavior createWeapon(Slot slot, float sca) {
	  // 1.frame刚体骨骼
	  if (slot == null || slot.getAttachment() == null) 
		  return null;
	  // Any non-null attachment that is not a RegionAttachment throws ClassCastException here.
	  RegionAttachment att = (RegionAttachment)slot.getAttachment();
	  Skeleton skeleton    = slot.getSkeleton(); 
	  Bone     bone        = slot.getBone();
	  // This changes the skeleton's own root scale, and the change stays after the method returns.
	  skeleton.getRootBone().setScale(sca);
	  skeleton.updateWorldTransform();
	  
	  /* 2.创建武器行为 */
	  WeaponBehavior weapon = new WeaponBehavior(skeleton.getSkin().getName());
	  
	  /* 3.设置region */
	  weapon.setRegion(att.getRegion());
	  
	  /* 4.设置scale */
	  float sx = att.getScaleX() * bone.getWorldScaleX();
	  // Scale combines attachment and bone: an attachment scale of 1.2 with a bone world scale of
	  // 0.5 gives 0.6.
	  float sy = att.getScaleY() * bone.getWorldScaleY();
	  
	  /* 5.设置rotate */
	  float angle = att.getRotation() + bone.getWorldRotation();
	  if (skeleton.getFlipX()) {
		  // When the skeleton is flipped, the computed angle is replaced outright by -180.
		  angle = -180;
	  }
	  ComponentActor actor = weapon.getActor();
	  actor.setScale(sx, sy);
	  actor.setRotation(angle);
	  
	  //6.设置速度
	  weapon.setRotateSpeed(200);
	  
	  //7.位置 -- 骨骼位置已经到了相应的位置
	  bone.localToWorld(v.set(att.getX(), att.getY()))
           .add(skeleton.getX(), skeleton.getY());
	  // The actor's position is the attachment offset mapped through the bone, plus the skeleton's
	  // position.
	  actor.setPosition(v.x, v.y);

	  // 8.flip骨骼
	  if (skeleton.getFlipX()) {
		  // The same flipped skeleton also flips the weapon's region vertically.
		  weapon.setFlipY(true);
	  }
	  
	  return weapon;
   }	
	
}
