// Stand-in for the Spine runtime (2.1 era): gives each region attachment its region from an atlas.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class AtlasAttachmentLoader implements AttachmentLoader {
    final TextureAtlas atlas;

    public AtlasAttachmentLoader(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    /** A region missing from the atlas leaves the attachment without a region (it is not drawn). */
    public RegionAttachment newRegionAttachment(String name, String path) {
        RegionAttachment attachment = new RegionAttachment(name);
        // The Spine runtime throws here when the atlas lacks the region.
        attachment.setRegion(atlas.findRegion(path));
        return attachment;
    }
}
