/*
 * Builds a tutorial overlay: a tinted, touch-catching mask that covers the 800x480 stage and a
 * Spine-animated finger that points at spots to tap. The constructor loads the guide atlas and
 * finger skeleton once, and each guide step then calls prepare to reset the layer to just the
 * mask. After that it adds the finger through hintTapPoint, chains tapAction into actor sequences,
 * or switches loops with circle and holdFinger. Static helpers copy anchor actors and buttons so a
 * guide can show a copy of a real control above the mask.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.SpineData;

public class GuideLayer extends LayerGroup implements Disposable
{
    
    /**
     * Full-screen dimming plane; it stays touchable so that touches on the area it covers go to it
     * and not to the UI beneath.
     */
    ScalableAnchorActor mask;

    
    SpineData finger_spine_data;
    SkeletonData skeletonData;
    SkeletonComponent skeletonComponent;
    
    /**
     * Actor that hosts skeletonComponent; it is added to the layer only by hintTapPoint and
     * removed by clearFingure or a later prepare.
     */
    ComponentActor finger;

    public GuideLayer()
    {
        setup(Utils.<TextureAtlas>load_get("guide.atlas"));
    }

    void setup(TextureAtlas main_atlas)
    {
        // Takes a 1x1 texel of maskPlane at offset (1,1) and stretches it to 800x480, so the whole
        // plane is one flat colour tinted by Const.mask_color.
        mask = new ScalableAnchorActor(new TextureRegion(main_atlas.findRegion("maskPlane"), 1, 1, 1, 1));
        mask.setTouchable(Touchable.enabled);
        mask.setSize(800, 480);
        mask.setAnchor(0, 0);
        mask.setColor(Const.mask_color);

        // The csv spine entry supplies both the skeleton data and the animation names looked up
        // later through finger_spine_data.s.
        finger_spine_data = PlatformDC.get().csv().getSpineData("finger");
        skeletonData = PlatformDC.get().getSkeletonData(finger_spine_data, true);
        skeletonComponent = new SkeletonComponent();
        skeletonComponent.setup(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        finger = new ComponentActor();
        finger.addComponent(skeletonComponent);
        skeletonComponent.getSkeleton().setToSetupPose();
    }

    public ScalableAnchorActor getMask()
    {return mask;}

    public void prepare()
    {
        // Clearing drops every child, the finger included, so each guide step starts from only the
        // mask.
        clear();
        addActor(mask);
    }

    public void prepare(float alpha_duration)
    {
        prepare();
        // Fades in to whatever alpha the mask has now; calling this again before a fade ends makes
        // the partly faded value the new target.
        Color c = mask.getColor();
        float a = c.a;
        mask.setColor(c.r, c.g, c.b, 0);
        mask.addAction(Actions.alpha(a, alpha_duration));
    }

    public ComponentActor getFinger()
    {return finger;}

    public void circle()
    {
        skeletonComponent.getAnimationState().setAnimation(0, finger_spine_data.s("circle"), true);
        // Resets slot attachments and colours so that nothing from the previous animation stays
        // visible when the new loop starts.
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
    }

    public void holdFinger()
    {
        skeletonComponent.getAnimationState().setAnimation(0, finger_spine_data.s("hold"), true);
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
    }

    public void slideFinger(float duration, float delay,
                            float startX, float startY, float endX, float endY)
    {
    }

    public float hintTapPoint(float x, float y)
    {
        // The finger is placed with its own position at (x, y), so the tap point is wherever the
        // skeleton's origin lands.
        addActor(finger);
        finger.setPosition(x, y);
        String name = finger_spine_data.s("tap");
        skeletonComponent.getAnimationState().setAnimation(0, name, true);
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
        // Returns the length of one tap cycle in Spine time units (seconds), which lets callers
        // time their next step, even though the animation itself loops.
        return skeletonComponent.getSkeleton().getData().findAnimation(name).getDuration();
    }

    public Action tapAction(float delay)
    {
        // Starts a single, non-looping tap the moment the sequence reaches it, then holds the
        // sequence for delay seconds before any following action.
        return Actions.sequence(new Action()
        {
            @Override
            public boolean act(float delta)
            {
                skeletonComponent.getAnimationState().setAnimation(0, finger_spine_data.s("tap"), false);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                // Returning true ends this step within the same frame, so the delay begins at
                // once.
                return true;
            }
        }, Actions.delay(delay));
    }

    public void setSlideFinger()
    {
        // Clears every track, leaving the finger still in its setup pose for the caller to move by
        // other means.
        skeletonComponent.getSkeleton().setToSetupPose();
        skeletonComponent.getAnimationState().clearTracks();
    }

    public void clearFingure()
    {
        // Removal only happens when the finger is attached, so calling this twice, or before any
        // hint, does nothing.
        if(finger != null && finger.getParent() != null)
        {
            finger.remove();
            skeletonComponent.getSkeleton().setToSetupPose();
        }
    }

    @Override
    public void dispose()
    {
        finger = null;
        Utils.unload(finger_spine_data.spineAtlas());
    }


    public static ScalableAnchorActor cloneActor(ScalableAnchorActor a)
    {
        ScalableAnchorActor actor = new ScalableAnchorActor(a.getTextureRegion());
        copyActor(a, actor);
        return actor;
    }

    public static TexStringActor cloneActor(TexStringActor t)
    {
        TexStringActor actor = new TexStringActor(t.getMap(), t.getString());
        copyActor(t, actor);
        return actor;
    }

    public static MyBaseButton cloneButton(MyBaseButton b)
    {
        // Only MySimpleButton and MyScaleButton are copied; any other button type gives null, and
        // callers must check for that.
        MyBaseButton actor = null;
        if(b instanceof MySimpleButton)
            actor = new MySimpleButton(b.getTextureRegion());
        else if(b instanceof MyScaleButton)
        {
            MyScaleButton s = (MyScaleButton)b;
            MyScaleButton bb = new MyScaleButton(b.getTextureRegion());
            bb.setScaleFactor(s.getScaleFactor());
            actor = bb;
        }

        if(actor != null)
        {
            actor.setSoundID(b.getSoundID());
            copyActor(b, actor);
        }

        return actor;
    }

    /**
     * Copies transform state only; the texture, colour, touchability and actions are not carried
     * over.
     */
    static void copyActor(AnchorActor from, AnchorActor to)
    {
        to.setPosition(from.getX(), from.getY());
        to.setSize(from.getWidth(), from.getHeight());
        to.setAnchor(from.getAnchorX(), from.getAnchorY());
        to.setOrigin(from.getOriginX(), from.getOriginY());
        to.setPosition(from.getX(), from.getY());
        to.setScale(from.getScaleX(), from.getScaleY());
        to.setRotation(from.getRotation());
    }
}
