// Stand-in for the RongIM SDK: IMKit's context, made by RongIM.init, which the app never calls: null, as in the SDK.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

    private RongContext(Context base) {
        super(base);
    }

    public static RongContext getInstance() {
        return null;
    }
}
