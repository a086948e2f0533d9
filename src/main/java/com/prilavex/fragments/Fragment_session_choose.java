/*
 * Builds a booking grid for one weekday of a venue project: courts run across the top, hourly
 * slots run down the side, and each cell is a bookable slot or a blocked one. onCreateView wires
 * the views and then starts a POST for the venue's projects. The success callback then builds the
 * court headers, time labels, flat session list and grid cells, in that order, because each step
 * reads fields that the step before it set. Taps on cells add or remove slots in myReserveList and
 * refresh the running total. Submitting hands the picks to VenueOrderInfoActivity, and changeData
 * rebuilds the grid for another weekday.
 */
package com.prilavex.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.activitys.SessionChooseActivity;
import com.prilavex.activitys.VenueOrderInfoActivity;
import com.prilavex.beans.SessionBean;
import com.prilavex.beans.VenueBean;
import com.prilavex.beans.VenueProjectBean;
import com.prilavex.constants.Constants;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.MyHorizontalScrollView;
import com.prilavex.views.MyScrollView;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场次选择Fragment
 */

public class Fragment_session_choose extends Fragment implements View.OnClickListener {

    private View rootView;
    private Context mContext;
    private MyHorizontalScrollView hsv_session;
    private MyHorizontalScrollView hsv_grid;
    private LinearLayout ll_grid;
    private LinearLayout ll_session;
    private LinearLayout ll_time;
    private MyScrollView sv_grid;
    private MyScrollView sv_time;
    private LinearLayout ll_three_type;
    private LinearLayout ll_my_reserve;
    private TextView tv_submit;

    /**
     * Raw price JSON from the selected project, kept so the grid can be rebuilt for another
     * weekday without a new request.
     */
    private String price;
    private String projectId = "1";
    /**
     * sessions and times hold defaults only until the project response sets them. Every flat index
     * into sessionList depends on sessions.
     */
    int sessions = 10;  // 场次个数
    int times = 16;     // 时间间隔个数
    private LayoutInflater inflater;
    /**
     * Picks the day row in the price JSON and is also the day offset passed to
     * DateTimeUtil.afterNDays in setDate.
     */
    private int weekDay;
    private ArrayList<VenueProjectBean> venueProjectList;
    private ArrayList<SessionBean> sessionList;
    /**
     * Slots picked by the user. They are the same SessionBean objects held in sessionList, so
     * flags set on one show in the other.
     */
    private ArrayList<SessionBean> myReserveList;
    private ArrayList<String> timeList;
    private UIHelper instance;
    private Resources res;
    private SessionChooseActivity activity;
    private String myUid;
    /**
     * myUid is read from SharedPreUtils and uid comes from the host activity. uid is sent with the
     * project request, and submitOrder refuses an order when the two are equal.
     */
    private String uid;
    /**
     * Index into the project list returned by the server; it must be below that list's size or the
     * get call throws.
     */
    private int projectPos;

