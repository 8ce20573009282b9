/*
 * Runs the last registration step, which collects the phone number, password and SMS code and
 * keeps them in RegActivity's static fields through text watchers. The first press of the code
 * button calls postFileQue, which sends the full registration and the avatar as a multipart POST
 * on a worker thread and hands the result back to the UI through handler. When the server answers
 * code "1", isSend becomes true and later presses only ask for a new code (flag "1"). The next
 * button checks the typed code (flag "2") and opens RegisterActivity4 when the reply's code is
 * "1".
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.nordarel.quicklyask_doctor.view.TimeButton;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

public class RegisterActivity3 extends RegActivity implements View.OnClickListener {
	private Button btn_top_right;
	private RelativeLayout bn_ret;
	private TextView tv_top;
	private EditText et_findpwd_phone;
	private EditText et_findpwd_pwd;
	private EditText et_findpwd_yanzheng;
	private TimeButton bt_findpwd_get_yanzheng;
	/**
	 * False until the registration POST returns code "1". After that, verifyCode takes the resend
	 * branch instead of registering again.
	 */
	private boolean isSend;
	/**
	 * Multipart text fields. getStringParams fills them on the upload thread and post reads them.
	 * Map.put replaces old values, so a retry overwrites each key instead of adding duplicates.
	 */
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * Holds only the "avatar" entry, which getFile builds from SysApplication.paths.
	 */
	Map<String, File> upfiles = new HashMap<String, File>();
	/**
	 * Built during construction on the main thread, so runnables posted from the upload thread run
	 * where views and toasts may be touched.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.register3);
		LogUtils.LogE("ashenashen", "path:" + SysApplication.paths);
		initView();
		bindListener();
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

	private void bindListener() {
		this.bn_ret.setOnClickListener(this);
		this.btn_top_right.setOnClickListener(this);
		this.bt_findpwd_get_yanzheng.setOnClickListener(this);
	}

	private void initView() {
		this.bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		this.tv_top = (TextView) findViewById(R.id.tv_top);
		this.btn_top_right = (Button) findViewById(R.id.btn_top_right);
		this.btn_top_right.setText("下一步");
		this.et_findpwd_phone = (EditText) findViewById(R.id.et_findpwd_phone);
		this.et_findpwd_pwd = (EditText) findViewById(R.id.et_findpwd_pwd);
		this.et_findpwd_yanzheng = (EditText) findViewById(R.id.et_findpwd_yanzheng);
		this.bt_findpwd_get_yanzheng = (TimeButton) findViewById(R.id.bt_findpwd_get_yanzheng);
		this.tv_top.setText("注册");
		// Sets up the countdown labels and the TIME_WAIT length. postFileQue resets these labels
		// with "重新获取验证码" once registration succeeds.
		this.bt_findpwd_get_yanzheng.setTextAfter("秒后重新获取").setTextBefore("获取验证码").setLenght(TIME_WAIT);

		// Fills the fields from the shared static values, so text typed earlier in the flow
		// reappears when this screen is recreated.
		this.et_findpwd_phone.setText(RegActivity.login_phone_number);
		this.et_findpwd_pwd.setText(RegActivity.login_password);
		this.et_findpwd_yanzheng.setText(RegActivity.code);

		// The three watchers copy each edit into the RegActivity static fields. getStringParams
		// reads those fields, not the views, when it builds the request.
		this.et_findpwd_pwd.addTextChangedListener(new TextWatcher() {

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
				RegActivity.login_password = RegisterActivity3.this.et_findpwd_pwd
						.getText().toString();
			}
		});
		this.et_findpwd_phone.addTextChangedListener(new TextWatcher() {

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
				RegActivity.login_phone_number = RegisterActivity3.this.et_findpwd_phone
						.getText().toString();
			}
		});
		this.et_findpwd_yanzheng.addTextChangedListener(new TextWatcher() {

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
				RegActivity.code = RegisterActivity3.this.et_findpwd_yanzheng
						.getText().toString();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_ret:
			this.finish();
			break;
		case R.id.btn_top_right:
			this.goNext();
			break;
		case R.id.bt_findpwd_get_yanzheng:
			this.verifyCode();
			break;
		}
	}

	/**
	 * setPhoneValid is cleared first and set to true only after every check passes. Each early
	 * return leaves it false. Phone, password and network are checked in that order, and the first
	 * failure is shown as a toast.
	 */
	private void verifyCode() {
		this.bt_findpwd_get_yanzheng.setPhoneValid(false);
		RegActivity.login_phone_number = this.et_findpwd_phone.getText()
				.toString();
		String phone = this.et_findpwd_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (!CommonUtils.isMobile(phone)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}

		RegActivity.login_password = this.et_findpwd_pwd.getText().toString();
		String password = this.et_findpwd_pwd.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (!CommonUtils.isPasswordFormat(password)) {
			Toast.makeText(this, "请符合密码的规范", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			return;
		}

		this.bt_findpwd_get_yanzheng.setPhoneValid(true);
		KJHttp kjh = new KJHttp();
		KJStringParams params = new KJStringParams();
		// Once registration is submitted, the button only re-requests the code
		if (this.isSend) {
			// Resend request: flag "1" with a placeholder code "0". The reply is only logged.
			String url = "https://doctor-api.example"
					+ "/user261/getphoneverifycode/"
					+ SysApplication.getUrlSuffix(RegisterActivity3.this);
			LogUtils.LogE("alal", url);
			params.put("flag", "1");
			params.put("phone", RegActivity.login_phone_number);
			params.put("code", "0");
			kjh.post(url, params, new StringCallBack() {
				@Override
				public void onSuccess(String t) {
					LogUtils.LogE("alal", t);
					LogUtils.LogE("alal", t);
				}
			});
		} else {
			LogUtils.LogE("alal", "name:" + RegActivity.reg_user_name);
			LogUtils.LogE("alal", "sex:" + RegActivity.sex);
			LogUtils.LogE("alal", "birthday:" + RegActivity.birthday);
			LogUtils.LogE("alal", "province:" + RegActivity.province);
			LogUtils.LogE("alal", "doc_number:" + RegActivity.doc_number);
			LogUtils.LogE(
					"alal",
					"https://doctor-api.example"
							+ "/user261/reg/"
							+ SysApplication.getUrlSuffix(RegisterActivity3.this));
			// First press: this submits the whole registration and leaves the network work to
			// postFileQue.
			postFileQue();
		}
	}

	/**
	 * Repeats verifyCode's phone and password checks but reports them with setError on the field.
	 * It also requires a non-empty code before it posts flag "2".
	 */
	private void goNext() {
		RegActivity.login_phone_number = this.et_findpwd_phone.getText()
				.toString();
		String phone = this.et_findpwd_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			this.et_findpwd_phone.setError("手机号不能为空");
			return;
		} else if (!CommonUtils.isMobile(phone)) {
			this.et_findpwd_phone.setError("请输入正确的手机号");
			return;
		}
		RegActivity.login_password = this.et_findpwd_pwd.getText().toString();
		String password = this.et_findpwd_pwd.getText().toString();
		if (TextUtils.isEmpty(password)) {
			this.et_findpwd_pwd.setError("密码不能为空");
			return;
		} else if (!CommonUtils.isPasswordFormat(password)) {
			this.et_findpwd_pwd.setError("请符合密码的规范");
			return;
		}
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			return;
		}

		String code = this.et_findpwd_yanzheng.getText().toString();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		KJHttp kjh = new KJHttp();
		KJStringParams params = new KJStringParams();
		String url = "https://doctor-api.example"
				+ "/user261/getphoneverifycode/"
				+ SysApplication.getUrlSuffix(RegisterActivity3.this);
		LogUtils.LogE("alal", url);
		LogUtils.LogE("alal", RegActivity.login_phone_number);

		// Both callbacks below call stopLoading, so the loading indicator ends on success and on
		// failure.
		startLoading();
		params.put("flag", "2");
		params.put("phone", RegActivity.login_phone_number);
		params.put("code", code);
		kjh.post(url, params, new StringCallBack() {

			@Override
			public void onSuccess(String t) {
				LogUtils.LogE("alal", t);
				stopLoading();
				String code = JSONUtil.resolveJson(t, "code");
				String message = JSONUtil.resolveJson(t, "message");
				// Only code "1" moves on to RegisterActivity4. The server message is toasted
				// either way.
				if ("1".equals(code)) {
					Intent intent = new Intent(RegisterActivity3.this,
							RegisterActivity4.class);
					startActivity(intent);
				}
				Toast.makeText(RegisterActivity3.this, message,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopLoading();
				Toast.makeText(RegisterActivity3.this, strMsg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The blocking HttpURLConnection work runs on a new Thread, because Android forbids network
	 * I/O on the main thread. Every UI change goes back through handler.
	 */
	void postFileQue() {
		final String submit_url = "https://doctor-api.example" + "/user261/reg/"
				+ SysApplication.getUrlSuffix(RegisterActivity3.this);
		LogUtils.LogE("alal", submit_url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getStringParams();
					getFile();
					final String result = RegisterActivity3.post(
							submit_url, params, upfiles);
					LogUtils.LogE("alal", "result:" + result);
					handler.post(new Runnable() {
						@Override
						public void run() {
							String code = JSONUtil.resolveJson(result, "code");
							String message = JSONUtil.resolveJson(result,
									"message");
							stopLoading();
							LogUtils.LogE("alal", message);
							// Success flips isSend and relabels the button. Any other code calls
							// setTime(-1), and the toast is skipped when resolveJson gives null
							// for message.
							if ("1".equals(code)) {
								isSend = true;
								bt_findpwd_get_yanzheng.setTextAfter("秒后重新获取")
										.setTextBefore("重新获取验证码")
										.setLenght(TIME_WAIT);
							} else {
								bt_findpwd_get_yanzheng.setTime(-1);
								if (message != null) {
									Toast.makeText(RegisterActivity3.this,
											message, Toast.LENGTH_SHORT).show();
								}
							}
						}
					});

				} catch (IOException e) {
					// Any IOException while opening the avatar, writing or reading ends here,
					// including FileNotFoundException for a missing file and an HTTP error status.
					// The user sees a generic "注册失败" toast.
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopLoading();
							bt_findpwd_get_yanzheng.setTime(-1);
							Toast.makeText(RegisterActivity3.this, "注册失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Copies nine static registration fields into params. Because put replaces existing keys, a
	 * retry sends the latest values.
	 */
	void getStringParams() {
		params.put("user_name", RegActivity.reg_user_name);
		params.put("sex", RegActivity.sex);
		params.put("birthday", RegActivity.birthday);
		params.put("province", RegActivity.province);
		params.put("number", RegActivity.doc_number);
		params.put("hosname", RegActivity.hospital);
		params.put("tel", RegActivity.depart_phone);
		params.put("phone", RegActivity.login_phone_number);
		params.put("password", RegActivity.login_password);
	}

	void getFile() {
		LogUtils.LogE("ashenashen", "path:" + SysApplication.paths);
		// The path is opened only later in post. A bad path therefore fails inside the try in
		// postFileQue, not here.
		upfiles.put("avatar", new File(SysApplication.paths));
	}

	/**
	 *
	 * @param actionUrl
	 *            访问的服务器URL
	 * @param params
	 *            普通参数
	 * @param files
	 *            文件参数
	 * @return 返回服务端响应的数据
	 * @throws IOException
	 */
	public static String post(String actionUrl, Map<String, String> params,
			Map<String, File> files) throws IOException {
		String BOUNDARY = "******"; // 数据分隔线
		String MULTIPART_FORM_DATA = "multipart/form-data";
		String END = "\r\n";
		String TWO_HYPHENS = "--";

		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Reads time out after 10000 ms, which turns a stalled response into an IOException. No
		// connect timeout is set here.
		conn.setReadTimeout(10000);
		// 设置请求为POST
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		// 设置编码集
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		// 设置数据分隔线
		conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
				+ ";boundary=" + BOUNDARY);
		// Each text part is "--******", CRLF, a Content-Disposition line with CRLF, a blank CRLF,
		// then the value and CRLF. For example, key "sex" with value "1" becomes
		// --******\r\nContent-Disposition: form-data; name="sex"\r\n\r\n1\r\n.
		StringBuilder sb = new StringBuilder();
		// 添加普通数据
		for (Map.Entry<String, String> entry : params.entrySet())

		{
			sb.append(TWO_HYPHENS);
			sb.append(BOUNDARY);
			sb.append(END);
			sb.append("Content-Disposition: form-data; " + "name=\""
					+ entry.getKey() + "\"" + END);
			sb.append(END);
			sb.append(entry.getValue());
			sb.append(END);
		}
		DataOutputStream outputs = new DataOutputStream(conn.getOutputStream());
		// getBytes() uses the platform default charset, which is UTF-8 on Android, so Chinese
		// names and hospitals are sent as UTF-8.
		outputs.write(sb.toString().getBytes());
		// 添加文件数据

		if (files != null)

		{
			for (Map.Entry<String, File> file : files.entrySet())

			{
				StringBuilder fileHeader = new StringBuilder();
				fileHeader.append("--");
				fileHeader.append(BOUNDARY);
				fileHeader.append("\r\n");
				// The filename is File.toString(), so the whole local path is sent. The
				// Content-Type is always image/pjpeg, whatever the file holds.
				fileHeader.append("Content-Disposition: form-data; name=\""
						+ file.getKey() + "\"; filename=\"" + file.getValue()
						+ "\"" + END);
				LogUtils.LogE("ashenbei",
						"registre key:" + file.getKey() + ",value:"
								+ file.getValue());

				fileHeader.append("Content-Type:image/pjpeg" + END);
				// 参数头设置完以后需要两个换行，然后才是参数内容
				fileHeader.append("\r\n");
				outputs.write(fileHeader.toString().getBytes());
				InputStream is = new FileInputStream(file.getValue());
				// The file is copied in 51200-byte chunks (1024 * 50). Only len bytes of each read
				// are written, so the last partial chunk adds no stale data.
				byte[] buffer = new byte[1024 * 50];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					LogUtils.LogE("ashenhihihi", "read...");
					outputs.write(buffer, 0, len);
				}
				is.close();
				// The CRLF after the file bytes ends this part before the next boundary or the
				// closing delimiter.
				outputs.write("\r\n".getBytes());
			}
		}

		// 请求结束标志
		byte[] end_data = (TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + END)
				.getBytes();
		// The closing delimiter is "--******--\r\n", with two hyphens on each side, and it tells
		// the server the body is complete.
		outputs.write(end_data);
		LogUtils.LogE("ashenashenashen", outputs.toString());
		outputs.flush();
		// 得到响应码
		conn.getResponseCode();
		InputStream in = conn.getInputStream();
		InputStreamReader isr = new InputStreamReader(in);
		BufferedReader bufr = new BufferedReader(isr);
		String line = null;
		String data = "";
		// readLine drops line breaks, so a multi-line reply is joined into one string with no
		// separators.
		while ((line = bufr.readLine()) != null)
			data += line;
		outputs.close();
		conn.disconnect();
		LogUtils.LogE("ashenhjhjhjhj", "registerc dataashen:" + data);
		return data;

	}

}
