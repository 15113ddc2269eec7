/*
 * Factory methods that turn character or spine records into components: the skeleton builders look
 * up SpineData in the platform CSV table by key, fetch its SkeletonData from the platform, convert
 * it and attach the shared polygon sprite batch, while buildHitBox copies the character's hit
 * rectangle.
 */
package com.misalix.stickboy.newworld;

import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

/**
 * Builds skeleton and hit box components for spine characters.
 */
public class SpineCharacter {
    public static SkeletonComponent buildSkeleton(CharacterData data) {
        SkeletonData d1 = getSkeletonDataBySpineData(PlatformDC.get().csv().getSpineData(data.spineKey()));
        SkeletonComponent c = Objects.skeletonDataToComponent(d1);
        c.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        return c;
    }

    public static SkeletonData getSkeletonDataBySpineData(SpineData data) {
        return PlatformDC.get().getSkeletonData(data, false);
    }

    public static SkeletonComponent buildSpineSkeleton(SpineData sd) {
        SkeletonData d1 = PlatformDC.get().getSkeletonData(
                PlatformDC.get().csv().getSpineData(sd.key()), false);
        SkeletonComponent c = Objects.skeletonDataToComponent(d1);
        c.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        return c;
    }

    public static HitBoxComponent buildHitBox(CharacterData data) {
        HitBoxComponent hb = new HitBoxComponent();
        hb.set(data.hit_x, data.hit_y, data.hit_width, data.hit_height);
        return hb;
    }
}
