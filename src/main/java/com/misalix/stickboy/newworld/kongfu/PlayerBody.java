/*
 * Hit-tests named Spine slots of a skeleton against a rectangle. The constructor looks up each
 * name's slot once and keeps slots[i] aligned with names[i]. prepareCheck copies the actor's scale
 * onto the root bone and recomputes world transforms, so it must run before check, and actor must
 * be assigned by then. check walks the slots in order, builds a world-space box for each one from
 * the shared scratch fields box and v, and returns the first name that intersects.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;
import com.misalix.components.ComponentActor;

public class PlayerBody {
    	final Rectangle box = new Rectangle();
    	final Vector2   v = new Vector2();
    	ComponentActor actor;
    	Skeleton skeleton;
    	Slot[] slots;// 骨骼皮肤
    	String[] names;// 对应的名称
		/**
		 * The name array is kept as given, so the order of names fixes the priority used by check.
		 */
		public PlayerBody(Skeleton player, String[] names) {
           skeleton = player;
           this.names = names;
           this.slots = new Slot[names.length];
           for (int i=0, n=names.length; i<n; i++) {
        	   Slot sl = player.findSlot(names[i]);
        	   slots[i] = sl;
			}
		}
		
		void prepareCheck(){
			skeleton.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
			// Without this recompute, check would read bone rotation and scale left over from the
			// previous pose.
			skeleton.updateWorldTransform();
		}
		/** 返回第一个相交的名称，没有相交则返回 null */
		String check(Rectangle hiter, float skewWidth) {
	        for (int i=0, n=slots.length; i<n; i++) {
	        	Slot slot = slots[i];
				Bone bone = slot.getBone();
				Attachment att = slot.getAttachment();
		        float ra = bone.getWorldRotation();
		        float rsx = bone.getWorldScaleX();
		        float rsy = bone.getWorldScaleY();
				if (att instanceof RegionAttachment) {
					 RegionAttachment body = (RegionAttachment)slot.getAttachment();
				     v.set(body.getX(), body.getY());
				     // The attachment offset is in bone space; it is mapped by the bone, then moved by
				     // the skeleton position, giving the box centre in world space.
				     bone.localToWorld(v).add(skeleton.getX(), skeleton.getY());
					 // Size is attachment size times attachment scale times bone world scale. For
					 // example, width 40, scaleX 1 and world scaleX 0.5 give a box 20 wide.
					 box.width    = body.getWidth() * body.getScaleX() * rsx;
					 box.height   = body.getHeight() * body.getScaleY() * rsy;
				}
				else if (att instanceof SkinnedMeshAttachment) {
					SkinnedMeshAttachment body = (SkinnedMeshAttachment)att;
					// A skinned mesh has no offset here, so the bone's origin is used as the box
					// centre.
					bone.localToWorld(v.set(0, 0)).add(skeleton.getX(), skeleton.getY());
					box.width    = body.getWidth() * rsx;
					box.height   = body.getHeight() * rsy;
				}
				else {
					// Slots whose attachment is neither type, including an empty slot, are
					// skipped.
					continue;
				}
				// Shifts from centre to lower-left corner: a centre at (100, 50) with a 20 by 10
				// box gives x 90 and y 45.
				box.x = v.x - box.width/2;
				box.y = v.y - box.height/2;
			    // The bone's world rotation ra goes along with the box, so a rotated limb is
			    // tested at its drawn angle.
			    boolean intersect = com.misalix.common.Utils.isIntersect(hiter, 0.5f, 0.5f, skewWidth, box, 0.5f, 0.5f, ra);
			    if (intersect) {
					// The first match in slot order wins, even if later slots also intersect.
					return names[i];
				}
	        }
	        return null;
		}
    }
