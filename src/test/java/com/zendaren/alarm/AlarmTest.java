/*
 * Drives the Alarm screen and checks what it stores and schedules. Turning the toggle on writes
 * active, hour and minute to the "com.zendaren" preferences and schedules one daily RTC_WAKEUP
 * alarm whose operation starts Divine as an activity. A reopened screen shows the stored state,
 * moving the picker while the alarm is on moves the scheduled time, and turning the toggle off
 * removes the alarm and clears active.
 */
package com.zendaren.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.zendaren.Divine;
import com.zendaren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The preference file the Alarm screen is expected to use; the assertions read its keys
	 * directly.
	 */
	private final SharedPreferences saved = context.getSharedPreferences("com.zendaren", Context.MODE_PRIVATE);

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		// Lists the alarms recorded by Robolectric's shadow of the system AlarmManager.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Opens the alarm screen, sets 7:30 and turns the toggle on. */
	private ToggleButton turnOnAtHalfPastSeven() {
		Alarm alarm = Robolectric.setupActivity(Alarm.class);
		TimePicker picker = alarm.findViewById(R.id.timePicker);
		picker.setHour(7);
		picker.setMinute(30);
		ToggleButton toggle = alarm.findViewById(R.id.toggleButton);
		// Clicked after the picker is set, so the saved and scheduled time is 7:30.
		toggle.performClick();
		return toggle;
	}

	@Test
	public void toggleOnSavesAndSchedulesTheDailyAlarm() {
		turnOnAtHalfPastSeven();
		assertTrue(saved.getBoolean("active", false));
		// The -1 defaults make a missing key fail the check rather than match by chance.
		assertEquals(7, saved.getInt("hour", -1));
		assertEquals(30, saved.getInt("minute", -1));
		assertEquals(1, alarms().size());
		ShadowAlarmManager.ScheduledAlarm daily = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, daily.type);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		Calendar at = Calendar.getInstance();
		// Only the hour and minute are compared, because the trigger's date depends on whether
		// 7:30 has already passed today.
		at.setTimeInMillis(daily.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The alarm's PendingIntent opens Divine as an activity, so when it fires it brings up the
		// player.
		assertEquals(Divine.class.getName(), shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(daily.operation).isActivityIntent());

		// A new Alarm screen has to restore the toggle and picker from the saved preferences.
		Alarm reopened = Robolectric.setupActivity(Alarm.class);
		assertTrue(((ToggleButton) reopened.findViewById(R.id.toggleButton)).isChecked());
		TimePicker shown = reopened.findViewById(R.id.timePicker);
		assertEquals(7, shown.getHour());
		assertEquals(30, shown.getMinute());
	}

	@Test
	public void alarmGoesOffAheadAtTheShownTime() {
		Alarm alarm = Robolectric.setupActivity(Alarm.class);
		TimePicker picker = alarm.findViewById(R.id.timePicker);
		// Captured before the reschedule, as the lower bound for the trigger time.
		long now = System.currentTimeMillis();
		// Switched on with the picker never moved: the time it shows is the one kept.
		((ToggleButton) alarm.findViewById(R.id.toggleButton)).performClick();
		assertEquals(picker.getHour(), saved.getInt("hour", -1));
		assertEquals(picker.getMinute(), saved.getInt("minute", -1));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms().get(0).triggerAtTime);
		assertEquals(picker.getHour(), at.get(Calendar.HOUR_OF_DAY));
		assertEquals(picker.getMinute(), at.get(Calendar.MINUTE));

		// Moved to a minute before now: the alarm waits until tomorrow instead of firing at once.
		Calendar earlier = Calendar.getInstance();
		earlier.setTimeInMillis(now - 60000);
		// The picker is changed without another click, so the alarm is rescheduled by the time
		// change itself while the toggle is on.
		picker.setHour(earlier.get(Calendar.HOUR_OF_DAY));
		picker.setMinute(earlier.get(Calendar.MINUTE));
		long trigger = alarms().get(0).triggerAtTime;
		// A time one minute in the past must give a trigger later than now and within one day.
		assertTrue(trigger > now && trigger <= now + AlarmManager.INTERVAL_DAY);
	}

	@Test
	public void toggleOffCancelsTheAlarm() {
		// The second click turns the toggle off again.
		turnOnAtHalfPastSeven().performClick();
		assertTrue(alarms().isEmpty());
		assertFalse(saved.getBoolean("active", true));
	}
}
