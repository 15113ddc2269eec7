/*
 * One row of an enemy spawn schedule, read from CSV columns: enemy key, spawn time in
 * milliseconds, bundle index and birth position. toDataSource resolves the key and the bundle
 * through the CSV data. The DataSource overloads of getBornX and getBornY add a random offset
 * configured there.
 */
package com.misalix.stickboy.newworld;

import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.CSV_center;
import com.prileren.util.lcsv.Column;

public class EnemyOrderItem
{
	@Column(name = "F")
	int bundleIndex;

	@Column(name = "E")
	String charKey;

	@Column(name = "D")
	int time;

	@Column(name = "B")
	int bornX;

	@Column(name = "C")
	int bornY;

	public DataSource toDataSource()
	{
		CSV_center csv = PlatformDC.get().csv();
		CharacterData chardata = csv.getCharData(charKey);
		// A negative bundle index means no bundle, so BundleData.EMPTY is used.
		BundleData bundleData = bundleIndex < 0 ? BundleData.EMPTY : csv.getBundleData(bundleIndex);
		return new DataSource(chardata, bundleData);
	}

	public int getBornX()
	{
		return bornX;
	}

	public int getBornY()
	{
		return bornY;
	}

	/**
	 * 静态扰动偏移
	 */
	public float getBornX(DataSource dataSource)
	{
		int bornX1 = getBornX();
		// Integer.MIN_VALUE marks the key as absent, which leaves the position unchanged.
		int bornXr = dataSource.getInt("bornX2", Integer.MIN_VALUE);

		// The result is uniform in [bornX - r, bornX + r); e.g. bornX 100 with bornX2 20 gives a
		// value from 80 up to 120.
		float bornX2 = bornXr != Integer.MIN_VALUE ?
				(float)(bornX1 + Math.random()*(bornXr << 1) - bornXr) :
				bornX1;
		return bornX2;
	}

	/**
	 * 静态扰动偏移
	 */
	public float getBornY(DataSource dataSource)
	{
		int bornY1 = getBornY();
		// Same rule as getBornX, using the bornY2 key.
		int bornYr = dataSource.getInt("bornY2", Integer.MIN_VALUE);
		float bornY2 = bornYr != Integer.MIN_VALUE ?
				(float)(bornY1 + Math.random()*(bornYr << 1) - bornYr) :
				bornY1;
		return bornY2;
	}

	public long getBornTime()
	{
		return time;
	}

	public String getCharacterName()
	{
		return charKey;
	}

	public int getBundleIndex()
	{
		return bundleIndex;
	}
}
