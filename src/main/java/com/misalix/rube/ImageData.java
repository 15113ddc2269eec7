/*
 * Describes one image placed on a body: the texture file, the owning body's index, corners in that
 * body's local space, opacity and horizontal flip. ImageDrawer and Drawer read it to place and
 * texture a quad.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

public class ImageData implements ImageInterface, Drawer.ImageVertex {
    String name;
    /** "path/name.png" */
    String file;
    /**
     * 1. 去掉路径
     * 2. 去掉扩展名
     * 3. 项目里代表纹理
     */
    String filename;

    int bodyIndex;
    float centerX, centerY, scale, angle;
    /** alpha 0~1 */
    float opacity;
    // body本地坐标系
    float[] cornerX, cornerY;
    boolean flipX;

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * Writes into the caller's vector and returns it, so no new Vector2 is made.
     */
    public Vector2 getCenter(Vector2 out) {
        return out.set(centerX, centerY);
    }

    public float getScale() {
        return scale;
    }

    @Override
    public float getOpacity() {
        return opacity;
    }

    public float getAngle() {
        return angle;
    }

    @Override
    public float[] getCornerX() {
        return cornerX;
    }

    @Override
    public float[] getCornerY() {
        return cornerY;
    }

    @Override
    public int getBodyIndex() {
        return bodyIndex;
    }

    @Override
    public boolean getFlipX() {
        return flipX;
    }

    @Override
    public String name() {
        return getFilename();
    }

    /**
     * Must run after file is set, because getFilename and name() return this cached value, which
     * stays null until then.
     */
    void cacheFileName() {
        filename = getFileName(file);
    }

    /** 去掉路径和扩展名 */
    public static String getFileName(String file) {
        if (file == null) {
            return null;
        }
        // Keeps the text after the last slash and before the last dot: "path/name.png" has slash 4
        // and dot 9, so substring(5, 9) is "name"; with no slash it starts at 0, with no dot it
        // runs to the end.
        int c1 = file.lastIndexOf('/');
        int c2 = file.lastIndexOf('.');
        c1 = (c1 < 0 ? 0 : c1 + 1);
        c2 = (c2 < 0 ? file.length() : c2);
        return file.substring(c1, c2);
    }

    public static void main(String[] args) {
        // Checks that each value 0 to 255 survives dividing by 255 and scaling back with rounding,
        // printing any that do not.
        for (int i = 0; i < 256; i++) {
            int a = i;
            int b = Math.round((a / 255f) * 255);

            if (a != b) {
                System.out.println("not equal when i=" + i);
            }
        }

    }
}
