/*
 * Collects a case form: a pair of exclusive toggles, age, cost, description, a two-level project
 * choice and up to five photos, then submits it as a multipart POST. On create it fetches a tag
 * tree with KJHttp, and operateResult flattens it into parallel lists that feed the
 * ProjectSelectDialog pickers. onOkButtonClick turns the picked indices into all_id and sub_id.
 * Camera or gallery results are decoded into bitmaps shown by the inner adapter, with their file
 * paths at the same index. Submit validates the form, then a background thread builds params and
 * upfiles, posts them, and hands the reply back to the main thread through handler.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.bean.AnliListData;
import com.nordarel.quicklyask_doctor.bean.ZhengXingXiangMuData;
import com.nordarel.quicklyask_doctor.bean.ZhengXingXiangMuResult;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.HorizontialListView;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

/**
 * 发布案例类
 */
public class AnLiActivity extends Activity implements View.OnClickListener, PhotoOperatePopupWindow.OnPhotoPopupWindowClicked, ProjectSelectDialog.onProjectConentChangeListener
{

	private Button btn_top_right;
	private RelativeLayout bn_ret, anli_last_rl;
	private TextView tv_top;
	private RelativeLayout rl_nan, rl_nv, rl_xiangmu, rl_age;
	private ImageView iv_nan, iv_nv;
	private HorizontialListView hlv_input_dialog;
	private LinearLayout ll_anli_upload_photo;

	/**
	 * At most one of these is true, because each toggle in onClick clears the other; both may be
	 * false, and submit refuses that state.
	 */
	private boolean isNan, isNv;
	private TextView tv_select_xiangmu;

	/**
	 * photos and photo_paths are parallel: index i holds the bitmap decoded from path i. Every add
	 * and remove touches both lists so the indices stay aligned, and getFile uploads from
	 * photo_paths.
	 */
	private ArrayList<Bitmap> photos;
	private ArrayList<String> photo_paths;
	/**
	 * Path of the most recent camera target or gallery pick; takePhoto sets it before the camera
	 * runs, and onActivityResult reads it.
	 */
	private String photo_path;
	private Uri mOutPutFileUri;

	private Dialog dialog;

	private HorizontialListViewAdapter hlv_adapter;
	private PhotoOperatePopupWindow photoPopupWindow;

	private EditText et_age;
	private EditText et_anli_cost;
	private EditText et_anli_des;

	private ZhengXingXiangMuResult xiangmu_result;
	/**
	 * operateResult fills all_projects, sub_projects, all_project_name and sub_project_names in
	 * one loop order, so index i in each refers to the same top-level entry.
	 */
	private ArrayList<ZhengXingXiangMuData> all_projects;
	private ArrayList<ArrayList<AnliListData>> sub_projects;
	private ArrayList<String> all_project_name;
	private ArrayList<ArrayList<String>> sub_project_names;
	private HashMap<ZhengXingXiangMuData, ArrayList<AnliListData>> xiangmu_datas;

	/**
	 * Picker positions while the dialog is open; configDialogData uses the top position to choose
	 * which sub names to show.
	 */
	int temp_top_current_position = 0;
	int temp_sub_current_position = 0;

	/**
	 * Last confirmed choice, set in onOkButtonClick; loadConfigData reopens the dialog with the
	 * sub list of index_top. isFirst is set true on opening and false when the top picker changes.
	 */
	public static int index_top;
	public static int index_sub;
	public static boolean isFirst;
	private ProjectSelectDialog selectDialog;
	/**
	 * Set only at the end of operateResult; until then showProjectDialog will not open the dialog.
	 */
	boolean isLoadFinish;

	/**
	 * Stay null until onOkButtonClick runs, and submit is refused while either is empty.
	 */
	private String all_id;
	private String sub_id;

