// Stand-in for the Spine runtime (2.1 era): reads a skeleton file in the Spine 2.1 JSON layout, as
// the game's skeleton files are written. Read: bones, slots, skins of region attachments, events,
// and animations with bone rotate/translate/scale keys, slot attachment/color keys and event keys
// (curves are read as linear); an animation lasts until its last key.
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Animation.Timeline;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.esotericsoftware.spine.attachments.AttachmentLoader;
import com.esotericsoftware.spine.attachments.RegionAttachment;

public class SkeletonJson {
    final AttachmentLoader loader;

    public SkeletonJson(TextureAtlas atlas) {
        this(new AtlasAttachmentLoader(atlas));
    }

    public SkeletonJson(AttachmentLoader loader) {
        this.loader = loader;
    }

    public SkeletonData readSkeletonData(FileHandle file) {
        JsonValue root = new JsonReader().parse(file);
        SkeletonData d = new SkeletonData();
        for (JsonValue m = root.getChild("bones"); m != null; m = m.next) {
            String parent = m.getString("parent", null);
            // An unknown parent name leaves the bone as a root here; the Spine runtime throws when
            // it cannot find a parent bone.
            BoneData b = new BoneData(m.getString("name"), parent == null ? null : d.findBone(parent));
            b.x = m.getFloat("x", 0);
            b.y = m.getFloat("y", 0);
            b.rotation = m.getFloat("rotation", 0);
            b.scaleX = m.getFloat("scaleX", 1);
            b.scaleY = m.getFloat("scaleY", 1);
            b.inheritRotation = m.getBoolean("inheritRotation", true);
            d.bones.add(b);
        }
        for (JsonValue m = root.getChild("slots"); m != null; m = m.next) {
            SlotData s = new SlotData(m.getString("name"), d.findBone(m.getString("bone")));
            if (m.has("color")) s.color.set(Color.valueOf(m.getString("color")));
            s.attachmentName = m.getString("attachment", null);
            d.slots.add(s);
        }
        for (JsonValue m = root.getChild("skins"); m != null; m = m.next) {
            Skin skin = new Skin(m.name);
            for (JsonValue slot = m.child; slot != null; slot = slot.next) {
                int slotIndex = d.findSlotIndex(slot.name);
                for (JsonValue a = slot.child; a != null; a = a.next) {
                    String path = a.getString("name", a.name);
                    // Every skin entry is read as a region attachment whatever its type, where the
                    // runtime builds the attachment type that the entry names.
                    RegionAttachment r = loader.newRegionAttachment(a.name, path);
                    r.setPath(path);
                    r.set(a.getFloat("x", 0), a.getFloat("y", 0), a.getFloat("rotation", 0), a.getFloat("scaleX", 1),
                            a.getFloat("scaleY", 1), a.getFloat("width", 32), a.getFloat("height", 32));
                    skin.addAttachment(slotIndex, a.name, r);
                }
            }
            d.skins.add(skin);
            if (skin.name.equals("default")) d.defaultSkin = skin;
        }
        for (JsonValue m = root.getChild("events"); m != null; m = m.next) {
            d.events.add(new EventData(m.name));
        }
        for (JsonValue m = root.getChild("animations"); m != null; m = m.next)
            d.animations.add(readAnimation(m, d));
        return d;
    }

    Animation readAnimation(JsonValue map, SkeletonData d) {
        Animation animation = new Animation(map.name);
        for (JsonValue bone = map.getChild("bones"); bone != null; bone = bone.next) {
            for (JsonValue keys = bone.child; keys != null; keys = keys.next) {
                int type = keys.name.equals("rotate") ? Animation.ROTATE : keys.name.equals("translate")
                        ? Animation.TRANSLATE : keys.name.equals("scale") ? Animation.SCALE : -1;
                // Unknown bone timeline names are skipped here; the Spine runtime throws on them.
                if (type < 0) continue;
                add(animation, readKeys(new Timeline(type, d.findBoneIndex(bone.name), keys.size), keys));
            }
        }
        for (JsonValue slot = map.getChild("slots"); slot != null; slot = slot.next) {
            for (JsonValue keys = slot.child; keys != null; keys = keys.next) {
                // Any slot timeline not named attachment is read as color, where the Spine runtime
                // throws on an unknown name.
                int type = keys.name.equals("attachment") ? Animation.ATTACHMENT : Animation.COLOR;
                add(animation, readKeys(new Timeline(type, d.findSlotIndex(slot.name), keys.size), keys));
            }
        }
        for (JsonValue m = map.getChild("events"); m != null; m = m.next) {
            Event e = new Event(d.findEvent(m.getString("name")), m.getFloat("time", 0));
            animation.events.add(e);
            animation.duration = Math.max(animation.duration, e.time);
        }
        return animation;
    }

    Timeline readKeys(Timeline t, JsonValue keys) {
        int i = 0;
        for (JsonValue k = keys.child; k != null; k = k.next, i++) {
            float[] f = t.frames;
            int at = i * t.width;
            f[at] = k.getFloat("time", 0);
            if (t.type == Animation.ROTATE) {
                f[at + 1] = k.getFloat("angle", 0);
            } else if (t.type == Animation.ATTACHMENT) {
                t.names[i] = k.getString("name", null);
            } else if (t.type == Animation.COLOR) {
                Color c = Color.valueOf(k.getString("color"));
                f[at + 1] = c.r;
                f[at + 2] = c.g;
                f[at + 3] = c.b;
                f[at + 4] = c.a;
            } else {
                float none = t.type == Animation.SCALE ? 1 : 0;
                f[at + 1] = k.getFloat("x", none);
                f[at + 2] = k.getFloat("y", none);
            }
        }
        return t;
    }

    void add(Animation animation, Timeline t) {
        animation.timelines.add(t);
        animation.duration = Math.max(animation.duration, t.frames[t.frames.length - t.width]);
    }
}
