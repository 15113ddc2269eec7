/*
 * Helpers that bring an actor back: refill its health, reset its spine skeleton to the idle loop,
 * and add a shield buff. reviveHealth sets HP to max and, when a StickScreen exists, sends the
 * shared message with f = 1 on hub code 2, which SceneUI turns into a full HP bar. SkeletonPart
 * and HealthPart do the skeleton and health resets in enter.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;

public class Revive {
    public static Health reviveHealth(Health health) {
        health.setHP_unsafe(health.getMax());
        StickScreen sc = StickScreen.tryGet();
        if (sc != null) {
            MessageChannels.Message message = sc.getShareMessage();
            message.f = 1.0f;
            sc.getHub().sendMessage(message, 2);
        }
        return health;
    }

    public static Health reviveHealth(ComponentActor ca) {
        // The part tagged "hp" must be a Health; if it is missing, reviveHealth gets null and
        // throws.
        return reviveHealth((Health) ca.getPartComponentByTag("hp"));
    }

    public static SkeletonComponent resetSkeleton(ComponentActor owner) {
        SkeletonComponent sc = owner.getComponentByType(SkeletonComponent.class);
        // Needs a part tagged "spine-data" that is an ObjectPart holding SpineData, and a
        // SkeletonComponent on the owner.
        SpineData sd = ((ObjectPart<SpineData>) owner.getPartComponentByTag("spine-data")).attachment();
        sc.getAnimationState().setAnimation(0, sd.s("idle"), true);
        sc.getSkeleton().setToSetupPose();
        return sc;
    }

    public static Buf.Shield addShield(ComponentActor actor) {
        BufList bl = actor.getComponentByType(BufList.class);
        // The BufList is created and attached on demand, so an actor without one still receives
        // the shield.
        if (bl == null) {
            bl = new BufList();
            actor.addComponent(bl);
        }
        Buf.Shield shield = new Buf.Shield(3f);
        bl.addBuf(shield);
        return shield;
    }

    /**
     * Attach this to a ComponentActor as a part, to reset skeleton.
     */
    public static class SkeletonPart extends PartComponent {
        {
            setTag("reset-skeleton");
        }

        @Override
        public void enter() {
            super.enter();
            ComponentActor owner = getActor();
            ObjectPart<SpineData> sp = (ObjectPart<SpineData>) owner.getPartComponentByTag("spine-data");
            SkeletonComponent sc = owner.getComponentByType(SkeletonComponent.class);
            sc.getSkeleton().setToSetupPose();
            sc.getAnimationState().setAnimation(0, sp.attachment().s("idle"), true);
        }
    }

    public static class HealthPart extends PartComponent {
        {
            setTag("health-part");
        }

        @Override
        public void enter() {
            super.enter();
            ComponentActor owner = getActor();
            Health health = (Health) owner.getPartComponentByTag("hp");
            health.setHP_unsafe(health.getMax());
        }

    }
}
