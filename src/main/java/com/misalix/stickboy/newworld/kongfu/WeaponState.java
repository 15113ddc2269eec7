/*
 * Chooses the player's next attack key by looking for enemies and thrown enemy weapons within 400
 * units ahead of the player, in the direction the skeleton faces. decide_attack_action_ makes the
 * raw choice from the playground's lists and the attack counter. decide_attack_action passes that
 * choice through the player's spine data. Callers raise the counter with addAttackCount and reset
 * it with init or clear.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;

public class WeaponState {

    /**
     * Once this reaches attackThreshold (1), every armed choice with an enemy in range becomes
     * "throw".
     */
    int attackCount = 0;
    final int attackThreshold = 1;

    public WeaponState() {
    }

    public WeaponState init() {
        attackCount = 0;
        return this;
    }


    public void clear() {
        attackCount = 0;
    }

    /**
     * The raw key from decide_attack_action_ is handed to getSpineData().s and that result is
     * returned.
     */
    String decide_attack_action(PlaygroundKongfu pg, SkeletonComponent skeletonComponent) {
        PlayerBehavior behavior = pg.playerBehavior;
        return behavior.getSpineData().s(decide_attack_action_(pg, skeletonComponent));
    }

    /**
     * 决定攻击的方式
     * attackW          表示攻击
     * throw            表示远程攻击
     */
    String decide_attack_action_(PlaygroundKongfu pg, SkeletonComponent skeletonComponent) {
        PlayerBehavior behavior = pg.playerBehavior;
        behavior.getSpineData();
        Slot slot_weapon = behavior.try_get_weapon_slot();
        // With no weapon slot, or nothing attached to it, the range search is skipped and a random
        // attack key is used.
        if (slot_weapon == null || slot_weapon.getAttachment() == null) {
            return behavior.randomAttackKey();
        }

        Skeleton skeleton = skeletonComponent.getSkeleton();
        ComponentActor player = skeletonComponent.getActor();

        boolean flip = skeleton.getFlipX();
        Array<ComponentActor> weapons = pg.enemy_throw_weapons;
        Array<EnemyBehavior> enemies = pg.enemies;


        ComponentActor nearWeapon = null;
        EnemyBehavior nearEnemy = null;
        // Mx1 and Mx2 bound the 400-unit search window on the left and right of the player.
        float Rw = 400;

        float x = player.getX();

        float Mx1 = x - Rw;
        float Mx2 = x + Rw;

        // When not flipped, only targets strictly right of x and no further than x+400 count, and
        // the smallest x wins. The flipped branch mirrors this to the left and keeps the largest
        // x.
        if (!flip) {
            for (int i = weapons.size; i-- > 0; ) {
                ComponentActor weapon = weapons.get(i);
                float bx = weapon.getX();
                if (bx <= x || bx > Mx2) continue;
                if (nearWeapon == null) {
                    nearWeapon = weapon;
                } else {
                    if (bx < nearWeapon.getX()) {
                        nearWeapon = weapon;
                    }
                }
            }


            for (int i = enemies.size; i-- > 0; ) {
                EnemyBehavior enemy = enemies.get(i);
                ComponentActor B = enemy.getActor();
                if (B == null) {
                    // Enemies whose actor is gone are pruned from the shared list here; walking
                    // backwards keeps removeIndex from skipping entries.
                    enemies.removeIndex(i);
                    continue;
                }

                float bx = B.getX();
                // Floaters are never picked as the nearest enemy.
                if (enemy.isFloater() || bx <= x || bx > Mx2) continue;
                if (nearEnemy == null || bx < nearEnemy.getActor().getX()) {
                    nearEnemy = enemy;
                }
            }

        } else {
            for (int i = weapons.size; i-- > 0; ) {
                ComponentActor weapon = weapons.get(i);
                float bx = weapon.getX();
                if (bx >= x || bx < Mx1) continue;
                if (nearWeapon == null) {
                    nearWeapon = weapon;
                } else {
                    if (bx > nearWeapon.getX()) {
                        nearWeapon = weapon;
                    }
                }
            }


            for (int i = enemies.size; i-- > 0; ) {
                EnemyBehavior enemy = enemies.get(i);
                ComponentActor B = enemy.getActor();
                if (B == null) {
                    enemies.removeIndex(i);
                    continue;
                }

                float bx = B.getX();
                if (enemy.isFloater() || bx >= x || bx < Mx1) continue;
                if (nearEnemy == null || bx > nearEnemy.getActor().getX()) {
                    nearEnemy = enemy;
                }
            }

        }

        // With no enemy in range, a weapon in range means throw, and otherwise the player swings.
        if (nearEnemy == null) {
            return nearWeapon == null ? "attackW" : "throw";

        }

        float E_x = nearEnemy.getActor().getX();

        // Before the first counted attack, if no weapon is in range or the enemy is closer than
        // the weapon, melee is used within 160 units and throw beyond that. For example, player
        // 100, enemy 300 and weapon 350 give 200 > 160, so throw.
        if (attackCount < attackThreshold && (nearWeapon == null || Math.abs(nearWeapon.getX() - x) > Math.abs(E_x - x))) {
            return Math.abs(E_x - x) <= 160f ? "attackW" : "throw";//离得远就飞行
        } else {
            return "throw";
        }
    }

    void addAttackCount() {
        attackCount++;
    }
}
