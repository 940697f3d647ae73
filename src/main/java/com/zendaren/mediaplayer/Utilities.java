/*
 * Converts playback times in milliseconds to timer labels, to seek bar percentages and back, using
 * integer arithmetic that truncates.
 */
package com.zendaren.mediaplayer;

import java.util.Locale;

/**
 * Conversions between playback times, timer labels and seek bar percentages.
 */
public class Utilities {

	/**
	 * Formats a time as m:ss, or h:mm:ss from one hour on, e.g. 65000 gives "1:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		// For example, 3725000 ms gives 1 hour, then 125000 / 60000 = 2 minutes, then 5000 / 1000
		// = 5 seconds, which formats as "1:02:05".
		long hours = milliseconds / 3600000;
		long minutes = milliseconds % 3600000 / 60000;
		long seconds = milliseconds % 60000 / 1000;
		if (hours > 0) {
			// Locale.US fixes the digits and format, whatever the device locale is.
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}

	/**
	 * The share of the total that is played, from 0 to 100; 0 while the total is unknown.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		// Guards the division below against a zero or negative total.
		if (totalDuration <= 0) {
			return 0;
		}
		// For example, 6300 of 60000 ms gives 630000 / 60000 = 10. A current time past the total
		// yields more than 100.
		return (int) (currentDuration * 100 / totalDuration);
	}

	/**
	 * The time in milliseconds at the given percentage of the total.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		// Widening to long before multiplying keeps long tracks from overflowing int; 50 percent
		// of 60000 gives 30000.
		return (int) ((long) progress * totalDuration / 100);
	}
}
