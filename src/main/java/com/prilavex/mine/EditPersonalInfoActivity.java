/*
 * Loads the signed-in user's profile from the server, shows it in editable rows, lets each field
 * be changed in place or through another screen, and posts the whole profile back on save.
 * requestData fills the fields and the album and equipment lists, then initData copies them into
 * the views; every editor writes to those same fields, and saveInfo serializes them all. Pictures
 * all follow one path: changePersonalIcon launches the gallery or camera with a request code pair,
 * and onActivityResult decodes the image and writes it to a local PNG. uploadPic then posts that
 * file and, by request code, routes the returned server path into the avatar, the album or the
 * equipment list. Deleting a thumbnail goes through a confirm dialog whose OK button, handled in
 * onClick, removes the view and its path from the matching list.
 */
package com.prilavex.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.BaseActivity;
import com.prilavex.activitys.EditAddressActivity;
import com.prilavex.constants.Constants;
import com.prilavex.db.AreaController;
import com.prilavex.db.CityController;
import com.prilavex.db.ProvinceController;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.DownloadDataUtil;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.PathInfo;
import com.prilavex.utils.PictureDispose;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener both for the profile rows and for the buttons of the two
 * delete dialogs, so onClick must tell them apart by view id and by which dialog is showing.
 */
public class EditPersonalInfoActivity  extends BaseActivity implements OnClickListener{
	public final static String IMAGE_UNSPECIFIED = "image/*";
	private Context mContext ;
	private Resources res ;
	/**
	 * Server-relative paths of personal album pictures, in the same order as their thumbnails in
	 * ll_photo_album; filled by requestData and uploadPic, trimmed by the delete dialog, and sent
	 * as m_album by saveInfo.
	 */
	private ArrayList<String> albumList = new ArrayList<String>();
	/**
	 * Same role as albumList, for equipment pictures shown in ll_sports_equipment and sent as
	 * m_exerciseequip.
	 */
	private ArrayList<String> equipmentList = new ArrayList<String>();
	private String headimg ;  //头像
	private String nickName ; //昵称
	private int age ; //年龄    等于0表示未填字段
	private int sex ; //性别   1表示男性, 2表示女性, 其他值表示未填该字段
	private String province ; //省份编号, 0表示未填该字段
	private String city ; //地市编号, 0表示未填该字段
	private String area ; //县市编号, 0表示未填该字段
	private String address ; //地址, 该字段为字符串类型
	private String signature ; //个性签名
	private String exercise ; //爱好的运动
	private String exerciseplan ; //运动计划  
	
	/**
	 * Local file the camera is told to write to; set just before the capture intent starts and
	 * read back by getCameraBitmap, so it is kept in the saved state.
	 */
	private String HeadCameraPath;

	private ImageView xcriv_pic ;
	private TextView tv_nick_name ;
	private TextView tv_age ;
	private TextView tv_sex ;
	private TextView tv_city ;
	private TextView tv_per_sign ;
	private TextView tv_favorite_sport ;
	private TextView tv_sport_plan ;
	private LinearLayout ll_photo_album ;
	private LinearLayout ll_sports_equipment ;
	
