/*
 * Login screen for doctors. Two text watchers keep the login button enabled only while both fields
 * have text. A login click checks that the username is an email or mobile number and that the
 * network is up, then posts the credentials. A response with code "1" stores the password's MD5
 * and the parsed user, starts the RongIMManager, and moves to MainTabActivity. The back key asks
 * before exiting the whole application through SysApplication.
 */
package com.nordarel.quicklyask_doctor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.indris.material.RippleView;
import com.nordarel.quicklyask_doctor.bean.LoginResult;
import com.nordarel.quicklyask_doctor.bean.LoginUser;
import com.nordarel.quicklyask_doctor.bean.RYToken;
import com.nordarel.quicklyask_doctor.bean.RYTokenData;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.RongIMManager;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.EditExitDialog;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.security.NoSuchAlgorithmException;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;
import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.ViewInject;
import org.kymjs.aframe.ui.activity.BaseActivity;

/**
 * The two fields bound with click set to true (the login button and the service row) are the ones
 * whose clicks widgetClick handles.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    @BindView(click = true, id = R.id.button_login)
    private RippleView button_login;

    @BindView(click = true, id = R.id.rl_service)
    private RelativeLayout rlService;

    @BindView(id = R.id.bn_ret)
    private RelativeLayout bn_ret;

    @BindView(id = R.id.tv_top)
    private TextView tv_top;

    @BindView(id = R.id.btn_top_right)
    private Button btn_top_right;

    @BindView(id = R.id.et_username)
    private EditText et_username;
    @BindView(id = R.id.et_password)
    private EditText et_password;
    /**
     * Both flags start true, so the button is disabled until each field has received text; the
     * watchers update them and checkInput reads them.
     */
    private boolean isNameNull = true;
    private boolean isPasswordNull = true;
    /**
     * These fields are read only by getInitToken: uid, name and img build the token request and
     * the UserInfo, and token and ryData hold the parsed reply.
     */
    private String uid;
    private Context mContext;
    private String name;
    private String img;
    private String token;
    private RYTokenData ryData;
    private UserInfo userInfo;

    /**
     * Created on the first startLoading call and reused after that, so repeated login attempts
     * show the same dialog instance.
     */
    private Dialog dialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.login_doctor_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the shared SysApplication instance, whose exit() is what the back-key
        // confirmation calls.
        SysApplication.getInstance().addActivity(this);
        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = this;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        configEditText_UserInput();
        configTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Re-applies the button state on every resume; on first launch both flags are still true,
        // so the button starts disabled.
        checkInput();
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /***
     * 设置输入框的状态
     */
    private void configEditText_UserInput() {
        et_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence paramCharSequence,
                                          int paramInt1, int paramInt2, int paramInt3) {
            }

            @Override
            public void onTextChanged(CharSequence paramCharSequence,
                                      int paramInt1, int paramInt2, int paramInt3) {
            }

            @Override
            public void afterTextChanged(Editable paramEditable) {
                String s = et_password.getText().toString();
                // Clearing the last character sets the flag back to true, so checkInput disables
                // the button again.
                isPasswordNull = TextUtils.isEmpty(s);
                checkInput();
            }
        });

        et_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence paramCharSequence,
                                          int paramInt1, int paramInt2, int paramInt3) {
            }

            @Override
            public void onTextChanged(CharSequence paramCharSequence,
                                      int paramInt1, int paramInt2, int paramInt3) {
            }

            @Override
            public void afterTextChanged(Editable paramEditable) {
                String s = et_username.getText().toString();
                isNameNull = TextUtils.isEmpty(s);
                checkInput();
            }
        });
    }

    /***
     * 改变登陆的按钮状态
     *
     * @param clickeable 是否可点击
     * @param pressed    点击或点击事件
     */
    protected void changeLoginButtonState(boolean clickeable, boolean pressed) {
        // When disabled, the button is made unclickable, shown as pressed and painted with the
        // solid red2 colour; when enabled it gets the btn_login drawable back and is not shown as
        // pressed.
        button_login.setClickable(clickeable);
        button_login.setPressed(pressed);
        if (!clickeable) {
            button_login.setBackgroundColor(getResources().getColor(R.color.red2));
        } else {
            button_login.setBackgroundResource(R.drawable.btn_login);
        }
    }

    /**
     * 配置标题栏
     */
    private void configTitleBar() {
        bn_ret.setVisibility(View.GONE);
        tv_top.setText("登录");
        btn_top_right.setVisibility(View.GONE);
    }

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        // Only the login button and the service row reach this switch; any other id falls through
        // without effect.
        switch (view.getId()) {
            case R.id.button_login:
                loginAction();
                break;
            case R.id.rl_service:
                // Opens the terms-of-service page in WebWebActivity, passing the page title and
                // address as the extras "title" and "url".
                Intent it = new Intent(mContext, WebWebActivity.class);
                it.putExtra("title", "服务条款");
                it.putExtra("url", "https://doctorapp.clinic.example/home261/service/");
                startActivity(it);
                break;
        }
    }

    /***
     * 执行登陆动作
     */
    private void loginAction() {
        final String username = et_username.getText().toString();
        final String password = et_password.getText().toString();
        Log.e(TAG, "username == " + username);
        LogUtils.LogD(TAG, "loginAction");
        // Format is checked before connectivity, so a malformed username gives the format toast
        // even when offline; a request is sent only when both checks pass.
        if (!checkUserName(username)) {
            ViewInject.toast("请输入正确的手机号或邮箱");
        } else if (!CommonUtils.isNetworkConnected(mContext)) {
            ViewInject.toast("网络连接不可用");
        } else {
            startLoading();
            KJHttp http = new KJHttp();
            KJStringParams params = new KJStringParams();
            params.put("username", username);
            params.put("password", password);
            // The fixed version value "261" is sent with every login.
            params.put("ver", "261");
            http.post("https://user.clinic.example/home/doctorlogin/", params, new StringCallBack() {
                @Override
                public void onSuccess(String t) {
                    Log.e(TAG, "result == " + t);
                    // The loading dialog is closed first, so it goes away for every response,
                    // successful or not.
                    stopLoading();
                    String code = JSONUtil.resolveJson(t, "code");
                    String message = JSONUtil.resolveJson(t, "message");
                    // Only code "1" counts as success; for any other code the user stays here, and
                    // in both cases the server's message is shown as a toast.
                    if ("1".equals(code)) {
                        try {
                            // The MD5 digest is stored instead of the plain password; if MD5 is
                            // unavailable, the stack trace is printed and login continues without
                            // storing it.
                            String s = CommonUtils.ToMd5(password);
                            Cfg.saveStr(mContext, "current_password", s);
                            Cfg.saveBool(mContext, "is_first_version_check", true);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        // The user data is saved before switching to MainTabActivity, so the saved
                        // values are already stored when the switch happens.
                        jsonToBeanAndSave(t);
                        skipActivity(LoginActivity.this, MainTabActivity.class);
                    }
                    Log.e(TAG, "message == " + message);
                    ViewInject.toast(message);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // On a transport failure the dialog is closed and the library's error message
                    // is toasted.
                    stopLoading();
                    Log.e(TAG, "t:" + t.toString());
                    Log.e(TAG, "errorNo:" + errorNo);
                    Log.e(TAG, "strMsg:" + strMsg);
                    Toast.makeText(LoginActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 解析json保存数据
     */
    protected void jsonToBeanAndSave(String json) {
        // Any exception while parsing, saving or starting IM is caught here and shown as a generic
        // error toast; it does not reach onSuccess, so the switch to MainTabActivity still
        // happens.
        try {
            LoginResult loginInfo = JSONUtil.TransformSingleBean(json, LoginResult.class);
            LoginUser loginUser = loginInfo.getData();
            // The user is saved before RongIMManager.init runs.
            Cfg.saveUserInfo(mContext, loginUser);
            RongIMManager instance = RongIMManager.getInstance(mContext, null);
            instance.init();
        } catch (Exception e) {
            Toast.makeText(mContext, "未知错误", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 获取融云Token
     */
    void getInitToken() {
        // The UserInfo is built from the uid, name and img fields; it is kept in a field so the
        // provider registered after connecting can return it.
        userInfo = new UserInfo(uid, name, Uri.parse(img));
        KJHttp kjh = new KJHttp();
        KJStringParams params = new KJStringParams();
        params.put("userId", uid);
        params.put("name", name);
        params.put("portraitUri", img);
        // Posts the same three values to the token service; the reply's data object carries the IM
        // token.
        kjh.post("https://www.clinic.example/api/rongyun/gettoken.php", params, new StringCallBack() {

            @Override
            public void onSuccess(String t) {

                // Null or empty replies and any code other than "1" are ignored without feedback.
                if (t != null && t.length() > 0) {
                    String code = JSONUtil.resolveJson(t, "code");
                    if (code.equals("1")) {
                        RYToken ryToken = new RYToken();
                        ryToken = JSONUtil.TransformRYToken(t);
                        ryData = ryToken.getData();
                        token = ryData.getToken();
                        // Connects the IM client with the fetched token; only a successful
                        // connection installs the user-info provider.
                        RongIM.connect(token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {

                            }

                            @Override
                            public void onSuccess(String userid) {
                                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                                    @Override
                                    public UserInfo getUserInfo(String s) {
                                        // Returns the same stored UserInfo whatever id s is asked
                                        // for.
                                        return userInfo;
                                    }
                                }, false);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed token request only runs the base callback; nothing is shown to the
                // user.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
    private boolean checkUserName(String username) {
        if (username.contains("@")) {
            return CommonUtils.emailFormat(username);
        } else {
            return CommonUtils.isMobile(username);
        }
    }

    /**
     * 检查用户是否可以登陆
     */
    private void checkInput() {
        // Example: name "a" and an empty password give isPasswordNull true, so the button is
        // disabled; once both fields have text, both flags are false and it is enabled.
        if (isNameNull || isPasswordNull) {
            changeLoginButtonState(false, true);
        } else {
            changeLoginButtonState(true, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Instead of simply leaving, the back key asks for confirmation; the cancel button has no
        // listener and only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认退出?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SysApplication.getInstance().exit();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public void forgetPwd(View view) {
        // Opens the password recovery screen on top of this one.
        startActivity(new Intent(this, FindPwdActivity1.class));
    }

    public void register(View view) {
        // Registration is not offered in the app; the user gets a one-button notice instead.
        showDialogExitEdit3("请到PC进行医生注册","好的");

    }

    /***
     * 提示对话框
     */
    void showDialogExitEdit3(String str, String str_true) {
        final EditExitDialog editDialog = new EditExitDialog(mContext, R.style.mystyle, R.layout.dilog_newuser_yizhuce);
        // Touching outside does not close the notice; the confirm button dismisses it.
        editDialog.setCanceledOnTouchOutside(false);

        editDialog.show();
        TextView content = (TextView) editDialog
                .findViewById(R.id.dialog_exit_content_tv);
        content.setText(str);

        Button bt_true = (Button) editDialog.findViewById(R.id.confirm_btn1_edit);
        bt_true.setText(str_true);
        bt_true.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });

    }

    /**
     * 显示加载对话框
     */
    public void startLoading() {
        // The dialog is created lazily, then shown again on later calls.
        if(dialog==null){
            dialog = new LoadingProgress(this, R.style.MyDialog);
        }
        dialog.show();
    }

    /**
     * 隐藏加载对话框
     */
    public void stopLoading() {
        // The null check makes stopLoading harmless if it runs before any startLoading.
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish() on this activity uses the base_previous_in and base_previous_out
        // transition animations.
        overridePendingTransition(R.anim.base_previous_in,R.anim.base_previous_out);
    }
}
