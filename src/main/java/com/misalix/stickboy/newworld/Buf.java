/*
 * Timed effects on a ComponentActor, driven by a BufList. The list calls start when a buf is
 * added, then update every frame until it returns true, then end. The base class only accumulates
 * elapsed time against effect_duration and carries optional int values. Subclasses heal by a
 * percentage, show a shield or stimulant animation, or send a hub message when they end. Shield
 * and Stimulant hand start and end to a proxy, which must call callStart back to reset the timer;
 * the proxies track the actor through a PosIntf, by default an ActorWrapper around the actor.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.SkeletonActor;

/**
 * 游戏中的增益效果
 */
public class Buf {
    /**
     * Compared against elapsed time summed from frame deltas; with 0 the buf ends on the first
     * update with a positive delta.
     */
    float effect_duration = 0;
    /**
     * Null when built with the no-arg constructor; getValueLength guards this, getValueAt does
     * not.
     */
    int[] values;
    int id_;
    float elapsed_;

    /**
     * @param values      特殊使用
     */
    public Buf(float effect_time, int... values) {
        this.effect_duration = effect_time;
        this.values = values;
    }

    public Buf() {
        values = null;
    }

    public boolean has_effect_duration() {
        return effect_duration > 0;
    }

    public int getValueLength() {
        return values == null ? 0 : values.length;
    }

    public int getValueAt(int i) {
        return values[i];
    }

    public void start(BufList bufList) {
        // Resetting here means re-adding the same instance restarts its timer.
        elapsed_ = 0;
    }

    /**
     * 每帧调用
     *
     * @return true，buf已结束；否则buf继续
     */
    public boolean update(float delta) {
        elapsed_ += delta;
        // The comparison is strict: with duration 2 and deltas of 1, elapsed 1 and 2 continue and
        // 3 ends the buf.
        return elapsed_ > effect_duration;
    }

    public void end(BufList bufList) {

    }

    public interface BufProxy {
        void start(Buf buf, BufList bufList);

        void end(Buf buf, BufList bufList);
    }

    public static class Defence extends Buf {
        public Defence(float duration, int value) {
            super(duration, value);
        }
    }

    /**
     * 按最大生命值的百分比回血
     */
    public static class BufHP extends Buf {
        public BufHP(int hp) {
            // Duration 0 makes this a one-shot: the heal happens in start and the next update ends
            // it. Value 0 is a percentage of max HP.
            super(0, hp);
        }

        @Override
        public void start(BufList bufList) {
            super.start(bufList);
            ComponentActor hero = bufList.getActor();
            if (hero == null)
                return;
            Health hp = (Health) hero.getPartComponentByTag("hp");
            if (hp == null)
                return;
            int v = getValueAt(0);
            int max_hp = hp.getMax();
            int cur_hp = hp.getHp();
            // Integer arithmetic truncates: max 250 and v 30 give 7500 / 100 = 75.
            int bonus_hp = max_hp * v / 100;
            hp.addHP(bonus_hp);

            CharacterData data = (CharacterData) ((ObjectPart) hero.getPartComponentByTag("char-data")).attachment();
            play_buf_hp(hero, data);
        }
    }

    public static void play_buf_hp(ComponentActor hero, CharacterData data) {
        // hpScale is a percentage (default 100 gives 1.0); hpOffx and hpOffy shift the effect from
        // the hero's position. It is added to the hero's parent, so the coordinates share one
        // space.
        float scale = data.getInt("hpScale", 100) / 100f;
        float x = hero.getX() + data.getInt("hpOffx", 0);
        float y = hero.getY() + data.getInt("hpOffy", 0);
        ComponentActor spine = EffectUtils.play(PlatformDC.get().csv().getSpineData("BufHp"), "animation");
        spine.setPosition(x, y);
        spine.setScale(scale);
        hero.getParent().addActor(spine);
    }

    public interface StimulantProxy extends BufProxy {
    }

    public static class Stimulant extends Buf {
        StimulantProxy proxy;

        public Stimulant(float duration) {
            // Each Stimulant gets its own StimulantOld, because the proxy keeps per-effect state
            // (pos, effect).
            this(duration, new StimulantOld());
        }

