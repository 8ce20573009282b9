package com.nordarel.quicklyask_doctor.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

public class MyBaiDuLocationListener implements BDLocationListener {

    private Context context;

    public MyBaiDuLocationListener() {
    }

    public MyBaiDuLocationListener(Context context) {
        this.context = context;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        String str = location.getCity();
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // 去掉城市名末尾的一个字
        str = str.substring(0, str.length() - 1);
        LogUtils.LogE("lslslslsl", "ss:"+str);
        SysApplication.current_city = str;
    }
}
