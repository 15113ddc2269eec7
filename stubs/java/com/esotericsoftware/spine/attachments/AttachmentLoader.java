// Stand-in for the Spine runtime (2.1 era): makes the attachments SkeletonJson reads.
package com.esotericsoftware.spine.attachments;

/**
 * Spine's loader also makes mesh, skinned mesh and bounding box attachments.
 */
public interface AttachmentLoader {
    /** @param path the atlas region name (the attachment's "name" key, else its name) */
    RegionAttachment newRegionAttachment(String name, String path);
}
