/*
 * Checks that a ComponentActor passes act on to its behavior components with its time scale
 * applied, and sends draw only to its render component. Inner component subclasses write to the
 * shared log, and the assertions compare the order of the entries. The second test shows that a
 * behavior can remove itself during act without stopping the behaviors that run after it.
 */
package com.misalix.components;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ComponentActorTest {

    /**
     * Every inner component appends to this list, so each assertion checks both which calls were
     * made and their order.
     */
    final List<String> log = new ArrayList<>();

    class Behavior extends BaseBehavior {
        final String name;

        Behavior(String name) {
            this.name = name;
        }

        public void update(float delta) {
            log.add(name + " " + delta);
        }
    }

    class Render extends RenderComponent {
        public void draw(SpriteBatch batch, float parentAlpha) {
            log.add("draw " + parentAlpha);
        }
    }

    @Test
    public void actUpdatesEveryBehaviorWithTheScaledDeltaAndDrawGoesToTheRenderComponent() {
        ComponentActor actor = new ComponentActor();
        actor.addComponent(new Behavior("a"));
        actor.addComponent(new Behavior("b"));
        actor.addComponent(new Render());
        actor.addComponent(new HitBoxComponent());
        PartComponent part = new PartComponent();
        part.setTag("p");
        actor.addComponent(part);
        // With a time scale of 0.5 and a delta of 1, each behavior receives 0.5.
        actor.setTimeScale(0.5f);
        actor.act(1f);
        // The behaviors run in reverse order of adding, b before a. The hit box and part
        // components log nothing, so they add no entries.
        assertEquals(List.of("b 0.5", "a 0.5"), log);
        log.clear();
        // A null batch is enough because Render ignores the batch and only logs the alpha.
        actor.draw(null, 0.8f);
        assertEquals(List.of("draw 0.8"), log);
        log.clear();
        actor.setVisible(false);
        // Once the actor is hidden, draw does not reach the render component at all.
        actor.draw(null, 1f);
        assertEquals(List.of(), log);
    }

    @Test
    public void aBehaviorMayRemoveItselfDuringAct() {
        ComponentActor actor = new ComponentActor();
        actor.addComponent(new Behavior("a"));
        actor.addComponent(new BaseBehavior() {
            public void update(float delta) {
                log.add("self");
                // This behavior was added second, so it runs first, then removes itself while the
                // actor is still iterating.
                remove();
            }
        });
        actor.act(1f);
        actor.act(1f);
        // In the first act "a" still runs after the removal, and the second act runs only "a".
        assertEquals(List.of("self", "a 1.0", "a 1.0"), log);
    }
}
