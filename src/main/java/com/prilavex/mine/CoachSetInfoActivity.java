/*
 * Loads a coach's profile from the server when the screen opens, lets the user edit each field,
 * and posts the edits together when Save is tapped. Edits go through dialogs (sex, age, contact,
 * five-day schedule) or through other activities (nickname, sport project, gallery, camera), and
 * results come back through onActivityResult by request code 7, 10, 11 or 26. Each value is held
 * in a field until save() sends it as one JSON object, and the screen finishes once the server
 * answers with code "0". The schedule lives in sparseArray, with one list of twelve hourly flags
 * per day. stateList is a working copy of the day shown in the dialog, and changeDay or the
 * dismiss listener copies it back.
 */
package com.prilavex.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.BaseActivity;
import com.prilavex.activitys.SportTypeListActivity;
import com.prilavex.adapter.GridScheduleApater;
import com.prilavex.constants.Constants;
import com.prilavex.db.SportPrejctController;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.PathInfo;
import com.prilavex.utils.PictureDispose;
import com.prilavex.utils.RexUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.NumberPicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练基本信息设置
 * 
 */
public class CoachSetInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * MIME filter for the gallery pick intent, so only images are offered.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private Context mContext;
	private Resources res;
	private ImageView iv_head;
	private TextView tv_nickName, tv_sex, tv_age, tv_contact, tv_project;
	private EditText et_advantage;
	Dialog dialogSex;
	private Dialog contactDialog, scheduleDialog;
	RadioButton rbMan, rbWoman;
	/**
	 * sex 1 is shown as 男 and 2 as 女; any other value leaves the label blank. An age of 0 is not
	 * shown.
	 */
	private int sex, age;
	/**
	 * headimg is a server-relative path; it is prefixed with Constants.HTTP_HOST when loaded into
	 * the image view.
	 */
	private String headimg, nickName, contact, projectID;
	/**
	 * Day labels in calList order, each built as month.day, a newline, then the weekday string.
	 */
	private ArrayList<String> top_time_list; 
	/**
	 * Today and the next four days; position j here is the key j in sparseArray.
	 */
	private ArrayList<Calendar> calList;
	private Calendar nowCalendar;
	private TextView tv_today,tv_second_day,tv_third_day,tv_fourth_day,tv_fifth_day;
	private GridView gv_schedule;
	private GridScheduleApater gridScheduleApater;
	/**
	 * Key is the day index 0–4; the value holds twelve flags where index j is hour j + 9. A false
	 * flag marks a busy hour, which myTime turns into a timestamp.
	 */
	private SparseArray<ArrayList<Boolean>> sparseArray;
	//用来存储日程当前被选择的项
	private ArrayList<Boolean> stateList;
	private int curDay = 0;// 用来标记条目被选择的哪天
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_coach_info);
		// The camera writes to HeadCameraPath while this activity may be recreated, so the path is
		// restored before onActivityResult reads it for request 11.
		if (savedInstanceState != null) {
			HeadCameraPath = savedInstanceState.getString("HeadCameraPath");
		}
		mContext = this;
		res = getResources();
		// Views and grid data must exist before requestData, because its response handler writes
		// into both.
		initUI();
		initData();
		requestData();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path across recreation; onCreate reads it back.
		outState.putString("HeadCameraPath", HeadCameraPath);
	}

	private void initData() {
		sparseArray = new SparseArray<>();
		stateList = new ArrayList<>();
		// calList must be built first, since setScheduleState matches server hours against it.
		setScheduleTime();
		for(int i = 0; i < 5; i++){
			ArrayList<Boolean> boolList = new ArrayList<>();
			for(int j = 0; j < 12; j++){
				// Every slot starts free; requestData then clears the flags of busy hours.
				boolList.add(true);
			}
			sparseArray.put(i, boolList);
		}
		
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);

		findViewById(R.id.ll_head).setOnClickListener(this);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		
		findViewById(R.id.ll_nickname).setOnClickListener(this);
		tv_nickName = (TextView) findViewById(R.id.tv_nickname);
		
		findViewById(R.id.ll_sex).setOnClickListener(this);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		
		findViewById(R.id.ll_age).setOnClickListener(this);
		tv_age = (TextView) findViewById(R.id.tv_age);
		
		findViewById(R.id.ll_contact).setOnClickListener(this);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		
		findViewById(R.id.ll_project).setOnClickListener(this);
		tv_project = (TextView) findViewById(R.id.tv_project);
		
		findViewById(R.id.ll_time).setOnClickListener(this);
	}

	private void showInfo(){
		if(!TextUtils.isEmpty(headimg)){
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST + headimg, iv_head, 0);
		}
		// The server may send the literal text "null", which is shown as an empty name.
		if(TextUtils.isEmpty(nickName) || "null".equals(nickName)){
			tv_nickName.setText("");
		}else {
			tv_nickName.setText(nickName);
		}
		if(sex == 1){
			tv_sex.setText("男");
		}else if(sex == 2){
			tv_sex.setText("女");
		}
		if(age > 0){
			tv_age.setText(age + "");
		}
		if(!TextUtils.isEmpty(contact) && !"null".equals(contact)){
			tv_contact.setText(contact);
		}
		if(!TextUtils.isEmpty(projectID)){
			// Turns the project id into a display name through the local sport-project table; an
			// empty lookup leaves the label unchanged.
			String project = SportPrejctController.queryAreaByProjectId(projectID);
			if(!TextUtils.isEmpty(project)){
				tv_project.setText(project);
			}
		}
	}
	
	/**
	 * Posts the stored uid and fills the fields from the "result" object. Nothing on screen
	 * changes if the request fails or the code is not "0".
	 */
	private void requestData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_MY_INFO;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", SharedPreUtils.getString("uid"));
		HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				JSONObject Info;
				try {
					Info = new JSONObject(string);
					// getString throws JSONException when "code" is missing, and the catch below
					// swallows it.
					if (Info != null && Info.getString("code").equals("0")) {
						JSONObject result = Info.getJSONObject("result");
						if (result != null) {
							headimg = result.getString("headimg");
							nickName = result.getString("nickname");
							sex = result.getInt("sex");
							age = result.getInt("age");
							// isNull maps a JSON null to "" so the label does not show "null".
							contact = result.isNull("cp_contactphone") ? "" : result.getString("cp_contactphone");
							projectID = result.getString("c_myproject");
							contact = result.isNull("cp_contactphone") ? "" : result.getString("cp_contactphone");
							String time = result.getString("c_mytime");
							// Busy hours are cleared on top of the all-free defaults from
							// initData, then showInfo pushes every field to the views.
							setScheduleState(calList, sparseArray, time);
							showInfo();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed request is ignored, so the screen keeps its empty defaults.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	/**
	 * Builds calList and the matching labels for the five days the schedule dialog offers.
	 */
	private void setScheduleTime() {
		top_time_list = new ArrayList<String>();
		calList = new ArrayList<>();
		// 获取当前时间
		nowCalendar = Calendar.getInstance();
		// 把当前时间加入日历列表
		calList.add(nowCalendar);
		// Days 1 to 4 after today are appended, so calList holds five entries that line up with
		// sparseArray keys 0–4.
		for (int i = 1; i < 5; i++) {
			Calendar afterNDays = DateTimeUtil.afterNDays(null, i);
			calList.add(afterNDays);
		}
		for (int i = 0; i < calList.size(); i++) {
			Calendar calendar = calList.get(i);
			// The month is offset by one before display, so a returned 2 is written as 3.
			int month = DateTimeUtil.getMonth(calendar) + 1;
			// 获取天
			int date = DateTimeUtil.getDate(calendar);
			// 返回当天是星期几
			String week_now = DateTimeUtil.getWeekString(calendar);
			String time_now = month + "." + date + "\n" + week_now;
			top_time_list.add(time_now);
		}
	}
	
	/**
	 * Marks busy hours from a "|"-separated list of Unix seconds. This is the format save()
	 * writes, which ends with "|", so the last piece is skipped. CourseActivity reads its grid with
	 * it too.
	 */
	static void setScheduleState(ArrayList<Calendar> calList, SparseArray<ArrayList<Boolean>> sparseArray,
			String busyTimeJson){
		// TextUtils.split keeps the empty piece after the trailing "|", so "a|b|" gives three
		// pieces and the loop reads the first two. An empty string gives no pieces.
		String[] split = TextUtils.split(busyTimeJson, "\\|");
		for(int i = 0; i < split.length - 1;i++){
			// start_date 形如 yyyy-MM-dd HH:mm:ss
			String date = split[i];
			// Appending "000" turns seconds into milliseconds; the fixed-width text is then cut at
			// 5–7 for the month, 8–10 for the day and 11–13 for the hour.
			String start_date = DateTimeUtil.formatDateDTM(Long.parseLong(date + "000"));
			int month = Integer.valueOf(start_date.substring(5, 7));
			int day = Integer.valueOf(start_date.substring(8, 10));
			int hour = Integer.valueOf(start_date.substring(11, 13));
			// Only month and day are compared, not the year; each calList entry with the same
			// month and day has its flag cleared.
			for(int j = 0; j < calList.size(); j++){
				Calendar calendar = calList.get(j);
				int cal_month = DateTimeUtil.getMonth(calendar) + 1;
				int cal_day = DateTimeUtil.getDate(calendar);
				if(cal_month == month && day == cal_day){
					Log.e("daytime---->", cal_month + "月" + cal_day + "日");
					ArrayList<Boolean> arrayList = sparseArray.get(j);
					// Hour 9 maps to index 0 and hour 20 to index 11, so a 14:00 slot clears index
					// 5. The list was changed in place, and setValueAt stores that same list
					// again.
					arrayList.set(hour - 9, false);
					sparseArray.setValueAt(j, arrayList);
				}
			}
		}
		
	}

	/**
	 * Offers gallery or camera in a dialog; the two choices return as request 10 and request 11.
	 */
	private void changePersonalIcon() {
		//上传文件选择
		final Dialog dialogInsertPicture = new Dialog(this,
				R.style.DialogThemeNoTitle);
		dialogInsertPicture.setContentView(R.layout.personal_icon_dialog_insert_picture);
		final TextView  pictureTextView  =(TextView)dialogInsertPicture.findViewById(R.id.personal_icon_dialog_picture_tv);
		pictureTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent getImage = new Intent(Intent.ACTION_PICK);
				getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(getImage, 10);
				dialogInsertPicture.dismiss();
			}
		});
		final TextView  cameratTextView  =(TextView)dialogInsertPicture.findViewById(R.id.personal_icon_dialog_camera_tv);
		cameratTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				// The camera app needs the target folder to exist before it can write the file.
				File mpath = new File(PathInfo.SDPATH+PathInfo.getWholeImageSubPath()+"");
		        if(!mpath.exists())
		        mpath.mkdirs();
				// A timestamped name gives each capture its own file; the field keeps the path for
				// getCameraBitmap.
				HeadCameraPath = PathInfo.SDPATH + PathInfo.getWholeImageSubPath() + System.currentTimeMillis() + ".png";
				File file = new File(HeadCameraPath);
				Uri mOutPutFileUri = Uri.fromFile(file);
				// "output" is the key behind MediaStore.EXTRA_OUTPUT, so the camera app writes the
				// full image to this file.
				getImageByCamera.putExtra("output", mOutPutFileUri);
				startActivityForResult(getImageByCamera, 11);
				dialogInsertPicture.dismiss();
			}
		});
		dialogInsertPicture.show();

		
	}
	
	/**
	 * Passes the shown nickname as "oldnick"; the new one returns under request 7 as
	 * "personal_nick_name".
	 */
	private void setNickname(){
		String oldsign = tv_nickName.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("oldnick", oldsign);
		intent.setClass(this, PersonalNickActivity.class);
		startActivityForResult(intent, 7);
	}
	
	private void setSex(){
		dialogSex = new Dialog(this, R.style.DialogThemeNoTitle);
		dialogSex.setContentView(R.layout.personal_dialog_sex);
		rbMan = (RadioButton) dialogSex.findViewById(R.id.rbMan);
		rbWoman = (RadioButton) dialogSex.findViewById(R.id.rbWoman);
		// The radio buttons are preset from the current sex; with no value set, neither is
		// checked.
		if (sex == 1) {
			rbMan.setChecked(true);
			rbWoman.setChecked(false);
		} else if (sex == 2) {
			rbMan.setChecked(false);
			rbWoman.setChecked(true);
		} else {
			rbMan.setChecked(false);
			rbWoman.setChecked(false);
		}
		// Listeners are attached after the preset, so restoring the current choice does not fire
		// them and close the dialog.
		rbMan.setOnCheckedChangeListener(onCheckedChangeListener);
		rbWoman.setOnCheckedChangeListener(onCheckedChangeListener);
		dialogSex.show();
	}
	
	private void setAge(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final NumberPicker numPicker = new NumberPicker(mContext);
		// The range is 1 to 100, and the text field is disabled so the value can only be scrolled.
		numPicker.setMaxValue(100);
		numPicker.setMinValue(1);
		numPicker.getInputField().setEnabled(false);
		String hours = tv_age.getText().toString().trim();
		// Starts the picker at the shown age; a blank label keeps the picker's default.
		if (!TextUtils.isEmpty(hours)) {
			int curValue = Integer.valueOf(hours);
			numPicker.setValue(curValue);
		}
		builder.setTitle(res.getString(R.string.str_set_age));
		builder.setView(numPicker);
		builder.setPositiveButton(res.getString(R.string.str_sure),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						int num = numPicker.getValue();
						// Field and label change only when the user confirms; Cancel leaves both
						// as they were.
						age = num;
						tv_age.setText(num+"");
					}
				});
		builder.setNegativeButton(res.getString(R.string.str_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.show();
	}
	
	/**
	 * Reuses the address popup layout for the contact number; its OK and Cancel buttons are
	 * handled in onClick.
	 */
	private void showContactDialog() {
		contactDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		contactDialog.setContentView(R.layout.popup_set_address);
		et_advantage = (EditText) contactDialog
				.findViewById(R.id.et_address);
		et_advantage.setHint(res.getString(R.string.input_available_contact));
		if (!TextUtils.isEmpty(contact) && !"null".equals(contact)) {
			et_advantage.setText((contact + ""));
			// Puts the cursor after the prefilled number.
			et_advantage.setSelection((contact + "").length());
		}
		contactDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		contactDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		contactDialog.show();
	}

	private void setContactToVenue() {
		String newContact = et_advantage.getText().toString().trim();
		// Accepts text that passes either the mobile or the landline check; otherwise a toast is
		// shown and the dialog stays open.
		if (RexUtil.checkMobile(newContact)
				|| RexUtil.checkPhone(newContact)) {
			tv_contact.setText(newContact);
			contact = newContact;
			contactDialog.dismiss();
		} else {
			UIHelper.getInstance(this).ToastUtil(
					res.getString(R.string.input_available_contact));
		}
	}
	
	private void setProject(){
		Intent intent = new Intent();
		intent.setClass(mContext, SportTypeListActivity.class);
		// The chosen project id returns under request 26 as the "project" extra.
		startActivityForResult(intent, 26);
	}
	
	private void showSchedule() {
		curDay = 0;
		stateList.clear();
		// The dialog edits this copy of day 0; sparseArray is updated only when changeDay or
		// dismissal copies it back.
		stateList.addAll(sparseArray.get(curDay));
		// The dialog, its views and its adapter are built on first use and reused after that; only
		// the labels are refreshed on each open.
		if(scheduleDialog == null){
			scheduleDialog = new Dialog(mContext,R.style.DialogThemeNoTitle);
			scheduleDialog.setContentView(R.layout.coash_schedule_layout);
			scheduleDialog.findViewById(R.id.iv_close).setOnClickListener(this);
			tv_today = (TextView) scheduleDialog.findViewById(R.id.tv_today);
			tv_second_day = (TextView) scheduleDialog.findViewById(R.id.tv_second_day);
			tv_third_day = (TextView) scheduleDialog.findViewById(R.id.tv_third_day);
			tv_fourth_day = (TextView) scheduleDialog.findViewById(R.id.tv_fourth_day);
			tv_fifth_day = (TextView) scheduleDialog.findViewById(R.id.tv_fifth_day);
			tv_today.setOnClickListener(this);
			tv_second_day.setOnClickListener(this);
			tv_third_day.setOnClickListener(this);
			tv_fourth_day.setOnClickListener(this);
			tv_fifth_day.setOnClickListener(this);
			// 把当前的日期颜色设为黑色，其它为白色
			tv_today.setTextColor(Color.BLACK);
			gv_schedule = (GridView) scheduleDialog.findViewById(R.id.gv_schedule);
			gridScheduleApater = new GridScheduleApater(mContext, stateList);
			gv_schedule.setAdapter(gridScheduleApater);
			// 点击条目切换状态
			gv_schedule.setOnItemClickListener(gvOnItemClickListener);
			scheduleDialog.setOnDismissListener(scheduleDismissListener);
		}
		tv_today.setText(top_time_list.get(0));
		tv_second_day.setText(top_time_list.get(1));
		tv_third_day.setText(top_time_list.get(2));
		tv_fourth_day.setText(top_time_list.get(3));
		tv_fifth_day.setText(top_time_list.get(4));
		// With curDay already 0, this writes the unchanged copy back, reloads day 0, refreshes the
		// grid and highlights the first label.
		changeDay(0);
		scheduleDialog.show();
		
	}
	// dismiss时的监听
	DialogInterface.OnDismissListener scheduleDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// 关闭时，保存当天的选择并重置
			sparseArray.get(curDay).clear();
			sparseArray.get(curDay).addAll(stateList);
			curDay = 0;
			stateList.clear();
		}
	};
	// 日期选择的方法
	private void changeDay(int day) {
		// The old day is saved before curDay moves. For example, toggling a slot on day 0 and then
		// tapping the third label stores it under key 0 and loads key 2; in the other order the
		// edit would be lost.
		sparseArray.get(curDay).clear();
		sparseArray.get(curDay).addAll(stateList);
		curDay = day;
		stateList.clear();
		// The list object given to the adapter is refilled in place rather than replaced, and the
		// adapter is then notified.
		stateList.addAll(sparseArray.get(curDay));
		gridScheduleApater.notifyDataSetChanged();
		// 把文字的颜色都变白
		tv_today.setTextColor(Color.WHITE);
		tv_second_day.setTextColor(Color.WHITE);
		tv_third_day.setTextColor(Color.WHITE);
		tv_fourth_day.setTextColor(Color.WHITE);
		tv_fifth_day.setTextColor(Color.WHITE);
		// 把选中的日期设为黑色
		switch (day) {
		case 0:
			tv_today.setTextColor(Color.BLACK);
			break;
		case 1:
			tv_second_day.setTextColor(Color.BLACK);
			break;
		case 2:
			tv_third_day.setTextColor(Color.BLACK);
			break;
		case 3:
			tv_fourth_day.setTextColor(Color.BLACK);
			break;
		case 4:
			tv_fifth_day.setTextColor(Color.BLACK);
			break;
		}
	}

	// gridView项的点击监听
	AdapterView.OnItemClickListener gvOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Flips the tapped hour between free and busy; removing and re-adding at the same
			// position replaces the value.
			Boolean state = stateList.get(position);
			state = !state;
			stateList.remove(position);
			stateList.add(position, state);
			gridScheduleApater.notifyDataSetChanged();
		}
	};
	
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Unchecking the other button also calls this listener with isChecked false, and that
			// call is ignored; only the newly checked button sets sex.
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.rbMan:
					rbMan.setChecked(true);
					rbWoman.setChecked(false);
					sex = 1;
					tv_sex.setText("男");
					break;

				case R.id.rbWoman:
					rbMan.setChecked(false);
					rbWoman.setChecked(true);
					sex = 2;
					tv_sex.setText("女");
					break;

				default:
					break;
				}
				// Closes the dialog as soon as a choice is made.
				dialogSex.cancel();
			}

		}
	};
	
	/**
	 * Absolute path of the file the camera was asked to write; it is set before launch and
	 * restored after recreation.
	 */
	private String HeadCameraPath;
	@SuppressWarnings("deprecation")
	private Bitmap getCameraBitmap(Intent data) {
		// 获取相机返回的图像
		// If no file exists at the saved path, null is returned and nothing is uploaded.
		if (!new File(HeadCameraPath).exists()) { return null;}
		// The data intent is not read; the image comes from the file the camera wrote.
		return PictureDispose.decodeSampledBitmapFromFile(HeadCameraPath);
	}

	private Bitmap getAlbumBitmap(Intent data){
		// 获取相册返回的图像
		Bitmap bitmap = null;
		if (data != null) {
			Uri originalUri = data.getData();
			// Resolves the picked content URI to a file path through the DATA column. managedQuery
			// ties the cursor to the activity's lifecycle.
			Cursor cursor = managedQuery(originalUri,
					new String[] { MediaStore.MediaColumns.DATA }, null, null,
					null);
			String img_url = null;
			if (cursor != null) {
				cursor.moveToFirst();
				int colunm_index = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				img_url = cursor.getString(colunm_index);
			} else {
				// With no cursor, the URI's own path is used as the file path.
				img_url = originalUri.getPath();
			}
			bitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);
		}
		return bitmap;
	}
	
	// 把头像裁成居中的正方形并缩放为 100x100 后保存
	private File formatHeadBitmap(Bitmap bitmap){
		if (bitmap == null) {
			return null;
		}
		OutputStream outputStream = null;
		File file = null;
		try {
			int bitmapHeight = bitmap.getHeight();
			int bitmapWidth = bitmap.getWidth();
			int newWidth = 0;
			// The shorter side becomes the square's edge.
			if (bitmapHeight < bitmapWidth) {
				newWidth = bitmapHeight;
			} else {
				newWidth = bitmapWidth;
			}
			// Centers the crop. A 400×300 bitmap gives an edge of 300 and offsets 50 and 0, so the
			// 300×300 square starting at x 50 is cut and then scaled to 100×100.
			int offsetX = (bitmapWidth - newWidth) / 2;
			int offsetY = (bitmapHeight - newWidth) / 2;
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, offsetX, offsetY,
					newWidth, newWidth);
			Bitmap smallBitmap = Bitmap.createScaledBitmap(newBitmap, 100, 100,
					true);
			file = new File(PathInfo.SDPATH + "/"
					 + PathInfo.getWholeHeadSubPath() + "image"
					+ System.currentTimeMillis() + ".png");
			outputStream = new FileOutputStream(file);
			smallBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			// The input bitmaps are recycled after the PNG is written and cannot be drawn again.
			bitmap.recycle();
			newBitmap.recycle();
			smallBitmap.recycle();
		} catch (FileNotFoundException e) {
			// A file that cannot be opened returns null, so onActivityResult skips the upload.
			file = null;
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	private void uploadPic(File file){
		String url = Constants.HTTP_HOST + Constants.HTTP_UPLOAD_IMAGE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// A missing or empty file is left out, and the request is still posted without it.
		if (!file.exists() || file.length() <= 0) {

		} else {
			try {
				params.put("file", file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				JSONObject json;
				try {
					json = new JSONObject(string);
					// The server's "filePath" becomes the new headimg; it reaches the profile only
					// when save() runs.
					String url = json.getString("filePath");
					ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST + url, iv_head, 0);
					headimg = url;
					UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_success));
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
			}
		});
	}
	
	/**
	 * Collects every busy slot of the grid of the five days from nowCalendar as Unix seconds followed
	 * by "|", the format setScheduleState reads. CourseActivity saves its grid with it too.
	 */
	static String myTime(Calendar nowCalendar, SparseArray<ArrayList<Boolean>> sparseArray){
		String c_mytime = "";
		for(int i = 0; i < 5; i++){
			for(int j = 0; j < 12; j++){
				// Only busy (false) slots are written.
				if(! sparseArray.get(i).get(j)){
					@SuppressWarnings("deprecation")
					int year = DateTimeUtil.getYear(nowCalendar);
					int month = DateTimeUtil.getMonth(nowCalendar) + 1;
					// Adding i can pass the month's last day; the Date constructor rolls over, so
					// day 30 + 3 in a 30-day month becomes the 3rd of the next month.
					int day = DateTimeUtil.getDate(nowCalendar) + i;
					int hour =  j + 9;
					// Date takes the year minus 1900 and a zero-based month, in local time; j = 5
					// gives 14:00.
					Date date = new Date(year-1900, month-1, day,hour, 0);
					// Milliseconds become Unix seconds. The result looks like "t1|t2|", or "" when
					// every slot is free.
					long time = date.getTime() / 1000;
					c_mytime += time + "|";
				}
			}
		}
		return c_mytime;
	}

	private void save(){
		String c_mytime = myTime(nowCalendar, sparseArray);

		JSONObject jsonObject = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so unset strings are left out of
			// the payload.
			jsonObject.put("headimg", headimg);
			jsonObject.put("nickname", nickName);
			jsonObject.put("sex", sex);
			jsonObject.put("age", age);
			jsonObject.put("cp_contactphone", contact);
			jsonObject.put("c_myproject", projectID);
			jsonObject.put("c_mytime", c_mytime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = Constants.HTTP_HOST + Constants.HTTP_SET_MY_INFO;
		RequestParams params = new RequestParams();
		params.add("device", "android");
		params.add("uid", SharedPreUtils.getString("uid"));
		params.add("data", jsonObject.toString());
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					// Any code other than "0" counts as a failure, and the screen stays open.
					if (!"0".equals(json.getString("code"))) {
						UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.save_info_faild));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.save_info_faild));
					return;
				}
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.save_info_success));
				// After a successful save, the new head image and nickname are cached locally
				// before the screen closes.
				SharedPreUtils.putString("headImg", headimg);
				SharedPreUtils.putString("nickName", nickName);
				finish();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.save_info_faild));
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		// A single dispatcher handles the activity's rows as well as the buttons inside the
		// schedule and contact dialogs, which all register this listener.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_save://保存
			save();
			break;
		case R.id.ll_head://头像
			changePersonalIcon();
			break;
		case R.id.ll_nickname://昵称
			setNickname();
			break;
		case R.id.ll_sex://性别
			setSex();
			break;
		case R.id.ll_age://年龄
			setAge();
			break;
		case R.id.ll_contact://联系方式
			showContactDialog();
			break;
		case R.id.ll_project://教练项目
			setProject();
			break;
		case R.id.ll_time://时间安排
			showSchedule();
			break;
			
		case R.id.iv_close:
			// cancel goes through dismiss, so the dismiss listener stores the shown day before
			// closing.
			scheduleDialog.cancel();
			break;
		case R.id.tv_today:
			changeDay(0);
			break;
		case R.id.tv_second_day:
			changeDay(1);
			break;
		case R.id.tv_third_day:
			changeDay(2);
			break;
		case R.id.tv_fourth_day:
			changeDay(3);
			break;
		case R.id.tv_fifth_day:
			changeDay(4);
			break;
			
		case R.id.btnCancel:
			if(contactDialog != null && contactDialog.isShowing()){
				contactDialog.cancel();
			}
			break;
		case R.id.btnOK:
			// Validation runs only while the contact dialog is showing.
			if(contactDialog != null && contactDialog.isShowing()){
				setContactToVenue();
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择图片时确保图片目录存在
		if (requestCode == 10 || requestCode == 11) {
			File dirFile = new File(PathInfo.SDPATH + PathInfo.getWholeImageSubPath());
			if (!dirFile.exists()) {
				// Only the last folder level is created here.
				dirFile.mkdir();
			}
		}
		// 只处理结果码为 RESULT_OK 的情况
		if (resultCode != -1)
			return;

		Bitmap bitmap;
		File file = null;
		switch (requestCode) {
			case 10:
				// 选择相册
				bitmap = getAlbumBitmap(data);
				file = formatHeadBitmap(bitmap);
				if (file != null) {
					uploadPic(file);
				}
				break;
			case 11:
				// 选择相机
				bitmap = getCameraBitmap(data);
				file = formatHeadBitmap(bitmap);
				if (file != null) {
					uploadPic(file);
				}
				break;
			case 7:
				//昵称
				if(data != null){
					nickName = data.getStringExtra("personal_nick_name");
					tv_nickName.setText(nickName);
				}
				break;
			case 26:
				if(data != null){
					projectID = data.getStringExtra("project");
					// Shows the project's display name from the local table, not the raw id.
					tv_project.setText(SportPrejctController.queryAreaByProjectId(projectID));
				}
				break;
	
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
