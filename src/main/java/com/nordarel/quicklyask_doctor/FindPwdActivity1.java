/*
 * Runs password recovery by phone number: the user requests a verification code through getCode,
 * types the code, and the login-styled button posts phone and code for checking. Both text
 * watchers and onResume call checkCanNext, so the button stays clickable only while both fields
 * are non-empty. The isSend field links successive code requests: after the first one succeeds,
 * later getCode calls use the resend form of the request. When verification replies with code "1",
 * the phone goes into phone_rest and ResetPwdActivity starts; the top-right button opens the email
 * route in FindPwdActivity2.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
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
import com.indris.material.RippleView;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.TimeButton;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

public class FindPwdActivity1 extends RegActivity implements View.OnClickListener {

    private RelativeLayout bn_ret;
    private Button btn_top_right;
    private TextView tv_top;
    private EditText et_findpwd_phone;
    private EditText et_findpwd_yanzheng;
    private TimeButton bt_findpwd_get_yanzheng;
    private RippleView button_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_findpwd1);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The watchers fire only on edits, so this call gives the button its correct state when
        // the screen first appears; with both fields empty it starts unclickable.
        checkCanNext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void initView() {

        button_login = (RippleView) findViewById(R.id.button_login);
        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        bn_ret.setOnClickListener(this);
        button_login.setOnClickListener(this);

        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setText("找回密码");

        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        btn_top_right.setText("其他方式");
        btn_top_right.setTextSize(CommonUtils.sp2px(this, 5.0F));
        btn_top_right.setOnClickListener(this);

        et_findpwd_phone = (EditText) findViewById(R.id.et_findpwd_phone);
        et_findpwd_yanzheng = (EditText) findViewById(R.id.et_findpwd_yanzheng);
        bt_findpwd_get_yanzheng = (TimeButton) findViewById(R.id.bt_findpwd_get_yanzheng);
        // The countdown length TIME_WAIT comes from RegActivity; the success path in getCode sets
        // these labels again, changing only the before-text.
        bt_findpwd_get_yanzheng.setTextAfter("秒后重新获取").setTextBefore("获取验证码")
                .setLenght(TIME_WAIT);


        addEditListener();

    }

    private void addEditListener() {
        et_findpwd_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCanNext();
            }
        });
        et_findpwd_yanzheng.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCanNext();
            }
        });
    }

    /**
     * Enables the next button only when both fields have length above zero; whitespace counts as
     * input because TextUtils.isEmpty checks only null and length. For example, a phone of
     * "13800000000" with an empty code takes the else branch and shows the red2 background.
     */
    private void checkCanNext() {
        String phone = et_findpwd_phone.getText()
                .toString();
        String yanzheng = et_findpwd_yanzheng.getText()
                .toString();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(yanzheng)) {
            // Clears the pressed look that the disabled branch forces on, so a button that becomes
            // enabled again does not stay drawn as held down.
            button_login.setPressed(false);
            button_login.setClickable(true);
            button_login.setBackgroundResource(R.drawable.btn_login);
        } else {
            LogUtils.LogE("debug","click empty");
            button_login.setPressed(true);
            button_login.setClickable(false);
            button_login.setBackgroundColor(getResources().getColor(R.color.red2));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the activity's destruction on to the countdown button after the superclass call.
        bt_findpwd_get_yanzheng.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_ret:
                CommonUtils.hideInputMethod(this, getWindow().getDecorView());
                finish();
                break;
            case R.id.btn_top_right:
                goEmail();
                break;
            case R.id.button_login:
                goNext();
                break;
        }
    }

    /**
     * Starts false and is set true only when a reply carries code "1". It is never reset in this
     * class, so every later getCode in this activity instance takes the resend branch.
     */
    private boolean isSend;

    // The first request sends a code; once sent, further requests ask for a resend.
    public void getCode(View view) {
        final String phone = et_findpwd_phone.getText()
                .toString();
        // An invalid number shows a toast, marks the button's phone as invalid and returns before
        // any request. The no-network path below ends the same way.
        if (!CommonUtils.isMobile(phone)) {
            Toast.makeText(this, "请填写正确的手机号",
                    Toast.LENGTH_SHORT)
                    .show();
            bt_findpwd_get_yanzheng.setPhoneValid(false);

            return;
        } else {
            if (!CommonUtils.isNetworkConnected(this)) {
                Toast.makeText(this, "没有网络",
                        Toast.LENGTH_SHORT)
                        .show();
                bt_findpwd_get_yanzheng.setPhoneValid(false);
                return;
            }

            // Set only after both checks pass, so the button's phone-valid flag is true only for a
            // number that passed isMobile while a connection was present.
            bt_findpwd_get_yanzheng.setPhoneValid(true);
            KJHttp kjh = new KJHttp();
            if (!isSend) {
                String url = "https://app.example/user261/setpass/"
                        + SysApplication.getUrlSuffix(this);
                LogUtils.LogE("debug", url);
                KJStringParams params = new KJStringParams();
                params.put("phone", phone);
                kjh.post(url, params, new StringCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        LogUtils.LogE("debug", t);

                        String code = JSONUtil.resolveJson(t, "code");
                        String msg = JSONUtil.resolveJson(t, "message");
                        // A reply of "1" marks the code as sent and switches the label to the
                        // resend text. Any other reply, including a missing code, calls
                        // setTime(-1) and shows the server message when there is one.
                        if ("1".equals(code)) {
                            isSend = true;
                            bt_findpwd_get_yanzheng.setTextAfter("秒后重新获取")
                                    .setTextBefore("重新获取验证码").setLenght(TIME_WAIT);
                        } else {
                            bt_findpwd_get_yanzheng.setTime(-1);
                            if (msg != null) {
                                Toast.makeText(FindPwdActivity1.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                String url = "https://app.example/user261/setpassverifycode/"
                        + SysApplication.getUrlSuffix(this);
                LogUtils.LogE("debug", url);
                KJStringParams params = new KJStringParams();
                // Uses the same endpoint as goNext, but flag "1" with a fixed code of "0" marks a
                // resend request, whereas goNext sends flag "2" with the code the user typed.
                params.put("flag", "1");
                params.put("phone", phone);
                params.put("code", "0");
                kjh.post(url, params, new StringCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        LogUtils.LogE("debug", t);

                        String code = JSONUtil.resolveJson(t, "code");
                        String msg = JSONUtil.resolveJson(t, "message");
                        if ("1".equals(code)) {
                            isSend = true;
                        }
                        Toast.makeText(FindPwdActivity1.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }

    }

    private void goEmail() {
        Intent intent = new Intent(this, FindPwdActivity2.class);
        startActivity(intent);
    }


    /**
     * Checks run in order: an empty phone sets an error on the phone field, then an empty code
     * sets one on the code field, then a missing network shows a toast. Only the first failing
     * check reports, and nothing is posted until all of them pass.
     */
    private void goNext() {
        LogUtils.LogE("debug", "click");
        final String phone = et_findpwd_phone.getText()
                .toString();
        final String yanzheng = et_findpwd_yanzheng.getText()
                .toString();

        if (TextUtils.isEmpty(phone)) {
            et_findpwd_phone.setError("手机号不能为空");
        } else {
            if (TextUtils.isEmpty(yanzheng)) {
                et_findpwd_yanzheng.setError("验证码不能为空");
            } else {
                if (!CommonUtils.isNetworkConnected(this)) {
                    Toast.makeText(this, "没有网络",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // startLoading is inherited; both onSuccess and onFailure below call stopLoading,
                // so the loading state ends whichever way the request finishes.
                startLoading();

                KJHttp kjh = new KJHttp();
                String url = "https://app.example/user261/setpassverifycode/"
                        + SysApplication.getUrlSuffix(this);
                LogUtils.LogE("debug", url);
                KJStringParams params = new KJStringParams();
                params.put("flag", "2");
                params.put("phone", phone);
                params.put("code", yanzheng);
                kjh.post(url, params, new StringCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        stopLoading();

                        LogUtils.LogE("debug", t);

                        String code = JSONUtil.resolveJson(t, "code");
                        String msg = JSONUtil.resolveJson(t, "message");

                        if ("1".equals(code)) {
                            // phone_rest is an inherited field, filled in only when the server
                            // accepts the code, just before the reset screen starts. This activity
                            // is not finished, so Back returns here.
                            phone_rest = phone;
                            Intent intent = new Intent(FindPwdActivity1.this, ResetPwdActivity.class);
                            startActivity(intent);
                        }
                        // The message is shown on both success and rejection, but only when the
                        // reply carries one.
                        if (msg != null) {
                            Toast.makeText(FindPwdActivity1.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        stopLoading();
                        // A transport failure shows the library's error text rather than a server
                        // message.
                        Toast.makeText(FindPwdActivity1.this, strMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
