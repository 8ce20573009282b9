/*
 * Baidu location callback that keeps the current city name in the shared
 * SysApplication.current_city field, with the name's last character dropped.
 */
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
        String city = location.getCity();
        // A null or empty city returns early and leaves the previously stored city unchanged.
        if (TextUtils.isEmpty(city)) {
            return;
        }
        // 去掉城市名末尾的一个字
        city = city.substring(0, city.length() - 1);
        LogUtils.LogE("lslslslsl", "ss:"+city);
        // For example, a four-character name is stored as its first three characters.
        SysApplication.current_city = city;
    }
}
