/*
 * Shows a launch screen that fetches a cover image address from the server, displays the
 * downloaded picture and then routes the user to the guide, main tab or login screen. onCreate
 * works out whether the installed version differs from the last one saved, starts location, saves
 * the screen size and, once the phone-state permission is held, reads the device id, requests the
 * cover and reports the id. The picture arrives through the shared handler, which sets loadFinish
 * and schedules redirectTo after DELAYED_TIMES. Tapping the skip area routes at once. The finish
 * flag keeps the delayed call from routing a second time after the screen has already left.
 */
package com.nordarel.quicklyask_doctor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.receiver.MyBaiDuLocationListener;
import com.nordarel.quicklyask_doctor.utils.BDLModel;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.RongIMManager;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

public class SplashNewActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    /**
     * Set in onCreate when the saved version code differs from the installed one, as after an
     * upgrade. It sends redirectTo to the guide even when is_first_open is false.
     */
    private boolean goGuide;
    private ImageView iv_splash;
    /**
     * Becomes true only after the cover bitmap has been delivered, and gates the image tap in
     * onClick.
     */
    private boolean loadFinish;
    private String deviceId;
    private boolean isNetAvailable;
    /**
     * Set once this screen has routed away, and checked by the delayed runnable so that a skip or
     * image tap followed by the timer does not start a second screen.
     */
    private boolean finish;
    /**
     * Delay in milliseconds between showing the cover and the automatic redirect.
     */
    public static final long DELAYED_TIMES = 3000;

    /**
     * Requested with code 321 on API 23 and later when not yet granted.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};

    private RelativeLayout rl_splash_skip;
    private TextView tv_sl;

    /**
     * Created on the main thread while the activity is built, so handleMessage can touch views
     * directly. It casts msg.obj to a Bitmap, and it uses tv_sl and iv_splash, which initView must
     * already have looked up.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tv_sl.setTextColor(getResources().getColor(R.color.white));
            Bitmap b = (Bitmap) msg.obj;
            loadFinish = true;
            iv_splash.setImageBitmap(b);
            // Posted on this same handler so that removeCallbacksAndMessages in onDestroy also
            // cancels the pending redirect.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!finish) {
                        redirectTo();
                    }
                }
            }, DELAYED_TIMES);
        }
    };

    public String provinceLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_splash_new);

        String cacheKey = "versionCode";
        String savedVersionCode = Cfg.loadStr(SplashNewActivity.this, cacheKey, "");
        try {
            String versionCode = CommonUtils.getVersionCode(mContext);
            // On a mismatch, the new code is stored at once, so the guide is forced only on the
            // first launch of each version.
            if (!TextUtils.equals(savedVersionCode, versionCode)) {
                goGuide = true;
                Cfg.saveStr(mContext, cacheKey, versionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, goGuide stays false and routing depends only on
            // is_first_open.
            e.printStackTrace();
        }

        rl_splash_skip = (RelativeLayout) findViewById(R.id.rl_splash_skip);
        rl_splash_skip.setOnClickListener(this);

        mContext = this;
        SysApplication.getInstance().addActivity(this);

        BDLModel.initLocation(mContext, new MyBaiDuLocationListener(this));

        getDisplayMetricsAndSave();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 23以下的版本的 直接默认已有权限 直接执行
            int checkCallPhonePermission = getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName());
            if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
                deviceId = CommonUtils.getDeviceId(mContext);
                loadDemos();
                tongjiApp();
            } else {
                startRequestPermission();  // 请求权限
            }
        } else {
            deviceId = CommonUtils.getDeviceId(mContext);
            loadDemos();
            tongjiApp();
        }
    }

    /**
     * Requests the cover. If code is "1", the data.img address goes through operate to the image
     * loader. For any other code with a message, the message is shown as a toast and the screen
     * routes at once. A transport failure routes at once too.
     */
    private void loadDemos() {
        KJHttp kjh = new KJHttp();
        kjh.get("https://doctorapp.example/home261/coverperson/", new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.LogE("ashenashen", result);
                String code = JSONUtil.resolveJson(result, "code");
                String message = JSONUtil.resolveJson(result, "message");
                if ("1".equals(code)) {
                    try {
                        String url = new JSONObject(result).getJSONObject("data")
                                .getString("img");
                        operate(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (message != null) {
                        Toast.makeText(SplashNewActivity.this, message, Toast.LENGTH_SHORT).show();
                        redirectTo();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                redirectTo();
            }
        });
    }

    /**
     * Protected hook that only forwards to initView; a subclass can change what happens with the
     * cover address.
     */
    protected void operate(String url) {
        initView(url);
    }

    /**
     * The views are looked up only here, so they exist only after a successful cover response. The
     * handler depends on this order.
     */
    private void initView(String url) {
        iv_splash = (ImageView) findViewById(R.id.iv_splash);
        tv_sl = (TextView) findViewById(R.id.tv_sl);
        loadDatas(url);
        iv_splash.setOnClickListener(this);
    }

    private void loadDatas(String url) {
        LogUtils.LogE("ashen", "url:" + url);
        // Passes the shared handler to the application-level loader; handleMessage expects the
        // decoded Bitmap in msg.obj.
        SysApplication.getInstance().loadImage(url, handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.LogD("TAG", "onResume");
        // Checked on every resume and only warns. Requests already started go ahead either way.
        isNetAvailable = CommonUtils.isNetworkConnected(mContext);
        if (!isNetAvailable) {
            Toast.makeText(mContext, "网络连接不可用", Toast.LENGTH_SHORT).show();
        }
        // Paired with StatService.onPause so the statistics library can time this page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * 判断是否须要进入引导页
     */
    protected void redirectTo() {
        // Defaults to true when the key has never been saved, so a fresh install always goes to
        // the guide.
        boolean isFirstOpen = Cfg.loadBool(mContext, "is_first_open", true);
        LogUtils.LogD("", "isFirstOpen:" + isFirstOpen);
        if (isFirstOpen || goGuide) {
            Intent it = new Intent(mContext, GuideActivity.class);
            startActivity(it);
            SplashNewActivity.this.overridePendingTransition(R.anim.base_next_in,
                    R.anim.base_next_out);
        } else {
            proceedForward();
        }
        // The flag must be set before finishing so that a redirect still waiting in the handler
        // does nothing.
        finish = true;
        SplashNewActivity.this.finish();
    }

    /**
     * 联网标记imei
     */
    private void tongjiApp() {
        // Reports the device id in the URL path plus the shared suffix. The response is only
        // logged, and no failure callback is given.
        KJHttp kjh = new KJHttp();
        String url = "https://doctorapp.example/home261/appreceive/imei/" + deviceId + "/"
                + SysApplication.getUrlSuffix(this);
        LogUtils.LogE("imei", url);
        kjh.get(url, new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.LogE("imei", result);
                LogUtils.LogE("imei", "imei:" + deviceId);
            }
        });
    }

    private void startRequestPermission() {
        // The request code 321 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) { // 请求被中断时结果为空
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // A true result means the user denied without blocking future prompts, so the
                // screen shows a toast and closes. When it is false, the activity stays open
                // without loading the cover, and the skip area is then the only way forward.
                boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                Log.e("666", "b == " + b);
                if (b) {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                    finish();
                }

            } else {
                deviceId = CommonUtils.getDeviceId(mContext);
                loadDemos();
                tongjiApp();
            }
        }
    }

    /**
     * 获取分辨率并保存
     */

    private void getDisplayMetricsAndSave() {
        // Stores the default display's pixel width and height in preferences under screen_width
        // and screen_height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        Cfg.saveInt(mContext, "screen_width", width);
        Cfg.saveInt(mContext, "screen_height", height);

        getInfo();
        getLocation();
    }

    private void getInfo() {

    }

    private void getLocation() {

    }

    /**
     * 跳转至登录界面
     */
    private void goToLogIn() {
        Intent it = new Intent(mContext, LoginActivity.class);
        startActivity(it);
        SplashNewActivity.this.overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);

    }

    /**
     * 跳转至主页面
     */
    private void goToMainTab() {
        Intent it = new Intent(mContext, MainTabActivity.class);
        startActivity(it);
        SplashNewActivity.this.overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    /**
     * Back is ignored so the user cannot leave the launch screen before it routes.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    private void proceedForward() {
        // A logged-in user gets the messaging manager initialised before the main tabs open;
        // anyone else goes to login.
        boolean isLogin = Cfg.loadBool(mContext, "is_login");
        if (isLogin) {
            RongIMManager.getInstance(mContext, null).init();
            goToMainTab();
        } else {
            goToLogIn();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_splash:
                // The image tap acts only after the cover has loaded and only for a logged-in
                // user. It opens the score screen with type "219" and the splash flag. Otherwise
                // the tap is ignored and the timer still routes.
                if (loadFinish) {
                    boolean isLogin = Cfg.loadBool(mContext, "is_login");
                    if (isLogin) {
                        Intent intent = new Intent(this, ScoreSecondActivity.class);
                        intent.putExtra("type", "219");
                        intent.putExtra("splash", true);
                        startActivity(intent);
                        finish();
                        // This is the field, not the method. It keeps the pending delayed redirect
                        // from firing after this hand-off.
                        finish = true;
                    }
                }
                break;
            case R.id.rl_splash_skip:
                LogUtils.LogE("umengumeng", "skip");
                redirectTo();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed redirect and any queued image message so they do not run against a
        // destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
