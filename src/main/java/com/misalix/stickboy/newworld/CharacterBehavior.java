/*
 * Behavior component that turns a CharacterData row into a ready actor. The constructor resolves
 * the row's SpineData from the CSV tables. init_character then attaches the data part, a skeleton
 * render component and a hit box to the behavior's actor, creating one through Objects.getCA when
 * none is set.
 */
package com.misalix.stickboy.newworld;

import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

public class CharacterBehavior extends BaseBehavior {
    private CharacterData characterData;
    private SpineData spineData;
    public CharacterBehavior(CharacterData data) {
        this.characterData = data;
        spineData = PlatformDC.get().csv().getSpineData(data.spineKey());
    }
    @Override
    public void update(float dt) {
    }
    /**
     * Assumes the actor's RENDER component is a SkeletonComponent; any other render type makes the
     * cast throw ClassCastException.
     */
    public static SkeletonComponent getSkeletonComponent(ComponentActor actor) {
        return (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
    }
    protected final ComponentActor init_character() {
        // If no actor is attached yet, one is fetched from Objects.getCA and this behavior is
        // added to it before the other components.
        ComponentActor actor = getActor();
        if (actor == null) {
            actor = Objects.getCA();
            actor.addComponent(this);
        }
        // char
        actor.addPart(new ObjectPart<>(characterData, CharacterData.TAG));
        // skeleton
        SkeletonComponent skeletonComponent = SpineCharacter.buildSkeleton(characterData);
        actor.addComponent(skeletonComponent);
        // hitBox
        HitBoxComponent hitBoxComponent = Objects.getComponent(HitBoxComponent.class);
        actor.addComponent(hitBoxComponent);
        return actor;
    }
    public Skeleton getSkeleton(ComponentActor actor) {
        return getSkeletonComponent(actor).getSkeleton();
    }

    public SpineData getSpineData() {
        return spineData;
    }

    public CharacterData getCharacterData() {
        return characterData;
    }
}
