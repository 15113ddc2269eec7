package com.misalix.components;

/**
 * Points for Lines to join, by index.
 */
public interface PointSource {
    /**
     * Valid indices for xAt and yAt run from 0 to count minus 1.
     */
    int count();

    float xAt(int i);

    float yAt(int i);
}
