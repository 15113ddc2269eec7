/*
 * Holds an atlas-backed TextureMapper, which finds regions by name in one atlas.
 */
package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * 图片来源的实现
 */
public class ImageSourceImpl {

    /** 按名字从图集中取 region, 图集中没有时返回 null */
    public static class AtlasMap implements TextureMapper {
        final TextureAtlas atlas;

        public AtlasMap(TextureAtlas atlas) {
            this.atlas = atlas;
        }

        @Override
        public TextureRegion mapR(String name) {
            // Searches the atlas by name on every call; a name the atlas lacks gives null.
            return atlas.findRegion(name);
        }
    }
}
