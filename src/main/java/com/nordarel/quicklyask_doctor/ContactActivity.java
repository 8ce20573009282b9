/*
 * Shows and edits the signed-in user's contact details. On create it GETs the profile for the
 * stored user id, and on a success code operateData copies six fields into the edit boxes,
 * skipping any that hold the placeholder text, then marks loading as finished. The save button
 * posts all six boxes back. Saving is refused until that load has completed, and a press before
 * then triggers a reload instead. The loading indicator is shown before each request and hidden in
 * every callback, and a success code on save closes the screen.
 */
package com.nordarel.quicklyask_doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

public class ContactActivity extends GeRenActivity implements View.OnClickListener {

	private RelativeLayout bn_ret;
	private TextView tv_top;
	private Button btn_top_right;
	private EditText et_assist_phone;
	private EditText et_email;
	private EditText et_office_tel;
	private EditText et_phone;
	private EditText et_qq;
	private EditText et_wechat;

	/**
	 * Set only by operateData after a parsed, successful load and never reset, so one good load
	 * unlocks saving for the rest of the screen's life.
	 */
	private boolean isLoadingFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);// 在oncreate方法中添加
		setContentView(R.layout.activity_contact);
		initView();
		loadDatas();
	}

	private void loadDatas() {

		// With no network nothing is requested and isLoadingFinish stays false, so a later save
		// press retries this load.
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络未连接数据没加载", Toast.LENGTH_SHORT).show();
			return;
		}
		startLoading();
		String uri = "https://app.example/user261//information/uid/"
				+ Cfg.loadInt(this, "user_id", 0) + "/"
				+ SysApplication.getUrlSuffix(this);
		LogUtils.LogE("connect", uri);
		KJHttp kjh = new KJHttp();
		kjh.get(uri, new StringCallBack() {
			@Override
			public void onSuccess(String t) {
				LogUtils.LogE("connect", t);
				stopLoading();
				String code = JSONUtil.resolveJson(t, "code");

				// A code other than "1" and a parse failure both end in the same error toast,
				// which leaves the form unfilled and saving locked.
				if ("1".equals(code)) {
					// 操作成功数据
					try {
						operateData(t);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ContactActivity.this, "联系方式获取错误",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ContactActivity.this, "联系方式获取错误",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopLoading();
				Toast.makeText(ContactActivity.this, "联系方式获取错误",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * getString throws JSONException when a key is absent. All six values are read before any box
	 * is set, so a response missing any one of them fills no box and leaves isLoadingFinish false.
	 * The caller turns that exception into an error toast.
	 */
	protected void operateData(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		JSONObject data = jsonObject.getJSONObject("data");
		String qq = data.getString("qq");
		String weixin = data.getString("weixin");
		String email = data.getString("email");
		String assphone = data.getString("assphone");
		String phone = data.getString("phone");
		String mobile = data.getString("mobile");

		// A field equal to the placeholder text leaves its box empty; otherwise the placeholder
		// would be posted back unchanged on save.
		if (!TextUtils.equals("暂无资料", assphone)) {
			et_assist_phone.setText(assphone);
		}
		if (!TextUtils.equals("暂无资料", email)) {
			et_email.setText(email);
		}
		if (!TextUtils.equals("暂无资料", phone)) {
			et_office_tel.setText(phone);
		}
		if (!TextUtils.equals("暂无资料", mobile)) {
			et_phone.setText(mobile);
		}
		if (!TextUtils.equals("暂无资料", qq)) {
			et_qq.setText(qq);
		}
		if (!TextUtils.equals("暂无资料", weixin)) {
			et_wechat.setText(weixin);
		}
		// Set before the indicator is hidden; from here on saveAndSubmit will send the form.
		isLoadingFinish = true;
		stopLoading();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.base_previous_in,
				R.anim.base_previous_out);
	}

	private void initView() {
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		tv_top = (TextView) findViewById(R.id.tv_top);
		tv_top.setText("联系方式");
		btn_top_right = (Button) findViewById(R.id.btn_top_right);
		et_assist_phone = (EditText) findViewById(R.id.et_assist_phone);
		et_email = (EditText) findViewById(R.id.et_email);
		et_office_tel = (EditText) findViewById(R.id.et_office_tel);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_wechat = (EditText) findViewById(R.id.et_wechat);
		btn_top_right.setText("保存");
		bn_ret.setOnClickListener(this);
		btn_top_right.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bn_ret:
			finish();
			break;
		case R.id.btn_top_right:
			saveAndSubmit();
			break;

		default:
			break;
		}
	}

	private void saveAndSubmit() {
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Submitting before a load would post the empty boxes over the stored details. The load is
		// restarted instead, and the user must press save again.
		if (!isLoadingFinish) {
			Toast.makeText(this, "数据未加载，无法提交，将重新加载数据，稍候提交",
					Toast.LENGTH_SHORT).show();
			loadDatas();
			return;
		}
		startLoading();
		String uri = "https://app.example/user261/informationsave/"
				+ SysApplication.getUrlSuffix(this);
		KJStringParams params = new KJStringParams();
		LogUtils.LogE("urkrl", uri);
		// The request keys differ from the box names: mobile comes from the phone box, phone from
		// the office telephone box, and assphone from the assistant phone box.
		params.put("uid", Cfg.loadInt(this, "user_id", 0) + "");
		params.put("mobile", et_phone.getText().toString());
		params.put("phone", et_office_tel.getText().toString());
		params.put("assphone", et_assist_phone.getText().toString());
		params.put("email", et_email.getText().toString());
		params.put("weixin", et_wechat.getText().toString());
		params.put("qq", et_qq.getText().toString());
		new KJHttp().post(uri, params, new StringCallBack() {
			@Override
			public void onSuccess(String t) {
				LogUtils.LogE("urkrl", t);
				stopLoading();
				String code = JSONUtil.resolveJson(t, "code");
				String message = JSONUtil.resolveJson(t, "message");
				// On success the screen closes first, and the message toast is still shown
				// afterwards. On any other code the screen stays open with the server message.
				if ("1".equals(code)) {
					// 操作成功
					finish();
				}
				// Empty messages are skipped so that no blank toast appears.
				if (!TextUtils.isEmpty(message)) {
					Toast.makeText(ContactActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopLoading();
				Toast.makeText(ContactActivity.this, strMsg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
