/*
 * Lets the user pick a sport project from a popup, enter a base price and an opening-hour range,
 * and then build seven day fragments that hold price sessions; the combined week of prices is
 * posted to the server. The first valid confirm creates the fragments. Later confirms push the new
 * price and hours into the existing fragments. addSession and deleteSession keep all seven days in
 * step and track the session count in field, which save sends along. The project id, price and
 * hours are shared fields that are written only on a valid confirm and read by save and the
 * fragments.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.adapter.SessionWeekAdapter;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.SportPrejctController;
import com.prilavex.fragments.Fragment_create_venue_project;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.HorizontalListView;
import com.prilavex.vo.SprortProject;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建或修改场馆新增项目activity
 *
 */
public class CreateVenueProjectActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvProjectType;
    private EditText etPrice;
    private EditText etStartTime;
    private EditText etEndTime;
    private Button btnConfirmTime;
    private HorizontalListView hlv_week;
    private Context mContext;
    private UIHelper uiHelper;
    private PopupWindow mProjectPopupWindow;
    private ArrayList<SprortProject> projectList;
    private SessionWeekAdapter sessionWeekAdapter;
    /**
     * Sent as "project" by save. It takes its value only from tempPID inside a valid
     * createProject, so a popup pick alone does not change what is submitted.
     */
    private String pid;//用于提交服务器的pid
    /**
     * Set by projectClickListener on each popup pick and held until the next successful confirm
     * copies it into pid.
     */
    private String tempPID;//暂存拿到的ID
    /**
     * Last confirmed base price. It is kept so the next confirm can hand both the previous and the
     * new price to every fragment.
     */
    private String oprice;

    /**
     * Whole hours in the range 0 to 24 with startTime below endTime, once createProject has
     * accepted them.
     */
    private int startTime;
    private int endTime;
    private String myProject;//场馆所含有运动项目
    /**
     * Starts at 0 and moves by exactly one per addSession or deleteSession call, matching the
     * sessions added to or removed from each day.
     */
    private int field;//用于提交服务器的球场或子项目数（应该与添加的时段一致）
    ArrayList<Fragment_create_venue_project> fragmentList;
    /**
     * Flips to true once, on the first valid confirm. It decides whether fragments are built or
     * refreshed, and whether day switching is allowed.
     */
    private boolean isCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_venue_project);
        uiHelper = UIHelper.getInstance(this);
        mContext = this;
        initUI();
        initData();
    }

    private void initUI() {
        tvProjectType = (TextView) findViewById(R.id.tv_create_project_type);
        etPrice = (EditText) findViewById(R.id.et_create_project_price);
        etStartTime = (EditText) findViewById(R.id.et_create_project_time_start);
        etEndTime = (EditText) findViewById(R.id.et_create_project_time_end);
        btnConfirmTime = (Button) findViewById(R.id.btn_create_project_yes);
        hlv_week = (HorizontalListView) findViewById(R.id.hlv_week);

        //下面是星期的listview
        sessionWeekAdapter = new SessionWeekAdapter(mContext, 0);
        hlv_week.setAdapter(sessionWeekAdapter);
        hlv_week.setOnItemClickListener(itemClickListener);


        // -- 点击事件
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        tvProjectType.setOnClickListener(this);
        btnConfirmTime.setOnClickListener(this);
    }

    private void initData() {
        projectList = SportPrejctController.queryAll();
        fragmentList = new ArrayList<>();
        myProject = SharedPreUtils.getString("myProject");
    }

    /**
     * 根据所得时间来展示fragment
     */
    private void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction bt = fm.beginTransaction();
        // Each pass builds one fragment per weekday index 0 to 6 with identical price and hours.
        // Its position in fragmentList equals its day index, which itemClickListener relies on.
        for (int i = 0; i < 7; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("oprice", oprice);
            bundle.putInt("startTime", startTime);
            bundle.putInt("endTime", endTime);
            bundle.putInt("day", i);
            Fragment_create_venue_project fragment = new Fragment_create_venue_project();
            fragment.setArguments(bundle);
            bt.add(R.id.content, fragment);
            bt.attach(fragment);
            // All fragments sit hidden in R.id.content, and only day 0 is shown below. This
            // matches oldPos starting at 0.
            bt.hide(fragment);
            fragmentList.add(fragment);
        }
        bt.show(fragmentList.get(0));
        bt.commit();
    }

    /**
     * 根据所填资料创建项目,并与fragment同步
     */
    private void createProject() {
        String projectName = tvProjectType.getText().toString();
        String newOprice = etPrice.getText().toString().trim();
        String strStartTime = etStartTime.getText().toString().trim();
        String strEndTime = etEndTime.getText().toString().trim();
        // The checks run in order, so only the first missing field is reported: project, then
        // price, then hours.
        if (TextUtils.isEmpty(projectName)) {
            uiHelper.ToastUtil(getResources().getString(R.string.select_project_first));
        } else if (TextUtils.isEmpty(newOprice)) {
            uiHelper.ToastUtil(getResources().getString(R.string.input_price_first));
        } else if (TextUtils.isEmpty(strStartTime)
                || TextUtils.isEmpty(strEndTime)) {
            uiHelper.ToastUtil(getResources().getString(R.string.input_business_hours_first));
        } else {
            // parseInt expects whole-number text in both hour fields.
            int tempStartTime = Integer.parseInt(strStartTime);
            int tempEndTime = Integer.parseInt(strEndTime);
            // For example, 8 to 22 and 0 to 24 pass, while 22 to 8, 10 to 10 and 9 to 25 are
            // rejected with the hours error toast.
            if (tempStartTime >= tempEndTime
                    || tempStartTime < 0 || tempStartTime > 24
                    || tempEndTime < 0 || tempEndTime > 24) {
                uiHelper.ToastUtil(getResources().getString(
                        R.string.input_business_hours_erro));
            } else {
                startTime = tempStartTime;
                endTime= tempEndTime;
                // The popup choice becomes the submitted project only now, together with the
                // validated hours and price.
                pid = tempPID;
                // The previous price is captured before oprice is overwritten so setAllSession can
                // receive both the old and the new value.
                String oldOprice = oprice;
                oprice = newOprice;
                if (!isCreated) {
                    isCreated = true;
                    showFragment();
                } else {
                    // Every existing day gets the price update first and then its sessions rebuilt
                    // for the new hour range.
                    for (Fragment_create_venue_project fragment : fragmentList) {
                        fragment.setAllSession(oldOprice, newOprice);
                        fragment.refreshSessions(startTime, endTime);
                    }
                }
            }
        }
    }

    /**
     * 所有fragment同步添加一个时段
     */
    public void addSession() {
        // The same call goes to all seven days so every day keeps the same number of sessions, and
        // field records that count.
        for (Fragment_create_venue_project fragment : fragmentList) {
            fragment.addSession();
        }
        field++;
    }

    /**
     * 所有fragment同步删除一个时段
     */
    public void deleteSession() {
        for (Fragment_create_venue_project fragment : fragmentList) {
            fragment.deleteSession();
        }
        field--;
    }

    /**
     * 提交项目
     */
    private void save() {
        // One inner array per fragment, taken from getJsonPrice in fragmentList order, so index 0
        // of the week array is day 0.
        JSONArray weekJsonArray = new JSONArray();
        for (Fragment_create_venue_project fragment : fragmentList) {
            JSONArray dayJsonArray = fragment.getJsonPrice();
            weekJsonArray.put(dayJsonArray);
        }

        String url = Constants.HTTP_HOST + Constants.HTTP_ADD_VENUE_PROJECT;
        RequestParams params = new RequestParams();
        params.put("device", "android");
        params.put("uid", SharedPreUtils.getString("uid"));
        params.put("project", pid);
        // Numeric values are sent as strings by appending "".
        params.put("field", field + "");
        params.put("oprice", oprice);
        params.put("open_time1", startTime + "");
        params.put("open_time2", endTime + "");
        // The whole week array is passed as the "price" parameter.
        params.put("price", weekJsonArray);
        HttpClientUtil.getInstance(mContext).post(mContext,
                url, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The body is read as JSON. The server message is toasted on every parsed
                        // reply, and the screen closes only when "code" is "0".
                        String string = new String(responseBody);
                        try {
                            JSONObject Info = new JSONObject(string);
                            if (Info != null) {
                                uiHelper.ToastUtil(Info.getString("message"));
                                if (Info.getString("code").equals("0")) {
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uiHelper.ToastUtil(getResources().getString(
                                    R.string.create_project_fail));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        uiHelper.ToastUtil(getResources().getString(
                                R.string.create_project_fail));
                    }
                });
    }

    /**
     * 选择项目的popwindow
     */
    private void selectProject() {
        Log.e("dianji", "selectProject");
        View mPopuplayout = LayoutInflater.from(this).inflate(
                R.layout.popup_select_project, null);
        ListView lv_projects = (ListView) mPopuplayout
                .findViewById(R.id.lv_projects);
        lv_projects.setOnItemClickListener(projectClickListener);
        lv_projects.setAdapter(new ProjectAdapter(projectList));
        // The popup is exactly as wide as the project label it drops below, and its height comes
        // from getPopupHeight.
        int width = tvProjectType.getWidth();
        int height = getPopupHeight(lv_projects, tvProjectType);
        mProjectPopupWindow = new PopupWindow(mPopuplayout, width, height);
        mProjectPopupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.WHITE));
        // Together with the background drawable set above, these settings let a tap outside close
        // the popup.
        mProjectPopupWindow.setOutsideTouchable(true);
        mProjectPopupWindow.setFocusable(true);
        mProjectPopupWindow.showAsDropDown(tvProjectType);
    }

    /**
     * 根据listview数据，与箭头，屏幕，状态栏的位置关系得到适合的弹框的高度
     *
     * @param listview 弹框中的列表
     * @param textview 弹框所依附的控件
     * @return 弹框高度
     */
    public int getPopupHeight(ListView listview, View textview) {
        // Space below equals screen height minus the label's top and its height. Space above
        // equals the label's top minus the status bar and action bar. For example, with screen
        // 1920, label top 400 and height 100, status bar 60 and action bar 150, below is 1420 and
        // above is 190.
        int lv_height = DensityUtils.getHeight(listview);// listview的原高度
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int metric_height = metrics.heightPixels;
        int TV_height = textview.getHeight();
        int location[] = new int[2];
        textview.getLocationOnScreen(location);// 得到视图控件左上角到整个屏幕左上角的距离
        int y = location[1];
        Rect rect = new Rect();
        // 得到状态栏高度
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);// 通过这个方法可以获得我们这个Activity的Rect
        int notification_height = rect.top;// 获得状态栏高度
        int actionbar_height = DensityUtils.dp2px(mContext,
                R.dimen.actionbar_height);
        int buttom_height = metric_height - y - TV_height;// 距离下方的高度
        int top_height = y - notification_height - actionbar_height;// 距离上方的高度
        // Only when the list is at least as tall as both spaces is it clipped to the larger one.
        // In the example, a 2000px list returns 1420, while an 800px list is shorter than below
        // and returns 800.
        if (lv_height >= buttom_height && lv_height >= top_height) {
            // 当lv的高度不小于上方和下方的高度，则选取其中大的
            if (buttom_height < top_height) {
                // This equals top_height and is returned when the space above is the larger one.
                return y - notification_height - actionbar_height;
            } else {
                return buttom_height;
            }
        }
        return lv_height;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                save();
                break;
            case R.id.tv_create_project_type:
                selectProject();
                break;
            case R.id.btn_create_project_yes:
                createProject();
                // After confirming, the soft keyboard is hidden whether or not validation passed.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                break;

            default:
                break;
        }
    }

    AdapterView.OnItemClickListener projectClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            // Selecting a project only updates the label and tempPID and closes the popup. The
            // submitted pid waits for the next confirm.
            Log.e("dianji1", projectList.get(position).getProjectName());
            tvProjectType.setText(projectList.get(position).getProjectName());
            tempPID = projectList.get(position).getProjectId();
            mProjectPopupWindow.dismiss();
        }
    };

    /**
     * 选择项目的适配
     */
    class ProjectAdapter extends MyBaseAdapter {
        /**
         * The adapter keeps its own reference to the list it was constructed with.
         */
        ArrayList<SprortProject> projectList;

        public ProjectAdapter(ArrayList<SprortProject> projectList) {
            super();
            this.projectList = projectList;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty popup instead of failing.
            return projectList == null ? 0 : projectList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position, and convertView is not reused.
            TextView item_project = (TextView) LayoutInflater.from(mContext)
                    .inflate(R.layout.item_project, null);
            item_project.setText(projectList.get(position).getProjectName());
            return item_project;
        }

    }

    /**
     * Index of the day fragment currently shown, so the next tap can hide exactly that one.
     */
    private int oldPos = 0;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            // fragmentList stays empty until the first valid confirm, so switching days is gated
            // on isCreated. Otherwise a toast asks for business hours first.
            if (isCreated) {
                // The adapter is told the new selected position and redrawn so the highlighted day
                // follows the tap.
                sessionWeekAdapter.setPos(position);
                sessionWeekAdapter.notifyDataSetChanged();
                // 设置显示和隐藏
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction bt = fm.beginTransaction();
                bt.hide(fragmentList.get(oldPos));
                bt.show(fragmentList.get(position));
                bt.commit();
                // The position is stored after the commit so the next tap hides this day.
                oldPos = position;
            }else{
                uiHelper.ToastUtil("请先设置好营业时间");
            }
        }

    };


}
