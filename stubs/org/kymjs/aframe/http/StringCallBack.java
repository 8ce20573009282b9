// Stand-in for KJFrame 1.x (org.kymjs.aframe): StringCallBack, the KJHttp reply as a String, on the main thread.
package org.kymjs.aframe.http;

import android.util.Log;

public abstract class StringCallBack {

    public abstract void onSuccess(String t);

    /** t is never null; errorNo is the HTTP status, or -1 when no reply came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        Log.w("KJHttp", "request failed: " + errorNo + " " + strMsg, t);
    }
}
