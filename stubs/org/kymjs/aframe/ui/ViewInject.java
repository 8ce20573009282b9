// Stand-in for KJFrame 1.x (org.kymjs.aframe): ViewInject.toast, a short Toast from anywhere in the app.
package org.kymjs.aframe.ui;

import android.content.Context;
import android.widget.Toast;

public class ViewInject {

    public static void toast(String msg) {
        Toast.makeText(appContext(), msg, Toast.LENGTH_SHORT).show();
    }

    // KJFrame toasts on its top activity; the running application serves as the context here
    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application context", e);
        }
    }
}
