/*
 * Shows a paged, pull-to-refresh list of users fetched from one of two server endpoints, chosen by
 * the "msg" argument, and opens a chat screen for a tapped row. Resuming the fragment reloads page
 * one, and reaching the last row fetches the next page; both go through requestData, whose
 * callbacks fill the shared userList, update the paging flags and footer, and redraw the adapter.
 * A long press records the row position and opens an option dialog, then a confirm dialog whose
 * yes button removes that row from the local list. The flags isRefresh, isloading and isloadingEnd
 * together decide when another page may be requested.
 */
package com.prilavex.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.ChatActivity;
import com.prilavex.beans.ConsultUserBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.SharedPreUtils;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 * 0  客户  1  学员
 */
public class Fragment_message extends Fragment implements View.OnClickListener{
	
	private View rootView;
	private LayoutInflater inflater;
	private Resources res;
	private Context mContext;
	
	/**
	 * Pull-to-refresh wrapper; lv_msg below is the ListView inside it.
	 */
	private ChiPullToRefreshListView ptrlv_content;
	private ListView lv_msg;
	private MsgAdapter adapter;
	
	private Dialog optionDialog,confirmDialog;//删除会话
	private int deletePosition;//需要删除位置
	/**
	 * Filled by requestData's callbacks and read directly by MsgAdapter; stays null until the
	 * first response, which the adapter treats as zero rows.
	 */
	private ArrayList<ConsultUserBean> userList;
	
