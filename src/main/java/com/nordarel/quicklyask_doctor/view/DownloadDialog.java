/*
 * Shows a fixed-size update prompt whose first button notifies a registered listener and closes
 * the dialog, while the second button only closes it. The listener can be set at any time before
 * the button is pressed, because the click handler reads the field when clicked.
 */
package com.nordarel.quicklyask_doctor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;

public class DownloadDialog extends Dialog {

    private Context context;

    public OnUpdateDialogOkListener getListener() {
        return listener;
    }

    public void setListener(OnUpdateDialogOkListener listener) {
        this.listener = listener;
    }

    private OnUpdateDialogOkListener listener;

    public DownloadDialog(Context context) {
        super(context);
        this.context = context;
        // Touches outside the dialog do not close it, so it closes only through the two buttons or
        // a back press.
        setCanceledOnTouchOutside(false);
        setTitle("医生版app版本更新");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
        setContentView(view);
        Button bt_dialog_now_update = (Button)view.findViewById(R.id.bt_dialog_now_update);
        Button bt_dialog_later_update = (Button)view.findViewById(R.id.bt_dialog_later_update);
        bt_dialog_now_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, this button only closes the dialog.
                if (null != listener) {
                    listener.onUpdateDialogOk();
                }
                dismiss();
            }
        });
        // Runs inside the constructor, so the context passed in must be an Activity or
        // configParams throws ClassCastException.
        configParams();

        bt_dialog_later_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public void configParams() {
        Activity context = (Activity) this.context;
        Window dialogWindow = this.getWindow();
        context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width and height are both 300 dp, converted to pixels for this context by
        // CommonUtils.dp2px.
        lp.width = CommonUtils.dp2px(this.context, 300);
        lp.height = CommonUtils.dp2px(this.context, 300);
        this.onWindowAttributesChanged(lp);
        dialogWindow.setAttributes(lp);
    }

    public interface OnUpdateDialogOkListener {
        void onUpdateDialogOk();
    }

}
