// Stand-in for the Spine runtime (2.1 era): a named set of attachments, keyed by slot index and name.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.attachments.Attachment;

public class Skin {
    final String name;
    final ObjectMap<String, Attachment> attachments = new ObjectMap<String, Attachment>();

    Skin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    void addAttachment(int slotIndex, String name, Attachment attachment) {
        // Spine throws on a null attachment; this stores it.
        attachments.put(slotIndex + ":" + name, attachment);
    }

    public ObjectMap.Values<Attachment> getAttachments() {
        return attachments.values();
    }

    public Attachment getAttachment(int slotIndex, String name) {
        return attachments.get(slotIndex + ":" + name);
    }
}
