/*
 * Shows the register4 layout with the title "注册" and makes the top-right button visible without
 * giving it a listener. Both the back arrow and the system back key start LoginActivity. Neither
 * one finishes this screen.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

public class RegisterActivity4 extends RegActivity {
    private Button btn_top_right;
    private RelativeLayout bn_ret;
    private TextView tv_top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register4);
        activities.add(this);
        SysApplication.getInstance().addActivity(this);

        initView();
        LogUtils.LogE("ashenyayaya", "create");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.LogE("ashenyayaya", "onResume");
    }

    private void initView() {
        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        tv_top = (TextView) findViewById(R.id.tv_top);
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        btn_top_right.setVisibility(View.VISIBLE);
        tv_top.setText("注册");

        bn_ret.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished. LoginActivity is started on top
        // of it.
        Intent intent = new Intent(RegisterActivity4.this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
