/*
 * Groups several render components behind one RENDER slot: draw calls each in list order, and
 * enter and exit hand the owner actor to the children or clear it. Children added or removed while
 * attached are entered or exited at once; while detached only the list changes.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个render组件
 */

public class MultiRenderComponent extends RenderComponent {

    List<RenderComponent> list;

    public MultiRenderComponent(RenderComponent... components) {
        this.list = new ArrayList<RenderComponent>();
        if (components != null) {
            for (RenderComponent component : components) {
                this.list.add(component);
            }
        }
    }

    /**
     * Children share the owner's actor but are not stored in its map, so ComponentActor lookups do
     * not see them.
     */
    public void add(RenderComponent component) {
        list.add(component);
        ComponentActor actor = getActor();
        if (actor != null) {
            component.actor = actor;
            component.enter();
        }
    }

    public void remove(RenderComponent component) {
        if (list.remove(component)) {
            if (this.getActor() != null) {
                component.exit();
                component.actor = null;
            }
        }
    }

    /**
     * Children get exit only while attached; the list is emptied either way.
     */
    public void clear() {
        if (getActor() != null) {
            for (RenderComponent component : list) {
                component.exit();
                component.actor = null;
            }
        }
        list.clear();
    }

    public int size() {
        return list.size();
    }

    public RenderComponent get(int i) {
        return list.get(i);
    }

    @Override
    public void enter() {
        super.enter();
        ComponentActor actor = getActor();
        for (RenderComponent component : list) {
            component.actor = actor;
            component.enter();
        }
    }

    @Override
    public void exit() {
        for (RenderComponent component : list) {
            component.exit();
            component.actor = null;
        }
        super.exit();
    }

    @Override
    public void draw(SpriteBatch batch, float delta) {
        for (RenderComponent component : list) {
            component.draw(batch, delta);
        }
    }
}
