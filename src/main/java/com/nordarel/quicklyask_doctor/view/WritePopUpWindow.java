/*
 * A full-width, focusable popup with two entries. One dismisses the popup and opens
 * EasyTalkActivity, carrying the label set by setLabelID. The other opens FaAnLiActivity.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nordarel.quicklyask_doctor.EasyTalkActivity;
import com.nordarel.quicklyask_doctor.FaAnLiActivity;
import com.nordarel.quicklyask_doctor.R;

/**
 * 社区和积分页的"写"弹窗：发观点(EasyTalkActivity) / 发案例(FaAnLiActivity)
 */
public class WritePopUpWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private String labelID; // 所在标签，发观点时带上

    public WritePopUpWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_write, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        // A transparent background is set together with setOutsideTouchable so that a tap outside
        // the popup can dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.ll_write_easy_talk).setOnClickListener(this);
        getContentView().findViewById(R.id.ll_write_anli).setOnClickListener(this);
    }

    public void setLabelID(String labelID) {
        this.labelID = labelID;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the activity starts, so the popup does not stay over the screen it
        // opened.
        dismiss();
        Intent intent;
        // Any click other than the easy-talk entry opens FaAnLiActivity. labelID is sent as null
        // when setLabelID was never called.
        if (v.getId() == R.id.ll_write_easy_talk) {
            intent = new Intent(mContext, EasyTalkActivity.class);
            intent.putExtra("zhengxing_label_id", labelID);
        } else {
            intent = new Intent(mContext, FaAnLiActivity.class);
        }
        mContext.startActivity(intent);
    }
}