        public Stimulant(float duration, StimulantProxy proxy) {
            super(duration);
            this.proxy = proxy;
        }

        public StimulantProxy getProxy() {
            return proxy;
        }

        /**
         * 用于proxy调用
         */
        public void callStart(BufList bufList) {
            // Calls Buf.start directly, so the timer resets without re-entering the overridden
            // start, which would call the proxy again.
            super.start(bufList);
        }

        /**
         * 用于proxy调用
         */
        public void callEnd(BufList bufList) {
            super.end(bufList);
        }

        @Override
        public void start(BufList bufList) {
            proxy.start(this, bufList);
        }

        @Override
        public void end(BufList bufList) {
            proxy.end(this, bufList);
        }
    }


    /**
     * Default stimulant proxy: a looping Spine effect that follows the actor using the xx offsets
     * and scale from its character data.
     */
    public static class StimulantOld implements StimulantProxy {
        PosIntf pos;
        SkeletonActor effect;
        SpineData spineData;

        /**
         * 替换默认的位置来源
         */
        public void setPos(PosIntf pos) {
            this.pos = pos;
        }

        @Override
        public void start(Buf buf, BufList bufList) {
            ComponentActor ca = bufList.getActor();
            if (ca == null) {
                ((Stimulant) buf).callStart(bufList);
                return;
            }
            ((Stimulant) buf).callStart(bufList);

            if (pos == null) {
                // Created lazily once; calling setPos before start replaces this default.
                pos = new ActorWrapper(ca);
            }
            ObjectPart objectPart = (ObjectPart) ca.getPartComponentByTag("char-data");
            if (objectPart == null) {
                return;
            }
            final CharacterData data = (CharacterData) objectPart.attachment();
            final int ox = data.getInt("xxOffx", 0);
            final int oy = data.getInt("xxOffy", 0);

            final float scale = data.getInt("xxScale", 100) / 100f;
            spineData = PlatformDC.get().csv().getSpineData("BufStimulant");
            SkeletonData skeletonData = SpineCharacter.getSkeletonDataBySpineData(spineData);
            // Repositions on every act so the effect follows a moving actor. beginGetPos/endGetPos
            // bracket the reads for PosIntf sources that need it.
            final SkeletonActor effect_ = new SkeletonActor(skeletonData) {
                @Override
                public void act(float delta) {
                    super.act(delta);

                    pos.beginGetPos();
                    setPosition(pos.getX() + ox, pos.getY() + oy);
                    pos.endGetPos();
                }
            };
            effect = effect_;
            effect_.setPosition(pos.getX() + ox, pos.getY() + oy);
            effect_.setScale(scale);
            // Track 0 loops (true), so the animation runs until end removes the actor.
            effect_.getAnimationState().setAnimation(0, spineData.s("animation"), true);
            Stage stage = ca.getStage();
            //有可能在里面结束了
            if (stage != null)
                stage.addActor(effect_);
        }

        @Override
        public void end(Buf buf, BufList bufList) {
            // The message is sent whether or not the effect was ever created.
            StickScreen screen = StickScreen.tryGet();
            if (screen != null)
                screen.getHub().sendMessage(null, 133);
            //有可能已结束
            if (effect != null) {
                effect.clearActions();
                effect.remove();
            }
        }
    }

    /**
     * 自带动画
     */
    public static class Shield extends Defence {
        ShieldProxy proxy;

        public Shield(float duration) {
            this(duration, new ShieldOld());
        }

        public Shield(float duration, ShieldProxy proxy) {
            // A Shield is a Defence whose single value is fixed at 100.
            super(duration, 100);
            this.proxy = proxy;
        }

        @Override
        public void start(BufList bufList) {
            proxy.start(this, bufList);
        }

        /**
         * 用于proxy调用
         */
        public void callStart(BufList bufList) {
            super.start(bufList);
        }

        @Override
        public void end(BufList bufList) {
            proxy.end(this, bufList);
        }

        public ShieldProxy getProxy() {
            return proxy;
        }

        public ScalableAnchorActor getEffect() {
            return proxy.getEffect();
        }
    }

    public interface ShieldProxy extends BufProxy {
        ScalableAnchorActor getEffect();
    }

