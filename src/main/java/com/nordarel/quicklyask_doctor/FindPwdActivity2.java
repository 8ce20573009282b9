/*
 * Runs password recovery by email: send checks the address format and the network, then posts the
 * address and returns to LoginActivity once the reply has code "1". A text watcher and onResume
 * both call checkInput, which makes the next button unclickable while the field is empty.
 * autoShowInput opens the keyboard on the email field 400 ms after creation.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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

import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

public class FindPwdActivity2 extends RegActivity implements View.OnClickListener {

    private RelativeLayout bn_ret;
    private Button btn_top_right;
    private TextView tv_top;
    private Button button_findpwd2_next;
    private EditText et_findpwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_findpwd2);
        initView();
        // This has to follow initView, because the timer task reads et_findpwd2, which is assigned
        // there.
        autoShowInput();
    }

    private void autoShowInput() {
        // The task waits 400 ms so that the window and field are ready before the keyboard is
        // requested. It runs on the Timer's own thread, and cancel() after the single run ends
        // that thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) et_findpwd2.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_findpwd2, 0);
                timer.cancel();
            }
        }, 400);

    }

    private void initView() {
        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);

        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setText("找回密码");

        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        et_findpwd2 = (EditText) findViewById(R.id.et_findpwd2);
        button_findpwd2_next = (Button) findViewById(R.id.button_findpwd2_next);

        bn_ret.setOnClickListener(this);
        et_findpwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
            }
        });
    }

    /**
     * Unlike checkCanNext in FindPwdActivity1, this only toggles the pressed and clickable states
     * and leaves the background alone. Any text, even spaces, enables the button.
     */
    private void checkInput() {
        if (TextUtils.isEmpty(et_findpwd2.getText()
                .toString())) {
            button_findpwd2_next.setPressed(true);
            button_findpwd2_next.setClickable(false);

        } else {
            button_findpwd2_next.setPressed(false);
            button_findpwd2_next.setClickable(true);
        }
    }


    /**
     * Checks run in order: a bad email format sets an error on the field, and a missing network
     * shows a toast. Only after both pass does the loading state start and the request go out.
     */
    public void send(View view) {
        LogUtils.LogE("debug", "click");
        String email = et_findpwd2.getText()
                .toString();
        if (!CommonUtils.emailFormat(email)) {
            et_findpwd2.setError("不是正确的邮箱格式");
            return;
        }
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        startLoading();

        String url = "https://app.example/user261/setpassemail/"
                + SysApplication.getUrlSuffix(this);
        LogUtils.LogE("debug", url);
        KJHttp kjh = new KJHttp();
        KJStringParams params = new KJStringParams();
        params.put("email", email);
        kjh.post(url, params, new StringCallBack() {
            @Override
            public void onSuccess(String t) {
                LogUtils.LogE("debug", t);
                stopLoading();
                String code = JSONUtil.resolveJson(t, "code");
                String msg = JSONUtil.resolveJson(t, "message");

                // On success the user goes to the login screen, and finish() takes this screen off
                // the back stack. The toast still uses this activity as its context.
                if ("1".equals(code)) {
                    Intent intent = new Intent(FindPwdActivity2.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    Toast.makeText(FindPwdActivity2.this, "重置邮件已重新发送", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FindPwdActivity2.this, msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // stopLoading runs on both callback paths, so a failed request does not leave the
                // loading state showing.
                stopLoading();
                Toast.makeText(FindPwdActivity2.this, strMsg, Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bn_ret) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // onResume runs after onCreate, so this gives the button its state on first display,
        // before any text event has fired.
        checkInput();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
