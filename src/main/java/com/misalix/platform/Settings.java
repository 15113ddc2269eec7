/*
 * Caches game progress and options from a libGDX Preferences store and mirrors each change back
 * into it. init must run first: it keeps the store, loads the flags, coin total, level locks,
 * stars, first-play and first-win markers and item counts, and every later setter writes through
 * that store. Some setters call flush() at once; others only put the value, so it reaches disk
 * only on a later flush() from any method. A few values, such as high scores, coin boxes and the
 * endless index, are never cached and are read from the store on each call.
 */
package com.misalix.platform;

import com.badlogic.gdx.Preferences;
import com.misalix.stickboy.newworld.Levels;

import java.util.HashMap;
import java.util.Map;

public class Settings {
    private static final String TAG_BUF = "b";
    private static final String AD_FREE = "wtf";
    private static final String HAS_RATE = "rat";

    private static final String LV_STAR = "s";
    private static final String LOCKED_LV = "l";
    private static final String LOCKED_ENDLESS_INDEX = "lei";

    private static final String COIN_BOX = "cb";
    private static final String COIN_VALUE = "c";
    private static final long DEFAULT_COIN_VALUE = 500;
    private static final String B_TUTORIAL = "tut";

    private static final String FIRST_OPEN = "FM";
    private static final String FIRST_PLAY = "FP";
    private static final String FIRST_WIN = "FW";

    private static final String SHOPPING = "sh";
    private static final String HIGH_SCORE = "hs";
    private static final String LIMIT_SALE_TIME = "S";

    private static final String S_SOUND = "soundOn";
    private static final String S_MUSIC = "musicOn";
    private static final String S_NOTIFICATION = "notificationOn";

    /**
     * Fields without an access modifier are package-private, so same-package code can read or
     * change them without writing to the store.
     */
    boolean adFree;
    boolean has_rate;

    Preferences db;
    Map<Integer, Integer> bufCount;
    boolean sound_on, music_on;
    boolean notification_on;
    long coinValue;
    long limitSaleTime;

    int lv_locked, first_play_lv, first_win;
    byte[] stars;
    private HashMap<Integer, Boolean> first_play_endless = new HashMap<Integer, Boolean>();
    private HashMap<Integer, Boolean> first_win_endless = new HashMap<Integer, Boolean>();

    public long getCoin() {
        return coinValue;
    }

    /**
     * Writes and flushes only when the value changes, so setting the current total again costs no
     * disk write.
     */
    public Settings setCoin(long value) {
        if (coinValue != value) {
            coinValue = value;
            db.putLong(COIN_VALUE, coinValue);
            db.flush();
        }
        return this;
    }

    /**
     * Unlike setCoin this only puts the new total; it stays unsaved until something calls flush().
     */
    public Settings addCoin(long delta) {
        coinValue += delta;
        db.putLong(COIN_VALUE, coinValue);
        return this;
    }

    public Settings init(Preferences pref) {
        db = pref;

        sound_on = pref.getBoolean(S_SOUND, true);
        music_on = pref.getBoolean(S_MUSIC, true);
        notification_on = pref.getBoolean(S_NOTIFICATION, true);

        adFree = pref.getBoolean(AD_FREE, false);
        has_rate = pref.getBoolean(HAS_RATE, false);

        coinValue = pref.getLong(COIN_VALUE, DEFAULT_COIN_VALUE);
        // When no sale time is stored, the current clock time becomes the default, which is
        // positive.
        limitSaleTime = pref.getLong(LIMIT_SALE_TIME, System.currentTimeMillis());
        initLv(pref);
        initBuf(pref);
        return this;
    }

    private void debugInit() {
        lv_locked = 2;
        coinValue = 99000;
    }

    //for any level
    public long getHighScore(int lv) {
        return getPreferences().getLong(HIGH_SCORE + lv, 0);
    }

    /**
     * Keeps the larger score and returns it; an equal score is not rewritten. For example, old 120
     * and score 100 returns 120 with no write.
     */
    public long pushHighScore(int lv, long score) {
        final long old = getHighScore(lv);
        if (old >= score) return old;
        getPreferences().putLong(HIGH_SCORE + lv, score);
        flush();
        return score;
    }

    /**
     * Returns true once per level type: the stored default is true, and the first call sets it to
     * false and flushes, so later calls return false.
     */
    public boolean tryShowTutorial(int lvType) {
        String s = B_TUTORIAL + Levels.levelTypeToName(lvType);

        boolean res = db.getBoolean(s, true);
        if (res) {
            db.putBoolean(s, false);
            flush();
        }
        return res;
    }

