// Stand-in for the RongIM SDK: the "+" panel's picture entry (the stand-in's conversation has no "+" panel).
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
    public ImageInputProvider(RongContext context) {
        super(context);
    }
}
