/*
 * Requests one location fix from the Baidu location SDK and hands it to the caller's listener. The
 * client built here is stopped from inside its own callback, so each call starts a separate
 * one-shot client.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位
 */
public class BDLModel {

    /** 定位一次，结果交给 listener，然后停止定位 */
    public static void initLocation(Context context, final BDLocationListener listener) {
        // Only the application context is passed, so the client gets no reference to the calling
        // activity through this argument.
        final LocationClient client = new LocationClient(context.getApplicationContext());
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopping before forwarding ends the session after the first fix. The isStarted
                // check skips stop when the client is no longer running.
                if (client.isStarted()) {
                    client.stop();
                }
                listener.onReceiveLocation(location);
            }
        });
        client.start();
    }
}
