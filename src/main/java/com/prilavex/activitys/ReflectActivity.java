/*
 * Shows the card holder and card number passed in the launching Intent, loads the available and
 * total amounts for the stored uid from the server, and lets the user submit an entered amount. A
 * TextWatcher keeps reflectMoney equal to the trimmed input. getData fills total_available, which
 * sureReflect needs before it calls reflectMoney. After a successful submit, the screen reloads
 * the amounts and clears the input. A shared progress_layout overlay is shown before each request
 * and hidden in every response callback.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReflectActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_card_holder;
    private TextView tv_card_number;
    private TextView tv_available_money;
    private TextView tv_history_money;
    private ImageView iv_delete;
    private EditText et_num;
    private String uid;
    private Context mContext;
    private String bankcard;
    private String cardholder;
    private Resources res;
    private UIHelper instance;
    private RelativeLayout progress_layout;
    /**
     * Trimmed copy of the amount field, kept current by the TextWatcher and sent as the "money"
     * parameter; it is null until the field is first edited.
     */
    private String reflectMoney;
    /**
     * Stays null until a getData response with code "0" arrives, so sureReflect can tell that no
     * balance is known yet.
     */
    private String total_available;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reflect);

        // The order matters: initUI reads cardholder and bankcard set here, and getData uses
        // progress_layout found in initUI.
        initData();
        initUI();
        getData();
    }

    private void initData() {
        this.res = getResources();
        this.mContext = this;
        this.instance = UIHelper.getInstance(this.mContext);
        Intent intent = getIntent();
        this.bankcard = intent.getStringExtra("bankcard");
        this.cardholder = intent.getStringExtra("cardholder");
        this.uid = SharedPreUtils.getString("uid");
    }

    private void initUI() {
        this.progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_record).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        this.tv_card_holder = (TextView) findViewById(R.id.tv_card_holder);
        this.tv_card_number = (TextView) findViewById(R.id.tv_card_number);
        this.tv_available_money = (TextView) findViewById(R.id.tv_available_money);
        this.tv_history_money = (TextView) findViewById(R.id.tv_history_money);
        this.et_num = (EditText) findViewById(R.id.et_num);
        this.iv_delete = (ImageView) findViewById(R.id.iv_delete);
        this.iv_delete.setOnClickListener(this);
        // If the Intent lacks these extras, getStringExtra returns null and the label shows the
        // text "null".
        this.tv_card_holder.setText("持卡人：" + this.cardholder);
        this.tv_card_number.setText("储蓄卡号：" + this.bankcard);

        this.et_num.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }

            // Runs after every edit, including the programmatic setText("") calls, so clearing the
            // field also resets reflectMoney to "" and hides the delete icon.
            public void afterTextChanged(Editable s) {
                reflectMoney = et_num.getText().toString().trim();
                if(TextUtils.isEmpty(reflectMoney)){
                    iv_delete.setVisibility(View.GONE);
                }else{
                    iv_delete.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Checks run from cheapest to costliest, and the first failure shows a toast and stops: empty
     * input, non-positive amount, unknown balance, amount over balance. Only input that passes all
     * four is posted.
     */
    private void sureReflect() {
        if(TextUtils.isEmpty(reflectMoney)){
            instance.ToastUtil(res.getString(R.string.str_money_isempty));
            return;
        }

        double money;
        try {
            money = Double.parseDouble(reflectMoney);
        } catch (NumberFormatException e) {
            // Unparseable input such as "abc" is treated as 0, so it falls into the non-positive
            // branch below and shows str_money_zero.
            money = 0;
        }
        if(money<=0){
            instance.ToastUtil(res.getString(R.string.str_money_zero));
            return;
        }
        if(total_available == null){
            instance.ToastUtil(res.getString(R.string.str_reflect_fail));
            // Starts another balance load so that a later tap can pass this check.
            getData();
            return;
        }
        // Example: an available amount of "50.5" and an entry of "60" give 50.5 < 60, so the
        // request is refused with str_reflect_too_much.
        if(Float.valueOf(total_available)<Float.valueOf(reflectMoney)){
            instance.ToastUtil(res.getString(R.string.str_reflect_too_much));
            return;
        }
        reflectMoney();
    }

    /**
     * Posts device and uid and, on code "0", stores total_available and fills both income labels.
     * Any other code returns silently after hiding the progress overlay.
     */
    private void getData() {
        this.progress_layout.setVisibility(View.VISIBLE);
        String url = Constants.HTTP_HOST + Constants.HTTP_CONFIRM_REFLECT;
        RequestParams params = new RequestParams();
        params.put("device", "android");
        params.put("uid", this.uid);
        HttpClientUtil.getInstance(this.mContext).post(this.mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                progress_layout.setVisibility(View.GONE);
                String json = new String(responseBody);
                try {
                    JSONObject Info = new JSONObject(json);
                    if ((Info == null) || (!Info.getString("code").equals("0"))) {
                        return;
                    }

                    JSONObject json_result = Info.optJSONObject("result");
                    // getString throws JSONException when a key is absent; the catch below only
                    // logs it, so the labels keep their old text.
                    total_available = json_result.getString("total_available");
                    String history_money = json_result.getString("total");

                    if (TextUtils.isEmpty(total_available)) {
                        total_available = "0";

                    }
                    tv_available_money.setText(Html.fromHtml("本期收入：<font color=#ff0000>" + total_available + "</font>元"));
                    if (TextUtils.isEmpty(history_money)) {
                        history_money = "0";
                    }
                    // The history figure is total minus the current amount. For example, total
                    // "300" and available "120" give 180.0, shown as "180.0" because a double is
                    // concatenated.
                    double history = Double.parseDouble(history_money) - Double.parseDouble(total_available);
                    tv_history_money.setText("历史收入：" + history + "元");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                progress_layout.setVisibility(View.GONE);
                instance.ToastUtil(res.getString(R.string.str_reflect_fail));
            }
        });
    }

    /**
     * On code "0" it shows success, reloads the amounts and clears the input. Other codes show
     * str_reflect_fail. A transport failure only hides the overlay and shows no toast.
     */
    private void reflectMoney() {
        this.progress_layout.setVisibility(View.VISIBLE);
        String url = Constants.HTTP_HOST + Constants.HTTP_REFLECT;
        RequestParams params = new RequestParams();
        params.put("device", "android");
        params.put("uid", this.uid);
        params.put("money", reflectMoney);
        HttpClientUtil.getInstance(this.mContext).post(this.mContext, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                progress_layout.setVisibility(View.GONE);
                String json = new String(responseBody);
                try {
                    JSONObject Info = new JSONObject(json);
                    if (Info != null) {
                        if (Info.getString("code").equals("0")) {
                            instance.ToastUtil(res.getString(R.string.str_reflect_success));
                            getData();
                            et_num.setText("");
                        } else {
                            instance.ToastUtil(res.getString(R.string.str_reflect_fail));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
                progress_layout.setVisibility(View.GONE);
            }
        });
    }

    private void toRecord() {
        Intent intent = new Intent();
        intent.setClass(this.mContext, ReflectRecordActivity.class);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_record:
                toRecord();
                break;
            case R.id.iv_delete:
                et_num.setText("");
                break;
            case R.id.tv_sure:
                sureReflect();
                break;
        }
    }
}
