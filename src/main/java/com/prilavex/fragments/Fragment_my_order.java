/*
 * Shows a paged, pull-to-refresh list of the current user's orders, filtered by an "action"
 * argument, and opens an order's detail or a chat from it. onCreateView reads the uid, builds the
 * list with an empty view and a footer status view, then requests page 1. getData posts device,
 * action, uid and page to the order endpoint. On success it parses the result into MyOrderBean
 * items, replacing or appending to orderList, and works out whether the last page has been
 * reached. On failure it rolls back the page counter. The flags isRefresh, isloading and
 * isloadingEnd are shared by the network callbacks and the pull, scroll and click listeners, and
 * they stop a load-more from starting while a request runs or after the last page.
 */
package com.prilavex.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.activitys.ChatActivity;
import com.prilavex.activitys.CoachOrderDetailActivity;
import com.prilavex.activitys.VenueOrderDetailActivity;
import com.prilavex.beans.MyOrderBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的预约
 * 
 */
public class Fragment_my_order extends Fragment {
    /**
     * Sent as "action" with every request; read from the fragment arguments, so the fragment must
     * be given a Bundle, or getArguments() returns null and onCreate throws.
     */
    private String action;
    /**
     * Last requested page, counting from 1; reset to 1 on refresh, incremented on load-more, and
     * decremented again if that load-more fails.
     */
    private int page;
    /**
     * Becomes true once the server's total count fits within the pages loaded so far; further
     * load-more is then skipped.
     */
    private boolean isloadingEnd;
    /**
     * Set by loading() and cleared by either callback, so only one load-more request runs at a
     * time.
     */
    private boolean isloading;
    private View rootView;
    /**
     * True from the start of any request until its callback finishes; last-item and footer-click
     * load-more are ignored while it is set.
     */
    private boolean isRefresh;
    private Context mContext;
    private OrderAdapter adapter;
    private Resources res;
    private ChiPullToRefreshListView ptrlv_content;
    private ListView lv_list;
    private View loadingView;
    private TextView loadingTv;
    private ProgressBar loadingPb;
    /**
     * Backing data of OrderAdapter; cleared when a non-loadmore response parses, appended to on
     * load-more.
     */
    private ArrayList<MyOrderBean> orderList;
    private String uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getArguments().getString("action");
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listview_layout_loadmore, null);

        // Must run before initUI, which uses res and mContext, and before getData, which sends
        // uid.
        initData();

        initUI();

        getData(false);

        return rootView;
    }

    /*
     * 初始化各种数据
     * */
    private void initData() {
        res = getResources();
        mContext = getActivity();
        orderList = new ArrayList<>();

        // Read once here and sent with every request.
        uid = SharedPreUtils.getString("uid");
    }

    private void initUI() {

        ptrlv_content = (ChiPullToRefreshListView) rootView
                .findViewById(R.id.lv_list);
        // 获取数据列表
        lv_list = ptrlv_content.getRefreshableView();

        // 添加加载视图
        loadingView = createLoadingView();

        // 创建空数据显示视图
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);

        ((TextView) emptyView.findViewById(R.id.tv_empty)).setText(res.getString(R.string.no_data));
        ((ImageView)emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.flow_nodata);

        lv_list.setEmptyView(emptyView);

        // The footer row follows the order rows, so the click handler treats any position past the
        // data as the footer.
        lv_list.addFooterView(loadingView);

        adapter = new OrderAdapter();
        // 获取数据列表
        lv_list.setAdapter(adapter);
        // 设置可上拉可下拉
        setPull2RefreshListener();
        // 设置数据列表点击监听事件
        setlistItemClickListener();
    }

    /**
     * 初始化数据
     * @param loadmore 是否加载更多
     * */
    private void getData(final boolean loadmore) {
        // Marked before sending, so listeners cannot start a second page load until a callback
        // clears it.
        isRefresh = true;
        String url = Constants.HTTP_HOST + Constants.HTTP_SIDE_ORDER;
        RequestParams params = new RequestParams();
        params.put("device", "android");
        params.put("action", action);
        params.put("uid", uid);
        // Example: after page 2, a load-more asks for page 3; a pull-refresh asks for page 1
        // again.
        if(loadmore){
            page++;
        }else {
            page = 1;
        }
        params.put("page", page + "");
        HttpClientUtil.getInstance(mContext).post(mContext, url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        String string = new String(responseBody);
                        Gson gson = new Gson();
                        try {
                            JSONObject Info = new JSONObject(string);
                            if (Info != null) {
                                // Runs as soon as the body parses as a JSON object, before the
                                // code check, so a refresh answered with a non-zero code leaves
                                // the list empty.
                                if (!loadmore) {
                                    orderList.clear();
                                }
                                // getString throws JSONException when "code" is absent, which
                                // lands in the catch below.
                                if (Info.getString("code").equals("0")) {
                                    JSONObject result = Info.optJSONObject("result");
                                    if (result != null) {
                                        int number = Integer.valueOf(result.optString("number"));
                                        int pageSize = Integer.valueOf(result.optString("pagesize"));
                                        // Example: number 25 with pagesize 10 gives page 2 → 25 <=
                                        // 20 false, more to load; page 3 → 25 <= 30 true, last
                                        // page.
                                        isloadingEnd = number <= page*pageSize;

                                        JSONArray inforow = result.optJSONArray("inforow");
                                        if (inforow != null) {
                                            String jsonArray = inforow.toString();
                                            // TypeToken keeps the generic element type so Gson
                                            // builds MyOrderBean objects rather than maps.
                                            ArrayList<MyOrderBean> tempList = gson.fromJson(jsonArray, new TypeToken<ArrayList<MyOrderBean>>() {}.getType());
                                            orderList.addAll(tempList);
                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            UIHelper.getInstance(mContext).ToastUtil(e.toString());
                            e.printStackTrace();
                        } finally {
                            // The finally block runs after success and after a JSONException, so
                            // both flags are always reset and the list is redrawn.
                            isRefresh = false;
                            isloading = false;
                            // Clears the footer text and spinner whether or not the last page was
                            // reached.
                            loadingEnd();
                            onRefreshComplete();
                            if(adapter!=null)
                                adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        if (loadmore) {
                            // Undo the increment so the next load-more asks for the same page
                            // again.
                            page--;
                        }
                        isRefresh = false;
                        isloading = false;
                        loadingEnd();
                        onRefreshComplete();
                        // orderList is left as it was, so the previous rows stay visible.
                        UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.loadFail));
                    }
                });
    }

    /**
     * 监听数据列表点击事件
     * */
    private void setlistItemClickListener() {
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Rows are offset by one against orderList (index = position - 1). Example: with 5
                // orders, positions 1–5 map to indices 0–4, and position 6 is the footer, which
                // starts a load-more.
                if (position > orderList.size()) {
                    if (!isloadingEnd&&!isRefresh) {
                        loading();
                    }
                } else {
                    // Stops any running pull animation before leaving the screen.
                    ptrlv_content.onRefreshComplete();
                    Intent intent = new Intent();
                    MyOrderBean orderBean = orderList.get(position - 1);
                    String type = orderBean.getType();
                    String orderid = orderBean.getOrderid();
                    // Type "c" opens the coach detail; any other type, including null, opens the
                    // venue detail.
                    if ("c".equals(type)) {
                        intent.setClass(mContext,
                                CoachOrderDetailActivity.class);
                    } else {
                        intent.setClass(mContext,
                                VenueOrderDetailActivity.class);
                    }
                    // Both detail screens receive the id under the same "orderId" key.
                    intent.putExtra("orderId", orderid);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 添加加载视图
     * */
    private View createLoadingView() {
        LinearLayout ll = new LinearLayout(mContext);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        loadingTv = new TextView(mContext);
        // getDimension gives pixels, while setTextSize(float) expects sp, so the value is
        // converted first.
        loadingTv.setTextSize(DensityUtils.px2sp(mContext, res.getDimension(R.dimen.loadingTextViewSize)));

        loadingPb = new ProgressBar(mContext);

        // The footer starts in the "pull up" state with the spinner hidden.
        loadingReady();

        LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adding 0.5 before the int cast rounds the pixel margin to the nearest whole pixel.
        pBparams.setMargins(0, 0, (int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f), 0);// l,
        // t,
        // r,b
        ll.addView(loadingPb, pBparams);
        ll.addView(loadingTv);

        // AbsListView.LayoutParams are used because the footer is a direct child of the ListView.
        ll.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5F)));
        return ll;
    }

    /*
     * 设置可下拉可上拉加载
     */
    private void setPull2RefreshListener() {
        // 添加滑动监听
        ptrlv_content
                .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
                    public void onPullEvent(
                            PullToRefreshBase<ListView> refreshView,
                            PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                        // Formatted from the current time on each pull event, so the label shows
                        // when the user pulled, not when data last arrived.
                        String label = DateUtils.formatDateTime(mContext, System
                                        .currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                    }
                });

        // 添加刷新监听
        ptrlv_content
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // While pages remain, the footer shows the "don't loading" text during the
                        // refresh.
                        if (!isloadingEnd) {
                            dontLoading();
                        }
                        // A refresh always reloads from page 1 and replaces the list on success.
                        getData(false);
                    }
                });
        // 添加滑到底部监听
        ptrlv_content.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    public void onLastItemVisible() {
                        // Scrolling to the bottom loads more only when no request is in flight and
                        // the last page has not been reached.
                        if (!isRefresh) {
                            if (!isloadingEnd) {
                                loading();
                            }
                        }
                    }
                });
    }

    /**
     * 延时结束刷新状态
     */
    public void onRefreshComplete() {
        // Ends the pull animation 100 ms after the request finishes rather than immediately.
        ptrlv_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrlv_content.onRefreshComplete();
            }
        }, 100);
    }

    // 不加载
    private void dontLoading() {
        loadingPb.setVisibility(View.GONE);
        loadingTv.setText(res.getString(R.string.dontLoading));
    }

    // 正在加载~~~~~~~
    private synchronized void loading() {
        // The isloading check stops a second load-more from a repeated bottom-scroll or footer tap
        // while one is pending.
        if (!isloading) {
            isloading = true;

            loadingTv.setText(res.getString(R.string.loading));
            loadingPb.setVisibility(View.VISIBLE);

            // Passing true makes getData increment the page and append the results.
            getData(true);
        }
    }

    // 仅显示上拉加载
    private void loadingReady() {
        loadingTv.setText(res.getString(R.string.loadingReady));
        loadingPb.setVisibility(View.GONE);
    }

    // 到达最后一页
    private void loadingEnd() {
        loadingPb.setVisibility(View.GONE);
        loadingTv.setText("");
        // The footer keeps no click listener of its own; footer taps reach the list's item click
        // handler.
        loadingView.setOnClickListener(null);
    }

    class OrderAdapter extends MyBaseAdapter {

        @Override
        public int getCount() {
            // Counts only orders; the footer row is added outside this adapter.
            return orderList == null ? 0 : orderList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_new_order, null);
                holder.tv_date = (TextView) convertView
                        .findViewById(R.id.tv_date);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tv_status = (TextView) convertView
                        .findViewById(R.id.tv_status);
                holder.tv_private_chat = (TextView) convertView.findViewById(R.id.tv_private_chat);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MyOrderBean bean = orderList.get(position);
            // addtime is in seconds; appending "000" turns it into milliseconds for formatting,
            // e.g. 1234 becomes 1234000.
            String dateTime = String.valueOf(bean.getAddtime());
            holder.tv_date.setText(DateTimeUtil.formatDateD(Long
                    .parseLong(dateTime + "000")));
            holder.tv_name.setText(bean.getNickname());
            String status = bean.getStatus();
            // Status "1" shows not paid, "2" shows paid, and any other value, including null,
            // shows cancelled.
            if ("1".equals(status)) {
                holder.tv_status.setText(res.getString(R.string.not_paying));
            } else if ("2".equals(status)) {
                holder.tv_status.setText(res.getString(R.string.payment_has_been));
            } else {
                holder.tv_status.setText(res.getString(R.string.has_been_cancelled));
            }
            // 跳转到私信页面
            holder.tv_private_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext,ChatActivity.class);
                    // The chat account is a fixed prefix followed by the order's mobile number.
                    intent.putExtra("account", "zzt"+bean.getMobile());
                    intent.putExtra("nickName", bean.getNickname());
                    intent.putExtra("uid", bean.getUid());
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    class ViewHolder {
        TextView tv_date;// 预约时间
        TextView tv_name;// 预约人昵称
        TextView tv_status;// 预约状态
        TextView tv_private_chat;// 私信
    }
}
