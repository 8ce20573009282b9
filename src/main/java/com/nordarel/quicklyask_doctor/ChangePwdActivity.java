/*
 * Lets a signed-in user change the password: the typed current password is MD5-hashed and compared
 * with the stored value, then the new password pair is checked for being empty, matching and 6 to
 * 25 characters long before a POST is sent. The only shared state is that stored value and a
 * loading dialog that is created on first use. The dialog is shown just before the request and
 * dismissed in both callbacks. A success code clears the saved login and sends the user back to
 * the login screen.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;

import java.security.NoSuchAlgorithmException;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

public class ChangePwdActivity extends Activity implements View.OnClickListener {

	private RelativeLayout bn_ret;
	private TextView tv_top;
	private EditText et_change_pwd__pwd1;
	private EditText et_change_pwd_pwd2;
	private EditText et_change_pwd_current_pwd;

	private RelativeLayout rl_change_pwd;
	private Context mContext;
	private Dialog dialog;
	/**
	 * The value compared against the MD5 of the typed old password. It is read once in onCreate,
	 * so a value saved elsewhere afterwards is not seen by this screen.
	 */
	private String current_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);// 在oncreate方法中添加
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_change_pwd);
		current_pwd = Cfg.loadStr(this, "current_password", "");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this); // 统计时长
	}

	private void initView() {
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		tv_top = (TextView) findViewById(R.id.tv_top);
		et_change_pwd__pwd1 = (EditText) findViewById(R.id.et_change_pwd__pwd1);
		et_change_pwd_current_pwd = (EditText) findViewById(R.id.et_change_pwd_current_pwd);
		et_change_pwd_pwd2 = (EditText) findViewById(R.id.et_change_pwd_pwd2);
		rl_change_pwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
		tv_top.setText("修改密码");
		bn_ret.setOnClickListener(this);
		rl_change_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bn_ret:
			finish();
			break;
		case R.id.rl_change_pwd:
			LogUtils.LogE("lala", "lala");
			changePassword();
			break;
		default:
			break;
		}
	}

	private void changePassword() {
		LogUtils.LogE("lala", "lala");
		// The old password is posted as typed in the request below; only the local comparison uses
		// its hash.
		String oldPwd = et_change_pwd_current_pwd.getText().toString();
		String oldPwdMd5 = null;
		try {
			oldPwdMd5 = CommonUtils.ToMd5(oldPwd);
			// The checks run in this order and stop at the first failure, each with its own toast:
			// old password, empty new password, mismatch, length, then network.
			if(!current_pwd.equals(oldPwdMd5)){
				Toast.makeText(mContext, "当前密码不对，重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		final String newPwd = et_change_pwd__pwd1.getText().toString();
		String confirmPwd = et_change_pwd_pwd2.getText().toString();
		if (TextUtils.isEmpty(newPwd)) {
			Toast.makeText(mContext, "新密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!TextUtils.equals(newPwd, confirmPwd)) {
			Toast.makeText(mContext, "两次输入的密码要一致", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both bounds are inclusive: 6 and 25 characters pass, while 5 or 26 are rejected.
		if (newPwd.length() < 6
				|| newPwd.length() > 25) {
			Toast.makeText(mContext, "密码长度应在6到25位之间", Toast.LENGTH_SHORT).show();

			return;
		}

		if (!CommonUtils.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "没有网络", Toast.LENGTH_SHORT).show();
			return;
		}

		// The dialog is shown only after every local check has passed, so an early return never
		// leaves it open.
		startLoading();
		final String uri = "https://app.example/user261/updateuserpwd/"
				+ SysApplication.getUrlSuffix(this);
		KJHttp kjh = new KJHttp();
		LogUtils.LogE("ashen", uri);
		KJStringParams params = new KJStringParams();

		// The user id comes from saved preferences, and 0 is sent when none is stored.
		params.put("uid", Cfg.loadInt(mContext, "user_id", 0) + "");
		params.put("oldpwd", oldPwd);
		params.put("firstpwd", newPwd);
		params.put("confirmpwd", confirmPwd);

		// Both callbacks dismiss the dialog first, so it closes whether the server accepts or
		// rejects the change.
		kjh.post(uri, params, new StringCallBack() {
			@Override
			public void onSuccess(String t) {
				stopLoading();
				LogUtils.LogE("ashen", t);

				String code = JSONUtil.resolveJson(t, "code");
				String message = JSONUtil.resolveJson(t, "message");
				// The server message is shown whatever the code, so the user also sees the reason
				// for a refusal.
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
						.show();
				// Code "1" is the only success value. The stored user info and saved password are
				// dropped and the login screen is opened, so the user must sign in again.
				if ("1".equals(code)) {
					// 清除用户信息并重新登录
					Cfg.deleteUserInfo(mContext);
					Cfg.deleteStr(ChangePwdActivity.this, "password");
					Intent it = new Intent(mContext, LoginActivity.class);
					startActivity(it);
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopLoading();
				Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Creates the dialog on first use and reuses it afterwards, so repeated submits share one
	 * instance.
	 */
	public void startLoading() {
		if (null == dialog) {
			dialog = new LoadingProgress(mContext, R.style.MyDialog);
		}
		dialog.show();
	}

	public void stopLoading() {
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
	}
}
