// Stand-in for xUtils 3 (org.xutils): x, the entry point; only x.http() is used.
package org.xutils;

import org.xutils.http.HttpManagerImpl;

public final class x {
    private static final HttpManagerImpl HTTP = new HttpManagerImpl();

    /**
     * This stub returns HttpManagerImpl; xUtils returns the HttpManager interface.
     */
    public static HttpManagerImpl http() {
        return HTTP;
    }
}
