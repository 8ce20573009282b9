/*
 * Inflates a three-button panel into a focusable popup that spans the width, and routes the
 * buttons to a listener. show() places it at the bottom of the anchor's window. The take and
 * gallery buttons call the listener, and cancel dismisses the popup.
 */
package com.nordarel.quicklyask_doctor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.nordarel.quicklyask_doctor.R;

/**
 * 底部弹出的图片操作：拍照 / 从相册选择 / 取消
 */
public class PhotoOperatePopupWindow extends PopupWindow implements View.OnClickListener {

    public interface OnPhotoPopupWindowClicked {
        void takePhoto();

        void pickGallery();
    }

    private View anchor;
    private OnPhotoPopupWindowClicked listener;

    public PhotoOperatePopupWindow(Context context, View anchor) {
        // The final true makes the popup focusable, so it receives key events such as back.
        super(LayoutInflater.from(context).inflate(R.layout.popup_photo_operate, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.anchor = anchor;
        // The transparent background drawable, together with outside touch, lets a tap outside the
        // panel close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View view = getContentView();
        view.findViewById(R.id.btn_photo_take).setOnClickListener(this);
        view.findViewById(R.id.btn_photo_gallery).setOnClickListener(this);
        view.findViewById(R.id.btn_photo_cancel).setOnClickListener(this);
    }

    public void setOnPhotoPopupWindowListener(OnPhotoPopupWindowClicked listener) {
        this.listener = listener;
    }

    /**
     * The anchor only supplies the window. Gravity.BOTTOM with zero offsets puts the panel at the
     * bottom edge.
     */
    public void show() {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener set, every button just dismisses. The take and gallery buttons leave
        // the popup open, so the listener must dismiss it if that is wanted.
        if (id == R.id.btn_photo_cancel || listener == null) {
            dismiss();
        } else if (id == R.id.btn_photo_take) {
            listener.takePhoto();
        } else {
            listener.pickGallery();
        }
    }
}
