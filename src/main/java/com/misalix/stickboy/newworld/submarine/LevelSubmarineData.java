/*
 * Holds per-level settings bound to lettered table columns, plus a fixed static table of Starter2
 * speed-function sequences. The column fields are package-private and non-final, so code outside
 * the class can assign them. Only the enemy order and buff list strings have getters here. The
 * speed sequences belong to no instance: getMathAt picks a row by index, and nothing here links a
 * loaded level to a row index.
 */
package com.misalix.stickboy.newworld.submarine;

import com.misalix.trigger.Starter2;
import com.prileren.util.lcsv.Column;

/**
 * Deprecated, so each use compiles with a warning; the class still loads and its static table is
 * still built on first use.
 */
@Deprecated
public class LevelSubmarineData {

    /**
     * Sixteen rows, valid indices 0 to 15, built once when the class initializes and shared by all
     * callers. Every row is zero or more ConstSpeed steps followed by exactly one PowerSpeed as
     * its last entry; the rows at indices 2 and 5 hold only the PowerSpeed. Rows 6 to 10 are
     * identical, as are 13 and 14, and row 15 differs from those two only in the PowerSpeed third
     * argument, 1.2f instead of 1.1f. Editing a row changes that index for every caller.
     */
    private final static Starter2.MathFunc[][] mathFuncs = new Starter2.MathFunc[][]{
            {
                    new Starter2.ConstSpeed(0.6f, 45),
                    new Starter2.PowerSpeed(-1, 1, 1, 1.1f, 1, 2),
            },


            {
                    new Starter2.ConstSpeed(1.5f,10),
                    new Starter2.ConstSpeed(2,15),
                    new Starter2.ConstSpeed(0,7),
                    new Starter2.ConstSpeed(2.5f,25),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.ConstSpeed(3f,30),
                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,2),
            },

            {
                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,1),
            },

            {
                    new Starter2.ConstSpeed(1.5f,15),
                    new Starter2.ConstSpeed(0,7),
                    new Starter2.ConstSpeed(2,20),
                    new Starter2.ConstSpeed(0,7),
                    new Starter2.ConstSpeed(2.5f,25),
                    new Starter2.ConstSpeed(3f,30),
                    new Starter2.PowerSpeed(-1,1,1.1f,11,1,2),
            },


            {
                    new Starter2.ConstSpeed(2f,20),
                    new Starter2.ConstSpeed(0,7),
                    new Starter2.ConstSpeed(2.5f,25),
                    new Starter2.ConstSpeed(0,7),
                    new Starter2.ConstSpeed(3f,30),
                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,3),
            },

            {
                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,2.5f),
            },


            {
                    new Starter2.ConstSpeed(2,20),
                    new Starter2.ConstSpeed(0,7),
                    new Starter2.ConstSpeed(2.5f,20),
                    new Starter2.ConstSpeed(0,8),
                    new Starter2.ConstSpeed(3f,30),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.ConstSpeed(3.5f,20),
                    new Starter2.ConstSpeed(0,5),

                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,2.5f),
            },


            {
                    new Starter2.ConstSpeed(2,20),
                    new Starter2.ConstSpeed(0,7),
                    new Starter2.ConstSpeed(2.5f,20),
                    new Starter2.ConstSpeed(0,8),
                    new Starter2.ConstSpeed(3f,30),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.ConstSpeed(3.5f,20),
                    new Starter2.ConstSpeed(0,5),

                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,2.5f),
            },



            {
                    new Starter2.ConstSpeed(2,20),
                    new Starter2.ConstSpeed(0,7),
                    new Starter2.ConstSpeed(2.5f,20),
                    new Starter2.ConstSpeed(0,8),
                    new Starter2.ConstSpeed(3f,30),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.ConstSpeed(3.5f,20),
                    new Starter2.ConstSpeed(0,5),

                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,2.5f),
            },


            {
                    new Starter2.ConstSpeed(2,20),
                    new Starter2.ConstSpeed(0,7),
                    new Starter2.ConstSpeed(2.5f,20),
                    new Starter2.ConstSpeed(0,8),
                    new Starter2.ConstSpeed(3f,30),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.ConstSpeed(3.5f,20),
                    new Starter2.ConstSpeed(0,5),

                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,2.5f),
            },


            {
                    new Starter2.ConstSpeed(2,20),
                    new Starter2.ConstSpeed(0,7),
                    new Starter2.ConstSpeed(2.5f,20),
                    new Starter2.ConstSpeed(0,8),
                    new Starter2.ConstSpeed(3f,30),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.ConstSpeed(3.5f,20),
                    new Starter2.ConstSpeed(0,5),

                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,2.5f),
            },


            {
                    new Starter2.ConstSpeed(2.5f,20),
                    new Starter2.ConstSpeed(0,8),
                    new Starter2.ConstSpeed(3,30),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.ConstSpeed(3.5f,20),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,2.5f),
            },

            {
                    new Starter2.ConstSpeed(2.5f,20),
                    new Starter2.ConstSpeed(0,8),
                    new Starter2.ConstSpeed(3,30),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.ConstSpeed(3.5f,20),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,3),
            },

            {
                    new Starter2.ConstSpeed(2.5f,20),
                    new Starter2.ConstSpeed(0,8),
                    new Starter2.ConstSpeed(3,30),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.ConstSpeed(3.5f,35),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,3),
            },

            {
                    new Starter2.ConstSpeed(2.5f,20),
                    new Starter2.ConstSpeed(0,8),
                    new Starter2.ConstSpeed(3,30),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.ConstSpeed(3.5f,35),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.PowerSpeed(-1,1,1.1f,1,1,3),
            },

            {
                    new Starter2.ConstSpeed(2.5f,20),
                    new Starter2.ConstSpeed(0,8),
                    new Starter2.ConstSpeed(3,30),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.ConstSpeed(3.5f,35),
                    new Starter2.ConstSpeed(0,10),
                    new Starter2.PowerSpeed(-1,1,1.2f,1,1,3),
            },


    };


    /**
     * Column letters A to G bind these fields in declaration order; this string is kept raw and
     * getEnemyOrder returns it unparsed.
     */
    @Column(name = "A")
    String enemy_order;

    @Column(name = "B")
    int minimal_interval;


    @Column(name = "C")
    int time;

    @Column(name = "D")
    int targetScore;

    /**
     * Int arrays are bound from single columns, E here and G for slots; nothing in this class
     * checks their length.
     */
    @Column(name = "E")
    int[] stars;

    @Column(name = "F")
    String buf_list;

    @Column(name = "G")
    int[] slots;

    /**
     * If column A was never assigned, this returns null, the default for a String field.
     */
    public String getEnemyOrder() {
        return enemy_order;
    }

    /**
     * Returns column F as stored, with no splitting or validation.
     */
    public String getAvailableBufList() {
        return buf_list;
    }

    /**
     * Returns the shared row itself, not a copy, so writing into the returned array changes the
     * table for later calls. There is no bounds check: getMathAt(16) or a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Starter2.MathFunc[] getMathAt(int i) {
        return mathFuncs[i];
    }

}
