/*
 * Settings screen that opens the change-password, about and feedback pages, offers an app update
 * and logs the user out. A "need_new_version" flag drives both the badge next to the version and
 * whether tapping the version row opens the update dialog. Accepting that dialog starts an APK
 * download whose progress and errors come back through the listener methods and are shown via a
 * main-thread Handler. Logging out asks the server to unbind Baidu push, clears stored
 * credentials, opens the login screen and disconnects RongIM.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.inter.OnDownloadingListener;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.MatrialUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.DownloadDialog;

import io.rong.imkit.RongIM;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

/**
 * 设置界面
 *
 */
public class SettingsActivity extends Activity implements
		android.view.View.OnClickListener, DownloadDialog.OnUpdateDialogOkListener, OnDownloadingListener {

	private TextView tv_settings_edition;
	private RelativeLayout rl_settings_change_pwd;
	private RelativeLayout rl_settings_about_us;
	private RelativeLayout rl_settings_edition;
	private RelativeLayout rl_settings_suggestion_feedback;
	private RelativeLayout rl_settings_quit;
	private TextView tv_top;
	private RelativeLayout bn_ret;

	private ImageView iv_settings_edition;

	private Dialog downDialog;
	/**
	 * Created on the main thread, so the Runnables posted by downloading and onError run there
	 * whichever thread calls them.
	 */
	private Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);

		// The update dialog is built once here and only shown from the version row;
		// onUpdateDialogOk is its OK callback.
		dialog = new DownloadDialog(this);
		dialog.setListener(this);

		initView();

		// Passes true as the fallback value, so the badge is visible unless the stored flag says
		// otherwise.
		if (Cfg.loadBool(this, "need_new_version", true)) {
			iv_settings_edition.setVisibility(View.VISIBLE);
		} else {
			iv_settings_edition.setVisibility(View.INVISIBLE);
		}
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

	/**
	 * 初始化布局
	 */
	private void initView() {
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		bn_ret.setOnClickListener(this);

		tv_top = (TextView) findViewById(R.id.tv_top);
		tv_top.setText("设置");

		rl_settings_about_us = (RelativeLayout) findViewById(R.id.rl_settings_about_us);
		rl_settings_change_pwd = (RelativeLayout) findViewById(R.id.rl_settings_change_pwd);
		rl_settings_edition = (RelativeLayout) findViewById(R.id.rl_settings_edition);
		rl_settings_suggestion_feedback = (RelativeLayout) findViewById(R.id.rl_settings_suggestion_feedback);
		tv_settings_edition = (TextView) findViewById(R.id.tv_settings_edition);
		iv_settings_edition = (ImageView) findViewById(R.id.iv_settings_edition);
		rl_settings_quit = (RelativeLayout) findViewById(R.id.rl_settings_quit);

		rl_settings_about_us.setOnClickListener(this);
		rl_settings_change_pwd.setOnClickListener(this);
		rl_settings_edition.setOnClickListener(this);
		rl_settings_quit.setOnClickListener(this);
		rl_settings_suggestion_feedback.setOnClickListener(this);
		
		
		MatrialUtils.setOriginRiple(rl_settings_about_us);
		MatrialUtils.setOriginRiple(rl_settings_change_pwd);
		MatrialUtils.setOriginRiple(rl_settings_edition);
		MatrialUtils.setOriginRiple(rl_settings_suggestion_feedback);

		try {
			tv_settings_edition
					.setText(CommonUtils.getVersionName(SettingsActivity.this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_ret:
			finish();
			break;
		case R.id.rl_settings_change_pwd:// 修改密码
			startActivity(new Intent(SettingsActivity.this,
					ChangePwdActivity.class));
			overridePendingTransition(R.anim.base_next_in,
					R.anim.base_next_out);
			break;
		case R.id.rl_settings_about_us:// 关于我们
			startActivity(new Intent(SettingsActivity.this,
					AboutUsActivity.class));
			overridePendingTransition(R.anim.base_next_in,
					R.anim.base_next_out);
			LogUtils.LogE("alal", "guanyu");
			break;
		case R.id.rl_settings_edition:// 检查版本更新
			LogUtils.LogE("alal", "banben");
			// With the flag set the update dialog is shown; otherwise the user is told the app is
			// already current.
			if (Cfg.loadBool(this, "need_new_version")) {
				dialog.show();
			} else {
				Toast.makeText(SettingsActivity.this, "已经是新版本了", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_settings_suggestion_feedback:// 建议反馈
			LogUtils.LogE("alal", "clcl");
			startActivity(new Intent(SettingsActivity.this,
					SuggestionFeedBackActivity.class));
			overridePendingTransition(R.anim.base_next_in,
					R.anim.base_next_out);
			break;
		case R.id.rl_settings_quit:// 退出登录
			LogUtils.LogE("alal", "tuichu");
			// The unbind URL reads user_id, channel_id and baidu_user_id when it is built, so this
			// call comes before Cfg.deleteUserInfo runs.
			unBindBaiduPush();
			Cfg.deleteUserInfo(this);
			Cfg.deleteStr(this , "password");
			// 跳转到登录界面
			Intent intent = new Intent(SettingsActivity.this,
					LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.base_next_in,
					R.anim.base_next_out);
			if (RongIM.getInstance() != null)
				RongIM.getInstance().logout();// 断开融云连接
			Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * 百度推送取消绑定的推送Id
	 */
	private void unBindBaiduPush() {
		// Flag "2" is sent as the last path segment; user_id falls back to 0 and both push ids to
		// "" when nothing is stored.
		String flag = "2";
		String url = "https://doctorapp.sample.example/home261/bdyunbbs/laiyuan/0/ymid/"
				+ Cfg.loadInt(SettingsActivity.this, "user_id", 0)
				+ "/channelid/"
				+ Cfg.loadStr(SettingsActivity.this, "channel_id", "")
				+ "/userid/"
				+ Cfg.loadStr(SettingsActivity.this, "baidu_user_id", "")
				+ "/flag/" + flag;
		LogUtils.LogE("pushService", url);
		new KJHttp().get(url, new StringCallBack() {

			@Override
			public void onSuccess(String t) {
				LogUtils.LogE("pushService", t);
				String code = JSONUtil.resolveJson(t, "code");
				// Only a "code" of "1" in the reply clears the stored push ids and stops Baidu
				// push; any other reply leaves them in place, and no failure callback is handled
				// here.
				if ("1".equals(code)) {
					Cfg.deleteStr(SettingsActivity.this, "channel_id");
					Cfg.deleteStr(SettingsActivity.this, "baidu_user_id");
					Cfg.saveBool(SettingsActivity.this, "is_baidu_push", false);
					PushManager.stopWork(SettingsActivity.this);// 停止百度推送
				}
			}

		});
	}

	private DownloadDialog dialog;
	
	@Override
	public void onUpdateDialogOk() {
		// Not cancelable, so the only way to close it is the cancel button, which also tells the
		// download to stop.
		downDialog = new Dialog(SettingsActivity.this);
		downDialog.setCancelable(false);
		downDialog.setContentView(R.layout.dialog_downloading);
		downDialog.show();
		ProgressBar pb_downloding = (ProgressBar) downDialog
				.findViewById(R.id.pb_downloading);
		Button btn_downloding_cancel = (Button) downDialog
				.findViewById(R.id.btn_downloading_cancel);
		btn_downloding_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtils.LogE("lalalla", "click");
				// Sets the shared SysApplication flag the download is given to stop on; the dialog
				// is dismissed straight away without waiting for it.
				SysApplication.interceptFlag = true;
				downDialog.dismiss();
			}
		});
		// Passes the progress bar and dialog to the downloader and this activity as its listener,
		// so progress reaches downloading and failures reach onError.
		SysApplication
				.downloadApk(pb_downloding, downDialog, this, SettingsActivity.this);
	}

	@Override
	public void downloading(float f) {
		final float real = CommonUtils.getTwoNumbers(f);
		LogUtils.LogE("lalal", "down:" + (downDialog==null));
		// The title is updated only after onUpdateDialogOk has created downDialog.
		if (null != downDialog) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					downDialog.setTitle("下载百分比:" + real + "%");
				}
			});
		}
	}

	@Override
	public void onError() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(SettingsActivity.this, "下载出错", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.base_previous_in,
				R.anim.base_previous_out);
	}
}
