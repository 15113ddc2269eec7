/*
 * Defines what a daily prize draw must supply: draw count, last claim time, period, network state,
 * saving and claim callbacks. DailyBonusUtil shows the offline layer when the network is down, and
 * otherwise compares the PlatformDC server start time with the last claim.
 */
package com.misalix.common;

import com.misalix.platform.PlatformDC;

public interface DailyBonus {
    /**
     * 获取今天抽奖的次数
     */
    int getBonusCount();

    /**
     * 获取上一次领奖的时间
     */
    public long getLastBonusTime();
    /**
     * 将抽中的传过来
     * @param award
     */
    public void addAward(int award);

    /**
     * 保存每日抽奖数据
     * @param acc_count
     * @param award
     */
    void save(long acc_count, int award);

    /**
     * 获取每日抽奖周期时间
     */
    int getPeriodDays();

    /**
     * 联网成功以后才弹出抽奖界面
     */
    boolean isNetOpen();

    public void showOfflineLayer();

    public void onClaim();

    static class DailyBonusUtil{
        /**
         * 点击进去之前要check联网
         * 联网失败显示离线提示
         */
        static void onclick(DailyBonus bonus, int level){
            if(!bonus.isNetOpen()) {
                bonus.showOfflineLayer();
            } else { //open
                long now = PlatformDC.get().getStartServerTime();  //不是时区时间
                isClaimedToday(bonus, now);

            }
        }

        static boolean isClaimedToday(DailyBonus bonus, long now) {
            PlatformDC dc = PlatformDC.get();
            long last = bonus.getLastBonusTime();
            //与最后一次领奖在同一天
            if(last > 0 && now / 86400L == last / 86400L){
                return true;   //当天领取
            }else{
                return false;
            }
        }

    }
}
