/*
 * Builds behavior-tree nodes that make a computer-controlled StickHuman fight the group's player
 * by pushing its Box2D bodies. make1 lists three phases in a SequenceRepeat. First moveClose
 * pushes the owner toward the player until it is near. Then a random choice between swinging a leg
 * chain or a hand chain runs next to a 2-to-3 RandomDelay. Last comes an idle delay. Each node
 * reads the player through the FooGroup on every tick, so it follows a moving target. Pushes are
 * scaled by body mass, so heavier parts get proportionally stronger pushes.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.RandomSelector;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;

public class AIFactory {

    /**
     * Holds the group, the controlled human and the player. The player is read from the group once
     * at construction, so this field does not follow a later change of player.
     */
    static class BaseBehavior implements BehaviorComponent {

        FooGroup group;
        StickHuman self;
        StickPlayer player;

        BaseBehavior(FooGroup group, StickHuman self) {
            this.group = group;
            this.self = self;
            player = group.getPlayer();
        }

        @Override
        public ReturnCode behave(float deltaTime) {
            return null;
        }
    }

    /**
     * On each tick this applies the same force to the hit body and to the head. It reports Success
     * once the squared distance is at most 6 (about 2.45 units) and Running otherwise.
     */
    static BehaviorComponent moveClose(final FooGroup g, final StickHuman owner) {
        final float G_Y = g.world.getGravity().y;
        final Body head = owner.getBody("head");
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float deltaTime) {
                Body ownerBody = owner.hitBody;
                Vector2 target = g.getPlayer().hitBody.getPosition();
                Vector2 op = ownerBody.getPosition();
                float dx = target.x - op.x;
                // Aims 0.3 units above the player's hit body. Example: player at (5,1) and owner
                // at (2,1) give dx=3 and dy=0.3, so the squared distance is 9.09, which is above
                // 6, and the result is Running.
                float dy = target.y - op.y + 0.3f;
                boolean close = (dx * dx + dy * dy) <= 6f;

                // push towards the player, countering part of the gravity
                float factor = 2f * owner.getMass();
                // Horizontal push uses dx capped at 12 on the upper side, so a far target does not
                // make an unbounded rightward force. With dx=3 and mass 2 the force is 12.
                float impulseX = factor * MathUtils.clamp(dx, -1.0947133E09F, 12f);
                // Subtracting a third of the gravity's y adds an upward term when gravity points
                // down. With gravity y -9.8, dy 0.3 and mass 2 this gives 4*(0.3+3.27), about
                // 14.3.
                float impulseY = factor * (dy - G_Y / 3);
                ownerBody.applyForceToCenter(impulseX, impulseY, true);
                // The head gets the same force, so the upper body is pulled along with the hit
                // body.
                head.applyForceToCenter(impulseX, impulseY, true);

                ReturnCode ret = close ? ReturnCode.Success : ReturnCode.Running;
                return ret;
            }
        };
    }

    /**
     * Pause node whose length is drawn between min and max; make1 passes 1 and 3.
     */
    static BehaviorComponent idle(float min, float max) {
        return new RandomDelay(min, max);
    }

    /**
     * Builds the leg swing. The rotate node always reports Running and is paired with a 2-to-3
     * RandomDelay in a ParallelSelector1.
     */
    static BehaviorComponent rotateLeg(final FooGroup g, final StickHuman owner) {
        final float G_Y = g.world.getGravity().y;
        BehaviorComponent rotate = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float deltaTime) {
                // the player is the target
                Vector2 target = g.getPlayer().getCenterBody().getPosition();
                // 1.first apply an angular impulse to the right or left depending on where the target is
                Body body0 = owner.getCenterBody();
                Vector2 ownPos = body0.getPosition();
                // One sign sets both the spin of the center body and the swing speed. It is
                // positive when the player is to the right.
                float delta = ownPos.x < target.x ? 700 : -700;
                body0.applyAngularImpulse(delta, true);
                // 2.then rotate the legs around their first body
                Array<Body> legs;
                // When the player is more than 2 units to the right the left leg chain is used,
                // and more than 2 units to the left the right chain. Inside that band the side is
                // chosen at random.
                if (ownPos.x + 2 < target.x) {
                    legs = owner.getLegsL();
                } else if (ownPos.x - 2 > target.x) {
                    legs = owner.getLegsR();
                } else { // choose randomly
                    boolean left = MathUtils.randomBoolean();
                    legs = left ? owner.getLegsL() : owner.getLegsR();
                }
                // The first body of the chain acts as the pivot. The loop starts at index 1, so
                // the pivot gets no impulse.
                Vector2 tmp = legs.first().getPosition();
                for (int i = 1; i < legs.size; i++) {
                    Body b = legs.get(i);
                    Vector2 pos = b.getPosition();
                    pos.sub(tmp); // from pivot
                    float len = pos.len();
                    Utils.cross(1f, pos);
                    // The target velocity gets length len*delta. A body 0.5 from the pivot with
                    // delta 700 aims for speed 350, so the speed grows with distance from the
                    // pivot, as in a rigid swing.
                    pos.nor().scl(len * delta);
                    float dx = pos.x, dy = pos.y;
                    Vector2 vel = b.getLinearVelocity();
                    float factor = 4f * b.getMass();
                    // The impulse is the gap between target and current velocity times 4×mass. A
                    // body already moving at the target velocity gets none.
                    dx = (dx - vel.x) * factor;
                    dy = (dy - vel.y) * factor;
                    Vector2 wc = b.getWorldCenter();
                    b.applyLinearImpulse(dx, dy, wc.x, wc.y, true);
                }

                ReturnCode ret = ReturnCode.Running;
                return ret;
            }
        };
        return new ParallelSelector1(new RandomDelay(2, 3), rotate);
    }

    /**
     * Works like rotateLeg but on a hand chain, with 30 instead of 700 for both the spin impulse
     * and the swing speed factor, so the arm swings are much gentler.
     */
    static BehaviorComponent rotateArm(final FooGroup g, final StickHuman owner) {
        final float G_Y = g.world.getGravity().y;
        BehaviorComponent rotate = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float deltaTime) {
                // the player is the target
                Vector2 target = g.getPlayer().getCenterBody().getPosition();
                // 1.first apply an angular impulse to the right or left depending on where the target is
                Body body0 = owner.getCenterBody();
                Vector2 ownPos = body0.getPosition();
                float delta = ownPos.x < target.x ? 30 : -30;
                body0.applyAngularImpulse(delta, true);
                // 2.then rotate the hands around their first body
                Array<Body> legs;
                // The same 2-unit band as in rotateLeg picks the hand chain.
                if (ownPos.x + 2 < target.x) {
                    legs = owner.getHandsL();
                } else if (ownPos.x - 2 > target.x) {
                    legs = owner.getHandsR();
                } else { // choose randomly
                    boolean left = MathUtils.randomBoolean();
                    legs = left ? owner.getHandsL() : owner.getHandsR();
                }
                Vector2 tmp = legs.first().getPosition();
                for (int i = 1; i < legs.size; i++) {
                    Body b = legs.get(i);
                    Vector2 pos = b.getPosition();
                    pos.sub(tmp); // from pivot
                    float len = pos.len();
                    Utils.cross(1f, pos);
                    pos.nor().scl(len * delta);
                    float dx = pos.x, dy = pos.y;
                    Vector2 vel = b.getLinearVelocity();
                    float factor = 4f * b.getMass();
                    dx = (dx - vel.x) * factor;
                    dy = (dy - vel.y) * factor;
                    Vector2 wc = b.getWorldCenter();
                    b.applyLinearImpulse(dx, dy, wc.x, wc.y, true);
                }

                ReturnCode ret = ReturnCode.Running;
                return ret;
            }
        };
        return new ParallelSelector1(new RandomDelay(2, 3), rotate);
    }

    public static BehaviorComponent make1(FooGroup group, StickHuman self) {
        BehaviorComponent moveClose = moveClose(group, self);
        BehaviorComponent rotateLeg = rotateLeg(group, self);
        BehaviorComponent rotateArm = rotateArm(group, self);
        // Each time it runs, this picks between the leg swing and the arm swing.
        BehaviorComponent rk = new RandomSelector(rotateLeg, rotateArm);

        BehaviorComponent idle = idle(1, 3);
        // Children are listed in the order approach, attack, pause.
        return new SequenceRepeat(
                moveClose,
                rk,
                idle
        );
    }
}
