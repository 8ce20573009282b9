// Stand-in for KJFrame 1.x (org.kymjs.aframe): BaseActivity. onCreate runs setRootView(), binds the @BindView
// fields, then initData() and initWidget(); clicks on bound views go to widgetClick(View).
package org.kymjs.aframe.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.kymjs.aframe.ui.BindView;

import java.lang.reflect.Field;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected Activity aty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aty = this;
        setRootView();
        bindViews();
        initData();
        initWidget();
    }

    public abstract void setRootView();

    protected void initData() {
    }

    protected void initWidget() {
    }

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    /** 打开 cls 并关闭 aty */
    public void skipActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
        aty.finish();
    }

    private void bindViews() {
        for (Field field : getClass().getDeclaredFields()) {
            BindView bind = field.getAnnotation(BindView.class);
            if (bind == null) {
                continue;
            }
            View view = findViewById(bind.id());
            try {
                field.setAccessible(true);
                field.set(this, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (bind.click() && view != null) {
                view.setOnClickListener(this);
            }
        }
    }
}
