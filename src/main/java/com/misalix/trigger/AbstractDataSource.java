/*
 * Implements the throwing getString(key) and getInt(key) on top of the defaulting lookups that
 * subclasses provide. A null result becomes a NoSuchElementException, whether the key is absent or
 * holds null.
 */
package com.misalix.trigger;

import java.util.NoSuchElementException;

public abstract class AbstractDataSource implements DataSource {

    /**
     * 取一个字符串,取不到抛出异常
     */
    @Override
    public String getString(String key) {
        String s = getString(key, null);
        if (s == null) {    // put->null 和 get 不存在都会 null
            throw new NoSuchElementException("no string found with key=" + key);
        }
        return s;
    }

    /**
     * 取一个int,取不到抛出异常
     */
    @Override
    public int getInt(String key) {
        Integer i = getInt(key, null);
        if (i == null) {
            throw new NoSuchElementException("no int found with key=" + key);
        }
        return i;
    }
}
