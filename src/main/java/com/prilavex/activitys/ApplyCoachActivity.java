/*
 * Runs a form screen that collects a user's coach application, uploads its supporting images one
 * at a time and posts the whole application to the server. A project is picked from a popup list
 * filled from the local database, and the text fields and gender pair are read directly when
 * submitting. Each image button opens a gallery-or-camera chooser whose request codes decide which
 * of three image groups the result joins. The picked or captured image is re-encoded to a PNG file
 * and uploaded. The returned server path is added to that group's list and shown as a thumbnail.
 * Tapping a thumbnail opens a delete dialog that removes it from both the layout and the list.
 * submit() then sends every field plus the three lists serialized as JSON arrays.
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
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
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
 * 申请教练
 * 
 */
public class ApplyCoachActivity extends BaseActivity implements OnClickListener {
    /**
     * Server file paths of uploaded photo-group images (request codes 14/15), sent as c_pic.
     * Thumbnails in ll_photo_album carry the same strings as tags, so a deletion can find its
     * entry.
     */
    private ArrayList<String> equipmentList;
    /**
     * Server file paths of uploaded certificate images (request codes 12/13) shown in
     * ll_license_album, sent as c_certificate.
     */
    private ArrayList<String> albumList;
    /**
     * Server file paths of uploaded ID-card images (request codes 17/18) shown in ll_idcard_album,
     * sent as c_identityimg.
     */
    private ArrayList<String> idcardList;
	private UIHelper instance;
	/**
	 * Thumbnail most recently tapped in any of the three groups. Whichever delete dialog is
	 * confirmed removes this view, so it must be set before the dialog opens.
	 */
	private View deleteView;
	/**
	 * Absolute path the camera app is asked to write to. It is set just before launching the
	 * camera and read back in getCameraBitmap.
	 */
	private String HeadCameraPath;
	
	//照片对话框
	private Dialog delAlbumDialog;
	/**
	 * The three delete dialogs share the same layout and button ids. onClick therefore tells them
	 * apart only by which one is currently showing.
	 */
	private Dialog delCameraDialog;
	private Dialog delIdCardDialog;
	
	private LinearLayout ll_select_project,ll_photo_album ,ll_license_album,ll_idcard_album;
	private TextView tv_select_project;
	//输入框
	 private EditText et_nick_name, et_age, et_height, et_weight, et_address, et_coach_experience, et_personal_profile, et_bank_card_num,et_id_num;
	 //性别，同意申请
	 private CheckBox cb_man,cb_woman,cb_agree;
	 private RelativeLayout progress_layout;
	 //全局信息
	 private String uid;
	 /**
	  * Id of the chosen sport project, set by projectClickListener. It stays null until a choice
	  * is made, which makes submit() refuse to send.
	  */
	 private String projectId ;
	 private ArrayList<SprortProject> sportList;
    private PopupWindow mProjectPopupWindow;

    public static final String IMAGE_UNSPECIFIED = "image/*";
	
