/*
 * Turns byte counts into short text with binary units, where each unit is 1024 times the one
 * before. formatSize prints two decimals. formatRate prints whole numbers rounded up and appends
 * /s, creating its format on first use.
 */
package net.obbedex.datausage.view;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DataSizeFormatter {

	public final static DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private static DecimalFormat rateFormat;

	public static String formatSize(final long bytes) {

		return formatSizeWith(bytes, decimalFormat);
	}

	public static String formatSizeWith(final long bytes, final DecimalFormat decimalFormat) {

		String out;
		// Zero and negative counts print as 0b.
		if (bytes < 1) {
			out = "0b";
		} else {
			String suffix;
			long divisor;

			// Anything below 1024*1024 bytes is shown in KB, so 500 bytes prints as 0.49KB and
			// 1536 bytes as 1.50KB.
			if (bytes < 1024l * 1024l) {
				suffix = "KB";
				divisor = 1024l;
			} else if (bytes >= 1024l * 1024l && bytes < 1024l * 1024l * 1024l) {
				suffix = "MB";
				divisor = 1024l * 1024l;
			} else if (bytes >= 1024l * 1024l * 1024l && bytes < 1024l * 1024l * 1024l * 1024l) {
				suffix = "GB";
				divisor = 1024l * 1024l * 1024l;
			} else if (bytes >= 1024l * 1024l * 1024l * 1024l && bytes < 1024l * 1024l * 1024l * 1024l * 1024l) {
				suffix = "TB";
				divisor = 1024l * 1024l * 1024l * 1024l;
			} else if (bytes >= 1024l * 1024l * 1024l * 1024l * 1024l && bytes < 1024l * 1024l * 1024l * 1024l * 1024l * 1024l) {
				suffix = "PB";
				divisor = 1024l * 1024l * 1024l * 1024l * 1024l;
			} else {
				suffix = "EB";
				divisor = 1024l * 1024l * 1024l * 1024l * 1024l * 1024l;
			}
			out = decimalFormat.format((double) bytes / divisor) + suffix;
		}
		return out;
	}

	public static String formatRate(final long bytesPerSecond) {

		if (rateFormat == null) {
			rateFormat = new DecimalFormat("0");
			// Rounding up makes any nonzero rate visible: 1 byte per second is 1/1024 KB, which
			// prints as 1KB/s rather than 0KB/s.
			rateFormat.setRoundingMode(RoundingMode.UP);
		}
		return formatSizeWith(bytesPerSecond, rateFormat).concat("/s");
	}
}
