/*
 * A list cut down to size() and get(index), with no methods that change it.
 */
package com.misalix.stickboy.newworld;

public interface SimpleList<T> {
    int size();

    T get(int index);
}
