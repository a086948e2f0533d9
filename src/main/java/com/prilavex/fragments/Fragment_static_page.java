/*
 * Shows a server-hosted static page chosen by id. On view creation it posts the id and device
 * type, shows a progress bar during the request, then fills the title and renders the HTML content
 * from the reply. The id reaches it through either constructor, and the arguments Bundle carries
 * it across recreation.
 */
package com.prilavex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

/**
 * 静态页面
 */
@SuppressLint("ValidFragment")
public class Fragment_static_page extends Fragment{
	
	private View rootView;
	private Context mContext;
	private Resources res;

	/**
	 * Stays empty when the fragment is created without arguments, and is then sent as is.
	 */
	private String id="";
	private ProgressBar progressBar;
	

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.fragment_static_page, null);
		// A fragment recreated through the empty constructor gets its id back from the arguments.
		if(getArguments()!=null){
			id=getArguments().getString("id");
		}
		mContext=getActivity();
		res=getResources();
		initUI();
		initData();		
		return rootView;
	}



	private void initData() {
		progressBar.setVisibility(View.VISIBLE);
		// initUI must have run before this, since the progress bar and both callbacks use the
		// views it finds.
		String url=Constants.HTTP_HOST+Constants.HTTP_STATIC_PAGE;
		RequestParams params=new RequestParams();
		params.put("device", "android");
		params.put("id", id);		
				
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressBar.setVisibility(View.GONE);
				String Strresult=new String(responseBody);
				JSONObject Info;
				try {
					Info = new JSONObject(Strresult);
					if(Info!=null){
						// Only code "0" fills the views. Any other code leaves them empty, with
						// the progress bar already hidden.
						if(Info.getString("code").equals("0")){
							JSONObject result=Info.optJSONObject("result");
							JSONObject onerow=result.optJSONObject("onerow");
							tv_title.setText(onerow.optString("title"));
							// info holds escaped HTML. The inner call turns "&lt;b&gt;x&lt;/b&gt;"
							// into "<b>x</b>", and the outer call renders that as bold x.
							tv_content.setText(Html.fromHtml(Html.fromHtml(onerow.optString("info")).toString()));
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing code field shows the exception text as a toast.
					UIHelper.getInstance(mContext).ToastUtil(e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				progressBar.setVisibility(View.GONE);
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.loadFail));				
			}
		});	
	}



	private TextView tv_title,tv_content;
	private void initUI() {
		tv_title=(TextView) rootView.findViewById(R.id.tv_title);
		tv_content=(TextView) rootView.findViewById(R.id.tv_content);
		progressBar=(ProgressBar) rootView.findViewById(R.id.progressBar);
	}



	/**
	 * Stores the id in the arguments as well as the field, so recreation through the empty
	 * constructor still finds it.
	 */
	public Fragment_static_page(String id) {
		this.id=id;
		Bundle bundle=new Bundle();
		bundle.putString("id", id);
		setArguments(bundle);
	}
	
	public Fragment_static_page() {
		
	}
	
}
