/*
 * Shows the user's services page in a WebView and opens a native details screen for whichever item
 * the page links to. onCreate finds the views, with initView creating the MyServiceClient before
 * configView installs it, and then sets up pull-to-refresh. Each resume, pull and tap on the
 * no-network panel calls loadDatas, which either shows the error panel or loads the page for the
 * stored user id. MyServiceClient drives the loading indicator and spinner from page start and
 * finish. It passes every link to operateClick, which reads the link's "id" parameter and starts
 * ServiceDetailsActivity with it as "tao_id".
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordarel.quicklyask_doctor.base.LocalBaseActivity;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.ParserPagramsForWebUrl;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的服务
 */
public class MineServiceActivity extends LocalBaseActivity implements View.OnClickListener{


    private WebView webView_my_service;
    private MyServiceClient client;
    private RelativeLayout layout_no_internet_click_refresh;    //加载网络失败
    private RelativeLayout layout_no_internet;    //加载网络失败
    private RelativeLayout bn_ret;
    private Button btnTopRight;
    private SwipeRefreshLayout srl;
    private TextView tv_top;
    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_service);
        mContext = MineServiceActivity.this;
        initView();
        // configView must follow initView because it sets the client and listeners on the views
        // and the client that initView creates.
        configView();
        initSwipe();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only the first.
        loadDatas();
    }
    private void configView() {
        tv_top.setText("我的服务");
        bn_ret.setOnClickListener(this);
        layout_no_internet_click_refresh.setOnClickListener(this);
        webView_my_service.getSettings().setJavaScriptEnabled(true);
        webView_my_service.getSettings().setUseWideViewPort(true);
        webView_my_service.getSettings().setDefaultTextEncodingName("UTF-8");
        webView_my_service.setWebViewClient(client);
    }

    private void initSwipe(){
        srl.setColorSchemeResources(R.color.holo_purple,R.color.holo_blue_bright,R.color.holo_orange_light,R.color.holo_red_light);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               loadDatas();
            }
        });
    }
    protected void loadDatas() {
        // Uses the stored user id, or 0 when none is saved, followed by the shared URL suffix.
        String url = "https://app.doctor.example/tao260/mytao/uid/"+Cfg.loadInt(this, "user_id",0)+"/"+SysApplication.getUrlSuffix(this);
        LogUtils.LogE("ashena","url:"+url);
        if(!CommonUtils.isNetworkConnected(this)){
            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
            // Offline hides the whole refresh layout and shows the error panel; the spinner and
            // loading indicator are cleared here because no page load will start.
            srl.setVisibility(View.GONE);
            layout_no_internet.setVisibility(View.VISIBLE);
            srl.setRefreshing(false);
            stopLoading();
            return;
        }
        // The spinner is not switched on here; onPageStarted does that once the load actually
        // begins.
        srl.setVisibility(View.VISIBLE);
        layout_no_internet.setVisibility(View.GONE);
        webView_my_service.loadUrl(url);
    }

    private void initView() {
        bn_ret = (RelativeLayout) findView(R.id.bn_ret);
        tv_top = (TextView)findView( R.id.tv_top);
        layout_no_internet =(RelativeLayout) findView(R.id.layout_no_internet);
        layout_no_internet_click_refresh =(RelativeLayout) findView(R.id.layout_no_internet_click_refresh);
        srl = (SwipeRefreshLayout) findView(R.id.srl);
        webView_my_service = (WebView) findView(R.id.webView_my_service);
        client = new MyServiceClient();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.bn_ret:
                onBackPressed();
                break;
            case R.id.layout_no_internet_click_refresh:
                loadDatas();
                break;
        }
    }

    private class MyServiceClient extends WebViewClient
    {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            stopLoading();
            srl.setRefreshing(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Loading state is set here and cleared in onPageFinished, so it covers
            // pull-to-refresh, resume and retry loads alike.
            startLoading();
            srl.setRefreshing(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.LogE("asasasasas","url:"+url);
            // Every link is treated as a service link; when reading its "id" throws a
            // JSONException, this returns false and the WebView loads the link itself.
            try {
                operateClick(url);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

    }

    // 跳转服务详情
    public void operateClick(String url) throws JSONException {
        ParserPagramsForWebUrl parserUrl = new ParserPagramsForWebUrl();
        JSONObject jsonUrlParams = parserUrl.jsonObject;
        parserUrl.parserPagrms(url);
        // A missing "id" throws JSONException back to shouldOverrideUrlLoading, which then lets
        // the WebView follow the link.
        String tao_id = jsonUrlParams.getString("id");
        LogUtils.LogE("alalal","id:"+tao_id);
        Intent intent = new Intent(MineServiceActivity.this, ServiceDetailsActivity.class);
        intent.putExtra("tao_id",tao_id);
        startActivity(intent);
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    public void finish()
    {
        // Every call to finish plays the backward transition instead of the default animation.
        super.finish();
        overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }
}
