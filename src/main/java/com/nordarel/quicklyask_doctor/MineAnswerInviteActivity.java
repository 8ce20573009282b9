/*
 * Shows a web page of entries for the logged-in user, built from the stored user id, inside a
 * WebView that is created in code and added to a layout. `initView` sets up the swipe-refresh
 * control, the no-network panel and the WebView, and `refreshView` depends on all of them.
 * `refreshView` runs on every resume, on a swipe and on a tap of the no-network panel. The custom
 * WebViewClient clears the refresh spinner when a page finishes. It also sends links with at least
 * six colon-separated parts to `TieZiDetailActivity` instead of loading them.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.base.DoctorBaseActivity;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

public class MineAnswerInviteActivity extends DoctorBaseActivity {

    private LinearLayout bg_linearlayout;
    private SwipeRefreshLayout srl;
    private ScrollView esv;

    @Override
    public void loadWebView() {

    }

    /**
     * Client that turns certain links into screen transitions and brackets each page load with
     * `startLoading` and `stopLoading`.
     */
    private class MineAnswerReplyWebViewClient extends BaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.LogE("mineask", url);
            // For example, a URL "a:b:c:d:e:42" splits into six parts, and `split[5]` is "42",
            // which becomes the post id passed on.
            String[] split = url.split(":");
            // With fewer than six parts, returning false lets the WebView load the URL itself.
            if (split.length < 6) {
                return false;
            }
            String tiezi_enter = split[5];
            Intent intent = new Intent(mContext, TieZiDetailActivity.class);
            intent.putExtra("tiezi", true);
            intent.putExtra("tiezi_id", tiezi_enter);
            intent.putExtra("isMine", true);
            startActivity(intent);
            overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
            // Returning true keeps the WebView on the current page while the detail screen opens.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            startLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            stopLoading();
            // Turns off the spinner that `refreshView` switched on for the online case.
            srl.setRefreshing(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means returning from the detail screen shows the current list.
        refreshView();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    protected void refreshView() {
        startLoading();
        String urlSuffix = SysApplication.getUrlSuffix(this);
        // The stored id is an int, 0 when nothing was saved, and is turned into text for the path.
        String uid = Cfg.loadInt(this, "user_id", 0) + "";
        String url = "https://api.example" + "/user261/askme/uid/" + uid + "/" + urlSuffix;
        LogUtils.LogE("page", url);
        if (CommonUtils.isNetworkConnected(this)) {
            srl.setRefreshing(true);
            // Online: the content is shown and the no-network panel is hidden before the page
            // loads.
            layout_no_internet.setVisibility(View.GONE);
            esv.setVisibility(View.VISIBLE);
        } else {
            layout_no_internet.setVisibility(View.VISIBLE);
            esv.setVisibility(View.GONE);
            srl.setRefreshing(false);
            Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
            stopLoading();
            // Returning here skips `loadUrl`, so the `stopLoading` call above is what ends the
            // loading state begun at the top.
            return;
        }
        webView.loadUrl(url);
    }


    @Override
    public void finish() {
        super.finish();
        // The reverse transition pairs with the `base_next` animation used when the detail screen
        // is opened.
        overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }

    @Override
    public void initView() {
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.layout_activity_mine);
        
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        esv = (ScrollView) findViewById(R.id.esv);

        bg_linearlayout = (LinearLayout) findViewById(R.id.bg_linearlayout);
        layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
        layout_no_internet_click_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshView();
            }
        });

        srl.setColorSchemeResources(R.color.holo_purple, R.color.holo_blue_bright,
                R.color.holo_orange_light, R.color.holo_red_light);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });


        // The WebView has full width and wrap-content height, so its height follows the loaded
        // page inside `bg_linearlayout`.
        webView = new WebView(MineAnswerInviteActivity.this);
        webViewClient = new MineAnswerReplyWebViewClient();
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bg_linearlayout.addView(webView);
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public void initTitleBar() {

    }
}
