/*
 * Draws many body-attached images from three arrays: images in draw order, a texture region per
 * image, and bodies indexed by each image's body index. setup or addDrawable fills them,
 * updateSkin swaps all regions through a TextureMapper, and draw renders each image in order as a
 * quad at its body's position and angle, with alpha combined from the caller and the image's
 * opacity.
 */
package com.misalix.rube;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

public class ImageDrawer {
    /**
     * Shared by all instances; draw(batch, alpha) overwrites its alpha on each call and the
     * per-image draw packs this object's value into the vertices.
     */
    private static final Color color = new Color(Color.WHITE);
    // 顶点数据 [x,y,color,u,v]
    private static final float[] vertex = new float[20];

    final Array<Body> bodies = new Array<Body>();
    /**
     * drawOrder and regions must keep the same length and order, since draw reads both with one
     * index.
     */
    final Array<ImageData> drawOrder = new Array<ImageData>();
    final Array<TextureRegion> regions = new Array<TextureRegion>();
    float phy2pix = 1; // pixel/m

    /**
     * Copies the given arrays rather than keeping them; regions are filled only when mapper is
     * non-null, one per image looked up by file name, and a null result stays in place so draw
     * skips that image.
     */
    public ImageDrawer setup(Array<ImageData> images, Array<Body> bodies, TextureMapper mapper) {
        this.drawOrder.clear();
        this.drawOrder.addAll(images);
        this.bodies.clear();
        this.bodies.addAll(bodies);
        regions.clear();
        if (mapper != null) {
            for (int i = 0; i < images.size; i++) {
                ImageData image = images.get(i);
                regions.add(mapper.mapR(image.getFilename()));
            }
        }
        return this;
    }

    /**
     * Rebuilds every region from the current images in the same order, leaving bodies untouched;
     * mapper must not be null.
     */
    public ImageDrawer updateSkin(TextureMapper mapper) {
        regions.clear();
        for (int i = 0; i < drawOrder.size; i++) {
            ImageData image = drawOrder.get(i);
            regions.add(mapper.mapR(image.getFilename()));
        }
        return this;
    }

    public void clear() {
        drawOrder.clear();
        bodies.clear();
        regions.clear();
    }

    public ImageDrawer setPhy2Pix(float pix) {
        this.phy2pix = pix;
        return this;
    }

    public void draw(SpriteBatch batch, float alpha) {
        ImageDrawer.color.a = alpha;
        draw(batch, ImageDrawer.color);
    }

    private void draw(SpriteBatch batch, Color color) {
        // The base alpha is reset before each image so every image starts from the caller's value,
        // not one scaled by an earlier opacity.
        float color_a = color.a;
        for (int i = 0; i < drawOrder.size; i++) {
            color.a = color_a;
            draw(batch, color, i);
        }
    }

    private void draw(SpriteBatch batch, float alpha, float angle) {
        ImageDrawer.color.a = alpha;
        draw(batch, ImageDrawer.color, angle);
    }

    private void draw(SpriteBatch batch, Color color, float angle) {
        for (int i = 0; i < drawOrder.size; i++) {
            draw(batch, color, i, angle);
        }
    }

    void draw(SpriteBatch batch, Color color, int index) {
        ImageInterface image = drawOrder.get(index);
        TextureRegion region = regions.get(index);
        if (region == null) {
            return;
        }
        float old_a = color.a;
        color.a = old_a * image.getOpacity(); // 临时乘上图片不透明度, 结束后恢复
        // The body is looked up by the image's body index, not its draw position, so several
        // images can share one body.
        Body body = bodies.get(image.getBodyIndex());

        Vector2 position = body.getPosition();
        float T_x = position.x;
        float T_y = position.y;
        float RO = body.getAngle();

        float[] corners_x = image.getCornerX();
        float[] corners_y = image.getCornerY();
        int size = corners_x.length;

        // Same corner transform as Drawer.draw: rotate the offsets by the body angle, add the body
        // position, scale by phy2pix.
        if (RO == 0) {
            for (int i = 0; i < size; i++) {
                ImageDrawer.vertex[i * 5 + 0] = (corners_x[i] + T_x) * phy2pix;
                ImageDrawer.vertex[i * 5 + 1] = (corners_y[i] + T_y) * phy2pix;
            }
        } else {
            float cos = (float) Math.cos(RO);
            float sin = (float) Math.sin(RO);

            for (int i = 0; i < size; i++) {
                float x = corners_x[i];
                float y = corners_y[i];
                float To2_x = x * cos - y * sin;
                float To2_y = x * sin + y * cos;

                ImageDrawer.vertex[i * 5 + 0] = (T_x + To2_x) * phy2pix;
                ImageDrawer.vertex[i * 5 + 1] = (T_y + To2_y) * phy2pix;
            }
        }
        boolean flipX = image.getFlipX();
        float flip_u = region.getU();
        float flip_u2 = region.getU2();
        if (flipX) {
            ImageDrawer.vertex[3] = flip_u2;
            ImageDrawer.vertex[8] = flip_u;
            ImageDrawer.vertex[13] = flip_u;
            ImageDrawer.vertex[18] = flip_u2;
        } else {
            ImageDrawer.vertex[3] = flip_u;
            ImageDrawer.vertex[8] = flip_u2;
            ImageDrawer.vertex[13] = flip_u2;
            ImageDrawer.vertex[18] = flip_u;
        }

        ImageDrawer.vertex[4] = ImageDrawer.vertex[9] = region.getV2();
        ImageDrawer.vertex[14] = ImageDrawer.vertex[19] = region.getV();

        // Packs the shared static color, which is the object draw(batch, alpha) passes in, so it
        // already carries the opacity-scaled alpha; alpha 0.8 with opacity 0.5 gives 0.4.
        final float col = ImageDrawer.color.toFloatBits();
        for (int i = 0; i < size; i++) {
            ImageDrawer.vertex[i * 5 + 2] = col;
        }
        // Sends five floats per corner; the UV slots written above fit four corners.
        batch.draw(region.getTexture(), ImageDrawer.vertex, 0, size * 5);
        // Restoring alpha keeps the opacity multiplication from compounding across images.
        color.a = old_a;
    }

