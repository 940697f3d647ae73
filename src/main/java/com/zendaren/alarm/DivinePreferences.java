/*
 * Loads the alarm fields once, in the constructor. Callers change the fields and then call
 * savePreferences, which commits them and either schedules a daily wake-up that opens Divine or
 * cancels it. Each save rebuilds the same PendingIntent, with the same component and request code
 * 0, so a cancel matches whatever an earlier save scheduled.
 */
package com.zendaren.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zendaren.Divine;

import java.util.Calendar;

/**
 * Holds the alarm settings from the "com.zendaren" preferences. Saving also schedules or cancels the
 * alarm.
 */
class DivinePreferences {
	boolean active;
	int hour;
	int minute;
	SharedPreferences preferences;
	Context context;

	public DivinePreferences(Context context) {
		this.context = context;
		preferences= context.getSharedPreferences("com.zendaren",
				Context.MODE_PRIVATE);
		loadPreferences();
	}

	void loadPreferences() {
		
		active = preferences.getBoolean("active", false);
		// -1 marks a time never saved; Alarm checks hour for it.
		hour = preferences.getInt("hour", -1);
		minute = preferences.getInt("minute", -1);
		
	}

	void savePreferences() {
		preferences.edit().putBoolean("active", active)
				.putInt("hour",hour).putInt("minute",minute).commit();
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, Divine.class);

		PendingIntent startingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		if (active) {
			// Clears any earlier schedule before the new one is set.
			alarmManager.cancel(startingIntent);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());

			// Today's date at hour:minute, with seconds carried over from now. A time already past
			// today first fires tomorrow.
			cal.set(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), hour, minute);
			// If the alarm is set for 09:00 and it is now 14:30, the calendar reads today 09:00,
			// which is not after now, so it moves to tomorrow 09:00. Picking the current minute
			// also lands on tomorrow, because the carried-over seconds are not later than the
			// second getInstance.
			if (!cal.after(Calendar.getInstance())) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			// RTC_WAKEUP counts wall-clock time and wakes the device; after the first firing the
			// alarm repeats every INTERVAL_DAY.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, startingIntent);
		}
		else 
		{
			try {
				alarmManager.cancel(startingIntent);
			} catch (Exception e) {

			}
		}

	}

}