    /**
     * With update false this only peeks at the flag; the flag is cleared only when update is true.
     */
    public boolean tryFirstOpen(boolean update) {
        boolean res = db.getBoolean(FIRST_OPEN, true);
        if (update && res) {
            db.putBoolean(FIRST_OPEN, false);
            db.flush();
        }
        return res;
    }

    public void flush() {
        db.flush();
    }

    /**
     * Loads stars only for levels 1 up to lv_locked - 1, capped at the level count; for example
     * lv_locked 5 reads keys "s1" to "s4", and the rest of the array stays 0.
     */
    private void initLv(Preferences pref) {
        lv_locked = pref.getInteger(LOCKED_LV, 2);
        first_play_lv = pref.getInteger(FIRST_PLAY, -1);
        first_win = pref.getInteger(FIRST_WIN, -1);
        final int count = Levels.level_count();
        stars = new byte[count];
        for (int i = 1, max = Math.min(count + 1, lv_locked); i < max; ++i)
            stars[i - 1] = (byte) pref.getInteger(LV_STAR + i, 0);

        // The six ids after the last normal level are tracked per id with booleans that default to
        // true, unlike normal levels, which share one highest-level counter.
        int lv_i = Levels.level_count() + 1;
        for (int i = 0; i < 6; ++i) {
            first_play_endless.put(lv_i, pref.getBoolean(FIRST_PLAY + lv_i, true));
            first_win_endless.put(lv_i, pref.getBoolean(FIRST_WIN + lv_i, true));
            ++lv_i;
        }
    }

    /**
     * Only indices 0 to 5 are preloaded, each from the key "b" plus the index.
     */
    private void initBuf(Preferences pref) {
        bufCount = new HashMap<Integer, Integer>(6);
        bufCount.put(0, pref.getInteger(TAG_BUF + 0, 0));
        bufCount.put(3, pref.getInteger(TAG_BUF + 3, 0));
        bufCount.put(1, pref.getInteger(TAG_BUF + 1, 0));
        bufCount.put(2, pref.getInteger(TAG_BUF + 2, 0));
        bufCount.put(5, pref.getInteger(TAG_BUF + 5, 0));
        bufCount.put(4, pref.getInteger(TAG_BUF + 4, 0));
    }

    /**
     * Any index that was never loaded or added reads as 0 instead of failing on null.
     */
    public int getBufNumber(int index) {
        Integer value = bufCount.get(index);
        return value == null ? 0 : value;
    }

    /**
     * Only puts the new count without flushing, and no lower bound is checked, so a negative delta
     * can leave a count below zero.
     */
    public int addBuf(int index, int delta) {
        int value = getBufNumber(index) + delta;
        bufCount.put(index, value);
        db.putInteger(TAG_BUF + index, value);
        return value;
    }

    /**
     * Consumes one item only when at least one is held; the store is updated but not flushed.
     */
    public boolean tryUseBuf(int index) {
        int value = getBufNumber(index);
        if (value < 1) return false;
        value--;
        bufCount.put(index, value);
        db.putInteger(TAG_BUF + index, value);
        return true;
    }

    /**
     * Endless ids outside the six loaded ones return false. For normal levels only the highest
     * level played is kept, so the result is true only when lv passes it: from -1, lv 3 returns
     * true and stores 3, then lv 2 or 3 returns false.
     */
    public boolean testAndSetFirstPlay(int lv) {
        if (Levels.isEndlessLv(lv)) {
            Boolean old = first_play_endless.get(lv);
            if (old == null) return false;
            if (old) {
                first_play_endless.put(lv, false);
                db.putBoolean(FIRST_PLAY + lv, false);
                db.flush();
            }
            return old;

        }
        boolean res = lv > first_play_lv;
        if (res) {
            first_play_lv = lv;
            db.putInteger(FIRST_PLAY, first_play_lv);
            db.flush();
        }
        return res;
    }

    /**
     * Follows the same rules as testAndSetFirstPlay, but with the win markers.
     */
    public boolean testAndSetFirstWon(int lv) {
        if (Levels.isEndlessLv(lv)) {
            Boolean old = first_win_endless.get(lv);
            if (old == null) return false;
            if (old) {
                first_win_endless.put(lv, false);
                db.putBoolean(FIRST_WIN + lv, false);
                db.flush();
            }
            return old;
        }
        boolean res = lv > first_win;
        if (res) {
            first_win = lv;
            db.putInteger(FIRST_WIN, first_win);
            db.flush();
        }
        return res;
    }

