// Stand-in for the Spine runtime (2.1 era): base of what a slot shows.
package com.esotericsoftware.spine.attachments;

public abstract class Attachment {
    final String name;

    /**
     * Spine throws on a null name; this keeps it.
     */
    public Attachment(String name) {
        this.name = name;
    }
}
