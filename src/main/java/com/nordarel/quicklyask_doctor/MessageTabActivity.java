/*
 * Shows the message tab as a server page in a WebView, placed inside a pull-to-refresh scroll
 * view. loadWebView either shows the no-network layout or loads the page with the refresh spinner
 * on. MessageWebViewClient turns the spinner off when the page finishes loading. It also catches
 * every link the page tries to open and turns it into a native screen chosen by the link's type
 * parameter. Pressing back asks for confirmation, then disconnects RongIM and exits the
 * application.
 */
package com.nordarel.quicklyask_doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.base.DoctorBaseActivity;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.ParserPagramsForWebUrl;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

import io.rong.imkit.RongIM;

import org.json.JSONException;

/**
 * 消息（主页第三个标签）
 */
public class MessageTabActivity extends DoctorBaseActivity {

	private LinearLayout bg_linearLayout;
	private SwipeRefreshLayout srl;
	private ScrollView esv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_ask);
		srl = (SwipeRefreshLayout) findViewById(R.id.srl);
		layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
		layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
		esv = (ScrollView) findViewById(R.id.esv);
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		btn_top_right = (Button) findViewById(R.id.btn_top_right);
		tv_top = (TextView) findViewById(R.id.tv_top);
		bg_linearLayout = (LinearLayout) findViewById(R.id.bg_linearlayout);
		layout_no_internet_click_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadWebView();
			}
		});
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadWebView();
			}
		});
		// Assigns the inherited webViewClient field, so the base class's WebView uses the link
		// routing below.
		webViewClient = new MessageWebViewClient();
	}

	@Override
	public void initTitleBar() {
		bn_ret.setVisibility(View.GONE);
		btn_top_right.setVisibility(View.GONE);
		tv_top.setText("消息");
	}

	@Override
	public void configWebView() {
		super.configWebView();
		// The height wraps the content, so the whole page height is laid out in the linear layout.
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The WebView is added in code here, not declared in activity_ask.
		bg_linearLayout.addView(webView);
	}

	@Override
	public void loadWebView() {
		super.loadWebView();
		// Offline, the spinner is stopped here because no page load will ever reach onPageFinished
		// to stop it.
		if (!CommonUtils.isNetworkConnected(mContext)) {
			esv.setVisibility(View.GONE);
			srl.setRefreshing(false);
			layout_no_internet.setVisibility(View.VISIBLE);
			Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			layout_no_internet.setVisibility(View.GONE);
			esv.setVisibility(View.VISIBLE);
			// The spinner stays on until onPageFinished clears it.
			srl.setRefreshing(true);
			String url = "https://doctorapp.example/message261/message/" + SysApplication.getUrlSuffix(this);
			LogUtils.LogE("message", url);
			webView.loadUrl(url);
		}
	}

	private class MessageWebViewClient extends BaseWebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.LogE("message", url);
			ParserPagramsForWebUrl parser = new ParserPagramsForWebUrl();
			// A parse error is only printed; the code below still reads whatever jsonObject holds,
			// and optString gives "" for missing keys, which matches no branch.
			try {
				parser.parserPagrms(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String type = parser.jsonObject.optString("type");
			String id = parser.jsonObject.optString("id");
			Intent it = new Intent(MessageTabActivity.this, TieZiDetailActivity.class);
			// Types "20" and "22" open DetailReplyActivity with id and c_id. Types "1" and "21"
			// keep the TieZiDetailActivity intent, with tiezi false or true. For example, type
			// "21" with id "35" opens TieZiDetailActivity with tiezi true and tiezi_id "35".
			if ("20".equals(type) || "22".equals(type)) {
				it = new Intent(MessageTabActivity.this, DetailReplyActivity.class);
				it.putExtra("id", id);
				it.putExtra("c_id", parser.jsonObject.optString("c_id"));
			} else if ("1".equals(type)) {
				it.putExtra("tiezi", false);
				it.putExtra("uid/", id);
			} else if ("21".equals(type)) {
				it.putExtra("tiezi", true);
				it.putExtra("tiezi_id", id);
			} else {
				// Any other type returns true without starting a screen, so the tap does nothing.
				return true;
			}
			startActivity(it);
			// Returning true on every path means the WebView never loads a clicked link itself.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			srl.setRefreshing(false);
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

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认退出?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// RongIM is disconnected only when its instance exists, and always before the
				// application exit runs.
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().disconnect();
				}
				SysApplication.getInstance().exit();
			}
		});
		// A null listener means Cancel only closes the dialog.
		builder.setNegativeButton("取消", null);
		builder.show();
	}
}
