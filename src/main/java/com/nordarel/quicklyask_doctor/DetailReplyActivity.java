/*
 * Shows a reply thread page in a WebView inside a pull-to-refresh scroll view, using the address
 * built from the "id" and "c_id" intent extras. Link taps in the page never navigate. Each one is
 * parsed into a JSON object whose "type" picks an action: open the reply box, open a user or
 * doctor profile, confirm and delete a reply, or open a post. Submitting the reply box sends a
 * multipart form on a background thread and returns the outcome to the main thread through the
 * handler, where the box is hidden and the page is reloaded on success. The type "2" link stores
 * q_id, cid and askorshare, which the later submit reads.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.ParserPagramsForWebUrl;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.ElasticScrollView;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

public class DetailReplyActivity extends Activity implements View.OnClickListener{

    private RelativeLayout bn_ret;
    private TextView tv_top;
    private ElasticScrollView esv;
    private WebView webView;
    private LinearLayout bg_linearlayout;
    private LoadingProgress dialog;
    private RelativeLayout layout_no_internet;
    private RelativeLayout layout_no_internet_click_refresh;
    /**
     * Built once in onCreate and reused by pull-to-refresh, the no-internet retry, and the reloads
     * after a successful delete or reply.
     */
    private String url_refresh;
    private Button btn_top_right;
    private LinearLayout hlv_layout;
    private LinearLayout up_photo_ll;
    private EditText input_dialog_edit;
    /**强制回复对话框*/
    private RelativeLayout input_dialog_all;
    /**回复提交按键*/
    private Button input_dialog_submit;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the upload thread touch views on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * q_id, cid and askorshare stay null until a type "2" link sets them, and postFileQue receives
     * whatever values they hold at submit time.
     */
    private String q_id;
    private String cid;
    private String askorshare;
    private String id;
    private String c_id;
    /**
     * With the defaults false and true, onBackPressed behaves normally. Only an intent carrying
     * click=true and fore=false changes it.
     */
    private boolean click;
    private boolean fore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_details_reply);
        // Must run before refreshView, which uses layout_no_internet, esv and webView.
        initView();
        id = getIntent().getStringExtra("id");
        c_id = getIntent().getStringExtra("c_id");
        // String concatenation turns a missing extra into the text "null" inside the path, so the
        // page is still requested.
        url_refresh = "https://doctorapp.example" +"/forum261/postend/id/"+id+"/c_id/"+c_id+"/" + SysApplication.getUrlSuffix(this);
        refreshView(url_refresh);
        click = getIntent().getBooleanExtra("click",false);
        fore = getIntent().getBooleanExtra("fore",true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }


    @Override
    public void onBackPressed() {
        // Example: click=true and fore=false starts MainTabActivity and closes this screen. Any
        // other combination takes the default back behaviour.
        if(click && !fore){
            Intent it = new Intent(new Intent(this,MainTabActivity.class));
            startActivity(it);
            finish();

        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Running after super.finish means every way out, including back and the bn_ret button,
        // plays the base_next animations.
        this.overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    private void initView(){

        hlv_layout = (LinearLayout) findViewById(R.id.hlv_layout);
        up_photo_ll = (LinearLayout) findViewById(R.id.up_photo_ll);
        input_dialog_all = (RelativeLayout) findViewById(R.id.input_dialog_all);
        input_dialog_all.setOnClickListener(this);
        input_dialog_submit = (Button) findViewById(R.id.input_dialog_submit);
        input_dialog_submit.setOnClickListener(this);
        input_dialog_edit = (EditText) findViewById(R.id.input_dialog_edit);

        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        tv_top = (TextView) findViewById(R.id.tv_top);
        esv = (ElasticScrollView) findViewById(R.id.esv);
        bg_linearlayout = (LinearLayout) findViewById(R.id.bg_linearlayout);
        // The WebView is created in code and added to bg_linearlayout, the container handed to the
        // ElasticScrollView, so the scroll view moves and refreshes the page.
        webView = new WebView(this);
        layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
        layout_no_internet_click_refresh.setOnClickListener(this);

        bn_ret.setOnClickListener(this);
        tv_top.setText("更多回复");

        esv.setLinearLayout(bg_linearlayout);

        LinearLayout.LayoutParams wlp_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(wlp_ll);
        bg_linearlayout.addView(webView);

        // The client ties page loads to the loading dialog and routes every link tap to
        // operateClickH5.
        webViewClient = new ReplyDetailsWebViewClient();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(webViewClient);

        esv.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshView(url_refresh);
            }
        });
    }


    /**----------------- 弹框 ----------------*/
    public void startLoading() {
        // The dialog is created on first use and reused for every later load.
        if (dialog == null) {
            dialog = new LoadingProgress(this, R.style.MyDialog);
        }

        dialog.show();
    }

    public void stopLoading() {
        // Does nothing if startLoading has never run, because the dialog is only created there.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.bn_ret://返回
                onBackPressed();
                break;
            case R.id.layout_no_internet_click_refresh://重新刷新
                refreshView(url_refresh);
                break;
            case R.id.input_dialog_all://隐藏回复框
                hideInputDalogAndSaveMessage();
                break;
            case R.id.input_dialog_submit:
                // The button is made unclickable before sending, so repeated taps cannot start a
                // second upload. submitButtonHas re-enables it once a result or error is posted
                // back.
                submitButtonVoid();
                // With no stored user_id, the uid sent is "0".
                postFileQue(Cfg.loadInt(this, "user_id", 0) + "", q_id, cid, askorshare);
                break;
        }

    }

    /**--------------------------------------强制回复-----------------------------------------------**/

    /**
     * 隐藏提交回复框
     */
    private void hideInputDalogAndSaveMessage() {
        input_dialog_all.setVisibility(View.GONE);
        CommonUtils.hideInputMethod(DetailReplyActivity.this, input_dialog_edit);
        String string = input_dialog_edit.getText().toString();
    }


    /**--------------------------------------------------------------------------------------------**/

    /**
     * 页面刷新
     */
    private void refreshView(String url) {
        // When offline, the no-internet layout replaces the scroll view and nothing is loaded, so
        // no loading dialog appears.
        if (!CommonUtils.isNetworkConnected(DetailReplyActivity.this)) {// 判断网络
            layout_no_internet.setVisibility(View.VISIBLE);
            esv.setVisibility(View.GONE);

        } else {
            layout_no_internet.setVisibility(View.GONE);
            esv.setVisibility(View.VISIBLE);

            LogUtils.LogE("akakak", url);
            // The dialog is shown before loading and dismissed in onPageFinished.
            startLoading();
            webView.loadUrl(url);

        }
    }

    public void operateClickH5(String url) {
        LogUtils.LogE("h5", url);

        ParserPagramsForWebUrl parserPagramsForWebUrl = new ParserPagramsForWebUrl();
        try {
            // parserPagrms fills jsonObject from the link. Every getString below throws
            // JSONException when its key is absent, which skips the remaining steps of that
            // branch. For example, a type "2" link without "askorshare" still shows the box and
            // sets q_id and cid, but askorshare keeps its earlier value.
            parserPagramsForWebUrl.parserPagrms(url);
            JSONObject jsonObject = parserPagramsForWebUrl.jsonObject;

            // Types other than 2, 4, 5, 9 and 516 fall through and do nothing.
            if("2".equals(jsonObject.getString("type"))){
                //回复状态
                showInputDialog();
                q_id = jsonObject.getString("q_id");//问题id
				cid = jsonObject.getString("c_id");//问题cid
				askorshare = jsonObject.getString("askorshare");//问题类型
				String user_id = jsonObject.getString("user_id");

            }else if("5".equals(jsonObject.getString("type"))){
                //个人用户
                String user_id = jsonObject.getString("user_id");
                LogUtils.LogE("lala", user_id);

                Intent intent = new Intent(this, OtherUserActivity.class);
                intent.putExtra("userid", user_id);
                startActivity(intent);
                this.overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
            }else if("4".equals(jsonObject.getString("type"))){
                //医生个人主页

                String user_id = jsonObject.getString("user_id");
                LogUtils.LogE("lala", user_id);

                Intent intent = new Intent(this, OtherDoctorActivity.class);
                intent.putExtra("userid", user_id);
                startActivity(intent);
                this.overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
            }else if("9".equals(jsonObject.getString("type"))){
                //删除回复
                String dele_url = "https://doctorapp.example" + "/forum261//delpost/uid/"+jsonObject.getString("userid")+"/id/"+jsonObject.getString("id")+"/reply/"+jsonObject.getString("reply")+ "/" +SysApplication.getUrlSuffix(this);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确定删除吗?");
                // The positive button is labelled "否" (no) and does nothing. The negative button,
                // "是" (yes), performs the delete.
                builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNegativeButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KJHttp kjh = new KJHttp();
                        // The request runs through KJHttp with a callback. Code "1" reloads the
                        // page, code "0" leaves it as is, and the server message is shown as a
                        // toast in every success case.
                        kjh.get(dele_url, new StringCallBack() {
                            private Object url;

                            @Override
                            public void onSuccess(String t) {
                                LogUtils.LogE("h5", "result:" + t);
                                String code = JSONUtil.resolveJson(t, "code");
                                String message = JSONUtil.resolveJson(t, "message");

                                if("0".equals(code)){

                                }else if("1".equals(code)){
                                    //刷新
                                    refreshView(url_refresh);
                                }

                                Toast.makeText(DetailReplyActivity.this,message, Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                });
                builder.show();
                LogUtils.LogE("h5", "dele_url:" + dele_url);
            }else if("516".equals(jsonObject.getString("type"))){
                //帖子详情
                String tiezi_id = jsonObject.getString("id");

                Intent intent_tiezi_one = new Intent(this, TieZiDetailActivity.class);
                // The "tiezi" flag and the post id are passed to TieZiDetailActivity.
                intent_tiezi_one.putExtra("tiezi", true);
                intent_tiezi_one.putExtra("tiezi_id", tiezi_id);
                startActivity(intent_tiezi_one);
            }

        } catch (JSONException e) {
            // A parse failure only logs. No dialog or screen is opened, but any branch steps
            // already done stay done.
            e.printStackTrace();
            LogUtils.LogE("sss","wrong");
        }
    }

    private ReplyDetailsWebViewClient webViewClient;
    private class ReplyDetailsWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs for every finished load, including refreshes and reloads after a reply or
            // delete, which closes the dialog opened by refreshView.
            stopLoading();

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.LogE("akakak", url);
            operateClickH5(url);

            // Returning true stops the WebView from following the link itself, so every tapped
            // link becomes an app action instead.
            return true;
        }
    }


    /**
     * 显示回复提交框
     */
    private void showInputDialog(){
        LogUtils.LogE("h5", "show");
        // The other bottom panels are hidden so that only the reply box shows.
        hlv_layout.setVisibility(View.GONE);
        up_photo_ll.setVisibility(View.GONE);
        input_dialog_all.setVisibility(View.VISIBLE);
        input_dialog_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
        // Focus is requested first so the toggled keyboard types into the reply field.
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

        String str_key = Cfg.loadStr(this, "key_edittext_id","");
    }



    /**
     * Empty text disables and greys the submit button. Any text enables it.
     */
    private void checkInput(){
        if(TextUtils.isEmpty(input_dialog_edit.getText().toString())){
            submitButtonVoid();
        }else{
            submitButtonHas();
        }
    }

    /**
     * 不能提交
     */
    protected void submitButtonVoid(){
        LogUtils.LogE("button", "submitButtonVoid");
        // Besides the grey background, setClickable(false) stops taps from reaching onClick.
        input_dialog_submit.setClickable(false);
        input_dialog_submit.setBackgroundResource(R.drawable.btn_submit_gray12x);
    }
    /**
     * 能够提交评论
     */
    protected void submitButtonHas(){
        LogUtils.LogE("button","submitButtonHas");
        input_dialog_submit.setClickable(true);
        input_dialog_submit.setBackgroundResource(R.drawable.new_reply);
    }

    /** ------------------------------上传文件-------------------------------*/
    /**
     * 上传文件
     */
    void postFileQue(String uid, String qid, String cid, String askorshare) {
        final String submit_url = "https://doctorapp.example" + "/ask261/replypost"+ "/" + SysApplication.getUrlSuffix(this);
        //创建一个线程,启动上传.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // params is a field shared by every submit. Each call overwrites the same six
                    // keys, and contents is the reply text read at that moment.
                    getStringParams(uid,qid,cid,askorshare);
                    // The upload blocks this worker thread until the response is read, or until an
                    // IOException is thrown.
                    final String result = DetailReplyActivity.post(submit_url, params, upfiles);
                    LogUtils.LogE("upload", "result:"+result);

                    // The result is handled on the main thread because it updates views and shows
                    // a toast.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String code = JSONUtil.resolveJson(result, "code");
                            String message = JSONUtil.resolveJson(result, "message");

                            // Code "1" clears the text, hides the box and reloads the page. Any
                            // other code hides the box but keeps the typed text. Both cases
                            // re-enable the button.
                            if("1".equals(code)){
                                submitButtonHas();
                                input_dialog_edit.setText("");
                                hideInputDalogAndSaveMessage();
                                //刷新
                                refreshView(url_refresh);
                            }else{
                                submitButtonHas();
                                hideInputDalogAndSaveMessage();
                            }
                            Toast.makeText(DetailReplyActivity.this, message, Toast.LENGTH_SHORT).show();

                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            submitButtonHas();
                            hideInputDalogAndSaveMessage();
                            Toast.makeText(DetailReplyActivity.this, "回复失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 得到post上传的参数
     */
    Map<String, String> params = new HashMap<String, String>();
    void getStringParams(String uid, String qid, String cid, String askorshare) {
        LogUtils.LogE("hh",uid+":"+qid+":"+cid+":"+askorshare);
        params.put("uid", uid + "");
        params.put("qid", qid);
        params.put("cid", cid);
        // The "type" field is always sent as "0".
        params.put("type", "0");
        params.put("askorshare", askorshare);
        params.put("contents", input_dialog_edit.getText().toString());
    }

    Map<String, File> upfiles = new HashMap<String, File>();

    public static String post(String actionUrl, Map<String, String> params,
                                  Map<String, File> files) throws IOException {

        // Each part opens with "--" plus this boundary, and the body ends with "--" plus the
        // boundary plus "--", matching the Content-Type header set below.
        String BOUNDARY = "******";
        String MULTIPART_FORM_DATA = "multipart/form-data";
        URL url = new URL(actionUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Each read waits at most 10000 ms before throwing SocketTimeoutException, which is an
        // IOException.
        conn.setReadTimeout(10000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=" + BOUNDARY);


        // Example: the entry uid=7 becomes "--******\r\nContent-Disposition: form-data;
        // name=\"uid\"\r\n\r\n7\r\n", and each entry is appended the same way in map order.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("--");
            sb.append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\""
                    + entry.getKey() + "\"" + "\r\n");
            sb.append("\r\n");
            sb.append(entry.getValue());
            sb.append("\r\n");
        }

        DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
        // getBytes uses the platform default charset, which is UTF-8 on Android, so Chinese reply
        // text is sent as UTF-8.
        outStream.write(sb.toString().getBytes());
        // A null map sends only the text parts.
        if (files != null) {
            for (Map.Entry<String, File> fileEntry : files.entrySet()) {
                String fileKey = "Content-Disposition: form-data; name=\""
                        + fileEntry.getKey() + "\"; filename=\""
                        + fileEntry.getValue() + "\"" + "\r\n";

                String lastBoundary = "--" + BOUNDARY + "\r\n";
                StringBuilder split = new StringBuilder();
                split.append(lastBoundary);
                split.append(fileKey);

                // Every file part is labelled image/pjpeg whatever its contents, and its filename
                // is the File's full path string.
                split.append("Content-Type:image/pjpeg" + "\r\n");
                split.append("\r\n");
                outStream.write(split.toString().getBytes());
                InputStream is = new FileInputStream(fileEntry.getValue());
                // The file is copied in 50 KB chunks, so it is never held in memory whole.
                byte[] buffer = new byte[1024 * 50];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                is.close();
                outStream.write("\r\n".getBytes());
            }
        }

        // The closing boundary tells the server the form has ended.
        byte[] end_data = ("--" + BOUNDARY + "--" + "\r\n").getBytes();
        outStream.write(end_data);
        outStream.flush();

        int responseCode = conn.getResponseCode();
        // For an error status, this throws and the IOException reaches the caller.
        InputStream ins = conn.getInputStream();
        InputStreamReader isr = new InputStreamReader(ins);
        BufferedReader br = new BufferedReader(isr);
        String readLine = "";
        String backDate = "";
        // Lines are joined with no separator, so line breaks in the response body are dropped
        // before JSON parsing.
        for (; ( readLine = br.readLine() ) != null;) {
            backDate += readLine;
        }
        outStream.close();
        conn.disconnect();
        return backDate;
    }

}
