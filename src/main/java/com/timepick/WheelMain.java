/*
 * Sets up the year, month and day NumberPickers and keeps the day range matched to the chosen
 * month. initDateTimePicker must run before getTime. It installs the listener that recomputes the
 * days whenever the year or month changes.
 */
package com.timepick;

import android.view.View;
import android.widget.NumberPicker;

import com.example.bradaza.R;

import java.util.Calendar;

/**
 * Year, month and day wheels of the timepicker layout.
 */
public class WheelMain {
	public int screenheight;
	private NumberPicker year;
	private NumberPicker month;
	private NumberPicker day;

	public WheelMain(View view) {
		year = (NumberPicker) view.findViewById(R.id.year);
		month = (NumberPicker) view.findViewById(R.id.month);
		day = (NumberPicker) view.findViewById(R.id.day);
	}

	/**
	 * month is 0-based, as Calendar gives it.
	 */
	public void initDateTimePicker(int y, int m, int d) {
		year.setMinValue(1950);
		// Raised to y when y is past 2100, so setValue keeps y instead of clamping it.
		year.setMaxValue(Math.max(2100, y));
		month.setMinValue(1);
		month.setMaxValue(12);
		day.setMinValue(1);
		year.setValue(y);
		month.setValue(m + 1);
		// The day range is fixed before d is set, so a valid day is not clamped. February of a
		// leap year allows 29 days.
		updateDays();
		day.setValue(d);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		year.setOnValueChangedListener(listener);
		month.setOnValueChangedListener(listener);
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The chosen date as yyyy-MM-dd.
	 */
	public String getTime() {
		return String.format("%04d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
	}

}
