/*
 * Sorts the active network into one of three net_type values and rebroadcasts it with the action
 * "net_change".
 */
package com.nordarel.quicklyask_doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nordarel.quicklyask_doctor.utils.LogUtils;

/**
 * 网络变化：把系统的 CONNECTIVITY_CHANGE 转发为应用内广播 "net_change"，
 * net_type 0 无网络、1 Wi-Fi、2 移动网络（VideoPlayerActivity 接收）
 */
public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Starts at 2, so any connected network that is not Wi-Fi ends up as 2.
        int netType = 2;
        // A null NetworkInfo means no active network and is treated the same as a disconnected
        // one, giving 0.
        if (info == null || !info.isConnected()) {
            netType = 0;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        LogUtils.LogE("net_change", "net_type:" + netType);
        // Sent as a plain broadcast, so every receiver registered for the "net_change" action gets
        // it.
        context.sendBroadcast(new Intent("net_change").putExtra("net_type", netType));
    }
}
