/*
 * Lets a user view and edit a course profile made of two hourly prices, a signature, uploaded
 * photos, a province-city-area service scope, two free-text fields and a five-day availability
 * grid. On start it posts for the saved course; a result fills the fields and marks the screen as
 * editing, and no result marks it as adding. Each row opens a dialog or a sub-activity whose
 * confirmed value is written to both a field and its label. Photos are re-encoded to PNG, uploaded
 * at once, and the returned server paths are kept in imageList. Saving posts all fields as one
 * JSON object to the add or the edit URL.
 */
package com.prilavex.mine;

import android.app.Activity;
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.BaseActivity;
import com.prilavex.adapter.GridScheduleApater;
import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.db.CityController;
import com.prilavex.db.ProvinceController;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.PathInfo;
import com.prilavex.utils.PictureDispose;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.NumberPicker;
import com.prilavex.vo.AreaDao;
import com.prilavex.vo.CityDao;
import com.prilavex.vo.ProvinceDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row and each dialog button uses this activity as its click listener, so every click is
 * routed through onClick by view id.
 */
public class CourseActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_course_oprice, tv_course_price;
	private TextView tv_per_sign, tv_upload_image, tv_service_scope,
			tv_per_advantage, tv_service_process;
	private TextView tv_today, tv_second_day, tv_third_day, tv_fourth_day,
			tv_fifth_day;
	/**
	 * Holds five day labels for the schedule tabs, in the same order as calList.
	 */
	private ArrayList<String> top_time_list;
	private Resources res;
	private Calendar nowCalendar;
	/**
	 * Holds the five days shown in the schedule; index 0 is the current moment, taken when the
	 * screen is created.
	 */
	private ArrayList<Calendar> calList;
	private Dialog scheduleDialog, opriceDialog, priceDialog, areaDialog,
			advantageDialog, processDialog;
	private EditText et_address, et_oprice;
	private Bitmap mBitmap;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Holds the file path handed to the camera. It is kept in the saved instance state because the
	 * activity can be recreated while the camera app is in front.
	 */
	private String CameraPath;
	private EditText et_advantage, et_process;
	private Context mContext;
	/**
	 * Holds the server file paths of uploaded photos, in upload order. It is filled from the
	 * loaded course and then by each successful upload, and its size is what the photo label
	 * shows.
	 */
	ArrayList<String> imageList = new ArrayList<String>();;
	/**
	 * These hold the course values as plain strings. Values read with org.json getString can be
	 * the literal text "null", which is why many checks below compare against it.
	 */
	private String id, oprice, price, signature, provinceID, cityID, areaID,
			advantage, process;
	private GridView gv_schedule;
	private RelativeLayout progress_layout;
	/**
	 * When true, saveData posts to the add URL; when false it posts to the edit URL with id.
	 * requestData sets it from whether the server returned a result.
	 */
	private boolean firstCreat = true;
	/**
	 * Index 0 to 4 of the schedule day whose slots are currently copied into stateList.
	 */
	private int curDay = 0;
	/**
	 * Maps day index 0 to 4 to that day's 12 slot flags; initdata fills every slot with true.
	 */
	private SparseArray<ArrayList<Boolean>> sparseArray;
	/**
	 * Working copy of one day's slots, given to the grid adapter. It is always refilled in place
	 * with clear and addAll and never replaced, so the adapter keeps the same list object.
	 */
	private ArrayList<Boolean> stateList;
	private GridScheduleApater gridScheduleApater;
	/**
	 * Cancelling the dialog through the close icon also dismisses it, so edits to the open day are
	 * kept either way.
	 */
	DialogInterface.OnDismissListener scheduleDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Copies the working slots back into the day being edited before the copy is reset;
			// without this, the last day viewed would lose its changes.
			sparseArray.get(curDay).clear();
			sparseArray.get(curDay).addAll(stateList);
			curDay = 0;
			stateList.clear();
		}
	};

	/**
	 * Flips one slot when a grid cell is tapped.
	 */
	AdapterView.OnItemClickListener gvOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Boolean state = stateList.get(position);
			// Boolean is immutable, so the flipped value is put back by removing and re-inserting
			// it at the same index. For example, true at position 3 becomes false at position 3.
			state = !state;
			stateList.remove(position);
			stateList.add(position, state);
			gridScheduleApater.notifyDataSetChanged();
		}
	};

	/**
	 * The steps run in this order because the response from requestData writes into views made by
	 * initUI and into the schedule lists made by initdata. Both must exist before the reply can
	 * arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		// Restores the camera target path so a photo taken just before recreation can still be
		// found in onActivityResult.
		if (savedInstanceState != null) {
			CameraPath = savedInstanceState.getString("CameraPath");
		}
		res = getResources();
		mContext = this;
		initUI();
		initdata();
		requestData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("CameraPath", CameraPath);
	}

	/**
	 * setScheduleTime runs first, so calList and nowCalendar exist before any load or save uses
	 * them.
	 */
	private void initdata() {
		sparseArray = new SparseArray<ArrayList<Boolean>>();
		stateList = new ArrayList<Boolean>();
		setScheduleTime();
		for (int i = 0; i < 5; i++) {
			ArrayList<Boolean> boolList = new ArrayList<Boolean>();
			// Each day has 12 slots, all true until the server schedule or the user changes them.
			for (int j = 0; j < 12; j++) {
				boolList.add(true);
			}
			sparseArray.put(i, boolList);
		}

	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.my_time).setOnClickListener(this);
		findViewById(R.id.course_oprice).setOnClickListener(this);
		tv_course_oprice = (TextView) findViewById(R.id.tv_course_oprice);
		findViewById(R.id.course_price).setOnClickListener(this);
		tv_course_price = (TextView) findViewById(R.id.tv_course_price);
		findViewById(R.id.per_sign).setOnClickListener(this);
		tv_per_sign = (TextView) findViewById(R.id.tv_per_sign);
		findViewById(R.id.upload_image).setOnClickListener(this);
		tv_upload_image = (TextView) findViewById(R.id.tv_upload_image);
		findViewById(R.id.service_scope).setOnClickListener(this);
		tv_service_scope = (TextView) findViewById(R.id.tv_service_scope);
		findViewById(R.id.per_advantage).setOnClickListener(this);
		tv_per_advantage = (TextView) findViewById(R.id.tv_per_advantage);
		findViewById(R.id.service_process).setOnClickListener(this);
		tv_service_process = (TextView) findViewById(R.id.tv_service_process);
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		
	}

	/**
	 * Copies the loaded values into the labels; empty or "null" text values leave the layout text
	 * unchanged.
	 */
	private void showInfo() {
		if (!TextUtils.isEmpty(oprice)) {
			// The price is shown with its unit suffix appended, as in setOPriceToCurse and
			// setPriceToCurse.
			tv_course_oprice.setText(oprice + "元/小时");
		}
		if (!TextUtils.isEmpty(price)) {
			tv_course_price.setText(price + "元/小时");
		}

		if (!TextUtils.isEmpty(signature) && !"null".equals(signature)) {
			tv_per_sign.setText(signature);
		}

		tv_upload_image.setText("已上传" + imageList.size() + "张");
		String serverScope = "";
		// The scope label is built from ids looked up in the local region tables. Each present
		// part adds a "-" separator, so a missing province with a present city gives text that
		// starts with "-".
		if (provinceID != null && !"null".equals(provinceID)) {
			serverScope = ProvinceController.queryNameByProvinecId(provinceID);
		}
		if (cityID != null && !"null".equals(cityID)) {
			serverScope = serverScope + "-" + CityController.queryCityByCityId(cityID);

		}
		if (areaID != null && !"null".equals(areaID)) {
			serverScope = serverScope + "-" + AreaController.queryAreaByAreaId(areaID);
		}
		tv_service_scope.setText(serverScope);

		if (!TextUtils.isEmpty(advantage) && !"null".equals(advantage)) {
			tv_per_advantage.setText(advantage);
		}

		if (!TextUtils.isEmpty(process) && !"null".equals(process)) {
			tv_service_process.setText(process);
		}
	}

	/**
	 * 请求教练课程信息
	 */
	private void requestData() {
		// The request carries only the device tag and the stored uid. The handler treats code "0"
		// as success.
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_COURSE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", SharedPreUtils.getString("uid"));

		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							// Any missing key read with getString throws JSONException, which is
							// caught below. In that case firstCreat stays at its initial true and
							// no label is filled.
							JSONObject Info = new JSONObject(string);
							if (Info != null
									&& Info.getString("code").equals("0")) {
								JSONObject result = Info
										.optJSONObject("result");
								if (result != null) {
									// A result means a course already exists, so a later save must
									// go to the edit URL with this id.
									firstCreat = false;
									id = result.getString("id");
									price = result.getString("price");
									oprice = result.getString("oprice");
									signature = result.getString("signature");
									provinceID = result.getString("province");
									cityID = result.getString("city");
									areaID = result.getString("area");
									advantage = result.getString("c_advantage");
									process = result.getString("c_course");
									// The schedule text is read with optString, so a missing key
									// is passed on as an empty string. It is handed over together
									// with the five days and their slot lists before showInfo
									// runs.
									CoachSetInfoActivity.setScheduleState(calList, sparseArray, result.optString("c_mytime"));
									String imgs = result.getString("imgs");
									// imgs arrives as JSON array text, and each element's string
									// form is appended to imageList.
									if (!TextUtils.isEmpty(imgs)) {
										JSONArray ja = new JSONArray(imgs);
										for (int i = 0; i < ja.length(); i++) {
											imageList.add(ja.get(i).toString());
										}
									}
									showInfo();
								} else {
									// 结果为空
									firstCreat = true;
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Without the course it is unknown whether saving should add or edit,
						// so the screen closes.
						UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.loadFail));
						finish();
					}
				});
	}

	/**
	 * 设置课程原价
	 */
	private void setCurseOPrice() {
		// Builds a new dialog on each open, reusing the single-text-field layout. Its OK and
		// Cancel buttons are resolved in onClick by whichever dialog is showing.
		opriceDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		opriceDialog.setContentView(R.layout.popup_set_address);
		et_oprice = (EditText) opriceDialog.findViewById(R.id.et_address);
		et_oprice.setHint(res.getString(R.string.input_price));
		// Phone-class input brings up a digit-oriented keyboard for the price.
		et_oprice.setInputType(InputType.TYPE_CLASS_PHONE);
		if (!TextUtils.isEmpty(oprice)) {
			et_oprice.setText(oprice);
			// Puts the cursor after the prefilled price so the user can keep typing.
			et_oprice.setSelection(oprice.length());
		}
		opriceDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		opriceDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		opriceDialog.show();
	}

	/**
	 * A blank value shows a toast and leaves the dialog open. Otherwise the label and oprice are
	 * both updated and the dialog closes.
	 */
	private void setOPriceToCurse() {
		String str_oprice = et_oprice.getText().toString().trim();
		if (TextUtils.isEmpty(str_oprice)) {
			UIHelper.getInstance(this).ToastUtil(
					res.getString(R.string.course_price_isempty));
		} else {
			tv_course_oprice.setText(str_oprice + "元/小时");
			oprice = str_oprice;
			opriceDialog.dismiss();
		}
	}

	/**
	 * 设置课程价格
	 */
	private void setCursePrice() {
		// Same flow as setCurseOPrice, but it fills et_address and writes to price.
		priceDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		priceDialog.setContentView(R.layout.popup_set_address);
		et_address = (EditText) priceDialog.findViewById(R.id.et_address);
		et_address.setHint(res.getString(R.string.input_price));
		et_address.setInputType(InputType.TYPE_CLASS_PHONE);
		if (!TextUtils.isEmpty(price)) {
			et_address.setText(price);
			et_address.setSelection(price.length());
		}
		priceDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		priceDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		priceDialog.show();
	}

	/**
	 * Trims the input and rejects blank text with a toast; on success price and its label change
	 * together.
	 */
	private void setPriceToCurse() {
		String address = et_address.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			UIHelper.getInstance(this).ToastUtil(
					res.getString(R.string.course_price_isempty));
		} else {
			tv_course_price.setText(address + "元/小时");
			price = address;
			priceDialog.dismiss();
		}
	}

	/**
	 * 设置个人签名
	 */
	private void setPerSign() {
		// Sends an empty string rather than the literal "null" as the starting text. The edited
		// text comes back under request code 6.
		String oldsign = signature;
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(oldsign) && !"null".equals(oldsign)) {
			intent.putExtra("oldsign",
					oldsign);
		}else{
			intent.putExtra("oldsign",
					"");
		}
		intent.setClass(CourseActivity.this, PersonalSignActivity.class);
		startActivityForResult(intent, 6);
	}

	/**
	 * 加照片
	 */
	private void addAlbum() {
		// The chooser dialog offers the gallery (request code 10) or the camera (request code 11),
		// and each choice closes it.
		final Dialog dialogInsertPicture = new Dialog(CourseActivity.this,
				R.style.DialogThemeNoTitle);
		dialogInsertPicture
				.setContentView(R.layout.personal_icon_dialog_insert_picture);
		// 选择图库
		TextView pictureTextView = (TextView) dialogInsertPicture
				.findViewById(R.id.personal_icon_dialog_picture_tv);
		pictureTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent getImage = new Intent(Intent.ACTION_PICK);
				getImage.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(getImage, 10); // 10 = get image from
														// picture
				dialogInsertPicture.dismiss();
			}
		});
		// 调用相机
		TextView cameratTextView = (TextView) dialogInsertPicture
				.findViewById(R.id.personal_icon_dialog_camera_tv);
		cameratTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent getImageByCamera = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// Creates the image folder, parent folders included, so the camera can write to
				// the path given in EXTRA_OUTPUT.
				File mpath = new File(PathInfo.SDPATH
						+ PathInfo.getWholeImageSubPath());
				if (!mpath.exists()) {
					mpath.mkdirs();
				}
				// The path is stored in a field because the camera result carries no file
				// location. onActivityResult reads it back under code 11.
				CameraPath = PathInfo.SDPATH + PathInfo.getWholeImageSubPath()
						+ System.currentTimeMillis() + ".png";
				File file = new File(CameraPath);
				Uri mOutPutFileUri = Uri.fromFile(file);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						mOutPutFileUri);
				startActivityForResult(getImageByCamera, 11); // 11 = get image
																// from camera
				dialogInsertPicture.dismiss();
			}
		});
		dialogInsertPicture.show();
	}

	/**
	 * Shows the progress overlay until the upload ends.
	 */
	private void uploadPic(File file) {
		progress_layout.setVisibility(View.VISIBLE);
		String url = Constants.HTTP_HOST + Constants.HTTP_UPLOAD_IMAGE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// The file is attached only when it exists and is non-empty; otherwise the request goes
		// out with just the device tag.
		if (file.exists() && file.length() > 0) {
			try {
				params.put("file", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject info = new JSONObject(string);
							// The server answer must hold filePath. If it is absent, the
							// JSONException branch hides the overlay and reports failure without
							// changing imageList.
							String url = info.getString("filePath");
							imageList.add(url);
						} catch (JSONException e) {
							e.printStackTrace();
							progress_layout.setVisibility(View.GONE);
							UIHelper.getInstance(mContext).ToastUtil(
									res.getString(R.string.file_upload_faile));
							return;
						}
						progress_layout.setVisibility(View.GONE);
						tv_upload_image.setText("已上传" + imageList.size() + "张");
						UIHelper.getInstance(mContext).ToastUtil(
								res.getString(R.string.file_upload_success));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progress_layout.setVisibility(View.GONE);
						UIHelper.getInstance(mContext).ToastUtil(
								res.getString(R.string.file_upload_faile));
					}
				});
	}

	/**
	 * 设置服务地点
	 */
	private void setServiceScope() {
		// Each picker first shows one placeholder label. Real lists are then loaded province,
		// city, area in that order, because each level is queried by its parent's id and
		// preselects the saved id.
		areaDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		areaDialog.setContentView(R.layout.popup_server_grade_picker);

		provincePicker = (NumberPicker) areaDialog
				.findViewById(R.id.np_province);
		cityPicker = (NumberPicker) areaDialog.findViewById(R.id.np_city);
		areaPicker = (NumberPicker) areaDialog.findViewById(R.id.np_area);

		provincePicker.setDisplayedValues(new String[] { "省" });
		cityPicker.setDisplayedValues(new String[] { "城市" });
		areaPicker.setDisplayedValues(new String[] { "地区" });
		
		showProvincePicker(provinceID);
		showCityPicker(provinceID, cityID);
		showAreaPicker(cityID, areaID);
		// The change listeners are attached only after the initial fill.
		provincePicker.setOnValueChangedListener(pickerChangeListener);
		cityPicker.setOnValueChangedListener(pickerChangeListener);
		areaPicker.setOnValueChangedListener(pickerChangeListener);

		areaDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		areaDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		areaDialog.show();
	}

	/**
	 * Reads the chosen index of each picker into its list. An empty list clears the id and uses
	 * the placeholder label, so the saved scope can have null parts.
	 */
	private void setAreaToCurse() {
		String province;
		if (provinceList.size() == 0){
			provinceID = null;
			province = "省";
		}else{
			provinceID = provinceList.get(provincePicker.getValue())
					.getProvince_id();
			province = provinceList.get(provincePicker.getValue()).getProvince();
		}
		String city;
		if (cityList.size() == 0){
			cityID = null;
			city = "城市";
		}else{
			cityID = cityList.get(cityPicker.getValue()).getCity_id();
			city = cityList.get(cityPicker.getValue()).getCity();
		}
		String area;
		if (areaList.size() == 0){
			areaID = null;
			area = "地区";
		}else{
			areaID = areaList.get(areaPicker.getValue()).getArea_id();
			area = areaList.get(areaPicker.getValue()).getArea();
		}
		// The label joins three parts with "-", for example a province, a city and an area, or a
		// placeholder for any empty level. This text is never empty, so the else branch always
		// runs.
		String address = province + "-" + city + "-" + area;

		if (TextUtils.isEmpty(address)) {
			UIHelper.getInstance(this).ToastUtil(
					res.getString(R.string.service_scope_isempty));
		} else {
			tv_service_scope.setText(address);
			areaDialog.dismiss();
		}
	}
	/**
	 * 设置个人优势
	 */
	private void setPerAdvantage() {
		// Uses the shared text dialog with no input type set, so free text is allowed.
		advantageDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		advantageDialog.setContentView(R.layout.popup_set_address);
		et_advantage = (EditText) advantageDialog.findViewById(R.id.et_address);
		et_advantage.setHint(res.getString(R.string.input_personal_advantage));
		if (!TextUtils.isEmpty(advantage) && !"null".equals(advantage)) {
			et_advantage.setText(advantage);
			et_advantage.setSelection(advantage.length());
		}
		advantageDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		advantageDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		advantageDialog.show();
	}

	/**
	 * The trimmed text is written to advantage and its label, and the dialog closes.
	 */
	private void setAdvantageToCurse() {
		String address = et_advantage.getText().toString().trim();
		if (TextUtils.isEmpty(address) && !"null".equals(address)) {
			UIHelper.getInstance(this).ToastUtil(
					res.getString(R.string.personal_advantage_isempty));
		} else {
			tv_per_advantage.setText(address);
			advantage = address;
			advantageDialog.dismiss();
		}
	}

	/**
	 * 设置服务过程
	 */
	private void setServiceProcess() {
		// Same shared dialog, prefilled with the current process text unless it is empty or
		// "null".
		processDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		processDialog.setContentView(R.layout.popup_set_address);
		et_process = (EditText) processDialog.findViewById(R.id.et_address);
		et_process.setHint(res.getString(R.string.input_service_process));
		if (!TextUtils.isEmpty(process) && !"null".equals(process)) {
			et_process.setText(process);
			et_process.setSelection(process.length());
		}
		processDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		processDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		processDialog.show();
	}

	/**
	 * Blank input shows a toast and keeps the dialog open; otherwise process and its label are
	 * updated.
	 */
	private void setProcessToCurse() {
		String address = et_process.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			UIHelper.getInstance(this).ToastUtil(
					res.getString(R.string.service_process_isempty));
		} else {
			tv_service_process.setText(address);
			process = address;
			processDialog.dismiss();
		}
	}

	/**
	 * 保存信息
	 */
	private void saveData() {
		// The overlay stays up until the server answers.
		progress_layout.setVisibility(View.VISIBLE);
		JSONObject jsonObject = new JSONObject();
		try {
			// The two prices are always put, even when unset. The optional text fields are skipped
			// when empty or "null".
			jsonObject.put("oprice", oprice);
			jsonObject.put("price", price);
			if ( !TextUtils.isEmpty(signature) && !"null".equals(signature)) {
				jsonObject.put("signature", signature);
			}
			// The city and area ids are sent only together with a province id, and they may be
			// null after an empty picker level.
			if (!TextUtils.isEmpty(provinceID)  && !"null".equals(provinceID)) {
				jsonObject.put("province", provinceID);
				jsonObject.put("city", cityID);
				jsonObject.put("area", areaID);
			}
			if (!TextUtils.isEmpty(advantage) && !"null".equals(advantage)) {
				jsonObject.put("c_advantage", advantage);
			}
			if (!TextUtils.isEmpty(process) && !"null".equals(process)) {
				jsonObject.put("c_course", process);
			}
			// imgs is omitted entirely when no photo has been uploaded.
			if (imageList.size() > 0) {
				JSONArray jsonArray = new JSONArray(imageList);
				jsonObject.put("imgs", jsonArray);
			}
			// The schedule is produced from the reference day and all five slot lists, so unsaved
			// grid edits are only included after changeDay or a dismiss has copied stateList back.
			jsonObject.put("c_mytime", CoachSetInfoActivity.myTime(nowCalendar, sparseArray));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url;
		RequestParams params = new RequestParams();

		// firstCreat picks the endpoint; only an edit sends the course id.
		if (firstCreat) {
			url = Constants.HTTP_HOST + Constants.HTTP_ADD_COURSE;
		} else {
			url = Constants.HTTP_HOST + Constants.HTTP_EDIT_COURSE;
			params.put("id", id);
		}

		params.put("device", "android");
		params.put("uid", SharedPreUtils.getString("uid"));
		params.put("data", jsonObject);

		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						progress_layout.setVisibility(View.GONE);
						String string = new String(responseBody);
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								// Code "0" closes the screen after a toast; any other code shows
								// the server's message and keeps the screen open.
								if (Info.getString("code").equals("0")) {
									Info.optJSONObject("result");
									UIHelper.getInstance(mContext).ToastUtil(
											res.getString(R.string.save_info_success));
									finish();
								}else{
									UIHelper.getInstance(mContext).ToastUtil(
											Info.getString("message"));
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progress_layout.setVisibility(View.GONE);

					}
				});
	}

	/**
	 * One handler serves the main rows, the schedule dialog's tabs and close icon, and the shared
	 * OK and Cancel buttons of every text or picker dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_save:
			saveData();
			break;
		case R.id.course_oprice:
			setCurseOPrice();
			break;
		case R.id.course_price:
			setCursePrice();
			break;
		case R.id.per_sign:
			setPerSign();
			break;
		case R.id.upload_image:
			addAlbum();
			break;
		case R.id.service_scope:
			setServiceScope();
			break;
		case R.id.per_advantage:
			setPerAdvantage();
			break;
		case R.id.service_process:
			setServiceProcess();
			break;
		case R.id.my_time:
			showSchedule();
			break;
		case R.id.iv_close:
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
		// The buttons carry the same ids in every dialog, so the one currently showing decides
		// which dialog is cancelled.
		case R.id.btnCancel:
			if (opriceDialog != null && opriceDialog.isShowing()) {
				opriceDialog.cancel();
			} else if (priceDialog != null && priceDialog.isShowing()) {
				priceDialog.cancel();
			} else if (areaDialog != null && areaDialog.isShowing()) {
				areaDialog.cancel();
			} else if (advantageDialog != null && advantageDialog.isShowing()) {
				advantageDialog.cancel();
			} else if (processDialog != null && processDialog.isShowing()) {
				processDialog.cancel();
			}
			break;
		// The showing dialog decides which apply method runs. Each apply method dismisses its
		// dialog only on valid input.
		case R.id.btnOK:
			if (opriceDialog != null && opriceDialog.isShowing()) {
				setOPriceToCurse();
			}
			if (priceDialog != null && priceDialog.isShowing()) {
				setPriceToCurse();
			} else if (areaDialog != null && areaDialog.isShowing()) {
				setAreaToCurse();
			} else if (advantageDialog != null && advantageDialog.isShowing()) {
				setAdvantageToCurse();
			} else if (processDialog != null && processDialog.isShowing()) {
				setProcessToCurse();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The editing state is reset to day 0 on every open. The dialog and its views are built only
	 * on the first open and then reused.
	 */
	private void showSchedule() {
		curDay = 0;
		stateList.clear();
		stateList.addAll(sparseArray.get(curDay));

		if (scheduleDialog == null) {
			scheduleDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
			scheduleDialog.setContentView(R.layout.coash_schedule_layout);
			scheduleDialog.findViewById(R.id.iv_close).setOnClickListener(this);

			tv_today = (TextView) scheduleDialog.findViewById(R.id.tv_today);
			tv_second_day = (TextView) scheduleDialog
					.findViewById(R.id.tv_second_day);
			tv_third_day = (TextView) scheduleDialog
					.findViewById(R.id.tv_third_day);
			tv_fourth_day = (TextView) scheduleDialog
					.findViewById(R.id.tv_fourth_day);
			tv_fifth_day = (TextView) scheduleDialog
					.findViewById(R.id.tv_fifth_day);

			tv_today.setOnClickListener(this);
			tv_second_day.setOnClickListener(this);
			tv_third_day.setOnClickListener(this);
			tv_fourth_day.setOnClickListener(this);
			tv_fifth_day.setOnClickListener(this);

			tv_today.setTextColor(Color.BLACK);

			gv_schedule = (GridView) scheduleDialog
					.findViewById(R.id.gv_schedule);

			// The adapter gets stateList itself, which is why every day switch refills that list
			// instead of assigning a new one.
			gridScheduleApater = new GridScheduleApater(mContext, stateList);

			gv_schedule.setAdapter(gridScheduleApater);
			gv_schedule.setOnItemClickListener(gvOnItemClickListener);

			scheduleDialog.setOnDismissListener(scheduleDismissListener);
		}
		// Tab labels are set on every open, and changeDay(0) highlights the first tab. At that
		// point stateList already equals day 0, so its write-back changes nothing.
		tv_today.setText(top_time_list.get(0));
		tv_second_day.setText(top_time_list.get(1));
		tv_third_day.setText(top_time_list.get(2));
		tv_fourth_day.setText(top_time_list.get(3));
		tv_fifth_day.setText(top_time_list.get(4));
		changeDay(0);

		scheduleDialog.show();
	}

	/**
	 * Builds the five day entries, starting with the current calendar and then the days from
	 * DateTimeUtil.afterNDays for offsets 1 to 4.
	 */
	private void setScheduleTime() {
		top_time_list = new ArrayList<String>();
		calList = new ArrayList<Calendar>();

		nowCalendar = Calendar.getInstance();
		calList.add(nowCalendar);
		for (int i = 1; i < 5; i++) {
			Calendar afterNDays = DateTimeUtil.afterNDays(null, i);
			calList.add(afterNDays);
		}
		for (int i = 0; i < calList.size(); i++) {
			Calendar calendar = calList.get(i);

			// The label is month plus one, a dot, the date, a line break and the weekday text. For
			// example, a month value of 2 and a date of 7 give "3.7" on the first line.
			int month = DateTimeUtil.getMonth(calendar) + 1;
			int date = DateTimeUtil.getDate(calendar);
			String week_now = DateTimeUtil.getWeekString(calendar);
			String time_now = month + "." + date + "\n" + week_now;
			top_time_list.add(time_now);
		}
	}

	/**
	 * Saves the open day's slots before loading the new day. For example, moving from day 0 to day
	 * 2 copies stateList into day 0's list, refills stateList from day 2, and makes only the third
	 * tab black.
	 */
	private void changeDay(int day) {
		sparseArray.get(curDay).clear();
		sparseArray.get(curDay).addAll(stateList);

		curDay = day;
		stateList.clear();
		stateList.addAll(sparseArray.get(curDay));
		gridScheduleApater.notifyDataSetChanged();

		// All tabs are reset to white first, so only the selected one ends up black.
		tv_today.setTextColor(Color.WHITE);
		tv_second_day.setTextColor(Color.WHITE);
		tv_third_day.setTextColor(Color.WHITE);
		tv_fourth_day.setTextColor(Color.WHITE);
		tv_fifth_day.setTextColor(Color.WHITE);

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

		default:
			break;
		}
	}

	/**
	 * These are bound each time the area dialog is built and read by setAreaToCurse and the change
	 * listener.
	 */
	NumberPicker provincePicker;
	NumberPicker cityPicker;
	NumberPicker areaPicker;

	/**
	 * These hold the rows currently shown by each picker, in picker index order, so a picker value
	 * maps directly to a list index.
	 */
	private ArrayList<ProvinceDao> provinceList = new ArrayList<ProvinceDao>();
	private ArrayList<AreaDao> areaList = new ArrayList<AreaDao>();
	private ArrayList<CityDao> cityList = new ArrayList<CityDao>();

	/**
	 * Reloads every province. A null query result leaves the list empty, and the picker then shows
	 * its placeholder.
	 */
	private void updateProvinceData() {
		provinceList.clear();
		ArrayList<ProvinceDao> pList = ProvinceController.queryAll();
		if (pList != null) {
			provinceList.addAll(pList);
		}
	}

	/**
	 * The list is cleared only after the query returns, and a null result leaves it empty.
	 */
	private void updateCityData(String provinceID) {
		ArrayList<CityDao> cList = CityController
				.queryByProvinceId(provinceID);
		cityList.clear();
		if (cList != null) {
			cityList.addAll(cList);
		}
	}

	/**
	 * Reloads the areas of one city; a null result leaves the list empty.
	 */
	private void updateAreaData(String cityID) {
		ArrayList<AreaDao> aList = AreaController.queryByCityId(cityID);
		areaList.clear();
		if (aList != null) {
			areaList.addAll(aList);
		}
	}

	/**
	 * Keeps the lower levels consistent with the higher ones. A new province reloads its cities
	 * and the areas of its first city, or none if it has no cities. A new city reloads its areas.
	 * Area changes need no follow-up.
	 */
	NumberPicker.OnValueChangeListener pickerChangeListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			int provincePosition = 0;
			int cityPosition = 0;
			switch (picker.getId()) {
			case R.id.np_province:
				provincePosition = provincePicker.getValue();
				showCityPicker(provinceList.get(provincePosition)
						.getProvince_id(), null);
				showAreaPicker(cityList.isEmpty() ? null : cityList.get(0)
						.getCity_id(), null);
				break;
			case R.id.np_city:
				cityPosition = cityPicker.getValue();
				showAreaPicker(cityList.get(cityPosition)
						.getCity_id(), null);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Fills the province picker from the table and selects the row whose id equals provinceID.
	 * Without a match, or with a null id, row 0 is selected; an empty table gives the placeholder.
	 */
	public void showProvincePicker(String provinceID) {
		updateProvinceData();
		String[] provinces = new String[provinceList.size()];
		int position = 0;
		for (int i = 0; i < provinces.length; i++) {
			provinces[i] = provinceList.get(i).getProvince();
			if (provinceID != null
					&& provinceList.get(i).getProvince_id().equals(provinceID)) {
				position = i;
			}
		}

		if (provinces.length == 0){
			provinces = new String[] { "省" };
		}
		provincePicker.setDisplayedValues(provinces);
		// The maximum index follows the label count, so one placeholder label gives a range of 0
		// to 0.
		provincePicker.setMaxValue(provinces.length - 1);
		provincePicker.setValue(position);
	}

	/**
	 * Reloads cities for provinceID and selects the row matching cityID, or row 0 when there is no
	 * match.
	 */
	public void showCityPicker(String provinceID, String cityID) {
		updateCityData(provinceID);
		String[] cities = new String[cityList.size()];
		int position = 0;
		for (int i = 0; i < cities.length; i++) {
			cities[i] = cityList.get(i).getCity();
			if (cityID != null
					&& cityList.get(i).getCity_id().equals(cityID)) {
				position = i;
			}
		}
		
		if (cities.length == 0){
			cities = new String[] { "城市" };
		}
		
		// The maximum is set to 0 before the new labels go in, so at that moment the range covers
		// a single value whatever the previous list length was.
		cityPicker.setMaxValue(0);
		cityPicker.setDisplayedValues(cities);
		cityPicker.setMaxValue(cities.length - 1);
		cityPicker.setValue(position);
	}

	/**
	 * Same steps as showCityPicker, for the areas of cityID, with areaID selecting the starting
	 * row.
	 */
	public void showAreaPicker(String cityID, String areaID) {
		updateAreaData(cityID);
		System.out.println("cityID:" + cityID + " ; areaID:" + areaID);
		String[] areas = new String[areaList.size()];
		int position = 0;
		for (int i = 0; i < areas.length; i++) {
			areas[i] = areaList.get(i).getArea();
			if (areaID != null
					&& areaList.get(i).getArea_id()
							.equals(areaID)) {
				position = i;
			}
		}
		if (areas.length == 0){
			areas = new String[] { "地区" };
		}
		
		areaPicker.setMaxValue(0);
		areaPicker.setDisplayedValues(areas);
		areaPicker.setMaxValue(areas.length - 1);
		areaPicker.setValue(position);
	}

	/**
	 * Request code 6 returns the signature, 10 a gallery image and 11 a camera image. Results
	 * other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Makes sure the image folder exists before a picked or taken photo is copied into it;
		// mkdir creates only the last folder level.
		if (requestCode == 10 || requestCode == 11) {
			File mdirFile = new File(PathInfo.SDPATH
					+ PathInfo.getWholeImageSubPath());
			if (!mdirFile.exists()) {
				mdirFile.mkdir();
			}
		}

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case 6: // 个人签名
				if (data != null) {
					signature = data.getStringExtra("personal_sign_content");
					tv_per_sign.setText(signature);
				}
				break;
			case 10: // 相册获取
				if (data != null) {
					try {
						Uri originalUri = data.getData(); // 获得图片的uri
						// Resolves the picked Uri to a file path through the media DATA column.
						// When no cursor comes back, the Uri's own path is used instead.
						Cursor cursor = managedQuery(originalUri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						String img_url = "";
						if (cursor != null) {
							cursor.moveToFirst();

							// 获得用户选择的图片的索引值，再根据索引值获取图片路径
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							img_url = cursor.getString(column_index);
						} else {
							img_url = originalUri.getPath();
						}
						// The image is decoded through PictureDispose and written out again as a
						// new timestamped PNG. The upload sends that copy, not the picked file.
						// PNG is lossless, so the quality value 100 has no effect.
						mBitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);
						File picture = new File(PathInfo.SDPATH
								+ "/"
								+ PathInfo.getWholeImageSubPath()
								+ "image"
								+ System.currentTimeMillis() + ".png");
						OutputStream outputStream = new FileOutputStream(
								picture);
						try {
							mBitmap.compress(Bitmap.CompressFormat.PNG, 100,
									outputStream);
						} finally {
							outputStream.close();
						}
						// Any failure while resolving, decoding or writing is caught below, and
						// then nothing is uploaded.
						uploadPic(picture);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			case 11: // 照相获取
				try {
					// Depends on CameraPath set in addAlbum or restored in onCreate. If the camera
					// wrote no file there, nothing is uploaded.
					File localFile = new File(CameraPath);
					if (!localFile.exists()) {
					} else {
						// Handled like a gallery image: decoded, written to a new timestamped PNG
						// with its own prefix, and that copy is uploaded.
						mBitmap = PictureDispose.decodeSampledBitmapFromFile(CameraPath);
						File picture = new File(PathInfo.SDPATH
								+ "/"
								+ PathInfo.getWholeImageSubPath()
								+ "imagezoom"
								+ System.currentTimeMillis() + ".png");
						OutputStream outputStream = new FileOutputStream(
								picture);

						try {
							mBitmap.compress(Bitmap.CompressFormat.PNG, 100,
									outputStream);
						} finally {
							outputStream.close();
						}

						uploadPic(picture);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}
}
