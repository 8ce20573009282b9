// Stand-in for xUtils 3 (org.xutils): Callback, the result of an x.http() request on the main thread.
package org.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /** isOnCallback: the error was thrown by onSuccess itself */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    // 这里的请求不会被取消，只是 onCancelled 的参数类型
    class CancelledException extends RuntimeException {
    }
}
