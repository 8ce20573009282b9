/*
 * List adapter for picking one service. Each row shows a service's image, title and price, plus a
 * radio mark that is checked only for the row whose _id equals current_id. setDataSources and
 * setCurrentId replace the stored list and selection, and rows show them when the list is next
 * redrawn.
 */
package com.nordarel.quicklyask_doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.bean.MyServiceData;
import com.nordarel.quicklyask_doctor.utils.ImageTools;

import java.util.ArrayList;
import java.util.List;

public class SelectServiceAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<MyServiceData> datas = new ArrayList<>();
	/**
	 * -1 means no row is checked, unless a service itself has _id -1.
	 */
	private int current_id = -1;//当前被选中项的id

	public SelectServiceAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public void setDataSources(List<MyServiceData> datas) {
		// Keeps the caller's list object, not a copy. getCount calls size() on it, so it must not
		// be null.
		this.datas = datas;
	}

	public void setCurrentId(int current_id) {
		this.current_id = current_id;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflating with parent and false gives the row the parent's layout parameters without
	 * attaching it. Recycled rows reuse the holder stored in their tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_service, parent, false);
			vh = new ViewHolder();
			vh.iv_service_adv = (ImageView) convertView.findViewById(R.id.iv_service_adv);
			vh.iv_service_radio_button = (ImageView) convertView.findViewById(R.id.iv_service_radio_button);
			vh.tv_service_price = (TextView) convertView.findViewById(R.id.tv_service_price);
			vh.tv_service_title = (TextView) convertView.findViewById(R.id.tv_service_title);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MyServiceData data = datas.get(position);
		ImageTools.newxUtilsImageLoaderInstance(mContext).display(vh.iv_service_adv, data.getImg(), false);
		vh.tv_service_title.setText(data.getTitle());
		// The price is prefixed with the yuan sign, so a price of 99 shows as ￥99.
		vh.tv_service_price.setText("￥" + data.getPrice());
		// Both branches set the mark because a recycled row may still show another service's
		// state.
		if (data.get_id() == current_id) {
			vh.iv_service_radio_button.setImageResource(R.drawable.select_service_check);
		} else {
			vh.iv_service_radio_button.setImageResource(R.drawable.select_service_uncheck);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView iv_service_adv;
		public ImageView iv_service_radio_button;
		public TextView tv_service_title;
		public TextView tv_service_price;
	}
}
