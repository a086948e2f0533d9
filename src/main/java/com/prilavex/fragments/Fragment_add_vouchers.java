/*
 * Shows a paged, pull-to-refresh list of vouchers in one of two modes chosen by the "vouchAction"
 * argument: "get" lists vouchers that can be received, and any other value lists the user's own
 * vouchers. onCreateView reads the arguments and stored preferences, builds the list with a footer
 * view and an adapter, wires the pull, refresh and last-item listeners, and starts a refresh. A
 * pull refresh calls loadData(false) for page 1, and reaching the last row calls loading(), which
 * calls loadData(true) for the next page. Each current response fills that mode's list, notifies
 * the adapter and resets the footer and the refresh header. Receiving a voucher posts its id and
 * reloads page 1 on success.
 */
package com.prilavex.fragments;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.beans.MyVoucherBean;
import com.prilavex.beans.VoucherBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;
import com.prilavex.pull2refresh.PullToRefreshBase;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.NetUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_add_vouchers extends Fragment {

    private Context mContext;
    private LayoutInflater inflater;
    private Resources res;
    private ListView lv_vouchers;
    private VoucherAdapter adapter;
    /**
     * Only one of the two lists is used, picked by vouchAction; both are created in onCreateView
     * and only cleared and filled afterwards, so the adapter keeps reading the same objects.
     */
    private ArrayList<VoucherBean> voucherList;
    private ArrayList<MyVoucherBean> myVoucherList;
    /**
     * Set once from the fragment arguments: "get" selects receivable vouchers, and any other
     * value, null included, selects the user's own.
     */
    private String vouchAction;
    private String cityId;
    private String uid;


    /**
     * Page last requested; loadData raises it by one for load-more and sets it back to 1 for a
     * refresh, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Set by loading() and cleared by the response handlers, so only one load-more request starts
     * at a time.
     */
    private boolean isloading;
    /**
     * True once the fetched pages cover the server's total count; it stops the last-item listener
     * from starting another load-more.
     */
    private boolean isloadingEnd;
    private ProgressBar loadingPb;
    private TextView loadingTv;
    private View loadingView;
    private boolean isRefresh; //刷新中标识
    private ChiPullToRefreshListView ptrlv_vouchers;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;

        voucherList = new ArrayList<>();
        myVoucherList = new ArrayList<>();

        // initData must run before the views are built, because initListView and refresh read res,
        // mContext and vouchAction.
        initData();
        ptrlv_vouchers = (ChiPullToRefreshListView) inflater.inflate(R.layout.fragment_add_voucher, container, false);
        lv_vouchers = ptrlv_vouchers.getRefreshableView();
        initListView();
        setPull2RefreshListener();
        // initListView has already called refresh() once, before setPull2RefreshListener
        // registered the listeners; in "get" mode a second refresh runs with the listeners in
        // place.
        if ("get".equals(vouchAction)) {
            refresh();
        }
        return ptrlv_vouchers;
    }

    private void initData() {
        mContext = getActivity();
        res = getResources();
        // getArguments() must return a Bundle, so the fragment has to be created with arguments; a
        // missing "vouchAction" key gives null and so the own-voucher mode.
        vouchAction = getArguments().getString("vouchAction");

        cityId = SharedPreUtils.getString("cityId");
        uid = SharedPreUtils.getString("uid");
        cityId = SharedPreUtils.getString("cityId");
        // An empty or absent stored city falls back to a fixed default id.
        if (TextUtils.isEmpty(cityId)) {
            cityId = "268";
        }
    }

    /**
     * Posts the voucher id as "cid" together with the user id. On code "0" it shows the server
     * message and reloads page 1, so the row shows its new received state; any other code only
     * shows the message.
     */
    private void recieveVoucher(final String id) {
        String url = Constants.HTTP_HOST + Constants.HTTP_RECEIVE_COUPON;
        RequestParams params = new RequestParams();
        params.put("device", "android");
        params.put("cid", id);
        params.put("uid", uid);
        HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // new String(byte[]) decodes the body with the platform default charset.
                String string = new String(responseBody);
                try {
                    JSONObject Info = new JSONObject(string);
                    if (Info != null) {
                        String msg = Info.getString("message");
                        if (Info.getString("code").equals("0")) {
                            UIHelper.getInstance(mContext).ToastUtil(msg);
                            // Reloading from page 1 resets paging, so a non-empty first page
                            // replaces every row that load-more had fetched.
                            loadData(false);
                        } else {
                            UIHelper.getInstance(mContext).ToastUtil(msg);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or lacks "message" or "code", ends here and
                    // the exception text is shown as a toast.
                    UIHelper.getInstance(mContext).ToastUtil(e.toString());
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Both modes share the paging fields: the URL depends on the mode, and device, user id, city
     * and page go in the request body. isRefresh is set here and is cleared by the response
     * handlers.
     */
    private void loadData(final boolean loadmore) {

        isRefresh = true;
        String url;
        RequestParams params = new RequestParams();

        if ("get".equals(vouchAction)) {
            url = Constants.HTTP_HOST + Constants.HTTP_GET_COUPON;
        } else {
            url = Constants.HTTP_HOST + Constants.HTTP_MY_COUPON;
        }

        if (loadmore) {
            page += 1;
        } else {
            page = 1;
        }
        params.put("device", "android");
        params.put("uid", uid);
        params.put("city", cityId);
        params.put("page", page + "");
        // requestPage fixes the page this request asked for, so the handlers can compare it with
        // page and spot a load-more answer that arrives after another loadData has changed page.
        final int requestPage = page;
        HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Example: load-more sets page to 3, then a pull refresh sets it to 1; when the
                // page-3 answer arrives, 1 != 3, so it is dropped without touching the lists or
                // the footer.
                if (loadmore && page != requestPage) {
                    isloading = false;
                    return;
                }
                isRefresh = false;
                isloading = false;
                String string = new String(responseBody);
                Gson s = new Gson();
                try {
                    JSONObject Info = new JSONObject(string);
                    if (Info != null) {
                        // A code other than "0", or a missing result, leaves the lists as they
                        // are, but the finally block still refreshes the adapter and the footer.
                        if (Info.getString("code").equals("0")) {
                            JSONObject result = Info.optJSONObject("result");
                            if (result != null) {

                                //获取总条数和每页数量
                                int number = Integer.valueOf(result.optString("number"));
                                // optString gives an empty string for a missing key, and
                                // Integer.valueOf then throws NumberFormatException, which the
                                // JSONException catch does not handle; the finally block still
                                // runs first.
                                int pageSize = Integer.valueOf(result.optString("pagesize"));
                                // The end of the data is judged by the total count against the
                                // rows of the pages fetched. For example, number 8 with pagesize 10
                                // means no more pages, and number 25 with pagesize 10 means more
                                // pages until page 3.
                                isloadingEnd = number <= page * pageSize;

                                JSONArray inforow = result.optJSONArray("inforow");
                                // An empty or missing inforow adds nothing, and on a page-1 load
                                // the earlier rows also stay.
                                if (inforow != null && inforow.length() > 0) {
                                    if ("get".equals(vouchAction)) {
                                        // The list is cleared for page 1 and filled rather
                                        // than reassigned, so the adapter keeps reading the
                                        // same list object; a next page is added to it.
                                        if (!loadmore) voucherList.clear();
                                        // Gson maps each JSON row onto the bean's fields, using
                                        // the list type captured by the anonymous TypeToken
                                        // subclass.
                                        ArrayList<VoucherBean> tempList = s.fromJson(inforow.toString(),
                                                new TypeToken<ArrayList<VoucherBean>>() {
                                                }.getType());
                                        voucherList.addAll(tempList);
                                    } else {
                                        if (!loadmore) myVoucherList.clear();
                                        ArrayList<MyVoucherBean> tempList = s.fromJson(inforow.toString(),
                                                new TypeToken<ArrayList<MyVoucherBean>>() {
                                                }.getType());
                                        myVoucherList.addAll(tempList);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    UIHelper.getInstance(mContext).ToastUtil(e.toString());
                    e.printStackTrace();
                } finally {
                    // finally runs after success, a JSON error or any other exception, so a
                    // current answer always resets the footer and the refresh header.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // loadingEnd clears the footer text, so the footer stays blank after each page
                    // until a later load-more or refresh sets it again.
                    loadingEnd();
                    onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (loadmore && page != requestPage) {
                    isloading = false;
                    return;
                }
                // A failed load-more lowers page again so the next attempt asks for the same page:
                // if page 3 fails, page drops back to 2 and the next load-more requests 3 again.
                if (loadmore) {
                    page -= 1;
                }
                isRefresh = false;
                isloading = false;
                loadingEnd();
                onRefreshComplete();
                UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.loadFail));
            }
        });
    }

    private void initListView() {
        // The inflated empty view is handed to setEmptyView, which shows it while the adapter
        // reports zero rows.
        View emptyView = inflater.inflate(R.layout.empty_view, null);
        TextView tv_empty = (TextView) emptyView.findViewById(R.id.tv_empty);
        tv_empty.setText(res.getString(R.string.community_no_data));
        ImageView ivCloud = (ImageView) emptyView.findViewById(R.id.iv_empty);
        ivCloud.setImageResource(R.drawable.flow_nodata);
        loadingView = createLoadingView();
        lv_vouchers.setEmptyView(emptyView);
        // addFooterView comes before setAdapter, which ListView requires on platform versions
        // before API 19.
        lv_vouchers.addFooterView(loadingView);
        adapter = new VoucherAdapter();
        lv_vouchers.setAdapter(adapter);
        //获取数据
        refresh();
    }

    //下拉刷新的监听事件
    private void setPull2RefreshListener() {
        ptrlv_vouchers.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State state,
                                    PullToRefreshBase.Mode direction) {
                // Each pull event stamps the header's last-updated label with the current date and
                // time in abbreviated form.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        });
        ptrlv_vouchers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While more pages remain, the footer shows the dontLoading text during the
                // refresh; the refresh itself always restarts from page 1.
                if (!isloadingEnd) {
                    dontLoading();
                }
                loadData(false);
            }
        });
        ptrlv_vouchers.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // No load-more starts while a request is pending or after the end is reached;
                // loading() adds its own guard against repeated calls.
                if (!isRefresh && !isloadingEnd) {
                    loading();
                }
            }
        });
    }

    private View createLoadingView() {
        LinearLayout ll = new LinearLayout(mContext);
        ll.setGravity(Gravity.CENTER); //内部对齐方式
        ll.setOrientation(LinearLayout.HORIZONTAL); //内部布局 横向
        loadingTv = new TextView(mContext);
        // setTextSize takes sp, so the pixel dimension from resources is converted back to sp
        // first.
        loadingTv.setTextSize(DensityUtils.px2sp(mContext, res.getDimension(R.dimen.loadingTextViewSize)));
        loadingPb = new ProgressBar(mContext);
        loadingReady();
        LinearLayout.LayoutParams pBparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adding 0.5f before the int cast rounds to the nearest pixel: a 7.6-pixel margin becomes
        // 8 instead of 7.
        pBparams.setMargins(0, 0, (int) (res.getDimension(R.dimen.loadingProgressBarMargin) + 0.5f),
                0);
        ll.addView(loadingPb, pBparams);
        ll.addView(loadingTv);
        // AbsListView.LayoutParams are needed because this view becomes a ListView footer.
        ll.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (res.getDimension(R.dimen.loadingViewHeigth) + 0.5f)));
        return ll;
    }

    /**
     * 将ListView拉到第0条（第一条）
     */
    public void list2Top() {
        lv_vouchers.smoothScrollToPosition(0);
    }

    /**
     * 延迟结束下拉刷新状态
     */
    public void onRefreshComplete() {
        // The header is closed 100 ms later, through a Runnable posted on the list view, rather
        // than at once inside the response handler.
        ptrlv_vouchers.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrlv_vouchers.onRefreshComplete();
            }
        }, 100);
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Does nothing until initData has set mContext, while a request is pending, or when there
        // is no network; otherwise it puts the list header into the refreshing state.
        if (mContext != null && !isRefresh) {
            if (NetUtil.checkNet(mContext)) {
                if (!isloadingEnd) {
                    dontLoading();
                }
                ptrlv_vouchers.setRefreshing();
            }
        }
    }

    /**
     * 改变提示信息，表示不会再加载
     */
    private void dontLoading() {
        loadingPb.setVisibility(View.GONE);
        loadingTv.setText(res.getString(R.string.dontLoading));
    }

    /**
     * The synchronized method and the isloading flag together let only one load-more start until a
     * response clears isloading.
     */
    private synchronized void loading() {
        if (!isloading) {
            isloading = true;
            loadingTv.setText(res.getString(R.string.loading));
            loadingPb.setVisibility(View.VISIBLE);
            loadData(true);
        }
    }

    private void loadingReady() {
        loadingTv.setText(res.getString(R.string.loadingReady));
        loadingPb.setVisibility(View.GONE);
    }

    /**
     * Also removes any click listener from the footer view.
     */
    private void loadingEnd() {
        loadingPb.setVisibility(View.GONE);
        loadingTv.setText("");
        loadingView.setOnClickListener(null);
    }

    /**
     * Rows come from voucherList or myVoucherList depending on the mode; vouchAction is only set
     * in initData, so recycled rows are always bound by the same branch.
     */
    class VoucherAdapter extends MyBaseAdapter {

        @Override
        public int getCount() {
            int i = 0;
            if ("get".equals(vouchAction)) {
                if (voucherList != null) {
                    i = voucherList.size();
                }
            } else {
                if (myVoucherList != null) {
                    i = myVoucherList.size();
                }
            }

            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoucherBean bean;
            String startDate;
            String endDate;
            String id;
            MyVoucherBean mBean;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Both modes inflate the same row layout, and the own-voucher branch hides the
                // remaining-count text.
                convertView = inflater.inflate(R.layout.item_voucher_get, null);
                holder.tv_release_num = (TextView) convertView.findViewById(R.id.tv_release_num);
                holder.tv_voucher_price = (TextView) convertView.findViewById(R.id.tv_voucher_price);
                holder.tv_voucher_condition = (TextView) convertView.findViewById(R.id.tv_voucher_condition);
                holder.tv_use_address = (TextView) convertView.findViewById(R.id.tv_use_address);
                holder.tv_voucher_msg = (TextView) convertView.findViewById(R.id.tv_voucher_msg);
                holder.tv_voucher_validity = (TextView) convertView.findViewById(R.id.tv_voucher_validity);
                holder.tv_voucher_receive = (TextView) convertView.findViewById(R.id.tv_voucher_receive);
                holder.rl_voucher_receive = (RelativeLayout) convertView.findViewById(R.id.rl_voucher_receive);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            if ("get".equals(vouchAction)) {
                // Start and end dates are stored as text; appending "000" multiplies them by 1000
                // before formatting, so 1500000000 becomes 1500000000000, and a null or
                // non-numeric value makes Long.parseLong throw.
                bean = voucherList.get(position);
                //发布日期
                startDate = DateTimeUtil.formatDateYY(Long.parseLong(bean.getStartdate() + "000"));
                //截至日期
                endDate = DateTimeUtil.formatDateYY(Long.parseLong(bean.getEnddate() + "000"));
                //剩余数量
                String sum = bean.getSum();
                //卡券面值
                String price = bean.getMinprice();
                //满价格使用
                String condition = bean.getMaxprice();
                //卡券说明
                String message = bean.getMessage();
                //适用城市
                String city = bean.getCity();
                //适用场所
                String sites = bean.getSites();
                // record "1" is checked before sum, so a voucher that was already received shows
                // as received even when none are left.
                String record = bean.getRecord();
                id = bean.getId();
                holder.tv_release_num.setText("剩余" + sum + "张");
                holder.tv_voucher_price.setText(price);
                holder.tv_voucher_condition.setText("订单满" + condition + "元使用");
                String useArea;
                // The single word is shown only when both city and sites are "通用"; otherwise the
                // two are joined with a slash, so "通用" and a site name give "通用/" followed by the
                // site name.
                if ("通用".equals(city) && "通用".equals(sites)) {
                    useArea = "通用";
                } else {
                    useArea = city + "/" + sites;
                }
                holder.tv_use_address.setText(useArea);
                holder.tv_voucher_msg.setText(message);
                holder.tv_voucher_validity.setText(startDate + "-" + endDate);
                //领取；设置监听会使控件可点击，需在下面设置可点击状态之前
                final String finalId = id;
                // A new listener is set on every bind, so a recycled row posts the id of the
                // voucher it shows now.
                holder.rl_voucher_receive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recieveVoucher(finalId);
                    }
                });
                //record :1领取中心已领 0领取中心未领  sum :0全部领完
                if ("1".equals(record)) {
                    holder.tv_voucher_receive.setText(res.getString(R.string.voucher_received));
                    holder.rl_voucher_receive.setBackgroundColor(res.getColor(R.color.voucher_brought_out));
                    holder.rl_voucher_receive.setClickable(false);
                } else if ("0".equals(sum)) {
                    holder.tv_voucher_receive.setText(res.getString(R.string.voucher_brought_out));
                    holder.rl_voucher_receive.setBackgroundColor(res.getColor(R.color.voucher_brought_out));
                    holder.rl_voucher_receive.setClickable(false);
                } else {
                    holder.tv_voucher_receive.setText(res.getString(R.string.voucher_receive));
                    holder.rl_voucher_receive.setBackgroundColor(res.getColor(R.color.voucher_can_receive));
                    holder.rl_voucher_receive.setClickable(true);
                }
            } else {
                mBean = myVoucherList.get(position);
                //发布日期
                startDate = DateTimeUtil.formatDateYY(Long.parseLong(mBean.getStartdate() + "000"));
                //截至日期
                endDate = DateTimeUtil.formatDateYY(Long.parseLong(mBean.getEnddate() + "000"));
                //卡券面值
                String price = mBean.getMinprice();
                //满价格使用
                String condition = mBean.getMaxprice();
                //卡券说明
                String message = mBean.getMessage();
                //适用城市
                String city = mBean.getCity();
                //适用场所
                String sites = mBean.getSites();
                //type 0-已使用 1-未使用
                String type = mBean.getType();
                holder.tv_release_num.setVisibility(View.GONE);

                holder.tv_voucher_price.setText(price);
                holder.tv_voucher_condition.setText("订单满" + condition + "元使用");
                String useArea;
                if ("通用".equals(city) && "通用".equals(sites)) {
                    useArea = "通用";
                } else {
                    useArea = city + "/" + sites;
                }
                holder.tv_use_address.setText(useArea);
                holder.tv_voucher_msg.setText(message);
                holder.tv_voucher_validity.setText(startDate + "-" + endDate);
                holder.tv_voucher_receive.setClickable(false);
                // A type of "1" shows the not-used label with the receivable colour; any other
                // value, null included, shows the used label.
                if ("1".equals(type)) {
                    holder.tv_voucher_receive.setText(res.getString(R.string.voucher_not_used));
                    holder.rl_voucher_receive.setBackgroundColor(res.getColor(R.color.voucher_can_receive));
                } else {
                    holder.tv_voucher_receive.setText(res.getString(R.string.voucher_be_used));
                    holder.rl_voucher_receive.setBackgroundColor(res.getColor(R.color.voucher_brought_out));
                }
            }

            return convertView;
        }
    }

    class ViewHolder {
        TextView tv_release_num;
        TextView tv_voucher_price;
        TextView tv_voucher_condition;
        TextView tv_use_address;
        TextView tv_voucher_msg;
        TextView tv_voucher_validity;
        TextView tv_voucher_receive;
        RelativeLayout rl_voucher_receive;
    }

}
