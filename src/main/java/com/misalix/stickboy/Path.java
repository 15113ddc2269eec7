package com.misalix.stickboy;

import com.badlogic.gdx.math.Vector3;

/**
 * A pose along a path at time t: x and y, and the rotation in z.
 */
public interface Path {
    /**
     * out is filled and returned, so a caller may reuse one vector for every call.
     */
    Vector3 at(float t, Vector3 out);
}
