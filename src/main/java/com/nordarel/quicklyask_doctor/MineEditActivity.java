/*
 * Profile screen that, on each resume while online, starts a loading state and fires two
 * independent HTTP requests: one for the user's specialty list and one for user info. Each success
 * callback sets its own flag, and whichever finishes with both flags set stops loading. Any
 * failure or non-"1" code stops loading at once and shows a toast. Specialty results replace the
 * shared `Constans.be_good_datas` list and rebuild the tag views in a `FlowLayout`, cycling five
 * backgrounds, or show a placeholder when the list is empty. Clicking a row opens another screen,
 * and the add row appends deletable education items that slide off screen before removal.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.bean.LoginResult;
import com.nordarel.quicklyask_doctor.bean.LoginUser;
import com.nordarel.quicklyask_doctor.bean.MyBeGoodData;
import com.nordarel.quicklyask_doctor.bean.MyBeGoodResult;
import com.nordarel.quicklyask_doctor.constans.Constans;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.MatrialUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.CircleImageView;
import com.nordarel.quicklyask_doctor.view.DeleteRelativelayout;
import com.nordarel.quicklyask_doctor.view.FlowLayout;

import java.util.ArrayList;

import org.kymjs.aframe.bitmap.KJBitmap;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

public class MineEditActivity extends GeRenActivity implements View.OnClickListener {
    private RelativeLayout bn_ret;
    private TextView tv_top;
    private LinearLayout ll_education_root;
    private RelativeLayout rl_mine_add;
    /**
     * Image loader created in `onCreate`, used to put the avatar into `civ_mine_edit`.
     */
    private KJBitmap bitmapUtils;
    private CircleImageView civ_mine_edit;
    private ScrollView sv;
    private TextView tv_mine_name;
    private TextView tv_mine_depart;
    private RelativeLayout layout_no_internet;
    private RelativeLayout layout_no_internet_click_refresh;
    /**
     * Set by the specialty request on a "1" code; read together with `isSecondDone` by both
     * callbacks.
     */
    private boolean isFirstDone;
    /**
     * Set by the user-info request on a "1" code.
     */
    private boolean isSecondDone;
    private FlowLayout rl_mine_project;
    private LinearLayout rl_mine_click_project;
    /**
     * Tag views this activity added to `rl_mine_project`, kept so the next result can remove
     * exactly these views.
     */
    private ArrayList<View> flow_views = new ArrayList<>();
    private RelativeLayout rl_mine_time;

    /**
     * Tag backgrounds used in turn; the fifth is followed by the first again.
     */
    private int[] flow_back_ground = new int[]{R.drawable.tv_bg, R.drawable.tv_bg_2, R.drawable.tv_bg_3,
            R.drawable.tv_bg_4, R.drawable.tv_bg_5};
    private RelativeLayout rl_mine_info;
    private RelativeLayout rl_mine_contact;
    /**
     * Placeholder shown in the flow layout when there are no specialties; null whenever it is not
     * attached.
     */
    View rootView;
    private RelativeLayout rl_mine_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_mine_edit);
        bitmapUtils = KJBitmap.create();
        // `initView` must come first, because `bindListener` sets listeners on views that
        // `initView` looks up.
        initView();
        bindListener();
    }

    private void loadMyGoodDatas() {
        String urlSuffix = SysApplication.getUrlSuffix(this);
        String uid = Cfg.loadInt(this, "user_id", 0) + "";
        // The stored user id (0 when unset) and the app's URL suffix build the specialty request
        // path.
        String url = "https://api.example" + "/board261/mybegood/uid/" + uid + "/" + urlSuffix;
        LogUtils.LogE("ashen", url);
        KJHttp kjHttp = new KJHttp();
        kjHttp.get(url, new StringCallBack() {
            @Override
            public void onSuccess(String t) {
                LogUtils.LogE("ashen", t);
                // Only code "1" counts as success; any other value takes the failure branch with a
                // toast.
                String code = JSONUtil.resolveJson(t, "code");
                if ("1".equals(code)) {
                    try {
                        isFirstDone = true;
                        MyBeGoodResult myBeGoodResult = JSONUtil.TransformSingleBean(t, MyBeGoodResult.class);

                        // Parsing and the view rebuild both sit in the try block, so an error in
                        // either stops loading and shows the toast.
                        operateResult(myBeGoodResult);

                        //两个都加载完成
                        if (isFirstDone && isSecondDone) {
                            if (dialog.isShowing()) {
                                stopLoading();
                            }
                        }
                    } catch (Exception e) {
                        stopLoading();
                        Toast.makeText(MineEditActivity.this, "擅长项目加载数据失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    stopLoading();
                    Toast.makeText(MineEditActivity.this, "擅长项目加载数据失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                stopLoading();
                Toast.makeText(MineEditActivity.this, "擅长项目加载数据失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    protected void operateResult(MyBeGoodResult result) {
        LogUtils.LogE("ashena", "result size:" + result.getData().size());
        // The shared static list is emptied and refilled, so after a success it holds exactly the
        // latest response's items.
        Constans.be_good_datas.clear();

        //删除子View
        for (int i = 0; i < flow_views.size(); i++) {
            View view = flow_views.get(i);
            rl_mine_project.removeView(view);
        }
        flow_views.clear();
        Constans.be_good_datas.addAll(result.getData());
        setBeGoodProject(Constans.be_good_datas);
    }

    private void setBeGoodProject(ArrayList<MyBeGoodData> data) {
        LayoutInflater inflater = LayoutInflater.from(this);

        LogUtils.LogE("ashena", "size:" + data.size());
        // With data, a placeholder left from an earlier empty result is removed and the reference
        // cleared.
        if (data.size() != 0) {
            if(rootView != null){
                CommonUtils.deleViewFromFlow(rootView, rl_mine_project);
            }
            rootView = null;

        } else {
            // With no data, the placeholder is inflated and added only if it is not already
            // present, so repeated empty results add it once.
            if (rootView == null) {
                LogUtils.LogE("ashenashen", "isNull:" + (rootView == null));
                rootView = inflater.inflate(R.layout.layout_no_good, rl_mine_project, false);
                rl_mine_project.addView(rootView);
            }
        }

        // Background index: seven items get backgrounds 0, 1, 2, 3, 4, 0, 1, because the index
        // resets once it reaches the array length of five.
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            LogUtils.LogE("ashena", data.get(i).getName() + ":id:" + data.get(i).get_id());

            if (count == flow_back_ground.length) {
                count = 0;
            }
            // Each returned tag view is recorded in `flow_views` so `operateResult` can remove it
            // on the next load.
            View itemView = CommonUtils.addViewToFlow(inflater, R.layout.tv, flow_back_ground[count], rl_mine_project, data.get(i).getName());

            flow_views.add(itemView);
            count++;
        }
    }

    private void bindListener() {
        // Completes the listeners for the three rows that `initView` does not wire.
        rl_mine_click_project.setOnClickListener(this);
        rl_mine_info.setOnClickListener(this);
        rl_mine_contact.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshView();
        StatService.onResume(this);
    }

    private void refreshView() {
        // Offline, no loading state is started and neither request is sent.
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
            sv.setVisibility(View.GONE);
            layout_no_internet.setVisibility(View.VISIBLE);
            return;
        } else {
            sv.setVisibility(View.VISIBLE);
            layout_no_internet.setVisibility(View.GONE);
        }
        // Both requests are sent back to back and run independently; their callbacks share the
        // completion flags.
        startLoading();
        loadMyGoodDatas();
        loadMyConnectDatas();
    }

    private void loadMyConnectDatas() {
        KJHttp kjHttp = new KJHttp();
        String urlSuffix = SysApplication.getUrlSuffix(this);
        String uid = Cfg.loadInt(this, "user_id", 0) + "";
        // Same id and suffix as the specialty request, against the user-info path.
        String url = "https://api.example" + "/user261/getuserinfo/uid/" + uid + "/" + urlSuffix;
        LogUtils.LogE("ashenbei", url);
        kjHttp.get(url, new StringCallBack() {
            @Override
            public void onSuccess(String t) {
                LogUtils.LogE("ashenbei", t);

                String code = JSONUtil.resolveJson(t, "code");
                if ("1".equals(code)) {
                    try {
                        // Marks this half as done before parsing, matching the specialty callback.
                        isSecondDone = true;
                        LoginResult loginResult = JSONUtil.TransformSingleBean(t, LoginResult.class);
                        operateMyConnectResult(loginResult);

                        //两个都加载完成
                        if (isFirstDone && isSecondDone) {
                            if (dialog.isShowing()) {
                                stopLoading();
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or view-update error ends loading immediately, even if the
                        // other request is still pending.
                        stopLoading();
                        Toast.makeText(MineEditActivity.this, "加载用户信息失败", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    stopLoading();
                    Toast.makeText(MineEditActivity.this, "加载用户信息失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                stopLoading();
                Toast.makeText(MineEditActivity.this, "加载用户信息失败", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Fills the name, hospital and avatar views from the user-info response.
     */
    protected void operateMyConnectResult(LoginResult loginResult) {
        LoginUser data = loginResult.getData();
        String nickname = data.getNickname();
        String hos_name = data.getHos_name();
        String img = data.getImg();
        tv_mine_name.setText(nickname);
        tv_mine_depart.setText(hos_name);
        LogUtils.LogE("ashenashen", "img:" + img);
        if (!TextUtils.isEmpty(img)) {
            LogUtils.LogE("ashenashen", "imgaaa:" + img);
        }
        // Called whether or not `img` is empty; the check above only adds a log line. The avatar
        // is requested at 160 by 160.
        bitmapUtils.display(civ_mine_edit, img, 160, 160);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void initView() {
        rl_mine_add = (RelativeLayout) findViewById(R.id.rl_mine_add);
        rl_mine_time = (RelativeLayout) findViewById(R.id.rl_mine_time);

        // These two rows get their listeners here; the others are set in `bindListener` or below.
        rl_mine_add.setOnClickListener(this);
        rl_mine_time.setOnClickListener(this);

        ll_education_root = (LinearLayout) findViewById(R.id.ll_education_root);
        rl_mine_click_project = (LinearLayout) findViewById(R.id.rl_mine_click_project);
        rl_mine_project = (FlowLayout) findViewById(R.id.rl_mine_project);
        tv_mine_depart = (TextView) findViewById(R.id.tv_mine_depart);
        tv_mine_name = (TextView) findViewById(R.id.tv_mine_name);
        civ_mine_edit = (CircleImageView) findViewById(R.id.civ_mine_edit);
        rl_mine_info = (RelativeLayout) findViewById(R.id.rl_mine_info);
        rl_mine_contact = (RelativeLayout) findViewById(R.id.rl_mine_contact);
        rl_mine_account = (RelativeLayout) findViewById(R.id.rl_mine_account);

        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        tv_top = (TextView) findViewById(R.id.tv_top);
        // Title text meaning "personal profile".
        tv_top.setText("个人资料");
        bn_ret.setOnClickListener(this);

        sv = (ScrollView) findViewById(R.id.sv);

        layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
        layout_no_internet_click_refresh.setOnClickListener(this);

        rl_mine_account.setOnClickListener(this);

        // Adds the ripple touch effect to the four tappable rows.
        MatrialUtils.setOriginRiple(rl_mine_account);
        MatrialUtils.setOriginRiple(rl_mine_contact);
        MatrialUtils.setOriginRiple(rl_mine_info);
        MatrialUtils.setOriginRiple(rl_mine_time);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any other id is ignored.
        switch (v.getId()) {
            case R.id.bn_ret:
                finish();
                break;
            case R.id.rl_mine_add:
                // Appends one more education item; there is no limit on how many can be added.
                addLayout();
                break;
            case R.id.layout_no_internet_click_refresh:
                // The no-network panel retries the full check-and-load sequence.
                refreshView();
                break;
            case R.id.rl_mine_click_project:
                startActivity(new Intent(this, GoodProjectActivity.class));
                overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
                break;
            case R.id.rl_mine_info:
                startActivity(new Intent(this, MineResumeActivity.class));
                overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
                break;
            case R.id.rl_mine_contact:
                startActivity(new Intent(this, ContactActivity.class));
                overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
                break;
            case R.id.rl_mine_time:
                startActivity(new Intent(this, MenZhenActivity.class));
                overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
                break;
            case R.id.rl_mine_account:
                startActivity(new Intent(this, BindMobileActivity.class));
                overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }

    private void addLayout() {
        // Inflated with no parent, so the item gets its size from `ll_education_root` when it is
        // added below.
        final DeleteRelativelayout educationItem = (DeleteRelativelayout) LayoutInflater.from(this).inflate(R.layout.view_education_item, null);
        educationItem.setOnDeleteListener(new DeleteRelativelayout.onDeleteListener() {
            @Override
            public void onDelete() {
                Toast.makeText(MineEditActivity.this, "删除", Toast.LENGTH_SHORT).show();
                // With the stored screen width, for example 1080, the item slides from x 0 to x
                // -1080 over 400 ms; with no stored width, the value is 0 and the item does not
                // move before removal.
                int screen_width = Cfg.loadInt(MineEditActivity.this, "screen_width", 0);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, -screen_width, 0, 0);
                translateAnimation.setDuration(400);

                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The item is removed only when the slide ends, so the full animation
                        // plays before the row disappears.
                        animation.setFillAfter(true);
                        ll_education_root.removeView(educationItem);
                    }
                });

                educationItem.startAnimation(translateAnimation);
            }
        });

        // New items go after any existing children of `ll_education_root`.
        ll_education_root.addView(educationItem);
    }

}
