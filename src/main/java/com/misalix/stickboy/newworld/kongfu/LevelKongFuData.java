/*
 * Holds one row of per-level kung fu settings, with fields bound to spreadsheet columns A to E by
 * the Column annotation. It also keeps a static table of speed-function sequences, one row per
 * level index, fetched through getMathAt. The enemy order and the list of usable buffs come back
 * as raw strings, so any parsing is left to the caller; the star and slot arrays have no getter
 * here. The class is marked deprecated.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.misalix.trigger.Starter2.ConstSpeed;
import com.misalix.trigger.Starter2.MathFunc;
import com.misalix.trigger.Starter2.PowerSpeed;
import com.prileren.util.lcsv.Column;

@Deprecated
public class LevelKongFuData {
	
	@Column(name="A")String enemy_order;//策划-对战排序
	@Column(name="B")int   minimal_interval;//策划-敌人最小间隔
	/**
	 * The whole int array comes from a single column, so its length follows that cell rather than
	 * being fixed by this class.
	 */
	@Column(name="C")int[] stars;//策划-三星评测
	@Column(name="D")String buf_list;//策划-可使用的增益
	@Column(name="E")int[] slots;//策划-卡槽

	public String getEnemyOrder() {
		return enemy_order;
	}
	
	public String getAvailableBufList(){
		return buf_list;
	}
	
	/**
	 * Each row is one level's sequence of speed functions. Every row ends with a PowerSpeed entry,
	 * and most rows put a run of ConstSpeed entries before it. Rows may repeat the same values,
	 * and row lengths differ, from one entry up to nine.
	 */
	private static final MathFunc[][] mathFuncs = {
		{new ConstSpeed(0.6f, 45),
		 new PowerSpeed(-1, 1, 1, 1.1f, 1, 2),
		},
		{new ConstSpeed(1.5f, 10),
		 new ConstSpeed(2, 15), 
		 new ConstSpeed(0, 7), 
		 new ConstSpeed(2.5f, 25),
		 new ConstSpeed(0, 10), 
		 new ConstSpeed(3, 30), 
		 new PowerSpeed(-1, 1, 1.1f, 1, 1, 2),
		},
		{ new PowerSpeed(-1, 1, 1.1f, 1, 1, 1),
		},
		{ new ConstSpeed(1.5f, 15), 
		  new ConstSpeed(0, 7), 
		  new ConstSpeed(2f, 20), 
		  new ConstSpeed(0, 7), 
		  new ConstSpeed(2.5f, 25), 
		  new ConstSpeed(3, 30), 
		  new PowerSpeed(-1, 1, 1.1f, 11, 1, 2),
		}, {
		  new ConstSpeed(2, 20),
		  new ConstSpeed(0, 7),
		  new ConstSpeed(2.5f, 25),
		  new ConstSpeed(0, 7),
		  new ConstSpeed(3, 30),
		  new PowerSpeed(-1, 1, 1.1f, 1, 1, 3),
		}, {
		  new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
		},{
		  new ConstSpeed(2, 20),
		  new ConstSpeed(0, 7),
		  new ConstSpeed(2.5f, 20),
		  new ConstSpeed(0, 8),
		  new ConstSpeed(3, 30),
		  new ConstSpeed(0, 10),
		  new ConstSpeed(3.5f, 20),
		  new ConstSpeed(0, 5),
		  new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
		}, {
		  new ConstSpeed(2, 20),
		  new ConstSpeed(0, 7),
		  new ConstSpeed(2.5f, 20),
		  new ConstSpeed(0, 8),
		  new ConstSpeed(3, 30),
		  new ConstSpeed(0, 10),
		  new ConstSpeed(3.5f, 20),
		  new ConstSpeed(0, 5),
		  new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
		},{
		  new ConstSpeed(2, 20),
		  new ConstSpeed(0, 7),
		  new ConstSpeed(2.5f, 20),
		  new ConstSpeed(0, 8),
		  new ConstSpeed(3, 30),
		  new ConstSpeed(0, 10),
		  new ConstSpeed(3.5f, 20),
		  new ConstSpeed(0, 5),
		  new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
		},{
		  new ConstSpeed(2, 20),
		  new ConstSpeed(0, 7),
		  new ConstSpeed(2.5f, 20),
		  new ConstSpeed(0, 8),
		  new ConstSpeed(3, 30),
		  new ConstSpeed(0, 10),
		  new ConstSpeed(3.5f, 20),
		  new ConstSpeed(0, 5),
		  new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
		},{
		  new ConstSpeed(2, 20),
		  new ConstSpeed(0, 7),
		  new ConstSpeed(2.5f, 20),
		  new ConstSpeed(0, 8),
		  new ConstSpeed(3, 30),
		  new ConstSpeed(0, 10),
		  new ConstSpeed(3.5f, 20),
		  new ConstSpeed(0, 5),
		  new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
		},{
		  new ConstSpeed(2.5f, 20),
		  new ConstSpeed(0, 8),
		  new ConstSpeed(3, 30),
		  new ConstSpeed(0, 10),
		  new ConstSpeed(3.5f, 20),
		  new ConstSpeed(0, 10),
		  new PowerSpeed(-1, 1, 1.1f, 1, 1, 2.5f),
		},{
		  new ConstSpeed(2.5f, 20),
		  new ConstSpeed(0, 8),
		  new ConstSpeed(3, 30),
		  new ConstSpeed(0, 10),
		  new ConstSpeed(3.5f, 20),
		  new ConstSpeed(0, 10),
		  new PowerSpeed(-1, 1, 1.1f, 1, 1, 3),
		},{
		  new ConstSpeed(2.5f, 20),
		  new ConstSpeed(0, 8),
		  new ConstSpeed(3, 30),
		  new ConstSpeed(0, 10),
		  new ConstSpeed(3.5f, 35),
		  new ConstSpeed(0, 10),
		  new PowerSpeed(-1, 1, 1.1f, 1, 1, 3),
		},{
		  new ConstSpeed(2.5f, 20),
		  new ConstSpeed(0, 8),
		  new ConstSpeed(3, 30),
		  new ConstSpeed(0, 10),
		  new ConstSpeed(3.5f, 35),
		  new ConstSpeed(0, 10),
		  new PowerSpeed(-1, 1, 1.1f, 1, 1, 3),
		},{
		  new ConstSpeed(2.5f, 20),
		  new ConstSpeed(0, 8),
		  new ConstSpeed(3, 30),
		  new ConstSpeed(0, 10),
		  new ConstSpeed(3.5f, 35),
		  new ConstSpeed(0, 10),
		  new PowerSpeed(-1, 1, 1.2f, 1, 1, 3),
		}
	};
	
	
	/**
	 * Returns the shared static row itself and does not copy it, so a caller that writes into it
	 * changes the row for every later call. There is no bounds check: a negative index or one past
	 * the last row throws ArrayIndexOutOfBoundsException.
	 */
	public static MathFunc[] getMathAt(int index) {
		return mathFuncs[index];
	}
}
