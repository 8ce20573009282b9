/*
 * Shows the user's points page in a WebView and turns taps on that page into native actions.
 * onCreate builds the popup and the WebViewClient before configWebView attaches them. onResume,
 * pull-to-refresh and the no-network panel all reload the page through loadDatas. ScoreWebClient
 * intercepts every link and passes it to operateClick, which parses the link's parameters and
 * dispatches on the numeric "type" to a sign-in request, an edit popup or a jump to another
 * screen. A successful sign-in stores the points earned in score and reloads the page; when that
 * reload finishes, onPageFinished shows the points dialog once and clears score.
 */
package com.nordarel.quicklyask_doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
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

/**
 * 我的积分
 */
public class MineScoreActivity extends GeRenActivity implements View.OnClickListener {
    /**
     * Anchor view below which the write popup drops down for link type 215.
     */
    private View ss;
    private SwipeRefreshLayout srl;

    private ScrollView esv;
    private LinearLayout bg_linearlayout;
    /**
     * Created in configWebView and added into bg_linearlayout by code; it is not taken from the
     * layout.
     */
    private WebView webView;
    private ScoreWebClient webViewClient;
    private RelativeLayout bn_ret;    //返回
    private Button btn_top_right;    //刷新
    private TextView tv_top;
    private RelativeLayout layout_no_internet;
    private RelativeLayout layout_no_internet_click_refresh;    //刷新按钮
    private WritePopUpWindow writePopUpWindow;    //编辑更新
    private final String NEW_PLAYER_GIFT = "211";    //新手礼包
    private final int _NEW_PLAYER_GIFT = 211;    //新手礼包int类型
    private final String INVITE_DOCTOR = "214";    //邀请医生
    private final String WRITE_TIEZI_DETAIL = "215";    //完善帖子内容
    private final int _WRITE_TIEZI_DETAIL = 215;    //完善帖子内容int类型
    private final String ZHENGXING_SHEQU = "216";    //整形社区
    private final int _ZHENGXING_SHEQU = 216;    //整形社区int类型
    private final String QUESTION_LIST = "217";    //问题列表
    private final int _QUESTION_LIST = 217;    //问题列表int类型
    private final int _INVITE_DOCTOR = 214;    //邀请医生int类型
    private final String SCORE_DETAILS="220";//积分详情
    private final int _SCORE_DETAILS=220;

