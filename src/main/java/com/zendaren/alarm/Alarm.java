/*
 * Shows a toggle and a time picker for the daily alarm, filled from the stored settings in
 * DivinePreferences. Every change to either control is written back through savePreferences, which
 * then sets or cancels the alarm.
 */
package com.zendaren.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.zendaren.R;

public class Alarm extends Activity {

	DivinePreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);

		// This must run before setupView, which reads the loaded fields.
		preferences = new DivinePreferences(this);
		setupView();
		setOnClickListeners();
	}

	private void setupView() {

		ToggleButton button = findViewById(R.id.toggleButton);
		button.setChecked(preferences.active);

		TimePicker timePicker = findViewById(R.id.timePicker);
		// The stored hour is -1 only when no time was ever saved; the picker then keeps its
		// default time and the stored minute is not applied.
		if (preferences.hour != -1) {
			timePicker.setCurrentHour(preferences.hour);
			timePicker.setCurrentMinute(preferences.minute);
		}

		// Each move of the picker saves at once: with the toggle on, the alarm is rescheduled to
		// the new time; with it off, the save only cancels.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				preferences.hour = hourOfDay;
				preferences.minute = minute;
				preferences.savePreferences();
			}
		});

	}

	private void setOnClickListeners() {
		ToggleButton button = findViewById(R.id.toggleButton);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checked state decides whether the save sets or cancels the daily alarm, at the
				// time the picker shows even if it was never moved.
				preferences.active = ((ToggleButton) v).isChecked();
				TimePicker timePicker = findViewById(R.id.timePicker);
				preferences.hour = timePicker.getCurrentHour();
				preferences.minute = timePicker.getCurrentMinute();
				preferences.savePreferences();
			}

		});

	}
}
