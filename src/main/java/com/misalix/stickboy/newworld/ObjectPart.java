/*
 * Part component that carries one object of any type under a tag; init re-targets an existing
 * instance for chaining, and attachment(T) swaps in a new object and returns the previous one.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.PartComponent;

public class ObjectPart<T> extends PartComponent {
    T obj;

    public ObjectPart init(T attachment, String tag) {
        this.obj = attachment;
        setTag(tag);
        return this;
    }

    public ObjectPart(T attachment, String tag) {
        this.obj = attachment;
        setTag(tag);
    }

    public T attachment() {
        return obj;
    }

    public T attachment(T a) {
        T old = obj;
        obj = a;
        return old;
    }
}