    /**
     * Default shield proxy: a frame animation from bomb.atlas drawn at the actor's position plus
     * the shield offsets.
     */
    public static class ShieldOld implements ShieldProxy {
        PosIntf pos;
        ScalableAnchorActor effect;

        @Override
        public void start(Buf buf, BufList bufList) {
            ComponentActor ca = bufList.getActor();
            if (ca == null)
                return;
            ((Shield) buf).callStart(bufList);
            if (pos == null)
                pos = new ActorWrapper(ca);
            final CharacterData data;
            ObjectPart objectPart = (ObjectPart) ca.getPartComponentByTag("char-data");
            data = (CharacterData) objectPart.attachment();
            if (data == null)
                return;

            final int off_x = data.getInt("shieldOffx", 0);
            final int off_y = data.getInt("shieldOffy", 0);
            float scale = data.getInt("shieldScale", 100) / 100f;
            // Position is refreshed in draw rather than act, so it matches the frame being
            // rendered.
            effect = new ScalableAnchorActor(null) {
                @Override
                public void draw(SpriteBatch batch, float parentAlpha) {
                    pos.beginGetPos();
                    setPosition(pos.getX() + off_x, pos.getY() + off_y);
                    pos.endGetPos();
                    super.draw(batch, parentAlpha);
                }
            };
            effect.setPosition(pos.getX() + off_x, pos.getY() + off_y);
            effect.setScale(scale);

            {
                TextureAtlas textureAtlas = Utils.load_get("bomb.atlas");
                Array<TextureRegion> estores = new Array<TextureRegion>(4);
                // Collects regions with suffixes 1, 2, 3, … until the first missing one; if
                // suffixes 1–4 exist and 5 does not, there are 4 frames.
                int i = 1;
                while (true) {
                    TextureAtlas.AtlasRegion region = textureAtlas.findRegion("wudi" + i);
                    if (region == null)
                        break;
                    estores.add(region);
                    ++i;
                }
                // repeat(-1) repeats without end; the animation stops only when end clears the
                // actions.
                effect.addAction(Actions.repeat(-1, new AnimateAction(1, estores)));
            }
            {
                Group stage = ca.getParent();
                // When the parent is a PolyGroup the effect goes one level up, into the group's
                // own parent.
                if (stage instanceof PolyGroup) {
                    stage = stage.getParent();
                }

                //有可能已结束
                if (stage != null) {
                    stage.addActor(effect);
                }
            }
        }

        @Override
        public ScalableAnchorActor getEffect() {
            return effect;
        }

        @Override
        public void end(Buf buf, BufList bufList) {
            //有可能未创建
            if (effect == null)
                return;
            effect.clearActions();
            // Fades out over 0.15s and then removes itself, instead of vanishing at once.
            effect.addAction(Actions.sequence(Actions.alpha(0, 0.15f), Actions.removeActor()));
        }

        public PosIntf getPos() {
            return pos;
        }

        public void setPos(PosIntf pos) {
            this.pos = pos;
        }
    }

    public static class Ice extends Buf {
        public Ice(float duration) {
            super(duration);
        }

        @Override
        public void end(BufList bufList) {
            // Start is left empty, so elapsed_ is not reset; re-adding the same Ice instance
            // continues from its old elapsed time.
            StickScreen screen = StickScreen.tryGet();
            if (screen != null)
                screen.getHub().sendMessage(null, 132);
        }

        @Override
        public void start(BufList bufList) {

        }
    }

    /**
     * Position source for effects that follow something. Callers wrap each getX/getY pair in
     * beginGetPos/endGetPos.
     */
    public interface PosIntf {
        float getX();

        float getY();

        void beginGetPos();

        void endGetPos();
    }

    public static class ActorWrapper implements PosIntf {
        Actor actor;

        public ActorWrapper(Actor actor) {
            this.actor = actor;
        }

        @Override
        public float getX() {
            return actor.getX();
        }

        @Override
        public float getY() {
            return actor.getY();
        }

        /**
         * Reading an Actor's position needs no preparation, so both bracket calls do nothing.
         */
        @Override
        public void beginGetPos() {

        }

        @Override
        public void endGetPos() {

        }
    }
}
