package com.misalix.stickboy.newworld.airplane;

/**
 * Values of one airplane-level enemy, filled by EnemyBehavior from its data source; s0 and
 * shoot_percent have no data entry and keep these values.
 */
public class AirEnemyData {
    /**
     * Fields with no initializer stay 0 or null until EnemyBehavior sets them; only s0 and
     * shoot_percent start with values of their own.
     */
    public int hp;
    public int power;
    /** percent */
    public int scale;
    public int coin_value;
    public int move_speed;
    /** ms */
    public int attack_interval;
    public int bullet_speed;
    public String bullet_resource;
    public String emit_slot_name;
    public int emit_off_x, emit_off_y;
    /** x where flying ends (and distance a tank drives between shots) */
    public int s0 = 300;
    /** point of the shoot animation, in thousandths, where the bullet leaves */
    public int shoot_percent = 700;
}