	/**
	 * onClick decides which list and layout a delete acts on by checking which of these two
	 * dialogs is showing.
	 */
	private Dialog delAlbumDialog ;
	private Dialog delCameraDialog ;
	/**
	 * Thumbnail last tapped for deletion; its tag holds the image path to drop from the list.
	 */
	private View deleteView ;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_personal_info);
		// Restores the pending camera output path when the activity is rebuilt from saved state,
		// so a camera result that arrives afterwards can still find its file.
		if (savedInstanceState != null) {
			HeadCameraPath = savedInstanceState.getString("HeadCameraPath");
		}
		mContext = EditPersonalInfoActivity.this ;
		res =	getResources() ;
		initUI() ;
		requestData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("HeadCameraPath", HeadCameraPath);
	}
	
	/**
	 * Copies the fetched fields into the views. Text rows are left untouched when the value is
	 * empty or the literal text "null", which is what getString gives for a JSON null. Age 0
	 * leaves its row blank, and a sex other than 1 or 2 clears it. Thumbnails are appended in list
	 * order, so running this twice would show them twice.
	 */
	private void initData() {
		if(!TextUtils.isEmpty(headimg) && !"null".equals(headimg)){
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST + headimg, xcriv_pic , 0);
		}
		if(!TextUtils.isEmpty(nickName)){
			tv_nick_name.setText(nickName);
		}
		if(age > 0){
			tv_age.setText(age+"");
		}
		if(sex == 1){
			tv_sex.setText("男");
		}else if(sex == 2){
			tv_sex.setText("女");
		}else{
			tv_sex.setText("");
		}
		String wholeAddress = getWholeAddress();
		if(!TextUtils.isEmpty(wholeAddress) && !"null".equals(wholeAddress)){
			tv_city.setText(wholeAddress);
		}
		if(!TextUtils.isEmpty(signature) && !"null".equals(signature)){
			tv_per_sign.setText(signature);
		}
		if(!TextUtils.isEmpty(exercise) && !"null".equals(exercise)){
			tv_favorite_sport.setText(exercise);
		}
		if(!TextUtils.isEmpty(exerciseplan) && !"null".equals(exerciseplan)){
			tv_sport_plan.setText(exerciseplan);
		}
		if(albumList.size() > 0){
			for(int i = 0; i < albumList.size(); i++){
				addPic(i ,albumList.get(i) , ll_photo_album , albumClickListener);
			}
		}
		if(equipmentList.size() > 0){
			for(int i = 0; i < equipmentList.size(); i++){
				addPic(i ,equipmentList.get(i) , ll_sports_equipment, cameraClickListener);
			}
		}
	}

	/**
	 * Wires every editable row and both add-picture buttons to onClick and keeps the value views
	 * for later updates; the avatar shows a default image until the profile arrives.
	 */
	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.head_pic).setOnClickListener(this);
		xcriv_pic = (ImageView)findViewById(R.id.xcriv_pic) ;
		ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST+"/html/uploads/bbs/image/20150710/20150710175227_12157.png", xcriv_pic, 0);
		findViewById(R.id.nick_name).setOnClickListener(this);
		tv_nick_name = (TextView)findViewById(R.id.tv_nick_name) ;

		findViewById(R.id.age).setOnClickListener(this);
		tv_age = (TextView)findViewById(R.id.tv_age) ;

		findViewById(R.id.sex).setOnClickListener(this);
		tv_sex = (TextView)findViewById(R.id.tv_sex) ;

		findViewById(R.id.city).setOnClickListener(this);
		tv_city = (TextView)findViewById(R.id.tv_city) ;

		findViewById(R.id.individuality_signature).setOnClickListener(this);
		tv_per_sign = (TextView)findViewById(R.id.tv_individuality_signature) ;

		findViewById(R.id.favorite_sport).setOnClickListener(this);
		tv_favorite_sport = (TextView)findViewById(R.id.tv_favorite_sport) ;

		findViewById(R.id.sport_plan).setOnClickListener(this);
		tv_sport_plan = (TextView)findViewById(R.id.tv_sport_plan) ;

		
		findViewById(R.id.iv_photo_album).setOnClickListener(this);
		ll_photo_album = (LinearLayout)findViewById(R.id.ll_photo_album) ;

		findViewById(R.id.iv_sports_equipment).setOnClickListener(this);
		ll_sports_equipment = (LinearLayout)findViewById(R.id.ll_sports_equipment) ;
	}
	
	/**
	 * 获得用户信息
	 */
	private void requestData() {  
		// Posts device and uid to fetch the profile. Only a reply whose code is "0" and that
		// carries a result object fills the fields; any other parsable reply still runs initData
		// with whatever the fields hold. getString throws on a missing key, which aborts the whole
		// parse and skips initData. optInt turns a missing age or sex into 0, the unfilled value.
		// A network failure is ignored and the rows stay blank.
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_MY_INFO;
		RequestParams params = new RequestParams();
		params.put("device", "android") ;
		params.put("uid", SharedPreUtils.getString("uid")) ;
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject usersInfo = new JSONObject(string);
					if(usersInfo != null && usersInfo.getString("code").equals("0")){
						JSONObject info = usersInfo.optJSONObject("result");
						 if(info != null){
							 	headimg = info.getString("headimg");
							 	nickName = info.getString("nickname");
							 	age = info.optInt("age");
							 	sex = info.optInt("sex");
							 	province = info.getString("province");
							 	city = info.getString("city");
							 	area = info.getString("area");
							 	address = info.getString("address");
							 	signature = info.getString("m_signature");
							 	exercise = info.getString("m_exercise");
							 	exerciseplan = info.getString("m_exerciseplan");
							 	
							 	// m_album arrives as a JSON array written as text, such as
							 	// ["/a.png","/b.png"], so it is parsed a second time; empty or
							 	// "null" leaves the list as is, and entries are appended rather
							 	// than replacing earlier ones.
							 	String m_album = info.getString("m_album");
							 	if(!TextUtils.isEmpty(m_album) && !"null".equals(m_album)){
									JSONArray jsonArray = new JSONArray(m_album);
									for(int i = 0; i < jsonArray.length(); i++){
										albumList.add(jsonArray.getString(i));
									}
								}
							 	// Read with optString, so a missing equipment key gives an empty
							 	// string and is skipped instead of throwing like the keys above.
							 	String m_exerciseequip = info.optString("m_exerciseequip");
							 	if(!TextUtils.isEmpty(m_exerciseequip) && !"null".equals(m_exerciseequip)){
							 		JSONArray jsonArray = new JSONArray(m_exerciseequip);
							 		for(int i = 0; i < jsonArray.length(); i++){
										equipmentList.add(jsonArray.getString(i));
									}
								}
						  }
					 }
					initData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * Joins the province, city and district names and the street address with '-', resolving each
	 * id through the local region tables. An id that is empty, "null" or "0" is skipped. For
	 * example, province "11", city "0", area "0" and address "Main St" give the province name
	 * followed by "-Main St". When only later parts are present, the result starts with '-'.
	 */
	public String getWholeAddress(){
		String wholeAddress="";
		if(!TextUtils.isEmpty(province) && !"null".equals(province) && !"0".equals(province)){
			wholeAddress = ProvinceController.queryNameByProvinecId(province);
		}
		if(!TextUtils.isEmpty(city) && !"null".equals(city)  && !"0".equals(city)){
			String cityName = CityController.queryCityByCityId(city);
			// A city id unknown to the local table triggers DownloadDataUtil.getCity for the
			// province and then a second lookup, whose result is appended whatever it is.
			if(TextUtils.isEmpty(cityName)){
				DownloadDataUtil.getCity(mContext, province);
				cityName = CityController.queryCityByCityId(city);
			}
			wholeAddress = wholeAddress+"-"+cityName;
		}
		if(!TextUtils.isEmpty(area) && !"null".equals(area)  && !"0".equals(area)){
			String areaName = AreaController.queryAreaByAreaId(area);
			// Same fallback for the district, downloading by city id before looking up again.
			if(TextUtils.isEmpty(areaName)){
				DownloadDataUtil.getArea(mContext, city);
				areaName = AreaController.queryAreaByAreaId(area);
			}
			wholeAddress = wholeAddress+"-"+areaName;
		}
		if(!TextUtils.isEmpty(address) && !"null".equals(address)){
			wholeAddress = wholeAddress+"-"+address;
		}
		return wholeAddress ;
	}
	
	/**
	 * Offers gallery or camera and starts the chosen one with the matching request code. Callers
	 * pass a pair: 10/11 for the avatar, 12/13 for the album and 14/15 for equipment.
	 * onActivityResult uses the code both to pick the decoder and to route the uploaded path.
	 */
	private void changePersonalIcon(final int picCode , final int cameraCode){
		final Dialog dialogInsertPicture = new Dialog(this,R.style.DialogThemeNoTitle);
		dialogInsertPicture.setContentView(R.layout.personal_icon_dialog_insert_picture);
		TextView pictureTextView = (TextView)dialogInsertPicture.findViewById(R.id.personal_icon_dialog_picture_tv);
		pictureTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent getImage = new Intent(Intent.ACTION_PICK);
				        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
						startActivityForResult(getImage, picCode);
						dialogInsertPicture.dismiss();
					}
				});
		TextView cameratTextView = (TextView)dialogInsertPicture.findViewById(R.id.personal_icon_dialog_camera_tv);
		cameratTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent getImageByCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				
				// The camera writes its image to a new timestamped file under the image folder,
				// which is created first. The path goes into HeadCameraPath because
				// getCameraBitmap reads the photo from that file, not from the returned intent.
				File mpath = new File(PathInfo.SDPATH+PathInfo.getWholeImageSubPath());
				if(!mpath.exists())
					mpath.mkdirs();
				HeadCameraPath = PathInfo.SDPATH+PathInfo.getWholeImageSubPath() + System.currentTimeMillis()+ ".png";
				File file = new File(HeadCameraPath);
				Uri mOutPutFileUri = Uri.fromFile(file);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,mOutPutFileUri);
				startActivityForResult(getImageByCamera,cameraCode);
				dialogInsertPicture.dismiss();
			}
		});
		dialogInsertPicture.show();
	}
	
	/*
	 *设置昵称
	 */
	private void setNike(){
		// Opens the nickname editor with the current row text; the reply comes back under request
		// code 7 with the extra personal_nick_name.
		String oldsign = tv_nick_name.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("oldnick", oldsign);
		intent.setClass(EditPersonalInfoActivity.this, PersonalNickActivity.class);
		startActivityForResult(intent, 7);
	}
	
	/*
	 *设置年龄
	 */
	private void setAge(){
		// Shows a bottom popup listing ages 0 to 100, scrolled to the current age, and dims the
		// activity window while it is open.
		final View popupView = getLayoutInflater().inflate(R.layout.popup_set_age , null) ;
		final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
		ListView listView = (ListView) popupView.findViewById(R.id.lv_set_age);
		ArrayList<String> data = new ArrayList<String>();
		for(int i = 0; i < 101; i++){
			data.add(i+" 岁");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.item_set_age, R.id.tv_set_age_item, data);
		listView.setAdapter(adapter);
		// Row position equals the age, since row i shows i followed by the unit, so
		// setSelection(age) scrolls to the current value; for an unfilled age of 0 it stays at the
		// top.
		listView.setSelection(age);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// For an ArrayAdapter the row id is its position, so tapping row 25 sets age to
				// 25.
				age = (int)arg3;
				tv_age.setText(age + "");
				popupWindow.dismiss();
			}
		});
    	popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp =getWindow().getAttributes();
		// Dims the whole activity to 40% opacity behind the popup; the dismiss listener below
		// brings it back to full opacity.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(getWindow().getDecorView() , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		popupWindow.update();
		//控制弹窗Activity的透明度随着弹窗的消失而恢复正常
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				final Handler h = new Handler() ;
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						WindowManager.LayoutParams lp =getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				}, 300);
			}
		});
	}

	/**
	 * Kept as fields because the shared checked-change listener below must reach the dialog and
	 * both buttons.
	 */
	Dialog dialogSex;
	RadioButton rbMan;
	RadioButton rbWoman;
	/*
	 *设置性别
	 */
	private void setSex(){
		// Opens a two-choice dialog preset from sex; for an unfilled value neither button is
		// checked. Listeners are attached only after presetting, so the preset itself does not
		// fire them and close the dialog at once.
		dialogSex = new Dialog(this,R.style.DialogThemeNoTitle);
		dialogSex.setContentView(R.layout.personal_dialog_sex);
		rbMan = (RadioButton)dialogSex.findViewById(R.id.rbMan);
		rbWoman = (RadioButton)dialogSex.findViewById(R.id.rbWoman);
		if(sex == 1){
			rbMan.setChecked(true);
			rbWoman.setChecked(false);
		}else if(sex == 2){
			rbMan.setChecked(false);
			rbWoman.setChecked(true);
		}else{
			rbMan.setChecked(false);
			rbWoman.setChecked(false);
		}
		rbMan.setOnCheckedChangeListener(onCheckedChangeListener);
		rbWoman.setOnCheckedChangeListener(onCheckedChangeListener);
		dialogSex.show();
	}
	/**
	 * Acts only on a button becoming checked: it unchecks the other button, stores 1 for male or 2
	 * for female, updates the row and closes the dialog. Unchecking the other button re-enters
	 * this listener with isChecked false, which does nothing.
	 */
	OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) 
		{
			if(isChecked)
			{
				switch(button.getId())
				{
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
				}
				dialogSex.cancel();
			}
		}
	};

	
	/*
	 *设置个性签名
	 */
	private void setSign(){
		// Request code 6; the editor returns the new text as personal_sign_content.
		String oldsign = tv_per_sign.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("oldsign", oldsign);
		intent.setClass(EditPersonalInfoActivity.this, PersonalSignActivity.class);
		startActivityForResult(intent, 6);
	}
	
	/*
	 *设置爱好运动
	 */
	private void setFavSport(){
		// Passes the stored field rather than the row text; the reply arrives under request code
		// 16 as fav_sport.
		Intent intent = new Intent();
		intent.putExtra("oldFav", exercise);
		intent.setClass(EditPersonalInfoActivity.this, PersonalFavSportActivity.class);
		startActivityForResult(intent, 16);
	}
	
	/*
	 * 设置地址
	 */
	private void setCity(){
		// Hands over all four address parts so the address editor can start from them; the reply
		// under request code 1 carries the same four extras.
		Intent intent = new Intent();
		intent.putExtra("province", province);
		intent.putExtra("city", city);
		intent.putExtra("area", area);
		intent.putExtra("address", address);
		intent.setClass(EditPersonalInfoActivity.this, EditAddressActivity.class);
		startActivityForResult(intent, 1);
	}
	
	/*
	 * 设置运动计划
	 */
	private void setPlan(){
		// Request code 8; the editor returns the new plan as personal_sport_plan.
		Intent intent = new Intent();
		intent.putExtra("oldplan", exerciseplan);
		intent.setClass(EditPersonalInfoActivity.this, PersonalSportPlanActivity.class);
		startActivityForResult(intent, 8);
	}
	
	/**
	 * 添加图片到LinearLayout中
	 * @param imgpos 新增的图片在linearlayout中的位置，第一个位置是0
	 * @param url 添加的图片网络地址
	 * @param ll_pic 个人相册的linearLayout或者器材相册的linearLayout 
	 * @param imageClickListener 点击图片后的响应方法
	 * */
	private void addPic(int imgpos , String url ,  LinearLayout ll_pic, OnClickListener imageClickListener){
		// Each thumbnail is a square with a right margin and a black background behind the image.
		// The path is stored as the view tag so the delete handler can find the matching list
		// entry. A null path shows the add-picture icon instead of loading from the server.
		int width = DensityUtils.dp2px(mContext, R.dimen.album_width_height) ;
		int margin_right = DensityUtils.dp2px(mContext, R.dimen.album_margin_right) ;
		ImageView imageView = new ImageView(mContext) ;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width) ;
		params.setMargins(0, 0, margin_right, 0) ;
		imageView.setLayoutParams(params);
		imageView.setTag(url);
		imageView.setOnClickListener(imageClickListener);
		imageView.setBackgroundColor(res.getColor(android.R.color.black));
		if(url!=null){
			ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST+url, imageView, 0);
			imageView.setScaleType(ScaleType.CENTER_CROP);
		}else{
			imageView.setImageResource(R.drawable.ic_add_pic);
		}
		// Inserting at imgpos keeps view order aligned with list order; callers pass the list
		// index of the path.
		ll_pic.addView(imageView, imgpos);
	}
	
	/**
	 * 点击图片时记下该图片，并弹出删除对话框
	 * */
	OnClickListener albumClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			deleteView = v;
			delAlbumPic();
		}
	};
	OnClickListener cameraClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			deleteView = v;
			delCameraPic();
		}
	};
	/**
	 * 删除个人相册中的图片
	 */
	private void delAlbumPic(){
		// A new dialog is built on each tap, with both buttons routed to the activity's onClick.
		delAlbumDialog = new Dialog(mContext , R.style.DialogThemeNoTitle);
		delAlbumDialog.setContentView(R.layout.dialog_delete_pic);
		delAlbumDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		delAlbumDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		delAlbumDialog.show();
	}

	/**
	 * 删除器材中的图片
	 */
	private void delCameraPic(){
		// Same layout and buttons as the album dialog; only the field holding it differs, and
		// onClick checks that field.
		delCameraDialog = new Dialog(mContext , R.style.DialogThemeNoTitle);
		delCameraDialog.setContentView(R.layout.dialog_delete_pic);
		delCameraDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
		delCameraDialog.findViewById(R.id.btnOK).setOnClickListener(this);
		delCameraDialog.show();
	}
	
	/**
	 * 保存修改后的信息到服务器上
	 * */
	private void saveInfo(){
		// Builds one JSON object of every profile field, using the keys requestData reads, and
		// posts it as the data parameter together with device and uid.
		JSONObject jsonObject = new JSONObject() ;
		try {
			jsonObject.put("headimg", headimg) ;
			jsonObject.put("nickname", nickName) ;
			jsonObject.put("sex", sex) ;
			jsonObject.put("age", age) ;
			jsonObject.put("province", province) ;
			jsonObject.put("city", city) ;
			jsonObject.put("area", area) ;
			jsonObject.put("address", address) ;
			jsonObject.put("m_signature", signature);
			jsonObject.put("m_exercise", exercise) ;
			jsonObject.put("m_exerciseplan", exerciseplan);
			// Each path is wrapped in literal double quotes before the list is put, so /a.png is
			// stored in the array as the string "/a.png" with the quote marks as part of its text.
			ArrayList<String> quotedAlbum = new ArrayList<String>();
			for(int i = 0; i < albumList.size(); i++){
				quotedAlbum.add("\"" + albumList.get(i) + "\"");
			}
			jsonObject.put("m_album", quotedAlbum) ;
			ArrayList<String> quotedEquipment = new ArrayList<String>();
			for(int i = 0; i < equipmentList.size(); i++){
				quotedEquipment.add("\"" + equipmentList.get(i) + "\"");
			}
			jsonObject.put("m_exerciseequip", quotedEquipment) ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Constants.HTTP_HOST + Constants.HTTP_SET_MY_INFO ;
		RequestParams params = new RequestParams() ;
		params.add("device", "android") ;
		params.add("uid", SharedPreUtils.getString("uid")) ;
		params.add("data", jsonObject.toString()) ;
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A reply counts as success only if it parses and its code is "0". Then the avatar
				// path and nickname are also cached in shared preferences and the screen closes.
				// Any other reply, or a network failure, shows the failure toast and keeps the
				// screen open.
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					if (!"0".equals(json.getString("code"))) {
						UIHelper.getInstance(mContext).ToastUtil(getResources().getString(R.string.save_info_faild));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.getInstance(mContext).ToastUtil(getResources().getString(R.string.save_info_faild));
					return;
				}
				UIHelper.getInstance(mContext).ToastUtil(getResources().getString(R.string.save_info_success));
				SharedPreUtils.putString("headImg", headimg);
				SharedPreUtils.putString("nickName", nickName);
				finish();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				UIHelper.getInstance(mContext).ToastUtil(getResources().getString(R.string.save_info_faild));
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Dispatches on view id for the rows, the add buttons and the delete dialogs' buttons;
		// btnCancel and btnOK are the same ids in both dialogs.
		switch (v.getId()) {
			case R.id.iv_back :
				finish() ;
				break ;
			case R.id.tv_save :
				saveInfo() ;
			break ;
			case R.id.head_pic:  //修改头像
				changePersonalIcon(10,11);
				break;
			case R.id.nick_name:  //设置昵称
				setNike();
				break;
			case R.id.age:  //设置年龄
				setAge();
				break;
			case R.id.sex:  //设置性别
				setSex();
				break;
			case R.id.city:  //设置地址
				setCity();
				break;
			case R.id.individuality_signature:  //设置个性签名
				setSign();
				break;
			case R.id.favorite_sport:  //设置爱好运动
				setFavSport();
				break;
			case R.id.sport_plan:  //设置运动计划
				setPlan();
				break;
			case R.id.iv_photo_album:  // 添加个人相册
				changePersonalIcon(12,13);
				break;
			case R.id.iv_sports_equipment: //添加器材
				changePersonalIcon(14,15);
				break ;
			case R.id.btnCancel: // 删除相册或器材中的图片时，点击取消按钮
				// The album dialog is checked first; the two dialogs are told apart only by which
				// one is showing.
				if(delAlbumDialog != null && delAlbumDialog.isShowing()){
					delAlbumDialog.cancel();
				}else if(delCameraDialog != null && delCameraDialog.isShowing()){
					delCameraDialog.cancel();
				}
			    break ;
			case R.id.btnOK:   // 删除相册或器材中的图片时，点击确定按钮
				if(delAlbumDialog != null && delAlbumDialog.isShowing()){
					if(deleteView != null){
						// The tapped view itself is removed, while the list drops the first entry
						// equal to its tag. With a duplicated path, that entry may belong to
						// another thumbnail, though the remaining list contents are the same.
						ll_photo_album.removeView(deleteView);
						String url = (String) deleteView.getTag() ;
						albumList.remove(url) ;
					}
					delAlbumDialog.cancel();
				}else if(delCameraDialog != null && delCameraDialog.isShowing()){
					if(deleteView != null){
						ll_sports_equipment.removeView(deleteView);
						String url = (String) deleteView.getTag() ;
						equipmentList.remove(url) ;
					}
					delCameraDialog.cancel();
				}
				break ;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For avatar requests the image folder is created first, whatever the result code.
		if(requestCode == 10||requestCode == 11){
			File dirFile = new File(PathInfo.SDPATH+PathInfo.getWholeImageSubPath()); //创建头像文件夹
        	if(!dirFile.exists()){
				dirFile.mkdir();
			}
		}
		// Only RESULT_OK is handled; a cancelled pick or editor leaves all fields unchanged.
		if(resultCode == RESULT_OK){ 
			switch (requestCode) {
			case 1:  //地址
				if (data != null) {
					province = data.getStringExtra("province");
					city = data.getStringExtra("city");
					area = data.getStringExtra("area");
					address = data.getStringExtra("address");
					String location = "";
					// Unlike getWholeAddress, parts are skipped only when the returned extra is
					// null, and no region download is triggered here.
					if(province != null){
						location = ProvinceController.queryNameByProvinecId(province);
					}
					if(city != null){
						location = location + "-" + CityController.queryCityByCityId(city);
					}
					if(area != null){
						location = location + "-" + AreaController.queryAreaByAreaId(area);
					}
					if(address != null){
						location = location + "-" + address;
					}
					tv_city.setText(location);
				}
				break;
			case 10:  //相册
				// For the avatar (10 gallery, 11 camera), the image is cropped to a 100 by 100
				// square before upload; album and equipment pictures (12 to 15) are saved at their
				// decoded size.
				Bitmap albumBitmap = getAlbumBitmap(data);
		        File albumFile = formatHeadBitmap(albumBitmap);
		        uploadPic(albumFile , requestCode) ;
		        break;
			case 11:   //相机
				Bitmap cameraBitmap = getCameraBitmap(data);
		        File cameraFile = formatHeadBitmap(cameraBitmap);
		        uploadPic(cameraFile , requestCode) ;
				break;
			case 12: //添加个人相册    
				Bitmap albumPicBitmap = getAlbumBitmap(data);
				File albumPicFile = formatPictureBitmap(albumPicBitmap);
				uploadPic(albumPicFile , requestCode) ;
				break;
			case 13: //添加个人相册    
				Bitmap cameraPicBitmap = getCameraBitmap(data);
				File cameraPicFile = formatPictureBitmap(cameraPicBitmap);
				uploadPic(cameraPicFile , requestCode) ;
				break;
			case 14: //添加运动器械
				Bitmap albumEqBitmap = getAlbumBitmap(data);
				File albumEqFile = formatPictureBitmap(albumEqBitmap);
				uploadPic(albumEqFile , requestCode) ;
				break;
			case 15: //添加运动器械
				Bitmap cameraEqBitmap = getCameraBitmap(data);
				File cameraEqFile = formatPictureBitmap(cameraEqBitmap);
				uploadPic(cameraEqFile , requestCode) ;
				break;
			case 6:  //个性签名
				if (data != null) {
					signature = data.getStringExtra("personal_sign_content");
					tv_per_sign.setText(signature);
				}
				break;
			case 7:  //昵称
				if (data != null) {
					nickName = data.getStringExtra("personal_nick_name");
					tv_nick_name.setText(nickName);
				}
				break;
			case 8:  //运动计划
				if (data != null) {
					exerciseplan = data.getStringExtra("personal_sport_plan");
					tv_sport_plan.setText(exerciseplan);
				}
				break;

			case 16:  //爱好运动
				if (data != null) {
					exercise = data.getStringExtra("fav_sport");
					tv_favorite_sport.setText(exercise);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Ignores the returned intent and decodes the file the camera was told to write. It returns
	 * null if no file exists there, which makes the later steps skip the upload.
	 */
	private Bitmap getCameraBitmap(Intent data){
		File picture = new File(HeadCameraPath);
		if (!picture.exists()) {
			return null ;
		}
    	return PictureDispose.decodeSampledBitmapFromFile(HeadCameraPath);
	}

	/**
	 * Resolves the picked image to a file path through the media DATA column, falling back to the
	 * URI's own path when the query gives no cursor, then decodes it with PictureDispose; null
	 * data yields null.
	 */
	private Bitmap getAlbumBitmap(Intent data){
		Bitmap albumBitmap = null ;
		if (data != null) {
			Uri originalUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA};
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			String img_url = "";
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				img_url = cursor.getString(column_index);
			} else {
				img_url = originalUri.getPath();
			}
			albumBitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);
		}
		return albumBitmap ;
	}
	
	/** 
	 * 图片格式化成头像大小的Bitmap
	 */
	private File formatHeadBitmap(Bitmap headBitmap) {
		// Crops the centred square of the shorter side and scales it to a 100 by 100 PNG in the
		// head folder. For example, 400 wide by 300 high gives side 300 with offsets 50 and 0. All
		// three bitmaps are recycled after writing, so the caller must not reuse the input. Null
		// input or a write error gives null.
		if(headBitmap == null){
			return null ;
		}
		try {
			int h = headBitmap.getHeight();
			int w = headBitmap.getWidth();
			int newWidth = h < w ? h : w;
			int offsetX = (w - newWidth) / 2;
			int offsetY = (h - newWidth) / 2;
			Bitmap newBitmap = Bitmap.createBitmap(headBitmap,offsetX,offsetY,newWidth,newWidth); //正方形截图
			Bitmap resizeBitmap = Bitmap.createScaledBitmap(newBitmap, 100, 100, true);
			File file = new File(PathInfo.SDPATH+"/"+PathInfo.getWholeHeadSubPath()+"image"+System.currentTimeMillis()+".png");
			OutputStream output = new FileOutputStream(file);
			resizeBitmap.compress(Bitmap.CompressFormat.PNG,100, output);
			output.close();
			headBitmap.recycle();
			newBitmap.recycle();
			resizeBitmap.recycle();
			return file ;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null ;
	}

	/** 
	 * 图片格式化成Bitmap
	 */
	private File formatPictureBitmap(Bitmap bitmap) {
		// Writes the bitmap unchanged as a timestamped PNG in the image folder and recycles it;
		// null input or a write error gives null.
		if(bitmap == null){
			return null ;
		}
		try {
			File file = new File(PathInfo.SDPATH+"/"+PathInfo.getWholeImageSubPath()+"imagezoom"+System.currentTimeMillis()+".png");
			OutputStream output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG,100, output);
			output.close();
			bitmap.recycle();
			return file ;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null ;
	}
	
	private void uploadPic(File file, final int code){
		// A null file from an earlier step ends the upload with no message.
		if(file == null){
			return ;
		}
		String url = Constants.HTTP_HOST + Constants.HTTP_UPLOAD_IMAGE ;
		RequestParams params = new RequestParams() ;
		params.put("device", "android") ;
		// A missing or empty file is left out of the request, which is still sent with only the
		// device field.
		if(file.exists() && file.length() > 0){
			try {
				params.put("file", file) ;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String string = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(string);
					// The server returns the stored file's path relative to HTTP_HOST, and the
					// request code decides where it goes. An avatar only changes headimg locally,
					// so it reaches the profile once saveInfo runs. Album and equipment paths are
					// appended at the end of both the list and the layout.
					String url = jsonObject.getString("filePath");
					// 判断上传的是头像 or 个人相册 or 器材相册
					if(code == 10 || code == 11){
						ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST+url, xcriv_pic, 0);
						headimg = url;
					}else if(code == 12 || code == 13){
						albumList.add(url);
						addPic(albumList.size()-1, url ,ll_photo_album, albumClickListener);
					}else if(code == 14 || code == 15){
						equipmentList.add(url);
						addPic(equipmentList.size()-1, url ,ll_sports_equipment, cameraClickListener);
					}
					UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_success)) ;
				} catch (JSONException e) {
					e.printStackTrace();
					UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile)) ;
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile)) ;
			}
		});
	}
}