    /**
     * Raw "type" value of the most recently tapped link, kept as a string so that types 219 to 221
     * can be passed on unchanged.
     */
    private String type;
    /**
     * Points from the last successful sign-in request; onPageFinished shows them in a dialog and
     * then resets this to empty so later reloads don't show them again.
     */
    protected String score;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(MineScoreActivity.this);
        setContentView(R.layout.activity_mine_score);
        // Order matters: the popup and the client must exist before configWebView installs the
        // client, and initView must find bg_linearlayout before configWebView adds the WebView to
        // it.
        writePopUpWindow = new WritePopUpWindow(MineScoreActivity.this);
        webViewClient = new ScoreWebClient();
        initView();
        configWebView();
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so the page is loaded again after
        // returning from any screen opened from it.
        loadDatas();
        StatService.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }



    @SuppressLint("SetJavaScriptEnabled") public void configWebView() {
        // A WebView is created only if none exists yet.
        if (webView == null) {
            webView = new WebView(this);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(webViewClient);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bg_linearlayout.addView(webView);
    }

    private void loadDatas() {
        // The URL uses the stored user id, or 0 if none is saved; it is built before the network
        // check but only used when online.
        String url = "https://app.doctor.example/user261/myscore/uid/" + Cfg.loadInt(MineScoreActivity.this, "user_id", 0) + "/" + SysApplication.getUrlSuffix(MineScoreActivity.this);
        if (!CommonUtils.isNetworkConnected(this)) {
            esv.setVisibility(View.GONE);
            layout_no_internet.setVisibility(View.VISIBLE);
            // No page load will follow, so the spinner is stopped here instead of in
            // onPageFinished.
            srl.setRefreshing(false);
            Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Turned off again in ScoreWebClient.onPageFinished.
            srl.setRefreshing(true);
            esv.setVisibility(View.VISIBLE);
            layout_no_internet.setVisibility(View.GONE);
        }
        webView.loadUrl(url);
    }


    private void initView() {
        ss = findViewById(R.id.ss);
        srl = (SwipeRefreshLayout)findViewById(R.id.srl);
        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        tv_top = (TextView) findViewById(R.id.tv_top);
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        tv_top.setText("我的积分");
        layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
        esv = (ScrollView)findViewById(R.id.esv);
        bg_linearlayout = (LinearLayout)findViewById(R.id.bg_linearlayout);
        srl.setColorSchemeResources(R.color.holo_purple,R.color.holo_blue_bright,R.color.holo_orange_light,R.color.holo_red_light);
        layout_no_internet_click_refresh.setOnClickListener(this);
        bn_ret.setOnClickListener(this);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDatas();
            }
        });
    }


    //跳转方法
    public <T> void skipActivity(Class<T> clz, String code) {
        // The code string travels as the "code" extra; link type 213 uses it to hand its flag to
        // WriteInviteCodeActivity.
        Intent intent = new Intent(MineScoreActivity.this, clz);
        intent.putExtra("code", code);
        startActivity(intent);
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }


    //跳转方法
    public <T> void skipActivity(Class<T> clz) {
        Intent intent = new Intent(MineScoreActivity.this, clz);
        startActivity(intent);
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    public void finish()
    {
        // Every call to finish, including the one in onBackPressed, plays the backward transition.
        super.finish();
        overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_ret:
                // Goes through onBackPressed, so the title-bar back button also lands on the main
                // tab screen.
                onBackPressed();
                break;
            case R.id.layout_no_internet_click_refresh:
                loadDatas();
                break;
            default:
                break;
        }

    }

    private class ScoreWebClient extends WebViewClient {

        public void onExceededDatabaseQuota(
                String url,
                String databaseIdentifier,
                long currentQuota,
                long estimatedSize,
                long totalUsedQuota,
                final WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true for every URL, so the WebView never follows a link on its own; each
            // link goes to operateClick, including links it cannot parse.
            LogUtils.LogE("lala",url);
            url.split(":");
            operateClick(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Paired with stopLoading in onPageFinished.
            startLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            srl.setRefreshing(false);
            stopLoading();

            // score is set only by a successful sign-in, and it is cleared right after the dialog,
            // so only the reload started by that sign-in shows the points.
            if(!TextUtils.isEmpty(score)){
                SysApplication.showScoreDialog(MineScoreActivity.this,"获得积分",score,new Handler());
                score = "";
            }

        }

    }

    public void operateClick(String str_url) {
            ParserPagramsForWebUrl ppwu = new ParserPagramsForWebUrl();
            try {
                ppwu.parserPagrms(str_url);
                JSONObject jsonObject = ppwu.jsonObject;
                // The link's parameters end up in the parser's jsonObject; a link with no "type"
                // key throws, and the catch below handles it.
                type = jsonObject.getString("type");
                LogUtils.LogE("lala","type:"+type);
                // A non-numeric type throws NumberFormatException, which the catch below also
                // handles. Example: a link with type "220" reaches toScoreSecondActivity("220"),
                // while type "218" matches no case and is ignored.
                switch (Integer.parseInt(type)) {
                    // Types 211 and 212 both send a sign-in request built from the link's flag.
                    case _NEW_PLAYER_GIFT:
                        String flag = jsonObject.getString("flag");
                        signOperation(jsonObject);
                        break;
                    case 212:
                        signOperation(jsonObject);
                        break;
                    case _WRITE_TIEZI_DETAIL:
                        // Type 215 drops the edit popup down directly beneath ss with no offset.
                        writePopUpWindow.showAsDropDown(ss, 0, 0);
                        break;
                    case _INVITE_DOCTOR:
                        LogUtils.LogE("lala", "invite");
                        LogUtils.LogE("lala","invite");
                        skipActivity(InviteDoctorActivity.class);
                        break;
                    case 213:
                        // Type 213 needs a "flag" parameter; without it getString throws and the
                        // screen is not opened.
                        skipActivity(WriteInviteCodeActivity.class,jsonObject.getString("flag"));
                        break;
                    case _ZHENGXING_SHEQU:
                        // Type 216 opens main tab 1 and type 217 opens tab 0; skipActivityToTab
                        // adds the share-task flag only for tab 1.
                        skipActivityToTab(MainTabActivity.class,1);
                        break;
                    case _QUESTION_LIST:
                        skipActivityToTab(MainTabActivity.class,0);
                        break;
                    case 219:
                    case _SCORE_DETAILS:
                    case 221:
                        // These three types share one screen, which tells them apart by the type
                        // string.
                        toScoreSecondActivity(type);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any failure during parsing or dispatch ends in this generic toast, including a
                // JSONException thrown by signOperation.
                Toast.makeText(MineScoreActivity.this, "发生错误...", Toast.LENGTH_SHORT).show();
            }

    }

    private <T> void skipActivityToTab(Class<T> clz, int number){
        Intent intent = new Intent(this, clz);
        intent.putExtra("number", number);
        // Only tab 1 gets isShareTask, so an Intent for tab 0 carries just the tab number.
        if (number == 1 ){
            intent.putExtra("isShareTask",true);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    private void signOperation(final JSONObject jsonObject) throws JSONException {
        // Read before the network check, so a link without "flag" throws to operateClick even when
        // offline.
        String flag = jsonObject.getString("flag");
        if(CommonUtils.isNetworkConnected(this)){
            startLoading();
            // Example: flag "x" and a stored user id of 7 give ".../integraltask/flag/x/uid/7/"
            // followed by the URL suffix.
            String url="https://app.doctor.example/integraltask261/integraltask/flag/"+flag+"/uid/"+Cfg.loadInt(this, "user_id",0)+"/"+SysApplication.getUrlSuffix(this);
            LogUtils.LogE("ashenbei",url);
            KJHttp kjh = new KJHttp();
            // The request is asynchronous; the startLoading above is matched by stopLoading in
            // both onSuccess and onFailure.
            kjh.get(url,new StringCallBack(){
                @Override
                public void onSuccess(String strresponse){
                            String code=JSONUtil.resolveJson(strresponse,"code");
                            String message=JSONUtil.resolveJson(strresponse,"message");
                            // Only code "1" counts as success; score is stored before loadDatas
                            // reloads the page, so onPageFinished can show it.
                            if("1".equals(code)){
                                try {
                                    score = getScoreByJson(strresponse);
                                    loadDatas();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(message!=null){
                                String msg = message;
                                // A score of "0" is reported as already signed in today, replacing
                                // the server's message.
                                if("0".equals(score)){
                                    msg = "今天已经签到了";
                                }
                                Toast.makeText(MineScoreActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                    stopLoading();

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    stopLoading();
                    // Shows the error text reported by the HTTP library as is.
                    Toast.makeText(MineScoreActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }
            });


        }else{
            Toast.makeText(MineScoreActivity.this, "网络无连接", Toast.LENGTH_SHORT).show();
        }

        }
    /**
     * Returns the "integral" field of the reply's "data" object as a string; with org.json a
     * missing key throws JSONException to the caller.
     */
    protected String getScoreByJson(String strresponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(strresponse);
        JSONObject dataObject = jsonObject.getJSONObject("data");
        String score = null;
        if (dataObject != null) {
            score = dataObject.getString("integral");
        }
        return score;
    }



    public void toScoreSecondActivity(String type){
        Intent it = new Intent(MineScoreActivity.this,ScoreSecondActivity.class);
        // When called from operateClick the type is "219", "220" or "221".
        it.putExtra("type",type);
        startActivity(it);
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    @Override
    public void onBackPressed() {
        // Back never returns to the previous screen: it opens MainTabActivity on tab 3 and
        // finishes this one, and the finish override plays the backward animation.
        Intent it = new Intent(this,MainTabActivity.class);
        it.putExtra("number",3);
        startActivity(it);
        finish();
    }
}
