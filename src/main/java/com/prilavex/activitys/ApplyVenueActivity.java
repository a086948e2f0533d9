/*
 * Collects a venue application (sport project, address, name, introduction, bank card number,
 * business-license images and venue photos) and posts it to the server. Images come from the
 * gallery or camera through changePersonalIcon and return in onActivityResult under request codes
 * 12 to 15. Each image is re-encoded to PNG and uploaded, and the server path that comes back is
 * appended to albumList or equipmentList and shown as a thumbnail tagged with that path. Tapping a
 * thumbnail records it in deleteView and opens a confirm dialog, whose OK button removes both the
 * view and the list entry. submit validates the fields in order and sends both lists as JSON
 * arrays.
 */
package com.prilavex.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilavex.R;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.SportPrejctController;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.PathInfo;
import com.prilavex.utils.PictureDispose;
import com.prilavex.utils.RexUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.vo.SprortProject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	场馆入驻
 */
public class ApplyVenueActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Set to this activity in onCreate and used for dialogs, inflaters, toasts and HTTP calls.
	 */
	private Context mContext; 
	private Resources res;
	private UIHelper instance;
	/**
	 * Read from SharedPreUtils in initData and sent as the "uid" request parameter.
	 */
	private String uid;
	
	private LinearLayout ll_select_project;
	private TextView tv_select_project;
	private EditText et_address;
	private EditText et_venue_name;
	private EditText et_venue_introduce;
	private EditText et_bank_card_num;
	private LinearLayout ll_license_album;
	private LinearLayout ll_photo_album;
	private CheckBox cb_agree;
	private RelativeLayout progress_layout;
	
	/**
	 * Server paths of uploaded license images, kept in the same order as their thumbnails in
	 * ll_license_album.
	 */
	private ArrayList<String> albumList;	//营业执照
	/**
	 * Server paths of uploaded venue photos, kept in the same order as their thumbnails in
	 * ll_photo_album.
	 */
	private ArrayList<String> equipmentList;	//场馆照片
	/**
	 * Popup entries: a fixed first entry, then the projects from the database, so popup positions
	 * index straight into this list.
	 */
	private ArrayList<SprortProject>sportList;	//运动项目
	
	private PopupWindow mProjectPopupWindow;
	
	/**
	 * Stays null until an item is picked in the popup; submit refuses to send while it is empty.
	 */
	private String projectId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate initialises SharedPreUtils here, which must happen before initData
		// reads uid from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_venue);
		this.mContext=this;
		// Restores the camera target path, so a camera result that arrives after the activity is
		// recreated still finds its file.
		if (savedInstanceState != null) {
			HeadCameraPath = savedInstanceState.getString("HeadCameraPath");
		}
		res = getResources();
		initUI();
		initData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("HeadCameraPath", HeadCameraPath);
	}
	
	private void initData() {
		instance = UIHelper.getInstance(mContext);
		uid = SharedPreUtils.getString("uid");
		
		//营业执照
		albumList = new ArrayList<String>();
		//场馆照片
		equipmentList = new ArrayList<String>();
		
		sportList = new ArrayList<SprortProject>();
		
		// Fixed entry with project id "0", placed ahead of the database rows so it is always at
		// position 0.
		SprortProject project = new SprortProject();
		project.setProjectId("0");
		project.setProjectName("综合性场馆");
		sportList.add(project);
		ArrayList<SprortProject> sqlSportList = SportPrejctController.queryAll();
		sportList.addAll(sqlSportList);
	}

	private void initUI()
	{
		//选择运动项目
		ll_select_project = (LinearLayout) findViewById(R.id.ll_select_project);
		tv_select_project = (TextView) findViewById(R.id.tv_select_project);
		// Every clickable view is routed to this activity's onClick, which dispatches on the view
		// id.
		ll_select_project.setOnClickListener(this);
		
		et_address = (EditText) findViewById(R.id.et_address);
		et_venue_name = (EditText) findViewById(R.id.et_venue_name);
		et_bank_card_num = (EditText) findViewById(R.id.et_bank_card_num);
		et_venue_introduce = (EditText) findViewById(R.id.et_venue_introduce);
		
		//营业执照
		ll_license_album = (LinearLayout) findViewById(R.id.ll_license_album);
		//上传营业执照照、拍照
		findViewById(R.id.iv_upload_license).setOnClickListener(this);
		
		//场馆照片
		ll_photo_album = (LinearLayout) findViewById(R.id.ll_photo_album);
		//上传场馆照片、拍照
		findViewById(R.id.iv_upload_photo).setOnClickListener(this);
		
		//同意
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		//查看场馆入驻协议
		findViewById(R.id.tv_apply_role).setOnClickListener(this);
		//返回
		findViewById(R.id.iv_back).setOnClickListener(this);
		//提交
		findViewById(R.id.tv_submit).setOnClickListener(this);
		//请求时的进度条
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
	}
	
	/**
	 *	提交整个表单 
	 */
	private void submit(){
		// Values are trimmed, so input made only of spaces counts as empty in the checks below.
		String address = et_address.getText().toString().trim();
		String venueName = et_venue_name.getText().toString().trim();
		String venue_introduce = et_venue_introduce.getText().toString().trim();
		String bank_card_num = et_bank_card_num.getText().toString().trim();
		
		//判断项目ID是否为空
		if(TextUtils.isEmpty(projectId)){
			instance.ToastUtil(res.getString(R.string.plz_choose_project));
			return;
		}
		//判断地址是否为空
		if(TextUtils.isEmpty(address)){
			instance.ToastUtil(res.getString(R.string.address_isempty));
			return;
		}
		//判断场馆名称是否为空
		if(TextUtils.isEmpty(venueName)){
			instance.ToastUtil(res.getString(R.string.venue_name_isempty));
			return;
		}
		//判断场馆简介是否为空
		if(TextUtils.isEmpty(venue_introduce)){
			instance.ToastUtil(res.getString(R.string.venue_introduce_isempty));
			return;
		}
		//判断银行卡是否为空
		if(TextUtils.isEmpty(bank_card_num)){
			instance.ToastUtil(res.getString(R.string.bank_card_isempty));
			return;
		}
		//判断银行卡的格式是否正确
		if(!RexUtil.checkBankCard(bank_card_num)){
			instance.ToastUtil(res.getString(R.string.bank_card_format_error));
			return;
		}
		//检查是否同意协议
		if(!cb_agree.isChecked()){
			instance.ToastUtil(res.getString(R.string.must_agree_agreement));
			return;
		}
		
		Gson gson  = new Gson();
		
		// Gson turns the path list into a JSON array string, e.g. two uploads give
		// ["a.png","b.png"].
		String certificate = "";//营业执照
		if (albumList.size()>0) {		
			certificate = gson.toJson(albumList);
		}else {
			instance.ToastUtil(res.getString(R.string.plz_upload_license));
			return;
		}
		
		String pic = "";		//场馆照片 
		if (equipmentList.size()>0) {		
			pic = gson.toJson(equipmentList);
		}else {
			instance.ToastUtil(res.getString(R.string.plz_upload_venue));
			return;
		}

		// Shown while the request runs; both callbacks hide it again.
		progress_layout.setVisibility(View.VISIBLE);
		String url = Constants.HTTP_HOST + Constants.HTTP_APPLY_VIP;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("ctype", "p");
		params.put("projectid", projectId);	
		params.put("p_site", address);
		params.put("p_name", venueName);
		params.put("p_feature", venue_introduce);
		params.put("p_certificate", certificate);
		params.put("p_pic", pic);
		params.put("bankcard", bank_card_num);
		
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progress_layout.setVisibility(View.GONE);
				String string = new String(responseBody);
				try {
					// A "code" of "0" toasts success and closes the screen, "-1" shows the
					// repeat-application message, and any other value shows the failure message.
					JSONObject Info = new JSONObject(string);	
					if (Info != null) {
						if (Info.getString("code").equals("0")) {
							
							instance.ToastUtil(res.getString(R.string.apply_success));
							finish();	
							
						}else if(Info.getString("code").equals("-1")){
							
							instance.ToastUtil(res.getString(R.string.apply_repeat_forbid));
							
						}else {
							
							instance.ToastUtil(res.getString(R.string.apply_fail));
							
						}
					}
					
				} catch (JSONException e) {
					instance.ToastUtil(res.getString(R.string.apply_fail));
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode , Header[] headers, byte[] responseBody, Throwable error) {
				progress_layout.setVisibility(View.GONE);
				instance.ToastUtil(res.getString(R.string.apply_fail));
			}
		});
	}
	
	/**
	 *	选择项目 
	 */
	private void selectProject() {
		//得到实例
		View mPopuplayout= LayoutInflater.from(this).inflate(R.layout.popup_select_project, null);
		//通过返回到实例得到子控件实例
		ListView lv_projects = (ListView) mPopuplayout.findViewById(R.id.lv_projects);
		// The listener looks up sportList by position, the same list the adapter shows, so the
		// indexes line up.
		lv_projects.setOnItemClickListener(projectClickListener);
		//给列表设置适配器
		lv_projects.setAdapter(new ProjectAdapter(sportList));
	
		//给窗口设置宽高
		int width = ll_select_project.getWidth();
				
		int height = getPopupHeight(lv_projects, ll_select_project);
				
		// A new window is built on every open; the field keeps the latest one so the item listener
		// can dismiss it.
		mProjectPopupWindow = new PopupWindow(mPopuplayout, width,height);
		//给窗口设置背景，不然窗口没有背景，菜单将不可见，也不能消除菜单
		mProjectPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		//点击窗口外部可关闭
		mProjectPopupWindow.setOutsideTouchable(true);
		//设置得到焦点
		mProjectPopupWindow.setFocusable(true);
				
		//在控件的左下角显示
		mProjectPopupWindow.showAsDropDown(ll_select_project);
				
	}
	
	OnItemClickListener projectClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// 得到每个item的详细
			SprortProject sprortProject = sportList.get(position);
			// Stores the id for submit and shows the chosen name in place of the prompt.
			projectId = sprortProject.getProjectId();
			tv_select_project.setText(sprortProject.getProjectName());
			mProjectPopupWindow.dismiss();
		}
	};
	
	/**
	 * List adapter for the project popup; each getView inflates an item_project row and sets the
	 * project name, and a null list gives zero rows.
	 */
	class ProjectAdapter extends MyBaseAdapter{
		ArrayList<SprortProject> projectList;
		public ProjectAdapter(ArrayList<SprortProject> arrayList){
			this.projectList=arrayList;
		}
		@Override
		public int getCount() {
			return projectList==null?0:projectList.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				TextView item_project = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_project, null);
				item_project.setText(projectList.get(position).getProjectName());
				return item_project;
		}	
	}
	
	/**
	 *	获取PopupWindow的高度 ：根据PopupWindow之上和之下控件的位置来判断
	 listview:popupWindow中listview的实例
	 textview:要显示popupWindow的控件
	 */
	public int getPopupHeight(ListView listview,View textview){
		// Height the whole list needs, as measured by DensityUtils.
		int lv_height = DensityUtils.getHeight(listview);
		// 1、得到屏幕的高度
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int metric_height = metrics.heightPixels;
		// 2、得到TextView的高度
		int TV_height = textview.getHeight();
		// 3、得到TextView的位置
		int[] location = new int[2];// 数组里面0是x,1是y
		textview.getLocationOnScreen(location);
		int y = location[1];
		// 4、得到状态栏的高度
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int notification_height = rect.top;
		// 5、得到actionbar的高度
		int actionbar_height = DensityUtils.dp2px(mContext,R.dimen.actionbar_height);
		// 6、控件下方和上方可用于弹窗的区域高度
		int buttom_height = metric_height - y - TV_height;
		int top_height = y - notification_height - actionbar_height;
		int height;
		// Only a list taller than both spaces is clipped, to the larger space (820 in the
		// example); otherwise it keeps its full height.
		if( lv_height >= buttom_height && lv_height >= top_height){
			if (buttom_height < top_height){
				// 显示到上部分
				height = y - notification_height - actionbar_height;
				}else{
					// 显示到下部分
					height = buttom_height;
					}
		}else{
			// 正常显示
			height = lv_height;
			}
		return height;
		}
	
	
	/**
	 *从相册选择图片或拍照
	 */
	private void changePersonalIcon(final int picCode, final int cameraCode) {

		// picCode and cameraCode become the request codes for gallery and camera; callers pass
		// 12/13 for the license and 14/15 for venue photos.
		final Dialog dialogInsertPicture = new Dialog(this,R.style.DialogThemeNoTitle);
		dialogInsertPicture.setContentView(R.layout.personal_icon_dialog_insert_picture);
		//打开系统相册的按键
		TextView pictureTextView = (TextView) dialogInsertPicture.findViewById(R.id.personal_icon_dialog_picture_tv);
		pictureTextView.setOnClickListener(new OnClickListener(){
			public void onClick(View view) 
			{
				// ACTION_PICK on external image media lets the user choose one existing picture.
				Intent getImage = new Intent(Intent.ACTION_PICK);	  
				getImage.setDataAndType(Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);	 
				startActivityForResult(getImage, picCode);
				dialogInsertPicture.dismiss();
			}	
		});
		//打开相机
		TextView cameratTextView = (TextView) dialogInsertPicture.findViewById(R.id.personal_icon_dialog_camera_tv);
		cameratTextView.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view) 
			{
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				//创建一个file对象储存拍摄后的图片
				File mpath = new File(PathInfo.SDPATH + PathInfo.getWholeImageSubPath());
				
				// The camera writes into this directory, so it has to exist before the camera app
				// is started.
				if (!mpath.exists())
				{	
					mpath.mkdirs();
				}
				
				// The timestamped target path is kept in a field and in saved state, because
				// getCameraBitmap reads the photo from this path and not from the result intent.
				HeadCameraPath = PathInfo.SDPATH + PathInfo.getWholeImageSubPath() + System.currentTimeMillis() +".png";
				
				File file = new File(HeadCameraPath);
				Uri mOutPutFileUri = Uri.fromFile(file);
				// "output" is the key of MediaStore.EXTRA_OUTPUT, so the camera saves the
				// full-size image to this file.
				getImageByCamera.putExtra("output", mOutPutFileUri);
				
				startActivityForResult(getImageByCamera, cameraCode);
				dialogInsertPicture.dismiss();
			}	
		});
		
		dialogInsertPicture.show();
	}
	
	/**
	 *	新增图片 到LinearLayout中
	 *	imgpos:相册图片对于所在相册中的位置
	 *	url:图片的url，地址
	 *  ll_pic:图片的容器 
	 *  imageClickListener:图片的点击事件
	 */
	private void addPic(int imgpos,String url,LinearLayout ll_pic,OnClickListener imageClickListener) {
		
		//动态的得到布局参数
		int imgWidthHeight = DensityUtils.dp2px(mContext, R.dimen.album_width_height);
		int margin_right = DensityUtils.dp2px(mContext, R.dimen.album_margin_right);
		ImageView imageView = new ImageView(mContext);
		LayoutParams params = new android.widget.LinearLayout.LayoutParams(imgWidthHeight, imgWidthHeight);
		params.setMargins(0, 0, margin_right, 0);
		imageView.setLayoutParams(params);
		
		// The tag holds the server path so a confirmed delete can remove the same string from the
		// backing list.
		imageView.setTag(url);
		
		imageView.setOnClickListener(imageClickListener);

		imageView.setBackgroundColor(res.getColor(android.R.color.black));
		// A path is loaded from HTTP_HOST plus the relative path and center-cropped; a null path
		// shows the add-picture placeholder.
		if (url!=null) {
			ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST + url, imageView,0);
			imageView.setScaleType(ScaleType.CENTER_CROP);
		}else {
			imageView.setImageResource(R.drawable.ic_add_pic);
		}
		//将图片加入到相册容器中指定的某个位置。
		ll_pic.addView(imageView,imgpos);
	}
	
    private Dialog delAlbumDialog;
    /**
     * 删除营业执照专辑中的图片
     */
    private void delAlbumPic() {
        // Both delete dialogs use the same layout and send their buttons to onClick, which tells
        // them apart by which one is showing.
        delAlbumDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
        delAlbumDialog.setContentView(R.layout.dialog_delete_pic);
        delAlbumDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
        delAlbumDialog.findViewById(R.id.btnOK).setOnClickListener(this);
        delAlbumDialog.show();
    }

    private Dialog delCameraDialog;
    /**
     * 删除场馆相片图片
     */
    private void delCameraPic(){
        delCameraDialog = new Dialog(mContext, R.style.DialogThemeNoTitle);
        delCameraDialog.setContentView(R.layout.dialog_delete_pic);
        delCameraDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
        delCameraDialog.findViewById(R.id.btnOK).setOnClickListener(this);
        delCameraDialog.show();
    }
	
    /**
     * Set when the camera is launched and carried across recreation through onSaveInstanceState.
     */
    private String HeadCameraPath;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private Bitmap getCameraBitmap(Intent data)
    {
   	 // A missing file gives null, which formatPictureBitmap passes on and uploadPic reports as a
   	 // failed upload.
   	 if(!new File(HeadCameraPath).exists())
   		 return null;
   	 return PictureDispose.decodeSampledBitmapFromFile(HeadCameraPath);
    }
    
    private Bitmap getAlbumBitmap(Intent data) {
   	 Bitmap bitmap = null;
   	 if (data != null) {
   		 Uri originalUri = data.getData();
   		 String[] proj = { MediaStore.Images.Media.DATA };
   		 // The picked content Uri is resolved to a file path through the DATA column; without a
   		 // cursor the Uri's own path is used.
   		 Cursor cursor = managedQuery(originalUri, proj, null, null, null);
   		 String img_url;
   		 if (cursor != null) {
   			 cursor.moveToFirst();
   			 int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
   			 img_url = cursor.getString(column_index);
   		 } else {
   			 img_url = originalUri.getPath();
   		 }
   		// Decoded through PictureDispose; a null intent skips decoding and returns null.
   		bitmap = PictureDispose.decodeSampledBitmapFromFile(img_url);
   	 }
   	 return bitmap;
    }
    
    //将图片保存为PNG文件
    private File formatPictureBitmap(Bitmap bitmap){
   	 
   	 if (bitmap == null)
   		 return null;
   	 File file=null;
   	 OutputStream os = null;
   	 try {
   		 // Gallery and camera images alike are re-encoded into a new timestamped PNG under the
   		 // image directory, and that file is what gets uploaded.
   		 file = new File(PathInfo.SDPATH+"/"+PathInfo.getWholeImageSubPath()+"imagezoom"+System.currentTimeMillis()+".png");
   		 os = new FileOutputStream(file);
   		 
   		 /*
   		  * public boolean compress (Bitmap.CompressFormat format,             //压缩格式
              * int quality,                                     //图片质量。0-100，越大图片效果越好  
   		  * OutputStream stream                               // 压缩图片所存储到的文件输出流 
   		  * )
   		  */
   		 bitmap.compress(Bitmap.CompressFormat.PNG,100,os);
   		 // The bitmap is recycled once written and must not be drawn or used after this call.
   		 bitmap.recycle();
   	 } catch (FileNotFoundException e) {
   		 e.printStackTrace();
   		 // When the file cannot be opened the method returns null, so uploadPic reports failure.
   		 file=null;
   	 } finally {
   		 if (os != null) {
   			 try {
   				 os.close();
   			 } catch (IOException e) {
   				 e.printStackTrace();
   			 }
   		 }
   	 }
   	 return file;
    }
    
    //上传图片
    private void uploadPic(final File file, final int code){
   	 if (file == null) {
   		 UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
   		 return;
   	 }
   	 String url = Constants.HTTP_HOST + Constants.HTTP_UPLOAD_IMAGE;
   	 RequestParams params = new RequestParams();
   	 params.put("device", "android");
   	 try {
   		 // A missing or empty file is not attached, and the request is still sent without a "file"
   		 // part.
   		 if(file.exists()&& file.length()>0)
   			 params.put("file", file);
   	 } catch (FileNotFoundException e) {
   		 e.printStackTrace();
   	 }
   	 HttpClientUtil.getInstance(mContext).post(mContext, url, params,new AsyncHttpResponseHandler() {
   		 @Override
   		 public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
   			 String string = new String(responseBody);
   			 try {
   				 JSONObject Info = new JSONObject(string);
   				 // The returned "filePath" is stored as-is and later prefixed with HTTP_HOST for
   				 // display.
   				 String url = Info.getString("filePath");
				 // The request code decides the target: 12 and 13 go to the license list, 14 and
				 // 15 to the venue photo list.
				 switch (code) {
					 case 12:	//营业执照从相册照
					 case 13:	//营业执照拍照

						 albumList.add(url);
						 addPic(albumList.size()-1, url,ll_license_album,albumClickListener);
						 break;
					 case 14:	//场馆照片相册照
					 case 15:	//场馆照片拍照
						 equipmentList.add(url);
						 addPic(equipmentList.size()-1, url,ll_photo_album,cameraClickListener);
						 break;
				 }
   			 } catch (JSONException e) {
   				 e.printStackTrace();
   				 UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
   				 return;
   			 }
   			 // Shown only after parsing succeeded.
   			 UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_success));
   		 }
   		 @Override
   		 public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
   			 UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
   		 }
   	 });
    } 
	
	/**
	 * The thumbnail last tapped, shared by both delete dialogs; OK removes this view and the list
	 * entry matching its tag.
	 */
	private View deleteView;
	View.OnClickListener albumClickListener = new OnClickListener() {

		@Override
		public void onClick(View v){
			deleteView = v;
			delAlbumPic();
		}
	};
	
	View.OnClickListener cameraClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			deleteView = v;
			delCameraPic();
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back://返回
			finish();
			break;
		case R.id.tv_submit://提交
			submit();
			break;
		case R.id.ll_select_project://选择项目
			selectProject();
			break;
		case R.id.iv_upload_license://上传营业执照图片、拍照
			changePersonalIcon(12, 13);
			break;
		case R.id.iv_upload_photo://上传场馆图片、拍照
			changePersonalIcon(14, 15);
			break;
		case R.id.tv_apply_role:	//查看入驻规定
			Intent intent = new Intent(mContext,StaticPageActivity.class);
			// StaticPageActivity receives the page id "9" and the conduct-rules title.
			intent.putExtra("staticId", "9");
			intent.putExtra("staticTitle", res.getString(R.string.str_venue_conduct));
			startActivity(intent);
			break;
		case R.id.btnCancel:
			// Only the delete dialog that is currently showing is cancelled; the album dialog is
			// checked first.
			if(delAlbumDialog!=null&&delAlbumDialog.isShowing()){
				delAlbumDialog.cancel();
			}else if(delCameraDialog!=null&&delCameraDialog.isShowing()){
				delCameraDialog.cancel();
			}
			break;
		case R.id.btnOK:
			if(delAlbumDialog!=null&&delAlbumDialog.isShowing()){
				if(deleteView!=null){
					ll_license_album.removeView(deleteView);
					String url = (String) deleteView.getTag();
					// ArrayList.remove(Object) drops the first equal path, so one of two identical
					// paths stays listed.
					albumList.remove(url);
				}
				delAlbumDialog.cancel();
			}else if(delCameraDialog!=null&&delCameraDialog.isShowing()){
				if(deleteView!=null){
					ll_photo_album.removeView(deleteView);
					String url = (String) deleteView.getTag();
					equipmentList.remove(url);
				}
				delCameraDialog.cancel();
			}
			break;
		default:
			break;
		}
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 || requestCode == 11)
		{
			File dirFile = new File(new StringBuilder().append(PathInfo.SDPATH).append(PathInfo.getWholeImageSubPath()).toString());
			if (!dirFile.exists())
			{
				dirFile.mkdir();
			}
		}
		// A cancelled picker or camera result is ignored, leaving the lists and thumbnails
		// unchanged.
		if (resultCode == RESULT_OK)
		{
		 switch (requestCode)
		 {		  
		  // Each case decodes the image, re-encodes it as a PNG file and uploads it with the same
		  // code, so the returned path lands in the right list.
		  case 12://相册为营业执照照
			  Bitmap bitmap = getAlbumBitmap(data);
			  File file = formatPictureBitmap(bitmap);
			  uploadPic(file,12);
			  break;
		  case 13://相机为营业执照照
			  Bitmap bitmap1 = getCameraBitmap(data);
			  File file1 = formatPictureBitmap(bitmap1);
			  uploadPic(file1,13);
			  break;
		  case 14://相册为场馆照片
			  Bitmap bitmap2 = getAlbumBitmap(data);
			  File file2 = formatPictureBitmap(bitmap2);
			  uploadPic(file2,14);
			  break;
		  case 15://相机为场馆照片
			  Bitmap bitmap3 = getCameraBitmap(data);
			  File file3 = formatPictureBitmap(bitmap3);
			  uploadPic(file3,15);
			  break;
		  }
		 super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
