/*
 * Shows a venue's profile and lets the user edit it before sending it back to the server. On
 * start, the profile is fetched with the stored uid and its values are copied into the string
 * fields, which then fill the views. Edits come back in several ways. Location and nickname edits
 * are done in other activities and return through onActivityResult. The contact is typed into a
 * dialog and checked as a mobile or phone number. A new head picture, from the album or the
 * camera, is cropped, scaled and uploaded, and the server path it gets is kept. Save sends
 * whatever the fields hold at that moment, so every edit only changes local state until save
 * succeeds.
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
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.BaseActivity;
import com.prilavex.activitys.EditAddressActivity;
import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.db.CityController;
import com.prilavex.db.ProvinceController;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.PathInfo;
import com.prilavex.utils.PictureDispose;
import com.prilavex.utils.RexUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 场馆信息
 */
public class VenueSetInfoActivity extends BaseActivity implements
		OnClickListener {
	private Context mContext;
	private Resources res;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_location;
	private TextView tv_contact;
	private TextView tv_totalIncome;
	private TextView tv_totalAvailable;
	private TextView tv_totalFreeze;
	
	/**
	 * Filled from the info response, changed by the edit flows, and read by save. The province,
	 * city and area values are ids that the area controllers turn into display names.
	 */
	private String headimg;
	private String name;
	private String provinceID;
	private String cityID;
	private String areaID;
	private String address;
	private String contact;
	private String totalInome;
	private String totalAvailable;
	private String totalFreeze;
	
	/**
	 * @Fields HeadCameraPath : 相机拍照存放路径
	 */
	private String HeadCameraPath;
	/**
	 * Recreated on every tap of the contact row. et_advantage always points at the text field of
	 * the latest dialog, which is what setContactToVenue reads.
	 */
	private Dialog contactDialog;
	private EditText et_advantage;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_venue_info);
		// The camera app may run while this activity is destroyed and rebuilt. Restoring the path
		// lets getCameraBitmap find the photo after that happens.
		if (savedInstanceState != null) {
			HeadCameraPath = savedInstanceState.getString("HeadCameraPath");
		}
		mContext = this;
		res = getResources();
		initUI();
		requestData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("HeadCameraPath", HeadCameraPath);
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);

		findViewById(R.id.ll_head_pic).setOnClickListener(this);
		iv_head = (ImageView) findViewById(R.id.iv_pic);
		findViewById(R.id.ll_name).setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		findViewById(R.id.ll_location).setOnClickListener(this);
		tv_location = (TextView) findViewById(R.id.tv_location);
		findViewById(R.id.ll_contact).setOnClickListener(this);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		
		tv_totalIncome = (TextView) findViewById(R.id.tv_total_income);
		tv_totalAvailable = (TextView) findViewById(R.id.tv_total_available);
		tv_totalFreeze = (TextView) findViewById(R.id.tv_total_freeze);
	}
	
	/**
	 * Builds the location by joining the parts with "-". For example, province P, city C, no area
	 * and address X give "P-C-X". If the province id is null but the city is set, the text starts
	 * with "-".
	 */
	private void showInfo() {
		if (!TextUtils.isEmpty(headimg)) {
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST + headimg,
					iv_head,0);
		}
		// org.json returns the text "null" for a JSON null, so that text is treated as empty here.
		if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
			tv_name.setText(name);
		}else{
			tv_name.setText("");
		}
		String location = "";
		if (provinceID != null) {
			location = ProvinceController.queryNameByProvinecId(provinceID);
		}
		if (cityID != null) {
			location = location + "-" + CityController.queryCityByCityId(cityID);
		}
		if (areaID != null) {
			location = location + "-" + AreaController.queryAreaByAreaId(areaID);
		}
		if (address != null) {
			location = location + "-" + address;
		}
		tv_location.setText(location);
		if (!TextUtils.isEmpty(contact) && !"null".equals(contact)) {
			tv_contact.setText(contact);
		}
		// The totals are set only when they are non-empty. Otherwise the text from the layout
		// stays on screen.
		if (!TextUtils.isEmpty(totalInome)) {
			tv_totalIncome.setText(totalInome);
		}
		if (!TextUtils.isEmpty(totalAvailable)) {
			tv_totalAvailable.setText(totalAvailable);
		}
		if (!TextUtils.isEmpty(totalFreeze)) {
			tv_totalFreeze.setText(totalFreeze);
		}
	}

	/**
	 * @Description 请求场馆信息
	 */
	private void requestData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_MY_INFO;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// The profile is looked up by the uid kept in shared preferences. A failed request is
		// ignored, so the views keep their layout defaults.
		params.put("uid",SharedPreUtils.getString("uid"));
		HttpClientUtil.getInstance(this).post(this, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						JSONObject Info;
						try {
							Info = new JSONObject(string);
							if (Info != null) {
								// A code of "0" means success. getString throws JSONException when
								// a key is missing. In that case, the fields assigned before that
								// key keep their new values, and showInfo is not called.
								if (Info.getString("code").equals("0")) {
									JSONObject result = Info.getJSONObject("result");
									if (result != null) {
										headimg = result.getString("headimg");
										name = result.getString("nickname");
										provinceID = result
												.getString("province");
										cityID = result.getString("city");
										areaID = result.getString("area");
										address = result.getString("address");
										contact = result.getString("cp_contactphone");
										totalInome = result.getString("total");
										totalAvailable = result.getString("total_available");
										totalFreeze = result.getString("total_freeze");
										showInfo();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
					}

				});
	}

	/**
	 * @Description 更换头像
	 */
	private void changePersonalIcon() {
		// Offers two picture sources. The album uses request code 10 and the camera uses 11, and
		// onActivityResult branches on those codes.
		final Dialog dialogInsertPicture = new Dialog(this,
				R.style.DialogThemeNoTitle);
		dialogInsertPicture
				.setContentView(R.layout.personal_icon_dialog_insert_picture);
		TextView pictureTextView = (TextView) dialogInsertPicture
				.findViewById(R.id.personal_icon_dialog_picture_tv);
		pictureTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent getImage = new Intent(Intent.ACTION_PICK);
				getImage.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(getImage, 10);
				dialogInsertPicture.dismiss();
			}
		});
		TextView cameratTextView = (TextView) dialogInsertPicture
				.findViewById(R.id.personal_icon_dialog_camera_tv);
		cameratTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent getImageByCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
				File mpath = new File(PathInfo.SDPATH
						+ PathInfo.getWholeImageSubPath());
				if (!mpath.exists()) {
					mpath.mkdirs();
				}
				// The file name carries a timestamp and is kept in a field. The camera writes its
				// output to this file through EXTRA_OUTPUT and returns no image in the result, so
				// this path is the only way to find the photo later.
				HeadCameraPath = PathInfo.SDPATH
						+ PathInfo.getWholeImageSubPath()
						+ System.currentTimeMillis() + ".png";
				File file = new File(HeadCameraPath);
				Uri mOutPutFileUri = Uri.fromFile(file);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
						mOutPutFileUri);
				startActivityForResult(getImageByCamera, 11);
				dialogInsertPicture.dismiss();
			}
		});
		dialogInsertPicture.show();
	}
	/**
	 * 显示设置联系方式弹出框
	 */
	private void showContactDialog() {
			contactDialog = new Dialog(this,
					R.style.DialogThemeNoTitle);
			contactDialog.setContentView(R.layout.popup_set_address);
			et_advantage = (EditText) contactDialog.findViewById(R.id.et_address);
			et_advantage.setHint(res.getString(R.string.input_available_contact));
			// The "null" text from the server is shown as an empty field. setSelection puts the
			// cursor after the existing contact.
			if (!TextUtils.isEmpty(contact)  && !"null".equals(contact)) {
				et_advantage.setText(contact);
				et_advantage.setSelection(contact.length());
			}else{
				et_advantage.setText("");
			}
		
			// Both buttons route to the activity's onClick by their ids.
			contactDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
			contactDialog.findViewById(R.id.btnOK).setOnClickListener(this);
			contactDialog.show();
	}
	/**
	 * 设置场馆联系方式
	 */
	private void setContactToVenue(){
		// The text is accepted when either the mobile check or the phone check passes. It then
		// updates only the view and the field, and reaches the server only through save. If
		// neither check passes, the dialog stays open and a toast asks for a valid contact.
		String newContact = et_advantage.getText().toString().trim();
		if (RexUtil.checkMobile(newContact)|| RexUtil.checkPhone(newContact)) {
			tv_contact.setText(newContact);
			contact = newContact;
			contactDialog.dismiss();
		}else{
			UIHelper.getInstance(VenueSetInfoActivity.this).ToastUtil(res.getString(R.string.input_available_contact));
		}
	}
	/**
	 * 设置位置
	 */
	private void setLocation() {
		// Passes the current ids so the editor can start from them. Request code 1 brings the new
		// values back into onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("province", provinceID);
		intent.putExtra("city", cityID);
		intent.putExtra("area", areaID);
		intent.putExtra("address", address);
		intent.setClass(this, EditAddressActivity.class);
		startActivityForResult(intent, 1);

	}
	
	/**
	 * 修改昵称
	 */
	private void setName() {
		// Sends the displayed name rather than the field, so a "null" name goes out as an empty
		// string. Request code 7 handles the reply.
		String oldsign = tv_name.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("oldnick", oldsign);
		intent.setClass(this, PersonalNickActivity.class);
		startActivityForResult(intent, 7);
	}
	/**
	 * @return Bitmap 返回类型
	 * @Description 压缩图片，通过相机返回的bitmap
	 */
	private Bitmap getCameraBitmap(Intent data) {
		// The intent is not used, because the camera wrote straight to HeadCameraPath. A missing
		// file gives null, which formatHeadBitmap passes on, and uploadPic then shows the failure
		// toast.
		File f = new File(HeadCameraPath);
		if (!f.exists()) {
			return null;
		} else {
			return PictureDispose.decodeSampledBitmapFromFile(HeadCameraPath);
		}
	}

	/**
	 * @return Bitmap 返回类型
	 * @Description 压缩图片，通过相册返回的bitmap
	 */
	private Bitmap getAlbumBitmap(Intent data) {
		Bitmap bitmap = null;
		if (data != null) {
			Uri originalUri = data.getData();
			// Turns the content URI into a file path by reading the MediaStore DATA column from
			// the first row. If the query returns no cursor, the URI's own path is used instead.
			Cursor cursor = managedQuery(originalUri, new String[] { Media.DATA }, null, null, null);
			String img_url ;
			if (cursor != null) {
				cursor.moveToFirst();
				final int index = cursor.getColumnIndexOrThrow(Media.DATA);
				// 最后根据索引值获取图片路径
				img_url = cursor.getString(index);
			} else {
				img_url = originalUri.getPath();
			}
			bitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);
		}
		return bitmap;

	}
	/**
	 * @return File 返回类型
	 * @Description 缩放位图并且保存
	 */
	private File formatHeadBitmap(Bitmap headBitmap) {
		if (headBitmap == null) {
			return null;
		}
		File file = null;
		try {
			Bitmap bitmap;
			Bitmap newBitmap;
			// Crops the largest centred square and scales it to 100x100. For example, a 400x300
			// image gives cutLen 300, x = 50 and y = 0, so a 300x300 square is taken from (50, 0).
			int height = headBitmap.getHeight();
			int width = headBitmap.getWidth();
			int cutLen = 0, x = 0, y = 0;
			if (height < width) {
				cutLen = height;
			} else {
				cutLen = width;
			}
			x = (width - cutLen) / 2;
			y = (height - cutLen) / 2;
			bitmap = Bitmap.createBitmap(headBitmap, x, y, cutLen, cutLen);
			newBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
			// The timestamp in the name gives each upload its own file in the head image folder.
			file = new File(PathInfo.SDPATH + "/"
					+ PathInfo.getWholeHeadSubPath() + "image"
					+ System.currentTimeMillis() + ".png");
			OutputStream outputStream = new FileOutputStream(file);
			newBitmap
					.compress(android.graphics.Bitmap.CompressFormat.PNG,
							100, outputStream); // (0 -
													// 100)压缩文件
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The input bitmap is recycled as well, so callers must not use it after this call.
			headBitmap.recycle();
			bitmap.recycle();
			newBitmap.recycle();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			file = null;
		}
		return file;
	}
	
	/**
	 * @Description 上传头像
	 */
	private void uploadPic(File file) {
		if (file == null) {
			UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
			return;
		}
		String url = Constants.HTTP_HOST + Constants.HTTP_UPLOAD_IMAGE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// The file is attached only when it exists and has content. Otherwise the request is still
		// sent, but without a file.
		if (file.exists() && file.length() > 0) {
			try {
				params.put("file", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						String string = new String(responseBody);
						JSONObject json;
						try {
							json = new JSONObject(string);
							// The server returns a relative path, which is joined with HTTP_HOST
							// for display. The path is kept in headimg, and the profile only
							// records it when save succeeds.
							String url = json.getString("filePath");
							ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST + url,
									iv_head,0);
							headimg = url;
							UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_success));
						} catch (JSONException e) {
							e.printStackTrace();
							UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
					}
		});
	}
	/**
	 * 保存信息，点击"保存"按钮
	 */
	private void save() {
		// In org.json, putting a null value removes the key, so fields still null are left out of
		// the data string.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("headimg", headimg);
			jsonObject.put("nickname", name);
			jsonObject.put("province", provinceID);
			jsonObject.put("city", cityID);
			jsonObject.put("area", areaID);
			jsonObject.put("address", address);
			jsonObject.put("cp_contactphone", contact);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Constants.HTTP_HOST + Constants.HTTP_SET_MY_INFO;
		RequestParams params = new RequestParams();
		params.add("device", "android");
		params.add("uid", SharedPreUtils.getString("uid"));
		// All profile values travel as one JSON string in the "data" parameter, next to the device
		// and the uid.
		params.add("data", jsonObject.toString());
		
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					// Only a code of "0" counts as saved. A different code or an unreadable body
					// shows the failure toast and keeps the screen open.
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
				// Caches the head image and nickname locally before closing.
				SharedPreUtils.putString("headImg", headimg);
				SharedPreUtils.putString("nickName", name);
				VenueSetInfoActivity.this.finish();
			}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.save_info_faild));
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Handles the activity's own rows and the contact dialog's buttons, since both register
		// this activity as their listener.
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			case R.id.tv_save:
				save();
				break;
			case R.id.ll_contact:
				showContactDialog();
				break;
			case R.id.ll_head_pic:
				changePersonalIcon();
				break;
			case R.id.ll_name:
				setName();
				break;
			case R.id.ll_location:
				setLocation();
				break;
			case R.id.btnCancel:
				// The isShowing check means a button event arriving after the dialog has closed
				// does nothing.
				if (contactDialog != null && contactDialog.isShowing()) {
					contactDialog.cancel();
				}
				break;
			case R.id.btnOK:
				if (contactDialog != null && contactDialog.isShowing()) {
					setContactToVenue();
				}
				break;
			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Makes sure the image folder exists for both picture requests, whatever the result code.
		if(requestCode == 10 || requestCode == 11){
			File dirFile = new File(PathInfo.SDPATH+PathInfo.getWholeImageSubPath()) ;  
		    if(!dirFile.exists()){              
		        dirFile.mkdir();  
		    } 
		}
		// Only RESULT_OK results are handled, and super is called only in this case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10: // 相册
				Bitmap bitmap = getAlbumBitmap(data);
				File file = formatHeadBitmap(bitmap);
				uploadPic(file);
				break;
			case 11: // 相机
				bitmap = getCameraBitmap(data);
				file = formatHeadBitmap(bitmap);
				uploadPic(file);
				break;
			case 1:	//位置
				if (data != null) {
					// Replaces all four location values with the editor's reply, then rebuilds the
					// text the same way showInfo does.
					provinceID = data.getStringExtra("province");
					cityID = data.getStringExtra("city");
					areaID = data.getStringExtra("area");
					address = data.getStringExtra("address");
					String location = "";
					if (provinceID != null) {
						location = ProvinceController.queryNameByProvinecId(provinceID);
					}
					if (cityID != null) {
						location = location
								+ "-"
								+ CityController.queryCityByCityId(cityID);
					}
					if (areaID != null) {
						location = location
								+ "-"
								+ AreaController.queryAreaByAreaId(areaID);
					}
					if (address != null) {
						location = location + "-" + address;
					}
					tv_location.setText(location);
				}
				break;
			case 7:// 昵称
				if (data != null) {
					// The nickname editor returns its value under "personal_nick_name". The new
					// name is saved only by save.
					name = data.getStringExtra("personal_nick_name");
					tv_name.setText(name);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
