/*
 * Shows a page whose address and top-bar title arrive as the "url" and "title" intent extras,
 * inside a WebView that onCreate adds to the layout. The page reloads through loadDatas on every
 * resume, on pull-to-refresh and on a tap of the offline retry panel. ScoreWebClient stops the
 * WebView from following links and hands each one to operateClick. operateClick turns the link's
 * numeric type into a screen change, the write pop-up, or a task request whose awarded points are
 * kept in score. Those points are shown in a dialog after the next page load finishes, then
 * cleared.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.ParserPagramsForWebUrl;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.WritePopUpWindow;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

public class WebWebActivity extends GeRenActivity implements View.OnClickListener{

    private RelativeLayout bn_ret;
    private TextView tv_top;
    private Button btn_top_right;
    private ScrollView esv;
    private LinearLayout bg_linearlayout;
    private RelativeLayout layout_no_internet;
    private RelativeLayout layout_no_internet_click_refresh;
    private SwipeRefreshLayout srl;
    private WritePopUpWindow writePopUpWindow;
    private View ss;
    private String type;
    private final String SCORE_DETAILS = "220";
    private final int _SCORE_DETAILS = 220;
    /**
     * Read from the intent in onCreate and loaded unchanged by every loadDatas call; no code here
     * changes it afterwards.
     */
    private String url;//要加载的页面url
    private String title;//活动标题
    /**
     * Type codes that operateClick compares after it parses the link's type string to an int.
     */
    private static final int _NEW_PLAYER_GIFT = 211;//新手礼品
    private static final int _INVITE_DOCTOR = 214;//邀请医生
    private static final int _WRITE_TIEZI_DETAIL = 215;//写帖子
    private static final int _ZHENGXING_SHEQU = 216;//正型社区
    private static final int _QUESTION_LIST = 217;//问题列表

    private WebView webView;

    private ScoreWebClient webViewClient;

    /**
     * Holds the points from the last successful task request until the next onPageFinished shows
     * them and resets this to empty.
     */
    protected String score;

    private  String TAG = "WebWebActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_web);
        Intent intent = getIntent();
        // The extras must be read before initView, because initView puts title into the top bar.
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        writePopUpWindow = new WritePopUpWindow(this);
        webViewClient = new ScoreWebClient();

        // initView finds bg_linearlayout, which configWebView needs for adding the WebView, so the
        // order of these two calls matters.
        initView();

        configWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on the first resume after onCreate and on every later return, so the page is
        // fetched again each time.
        loadDatas();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @SuppressWarnings("deprecation")
    public void configWebView() {
        // Creates the WebView only if none exists, but adds it to the layout on every call, so
        // this runs once from onCreate.
        if (webView == null) {
            webView = new WebView(this);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(webViewClient);

        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bg_linearlayout.addView(webView);
    }

    private void loadDatas(){
        // When offline, the page area is hidden and the retry panel shown; the spinner set here is
        // otherwise stopped in onPageFinished.
        if (CommonUtils.isNetworkConnected(this)) {
            srl.setRefreshing(true);
            esv.setVisibility(View.VISIBLE);
            layout_no_internet.setVisibility(View.GONE);
            Log.e(TAG,"url连接 == "  + url);
            webView.loadUrl(url);
        } else {
            esv.setVisibility(View.GONE);
            layout_no_internet.setVisibility(View.VISIBLE);
            srl.setRefreshing(false);
            Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        ss = findViewById(R.id.ss);
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        tv_top = (TextView) findViewById(R.id.tv_top);
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        tv_top.setText(title);

        layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
        esv = (ScrollView) findViewById(R.id.esv);
        bg_linearlayout = (LinearLayout) findViewById(R.id.bg_linearlayout);

        srl.setColorSchemeResources(R.color.holo_purple, R.color.holo_blue_bright, R.color.holo_orange_light, R.color.holo_red_light);

        layout_no_internet_click_refresh.setOnClickListener(this);
        bn_ret.setOnClickListener(this);

        // Pull-to-refresh uses the same loadDatas path as onResume and the retry panel.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDatas();
            }
        });
    }

    public <T> void skipActivity(Class<T> cls, String code) {
        android.content.Intent intent = new android.content.Intent(this, cls);
        intent.putExtra("code", code);
        startActivity(intent);
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    public <T> void skipActivity(Class<T> cls) {
        android.content.Intent intent = new android.content.Intent(this, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_ret:
                onBackPressed();
                break;
            case R.id.layout_no_internet_click_refresh:
                loadDatas();
                break;
        }

    }

    /**
     * Tab 1 is the only tab that also gets isShareTask=true; type 216 opens tab 1 and type 217
     * opens tab 0.
     */
    private <T> void skipActivityToTab(Class<T> cls, int number) {
        android.content.Intent intent = new android.content.Intent(this, cls);
        intent.putExtra("number", number);
        if (number == 1) {
            intent.putExtra("isShareTask", true);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    public void operateClick(String url){
        ParserPagramsForWebUrl pu = new ParserPagramsForWebUrl();
        try {
            // Here url is the tapped link, not the page field. Its parameters are parsed into
            // jsonObject. A missing or non-numeric type, or a missing flag, falls to the catch
            // below and shows a generic error toast. A numeric type with no matching case is
            // ignored.
            pu.parserPagrms(url);
            JSONObject postData = pu.jsonObject;
            type = postData.getString("type");
            LogUtils.LogE("lala", "type:" + type);
            switch (Integer.parseInt(type)) {
                case _NEW_PLAYER_GIFT: // 211
                    postData.getString("flag");
                    signOperation(postData);
                    break;

                case 212:
                    signOperation(postData);
                    break;

                case 213://输入邀请码
                    // Type 213 forwards the link's flag to the invite-code screen as its "code"
                    // extra.
                    skipActivity(WriteInviteCodeActivity.class, postData.getString("flag"));
                    break;
                case _INVITE_DOCTOR:
                    LogUtils.LogE("lala", "invite");

                    LogUtils.LogE("lala", "invite");
                    skipActivity(InviteDoctorActivity.class);
                    break;

                case _WRITE_TIEZI_DETAIL:
                    writePopUpWindow.showAsDropDown(ss, 0, 0);
                    break;

                case _ZHENGXING_SHEQU:
                    skipActivityToTab(MainTabActivity.class, 1);
                    break;

                case _QUESTION_LIST:
                    skipActivityToTab(MainTabActivity.class, 0);
                    break;

                // Types 219, 220 and 221 share one path, and the original type string goes to the
                // score details screen.
                case 219:
                case _SCORE_DETAILS:
                case 221:
                    toScoreSecondActivity(type);
                    break;

            }

        } catch (Exception e) {
            Toast.makeText(this, "发生错误...", Toast.LENGTH_SHORT).show();
        }
    }

    private void signOperation(JSONObject postData) throws JSONException{
        // Reading flag first means a link without it throws to operateClick before any request is
        // made. The request runs asynchronously, and each callback ends the loading indicator
        // started below.
        String flag = postData.getString("flag");
        if (CommonUtils.isNetworkConnected(this)) {
            startLoading();

            // This local url shadows the field, so the page address that loadDatas loads is not
            // changed; user_id falls back to the default 0 passed here.
            String url = "https://doctorapp.example/integraltask261/integraltask/flag/" + flag + "/uid/" + Cfg.loadInt(WebWebActivity.this, "user_id", 0) + "/"
                    + SysApplication.getUrlSuffix(this);
            LogUtils.LogE("ashenbei", url);
            KJHttp kjHttp = new KJHttp();
            kjHttp.get(url,new StringCallBack(){

                @Override
                public void onSuccess(String result) {

                    LogUtils.LogE("ashenbeiashe", result);

                    String code = JSONUtil.resolveJson(result, "code");
                    String message = JSONUtil.resolveJson(result, "message");

                    // Only code "1" stores the points and reloads the page, and that reload's
                    // onPageFinished shows them.
                    if("1".equals(code)){
                        try {
                            score = getScoreByJson(result);
                            loadDatas();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (message != null) {
                        // A score of "0" replaces the server's message with a notice that today's
                        // sign-in is already done; a null message shows no toast.
                        if("0".equals(score)){
                            message = "今天已经签到了";
                        }
                        Toast.makeText(WebWebActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                    stopLoading();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    stopLoading();
                    Toast.makeText(WebWebActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Toast.makeText(WebWebActivity.this, "网络无连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads data.integral from the response; if either is missing it throws, so the caller skips
     * both storing the score and reloading.
     */
    protected String getScoreByJson(String result) throws JSONException {
        JSONObject obj = new JSONObject(result);
        JSONObject dataObj = obj.getJSONObject("data");
        return dataObj.getString("integral");
    }

    public void toScoreSecondActivity(String type){
        Intent taskIntent = new Intent(WebWebActivity.this,ScoreSecondActivity.class);
        taskIntent.putExtra("type",type);
        startActivity(taskIntent);
        overridePendingTransition(R.anim.base_next_in,R.anim.base_next_out);
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen, and the overridden finish adds the backward animation.
        this.finish();
    }

    private class ScoreWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.LogE("lala",url);

            url.split(":");
            operateClick(url);

            // Returning true stops the WebView from following the link, so the page stays and the
            // address is only parsed by operateClick.
            return true;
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
            //关闭进度圈
            stopLoading();
            // The points from the last task request appear once in a dialog, and then score is
            // emptied so that later loads do not repeat it.
            if(!TextUtils.isEmpty(score)){
                SysApplication.showScoreDialog(WebWebActivity.this,"获得积分",score,new Handler());
                score = "";
            }
        }

        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // When called, this grants twice the estimated size; an estimate of 4000 bytes asks
            // for 8000.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }
}