	private Context mContext;
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_coach);
		if (savedInstanceState != null) {
			// Restores the pending camera output path so a capture result can still be located if
			// the activity was recreated while the camera app was in front.
			HeadCameraPath = savedInstanceState.getString("HeadCameraPath");
		}
		mContext=this;
		res = getResources();
		instance=UIHelper.getInstance(mContext);
        initUI();
        // initData runs after initUI, and the lists it creates are only touched later by user
        // actions and upload callbacks.
        initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera output path across recreation; it is the only piece of upload state
		// saved here.
		outState.putString("HeadCameraPath", HeadCameraPath);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The uid comes from shared preferences and is sent unchanged with the application; an
		// absent value is not checked here.
		uid=SharedPreUtils.getString("uid");
		sportList = SportPrejctController.queryAll();
		albumList = new ArrayList<String>();
		equipmentList = new ArrayList<String>();
		idcardList = new ArrayList<String>();
	}

	private void initUI() {
	    ll_select_project = (LinearLayout) findViewById(R.id.ll_select_project);
	    tv_select_project = (TextView) findViewById(R.id.tv_select_project);
	    et_nick_name= (EditText) findViewById(R.id.et_nick_name);
	    et_age= (EditText) findViewById(R.id.et_age);
	    et_height= (EditText) findViewById(R.id.et_height);
	    et_weight= (EditText) findViewById(R.id.et_weight);
	    et_address= (EditText) findViewById(R.id.et_address);
	    et_coach_experience= (EditText) findViewById(R.id.et_coach_experience);
	    et_personal_profile= (EditText) findViewById(R.id.et_personal_profile);
	    et_bank_card_num= (EditText) findViewById(R.id.et_bank_card_num);
	    et_id_num= (EditText) findViewById(R.id.et_id_num);
	    cb_agree= (CheckBox) findViewById(R.id.cb_agree);
	    cb_man= (CheckBox) findViewById(R.id.cb_man);
	    cb_woman= (CheckBox) findViewById(R.id.cb_woman);
	    ll_idcard_album= (LinearLayout) findViewById(R.id.ll_idcard_album);
	    findViewById(R.id.iv_upload_idcard).setOnClickListener(this);
	    ll_license_album= (LinearLayout) findViewById(R.id.ll_license_album);
        findViewById(R.id.iv_upload_license).setOnClickListener(this);
	    ll_photo_album= (LinearLayout) findViewById(R.id.ll_photo_album);
        findViewById(R.id.iv_upload_photo).setOnClickListener(this);
	    // The two listeners together keep the gender pair mutually exclusive. Unchecking "man"
	    // checks "woman", whose listener then sets "man" false, which is already its state and so
	    // raises no further event. Once either box changes, exactly one stays checked.
	    cb_man.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_woman.setChecked(false);
                }else {
                    cb_woman.setChecked(true);
                }
            }
        });
	    cb_woman.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cb_man.setChecked(false);
                }else {
                    cb_man.setChecked(true);
                }
            }
        });
	    ll_select_project.setOnClickListener(this);
	    findViewById(R.id.tv_apply_role).setOnClickListener(this);
	    findViewById(R.id.iv_back).setOnClickListener(this);
	    findViewById(R.id.tv_submit).setOnClickListener(this);
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);		
	}
	
	/**
	 * Reads and trims every field, then validates in a fixed order and shows a toast for the first
	 * failure only. The order is: project, nickname, age, height, weight, address, experience,
	 * profile, bank card (non-empty, then format), ID number (non-empty, then format), agreement
	 * box, and finally each image group being non-empty. Only when all pass is the POST sent.
	 */
	private void submit(){
	    String nick_name = et_nick_name.getText().toString().trim();
	    String height = et_height.getText().toString().trim();
	    String age = et_age.getText().toString().trim();
	    String weight = et_weight.getText().toString().trim();
	    String address = et_address.getText().toString().trim();
	    String experience = et_coach_experience.getText().toString().trim();
	    String personal_profile = et_personal_profile.getText().toString().trim();
	    String bank_card_num = et_bank_card_num.getText().toString().trim();
	    String id_num = et_id_num.getText().toString().trim();
	    String sex;
	    // Any state where "man" is unchecked, including both unchecked, is sent as sex "2".
	    if (cb_man.isChecked()) {
            sex="1";
        }else {
            sex="2";
        }
        if (TextUtils.isEmpty(projectId)) {
            instance.ToastUtil(res.getString(R.string.plz_choose_coach_type));
        }else if(TextUtils.isEmpty(nick_name)){
            instance.ToastUtil(res.getString(R.string.nick_name_isempty));
        }else if (TextUtils.isEmpty(age)) {
	        instance.ToastUtil(res.getString(R.string.age_isempty));
        }else if (TextUtils.isEmpty(height)) {
	        instance.ToastUtil(res.getString(R.string.height_isempty));
        }else if (TextUtils.isEmpty(weight)) {
	        instance.ToastUtil(res.getString(R.string.weight_isempty));
        }else if (TextUtils.isEmpty(address)) {
	        instance.ToastUtil(res.getString(R.string.address_isempty));
        }else if (TextUtils.isEmpty(experience)) {
            instance.ToastUtil(res.getString(R.string.experience_isempty));
        }else if (TextUtils.isEmpty(personal_profile)) {
            instance.ToastUtil(res.getString(R.string.personal_profile_isempty));
        }else if (TextUtils.isEmpty(bank_card_num)) {
            instance.ToastUtil(res.getString(R.string.bank_card_isempty));
        }else if(!RexUtil.checkBankCard(bank_card_num)){
            instance.ToastUtil(res.getString(R.string.bank_card_format_error));
        }else if (TextUtils.isEmpty(id_num)) {
            instance.ToastUtil(res.getString(R.string.id_card_isempty));
        }else if(!RexUtil.checkIdCard(id_num)){
            instance.ToastUtil(res.getString(R.string.id_card_format_error));
        }else if(!cb_agree.isChecked()){
            instance.ToastUtil(res.getString(R.string.must_agree_agreement));
        }else {
	    Gson gson = new Gson();
	    String certificate;
	    String pic;
	    String idimg;
	    // Each list is serialized as a JSON array string, for example two certificate paths become
	    // ["p1.png","p2.png"]. An empty group stops submission with its own toast before any
	    // request is made.
	    if (albumList.size() > 0) {
	        certificate = gson.toJson(albumList);
        } else {
            instance.ToastUtil(res.getString(R.string.plz_upload_certificate));
            return;
        }
	    if (equipmentList.size() > 0) {
	        pic = gson.toJson(equipmentList);
        } else {
            instance.ToastUtil(res.getString(R.string.plz_upload_equipment));
            return;
        }
        if (idcardList.size() > 0) {
            idimg = gson.toJson(idcardList);
        } else {
            instance.ToastUtil(res.getString(R.string.plz_upload_idcard));
            return;
        }
	    // The progress overlay is hidden again in both onSuccess and onFailure, so every completed
	    // request clears it.
	    progress_layout.setVisibility(View.VISIBLE);
	    String url = new StringBuilder(Constants.HTTP_HOST).append(Constants.HTTP_APPLY_VIP).toString();
	    RequestParams params=new RequestParams();
	    params.put("device", "android");
	    params.put("uid",uid);
	    // ctype is always "c" here, and c_type carries the chosen project id.
	    params.put("ctype", "c");
	    params.put("c_type", projectId);
	    params.put("c_name", nick_name);
	    params.put("c_age", age);
	    params.put("c_stature", height);
	    params.put("c_weight", weight);
	    params.put("c_sex", sex);
	    params.put("c_exp", experience);
	    params.put("c_site", address);
	    params.put("bankcard", bank_card_num);
	    params.put("c_intro", personal_profile);
	    params.put("c_identitycard", id_num);
	    params.put("c_certificate", certificate);
	    params.put("c_pic", pic);
	    params.put("c_identityimg", idimg);
	    HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progress_layout.setVisibility(View.GONE);
                String string = new String(responseBody);
                try {
                    // The response must be a JSON object with a string "code". "0" means accepted
                    // and closes the screen, "-1" means a repeated application, and any other code
                    // or unparsable body shows the generic failure toast.
                    JSONObject Info= new  JSONObject(string);
                    if (Info!=null) {
                        if (Info.getString("code").equals("0")) {
                            instance.ToastUtil(res.getString(R.string.apply_success));
                            finish();
                        }else if (Info.getString("code").equals("-1")) {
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                progress_layout.setVisibility(View.GONE);
                instance.ToastUtil(res.getString(R.string.apply_fail));
            }
        });
        }
	}

	/**
	 * A new PopupWindow is built on every tap. Its width matches the selector row and its height
	 * comes from getPopupHeight. The window is focusable and touchable outside, so tapping
	 * elsewhere dismisses it.
	 */
	private void selectProject() {
	    View mPopuplayout = LayoutInflater.from(this).inflate(R.layout.popup_select_project, null);
	    ListView lv_projects = (ListView) mPopuplayout.findViewById(R.id.lv_projects);
        lv_projects.setOnItemClickListener(projectClickListener);
        lv_projects.setAdapter(new ProjectAdapter(sportList));
        // 获取宽度
        int width = ll_select_project.getWidth();
        int height = getPopupHeight(lv_projects, ll_select_project);
        mProjectPopupWindow = new PopupWindow(mPopuplayout, width, height);
        mProjectPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mProjectPopupWindow.setOutsideTouchable(true);
        mProjectPopupWindow.setFocusable(true);
        mProjectPopupWindow.showAsDropDown(ll_select_project);
    }
	
	/**
     * 动态设置popup_window高度
     * 
     * @param listview
     * @param textview
     * @return
     */
    public int getPopupHeight(ListView listview, View textview) {
        // Chooses a popup height in pixels from the list's measured full height and the free space
        // above and below the anchor view. The space below is screen height minus the anchor's
        // screen y minus its height. The space above is y minus the status-bar top inset and the
        // action-bar height.
        int lv_height = DensityUtils.getHeight(listview);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int metric_height = metrics.heightPixels;
        int TV_height = textview.getHeight();
        int y;
        int spinner_y[] = new int[2];
        textview.getLocationOnScreen(spinner_y);
        y = spinner_y[1];
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int notification_height = rect.top;
        int actionbar_height = DensityUtils.dp2px(mContext, R.dimen.actionbar_height);

        int buttom_height = metric_height - y - TV_height;
        int top_height = y - notification_height - actionbar_height;
        int height;
        // If the list fits in either space, its own height is used. Otherwise the larger space is
        // used. Example: screen 1920, y=400, anchor 100, inset 75, action bar 150 gives below=1420
        // and above=175. A list of 600 keeps 600, while a list of 1500 gets 1420.
        if (lv_height < buttom_height || lv_height < top_height) {
            height = lv_height;
        } else if (buttom_height >= top_height) {
            height = buttom_height;
        } else {
            // This branch is reached only when the space above is strictly larger, and it
            // recomputes the same value as top_height.
            height = y - notification_height - actionbar_height;
        }
        return height;
    }
	
	
	 /**
	  * Positions map straight into sportList because the adapter is built from that same list.
	  * Selecting a row stores the id, shows the name and closes the popup.
	  */
	 OnItemClickListener projectClickListener = new OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
	                long arg3) {
	            SprortProject sprortProject = sportList.get(position);
	            projectId = sprortProject.getProjectId();
	            tv_select_project.setText(sprortProject.getProjectName());
	            mProjectPopupWindow.dismiss();
	        }
	    };
	    
	    
	   	/**
	   	 * 图片选择
	   	 */
	   	private void changePersonalIcon(final int picCode,final int cameraCode) {
	   		// 加载dialog的laoyout
	   		final Dialog dialogInsertPicture = new Dialog(this, R.style.DialogThemeNoTitle);
	   		dialogInsertPicture.setContentView(R.layout.personal_icon_dialog_insert_picture);
	   				
	   		TextView pictureTextView = (TextView) dialogInsertPicture
	   				.findViewById(R.id.personal_icon_dialog_picture_tv);
	   		pictureTextView.setOnClickListener(new OnClickListener() {
	   					@Override
	   					public void onClick(View v) {
	   						// ACTION_PICK on the external images collection lets the user choose
	   						// one existing image. Its content URI comes back in the result intent.
	   						Intent getImage = new Intent(Intent.ACTION_PICK);
	   						getImage.setDataAndType(Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
	   						startActivityForResult(getImage, picCode);
	   						dialogInsertPicture.dismiss();
	   					}
	   		});
	   		
	   				
	   		TextView cameratTextView = (TextView) dialogInsertPicture
	   				.findViewById(R.id.personal_icon_dialog_camera_tv);
	   		cameratTextView.setOnClickListener(new OnClickListener() {
	   					@Override
	   					public void onClick(View v) {
	   						Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
	   						// The camera writes its full image to a file we name, so the target
	   						// directory is created first. The file name uses the current time in
	   						// milliseconds to keep captures distinct.
	   						File mpath = new File(PathInfo.SDPATH + PathInfo.getWholeImageSubPath());
	   						if (!mpath.exists()) {
	   							mpath.mkdirs();
	   						}
	   						// This path is stored in a field rather than passed along, because the
	   						// camera result intent is not used to locate the image.
	   						HeadCameraPath = PathInfo.SDPATH +PathInfo.getWholeImageSubPath()+ System.currentTimeMillis() + ".png";
	   						File file = new File(HeadCameraPath);
	   						Uri mOutPutFileUri = Uri.fromFile(file);
	   						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
	   						startActivityForResult(getImageByCamera,cameraCode);
	   						dialogInsertPicture.dismiss();
	   					}
	   		});
	   		dialogInsertPicture.show();
	   	}
	   	
	   	
	   	 /**
	        * 添加图片到线性布局
	        */
	       private void addPic(int imgpos,String url,LinearLayout ll_pic,View.OnClickListener clickListener) {
	           int imgWidthHeight = DensityUtils.dp2px(mContext, R.dimen.album_width_height);
	           int margin_right = DensityUtils.dp2px(mContext, R.dimen.album_margin_right);
	           ImageView imageView = new ImageView(mContext);
	           LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidthHeight, imgWidthHeight);
	           params.setMargins(0, 0, margin_right, 0);
	           imageView.setLayoutParams(params);
	           imageView.setTag(url);
	           imageView.setOnClickListener(clickListener);
	           imageView.setBackgroundColor(res.getColor(android.R.color.black));
	           if (url != null) {
	               // Server paths are relative, so the host is prefixed only for display. The
	               // unprefixed path is what stays in the lists and tags.
	               ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST+url, imageView, 0);
	               imageView.setScaleType(ScaleType.CENTER_CROP);
	           }else {
	               imageView.setImageResource(R.drawable.ic_add_pic);
	           }
	           ll_pic.addView(imageView,imgpos);
	           
	       }
	       
	       /**
	        * 删除相册图片
	        */
	       private void delAlbumPic(){
	           // Each call builds a new dialog and replaces the field, and the buttons route back
	           // to this activity's onClick.
	           delAlbumDialog= new Dialog(mContext, R.style.DialogThemeNoTitle);
	           delAlbumDialog.setContentView(R.layout.dialog_delete_pic);
	           delAlbumDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
	           delAlbumDialog.findViewById(R.id.btnOK).setOnClickListener(this);
	           delAlbumDialog.show();
	       }
	       /**
	        * 删除拍照图片
	        */
	       private void delCameraPic(){
	           delCameraDialog= new Dialog(mContext, R.style.DialogThemeNoTitle);
	           delCameraDialog.setContentView(R.layout.dialog_delete_pic);
	           delCameraDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
	           delCameraDialog.findViewById(R.id.btnOK).setOnClickListener(this);
	           delCameraDialog.show();
	       }
	       /**
	        * 删除身份证图片
	        */
	       private void delIdCardPic(){
	           delIdCardDialog= new Dialog(mContext, R.style.DialogThemeNoTitle);
	           delIdCardDialog.setContentView(R.layout.dialog_delete_pic);
	           delIdCardDialog.findViewById(R.id.btnCancel).setOnClickListener(this);
	           delIdCardDialog.findViewById(R.id.btnOK).setOnClickListener(this);
	           delIdCardDialog.show();
	       }
	   	
	   		/**
	   		 * 从相机返回
	   		 * @param data
	   		 * @return
	   		 */
	   		 private Bitmap getCameraBitmap(Intent data){
	   		        // The returned intent is ignored. The image is read from HeadCameraPath, and
	   		        // null is returned if the camera did not create that file (for example after a
	   		        // cancelled capture).
	   		        File temp = new File(HeadCameraPath);
	   		        if (!temp.exists()) {
	   		            return null;
	   		        }
	   		      // Decoding is delegated to a sampled loader so that large camera images are
	   		      // reduced before they are held in memory.
	   		      return  PictureDispose.decodeSampledBitmapFromFile(HeadCameraPath);
	   		 }
	   		
	   		 /**
	   		  * 从相册返回
	   		  * @param data
	   		  * @return
	   		  */
	   		 @SuppressWarnings("deprecation")
	   		private Bitmap getAlbumBitmap(Intent data){
	   		     // Resolves the picked URI to a file path through the MediaStore DATA column. If
	   		     // the query returns no cursor, the URI's own path is used, which suits file URIs.
	   		     // A null intent yields null.
	   		     if (data != null) {
	   	                Uri originalUri = data.getData();
	   	                String [] proj={MediaStore.Images.Media.DATA};
	   	                Cursor cursor=managedQuery(originalUri,proj,null,null,null);
	   	                 String img_url = null;
	   	                if (cursor != null) {
	   	                    cursor.moveToFirst();
	   	                    //最后根据索引值获取图片路径
	   	                     int column_index = cursor
	   	                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	   	                     img_url = cursor.getString(column_index);
	   	                }else {
	   	                    img_url = originalUri.getPath();
	   	                }
	   	                return PictureDispose.decodeSampledBitmapFromFile(img_url);
	   	             }
	   		     return null;
	   		 }
	   		 
	   		 /**
	   		  * 规范图片文件
	   		  */
	   		 private File formatPictureBitmap(Bitmap bitmap){
	   		     if (bitmap == null) {
	   		         return null;
	   		     }
	   		     try {
	   		         File file= new File(PathInfo.SDPATH+"/"+PathInfo.getWholeImageSubPath()+"imagezoom" + System.currentTimeMillis() +
	   	                     ".png");
	   	             OutputStream outputStream = new FileOutputStream(file);
	   	             // PNG is lossless, so the quality value of 100 has no effect on the output.
	   	             // The step mainly normalizes every source, gallery or camera, into a PNG
	   	             // file.
	   	             bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
	   	             outputStream.close();
	   	             bitmap.recycle();
	   	             return file;
	   		     } catch (IOException e) {
	                      e.printStackTrace();
	                  }
	   		   return null;
	   		 }
	   		 
	   		/**
	   		 * 图片上传
	   		 */
	   		private void uploadPic(final File file,final int code) {
	   		    String url = new StringBuilder(Constants.HTTP_HOST).append(Constants.HTTP_UPLOAD_IMAGE).toString();
	   			RequestParams params = new RequestParams();
	   			params.put("device", "android");
	   			// The file is attached only when it exists and is non-empty, but the request
	   			// itself is sent in every case.
	   			if (file != null && file.exists() && file.length() > 0)
	   				try {
	   					params.put("file", file);
	   				} catch (FileNotFoundException e) {
	   					e.printStackTrace();
	   				}
	   				HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String string = new String(responseBody);
                            try {
                                JSONObject jsonObject=new JSONObject(string);
                                String url = jsonObject.getString("filePath");
                                // Gallery and camera codes of a pair fall through to the same
                                // group: 12/13 certificates, 14/15 photos, 17/18 ID cards. Any
                                // other code is parsed but ignored.
                                switch (code) {
                                case 12:
                                case 13:
                                    albumList.add(url);
                                    addPic(albumList.size() - 1, url, ll_license_album, albumClickListener);
                                    break;
                                case 14:
                                case 15:
                                    equipmentList.add(url);
                                    addPic(equipmentList.size() - 1, url,ll_photo_album, cameraClickListener);
                                    break;
                                case 17:
                                case 18:
                                    idcardList.add(url);
                                    addPic(idcardList.size() - 1, url,ll_idcard_album, idCardClickListener);
                                    break;

                                default:
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body without valid JSON or without "filePath" counts as a
                                // failed upload, and nothing is added to any list.
                                UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
                                return;
                            }
                            // This toast appears only when the body parsed.
                            UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_success));
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                Throwable error) {
                          UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.file_upload_faile));
                        }
                    });
	   		}

	       /**
	        * 照片建立监听器
	        */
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
	       OnClickListener idCardClickListener = new OnClickListener() {
	           @Override
	           public void onClick(View v) {
	               deleteView = v;
	               delIdCardPic();
	           }
	       };

	@Override
	public void onClick(View v) {
		// A single click handler serves the screen's views and the shared Cancel/OK buttons of the
		// delete dialogs. The image buttons pass gallery/camera request-code pairs into
		// changePersonalIcon.
		switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.tv_submit:
            submit();
            break;
		case R.id.ll_select_project:
	        selectProject();
	        break;
		case R.id.iv_upload_idcard:
            changePersonalIcon(17, 18);
            break;
		case R.id.iv_upload_license:
            changePersonalIcon(12, 13);
            break;
		case R.id.iv_upload_photo:
            changePersonalIcon(14, 15);
            break;
		case R.id.tv_apply_role:
		    //申请教练协议
		    Intent intent = new Intent(mContext, StaticPageActivity.class);
            // Opens the static agreement page with id "5" and the coach-conduct title.
            intent.putExtra("staticId", "5");
            intent.putExtra("staticTitle", res.getString(R.string.str_coach_conduct));
            startActivity(intent);
		    break;
		case R.id.btnCancel:
		        // The dialogs are checked in the order album, camera, ID card. The first one found
		        // showing is the one cancelled.
		        if (delAlbumDialog!=null && delAlbumDialog.isShowing()) {
                    delAlbumDialog.cancel();
                }else if (delCameraDialog != null&& delCameraDialog.isShowing()) {
                    delCameraDialog.cancel();
                } else  if (delIdCardDialog!= null&& delIdCardDialog.isShowing()) {
                    delIdCardDialog.cancel();
                }
		    break;
		case R.id.btnOK:
		    if (delAlbumDialog!=null && delAlbumDialog.isShowing()) {
                if (deleteView!=null) {
                    // Removal uses the thumbnail's tag, the server path. ArrayList.remove(Object)
                    // drops only the first equal entry, so a duplicate path loses one copy,
                    // matching the one view removed.
                    ll_license_album.removeView(deleteView);
                    String url = (String)deleteView.getTag();
                    albumList.remove(url);
                }
                delAlbumDialog.cancel();
            }else if (delCameraDialog != null&& delCameraDialog.isShowing()) {
                if (deleteView!=null) {
                    ll_photo_album.removeView(deleteView);
                    String url = (String)deleteView.getTag();
                    equipmentList.remove(url);
                }
                delCameraDialog.cancel();
            } else  if (delIdCardDialog!= null&& delIdCardDialog.isShowing()) {
                if (deleteView!=null) {
                    ll_idcard_album.removeView(deleteView);
                    String url = (String)deleteView.getTag();
                    idcardList.remove(url);
                }
                delIdCardDialog.cancel();
            }
		    break;
		}
	}
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Request codes 10 and 11 only make sure the image directory exists; they are not in
	        // the result switch below.
	        if (requestCode == 10 || requestCode == 11) {
	            File dirFile = new File(PathInfo.SDPATH + PathInfo.getWholeImageSubPath());
	            if (!dirFile.exists()) {
	                dirFile.mkdir();
	            }

	        }
	        // Cancelled or failed results fall through without any work, so no upload starts. Note
	        // that super.onActivityResult is called only for RESULT_OK.
	        if (resultCode == RESULT_OK) {
	            Bitmap bitmap;
	            File uploadFile;
	            switch (requestCode) {
	                // Even codes among 12, 14 and 17 come from the gallery and read the intent.
	                // The codes 13, 15 and 18 come from the camera and read HeadCameraPath. Each
	                // result is re-encoded to PNG and then uploaded under the same code, which
	                // later selects its group.
	                case 12:
	                    bitmap = getAlbumBitmap(data);
	                    uploadFile = formatPictureBitmap(bitmap);
	                    uploadPic(uploadFile, 12);
	                    break;
	                case 13:
	                    bitmap = getCameraBitmap(data);
	                    uploadFile = formatPictureBitmap(bitmap);
	                    uploadPic(uploadFile,13);
	                    break;
	                case 14:
	                    bitmap = getAlbumBitmap(data);
	                    uploadFile = formatPictureBitmap(bitmap);
	                    uploadPic(uploadFile,14);
	                    break;
	                case 15:
	                    bitmap = getCameraBitmap(data);
	                    uploadFile = formatPictureBitmap(bitmap);
	                    uploadPic(uploadFile,15);
	                    break;
	                case 17:
	                    bitmap = getAlbumBitmap(data);
	                    uploadFile = formatPictureBitmap(bitmap);
	                    uploadPic(uploadFile,17);
	                    break;
	                case 18:
	                    bitmap = getCameraBitmap(data);
	                    uploadFile = formatPictureBitmap(bitmap);
	                    uploadPic(uploadFile, 18);
	                    break;
	                
	            }
                super.onActivityResult(requestCode, resultCode, data);
	        }
	    }
	    
	    /**
	     * Adapter for the project popup that shows each project's name in a fresh item_project
	     * row. getCount treats a null list as empty, which shows no rows when the database returns
	     * nothing.
	     */
	    class ProjectAdapter extends MyBaseAdapter{
	        ArrayList<SprortProject> projectList;
	        
	        public ProjectAdapter(ArrayList<SprortProject> projectList) {
	            this.projectList=projectList;
	        }
	        
	        @Override
	        public int getCount() {
	            return projectList==null?0:projectList.size();
	        }
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // Rows are inflated without a parent and without reusing convertView, so every
	            // call builds a new TextView from the layout.
	            TextView item_project = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_project, null);
	            item_project.setText(projectList.get(position).getProjectName());
	            return item_project;
	        }
	    }

	
}
