/*
 * Resets a password from two entry fields. checkInput runs on resume and after every edit, and it
 * makes the button clickable only when both fields are non-empty. On a press, resetPassword checks
 * that the fields match, the password format and the network. It then posts the phone number
 * stored earlier in RegActivity.phone_rest with both passwords, opens LoginActivity when the
 * reply's code is "1", and always toasts the server message.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

public class ResetPwdActivity extends RegActivity implements View.OnClickListener {

	private RelativeLayout bn_ret;
	private TextView tv_top;
	private EditText et_resetpwd2;
	private EditText et_restpwd_pwd1;
	private Button button_rest_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_reset_pwd);
		initView();
		bindListener();
	}

	@Override
	protected void onResume() {
		super.onResume();

		StatService.onResume(this);
		// Checking again on resume covers text that was already in the fields when the screen
		// comes back, because no watcher fires for it.
		checkInput();
	}

	/**
	 * If either field is empty, for example "abc" and "", the button becomes unclickable and is
	 * held in the pressed state. Otherwise it is clickable and not pressed.
	 */
	private void checkInput() {
		String newPwd = this.et_restpwd_pwd1.getText().toString();
		String confirmPwd = this.et_resetpwd2.getText().toString();
		if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
			this.button_rest_pwd.setClickable(false);
			this.button_rest_pwd.setPressed(true);
		} else {
			this.button_rest_pwd.setClickable(true);
			this.button_rest_pwd.setPressed(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(this);
	}

	private void bindListener() {
		this.bn_ret.setOnClickListener(this);
		this.button_rest_pwd.setOnClickListener(this);

		this.et_restpwd_pwd1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkInput();
			}
		});
		this.et_resetpwd2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkInput();
			}
		});
	}

	private void initView() {
		this.bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		this.tv_top = (TextView) findViewById(R.id.tv_top);
		this.et_resetpwd2 = (EditText) findViewById(R.id.et_resetpwd2);
		this.et_restpwd_pwd1 = (EditText) findViewById(R.id.et_restpwd_pwd1);
		this.button_rest_pwd = (Button) findViewById(R.id.button_rest_pwd);
		this.tv_top.setText("重置密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_ret:
			this.finish();
			break;
		case R.id.button_rest_pwd:
			this.resetPassword();
			break;
		}
	}

	private void resetPassword() {

		String newPwd = this.et_restpwd_pwd1.getText().toString();
		String confirmPwd = this.et_resetpwd2.getText().toString();
		// TextUtils.equals treats two nulls as equal and otherwise compares content. The format
		// check after it only needs to test newPwd, because both strings are equal by then.
		if (!TextUtils.equals(newPwd, confirmPwd)) {
			Toast.makeText(this, "两次密码输入要一致", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonUtils.isPasswordFormat(newPwd)) {
			Toast.makeText(this, "密码要符合规范", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			return;
		}

		KJHttp kjh = new KJHttp();
		String url = "https://doctor-api.example"
				+ "/user261/updateuserpwdd/"
				+ SysApplication.getUrlSuffix(ResetPwdActivity.this);
		LogUtils.LogE("ashen",url);
		KJStringParams params = new KJStringParams();
		// The phone number is not entered on this screen. It is whatever an earlier step stored in
		// RegActivity.phone_rest.
		params.put("phone", RegActivity.phone_rest);
		params.put("firstpwd", newPwd);
		params.put("confirmpwd", confirmPwd);
		LogUtils.LogE("ashen",RegActivity.phone_rest);
		// Only onSuccess is overridden, so a failed request gets no toast from this callback.
		kjh.post(url, params, new StringCallBack() {
			@Override
			public void onSuccess(String t) {
				LogUtils.LogE("ashen", t);
				String code = JSONUtil.resolveJson(t, "code");
				String message = JSONUtil.resolveJson(t, "message");
				// Only code "1" opens LoginActivity. The message is toasted for every reply.
				if ("1".equals(code)) {
					Intent intent = new Intent(ResetPwdActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
				Toast.makeText(ResetPwdActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
