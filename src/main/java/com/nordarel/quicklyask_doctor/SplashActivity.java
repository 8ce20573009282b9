/*
 * Launch screen built on the framework's BaseSplash. On creation it stores the screen size and
 * reports the device id to the server, first requesting READ_PHONE_STATE on Android 6 and later
 * when it is not yet granted. When the base class calls redirectTo, it opens the guide on first
 * launch, otherwise the main tabs or the login screen depending on the stored login flag, and then
 * finishes itself.
 */
package com.nordarel.quicklyask_doctor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;
import org.kymjs.aframe.ui.activity.BaseSplash;

public class SplashActivity extends BaseSplash {
    private String TAG = "SplashActivity";
    private boolean isNetAvailable;
    private Context mContext;
    /**
     * Only the first entry is inspected when the permission result comes back.
     */
    private String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LogUtils.LogD(TAG, "oncreate");
        Log.d(TAG, "onCreate");
        getDisplayMetricsAndSave();
        tongjiApp();
        SysApplication.getInstance().addActivity(this);
    }


    /**
     * Before Android 6 the permission is granted at install, so the id is read directly. On later
     * versions a missing permission triggers a request and an early return, and
     * onRequestPermissionsResult calls this method again after a grant, so the report goes out
     * only once permission exists.
     */
    private void tongjiApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName());
            boolean hasPermission = permissionCheck == PackageManager.PERMISSION_GRANTED;// 有权限
            if (hasPermission) {
                deviceId = CommonUtils.getDeviceId(mContext);
            } else {
                startRequestPermission();
                return; // 授权后再上报
            }
        } else {
            deviceId = CommonUtils.getDeviceId(mContext);
        }

        KJHttp kjh = new KJHttp();
        StringBuffer url = new StringBuffer();
        // The device id becomes a path segment after "/imei/", followed by the suffix from
        // SysApplication. The response is only logged.
        url.append("https://doctorapp.example/home261/appreceive").append("/imei/").append(deviceId).append("/").append(SysApplication.getUrlSuffix(this));
        LogUtils.LogE("imei", url.toString());
        kjh.get(url.toString(), new StringCallBack() {
            @Override
            public void onSuccess(String s) {
                LogUtils.LogE("imei", s);
            }
        });
    }

    private void startRequestPermission() {
        // 321 is the request code that onRequestPermissionsResult matches.
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    private String deviceId;

    /**
     * An interrupted request returns empty arrays and is ignored. On denial, if the system would
     * still show a rationale the splash finishes; otherwise it stays and no report is sent.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        switch (permsRequestCode) {
            case 321:
                // 请求被中断时结果为空
                if (grantResults.length == 0) {
                    break;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean b;
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        b = shouldShowRequestPermissionRationale(permissions[0]);
                        Log.e("666", "b == " + b);
                        if (b) {
                            finish();
                        }
                    } else {
                        Toast.makeText(this, "权限获取成功", Toast.LENGTH_SHORT).show();
                        tongjiApp();
                    }
                }
                break;
        }
    }

    /**
     * The screen width and height in pixels are saved under "screen_width" and "screen_height" for
     * later reading through Cfg.
     */
    private void getDisplayMetricsAndSave() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screen_width = dm.widthPixels;
        int screen_height = dm.heightPixels;
        Cfg.saveInt(mContext, "screen_width", screen_width);
        Cfg.saveInt(mContext, "screen_height", screen_height);
        getInfo();
        getLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.LogD(TAG, "onResume");

        // The network check only warns with a toast and does not stop the redirect.
        isNetAvailable = CommonUtils.isNetworkConnected(mContext);
        if (!isNetAvailable) {
            Toast.makeText(mContext, "网络连接不可用", Toast.LENGTH_SHORT).show();
        }
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void setRootBackground(ImageView rootBg) {
        rootBg.setImageResource(R.drawable.splash);
        LogUtils.LogD(TAG, "setRootBackground");
    }

    @Override
    protected void redirectTo() {
        super.redirectTo();
        LogUtils.LogD(TAG, "redirectTo");
        // The default of true sends a fresh install with no stored flag to the guide.
        boolean isFirstOpen = Cfg.loadBool(mContext, "is_first_open", true);
        LogUtils.LogD(TAG, "isFirstOpen:" + isFirstOpen);

        if (isFirstOpen) {
            skipActivity(aty, GuideActivity.class);
        } else {
            proceedForward();
        }
        // Finishing after starting the next screen keeps the splash out of the back stack.
        finish();
    }

    private void proceedForward() {

        boolean isLogin = Cfg.loadBool(mContext, "is_login");
        if (isLogin) {
            goToMainTab();
        } else {
            goToLogIn();
        }

    }

    private void goToLogIn() {
        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        startActivity(intent);
    }

    private void goToMainTab() {
        Intent intent = new Intent();
        intent.setClass(mContext, MainTabActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so the splash cannot be left before it redirects.
        return;
    }


    private void getInfo() {
    }

    private void getLocation() {
    }

}
