package com.dranotia.util;

import java.text.NumberFormat;

/**
 * A storage size given as a count of units (1 = bytes, 2 = kilobytes, 3 = megabytes ...) times a
 * factor, shown in the largest unit that keeps the number at 1 or more ("1.5 MB").
 */
public class StorageSize
{
	static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };
	double _bytes;

	public StorageSize(long count, int unit, double factor)
	{
		// unit counts from 1, so bytes use 1024^0. For example, count 3, unit 3 and factor 0.5
		// give 1,572,864 bytes, shown as 1.5 MB.
		_bytes = count * factor * Math.pow(1024, unit - 1);
	}

	public String getNormalizedString()
	{
		double value = _bytes;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1)
		{
			value /= 1024;
			unit++;
		}
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(1);
		return format.format(value) + " " + UNITS[unit];
	}

	public String toString()
	{
		return getNormalizedString();
	}
}
