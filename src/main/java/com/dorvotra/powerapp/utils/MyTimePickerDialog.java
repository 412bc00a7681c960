/*
 * TimePickerDialog subclass whose constructors forward unchanged; hourOfDay runs 0 to 23 and
 * is24HourView only picks the display style, so 14 shows as 2 PM when it is false.
 */
package com.dorvotra.powerapp.utils;

import android.app.TimePickerDialog;
import android.content.Context;

public class MyTimePickerDialog extends TimePickerDialog {
	public MyTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}

	public MyTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, theme, listener, hourOfDay, minute, is24HourView);
	}
}
