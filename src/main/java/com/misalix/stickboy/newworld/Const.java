/*
 * Game-wide constants and per-level tuning lookups. Buf ids run 0 to 5 in the order bomb, ice,
 * heal, shield, stimulant, portal. Each per-buf array here follows that order, so an id minus
 * BUF_ID_0 indexes it directly. Per-level values pick an entry through Levels.type or
 * Levels.isEndlessLv.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.TimeZone;

public class Const {
    public static final short LINE_0_X0 = 50;
    public static final short LINE_0_Y = 440;
    public static final short LINE_0_X1 = 750;

    public static final int SUBMARINE_WATER_Y = 360;

    public static final int TANK_DEGREE_START = 0;
    public static final int TANK_DEGREE_END = 40;
    public static final int ROBOT_FLOOR = 120;
    public static final int TOWER_FLOOR = 100;

    public static final int AIR_FLOOR = 110;
    public static final int KONGFU_FLOOR = 120;
    public static final int KONGFU_RUSHER_ATTACK_INTERVAL = 1500;
    public static final int KONGFU_TIEGOU_ATTACK_INTERVAL = 2000;
    public static final int KONGFU_PLAYER_ATTACK_RADIUS = 70;

    public static final int BUF_ID_0 = 0;
    public static final int BUF_ID_BOMB = 0;
    public static final int BUF_ID_ICE = 1;
    public static final int BUF_ID_HEAL = 2;
    public static final int BUF_ID_SHIELD = 3;
    public static final int BUF_ID_STIMULANT = 4;
    public static final int BUF_ID_PORTAL = 5;
    public static final int BUF_ID_end = 5;
    /** buf number */
    public static final int BUF_NUM = 6;
    /** 相邻 buf 之间的距离 */
    public static final short BUF_DX = 80;
    /** buf 的 y 坐标 */
    public static final short BUF_Y = 40;
    /**
     * buf id 转成 下标
     */
    public static int buf_id_to_index(int bufId) {
        // Ids outside 0..5 give -1; for example, 6 → -1 and 4 → 4.
        if(bufId >= BUF_ID_0 && bufId <= BUF_ID_end) {
            return bufId - BUF_ID_0;
        } else {
            return -1;
        }
    }
    /** buf name */
    private static final String[] BUF_NAME = { "Bomb", "Ice", "Heal", "Shield", "Stimulant" , "Portal"};
    public static final int BULLET_TYPE_PLAYER = 1;
    public static final int BULLET_TYPE_ENEMY = 2;
    public static final short BTN_X_X = 646;
    public static final short BTN_X_Y = 405;

    public static final Color color0 = new Color(0.6627451f, 0.41568628f, 0.17254902f, 1f);
    public static final Color coin_color = new Color(1f, 0.99215686f, 0.8117647f, 1f);

    /**
     * Indexed by buf id. The endless table below holds a smaller value in each slot; for example,
     * bomb is 15 here and 2 there.
     */
    private static final float[] coolingTime = {
        /* BOMB */ 15f,
        /* ICE */ 30f,
        /* HEAL */ 90f,
        /* SHIELD */ 35f,
        /* STIMULANT */ 35,
        /* PORTAL */ 15,
    };
    private static final float[] coolingTime_endless = {
        /* BOMB */ 2f,
        /* ICE */ 12f,
        /* HEAL */ 30f,
        /* SHIELD */ 10f,
        /* STIMULANT */ 8,
        /* PORTAL */ 3,
    };
    private static final float[] persistentTime = {
        /* BOMB */ 0f,
        /* ICE */ 8f,
        /* HEAL */ 0f,
        /* SHIELD */ 8f,
        /* STIMULANT */ 5,
        /* PORTAL */ 0
    };

    /**
     * Both arrays are indexed by level type and have six entries, so Levels.type must return 0..5
     * or the stimulant lookups throw ArrayIndexOutOfBoundsException.
     */
    private static final float[] STIMULANT_POWER = {2, 2, 2, 2, 2, 2};
    private static final float[] STIMULANT_SPEED = {1.5f, 1f, 1.5f, 1.2f, 1.2f, 1.2f};

    public static final int ENDLESS_LOCK_STARS = 50;
    /**
     * Bundle key under which CommonScreen.showFailed stores an endless level's score.
     */
    public static final String ENDLESS_SCORE = "eScore";
    void f() {
        TimeZone timeZone = TimeZone.getDefault();
        timeZone.getRawOffset();
    }
    public static String buf_id_to_name(int bufId) {
        if(bufId >= BUF_ID_0 && bufId <= BUF_ID_end) {
            return BUF_NAME[bufId - BUF_ID_0];
        } else {
            return null;
        }
    }
    public static float getPersistentTime(int bufId, int level) {
        // An id outside 0..5 gives index -1, and the array access then throws
        // ArrayIndexOutOfBoundsException. The level argument does not change the result.
        return persistentTime[buf_id_to_index(bufId)];
    }
    public static int getHealPercent(int level) {
        return 30;
    }

    public static float getStimulantSpeed(int level) {
        int type = Levels.type(level);
        return STIMULANT_SPEED[type];
    }
    public static float getStimulantPowerK(int level) {
        int type = Levels.type(level);
        return STIMULANT_POWER[type];
    }

    public static int getStimulantPowerB(int level) {
        return 0;
    }

    public static int getBombPower(int level) {
        int type = Levels.type(level);
        switch (type) {
            case 0:
                return 12;
            case 1:
            case 2:
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 1;
            default:
                // Any type outside 0..5 yields 0 here rather than throwing, unlike the stimulant
                // lookups.
                return 0;
        }
    }

    public static float[] getCoolingTime(int level) {
        float[] cooling;
        if(Levels.isEndlessLv(level)) {
            cooling = coolingTime_endless;
        } else {
            cooling = coolingTime;
        }
        // Returns the static array itself, so a caller writing into it changes the cooling times
        // for every later caller.
        return cooling;
    }
    public static final Vector2 v0 = new Vector2();
    /** translucent mask color */
    public static final Color mask_color = new Color(0.1f, 0.1f, 0.1f, 0.65f);
}
