/*
 * DatePickerDialog subclass whose two constructors pass their arguments straight to the
 * framework's constructors; month is zero-based, as DatePickerDialog expects, so 0 is January.
 */
package com.dorvotra.powerapp.utils;

import android.app.DatePickerDialog;
import android.content.Context;

public class MyDatePickerDialog extends DatePickerDialog {
	public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
		super(context, listener, year, month, dayOfMonth);
	}

	public MyDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int month, int dayOfMonth) {
		super(context, theme, listener, year, month, dayOfMonth);
	}
}
