/*
 * Shows the sub-projects of the category selected in the host DingYueProjectActivity as a
 * checklist, with a "subscribe all" row at position 0. Each AnliListData item holds its check
 * state as the string "1" or "0". all_checks holds one select-all flag per top-level project,
 * indexed by activity.checked_position. Clicking the top row writes the flipped flag into every
 * item. Clicking an item toggles it and recomputes the flag through judgeAllBySub. adapterChanged
 * swaps in another category's list and rebuilds the adapter.
 */
package com.nordarel.quicklyask_doctor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.DingYueProjectActivity;
import com.nordarel.quicklyask_doctor.R;
import com.nordarel.quicklyask_doctor.bean.AnliListData;
import com.nordarel.quicklyask_doctor.utils.LogUtils;

import java.util.ArrayList;

public class SubProjectFragment extends Fragment {

	private ListView lv_fragment_project;
	private SubAdapter adapter;
	private DingYueProjectActivity activity;
	ArrayList<AnliListData> arrayList;
	/**
	 * Sized to the number of top-level projects and rebuilt in onCreateView, so the flags are
	 * reset whenever the view is created.
	 */
	private boolean[] all_checks;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_sub_project, null);
		lv_fragment_project = (ListView) view.findViewById(R.id.lv_fragment_project);
		activity = (DingYueProjectActivity)getActivity();
		// The host must be a DingYueProjectActivity, or this cast throws ClassCastException.
		arrayList = activity.subProjects.get(activity.checked_position);
		all_checks = new boolean[activity.top_project.size()];
		LogUtils.LogE("aaaa", "allchecks is:"+(all_checks == null));
		judgeAllBySub();
		adapter = new SubAdapter();
		lv_fragment_project.setAdapter(adapter);
		lv_fragment_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the select-all row, so item rows are shifted by one.
				if(position == 0){
					// Example: if the flag is false, it becomes true and every item is set to "1".
					boolean allChecked = !all_checks[activity.checked_position];
					all_checks[activity.checked_position] = allChecked;
					String isChecked = "0";
					if(allChecked){
						isChecked = "1";
					}
					for(int i=0; i<arrayList.size(); i++ ){
						arrayList.get(i).setChecked(isChecked);
					}
				}else{
					// List row 3 maps to list index 2 because of the select-all row.
					AnliListData anliListData = arrayList.get(position - 1);
					if("1".equals(anliListData.getChecked())){
						anliListData.setChecked("0");
					}else{
						anliListData.setChecked("1");
					}
					judgeAllBySub();
				}

				adapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * Sets the flag to true only when no item has the value "0". An empty list therefore counts as
	 * all checked. Values other than "0", such as null, count as checked here, while getView shows
	 * a box as checked only for "1".
	 */
	private void judgeAllBySub() {
		boolean isAll = true;
		for (int i=0; i<arrayList.size(); i++){
			if("0".equals(arrayList.get(i).getChecked())){
				LogUtils.LogE("nothing", "haha");
				all_checks[activity.checked_position] = false;
				isAll = false;
				break;
			}
		}
		if(isAll){
			all_checks[activity.checked_position] = true;
		}
	}

	/**
	 * The list is chosen by position, but judgeAllBySub stores the recomputed flag under
	 * activity.checked_position rather than under position.
	 */
	public void adapterChanged(int position){
		arrayList = ((DingYueProjectActivity)getActivity()).subProjects.get(position);
		judgeAllBySub();
		adapter = new SubAdapter();
		lv_fragment_project.setAdapter(adapter);
	}

	private class SubAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One extra row for the select-all entry, so an empty list still shows one row.
			return arrayList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : arrayList.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = null;
			// Recycled row views keep their holder in the tag, so the views are looked up only
			// once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_sub_project, null);
				holder.tv_name_fragment_sub = (TextView) view.findViewById(R.id.tv_name_fragment_sub);
				holder.cb_fragment_sub = (CheckBox) view.findViewById(R.id.cb_fragment_sub);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// The select-all row takes its box state from the flag of the current category, not
			// from an item.
			if(position == 0){
				holder.tv_name_fragment_sub.setText("订阅全部项目");
				holder.cb_fragment_sub.setChecked(all_checks[activity.checked_position]);
				return view;
			}

			AnliListData anliListData = arrayList.get(position - 1);
			String name = anliListData.getName();
			String isChecked = anliListData.getChecked();
			holder.tv_name_fragment_sub.setText(name);
			// Only "1" shows as checked; "0", null or any other value shows as unchecked.
			if("1".equals(isChecked)){
				holder.cb_fragment_sub.setChecked(true);
			}else{
				holder.cb_fragment_sub.setChecked(false);
			}
			return view;
		}

		class ViewHolder {
			public TextView tv_name_fragment_sub;
			public CheckBox cb_fragment_sub;
		}
	}
}