    public boolean isSoundOn() {
        return sound_on;
    }

    public boolean isMusicOn() {
        return music_on;
    }

    public boolean isNotificationOn() {
        return notification_on;
    }

    public boolean isAdFree() {
        return adFree;
    }

    public boolean hasRate() {
        return has_rate;
    }

    /**
     * The three option setters only put changed values and leave flushing to the caller.
     */
    public void setSound(boolean sound_on) {
        if (this.sound_on != sound_on) {
            this.sound_on = sound_on;
            db.putBoolean(S_SOUND, sound_on);
        }
    }

    public void setMusic(boolean music_on) {
        if (this.music_on != music_on) {
            this.music_on = music_on;
            db.putBoolean(S_MUSIC, music_on);
        }
    }

    public void setNotification(boolean value) {
        if (notification_on != value) {
            notification_on = value;
            db.putBoolean(S_NOTIFICATION, value);
        }
    }

    /**
     * Sets the flag once, and only on the first change writes and flushes, so repeated calls do
     * nothing.
     */
    public void adFree() {
        if (!adFree) {
            adFree = true;
            db.putBoolean(AD_FREE, true);
            db.flush();
        }
    }

    public void setRate() {
        if (!has_rate) {
            has_rate = true;
            db.putBoolean(HAS_RATE, true);
            db.flush();
        }
    }

    // for CoinBox
    public boolean isCoinBoxOpen(int index) {
        return db.getBoolean(COIN_BOX + index, false);
    }

    public void setOpened(int index) {
        db.putBoolean(COIN_BOX + index, true);
        db.flush();
    }

    public boolean hasGuideShopping() {
        return db.getBoolean(SHOPPING, false);
    }

    /**
     * Returns true only on the call that first records the flag; later calls return false without
     * writing.
     */
    public boolean setGuideShopping() {
        if (hasGuideShopping()) return false;
        db.putBoolean(SHOPPING, true);
        db.flush();
        return true;
    }

    public int getLockedLv() {
        return lv_locked;
    }

    public void finish(int lv) {
        updateLockedLv(lv + 2);//解锁到的关卡
    }

    /**
     * lv_locked only grows; a smaller or equal value leaves it unchanged and is not written. The
     * new value is put but not flushed.
     */
    private int updateLockedLv(int newValue) {
        if (lv_locked >= newValue) return lv_locked;
        lv_locked = newValue;
        db.putInteger(LOCKED_LV, lv_locked);
        return newValue;
    }

    /**
     * Level numbers are 1-based and map to stars[lv - 1]; out-of-range numbers read as 0.
     */
    public int getLvStar(int lv) {
        if (lv < 1 || lv > Levels.level_count()) return 0;
        return stars[lv - 1];
    }

    /**
     * Keeps the best star count and returns the stored value. The array keeps a byte cast of
     * newValue, while the store keeps the full int.
     */
    public int updateLvStar(int lv, int newValue) {
        if (lv < 1 || lv > Levels.level_count()) return 0;
        int value = stars[lv - 1];
        if (value >= newValue) return value;
        stars[lv - 1] = (byte) newValue;
        db.putInteger(LV_STAR + lv, newValue);
        return newValue;
    }

    /**
     * Sums the whole array, including levels whose stars were not loaded and stay 0.
     */
    public int getTotalStar() {
        int sum = 0;
        for (int v : stars) sum += v;
        return sum;
    }

    public int getLockedEndlessIndex() {
        return db.getInteger(LOCKED_ENDLESS_INDEX, 0);
    }

    /**
     * Returns true and flushes only when newValue is above the stored index, so the index only
     * rises.
     */
    public boolean triggerEndless(int newValue) {
        int old = getLockedEndlessIndex();
        if (newValue <= old) return false;
        db.putInteger(LOCKED_ENDLESS_INDEX, newValue);
        db.flush();
        return true;
    }

    public Preferences getPreferences() {
        return db;
    }

    public boolean isBuyLimitSale() {
        return limitSaleTime > 0;
    }

    /**
     * Stores -1 in both the field and the store, without flushing.
     */
    public void setBuyLimitSale() {
        limitSaleTime = -1;
        db.putLong(LIMIT_SALE_TIME, -1);
    }

    public long getLimitSaleTime() {
        return limitSaleTime;
    }
}
