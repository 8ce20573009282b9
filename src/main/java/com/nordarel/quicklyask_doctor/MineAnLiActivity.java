/*
 * Shows a list of cases in a WebView inside a pull-to-refresh ScrollView. The list belongs to the
 * signed-in user, or to the userid passed in the intent when the isme extra is false.
 * DoctorBaseActivity drives the hooks overridden here. refreshView loads the page on every resume,
 * swipe and retry tap. AnLiWebViewClient turns matching link taps into TieZiDetailActivity
 * launches and stops the refresh spinner when a page finishes.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.base.DoctorBaseActivity;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

/**
 * @description 我的案例
 */
public class MineAnLiActivity extends DoctorBaseActivity implements View.OnClickListener {

	/**
	 * Defaults to true, so a launch without the isme extra shows the user's own cases.
	 */
	private boolean isMe = true;
	private View top;
	private SwipeRefreshLayout srl;
	private ScrollView esv;
	private LinearLayout bg_linearlayout;

	/**
	 * 查看他人案例时的用户ID
	 */
	private String userid;

	@Override
	public void initView() {
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_mine_anli);

		top = findViewById(R.id.top);

		// userid is read only for another user's cases; when isMe is true it stays null and is
		// never used.
		isMe = getIntent().getBooleanExtra("isme", true);
		if (!isMe) {
			userid = getIntent().getStringExtra("userid");
		}

		srl = (SwipeRefreshLayout) findViewById(R.id.srl);
		srl.setColorSchemeResources(R.color.holo_purple,
				R.color.holo_blue_bright, R.color.holo_orange_light,
				R.color.holo_red_light);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshView();
            }
        });
		esv = (ScrollView) findViewById(R.id.esv);
		bg_linearlayout = (LinearLayout) findViewById(R.id.bg_linearlayout);

		layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
		layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
		layout_no_internet_click_refresh.setOnClickListener(this);

		webViewClient = new AnLiWebViewClient();
	}

	@Override
	public void initTitleBar() {
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		tv_top = (TextView) findViewById(R.id.tv_top);
		btn_top_right = (Button) findViewById(R.id.btn_top_right);

		// Depends on isMe and top, both set in initView, so initView has to run first. For another
		// user's cases the whole title bar is hidden and no back listener is set.
		if (isMe) {
			tv_top.setText("我的案例");
			btn_top_right.setVisibility(View.GONE);
			bn_ret.setOnClickListener(this);
		} else {
			top.setVisibility(View.GONE);
			tv_top.setVisibility(View.GONE);
			btn_top_right.setVisibility(View.GONE);
			bn_ret.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_ret:
			this.finish();
			break;
		case R.id.layout_no_internet_click_refresh:
			refreshView();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * When offline, shows the no-network layout, hides the content, clears both spinners and
	 * returns without loading. When online, the spinner stays on until onPageFinished clears it.
	 */
	private void refreshView(){
		super.loadWebView();

		if (!CommonUtils.isNetworkConnected(mContext)) {
			layout_no_internet.setVisibility(View.VISIBLE);
			esv.setVisibility(View.GONE);
			Toast.makeText(mContext, "无网络", Toast.LENGTH_SHORT).show();
			srl.setRefreshing(false);
			this.stopLoading();
			return;
		}
		srl.setRefreshing(true);

		layout_no_internet.setVisibility(View.GONE);
		esv.setVisibility(View.VISIBLE);
		String url;
		if (isMe) {
			url = "https://doctorapp.example/user261/myshare/uid/"
					+ Cfg.loadInt(MineAnLiActivity.this, "user_id", 0) + "/"
					+ SysApplication.getUrlSuffix(MineAnLiActivity.this);
		} else {
			// Another user's URL uses the raw userid and a fixed version segment instead of
			// getUrlSuffix; a null userid is appended as the text "null".
			url = "https://doctorapp.example/user261/myshare/uid/" + userid
					+ "/ver/261/";
		}
		LogUtils.LogE("ashen", "url:" + url);
		webView.loadUrl(url);
	}

	/**
	 * @name 配置WebView信息
	 */
	@Override
	public void configWebView() {
		super.configWebView();
		// A WRAP_CONTENT height lets the page grow inside bg_linearlayout, so the enclosing
		// ScrollView does the scrolling.
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		bg_linearlayout.addView(webView);
	}

	/**
	 * @name 子类重写WebViewClient方法
	 */
	private class AnLiWebViewClient extends BaseWebViewClient {
		/**
		 * @name 拦截链接，取出案例ID并打开案例详情页
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.LogE("lala", url);

			// The link is split on colons and the fifth part is taken as the case ID; for example,
			// "a:b:c:d:42" gives "42". A URL with fewer than five parts, such as a plain https
			// address that splits into two, returns false so the WebView loads it itself.
			String[] urls = url.split(":");
			for (int i = 0; i < urls.length; i++)
				LogUtils.LogE("lala", i + ":" + urls[i]);
			if (urls.length < 5) {
				return false;
			}
			String anliID = urls[4];

			Intent intent = new Intent();
			intent.setClass(mContext, TieZiDetailActivity.class);
			intent.putExtra("anli_id", anliID);
			intent.putExtra("xiangqing_category", "anli_details");

			mContext.startActivity(intent);

			MineAnLiActivity.this.overridePendingTransition(
					R.anim.base_next_in, R.anim.base_next_out);

			// Returning true tells the WebView the link was handled here, so it does not navigate.
			return true;
		}

		/**
		 * @name 页面开始
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * @name 页面加载完成
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Clears the spinner that refreshView turned on.
			srl.setRefreshing(false);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The backward transition is applied on every finish, including the one from the title-bar
		// back button.
		this.overridePendingTransition(R.anim.base_previous_in,
				R.anim.base_previous_out);
	}

	/**
	 * @name 置空，加载由 refreshView 调用父类实现
	 */
	@Override
	public void loadWebView() {
	}
}
