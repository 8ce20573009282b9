// Stand-in for the RongIM SDK: the "+" panel's camera entry (the stand-in's conversation has no "+" panel).
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
