/*
 * Shows the register4 layout through the BaseActivity of the org.kymjs.aframe library. The
 * annotated fields are bound from their view ids. The back view, marked click = true, is routed to
 * widgetClick and finishes the screen.
 */
package com.nordarel.quicklyask_doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.kymjs.aframe.ui.BindView;
import org.kymjs.aframe.ui.activity.BaseActivity;

public class RegisterSuccessActivity extends BaseActivity {

    @BindView(id = R.id.tv_top)
    private TextView titleTv;
    @BindView(id = R.id.bn_ret, click = true)
    private RelativeLayout back;

    @Override
    public void setRootView() {
        setContentView(R.layout.register4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleTv is used right after super.onCreate. This depends on the base class having called
        // setRootView and bound the @BindView fields by then.
        titleTv.setText("注册");

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        switch (v.getId()) {
            case R.id.bn_ret:
                finish();
                break;
        }
    }


}
