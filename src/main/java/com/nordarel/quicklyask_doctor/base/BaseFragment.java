/*
 * Fragment base whose startLoading creates one LoadingProgress on first use from getActivity and
 * reuses it; stopLoading dismisses it only if it exists.
 */
package com.nordarel.quicklyask_doctor.base;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;

public class BaseFragment extends Fragment{


	private Dialog dialog;

	/**
	 * 显示进度条
	 */
	public void startLoading() {
		if (dialog == null) {
			dialog = new LoadingProgress(getActivity(), R.style.MyDialog);
		}
		dialog.show();
	}

	/**
	 * 关闭进度条
	 */
	public void stopLoading() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}





}
