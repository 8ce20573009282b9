/*
 * Binds a phone number to the logged-in doctor in two server steps. getCode checks the number and
 * calls verifyCode with flag "1" to request an SMS code. save checks both fields, starts the
 * inherited loading indicator and calls verifyCode with flag "2" and the typed code. When that
 * check passes, saveMobile posts the user id and number and closes the screen on success. Each
 * failing path ends the loading indicator and resets the TimeButton countdown through setTime(-1),
 * except a failed saveMobile, which leaves the countdown alone.
 */
package com.nordarel.quicklyask_doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.indris.material.RippleView;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.TimeButton;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

/**
 * 绑定手机：手机号、短信验证码、保存
 */
public class BindMobileActivity extends RegActivity implements View.OnClickListener {

    private EditText et_findpwd_phone;
    private EditText et_findpwd_yanzheng;
    /**
     * Countdown button that the layout wires to getCode; its length comes from the inherited
     * TIME_WAIT.
     */
    private TimeButton bt_findpwd_get_yanzheng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_findpwd1);

        ((TextView) findViewById(R.id.tv_top)).setText("绑定手机");
        findViewById(R.id.btn_top_right).setVisibility(View.GONE);
        findViewById(R.id.bn_ret).setOnClickListener(this);
        RippleView button_login = (RippleView) findViewById(R.id.button_login);
        ((TextView) ((ViewGroup) button_login).getChildAt(0)).setText("保存");
        button_login.setOnClickListener(this);
        et_findpwd_phone = (EditText) findViewById(R.id.et_findpwd_phone);
        et_findpwd_yanzheng = (EditText) findViewById(R.id.et_findpwd_yanzheng);
        bt_findpwd_get_yanzheng = (TimeButton) findViewById(R.id.bt_findpwd_get_yanzheng);
        bt_findpwd_get_yanzheng.setLenght(TIME_WAIT);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards the end of this activity's life to the countdown button so it can stop its own
        // timing work.
        bt_findpwd_get_yanzheng.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_ret:
                finish();
                break;
            case R.id.button_login:
                save();
                break;
        }
    }

    // 布局里的 android:onClick：发送短信验证码
    public void getCode(View view) {
        String phone = et_findpwd_phone.getText().toString();
        if (!CommonUtils.isMobile(phone)) {
            Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
            // Tells the button the number is invalid before returning, so the button can react to
            // the failed tap.
            bt_findpwd_get_yanzheng.setPhoneValid(false);
            return;
        }
        bt_findpwd_get_yanzheng.setPhoneValid(true);
        // Requests an SMS code with flag "1"; the code parameter is sent as "0" on this path.
        verifyCode(phone, "1", "0");
    }

    private void save() {
        String phone = et_findpwd_phone.getText().toString();
        String code = et_findpwd_yanzheng.getText().toString();
        // Checks run in order, so only the first problem is shown: a bad number hides any
        // empty-code error until the number is fixed.
        if (!CommonUtils.isMobile(phone)) {
            et_findpwd_phone.setError("请输入正确的手机号");
        } else if (TextUtils.isEmpty(code)) {
            et_findpwd_yanzheng.setError("验证码不能为空");
        } else {
            // Loading starts here and stops in a verifyCode or saveMobile callback, depending on
            // how far the request chain gets.
            startLoading();
            verifyCode(phone, "2", code);
        }
    }

    /**
     * flag 1 发送验证码，flag 2 校验验证码，校验通过后保存手机号
     */
    private void verifyCode(final String phone, final String flag, String code) {
        String url = "https://doctor-api.example/user261/getphoneverifycode/" + SysApplication.getUrlSuffix(this);
        KJStringParams params = new KJStringParams();
        params.put("flag", flag);
        params.put("phone", phone);
        params.put("code", code);
        new KJHttp().post(url, params, new StringCallBack() {
            @Override
            public void onSuccess(String t) {
                LogUtils.LogE("bindmobile", t);
                // Success means the JSON "code" field equals "1"; any other value, or a missing
                // field, counts as failure.
                boolean ok = "1".equals(JSONUtil.resolveJson(t, "code"));
                // For flag "2" with success, the loading indicator stays on and saveMobile takes
                // over, so no toast is shown here.
                if ("2".equals(flag) && ok) {
                    saveMobile(phone);
                    return;
                }
                if (!ok) {
                    // Resets the countdown after any server refusal, so the user can ask for a new
                    // code straight away.
                    bt_findpwd_get_yanzheng.setTime(-1);
                }
                // Reached for flag "1" in both outcomes and for flag "2" on failure; with flag "1"
                // and success the countdown keeps running.
                stopLoading();
                Toast.makeText(BindMobileActivity.this, JSONUtil.resolveJson(t, "message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network failure also resets the countdown, because no code can be assumed to
                // have been sent.
                bt_findpwd_get_yanzheng.setTime(-1);
                stopLoading();
                Toast.makeText(BindMobileActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveMobile(String phone) {
        String url = "https://app.example/user261/informationsave/" + SysApplication.getUrlSuffix(this);
        KJStringParams params = new KJStringParams();
        // The user_id stored by Cfg is sent as text; if none is stored, the default 0 is sent as
        // "0".
        params.put("uid", Cfg.loadInt(this, "user_id", 0) + "");
        params.put("mobile", phone);
        new KJHttp().post(url, params, new StringCallBack() {
            @Override
            public void onSuccess(String t) {
                LogUtils.LogE("bindmobile", t);
                stopLoading();
                // The screen closes only on code "1"; the server message is shown in both
                // outcomes.
                if ("1".equals(JSONUtil.resolveJson(t, "code"))) {
                    finish();
                }
                Toast.makeText(BindMobileActivity.this, JSONUtil.resolveJson(t, "message"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                stopLoading();
                Toast.makeText(BindMobileActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
