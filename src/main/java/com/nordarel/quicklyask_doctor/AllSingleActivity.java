/*
 * Shows every category as a grid of cards, each with an image, a name and a count, fetched as JSON
 * from the forum tag endpoint. initView wires the views and calls refreshView. refreshView either
 * shows the no-network placeholder or sends a KJHttp GET. A reply with code "1" is parsed into
 * AllSingleResult and handed to operateResult, which stores the list in all_datas and attaches the
 * adapter. The adapter and the item click listener both index into all_datas, so a grid position
 * maps straight to a list entry whose id is passed to SingleZhengXingActivity.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordarel.quicklyask_doctor.base.DoctorBaseActivity;
import com.nordarel.quicklyask_doctor.bean.AllSingleData;
import com.nordarel.quicklyask_doctor.bean.AllSingleResult;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.ImageTools;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

import java.util.ArrayList;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

public class AllSingleActivity extends DoctorBaseActivity {

	private GridView all_single_grdiView;
	/**
	 * Category list from the last successful reply; it stays null until then, which is why the
	 * adapter is only attached in operateResult.
	 */
	private ArrayList<AllSingleData> all_datas;
	private AllSingleAdapter adapter;
	/**
	 * True until the first load that finds the network up; after that refreshView skips the
	 * connectivity check and always sends the request.
	 */
	private boolean first =true;

	@Override
	protected void onResume() {

		super.onResume();
		// Paired with StatService.onPause so Baidu statistics can time how long this page is
		// shown.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}


	@Override
	public void initView() {
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_allsingle_activity);
		layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
		layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
		layout_no_internet_click_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Retries the load from the no-network placeholder.
				refreshView();
			}
		});
		all_single_grdiView = (GridView) findViewById(R.id.all_single_grdiView);

		adapter = new AllSingleAdapter();

		// 点击击框到指定的专题页
		all_single_grdiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes all_datas directly, because the adapter renders the same
				// list in the same order.
				String zhengxing_label_id = all_datas.get(position).get_id();

				Intent intent = new Intent(AllSingleActivity.this,
						SingleZhengXingActivity.class);
				intent.putExtra("zhengxing_label_id", zhengxing_label_id);
				startActivity(intent);
				overridePendingTransition(R.anim.base_next_in,
						R.anim.base_next_out);


			}
		});

		// Loads data as the last step of setup, after the grid, placeholder and adapter exist.
		refreshView();
	}

	protected void refreshView() {

		// Only the first attempt is gated on connectivity; after one load with the network up,
		// later calls go straight to the request even when offline, and any error then surfaces
		// through onFailure.
		if (first &&!CommonUtils.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "网络连接不可用", Toast.LENGTH_SHORT).show();;
			all_single_grdiView.setVisibility(View.GONE);
			layout_no_internet.setVisibility(View.VISIBLE);
			if(first){
				stopLoading();
			}
		}else{
			first=false;
			all_single_grdiView.setVisibility(View.VISIBLE);
			layout_no_internet.setVisibility(View.GONE);


			final String url =  "https://api.medapp.example/forum261//tag/"+SysApplication.getUrlSuffix(this);
			LogUtils.LogE("all",url);
			KJHttp kUtils = new KJHttp();
			kUtils.get(url, new StringCallBack() {

				@Override
				public void onSuccess(String t) {
					LogUtils.LogE("all",t);
					String code = JSONUtil.resolveJson(t, "code");
					String message = JSONUtil.resolveJson(t, "message");

					// Only code "1" counts as success; any other code shows the server's message
					// as a toast.
					if ("1".equals(code)) {
						try {
							AllSingleResult postsResult = JSONUtil.TransformSingleBean(t,
									AllSingleResult.class);
							if (postsResult != null) {
								operateResult(postsResult);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(mContext, message,
								Toast.LENGTH_SHORT).show();;
					}
					// Runs after both the success and the error-code branch, and also after a
					// parse exception is caught, so the loading indicator is cleared in each case.
					stopLoading();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopLoading();
					Toast.makeText(mContext, strMsg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	protected void operateResult(AllSingleResult jsondata) {

		LogUtils.LogE("let","go");

		all_datas = jsondata.getData();
		LogUtils.LogE("let",(all_datas == null)+":"+all_datas.size());
		// Attaching the adapter here rather than in initView keeps getCount from reading all_datas
		// before it is set; a later load attaches it again so the grid rebinds to the new list.
		all_single_grdiView.setAdapter(adapter);


	}

	@Override
	public void initTitleBar() {
		btn_top_right = (Button) findViewById(R.id.btn_top_right);
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		tv_top = (TextView) findViewById(R.id.tv_top);
		bn_ret.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllSingleActivity.this.finish();
			}
		});
		tv_top.setText("全部分类");
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the reverse slide on leaving, the counterpart of the forward animation used when
		// opening a category.
		overridePendingTransition(R.anim.base_previous_in,
				R.anim.base_previous_out);
	}

	private class AllSingleAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return all_datas.size();
		}

		@Override
		public Object getItem(int position) {
			return all_datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a view is inflated only when convertView is null, and its child
			// views are cached in a ViewHolder tag so reuse skips the findViewById lookups.
			ViewHolder holder=null;
			if(convertView==null){
				holder =new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_all_single_item, null);
				holder.iv_all_single_item = (ImageView) convertView.findViewById(R.id.iv_all_single_item);
				holder.tv_all_single_name = (TextView) convertView.findViewById(R.id.tv_all_single_name);
				holder.tv_all_single_num = (TextView) convertView.findViewById(R.id.tv_all_single_num);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}

			LogUtils.LogE("let","position:"+position);
			AllSingleData allSingleData = all_datas.get(position);
			String cate_name = allSingleData.getCate_name();
			String t_num = allSingleData.getT_num();
			String pic_url = allSingleData.getPic_url();



			holder.tv_all_single_name.setText(cate_name);
			holder.tv_all_single_num.setText(t_num);

			// The picture is loaded by URL on every bind, so a recycled row gets the current
			// item's image rather than keeping the previous one.
			ImageTools.newxUtilsImageLoaderInstance(mContext).display(holder.iv_all_single_item, pic_url,true);

			return convertView;
		}


		private class ViewHolder{
			private ImageView iv_all_single_item;
			private TextView tv_all_single_name;
			private TextView tv_all_single_num;
		}
	}

	/**
	 * This page shows no web content, so the base class's web view hooks are left empty.
	 */
	@Override
	public void configWebView() {

	}

	@Override
	public void loadWebView() {

	}
}
