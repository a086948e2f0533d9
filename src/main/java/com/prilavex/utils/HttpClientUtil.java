package com.prilavex.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求工具类：全应用共用一个AsyncHttpClient
 */
public class HttpClientUtil {
	/** 连接与读取的超时时间（毫秒） */
	private static final int TIMEOUT = 20 * 1000;

	private static HttpClientUtil mInstance;
	private AsyncHttpClient mClient;

	private HttpClientUtil() {
		mClient = new AsyncHttpClient() {
			/**
			 * Each request keeps its own attributes over the shared context: in one context, a request
			 * could read the connection of another that had just been released, and be lost.
			 */
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
					HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
					Context context) {
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
						responseHandler, context);
			}
		};
		mClient.setTimeout(TIMEOUT);
	}

	/**
	 * The context is not kept; every caller gets the same instance.
	 */
	public static synchronized HttpClientUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HttpClientUtil();
		}
		return mInstance;
	}

	/**
	 * POST请求，context用来标记请求
	 */
	public void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		mClient.post(context, url, params, handler);
	}

	/**
	 * GET请求（下载图片、语音等文件）。
	 */
	public void get(String url, AsyncHttpResponseHandler handler) {
		mClient.get(url, handler);
	}
}
