/*
 * Tests SkeletonActor on the test skeleton: act advances the AnimationState, applies it and then
 * calls adjustBones, and draw gives the root bone the actor's transform only while it draws.
 */
package com.misalix.common.actor;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.ext.DoomyAttachmentLoader;
import java.lang.reflect.Proxy;
import org.junit.Test;

public class SkeletonActorTest {
    final SkeletonData data = new SkeletonJson(new DoomyAttachmentLoader(new TextureRegion()))
            .readSkeletonData(new FileHandle("src/test/resources/spine/stick.json"));

    @Test
    public void actAdvancesAndAppliesTheStateThenLetsAdjustBonesOverride() {
        // adjustBones adds 10 to the arm; reading 55 rather than walk's 45 shows it runs after the
        // state is applied.
        SkeletonActor actor = new SkeletonActor(data) {
            @Override
            public void adjustBones(float delta) {
                Bone arm = getSkeleton().findBone("arm");
                arm.setRotation(arm.getRotation() + 10);
            }
        };
        actor.getAnimationState().setAnimation(0, "walk", false);
        actor.act(0.5f);
        assertEquals(55, actor.getSkeleton().findBone("arm").getRotation(), 1e-4f); // walk at 0.5 s: 45
    }

    @Test
    public void drawPlacesTheSkeletonAtTheActorWithItsRotationAndScaleThenRestoresTheRoot() {
        Skeleton skeleton = new Skeleton(data);
        AnimationState state = new AnimationState(new AnimationStateData(data));
        // Built from a separate Skeleton and AnimationState so the test can read the bones after
        // draw.
        SkeletonActor actor = new SkeletonActor(skeleton, state, new SkeletonRenderer());
        state.setAnimation(0, "walk", false);
        actor.act(0.5f);
        actor.setPosition(100, 50);
        actor.setRotation(90);
        actor.setScale(2);
        final Array<float[]> quads = new Array<float[]>();
        // A proxy Batch keeps a clone of the vertex array of each draw call, so later changes to
        // that array leave the record alone; getColor answers white and any other call returns
        // null.
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class[] {Batch.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("draw")) quads.add(((float[]) args[1]).clone());
                    return method.getName().equals("getColor") ? Color.WHITE : null;
                });
        actor.draw(batch, 1);

        Bone root = skeleton.getRootBone(), arm = skeleton.findBone("arm");
        // The root is back at rotation 0 and scale 1, while the world values keep the actor's
        // transform: walk's 45 plus 90 gives 135, and scale 2.
        assertEquals(0, root.getRotation(), 0);
        assertEquals(1, root.getScaleX(), 0);
        assertEquals(135, arm.getWorldRotation(), 1e-4f);
        assertEquals(2, arm.getWorldScaleX(), 0);
        assertEquals(0, arm.getWorldX(), 1e-4f);
        assertEquals(20, arm.getWorldY(), 1e-4f);
        // Each vertex takes 5 floats (x, y, colour, u, v), so indices 0,1 and 10,11 are opposite
        // corners and their midpoint is the quad's centre.
        float[] body = quads.first(); // centred on the root, which sits at the actor
        assertEquals(100, (body[0] + body[10]) / 2, 1e-3f);
        assertEquals(50, (body[1] + body[11]) / 2, 1e-3f);
        assertEquals(2, quads.size);
    }
}
