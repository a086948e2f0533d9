/*
 * Loads one course for the pid passed in the intent, lets the user edit its prices, signature,
 * images, services, features, facilities and address, and posts the result to an add or edit
 * endpoint. On create it fires two requests, one for the service catalogue and one for the course,
 * whose callbacks can arrive in either order and both fill the shared selectService flags. Each
 * text field is edited in a small dialog; all dialogs share the btnOK and btnCancel ids, so
 * onClick finds the dialog that is showing and routes to its handler. Images come from the gallery
 * or the camera, are written again as PNG, and are uploaded; each returned path joins imageList,
 * which is sent on save. The firstCreat flag, set by the course response, picks the add or the
 * edit endpoint.
 */
package com.prilavex.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.activitys.BaseActivity;
import com.prilavex.beans.VenueServiceBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.PathInfo;
import com.prilavex.utils.PictureDispose;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edited values live in the String fields, and the views only display them, so saveData reads the
 * fields and never the TextViews.
 */
public class VenueCourseActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tv_course_oprice,tv_course_price,tv_per_sign,tv_upload_image;
	private TextView tv_venue_service,tv_venue_features,tv_venue_facilities,tv_venue_address;
	private RelativeLayout progress_layout;
	private EditText et_oprice,et_price,et_address,et_features,et_facilities; 
	private Dialog priceDialog,opriceDialog,featuresDialog,facilitiesDialog,addressDialog;
	/**
	 * Values loaded from the server go through optString, so each one is tested against both empty
	 * and the text "null" before it is shown, put in a dialog or sent.
	 */
	private String oprice,price,signature,facilities,features,address,selectedService;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * The file the camera writes to; it is kept in the saved state so that it is still known if
	 * the activity is recreated while the camera app is open.
	 */
	private String CameraPath;
	private Bitmap mBitmap;
	private Resources res; 
	private Context mContext;
	/**
	 * Server paths of the course images: those loaded with the course, then one more for each
	 * successful upload, sent as "imgs".
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	/**
	 * id is the loaded course's record id and is sent only when editing; pid comes from the intent
	 * and goes with every course request.
	 */
	private String id,pid;
	/**
	 * True until the course response carries a result object; saveData then uses the add endpoint
	 * instead of edit.
	 */
	private boolean firstCreat = true;
	private Dialog serviceDialog;
	private ListView lv_service;
	/**
	 * allServiceList is the full catalogue, indexed like selectService; serviceList holds only the
	 * services attached to this course, in the order they are shown.
	 */
	private ArrayList<VenueServiceBean> allServiceList,serviceList;
	/**
	 * One flag per catalogue position; the same list object is handed to ServiceAdapter and
	 * toggled by the dialog, so all of them see each change.
	 */
	private ArrayList<Boolean> selectService;
	private ServiceAdapter serviceAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_course);
		if (savedInstanceState != null) {
			// Restored before the requests start, so a camera result that arrives after recreation
			// can still find its file.
			CameraPath = savedInstanceState.getString("CameraPath");
		}
		
		// initData must come first: it reads pid and creates the lists that the requests and their
		// callbacks write into.
		initData();
		initUI();
		getData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("CameraPath", CameraPath);
	}

	/**
	 * The two requests are not ordered against each other; both callbacks can size selectService,
	 * so either may land first.
	 */
	private void getData() {
		getServiceData();
		requestData();
	}

	private void initData() {
		res = getResources();
		mContext = this;
		pid = getIntent().getStringExtra("pid");
		serviceList = new ArrayList<VenueServiceBean>();
		allServiceList = new ArrayList<VenueServiceBean>();
		selectService = new ArrayList<Boolean>();
	}

	private void initUI() {
		this.findViewById(R.id.iv_back).setOnClickListener(this);
		this.findViewById(R.id.tv_save).setOnClickListener(this);
		
		this.findViewById(R.id.course_oprice).setOnClickListener(this);
		tv_course_oprice = (TextView) this.findViewById(R.id.tv_course_oprice);
		this.findViewById(R.id.course_price).setOnClickListener(this);
		tv_course_price = (TextView) this.findViewById(R.id.tv_course_price);
		this.findViewById(R.id.per_sign).setOnClickListener(this);
		tv_per_sign = (TextView) this.findViewById(R.id.tv_per_sign);
		this.findViewById(R.id.upload_image).setOnClickListener(this);
		tv_upload_image = (TextView) this.findViewById(R.id.tv_upload_image);
		this.findViewById(R.id.ll_venue_service).setOnClickListener(this);
		tv_venue_service = (TextView) this.findViewById(R.id.tv_venue_service);
		this.findViewById(R.id.ll_venue_features).setOnClickListener(this);
		tv_venue_features = (TextView) this.findViewById(R.id.tv_venue_features);
		this.findViewById(R.id.ll_venue_facilities).setOnClickListener(this);
		tv_venue_facilities = (TextView) this.findViewById(R.id.tv_venue_facilities);
		this.findViewById(R.id.ll_venue_address).setOnClickListener(this);
		tv_venue_address = (TextView) this.findViewById(R.id.tv_venue_address);
		
		progress_layout = (RelativeLayout) this.findViewById(R.id.progress_layout);
	}

	/**
	 * Posts for the service catalogue. A failure is ignored, which leaves the catalogue empty, so
	 * the service dialog then lists no rows.
	 */
	private void getServiceData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_VENUE_SERVICE_PROJECT;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		HttpClientUtil.getInstance(this).post(this,url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String string = new String(responseBody);
				Gson gson = new Gson();
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						// getString throws JSONException when "code" is missing; it is caught
						// below and the catalogue stays as it was.
						if (Info.getString("code").equals("0")) {
							JSONArray result = Info.optJSONArray("result");
							if (result != null) {
								// The list is replaced here. selectService may already hold the
								// flags that showInfo added.
								allServiceList = gson.fromJson(result.toString(),new TypeToken<ArrayList<VenueServiceBean>>() {}.getType());
								// It is topped up to one flag per catalogue entry, so flag i
								// belongs to allServiceList entry i.
								for (int i = selectService.size(); i < allServiceList.size(); i++) {
									selectService.add(Boolean.valueOf(false));
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {}
			
		});
	}

	/**
	 * Posts for the course of the stored uid and this pid. A result object means the course exists
	 * and saving will edit it; no result means saving will add a new one.
	 */
	private void requestData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_COURSE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
        params.put("uid", SharedPreUtils.getString("uid"));
        params.put("pid", pid);
		HttpClientUtil.getInstance(this).post(this,url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String string = new String(responseBody);
				Gson gson = new Gson();
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						if (Info.getString("code").equals("0")) {
							JSONObject result = Info.optJSONObject("result");
							if (result != null) {
								// From here on saveData takes the edit endpoint and sends this id.
								firstCreat = false;
								id = result.optString("id");
								oprice = result.optString("oprice");
								price = result.optString("price");
								signature = result.optString("signature");
								facilities = result.optString("p_facilities");
								features = result.optString("p_feature");
								address = result.optString("p_address");
								// Kept as received and sent back unchanged unless the service
								// dialog is confirmed, which rebuilds it from the chosen ids.
								selectedService = result.optString("p_service");
								
								JSONArray serviceJSONArray = result.optJSONArray("serviceinfo");
								if (serviceJSONArray != null) {
									// serviceinfo drives both the service text and the initial
									// flags in showInfo.
									serviceList = gson.fromJson(serviceJSONArray.toString(),new TypeToken<ArrayList<VenueServiceBean>>() {}.getType());
								}
								
								// imgs arrives as a string that holds a JSON array; each element
								// is appended, so images loaded here come before any uploaded
								// later.
								String imgs = result.optString("imgs");
								if (!TextUtils.isEmpty(imgs)) {
									JSONArray ja = new JSONArray(imgs);
						            for (int i = 0; i < ja.length(); i++) {
						            	imageList.add(ja.get(i).toString());
						            }
								}
								// Runs only when a result exists; with no result the views keep
								// their layout defaults.
								showInfo();
							}else {
								// No stored course, so a save adds a new one.
								firstCreat = true;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// Without the course it is unknown whether saving should add or edit, so the
				// screen closes.
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.loadFail));
				finish();
			}
			
		});
	}

	/**
	 * Copies the loaded values into the views, skipping empty and "null" ones, then marks the
	 * course's services in selectService.
	 */
	private void showInfo() {
		if (!TextUtils.isEmpty(oprice) && !"null".equals(oprice)) {
			// The view shows the price with a per-hour suffix while oprice keeps only the number;
			// for example "80" is shown as "80元/小时" and sent as "80".
			tv_course_oprice.setText(oprice + "元/小时");
		}
		if (!TextUtils.isEmpty(price) && !"null".equals(price)) {
			tv_course_price.setText(price + "元/小时");
		}
		if (!TextUtils.isEmpty(signature) && !"null".equals(signature)) {
			tv_per_sign.setText(signature);
		}
		
		// The image count is shown even when it is zero.
		tv_upload_image.setText("已上传" + imageList.size() + "张");
		if (!TextUtils.isEmpty(facilities) && !"null".equals(facilities)) {
			tv_venue_facilities.setText(facilities);
		}
		if (!TextUtils.isEmpty(features) && !"null".equals(features)) {
			tv_venue_features.setText(features);
		}
		if (!TextUtils.isEmpty(address) && !"null".equals(address)) {
			tv_venue_address.setText(address);
		}
		
		// Flags are added here only when none exist yet; if the catalogue arrived first, the list
		// is already sized to it.
		if (selectService.size() == 0) {
			for (int i = 0; i < serviceList.size(); i++) {
				selectService.add(Boolean.valueOf(false));
			}
		}
		if (serviceList != null && serviceList.size()>0) {
			StringBuilder service = new StringBuilder();
			// Example: services with ids "2" and "5" and names A and B give the text "A、B" and set
			// flags at positions 1 and 4; no separator follows the last name.
			for (int i = 0; i < serviceList.size(); i++) {
				VenueServiceBean bean = serviceList.get(i);
				String serviceId = bean.getId();
				if (i == serviceList.size()-1) {
					service.append(bean.getName());
				}else {
					service.append(bean.getName() + "、");
				}
				// A service id n is taken as catalogue position n-1, so id "3" marks flag 2. A
				// non-numeric id throws NumberFormatException. Before the catalogue has come,
				// flags are added up to the id.
				while (selectService.size() < Integer.valueOf(serviceId)) {
					selectService.add(Boolean.valueOf(false));
				}
				selectService.set(Integer.valueOf(serviceId)-1, true);
			}
			tv_venue_service.setText(service.toString());
		}
	}

	/**
	 * Each call builds a new dialog from the shared popup layout and reassigns et_oprice, so
	 * setOPriceToCurse always reads the dialog that is open.
	 */
	private void setCurseOPrice() {
		opriceDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		opriceDialog.setContentView(R.layout.popup_set_address);
		et_oprice = (EditText) opriceDialog.findViewById(R.id.et_address);
		et_oprice.setHint(res.getString(R.string.input_price));
		et_oprice.setInputType(3);
		if (!TextUtils.isEmpty(oprice)) {
			et_oprice.setText(oprice);
			// Puts the cursor after the existing text.
			et_oprice.setSelection(oprice.length()); 
		}
		// Both buttons go to onClick, which tells the dialogs apart by which one is showing.
		opriceDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		opriceDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		
		opriceDialog.show();
	}
	/**
	 * Empty input shows a toast and leaves the dialog open; otherwise the number is stored and the
	 * dialog closes.
	 */
	private void setOPriceToCurse() {
		String str_oprice = et_oprice.getText().toString().trim();
		if (TextUtils.isEmpty(str_oprice)) {
			UIHelper.getInstance(this).ToastUtil(res.getString(R.string.course_price_isempty));
		}else {
			tv_course_oprice.setText(str_oprice + "元/小时");
			oprice = str_oprice;
			opriceDialog.dismiss();
		}
	}

	/**
	 * Same pattern as the original price dialog, but it edits price through et_price.
	 */
	private void setCursePrice() {
		priceDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		priceDialog.setContentView(R.layout.popup_set_address);
		et_price = (EditText) priceDialog.findViewById(R.id.et_address);
		et_price.setHint(res.getString(R.string.input_price));
		et_price.setInputType(3);
		if (!TextUtils.isEmpty(price)) {
			et_price.setText(price);
			et_price.setSelection(price.length()); 
		}
		priceDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		priceDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		
		priceDialog.show();
	}
	/**
	 * Empty input keeps the dialog open; otherwise price takes the trimmed text without the
	 * suffix.
	 */
	private void setPriceToCurse() {
		String courseprice = et_price.getText().toString().trim();
		if (TextUtils.isEmpty(courseprice)) {
			UIHelper.getInstance(this).ToastUtil(res.getString(R.string.edittext_isempty));
		}else {
			tv_course_price.setText(courseprice + "元/小时");
			price = courseprice;
			priceDialog.dismiss();
		}
	}

	/**
	 * The list rows come from allServiceList and are coloured by selectService, which the adapter
	 * holds by reference.
	 */
	private void setService() {
		serviceDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		serviceDialog.setContentView(R.layout.venue_service_layout);
		lv_service = (ListView) serviceDialog.findViewById(R.id.lv_service);
		serviceAdapter = new ServiceAdapter(selectService);
		lv_service.setAdapter(serviceAdapter);
		
		lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// A row position is both the catalogue index and the flag index; a tap flips that
				// flag and redraws the rows.
				Boolean select = selectService.get(position);
				selectService.set(position, !select);
				serviceAdapter.notifyDataSetChanged();
			}
		});
		
		serviceDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		serviceDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		
		serviceDialog.show();
	}
	/**
	 * With no flag set it shows a toast and keeps the dialog open. Otherwise it rebuilds
	 * serviceList from the catalogue in catalogue order and derives both the shown text and the id
	 * string that is sent.
	 */
	private void setServiceToCurse() {
		if (!selectService.contains(Boolean.TRUE)) {
			UIHelper.getInstance(this).ToastUtil(res.getString(R.string.plz_choose_service));
		}else if (selectService.size() > allServiceList.size()) {
			// The catalogue has not come, so the dialog listed nothing: the course keeps its
			// services.
			serviceDialog.dismiss();
		}else {
			// serviceList is refilled here, and btnCancel later rebuilds the flags from it.
			serviceList.clear();
			for (int i = 0; i < selectService.size(); i++) {
				Boolean select = selectService.get(i);
				if (select) {
					serviceList.add(allServiceList.get(i));
				}
			}
			
			StringBuilder service = new StringBuilder();
			StringBuilder pservice = new StringBuilder();
			// Example: flags [true, false, true] over catalogue ids "1", "2", "3" give p_service
			// "1,3" and the names of entries 0 and 2 joined by "、".
			for (int i = 0; i < serviceList.size(); i++) {
				VenueServiceBean bean = serviceList.get(i);
				String serviceId = bean.getId();
				if (i == serviceList.size()-1) {
					service.append(bean.getName());
					pservice.append(serviceId);
				}else {
					service.append(bean.getName() + "、");
					pservice.append(serviceId + ",");
				}
			}
			
			selectedService = pservice.toString();
			tv_venue_service.setText(service.toString());
			
			serviceDialog.dismiss();
		}
	}
	
	/**
	 * The features, facilities and address editors follow the same build, prefill and confirm
	 * pattern, each with its own dialog field and EditText.
	 */
	private void setFeatures() {
		featuresDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		featuresDialog.setContentView(R.layout.popup_set_address);
		et_features = (EditText) featuresDialog.findViewById(R.id.et_address);
		et_features.setHint(res.getString(R.string.input_features));
		if (!TextUtils.isEmpty(features) && !"null".equals(features)) {
			et_features.setText(features);
			et_features.setSelection(features.length()); 
		}
		featuresDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		featuresDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		
		featuresDialog.show();
	}
	/**
	 * Empty input keeps the dialog open; otherwise features and its view take the trimmed text.
	 */
	private void setFeaturesToCurse() {
		String coursefeatures = et_features.getText().toString().trim();
		if (TextUtils.isEmpty(coursefeatures)) {
			UIHelper.getInstance(this).ToastUtil(res.getString(R.string.edittext_isempty));
		}else {
			tv_venue_features.setText(coursefeatures);
			features = coursefeatures;
			featuresDialog.dismiss();
		}
	}
	
	private void setFacilities() {
		facilitiesDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		facilitiesDialog.setContentView(R.layout.popup_set_address);
		et_facilities = (EditText) facilitiesDialog.findViewById(R.id.et_address);
		et_facilities.setHint(res.getString(R.string.input_venue_facilities));
		if (!TextUtils.isEmpty(facilities) && !"null".equals(facilities)) {
			et_facilities.setText(facilities);
			et_facilities.setSelection(facilities.length()); 
		}
		facilitiesDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		facilitiesDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		
		facilitiesDialog.show();
	}
	/**
	 * Empty input keeps the dialog open; otherwise facilities and its view take the trimmed text.
	 */
	private void setFacilitiesToCurse() {
		String coursefacilities = et_facilities.getText().toString().trim();
		if (TextUtils.isEmpty(coursefacilities)) {
			UIHelper.getInstance(this).ToastUtil(res.getString(R.string.edittext_isempty));
		}else {
			tv_venue_facilities.setText(coursefacilities);
			facilities = coursefacilities;
			facilitiesDialog.dismiss();
		}
	}

	private void setAddress() {
		addressDialog = new Dialog(this, R.style.DialogThemeNoTitle);
		addressDialog.setContentView(R.layout.popup_set_address);
		et_address = (EditText) addressDialog.findViewById(R.id.et_address);
		et_address.setHint(res.getString(R.string.input_detail_address));
		if (!TextUtils.isEmpty(address) && !"null".equals(address)) {
			et_address.setText(address);
			et_address.setSelection(address.length()); 
		}
		addressDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		addressDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		
		addressDialog.show();
	}
	/**
	 * Empty input keeps the dialog open; otherwise address and its view take the trimmed text.
	 */
	private void setAddressToCurse() {
		String courseaddress = et_address.getText().toString().trim();
		if (TextUtils.isEmpty(courseaddress)) {
			UIHelper.getInstance(this).ToastUtil(res.getString(R.string.edittext_isempty));
		}else {
			tv_venue_address.setText(courseaddress);
			address = courseaddress;
			addressDialog.dismiss();
		}
	}
	
	/**
	 * Opens PersonalSignActivity with the current signature, or an empty one, as "oldsign";
	 * request code 6 brings the new text back in onActivityResult.
	 */
	private void setPerSign() {
		String oldsign = signature;
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(oldsign) && !"null".equals(oldsign)) {
			intent.putExtra("oldsign", oldsign);
		}else {
			intent.putExtra("oldsign","");
		}
		intent.setClass(this, PersonalSignActivity.class);
		startActivityForResult(intent, 6);
	}
	
	/**
	 * Offers the gallery (request code 10) or the camera (request code 11); both results are
	 * turned into a PNG copy and uploaded in onActivityResult.
	 */
	private void addAlbum() {
		final Dialog dialogInsertPicture = new Dialog(this, R.style.DialogThemeNoTitle);
		dialogInsertPicture.setContentView(R.layout.personal_icon_dialog_insert_picture);
		TextView pictureTextView = (TextView) dialogInsertPicture.findViewById(R.id.personal_icon_dialog_picture_tv);
		pictureTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent getImage = new Intent(Intent.ACTION_PICK);
				getImage.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(getImage, 10);

				dialogInsertPicture.dismiss();
			}
		});

		TextView cameratTextView = (TextView) dialogInsertPicture.findViewById(R.id.personal_icon_dialog_camera_tv);
		cameratTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The image directory is created so the camera has somewhere to write the file.
				File mpath = new File(PathInfo.SDPATH+ PathInfo.getWholeImageSubPath());
				if (!mpath.exists()) {
					mpath.mkdirs();
				}
				// A timestamped path is stored in CameraPath before the camera starts, because the
				// result intent is not used to find the picture.
				CameraPath = PathInfo.SDPATH+ PathInfo.getWholeImageSubPath()+ System.currentTimeMillis() + ".png";
				File file = new File(CameraPath);
				Uri mOutPutFileUri = Uri.fromFile(file);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,mOutPutFileUri);
				startActivityForResult(getImageByCamera, 11);

				dialogInsertPicture.dismiss();
			}
		});
		dialogInsertPicture.show();
	}
	
	/**
	 * Shows the progress layer and posts the file. It is attached only if it exists and is not
	 * empty; otherwise the request goes out without it.
	 */
	private void uploadPic(File file) {
    	progress_layout.setVisibility(View.VISIBLE);
		String url = Constants.HTTP_HOST + Constants.HTTP_UPLOAD_IMAGE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		if (file.exists() && file.length() > 0) {
			try {
				params.put("file", file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		HttpClientUtil.getInstance(mContext).post(mContext,url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				String string = new String(responseBody);
				
				try {
					JSONObject Info = new JSONObject(string);
					// The returned filePath is what gets saved with the course; a response without
					// it counts as a failed upload and adds nothing.
					String url = Info.getString("filePath");
					imageList.add(url);
					UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_success));
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
				}
				
				// The progress layer is hidden and the count refreshed whether parsing worked or
				// not.
				progress_layout.setVisibility(View.GONE);
				tv_upload_image.setText("已上传" + imageList.size() + "张");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				progress_layout.setVisibility(View.GONE);
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
			}
		});
	}
	
	/**
	 * Gathers the fields into one JSON object and posts it to the add or the edit endpoint.
	 * Success closes the screen; a server error code shows the server's message.
	 */
	private void saveData() {
    	progress_layout.setVisibility(View.VISIBLE);
		
		JSONObject jsonObject = new JSONObject();
        try {
			// Prices are always put; org.json leaves a key out when its value is null, so a price
			// never set is simply not sent.
			jsonObject.put("oprice", oprice);
			jsonObject.put("price", price);
			if (!TextUtils.isEmpty(signature) && !"null".equals(signature)) {
				jsonObject.put("signature", signature);
			}
			if (!TextUtils.isEmpty(selectedService) && !"null".equals(selectedService)) {
				jsonObject.put("p_service", selectedService);
			}
			if (!TextUtils.isEmpty(features) && !"null".equals(features)) {
				jsonObject.put("p_feature", features);
			}
			if (!TextUtils.isEmpty(facilities) && !"null".equals(facilities)) {
				jsonObject.put("p_facilities", facilities);
			}
			if (!TextUtils.isEmpty(address) && !"null".equals(address)) {
				jsonObject.put("p_address", address);
			}
			
			// imgs is sent only when there is at least one image.
			if (imageList.size() > 0) {
				JSONArray jsonArray = new JSONArray(imageList);
				jsonObject.put("imgs", jsonArray);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
        
        String url;
        RequestParams params = new RequestParams();
        // The choice follows firstCreat, which the course response sets; only edit sends the
        // record id.
        if (firstCreat) {
        	url = Constants.HTTP_HOST + Constants.HTTP_ADD_COURSE;
        }else {
        	url = Constants.HTTP_HOST + Constants.HTTP_EDIT_COURSE;
        	params.put("id", id);
        }
        
        params.put("device", "android");
        params.put("uid", SharedPreUtils.getString("uid"));
        params.put("pid", pid);
        params.put("data", jsonObject);

		
		HttpClientUtil.getInstance(mContext).post(mContext,url,params,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				progress_layout.setVisibility(View.GONE);
				
				String string = new String(responseBody);
				try {
					JSONObject Info = new JSONObject(string);
					if (Info != null) {
						// Code "0" means saved: a toast, then the screen closes. Any other code
						// shows the server's message and the screen stays open.
						if (Info.getString("code").equals("0")) {
							Info.optJSONObject("result");
							UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.save_info_success));
							finish();
						}else {
							UIHelper.getInstance(mContext).ToastUtil(Info.getString("message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// A network failure only hides the progress layer; no message is shown.
				progress_layout.setVisibility(View.GONE);
			}
			
		});
	}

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
		case R.id.ll_venue_service:
			setService();
			break;
		case R.id.ll_venue_features:
			setFeatures();
			break;
		case R.id.ll_venue_facilities:
			setFacilities();
			break;
		case R.id.ll_venue_address:
			setAddress();
			break;
		case R.id.btnCancel:
			// The text dialogs are only closed; their fields were never changed, so nothing needs
			// undoing.
			if (opriceDialog != null && opriceDialog.isShowing()) {
				opriceDialog.cancel();
				break;
			}
			
			if (priceDialog != null && priceDialog.isShowing()) {
				priceDialog.cancel();
				break;
			}
			
			if (featuresDialog != null && featuresDialog.isShowing()) {
				featuresDialog.cancel();
				break;
			}
			
			if (facilitiesDialog != null && facilitiesDialog.isShowing()) {
				facilitiesDialog.cancel();
				break;
			}
			
			if (addressDialog != null && addressDialog.isShowing()) {
				addressDialog.cancel();
				break;
			}
			
			// Toggles made in the dialog are thrown away: every flag is cleared, then those of the
			// services in serviceList are set again. For example, ids "1" and "3" set flags 0 and
			// 2.
			if (serviceDialog != null && serviceDialog.isShowing()) {
				for (int i = 0; i < selectService.size(); i++) {
					selectService.set(i, false);
				}
				if (serviceList != null && serviceList.size()>0) {
					for (int i = 0; i < serviceList.size(); i++) {
						VenueServiceBean bean = serviceList.get(i);
						String serviceId = bean.getId();
						selectService.set(Integer.valueOf(serviceId)-1, true);
					}
				}
				serviceDialog.cancel();
			}
			break;
		case R.id.btnOK:
			// Each confirm handler closes its dialog only when the input passes, so a failed check
			// leaves it showing.
			if (opriceDialog != null && opriceDialog.isShowing()) {
				setOPriceToCurse();
			}
			
			if (priceDialog != null && priceDialog.isShowing()) {
				setPriceToCurse();
				break;
			}
			
			if (featuresDialog != null && featuresDialog.isShowing()) {
				setFeaturesToCurse();
				break;
			}
			
			if (facilitiesDialog != null && facilitiesDialog.isShowing()) {
				setFacilitiesToCurse();
				break;
			}
			
			if (addressDialog != null && addressDialog.isShowing()) {
				setAddressToCurse();
				break;
			}
			
			if (serviceDialog != null && serviceDialog.isShowing()) {
				setServiceToCurse();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Makes sure the image directory exists before a gallery or camera result is written into
		// it.
		if (requestCode == 10 || requestCode == 11) {
			File dirFile = new File(PathInfo.SDPATH + PathInfo.getWholeImageSubPath());
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
		}
		// Cancelled or failed results are ignored, so no upload starts.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 6:
				if (data != null) {
					// The signature screen returns its text in "personal_sign_content"; it
					// replaces both the view and the field that is sent.
					String sign = data.getStringExtra("personal_sign_content");
					tv_per_sign.setText(sign);
					signature = sign;
				}
				break;
			case 10:
				if (data != null) {
					try {
						// The picked image's file path comes from the MediaStore DATA column; with
						// no cursor, the URI's own path is used.
						Uri originalUri = data.getData();
						Cursor cursor = managedQuery(originalUri, new String[]{MediaStore.Images.Media.DATA}, null,null, null);
						String img_url;
						if (cursor != null) {
							cursor.moveToFirst();
							int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							img_url = cursor.getString(index);
						} else {
							img_url = originalUri.getPath();
						}
						// The picture is decoded sampled, written as a new timestamped PNG at
						// quality 100, and that copy is uploaded. Any exception is printed and no
						// upload happens.
						mBitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);
						File picture = new File(PathInfo.SDPATH + "/"+ PathInfo.getWholeImageSubPath() + "image" + System.currentTimeMillis()	+ ".png");
						OutputStream outputStream = new FileOutputStream(picture);
						mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
						outputStream.close();
						uploadPic(picture);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case 11:
				try {
					// The camera writes to CameraPath; the copy and the upload happen only if that
					// file exists.
					if (new File(CameraPath).exists()) {
						mBitmap = PictureDispose.decodeSampledBitmapFromFile(CameraPath);
						File picture = new File(PathInfo.SDPATH + "/"+ PathInfo.getWholeImageSubPath() + "imagezoom" + System.currentTimeMillis() + ".png");
						OutputStream outputStream = new FileOutputStream(picture);
						mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
						outputStream.close();
						uploadPic(picture);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * Row i shows catalogue entry i coloured by flag i, so selectService must be at least as long
	 * as allServiceList; getServiceData tops it up to that length.
	 */
	class ServiceAdapter extends MyBaseAdapter{
		ArrayList<Boolean> selectService;
		public ServiceAdapter(ArrayList<Boolean> selectService){
			this.selectService = selectService;
		}
		@Override
		public int getCount() {
			// With no catalogue the dialog shows no rows.
			return allServiceList == null?0:allServiceList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_venue_services, null);
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

			VenueServiceBean bean = allServiceList.get(position);
			Boolean select = selectService.get(position);
			
			// The icon URL is the host followed by the service's image path, shown as a circle.
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST	+ bean.getImg(),iv_icon,0);
			tv_name.setText(bean.getName());
			// Selected services get the main colour and the rest gray.
			if (select) {
				tv_name.setTextColor(res.getColor(R.color.app_main_color));
			}else {
				tv_name.setTextColor(res.getColor(R.color.gray_normal));
			}
			return view;
		}
		
	}
}
