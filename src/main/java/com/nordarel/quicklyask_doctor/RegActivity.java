/*
 * Holds registration and login data in public static fields, so other screens can read and write
 * them without passing intents. It also gives subclasses a lazily created LoadingProgress dialog.
 * The static exit finishes every activity in the activities list.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.nordarel.quicklyask_doctor.view.LoadingProgress;

import java.util.ArrayList;

public class RegActivity extends Activity {

	public static int value;
	public static String code;

	/**记录登录的手机号*/
	public  static String login_phone_number;

	/**
	 * 医生证号
	 * */
	public static String doc_number;

	/**
	 * 性别
	 * */
	public static String sex;

	/**
	 * 出生日期
	 * */
	public static String birthday;

	/**
	 * 省份
	 * */
	public static String province;

	/**
	 * 医院
	 * */
	public static String hospital;

	/**
	 * 科室
	 * */
	public static String depart_phone;

	public static String reg_user_name;
	public static String pro_name;

	public static String user_img_path;

	public static String login_password;

	/**
	 * Public and static, so any class can read or change it.
	 */
	public static int TIME_WAIT = 60000;

	public static String phone_rest;
	/**
	 * Activities registered here are finished together by exit.
	 */
	public static ArrayList<Activity> activities = new ArrayList<Activity>();
	public Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}




	public void startLoading() {
		// The dialog is built on first use and reused afterwards; stopLoading does nothing if it
		// was never created.
		if(dialog == null) {
			dialog = new LoadingProgress(this, R.style.MyDialog);
		}
		dialog.show();
	}

	public void stopLoading() {
		if(dialog != null) {
			dialog.dismiss();
		}
	}
	public static void exit() {
		try {
			// Null entries are skipped, and any exception while finishing is printed and then
			// swallowed, which stops the loop early.
			for (Activity activity : activities) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
