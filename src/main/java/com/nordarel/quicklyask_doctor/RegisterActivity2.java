/*
 * Runs the second page of doctor registration, which collects the practice region, practice
 * number, hospital and department phone. On creation it fetches the region list over HTTP and
 * passes it to DestinationSelectDialog. The dialog's confirm callback records the chosen region's
 * id and name. Text watchers copy each text field into inherited registration fields as the user
 * types, and initView restores those fields into the views, so values survive leaving and
 * reopening this page. goNext checks the inputs and opens RegisterActivity3.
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
import com.nordarel.quicklyask_doctor.bean.RegDesResult;
import com.nordarel.quicklyask_doctor.bean.Reg_Dest_Data;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.DestinationSelectDialog;

import java.util.ArrayList;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

/**
 * 医生注册第二页
 */
public class RegisterActivity2 extends RegActivity implements View.OnClickListener,
		DestinationSelectDialog.onDialogChangeListener {
	private TextView et_reg2_des;
	private DestinationSelectDialog des_select_dialog;
	private RegDesResult regDesResult;
	/**
	 * Id of the chosen region; empty or null means none chosen, which goNext rejects.
	 */
	private String desid;
	private EditText et_reg2_number, et_reg2_phone, et_reg2_hospital;
	/**
	 * Index of the selected region in data.
	 */
	private int final_value;
	private ArrayList<Reg_Dest_Data> data;
	private RelativeLayout rl_reg2_des;
	/**
	 * Becomes true only after a successful and fully parsed region response; until then tapping
	 * the region row sends the request again instead of opening the dialog.
	 */
	private boolean isLoad;
	private RelativeLayout bn_ret; // 返回
	private TextView tv_top; // 中间标题
	private Button btn_top_right; // 下一步

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activities.add(this);
		setContentView(R.layout.register2);
		SysApplication.getInstance().addActivity(this);
		// initView must run before initDatas, because the HTTP callback fills des_select_dialog,
		// which initView creates.
		initView();
		initDatas();
		bindListener();
	}

	private void initDatas() {
		String api = "https://doctorapp.example/user261/getprovince/";
		StringBuilder builder = new StringBuilder();
		builder.append(api);
		builder.append(SysApplication.getUrlSuffix(this));
		String url = builder.toString();
		LogUtils.LogE("ashenashen", url);
		KJHttp kjh = new KJHttp();
		// The reply counts as success only when its JSON "code" is the string "1"; any other code,
		// or a parse exception, leaves isLoad false.
		kjh.get(url, new StringCallBack() {

			@Override
			public void onSuccess(String t) {
				LogUtils.LogE("ashenashen", t);
				String code = JSONUtil.resolveJson(t, "code");
				if ("1".equals(code)) {
					try {
						regDesResult = JSONUtil.TransformSingleBean(t,
								RegDesResult.class);
						isLoad = true;
						operateResult(regDesResult);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Hands the list to the dialog with the saved index value, so the dialog can open on the
	 * region chosen earlier.
	 */
	protected void operateResult(RegDesResult regDesResult) {
		data = regDesResult.getData();
		des_select_dialog.setDatas(data);
		des_select_dialog.setValue(value);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度统计API
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this); // 百度统计API
	}

	private void bindListener() {
		bn_ret.setOnClickListener(this);
		tv_top.setText("注册");
		btn_top_right.setOnClickListener(this);
		rl_reg2_des.setOnClickListener(this);

	}

	private void initView() {

		des_select_dialog = new DestinationSelectDialog(this);
		des_select_dialog.setListener(this);
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret); // 返回
		tv_top = (TextView) findViewById(R.id.tv_top); // 中间标题
		btn_top_right = (Button) findViewById(R.id.btn_top_right); // 下一步
		rl_reg2_des = (RelativeLayout) findViewById(R.id.rl_reg2_des);
		et_reg2_des = (TextView) findViewById(R.id.et_reg2_des);
		et_reg2_number = (EditText) findViewById(R.id.et_reg2_number);
		et_reg2_hospital = (EditText) findViewById(R.id.et_reg2_hospital);
		et_reg2_phone = (EditText) findViewById(R.id.et_reg2_phone);

		// Restores the region name and id saved by a previous visit, so goNext passes without
		// picking again.
		et_reg2_des.setText(pro_name);
		desid = province;
		et_reg2_hospital.addTextChangedListener(new TextWatcher() {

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
				// Saved on every edit, so a partly typed value is kept even if the user backs out
				// without pressing next.
				hospital = et_reg2_hospital.getText().toString();

			}
		});
		et_reg2_number.addTextChangedListener(new TextWatcher() {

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
				doc_number = et_reg2_number.getText().toString();

			}
		});
		et_reg2_phone.addTextChangedListener(new TextWatcher() {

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
				depart_phone = et_reg2_phone.getText().toString();

			}
		});
		final_value = value;
		// The watchers are already attached, so these setText calls fire them and write the same
		// values back to the fields.
		et_reg2_number.setText(doc_number);
		et_reg2_hospital.setText(hospital);
		et_reg2_phone.setText(depart_phone);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bn_ret:
			finish();
			break;
		case R.id.btn_top_right:
			goNext();
			break;
		case R.id.rl_reg2_des:
			// A tap before the list has loaded starts a new request; the user must tap again once
			// it arrives.
			if (!isLoad) {
				Toast.makeText(this, "数据未加载,将重新加载数据", Toast.LENGTH_SHORT).show();
				initDatas();
				return;
			}
			des_select_dialog.show();
			// Called after show.
			des_select_dialog.configParams();

			break;
		}
	}

	/**
	 * Checks run in this order: region, number, hospital, phone. The first empty one stops with a
	 * single error.
	 */
	private void goNext() {
		String number = et_reg2_number.getText().toString();
		String phone = et_reg2_phone.getText().toString();
		String hos = et_reg2_hospital.getText().toString();
		if (TextUtils.isEmpty(desid)) {
			Toast.makeText(this, "请选择您的执业注册地", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(number)) {
			et_reg2_number.setError("请填写您的执业号");
			return;
		}
		if (TextUtils.isEmpty(hos)) {
			et_reg2_hospital.setError("请填写您就职的医院");
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			et_reg2_phone.setError("请填写您的科室电话");
			return;
		}
		province = desid;
		doc_number = number;
		depart_phone = phone;
		hospital = hos;
		LogUtils.LogE("ashen", province + ":" + doc_number + ":" + depart_phone
				+ ":" + hospital);
		Intent intent = new Intent(this, RegisterActivity3.class);
		startActivity(intent);

	}

	@Override
	public void onOkButtonClicked(int value) {
		// value is a position in data; for example, 3 selects data.get(3), whose id becomes desid
		// and whose name is shown and saved.
		final_value = value;
		Reg_Dest_Data data = this.data.get(final_value);
		desid = data.get_id();
		// Saved on the shared class field, so operateResult can preselect it when this page is
		// opened again.
		RegActivity.value = value;
		et_reg2_des.setText(data.getName());
		pro_name = data.getName();
		province = desid;

	}

	/**
	 * Cancelling leaves the previous selection unchanged.
	 */
	@Override
	public void onCancelButtonClicked(int value) {

	}

}
