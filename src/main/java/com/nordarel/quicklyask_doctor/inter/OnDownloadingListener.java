/*
 * Listener that reports download progress as a float and signals a failure.
 */
package com.nordarel.quicklyask_doctor.inter;

public interface OnDownloadingListener {
	//正在下载
	void downloading(float progress);
	//下载失败
	void onError();
}
