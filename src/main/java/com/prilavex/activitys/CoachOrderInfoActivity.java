/*
 * Collects the remaining details for booking a coach and hands them to a confirmation screen. The
 * coach, project and price arrive in the intent, and the user's nickname or mobile comes from
 * shared preferences. The user fills in an address, a date and a number of hours through dialogs
 * opened from row clicks routed through onClick. The choices live in address, year/month/day and
 * duration, which submitOrder checks before starting CoachOrderConfirmActivity with request code
 * 1. If that screen returns result 2, this one also returns 2 and closes, while the back button
 * returns 0.
 */
package com.prilavex.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.DatePicker;
import com.prilavex.views.NumberPicker;

import java.util.Date;

/**
 * 预约时提交订单
 * 
 */
public class CoachOrderInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_training_type, tv_coach_name, tv_address, tv_price,
			tv_date, tv_hours;
	private TextView tv_content;
	private LinearLayout ll_address, ll_hours;
	private Resources res;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		res = getResources();
		mContext = this;
		initData();
		initUI();
	}

	/**
	 * nickName and mobile only label the booker. price, coachid and coachName are forwarded
	 * unchanged to the confirmation screen.
	 */
	private String nickName, mobile, price, coachid, coachName, project_name;

	private void initData() {
		Intent intent = getIntent();
		nickName = SharedPreUtils.getString("nickName");
		mobile = SharedPreUtils.getString("mobile");
		price = intent.getStringExtra("price");
		coachid = intent.getStringExtra("coachid");
		coachName = intent.getStringExtra("coachName");
		project_name = intent.getStringExtra("project_name");
	}

	private void initUI() {
		tv_training_type = (TextView) findViewById(R.id.tv_training_type);
		tv_coach_name = (TextView) findViewById(R.id.tv_coach_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_date = (TextView) findViewById(R.id.tv_date);
		ll_hours = (LinearLayout) findViewById(R.id.ll_hours);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_hours = (TextView) findViewById(R.id.tv_hours);

		findViewById(R.id.ll_date).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit_order).setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_hours.setOnClickListener(this);

		tv_training_type.setText(project_name);
		tv_coach_name.setText(coachName);
		tv_price.setText(price + "元/小时");
		// Falls back to the mobile number when no nickname is stored.
		if (!TextUtils.isEmpty(nickName)) {
			tv_content.setText(nickName);
		} else {
			tv_content.setText(mobile);
		}
	}

	// 选择私教服务地点
	private EditText et_address;
	private Dialog addressDialog;
	private String address;

	/**
	 * A new dialog is built on each call, so et_address and addressDialog point at the latest one.
	 * Its OK and Cancel buttons are handled by this activity's onClick.
	 */
	private void setAddress() {
		addressDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
		addressDialog.setContentView(R.layout.popup_set_address);
		et_address = (EditText) addressDialog.findViewById(R.id.et_address);
		addressDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		addressDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		addressDialog.show();
	}

	/**
	 * The address is accepted only when it is non-empty after trimming. An empty entry keeps the
	 * dialog open and shows a toast instead.
	 */
	private void setAddressToOrder() {
		address = et_address.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			UIHelper.getInstance(mContext).ToastUtil(
					res.getString(R.string.traning_address_isempty));
		} else {
			tv_address.setText(address);
			addressDialog.dismiss();
		}
	}

	// 选择私教服务时长
	private void setHours() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final NumberPicker numPicker = new NumberPicker(mContext);
		// Hours are limited to 1 through 20, and typing is disabled so the value can only come
		// from the spinner.
		numPicker.setMaxValue(20);
		numPicker.setMinValue(1);
		numPicker.getInputField().setEnabled(false);
		String hours = tv_hours.getText().toString().trim();
		// tv_hours is only ever written with the picker's integer value, so parsing it back
		// reopens the picker on the last choice. For example, "3" starts the picker at 3.
		if (!TextUtils.isEmpty(hours)) {
			int curValue = Integer.valueOf(hours);
			numPicker.setValue(curValue);
		}
		builder.setTitle(res.getString(R.string.str_hours));
		builder.setView(numPicker);
		builder.setPositiveButton(res.getString(R.string.str_sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						int num = numPicker.getValue();
						// duration is set only on confirm. Cancelling keeps the previous value, or
						// leaves it null so that submitOrder still refuses.
						duration = num + "";
						tv_hours.setText(duration);
					}
				});
		builder.setNegativeButton(res.getString(R.string.str_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.show();
	}

	// 选择预约日期
	DatePickerDialog datePickerDialog;
	private String duration;
	/**
	 * Zero in any of year, month or day means no date has been chosen yet. month is stored
	 * 1-based, so March is 3.
	 */
	private int year, month, day;
	private void setDate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		final DatePicker datePicker = new DatePicker(mContext);
		// Days before the current moment cannot be picked.
		datePicker.setMinDate(new Date().getTime());
		datePicker.getmDaySpinnerInput().setEnabled(false);
		datePicker.getmMonthSpinnerInput().setEnabled(false);
		datePicker.getmYearSpinnerInput().setEnabled(false);
		// Restores the last confirmed date. The picker uses 0-based months, hence month-1: a
		// stored 3 becomes 2.
		if (year!=0&&month!=0&&day!=0) {
			datePicker.updateDate(year, month-1, day);
		}
		builder.setView(datePicker);

		builder.setPositiveButton(res.getString(R.string.str_sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						year = datePicker.getYear();
						// Adding 1 turns the picker's 0-based month into the 1-based value that is
						// shown and sent. For example, getMonth 11 becomes 12, written without
						// zero padding as year-12-5.
						month = datePicker.getMonth()+1;
						day = datePicker.getDayOfMonth();
						tv_date.setText(year+"-"+month+"-"+day);
					}
				});
		builder.setNegativeButton(res.getString(R.string.str_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		builder.show();
	}
	
	//提交订单
	private void submitOrder(){
		// The checks run in the order address, date, duration, and only the first missing item is
		// reported.
		if (TextUtils.isEmpty(address)) {
			UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.plz_input_address));
		}else if (year == 0||month == 0||day == 0) {
			UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.plz_choose_date));
		}else if (TextUtils.isEmpty(duration)) {
			UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.plz_choose_duration));
		}else {
			Intent intent = new Intent();
			intent.putExtra("coachid", coachid);
			intent.putExtra("address", address);
			intent.putExtra("duration", duration);
			intent.putExtra("coachName", coachName);
			intent.putExtra("price", price);
			// The date is sent in the same unpadded year-month-day text that tv_date shows.
			intent.putExtra("date", year+"-"+month+"-"+day);
			intent.setClass(mContext, CoachOrderConfirmActivity.class);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			setResult(0);
			finish();
			break;
		case R.id.ll_date:
			setDate();
			break;
		case R.id.ll_address:
			setAddress();
			break;
		case R.id.ll_hours:
			setHours();
			break;
		case R.id.btnCancel:
			// btnCancel and btnOK exist only inside the address dialog, so addressDialog is
			// already set whenever these cases run.
			addressDialog.cancel();
			break;
		case R.id.btnOK:
			setAddressToOrder();
			break;
		case R.id.tv_submit_order:
			submitOrder();
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 2 from the confirmation screen is passed back up and this screen closes. Any
		// other result leaves the form open for changes.
		if (requestCode == 1 && resultCode == 2) {
			setResult(2);
			finish();
		}
	}
	
	/**
	 * An AlertDialog subclass that sets up the same locked date picker as setDate. On confirm, it
	 * writes the chosen date back into the activity's year, month, day and tv_date.
	 */
	class DatePickerDialog extends AlertDialog{
		private Context context;
		private DatePicker datePicker;
		public DatePickerDialog(Context context) {
			super(context);
			this.context = context;
			init();
		}
		
		private void init() {
			datePicker = new DatePicker(context);
			datePicker.setMinDate(new Date().getTime());
			datePicker.getmDaySpinnerInput().setEnabled(false);
			datePicker.getmMonthSpinnerInput().setEnabled(false);
			datePicker.getmYearSpinnerInput().setEnabled(false);
			if (year!=0&&month!=0&&day!=0) {
				datePicker.updateDate(year, month, day);
			}
			setView(datePicker);
			setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.str_cancle), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					datePickerDialog.dismiss();
				}
			});
			setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.str_sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					year = datePicker.getYear();
					month = datePicker.getMonth()+1;
					day = datePicker.getDayOfMonth();
					tv_date.setText(year+"-"+month+"-"+day);
					datePickerDialog.dismiss();
				}
			});
		}
	}
}
