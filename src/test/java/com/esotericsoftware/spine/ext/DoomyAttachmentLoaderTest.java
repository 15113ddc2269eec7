package com.esotericsoftware.spine.ext;

import static org.junit.Assert.assertSame;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import org.junit.Test;

public class DoomyAttachmentLoaderTest {
    @Test
    public void everyRegionAttachmentGetsTheOneRegion() {
        TextureRegion region = new TextureRegion();
        SkeletonData data = new SkeletonJson(new DoomyAttachmentLoader(region))
                .readSkeletonData(new FileHandle("src/test/resources/spine/stick.json"));
        Skeleton skeleton = new Skeleton(data);
        assertSame(region, ((RegionAttachment) skeleton.findSlot("body").getAttachment()).getRegion());
        assertSame(region, ((RegionAttachment) skeleton.findSlot("hand").getAttachment()).getRegion());
        // "sword" names another atlas region ("weapon/sword") and is shown only by "attack"
        AnimationState state = new AnimationState(new AnimationStateData(data));
        state.setAnimation(0, "attack", false);
        state.apply(skeleton);
        assertSame(region, ((RegionAttachment) skeleton.findSlot("hand").getAttachment()).getRegion());
    }
}
