package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.DynamicSystem;

/**
 * Game world holding the player, the enemies and the bullets.
 */
public class PlayGround extends Group {
    ComponentActor player;
    final Array<ComponentActor> enemies = new Array<ComponentActor>();
    final Array<ComponentActor> bulletsE = new Array<ComponentActor>();
    final Array<ComponentActor> bulletsP = new Array<ComponentActor>();
    final DynamicSystem ds = new DynamicSystem();
    protected final Rectangle box1 = new Rectangle(), box2 = new Rectangle();
    final OrthographicCamera camera;

    public PlayGround(OrthographicCamera camera) {
        this.camera = camera;
    }

    public OrthographicCamera getCamera() {
        return camera;
    }

    public ComponentActor getPlayer() {
        return player;
    }

    public void setPlayer(ComponentActor player) {
        // addActor also makes this group the actor's parent, so a player already on another group
        // moves here.
        this.player = player;
        addActor(player);
    }

    public DynamicSystem getDynamicSystem() {
        return ds;
    }

    public void addEnemy(ComponentActor e) {
        enemies.add(e);
        addActor(e);
    }

    /**
     * Remove an enemy from the container and from the ground.
     */
    public void removeEnemy(ComponentActor enemy) {
        enemies.removeValue(enemy, true);
        enemy.remove();
    }

    /**
     * Add a bullet actor to the ground. The actor must carry a BulletBox;
     * its DynamicComponent, if any, is registered with the dynamic system.
     */
    public void addBullet(ComponentActor bullet) {
        // The actor must carry a BulletBox; type 1 goes to the player list, type 2 to the enemy
        // list, anything else throws before the bullet is added anywhere.
        BulletBox bb = bullet.getComponentByType(BulletBox.class);
        switch (bb.getType()) {
            case 1:
                bulletsP.add(bullet);
                break;
            case 2:
                bulletsE.add(bullet);
                break;
            default:
                throw new RuntimeException("bullet type not set");
        }
        // Only bullets with a DynamicComponent are driven by the dynamic system; others just sit
        // in the scene graph.
        DynamicComponent d = bullet.getComponentByType(DynamicComponent.class);
        if (d != null) {
            ds.addComponent(d);
        }
        addActor(bullet);
    }

    /**
     * Remove a bullet actor from the ground.
     * CAUTION: It will iterate all contained bullets, so, do not call it frequently.
     */
    void removeBullet(ComponentActor bullet) {
        BulletBox bb = bullet.getComponentByType(BulletBox.class);
        boolean ok = false;
        // An unknown type returns early, so the actor stays on stage and its dynamic component
        // stays registered.
        switch (bb.getType()) {
            case 1:
                ok = bulletsP.removeValue(bullet, true);
                break;
            case 2:
                ok = bulletsE.removeValue(bullet, true);
                break;
            default:
                return;
        }
        // The dynamic component is unregistered only when the bullet was found in its list, so a
        // second removal never touches the dynamic system.
        if (ok) {
            DynamicComponent d = bullet.getComponentByType(DynamicComponent.class);
            if (d != null) {
                ds.removeComponent(d);
            }
        }
        // The actor is taken off the stage even if it was not in either list.
        bullet.remove();
    }

    /**
     * Remove a bullet from its container only; the actor itself is left untouched.
     */
    public void removeBulletFromContainer(ComponentActor bullet) {
        // Unlike removeBullet, an unknown type throws here, and the dynamic system and stage are
        // left as they are.
        BulletBox bb = bullet.getComponentByType(BulletBox.class);
        switch (bb.getType()) {
            case 1:
                bulletsP.removeValue(bullet, true);
                break;
            case 2:
                bulletsE.removeValue(bullet, true);
                break;
            default:
                throw new RuntimeException("unknown bullet type =" + bb.getType());
        }
    }

    /**
     * Remove an enemy from its container only; the actor itself is left untouched.
     */
    public void removeEnemyFromContainer(ComponentActor e) {
        enemies.removeValue(e, true);
    }

    protected Array<ComponentActor> getEnemyBullets() {
        return bulletsE;
    }

    protected Array<ComponentActor> getPlayerBullets() {
        return bulletsP;
    }

    protected Array<ComponentActor> getEnemies() {
        return enemies;
    }

    /**
     * Sets the player reference without adding it to this group.
     */
    protected void setPlayer__(ComponentActor player) {
        this.player = player;
    }

    /**
     * Adds to the enemy list only, skipping duplicates by identity, and does not add the actor to
     * this group.
     */
    protected void addEnemy__(ComponentActor e) {
        if (!enemies.contains(e, true)) {
            enemies.add(e);
        }
    }


}
