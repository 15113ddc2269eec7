/*
 * A behavior component holding the active Bufs of its actor. addBuf starts a buf and stores it,
 * update advances each one and ends and removes the expired ones, and end() ends all of them.
 * Static helpers run the ice freeze in two forms. One is a screen-wide Spine overlay on the UI
 * stage, found again by name. The other is a per-actor IcePart that sets the actor's time scale to
 * 0, shows an ice sprite, and restores the time scale after fading out.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.SkeletonActor;

import java.util.ArrayList;
import java.util.List;

public class BufList extends BaseBehavior {
    /**
     * Name given to the overlay so end_buf_ice can find it on the UI stage.
     */
    static final String TAG_ICE = "ice-actor";

    List<Buf> list = new ArrayList<Buf>();

    @Override
    public void update(float delta) {
        // Uses the global frame delta rather than the delta parameter.
        float dt = Gdx.graphics.getDeltaTime();
        int i = list.size();
        // Walking backwards lets remove(i) drop an entry without shifting entries not yet visited.
        while (--i >= 0) {
            Buf buf = list.get(i);
            if (buf.update(dt)) {
                // end runs before removal, while the buf can still reach this list and its actor.
                buf.end(this);
                list.remove(i);
            }
        }
    }

    public void addBuf(Buf buf) {
        // start runs before the buf is stored, so getBufByType inside start will not find the buf
        // itself.
        buf.start(this);
        list.add(buf);
    }

    /**
     * 需要在适当的地方调用
     * component中没有结束时调用
     */
    public void end() {
        // Ends the newest buf first, then clears the list.
        for (int i = list.size() - 1; i >= 0; --i) {
            list.get(i).end(this);
        }
        list.clear();
    }

    public <T> T getBufByType(Class<T> type) {
        for (Buf buf : list) {
            // The classes must match exactly: getBufByType(Defence.class) does not return a
            // Shield, even though Shield extends Defence.
            if (buf.getClass() == type)
                return (T) buf;
        }
        return null;
    }

    public static Actor start_buf_ice() {
        PlatformDC pdc = PlatformDC.get();
        SpineData spineData = pdc.csv().getSpineData("BufIce");
        Utils.load_get(spineData.spineAtlas());
        SkeletonData skeletonData = pdc.getSkeletonData(spineData, false);
        SkeletonActor ice = new SkeletonActor(skeletonData);
        ice.getSkeleton().setToSetupPose();
        //加到stage中
        ice.setPosition(400, 0);
        ice.getAnimationState().setAnimation(0, spineData.s("animation"), false);
        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            screen.getUi_stage().addActor(ice);
            ice.toBack();
        }
        // The name is set even when no screen exists and the actor is never added.
        ice.setName(TAG_ICE);
        return ice;
    }

    public static void end_buf_ice() {
        StickScreen screen = StickScreen.tryGet();
        if (screen == null)
            return;
        Actor ica = screen.getUi_stage().getRoot().findActor(TAG_ICE);
        //可能已结束
        if (ica == null)
            return;
        SkeletonActor ice = (SkeletonActor) ica;
        PlatformDC pdc = PlatformDC.get();
        SpineData spineData = pdc.csv().getSpineData("BufIce");
        AnimationState state = ice.getAnimationState();
        state.setAnimation(0, spineData.s("out"), false);
        AnimationState.TrackEntry trackEntry = state.getCurrent(0);
        // The fade lasts the out animation's length plus 0.05s, so the actor is removed only after
        // "out" has played; a 0.5s animation gives a 0.55s fade.
        float duration = trackEntry.getAnimation().getDuration();
        SequenceAction action = Actions.sequence(Actions.alpha(0, 0.05f + duration), Actions.removeActor());
        ice.addAction(action);
    }

    public static Actor start_buf_ice(ComponentActor ca) {
        // Freezes the actor; IcePart.exit sets the time scale back to 1 only after its fade-out.
        ca.setTimeScale(0);
        IcePart part = new IcePart();
        ca.addComponent(part);
        // Returns what enter assigned to part.ice; this is null if enter has not run or found no
        // actor.
        return part.ice;
    }

    public static void end_buf_ice(ComponentActor ca) {
        IcePart part = ca.getComponentByType(IcePart.class);
        if (part != null) {
            ca.removeComponent(part);
        }
    }

    public static class IcePart extends BaseBehavior {
        ScalableAnchorActor ice;

        @Override
        public void enter() {
            super.enter();

            ComponentActor ca = getActor();
            if (ca == null)
                return;

            TextureAtlas textureAtlas = Utils.load_get("bomb.atlas");
            ice = new ScalableAnchorActor(null);

            float bx = ca.getX();
            float by = ca.getY();

            CharacterData data = (CharacterData) ((ObjectPart) ca.getPartComponentByTag("char-data")).attachment();
            // The atlas region name comes from iceName, defaulting to "iceBlock"; offsets and
            // scale come from the same character data.
            ice.setTextureRegion(textureAtlas.findRegion(data.getString("iceName", "iceBlock")));
            float ice_s = data.getInt("iceScale", 100) / 100f;
            ice.setPosition(
                    bx + data.getInt("iceOffx", 0),
                    by + data.getInt("iceOffy", 0)
            );
            ice.setScale(ice_s);
            ice.setRotation(ca.getRotation());
            // Starts fully transparent, waits 0.6s, then fades to alpha 0.6 over 0.2s.
            ice.setColor(1, 1, 1, 0);
            ice.addAction(Actions.sequence(Actions.delay(0.6f), Actions.alpha(0.6f, 0.2f)));
            {
                Group stage = ca.getParent();
                if (stage instanceof PolyGroup) {
                    stage = stage.getParent();
                }

                //有可能已结束
                if (stage != null) {
                    stage.addActor(ice);
                }
            }

        }

        @Override
        public void update(float delta) {

        }

        @Override
        public void exit() {
            // Fades the ice out over 0.5s, then sets the time scale back to 1, then removes the
            // ice, so the actor stays frozen until the fade ends.
            ScalableAnchorActor ice = this.ice;
            final ComponentActor ca = getActor();
            if (ice != null) {
                ice.addAction(Actions.sequence(
                        Actions.alpha(0, 0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (ca != null) {
                                    ca.setTimeScale(1);
                                }
                            }
                        }

                        ),
                        Actions.removeActor()
                ));
            }
            super.exit();
        }
    }
}
