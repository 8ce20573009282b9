/*
 * Holds app-wide helpers and shared static state. The singleton's activity list is finished by
 * exit before the process ends. Other members cover the common URL suffix, APK download and
 * install, a foreground check, image loading and saving, and a delayed score toast. downloadApk
 * runs getFileFromServer on a worker thread and reads downloadurl when it starts, so that field
 * must be set beforehand. interceptFlag is a static flag shared with callers that stops the copy
 * loop and skips installation.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nordarel.quicklyask_doctor.inter.OnDownloadingListener;
import com.nordarel.quicklyask_doctor.view.ScoreDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SysApplication {
	/**
	 * Activities are only added, never removed here, so exit calls finish on every non-null one
	 * still held.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	private static SysApplication instance;

	private SysApplication() {
	}

	// 单例模式中获取唯一的SysApplication 实例
	public synchronized static SysApplication getInstance() {
		// Because the method is synchronized, concurrent first calls still create a single
		// instance.
		if (null == instance) {
			instance = new SysApplication();
		}
		return instance;

	}
	public static int message_status=1;
	// 添加Activity
	public  void addActivity(Activity activity) {
		mList.add(activity);
	}

	/**
	 * Finishing errors are printed, and the finally block ends the process with status 0 whether
	 * or not every finish succeeded.
	 */
	public void exit() {
		try {
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			System.exit(0);

		}
	}

	public static String resumeString = "";
	/**
	 * When set to true, this cancels the download: it is checked after each buffer in
	 * getFileFromServer and again before installing. downloadApk clears it at start and sets it
	 * after any failure.
	 */
	public static boolean interceptFlag = false;

	/**
	 * @description 访问网络的接口公共参数
	 */
	public static String getUrlSuffix(Context context) {

		// For a stored user_id of 57 this returns "ver/261/uid/57/device/android"; with no stored
		// id the uid segment is 0.
		return "ver/261/uid/" + Cfg.loadInt(context, "user_id", 0) + "/device/android";
	}

	/**
	 * 从服务器下载文件
	 *
	 * @param path     服务器地址
	 * @param pd       进度条
	 * @param dialog   进度对话框
	 * @param listener 下载进度监听
	 * @return 下载的文件，sdcard 不可用时为 null
	 * @throws Exception
	 */
	public static File getFileFromServer(final OnDownloadingListener listener, String path, ProgressBar pd, Dialog dialog) throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Requesting identity encoding keeps the body uncompressed, so the reported content
			// length matches the bytes the loop counts against the bar's maximum.
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			int len = pd.getMax();
			Log.e("ProgressDialog", "ProgressDialog==" + conn.getContentLength() + "/pd.getMax()==" + len);
			InputStream is = conn.getInputStream();
			// 安装包存在应用私有目录：只有本应用能写，安装程序可读
			Context context = dialog.getContext();
			// getFileStreamPath and openFileOutput resolve the same name in the app's files
			// directory, so the returned File is the one being written.
			File file = context.getFileStreamPath("updata.apk");
			FileOutputStream fos = context.openFileOutput("updata.apk", Context.MODE_WORLD_READABLE);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int count;
			int total = 0;
			while ((count = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
				total += count;
				// 获取当前下载量
				if (null != listener)
					listener.downloading(total * 100.0F / pd.getMax());
				pd.setProgress(total);
				// Cancelling breaks out after the current buffer is written; the partial file is
				// still closed and returned.
				if(interceptFlag){
					break;
				}
			}
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}

	}

	/**
	 * 安装下载后的apk文件
	 *
	 * @param file 下载完成后的文件
	 */
	public static void installApk(Context context, File file) {

		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static String downloadurl = "";

	/**
	 * 根据URL下载APK文件
	 *
	 * @param listener 下载监听
	 * @param context
	 */
	public static void downloadApk( final ProgressBar pd, final Dialog dialog, final OnDownloadingListener listener, final Context context) {
		// Both precondition failures show a toast and return before interceptFlag is reset or any
		// thread starts.
		if ((!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))){
			Toast.makeText(context, "未安装sd卡", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonUtils.isNetworkConnected(context)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}

		interceptFlag = false;
		final String url = downloadurl;
		LogUtils.LogE("demo", url);
		try {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						File file = getFileFromServer(listener, url, pd, dialog);
						LogUtils.LogE("lalal", "file:" + file);
						// The thread waits one second after the copy, then dismisses and installs
						// only if nothing has set interceptFlag in the meantime.
						sleep(1000);
						if (!interceptFlag) {
							// 取消下载对话框显示
							dialog.dismiss();
							// 安装文件
							installApk(context, file);

						}

					} catch (Exception e) {
						// Any failure, including connection or write errors, dismisses the dialog,
						// marks the download cancelled and calls listener.onError.
						e.printStackTrace();
						dialog.dismiss();
						interceptFlag = true;
						listener.onError();
					}

				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
			interceptFlag = true;
			listener.onError();
		}
	}



	public static String current_city;// 当前城市
	public static Map<String, Long> map;

	public static String paths;

	public static boolean save = false;
	public static boolean isShareTask = false;
	public static String uid;
	/**
	 * Compares the package of the top activity in the most recent task with this app's package.
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
		if (!TextUtils.isEmpty(rti.get(0).topActivity.getPackageName()) && rti.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * 从网络加载图片，通过 handler 发送 Bitmap
	 *
	 * @param path
	 * @param handler
	 */
	public void loadImage(final String path, final Handler handler) {
		// Only IOException is caught, and then nothing is sent. A stream that cannot be decoded
		// still sends a message whose obj is null.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					InputStream is = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					Message message = new Message();
					message.obj = bitmap;
					handler.sendMessage(message);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 保存图片
	public String saveMyBitmap(Bitmap bmp, String sign, Context mContext) {

		// The image goes to a fixed folder on external storage, created on first use. Each file is
		// named with the current time in milliseconds, and only the file name, not the full path,
		// is returned.
		String path = Environment.getExternalStorageDirectory().toString() + "/NordaRelDoctorImage";
		File doc = new File(path);
		if (!doc.exists()) {
			doc.mkdirs();
		}

		File file = new File(doc, "nordarelDoctor" + System.currentTimeMillis() + ".JPEG");
		FileOutputStream bos = null;
		try {
			bos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
			return null;
		}
		// 默认JPEG，100表示不进行压缩
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		try {
			bos.flush();
			// A sign of "anli" suppresses only the success toast; failure toasts always show.
			if (!TextUtils.equals("anli", sign)) {
				Toast.makeText(mContext, "保存文件成功到" + file.getName(), Toast.LENGTH_SHORT).show();
			}
			return file.getName();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void showScoreDialog(Context context, final String title, final String content, Handler mHandler) {
		LogUtils.LogE("ashenbei", "content:" + content + ",title:" + title);
		// Content of "0", null or empty shows nothing. Otherwise the toast appears 200 ms later on
		// the handler's thread.
		if ("0".equals(content) || TextUtils.isEmpty(content)) {
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ScoreDialog.makeImgAndTextToast(context, title, content, Toast.LENGTH_LONG).show();
			}
		}, 200);
	}

	public static String CHANNEL_ID = "";
	public static String BAIDU_USERID = "";

}
