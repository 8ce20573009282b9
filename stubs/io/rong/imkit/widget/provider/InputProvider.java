// Stand-in for the RongIM SDK: the base of the input bar's providers ("+" panel entries are ExtendProviders).
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

    public InputProvider(RongContext context) {
    }

    public abstract static class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
