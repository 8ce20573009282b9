/*
 * Lets the signed-in user view and edit a profile made of avatar, sex, birthday, region and a
 * short bio. On first resume it fetches the user record, fills the views, then fetches a
 * province/city tree for the region picker and matches the saved names to positions in that tree.
 * Edits stay in fields (sex flags, year/month/day, region indices, photo_path), while the bio
 * lives in the static SysApplication.resumeString that the rest of the app can also reach. Saving
 * packs these into form fields plus an optional avatar file, sends one multipart POST on a worker
 * thread, and posts the outcome back to the UI thread through a Handler, closing the screen on
 * success.
 */
package com.nordarel.quicklyask_doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.bean.CityData;
import com.nordarel.quicklyask_doctor.bean.ProData;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.CircleImageView;
import com.nordarel.quicklyask_doctor.view.PhotoOperatePopupWindow;
import com.nordarel.quicklyask_doctor.view.ProjectSelectDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.aframe.bitmap.KJBitmap;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

/**
 * 基本信息：头像、性别、生日、地区与简介
 */
@SuppressLint("NewApi")
public class MineResumeActivity extends GeRenActivity implements
		View.OnClickListener, PhotoOperatePopupWindow.OnPhotoPopupWindowClicked,
		DialogInterface.OnClickListener,
		ProjectSelectDialog.onProjectConentChangeListener {

	private RelativeLayout bn_ret;
	private TextView tv_top;

	private PhotoOperatePopupWindow photoPopupWindow;
	private ImageView iv_resume_nan, iv_resume_nv;
	private Dialog dialog;
	private int OK_BUTTON = DialogInterface.BUTTON_POSITIVE;
	private int CANCEL_BUTTON = DialogInterface.BUTTON_NEGATIVE;
	private int status_click_button = 0;
	private CircleImageView civ_resume_img;
	private String img, resume, pro, city;
	/**
	 * Sex selection flags: the click handlers and operateUser keep at most one true, and
	 * saveAndSubmit refuses to save while both are false.
	 */
	private boolean isNan, isNv;
	protected boolean isBirthSet;
	/**
	 * Set only when the region dialog is confirmed; until then getStringParams sends no province
	 * or city fields.
	 */
	protected boolean isRegionSet;

	private TextView tv_mine_diqu, tv_mine_birth, tv_jianjie;
	/**
	 * Becomes true once operateCityTree has built the lists; showProjectDialog will not open the
	 * picker before that.
	 */
	private boolean isDiQuDone;

	private RelativeLayout rl_mine_resume_img, rl_mine_resume_birth,
			rl_mine_resume_diqu, rl_mine_resume_jianjie;
	/**
	 * File URI handed to the camera app; onActivityResult reads it back for request code 1.
	 */
	private Uri mOutPutFileUri;

	private KJBitmap bitmapUtil;

	private Bitmap current_bit;
	/**
	 * Local path of a newly chosen avatar; when non-empty it is uploaded as "avatar" and preferred
	 * over the remote img in showPhoto.
	 */
	private String photo_path;

	private int year;
	/**
	 * Month is kept 1-based (1..12), while DatePicker uses 0..11, so showBirthDialog subtracts and
	 * adds one.
	 */
	private int month;
	private int day;

	/**
	 * These four lists are parallel by province position: entry i of provinces, province_names,
	 * cities and city_names all describe the same province.
	 */
	private ArrayList<ProData> provinces = new ArrayList<ProData>();

	private ArrayList<String> province_names = new ArrayList<String>();
	private ArrayList<ArrayList<CityData>> cities = new ArrayList<ArrayList<CityData>>();
	private ArrayList<ArrayList<String>> city_names = new ArrayList<ArrayList<String>>();

	/**
	 * Positions into the lists above for the saved or confirmed region; city_index is a position
	 * within its own province's city list.
	 */
	private int province_index;
	private int city_index;

	private ProjectSelectDialog selectDialog;

	/**
	 * Positions the picker is currently showing before confirmation; changing the province resets
	 * temp_sub to 0.
	 */
	private int temp_top;
	private int temp_sub;
	private Button btn_top_right;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_resume);
		bitmapUtil = KJBitmap.create();
		selectDialog = new ProjectSelectDialog(this);
		selectDialog.setProjectDialogChangeListener(this);
		initView();
		// While save stays false, operateUser replaces the shared bio with the server value on
		// each user-info load.
		SysApplication.save = false;
	}

	/**
	 * Fetches the province/city tree and indexes it; a parse failure is only printed, leaving
	 * isDiQuDone false so showProjectDialog retries the load.
	 */
	private void loadDiQuDatas() {
		String url = "https://api.clinic-app.example/user261/citytree/"
				+ SysApplication.getUrlSuffix(this);
		LogUtils.LogE("akak", url);
		new KJHttp().get(url, new StringCallBack() {
			@Override
			public void onSuccess(String t) {
				LogUtils.LogE("akak", t);
				try {
					provinces = JSONUtil.TransformListBean(t, ProData.class);
					operateCityTree(provinces);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Builds the name lists and finds the saved region. Example: with tree [A:[x], B:[y, z]], pro
	 * "B" and city "y", province_index becomes 1 and city_index 0.
	 */
	protected void operateCityTree(List<ProData> p_data_li) {

		for (int i = 0; i < p_data_li.size(); i++) {
			ProData data = p_data_li.get(i);
			province_names.add(data.getName());
			LogUtils.LogE("location", "province:" + data);

			ArrayList<CityData> city_data_li = data.getList();

			// pro and city are read here, so operateUser must set them first; it normalises both
			// to at least "" before calling loadDiQuDatas.
			if (pro.equals(data.getName())) {
				province_index = i;
				LogUtils.LogE("locations", "province:" + i);

			}
			cities.add(city_data_li);

			ArrayList<String> city_li = new ArrayList<String>();

			for (int j = 0; j < city_data_li.size(); j++) {
				CityData city_data = city_data_li.get(j);
				city_li.add(city_data.getName());
				LogUtils.LogE("location", city_data.getName());

				// The city name is compared inside every province, so the last province holding a
				// city of that name sets city_index.
				if (city.equals(city_data.getName())) {
					city_index = j;
					LogUtils.LogE("locations", "city:" + j);
				}

				// city_li joins city_names only from inside this loop, so a province whose city
				// list is empty adds no entry to city_names.
				if (j == city_data_li.size() - 1) {
					city_names.add(city_li);
				}
			}

			LogUtils.LogE("location", "=====================================");

		}
		LogUtils.LogE("ashenya", "province_index:" + province_index
				+ ",city_index:" + city_index);
		LogUtils.LogE("alocation", "province:" + province_names.size()
				+ ",cities:" + city_names.size());
		// Seeding the temporary and the dialog's final positions with the saved region makes the
		// picker open on it.
		temp_top = province_index;
		temp_sub = city_index;
		selectDialog.setFinal_top(province_index);
		selectDialog.setFinal_sub(city_index);
		isDiQuDone = true;

	}

	/**
	 * Shows the loading indicator first; each failure path below stops it and shows a toast, and
	 * on success operateUser stops it.
	 */
	private void loadDatasAndSetView() {
		startLoading();
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(MineResumeActivity.this, "无网络", Toast.LENGTH_SHORT)
					.show();
			stopLoading();
			return;
		}
		KJHttp http = new KJHttp();
		// The uid comes from the stored "user_id" preference, with 0 when none is stored.
		String url = "https://api.clinic-app.example/user261/getuserinfo/uid/"
				+ Cfg.loadInt(this, "user_id", 0) + "/"
				+ SysApplication.getUrlSuffix(this);
		LogUtils.LogE("ashenbei", url);

		http.get(url, new StringCallBack() {
			@Override
			public void onSuccess(String t) {
				// A "code" of "1" is the only response treated as success; exceptions from
				// operateUser, such as a missing key or a bad birthday, land in the catch below.
				String code = JSONUtil.resolveJson(t, "code");
				if ("1".equals(code)) {
					try {
						LogUtils.LogE("ashenbei", "result:" + t);
						operateUser(t);
					} catch (Exception e) {
						stopLoading();
						Toast.makeText(MineResumeActivity.this, "用户信息获取失败",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					stopLoading();
					Toast.makeText(MineResumeActivity.this, "用户信息获取失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopLoading();
				Toast.makeText(MineResumeActivity.this, "用户信息获取失败",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * Parses the user record and fills every view. getString throws JSONException when a key is
	 * absent, which aborts the rest of the setup.
	 */
	protected void operateUser(String t) throws JSONException {
		JSONObject json = new JSONObject(t);
		JSONObject data = json.getJSONObject("data");
		city = data.getString("city");
		pro = data.getString("province");
		String sex = data.getString("sex");

		img = data.getString("img");
		String birth = data.getString("birthday");

		LogUtils.LogE("ashenya", "sex:" + sex);
		LogUtils.LogE("ashenya", "birth:" + birth);

		bitmapUtil.display(civ_resume_img, img, 160, 160);
		// "1" checks the male icon; any other value, including empty, checks the female icon, and
		// getStringParams later sends "1" or "2" back.
		if ("1".equals(sex)) {
			LogUtils.LogE("ashenya", "nan");
			isNan = true;
			isNv = false;
			iv_resume_nan.setImageResource(R.drawable.anli_man);
			iv_resume_nv.setImageResource(R.drawable.anli_female_not_checked);
		} else {
			LogUtils.LogE("ashenya", "nv");
			isNan = false;
			isNv = true;
			iv_resume_nan.setImageResource(R.drawable.anli_man_not_checked);
			iv_resume_nv.setImageResource(R.drawable.anli_female);
		}

		// The server bio is taken only while save is false, so a bio already held locally is not
		// overwritten by a reload.
		if(!SysApplication.save){
			SysApplication.resumeString = data.getString("persign");
		}
		
		LogUtils.LogE("ashenkll", "ss:"+data.getString("persign"));
		
		// The birthday must look like yyyy-m-d: "1985-03-07" gives year 1985, month 3, day 7;
		// fewer parts or non-digits throw.
		String[] birth_parts = birth.split("-");
		year = Integer.valueOf(birth_parts[0]);

		month = Integer.valueOf(birth_parts[1]);
		day = Integer.valueOf(birth_parts[2]);

		// The server may return the literal text "null", which is treated the same as an empty
		// value.
		if (TextUtils.isEmpty(pro) || TextUtils.equals("null", pro)) {
			pro = "";
		}

		if (TextUtils.isEmpty(city) || TextUtils.equals("null", city)) {
			city = "";
		}
		// The label shows a prompt only when both parts are empty; otherwise it reads
		// "province:city", even if one side is empty.
		if (TextUtils.isEmpty(pro) && TextUtils.isEmpty(city)) {
			tv_mine_diqu.setText("请选择地区");
		} else {
			tv_mine_diqu.setText(pro + ":" + city);
		}

		// The raw server text is shown here; after a date is picked the label switches to the
		// year/month/day characters format.
		tv_mine_birth.setText(birth);

		if (TextUtils.isEmpty(SysApplication.resumeString)
				|| TextUtils.equals("null", SysApplication.resumeString)) {
			SysApplication.resumeString = "";
		}

		tv_jianjie.setText(SysApplication.resumeString);
		tv_jianjie.setTextColor(MineResumeActivity.this.getResources()
				.getColor(R.color.black));
		// The tree request starts only after pro and city are known, because operateCityTree
		// matches against them.
		loadDiQuDatas();

		// Loading stops here while the tree request may still be running, so the region dialog can
		// be tapped before isDiQuDone is set.
		stopLoading();
	}

	private void initView() {
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		tv_top = (TextView) findViewById(R.id.tv_top);
		btn_top_right=(Button) findViewById(R.id.btn_top_right);
		rl_mine_resume_img = (RelativeLayout) findViewById(R.id.rl_mine_resume_img);
		civ_resume_img = (CircleImageView) findViewById(R.id.civ_resume_img);

		iv_resume_nan = (ImageView) findViewById(R.id.iv_resume_nan);
		iv_resume_nv = (ImageView) findViewById(R.id.iv_resume_nv);

		rl_mine_resume_birth = (RelativeLayout) findViewById(R.id.rl_mine_resume_birth);
		rl_mine_resume_diqu = (RelativeLayout) findViewById(R.id.rl_mine_resume_diqu);

		tv_mine_diqu = (TextView) findViewById(R.id.tv_my_diqu);
		tv_mine_birth = (TextView) findViewById(R.id.tv_my_birth);

		rl_mine_resume_jianjie = (RelativeLayout) findViewById(R.id.rl_mine_resume_jianjie);

		bn_ret.setOnClickListener(this);
		tv_top.setText("基本信息");
		btn_top_right.setText("保存");
		btn_top_right.setTextSize(CommonUtils.sp2px(this, 7));
		tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);

		// 保存
		btn_top_right.setOnClickListener(this);
		// This second call overrides the size set a few lines above.
		btn_top_right.setTextSize(CommonUtils.sp2px(this, 6));

		rl_mine_resume_img.setOnClickListener(this);
		rl_mine_resume_birth.setOnClickListener(this);
		rl_mine_resume_diqu.setOnClickListener(this);

		iv_resume_nan.setOnClickListener(this);
		iv_resume_nv.setOnClickListener(this);
		rl_mine_resume_jianjie.setOnClickListener(this);

		civ_resume_img.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// isLoad is true only on the first resume; after that, returning from the camera, gallery
		// or bio editor just redraws the bio from shared state, keeping unsaved edits.
		if (isLoad) {
			loadDatasAndSetView();
		} else {
			tv_jianjie.setText(SysApplication.resumeString);
		}
		StatService.onResume(MineResumeActivity.this);
		isLoad = false;
		LogUtils.LogE("ashen", "line321.....isLoad:" + isLoad);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(MineResumeActivity.this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.bn_ret:
			finish();
			break;
		case R.id.btn_top_right:
			saveAndSubmit();
			break;
		// The popup is created once on first tap, anchored to the region row, and reused
		// afterwards.
		case R.id.rl_mine_resume_img:
			if (photoPopupWindow == null) {
				photoPopupWindow = new PhotoOperatePopupWindow(
						MineResumeActivity.this, rl_mine_resume_diqu);
				photoPopupWindow
						.setOnPhotoPopupWindowListener(MineResumeActivity.this);
			}
			photoPopupWindow.show();
			break;

		case R.id.civ_resume_img:
			showPhoto();
			break;
		case R.id.rl_mine_resume_birth:
			showBirthDialog();
			break;
		case R.id.rl_mine_resume_diqu:
			showProjectDialog();
			break;
		case R.id.iv_resume_nan:
			clickNan();
			break;
		case R.id.iv_resume_nv:
			clickNv();
			break;

		// Opens the bio editor; its result reaches this screen through
		// SysApplication.resumeString, which onResume redraws.
		case R.id.rl_mine_resume_jianjie:
			Intent editIntent = new Intent(MineResumeActivity.this,
					EditResumeActivity.class);
			editIntent.putExtra("resume", resume);
			startActivity(editIntent);
			MineResumeActivity.this.overridePendingTransition(
					R.anim.base_next_in, R.anim.base_next_out);

			break;
		default:
			break;
		}

	}

	/**
	 * Shows a freshly picked local photo if there is one, else the remote avatar URL; with
	 * neither, nothing opens.
	 */
	private void showPhoto() {

		Intent photo_intent = new Intent(MineResumeActivity.this,
				PhotoActivity.class);
		if (!TextUtils.isEmpty(photo_path)) {
			photo_intent.putExtra("local", true);
			photo_intent.putExtra("url", photo_path);
			startActivity(photo_intent);
		} else if (!TextUtils.isEmpty(img)) {
			photo_intent.putExtra("url", img);
			startActivity(photo_intent);
		}
	}

	/**
	 * Overridden so every close, including the one after a successful save, plays the backward
	 * transition.
	 */
	@Override
	public void finish() {
		super.finish();
		MineResumeActivity.this.overridePendingTransition(
				R.anim.base_previous_in, R.anim.base_previous_out);
	}

	/**
	 * Checks run in order: a sex must be chosen, then network must be available, before any upload
	 * thread starts.
	 */
	private void saveAndSubmit() {
		if (!isNan && !isNv) {
			Toast.makeText(this, "请选择您的性别", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		postFileQue();
	}

	// ===================上传图片================================//
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * params and upfiles are reused for every save and never cleared, so keys from an earlier
	 * attempt stay in them.
	 */
	Map<String, File> upfiles = new HashMap<String, File>();
	private boolean isLoad = true;

	/**
	 * Does the blocking upload on a new thread; only IOException is caught there, and the result
	 * is handled on the UI thread via handler.
	 */
	void postFileQue() {
		startLoading();
		final String submit_url = "https://api.clinic-app.example/user261/setuser/"
				+ SysApplication.getUrlSuffix(MineResumeActivity.this);
		LogUtils.LogE("upload", submit_url);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getStringParams();
					getFile();
					String data = MineResumeActivity.post(submit_url, params,
							upfiles);
					LogUtils.LogE("upload", "result:" + data);
					final String result = data;

					handler.post(new Runnable() {
						public void run() {
							String code = JSONUtil.resolveJson(result,
									"code");
							String mess = JSONUtil.resolveJson(result,
									"message");
							stopLoading();
							// Any code other than "1" counts as failure, and the server message is
							// replaced by a fixed success or failure text.
							if ("1".equals(code)) {
								mess = "成功";
								finish();
							} else {
								mess = "失败";
							}
							Toast.makeText(MineResumeActivity.this, mess,
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							stopLoading();
							Toast.makeText(MineResumeActivity.this, "失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Runs on the worker thread and snapshots the current fields into params. The birthday is not
	 * zero-padded, e.g. year 1985, month 3, day 7 gives "1985-3-7".
	 */
	void getStringParams() {
		params.put("uid",
				Cfg.loadInt(MineResumeActivity.this, "user_id", 0) + "");
		String sex = "";
		if (isNan) {
			sex = "1";
		} else {
			sex = "2";
		}
		params.put("sex", sex);

		LogUtils.LogE("akakak", "sex:" + sex);
		params.put("birthday", year + "-" + month + "-" + day);
		params.put("persign", SysApplication.resumeString);
		// Province and city are sent as ids from the tree beans, not as names, and only after the
		// dialog was confirmed.
		if (isRegionSet) {
			LogUtils.LogE("akakak", "pid:" + provinces.get(province_index).get_id()
					+ ",cid:" + cities.get(province_index).get(city_index).get_id());
			params.put("province", provinces.get(province_index).get_id());
			params.put("city", cities.get(province_index).get(city_index).get_id());
		}

		LogUtils.LogE("ashenbeu", "resume:" + SysApplication.resumeString);

		LogUtils.LogE("akakak", "birth:" + year + ":" + month + ":" + day);
	}

	/**
	 * Adds the avatar only when a new local photo was chosen; otherwise the request carries text
	 * fields alone.
	 */
	void getFile() {
		if (!TextUtils.isEmpty(photo_path)) {
			upfiles.put("avatar", new File(photo_path));
		}
	}

	/**
	 * Blocking multipart/form-data POST. Each text field is written as boundary line,
	 * Content-Disposition header, blank line, value; each file adds a Content-Type line and its
	 * raw bytes; a closing boundary ends the body. Returns the response body with line breaks
	 * removed.
	 */
	public static String post(String actionUrl, Map<String, String> params,
			Map<String, File> files) throws IOException {

		String BOUNDARY = "******";
		String PREFIX = "--";
		String LINEND = "\r\n";

		URL uri = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
		conn.setReadTimeout(10 * 1000); // 读取超时
		conn.setDoInput(true);// 允许输入
		conn.setDoOutput(true);// 允许输出
		conn.setUseCaches(false); // 不允许使用缓存
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		// The boundary declared here must match the one written before every part and in the
		// closing marker below.
		conn.setRequestProperty("Content-Type", "multipart/form-data" + ";"
				+ "boundary" + "=" + BOUNDARY);

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {// 构建表单字段内容
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINEND);
			sb.append("Content-Disposition: form-data; name=\""
					+ entry.getKey() + "\"" + LINEND);
			sb.append(LINEND);
			sb.append(entry.getValue());
			sb.append(LINEND);
		}

		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		// getBytes uses the platform default charset, so field values are encoded in that charset.
		outStream.write(sb.toString().getBytes());// 发送表单字段数据

		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				StringBuilder fileHeader = new StringBuilder();
				fileHeader.append(PREFIX);
				fileHeader.append(BOUNDARY);
				fileHeader.append(LINEND);
				// The filename sent is the file's full path as given by File.toString.
				fileHeader.append("Content-Disposition: form-data; name=\""
						+ file.getKey() + "\"" + "; filename=\""
						+ file.getValue() + "\"" + LINEND);

				LogUtils.LogE("ashenbei", "upload key:" + file.getKey()
						+ ",value:" + file.getValue());

				fileHeader.append("Content-Type:image/pjpeg" + LINEND);

				fileHeader.append(LINEND);
				outStream.write(fileHeader.toString().getBytes());

				InputStream is = new FileInputStream(file.getValue());
				// The file is copied in 50 KB chunks until read returns -1.
				byte[] buffer = new byte[1024 * 50];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}

				is.close();
				// The line break after the file bytes closes this part before the next boundary.
				outStream.write(LINEND.getBytes());
			}
		}

		// Closing marker is "--" + boundary + "--" followed by a line break.
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);
		outStream.flush();
		// Sends the request and waits for the status line; for an error status getInputStream
		// throws IOException, which reaches the caller's catch.
		conn.getResponseCode();
		InputStream in = conn.getInputStream();
		InputStreamReader isReader = new InputStreamReader(in);
		BufferedReader bufReader = new BufferedReader(isReader);
		String line = "";
		String data = "";

		while ((line = bufReader.readLine()) != null)
			data += line;

		outStream.close();
		conn.disconnect(); // 断开连接，终止此连接。

		LogUtils.LogE("ashenhjhjhjhj", "dataashen:" + data);

		return data;
	}

	private void showProjectDialog() {

		// When the tree is not ready, it reloads and returns; the user must tap again once it
		// arrives.
		if (!isDiQuDone) {
			Toast.makeText(this, "数据未加载，重新加载中，稍候重试",
					Toast.LENGTH_SHORT).show();
			loadDiQuDatas();
			return;

		}

		loadConfigData();
		selectDialog.show();
		selectDialog.configParams();
	}

	/**
	 * Fills the pickers with all provinces and the cities of the committed province_index, setting
	 * the static AnLiActivity.isFirst to true, whereas configDialogData sets it to false.
	 */
	private void loadConfigData() {

		AnLiActivity.isFirst = true;
		ArrayList<String> city_li = city_names.get(province_index);

		String[] province_arr = new String[province_names.size()];
		String[] city_arr = new String[city_li.size()];

		// toArray fills the presized arrays, which already have exactly the list sizes.
		province_arr = province_names.toArray(province_arr);
		city_arr = city_li.toArray(city_arr);

		selectDialog.setTopDatas(province_arr);
		selectDialog.setSubDatas(city_arr);
		selectDialog.setNumberPickerAgain();

	}

	/**
	 * Tapping the checked icon unchecks it, leaving neither sex chosen, which makes saving refuse
	 * until one is picked.
	 */
	private void clickNv() {
		if (isNv) {
			iv_resume_nv.setImageResource(R.drawable.anli_female_not_checked);
			isNv = false;
		} else {
			iv_resume_nv.setImageResource(R.drawable.anli_female);
			iv_resume_nan.setImageResource(R.drawable.anli_man_not_checked);

			isNan = false;
			isNv = true;
		}
	}

	/**
	 * Mirror of clickNv: checking one sex always unchecks the other.
	 */
	private void clickNan() {
		if (isNan) {
			iv_resume_nan.setImageResource(R.drawable.anli_man_not_checked);
			isNan = false;
		} else {
			iv_resume_nan.setImageResource(R.drawable.anli_man);
			iv_resume_nv.setImageResource(R.drawable.anli_female_not_checked);
			isNan = true;
			isNv = false;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open photo popup; only when none is showing does it leave the
		// screen.
		if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
			photoPopupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Needs mounted external storage; the photo is written to a timestamped JPEG in a folder under
	 * its root, and the result comes back with request code 1.
	 */
	@Override
	public void takePhoto() {
		photoPopupWindow.dismiss();
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String dirPath = Environment.getExternalStorageDirectory()
						.toString() + "/ClinicDoctorImage";
				File path = new File(dirPath);
				if (!path.exists()) {
					path.mkdirs();
				}
				File file = new File(path, "clinicDoctor"
						+ System.currentTimeMillis() + ".JPEG");
				mOutPutFileUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(MineResumeActivity.this, "sd卡未插入!", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void pickGallery() {
		photoPopupWindow.dismiss();
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Gallery results come back with request code 2 and are resolved to a file path in
		// onActivityResult.
		startActivityForResult(pickIntent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Clearing isLoad stops the following onResume from reloading the profile and discarding
		// the photo just chosen.
		isLoad = false;
		LogUtils.LogE("ashen", "line662.....isLoad:" + isLoad);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// photo_path keeps its previous value when the URI was lost.
				if (mOutPutFileUri != null) { // 拍照期间页面被重建时为空
					photo_path = mOutPutFileUri.getPath();
				}
				LogUtils.LogE("data", (intent == null) + "path:" + photo_path);

				// The preview is updated only when the camera returns no intent, decoding the file
				// written to mOutPutFileUri.
				if (intent != null) {
					LogUtils.LogE("data", intent.toString());
				} else {
					Bitmap bitmap = CommonUtils.decodeFile(photo_path, 200);
					LogUtils.LogE("data", "" + (bitmap == null));

					if (bitmap != null) {
						civ_resume_img.setImageBitmap(bitmap);

						if (current_bit != null) {
							current_bit.recycle();
							current_bit = bitmap;
						}
					}
				}
				break;
			case 2:
				isLoad = false;
				if (intent != null) {
					// The gallery URI is queried for its MediaStore DATA column to obtain a file
					// path that getFile can upload.
					Uri uri = intent.getData();
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							photo_path = cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA));
							Bitmap bitmap = CommonUtils.decodeFile(photo_path,
									200);

							civ_resume_img.setImageBitmap(bitmap);

							LogUtils.LogE("ashen", "path:" + photo_path);

							if (current_bit != null) {
								current_bit.recycle();
								current_bit = bitmap;
							}
						}
						cursor.close();
					}
				}
				break;
			}
		}
	}

	// ===================生日选择========================//
	private void showBirthDialog() {

		// Builds the birthday picker from the stored date, converting the 1-based month to
		// DatePicker's 0-based month; the dialog's own date callback is null, so only the custom
		// buttons act.
		final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, year,
				month - 1, day);

		datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = datePickerDialog
								.getDatePicker();
						int y = datePicker.getYear();
						int m = datePicker.getMonth();
						int d = datePicker.getDayOfMonth();
						MineResumeActivity.this.year = y;
						// Example: picking March yields m = 2, stored as month 3.
						MineResumeActivity.this.month = m + 1;
						MineResumeActivity.this.day = d;
						isBirthSet = true;
						System.out.println(y + "," + m + "," + d);
						tv_mine_birth.setText((MineResumeActivity.this.year
								+ "年"
								+ MineResumeActivity.this.month
								+ "月"
								+ d + "日"));

					}
				});
		datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("BUTTON_NEGATIVE~~");
					}
				});

		DatePicker datePicker = datePickerDialog.getDatePicker();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date epochdate = null;
		Date maxdate = null;
		Date mindate = null;
		try {
			epochdate = sdf.parse("1970-01-01");
			maxdate = sdf.parse("2005-12-31");
			mindate = sdf.parse("1902-01-01");
			// Limits are passed as milliseconds measured from 1970-01-01 parsed in the same local
			// zone: latest 2005-12-31, earliest 1902-01-01.
			datePicker.setMaxDate(maxdate.getTime() - epochdate.getTime());
			// The lower limit is skipped only when the stored date equals the upper limit exactly.
			if (year != 2005 || month != 12 || day != 31) {
				datePicker.setMinDate(mindate.getTime() - epochdate.getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// No title, background blurred, and touching outside does not dismiss the dialog.
		datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePickerDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.show();

	}

	// ==================生日选择完毕===========================//
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Records which button of a dialog using this activity as listener was pressed.
		LogUtils.LogE("ashenbei", which + "");
		status_click_button = which;
	}

	@Override
	public void onTopProjectChanged(int pos) {
		// Choosing another province resets the city to its first entry and refills the city picker
		// for it.
		temp_top = pos;
		temp_sub = 0;
		configDialogData();
	}

	@Override
	public void onSubProjectChanged(int pos) {
		// Only the pending position changes; nothing is committed until onOkButtonClick.
		temp_sub = pos;
		LogUtils.LogE("ashensss", "sub:" + temp_sub);
	}

	@Override
	public void onOkButtonClick(int top, int sub) {
		// Commits the dialog's positions, marks the region for saving, and redraws the label from
		// the tree beans.
		province_index = top;
		city_index = sub;
		isRegionSet = true;

		LogUtils.LogE("ashensss", "top:" + top + ",sub:" + sub);

		String province = provinces.get(province_index).getName();
		LogUtils.LogE("ashensss", "province:" + province);
		String city = cities.get(province_index).get(city_index).getName();
		tv_mine_diqu.setText(province + ":" + city);

	}

	/**
	 * Refills the pickers for the province being browsed (temp_top) rather than the committed
	 * province_index.
	 */
	private void configDialogData() {

		AnLiActivity.isFirst = false;
		ArrayList<String> city_li = city_names.get(temp_top);

		LogUtils.LogE("dialogs", "top pos:" + temp_top + ",sub size:"
				+ city_li.size());

		String[] province_arr = new String[province_names.size()];
		String[] city_arr = new String[city_li.size()];

		province_arr = province_names.toArray(province_arr);
		city_arr = city_li.toArray(city_arr);

		LogUtils.LogE("ioioio", "sub:" + city_arr.length);

		selectDialog.setTopDatas(province_arr);
		selectDialog.setSubDatas(city_arr);
		selectDialog.setNumberPickerAgain();

	}

}
