/*
 * Maps global level numbers (glv) to game modes and screens, and handles endless-mode unlocking.
 * Each glv's mode type comes from the CSV glv table; make2 turns it into the matching
 * CommonScreen, and startLevel sets that screen up and shows it. Levels 1 to level_count() are
 * regular maps, and numbers above that are endless stages. Star totals from Settings decide how
 * many endless modes are unlocked. check and replace build and apply a one-to-one character
 * substitution.
 */
package com.misalix.stickboy.newworld;

import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.newworld.airplane.ScreenAir;
import com.misalix.stickboy.newworld.boxing.FooScreen;
import com.misalix.stickboy.newworld.kongfu.ScreenKongFu;
import com.misalix.stickboy.newworld.robot.ScreenRobot;
import com.misalix.stickboy.newworld.submarine.ScreenSubmarine;
import com.misalix.stickboy.newworld.tower.ScreenTower;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Levels {


    /**
     * Mode codes that levelTypeToName and make2 switch on; TYPE_NUMBER is their count and the
     * bound used in getEndlessGLV.
     */
    public static final byte TOWER = 0, AIR = 1, KONGFU = 2, SUBMARINE = 3, ROBOT = 4, BOX = 5;
    public static final byte TYPE_NUMBER = 6;


    private Levels() {

    }

    /**
     * Any value outside the six codes throws IllegalArgumentException.
     */
    public static String levelTypeToName(int type) {
        switch (type) {
            case TOWER:
                return "T";
            case AIR:
                return "A";
            case KONGFU:
                return "K";
            case SUBMARINE:
                return "S";
            case ROBOT:
                return "R";
            case BOX:
                return "B";
        }
        throw new IllegalArgumentException("illegal level type");
    }


    public static int type(int glv) {
        // Reads the mode code from the glv's CSV row; offset returns that row's getLlv value.
        return PlatformDC.get().csv().getGlvObj(glv).getType().getType();
    }

    public static int offset(int glv) {
        return PlatformDC.get().csv().getGlvObj(glv).getLlv();
    }


    public static CommonScreen make2(int glv) {
        BaseGame game = Utils.getBaseGame();
        // An unknown type code from the data throws, with the glv in the message.
        switch (type(glv)) {
            case TOWER:
                return new ScreenTower(game);
            case AIR:
                return new ScreenAir(game);
            case KONGFU:
                return new ScreenKongFu(game);
            case SUBMARINE:
                return new ScreenSubmarine(game);
            case ROBOT:
                return new ScreenRobot(game);
            case BOX:
                return new FooScreen(game);
            default:
                throw new IllegalArgumentException("glv = " + glv);
        }
    }

    /**
     * 返回是否是无限模式
     */
    public static boolean isEndlessLv(int glv) {
        // With 90 regular levels, glv 91 is endless and 90 is not.
        int glv_end = level_count();
        if (glv > glv_end) {
            return true;
        }
        return false;
    }

    /**
     * a) glv > level_count(), 是无尽的
     * b) glv <= level_count(), 是关卡的
     *
     * @param type
     * @return 返回无尽模式对应的glv index，如果没有，则返回-1
     */
    public static int getEndlessGLV(int type) {
        // Out-of-range types return -1 without touching the CSV data.
        if (type < 0 || type >= TYPE_NUMBER) {
            return -1;
        }

        CSV_center csv = PlatformDC.get().csv();
        int start = level_count();
        int end = csv.getGlvLen();
        // Scans the endless rows from level_count()+1 to getGlvLen() inclusive and returns the
        // first whose type matches.
        for (int glv = start + 1; glv <= end; ++glv) {
            int offset_ = csv.getGlvObj(glv).getType().getType();
            if (offset_ == type) {
                return glv;
            }
        }
        return -1;
    }

    /**
     * immutable. 官方地图数量
     */
    public static int level_count() {
        return 90;
    }

    /**
     * Ascending star totals, each unlocking one more endless mode.
     */
    public static final int endless_star[] = {
            5, 10, 15, 25, 35, 50
    };


    public static int calcUnlockedEndless(Settings settings) {
        // A null argument falls back to the platform's current settings.
        if (settings == null) {
            settings = PlatformDC.get().getSettings();
        }

        int nstar = settings.getTotalStar();
        int index = -1;
        // Because the thresholds ascend, the result counts those met; e.g. 27 stars pass 5, 10, 15
        // and 25, index ends at 3 and 4 is returned. Below 5 stars the result is 0.
        for (int i = 0; i < endless_star.length; ++i) {
            if (nstar >= endless_star[i]) {
                index = i;
            }
        }

        return index + 1;
    }

    /**
     * 检测现在可解锁的项目
     */
    public static boolean triggerEndless() {
        Settings settings = PlatformDC.get().getSettings();
        // [0..#]
        int r = calcUnlockedEndless(settings);
        // The unlocked count goes to Settings.triggerEndless, and its result is returned
        // unchanged.
        return settings.triggerEndless(r);
    }


    /**
     * 将from串中出现的字符按照to中对应的字符出现
     * 例如：from = 0123456789, to = abcdefjhij
     * 那么 0和a对应, 以此类推
     */
    public static Map<Character, Character> check(CharSequence from, CharSequence to) {
        int n = from.length();
        if (n != to.length()) {
            throw new IllegalArgumentException("length of the two set are not equal");
        }

        // 检测from中没有相同的字符
        Character[] test = new Character[n];
        int i = 0;
        for (; i < n; ++i) {
            test[i] = from.charAt(i);
        }
        // 按照字符的自然顺序排列
        Arrays.sort(test);
        for (i = 1; i < n; ++i) {
            if (test[i - 1].equals(test[i])) {
                throw new IllegalArgumentException("two same char in from : " + test[i]);
            }
        }

        // 检测to中包含from中所有的字符
        Character[] test2 = new Character[n];
        for (i = 0; i < n; ++i) {
            test2[i] = to.charAt(i);
        }

        // Equal sorted arrays mean to is a permutation of from, so the map is one-to-one; e.g.
        // from "abc" with to "cab" maps a to c, b to a and c to b.
        Arrays.sort(test2);
        for (i = 0; i < n; ++i) {
            if (!test[i].equals(test2[i])) {
                throw new IllegalArgumentException("from set char=[" + test[i] + "] is not appeared in to set");
            }
        }

        // 处理替换表

        Map<Character, Character> map = new HashMap<Character, Character>();
        for (i = 0; i < n; ++i) {
            map.put(from.charAt(i), to.charAt(i));
        }

        return map;
    }

    /**
     * 根据来源集合和目标集合，建立映射关系，对串进行替换
     */
    public static String replace(CharSequence what, CharSequence with, CharSequence source) {
        // Each source character is looked up in the map built by check, so source is expected to
        // use only characters found in what.
        Map<Character, Character> map = check(what, with);

        int n = source.length();
        char[] result = new char[n];
        for (int i = 0; i < n; ++i) {
            char c = source.charAt(i);
            Character c2 = map.get(c);
            result[i] = c2;
        }

        return new String(result);
    }

    public static void startLevel(int LevelGlv) {
        // The screen is set up with the glv before it becomes the game's current screen.
        CommonScreen screen = Levels.make2(LevelGlv);
        screen.setup(LevelGlv);
        Utils.getBaseGame().setScreen(screen);
        S.play(10);
    }
}
