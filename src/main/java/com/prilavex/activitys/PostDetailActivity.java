/*
 * Shows one community post and its replies, and lets the user collect the post, reply to it or to
 * a single reply (with face images), view its pictures and play its voice clip. onCreate binds the
 * views in initUI and then loads the post and the first page of replies in initData. Both loads
 * are asynchronous HTTP calls whose callbacks fill the views. The fields type and beReplyId
 * together pick what the next reply is sent to. floor, orderby and page shape each reply-list
 * query, and replyList is the data behind the comments adapter. A login broadcast refreshes uid,
 * so actions that need a user pick up a login made on another screen.
 */
package com.prilavex.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavex.R;
import com.prilavex.beans.PostReplyBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.FaceController;
import com.prilavex.picture.ImagePagerActivity;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.PathInfo;
import com.prilavex.utils.PostTextUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.ExpandGridView;
import com.prilavex.vo.FaceDao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is the single click listener for the views wired in initUI and in the sort popup,
 * and onClick routes each click by view id.
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private View mainContent;
	private ScrollView sv_content;
	private RelativeLayout progress_layout;
	private TextView tv_title;
	private ImageView iv_more;
	private TextView tv_post_title;
	private TextView tv_be_watch_num;
	private TextView tv_reply_num;
	private ImageView iv_collect;
	/**
	 * Mirrors the server's collected flag for this post. It is set from the post info and flipped
	 * only after a collect or cancel request succeeds, and collectPost reads it to choose which
	 * request to send.
	 */
	private boolean iscoll = false;
	private TextView post_content;
	private ImageView xiv_head;
	private TextView tv_name;
	private TextView tv_time;
	private TextView tv_load_more;
	private TextView tv_all_comments_num;
	private ListView lv_all_comments;
	private String uid;
	private AllCommentsAdapter adpater;
	/**
	 * Built anew by each moreReply call. allReply, latestReply, onlyAuthor and the cancel button
	 * dismiss it, and those are reached only from buttons inside that popup.
	 */
	private PopupWindow popupWindow;
	private String id;// 帖子id
	private String type = "post";// 评论类型，post,评论帖子；reply&replyid,评论回复
	private Resources res;
	private Button btn_set_mode_keyboard;
	private Button btn_send;
	private ImageView iv_emoticons;
	private EditText mEditTextContent;
	private LinearLayout ll_face_container;
	private ViewPager face_pager;
	private ArrayList<FaceDao> FaceList;
	/**
	 * Created in initData. A refresh replaces its contents and a load-more appends to them, and
	 * AllCommentsAdapter reads it directly for its count and rows.
	 */
	private ArrayList<PostReplyBean> replyList;
	private String beReplyId;// 被回复的人或回复的id,有可能是帖子id,也有可能是第一层回复的id
	/**
	 * Set when the download loop reaches the end of the received bytes, which lets the finally
	 * block in downloadVoice start playback.
	 */
	private boolean canPlay = false;
	private MediaPlayer mediaPlayer;
	/**
	 * Shared by iv_voice, play() and the completion listener: play starts it, and completion stops
	 * it and rewinds it to frame 0.
	 */
	private AnimationDrawable mAnimationDrawable;
	/**
	 * Built from the file name at the end of the voice URL. playVoice checks whether this file
	 * exists to choose between playing it directly and downloading it first.
	 */
	private String localVoicePath;
	private String voice;// 录音文件的路径
	private ImageView iv_voice;
	private String floor = "0";// 是否只看楼主，0，否，1，是
	private String orderby = "asc";// 排序，asc，正序，desc，逆序
	/**
	 * Starts at 1. It is incremented before a load-more request and decremented again if that
	 * request fails, so the next attempt asks for the same page.
	 */
	private int page = 1;// 第几页
	/**
	 * The last visible list row, captured before each reply request and restored after a
	 * load-more, so the list does not jump back to the top when rows are appended.
	 */
	private int selectedItemPosition = 0;
	private LinearLayout ll_multimedia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		mContext = this;
		res = getResources();
		Intent intent = getIntent();
		uid = SharedPreUtils.getString("uid");
		id = intent.getStringExtra("id");
		// The cast requires the voice_player drawable to be an animation list; this one instance
		// is reused for every playback.
		mAnimationDrawable = (AnimationDrawable) res
				.getDrawable(R.drawable.voice_player);
		// By default a reply targets the post itself; tapping a reply row changes this, and
		// touches outside the input change it back.
		beReplyId = id;
		initUI();
		// initData has to run after initUI, because getReplyData reads lv_all_comments and its
		// callbacks use the adapter created there.
		initData();
		sv_content.smoothScrollTo(0, 0);
		// Listens for the login broadcast so uid can be re-read after the user logs in elsewhere;
		// onDestroy unregisters this same receiver.
		IntentFilter filter = new IntentFilter("zzt.brocast.login");
		mContext.registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here balances the registration in onCreate, so the receiver does not
		// outlive the activity.
		unregisterReceiver(broadcastReceiver);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void initData() {
		replyList = new ArrayList<PostReplyBean>();
		getPostData();
		getReplyData(false);
	}

	// 获取帖子详情信息
	private void getPostData() {
		// The progress overlay is hidden again in both the success and the failure callback.
		progress_layout.setVisibility(View.VISIBLE);
		String url = Constants.HTTP_HOST + Constants.HTTP_COMMUNITY_POST_INFO;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("id", id);
		params.put("uid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						progress_layout.setVisibility(View.GONE);
						String string = new String(responseBody);
						JSONObject jsonresult;
						try {
							jsonresult = new JSONObject(string);
							if (jsonresult != null) {
								// A code of "0" means success; any other code shows the server's
								// message as a toast.
								if (jsonresult.getString("code").equals("0")) {// 获取数据成功
									JSONObject json = jsonresult
											.optJSONObject("result");
									String title = json.optString("modulename");
									// A literal "null" is treated like an empty value, because
									// optString can return that text for a JSON null.
									if (!TextUtils.isEmpty(title)
											&& !"null".equals(title)) {
										tv_title.setText(title);
									} else {
										tv_title.setText("");
									}
									tv_post_title.setText(json
											.optString("title"));
									tv_be_watch_num.setText(json
											.optString("shownum"));
									tv_reply_num.setText(json
											.optString("replynum"));
									// The same flag drives the collect icon here and later chooses
									// between collect and cancel.
									iscoll = json.optBoolean("iscoll");

									if (iscoll) {
										iv_collect
												.setImageResource(R.drawable.ic_collected);
									} else {
										iv_collect
												.setImageResource(R.drawable.ic_collecte);
									}
									ImageLoaderUtil.DisplayCircleImage(
											Constants.HTTP_HOST
													+ json.optString("headimg"),
											xiv_head, 0);
									tv_name.setText(json.optString("nickname"));
									String addtime = json.optString("addtime");
									// addtime is in seconds and is multiplied by 1000 to get
									// milliseconds, so 1500000000 becomes 1500000000000. The time
									// label is set only when the formatted result is not empty.
									if (!TextUtils.isEmpty(DateTimeUtil
											.formatDateDT(Long
													.parseLong(addtime) * 1000))) {
										tv_time.setText(DateTimeUtil
												.formatDateDT(Long
														.parseLong(addtime) * 1000));
									}
									// The content is rendered through PostTextUtil.strToHtml, and
									// the raw text is used when that conversion yields nothing.
									if (!TextUtils.isEmpty(PostTextUtil.strToHtml(json
											.optString("content")
											+ ""))) {
										post_content.setText(PostTextUtil
												.strToHtml(json
														.optString("content")));
									} else {
										post_content
												.setText(json
														.optString("content"));
									}
									voice = json.optString("voice");
									if (!TextUtils.isEmpty(voice)
											&& !"null".equals(voice)) {
										iv_voice.setVisibility(View.VISIBLE);
										iv_voice.setImageDrawable(mAnimationDrawable);
										// The local copy keeps only the text after the last slash,
										// so a voice path "a/b/x.amr" is cached as "x.amr" inside
										// the voice directory on storage.
										localVoicePath = PathInfo.SDPATH
												+ PathInfo.getVoicePath()
												+ voice.substring(voice
														.lastIndexOf("/") + 1);
									} else {
										iv_voice.setVisibility(View.GONE);
									}
									// images holds a JSON array string whose objects each carry an
									// "img" path relative to HTTP_HOST; only a non-empty array
									// adds views.
									String imagestr = json.optString("images");
									if (imagestr != null
											&& !TextUtils.isEmpty(imagestr)
											&& !"null".equals(imagestr)) {
										JSONArray jsonArray = new JSONArray(
												imagestr);
										if (jsonArray != null
												&& jsonArray.length() > 0) {
											String[] images = new String[jsonArray
													.length()];
											for (int j = 0; j < jsonArray
													.length(); j++) {
												JSONObject imgobject = jsonArray
														.optJSONObject(j);
												images[j] = imgobject
														.optString("img");
											}
											addMultimedia(images);
										}
									}

								} else {// 获取数据失败
									UIHelper.getInstance(mContext).ToastUtil(
											jsonresult.getString("message"));
								}
							}
						} catch (JSONException e) {
							// Parse errors are logged and also shown to the user as a toast.
							if (e != null) {
								Log.e("exception------>", e.toString());
								UIHelper.getInstance(mContext).ToastUtil(
										e.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progress_layout.setVisibility(View.GONE);
						UIHelper.getInstance(mContext).ToastUtil(
								getResources().getString(R.string.loadingError));
					}

				});

	}

	// 添加图片
	private void addMultimedia(final String[] images) {
		// Clearing first matters because a successful reply calls getPostData again, and without
		// it the images would be added a second time.
		ll_multimedia.removeAllViews();
		int margin = DensityUtils.dp2px(mContext, R.dimen.post_image_margin);
		for (int i = 0; i < images.length; i++) {
			// Each click listener captures its own final copy of the index, so tapping the third
			// image opens the viewer at index 2.
			final int position=i;
			// GIFs are fetched as raw bytes and decoded into a GifDrawable so they animate. The
			// click listener is attached only after the download succeeds, and a failed download
			// leaves an empty view.
			if(images[i].endsWith(".gif")){
				final GifImageView gifImageView = new GifImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, margin);
				gifImageView.setLayoutParams(params);
				gifImageView.setAdjustViewBounds(true);
				ll_multimedia.addView(gifImageView);
				HttpClientUtil.getInstance(mContext).get(Constants.HTTP_HOST+images[i], new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess( int arg0,Header[] arg1,byte[] arg2) {
						GifDrawable drawable = null;
						try {
							// If decoding fails, drawable stays null, so the view gets no image
							// but still receives the click listener.
							drawable = new GifDrawable(arg2);
						} catch (IOException e) {
							e.printStackTrace();
						}
						gifImageView.setImageDrawable(drawable);
						gifImageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								imageBrower(position, images);
							}
						});
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						
					}
				});
			} else {
				// Other images go through ImageLoaderUtil, and their click listener is attached at
				// once instead of after loading.
				ImageView imageView = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, margin);
				imageView.setLayoutParams(params);
				imageView.setAdjustViewBounds(true);
				ll_multimedia.addView(imageView);
				ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST + images[i],
						imageView, 0);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						imageBrower(position, images);
					}
				});
			}
		}
	}
	// 图片浏览
		protected void imageBrower(int position, String[] paths) {
			// Turns each relative path into a full URL and opens ImagePagerActivity at the tapped
			// index; for paths ["a.jpg", "b.gif"] with position 1, the viewer opens on the second
			// URL.
			ArrayList<String> urls=new ArrayList<String>();
			for (int i = 0; i < paths.length; i++) {
				urls.add(Constants.HTTP_HOST+paths[i]);
			}
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);
			mContext.startActivity(intent);
		}
	// 获取帖子的回复或回复列表信息
	private void getReplyData(final boolean loadmore) {
		// Captured before the request, because once rows are appended the last visible position
		// could change.
		selectedItemPosition = lv_all_comments.getLastVisiblePosition();
		progress_layout.setVisibility(View.VISIBLE);
		String url = Constants.HTTP_HOST
				+ Constants.HTTP_COMMUNITY_POST_REPLY_LIST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("id", id);
		params.put("orderby", orderby);
		params.put("floor", floor);
		// A load-more asks for the next page (page 2 becomes 3); any other call restarts at page
		// 1.
		if (loadmore) {
			page++;
		} else {
			page = 1;
		}
		params.put("page", page + "");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						progress_layout.setVisibility(View.GONE);
						String string = new String(responseBody);
						JSONObject jsonresult;
						try {
							jsonresult = new JSONObject(string);
							if (jsonresult != null) {
								if (jsonresult.getString("code").equals("0")) {// 获取数据成功
									// The list is cleared only when a successful response arrives,
									// so after a failed refresh the old replies stay on screen.
									if (!loadmore) {
										replyList.clear();
									}
									JSONObject json = jsonresult
											.optJSONObject("result");
									if (json != null) {
										// number is the total reply count and pagesize the rows
										// per page. With number 45 and pagesize 20, page 2 shows
										// "load more" because 45 > 40, while page 3 hides it
										// because 45 is not greater than 60.
										int n = Integer.valueOf(json
												.optString("number"));// 总回复数
										int p = Integer.valueOf(json
												.optString("pagesize"));// 每页回复数
										boolean b = n > page * p ? true : false;
										if (b) {
											tv_load_more
													.setVisibility(View.VISIBLE);
										} else {
											tv_load_more
													.setVisibility(View.GONE);
										}
										JSONArray infoarray = json
												.optJSONArray("inforow");
										if (infoarray != null
												&& infoarray.length() > 0) {
											for (int i = 0; i < infoarray
													.length(); i++) {
												PostReplyBean bean = new PostReplyBean();
												JSONObject jsonObject = infoarray
														.optJSONObject(i);
												// These locals shadow the activity's id and uid
												// fields, so the post id and user id stored on the
												// activity are left untouched while rows are built.
												String id = jsonObject
														.optString("id");
												String uid = jsonObject
														.optString("uid");
												String postid = jsonObject
														.optString("postid");
												String content = jsonObject
														.optString("content");
												String status = jsonObject
														.optString("status");
												String storey = jsonObject
														.optString("storey");
												String addtime = jsonObject
														.optString("addtime");
												String headimg = jsonObject
														.optString("headimg");
												String username = jsonObject
														.optString("username");
												String nickname = jsonObject
														.optString("nickname");
												bean.setId(id);
												bean.setUid(uid);
												bean.setPostid(postid);
												bean.setContent(content);
												bean.setStatus(status);
												bean.setStorey(storey);
												bean.setAddtime(addtime);
												bean.setHeadimg(headimg);
												bean.setUsername(username);
												bean.setNickname(nickname);
												// replyrow is the reply that this row answers. When
												// it is present, its fields fill the quoted block
												// that the adapter shows above the row's own text.
												JSONObject jobj = jsonObject
														.optJSONObject("replyrow");
												if (jobj != null) {
													String replyId = jobj
															.optString("id");
													String replyStorey = jobj
															.optString("storey");
													String replyContent = jobj
															.optString("content");
													String replyUsername = jobj
															.optString("username");
													String replyNickname = jobj
															.optString("nickname");
													bean.setReplyId(replyId);
													bean.setReplyStorey(replyStorey);
													bean.setReplyContent(replyContent);
													bean.setUsername(replyUsername);
													bean.setReplyNickname(replyNickname);
												}
												replyList.add(bean);
											}
										}
									}
								} else {// 获取数据失败
									UIHelper.getInstance(mContext).ToastUtil(
											jsonresult.getString("message"));
								}
							}
						} catch (JSONException e) {
							// Rolls the page back so the next load-more requests the page that
							// failed to parse.
							if (loadmore) {
								page--;
							}
							if (e != null) {
								Log.e("exception------>", e.toString());
								UIHelper.getInstance(mContext).ToastUtil(
										e.toString());
							}
						} finally {
							// Runs after success and after a parse error. The count is the number
							// of rows loaded so far, not the server total, so two pages of 20 show
							// 40.
							tv_all_comments_num.setText("共" + replyList.size()
									+ "条");
							// Only a load-more restores the earlier scroll position; a refresh
							// keeps the list's current position.
							if (loadmore) {
								lv_all_comments
										.setSelection(selectedItemPosition);
							}
							adpater.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						progress_layout.setVisibility(View.GONE);
						UIHelper.getInstance(mContext).ToastUtil(
								getResources().getString(R.string.loadFail));
						if (loadmore) {
							page--;
						}
					}

				});
	}

	private void initUI() {
		// mainContent is the anchor view that the sort popup is shown against.
		mainContent = findViewById(R.id.ll_post_detail_content);
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		sv_content = (ScrollView) findViewById(R.id.sv_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		tv_post_title = (TextView) findViewById(R.id.tv_post_title);
		tv_be_watch_num = (TextView) findViewById(R.id.tv_be_watch_num);
		tv_reply_num = (TextView) findViewById(R.id.tv_reply_num);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		post_content = (TextView) findViewById(R.id.post_content);
		xiv_head = (ImageView) findViewById(R.id.xiv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_load_more = (TextView) findViewById(R.id.tv_load_more);
		iv_voice = (ImageView) findViewById(R.id.iv_voice);
		// Every clickable view is routed to this activity's onClick, which switches on the view
		// id.
		iv_voice.setOnClickListener(this);
		ll_multimedia = (LinearLayout) findViewById(R.id.ll_multimedia);
		tv_all_comments_num = (TextView) findViewById(R.id.tv_all_comments_num);
		lv_all_comments = (ListView) findViewById(R.id.lv_all_comments);
		// The adapter must be set before initData runs, since the reply callbacks call
		// notifyDataSetChanged on it.
		adpater = new AllCommentsAdapter();
		lv_all_comments.setAdapter(adpater);
		lv_all_comments.setOnItemClickListener(replyItemClickListener);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// Tapping the content area hides both the keyboard and the face panel, through
		// contentClick.
		findViewById(R.id.sv_content).setOnClickListener(this);
		iv_more.setOnClickListener(this);
		findViewById(R.id.iv_collect).setOnClickListener(this);
		// 底部编辑栏
		btn_set_mode_keyboard = (Button) findViewById(R.id.btn_set_mode_keyboard);
		iv_emoticons = (ImageView) findViewById(R.id.iv_emoticons);
		mEditTextContent = (EditText) findViewById(R.id.et_content);
		btn_send = (Button) findViewById(R.id.btn_send);
		ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);
		face_pager = (ViewPager) findViewById(R.id.face_pager);

		tv_load_more.setOnClickListener(this);
		btn_set_mode_keyboard.setOnClickListener(this);
		mEditTextContent.setOnClickListener(this);
		iv_emoticons.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		// The face pages are built once, from the faces stored in the local database.
		initExpression();
	}

	/**
	 * Tapping a reply makes it the reply target: beReplyId takes the reply's id, type becomes
	 * "reply", and the hint shows the replier's nickname. The keyboard opens only when the face
	 * panel is hidden, so the two do not overlap.
	 */
	private AdapterView.OnItemClickListener replyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The position is used directly as an index into replyList; no header views are added
			// to this list.
			PostReplyBean bean = replyList.get(position);
			beReplyId = bean.getId();
			mEditTextContent.setText("");
			type = "reply";
			String nickname = bean.getNickname();
			mEditTextContent.setHint("回复：" + nickname);
			mEditTextContent.requestFocus();
			if (ll_face_container.getVisibility() == View.GONE) {
				showSoftInputView();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		// The activity's onTouchEvent receives only touches that no child view consumed. Such a
		// touch, made while something has focus, returns the reply target to the post.
		if (this.getCurrentFocus() != null) {
			hideSoftInputView();
			beReplyId = id;
			type = "post";
		}
		return super.onTouchEvent(arg0);
	}

	/*
	 * 隐藏虚拟键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		// Hiding the keyboard needs the focused view's window token, so nothing happens when no
		// view has focus.
		if (getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/*
	 * 显示虚拟键盘
	 */
	public void showSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		if (getCurrentFocus() != null)
			manager.showSoftInput(mEditTextContent, 0);
	}

	private void initExpression() {
		FaceList = FaceController.queryAll();
		ArrayList<View> views = new ArrayList<View>();
		// 21 faces per page. The page count is rounded up, so 50 faces give 50 / 21 = 2 full pages
		// plus 1 for the remaining 8, which makes 3 pages. With no faces the pager gets an empty
		// adapter.
		int size = 21;
		if (FaceList != null && FaceList.size() > 0) {
			int total;
			if (FaceList.size() % size == 0) {
				total = FaceList.size() / size;
			} else {
				total = FaceList.size() / size + 1;
			}
			for (int i = 0; i < total; i++) {
				// The second argument is the index of the last page, not a count, and
				// getGridChildView uses it to tell which page may be short.
				View gview = getGridChildView(i, total - 1);
				views.add(gview);
			}
		}
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(views);
		face_pager.setAdapter(myPagerAdapter);
	}

	// 每一页表情
	private View getGridChildView(int i, int total) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<FaceDao> facelist = new ArrayList<FaceDao>();
		int size = 21;
		// Pages before the last always take exactly 21 faces. The last page stops at the end of
		// the list, so page index 2 of 50 faces takes indices 42 to 49, which is 8 faces.
		if (i < total) {
			for (int j = 0; j < size; j++) {
				facelist.add(FaceList.get(i * size + j));
			}
		} else {
			for (int j = 0; j < size; j++) {
				if (i * size + j < FaceList.size()) {
					facelist.add(FaceList.get(i * size + j));
				} else {
					break;
				}
			}
		}
		// The adapter and the click listener share the same sublist, so a grid position maps
		// straight to the face shown there.
		gv.setAdapter(new FaceAdapter(facelist));
		gv.setOnItemClickListener(new MyItemClickListener(facelist));
		return view;

	}

	/**
	 * Maps a tapped grid cell to the face at the same position in its page's sublist and inserts
	 * that face into the input.
	 */
	public class MyItemClickListener implements AdapterView.OnItemClickListener {
		public List<FaceDao> list;

		public MyItemClickListener(List<FaceDao> list) {
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onClick_InsertFace(list.get(position));
		}
	}

	class FaceAdapter extends MyBaseAdapter {
		List<FaceDao> list;

		public FaceAdapter(List<FaceDao> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.imfaceitem, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.face_iv);
			FaceDao faceDao = list.get(position);
			ImageLoaderUtil.DisplayImage("file://" + PathInfo.SDPATH
					+ PathInfo.getWholeFacePath() + faceDao.getName(),
					imageView, 0);
			return view;
		}
	}

	/**
	 * All pages are built up front. instantiateItem adds the prebuilt view for a position and
	 * destroyItem removes it, and because the page object is the view itself, isViewFromObject is
	 * an identity check.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public ArrayList<View> mlistViews;

		public MyPagerAdapter(ArrayList<View> mlistViews) {
			this.mlistViews = mlistViews;
		}

		@Override
		public int getCount() {
			return mlistViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mlistViews.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mlistViews.get(position), 0);

			return mlistViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored; the pages are rebuilt from the database when
			// the activity is created.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	public void onClick_InsertFace(FaceDao dao) {
		// Loads the face image from its file path and sizes it to the face_width_height dimension.
		// A file that cannot be decoded returns null, so no image is drawn for that tag.
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = Drawable.createFromPath(source);
				if (drawable == null) {
					return null;
				}
				int width_height = DensityUtils.dp2px(mContext, R.dimen.face_width_height);
				drawable.setBounds(0, 0, width_height, width_height);
				return drawable;
			}
		};
		// The face becomes an image span whose source is its local path. Html.toHtml later writes
		// that span back out as an img tag, which dealHtmlFace2String relies on.
		CharSequence cs=Html.fromHtml("<img src='"+PathInfo.SDPATH + PathInfo.getWholeFacePath() + dao.getName()+"'/>", imageGetter, null);
		// The face is inserted at the cursor, not appended, so it lands where the user is typing.
		mEditTextContent.getText().insert(mEditTextContent.getSelectionStart(),
				cs);
	}

	// 点击表情之后，编辑框中获取到的内容是html标签，赋值给字符串，并对字符串进行处理
	public String dealHtmlFace2String(EditText mEditTextContent) {
		String msgStr = null;
		String tmp = Html.toHtml(mEditTextContent.getText());
		// Text that contains faces is sent as HTML so the img tags survive. Plain text goes
		// through PostTextUtil.parseEnter instead.
		if (tmp.contains("<img src=")) {
			msgStr = tmp;
			// The lowercase copy is used only to find positions; msgStr keeps the original case.
			tmp = tmp.toLowerCase();
			for (int i = 0; i < tmp.length(); i++) {
				// Stops at the first character with code 62 and keeps the text after it, up to the
				// last closing paragraph tag. For example, "<p>hi<img src='f'></p>" gives "hi<img
				// src='f'>".
				if (tmp.charAt(i) == 62) {
					msgStr = msgStr.substring(i + 1, tmp.lastIndexOf("</p>"));
					break;
				}
			}

		} else {
			msgStr = mEditTextContent.getText().toString();
			msgStr = PostTextUtil.parseEnter(msgStr);
		}
		return msgStr;
	}

	// 评论adapter
	class AllCommentsAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			return replyList == null ? 0 : replyList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view and ViewHolder are built only when convertView is
			// null, and reused rows take their holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_all_comments, null);
				holder.xiv_head = (ImageView) convertView
						.findViewById(R.id.xiv_head);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_flow = (TextView) convertView
						.findViewById(R.id.tv_flow);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.ll_second_reply=(LinearLayout) convertView.findViewById(R.id.ll_second_reply);
				holder.tv_be_replyer=(TextView) convertView.findViewById(R.id.tv_be_replyer);
				holder.tv_be_reply_content=(TextView) convertView.findViewById(R.id.tv_be_reply_content);
				holder.tv_reply_content=(TextView) convertView.findViewById(R.id.tv_reply_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PostReplyBean bean = replyList.get(position);
			// Shows the storey value followed by the floor suffix, so "3" is labelled as floor 3.
			holder.tv_flow.setText(bean.getStorey()+"楼");
			ImageLoaderUtil.DisplayCircleImage(
					Constants.HTTP_HOST + bean.getHeadimg(), holder.xiv_head,0);
			String nickname = bean.getNickname();
			holder.tv_name.setText(nickname);
			// addtime is in seconds, just as for the post, and is multiplied by 1000 before
			// formatting.
			String addTime = DateTimeUtil.formatDateDT(Long.parseLong(bean
					.getAddtime()) * 1000);
			holder.tv_time.setText(addTime);
			String content = bean.getContent();
			String replyContent=bean.getReplyContent();
			String replyNickname=bean.getReplyNickname();
			// The quoted block is shown only when the row answers another reply. It must be hidden
			// explicitly, because a recycled row may still show a quote from its previous use.
			if (TextUtils.isEmpty(replyContent)) {
				holder.ll_second_reply.setVisibility(View.GONE);
			}else{
				holder.ll_second_reply.setVisibility(View.VISIBLE);
				holder.tv_be_replyer.setText(replyNickname);
				if (!TextUtils.isEmpty("" + PostTextUtil.strToHtml(replyContent))) {
					holder.tv_be_reply_content
							.setText(PostTextUtil.strToHtml(replyContent));
				} else {
					holder.tv_be_reply_content.setText(replyContent);
				}
			}
			// The reply text goes through strToHtml, and the raw text is used when the converted
			// result is empty.
			if (!TextUtils.isEmpty(PostTextUtil.strToHtml(content).toString()
					+ "")) {
				holder.tv_reply_content
						.setText(PostTextUtil.strToHtml(content));
			} else {
				holder.tv_reply_content.setText(content);
			}
			return convertView;
		}
	}

	/**
	 * Holds the row's child views so getView looks them up only once per inflated row.
	 */
	class ViewHolder {
		ImageView xiv_head;
		TextView tv_name;
		TextView tv_flow;
		TextView tv_time;
		TextView tv_be_replyer;
		TextView tv_be_reply_content;
		TextView tv_reply_content;
		LinearLayout ll_second_reply;
	}

	private void collectPost() {
		// onClick calls this only when uid is set, so both requests always carry a user id.
		if (iscoll) {
			cancleCollect();
		} else {
			collect();
		}
	}

	// 收藏
	private void collect() {
		// On success, iscoll and the icon switch to collected. On failure, or on a non-zero code,
		// only a toast is shown and the state stays as it was.
		String url = Constants.HTTP_HOST
				+ Constants.HTTP_COMMUNITY_COLLECT_POST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("postid", id);
		params.put("uid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						JSONObject jsonresult;
						try {
							jsonresult = new JSONObject(string);
							if (jsonresult != null) {
								if (jsonresult.getString("code").equals("0")) {// 获取数据成功
									UIHelper.getInstance(mContext).ToastUtil(
											res.getString(R.string.collect_success));
									iscoll = true;
									iv_collect
											.setImageResource(R.drawable.ic_collected);
								} else {// 获取数据失败
									UIHelper.getInstance(mContext).ToastUtil(
											res.getString(R.string.collect_fail));
								}
							}
						} catch (JSONException e) {
							if (e != null) {
								Log.e("exception------>", e.toString());
								UIHelper.getInstance(mContext).ToastUtil(
										e.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UIHelper.getInstance(mContext).ToastUtil(
								getResources()
										.getString(R.string.collect_fail));
					}

				});
	}

	// 取消收藏
	private void cancleCollect() {
		// The mirror of collect: success clears iscoll and restores the uncollected icon, and
		// failure leaves both as they were.
		String url = Constants.HTTP_HOST
				+ Constants.HTTP_COMMUNITY_CANCLE_COLLECT_POST;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("postid", id);
		params.put("uid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						JSONObject jsonresult;
						try {
							jsonresult = new JSONObject(string);
							if (jsonresult != null) {
								if (jsonresult.getString("code").equals("0")) {// 获取数据成功
									UIHelper.getInstance(mContext)
											.ToastUtil(
													res.getString(R.string.cancle_collect_success));
									iscoll = false;
									iv_collect
											.setImageResource(R.drawable.ic_collecte);
								} else {// 获取数据失败
									UIHelper.getInstance(mContext).ToastUtil(
											res.getString(R.string.cancle_collect_fail));
								}
							}
						} catch (JSONException e) {
							if (e != null) {
								Log.e("exception------>", e.toString());
								UIHelper.getInstance(mContext).ToastUtil(
										e.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UIHelper.getInstance(mContext).ToastUtil(
								getResources().getString(
										R.string.cancle_collect_fail));
					}

				});
	}

	// 跟多
	private void moreReply() {
		// Builds a new popup on each call and routes its four buttons back to onClick.
		View moreLayout = getLayoutInflater().inflate(
				R.layout.post_detail_more_layout, null);
		moreLayout.findViewById(R.id.tv_all_reply).setOnClickListener(this);
		moreLayout.findViewById(R.id.tv_latest_reply).setOnClickListener(this);
		moreLayout.findViewById(R.id.tv_only_author).setOnClickListener(this);
		moreLayout.findViewById(R.id.tv_cancle).setOnClickListener(this);
		popupWindow = new PopupWindow(moreLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		ColorDrawable cd = new ColorDrawable(0x000000);
		popupWindow.setBackgroundDrawable(cd);
		// The window is dimmed while the popup is open. The dismiss listener restores full opacity
		// 300 ms later, which lets the popup's exit animation finish first.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(mainContent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 150, 0);
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The Handler is created on the UI thread inside the dismiss callback, so the
				// opacity reset also runs on the UI thread.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				}, 300);
			}
		});
	}

	/**
	 * Oldest-first order over all floors; like the two methods below, it dismisses the popup and
	 * reloads from page 1.
	 */
	private void allReply() {
		popupWindow.dismiss();
		floor = "0";
		orderby = "asc";
		getReplyData(false);
	}

	/**
	 * The same filter as allReply, but newest replies come first.
	 */
	private void latestReply() {
		popupWindow.dismiss();
		floor = "0";
		orderby = "desc";
		getReplyData(false);
	}

	/**
	 * floor "1" limits the list to the post author's replies, in ascending order.
	 */
	private void onlyAuthor() {
		popupWindow.dismiss();
		floor = "1";
		orderby = "asc";
		getReplyData(false);
	}

	// 发送内容，回复帖子或评论
	private void sendMsg() {
		// Face HTML and plain text are first normalised to a single string, then passed through
		// PostTextUtil.parseString and Html.fromHtml to get the plain string that is sent.
		String contentText = dealHtmlFace2String(mEditTextContent);
		String text = PostTextUtil.parseString(contentText);
		text = Html.fromHtml(text) + "";
		if (text != null) {
			replyPost(text);
		}
	}

	// 回复帖子或回复评论
	private void replyPost(final String content) {
		RequestParams params = new RequestParams();
		String url = Constants.HTTP_HOST
				+ Constants.HTTP_COMMUNITY_REPLY_POST;
		// type picks the endpoint and the parameter name: a reply goes to the reply endpoint as
		// replyid, and a post reply goes to the post endpoint as id. Both use beReplyId as the
		// value.
		if ("reply".equals(type)) {
			url = Constants.HTTP_HOST
					+ Constants.HTTP_COMMUNITY_REPLY_POST_REPLY;
			params.put("replyid", beReplyId);
		} else {
			params.put("id", beReplyId);
		}
		params.put("device", "android");
		params.put("uid", uid);
		params.put("content", content);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						JSONObject jsonresult;
						try {
							jsonresult = new JSONObject(string);
							if (jsonresult != null) {
								if (jsonresult.getString("code").equals("0")) {// 获取数据成功
									// On success the input is cleared and the face panel hidden,
									// then both the post (for its reply count) and the first page
									// of replies are reloaded.
									hideSoftInputView();
									mEditTextContent.setText("");
									ll_face_container.setVisibility(View.GONE);
									UIHelper.getInstance(mContext)
											.ToastUtil(
													res.getString(R.string.reply_success));
									getPostData();
									getReplyData(false);
								} else {// 获取数据失败
									UIHelper.getInstance(mContext)
											.ToastUtil(
													res.getString(R.string.reply_fail));
								}
							}
						} catch (JSONException e) {
							if (e != null) {
								Log.e("exception------>", e.toString());
								UIHelper.getInstance(mContext).ToastUtil(
										e.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UIHelper.getInstance(mContext).ToastUtil(
								getResources().getString(R.string.reply_fail));
					}

				});
	}

	// 显示键盘
	private void pressKeyboard() {
		// The keyboard and the face panel are never both shown: this shows the emoticon button and
		// hides the panel and the keyboard-mode button.
		iv_emoticons.setVisibility(View.VISIBLE);
		btn_set_mode_keyboard.setVisibility(View.GONE);
		ll_face_container.setVisibility(View.GONE);
		showSoftInputView();
	}

	// 显示表情
	private void pressEmoticons() {
		// The reverse of pressKeyboard: it shows the face panel and the keyboard-mode button, and
		// hides the keyboard.
		iv_emoticons.setVisibility(View.GONE);
		btn_set_mode_keyboard.setVisibility(View.VISIBLE);
		ll_face_container.setVisibility(View.VISIBLE);
		hideSoftInputView();
	}

	private void playVoice() {
		// A clip already on storage plays straight away; otherwise it is downloaded first and
		// played when the write finishes.
		File file = new File(localVoicePath);
		if (file.exists()) {
			play();
		} else {
			downloadVoice();
		}
	}

	private void play() {
		mAnimationDrawable.start();
		// Any earlier player is released before a new one is created, so repeated taps restart the
		// clip instead of stacking players.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(localVoicePath);
			mediaPlayer.prepare(); // might take long! (for buffering, etc)
			mediaPlayer.start();
			// On completion the animation rewinds to its first frame and the player is reset. The
			// player object is kept until the next play or onDestroy.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mAnimationDrawable.stop();
					mAnimationDrawable.selectDrawable(0);
					mp.reset();
				}
			});
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	private void downloadVoice() {
		String url = Constants.HTTP_HOST + voice;
		// The handler accepts only responses whose content type appears in this list; other
		// responses go to onFailure, which only logs.
		String[] allowedContentTypes = new String[] { "application/octet-stream" };
		HttpClientUtil.getInstance(mContext).get(url,
				new BinaryHttpResponseHandler(allowedContentTypes) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						InputStream is = new ByteArrayInputStream(binaryData);
						File file = new File(localVoicePath);
						int numread = 0;
						FileOutputStream fos = null;
						try {
							// Any existing file is replaced, then the bytes are copied in
							// 1024-byte chunks until read returns no more data.
							if (file.exists()) {
								file.delete();
							}
							file.createNewFile();
							fos = new FileOutputStream(file);
							byte buf[] = new byte[1024];
							while (true) {
								numread = is.read(buf);
								if (numread <= 0) {
									canPlay = true;

									break;
								}
								fos.write(buf, 0, numread);
							}
							fos.close();
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Playback starts only after the finally block has closed the output
							// stream, so the player opens a completely written file.
							if (canPlay) {
								play();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						Log.e("loadfail------->", "fail");

					}
				});
	}

	private void toLogin() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Called for taps on the content area; hides both input surfaces.
	 */
	private void contentClick() {
		hideSoftInputView();
		ll_face_container.setVisibility(View.GONE);
	}

	/**
	 * Tapping the text field closes the face panel before showing the keyboard.
	 */
	private void editClick() {
		ll_face_container.setVisibility(View.GONE);
		showSoftInputView();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Re-reads uid from shared preferences, so collect and send work after a login without
			// restarting this screen.
			uid = SharedPreUtils.getString("uid");
		}
	};

	/*
	 * 点击空白位置 隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// On each ACTION_DOWN, the keyboard is hidden when the touch lands outside the focused
			// EditText. The event is still passed on, so the tapped view handles it normally.
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				hideSoftInputView();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/*
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			// Uses the field's position in the window together with its size to build its bounds.
			// For a field at left 0, top 1700, size 900 by 100, a touch at y 1650 is outside it
			// and returns true. The edges themselves count as outside.
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Stops and releases any player before finishing, so audio does not keep playing after
			// leaving.
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.reset();
				mediaPlayer.release();
			}
			finish();
			break;
		case R.id.iv_collect:
			// Collecting without a login only shows a toast, while sending without one opens
			// LoginActivity.
			if (TextUtils.isEmpty(uid)) {
				Toast.makeText(this, "未登录，请登录", Toast.LENGTH_SHORT).show();
			} else {
				collectPost();
			}
			break;
		case R.id.iv_emoticons:
			pressEmoticons();
			break;
		case R.id.btn_set_mode_keyboard:
			pressKeyboard();
			break;
		case R.id.btn_send:
			if (TextUtils.isEmpty(uid)) {
				toLogin();
			} else {
				sendMsg();
			}
			break;
		case R.id.tv_cancle:
			// This and the three sort cases are reachable only from the popup, which guarantees
			// popupWindow has been created.
			popupWindow.dismiss();
			break;
		case R.id.iv_more:
			moreReply();
			break;
		case R.id.sv_content:
			contentClick();
			break;
		case R.id.et_content:
			editClick();
			break;
		case R.id.iv_voice:
			playVoice();
			break;
		case R.id.tv_all_reply:
			allReply();
			break;
		case R.id.tv_latest_reply:
			latestReply();
			break;
		case R.id.tv_only_author:
			onlyAuthor();
			break;
		case R.id.tv_load_more:
			// Requests the next page and appends it; page is rolled back if the request fails.
			getReplyData(true);
			break;
		default:
			break;
		}

	}
}
