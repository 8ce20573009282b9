package com.nordarel.quicklyask_doctor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.nordarel.quicklyask_doctor.bean.Friend;
import com.nordarel.quicklyask_doctor.bean.Group;
import com.nordarel.quicklyask_doctor.bean.GroupRongIMData;
import com.nordarel.quicklyask_doctor.bean.RYTokenData;
import com.nordarel.quicklyask_doctor.bean.VersionData;
import com.nordarel.quicklyask_doctor.bean.VersonResult;
import com.nordarel.quicklyask_doctor.inter.OnDownloadingListener;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.DownloadDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;
import org.kymjs.aframe.database.KJDB;

/**
 * 主要功能是控制app的tab,并进行更新检查
 */
@SuppressLint("ShowToast")
public class MainTabActivity extends TabActivity implements
        DownloadDialog.OnUpdateDialogOkListener, OnDownloadingListener {

    private int current_index = 0;
    private TabHost tabhost;
    private LinearLayout[] bottom_lls;
    private RadioButton[] bottom_rbs;
    private TextView[] bottom_tvs;
    private View view_circle_main;
    private View view_circle_mine;
    private KJDB kjdb;
    private String token;
    private RYTokenData ryData;
    private GroupRongIMData groupRIMdata;
    private List<Group> groupList;
    private List<Friend> userIdList;
    private DownloadDialog dialog;
    private Handler handler = new Handler();
    private KJDB groupDb;
    private Context mContext;
    private boolean isShare;
    private Dialog downDialog;
    private int number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is copied into the app-wide SysApplication.isShareTask. A click on any tab
        // other than index 1, including the performClick in initView, sets it back to false.
        isShare = getIntent().getBooleanExtra("isShareTask", false);

        SysApplication.isShareTask = isShare;

        SysApplication.getInstance().addActivity(this);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_tab);

        mContext = this;

        // Two separate KJDB databases are opened here, one per name.
        kjdb = KJDB.create(mContext, "nordarel_rongyun");
        groupDb = KJDB.create(mContext, "yuemeigroup");

        dialog = new DownloadDialog(this);
        dialog.setListener(this);

        // initView must run before findNewMessage and checkVersion. Their async callbacks write to
        // view_circle_main and view_circle_mine, which initView assigns.
        initView();
        findNewMessage();
        baiduPush();
        // 检查版本
        checkVersion();
    }

    /**
     * 检测服务器端apk最新版本
     */
    private void checkVersion() {

        // With no network the check is skipped entirely, and "is_first_version_check" is not
        // written.
        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }
        try {
            String url = "https://doctorapp.example/home261/versions/" + SysApplication.getUrlSuffix(this);
            LogUtils.LogE("version", url);

            // The request is asynchronous, so the flag below is saved before any response arrives.
            // A failed or non-"1" response is dropped silently.
            new KJHttp().get(url, new StringCallBack() {

                @Override
                public void onSuccess(String t) {
                    LogUtils.LogE("version", t);

                    String code = JSONUtil.resolveJson(t, "code");
                    if ("1".equals(code)) {
                        try {
                            VersonResult result = JSONUtil.TransformSingleBean(t, VersonResult.class);

                            // A NumberFormatException from the version comparison is caught by the
                            // catch(Exception) around this call.
                            VersionData vData = result.getData();
                            operateVersionData(vData);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // 第一次进行版本号检查
            Cfg.saveBool(this, "is_first_version_check", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理版本信息
     */
    protected void operateVersionData(VersionData vData) {
        try {
            // 当前客户端版本号
            String versionName_old = CommonUtils.getVersionName(this);
            // 网络上的版本号
            String url = vData.getUrl();
            String ver = vData.getVer();

            // split takes a regex, so the dot has to be escaped. A non-numeric segment makes
            // parseInt throw.
            String[] versionName = versionName_old.split("\\.");
            String[] ver_new = ver.split("\\.");

            LogUtils.LogE("version", versionName_old + "::::" + ver);

            // 逐段比较版本号，少的段按0算
            int versionName_int = 0;
            int ver_int = 0;
            for (int i = 0; ver_int == versionName_int && i < Math.max(versionName.length, ver_new.length); i++) {
                versionName_int = i < versionName.length ? Integer.parseInt(versionName[i]) : 0;
                ver_int = i < ver_new.length ? Integer.parseInt(ver_new[i]) : 0;
            }

            if (ver_int > versionName_int) {
                // Tab clicks read "need_new_version" to decide whether to restore the "mine" red
                // dot.
                Cfg.saveBool(this, "need_new_version", true);

                view_circle_mine.setVisibility(View.VISIBLE);

                SysApplication.downloadurl = url;
                // The dialog is shown only while "first_show" is true. It is set false right after
                // the first show, and nothing here sets it back.
                boolean need_show = needShowDialog();

                if (need_show) {
                    dialog.show();
                    // 第一次显示完毕之后,进行标记
                    Cfg.saveBool(this, "first_show", false);
                }
            } else {
                view_circle_mine.setVisibility(View.GONE);
                Cfg.saveBool(this, "need_new_version", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要显示更新对话框
     */
    private boolean needShowDialog() {

        // The default is true, so the dialog shows on the first detected update.
        return Cfg.loadBool(this, "first_show", true);
    }

    /**
     * 百度推送
     */
    private void baiduPush() {
        Resources resource = this.getResources();
        String pkgName = this.getPackageName();

        // 自定义Notification的样式
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                this.getApplicationContext(),
                resource.getIdentifier("notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon",
                        "id", pkgName), resource.getIdentifier(
                "notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id",
                        pkgName));
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        // 设置状态栏的通知图标
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));
        // The custom builder is registered under id 1.
        PushManager.setNotificationBuilder(this, 1, cBuilder);
        PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, getString(R.string.baidu_api_key));
    }

    /**
     * 寻找新消息
     */
    private void findNewMessage() {
        // When no user id is stored, the request still goes out with uid 0.
        int user_id = Cfg.loadInt(this, "user_id", 0);

        String findMessage = "https://doctorapp.example/message261/messagenum/uid/" + user_id + "/"
                + SysApplication.getUrlSuffix(this);

        new KJHttp().get(findMessage, new StringCallBack() {

            @Override
            public void onSuccess(String t) {
                LogUtils.LogE("TTTTTTTTTT", t);


                try {
                    JSONObject json = JSONUtil.resolveJsonToObj(t, "data");
                    // A missing "num" throws JSONException, which hides the dot in the catch
                    // below.
                    int num = json.getInt("num");

                    if (num > 0) {
                        view_circle_main.setVisibility(View.VISIBLE);
                    } else {
                        view_circle_main.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    view_circle_main.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void initView() {
        // 消息红点
        view_circle_main = this.findViewById(R.id.view_circle_main);

        // 个人中心有版本更新
        view_circle_mine = this.findViewById(R.id.view_circle_mine);
        tabhost = (TabHost) this.findViewById(android.R.id.tabhost);

        TabHost.TabSpec ask = tabhost.newTabSpec("ask");
        TabHost.TabSpec zhengxing = tabhost.newTabSpec("zhengxing");
        TabHost.TabSpec message = tabhost.newTabSpec("message");
        TabHost.TabSpec mine = tabhost.newTabSpec("mine");

        ask.setIndicator("1").setContent(new Intent(
                MainTabActivity.this, AskActivity.class));
        zhengxing.setIndicator("2").setContent(new Intent(
                MainTabActivity.this, ZhengXingActivity.class));
        message.setIndicator("3").setContent(new Intent(
                MainTabActivity.this, MessageTabActivity.class));
        mine.setIndicator("4").setContent(new Intent(
                MainTabActivity.this, MineActivity.class));

        tabhost.addTab(ask);
        tabhost.addTab(zhengxing);
        tabhost.addTab(message);
        tabhost.addTab(mine);

        bottom_lls = new LinearLayout[4];
        bottom_rbs = new RadioButton[4];
        bottom_tvs = new TextView[4];

        bottom_lls[0] = (LinearLayout) this.findViewById(R.id.ll_ask);
        bottom_lls[1] = (LinearLayout) this.findViewById(R.id.ll_zhengxing);
        bottom_lls[2] = (LinearLayout) this.findViewById(R.id.ll_message);
        bottom_lls[3] = (LinearLayout) this.findViewById(R.id.ll_mine);

        for (int i = 0; i < 4; i++) {
            RadioButton radioButton = null;
            RelativeLayout radioButton_rl = null;

            // In tabs 2 and 3, the RadioButton sits inside a RelativeLayout, and the label is
            // found by id. In tabs 0 and 1, child 0 is the RadioButton and child 1 is the label.
            // The layout must keep this structure or the casts fail.
            if (i == 2 || i == 3) {
                radioButton_rl = (RelativeLayout) bottom_lls[i].getChildAt(0);

                radioButton = (RadioButton) radioButton_rl.getChildAt(0);

                bottom_rbs[i] = radioButton;
            } else {
                radioButton = (RadioButton) bottom_lls[i].getChildAt(0);
                bottom_rbs[i] = radioButton;
            }

            if (i == 2) {
                bottom_tvs[i] = (TextView) this.findViewById(R.id.tv_message);
                LogUtils.LogE("aiyaya", (bottom_tvs[i] == null) + "");
            } else if (i == 3) {
                bottom_tvs[i] = (TextView) this.findViewById(R.id.tv_mine);
            } else {
                bottom_tvs[i] = (TextView) bottom_lls[i].getChildAt(1);
            }
            // This is a final copy of i so the listener can capture it.
            final int j = i;
            bottom_lls[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (j == 1) {
                        LogUtils.LogE("ashenbeibei", "j:" + j);
                    }

                    if(j != 1){
                        SysApplication.isShareTask = false;
                    }

                    // Clicking the tab that is already current does nothing.
                    int current = current_index;
                    if (current != j) {
                        LogUtils.LogE("ashenioioio", "current:" + current + ",j:" + j);

                        bottom_rbs[current].setChecked(false);
                        bottom_tvs[current].setTextColor(getResources().getColor(R.color.gary_person));

                        bottom_rbs[j].setChecked(true);

                        LogUtils.LogE("okok", "botton2:" + (bottom_tvs[2] == null));
                        bottom_tvs[j].setTextColor(getResources().getColor(R.color.main_bottom_text_color_checked));

                        // Opening tab 3 hides the update dot. Every other tab restores it from the
                        // stored "need_new_version" flag.
                        if (j == 3) {
                            tabhost.setCurrentTab(3);
                            current_index = 3;

                            view_circle_mine.setVisibility(View.INVISIBLE);
                        } else {
                            // 有新版本时在个人中心显示红点
                            boolean need_remind = Cfg.loadBool(MainTabActivity.this, "need_new_version", false);
                            if (need_remind) {
                                view_circle_mine.setVisibility(View.VISIBLE);
                            } else {
                                view_circle_mine.setVisibility(View.INVISIBLE);
                            }

                            tabhost.setCurrentTab(j);
                            current_index = j;

                            // 消息
                            if (j == 2) {
                                view_circle_main.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });
        }
        if (getIntent() != null) {
            // "number" must be 0–3, or the array access below throws.
            number = getIntent().getIntExtra("number", 0);
            LogUtils.LogE("ashenioioio", "click:" + number);
            // This click only switches tabs when number differs from current_index (0). For number
            // 0 it does nothing, which is why the block below selects tab 0 by hand.
            bottom_lls[number].performClick();
            current_index = number;
            if (number==0){
                //为了第一次进入app时，使首页按钮为选中状态
                bottom_rbs[0].setChecked(true);
                bottom_tvs[0].setTextColor(getResources().getColor(R.color.main_bottom_text_color_checked));
                tabhost.setCurrentTab(0);
                current_index = 0;
            }

        }
        // 为了第一次进入app时，使首页按钮为选中状态
        else {
            bottom_rbs[0].setChecked(true);
            bottom_tvs[0].setTextColor(getResources().getColor(
                    R.color.main_bottom_text_color_checked));
            tabhost.setCurrentTab(0);
            current_index = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onUpdateDialogOk() {

        downDialog = new Dialog(this);
        // The dialog cannot be dismissed by back or by tapping outside it; only the cancel button
        // closes it.
        downDialog.setCancelable(false);
        downDialog.setContentView(R.layout.dialog_downloading);
        downDialog.show();
        ProgressBar line_progress = (ProgressBar) downDialog.findViewById(R.id.pb_downloading);

        Button btn_cancel = (Button) downDialog.findViewById(R.id.btn_downloading_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.LogE("lalalla", "click");
                //修改全局变量，并退出下载
                SysApplication.interceptFlag = true;

                downDialog.dismiss();
            }
        });
        SysApplication.downloadApk(line_progress, downDialog, this, this);
    }

    @Override
    public void downloading(float real) {
        // The value is passed through CommonUtils.getTwoNumbers before it is displayed.
        real = CommonUtils.getTwoNumbers(real);

        LogUtils.LogE("lalal", "down:" + (downDialog == null));
        if (downDialog != null) {
            final float finalReal = real;
            LogUtils.LogE("lalal", "dialog");
            // Progress callbacks may arrive off the UI thread. This handler was created with the
            // activity on the main thread, so the title update runs there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downDialog.setTitle("下载百分比:" + finalReal + "%");
                }
            });
        }
    }

    @Override
    public void onError() {
        // The toast is posted to the main thread for the same reason as the progress updates.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainTabActivity.this, "下载出错", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
