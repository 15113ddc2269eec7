/*
 * Defines the tags attached to Box2D bodies for traps and weapons. type() returns 4 or 5 to tell
 * the two kinds apart. A held weapon hangs on a joint whose body A is the holding body and whose
 * user data is the holding StickHuman. breakJoint frees the weapon, throws it away from the
 * holder's center body and stores that holder as lastOwner until removeLastOwner clears it.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

public class Attachment {

    static class TrapAttachment implements BodyAttachment {

        int power;

        public TrapAttachment(int power) {
            this.power = power;
        }

        public int getPower() {
            return power;
        }

        @Override
        public short type() {
            return 4;
        }
    }

    static class WeaponAttachment implements BodyAttachment {

        /**
         * The weapon's own body, set once. joint is null while nobody holds the weapon.
         */
        final Body self;
        Joint joint;
        String name;
        int power;
        StickHuman lastOwner = null;

        WeaponAttachment(Body self) {
            this.self = self;
        }

        /**
         * The holding body is body A of the joint, or null when the weapon is not held.
         */
        public Body getOwner() {
            return joint != null ? joint.getBodyA() : null;
        }

        public Body getSelfBody() {
            return self;
        }

        public StickHuman getHuman() {
            return joint == null ? null : (StickHuman) joint.getUserData();
        }

        WeaponAttachment setPower(int power) {
            this.power = power;
            return this;
        }

        public int getPower() {
            return power;
        }

        public StickHuman getLastOwner() {
            return lastOwner;
        }

        public void removeLastOwner() {
            lastOwner = null;
        }

        /**
         * Does nothing when the weapon is not held. In every case it returns this.
         */
        public WeaponAttachment breakJoint() {
            if (joint != null) {
                Body player = joint.getBodyA();
                World world = player.getWorld();
                // 1.restore collision filter
                Array<Fixture> fixs = getSelfBody().getFixtureList();
                for (Fixture f : fixs) {
                    Filter filter = f.getFilterData();
                    // A groupIndex of 0 hands collision back to the category and mask bits, ending
                    // any group-based rule set while the weapon was held.
                    filter.groupIndex = 0; // normal collision filtering rule
                    f.setFilterData(filter);
                }
                // 2.apply impulse away from the owner and destroy joint
                StickHuman sm = ((StickHuman.StickAttachment) player.getUserData()).getStickman();
                Body prev = sm.getBody("body0");
                sm.getBodyName(player);
                Body self = getSelfBody();
                Vector2 predictTargetPoint = prev.getPosition(); // center body
                Vector2 pos = self.getPosition();
                // Points from the holder's center to the weapon, with length equal to the weapon's
                // rotational inertia. Example: center at (0,0), weapon at (3,4) and inertia 2 give
                // an impulse of (1.2, 1.6).
                Vector2 dir = pos.sub(predictTargetPoint).nor().scl(self.getInertia());
                self.applyLinearImpulse(dir.x, dir.y, self.getWorldCenter().x, self.getWorldCenter().y, true);
                // The joint is destroyed only after its bodies have been read. The field is then
                // nulled so that getOwner and getHuman report no holder.
                world.destroyJoint(joint);
                joint = null;
                lastOwner = sm;
            }
            return this;
        }

        @Override
        public short type() {
            return 5;
        }
    }
}
