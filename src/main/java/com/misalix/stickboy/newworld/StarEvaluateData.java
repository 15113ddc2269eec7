/*
 * Collects one play session's statistics (damage taken, seconds used, per-item use counts, revive
 * use, combo and multi-kill tallies, and a finished flag) and scores them against a list of star
 * conditions. Game code feeds events through updateValue with one of the key constants. Each
 * CalculateStar reads the package-visible fields directly in isComplete and getCompletePercent.
 * build turns a short code such as "B_3" into a condition. calculateStars counts the met
 * conditions, but only after SET_COMPLETE has been sent. Qualifying combos and kills also call
 * textEffect, so it must be set before any of them arrive.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.actor.FontActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;

public class StarEvaluateData {

    public static final String TAG = "starEvaluator";

    /**
     * Keys for updateValue. Each key selects which statistic its Number argument changes, and
     * which boxed type that argument must be.
     */
    public static final int ADD_HURT = 1;
    public static final int ADD_USED_TIME = 2;
    public static final int RESET_HURT = 3;
    public static final int SET_COMPLETE = 4;
    public static final int USE_BUF = 5;
    public static final int USE_REVIVE = 6;
    public static final int COMBO = 7;
    public static final int KILLS = 8;

    /**
     * Use counts per item slot, indexed through Const.buf_id_to_index. The six slots line up with
     * the six names in NoUseBuf.
     */
    int[] buf_use_count;
    /**
     * Entry k counts combos that reached exactly k+2 hits, so entry 0 holds 2-hit combos. addCombo
     * grows the list on demand.
     */
    Array<Integer> combo;
    int hurt_value;
    boolean complete;
    boolean no_revive;
    float used_time;
    /**
     * Conditions in the order they were added. calculateStars scores all of them, and
     * getEvaluatorAt and getCompletePercent index into this same order.
     */
    Array<CalculateStar> evaluators;

    /**
     * Same bucket scheme as combo: entry k counts single moments that killed exactly k+2 enemies.
     */
    Array<Integer> kills;

    TextEffect textEffect;

    public StarEvaluateData() {
        buf_use_count = new int[6];
        evaluators = new Array<CalculateStar>(3);
        combo = new Array<Integer>(8);
        kills = new Array<Integer>(4);
        init();
    }

    /**
     * Zeroes every statistic. no_revive starts true, so a run counts as revive-free until the
     * revive event arrives. The evaluator list is left untouched.
     */
    private void init() {
        for (int i = 0; i < buf_use_count.length; i++) {
            buf_use_count[i] = 0;
        }
        hurt_value = 0;
        complete = false;
        no_revive = true;
        used_time = 0.0f;
        combo.clear();
        kills.clear();
    }

    public void addStarEvaluator(CalculateStar evaluator) {
        evaluators.add(evaluator);
    }

    /**
     * Replaces the whole list, whereas addStarEvaluator appends to it.
     */
    public void setStarEvaluator(CalculateStar... evaluator) {
        evaluators.clear();
        evaluators.addAll(evaluator);
    }

    /**
     * Applies one event. value must box the type each key casts to: Integer for the hurt, buf,
     * combo and kill keys, and Float for ADD_USED_TIME; any other type throws ClassCastException.
     * SET_COMPLETE and the revive key ignore value, and unknown keys change nothing.
     */
    public void updateValue(int key, Number value) {
        switch (key) {
            case ADD_HURT:
                hurt_value += ((Integer) value).intValue();
                break;
            case ADD_USED_TIME:
                used_time += (Float) value;
                break;
            case RESET_HURT:
                // Overwrites instead of adding: after hurt 7, RESET_HURT with 0 leaves 0.
                hurt_value = (Integer) value;
                break;
            case SET_COMPLETE:
                complete = true;
                break;
            case USE_BUF:
                // Item ids are mapped to a slot before counting, so the count lands where UseBufL,
                // UseBufB and NoUseBuf look it up.
                int index = Const.buf_id_to_index((Integer) value);
                int number = buf_use_count[index] + 1;
                buf_use_count[index] = number;
                break;
            // USE_BUF + 1 equals USE_REVIVE (6), so this is the revive event. After it, NoRevive
            // can no longer be met.
            case USE_BUF + 1:
                no_revive = false;
                break;
            case COMBO:
                int new_combo = (Integer) value;
                addCombo(new_combo);
                break;
            case KILLS:
                int new_kill = (Integer) value;
                addKills(new_kill);
            default:
                break;
        }
    }

    public int getEvaluatorNumber() {
        return evaluators.size;
    }

    public CalculateStar getEvaluatorAt(int index) {
        return evaluators.get(index);
    }

    /**
     * Returns 0 until SET_COMPLETE has arrived, even if other conditions already hold. After that
     * it counts the met conditions, so three evaluators with two satisfied give 2.
     */
    public int calculateStars() {
        if (!complete) {
            return 0;
        }
        int result = 0;
        for (CalculateStar evaluator : evaluators) {
            if (evaluator.isComplete(this)) {
                result++;
            }
        }
        return result;
    }

    public float getCompletePercent(int index) {
        // An out-of-range index yields 0 instead of throwing.
        if (index < 0 || index >= evaluators.size) {
            return 0;
        }
        CalculateStar evaluator = evaluators.get(index);
        return evaluator.getCompletePercent(this);
    }

    private static void checkBiggerConstraint(int num) {
        // Guard for "more than num" conditions. num may be 0, meaning at least one use, but not
        // negative.
        if (num  < 0) {
            throw new IllegalArgumentException("use buf bigger than " + num + " is meaning less");
        }
    }

    private static void checkLessConstraint(int num) {
        // Guard for "fewer than num" conditions. num must be at least 1, because fewer than 0 uses
        // can never hold.
        if (num < 1) {
            throw new IllegalArgumentException("use buf less than " + num + " is impossible");
        }
    }

    static float getPercentBigger(int val, int constraint) {
        // Progress toward val > constraint: full once exceeded, otherwise val over the needed
        // count constraint+1. For example, constraint 2 needs 3 uses, so val 1 gives 1/3.
        return val > constraint ? 1.0f : val  / (float)(constraint + 1);
    }

    static float getPercentLess(int val, int constraint) {
        // Score for val < constraint: full while under the limit, otherwise (constraint-1)/val,
        // which shrinks as val grows. Constraint 3 with val 4 gives 2/4 = 0.5. Constraint 1 always
        // gives 0 once reached.
        return val < constraint ? 1.0f : (constraint - 1) / (float)(val);
    }

    private void addCombo(int combo_value) {
        // Values below 2 are not combos and are ignored. Otherwise the list is padded with zeros
        // up to index combo_value-2 and that entry is incremented, so a 4-hit combo on an empty
        // list gives [0,0,1]. The combo is also shown through textEffect.
        if (combo_value >= 2) {
            int index = combo_value - 2;
            while (combo.size <= index) {
                combo.add(0);
            }
            combo.set(index, combo.get(index) + 1);
            textEffect.showCombo(combo_value);
        }
    }

    private void addKills(int kill_value) {
        // Same padding and counting as addCombo, keyed by how many enemies died at once.
        if (kill_value >= 2) {
            int index = kill_value - 2;
            while (kills.size <= index) {
                kills.add(0);
            }
            kills.set(index, kills.get(index) + 1);
            textEffect.showKills(kill_value);
        }
    }

    //连击至少为X的总数
    int getComboX(int X) {
        int result = 0;
        // Sums buckets from X-2 to the end, which counts all combos of X hits or more. X must be
        // at least 2, or the first index is negative. With combo [3,1,2] and X=3 the result is 1+2
        // = 3.
        for (int start = X - 2; start < combo.size; ++start) {
            result += combo.get(start);
        }
        return result;
    }

    //杀死至少为X的总数
    int getKillsX(int X) {
        int result = 0;
        // Same suffix sum over the kill buckets, so X=2 counts every multi-kill recorded.
        for (int start = X - 2; start < kills.size; ++start) {
            result += kills.get(start);
        }
        return result;
    }


    //<editor-fold desc="计算评价的类">

    static void addPlainText(Group stage, float x, float y, String msg) {
        // Builds a left-anchored label in the shared bitmap font at 0.8 scale, placed 150 to the
        // left of and 4 above the given point.
        FontActor text = new FontActor(PlatformDC.get().tryGetBMF("font/font.fnt"), msg);
        text.setColor(0.46666667f, 0.29803923f, 0.13333334f, 1.0f);
        text.setAnchorX(0.0f);
        text.setScale(0.8f);
        Helper.add(stage, text, x - 150, y + 4);
    }

    /**
     * A star condition. isComplete decides whether the star is earned, getCompletePercent gives
     * progress from 0 to 1 for display, and the two message methods describe the condition.
     */
    public static interface CalculateStar {
        boolean isComplete(StarEvaluateData c);
        float getCompletePercent(StarEvaluateData c);
        void addCheckoutMessage(Group stage, float x, float y);
        String getCheckoutMessage();
    }

    /**
     * Default progress is all or nothing, and the on-screen text comes from getCheckoutMessage.
     * Subclasses therefore often override only isComplete and the text.
     */
    static abstract class AbstractCalculateRating implements CalculateStar {
        @Override
        public float getCompletePercent(StarEvaluateData c) {
            return isComplete(c) ? 1.0f : 0.0f;
        }

        @Override
        public void addCheckoutMessage(Group stage, float x, float y) {
            addPlainText(stage, x, y, getCheckoutMessage());
        }

        @Override
        public String getCheckoutMessage() {
            return "";
        }
    }

    static class Complete extends AbstractCalculateRating {
        @Override
        public boolean isComplete(StarEvaluateData m) {
            // Met whenever the session was marked complete. Because calculateStars already
            // requires that, this star comes with every finished run.
            return m.complete;
        }

        @Override
        public String getCheckoutMessage() {
            return "complete mission";
        }
    }

    static class HurtLess extends AbstractCalculateRating {
        int limit_hurt;

        HurtLess(int hurt) {
            this.limit_hurt = hurt;
        }

        @Override
        public boolean isComplete(StarEvaluateData m) {
            // Strict comparison: with limit 5, hurt 4 passes and hurt 5 fails.
            return m.hurt_value < limit_hurt;
        }

        @Override
        public float getCompletePercent(StarEvaluateData c) {
            return getPercentLess(c.hurt_value, limit_hurt);
        }

        @Override
        public String getCheckoutMessage() {
            return "be hurt less than " + limit_hurt;
        }
    }

    static class NoHurt extends HurtLess {
        NoHurt() {
            // Limit 1 means only zero damage passes.
            super(1);
        }

        @Override
        public String getCheckoutMessage() {
            return "don't be hurt";
        }
    }

    static class LessTime extends AbstractCalculateRating {
        float limit_time;

        LessTime(float time) {
            this.limit_time = time;
            // The field is assigned before the check, but a non-positive time still makes
            // construction throw.
            if (time <= 0) {
                throw new IllegalArgumentException("time is less or equal to 0");
            }
        }

        @Override
        public boolean isComplete(StarEvaluateData m) {
            // Strict less-than on the accumulated seconds from ADD_USED_TIME.
            return m.used_time < limit_time;
        }

        @Override
        public String getCheckoutMessage() {
            // Seconds are truncated for display, so a limit of 90.7 shows as 90.
            return  "complete in " + (int)(limit_time) + " sec";
        }
    }

    static class NoRevive extends AbstractCalculateRating {
        @Override
        public boolean isComplete(StarEvaluateData m) {
            return m.no_revive;
        }

        @Override
        public String getCheckoutMessage() {
            return "don't revive";
        }
    }

    static abstract class UseBufAll extends AbstractCalculateRating {
        /**
         * Read by the subclasses as the limit on total uses across all item slots.
         */
        int constraint_number;

        UseBufAll(int limit_number) {
            this.constraint_number = limit_number;
        }

        protected int getUseNumber(StarEvaluateData m) {
            // Adds up every slot of buf_use_count.
            int result = 0;
            for (int number : m.buf_use_count) {
                result += number;
            }
            return result;
        }
    }

    static class UseBufL extends AbstractCalculateRating {
        int buf_index;
        int constraint_number;

        UseBufL(int buf_id, int limit_number) {
            this.buf_index = Const.buf_id_to_index(buf_id);
            this.constraint_number = limit_number;
            // Met while one item's use count stays under the limit, so the limit must be at least
            // 1.
            checkLessConstraint(limit_number);
        }

        @Override
        public boolean isComplete(StarEvaluateData m) {
            return m.buf_use_count[buf_index] < constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData c) {
            return getPercentLess(c.buf_use_count[buf_index], constraint_number);
        }
    }

    static class UseBufB extends AbstractCalculateRating {
        int buf_index;
        int constraint_number;

        UseBufB(int buf_id, int limit_number) {
            this.buf_index = Const.buf_id_to_index(buf_id);
            this.constraint_number = limit_number;
            // Met once one item's use count exceeds the limit, which means at least limit+1 uses;
            // a limit of 0 is allowed.
            checkBiggerConstraint(limit_number);
        }

        @Override
        public boolean isComplete(StarEvaluateData m) {
            return m.buf_use_count[buf_index] > constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData c) {
            return getPercentBigger(c.buf_use_count[buf_index], constraint_number);
        }
    }

    static class UseBufAllL extends UseBufAll {
        UseBufAllL(int buf_id) {
            // The argument is the limit on total uses; it is stored as constraint_number and must
            // be at least 1.
            super(buf_id);
            checkLessConstraint(buf_id);
        }

        @Override
        public boolean isComplete(StarEvaluateData m) {
            return getUseNumber(m) < constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData c) {
            return getPercentLess(getUseNumber(c), constraint_number);
        }
    }

    static class UseBufAllB extends UseBufAll {
        UseBufAllB(int limit_number) {
            super(limit_number);
            // Limit 0 means at least one use of any item overall.
            checkBiggerConstraint(limit_number);
        }

        @Override
        public boolean isComplete(StarEvaluateData m) {
            return getUseNumber(m) > constraint_number;
        }

        @Override
        public float getCompletePercent(StarEvaluateData c) {
            return getPercentBigger(getUseNumber(c), constraint_number);
        }

        @Override
        public String getCheckoutMessage() {
            // The condition is "more than constraint_number", so the message states the minimum.
            // Constraint 0 reads "use item once", and 2 reads "use item 3 times".
            int real_number = constraint_number + 1;
            String time_str;
            if (real_number == 1) {
                time_str = "once";
            } else if (real_number == 2) {
                time_str = "twice";
            } else {
                time_str = real_number + " times";
            }
            return "use item " + time_str;
        }
    }

    static class NoUseBuf extends UseBufL {
        /**
         * Indexed by buf_index, so this order must match the slot mapping of
         * Const.buf_id_to_index.
         */
        static final String[] names = {"bomb", "cryogen", "medkit", "shield", "stimulant", "teleporter"};

        NoUseBuf(int buf_id) {
            // Limit 1: only zero uses of that item pass.
            super(buf_id, 1);
        }

        @Override
        public String getCheckoutMessage() {
            return "don't use " + names[buf_index];
        }
    }

    static class NoUseAnyBuf extends UseBufAllL {
        NoUseAnyBuf() {
            // Limit 1 on the total: using any item at all fails.
            super(1);
        }

        @Override
        public String getCheckoutMessage() {
            return  "don't use any item";
        }
    }

    static class Not extends AbstractCalculateRating {
        CalculateStar inner;

        Not(CalculateStar star) {
            this.inner = star;
        }

        @Override
        public boolean isComplete(StarEvaluateData m) {
            // Inverts the inner condition; its progress is the complement, so inner 0.25 gives
            // 0.75. The message stays the empty default.
            return !inner.isComplete(m);
        }

        @Override
        public float getCompletePercent(StarEvaluateData c) {
            return 1.0f - inner.getCompletePercent(c);
        }
    }


    static class OneKills extends AbstractCalculateRating {
        int X;
        int limit;

        OneKills(int X, int limit) {
            this.X = X;
            this.limit = limit;
        }

        @Override
        public boolean isComplete(StarEvaluateData m) {
            // Met when multi-kills of X or more happened at least limit times, counted through
            // getKillsX. The message is built from both numbers.
            return m.getKillsX(X) >= limit;
        }

        @Override
        public String getCheckoutMessage() {
            return "over " + X + " kills " + limit + " times";
        }
    }

    static class StarCombo extends AbstractCalculateRating {
        int X;
        int limit;

        StarCombo(int X, int limit){
            this.X = X;
            this.limit = limit;
        }

        @Override
        public boolean isComplete(StarEvaluateData m) {
            // Met when combos of X hits or more happened at least limit times. The message
            // mentions only X.
            return m.getComboX(X) >= limit;
        }

        @Override
        public String getCheckoutMessage() {
            return "combo " + X + " or more";
        }
    }

    //只有1次连击
    static class StarComboOnce extends StarCombo {
        StarComboOnce(int X) {
            // Needs only one such combo. build uses it for two-field C codes.
            super(X, 1);
        }

        @Override
        public String getCheckoutMessage() {
            return "combo " + X + " or more";
        }
    }

    static void AssertTrue(boolean option, String msg) {
        // Throws IllegalArgumentException carrying msg when option is false. build uses it to
        // validate codes.
        if (!option) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * 形式和常量
     *
     * A 没有限制：完成
     * B+X 使用X个道具 >=X
     * C+X 连击X(（含）)以上至少一次. X >=2
     * D 没有伤害：受到伤害不足1（也就是0）
     * E+X 没使用ID为X的道具: X[0-5]
     * F+X 受到的伤害不超过X：受到的伤害小于X
     * G 没有复活
     * H+X 在X毫秒以内完成：X按整秒截断, 用时小于该秒数
     * I+X+Y 一次杀死X个(（含）)以上的次数至少Y次. X >=2
     *
     * J 完全没使用任何道具
     * @param string 评价的代码
     * @return 返回构建出来对应的评价
     */
    public static CalculateStar build(String string) {
        String[] split = string.split("_");
        int X = 0;

        // The letter is read from the first character, so codes A, D, G and J need no further
        // fields, for example "D" alone.
        char c = string.charAt(0);
        switch (c) {
            case 'A': return new Complete();
            case 'D': return new NoHurt();
            case 'G': return new NoRevive();
            case 'J': return new NoUseAnyBuf();
        }

        // Every remaining code needs X as its second "_" field. A missing field or a non-number
        // throws here.
        X = Integer.valueOf(split[1]);

        switch (c) {
            // B_3 yields UseBufAllB(2), which is met at 3 or more total uses.
            case 'B': AssertTrue(X > 0, "X must >0"); return new UseBufAllB(X - 1);
            case 'C': AssertTrue(X > 1, "X must >0"); return new StarComboOnce(X);
            case 'E': AssertTrue(X >= 0 && X <= 5, "X must be a valid buf id"); return new NoUseBuf(X);
            case 'F': AssertTrue(X > 0, "X must >0"); return new HurtLess(X);
            // Milliseconds are truncated to whole seconds, so H_90500 gives 90. Any X under 1000
            // gives 0, which LessTime rejects by throwing.
            case 'H': AssertTrue(X > 0, "X must >0"); return new LessTime(X / 1000);
        }

        // Codes not handled above, such as I_3_2, read a third field Y.
        int Y = Integer.valueOf(split[2]);

        //Y表示次数下限
        AssertTrue(X > 1, "X must at least 2");
        AssertTrue(Y > 0, "Y must >0");

        switch (c) {
            case 'C': return new StarCombo(X, Y);
            // I_3_2 asks for multi-kills of 3 or more at least twice.
            case 'I': return new OneKills(X, Y);
        }

        // Any other letter is rejected.
        throw new IllegalArgumentException("invalid star code");
    }
    //</editor-fold>
}
