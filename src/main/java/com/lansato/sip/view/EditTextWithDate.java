/*
 * Turns a tap on the field into a date picker followed by a time picker, both starting from the
 * moment the field already shows. The chosen minute is written back with seconds set to zero.
 * Reading and writing use the same pattern and Locale.US, so any text the field wrote parses back
 * on the next tap.
 */
package com.lansato.sip.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date field: a tap opens a date picker, then a time picker, starting at the shown date; the
 * chosen moment is written as "yyyy-MM-dd HH:mm:ss".
 */
public class EditTextWithDate extends EditText implements View.OnClickListener {

	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public EditTextWithDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Not focusable, so a tap never brings up the keyboard and goes straight to onClick.
		setFocusable(false);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final Calendar calendar = Calendar.getInstance();
		try {
			// Empty text, or text that does not match the pattern, throws ParseException and
			// leaves the calendar at now.
			calendar.setTime(new SimpleDateFormat(PATTERN, Locale.US).parse(getText().toString()));
		} catch (ParseException e) {
			// nothing shown yet: the pickers start at now
		}
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// month is zero-based, as Calendar expects, so it passes through unchanged. The
				// hour and minute kept from the parse become the time picker's start.
				calendar.set(year, month, dayOfMonth);
				new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds are zeroed because the time picker chooses only hours and
						// minutes; picking 14:05 ends the text in " 14:05:00".
						calendar.set(Calendar.SECOND, 0);
						EditTextWithDate.this.onDateSet(calendar.getTime());
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Public, so callers can set the field to a date directly; the time picker also ends here.
	 */
	public void onDateSet(Date date) {
		setText(new SimpleDateFormat(PATTERN, Locale.US).format(date));
	}
}
