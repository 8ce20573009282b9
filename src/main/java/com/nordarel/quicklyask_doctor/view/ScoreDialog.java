/*
 * Builds a centred Toast with a custom view holding the title and the content with a plus sign in
 * front, and returns it without showing it; the caller calls show().
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nordarel.quicklyask_doctor.R;

/**
 * 获得积分的提示：图标 + 标题 + 积分，以Toast显示在屏幕中间
 */
public class ScoreDialog {

    public static Toast makeImgAndTextToast(Context context, String title, String content, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_score, null);
        ((TextView) view.findViewById(R.id.tv_score_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_score_content)).setText("+" + content);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
