package com.misalix.stickboy.newworld.ui;

public class DailyBonus {
    /**
     * Compares whole UTC day numbers taken from times in seconds. A last time of 0 or less counts
     * as never claimed.
     */
    public static boolean isClaimedToday(BonusIntf setting) {
        long last = setting.getLastBonusTime();
        if (last > 0) {
            long current = setting.getCurrentTime();
            long day_of_current = current / DAY_SECONDS;
            long day_of_last = last / DAY_SECONDS;
            if (day_of_current == day_of_last) {
                return true;
            }
        }
        return false;
    }

    public static boolean shouldShowBonus(BonusIntf setting) {
        return false;
    }

    /**
     * @return the bonus day count, or 0 when more than a day has passed since the last claim
     */
    public static int getBonusIndex(BonusIntf setting) {
        long claim = setting.getLastBonusTime();
        long current = setting.getCurrentTime();
        int max = setting.getBonusCountDay();
        // A negative claim time or a current time of 0 or less is treated as still on the streak.
        if (claim < 0 || current <= 0) {
            return max;
        }
        System.out.printf("last time=%d, this = %d\n", claim, current);
        long day_claim = claim / DAY_SECONDS;
        long day_current = current / DAY_SECONDS;
        // A claim made today or yesterday keeps the streak. A gap of two or more days, or a claim
        // dated after the current day, resets it to 0.
        if (day_claim == day_current || day_claim + 1 == day_current) {
            return max;
        }
        return 0;
    }

    public interface BonusIntf {
        int getBonusCountDay();

        /**
         * return period as how much day latter between two claim,
         * e.g : every day -> 1
         *       every week -> 7
         *       every month -> 30
         */
        int getPeriodDay();

        long getLastBonusTime();

        long getCurrentTime();

        void onClaimBonus(long current);
    }

    /**
     * 86400 seconds. Times from BonusIntf are assumed to be in seconds.
     */
    static final long DAY_SECONDS = 60 * 60 * 24;
}
