/*
 * A button that, when clicked while the phone number is marked valid, disables itself and counts
 * down in whole seconds on the main-thread handler, then re-enables with its starting text. Each
 * click goes first to the caller's listener, which is expected to call setPhoneValid. Only after
 * that does onClick decide whether to call setTime. The tick runnable and setTime share the
 * remaining-time field, so either one can stop or restart the countdown.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 获取短信验证码的按钮：点击后(手机号有效时)倒计时，期间不可点，结束后恢复
 */
public class TimeButton extends Button implements View.OnClickListener {

    /**
     * Has no initializer, so a listener stored while the superclass constructor is still running
     * is not reset afterwards.
     */
    private OnClickListener mOnClickListener; // 调用者的点击(含布局里的android:onClick)
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private long lenght = 60 * 1000; // 倒计时长度(毫秒)
    private long time; // 剩余毫秒
    private String textAfter = "秒后重新获取";
    private String textBefore = "获取验证码";
    private boolean phoneValid;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example with the default 60000 ms: setTime shows 60, the first tick leaves 59000 and
            // shows 59, and the tick that reaches 0 calls setTime(-1), which restores the button.
            time -= 1000;
            if (time <= 0) {
                setTime(-1);
            } else {
                setText(time / 1000 + textAfter);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Only the button itself is passed to the platform; any other listener is kept and called
        // from onClick, so the countdown check always runs after it.
        if (l == this) {
            super.setOnClickListener(l);
        } else {
            mOnClickListener = l;
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
        // 调用者在点击里校验手机号，有效才开始倒计时
        if (phoneValid) {
            setTime(lenght);
        }
    }

    /**
     * 设置剩余时间并开始倒计时；小于等于0时停止并恢复可点击
     */
    public void setTime(long time) {
        // Removing any pending tick first keeps a restart, or a stop in mid-count, from leaving
        // two countdowns posted at once.
        mHandler.removeCallbacks(tick);
        this.time = time;
        if (time > 0) {
            setEnabled(false);
            setText(time / 1000 + textAfter);
            mHandler.postDelayed(tick, 1000);
        } else {
            setEnabled(true);
            setText(textBefore);
        }
    }

    public void setPhoneValid(boolean phoneValid) {
        this.phoneValid = phoneValid;
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        // While a countdown is running the label keeps showing the seconds, and the new idle text
        // appears only when the countdown ends.
        if (time <= 0) {
            setText(textBefore);
        }
        return this;
    }

    public TimeButton setLenght(long lenght) {
        this.lenght = lenght;
        return this;
    }

    /**
     * Call this when the screen goes away so that no tick runs after it.
     */
    public void onDestroy() {
        mHandler.removeCallbacks(tick);
    }
}
