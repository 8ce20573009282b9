package com.nordarel.quicklyask_doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.bean.MenZhenData;
import com.nordarel.quicklyask_doctor.bean.MenZhenResult;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

import java.util.ArrayList;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

/**
 * 设置门诊时间
 */
public class MenZhenActivity extends GeRenActivity implements View.OnClickListener {
    private RelativeLayout bn_ret;
    private TextView tv_top;
    private Button btn_top_right;
    private ArrayList<MenZhenData> menzhen_datas;
    /**
     * There are 21 cells, and their order is a contract. Index i is time number i+1 (1–21), both
     * in server data and in the saved "operatetime" list. Reordering these ids changes which slot
     * is saved.
     */
    private int[] rls_menzhen_id = {R.id.rl_m_m, R.id.rl_t_m, R.id.rl_w_m, R.id.rl_th_m, R.id.rl_fr_m,
            R.id.rl_sat_m, R.id.rl_sun_m, R.id.rl_m_a, R.id.rl_t_a, R.id.rl_w_a,
            R.id.rl_th_a, R.id.rl_fr_a, R.id.rl_sat_a, R.id.rl_sun_a,
            R.id.rl_m_e, R.id.rl_t_e, R.id.rl_w_e, R.id.rl_th_e, R.id.rl_fr_e, R.id.rl_sat_e, R.id.rl_sun_e};
    /**
     * Only rls is filled; ivs is never assigned here.
     */
    private RelativeLayout[] rls = new RelativeLayout[rls_menzhen_id.length];
    private ImageView[] ivs = new ImageView[rls.length];
    private ArrayList<String> menzhen_checks = new ArrayList<String>();
    private RelativeLayout layout_no_internet_click_refresh;
    private RelativeLayout layout_no_internet;
    private ScrollView sv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);

        menzhen_datas = new ArrayList<MenZhenData>();
        setContentView(R.layout.activity_menzhen);

        initView();
        loadDatas();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_previous_in,
                R.anim.base_previous_out);
    }

    private void initView() {
        sv = (ScrollView) this.findViewById(R.id.sv);
        layout_no_internet = (RelativeLayout) this.findViewById(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
        layout_no_internet_click_refresh.setOnClickListener(this);
        bn_ret = (RelativeLayout) this.findViewById(R.id.bn_ret);
        bn_ret.setOnClickListener(this);
        tv_top = (TextView) this.findViewById(R.id.tv_top);

        btn_top_right = (Button) this.findViewById(R.id.btn_top_right);
        btn_top_right.setOnClickListener(this);

        int length = rls_menzhen_id.length;
        LogUtils.LogE("ashen", "length:" + length);

        tv_top.setText("门诊信息");
        btn_top_right.setText("保存");

        for (int i = 0; i < rls_menzhen_id.length; i++) {
            // j is the 1-based time number used as the string key in menzhen_checks.
            final int j = i + 1;

            rls[i] = (RelativeLayout) findViewById(rls_menzhen_id[i]);
            final int k = i;
            rls[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Child 0 of each cell must be the ImageView that shows the checked state.
                    ImageView imageView = (ImageView) rls[k].getChildAt(0);
                    if (menzhen_checks.contains(String.valueOf(j))) {
                        imageView.setImageResource(R.drawable.menzhen_not_checked);
                        // The String overload of remove is used, so this removes by value, not by
                        // index.
                        menzhen_checks.remove(String.valueOf(j));
                    } else {
                        imageView.setImageResource(R.drawable.menzhen_checked);
                        menzhen_checks.add(String.valueOf(j));
                    }
                }
            });
        }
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

    private void loadDatas() {

        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "无网络，请重新加载数据", Toast.LENGTH_SHORT).show();
            layout_no_internet.setVisibility(View.VISIBLE);
            sv.setVisibility(View.GONE);
            return;
        } else {
            layout_no_internet.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
        }

        startLoading();
        int user_id = Cfg.loadInt(this, "user_id", 0);

        String url = "https://doctorapp.example/user261/outpatient/uid/" + user_id + "/"
                + SysApplication.getUrlSuffix(this);
        LogUtils.LogE("date", url);

        new KJHttp().get(url, new StringCallBack() {

            @Override
            public void onSuccess(String t) {
                LogUtils.LogE("date", t);
                String code = JSONUtil.resolveJson(t, "code");

                // Loading stops on every success response, but only code "1" updates the
                // selection.
                stopLoading();
                if ("1".equals(code)) {
                    try {
                        MenZhenResult result = JSONUtil.TransformSingleBean(t, MenZhenResult.class);

                        operateResult(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                stopLoading();
                Toast.makeText(MenZhenActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                // 没加载到，显示重新加载，保存前须先重新加载
                layout_no_internet.setVisibility(View.VISIBLE);
                sv.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Each time_num must be a numeric string from 1 to 21. Anything else throws, and the exception
     * is caught in loadDatas' callback.
     */
    protected void operateResult(MenZhenResult result) {
        menzhen_datas = result.getData();

        for (int i = 0; i < menzhen_datas.size(); i++) {
            LogUtils.LogE("ashen", "timenum:" + menzhen_datas.get(i).getTime_num());
            if (!TextUtils.isEmpty(menzhen_datas.get(i).getTime_num())) {
                menzhen_checks.add(menzhen_datas.get(i).getTime_num());
            }
        }
        // This loop repaints every entry in menzhen_checks, including entries added before this
        // response arrived.
        for (int i = 0; i < menzhen_checks.size(); i++) {
            String time_num = menzhen_checks.get(i);
            if (!TextUtils.isEmpty(time_num)) {
                int id = Integer.valueOf(time_num) - 1;
                ImageView imageView = (ImageView) rls[id].getChildAt(0);
                imageView.setImageResource(R.drawable.menzhen_checked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_ret:
                finish();
                break;
            case R.id.btn_top_right:
                saveAndSubmit();
                break;
            case R.id.layout_no_internet_click_refresh:
                loadDatas();
                break;
        }
    }

    private void saveAndSubmit() {

        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "请先联系网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The retry layout is visible whenever the last load failed. Blocking the save keeps an
        // incomplete selection from replacing the stored schedule.
        if (layout_no_internet.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "请先重新加载数据后再选择提交", Toast.LENGTH_SHORT).show();
            return;
        }
        startLoading();

        // The list is joined with commas in click order. For example, ["3","10","1"] becomes
        // "3,10,1". An empty selection sends "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < menzhen_checks.size(); i++) {
            String s = menzhen_checks.get(i);
            if (i == (menzhen_checks.size() - 1)) {
                sb.append(s);
                LogUtils.LogE("ashen", "lalala:" + s);
            } else {
                sb.append(s + ",");
            }
            LogUtils.LogE("ashen", "sb:" + sb.toString());
        }
        LogUtils.LogE("ashen", "sb:" + sb.toString());

        KJHttp kjh = new KJHttp();
        String saveurl = "https://doctorapp.example/user261/outpatientsave/" + SysApplication.getUrlSuffix(this);
        LogUtils.LogE("ashen", "saveurl:" + saveurl);

        KJStringParams params = new KJStringParams();
        params.put("operatetime", sb.toString());
        params.put("uid", Cfg.loadInt(this, "user_id", 0) + "");

        kjh.post(saveurl, params, new StringCallBack() {

            @Override
            public void onSuccess(String t) {
                stopLoading();
                LogUtils.LogE("ashen", t);
                String code = JSONUtil.resolveJson(t, "code");
                String message = JSONUtil.resolveJson(t, "message");

                // The screen closes only on code "1". Any server message is toasted whatever the
                // code.
                if ("1".equals(code)) {
                    finish();
                }
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(MenZhenActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                stopLoading();
                Toast.makeText(MenZhenActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
