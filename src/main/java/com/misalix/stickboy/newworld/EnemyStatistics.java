/*
 * Tracks enemy progress in one of two modes chosen by the constructor. In limited mode, info shows
 * the enemies still to come; in endless mode, it shows kills. info is one StringBuilder rewritten
 * in place on each change, so readers can hold the same instance.
 */
package com.misalix.stickboy.newworld;

/**
 * 你可以用两种方法控制敌机
 * a) 统计出兵的数量。当出兵数累计等于上限时，不再出兵
 * b) 统计击杀的敌机数量。
 *
 */
public class EnemyStatistics
{
	int added;
	public final StringBuilder info = new StringBuilder();
	long total_number;

	int killed;

	public static final int TYPE_ENEMY_LEFT = 0x01, TYPE_ENEMY_ENDLESS = 0x02;

	int type = -1;

	public EnemyStatistics(long max)
	{
		type = TYPE_ENEMY_LEFT;
		total_number = max;
		info.append(total_number);
	}

	public EnemyStatistics()
	{
		type = TYPE_ENEMY_ENDLESS;
		info.append('0');
	}

	public boolean isEndless()
	{
		return type == TYPE_ENEMY_ENDLESS;
	}

	/**
	 * 有敌机提前死掉，所以要检讨一下进度
	 * @param check_add_count 有敌机死掉了，所以要累积上来
	 */
	public void onAddEnemy(int check_add_count)
	{
		// The remaining count adds back check_add_count; e.g. total 20, added 5 and check 2 show
		// 17.
		if (type == TYPE_ENEMY_LEFT)
		{
			added++;
			info.setLength(0);
			info.append(total_number - added + check_add_count);
		}
	}

	public void onEnemyOut(int check_add_count)
	{
		// Refreshes the display without counting a new spawn.
		if (type == TYPE_ENEMY_LEFT)
		{
			info.setLength(0);
			info.append(total_number - added + check_add_count);
		}
	}
	/**
	 * 添加一个敌人
	 *
	 * @return left enemy count
	 */
	public long onAddEnemy()
	{
		// In endless mode this returns 0 and leaves added unchanged.
		if (type != TYPE_ENEMY_LEFT)
		{
			return 0;
		}
		++added;
		info.setLength(0);
		info.append(total_number - added);
		return total_number - added;
	}

	public int getAdded()
	{
		return added;
	}

	public long getTotalNumber()
	{
		return total_number;
	}

	public int getKilled()
	{
		return killed;
	}

	public void onKilledEnemy()
	{
		// Kills are counted in both modes but shown only in endless mode.
		killed++;
		if (type == TYPE_ENEMY_ENDLESS)
		{
			info.setLength(0);
			info.append(killed);
		}
	}
}
