/*
 * Runs the first page of doctor registration, which collects a profile photo, a name, a gender and
 * a birth date. The photo comes from the camera or the gallery through a popup, and the date comes
 * from a date picker. Taps change local fields and widgets. goNext then checks the fields in a
 * fixed order and copies them into inherited registration fields before opening RegisterActivity2.
 * onDestroy clears those inherited fields, so leaving this page throws away what was entered on
 * any page.
 */
package com.nordarel.quicklyask_doctor;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.CircleImageView;
import com.nordarel.quicklyask_doctor.view.PhotoOperatePopupWindow;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 医生注册页面 第一部分
 */
@SuppressLint("NewApi")
public class RegisterActivity extends RegActivity implements View.OnClickListener,
		PhotoOperatePopupWindow.OnPhotoPopupWindowClicked, DialogInterface.OnClickListener {
	/**
	 * Not read anywhere in this class; the chosen date lives in year, month and day.
	 */
	private Calendar c;
	private int year;
	/**
	 * Stored 1-based (1 to 12), unlike DatePicker, which is 0-based; showBirthDialog converts both
	 * ways.
	 */
	private int month;
	private int day;
	private PhotoOperatePopupWindow photoPopupWindow;
	private CircleImageView iv_reg_user;
	private ImageView iv_reg_sex_nan;
	private ImageView iv_reg_sex_nv;
	private TextView tv_reg_birth;
	private Uri mOutPutFileUri;
	private String photo_path;
	/**
	 * Gender flags. clickNan and clickNv keep at most one of them true, and both start false.
	 */
	private boolean isNan;
	private boolean isNv;
	private EditText et_reg_name;
	/**
	 * Becomes true only when the date dialog's confirm button is pressed; until then goNext
	 * refuses to continue, even though year, month and day hold a default.
	 */
	private boolean isBirthSet;
	private Bitmap current_bit;
	private RelativeLayout rl_reg_touxiang, rl_reg_name, rl_reg_birth,rl_reg_sex;
	private int OK_BUTTON = DialogInterface.BUTTON_POSITIVE;
	private int CANCEL_BUTTON = DialogInterface.BUTTON_NEGATIVE;
	/**
	 * Written by the dialog click callback below and not read elsewhere in this class.
	 */
	private int status_click_button = 0;
	private RelativeLayout bn_ret; // 返回
	private TextView tv_top; // 中间标题
	private Button btn_top_right; // 下一步

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers with both the application-wide list and the inherited list, which other code
		// can use to finish all registration pages together.
		SysApplication.getInstance().addActivity(this);
		activities.add(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register1);
		initView();
		initData();

	}

	private void initData() {

		c = Calendar.getInstance();
		// Default shown when the picker first opens: 1 January 1970 (month 1 here, month index 0
		// in the picker).
		year = 1970;
		month = 1;
		day = 1;

		// The popup is anchored to the birth row view, so initView must run first or the anchor
		// would be null.
		photoPopupWindow = new PhotoOperatePopupWindow(this, rl_reg_birth);
		photoPopupWindow.setOnPhotoPopupWindowListener(this);

	}

	private void initView() {

		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret); // 返回
		tv_top = (TextView) findViewById(R.id.tv_top); // 中间标题
		btn_top_right = (Button) findViewById(R.id.btn_top_right); // 下一步

		rl_reg_touxiang = (RelativeLayout) findViewById(R.id.rl_reg_touxiang);
		rl_reg_name = (RelativeLayout) findViewById(R.id.rl_reg_name);
		rl_reg_birth = (RelativeLayout) findViewById(R.id.rl_reg_birth);
		iv_reg_user = (CircleImageView) findViewById(R.id.iv_reg_user);
		et_reg_name = (EditText) findViewById(R.id.et_reg_name);
		iv_reg_sex_nan = (ImageView) findViewById(R.id.iv_reg_sex_nan);
		iv_reg_sex_nv = (ImageView) findViewById(R.id.iv_reg_sex_nv);
		tv_reg_birth = (TextView) findViewById(R.id.tv_reg_birth);
		iv_reg_user.setOnClickListener(this);
		
		bn_ret.setOnClickListener(this);
		tv_top.setText("注册");
		btn_top_right.setText("下一步");
		btn_top_right.setOnClickListener(this);

		rl_reg_touxiang.setOnClickListener(this);
		rl_reg_name.setOnClickListener(this);
		rl_reg_birth.setOnClickListener(this);

		iv_reg_sex_nan.setOnClickListener(this);

		iv_reg_sex_nv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度统计API
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this); // 百度统计API
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_reg_touxiang:
			// Hides the keyboard so it does not cover the popup.
			CommonUtils.hideInputMethod(this, getWindow().getDecorView());
			photoPopupWindow.show();
			break;
		case R.id.iv_reg_user:
			showImage();
			break;
		case R.id.iv_reg_sex_nan:
			clickNan();
			break;
		case R.id.iv_reg_sex_nv:

			clickNv();
			break;
		case R.id.rl_reg_birth:
			showBirthDialog();
			break;
		case R.id.bn_ret:
			finish();
			break;
		case R.id.btn_top_right:
			goNext();
			break;
		}
	}

	/**
	 * Tapping the avatar opens the full image in PhotoActivity once a photo exists, with a flag
	 * marking the path as a local file; before that, it opens the photo source popup just like the
	 * avatar row does.
	 */
	private void showImage() {
		if (!TextUtils.isEmpty(photo_path)) {
			Intent intent = new Intent(this, PhotoActivity.class);
			intent.putExtra("url", photo_path);
			intent.putExtra("local", true);
			startActivity(intent);
		} else {
			CommonUtils.hideInputMethod(this, getWindow().getDecorView());
			photoPopupWindow.show();
		}
	}

	/**
	 * Checks run in this order: photo, empty name, special characters in the name, gender, birth
	 * date. The first failure shows a message and stops, so only one error appears per tap.
	 */
	private void goNext() {
		if (TextUtils.isEmpty(photo_path)) {
			Toast.makeText(this, "请上传您的头像", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(et_reg_name.getText().toString())) {
			et_reg_name.setError("请输入您的姓名");
			return;
		}
		if (CommonUtils
				.isSpecialCharacter(et_reg_name.getText().toString())) {
			et_reg_name.setError("请输姓名中不能有特殊字符");
			return;
		}
		

		if (isNan || isNv) {

		} else {
			Toast.makeText(this, "请选择您的性别", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isBirthSet) {
			Toast.makeText(this, "请选择您的出生日期", Toast.LENGTH_SHORT).show();
			return;
		}
		saveData();
		Intent intent = new Intent(this, RegisterActivity2.class);
		startActivity(intent);
	}

	private void saveData() {
		user_img_path = photo_path;
		reg_user_name = et_reg_name.getText().toString();
		// goNext has made sure one flag is true, so false here means female: isNan gives "1", isNv
		// gives "2".
		sex = isNan ? "1" : "2";
		// No zero padding: 5 March 1980 becomes "1980-3-5".
		birthday = year + "-" + month + "-" + day;
		
		LogUtils.LogE("ashen", user_img_path);
		LogUtils.LogE("ashen", reg_user_name);
		LogUtils.LogE("ashen", sex);
		LogUtils.LogE("ashen", birthday);
	}

	/**
	 * Tapping the selected option clears it and leaves no gender chosen. Tapping the other option
	 * moves the selection, so the two flags are never both true.
	 */
	private void clickNv() {
		if (isNv) {
			iv_reg_sex_nv.setImageResource(R.drawable.anli_female_not_checked);
			isNv = false;
		} else {
			iv_reg_sex_nv.setImageResource(R.drawable.anli_female);
			iv_reg_sex_nan.setImageResource(R.drawable.anli_man_not_checked);
			isNan = false;
			isNv = true;
		}
	}

	private void clickNan() {
		if (isNan) {
			iv_reg_sex_nan.setImageResource(R.drawable.anli_man_not_checked);
			isNan = false;
		} else {
			iv_reg_sex_nan.setImageResource(R.drawable.anli_man);
			iv_reg_sex_nv.setImageResource(R.drawable.anli_female_not_checked);
			isNan = true;
			isNv = false;
		}
	}

	private void showBirthDialog() {
		final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				null, year, month - 1, day);
		datePickerDialog.setButton(OK_BUTTON, "完成",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = datePickerDialog
								.getDatePicker();
						int year = datePicker.getYear();
						// 0-based: choosing October returns 9, which is stored below as 10.
						int month = datePicker.getMonth();
						int day = datePicker.getDayOfMonth();

						RegisterActivity.this.year = year;
						RegisterActivity.this.month = month + 1;
						RegisterActivity.this.day = day;
						isBirthSet = true;
						System.out.println(year + "," + month + "," + day);
						// Shown as year年month月day日, for example 1980年3月5日.
						tv_reg_birth.setText(RegisterActivity.this.year + "年"
								+ RegisterActivity.this.month + "月" + day + "日");
					}
				});
		datePickerDialog.setButton(CANCEL_BUTTON, "取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("BUTTON_NEGATIVE~~");
					}
				});
		DatePicker datePicker = datePickerDialog.getDatePicker();
		// Both limits are measured from the parsed local 1970-01-01. Since every date is parsed in
		// the same default time zone, the zone offset cancels out in each difference.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date epoch_date = simpleDateFormat.parse("1970-01-01");
			Date max_date = simpleDateFormat.parse("2005-12-31");
			Date min_date = simpleDateFormat.parse("1902-01-01");
			datePicker.setMaxDate(max_date.getTime() - epoch_date.getTime());
			// The lower bound of 1902-01-01 is set only when the stored date is not exactly
			// 2005-12-31, the same day as the upper bound.
			if (year != 2005 || month != 12 || day != 31) {
				datePicker.setMinDate(min_date.getTime() - epoch_date.getTime());
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		datePickerDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);// 背景模糊
		datePickerDialog.setCanceledOnTouchOutside(false);// 此dialog以外的地方不能使dialog消失
		datePickerDialog.show();
	}

	@Override
	public void takePhoto() {
		photoPopupWindow.dismiss();
		// The camera writes its photo to external storage, so nothing starts unless that storage
		// is mounted.
		String sdStatus = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			Toast.makeText(this, "sd卡未插入!", Toast.LENGTH_LONG).show();
			return;
		}
		try {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String dir = Environment.getExternalStorageDirectory().toString()
					+ "/NordaRelDoctorImage";
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The current time in milliseconds makes each capture's file name different.
			File newfile = new File(file, "nordarelDoctor"
					+ System.currentTimeMillis() + ".JPEG");
			// Kept in a field because, with EXTRA_OUTPUT set, the image is written to this file
			// and onActivityResult reads the path from here.
			mOutPutFileUri = Uri.fromFile(newfile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			// Request code 1 is handled as the camera case in onActivityResult; code 2 is the
			// gallery.
			startActivityForResult(intent, 1); // 拍照
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void pickGallery() {
		photoPopupWindow.dismiss();
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 2); // 相册选图
	}

	@Override
	public void onBackPressed() {
		// While the photo popup is open, Back closes only the popup instead of leaving the page.
		if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
			photoPopupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the inherited registration fields, including those filled on later pages, and
		// resets the saved province choice to 0.
		reg_user_name = "";
		sex = "";
		birthday = "";
		province = "";
		pro_name = "";
		doc_number = "";
		depart_phone = "";
		hospital = "";
		login_phone_number = "";
		login_password = "";
		user_img_path = "";
		code = "";
		value = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2: // 相册选图
				if (data != null) {
					Uri selectedImage = data.getData();
					String select_image_path = null;
					// Turns the gallery content URI into a file path by reading the MediaStore
					// DATA column of the first row. If the cursor is null or empty, no path is
					// set.
					Cursor cursor = getContentResolver().query(
							selectedImage, null, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							select_image_path = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							photo_path = select_image_path;
							// The path is also kept on the application class, apart from the local
							// field.
							SysApplication.paths = select_image_path;
							Bitmap bitmap = CommonUtils.decodeFile(
									select_image_path, 200);
							
							iv_reg_user.setImageBitmap(bitmap);

							if (current_bit != null) {
								current_bit.recycle();// 释放资源
								current_bit = bitmap;
							}
						}
						cursor.close();
					}
				}
				break;
			case 1: // 拍照
				if (mOutPutFileUri != null) { // 拍照期间页面被重建时为空
					photo_path = mOutPutFileUri.getPath();
					SysApplication.paths = photo_path;
				}
				// For the camera case the preview is decoded from photo_path only when no result
				// Intent comes back; when one is returned, it is just logged.
				LogUtils.LogE("data",""+(data == null) + "path:" + photo_path);
				if (data != null) {
					LogUtils.LogE("data", "" + data.toString());
					
				} else {
					Bitmap bitmap = CommonUtils.decodeFile(photo_path, 200);
					
					LogUtils.LogE("data", "" + (bitmap == null));

					if (bitmap != null) {
						iv_reg_user.setImageBitmap(bitmap);
						if (current_bit != null) {
							current_bit.recycle();// 释放资源
							current_bit = bitmap;
						}
					}

				}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LogUtils.LogE("ashenbei", which + "");
		status_click_button = which;
	}

}
