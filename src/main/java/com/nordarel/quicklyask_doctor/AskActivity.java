/*
 * Hosts the question-and-answer feed as a WebView page inside a pull-to-refresh scroll view, with
 * a filter popup and a first-run hint overlay. loadWebView builds the feed URL from two persisted
 * choices: all questions versus subscribed ones, and whether to limit them to the current city.
 * Any link tapped inside the page is intercepted and opened as a native TieZiDetailActivity. When
 * a page finishes, the refresh spinner stops and, unless they were dismissed before, the hints
 * appear and a Handler loop pulses them until both are tapped. Each filter flag is kept in a field
 * and in Cfg preferences together, so every change is saved and triggers a reload.
 */
package com.nordarel.quicklyask_doctor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.base.DoctorBaseActivity;
import com.nordarel.quicklyask_doctor.receiver.MyBaiDuLocationListener;
import com.nordarel.quicklyask_doctor.utils.BDLModel;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

import io.rong.imkit.RongIM;

public class AskActivity extends DoctorBaseActivity implements
		View.OnClickListener {

	private LinearLayout bg_linearLayout;
	private SwipeRefreshLayout srl;
	private RelativeLayout top_bar;
	private ScrollView esv;
	/**
	 * Delay in milliseconds between hint fade steps, and before the first step.
	 */
	private int DELAYED_TIME = 200;
	private RelativeLayout rl_ask_hint;
	private ImageView iv_hint1;
	private ImageView iv_hint2;

	/**
	 * Fade direction: true while alpha is falling toward 0.2, false while it is rising toward 1.
	 */
	private boolean all_alpha = false;
	private float alpha_value = 1;
	private boolean isSameCity;
	private boolean isSelectAll;
	/**
	 * Pending all/subscribed choice made in the filter popup; it is copied into isSelectAll only
	 * when it differs from it.
	 */
	private boolean isTempleSelectAll;
	private boolean dismissHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Stored filter flags are read before super.onCreate so they hold their saved values
		// before any base-class setup runs; the defaults are all questions and no city limit.
		isSameCity = Cfg.loadBool(this, "is_same_city", false);
		isSelectAll = Cfg.loadBool(this, "ask_is_select_all",
				true);
		isTempleSelectAll = isSelectAll;
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
	}

	protected void setIndicatorAlpha(float alpha) {
		// Only hints that are still showing are faded, so a hint already tapped away stays hidden.
		if (iv_hint1.getVisibility() == View.VISIBLE) {
			iv_hint1.setAlpha(alpha);
		}
		if (iv_hint2.getVisibility() == View.VISIBLE) {
			iv_hint2.setAlpha(alpha);
		}
	}

	// 提示图标在 0.2 与 1 之间往复渐变透明度
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setIndicatorAlpha(alpha_value);
			// The clamps below force alpha to exactly 1f or 0.2f at the ends, which is what lets
			// these float equality tests flip direction: e.g. 1 falls by 0.1 per tick until a step
			// drops below 0.2, is set to 0.2f, and the next tick starts rising.
			if (alpha_value == 1f) {
				all_alpha = true;
			} else if (alpha_value == 0.2f) {
				all_alpha = false;
			}

			if (all_alpha) {
				alpha_value -= 0.1f;
				if (alpha_value < 0.2f) {
					alpha_value = 0.2f;
				}
			} else {
				alpha_value += 0.1f;
				if (alpha_value >1f) {
					alpha_value = 1f;
				}
			}
			// The loop reposts itself only while the overlay is visible, so hiding rl_ask_hint
			// ends the animation after at most one more tick.
			if(rl_ask_hint.getVisibility() == View.VISIBLE) {
				this.sendEmptyMessageDelayed(0, DELAYED_TIME);
			}

		}
	};

	/**
	 * 点击监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_hint1:
			onHint1Clicked();
			break;
		case R.id.iv_hint2:
			onHint2Clicked();
			break;
		case R.id.layout_no_internet: // 点击刷新
			LogUtils.LogE("szxszx", "refresh");
			loadWebView();
			break;
		case R.id.btn_top_right: // 筛选
			LogUtils.LogE("ouou", "line 132");
			// A fresh popup is built on every tap and dropped below the title bar.
			new SelectPopupWindow().showAsDropDown(top_bar);
			break;
		default:
			break;
		}
	}

	private void onHint1Clicked() {
		// With the other hint still showing, only this one is hidden; when it is the last one, the
		// whole overlay goes and ask_indicator is saved so onPageFinished never shows it again.
		if (iv_hint2.getVisibility() == View.VISIBLE) {
			iv_hint1.setVisibility(View.GONE);
		} else {
			rl_ask_hint.setVisibility(View.GONE);
			iv_hint1.setVisibility(View.GONE);
			Cfg.saveBool(mContext, "ask_indicator", true);
		}
		// Saved in either case so showIndicatorView keeps this hint hidden on later pages.
		Cfg.saveBool(mContext, "ask_indicator_1", true);
	}

	private void onHint2Clicked() {
		if (iv_hint1.getVisibility() == View.VISIBLE) {
			iv_hint2.setVisibility(View.GONE);
		} else {
			rl_ask_hint.setVisibility(View.GONE);
			iv_hint2.setVisibility(View.GONE);
			Cfg.saveBool(mContext, "ask_indicator", true);
		}
		// Once the second hint is tapped, the overlay no longer takes clicks.
		rl_ask_hint.setClickable(false);
		Cfg.saveBool(mContext, "ask_indicator_2", true);
	}

	@Override
	public void initTitleBar() {
		bn_ret.setVisibility(View.GONE);
		btn_top_right.setText("筛选");
		tv_top.setText("问答");
		btn_top_right.setOnClickListener(this);
	}

	@Override
	public void configWebView() {
		// Created once and added under bg_linearLayout with wrap-content height, so the outer
		// ScrollView does the scrolling; this uses the webViewClient that initView creates, so
		// initView must run first.
		if (webView == null) {
			webView = new WebView(this);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setWebViewClient(webViewClient);
			webView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			bg_linearLayout.addView(webView);
		}
	}

	@Override
	public void loadWebView() {

		LogUtils.LogE("szxszxszx", "isSelectAll:" + isSelectAll);
		super.loadWebView();

		// Offline: hide the feed, stop the spinner and show the tap-to-refresh placeholder.
		if (!CommonUtils.isNetworkConnected(mContext)) {
			esv.setVisibility(View.GONE);
			srl.setRefreshing(false);
			layout_no_internet.setVisibility(View.VISIBLE);
			Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			layout_no_internet.setVisibility(View.GONE);
			esv.setVisibility(View.VISIBLE);
			srl.setRefreshing(true);

			String url = "";
			// With no city known yet, a location lookup is started, but the URL below is still
			// built from the current value.
			if (SysApplication.current_city == null
					|| SysApplication.current_city.isEmpty()) {
				BDLModel.initLocation(mContext, new MyBaiDuLocationListener(
						AskActivity.this));
			}
			// Four URL forms come from the two flags; e.g. subscribed with the city limit on and a
			// stored user_id of 42 gives asksubscribe/uid/42/city/ with the UTF-8 encoded city,
			// followed by the app's URL suffix; an absent user_id is sent as 0.
			if (isSelectAll) {
				url = "https://api.medapp.example/ask261/askall/" + SysApplication.getUrlSuffix(this);
				if (isSameCity) {
					url = "https://api.medapp.example/ask261/askall/" + "city/"
							+ CommonUtils.toUTF_8(SysApplication.current_city)
							+ "/" + SysApplication.getUrlSuffix(this);
				}
			} else {
				url = "https://api.medapp.example/ask261/asksubscribe/" + "uid/"
						+ Cfg.loadInt(this, "user_id", 0) + "/"
						+ SysApplication.getUrlSuffix(this);
				if (isSameCity) {
					url = "https://api.medapp.example/ask261/asksubscribe/" + "uid/"
							+ Cfg.loadInt(this, "user_id", 0) + "/city/"
							+ CommonUtils.toUTF_8(SysApplication.current_city)
							+ "/" + SysApplication.getUrlSuffix(this);
				}
			}
			LogUtils.LogE("szxszxszx", url);
			webView.loadUrl(url);
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_ask);
		srl = (SwipeRefreshLayout) findViewById(R.id.srl);
		// srl is looked up just before, because initSwipe configures it.
		initSwipe();
		initIndicator();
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

		top_bar = (RelativeLayout) findViewById(R.id.top_bar);

		// Must be set here, before configWebView attaches it to the WebView.
		webViewClient = new AskWebViewClient();
	}

	private void initIndicator() {
		rl_ask_hint = (RelativeLayout) findViewById(R.id.rl_ask_hint);
		iv_hint1 = (ImageView) findViewById(R.id.iv_hint1);
		iv_hint2 = (ImageView) findViewById(R.id.iv_hint2);
		iv_hint1.setOnClickListener(this);
		iv_hint2.setOnClickListener(this);
	}

	private void initSwipe() {
		srl.setColorSchemeResources(R.color.holo_purple, // 紫罗兰
				R.color.holo_blue_bright, // 亮蓝色
				R.color.holo_orange_light, // 橘黄色
				R.color.holo_red_light); // 亮红色

		// A pull calls loadWebView, which sets the spinner on; onPageFinished or the offline
		// branch turns it off.
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadWebView();
			}
		});
	}

	/**
	 * Full-screen filter panel with a same-city toggle and an all/subscribed choice; each change
	 * is saved to Cfg at once and reloads the feed.
	 */
	private class SelectPopupWindow extends PopupWindow implements
			View.OnClickListener {

		private RelativeLayout rb_selector_all;
		private RelativeLayout rb_selector_mine;
		private TextView tv_select_all;
		private TextView tv_select_mine;

		@SuppressLint("InflateParams")
		public SelectPopupWindow() {

			View view = LayoutInflater.from(AskActivity.this).inflate(
					R.layout.view_selector_ask, null);
			TextView tv_select_same_city = (TextView) view
					.findViewById(R.id.tv_selector_same_city);
			final ImageView iv_selector_same_city = (ImageView) view
					.findViewById(R.id.iv_selector_same_city);

			// Shows the current same-city state before the panel opens.
			changeImageCheck(iv_selector_same_city);
			((RelativeLayout) view.findViewById(R.id.selector_ask_rl_clear))
					.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissHandle = false;
					LogUtils.LogE("ashen", "dismiss");
					dismiss();
				}
			});

			iv_selector_same_city.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The icon and its label share this toggle: flip, redraw, save, close and
					// reload with the new URL.
					isSameCity = !isSameCity;
					changeImageCheck(iv_selector_same_city);
					Cfg.saveBool(mContext, "is_same_city", isSameCity);
					dismiss();
					loadWebView();
				}
			});

			tv_select_same_city.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isSameCity = !isSameCity;
					changeImageCheck(iv_selector_same_city);
					Cfg.saveBool(mContext, "is_same_city", isSameCity);
					dismiss();
					loadWebView();
				}
			});

			rb_selector_all = (RelativeLayout) view
					.findViewById(R.id.rb_selector_all);
			rb_selector_mine = (RelativeLayout) view
					.findViewById(R.id.rb_selector_mine);

			tv_select_all = (TextView) view.findViewById(R.id.tv_select_all);
			tv_select_mine = (TextView) view.findViewById(R.id.tv_select_mine);

			rb_selector_all.setOnClickListener(this);
			rb_selector_mine.setOnClickListener(this);

			this.setContentView(view);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

			// An empty background drawable, together with focusable and outside-touchable, lets
			// the window be closed by the back key or a touch outside its content.
			BitmapDrawable dw = new BitmapDrawable();
			this.setBackgroundDrawable(dw);
			this.setFocusable(true);
			this.setOutsideTouchable(true);

			this.update();
		}

		private void changeImageCheck(ImageView iv_selector_same_city) {
			if (isSameCity) {
				iv_selector_same_city.setImageResource(R.drawable.select_checked);
			} else {
				iv_selector_same_city.setImageResource(R.drawable.select_unchecked);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_selector_all:
				isTempleSelectAll = true;
				break;
			case R.id.rb_selector_mine:
				isTempleSelectAll = false;
				break;
			default:
				break;
			}
			// The highlight follows the tapped row even when the choice does not change.
			changeSelectorBackground(isTempleSelectAll);

			// Reloads only on a real change: e.g. with all selected, tapping subscribed saves
			// false and reloads, and tapping subscribed again does nothing more; the panel stays
			// open either way.
			if (isTempleSelectAll != isSelectAll) {
				isSelectAll = isTempleSelectAll;
				Cfg.saveBool(mContext, "ask_is_select_all", isSelectAll);
				loadWebView();
			}
		}

		public void changeSelectorBackground(boolean selectFlag) {
			if (selectFlag) {
				rb_selector_all.setBackgroundColor(getResources().getColor(
						R.color.main_bottom_text_color_checked));
				rb_selector_mine.setBackgroundColor(getResources().getColor(
						R.color.white));
				tv_select_all.setTextColor(getResources().getColor(R.color.white));
				tv_select_mine.setTextColor(getResources().getColor(R.color.slight_gray));
			} else {
				rb_selector_mine.setBackgroundColor(getResources().getColor(
						R.color.main_bottom_text_color_checked));
				rb_selector_all.setBackgroundColor(getResources().getColor(
						R.color.white));
				tv_select_mine.setTextColor(getResources().getColor(R.color.white));
				tv_select_all.setTextColor(getResources().getColor(R.color.slight_gray));
			}
		}
	}

	private class AskWebViewClient extends BaseWebViewClient {

		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {

			Log.e("TTTTTT__url===", url);

			// Grants twice the estimated size, e.g. a 5 MB estimate yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.LogE("lala", url);
			// The URL is split on ":", and only a URL with exactly six parts supplies an id, taken
			// from the sixth; any other shape opens the detail page with an empty id.
			String[] parts = url.split(":");
			for (int i = 0; i < parts.length; i++) {
				LogUtils.LogE("lala", i + ":" + parts[i] + ":" + parts.length);
			}
			String notice_id = "";
			if (parts.length == 6) {
				notice_id = parts[5];
			}

			Intent it = new Intent(AskActivity.this, TieZiDetailActivity.class);
			it.putExtra("tiezi", false);
			it.putExtra("uid/", notice_id);
			startActivity(it);
			// The transition is set on the parent activity, so this relies on AskActivity being
			// embedded in one.
			getParent().overridePendingTransition(R.anim.base_next_in,
					R.anim.base_next_out);
			// Returning true stops the WebView from loading the link itself, so every tap inside
			// the feed leads to the native detail screen.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			srl.setRefreshing(false);
			// Hints are shown after each page load until both have been tapped, at which point
			// ask_indicator is saved.
			if (!Cfg.loadBool(mContext, "ask_indicator", false)) {
				showIndicatorView();
			}
		}

		private void showIndicatorView() {
			rl_ask_hint.setVisibility(View.VISIBLE);
			// Each hint has its own flag, so a user who tapped one hint before sees only the
			// other.
			if (!Cfg.loadBool(mContext,
					"ask_indicator_1", false)) {
				iv_hint1.setVisibility(View.VISIBLE);
			} else {
				iv_hint1.setVisibility(View.GONE);
			}
			if (!Cfg.loadBool(mContext,
					"ask_indicator_2", false)) {
				iv_hint2.setVisibility(View.VISIBLE);
			} else {
				iv_hint2.setVisibility(View.GONE);
			}
			// Starts the fade loop; it keeps going by reposting from handleMessage while the
			// overlay stays visible.
			handler.sendEmptyMessageDelayed(0, DELAYED_TIME);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		LogUtils.LogE("ashen", "popupshow");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onBackPressed() {
		LogUtils.LogE("exit", "ask...exit");
		// Back asks for confirmation; cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认退出?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// On confirm, the RongIM connection is closed when an instance exists,
						// then SysApplication ends the app.
						if (RongIM.getInstance() != null) {
							RongIM.getInstance().disconnect();
						}
						SysApplication.getInstance().exit();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	public void finish() {
		super.finish();

		// Plays the reverse slide on leaving, the counterpart of the forward animation used for
		// detail pages.
		overridePendingTransition(R.anim.base_previous_in,
				R.anim.base_previous_out);
	}
}
