/*
 * Abstract base for activities that host a WebView. onCreate fixes the orientation and drops the
 * title bar, then calls the subclass hooks initView and initTitleBar before configuring the
 * WebView and starting the load. One lazily created LoadingProgress dialog is shared by
 * startLoading and stopLoading. The inner BaseWebViewClient drives that dialog from page start and
 * finish events.
 */
package com.nordarel.quicklyask_doctor.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;

public abstract class DoctorBaseActivity extends Activity {
    public WebView webView;
    public Activity mContext;
    public RelativeLayout bn_ret;
    public RelativeLayout layout_no_internet,layout_no_internet_click_refresh;
    public BaseWebViewClient webViewClient;
    public static int flag=0;
    public Dialog dialog = null;
    public TextView tv_top;

    public Button btn_top_right;

    /**
     * 初始化View
     *
     * */
    public abstract void initView();

    /**
     * 基类Activity的OnCreate
     *
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The title feature is requested before initView runs, because Android only accepts window
        // features before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        initView(); // 初始化控件
        initTitleBar();// 初始化标题
        // configWebView reads webView and webViewClient, so subclasses must assign them in
        // initView or initTitleBar; a webView still null here is replaced by a new one that
        // nothing in this class attaches to a layout.
        configWebView();// config webview
        loadWebView();// load webview
    }

    /**
     * 为每一个Activity加入过度动画
     *
     * @param intent
     *
     * */
    public void skipActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 初始化标题控件
     *
     *
     */

    public abstract void initTitleBar();

    /**
     * WebView的初始化
     *
     * */

    @SuppressLint("SetJavaScriptEnabled")
    public void configWebView() {
        if(webView==null){
            webView=new WebView(mContext);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Whatever webViewClient holds at this moment is installed; a client assigned afterwards
        // is not picked up unless this method runs again.
        webView.setWebViewClient(webViewClient);
    }

    public void loadWebView() {
        // The base load only shows the progress dialog; it is dismissed when BaseWebViewClient
        // sees a page finish or a caller invokes stopLoading.
        startLoading();
    }

    /**
     * 显示加载无网络图片显示
     */
    protected void showInVisibleImage() {
        if (layout_no_internet != null) {
            layout_no_internet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏加载无网络图片显示
     */
    protected void hideInVisibleImage() {
        if (layout_no_internet != null) {
            layout_no_internet.setVisibility(View.GONE);
        }
    }
    /**
     * 显示进度条
     */
    public void startLoading() {
        // The dialog is built once and reused, so repeated calls show the same instance instead of
        // stacking new dialogs.
        if (dialog == null) {
            dialog = new LoadingProgress(mContext, R.style.MyDialog);
        }
        dialog.show();
    }

    /**
     * 关闭进度条
     */
    public void stopLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }



    /**
     * @description: WebView加载完毕回调函数
     * @details：加载进度dialog消失
     */
    public abstract class BaseWebViewClient extends WebViewClient {

        /**
         * @description:WebView开始加载的时候回调的函数
         * */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            stopLoading();
        }

    }



}
