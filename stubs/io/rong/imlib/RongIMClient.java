// Stand-in for the RongIM SDK: the connected client. It exists only while connected (RongIM.connect);
// a sent message goes into the in-memory conversation kept by RongIM; results reach the callbacks
// on the main thread.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    /**
     * This stub defines only the one error code it reports; the SDK's ErrorCode enum has many more
     * values.
     */
    public enum ErrorCode {
        RC_NET_CHANNEL_INVALID // 连接已断开
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendMessageCallback {
        public abstract void onError(Integer messageId, ErrorCode errorCode);

        public abstract void onSuccess(Integer messageId);
    }

    private final String currentUserId;
    private boolean connected = true;

    public RongIMClient(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void disconnect() {
        connected = false;
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!connected) {
            if (callback != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(-1, ErrorCode.RC_NET_CHANNEL_INVALID);
                    }
                });
            }
            return;
        }
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(currentUserId);
        final int id = RongIM.getInstance().addMessage(message);
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(id);
                }
            });
        }
    }
}
