/*
 * Shows one service package: a header block with image, price, title and codes, plus a web page
 * below it with two tabs. Each load sends a JSON GET whose callbacks, onSuccess and onFailure,
 * fill the header and store detailData, and also loads the web page for the current tab.
 * detailData must be set before the second tab or sharing can use it. Scrolling shrinks and fades
 * the header and shows a pinned copy of the tab bar. Links tapped in the page open a detail
 * activity, and the share button opens a board listing only installed apps.
 */
package com.nordarel.quicklyask_doctor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.nordarel.quicklyask_doctor.base.LocalBaseActivity;
import com.nordarel.quicklyask_doctor.bean.ServiceDetailData;
import com.nordarel.quicklyask_doctor.bean.ServiceDetailsBean;
import com.nordarel.quicklyask_doctor.inter.INetworkCallBack;
import com.nordarel.quicklyask_doctor.umeng.UmengTool;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.HttpTools;
import com.nordarel.quicklyask_doctor.utils.ImageTools;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.ParserPagramsForWebUrl;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.ObservableScrollView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one package, identified by the "tao_id" intent extra; it is its own click, scroll and
 * network callback, so every listener set below routes back into this object.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ServiceDetailsActivity extends LocalBaseActivity implements View.OnClickListener, ObservableScrollView.OnScrollChangedListener, INetworkCallBack {

    /**
     * Log tag for the request URL and raw response logs.
     */
    private String TAG = "ServiceDetailsActivity";
    private Activity mContext;
    /**
     * Package id read once in onCreate and placed in all three request URLs; a missing extra
     * yields the text "null" in those paths.
     */
    private String tao_id;
    /**
     * bn_ret is the back button; ll_hire is the container of the share button, hidden while
     * offline and shown once fillTop has data.
     */
    private RelativeLayout bn_ret, ll_hire;
    private TextView tv_top;
    private Button btnTopRight;

    private LinearLayout ll_top;
    private ImageView iv_service_top;
    private TextView tv_price_top, tv_top_title, tv_top_project;
    private TextView tv_number, tv_project_details;

    /**
     * In-page tab row; rl_show holds the normal content and is swapped with layout_no_internet by
     * loadDatas.
     */
    private RelativeLayout rl_service_details, rl_zhengxing_diary, rl_show;
    private TextView tv_service, tv_diary;
    private View line;
    private WebView webView;

    private SwipeRefreshLayout srl;
    private RelativeLayout layout_no_internet, layout_no_internet_click_refresh;

    /**
     * Parsed header data, null until the first successful onSuccess; tab 1 and the share board
     * both read it.
     */
    private ServiceDetailData detailData;

    /**
     * current_position is the selected tab, 0 or 1, and starts at 0. id is the id of the last
     * clicked view; goAnimation and the pinned indicator's end listener use it to tell main-row
     * clicks from pinned-row clicks.
     */
    private int current_position, id;
    /**
     * Persist between scroll events because they are only recomputed while the scroll is within
     * the header range; outside it the last values are reapplied.
     */
    private float current_scale, current_alpha;

    private String url;

    /**
     * Width in px of one tab, measured in onResume; it is both the indicator length and its travel
     * distance. It is 0 until the first layout pass.
     */
    protected int slide_width;

    /**
     * Rebuilt by animationLine on every tab switch.
     */
    private TranslateAnimation animation;

    /**
     * Pinned copy of the tab row (rl_temp) with its own texts and indicator, kept in step with the
     * main row.
     */
    private RelativeLayout rl_service_details_temp, rl_zhengxing_diary_temp, rl_temp;
    private TextView tv_service_temp, tv_diary_temp;
    private View line_temp;
    private TranslateAnimation animationTemp;

    private UmengTool mUmengTool;

    /**
     * Scroll container whose callbacks drive onScrollChanged.
     */
    private ObservableScrollView scrollView;

    /**
     * Last raw scroll offset in px.
     */
    private int currenty;

    /**
     * Last scroll offset converted to dp; onPageFinished reads it to decide whether to restore the
     * scroll position after a tab page loads.
     */
    private float currentyDp;


    /**
     * Order matters: views are found, then sized and wired, then pull-to-refresh is set up, and
     * only then the first load runs, for tab 0 because current_position starts at 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);

        mContext = this;
        Log.e(TAG, "sdkVersion == " + "6.4.5");
        Intent it = getIntent();
        tao_id = it.getStringExtra("tao_id");

        mUmengTool = new UmengTool();

        initView();
        configImageView();
        configView();
        initSwipe();

        loadDatas(current_position);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The tab width is only known after layout, so a one-shot global layout listener measures
        // it; it removes itself on its first call. Because it is registered on every onResume, the
        // width is measured again after each return to the screen. Example: a tab 540px wide gives
        // both indicators width 540 and slide_width 540.
        rl_zhengxing_diary.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rl_zhengxing_diary.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                slide_width = rl_zhengxing_diary.getWidth();
                ViewGroup.LayoutParams linearParams = line.getLayoutParams();
                ViewGroup.LayoutParams linearParamsTemp = line_temp.getLayoutParams();
                linearParams.width = rl_zhengxing_diary.getWidth();
                linearParamsTemp.width = rl_zhengxing_diary.getWidth();
                LogUtils.LogE("ashenashesssn", "width:" + linearParams.width);
                line.setLayoutParams(linearParams);
                line.setVisibility(View.VISIBLE);
                line_temp.setLayoutParams(linearParamsTemp);
            }
        });

        //百度统计
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //百度统计
        StatService.onPause(this);
    }

    /**
     * Every way of closing, including the back button, plays the backward transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }

    @Override
    public void onClick(View v) {
        // Stored before the switch so goAnimation, called later in this same click, knows which
        // row was tapped.
        id = v.getId();
        switch (v.getId()) {
            case R.id.bn_ret:
                ServiceDetailsActivity.this.finish();
                break;
            case R.id.btn_top_right:
                UMShareCofig();
                break;
            // Retry from the no-network layout reloads both header and page for the tab that is
            // selected.
            case R.id.layout_no_internet_click_refresh:
                /**
                 * 重新刷新当前页面
                 */
                loadDatas(current_position);
                break;
            case R.id.rl_service_details:
            case R.id.rl_service_details_temp:
                // Tapping the selected tab does nothing, so the page is not reloaded and the
                // indicator is not animated again.
                if (current_position == 0) return;

                current_position = 0;

                loadWebView(current_position);
                goAnimation(current_position);
                break;
            case R.id.rl_zhengxing_diary:
            case R.id.rl_zhengxing_diary_temp:
                // Tab 1 also needs detailData, since its URL contains the category id from the
                // header response; before that response arrives the tap is ignored.
                if (current_position == 1 || detailData == null) return;

                current_position = 1;

                loadWebView(current_position);
                goAnimation(current_position);
                break;
            default:
                break;
        }
    }


    /**
     * If storage write permission is not granted, the system request is shown and no board opens
     * on this tap. When it is granted, the board lists SMS plus the entries of each installed app.
     */
    private void UMShareCofig() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SHARE_REQUEST_CODE);
        } else {
            UMShareAPI umShareAPI = UMShareAPI.get(mContext);
            boolean isWeixin = umShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
            boolean isTencent = umShareAPI.isInstall(this, SHARE_MEDIA.QQ);
            boolean isSina = umShareAPI.isInstall(this, SHARE_MEDIA.SINA);

            /**
             * 自定义面板--------------------------------------------------------------
             */
            final ShareAction action = new ShareAction(mContext);
            // The nested checks build one display list per combination. Example: WeChat and Sina
            // installed, QQ absent, gives SMS, SINA, WEIXIN, WEIXIN_CIRCLE. With none installed
            // only SMS remains.
            if (isWeixin) {
                if (isTencent) {
                    if (isSina) {
                        action.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                    } else {
                        action.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                } else if (isSina) {
                    action.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    action.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            } else if (isTencent) {
                if (isSina) {
                    action.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
                } else {
                    action.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
                }
            } else if (isSina) {
                action.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.SINA);
            } else {
                action.setDisplayList(SHARE_MEDIA.SMS);
            }

            // The platform the user picks is handled by shareBoardlistener, which builds the
            // actual share.
            action.setShareboardclickCallback(shareBoardlistener);
            action.open();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int requestCodes = SHARE_REQUEST_CODE;
    }

    @Override
    public void onCancel() {
    }

    /**
     * Network failure stops both the loading indicator and the pull-to-refresh spinner, then shows
     * the error text.
     */
    @Override
    public void onFailure(String error) {
        stopLoading();
        srl.setRefreshing(false);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * A response counts as success only when its "code" field equals "1". Then the whole body is
     * turned into a ServiceDetailsBean and shown by fillTop. Any other code shows the server's
     * "message" if it is not empty. Parse errors are only printed, so detailData keeps its earlier
     * value.
     */
    @Override
    public void onSuccess(String result) {
        // Only the loading indicator is stopped here; the refresh spinner is cleared by the web
        // client when the page finishes.
        stopLoading();

        Log.e(TAG, "result === " + result);
        try {
            String code = JSONUtil.resolveJson(result, "code");

            String message = JSONUtil.resolveJson(result, "message");
            if ("1".equals(code)) {
                try {
                    ServiceDetailsBean serviceDetailsBean = JSONUtil.TransformSingleBean(result, ServiceDetailsBean.class);
                    fillTop(serviceDetailsBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(message)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook left empty; the loading state is started by the web client's onPageStarted.
     */
    @Override
    public void onStartWork() {
        /**
         * 开始访问网络
         */
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        float pxs = Float.parseFloat("" + t);
        float currentY = CommonUtils.px2dp(this, pxs);
        this.currenty = t;

        if (currentY <= ll_top.getHeight() + 4) {
            current_scale = 1.0f - currentY / (ll_top.getHeight() + 0.0f) * 0.7f;
            current_alpha = 1f - currentY / (ll_top.getHeight() + 0.0f) * 1.5f;
        }


        // Scale is held between 0.1 and 1.0; alpha is applied as computed.
        if (current_scale < 0.1) {
            current_scale = 0.1f;
        }
        if (current_scale > 1.0f) {
            current_scale = 1.0f;
        }
        ll_top.setScaleX(current_scale);
        ll_top.setScaleY(current_scale);
        ll_top.setAlpha(current_alpha);

        // Near the top, under 10px, the header is reset to full size and opacity, so a fast fling
        // back does not leave it shrunk.
        if (t < 10) {
            current_scale = 1.0f;
            current_alpha = 1f;
            ll_top.setScaleX(current_scale);
            ll_top.setScaleY(current_scale);
            ll_top.setAlpha(current_alpha);
        }

        int[] location1 = new int[2];
        rl_service_details.getLocationOnScreen(location1);

        int[] location = new int[2];
        webView.getLocationOnScreen(location);

        pxs = Float.parseFloat(t + "");
        // The pinned tab row appears once the offset passes the header height plus a small margin,
        // and hides when it is below that threshold. At exactly the threshold its visibility is
        // left unchanged.
        if (CommonUtils.px2dp(this, pxs) > CommonUtils.px2dp(this, ll_top.getHeight()) + CommonUtils.dp2px(this, 4)) {
            if (rl_temp.getVisibility() != View.VISIBLE) {
                rl_temp.setVisibility(View.VISIBLE);
            }
        } else if (CommonUtils.px2dp(this, pxs) < (CommonUtils.px2dp(this, ll_top.getHeight()) + CommonUtils.dp2px(this, 4))) {
            if (rl_temp.getVisibility() != View.INVISIBLE) {
                rl_temp.setVisibility(View.INVISIBLE);
            }
        }

        // Saved for onPageFinished.
        currentyDp = CommonUtils.px2dp(this, pxs);
    }

    /**
     * Only looks up views and sets the share button's label and listener; the other listeners are
     * attached in configView.
     */
    private void initView() {
        bn_ret = (RelativeLayout) findView(R.id.bn_ret);
        tv_top = (TextView) findView(R.id.tv_top);

        ll_hire = (RelativeLayout) findViewById(R.id.rl_right);
        btnTopRight = (Button) findViewById(R.id.btn_top_right);
        btnTopRight.setText("分享");
        btnTopRight.setOnClickListener(this);

        layout_no_internet = (RelativeLayout) findView(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) findView(R.id.layout_no_internet_click_refresh);
        rl_show = (RelativeLayout) findView(R.id.rl_show);

        srl = (SwipeRefreshLayout) findView(R.id.srl);

        scrollView = (ObservableScrollView) findView(R.id.scrollView);

        ll_top = (LinearLayout) findView(R.id.ll_top);
        iv_service_top = (ImageView) findView(R.id.iv_service_top);
        tv_price_top = (TextView) findView(R.id.tv_price_top);
        tv_top_title = (TextView) findView(R.id.tv_top_title);
        tv_top_project = (TextView) findView(R.id.tv_top_project);
        tv_number = (TextView) findView(R.id.number);
        tv_project_details = (TextView) findView(R.id.project_details);

        rl_service_details = (RelativeLayout) findView(R.id.rl_service_details);
        tv_service = (TextView) findView(R.id.tv_service);
        rl_zhengxing_diary = (RelativeLayout) findView(R.id.rl_zhengxing_diary);
        tv_diary = (TextView) findView(R.id.tv_diary);
        line = findViewById(R.id.line);

        webView = (WebView) findView(R.id.webView);

        rl_temp = (RelativeLayout) findView(R.id.rl_temp);
        rl_service_details_temp = (RelativeLayout) findView(R.id.rl_service_details_temp);
        tv_service_temp = (TextView) findView(R.id.tv_service_temp);
        rl_zhengxing_diary_temp = (RelativeLayout) findView(R.id.rl_zhengxing_diary_temp);
        tv_diary_temp = (TextView) findView(R.id.tv_diary_temp);
        line_temp = (View) findView(R.id.line_temp);
    }

    /**
     * Image height keeps a 300:440 ratio to the screen width. Example: a 1080px screen gives
     * 1080*300/440 = 736px with integer division.
     */
    private void configImageView() {
        scrollView.setOnScrollListener(this);

        int width = CommonUtils.getScreenWidth(this);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) iv_service_top.getLayoutParams();
        linearParams.height = (width * 300) / 440;
        iv_service_top.setLayoutParams(linearParams);
        line.setVisibility(View.VISIBLE);
    }

    /**
     * The pinned row starts invisible until the scroll threshold is passed. Both rows send clicks
     * to onClick. The WebView runs JavaScript and sends navigation to ServiceWebClient.
     */
    private void configView() {
        rl_temp.setVisibility(View.INVISIBLE);
        bn_ret.setOnClickListener(this);
        rl_service_details_temp.setOnClickListener(this);
        rl_zhengxing_diary_temp.setOnClickListener(this);
        rl_service_details.setOnClickListener(this);
        rl_zhengxing_diary.setOnClickListener(this);
        layout_no_internet_click_refresh.setOnClickListener(this);
        tv_top.setText("服务详情");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new ServiceWebClient());
    }

    /**
     * Pull-to-refresh repeats the full load, header request plus current tab page.
     */
    private void initSwipe() {
        srl.setColorSchemeResources(R.color.holo_purple, R.color.holo_blue_bright, R.color.holo_orange_light, R.color.holo_red_light);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadDatas(current_position);
            }
        });
    }

    /**
     * Routes page links into native screens and ties page loading to the loading indicator and the
     * refresh spinner.
     */
    private class ServiceWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            operateClick(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            stopLoading();
            srl.setRefreshing(false);

            // If the user had scrolled past the header when switching tabs, the view scrolls to an
            // offset built from the stored "screen_height" value minus the header height plus a
            // 10dp margin, so the new page does not jump back to the top.
            if (currentyDp > CommonUtils.px2dp(mContext, (ll_top.getHeight())) + CommonUtils.dp2px(mContext, 10)) {
                scrollView.scrollTo(0, (Cfg.loadInt(ServiceDetailsActivity.this, "screen_height", 0) - (int) CommonUtils.px2dp(mContext, ll_top.getHeight()) + CommonUtils.dp2px(mContext, 10)));
            }

            // Reapplying the indicator's layout params requests a new layout after the page
            // content changed height.
            ViewGroup.LayoutParams linearParams = line.getLayoutParams();
            line.setLayoutParams(linearParams);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startLoading();
            srl.setRefreshing(true);
        }
    }

    /**
     * Offline, it only shows a toast and keeps the current page. Tab 0 uses the info path with
     * tao_id. Any other position uses the post path, which also carries detailData's category id,
     * so callers must ensure detailData is set; onClick checks this.
     */
    private void loadWebView(int position) {
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        if (position == 0) {
            url = "https://api.clinic.example/tao260/taoinfo/id/" + tao_id + "/" + SysApplication.getUrlSuffix(this);
        } else {
            url = "https://api.clinic.example/tao260/taopost/id/" + tao_id + "/cateid/" + detailData.getCateid() + "/" + SysApplication.getUrlSuffix(this);
        }

        webView.loadUrl(url);
    }

    /**
     * Offline, the content is swapped for the retry layout and the share container is hidden, with
     * no request sent. Online, the header JSON request goes out with this activity as callback,
     * and the tab page loads in parallel.
     */
    private void loadDatas(int position) {
        if (!CommonUtils.isNetworkConnected(this)) {
            rl_show.setVisibility(View.GONE);
            layout_no_internet.setVisibility(View.VISIBLE);
            Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
            ll_hire.setVisibility(View.GONE);
            return;
        } else {
            rl_show.setVisibility(View.VISIBLE);
            layout_no_internet.setVisibility(View.GONE);
        }

        String url = "https://api.clinic.example/tao260/tao/id/" + tao_id + "/" + SysApplication.getUrlSuffix(this);
        Log.e(TAG, "url === " + url);

        HttpTools.newHttpUtilsInstance().doGet(url, this);

        loadWebView(position);
    }

    /**
     * Link parameters are parsed into JSON and "type" selects the target. Types 20 and 22 open a
     * detail screen with a category string, the "id" as anli_id and "c_id". Type 1 passes the id
     * under "uid/". Type 21 opens a post by id. Other types do nothing. A missing key throws
     * JSONException, which is printed, and nothing opens.
     */
    private void operateClick(String url) {
        ParserPagramsForWebUrl parserPagramsForWebUrl = new ParserPagramsForWebUrl();
        JSONObject jsonObject = parserPagramsForWebUrl.jsonObject;
        try {
            parserPagramsForWebUrl.parserPagrms(url);
            String type = jsonObject.getString("type");
            String data = jsonObject.getString("id");
            Intent intent = new Intent(this, TieZiDetailActivity.class);
            if ("20".equals(type) || "22".equals(type)) {
                String c_id = jsonObject.getString("c_id");
                if ("20".equals(type)) {
                    intent.putExtra("tiezi", false);
                    intent.putExtra("xiangqing_category", "asas_ask_single");
                    intent.putExtra("anli_id", data);
                    intent.putExtra("c_id_single", c_id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
                } else if ("22".equals(type)) {
                    intent.putExtra("tiezi", false);
                    intent.putExtra("xiangqing_category", "tiezi_tiezi_single");
                    intent.putExtra("anli_id", data);
                    intent.putExtra("c_id_single", c_id);
                    startActivity(intent);
                    overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
                }
            } else if ("1".equals(type)) {
                intent.putExtra("tiezi", false);
                intent.putExtra("uid/", data);
                startActivity(intent);
                overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
            } else if ("21".equals(type)) {
                intent.putExtra("tiezi", true);
                intent.putExtra("tiezi_id", data);
                startActivity(intent);
                overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets detailData first, which unlocks tab 1 and sharing. It then fills the header fields,
     * with the category id shown as the number, and reveals the share container.
     */
    private void fillTop(ServiceDetailsBean serviceDetailsBean) {
        detailData = serviceDetailsBean.getData();

        ImageTools.newxUtilsImageLoaderInstance(this).display(iv_service_top, detailData.getImg(), true);
        tv_price_top.setText("￥" + detailData.getPrice_discount());
        tv_top_title.setText(detailData.getTitle());
        tv_top_project.setText(detailData.getSubhead());
        tv_number.setText("编号: " + detailData.getCateid());
        tv_project_details.setText("项目: " + detailData.getIteminfo());

        ll_hire.setVisibility(View.VISIBLE);
    }

    /**
     * For main-row taps, the pinned row is made visible but fully transparent so its indicator
     * animation still runs. animationLineTemp's end listener later restores its alpha and hides
     * it. Pinned-row taps skip this because that row is already showing.
     */
    private void goAnimation(int position) {
        if (id != R.id.rl_service_details_temp && id != R.id.rl_zhengxing_diary_temp) {
            rl_temp.setAlpha(0f);
            rl_temp.setVisibility(View.VISIBLE);
        }

        switch (position) {
            // Tab 0 slides both indicators from slide_width back to 0 and highlights the service
            // text. Tab 1 does the reverse, so with a 540px tab the line travels 540px over 500ms.
            case 0:
                animationLine(slide_width, 0);
                animationLineTemp(slide_width, 0);
                tv_service.setTextColor(getResources().getColor(R.color.main_bottom_text_color_checked));
                tv_service_temp.setTextColor(getResources().getColor(R.color.main_bottom_text_color_checked));
                tv_diary.setTextColor(getResources().getColor(R.color._33));
                tv_diary_temp.setTextColor(getResources().getColor(R.color._33));
                line.startAnimation(animation);
                line_temp.startAnimation(animationTemp);
                break;
            case 1:
                animationLine(0, slide_width);
                animationLineTemp(0, slide_width);
                tv_diary.setTextColor(getResources().getColor(R.color.main_bottom_text_color_checked));
                tv_service.setTextColor(getResources().getColor(R.color._33));
                tv_diary_temp.setTextColor(getResources().getColor(R.color.main_bottom_text_color_checked));
                tv_service_temp.setTextColor(getResources().getColor(R.color._33));
                line.startAnimation(animation);
                line_temp.startAnimation(animationTemp);
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void animationLine(int fromXDelta, int toXDelta) {
        animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setFillAfter(true);
            }
        });
    }

    /**
     * Same move for the pinned indicator. Its end listener also resets the pinned row after a
     * main-row tap, checked with the same id test as goAnimation.
     */
    private void animationLineTemp(int fromXDelta, int toXDelta) {
        animationTemp = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animationTemp.setDuration(500);
        animationTemp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationTemp.setFillAfter(true);
                if (id != R.id.rl_service_details_temp && id != R.id.rl_zhengxing_diary_temp) {
                    rl_temp.setAlpha(1f);
                    rl_temp.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * ----------------------------------友盟分享----------------------------------------------
     */
    private String shareContent;
    private String shareTitle;
    /**
     * Builds the share for the chosen platform from detailData's title, link and image. Sina gets
     * one text line with tag, title and link plus the image. SMS gets title and link as text.
     * Every other platform gets a web card with title, thumbnail and description.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            String title = detailData.getTitle();
            String title_url = detailData.getUrl();
            String img = detailData.getImg();
            if (share_media != null) {
                if (share_media.equals(SHARE_MEDIA.SINA)) {
                    new ShareAction(mContext).setPlatform(share_media).setCallback(umShareListener)
                            .withText("#整形#" + title + title_url + "分享自@星辰医生版").
                            withMedia(new UMImage(ServiceDetailsActivity.this, img)).share();
                } else {
                    if (share_media.equals(SHARE_MEDIA.SMS)) {
                        new ShareAction(mContext).setPlatform(share_media).setCallback(umShareListener).withText(title + "，" + title_url).share();
                    } else {
                        UMWeb umWeb = new UMWeb(title_url);
                        umWeb.setTitle("【" + title + "】分享自星辰医生app");
                        umWeb.setThumb(new UMImage(mContext, img));
                        umWeb.setDescription("分享自星辰医生版");
                        new ShareAction(mContext).withText(title)
                                .withMedia(umWeb)
                                .setPlatform(share_media)
                                .setCallback(umShareListener).share();
                    }
                }
            }
        }
    };

    /**
     * 友盟固定方法------------------------------------------------------------
     */
    private UMShareListener umShareListener = new UMShareListener() {

        // Callbacks for the share started by shareBoardlistener; each outcome shows a long toast,
        // and errors add the exception message.
        @Override
        public void onStart(SHARE_MEDIA share_media) {

            //分享开始的回调
            Toast.makeText(mContext, "开始分享..", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mContext, "分享取消", Toast.LENGTH_LONG).show();
        }
    };
    //授权所需要的请求码
    private int SHARE_REQUEST_CODE = 1;
}
