/*
 * Shows one of three server pages in a WebView, chosen by the numeric "type" extra, with
 * pull-to-refresh and a no-network panel. onCreate parses the type, and getDatas turns it into a
 * title and url. The layout is then inflated, initView binds the views and listeners, and
 * configWebView adds a WebView into the container. Every onResume, swipe and tap on the no-network
 * panel calls loadDatas with that same url. The WebView client switches the refresh spinner off
 * when a page finishes. When the screen is opened with the "splash" flag, leaving it goes to
 * MainTabActivity instead of back.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

/**
 * 次级页面
 */
public class ScoreSecondActivity extends GeRenActivity implements View.OnClickListener {

    /**
     * True when the intent carried "splash"; onBackPressed then opens MainTabActivity and finishes
     * instead of going back.
     */
    private boolean splash;

    private ScrollView esv;
    private SwipeRefreshLayout srl;
    private RelativeLayout bn_ret;
    private TextView tv_top;
    private Button btn_top_right;
    private RelativeLayout layout_no_internet;
    private RelativeLayout layout_no_internet_click_refresh;
    private WebView webView;
    private LinearLayout bg_linearlayout;
    private ScoreWebClient webViewClient;
    private String title;
    private String type;
    private int typeint;
    /**
     * Stays null for any type other than 219, 220 or 221, which makes loadDatas show the
     * empty-link toast instead of loading.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        Intent intent = this.getIntent();
        type = intent.getStringExtra("type");
        // The "type" extra must be a decimal integer string; a missing or non-numeric value makes
        // parseInt throw, and onCreate fails.
        typeint = Integer.parseInt(type);
        splash = getIntent().getBooleanExtra("splash", false);

        //初始化赋值
        getDatas();

        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_mine_score);

        // Created before configWebView, which attaches it to the WebView.
        webViewClient = new ScoreWebClient();

        // initView has to run first because configWebView adds the WebView into bg_linearlayout,
        // which initView looks up.
        initView();
        configWebView();
        LogUtils.LogE("ashen", "type:" + type);


    }

    private void getDatas() {
        // For example, type "220" gives the title 积分明细 and a url built from the saved user_id (0
        // if none is saved) followed by the app's url suffix.
        switch (typeint) {
            case 219:
                title = "封面人物";
                url = "https://app.example/integraltask261/coverp/" + SysApplication.getUrlSuffix(this);
                break;
            case 220:
                title = "积分明细";
                int uid = Cfg.loadInt(this, "user_id", 0);
                url = "https://app.example/user261/scorelist/uid/" + uid + "/" + SysApplication.getUrlSuffix(this);
                break;
            case 221:
                title = "更多积分";
                url = "https://app.example/user261/scoreexplain/" + SysApplication.getUrlSuffix(this);
                break;
            default:
                break;
        }
        LogUtils.LogE("ashen", "title:" + title);
        LogUtils.LogE("ashen", "url:" + url);
    }

    public void configWebView() {
        // The WebView is built in code rather than taken from the layout, then added to
        // bg_linearlayout at full width and content height.
        if (webView == null) {
            webView = new WebView(this);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(webViewClient);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Call this once only: a second call would add the same WebView to a parent again, and
        // Android rejects a child that already has a parent.
        bg_linearlayout.addView(webView);
    }

    private void initView() {
        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        tv_top = (TextView) findViewById(R.id.tv_top);
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        tv_top.setText(title);
        layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
        esv = (ScrollView) findViewById(R.id.esv);

        bg_linearlayout = (LinearLayout) findViewById(R.id.bg_linearlayout);


        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.holo_purple, R.color.holo_blue_bright,
                R.color.holo_orange_light, R.color.holo_red_light);

        layout_no_internet_click_refresh.setOnClickListener(this);
        bn_ret.setOnClickListener(this);

        // Pulling down reloads the same url; the spinner is cleared later by onPageFinished or by
        // the offline branch of loadDatas.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                loadDatas(url);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the page every time the screen comes back to the foreground, not only on first
        // start.
        loadDatas(url);


        StatService.onResume(this);
    }

    private void loadDatas(String pageUrl) {
        if (!TextUtils.isEmpty(pageUrl)) {
            // Offline: hides the page, shows the retry panel and stops the spinner so it does not
            // spin forever.
            if (!CommonUtils.isNetworkConnected(this)) {
                esv.setVisibility(View.GONE);
                layout_no_internet.setVisibility(View.VISIBLE);
                srl.setRefreshing(false);
                Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
            } else {
                // The spinner stays on until ScoreWebClient.onPageFinished turns it off.
                srl.setRefreshing(true);
                esv.setVisibility(View.VISIBLE);
                layout_no_internet.setVisibility(View.GONE);
                LogUtils.LogE("ajajajaj", "url:" + pageUrl);
                webView.loadUrl(pageUrl);


            }
        } else {
            Toast.makeText(this, "链接地址为空", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        StatService.onPause(this);
    }

    /**
     * Keeps navigation inside this WebView and drives both the inherited loading indicator and the
     * refresh spinner from page start and finish events.
     */
    private class ScoreWebClient extends WebViewClient {

        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            Log.e("TTTTTT__url===", url);
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.LogE("lala", url);
            String uri[] = url.split(":");
            // Returning false lets the WebView load the link itself rather than handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            srl.setRefreshing(false);
            stopLoading();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_ret:

                onBackPressed();
                break;
            // The retry panel loads the same url again, rechecking the network first.
            case R.id.layout_no_internet_click_refresh:
                loadDatas(url);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // A screen opened from the splash flow has no screen of this app beneath it to go back to,
        // so it opens the main tabs first.
        if (splash) {
            startActivity(new Intent(this, MainTabActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Applies the "previous page" animation on every path that finishes this screen, including
        // the splash branch of onBackPressed.
        overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }
}
