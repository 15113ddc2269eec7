package com.esotericsoftware.spine.ext;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * Gives every region attachment the one region it was made with, so skeleton data can be read
 * without the skeleton's own atlas (MainGame reads it this way off the GL thread).
 */
public class DoomyAttachmentLoader implements AttachmentLoader {
    final TextureRegion region;

    public DoomyAttachmentLoader(TextureRegion region) {
        this.region = region;
    }

    public RegionAttachment newRegionAttachment(String name, String path) {
        RegionAttachment attachment = new RegionAttachment(name);
        // The name and path are ignored, and every attachment shares this one region object.
        attachment.setRegion(region);
        return attachment;
    }
}
