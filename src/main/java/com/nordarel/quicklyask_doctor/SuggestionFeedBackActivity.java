/*
 * Lets the user type feedback and POST it to the suggestion endpoint. A text watcher keeps the
 * title-bar submit button grey and unclickable while the field is empty. Submitting checks
 * connectivity, shows a lazily built loading dialog and sends the text. The screen closes when the
 * server returns code "1" and shows the server's message as a toast. finish is overridden so that
 * every exit, whether by the back area or a successful submit, plays the backward transition.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

/**
 * 意见反馈
 */
public class SuggestionFeedBackActivity extends Activity implements View.OnClickListener {

    private RelativeLayout bn_ret;
    private TextView tv_top;
    private Button btn_top_right;
    private EditText et_feedback;
    /**
     * Built on the first submit and reused by later ones; stopLoading tolerates it being null.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_feedback);

        initView();
        // Must run after initView, which it depends on for the views. It also undoes the clickable
        // state that setOnClickListener switched on, so the button starts grey and disabled.
        judgeButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void initView() {
        this.bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        this.tv_top = (TextView) findViewById(R.id.tv_top);
        this.btn_top_right = (Button) findViewById(R.id.btn_top_right);
        this.et_feedback = (EditText) findViewById(R.id.et_feedback);
        this.bn_ret.setOnClickListener(this);
        this.tv_top.setText("意见反馈");
        this.btn_top_right.setText("提交");
        this.btn_top_right.setOnClickListener(this);
        this.et_feedback.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button state always follows the current text.
                judgeButton();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_ret:
                finish();
                break;
            case R.id.btn_top_right:
                submit();
                break;
        }
    }

    private void submit() {
        // With no connection, only a toast is shown; no dialog opens and no request is sent.
        boolean isConnected = CommonUtils.isNetworkConnected(this);
        if (!isConnected) {
            Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
        } else {
            startLoading();
            KJHttp kjh = new KJHttp();
            String url = "https://doctorapp.example/user261/suggest/" + SysApplication.getUrlSuffix(this);
            LogUtils.LogE("aoao", url);
            KJStringParams kp = new KJStringParams();
            LogUtils.LogE("aoao", et_feedback.getText().toString());
            // The raw text is sent as form field "content" without trimming. judgeButton only
            // tests isEmpty, so text made only of spaces can be submitted.
            kp.put("content", et_feedback.getText().toString());
            kjh.post(url, kp, new StringCallBack() {

                @Override
                public void onSuccess(String result) {

                    stopLoading();
                    LogUtils.LogE("aoao", result);
                    String code = JSONUtil.resolveJson(result, "code");
                    String message = JSONUtil.resolveJson(result, "message");
                    // Only code "1" closes the form. The server message is shown either way, so a
                    // rejection leaves the text in place for another try.
                    if ("1".equals(code)) {
                        finish();
                    }
                    Toast.makeText(SuggestionFeedBackActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // The dialog is dismissed before the library's error text is shown, so the
                    // user can submit again.
                    stopLoading();
                    Toast.makeText(SuggestionFeedBackActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Grey and unclickable for an empty field, white and clickable otherwise. For example,
     * deleting the last character disables submit again.
     */
    protected void judgeButton() {
        if (TextUtils.isEmpty(et_feedback.getText().toString())) {
            btn_top_right.setTextColor(getResources().getColor(R.color.gary));
            btn_top_right.setClickable(false);
        } else {
            btn_top_right.setTextColor(getResources().getColor(R.color.white));
            btn_top_right.setClickable(true);
        }

    }

    public void startLoading() {
        // Creates the dialog once with the MyDialog style; later calls only show it again.
        if (dialog == null) {
            dialog = new LoadingProgress(this, R.style.MyDialog);
        }
        dialog.show();
    }

    public void stopLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }

}
