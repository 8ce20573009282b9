/*
 * Shows the sub-items of the top project chosen in GoodProjectActivity as a checkbox list and
 * holds the single toggle used by both row clicks and tag clicks. A toggle flips the item's
 * checked flag between "1" and "0" and adjusts the activity's shared size_selected_projects
 * counter. New checks are refused once that counter reaches 6. It then calls the activity's
 * onFragmentClickChanged so the tags follow, and setSubDatas swaps in the list to show.
 */
package com.nordarel.quicklyask_doctor;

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
import android.widget.Toast;

import com.nordarel.quicklyask_doctor.bean.AnliListData;

import java.util.ArrayList;

/**
 * fragment上的项目内容
 */
public class GoodProjectFragment extends Fragment {
    private ListView lv_fragment_project;
    private SubAdapter adapter;
    /**
     * Starts empty so the adapter works before setSubDatas. The list is held by reference, so
     * flags set here change the same objects held in the activity's subProjects.
     */
    private ArrayList<AnliListData> arrayList = new ArrayList<AnliListData>();

    private GoodProjectActivity activity;
    /**
     * Recomputed from the shared counter after every toggle.
     */
    private boolean canSelectMore;
    private String clicked_id;

    public void setClicked_id(String clicked_id) {
        this.clicked_id = clicked_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_sub_project, null);
        lv_fragment_project = (ListView) view.findViewById(R.id.lv_fragment_project);
        adapter = new SubAdapter();
        lv_fragment_project.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be GoodProjectActivity, or the cast fails. The counter already includes
        // the initial tags counted by initDatas.
        activity = (GoodProjectActivity) getActivity();
        if (activity.size_selected_projects == 6) {
            canSelectMore = false;
        } else {
            canSelectMore = true;
        }
        lv_fragment_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onItemClickFragmentChanged(position);
            }

            private void onItemClickFragmentChanged(int position) {
                AnliListData data = arrayList.get(position);
                String checked = data.getChecked();
                anLiListCheckedJudge(data, checked);

            }

        });
    }

    /**
     * For example, with the counter at 5, checking an item sets it to "1", raises the counter to 6
     * and disables further checks. A later unchecked item then only shows the limit toast and
     * keeps "0". The activity callback runs in every case.
     */
    public void anLiListCheckedJudge(AnliListData data, String checked) {
        // 首先判断点击项是否为已经选中, 从而决定是否加入相关标签库和改变相关标签
        if ("1".equals(checked)) {
            data.setChecked("0");
            activity.size_selected_projects--;

        } else {
            if (!canSelectMore) {
                Toast.makeText(getActivity(), "最多选择6个擅长项目",
                        Toast.LENGTH_SHORT).show();
            } else {
                data.setChecked("1");
                activity.size_selected_projects++;
            }
        }
        adapter.notifyDataSetChanged();
        if (activity.size_selected_projects == 6) {
            canSelectMore = false;
        } else {
            canSelectMore = true;
        }
        activity.onFragmentClickChanged(data);
    }

    /**
     * Before onCreateView the adapter is null, so the list is only stored and is read when the
     * adapter is created.
     */
    public void setSubDatas(ArrayList<AnliListData> arrayList) {
        this.arrayList = arrayList;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class SubAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The checkbox only mirrors the item's flag; toggling is done by the row click listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_sub_project, null);
                // 名称
                holder.tv_name_fragment_sub = (TextView) convertView
                        .findViewById(R.id.tv_name_fragment_sub);
                // 状态, 0为不被选中, 1为被选中
                holder.cb_fragment_sub = (CheckBox) convertView
                        .findViewById(R.id.cb_fragment_sub);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AnliListData itemBean = arrayList.get(position);
            String name = itemBean.getName();
            String checked = itemBean.getChecked();
            holder.tv_name_fragment_sub.setText(name);
            if ("1".equals(checked)) {
                holder.cb_fragment_sub.setChecked(true);
            } else {
                holder.cb_fragment_sub.setChecked(false);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView tv_name_fragment_sub;
            public CheckBox cb_fragment_sub;
        }

    }

}
