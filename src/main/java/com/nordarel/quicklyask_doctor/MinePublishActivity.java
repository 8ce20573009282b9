/*
 * Shows, inside a WebView, a list of posts loaded from the server. The list is one of three kinds:
 * the current user's own posts, another user's posts, or the posts the current user replied to.
 * The kind comes from the "ispublish", "isme" and "user" Intent extras read in initView, and
 * initTitleBar then uses the same flags to hide the top bar or set its title. Every onResume,
 * pull-to-refresh and tap on the no-network panel goes through refreshView, which switches between
 * the network-error panel and the scroll view and loads the matching URL. PublishWebViewClient
 * stops the refresh spinner when a page finishes and turns links that carry a post id into a jump
 * to TieZiDetailActivity.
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
 * 我的-我发布的帖子,我回复的帖子
 *
 */

public class MinePublishActivity extends DoctorBaseActivity implements View.OnClickListener
{
    private View topView;
    /**
     * Stays true unless a publish listing was requested for another user; when "ispublish" is
     * false the "isme" extra is never read, so the reply listing always uses the logged-in user's
     * id.
     */
    private boolean isme = true;
    private boolean isPublish = true;
    /**
     * Id of the other user, set only when isPublish is true and isme is false; it is placed into
     * the URL as given.
     */
    private String user_id;
    private ScrollView esv;
    private SwipeRefreshLayout srl;
    private LinearLayout bg_linearlayout;

    @Override
    public void initView() {
        SysApplication.getInstance().addActivity(this);
        // A missing extra defaults to true, so an Intent with no extras opens the current user's
        // own posts.
        isPublish = getIntent().getBooleanExtra("ispublish", true);
        if(isPublish==true) {
            isme = getIntent().getBooleanExtra("isme", true);
            if(isme==false) {
                user_id = getIntent().getStringExtra("user");
            }
        }
        setContentView(R.layout.activity_mine_publish);
        topView = this.findViewById(R.id.top);
        esv =(ScrollView) this.findViewById(R.id.esv);
        srl = (SwipeRefreshLayout) this.findViewById(R.id.srl);
        bg_linearlayout =(LinearLayout)findViewById(R.id.bg_linearlayout);
        layout_no_internet = (RelativeLayout)this.findViewById(R.id.layout_no_internet);
        srl.setColorSchemeResources(R.color.holo_purple,R.color.holo_blue_bright,R.color.holo_orange_light,R.color.holo_red_light);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView();
            }
        });
        layout_no_internet_click_refresh =(RelativeLayout) this.findViewById(R.id.layout_no_internet_click_refresh);
        layout_no_internet_click_refresh.setOnClickListener(this);
        webViewClient =new PublishWebViewClient();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void initTitleBar() {
        bn_ret = (RelativeLayout) this.findViewById(R.id.bn_ret);
        tv_top = (TextView) this.findViewById(R.id.tv_top);
        btn_top_right=(Button)findViewById(R.id.btn_top_right);
        // When viewing another user's posts the whole top bar is hidden, and the title, the right
        // button and the back listener are left untouched.
        if(isme==false){
            topView.setVisibility(View.GONE);
        }
        else{
            if(isPublish==true){
                tv_top.setText("我发布的帖子");

            }
            else{
                tv_top.setText("我回复的帖子");
            }

            btn_top_right.setVisibility(View.GONE);
            bn_ret.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity returns to the foreground, not only on first start, so the
        // list is fetched again every time.
        refreshView();
        StatService.onResume(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_ret:
                finish();
                break;
            case R.id.layout_no_internet_click_refresh:
                refreshView();
                break;
        }
    }




    private void refreshView(){
        // The base class's loadWebView runs here on every refresh because this class's own
        // override is empty; it runs before the network check, so it happens even when offline.
        super.loadWebView();
        if (!CommonUtils.isNetworkConnected(mContext)) {
            layout_no_internet.setVisibility(View.VISIBLE);
            esv.setVisibility(View.GONE);
            Toast.makeText(mContext, "无网络", Toast.LENGTH_SHORT).show();
            // Offline, no page load starts that could clear the spinner in onPageFinished, so it
            // is cleared here.
            srl.setRefreshing(false);
            stopLoading();
            return;
        } else {
            // Turned on here and turned off only by PublishWebViewClient.onPageFinished.
            srl.setRefreshing(true);
            layout_no_internet.setVisibility(View.GONE);
            esv.setVisibility(View.VISIBLE);
        }
        String url;
        //我的帖子详情
        if(isPublish) {
            if (isme) {
                // The logged-in user's id comes from Cfg, with 0 as the fallback when none is
                // stored.
                url = "https://app.doctor.example/user261/mypost/uid/" + Cfg.loadInt(MinePublishActivity.this, "user_id", 0) + "/" + SysApplication.getUrlSuffix(MinePublishActivity.this);
            } else {
                // Another user's listing uses that user's id and a fixed "/ver/261/" tail instead
                // of the suffix from SysApplication.getUrlSuffix.
                url = "https://app.doctor.example/user261/mypost/uid/" + user_id + "/ver/261/";
            }
            //我回复的帖子详情
        }
        else{
            url = "https://app.doctor.example/user261//myreplypost/uid/"+Cfg.loadInt(this,"user_id",0)+"/"+SysApplication.getUrlSuffix(this);

        }
        LogUtils.LogE("publish",url);

        webView.loadUrl(url);
    }


    /**
     * Left empty, so the base class's version runs only through the explicit super call in
     * refreshView.
     */
    @Override
    public void loadWebView() {

    }

    @Override
    public void configWebView() {
        super.configWebView();
        // Full width with wrap-content height, so the WebView's height follows the page content
        // inside bg_linearlayout.
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bg_linearlayout.addView(webView);
    }

    //网络帖子内容详情
    private class PublishWebViewClient extends BaseWebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
            srl.setRefreshing(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.LogE("lala", url);
            // Only URLs with at least six colon-separated parts count as post links; anything
            // shorter returns false and the WebView loads it normally. Example: "a:b:c:d:e:42"
            // splits into six parts, and the part at index 5, "42", becomes the post id.
            if (url.split(":").length < 6) {
                return false;
            }
            String tieziId = url.split(":")[5];
            Intent intent = new Intent(MinePublishActivity.this, TieZiDetailActivity.class);
            intent.putExtra("tiezi", true);
            intent.putExtra("tiezi_id", tieziId);
            startActivity(intent);
            overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
            return true;
        }
    }

    /**
     * Overridden so that closing through finish(), as the title-bar back button does, plays the
     * backward slide transition instead of the default one.
     */
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }
}
