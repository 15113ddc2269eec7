package com.misalix.rube;

/**
 * 挂在 body 上的一张图片: 纹理名, 不透明度, body 本地坐标系的角点
 */
public interface ImageInterface {
    /** 去掉路径和扩展名的文件名, 即纹理名 */
    String getFilename();

    /** alpha 0~1 */
    float getOpacity();

    int getBodyIndex();

    /**
     * Corner x values in body-local coordinates, paired by index with getCornerY.
     */
    float[] getCornerX();

    float[] getCornerY();

    boolean getFlipX();
}