    /**
     * Like the indexed draw above, but uses the given angle in degrees in place of the body's,
     * converted to radians; 90 becomes about 1.5708, while 0 takes the unrotated path.
     */
    void draw(SpriteBatch batch, Color color, int index, float angle) {
        ImageInterface image = drawOrder.get(index);
        TextureRegion region = regions.get(index);
        if (region == null) {
            return;
        }
        float old_a = color.a;
        color.a = old_a * image.getOpacity(); // 临时乘上图片不透明度, 结束后恢复
        Body body = bodies.get(image.getBodyIndex());

        Vector2 position = body.getPosition();
        float T_x = position.x;
        float T_y = position.y;
        float RO = (float) (angle * Math.PI / 180);

        float[] corners_x = image.getCornerX();
        float[] corners_y = image.getCornerY();
        int size = corners_x.length;

        if (RO == 0) {
            for (int i = 0; i < size; i++) {
                ImageDrawer.vertex[i * 5 + 0] = (corners_x[i] + T_x) * phy2pix;
                ImageDrawer.vertex[i * 5 + 1] = (corners_y[i] + T_y) * phy2pix;
            }
        } else {
            float cos = (float) Math.cos(RO);
            float sin = (float) Math.sin(RO);

            for (int i = 0; i < size; i++) {
                float x = corners_x[i];
                float y = corners_y[i];
                float To2_x = x * cos - y * sin;
                float To2_y = x * sin + y * cos;

                ImageDrawer.vertex[i * 5 + 0] = (T_x + To2_x) * phy2pix;
                ImageDrawer.vertex[i * 5 + 1] = (T_y + To2_y) * phy2pix;
            }
        }
        boolean flipX = image.getFlipX();
        float flip_u = region.getU();
        float flip_u2 = region.getU2();
        if (flipX) {
            ImageDrawer.vertex[3] = flip_u2;
            ImageDrawer.vertex[8] = flip_u;
            ImageDrawer.vertex[13] = flip_u;
            ImageDrawer.vertex[18] = flip_u2;
        } else {
            ImageDrawer.vertex[3] = flip_u;
            ImageDrawer.vertex[8] = flip_u2;
            ImageDrawer.vertex[13] = flip_u2;
            ImageDrawer.vertex[18] = flip_u;
        }

        ImageDrawer.vertex[4] = ImageDrawer.vertex[9] = region.getV2();
        ImageDrawer.vertex[14] = ImageDrawer.vertex[19] = region.getV();

        final float col = ImageDrawer.color.toFloatBits();
        for (int i = 0; i < size; i++) {
            ImageDrawer.vertex[i * 5 + 2] = col;
        }
        batch.draw(region.getTexture(), ImageDrawer.vertex, 0, size * 5);
        color.a = old_a;
    }

    /**
     * Appends the image and its region together to keep their indices matched; the body goes to
     * the image's body index, where draw looks it up.
     */
    public void addDrawable(Body body, ImageData image, TextureRegion region) {
        // Grows bodies so the image's body index is valid; size 1 and index 3 give size 4, with
        // slots 1 and 2 null until filled.
        if (bodies.size <= image.getBodyIndex()) {
            bodies.setSize(image.getBodyIndex() + 1);
        }
        bodies.set(image.getBodyIndex(), body);
        drawOrder.add(image);
        regions.add(region);
    }
}
