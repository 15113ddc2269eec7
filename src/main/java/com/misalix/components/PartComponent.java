package com.misalix.components;

/**
 * Data attached to an actor under a tag; an actor holds one part per tag. The tag survives reset,
 * so pooled parts keep the tag they were made with.
 */
public class PartComponent extends Component {
    String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public Subsystem subsystem() {
        // PART slot: an actor keeps any number of these, one per tag.
        return Subsystem.PART;
    }
}
