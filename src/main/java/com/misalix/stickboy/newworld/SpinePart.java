/*
 * Part that stores an actor's SpineData under the "spine-data" tag.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;

/**
 * Part that keeps an actor's SpineData under the "spine-data" tag.
 */
public class SpinePart extends PartComponent {
    SpineData spineData;

    public SpinePart(SpineData sd) {
        this.spineData = sd;
        setTag("spine-data");
    }

    /**
     * Returns null both when the actor has no "spine-data" part and when that part is another
     * class, such as an ObjectPart.
     */
    public static SpinePart getSpinePart(ComponentActor c) {
        PartComponent part = c.getPartComponentByTag("spine-data");
        if (part instanceof SpinePart)
            return (SpinePart)part;
        else
            return null;
    }

    public SpineData getSpineData() {
        return spineData;
    }
}
