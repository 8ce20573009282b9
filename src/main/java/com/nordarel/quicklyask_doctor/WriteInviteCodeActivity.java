/*
 * Lets the user enter an invite code and submit it to the server with a GET request. A successful
 * reply, where the code is "1", shows a score dialog with data.integral and closes the screen. Any
 * message in the reply is shown as a toast, whether the code is "1" or not. The flag taken from
 * the starting intent becomes part of the request path.
 */
package com.nordarel.quicklyask_doctor;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.indris.material.RippleView;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

import org.json.JSONObject;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

public class WriteInviteCodeActivity extends GeRenActivity implements View.OnClickListener {

    private TextView tv_top;
    private RelativeLayout bn_ret;
    private EditText et_write_invite_code;
    private RippleView button_submit;
    private String flag;
    /**
     * Filled from the success reply's data.integral just before the score dialog is shown.
     */
    protected String score;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_write_invite_code);

        // If the extra "code" is missing this is null, and string concatenation then puts the
        // literal "null" into the request path.
        flag = getIntent().getStringExtra("code");

        initView();
        bindListener();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every call to finish(), including the one after a successful
        // submit, plays the previous-screen animation.
        overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }

    private void bindListener() {
        bn_ret.setOnClickListener(this);
        button_submit.setOnClickListener(this);
    }

    private void initView() {
        tv_top = (TextView) findViewById(R.id.tv_top);
        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        et_write_invite_code = (EditText) findViewById(R.id.et_write_invite_code);
        button_submit = (RippleView) findViewById(R.id.button_submit);
        tv_top.setText("补填邀请码");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so the statistics library can record time spent on
        // this screen.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_ret: // 关闭
                finish();
                break;
            case R.id.button_submit: // 提交
                submitCode();
                break;
        }
    }

    private void submitCode() {
        // Network is checked before the input, so an empty field on a device with no connection
        // shows only the network toast.
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
            return;
        }

        String inviteCode = et_write_invite_code.getText().toString();

        if (TextUtils.isEmpty(inviteCode)) {
            Toast.makeText(this, "请填写邀请码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every path after this point reaches stopLoading, from either onSuccess or onFailure.
        startLoading();

        KJHttp kjh = new KJHttp();
        // The user id falls back to 0 when none is stored. Uri.encode keeps the code inside one
        // path segment; for example "a b/c" is sent as "a%20b%2Fc".
        final String code_url = "https://app-api.example/integraltask261/writecode/flag/" + flag + "/uid/" + Cfg.loadInt(this, "user_id",0) + "/code/" + Uri.encode(inviteCode) +"/"+ SysApplication.getUrlSuffix(this);
        LogUtils.LogE("ashencode", "codeurl:" + code_url);
        kjh.get(code_url, new StringCallBack() {
            @Override
            public void onSuccess(String t) {
                stopLoading();
                LogUtils.LogE("ashencode", t);
                String code = JSONUtil.resolveJson(t, "code");
                String message = JSONUtil.resolveJson(t, "message");
                // Only the code "1" counts as success. If data or integral is missing, the
                // JSONException is caught, so no dialog appears and the screen stays open.
                if ("1".equals(code)) {
                    try {
                        JSONObject data_obj = new JSONObject(t).getJSONObject("data");
                        score = data_obj.getString("integral");
                        SysApplication.showScoreDialog(WriteInviteCodeActivity.this, "获得积分", score, new Handler());
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs on both success and error codes. On success it comes after finish(), so the
                // toast can appear over the previous screen.
                if(message!=null)
                Toast.makeText(WriteInviteCodeActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures show the library's error text, not a server message.
                super.onFailure(t, errorNo, strMsg);
                stopLoading();
                Toast.makeText(WriteInviteCodeActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
