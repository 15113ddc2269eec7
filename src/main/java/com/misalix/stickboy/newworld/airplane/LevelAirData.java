/*
 * Holds one level's airplane settings as loaded from a table, with columns A to E bound to fields
 * through @Column. It also holds a fixed static table of Starter2 speed-function sequences indexed
 * by level. Of the loaded fields, only buf_list has a getter. The sequences are reached statically
 * through getMathAt and do not depend on any loaded row.
 */
package com.misalix.stickboy.newworld.airplane;

import com.misalix.trigger.Starter2;
import com.prileren.util.lcsv.Column;

@Deprecated
public class LevelAirData {
    @Column(name = "A")
    String enemy_order;
    @Column(name = "B")
    int minimal_interval;
    /**
     * stars and slots are int arrays, so one column supplies several numbers. How that column's
     * text is split is left to the code that reads Column annotations.
     */
    @Column(name = "C")
    int stars[];
    @Column(name = "D")
    String buf_list;
    @Column(name = "E")
    int slots[];

    /**
     * Returns the column D text exactly as loaded, without splitting or parsing it.
     */
    public String getAvailableBufList() {
        return buf_list;
    }

    /**
     * Fifteen rows, one per level; the lvN labels place level N at index N-1, so the three
     * unlabeled rows are levels 1 to 3. Every row ends with a single PowerSpeed, and all rows
     * except indices 2 and 5 put ConstSpeed steps before it, several with a first argument of 0.
     * Rows lv7 to lv10 are identical, as are lv13 and lv14. lv15 differs from lv14 only in its
     * PowerSpeed's third argument, 1.2 instead of 1.1. The MathFunc objects are built once and
     * shared by every caller.
     */
    private static final Starter2.MathFunc[][] mathFuncs = {
            {new Starter2.ConstSpeed(0.6f, 45),
                    new Starter2.PowerSpeed(-1, 1, 1f, 1.1f, 1, 2),
            },

            {new Starter2.ConstSpeed(1.5F, 10),
                    new Starter2.ConstSpeed(2.0F, 15),
                    new Starter2.ConstSpeed(0.0F, 7),
                    new Starter2.ConstSpeed(2.5F, 25),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1F, 1, 1, 2),
            },
            {new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 1),
            },
            //lv4
            {new Starter2.ConstSpeed(1.5F, 15),
                    new Starter2.ConstSpeed(0.0F, 7),
                    new Starter2.ConstSpeed(2.0F, 20),
                    new Starter2.ConstSpeed(0.0F, 7),
                    new Starter2.ConstSpeed(2.5F, 25),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1F, 11, 1, 2),
            },
            //lv5
            {new Starter2.ConstSpeed(2.0F, 20),
                    new Starter2.ConstSpeed(0.0F, 7),
                    new Starter2.ConstSpeed(2.5F, 25),
                    new Starter2.ConstSpeed(0.0F, 7),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.PowerSpeed(-1, 1, 1.1F, 1, 1, 3),
            },
            //lv6
            {new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            //lv7
            {new Starter2.ConstSpeed(2.0F, 20),
                    new Starter2.ConstSpeed(0.0F, 7),
                    new Starter2.ConstSpeed(2.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 8),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.ConstSpeed(3.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            //lv8
            {new Starter2.ConstSpeed(2.0F, 20),
                    new Starter2.ConstSpeed(0.0F, 7),
                    new Starter2.ConstSpeed(2.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 8),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.ConstSpeed(3.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            //lv9
            {new Starter2.ConstSpeed(2.0F, 20),
                    new Starter2.ConstSpeed(0.0F, 7),
                    new Starter2.ConstSpeed(2.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 8),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.ConstSpeed(3.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            //lv10
            {new Starter2.ConstSpeed(2.0F, 20),
                    new Starter2.ConstSpeed(0.0F, 7),
                    new Starter2.ConstSpeed(2.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 8),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.ConstSpeed(3.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 5),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            //lv11
            {new Starter2.ConstSpeed(2.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 8),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.ConstSpeed(3.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
            },
            //lv12
            {new Starter2.ConstSpeed(2.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 8),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.ConstSpeed(3.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3),
            },
            //lv13
            {new Starter2.ConstSpeed(2.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 8),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.ConstSpeed(3.5F, 35),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3),
            },
            //lv14
            {new Starter2.ConstSpeed(2.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 8),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.ConstSpeed(3.5F, 35),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.1f, 1, 1, 3),
            },
            //lv15
            {new Starter2.ConstSpeed(2.5F, 20),
                    new Starter2.ConstSpeed(0.0F, 8),
                    new Starter2.ConstSpeed(3.0F, 30),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.ConstSpeed(3.5F, 35),
                    new Starter2.ConstSpeed(0.0F, 10),
                    new Starter2.PowerSpeed(-1, 1, 1.2F, 1, 1, 3),
            },
    };

    /**
     * lvidx is zero-based, so level 4 by the labels is lvidx 3, and any value outside 0 to 14
     * throws ArrayIndexOutOfBoundsException. The returned array is the table's own row, not a
     * copy, so changing its elements changes what later calls get.
     */
    public static Starter2.MathFunc[] getMathAt(int lvidx) {
        return mathFuncs[lvidx];
    }

}
