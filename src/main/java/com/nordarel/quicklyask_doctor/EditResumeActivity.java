/*
 * Edits the user's personal signature. The field is pre-filled from the static
 * SysApplication.resumeString, and a toast warns when the text reaches 70 characters. On confirm,
 * if the network is connected, the screen closes and the text plus a save flag are written to
 * static fields on SysApplication. The save flag is reset to false when this activity is
 * destroyed.
 */
package com.nordarel.quicklyask_doctor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

public class EditResumeActivity extends GeRenActivity implements View.OnClickListener {

	private RelativeLayout bn_ret;
	private TextView tv_top;
	private Button btn_top_right;
	private ImageView iv_left;
	private LinearLayout ll_easy_talk;
	private EditText et_easy_talk;
	
	boolean isGo;
	StringBuilder sb = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_resume_edit);

		initView();
		bindListener();

	}

	

	private void bindListener() {

		et_easy_talk.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = et_easy_talk.getText().toString();
				LogUtils.LogE("ashenbeibei", "asascount:"+text.length());
				// This fires only when the length equals exactly 70. It warns the user and neither
				// trims nor blocks the text.
				if (text.length() == 70) {
					Toast.makeText(EditResumeActivity.this, "最多输入70个字符",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}



	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
	}

	private void initView() {
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_top = (TextView) findViewById(R.id.tv_top);
		btn_top_right = (Button) findViewById(R.id.btn_top_right);
		ll_easy_talk = (LinearLayout) findViewById(R.id.ll_easy_talk);
		et_easy_talk = (EditText) findViewById(R.id.et_easy_talk);
		
		tv_top.setText("个人签名");
		btn_top_right.setText("确定");
		btn_top_right.setTextSize(CommonUtils.sp2px(EditResumeActivity.this,
				6));


		bn_ret.setOnClickListener(this);
		btn_top_right.setOnClickListener(this);
		ll_easy_talk.setOnClickListener(this);
		// Starts from the last saved signature, so reopening the screen shows the previous text.
		et_easy_talk.setText(SysApplication.resumeString); // 设置EditText中的内容
		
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
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bn_ret:
			finish();
			break;

		case R.id.btn_top_right:
			saveAndSubmit();
			break;
			
		case R.id.ll_easy_talk:
			// Tapping the area around the field hands keyboard toggling to CommonUtils.
			CommonUtils.inputMethodShowOrHide(EditResumeActivity.this);
			break;

		default:
			break;
		}
	}

	private void saveAndSubmit() {
		// Without a connection nothing is stored and the screen stays open.
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// finish only schedules the close, so the static fields below are still set before
		// onDestroy runs.
		finish();
		SysApplication.save = true;
		SysApplication.resumeString = et_easy_talk.getText().toString();
		LogUtils.LogE("ashenashenashen", "ss"+"s:"+SysApplication.resumeString);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the save flag whenever this screen is destroyed, including right after a
		// successful save.
		SysApplication.save = false;
	}

}