	/**
	 * Taken from the "msg" argument: 0 picks the customer endpoint and empty text, any other value
	 * the student endpoint.
	 */
	private int frag = 0;
	/**
	 * One-based page last requested; load-more increments it before sending and onFailure rolls it
	 * back.
	 */
	private int page;//分页
	/**
	 * True while a request is in flight; it blocks load-more from onLastItemVisible.
	 */
	private boolean isRefresh;
	/**
	 * Set once the server's total is covered by the pages loaded so far.
	 */
	private boolean isloadingEnd;
	/**
	 * Set by loading() to stop duplicate load-more calls; cleared in both callbacks.
	 */
	private boolean isloading;
	private TextView loadingTv;
	private ProgressBar loadingPb;
	private View loadingView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_message, null);
		this.inflater = inflater;
		mContext = getActivity();
		res = getResources();
		// getArguments() must not be null here; a missing "msg" key yields 0, the customer list.
		frag  = getArguments().getInt("msg");
		initUI();
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Every resume reloads page one, replacing whatever rows were shown.
		requestData(false);
	}
	
	private void initUI() {
		ptrlv_content = (ChiPullToRefreshListView) rootView.findViewById(R.id.lv_msg);
		lv_msg = ptrlv_content.getRefreshableView();
		
		// Relies on mContext and res, which onCreateView sets before calling initUI; it also
		// creates loadingTv and loadingPb for later callbacks.
		loadingView = createLoadingView();
		//empty
		View emptyView = inflater.inflate(R.layout.empty_view, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
		if(frag ==0){
			((TextView)emptyView.findViewById(R.id.tv_empty)).setText(getActivity().getResources().getString(R.string.no_cus_consult));
		}else{
			((TextView)emptyView.findViewById(R.id.tv_empty)).setText(getActivity().getResources().getString(R.string.no_stu_consult));
		}
		((ImageView)emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.flow_nodata);
		((ViewGroup) lv_msg.getParent()).addView(emptyView);
		// The empty view sits in the list's parent so it can stand in for the list whenever the
		// adapter reports no rows.
		lv_msg.setEmptyView(emptyView);
		
		lv_msg.addFooterView(loadingView);
		adapter = new MsgAdapter();
		lv_msg.setAdapter(adapter);
		
		setPull2RefreshListener();
	}
	
	
	private void requestData(final boolean loadmore){
		// Marks a request in flight so onLastItemVisible does not start another page meanwhile.
		isRefresh = true;
		RequestParams params = new RequestParams();
		params.put("device", "android");
    	params.put("uid", SharedPreUtils.getString("uid"));
    	// After pages 1 and 2 have loaded, a load-more sends page 3; a refresh sends page 1 again.
    	if(loadmore){
			page++;
		}else{
			page = 1;
		}
    	params.put("page", page + "");
    	String url = "";
		if(frag == 0){//我的客户
			url = Constants.HTTP_HOST + Constants.HTTP_CONSULT_LIST;
			String userType = SharedPreUtils.getString("type");
			// Users of type "c", "p" or "cp" ask for list type 1; every other type, including a
			// missing one, asks for type 2.
			if("c".equals(userType) || "p".equals(userType) || "cp".equals(userType)){
				params.put("type", "1");
			}else{
				params.put("type", "2");
			}
		}else{//我的学生
			url = Constants.HTTP_HOST + Constants.HTTP_MY_STUDENT;
		}
    	HttpClientUtil.getInstance(getActivity()).post(getActivity(), url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String json = new String(responseBody);
				try {
					JSONObject msgInfo = new JSONObject(json);
					if(msgInfo!=null){
						if(userList==null){
							userList = new ArrayList<ConsultUserBean>();
						}
						// Clearing waits for a response, so old rows stay visible while a refresh
						// is pending; the list is cleared even if the code below is not "0".
						if(!loadmore){
							userList.clear();
						}
						String code = msgInfo.getString("code");
						// Any other code adds no rows, leaving the list unchanged, or empty after
						// a refresh.
						if(code.equals("0")){
							JSONObject result = msgInfo.optJSONObject("result");
							if(result != null){
								int number = Integer.valueOf(result.optString("number"));
								int pagesize = Integer.valueOf(result.optString("pagesize"));
								// With number 25 and pagesize 10, page 2 gives 25 <= 20, false, so
								// more remain; page 3 gives 25 <= 30, true, and load-more stops.
								isloadingEnd = number <= page*pagesize;
								JSONArray json_array = result.getJSONArray("inforow");
								if(json_array!=null){
									for(int i=0;i<json_array.length();i++){
										ConsultUserBean user = new ConsultUserBean();
										JSONObject json_obj = json_array.getJSONObject(i);
										user.setUsername(json_obj.optString("username"));
										user.setNickname(json_obj.optString("nickname"));
										user.setMobile(json_obj.optString("mobile"));
										// The server's "cuid" is stored as the uid passed to the
										// chat screen.
										user.setUid(json_obj.optString("cuid"));
										user.setHeadimg(json_obj.optString("headimg"));
										user.setMessage(json_obj.optString("message"));
										userList.add(user);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					isRefresh = false;
					isloading = false;
					loadingEnd();
					onRefreshComplete();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Undo the increment so the next load-more asks for the same page again.
				if(loadmore){
					page--;
				}
				isRefresh = false;
				isloading = false;
				loadingEnd();
				onRefreshComplete();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
    		
    	});
	}
	
	
	/**
	 * Opened by a long press; its delete item leads to confirmDialog through onClick.
	 */
	private void showOptionDialog(){
		optionDialog = new Dialog(getActivity(), R.style.DialogThemeNoTitle);
		optionDialog.setContentView(R.layout.context_menu_for_image);
		TextView tvDelete = (TextView) optionDialog.findViewById(R.id.tv_delete);
		TextView teCancle = (TextView) optionDialog.findViewById(R.id.tv_cancel);
		tvDelete.setOnClickListener(this);
		teCancle.setOnClickListener(this);
		optionDialog.show();
	}
	
	/**
	 * Reuses a shared alert layout with its title hidden and the cancel button shown.
	 */
	private void showConfirmDialog(){
		confirmDialog = new Dialog(getActivity(), R.style.DialogThemeNoTitle);
		confirmDialog.setContentView(R.layout.alert_dialog);
		TextView tvTitle = (TextView) confirmDialog.findViewById(R.id.title);
		TextView tvMsg = (TextView) confirmDialog.findViewById(R.id.alert_message);
		Button btnCancel = (Button) confirmDialog.findViewById(R.id.btn_cancel);
		Button btnYes = (Button) confirmDialog.findViewById(R.id.btn_yes);
		tvTitle.setVisibility(View.GONE);
		tvMsg.setText("是否删除该会话");
		btnCancel.setVisibility(View.VISIBLE);
		btnYes.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		confirmDialog.show();
	}
	
	/**
	 * Only the local list changes; deletePosition must still be a valid index when the confirm
	 * button is pressed.
	 */
	private void deleteConversation(){
		userList.remove(deletePosition);
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads userList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class MsgAdapter extends MyBaseAdapter{

		@Override
		public int getCount() {
			return userList == null?0:userList.size();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the row's views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_msg, null);
				holder.xiv_head = (ImageView) convertView.findViewById(R.id.xiv_head);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ConsultUserBean bean = userList.get(position);
			// Nickname is preferred unless it is empty or the literal text "null", which JSON
			// nulls can become through optString.
			if(!TextUtils.isEmpty(bean.getNickname()) && !"null".equals(bean.getNickname())){
				holder.tv_name.setText(bean.getNickname());
			}else{
				holder.tv_name.setText(bean.getUsername());
			}
			
			//未读数
			if(!TextUtils.isEmpty(bean.getMessage()) && !"null".equals(bean.getMessage())
					&& !"0".equals(bean.getMessage())){
				holder.tv_unread.setVisibility(View.VISIBLE);
			}else{
				holder.tv_unread.setVisibility(View.GONE);
			}
			
			// headimg is a path appended to the host to form the image address.
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST + bean.getHeadimg(), holder.xiv_head, 0);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ChatActivity.class);
					// The chat account is the mobile number with a fixed "zzt" prefix.
					intent.putExtra("account", "zzt" + bean.getMobile());
					intent.putExtra("nickName", bean.getNickname());
					intent.putExtra("uid", bean.getUid());
					getActivity().startActivity(intent);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Each bind captures its own position; the shared deletePosition is read later
					// by deleteConversation.
					deletePosition = position;
					showOptionDialog();
					// Returning true consumes the long press so the row's click does not also
					// fire.
					return true;
				}
			});
			return convertView;
		}
	}
	class ViewHolder {
		ImageView xiv_head;
		TextView tv_name;
		TextView tv_unread;
	}

	/**
	 * Handles both dialogs by view id: tv_delete opens the confirm dialog, and btn_yes there
	 * performs the delete.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			confirmDialog.dismiss();
			deleteConversation();
			break;
		case R.id.btn_cancel:
			confirmDialog.dismiss();
			break;
		case R.id.tv_delete:
			optionDialog.dismiss();
			showConfirmDialog();
			break;
		case R.id.tv_cancel:
			optionDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	//开始加载布局
	private View createLoadingView() {
		LinearLayout ll = new LinearLayout(mContext);
		ll.setGravity(Gravity.CENTER);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		loadingTv = new TextView(mContext);
		// The dimension is in pixels and setTextSize expects sp, hence the conversion.
		loadingTv.setTextSize(DensityUtils.px2sp(mContext, res.getDimension(R.dimen.loadingTextViewSize)));
		loadingPb = new ProgressBar(mContext);
		loadingReady();
		LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pBparams.setMargins(0, 0,
				(int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f), 0);
		ll.addView(loadingPb, pBparams);
		ll.addView(loadingTv);
		ll.setLayoutParams(new AbsListView.LayoutParams(-1,
				(int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
		return ll;
	}
	
private void setPull2RefreshListener() {

		ptrlv_content.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(
                    PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                    PullToRefreshBase.Mode direction) {

                // The header label shows the current date and time each time a pull event occurs.
                String label = DateUtils.formatDateTime(
                        mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
            }
        });
		
		ptrlv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While pages remain unloaded, the footer switches to the dontLoading text for the
				// refresh.
				if (!isloadingEnd){
					dontLoading();
				}
				requestData(false);
			}
		});
		
		ptrlv_content.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {

            @Override
            public void onLastItemVisible()
            {
                // No load-more while any request is pending or all pages are loaded.
                if (isRefresh || isloadingEnd){
                    return;
                }else {
                	loading();
                }
            }
        });
	}
	
	public void onRefreshComplete(){
		// Ends the header's refreshing state 100 ms later, run on the UI thread through the view's
		// queue.
		ptrlv_content.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrlv_content.onRefreshComplete();
			}
		}, 100);
	}
	
	private void dontLoading() 
	{
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText(res.getString(R.string.dontLoading));
	}
	
	/**
	 * The isloading check lets only one load-more start until a callback clears it.
	 */
	private synchronized void loading() {
		if (!isloading) {
			isloading = true;
			loadingTv.setText(res.getString(R.string.loading));
			loadingPb.setVisibility(View.VISIBLE);
			requestData(true);
		}
	}

	/**
	 * Initial footer state, set when the footer is created.
	 */
	private void loadingReady() {
		loadingTv.setText(res.getString(R.string.loadingReady));
		loadingPb.setVisibility(View.GONE);
	}

	/**
	 * Runs after every response, blanking the footer text and dropping any click listener.
	 */
	private void loadingEnd() {
		loadingPb.setVisibility(View.GONE);
		loadingTv.setText("");
		loadingView.setOnClickListener(null);
	}

}
