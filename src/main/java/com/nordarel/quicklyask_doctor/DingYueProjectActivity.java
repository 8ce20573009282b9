/*
 * Lets the user choose subscribed project tags. It fetches a category tree from the server and
 * shows the top-level categories in a list. A SubProjectFragment shows the sub-items of the
 * highlighted category. On save it posts the ids of the checked sub-items back to the server. The
 * GET callback fills top_project and subProjects, binds the list and attaches the fragment with
 * checked_position. A list click changes checked_position, redraws the list and notifies the
 * fragment. Saving reads the checked flags on the AnliListData objects held in top_project.
 */
package com.nordarel.quicklyask_doctor;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.bean.AnliListData;
import com.nordarel.quicklyask_doctor.bean.ZhengXingXiangMuData;
import com.nordarel.quicklyask_doctor.bean.ZhengXingXiangMuResult;
import com.nordarel.quicklyask_doctor.fragment.SubProjectFragment;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;

import java.util.ArrayList;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

public class DingYueProjectActivity extends FragmentActivity implements
		View.OnClickListener {

	private RelativeLayout bn_ret;
	private TextView tv_top;
	private Button btn_top_right;
	private ListView lv_dingyue_project;
	private ProjectAdapter adapter;
	private ZhengXingXiangMuResult xiangmu_result;
	/**
	 * Top-level categories from the last successful load. It starts empty, so the adapter reports
	 * zero rows until data arrives.
	 */
	public ArrayList<ZhengXingXiangMuData> top_project;// 正式项目分类容器
	/**
	 * One sub-item list per category, appended in top_project order, so entry i belongs to
	 * category i.
	 */
	public ArrayList<ArrayList<AnliListData>> subProjects;
	private Dialog dialog;
	/**
	 * Index of the highlighted category. It defaults to 0, so the first row is highlighted and
	 * handed to the fragment on the first load.
	 */
	public int checked_position;
	/**
	 * Shared across saves; SaveAndSubmit clears it before building each request.
	 */
	StringBuilder sBuilder = new StringBuilder();
	private SubProjectFragment fragment;
	private FragmentTransaction transaction;
	public ArrayList<ArrayList<Boolean>> judege_all_checked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(DingYueProjectActivity.this);

		fragment = new SubProjectFragment();

		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		top_project = new ArrayList<ZhengXingXiangMuData>();
		subProjects = new ArrayList<ArrayList<AnliListData>>();
		judege_all_checked = new ArrayList<ArrayList<Boolean>>();

		// Starts the request and shows the loading dialog before the layout is inflated. The
		// callback later uses lv_dingyue_project, which initView assigns.
		loadProjectDatas();

		setContentView(R.layout.activity_dingyue_project);
		initView();
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the custom exit animation to every close, including the one after a successful
		// save.
		overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu statistics expects onResume and onPause calls in matching pairs.
		StatService.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);

	}

	private void initView() {

		lv_dingyue_project = (ListView) findViewById(R.id.lv_dingyue_project);
		// Created here but only attached to the list in operateResult, once data exists.
		adapter = new ProjectAdapter();
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		tv_top = (TextView) findViewById(R.id.tv_top);
		btn_top_right = (Button) findViewById(R.id.btn_top_right);

		tv_top.setText("订阅项目");
		btn_top_right.setText("保存");

		btn_top_right.setOnClickListener(this);
		bn_ret.setOnClickListener(this);

		lv_dingyue_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Tapping the row that is already highlighted does nothing.
				if (checked_position != position) {
					LogUtils.LogE("lalala", "click");
					checked_position = position;
					// A fresh adapter redraws every row with the new highlight.
					// setSelectionFromTop then scrolls the tapped row to the top of the list.
					adapter = new ProjectAdapter();
					lv_dingyue_project.setAdapter(adapter);
					lv_dingyue_project.setSelectionFromTop(position, 0);
					// Passes the new category index so the fragment can switch its sub-item list.
					fragment.adapterChanged(position);
				}

			}

		});

	}

	/**
	 * 项目数据
	 */
	private void loadProjectDatas() {
		startLoading();

		KJHttp kjh = new KJHttp();
		String url = "https://api.example/board261//tagtree/"
				+ SysApplication.getUrlSuffix(this);
		LogUtils.LogE("anli", url);
		kjh.get(url, new StringCallBack() {

			@Override
			public void onSuccess(String t) {
				stopLoading();
				LogUtils.LogE("anli", t);

				String code = JSONUtil.resolveJson(t, "code");
				String message = JSONUtil.resolveJson(t, "message");

				// The server signals success with code "1". Any other code just toasts the
				// server's message.
				if ("1".equals(code)) {
					try {
						xiangmu_result = JSONUtil.TransformSingleBean(t,
								ZhengXingXiangMuResult.class);
						operateResult(xiangmu_result);
						LogUtils.LogE("haha", xiangmu_result.toString());
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(DingYueProjectActivity.this, "解析数据出错",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(DingYueProjectActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopLoading();
				Toast.makeText(DingYueProjectActivity.this, strMsg,
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void operateResult(ZhengXingXiangMuResult result) {

		// Replaces the list reference. The adapter reads the top_project field on every call, so
		// it sees the new data.
		top_project = result.getData();

		for (int i = 0; i < top_project.size(); i++) {
			ZhengXingXiangMuData zhengxing_item = top_project.get(i);
			ArrayList<AnliListData> list = zhengxing_item.getList();
			// Appending in loop order keeps subProjects index i aligned with top_project index i.
			subProjects.add(list);
		}
		LogUtils.LogE("alalal", "top:" + top_project.size() + ":sub:"
				+ subProjects.size());
		lv_dingyue_project.setAdapter(adapter);

		transaction = DingYueProjectActivity.this.getSupportFragmentManager()
				.beginTransaction();
		// The fragment is attached only after the data has loaded. It gets the highlighted index
		// under the key "user", which is 0 on the first load.
		transaction.replace(R.id.sub_project_container, fragment);
		Bundle args = new Bundle();
		args.putInt("user", checked_position);
		fragment.setArguments(args);
		transaction.commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_ret:
			finish();
			break;

		case R.id.btn_top_right:
			SaveAndSubmit();

			break;

		default:
			break;
		}

	}

	/**
	 * 保存按钮点击后的操作：遍历 top_project，把所有选中子项的id用逗号连接，然后提交给服务端
	 */
	private void SaveAndSubmit() {

		// 项目没加载到时不提交，免得清空已订阅的项目
		if (xiangmu_result == null) {
			Toast.makeText(this, "数据未加载，无法提交", Toast.LENGTH_SHORT).show();
			return;
		}
		// Clears ids from an earlier attempt, so repeated taps do not pile them up.
		sBuilder.setLength(0);

		// 遍历top_project中所有数据，选择选中的子项id

		for (int i = 0; i < top_project.size(); i++) {

			ZhengXingXiangMuData data = top_project.get(i);
			ArrayList<AnliListData> sub_data_list = data.getList();
			// judge only makes sure each category's name is logged once, before its first checked
			// sub-item.
			boolean judge = false;

			for (int j = 0; j < sub_data_list.size(); j++) {
				AnliListData sub_data = sub_data_list.get(j);

				// A sub-item counts as selected only when its checked flag is exactly "1".
				if ("1".equals(sub_data.getChecked())) {

					if (!judge) {
						LogUtils.LogE("asas", "Top name:" + data.getName());
						judge = true;
					}

					sBuilder.append(sub_data.get_id() + ",");
					LogUtils.LogE("asas", "sub name:" + sub_data.getName());
				}
			}

		}

		int length = sBuilder.length();
		LogUtils.LogE("ashen", sBuilder.toString() + ":len:" + length);
		if (length != 0) {

			// Removes the trailing comma. If ids 3 and 7 are checked the builder holds "3,7," and
			// "3,7" is sent. With nothing checked it stays empty and an empty tagids is posted.
			sBuilder.deleteCharAt(length - 1);

		}
		LogUtils.LogE("lolo", sBuilder.toString());

		// 将数据返回给服务端
		KJHttp kjh = new KJHttp();
		String url = "https://api.example/board261/mytagsave/"
				+ SysApplication.getUrlSuffix(this);
		startLoading();
		KJStringParams param = new KJStringParams();

		// uid falls back to 0 when no user_id is stored.
		param.put("uid", Cfg.loadInt(DingYueProjectActivity.this, "user_id", 0)
				+ "");// 用户id
		param.put("tagids", sBuilder.toString());// 逗号分隔
		LogUtils.LogE("ajajaj", "url:" + url);
		LogUtils.LogE("ajajaj", "uid:"
				+ Cfg.loadInt(DingYueProjectActivity.this, "user_id", 0));
		LogUtils.LogE("ajajaj", "tagids:" + sBuilder.toString());

		kjh.post(url, param, new StringCallBack() {

			@Override
			public void onSuccess(String t) {
				LogUtils.LogE("ajajaj", t);
				stopLoading();
				String code = JSONUtil.resolveJson(t, "code");
				String message = JSONUtil.resolveJson(t, "message");
				LogUtils.LogE("ashen", message);
				// The screen closes only on code "1". The server's message is toasted either way.
				if ("1".equals(code)) {
					finish();
				}
				Toast.makeText(DingYueProjectActivity.this, message,
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopLoading();
				Toast.makeText(DingYueProjectActivity.this, strMsg,
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	private class ProjectAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return top_project.size();
		}

		@Override
		public Object getItem(int position) {

			return top_project.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the row's views once per recycled view, then reuses them through
			// the tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(
						DingYueProjectActivity.this).inflate(
						R.layout.item_project, null);
				holder = new ViewHolder();
				holder.rl_item_project = (RelativeLayout) convertView
						.findViewById(R.id.rl_item_project);
				holder.tv_item_project = (TextView) convertView
						.findViewById(R.id.tv_item_project);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			LogUtils.LogE("oaoa",
					"holderi is null:" + (holder == null));
			LogUtils.LogE("oaoa",
					"tv_item_project is null:" + (holder.tv_item_project == null));

			ZhengXingXiangMuData data = top_project.get(position);
			String name = data.getName();

			LogUtils.LogE("oaoa", "name:" + name);
			holder.tv_item_project.setText(name);

			// The highlighted row gets the checked text color on white; every other row gets the
			// unchecked colors.
			if (position == checked_position) {

				holder.tv_item_project.setTextColor(DingYueProjectActivity.this
						.getResources().getColor(R.color.item_project_text_checked));
				holder.rl_item_project
						.setBackgroundColor(DingYueProjectActivity.this
								.getResources()
								.getColor(R.color.white));

			} else {
				holder.tv_item_project.setTextColor(DingYueProjectActivity.this
						.getResources()
						.getColor(R.color.item_project_text_not_checked));
				holder.rl_item_project
						.setBackgroundColor(DingYueProjectActivity.this
								.getResources()
								.getColor(R.color.item_project_rl_not_checked));

			}
			LogUtils.LogE("oaoa", "pos:" + position + ",name:" + name
					+ ";ck:" + data.getChecked());

			return convertView;
		}

		class ViewHolder {
			public RelativeLayout rl_item_project;
			public TextView tv_item_project;
		}
	}

	public void startLoading() {
		// The dialog is created once and reused by later loads and saves.
		if (null == dialog) {
			dialog = new LoadingProgress(DingYueProjectActivity.this,
					R.style.MyDialog);
		}
		dialog.show();
	}

	public void stopLoading() {

		// The null check lets this run even if startLoading never created the dialog.
		if (null != dialog) {
			dialog.dismiss();
		}

	}

}
