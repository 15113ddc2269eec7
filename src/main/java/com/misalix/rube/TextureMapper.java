package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * 纹理名 -> TextureRegion, 没有时返回 null
 */
public interface TextureMapper {
    /**
     * name is the texture name without path or extension; gives null for an unknown name.
     */
    TextureRegion mapR(String name);
}
