/*
 * A vertical LinearLayout of three rows: the previous value, an EditText with the current value,
 * and the next value. setValue keeps mValue inside the range from mMinValue to mMaxValue, and
 * updateText then refreshes all three rows. Taps on the outer rows and vertical drags go through
 * changeValueByUser, the only path that notifies the listener; setValue, setMinValue and
 * setMaxValue change the value without a callback.
 */
package com.prilavex.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字选择器：中间的输入框显示当前值，上下两行显示前一个和后一个值，
 * 点上一行或下一行、或上下拖动，都会换值。可用 setDisplayedValues 显示文字代替数字。
 */
public class NumberPicker extends LinearLayout {

	/** 值改变时的回调 */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	private TextView mPrevText;
	private EditText mInputText;
	private TextView mNextText;

	private int mMinValue;
	private int mMaxValue;
	private int mValue;
	private String[] mDisplayedValues;
	private OnValueChangeListener mOnValueChangeListener;

	/** 拖动多远换一个值 */
	private int mStepHeight;
	private int mTouchSlop;
	private float mLastY;
	/**
	 * Set once a vertical move passes mTouchSlop; cleared on down, up and cancel.
	 */
	private boolean mIsDragging;

	public NumberPicker(Context context) {
		super(context);
		init(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mStepHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mPrevText = createRow(context);
		mPrevText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the minimum, setValue clamps the value back, nothing changes, and no callback
				// fires.
				changeValueByUser(mValue - 1);
			}
		});
		mInputText = new EditText(context);
		mInputText.setGravity(Gravity.CENTER);
		mInputText.setSingleLine(true);
		mInputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mNextText = createRow(context);
		mNextText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValueByUser(mValue + 1);
			}
		});
		addView(mPrevText, new LayoutParams(LayoutParams.MATCH_PARENT, mStepHeight));
		addView(mInputText, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(mNextText, new LayoutParams(LayoutParams.MATCH_PARENT, mStepHeight));
		// Before any range is set, minimum, maximum and value are all 0.
		updateText();
	}

	private TextView createRow(Context context) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setTextColor(Color.GRAY);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		return row;
	}

	/** 中间显示当前值的输入框 */
	public EditText getInputField() {
		return mInputText;
	}

	public int getValue() {
		return mValue;
	}

	public void setValue(int value) {
		// E.g. a range of 1 to 12 with value 13 gives 12.
		mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
		updateText();
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
		// Raising the minimum above the maximum pulls the maximum up with it, so the range never
		// inverts; e.g. a maximum of 5 and setMinValue(8) gives 8 to 8.
		if (mMaxValue < minValue) {
			mMaxValue = minValue;
		}
		setValue(mValue);
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		if (mMinValue > maxValue) {
			mMinValue = maxValue;
		}
		setValue(mValue);
	}

	/**
	 * 用文字代替数字显示：值 v 显示 displayedValues[v - minValue]；传 null 则显示数字
	 */
	public void setDisplayedValues(String[] displayedValues) {
		mDisplayedValues = displayedValues;
		updateText();
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mOnValueChangeListener = listener;
	}

	private void changeValueByUser(int value) {
		int oldValue = mValue;
		setValue(value);
		// The listener is called only on a real change, so clamped no-ops stay silent.
		if (mValue != oldValue && mOnValueChangeListener != null) {
			mOnValueChangeListener.onValueChange(this, oldValue, mValue);
		}
	}

	private String textOf(int value) {
		// Neighbours outside the range show empty text, so at either end the previous or next row
		// is blank.
		if (value < mMinValue || value > mMaxValue) {
			return "";
		}
		if (mDisplayedValues != null) {
			// The index counts from the minimum, e.g. a minimum of 1 and value 3 show
			// displayedValues[2]; an index past the array shows "".
			int index = value - mMinValue;
			return index < mDisplayedValues.length ? mDisplayedValues[index] : "";
		}
		return String.valueOf(value);
	}

	private void updateText() {
		mPrevText.setText(textOf(mValue - 1));
		mInputText.setText(textOf(mValue));
		mNextText.setText(textOf(mValue + 1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - mLastY) > mTouchSlop) {
				mIsDragging = true;
				// Once a vertical drag starts, ancestors such as a ScrollView are told not to
				// intercept the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		// Returning true takes the gesture from the child rows and the input field.
		return mIsDragging;
	}

	/**
	 * 向下拖动一格换到前一个值，向上拖动一格换到后一个值
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastY;
			// Only whole steps change the value, and the remainder carries over. E.g. with an 80
			// px step and dy of 170, steps is 2 and mLastY moves 160, leaving 10 px toward the
			// next step.
			if (Math.abs(dy) >= mStepHeight) {
				int steps = (int) (dy / mStepHeight);
				// Dragging down gives a positive dy and moves to smaller values, matching the
				// previous row above the input field.
				changeValueByUser(mValue - steps);
				mLastY += steps * mStepHeight;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
