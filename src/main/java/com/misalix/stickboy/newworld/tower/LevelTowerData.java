/*
 * Describes one tower level row whose columns A to E hold the enemy order text, a minimal
 * interval, star values, the buf list text and slot values; only the enemy order and the buf list
 * have getters. It also carries a static table of Starter2 speed-function sequences. Callers fetch
 * these by index through getMathAt, independently of any row.
 */
package com.misalix.stickboy.newworld.tower;

import com.misalix.trigger.Starter2;
import com.prileren.util.lcsv.Column;

@Deprecated
public class LevelTowerData {
    @Column(name="A")
    String enemy_order;

    @Column(name="B")
    int minimal_interval;
    
    @Column(name="C")
    int[] stars;
    
    @Column(name="D")
    String buf_list;
    
    @Column(name="E")
    int[] slots;
    
    /**
     * Returns the column A text as loaded, without parsing it.
     */
    public String getEnemyOrder() {
        return enemy_order;
    }

    /**
     * Returns the column D text as loaded; splitting it into entries is left to the caller.
     */
    public String getAvailableBufList() {
        return buf_list;
    }
    
    /**
     * Sixteen rows, indexes 0 to 15, each an ordered sequence of Starter2 functions that always
     * ends with a PowerSpeed; rows hold 1, 2, 6, 7 or 9 entries. Rows 6 to 10 carry identical
     * values. Rows 11 to 15 share one layout and differ only in a few numbers. The instances are
     * built once when the class loads and are shared by every caller.
     */
    private static final Starter2.MathFunc[][] mathFuncs = {
        {
            new Starter2.ConstSpeed(0.6f, 45),
            new Starter2.PowerSpeed(-1f, 1f, 1f, 1.1f, 1, 2f)
        },
        {
            new Starter2.ConstSpeed(1.5f, 10),
            new Starter2.ConstSpeed(2f, 15),
            new Starter2.ConstSpeed(0, 7),
            
            new Starter2.ConstSpeed(2.5f, 25),
            new Starter2.ConstSpeed(0, 10),
            new Starter2.ConstSpeed(3f, 30),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 2f),
        },
        { new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 1) },
        {
            new Starter2.ConstSpeed(1.5f, 15),
            new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(2f, 20),

            new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(2.5f, 25),
            new Starter2.ConstSpeed(3f, 30),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 2f),
        },
        {
            new Starter2.ConstSpeed(2f, 20),
            new Starter2.ConstSpeed(0, 7),
                
            new Starter2.ConstSpeed(2.5f, 25),
            new Starter2.ConstSpeed(0, 7),
            new Starter2.ConstSpeed(3f, 30),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 3f),
        },
        {
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 2.5f),
        },
        { 
            new Starter2.ConstSpeed(2f, 20),
            new Starter2.ConstSpeed(0, 7),
                
            new Starter2.ConstSpeed(2.5f, 20),
            new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3f, 30),
                    
            new Starter2.ConstSpeed(0, 10),
                
            new Starter2.ConstSpeed(3.5f, 20),
            new Starter2.ConstSpeed(0, 5),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 2.5f),
        },
        { 
            new Starter2.ConstSpeed(2f, 20), new Starter2.ConstSpeed(0, 7),
                
            new Starter2.ConstSpeed(2.5f, 20),
            new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3f, 30),
                    
            new Starter2.ConstSpeed(0, 10),
                
            new Starter2.ConstSpeed(3.5f, 20),
            new Starter2.ConstSpeed(0, 5),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 2.5f),
        },
        { 
            new Starter2.ConstSpeed(2f, 20), new Starter2.ConstSpeed(0, 7),
                
            new Starter2.ConstSpeed(2.5f, 20),
            new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3f, 30),
                    
            new Starter2.ConstSpeed(0, 10),
                
            new Starter2.ConstSpeed(3.5f, 20),
            new Starter2.ConstSpeed(0, 5),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 2.5f),
        },
        { 
            new Starter2.ConstSpeed(2f, 20), new Starter2.ConstSpeed(0, 7),
                
            new Starter2.ConstSpeed(2.5f, 20),
            new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3f, 30),
                    
            new Starter2.ConstSpeed(0, 10),
                
            new Starter2.ConstSpeed(3.5f, 20),
            new Starter2.ConstSpeed(0, 5),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 2.5f),
        },
        { 
            new Starter2.ConstSpeed(2f, 20), new Starter2.ConstSpeed(0, 7),
                
            new Starter2.ConstSpeed(2.5f, 20),
            new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3f, 30),
                    
            new Starter2.ConstSpeed(0, 10),
                
            new Starter2.ConstSpeed(3.5f, 20),
            new Starter2.ConstSpeed(0, 5),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 2.5f),
        },
        { 
            new Starter2.ConstSpeed(2.5f, 20),
            new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3f, 30),
                    
            new Starter2.ConstSpeed(0, 10),
                
            new Starter2.ConstSpeed(3.5f, 20),
            new Starter2.ConstSpeed(0, 10),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 2.5f),
        },
        { 
            new Starter2.ConstSpeed(2.5f, 20),
            new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3f, 30),
                    
            new Starter2.ConstSpeed(0, 10),
                
            new Starter2.ConstSpeed(3.5f, 20),
            new Starter2.ConstSpeed(0, 10),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 3f),
        },
        { 
            new Starter2.ConstSpeed(2.5f, 20),
            new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3f, 30),
                    
            new Starter2.ConstSpeed(0, 10),
                
            new Starter2.ConstSpeed(3.5f, 35),
            new Starter2.ConstSpeed(0, 10),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 3f),
        },
        { 
            new Starter2.ConstSpeed(2.5f, 20),
            new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3f, 30),
                    
            new Starter2.ConstSpeed(0, 10),
                
            new Starter2.ConstSpeed(3.5f, 35),
            new Starter2.ConstSpeed(0, 10),
            new Starter2.PowerSpeed(-1f, 1f, 1.1f, 1f, 1, 3f),
        },
        { 
            new Starter2.ConstSpeed(2.5f, 20),
            new Starter2.ConstSpeed(0, 8),
            new Starter2.ConstSpeed(3f, 30),
                    
            new Starter2.ConstSpeed(0, 10),
                
            new Starter2.ConstSpeed(3.5f, 35),
            new Starter2.ConstSpeed(0, 10),
            new Starter2.PowerSpeed(-1f, 1f, 1.2f, 1f, 1, 3f),
        },
    };
    
    /**
     * Returns the stored row itself rather than a copy, so writing into it changes what later
     * calls receive; an index outside 0 to 15 throws ArrayIndexOutOfBoundsException. For example,
     * getMathAt(2) yields the row holding a single PowerSpeed.
     */
    public static Starter2.MathFunc[] getMathAt(int index) {
        return mathFuncs[index];
    }
}
