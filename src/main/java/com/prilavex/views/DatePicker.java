/*
 * Three NumberPicker children for year, month and day, side by side with equal weight. A change in
 * any spinner calls setDate, which clamps the day to the month's length and the whole date to
 * mMinDate, stores the result in mCurrentDate, and then calls updateSpinners to rewrite each
 * spinner's range and value from that date. mCurrentDate is the single source of the date; the
 * spinners only show it.
 */
package com.prilavex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * 日期选择器：年、月、日三个 {@link NumberPicker}。月份按 Calendar 的习惯从 0 开始，
 * 显示为 1 到 12。设了最早日期后，选不到更早的日期。
 */
public class DatePicker extends LinearLayout {

	/**
	 * Upper bound of the year spinner; the lower bound is 1900, or the minimum date's year when
	 * one is set.
	 */
	private static final int MAX_YEAR = 2100;

	private NumberPicker mYearSpinner;
	private NumberPicker mMonthSpinner;
	private NumberPicker mDaySpinner;

	/**
	 * Starts as the current date and time; setDate replaces it with a calendar whose time fields
	 * are cleared.
	 */
	private Calendar mCurrentDate = Calendar.getInstance();
	/** 最早可选的日期；null 表示不限 */
	private Calendar mMinDate;

	public DatePicker(Context context) {
		super(context);
		init(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// All three spinners are read, not only the one that changed. The spinner shows
				// months 1 to 12, so 1 is subtracted.
				int year = mYearSpinner.getValue();
				int month = mMonthSpinner.getValue() - 1;
				int day = mDaySpinner.getValue();
				setDate(year, month, day);
			}
		};
		mYearSpinner = new NumberPicker(context);
		mMonthSpinner = new NumberPicker(context);
		mDaySpinner = new NumberPicker(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		for (NumberPicker spinner : new NumberPicker[] { mYearSpinner, mMonthSpinner, mDaySpinner }) {
			spinner.setOnValueChangedListener(listener);
			addView(spinner, params);
		}
		updateSpinners();
	}

	/**
	 * 设为给定日期；日超出当月天数时取当月最后一天，早于最早日期时取最早日期
	 */
	private void setDate(int year, int month, int dayOfMonth) {
		Calendar date = Calendar.getInstance();
		// clear() zeroes the time fields, so before() compares whole days against mMinDate, which
		// is built the same way.
		date.clear();
		date.set(year, month, 1);
		// The month is set first with day 1 so that getActualMaximum reflects the target month: a
		// day of 31 moved into a 30-day month becomes 30.
		date.set(Calendar.DAY_OF_MONTH,
				Math.min(dayOfMonth, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
		if (mMinDate != null && date.before(mMinDate)) {
			// Only the date fields are copied, so the cleared time of day stays zero.
			date.set(mMinDate.get(Calendar.YEAR), mMinDate.get(Calendar.MONTH),
					mMinDate.get(Calendar.DAY_OF_MONTH));
		}
		mCurrentDate = date;
		updateSpinners();
	}

	private void updateSpinners() {
		int year = getYear();
		int month = getMonth();
		int minYear = 1900;
		int minMonth = 0;
		int minDay = 1;
		// The month bound narrows only in the minimum year, and the day bound only in the minimum
		// year and month. E.g. a minimum in month 2 (0-based) on day 15, with the current date in
		// that year's month 4: the month spinner starts at 3 and the day spinner at 1.
		if (mMinDate != null) {
			minYear = mMinDate.get(Calendar.YEAR);
			if (year == minYear) {
				minMonth = mMinDate.get(Calendar.MONTH);
				if (month == minMonth) {
					minDay = mMinDate.get(Calendar.DAY_OF_MONTH);
				}
			}
		}
		// Each setMinValue and setMaxValue clamps the spinner's value, so setValue comes last to
		// land inside the new range. setValue never fires the change listener, so this refresh
		// does not call setDate again.
		mYearSpinner.setMinValue(minYear);
		mYearSpinner.setMaxValue(MAX_YEAR);
		mYearSpinner.setValue(year);
		mMonthSpinner.setMinValue(minMonth + 1);
		mMonthSpinner.setMaxValue(12);
		mMonthSpinner.setValue(month + 1);
		mDaySpinner.setMinValue(minDay);
		// The day spinner's maximum is the length of mCurrentDate's own month, e.g. 30 for a
		// 30-day month.
		mDaySpinner.setMaxValue(mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		mDaySpinner.setValue(getDayOfMonth());
	}

	/** 最早可选的日期（毫秒时间），当前日期更早时改为这一天 */
	public void setMinDate(long minDate) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(minDate);
		// Only year, month and day are kept, on a cleared calendar, so the minimum is the start of
		// that day; setDate then moves the current date up to it if it is earlier.
		mMinDate = Calendar.getInstance();
		mMinDate.clear();
		mMinDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));
		setDate(getYear(), getMonth(), getDayOfMonth());
	}

	/** month 从 0 开始 */
	public void updateDate(int year, int month, int dayOfMonth) {
		setDate(year, month, dayOfMonth);
	}

	public int getYear() {
		return mCurrentDate.get(Calendar.YEAR);
	}

	/** 从 0 开始的月份 */
	public int getMonth() {
		return mCurrentDate.get(Calendar.MONTH);
	}

	public int getDayOfMonth() {
		return mCurrentDate.get(Calendar.DAY_OF_MONTH);
	}

	public EditText getmYearSpinnerInput() {
		return mYearSpinner.getInputField();
	}

	public EditText getmMonthSpinnerInput() {
		return mMonthSpinner.getInputField();
	}

	public EditText getmDaySpinnerInput() {
		return mDaySpinner.getInputField();
	}
}
