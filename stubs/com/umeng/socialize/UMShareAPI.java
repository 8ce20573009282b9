// Stand-in for Umeng share: whether a platform's app is installed (asked of the PackageManager; SMS always is);
// activity results are taken and dropped (ShareAction reports its results itself).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String appPackage;
        switch (platform) {
            case SMS:
                return true;
            case SINA:
                appPackage = "com.sina.weibo";
                break;
            case QQ:
            case QZONE:
                appPackage = "com.tencent.mobileqq";
                break;
            default:
                appPackage = "com.tencent.mm";
        }
        try {
            activity.getPackageManager().getPackageInfo(appPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 平台的结果由 ShareAction 直接报告，没有要从 Activity 结果里取的
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // 没有持有任何资源
    public void release() {
    }
}
