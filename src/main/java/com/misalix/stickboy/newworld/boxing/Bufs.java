/*
 * Buff behaviour for the boxing mode: a percentage heal, plus two proxies that let the generic
 * stimulant and shield buffs run their own start logic and then attach a visual effect. Each one
 * takes the owner from the BufList and casts it to StickHuman. It places the effect at a body
 * position in physics units, converts that to pixels with the current FooScreen's phy2pix, and
 * adds per-character offsets read from world properties. The effect follows the body each frame
 * through an overridden act or an attached Action. The proxies keep the effect in a field so that
 * end can remove what start created.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.rube.Properties;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.SkeletonActor;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.SpineCharacter;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

public class Bufs
{
    /**
     * Heals the owner by a percentage of its maximum health when started, then plays a heal
     * animation that tracks the owner's hit body.
     */
    public static class BufHP extends Buf
    {

        public BufHP(int startAt)
        {
            super(0, startAt);
        }

        @Override
        public void start(BufList list)
        {
            super.start(list);
            // A null owner skips both healing and the effect; an owner that is not a StickHuman
            // makes this cast throw.
            final StickHuman human = (StickHuman) list.getActor();
            if(human != null)
            {
                // Only a part tagged "hp" that is a Health gets healed; without one, no effect is
                // shown either.
                Health health= (Health) human.getPartComponentByTag("hp");
                if(health!=null)
                {
                    int max = health.getMax();
                    int p = getValueAt(0);
                    // Multiplying before dividing keeps small percentages from truncating to zero,
                    // e.g. max 250 and p 20 give 5000/100 = 50 HP.
                    int addHp = max*p/100;
                    int hp = health.getHp();
                    health.addHP(addHp);

                    addEffect(human);
                }
            }
        }

        /**
         * Stored on the buff so that the follow Action below uses the same offsets and scale
         * factor as the initial placement.
         */
        float offx, offy, phy2pix;

        void addEffect(final StickHuman human)
        {
            WorldData worldData =human.worldData;
            Properties p = worldData.getProperties();
            offx = Properties.getInt(p, "hpOffx", 0);
            float scale = Properties.getInt(p, "hpScale", 100)/100.0f;
            // The configured hpOffy is lowered by a further 10 pixels; hpScale is a percentage, so
            // 100 becomes 1.0 and then 0.6 after the next line.
            offy = Properties.getInt(p, "hpOffy", 0)-10;
            scale *= 0.6f;
            // Assumes the active screen is a FooScreen; any other screen type makes this cast
            // throw.
            FooScreen screen = (FooScreen) Utils.getBaseGame().getBaseScreen();
            phy2pix = screen.getPhy2pix();
            Vector2 pos = human.hitBody.getPosition();
            float x = pos.x*phy2pix+offx;
            float y = pos.y*phy2pix+offy;
            SpineData data = PlatformDC.get().csv().getSpineData("BufHp");
            ComponentActor actor = EffectUtils.play(data, "animation");
            // Returning false keeps the action running every frame; once hitBody is null it
            // returns true, which ends the action and leaves the effect where it last was.
            actor.addAction(new Action(){

                @Override
                public boolean act(float delta)
                {
                    if(human.hitBody == null) return true;
                    Vector2 pos = human.hitBody.getPosition();
                    actor.setPosition(pos.x*phy2pix+offx, pos.y*phy2pix+offy);
                    return false;
                }
            });
            actor.setPosition(x, y);
            actor.setScale(scale);
            // Added to the human's parent so the effect shares the human's coordinate space.
            human.getParent().addActor(actor);
        }
    }

    /**
     * Stimulant proxy: starts the stimulant buff, then shows a looping skeleton animation centred
     * on the fighter and removes it at end.
     */
    public static class BoxStimulant implements Buf.StimulantProxy
    {
        StickHuman human;
        SkeletonActor effect;

        @Override
        public void start(Buf buf, BufList bufList)
        {
            human = (StickHuman) bufList.getActor();
            // Both branches start the buff; only this one has a non-null human for the effect.
            if(human != null)
            {
                ((Buf.Stimulant)buf).callStart(bufList);
                Properties p = human.worldData.getProperties();
                final int x = Properties.getInt(p, "xxOffx", 0);
                final int y = Properties.getInt(p, "xxOffy", -55);
                // xxScale is a percentage scaled down further, e.g. the default 100 gives 1.0 ×
                // 0.7 = 0.7.
                float scale = Properties.getInt(p, "xxScale", 100)/100.0f* 0.7f;
                FooScreen screen = (FooScreen) Utils.getBaseGame().getBaseScreen();
                float phyToPix = screen.getPhy2pix();
                final Body body = human.getCenterBody();
                SpineData data = PlatformDC.get().csv().getSpineData("BufStimulant");
                // The override repositions the actor after the skeleton advances, using the
                // captured body, offsets and conversion factor, so it follows the centre body
                // every frame.
                SkeletonActor actor = new SkeletonActor(SpineCharacter.getSkeletonDataBySpineData(data)){

                    @Override
                    public void act(float delta)
                    {
                        super.act(delta);
                        Vector2 pos = body.getPosition();
                        setPosition(pos.x* phyToPix + x, pos.y* phyToPix + y);
                    }
                };
                effect = actor;

                Vector2 pos = body.getPosition();
                actor.setPosition(pos.x*phyToPix+x, pos.y*phyToPix+y);
                actor.setScale(scale);
                String anim_name = data.s("animation");
                // Looping is on, so the animation repeats until end removes the actor.
                actor.getAnimationState().setAnimation(0, anim_name, true);
                Stage stage = human.getStage();
                // When the human is not on a stage, the actor is still stored in effect but is
                // never shown.
                if(stage!=null)  stage.addActor(actor);
            }
            else
            {
                ((Buf.Stimulant)buf).callStart(bufList);
                if(human == null) return;
                Properties p = human.worldData.getProperties();
                final int x = Properties.getInt(p, "xxOffx", 0);
                final int y = Properties.getInt(p, "xxOffy", -55);
                float scale = Properties.getInt(p, "xxScale", 100)/100.0f* 0.7f;
                FooScreen screen = (FooScreen) Utils.getBaseGame().getBaseScreen();
                float phyToPix = screen.getPhy2pix();
                final Body body = human.getCenterBody();
                SpineData data = PlatformDC.get().csv().getSpineData("BufStimulant");
                SkeletonActor actor = new SkeletonActor(SpineCharacter.getSkeletonDataBySpineData(data)){

                    @Override
                    public void act(float delta)
                    {
                        super.act(delta);
                        Vector2 pos = body.getPosition();
                        setPosition(pos.x* phyToPix + x, pos.y* phyToPix + y);
                    }
                };
                effect = actor;

                Vector2 pos = body.getPosition();
                actor.setPosition(pos.x*phyToPix+x, pos.y*phyToPix+y);
                actor.setScale(scale);
                String anim_name = data.s("animation");
                actor.getAnimationState().setAnimation(0, anim_name, true);
                Stage stage = human.getStage();
                if(stage!=null)  stage.addActor(actor);
            }


        }

        /**
         * Message 133 goes to the screen hub only when StickScreen.tryGet returns a screen; the
         * effect is removed only if start created one.
         */
        @Override
        public void end(Buf buf, BufList bufList)
        {
            StickScreen stickScreen = StickScreen.tryGet();
            if(stickScreen != null)
            {
                stickScreen.getHub().sendMessage(null, 133);
            }
            if(effect != null)
            {
                // Actions are cleared before removal so nothing queued on the actor runs after it
                // leaves the stage.
                effect.clearActions();
                effect.remove();
            }
        }
    }

    /**
     * Shield proxy: starts the shield buff and shows a looping frame animation that follows the
     * centre body, then fades it out at end.
     */
    public static class BoxShield implements Buf.ShieldProxy
    {
        WorldData humanData;
        Body centerBody;
        float phy2pix;
        ScalableAnchorActor effect;

        @Override
        public void start(Buf buf, BufList bufList)
        {
            final StickHuman human = (StickHuman) bufList .getActor();
            if(human != null)
            {
                // The centre body is captured before callStart and is read by the effect's act
                // override on every frame.
                centerBody = human.getCenterBody();
                ((Buf.Shield)buf).callStart(bufList);

                humanData = human.worldData;
                Properties p = humanData.getProperties();
                final int offX = Properties.getInt(p, "shieldOffx", 0);
                final int offY = Properties.getInt(p, "shieldOffy", 0);
                float scale = Properties.getInt(p, "shieldScale", 100)/100.0f;

                FooScreen screen = (FooScreen) Utils.getBaseGame().getBaseScreen();
                phy2pix = screen.getPhy2pix();
                effect = new ScalableAnchorActor(null){
                    @Override
                    public void act(float delta)
                    {
                        super.act(delta);
                        if(centerBody != null)
                        {
                            Vector2 pos = centerBody.getPosition();
                            setPosition(pos.x* phy2pix + offX, pos.y* phy2pix + offY);
                        }
                    }
                };
                Vector2 pos = centerBody.getPosition();
                effect.setPosition(pos.x*phy2pix+offX, pos.y*phy2pix+offY);
                effect.setScale(scale);
                TextureAtlas atlas = Utils.load_get("bomb.atlas");
                Array<TextureRegion> regions = new Array<TextureRegion>(4);
                // Collects regions wudi1, wudi2 and so on until the first missing name; if wudi3
                // is absent, wudi4 is never looked up, and a missing wudi1 leaves the array empty.
                for(int i = 1;;++i)
                {
                    String name = "wudi"+i;
                    TextureAtlas.AtlasRegion region = atlas.findRegion(name);
                    if(region == null) break;
                    regions.add(region);
                }
                // A repeat count of -1 loops forever, cycling through the collected regions once
                // per 1.0 s.
                effect.addAction(Actions.repeat(-1, new AnimateAction(1.0f, regions)));
                Group stage = human.getParent();
                // When the parent is a PolyGroup, the effect goes to that group's parent instead,
                // so it is not a child of the PolyGroup.
                if(stage instanceof PolyGroup) stage = stage.getParent();
                if(stage != null) stage.addActor(effect);
            }
        }

        /**
         * Null before start has run, or when start found no owner.
         */
        @Override
        public ScalableAnchorActor getEffect()
        {
            return effect;
        }

        @Override
        public void end(Buf buf, BufList bufList)
        {
            // If start ran with a null actor, effect is null and there is nothing to remove.
            if(effect == null) return;
            effect.clearActions();
            // Clearing first drops the looping animation so only the fade runs: alpha falls to 0
            // over 0.15 s and then the actor removes itself.
            effect.addAction(Actions.sequence(Actions.alpha(0.0f, 0.15f), Actions
                    .removeActor()));
        }
    }
}
