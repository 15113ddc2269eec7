/*
 * Holds one CSV row (columns A to G) describing a bullet: a resource key and an effect key, each
 * tagged Image or Spine, plus a width and height. Callers pass a key and its type to
 * buildComponent, which dispatches to buildImage for an atlas region or buildSkeleton for a Spine
 * skeleton. It returns null for a null key or a null type.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.components.Image;
import com.misalix.components.RenderComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;
import com.prileren.util.lcsv.Column;

public class BulletConfig {
    @Column(name = "A")
    String tag;
    @Column(name = "B")
    String resource_name;
    @Column(name = "C")
    String effect_name;
    @Column(name = "D")
    BulletType resource_type;
    @Column(name = "E")
    BulletType effect_type;
    @Column(name = "F")
    int width;
    @Column(name = "G")
    int height;

    public enum BulletType {Image, Spine}
    public String getTag() {
        return tag;
    }

    public BulletType getResource_type() {
        return resource_type;
    }

    public BulletType getEffect_type() {
        return effect_type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getResourceName() {
        return resource_name;
    }

    public String getEffectName() {
        return effect_name;
    }

    /**
     * The key has the form atlasName:regionName. For example, "bullets:fire" loads atlas bullets
     * through Utils.load_get and finds region fire. A key with no colon throws
     * ArrayIndexOutOfBoundsException at arr[1].
     */
    public Image buildImage(String key) {
        if(key == null) {
            return null;
        }
        String[] arr = key.split(":");
        TextureAtlas.AtlasRegion region = Utils.load_get(arr[0]).findRegion(arr[1]);
        Image image = new Image();
        image.setRegion(region);
        return image;
    }

    public SkeletonComponent buildSkeleton(String key) {
        if(key == null) {
            return null;
        }
        // Only the part before the first colon is used, as the SpineData key looked up in the CSV
        // tables.
        String[] arr = key.split(":");
        PlatformDC dc = PlatformDC.get();
        SpineData spine = dc.csv().getSpineData(arr[0]);
        SkeletonData skeletonData = dc.getSkeletonData(spine, false);
        SkeletonComponent skeletonComponent = Objects.skeletonDataToComponent(skeletonData);
        // The new component draws through the platform's polygon sprite batch.
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        return skeletonComponent;
    }

    public RenderComponent buildComponent(String key, BulletType type) {
        if(type == BulletType.Image) {
            return buildImage(key);
        } else if(type == BulletType.Spine) {
            return buildSkeleton(key);
        } else {
            return null;
        }
    }
}
