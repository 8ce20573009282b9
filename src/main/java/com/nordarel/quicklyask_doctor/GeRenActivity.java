/*
 * Base activity that removes the title bar and keeps one loading dialog, created on first use.
 * startLoading shows it and stopLoading dismisses it.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.nordarel.quicklyask_doctor.view.LoadingProgress;

public class GeRenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    Dialog dialog;

    public void startLoading(){
        if (dialog == null) {
            dialog = new LoadingProgress(this, R.style.MyDialog);
        }
        dialog.show();
    }

    public void stopLoading(){
        // If startLoading never ran, the dialog is still null and this does nothing.
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
