/*
 * Fetches the stored user's record list from the server and shows each entry's date, balance and
 * amount in a ListView. getData replaces the recordList field with the Gson-parsed "inforow" array
 * under "result". Because RecordAdapter reads that field directly, reassigning it and then calling
 * notifyDataSetChanged is enough to refresh the rows. Before any response arrives, the list is
 * empty, so the view shows no rows.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.beans.ReflectRecordBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.utils.DateTimeUtil;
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

public class ReflectRecordActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv_record;
    private RecordAdapter adapter;
    /**
     * Replaced as a whole on each successful load, never added to, so the adapter must always read
     * the field rather than keep its own reference.
     */
    private ArrayList<ReflectRecordBean> recordList;
    private Context mContext;
    private String myUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reflect_record);

        initData();
        initUI();
        getData();

    }

    private void initData() {
        // Starting with an empty list lets getCount return 0 before the response arrives.
        this.recordList = new ArrayList<ReflectRecordBean>();
        this.mContext = this;
        this.myUid = SharedPreUtils.getString("uid");
    }

    private void initUI() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        lv_record = (ListView) findViewById(R.id.lv_record);
        // The adapter is created before getData runs, so the finally block below finds it
        // non-null.
        adapter = new RecordAdapter();
        lv_record.setAdapter(adapter);
    }

    /**
     * Posts device and uid. The list changes only when the code is "0" and both "result" and
     * "inforow" are present; otherwise the previous list stays.
     */
    private void getData() {
        String url = Constants.HTTP_HOST + Constants.HTTP_MY_REFLECT;
        RequestParams params = new RequestParams();
        params.put("device", "android");
        params.put("uid", myUid);
        HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {

                String json = new String(responseBody);
                Gson gson = new Gson();
                try {
                    JSONObject Info = new JSONObject(json);
                    if (Info == null || !Info.getString("code").equals("0")) {
                        return;
                    }

                    JSONObject json_result = Info.optJSONObject("result");
                    if (json_result != null) {
                        JSONArray json_inforow = json_result.optJSONArray("inforow");
                        if (json_inforow != null) {
                            // The TypeToken subclass keeps the generic
                            // ArrayList<ReflectRecordBean> type at runtime, so Gson builds beans
                            // instead of maps.
                            recordList = gson.fromJson(json_inforow.toString(), new TypeToken<ArrayList<ReflectRecordBean>>() {
                            }.getType());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    // A finally block also runs after the early return for a non-zero code, so the
                    // adapter is told to redraw even when nothing changed.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // On failure the list is left as it was, and the failure is shown.
            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                UIHelper.getInstance(mContext).ToastUtil(getResources().getString(R.string.loadFail));
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    class RecordAdapter extends MyBaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list, which would otherwise throw when the ListView asks for
            // the count.
            return recordList == null ? 0 : recordList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Only newly inflated rows do the findViewById lookups. Recycled rows get their holder
            // back from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reflect_record, null);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
                holder.tv_reflect_money = (TextView) convertView.findViewById(R.id.tv_reflect_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // position is always below getCount, so the lookup stays within the current list.
            ReflectRecordBean recordBean = recordList.get(position);
            // addtime is in seconds; append "000" to get milliseconds
            holder.tv_date.setText(DateTimeUtil.formatDateD(Long.parseLong(recordBean.getAddtime() + "000")));
            holder.tv_balance.setText(recordBean.getBalance());
            holder.tv_reflect_money.setText(recordBean.getAmount());
            return convertView;
        }
    }

    /**
     * Holds one row's child views and is stored as that row's tag, so getView can reuse them
     * without searching the view tree again.
     */
    class ViewHolder {
        TextView tv_type;
        TextView tv_date;
        TextView tv_balance;
        TextView tv_reflect_money;
    }
}