	/**
	 * Blocks a second upload; set just before postFileQue and cleared on the main thread after
	 * either outcome.
	 */
	private boolean submitting;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		selectDialog = new ProjectSelectDialog(this);
		selectDialog.setProjectDialogChangeListener(this);
		// Must come before setContentView, or Android throws when the title feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_anli);
		// The lists are created before loadData, so the callback always has somewhere to append.
		xiangmu_datas = new HashMap<ZhengXingXiangMuData, ArrayList<AnliListData>>();
		all_projects = new ArrayList<ZhengXingXiangMuData>();
		sub_projects = new ArrayList<ArrayList<AnliListData>>();
		all_project_name = new ArrayList<String>();
		sub_project_names = new ArrayList<ArrayList<String>>();
		loadData();
		initTitle();
		initView();
		// Created after the adapter is attached in initView; the adapter reads photos only when
		// the list lays out, after onCreate returns.
		photos = new ArrayList<Bitmap>();
		photo_paths = new ArrayList<String>();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}

	private void showProjectDialog()
	{
		// Each tap before the load finishes starts another request, and the user must tap again
		// once it completes.
		if (!isLoadFinish)
		{
			Toast.makeText(this, "数据未加载，将重新加载....", Toast.LENGTH_SHORT).show();
			loadData();
			return;
		}
		loadConfigData();
		selectDialog.show();
		selectDialog.configParams();
	}

	private void loadConfigData()
	{
		// The return leaves only this method, so showProjectDialog still shows the dialog, just
		// without new data.
		if (sub_project_names.size() == 0)
		{
			Toast.makeText(this, "网络出错", Toast.LENGTH_SHORT).show();
			return;
		}
		isFirst = true;
		// Uses the last confirmed top index (0 at first), so the sub picker opens on the names for
		// that entry.
		ArrayList<String> str_subs = sub_project_names.get(index_top);
		LogUtils.LogE("dialogs", "top pos:" + temp_top_current_position + ",sub size:" + str_subs.size());
		String[] ss = new String[all_project_name.size()];
		String[] subs = new String[str_subs.size()];
		// toArray with a correctly sized array fills that array and returns it.
		String[] tops = all_project_name.toArray(ss);
		subs = str_subs.toArray(subs);
		LogUtils.LogE("ioioio", "sub:" + subs.length);

		selectDialog.setTopDatas(tops);
		selectDialog.setSubDatas(subs);

		selectDialog.setNumberPickerAgain();
	}

	private void configDialogData()
	{
		isFirst = false;
		// Called when the top picker moves. Example: moving to position 2 loads
		// sub_project_names.get(2) into the sub picker.
		ArrayList<String> str_subs = sub_project_names.get(temp_top_current_position);
		LogUtils.LogE("dialogs", "top pos:" + temp_top_current_position + ",sub size:" + str_subs.size());
		String[] ss = new String[all_project_name.size()];
		String[] subs = new String[str_subs.size()];
		String[] tops = all_project_name.toArray(ss);
		subs = str_subs.toArray(subs);
		LogUtils.LogE("ioioio", "sub:" + subs.length);

		selectDialog.setTopDatas(tops);
		selectDialog.setSubDatas(subs);

		selectDialog.setNumberPickerAgain();
	}

	private void loadData() 
	{
		KJHttp kjh = new KJHttp();
		String url = "https://doctorapp.example/board261//tagtree/"+SysApplication.getUrlSuffix(AnLiActivity.this);
		LogUtils.LogE("anli", url);
		kjh.get(url, new StringCallBack() 
		{
			@Override
			public void onSuccess(String ts) 
			{
				LogUtils.LogE("anli", ts);
				String code = JSONUtil.resolveJson(ts, "code");
				String message = JSONUtil.resolveJson(ts, "message");
				// Only code "1" is parsed; any other code shows the server message, and a parse
				// exception shows a toast instead.
				if ("1".equals(code)) 
				{
					try 
					{
						xiangmu_result = JSONUtil.TransformSingleBean(ts, ZhengXingXiangMuResult.class);
						operateResult(xiangmu_result);
						LogUtils.LogE("haha", xiangmu_result.toString());
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(AnLiActivity.this, "解析数据出错", Toast.LENGTH_SHORT).show();
					}
				} 
				else 
				{
					Toast.makeText(AnLiActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void operateResult(ZhengXingXiangMuResult result) 
	{
		// The first loop fills the parallel lists. Example: data [A{a1,a2}, B{b1}] gives
		// all_projects [A,B] and sub_projects [[a1,a2],[b1]]. Results are appended, not cleared,
		// so each successful load adds another copy.
		ArrayList<ZhengXingXiangMuData> datas = result.getData();
		for (int i = 0; i < datas.size(); i++) 
		{
			ZhengXingXiangMuData zhengXingXiangMuData = datas.get(i);
			ArrayList<AnliListData> a_list = zhengXingXiangMuData.getList();
			xiangmu_datas.put(zhengXingXiangMuData, a_list);
			all_projects.add(zhengXingXiangMuData);
			sub_projects.add(a_list);
		}
		// This pass only logs the tree.
		for (int i = 0; i < all_projects.size(); i++) 
		{
			ZhengXingXiangMuData zhengXingXiangMuData = all_projects.get(i);
			LogUtils.LogE("alal", "name:" + zhengXingXiangMuData.getName());
			for (int j = 0; j < zhengXingXiangMuData.getList().size(); j++) 
			{
				LogUtils.LogE("alal", "subName:" + zhengXingXiangMuData.getList().get(j).getName());
			}
			LogUtils.LogE("alal", "=============================================");
		}

		// Builds the name lists for the pickers; for the example above: [A,B] and [[a1,a2],[b1]].
		for (int i = 0; i < all_projects.size(); i++) 
		{
			ZhengXingXiangMuData zhengXingXiangMuData = all_projects.get(i);
			all_project_name.add(zhengXingXiangMuData.getName());
			ArrayList<AnliListData> a_list = zhengXingXiangMuData.getList();
			ArrayList<String> tempNames = new ArrayList<String>();
			for (int j = 0; j < a_list.size(); j++) 
			{
				tempNames.add(a_list.get(j).getName());
			}
			sub_project_names.add(tempNames);
		}
		// Set last, so the dialog never sees half-built name lists.
		isLoadFinish = true;
	}

	private void initView()
	{
		et_anli_cost = (EditText) findViewById(R.id.et_anli_cost);
		et_anli_des = (EditText) findViewById(R.id.et_anli_des);

		rl_age = (RelativeLayout) findViewById(R.id.rl_age);
		et_age = (EditText) findViewById(R.id.et_age);
		rl_age.setOnClickListener(this);

		rl_xiangmu = (RelativeLayout) findViewById(R.id.rl_xiangmu);
		tv_select_xiangmu = (TextView) findViewById(R.id.tv_select_xiangmu);
		rl_xiangmu.setOnClickListener(this);

		rl_nan = (RelativeLayout) findViewById(R.id.rl_nan);
		rl_nv = (RelativeLayout) findViewById(R.id.rl_nv);
		iv_nan = (ImageView) findViewById(R.id.iv_nan);
		iv_nv = (ImageView) findViewById(R.id.iv_nv);
		rl_nan.setOnClickListener(this);
		rl_nv.setOnClickListener(this);

		ll_anli_upload_photo = (LinearLayout) findViewById(R.id.ll_anli_upload_photo);

		hlv_input_dialog = (HorizontialListView) findViewById(R.id.hlv_input_dialog);
		hlv_adapter = new HorizontialListViewAdapter();
		hlv_input_dialog.setAdapter(hlv_adapter);
		hlv_input_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bitmap b;
				Log.e("szx", "click+pos:" + (position));
				// When five photos are shown, every cell is a photo and a tap removes it.
				// Otherwise the last cell is the add button.
				if (photos.size() == 5)
				{
					Log.e("ashen", "全是照片，删除:" + (position));
					b = photos.remove(position);
					photo_paths.remove(position);
					b.recycle();
					hlv_adapter.notifyDataSetChanged();
				}
				else
				{
					// Equivalent to position == photos.size(), the add cell. Example: with 3
					// photos, tapping position 3 opens the popup and tapping position 1 removes
					// the second photo and its path.
					if ((position + 1) == (photos.size() + 1))
					{
						Log.e("ashen", "增加照片到:" + (position));
						photoPopupWindow.show();
					}
					else
					{
						Log.e("ashen", "部分照片，删除:" + (position));
						b = photos.remove(position);
						photo_paths.remove(position);
						// Recycled only after it leaves photos, so the adapter will not bind it
						// again.
						b.recycle();
						hlv_adapter.notifyDataSetChanged();
					}
				}
				// Once the last photo is removed, the list is swapped back for the upload
				// placeholder, the reverse of setPhotoView.
				if (photos.size() == 0)
				{
					hlv_input_dialog.setVisibility(View.GONE);
					ll_anli_upload_photo.setVisibility(View.VISIBLE);
				}
			}
		});

		ll_anli_upload_photo.setOnClickListener(this);

		anli_last_rl = (RelativeLayout) findViewById(R.id.anli_last_rl);
		// 初始化图片操作PopupWindow
		photoPopupWindow = new PhotoOperatePopupWindow(this, anli_last_rl);
		photoPopupWindow.setOnPhotoPopupWindowListener(this);
	}

	private void initTitle()
	{
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		tv_top = (TextView) findViewById(R.id.tv_top);
		btn_top_right = (Button) findViewById(R.id.btn_top_right);

		tv_top.setText("发布案例");
		btn_top_right.setText("提交");

		btn_top_right.setOnClickListener(this);
		bn_ret.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bn_ret:
			finish();
			break;
		// Checks run in order: network, sex toggle, age, project, at least one photo, description.
		// The first one that fails shows a toast and returns.
		case R.id.btn_top_right:// 提交按钮
			if (!CommonUtils.isNetworkConnected(AnLiActivity.this))
			{
				Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isNan && !isNv)
			{
				Toast.makeText(this, "选择性别", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(et_age.getText().toString()))
			{
				Toast.makeText(this, "选择年龄", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(all_id) || TextUtils.isEmpty(sub_id))
			{
				Toast.makeText(this, "请选择项目", Toast.LENGTH_SHORT).show();
				return;
			}

			if (photo_paths.size() <= 0)
			{
				Toast.makeText(this, "请上传至少一张照片", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(et_anli_des.getText().toString()))
			{
				Toast.makeText(this, "请输入描述内容", Toast.LENGTH_SHORT).show();
				return;
			}

			// Tested after validation, so an invalid form still reports its error while an upload
			// is running.
			if(submitting)
			{
				Toast.makeText(this, "正在提交中...", Toast.LENGTH_SHORT).show();
				return;
			}
			submitting = true;
			postFileQue();
			break;

		case R.id.ll_anli_upload_photo:

			if (photoPopupWindow.isShowing())
			{
				photoPopupWindow.dismiss();
				LogUtils.LogE("aa", "139");
			}
			else
			{
				LogUtils.LogE("aa", "142");
				photoPopupWindow.show();
			}

			break;
		case R.id.rl_age:
			et_age.requestFocus();
			CommonUtils.inputMethodShowOrHide(AnLiActivity.this);
			break;
		case R.id.rl_nan:
			// Tapping the selected toggle clears it; tapping the other one selects it and clears
			// this one.
			if (isNan)
			{
				iv_nan.setImageResource(R.drawable.anli_man_not_checked);
				isNan = false;
			}
			else
			{
				iv_nan.setImageResource(R.drawable.anli_man);
				iv_nv.setImageResource(R.drawable.anli_female_not_checked);
				isNan = true;
				isNv = false;
			}
			break;
		case R.id.rl_nv:
			if (isNv)
			{
				iv_nv.setImageResource(R.drawable.anli_female_not_checked);
				isNv = false;
			}
			else
			{
				iv_nv.setImageResource(R.drawable.anli_female);
				iv_nan.setImageResource(R.drawable.anli_man_not_checked);
				isNan = false;
				isNv = true;
			}
			break;

		case R.id.rl_xiangmu:
			showProjectDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public void takePhoto()
	{
		photoPopupWindow.dismiss();

		// The camera writes to external storage, so without mounted media nothing is launched.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Toast.makeText(AnLiActivity.this, "sd卡未插入!", Toast.LENGTH_LONG).show();
			return;
		}
		try
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// 获取sdcard路径
			String sdcardPathDir = Environment.getExternalStorageDirectory().toString() + "/DoctorAppImage";

			File file = new File(sdcardPathDir);
			if (!file.exists())
			{
				file.mkdirs();
			}

			// A millisecond timestamp gives each capture its own file name. The path is kept in
			// photo_path because the result intent need not carry it.
			File mOutPutFile = new File(file, "doctorApp" + System.currentTimeMillis() + ".JPEG");
			mOutPutFileUri = Uri.fromFile(mOutPutFile);
			photo_path = mOutPutFile.getPath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			// Request code 1 is handled as a camera result in onActivityResult.
			AnLiActivity.this.startActivityForResult(intent, 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void pickGallery()
	{
		photoPopupWindow.dismiss();
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 is handled as a gallery result in onActivityResult.
		startActivityForResult(intent, 2);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Runs on every finish, including the one after a successful submit.
		overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, and the list is left unchanged.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case 1:
				Bitmap photo = null;
				LogUtils.LogE("data", (data == null) + "path:" + photo_path);
				// 照片已存到 EXTRA_OUTPUT 指定的文件，有的相机仍会返回 data
				if (data != null)
				{
					LogUtils.LogE("data", data.toString());
				}
				// The bitmap comes from the file written to EXTRA_OUTPUT, not from data; if
				// decoding gives null, no photo is added.
				photo = CommonUtils.decodeFile(photo_path, 200);
				LogUtils.LogE("ashenbeiasas", "is:" + (photo == null));
				LogUtils.LogE("data", "" + (photo == null));
				if (photo == null)
					return;
				setPhotoView(photo);
				break;
			case 2:
				if (data != null)
				{
					Uri uri = data.getData();

					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null)
					{
						if (cursor.moveToFirst())
						{
							// Reads the file path from the DATA column and overwrites photo_path
							// so setPhotoView stores this path. getColumnIndexOrThrow throws if
							// the provider has no such column.
							photo_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
							photo = CommonUtils.decodeFile(photo_path, 200);
							if (photo != null)
								setPhotoView(photo);
						}
						cursor.close();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	private void setPhotoView(Bitmap photo)
	{
		LogUtils.LogE("aiyaya", "path:" + photo_path);
		photos.add(photo);
		photo_paths.add(photo_path);
		// Always true right after an add, so the list is shown and the placeholder hidden.
		if (photo_paths.size() > 0)
		{
			hlv_input_dialog.setVisibility(View.VISIBLE);
			ll_anli_upload_photo.setVisibility(View.GONE);
		}
		hlv_adapter.notifyDataSetChanged();
		LogUtils.LogE("lala", photo_path);
	}

	private class HorizontialListViewAdapter extends BaseAdapter
	{
		private int total;
		@Override
		public int getCount()
		{
			// 最多5张照片，未满时多出一个添加按钮
			if (photos.size() == 5)
				total = photos.size();
			else
				total = photos.size() + 1;
			return total;
		}

		@Override
		public Object getItem(int position)
		{
			return photos.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			// p is 1-based. With four photos, the fifth cell is the add button, which the first
			// check returns early.
			int p = position + 1;
			Log.e("szx", "pos:" + p + ",size:" + photos.size());
			if (p == 5 && photos.size() != 5)
			{
				view = LayoutInflater.from(AnLiActivity.this).inflate(R.layout.item_add, null);
				return view;
			}
			// The cell right after the last photo is the add button; every other cell shows
			// photos.get(position). Views are inflated fresh and convertView is not reused.
			if (p == photos.size() + 1)
			{
				Log.e("szx", "66");
				view = LayoutInflater.from(AnLiActivity.this).inflate(R.layout.item_add, null);
			}
			else
			{
				view = LayoutInflater.from(AnLiActivity.this).inflate(R.layout.item_photo, null);
				ImageView iv = (ImageView) view.findViewById(R.id.add_pt);
				iv.setImageBitmap(photos.get(position));
			}

			return view;
		}

	}
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * upload thread run there.
	 */
	Handler handler = new Handler();
	/**
	 * Reused across submits: getFile clears upfiles, while params keys are overwritten each time.
	 */
	Map<String, String> params = new HashMap<String, String>();
	Map<String, File> upfiles = new HashMap<String, File>();

	void postFileQue() 
	{
		final String submit_url = "https://doctorapp.example/forum261//doctorshare/"+SysApplication.getUrlSuffix(AnLiActivity.this);
		LogUtils.LogE("upload", submit_url);
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					getStringParams();
					getFile();
					// Runs off the main thread because post blocks on network I/O.
					final String result = post(submit_url, params, upfiles);
					LogUtils.LogE("upload", "result:" + result);
					handler.post(new Runnable() 
					{
						@Override
						public void run() 
						{
							submitting = false;
							String code = JSONUtil.resolveJson(result, "code");
							String message = JSONUtil.resolveJson(result, "message");
							stopLoading();
							String ms;
							// Code "1" closes the activity; any other code, including a null from
							// an unreadable reply, shows the failure toast.
							if ("1".equals(code)) 
							{
								ms = "成功";
								finish();
							} 
							else 
							{
								ms = "失败";
							}
							Toast.makeText(AnLiActivity.this, ms, Toast.LENGTH_SHORT).show();
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() 
					{
						@Override
						public void run() 
						{
							submitting = false;
							stopLoading();
							Toast.makeText(AnLiActivity.this, "失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	void getStringParams() 
	{
		params.put("uid", Cfg.loadInt(AnLiActivity.this, "user_id", 0) + "");
		// Example: all_id "12" and sub_id "34" give cateid "1090,12,34".
		params.put("cateid", "1090,"+all_id+","+sub_id);
		params.put("content", et_anli_des.getText().toString());
		
		// Submit has already required one toggle, so sex is always set by this point.
		if(isNan)
			params.put("sex", "1");
		else if(isNv)
			params.put("sex", "2");
		
		params.put("age", et_age.getText().toString());
		params.put("money", et_anli_cost.getText().toString());

		LogUtils.LogE("upload", "uid:" + Cfg.loadInt(AnLiActivity.this, "user_id", 0));
		LogUtils.LogE("upload", "cateid:" + "1090,"+all_id+","+sub_id);
		LogUtils.LogE("upload", "sex:" + params.get("sex"));
		LogUtils.LogE("upload", "content:" + et_anli_des.getText().toString());
		LogUtils.LogE("upload", "age:" + et_age.getText().toString());
		LogUtils.LogE("upload", "money:" + et_anli_cost.getText().toString());
	}
	
	void getFile() 
	{
		LogUtils.LogE("uploads", "size:" + photo_paths.size());
		upfiles.clear();
		if (photo_paths.size() > 0) 
		{
			for (int i = 0; i < photo_paths.size(); i++) 
			{
				// Keys run file1..fileN in photo order; for example, two paths give file1 and
				// file2. Because upfiles is a HashMap, the parts may be sent in a different order.
				upfiles.put("file" + (i + 1), new File(photo_paths.get(i)));
			}
		}
	}
	
	public static String post(String url, Map<String, String> params,
			Map<String, File> files) throws IOException {
		String BOUNDARY = "******"; // 定义数据分隔线
		URL uri = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
		conn.setReadTimeout(10 * 1000); // 读取超时
		conn.setDoInput(true);// 允许输入
		conn.setDoOutput(true);// 允许输出
		conn.setUseCaches(false); // 不允许使用缓存
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + BOUNDARY);

		// 首先组拼文本类型的参数
		StringBuilder sb = new StringBuilder();
		// Each text part is --BOUNDARY, CRLF, its Content-Disposition line, a blank line, then the
		// value and CRLF. All text parts are written before any file.
		for (Map.Entry<String, String> entry : params.entrySet()) 
		{
			sb.append("--");
			sb.append(BOUNDARY);
				sb.append("\r\n");
			sb.append("Content-Disposition: form-data; name=\""
					+ entry.getKey() + "\"" + "\r\n");
			sb.append("\r\n");
			sb.append(entry.getValue());
			sb.append("\r\n");
		}

		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		outStream.write(sb.toString().getBytes());
		// 发送文件数据
		if (files != null) 
		{
			for (Map.Entry<String, File> file : files.entrySet()) 
			{
				StringBuilder sb1 = new StringBuilder();
				sb1.append("--");
				sb1.append(BOUNDARY);
					sb1.append("\r\n");
				// The filename is the File's full path string, and the file's raw bytes follow the
				// blank line.
				sb1.append("Content-Disposition: form-data; name=\""
						+ file.getKey() + "\"; filename=\"" + file.getValue()
						+ "\"" + "\r\n");
				sb1.append("Content-Type:image/pjpeg" + "\r\n");
				sb1.append("\r\n");
				outStream.write(sb1.toString().getBytes());

				InputStream is = new FileInputStream(file.getValue());
				// Copies the file in 50 KB chunks until read returns -1, then ends the part with
				// CRLF.
				byte[] buffer = new byte[1024 * 50];
				int len = 0;
				while ((len = is.read(buffer)) != -1) 
				{
					outStream.write(buffer, 0, len);
				}

				is.close();
				outStream.write("\r\n".getBytes());
			}
		}
		// 请求结束标志
		byte[] end_data = ("--" + BOUNDARY + "--" + "\r\n").getBytes();
		outStream.write(end_data);
		outStream.flush();

		// Sends the request and waits for the status. For error statuses, getInputStream throws an
		// IOException, which reaches the caller's catch.
		conn.getResponseCode();
		InputStream in = conn.getInputStream();
		InputStreamReader isr = new InputStreamReader(in);  
	    BufferedReader bufReader = new BufferedReader(isr);  
	    String data="";  
	    String line = "";
	    // readLine drops line breaks, so a multi-line reply is joined into one string.
	    while((line=bufReader.readLine())!=null){  
	        data+=line;  
	    } 
	    
		outStream.close();
		conn.disconnect();
		return data;
	}
	
	public void startLoading() 
	{
		// Created lazily on first use; stopLoading does nothing if it was never created.
		if (dialog == null)
			dialog = new LoadingProgress(this, R.style.MyDialog);
		dialog.show();
	}

	public void stopLoading()
	{
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onTopProjectChanged(int temp_top_current_position)
	{
		this.temp_top_current_position = temp_top_current_position;
		// A new top entry has a different sub list, so the sub position resets to 0 before the sub
		// picker is refilled.
		temp_sub_current_position = 0;
		configDialogData();
	}

	@Override
	public void onSubProjectChanged(int temp_sub_current_position)
	{
		this.temp_sub_current_position = temp_sub_current_position;
	}

	@Override
	public void onOkButtonClick(int top, int sub)
	{
		index_top = top;
		index_sub = sub;
		// Indices map straight into all_projects and its sub list, which share the picker's order.
		// The label is shown as "top:sub", for example "A:a2".
		ZhengXingXiangMuData data = all_projects.get(top);
		all_id = data.get_id();
		AnliListData sub_data =  data.getList().get(sub);
		sub_id = sub_data.get_id();
		
		tv_select_xiangmu.setText(data.getName() + ":" + sub_data.getName());
	}

}
