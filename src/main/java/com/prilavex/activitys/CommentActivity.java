/*
 * Lets the user rate another user on four star bars and leave a text comment, then posts it. Both
 * ids come from the intent: myUid is sent as the author and uid as the target. Each bar has its
 * own RatingBarChangeListener that updates the label beside it. The submit button runs
 * sumitComment, which requires non-empty text before saveData sends the four truncated star counts
 * and the text. The screen closes when the server answers with code "0".
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.UIHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//评论页面
public class CommentActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_comment;
	private RatingBar rb_praise,rb_quality,rb_content,rb_attitude;
	private TextView tv_praise_level,tv_quality_level,tv_content_level,tv_attitude_level;
	private Context mContext;
	private Resources res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		res = getResources();
		mContext = this;
		initUI();
		initData();
	}

	private String uid,myUid;
	/**
	 * The intent's "uid" is the person being rated and "myUid" is the author, as saveData sends
	 * them as touid and uid.
	 */
	private void initData() {
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		myUid = intent.getStringExtra("myUid");
	}

	private void initUI() {
		rb_praise = (RatingBar) findViewById(R.id.rb_praise);
		rb_quality = (RatingBar) findViewById(R.id.rb_quality);
		rb_content = (RatingBar) findViewById(R.id.rb_content);
		rb_attitude = (RatingBar) findViewById(R.id.rb_attitude);
		
		tv_praise_level = (TextView) findViewById(R.id.tv_praise_level);
		tv_quality_level = (TextView) findViewById(R.id.tv_quality_level);
		tv_content_level = (TextView) findViewById(R.id.tv_content_level);
		tv_attitude_level = (TextView) findViewById(R.id.tv_attitude_level);
		et_comment = (EditText) findViewById(R.id.et_comment);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		
		rb_praise.setOnRatingBarChangeListener(new RatingBarChangeListener(tv_praise_level));
		rb_quality.setOnRatingBarChangeListener(new RatingBarChangeListener(tv_quality_level));
		rb_content.setOnRatingBarChangeListener(new RatingBarChangeListener(tv_content_level));
		rb_attitude.setOnRatingBarChangeListener(new RatingBarChangeListener(tv_attitude_level));
	}
	
	
	/**
	 * There is one instance per bar, each holding the label it writes to, so all four bars share
	 * the same mapping from stars to text.
	 */
	class RatingBarChangeListener implements RatingBar.OnRatingBarChangeListener{
		TextView tv;
		public RatingBarChangeListener(TextView tv){
			this.tv = tv;
		}
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The rating is truncated, so 3.5 stars reads as 3. A value of 0, or anything outside
			// 1 to 5, leaves the label as it was.
			int stars = (int) rating;
			switch (stars) {
			case 1:
				tv.setText(res.getString(R.string.str_not_satisfaction));
				break;
			case 2:
				tv.setText(res.getString(R.string.str_satisfaction));
				break;
			case 3:
				tv.setText(res.getString(R.string.str_good));
				break;
			case 4:
				tv.setText(res.getString(R.string.str_very_good));
				break;
			case 5:
				tv.setText(res.getString(R.string.str_very_very_good));
				break;
			}
		}
	}
	
	private String comment;
	private void saveData() {
		// Ratings are truncated to whole stars here as well, so the sent grades match the labels
		// the user saw.
		int praise_stars = (int) rb_praise.getRating();
		int quality_stars = (int) rb_quality.getRating();
		int content_stars = (int) rb_content.getRating();
		int attitude_stars = (int) rb_attitude.getRating();
		String url = Constants.HTTP_HOST + Constants.HTTP_ADD_COMMENT;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", myUid);
		params.put("touid", uid);
		params.put("grade1", praise_stars+"");
		params.put("grade2", quality_stars+"");
		params.put("grade3", content_stars+"");
		params.put("grade4", attitude_stars+"");
		// comment has already passed the empty check in sumitComment, so this sends the trimmed,
		// non-empty text.
		params.put("center", comment+"");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						 JSONObject Info;
						try {
							Info = new JSONObject(string);
							if (Info!=null) {
								if (Info.getString("code").equals("0")) {
									 //添加评论成功
									UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.comment_success));
									// The screen closes only on code "0". Any other code keeps it
									// open with the typed text for another try.
									finish();
								 }else {
									 //添加评论失败
									 UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.comment_fail));
								 }
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or has no "code" key, is only logged and
							// shows no message to the user.
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						 // Network and HTTP errors show the same failure message as a non-zero
						 // code.
						 UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.comment_fail));
					}
				});
	}
	
	private void sumitComment(){
		// The trimmed text is kept in a field because saveData reads it from there rather than
		// taking a parameter.
		comment = et_comment.getText().toString().trim();
		if(TextUtils.isEmpty(comment)){
			UIHelper.getInstance(this).ToastUtil(getResources().getString(R.string.comment_isempty));
		}else {
			saveData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_submit:
			sumitComment();
			break;
		}
	}
}
