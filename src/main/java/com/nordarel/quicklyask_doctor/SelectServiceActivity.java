/*
 * Lets the user pick one of their services from a list fetched from the server, or pick none, and
 * saves the choice under "service_id". onCreate loads the saved id into the adapter, binds the
 * views, attaches the list and starts the request. The reply arrives through the INetworkCallBack
 * methods: code "1" fills the list, and any other code shows the server message and leaves.
 * Tapping a row toggles current_id. The 确定 button saves it, while the back button finishes without
 * saving.
 */
package com.nordarel.quicklyask_doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordarel.quicklyask_doctor.adapter.SelectServiceAdapter;
import com.nordarel.quicklyask_doctor.base.LocalBaseActivity;
import com.nordarel.quicklyask_doctor.bean.MyServiceBean;
import com.nordarel.quicklyask_doctor.bean.MyServiceData;
import com.nordarel.quicklyask_doctor.inter.INetworkCallBack;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.HttpTools;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.DropDownListView;

import java.util.ArrayList;
import java.util.List;

public class SelectServiceActivity extends LocalBaseActivity implements View.OnClickListener,INetworkCallBack {
    private RelativeLayout bn_ret;
    private RelativeLayout rl_right;
    private Button btn_top_right;
    private DropDownListView lv_service;
    private LinearLayout nodataLy;

    private RelativeLayout layout_no_internet;
    private RelativeLayout layout_no_internet_click_refresh;

    private TextView tv_top;

    private SelectServiceAdapter adapter;

    /**
     * -1 means no service is selected. It starts from the saved value and is written back to
     * "service_id" only by the confirm button.
     */
    private int current_id = -1;
    /**
     * Replaced by the server list in operateBody; row positions index into it, so it must be the
     * same list the adapter shows.
     */
    private List<MyServiceData> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_service);

        adapter = new SelectServiceAdapter(this);
        // Falls back to -1 (nothing selected) when no service id has been saved.
        current_id = Cfg.loadInt(this,"service_id",-1);
        adapter.setCurrentId(current_id);

        initView();
        configListView();

        refreshDatas();

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
    }

    private void configListView() {
        lv_service.setAdapter(adapter);
        lv_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                changeDataSources(datas.get(position).get_id());
            }

            // Toggles the selection. If current_id is 5, tapping the row with id 5 clears it to
            // -1, while tapping the row with id 7 selects 7.
            private void changeDataSources(int _id) {
                if(current_id == _id){
                    current_id = -1;
                }else{
                    current_id = _id;
                }
                adapter.setCurrentId(current_id);
                // Redraws every visible row so that only the newly selected one shows as chosen.
                adapter.notifyDataSetInvalidated();
            }
        });
    }

    protected void refreshDatas() {
        if (!CommonUtils.isNetworkConnected(this)) {

            layout_no_internet.setVisibility(View.VISIBLE);
            Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
        } else {
            startLoading();
            layout_no_internet.setVisibility(View.GONE);

            // Uses 0 as the user id when none is saved.
            int docId = Cfg.loadInt(this, "user_id", 0);
            String url = "https://app.example/tao260/mytao/uid/" + docId + "/flag/1/" + SysApplication.getUrlSuffix(this);
            LogUtils.LogE("asasasas", "url:" + url);
            // This activity is the callback, so the reply is handled in onSuccess or onFailure.
            HttpTools.newHttpUtilsInstance().doGet(url, SelectServiceActivity.this);

        }
    }

    private void initView() {
        bn_ret = (RelativeLayout) findView(R.id.bn_ret);
        rl_right = (RelativeLayout) findView(R.id.rl_right);
        tv_top = (TextView) findView(R.id.tv_top);
        lv_service = (DropDownListView) findView(R.id.lv_service);
        layout_no_internet = (RelativeLayout) findView(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) findView(R.id.layout_no_internet_click_refresh);
        btn_top_right = (Button) findView(R.id.btn_top_right);

        bn_ret.setOnClickListener(this);
        btn_top_right.setOnClickListener(this);
        layout_no_internet_click_refresh.setOnClickListener(this);

        rl_right.setVisibility(View.VISIBLE);
        btn_top_right.setText("确定");
        tv_top.setText("选择服务");
        nodataLy = (LinearLayout) findViewById(R.id.my_collect_doc_tv_nodata);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bn_ret:
                finish();
                break;
            case R.id.btn_top_right:
                // Saves even -1, so confirming with nothing selected clears a previously saved
                // service.
                Cfg.saveInt(this,"service_id",current_id);
                finish();
                break;
            case R.id.layout_no_internet_click_refresh:
                refreshDatas();
                break;

        }
    }

    @Override
    public void onFailure(String msg) {
        // On failure only the loading indicator stops; the list keeps whatever it showed before.
        stopLoading();
    }

    @Override
    public void onSuccess(String res) {

        stopLoading();
        String code = JSONUtil.resolveJson(res, "code");
        String message = JSONUtil.resolveJson(res, "message");
        // Only code "1" counts as success; parse errors inside operateBody are printed and leave
        // the screen unchanged.
        if ("1".equals(code)) {
            try {
                operateBody(res);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other code shows the server's message and leaves the screen.
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    private void operateBody(String res) throws Exception {
        MyServiceBean bean = JSONUtil.TransformSingleBean(res, MyServiceBean.class);
        datas = bean.getData();
        // An empty list shows the no-data layout and leaves the adapter's old rows in place; a
        // non-empty list is handed to the adapter and redrawn.
        if (datas != null && datas.size()==0) {
            nodataLy.setVisibility(View.VISIBLE);
        }else{
            nodataLy.setVisibility(View.GONE);
            adapter.setDataSources(datas);
            adapter.notifyDataSetChanged();
        }



    }

    @Override
    public void onStartWork() {

    }

    @Override
    public void onCancel() {

    }
}
