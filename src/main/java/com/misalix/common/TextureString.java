package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TextureString {
    private int height = -1;
    private Map<Character, TextureRegion> map = new HashMap<Character, TextureRegion>();
    public float spaceWidth = 0f;

    public float getSpaceWidth() {
        return spaceWidth;
    }

    public boolean add(char ch, TextureRegion tex) {
        if(tex == null) {
            return false;
        }

        // The height only grows, taking the tallest glyph; it stays -1 until the first add.
        height = Math.max(height, tex.getRegionHeight());
        // update average space width.
        spaceWidth = (spaceWidth*map.size()+tex.getRegionWidth())/(map.size()+1);

        map.put(ch, tex);
        return true;
    }

    /**
     * Этот метод проверить.
     * Есть ли у нас текстуры,для каждого заданного символа,или нет.
     * @return - если для всех симоволов  есть  соотвтетсвующая текстура,то TRUE,иначе FALSE.
     */
    public boolean isValid(String str) {
        Set<Character> chars = map.keySet();

        for(int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // A space is always accepted because it is drawn as spaceWidth, not as a texture.
            if(' ' != c && !chars.contains(c)){
                return false;
            }
        }

        return true;
    }

    /**
     * Check if the char can be supported.
     */
    public boolean isValidChar(char c) {
        return ' ' == c || map.keySet().contains(c);
    }

    /**
     * Этот метод проверить.
     * Есть ли у нас текстуры,для каждого заданного символа,или нет.
     * @return - если для всех симоволов  есть  соотвтетсвующая текстура,то TRUE,иначе FALSE.
     */
    public boolean isValid(char[] chars) {
        Set<Character> chars2 = map.keySet();

        for(char c :chars) {
            if(' ' != c && !chars2.contains(c)){
                return false;
            }
        }

        return true;
    }


    /**
     * Получить полную длинну текста.
     * @param str - текст
     * @return - длинну , в пикселях.
     */
    public int getWidth(CharSequence str) {
        int w = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if(' ' == c) {
                // The float spaceWidth is truncated into int w on each add; for example 2.5 per
                // space gives 2.
                w += spaceWidth;
                continue;
            }
            TextureRegion tex = map.get(c);
            // Chars with no texture add no width, so call isValid first if missing glyphs must be
            // caught.
            if(tex != null)
                w += tex.getRegionWidth();
        }
        return w;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Get texture of a char, if not a valid char, will return null.
     *
     * @see #isValidChar(char)
     *
     * @param ch
     * @return may be null.
     */
    public TextureRegion getTex(char ch) {
        return map.get(ch);
    }

    public TextureString addDigits(TextureAtlas atlas, String prefix) {
        for(int i = 0; i <= 9; i++) {
            // add i-th number
            char digit = (char) ('0'+i);
            // Region names are the prefix followed by the digit, such as prefix + "7"; missing
            // digits are skipped silently.
            TextureAtlas.AtlasRegion region = atlas.findRegion(prefix + digit);
            if(region != null)
                this.add(digit, region);
        }
        return this;
    }

    public TextureString add(TextureAtlas atlas, String base, char... chars) {
        for(char c : chars) {
            TextureAtlas.AtlasRegion region = atlas.findRegion(base+c);
            if(region != null) {
                add(c, region);
            }
        }
        return this;
    }
}
