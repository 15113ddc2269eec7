/*
 * A Group that draws its children without pushing a transform matrix. Its rotation and scale
 * setters only log an error and leave the values unchanged, so children keep their own scale and
 * rotation.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;

/** can't setScale(), setRotaion();
 * sub actors have their own scale(may scaleX), rotation is nouseful by default
 */
public class LayerGroup extends Group {

    public LayerGroup() {
        // With transform off, scene2d offsets children by the group's position instead of applying
        // a matrix, so the group's rotation and scale would have no effect on them anyway.
        this.setTransform(false);
    }

    @Override
    public void setRotation(float degrees) {
        error();
    }

    @Override
    public void setScale(float scaleXY) {
        error();
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        error();
    }

    @Override
    public void setScaleX(float scaleX) {
        error();
    }

    @Override
    public void setScaleY(float scaleY) {
        error();
    }
    
    private void error() {
        Gdx.app.log("ERROR", "should not set rotation or scale in LayerGroup");
    }
}
