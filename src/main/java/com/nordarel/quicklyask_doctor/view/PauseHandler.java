/*
 * Binds to the main looper, so its messages run on the UI thread whichever thread creates it.
 * handleMessage is final, so subclasses receive messages only through processMessage.
 */
package com.nordarel.quicklyask_doctor.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程Handler，消息交给processMessage处理（没有调用方暂停它，storeMessage只是子类要实现的方法）
 */
public abstract class PauseHandler extends Handler {

    public PauseHandler() {
        super(Looper.getMainLooper());
    }

    protected abstract boolean storeMessage(Message message);

    protected abstract void processMessage(Message message);

    @Override
    public final void handleMessage(Message msg) {
        processMessage(msg);
    }
}
