/*
 * A scene2d actor whose behaviour comes from attached components kept in three stores: one system
 * component per subsystem in map, tagged parts, and an ordered list of behaviours. Each add method
 * rejects a component that already has an actor, stores it, sets its actor field and then calls
 * enter; removeComponent and destroy call exit, clear the field and hand the component to
 * Objects.putComponent. act scales time and updates behaviours, draw delegates to the RENDER
 * component, hit to the HIT component, and event passes codes through priority-sorted handlers.
 * The actor is poolable, and reset returns it to its default state.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.SnapshotArray;
import com.misalix.stickboy.data.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentActor extends Actor implements Pool.Poolable {

    /**
     * System components keyed by subsystem, so there is at most one per subsystem.
     */
    Map<Subsystem, SystemComponent> map;
    /**
     * Part components keyed by their tag; a new part with an existing tag takes over that entry.
     */
    Map<String, PartComponent> parts;

    /**
     * A SnapshotArray, so act can iterate while behaviours add or remove behaviours during update.
     */
    SnapshotArray<Component> behaviors;

    /** event handlers */
    List<EventHandler> eventHandlers;

    // 时间放慢
    float timeScale;

    /**
     * eventHandlers stays null until the first handler is registered; a timeScale of 1 runs
     * actions and behaviours at normal speed.
     */
    public ComponentActor() {
        this.behaviors = new SnapshotArray<>();
        this.map = new HashMap<>();
        this.parts = new HashMap<>();
        this.timeScale = 1.0f;
    }

    /**
     * Looks only in map, so parts and behaviours are never returned here.
     */
    public Component getComponent(Subsystem subsystem) {
        return map.get(subsystem);
    }

    /**
     * Called when the actor goes back to a Pool. The stores are emptied without calling exit or
     * putComponent on the components; destroy is the method that does both.
     */
    @Override
    public void reset() {
        map.clear();;
        parts.clear();
        behaviors.clear();
        if (eventHandlers != null) {
            eventHandlers.clear();
        }
        timeScale = 1.0f;

        // Actor.clear removes all actions and listeners.
        super.clear();
        setName(null);
        setTouchable(Touchable.enabled);
        setVisible(true);
        setScale(1);
        setColor(Color.WHITE);
        setPosition(0, 0);
        setSize(0, 0);
        setRotation(0);
        // Detaches the actor from its parent group, if it has one.
        remove();
    }

    private void check(Component component) {
        for(Component another : map.values()) {
            if (another == component) {
                throw new RuntimeException("component add two times");
            }
        }
        for(Component another : parts.values()) {
            if (another == component) {
                throw new RuntimeException("add two times");
            }
        }
        for(Component another : behaviors) {
            if (another == component) {
                throw new RuntimeException("add two times");
            }
        }
    }

    /**
     * Stores the component under its own subsystem, overwriting any entry already in map for that
     * key.
     */
    public void addSystemComponent(SystemComponent component) {
        if (component.getActor() != null) {
            throw new IllegalArgumentException("actor not null");
        }
        Subsystem subsys = component.subsystem();
        if (subsys == null) {
            throw new IllegalArgumentException("component subsystem is null");
        }
        // 设置引用
        map.put(component.subsystem(), component);
        component.actor = this;
        component.enter();
    }

    /**
     * Swaps the RENDER component: the previous one gets exit and loses its actor before the new
     * one is stored and entered; the old one is not handed to Objects.putComponent here.
     */
    public void setRenderComponent(RenderComponent component) {
        if (component == null) {
            throw new NullPointerException("render component");
        }
        if (component.actor != null) {
            throw new IllegalArgumentException("acto not null");
        }
        // 先清除原来的, 再设置新的
        // 设置引用
        Component old = map.remove(Subsystem.RENDER);
        if (old != component) {
            if (old != null) {
                old.exit();
                old.actor = null;
            }
            // component.subsystem() is RENDER because RenderComponent.subsystem is final.
            map.put(component.subsystem(), component);
            component.actor = this;
            component.enter();
        }
    }

    /**
     * Appends, so a behaviour added later is updated earlier in act, which walks the list from the
     * end.
     */
    public void addBehavior(BaseBehavior component) {
        if (component.getActor() != null) {
            throw new IllegalArgumentException("actor not null");
        }
        Subsystem subsys = component.subsystem();
        if (subsys == null) {
            throw new IllegalArgumentException("component subsystem is null");
        }
        // 设置引用
        behaviors.add(component);
        component.actor = this;
        component.enter();
    }

    public void addPart(PartComponent component) {
        if (component.getActor() != null) {
            throw new IllegalArgumentException("actor not null");
        }
        Subsystem subsys = component.subsystem();
        if (subsys == null) {
            throw new IllegalArgumentException("component subsystem is null");
        }
        String tag = component.getTag();
        if(tag == null) {
            throw new IllegalArgumentException("tag is null");
        }
        // The earlier part with this tag is only taken out of parts; exit is not called on it and
        // its actor field stays set.
        PartComponent lastComponent = parts.get(tag);
        if(lastComponent != null){
            parts.remove(tag);
        }
        // 设置引用
        parts.put(tag, component);
        component.actor = this;
        component.enter();
    }

    /** 添加组件 */
    public void addComponent(Component component) {
        Subsystem subsys = component.subsystem();
        if (component.getActor() != null) {
            throw new IllegalArgumentException("actor not null");
        }
        if (subsys == null) {
            throw new IllegalArgumentException("component subsystem is null");
        }
        switch (subsys) {
            case BEHAVIOR:
                addBehavior((BaseBehavior) component);
                return;
            case PART:
                addPart((PartComponent) component);
                return;
        }
        if (component instanceof SystemComponent) {
            addSystemComponent((SystemComponent) component);
            return;
        }
        throw new IllegalArgumentException("no system-component: subsys=" + component.subsystem() + ", name="
                + component.getClass().getName());
    }

    /**
     * Removes all behaviours, all parts, or the single system component of the given subsystem;
     * each gets exit, loses its actor and goes to Objects.putComponent. A subsystem with nothing
     * stored changes nothing.
     */
    public void removeComponent(Subsystem subsystem) {
        if (subsystem == Subsystem.BEHAVIOR) {
            for(Component component : behaviors) {
                component.exit();
                component.actor = null;
                Objects.putComponent(component);
            }
            behaviors.clear();
            return;
        }
        if (subsystem == Subsystem.PART) {
            // The map is cleared after the loop, not inside it, so the keySet iteration is not
            // disturbed.
            for (String key : parts.keySet()) {
                Component part = parts.get(key);
                part.exit();
                part.actor = null;
                Objects.putComponent(part);
            }
            parts.clear();
            return;
        }
        else { // system component
            SystemComponent component = map.remove(subsystem);
            if (component != null) {
                component.exit();
                component.actor = null;
                Objects.putComponent(component);
            }
        }
    }

    /**
     * Acts only on a component attached to this actor; null or foreign components are ignored.
     * Behaviours are found by identity from the end, parts by scanning values, system components
     * by their subsystem key.
     */
    public void removeComponent(Component component) {
        if(component != null && component.getActor() == this) {
            Subsystem subsystem = component.subsystem();
            if(subsystem == Subsystem.BEHAVIOR) {
                for(int i = behaviors.size - 1; i >= 0; i--) {
                    Component other = behaviors.get(i);
                    if(other == component) {
                        other.exit();
                        other.actor = null;
                        behaviors.removeIndex(i);
                        Objects.putComponent(component);
                        return;
                    }
                }
            }
            if(subsystem == Subsystem.PART) {
                for(String key : parts.keySet()) {
                    Component other = parts.get(key);
                    if(other == component) {
                        other.exit();
                        other.actor = null;
                        // Returning right after parts.remove keeps the keySet iterator from
                        // advancing over a changed map.
                        parts.remove(key);
                        Objects.putComponent(component);
                        return;
                    }
                }
            }
            // old component
            SystemComponent old = map.get(component.subsystem());
            // Reached for system components, and for a behaviour or part not found above; only the
            // exact stored instance is removed.
            if(old == component) {
                map.remove(component.subsystem());
                component.exit();
                component.actor = null;
                Objects.putComponent(component);
            }
        }
    }

    /**
     * Matches the exact runtime class, so subclasses of type are not returned; searches map, then
     * parts, then behaviours, and returns the first match or null.
     */
    public <T extends Component> T getComponentByType(Class<T> type) {
        for(Component component : map.values()) {
            if(component.getClass() == type) {
                return (T) component;
            }
        }
        for(Component component : parts.values()) {
            if(component.getClass() == type) {
                return (T) component;
            }
        }
        for(Component component : behaviors) {
            if(component.getClass() == type) {
                return (T) component;
            }
        }
        return null;
    }

    /**
     * Searches behaviours only, also by exact class; the first in list order wins.
     */
    public <T extends BaseBehavior> T getComponent(Class<T> type) {
        for(Component component : behaviors) {
            if(component.getClass() == type) {
                return (T) component;
            }
        }
        return null;
    }

    public PartComponent getPartComponentByTag(String tag) {
        return parts.get(tag);
    }

    /**
     * A HIT component, if present, decides the result alone; otherwise Actor.hit tests the actor's
     * local bounds. Touchable.disabled or childrenOnly, or a non-touch query, returns null.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if(touchable && getTouchable() == Touchable.enabled) {
            HitComponent component = (HitComponent) getComponent(Subsystem.HIT);
            if (component != null) {
                return component.hit(x, y, touchable);
            } else {
                return super.hit(x, y, true);
            }
        } else {
            return null;
        }
    }

    // 注册事件处理者
    public void registerEventHandler(EventHandler handler) {
        // Handlers are kept in ascending priority order, a new one placed after existing ones of
        // equal priority; registering the same handler twice throws.
        if (eventHandlers == null) {
            eventHandlers = new ArrayList<>();
            eventHandlers.add(handler);
        } else {
            if (eventHandlers.contains(handler)) {
                throw new RuntimeException("dup event handler is registered");
            }
            // The loop walks from the end to the first handler whose priority is not higher and
            // inserts after it. Example: priorities [1, 3, 5] and new 4: i=2 has 5 > 4 and
            // continues, i=1 has 3, so the handler goes in at index 2, giving [1, 3, 4, 5].
            int size = eventHandlers.size();
            // 按优先级排列
            loop:
            for(int i = size - 1; i >= 0; i--) {
                // At i == 0 a handler with a lower priority than the first one is inserted at
                // index 0, before it.
                if (eventHandlers.get(i).priority() > handler.priority()) {
                    if (i == 0) {
                        eventHandlers.add(0, handler);
                    }
                    continue;
                }
                eventHandlers.add(i + 1, handler);
                break loop;
            }
        }
    }

    /** 撤销事件处理者 */
    public void unregisterEventHandler(EventHandler handler) {
        if(eventHandlers != null) {
            eventHandlers.remove(handler);
        }
    }

    // 事件响应程序
    public void event(short eventCode, int arg, Object param) {
        // Handlers run in list order, lowest priority value first, and the first one returning
        // true stops the rest.
        if(eventHandlers != null) {
            for(int i = 0, size = eventHandlers.size(); i < size; i++) {
                EventHandler handler = eventHandlers.get(i);
                if(handler.invoke(eventCode, arg, param)) {
                    break;
                }
            }
        }
    }

    public float getTimeScale() {
        return timeScale;
    }

    /**
     * Scales the delta that act passes to actions and behaviours: 0.5 runs them at half speed, 0
     * freezes them.
     */
    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    /**
     * Detaches every component in the order behaviours, parts, system components, each with exit,
     * a cleared actor and Objects.putComponent, then drops the event handlers. Unlike reset, it
     * leaves actor properties and the parent as they are.
     */
    public void destroy() {
        for(Component component : behaviors) {
            component.exit();
            component.actor = null;
            Objects.putComponent(component);
        }
        behaviors.clear();
        for(Component component : parts.values()) {
            component.exit();
            component.actor = null;
            Objects.putComponent(component);
        }
        parts.clear();
        for(Component component : map.values()) {
            component.exit();
            component.actor = null;
            Objects.putComponent(component);
        }
        map.clear();
        if(eventHandlers != null) {
            eventHandlers.clear();
        }
    }

    @Override
    public void act(float delta) {
        // Example: delta 0.016 with timeScale 0.5 gives 0.008 for both actions and behaviours.
        delta *= this.timeScale;
        super.act(delta);
        // 更新组件
        SnapshotArray<Component> snapshot = behaviors;
        snapshot.begin();
        BaseBehavior last = null;
        // get reads the live array, so i < snapshot.size guards against behaviours removed during
        // update. If one below i is removed, the list shifts down and index i-1 holds the
        // behaviour just updated; last skips it so it is not updated twice.
        for (int i = snapshot.size - 1; i >= 0 && i < snapshot.size; i--) {
            BaseBehavior component = (BaseBehavior) snapshot.get(i);
            if (component != last) {
                component.update(delta);
            }
            last = component;
        }
        snapshot.end();
    }

    @Override
    public void draw(Batch batch, float delta) {
        // Nothing is drawn when invisible or without a RENDER component; the cast assumes the
        // stage batch is a SpriteBatch.
        if(!isVisible()) {
            return;
        }
        RenderComponent component = (RenderComponent) getComponent(Subsystem.RENDER);
        if (component != null) {
            component.draw((SpriteBatch) batch, delta);
        }
    }
}
