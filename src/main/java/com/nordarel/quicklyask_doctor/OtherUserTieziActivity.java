/*
 * Loads the current user's post page into a WebView inside a swipe-to-refresh layout, showing a
 * no-network panel when the device is offline. The layout, view wiring, WebView setup and client
 * follow the same flow as the reply-page activity. The differences are the URL, which adds a
 * /flag/1/ segment, and the Baidu StatService calls made in onResume and onPause. refreshView runs
 * on every resume, on the retry panel's tap and on a swipe, and the spinner and loading dialog
 * stay up until onPageFinished.
 */
package com.nordarel.quicklyask_doctor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.fragment.BBaseActivity;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

public class OtherUserTieziActivity extends BBaseActivity {

	private ScrollView esv;
	private SwipeRefreshLayout srl;
	private LinearLayout bg_linearLayout;
	/**
	 * Created in initWebView and appended to bg_linearLayout rather than found in the layout.
	 */
	private WebView webView;
	private PublishWebViewClient webViewClient;
	private RelativeLayout layout_no_internet;
	private RelativeLayout layout_no_internet_click_fresh;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_otherusertiezi);
		initView();
	}

	private void initView() {
		esv = (ScrollView)findViewById(R.id.esv);
		srl = (SwipeRefreshLayout)findViewById(R.id.srl);
		bg_linearLayout = (LinearLayout)findViewById(R.id.bg_linearlayout);
		layout_no_internet = (RelativeLayout)findViewById(R.id.layout_no_internet);
		layout_no_internet_click_fresh = (RelativeLayout)findViewById(R.id.layout_no_internet_click_refresh);
		layout_no_internet_click_fresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshView();
			}

		});

		srl.setColorSchemeResources(R.color.holo_purple, R.color.holo_blue_bright, R.color.holo_orange_light, R.color.holo_red_light);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshView();
			}

		});
		initWebView();
	}

	@Override
	public void finish() {
		super.finish();
		// The closing animation is set on the parent activity that hosts this one.
		getParent().overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
	}

	private void initWebView() {
		if (webView == null) {
			webView = new WebView(this);
		}
		webViewClient = new PublishWebViewClient();
		// Scripts in the page run, and its viewport meta tag is respected.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(webViewClient);
		webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		bg_linearLayout.addView(webView);
	}

	protected void refreshView() {
		// When offline, the toast reads "no network", the retry panel replaces the content and the
		// spinner is stopped; nothing is loaded.
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
			layout_no_internet.setVisibility(View.VISIBLE);
			srl.setRefreshing(false);
			esv.setVisibility(View.GONE);
			return;
		}

		// Forces the spinner on for refreshes that did not start with a swipe.
		srl.setRefreshing(true);
		layout_no_internet.setVisibility(View.GONE);
		esv.setVisibility(View.VISIBLE);

		startLoading();
		// Built from SysApplication.uid on each call; uid 7 gives
		// .../mypost/uid/7/flag/1/ver/261/.
		String url = "https://api.example/user261/mypost/uid/" + SysApplication.uid + "/flag/1/ver/261/";
		LogUtils.LogE("ashenui","url:" + url);
		webView.loadUrl(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService resume and pause calls are paired so the statistics library can time the
		// page.
		StatService.onResume(this);
		LogUtils.LogE("ikkikiki","otherusertiezi...");
		// Reloads the page after each resume so that changes made elsewhere appear.
		refreshView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private class PublishWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			srl.setRefreshing(false);
			// Closes the dialog opened by startLoading in refreshView.
			stopLoading();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.LogE("lala",url);
			operateClick(url);
			// The WebView never navigates by itself; operateClick receives every tapped URL.
			return true;
		}

	}

}