    /**
     * Checked by the cell tap before a pick is added, so myReserveList never grows past this
     * count.
     */
    private int maxReserve = 4; // 用户最多可以预订4个时间段
    private double totalPrice = 0; // 预订总金额，每个时间段金额是个变量
    private String date;
    /**
     * Opening and closing hours as whole numbers; a cell's row index plus open1 gives its start
     * hour.
     */
    private int open1;
    private int open2;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initUI must run before initData, because the network callbacks that initData starts
        // write into the views that initUI looks up.
        rootView = inflater.inflate(R.layout.fragment_session_choose,null);
        mContext = getActivity();
        activity = (SessionChooseActivity) getActivity();
        res = getResources();
        this.inflater = inflater;
        instance = UIHelper.getInstance(mContext);
        // The fragment needs arguments holding "weekNum"; without them getArguments returns null
        // and the next line throws.
        Bundle bundle = getArguments();
        weekDay = bundle.getInt("weekNum");
        initUI();
        initData();
        return rootView;
    }

    private void initData() {
        venueProjectList = new ArrayList<VenueProjectBean>();
        sessionList = new ArrayList<SessionBean>();
        myReserveList = new ArrayList<SessionBean>();
        timeList = new ArrayList<String>();
        // The two uids come from different sources and are compared only when an order is
        // submitted.
        myUid = SharedPreUtils.getString("uid");
        uid = activity.getUid();
        projectPos = activity.getProjectPos();
        // date is fixed here from weekDay and recomputed by changeData.
        setDate();
        getProjectData();
    }

    /**
     * 从服务器获取项目信息
     */
    private void getProjectData() {
        String url = Constants.HTTP_HOST + Constants.HTTP_GET_VENUE_PROJECT;
        RequestParams params = new RequestParams();
        params.put("device", "android");
        params.put("uid", uid);
        // The request is asynchronous, so the grid stays empty until onSuccess runs. It also stays
        // empty if the code is not "0", the result array is empty, or the request fails.
        HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String string = new String(responseBody);
                Gson s = new Gson();
                try {
                    JSONObject Info = new JSONObject(string);
                    if (Info != null) {
                        if (Info.getString("code").equals("0")) {
                            JSONArray resultArr = Info.optJSONArray("result");
                            if (resultArr != null && resultArr.length() > 0) {
                                venueProjectList = s.fromJson(resultArr.toString(), new TypeToken<ArrayList<VenueProjectBean>>(){}.getType());
                                // Gson fills the list in server order, and projectPos picks the
                                // project to show.
                                VenueProjectBean bean = venueProjectList.get(projectPos);
                                // The field value is a numeric string giving the number of courts,
                                // and it sets the grid width.
                                sessions = Integer.valueOf(bean.getField());
                                projectId = bean.getPid();
                                initSessions();  // 渲染场次信息参数

                                open1 = Integer.valueOf(bean.getOpen_time1());
                                open2 = Integer.valueOf(bean.getOpen_time2());
                                // Example: open1 = 8 and open2 = 22 give 14 hourly rows, while
                                // setTimeList makes 15 boundary labels from 8:00- to 22:00-.
                                times = open2 - open1;
                                setTimeList(open1,open2); // 设置时间段

                                price = bean.getPrice(); // 拿到场次和价格信息
                                // setSessions must run after sessions is set, because it reads
                                // only that many entries from each row of the price JSON.
                                setSessions();
                                // initVenue comes last: it needs times, sessions and a filled
                                // sessionList.
                                initVenue(); // 渲染场馆信息

                            }
                        }
                    }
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
     * Posts the same uid to the my-info endpoint and turns the submit button on or off from the
     * returned status.
     */
    private void getServiceData() {
        String url = Constants.HTTP_HOST + Constants.HTTP_GET_MY_INFO;
        RequestParams params = new RequestParams();
        params.put("device", "android");
        params.put("uid", uid);
        HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String string = new String(responseBody);
                Gson s = new Gson();
                try {
                    JSONObject Info = new JSONObject(string);
                    if (Info!=null){
                        if (Info.getString("code").equals("0")){
                            JSONObject result = Info.optJSONObject("result");
                            VenueBean bean = s.fromJson(result.toString(), VenueBean.class);
                            String status = bean.getStatus();
                            // Status "1" gives the orange, clickable button; any other value,
                            // including a missing one, greys it and blocks clicks.
                            if ("1".equals(status)){
                                tv_submit.setBackgroundResource(R.drawable.shape_orange);
                                tv_submit.setClickable(true);
                            }else {
                                tv_submit.setBackgroundResource(R.drawable.shape_gray_dark);
                                tv_submit.setClickable(false);
                            }
                        }
                    }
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
     * 设置时间段列表
     * @param open1
     * @param open2
     */
    private void setTimeList(int open1, int open2) {
        // Clearing first stops labels from an earlier call from piling up in the list.
        timeList.clear();
        // The loop includes open2, so there is one more label than there are rows; the tap handler
        // relies on row + 1 being a valid label.
        for (int i = open1; i <= open2; i++) {
            // Hour 24 is shown as 0:00 so a venue that closes at midnight gets a readable last
            // label.
            if (i == 24){
                timeList.add("0:00-");
            }else {
                timeList.add(i + ":00-");
            }
        }
        initTime();
    }

    /**
     * 根据当前价格信息，生成场馆信息
     */
    private void setSessions() {
        sessionList.clear();
        try {
            // price must be a JSON array indexed by weekday, where each entry is an array of time
            // rows and each row is an array of court objects with "type" and "money".
            JSONArray jsonArray = new JSONArray(price);
            if (jsonArray!=null&&jsonArray.length()>0){
                JSONArray dayArray = jsonArray.optJSONArray(weekDay);
                if (dayArray!=null&&dayArray.length()>0){
                    // Rows are appended one after another, so the list is row-major. Example: with
                    // 10 courts, row 2 and court 3 land at index 2 * 10 + 3 = 23.
                    for (int j = 0; j < dayArray.length(); j++) {
                        JSONArray sessionArray = dayArray.optJSONArray(j);
                        if (sessionArray!=null&&sessionArray.length()>0){
                            // Only the first sessions objects of each row are read, and null
                            // objects are skipped. The later index maths holds only when every row
                            // supplies a full set.
                            for (int k = 0; k < sessions; k++) {
                                JSONObject timeObj = sessionArray.optJSONObject(k);
                                if (timeObj!=null){
                                    SessionBean bean = new SessionBean();
                                    String type = timeObj.optString("type");
                                    String money = timeObj.optString("money");
                                    bean.setPrice(money);
                                    // Only the exact string "true" marks a slot bookable; any
                                    // other text blocks it.
                                    if ("true".equals(type)){
                                        bean.setCanReserve(true);
                                    }else {
                                        bean.setCanReserve(false);
                                    }
                                    sessionList.add(bean);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化UI界面
     */
    private void initUI() {
        hsv_session = (MyHorizontalScrollView) rootView.findViewById(R.id.hsv_session);
        hsv_grid = (MyHorizontalScrollView) rootView.findViewById(R.id.hsv_grid);
        ll_grid = (LinearLayout) rootView.findViewById(R.id.ll_grid);
        ll_session = (LinearLayout) rootView.findViewById(R.id.ll_session);
        ll_time = (LinearLayout) rootView.findViewById(R.id.ll_time);
        sv_grid = (MyScrollView) rootView.findViewById(R.id.sv_grid);
        sv_time = (MyScrollView) rootView.findViewById(R.id.sv_time);

        // 绑定滚动事件
        hsv_grid.setScrollView(hsv_session);
        sv_grid.setScrollView(sv_time);

        // 关闭双向滚动事件，不允许用户手动滚动
        hsv_session.setOnTouchListener(touchListener);
        sv_time.setOnTouchListener(touchListener);

        ll_three_type = (LinearLayout) rootView.findViewById(R.id.ll_three_type); // 订场类型
        ll_my_reserve = (LinearLayout) rootView.findViewById(R.id.ll_my_reserve); // 我的预订
        tv_submit = (TextView) rootView.findViewById(R.id.tv_submit); // 提交预订
        tv_submit.setOnClickListener(this);
    }

    /**
     * 根据场馆信息初始化场次
     */
    private void initSessions() {
        // Header cells use the same width, height, weight and right margin as grid cells, so each
        // court label lines up with its column.
        int sessions_width = DensityUtils.dp2px(mContext, R.dimen.sessions_width);
        int sessions_height = DensityUtils.dp2px(mContext, R.dimen.sessions_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sessions_width,
                sessions_height, 1);
        int margin = DensityUtils.dp2px(mContext, R.dimen.photo_margin_right);
        params.setMargins(0, 0, margin, 0);
        // Numbering starts at 1 because the labels are shown to users. The tap handler still reads
        // headers by the 0-based column.
        for (int i = 1; i <= sessions; i++) {
            TextView tv_session = new TextView(mContext);
            tv_session.setText(i + "号场");
            tv_session.setGravity(Gravity.CENTER);
            tv_session.setTextColor(res.getColor(R.color.session_venue_color));
            ll_session.addView(tv_session, params);
        }
    }

    /**
     * 根据场馆信息初始化时间段
     */
    private void initTime() {
        int sessions_width = DensityUtils.dp2px(mContext, R.dimen.time_width);
        int sessions_height = DensityUtils.dp2px(mContext, R.dimen.time_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sessions_width,
                sessions_height, 1);
        // Labels are added in timeList order, so ll_time child k matches boundary hour open1 + k.
        for (int i = 0; i < timeList.size(); i++) {
            TextView tv_time = new TextView(mContext);
            tv_time.setText(timeList.get(i));
            tv_time.setGravity(Gravity.TOP);
            tv_time.setGravity(Gravity.RIGHT);
            tv_time.setTextColor(res.getColor(R.color.session_venue_color));
            ll_time.addView(tv_time, params);
        }
    }

    /**
     * 初始化场馆信息
     */
    private void initVenue() {
        int sessions_width = DensityUtils.dp2px(mContext, R.dimen.sessions_width);
        int sessions_height = DensityUtils.dp2px(mContext, R.dimen.sessions_height);
        int margin = DensityUtils.dp2px(mContext, R.dimen.photo_margin_right);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sessions_width,
                sessions_height, 1);
        params.setMargins(0, 0, margin, margin);
        // Each outer pass adds one horizontal row to ll_grid, so ll_grid child r is time row r.
        for (int i = 0; i < times; i++) {
            LinearLayout hLayout = new LinearLayout(mContext);
            hLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            for (int j = 0; j < sessions; j++) {
                TextView tv_venue = new TextView(mContext);
                // Reads from the same row-major layout that setSessions builds. A row with fewer
                // court objects would shift every later cell, or run past the end of the list.
                SessionBean bean = sessionList.get(i * sessions + j);
                tv_venue.setGravity(Gravity.CENTER);
                boolean canReserve = bean.isCanReserve();
                if (canReserve){
                    tv_venue.setBackgroundResource(R.drawable.shape_green);
                    tv_venue.setText("￥"+bean.getPrice());
                }else {
                    tv_venue.setBackgroundResource(R.drawable.shape_gray);
                    tv_venue.setText("");
                }
                // The listener takes the indices rather than the bean, so a tap always looks up
                // the current entry in sessionList.
                tv_venue.setOnClickListener(new GridClickListener(i,j));
                hLayout.addView(tv_venue, params);
            }
            ll_grid.addView(hLayout,lParams);
        }
    }

    /**
     * 添加新的场馆预订信息
     * @param bean
     */
    private void addVenueOrder(SessionBean bean) {
        // The first pick swaps the three booking-type panel for the picks list.
        ll_my_reserve.setVisibility(View.VISIBLE);
        ll_three_type.setVisibility(View.GONE);
        int margin = DensityUtils.dp2px(mContext, R.dimen.venue_reserve_margin_left);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, 0, 0);
        View item_my_reserve = inflater.inflate(R.layout.item_my_reserve, null);
        TextView tv_reserve_session = (TextView) item_my_reserve.findViewById(R.id.tv_reserve_session);
        TextView tv_reserve_time = (TextView) item_my_reserve.findViewById(R.id.tv_reserve_time);
        tv_reserve_session.setText(bean.getSession()+"号场");
        // Example: session "3", time1 "8" and time2 "9" show as 3号场 and 8:00-9:00.
        tv_reserve_time.setText(bean.getTime1()+":00-"+bean.getTime2()+":00");
        ll_my_reserve.addView(item_my_reserve,params);
    }

    /**
     * 更新场馆数据
     */
    private void initVenueData() {
        // Any exception in the rebuild is caught and ignored, so a failure leaves the grid partly
        // rebuilt with no message.
        try {
            for (int i = 0; i < timeList.size(); i++) {
                TextView tv_time = (TextView) ll_time.getChildAt(i);
                tv_time.setTextColor(res.getColor(R.color.session_venue_color));
            }

            // Headers and time labels are kept and only recoloured, because the court count and
            // hours do not change with the weekday.
            for (int i = 1; i <= sessions; i++) {
                TextView tv_session = (TextView) ll_session.getChildAt(i - 1);
                tv_session.setTextColor(res.getColor(R.color.session_venue_color));
            }
            // Picks and the total are cleared before the grid is rebuilt, because the new cells
            // come with new SessionBean objects.
            myReserveList.clear();
            totalPrice = 0;
            tv_submit.setText(res.getString(R.string.place_choose));
            // Old cells must be removed first, since initVenue appends rows to ll_grid.
            ll_grid.removeAllViews();

            // 根据价格信息重新生成场次数据
            setSessions();

            // 根据场馆信息，渲染场次列表
            initVenue();

            // 同时更新用户预定信息和三种预订方式
            ll_my_reserve.removeAllViews();
            ll_my_reserve.setVisibility(View.GONE);
            ll_three_type.setVisibility(View.VISIBLE);
        }catch (Exception e){ }

    }

    /**
     * 更改日期，获取新的场馆预订数据
     * @param pos
     */
    public void changeData(int pos) {
        // Called from outside when the user picks another day; pos is used as both the price row
        // and the day offset.
        this.weekDay = pos;
        setDate();
        initVenueData();
    }

    /**
     * 根据所选的星期计算预订日期
     */
    private void setDate() {
        // Formats the date that DateTimeUtil.afterNDays returns for the weekDay offset as
        // yyyy-MM-dd; this string goes to the order page.
        date = DateTimeUtil.format(DateTimeUtil.afterNDays(null, weekDay), "yyyy-MM-dd");
    }


    /**
     * 下单，生成订单信息
     */
    private void submitOrder() {
        // An empty pick list is checked first, so the uid check runs only when something is
        // picked.
        if (myReserveList.size() < 1) {
            UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.plz_choose_one_session));
        } else if (uid.equals(myUid)){
            UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.not_order_by_yourself));
        }else {
            Intent intent = new Intent();
            intent.setClass(mContext, VenueOrderInfoActivity.class);
            intent.putExtra("venueName", activity.getVenueName());
            intent.putExtra("uid", uid);
            intent.putExtra("projectId", projectId);
            // The total is sent as text built from a double, so 120 becomes "120.0".
            intent.putExtra("total", "" + totalPrice);
            intent.putExtra("date", "" + date);
            intent.putParcelableArrayListExtra("BeanList", myReserveList);
            // Started through the host activity with request code 1, so the result goes to the
            // activity's onActivityResult.
            getActivity().startActivityForResult(intent, 1);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_submit:
                submitOrder(); // 下单，跳转到下单页面
                break;
        }
    }

    // 设置触摸事件，关闭视图的双向滑动功能
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Returning true consumes every touch, so user gestures never reach the header and time
        // strips.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };


    /**
     * 场馆点击事件
     */
    class GridClickListener implements View.OnClickListener{

        /**
         * column is the court index and row is the time index, both counted from 0.
         */
        private int column;
        private int row;
        /**
         * The constructor takes (row, column), which is the order initVenue passes its loop
         * indices.
         */
        public GridClickListener(int i, int j) {
            this.column = j;
            this.row = i;
        }

        @Override
        public void onClick(View v) {
            // column is the court and row is the time slot. They use the same flat index as
            // initVenue.
            SessionBean bean = sessionList.get(column+row*sessions); // 拿到被点击的具体场次信息
            LinearLayout hLayout = (LinearLayout) ll_grid.getChildAt(row); // 拿到横向场馆viewgroup
            TextView tv_venue = (TextView) hLayout.getChildAt(column); // 拿到对应场次信息
            TextView tv_session = (TextView) ll_session.getChildAt(column); // 拿到对应场馆号
            TextView tv_time1 = (TextView) ll_time.getChildAt(row); // 拿到时间段
            // row + 1 is always a valid label, because timeList holds one more entry than there
            // are rows.
            TextView tv_time2 = (TextView) ll_time.getChildAt(row + 1); // 拿到时间段

            boolean canReserve = bean.isCanReserve(); // 判断当前时间段是否可预订
            boolean myReserve = bean.isMyReserve();

            if (canReserve&&!myReserve){ // 可预订，非本人的预订

                // Hitting the limit returns early, so the total below is not recomputed and
                // nothing changes.
                if (myReserveList.size() == maxReserve){ // 检查可预订的次数是否达到限制
                    instance.ToastUtil(res.getString(R.string.reserve_to_more));
                    return;
                }

                // The stored court number counts from 1 to match the header, and the times are
                // whole hours. Example: row 0, column 2 and open1 = 8 give court "3" from 8 to 9.
                bean.setSession(String.valueOf(column+1)); // 设置当前场次号
                bean.setTime1(String.valueOf(row + open1)); // 设置时间
                bean.setTime2(String.valueOf(row + open1 + 1)); // 设置时间
                bean.setMyReserve(true);  // 设置当前场次为我的预订
                myReserveList.add(bean);  // 添加到我的预订列表

                tv_venue.setBackgroundResource(R.drawable.shape_main_color); // 改变背景
                tv_session.setTextColor(res.getColor(R.color.app_main_color)); // 改变场次文字颜色
                tv_time1.setTextColor(res.getColor(R.color.app_main_color)); // 改变时间字体颜色
                tv_time2.setTextColor(res.getColor(R.color.app_main_color));

                addVenueOrder(bean); // 向上端添加订单信息
            }else if (myReserve){ // 取消预订

                // Cancelling resets the flags on the shared bean, so its match in myReserveList
                // shows the same state.
                bean.setCanReserve(true);
                bean.setMyReserve(false);

                // The same object is put back at its own index, so the flat layout and size of
                // sessionList stay unchanged.
                sessionList.remove(column+row*sessions);
                sessionList.add(column+row*sessions,bean); // 更新所有场馆信息

                tv_venue.setBackgroundResource(R.drawable.shape_green);
                tv_session.setTextColor(res.getColor(R.color.session_venue_color));
                tv_time1.setTextColor(res.getColor(R.color.session_venue_color));
                tv_time2.setTextColor(res.getColor(R.color.session_venue_color));

                // A match removes both the bean and its view at the same index, since
                // addVenueOrder appended views in the order picks were added.
                for (int i = 0; i < myReserveList.size(); i++) {// 在我的预订列表中查找该场次
                    SessionBean sessionBean = myReserveList.get(i);
                    if (bean.getSession() == sessionBean.getSession()
                            &&bean.getTime1() == sessionBean.getTime1()
                            &&bean.getTime2() == sessionBean.getTime2()){
                        myReserveList.remove(sessionBean); // 从本人预定列表中除名
                        ll_my_reserve.removeViewAt(i);  // 删除我的预定视图
                    }
                }

                // The picks panel stays visible while any pick remains, and the three-type panel
                // returns only when the list is empty.
                if (myReserveList.size()>0){ // 还有预订信息，显示预订，隐藏三种预订方式
                    ll_my_reserve.setVisibility(View.VISIBLE);
                    ll_three_type.setVisibility(View.GONE);
                }else { // 显示三种预订方式，隐藏预订信息
                    ll_my_reserve.setVisibility(View.GONE);
                    ll_three_type.setVisibility(View.VISIBLE);
                }
            }else { // 不可预订
                instance.ToastUtil(res.getString(R.string.cannot_reserve));
            }

            // 更新当前的订单数额，更新状态
            totalPrice=0;
            if (myReserveList.size()>0){
                for (int i = 0; i < myReserveList.size(); i++) {
                    SessionBean sessionBean = myReserveList.get(i);
                    totalPrice+=Double.parseDouble(sessionBean.getPrice());
                }
                tv_submit.setText("提交订单");
            }else {
                tv_submit.setText(res.getString(R.string.place_choose));
            }
        }
    }


}
