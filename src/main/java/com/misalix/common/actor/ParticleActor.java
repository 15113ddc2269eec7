/*
 * Wraps a ParticleEffect as an actor. The effect is loaded from an internal file or copied from an
 * existing effect, and it starts at once. Every position setter moves the effect along with the
 * actor. Each draw call advances the effect by the frame's delta time and renders it.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class ParticleActor extends AnchorActor {
    ParticleEffect effect;

    public ParticleActor(String particleFile, TextureAtlas atlas) {
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal(particleFile), atlas);
        effect.start();
    }

    public ParticleActor(ParticleEffect effect, TextureAtlas atlas) {
        // Copies the effect so that several actors can run the same template on their own. The
        // emitter images for the copy are then loaded from the atlas.
        this.effect = new ParticleEffect(effect);
        this.effect.loadEmitterImages(atlas);
        this.effect.start();
    }
    
    @Override
    public void setX(float x) {
        super.setX(x);
        // Keeps the current y, because only x changes here.
        effect.setPosition(x, getY());
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        effect.setPosition(getX(), y);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        effect.setPosition(x, y);
    }

    public void reset() {
        effect.reset();
        // Besides restarting the effect, this puts the actor colour back to white.
        setColor(Color.WHITE);
    }

    public void start() {
        effect.start();
    }

    public void allowCompletion() {
        effect.allowCompletion();
    }

    public boolean isComplete() {
        return effect.isComplete();
    }
    
    /**
     * Returns the longest emitter duration in seconds. Emitters of 1500 ms and 3000 ms give 3.0,
     * and an effect with no emitters gives 0.
     */
    public float getDuration() {
        float duration = 0;
        for (ParticleEmitter emitter : effect.getEmitters() ) {
            if(duration < emitter.duration) {
                duration = emitter.duration;
            }
        }
        return duration / 1000;
    }

    @Override
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        // The effect advances here rather than in act, using the global frame delta, so it only
        // moves on while the actor is drawn.
        effect.draw(batch, Gdx.graphics.getDeltaTime());
    }
}
