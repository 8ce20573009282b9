/*
 * Lets the user pick up to six specialty tags from a two-level project list and save them to the
 * server. On start, if the network is up, it requests the project tree and, while that request is
 * pending, draws the stored selection as coloured tags in a FlowLayout. The response fills the
 * left ListView of top projects, attaches GoodProjectFragment and gives it the sub-items of the
 * highlighted project. A click on a fragment row or on a tag goes through the fragment's
 * anLiListCheckedJudge, which flips the item's flag and calls back onFragmentClickChanged to add
 * or remove the tag. Saving posts the selected ids and names as comma-joined strings.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordarel.quicklyask_doctor.bean.AnliListData;
import com.nordarel.quicklyask_doctor.bean.MyBeGoodData;
import com.nordarel.quicklyask_doctor.bean.ZhengXingXiangMuData;
import com.nordarel.quicklyask_doctor.bean.ZhengXingXiangMuResult;
import com.nordarel.quicklyask_doctor.constans.Constans;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.FlowLayout;
import com.nordarel.quicklyask_doctor.view.LoadingProgress;

import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

/**
 * 擅长项目
 */
public class GoodProjectActivity extends FragmentActivity implements
        View.OnClickListener, FlowLayout.onMeasureHeightFinished {

    private GoodProjectFragment fragment;
    private LayoutInflater mInflater;
    /**
     * Flow of tag views; it reports its measured height back through onMeasureHeight.
     */
    private FlowLayout be_good_pro_fl;
    /**
     * Placeholder kept in the flow only while nothing is selected; isDelete records whether it has
     * been taken out.
     */
    private TextView t_add;
    /**
     * Replaced wholesale by operateResult; ProjectAdapter draws it and checked_position indexes
     * into it.
     */
    public ArrayList<ZhengXingXiangMuData> top_project = new ArrayList<ZhengXingXiangMuData>();
    /**
     * One sub-list per top project, in the same order, appended by operateResult and searched by
     * getAnliListDataById.
     */
    public ArrayList<ArrayList<AnliListData>> subProjects = new ArrayList<ArrayList<AnliListData>>();
    public ArrayList<ArrayList<Boolean>> judege_all_checked;
    private ArrayList<View> selected_views = new ArrayList<View>();
    /**
     * Cycles through flow_back_ground: it wraps to 0 on reaching 5, so tags get backgrounds
     * 0,1,2,3,4,0,...
     */
    private int flowColorIndex;
    // 流式布局页面显示黑色背景的从屏幕左边移除到右边的动画
    private RelativeLayout view_black;
    private FragmentTransaction transaction;
    /**
     * Highlighted top project; it starts at 0, so the first response shows the first project's
     * items.
     */
    private int checked_position;
    private TextView tv_more_add;
    private ProjectAdapter adapter;
    private ListView lv_my_great_project;
    private TextView tv_top;
    private RelativeLayout bn_ret, layout_no_internet;
    private LinearLayout ll;
    private Button btn_top_right;
    private ZhengXingXiangMuResult xiangmu_result;
    private LoadingProgress dialog;
    private boolean isDelete;// 加号在不在flow中
    private RelativeLayout layout_no_internet_click_refresh;
    private int[] flow_back_ground = new int[]{R.drawable.tv_bg,
            R.drawable.tv_bg_2, R.drawable.tv_bg_3, R.drawable.tv_bg_4,
            R.drawable.tv_bg_5};
    // 当前已经选中的数目, 最大数目为6
    public int size_selected_projects = 0;
    /**
     * Maps an item id to its tag view, so an unchecked item's tag can be found and removed.
     */
    private HashMap<String, View> selecet_view_maps = new HashMap<String, View>();
    /**
     * Items currently chosen, seeded from the server's checked "1" flags and updated on each
     * toggle; saveAndSubmit sends this list.
     */
    public ArrayList<AnliListData> datas_be_good_project_select = new ArrayList<AnliListData>();
    /**
     * Posts the delayed finish after a successful save.
     */
    private Handler handler = new Handler();

    /**
     * Set by initDatas to the colour index after the last initial tag.
     */
    private int current;

    protected int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_good_project);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Created here but attached only in operateResult, once the project data has arrived.
        fragment = new GoodProjectFragment();
        initView();
    }

    private void initView() {

        ll = (LinearLayout) findViewById(R.id.ll);
        layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
        layout_no_internet_click_refresh.setOnClickListener(this);
        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        tv_top = (TextView) findViewById(R.id.tv_top);
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        bn_ret.setOnClickListener(this);
        tv_top.setText("擅长项目");
        btn_top_right.setText("保存");
        btn_top_right.setOnClickListener(this);
        view_black = (RelativeLayout) findViewById(R.id.view_black);
        be_good_pro_fl = (FlowLayout) findViewById(R.id.be_good_pro_fl);
        be_good_pro_fl.setoFinished(this);
        view_black.setOnClickListener(this);
        tv_more_add = (TextView) findViewById(R.id.tv_more_add);
        t_add = (TextView) findViewById(R.id.t_add);
        lv_my_great_project = (ListView) findViewById(R.id.lv_my_great_project);
        lv_my_great_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Moves the highlight, which the adapter recolours from checked_position, scrolls
                // the row to the top and swaps the fragment's items for that project's sub-list.
                checked_position = position;
                adapter.notifyDataSetChanged();
                lv_my_great_project.setSelectionFromTop(position, 0);
                fragment.setSubDatas(top_project.get(checked_position)
                        .getList());
            }
        });
        // The stored selection drawn as the initial tags; the no-network retry passes the same
        // list again.
        ArrayList<MyBeGoodData> datas = Constans.be_good_datas;
        adapter = new ProjectAdapter();
        refreshView(datas);
    }

    /**
     * With no network it hides the main layout and shows the retry panel, whose click calls back
     * here. Otherwise it starts the asynchronous project request and draws the initial tags at
     * once, so the tags appear before the response does.
     */
    private void refreshView(ArrayList<MyBeGoodData> datas) {
        // 判断有无网络
        if (!CommonUtils.isNetworkConnected(GoodProjectActivity.this)) {
            Toast.makeText(GoodProjectActivity.this, "无网络，请稍候重试",
                    Toast.LENGTH_SHORT).show();
            ll.setVisibility(View.GONE);
            layout_no_internet.setVisibility(View.VISIBLE);
            return;
        }
        ll.setVisibility(View.VISIBLE);
        layout_no_internet.setVisibility(View.GONE);
        loadProjectDatas();
        initDatas(datas);
    }

    /**
     * The guide overlay shows until it is first dismissed; view_black_gone then stores false under
     * the same key.
     */
    private void view_black_show_or_not() {
        if (Cfg.loadBool(this, "is_first_good_project", true)) {
            view_black.setVisibility(View.VISIBLE);
            LogUtils.LogE("aoaoaoaoijij", "true");
        } else {
            view_black.setVisibility(View.GONE);
            LogUtils.LogE("aoaoaoaoijij", "false");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Places the guide arrows below the flow: top margin = flow height in dp plus 58 dp, each
     * converted to px. For example, 40 dp on a density-2 screen gives 80 + 116 = 196 px.
     */
    protected void operateHeight(int height) {
        LogUtils.LogE("alalaldfdfsss", "heightssss:" + height);
        ImageView image_up = (ImageView) findViewById(R.id.imageView1);
        ImageView image_dowm = (ImageView) findViewById(R.id.imageView2);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image_up
                .getLayoutParams();
        layoutParams.topMargin = CommonUtils.dp2px(this, height)
                + CommonUtils.dp2px(this, 58);
        image_up.setLayoutParams(layoutParams);
        image_up.setVisibility(View.VISIBLE);
        image_dowm.setVisibility(View.VISIBLE);
        LogUtils.LogE("alalalalal", "topMargin:" + layoutParams.topMargin);

    }

    /**
     * Fragment点击事件,目前两种状态去掉或者添加标签
     *
     * @param data 需要添加或者删除的AnliListData
     */
    public void onFragmentClickChanged(final AnliListData data) {
        // 判断状态，如果是1,增加标签
        if ("1".equals(data.getChecked())) {
            // Wraps the colour index, e.g. the sixth tag gets index 5, which resets to 0 and
            // reuses the first background.
            if (flowColorIndex == flow_back_ground.length)
                flowColorIndex = 0;
            View view = CommonUtils.addViewToFlow(
                    mInflater, R.layout.tv, flow_back_ground[flowColorIndex],
                    be_good_pro_fl, data.getName());
            // 增加点击事件,
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 监听用户点击操作
                    AnliListData del_data = getAnliListDataById(data
                            .get_id());
                    // The id may not be among the loaded sub-items, for example before the
                    // response arrives; the click is then ignored.
                    if (del_data == null) {
                        return;
                    }
                    String check_judege = del_data.getChecked();
                    LogUtils.LogE("ashenbei", "checked:" + check_judege);
                    fragment.anLiListCheckedJudge(del_data, check_judege);
                }
            });
            selected_views.add(view);
            selecet_view_maps.put(data.get_id(), view);
            datas_be_good_project_select.add(data);
            flowColorIndex++;
        } else {
            View view = selecet_view_maps.get(data.get_id());
            selected_views.remove(view);
            CommonUtils.deleViewFromFlow(view, be_good_pro_fl);
            datas_be_good_project_select.remove(data);
        }
        // The counter has already been changed by the fragment, so the hint shows the slots left
        // after this toggle.
        changeMoreAddText(size_selected_projects);

        // 判断是否标签选合适显示，需要显示加号
        LogUtils.LogE("aiay", "click size:" + datas_be_good_project_select.size());
        // When the selection empties the placeholder is put back; on the first addition it is
        // removed once, and isDelete stops a second removal.
        if (datas_be_good_project_select.size() == 0) {
            be_good_pro_fl.addView(t_add);
            isDelete = false;
        } else {
            if (!isDelete) {
                CommonUtils.deleViewFromFlow(t_add, be_good_pro_fl);
                isDelete = true;
            }
        }
    }

    /**
     * 初始化根据datas给定的数据，添加标签
     */
    private void initDatas(ArrayList<MyBeGoodData> datas) {
        // The placeholder is removed only when at least one stored tag exists.
        if (datas.size() > 0) {
            CommonUtils.deleViewFromFlow(t_add, be_good_pro_fl);
            isDelete = true;
        }
        for (int i = 0; i < datas.size(); i++) {
            final String id = datas.get(i).get_id();
            MyBeGoodData data = datas.get(i);
            if (flowColorIndex == flow_back_ground.length)
                flowColorIndex = 0;
            View view = CommonUtils.addViewToFlow(mInflater,
                    R.layout.tv, flow_back_ground[flowColorIndex],
                    be_good_pro_fl, datas.get(i).getName());
            // 增加点击事件,
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 监听用户点击操作
                    AnliListData del_data = getAnliListDataById(id);
                    if (del_data == null) {
                        return;
                    }
                    String check_judege = del_data.getChecked();
                    LogUtils.LogE("ashenbei", "checked:" + check_judege);
                    fragment.anLiListCheckedJudge(del_data, check_judege);
                }
            });
            selected_views.add(view);
            selecet_view_maps.put(datas.get(i).get_id(), view);

            flowColorIndex++;
            size_selected_projects++;

            current = flowColorIndex;
        }
        changeMoreAddText(size_selected_projects);
    }

    private void measureHeight(int height) {
        LogUtils.LogE("alalallala", "height1111:" + height);
        LogUtils.LogE("asasas", "height1111:" + height);
        operateHeight(height);
    }

    /**
     * 根据id获取相应的Item, 也可以说监听用户点击操作
     */
    protected AnliListData getAnliListDataById(String id) {
        LogUtils.LogE("akak", id);
        for (int i = 0; i < subProjects.size(); i++) {
            ArrayList<AnliListData> list = subProjects.get(i);
            for (int j = 0; j < list.size(); j++) {
                AnliListData data = list.get(j);
                LogUtils.LogE("akak", "listid:" + data.get_id());
                if (TextUtils.equals(id, data.get_id())) {
                    LogUtils.LogE("ashenbei", "lala:" + data.getName());
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Remaining slots are 6 - count; for example, count 2 shows "最多添加4项".
     */
    private void changeMoreAddText(int count) {
        if (count == 6) {
            tv_more_add.setText("不能添加了");
        } else {
            tv_more_add.setText("最多添加" + (6 - count) + "项");
        }
    }

    /**
     * GET request built from the saved user id (0 if none is stored) and the app's URL suffix.
     * Code "1" is parsed into ZhengXingXiangMuResult and builds the screen; other codes toast the
     * server message, and a parse exception toasts an error. Every branch dismisses the loading
     * dialog.
     */
    private void loadProjectDatas() {
        startLoading();
        KJHttp http = new KJHttp();
        String url = "https://api.example/"
                + "board261/begood/uid/"
                + Cfg.loadInt(this, "user_id", 0) + "/"
                + SysApplication.getUrlSuffix(this);

        LogUtils.LogE("anli", url);
        http.get(url, new StringCallBack() {

            @Override
            public void onSuccess(String t) {
                LogUtils.LogE("anli", t);
                stopLoading();
                String code = JSONUtil.resolveJson(t,
                        "code");
                String message = JSONUtil.resolveJson(t,
                        "message");
                if ("1".equals(code)) {
                    try {
                        xiangmu_result = JSONUtil.TransformSingleBean(t,
                                ZhengXingXiangMuResult.class);
                        operateResult(xiangmu_result);
                        LogUtils.LogE("haha", xiangmu_result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(GoodProjectActivity.this, "解析数据出错",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(GoodProjectActivity.this, message,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                stopLoading();
                Toast.makeText(GoodProjectActivity.this, strMsg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces top_project, appends each sub-list to subProjects and collects the items flagged
     * "1" into the selection. It then binds the left list and attaches the fragment. It needs at
     * least one top project, because the fragment is given the list at checked_position.
     */
    private void operateResult(ZhengXingXiangMuResult result) {
        top_project = result.getData();
        for (int i = 0; i < top_project.size(); i++) {
            ArrayList<AnliListData> listdatas = new ArrayList<AnliListData>();
            listdatas = top_project.get(i).getList();
            subProjects.add(listdatas);
            for (int j = 0; j < listdatas.size(); j++) {
                AnliListData data = listdatas.get(j);
                String checked = data.getChecked();
                if ("1".equals(checked)) {
                    datas_be_good_project_select.add(data);
                }
            }

        }
        LogUtils.LogE("aiay", "initSize:" + datas_be_good_project_select.size());
        lv_my_great_project.setAdapter(adapter);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.sub_good_project_container, fragment);
        // Runs before the fragment's view exists, so its adapter is still null; the list is only
        // stored and is read once onCreateView builds the adapter.
        fragment.setSubDatas(top_project.get(checked_position).getList());
        transaction.commit();
        stopLoading();
        // The overlay is decided only after the data is on screen.
        view_black_show_or_not();
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, an overlay tap slides it away, the retry panel reruns
        // refreshView, and the save button submits.
        switch (v.getId()) {
            case R.id.bn_ret:
                finish();
                break;
            case R.id.view_black:
                // 执行动画，并且改变view_black持有状态
                LogUtils.LogE("alalal", "view gone");
                view_black_gone();
                break;

            case R.id.layout_no_internet_click_refresh:
                refreshView(Constans.be_good_datas);
                break;
            case R.id.btn_top_right:
                saveAndSubmit();
            default:
                break;
        }
    }

    /**
     * Slides the overlay right by the screen width stored in preferences over 500 ms, then hides
     * it and stores the flag so it stays hidden later. If no width is stored the distance is 0,
     * and the overlay hides without moving.
     */
    private void view_black_gone() {
        int screen_width = Cfg
                .loadInt(this, "screen_width", 0);
        TranslateAnimation animation = new TranslateAnimation(0,
                screen_width, 0, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                view_black.setVisibility(View.GONE);
                Cfg.saveBool(GoodProjectActivity.this,
                        "is_first_good_project", false);
            }
        });
        // Animates only while the overlay is visible, so repeated taps do not restart it.
        if (view_black.getVisibility() != View.GONE) {
            view_black.startAnimation(animation);
        }
    }

    /**
     * The dialog is created on first use and reused after that.
     */
    public void startLoading() {
        if (dialog == null) {
            dialog = new LoadingProgress(GoodProjectActivity.this,
                    R.style.MyDialog);
        }
        dialog.show();
    }

    public void stopLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Every close, including the delayed one after saving, uses the same exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_next_in, R.anim.base_next_out);
    }

    /**
     * Rows of top projects; the row at checked_position gets a white background and the checked
     * text colour, and the others get the unchecked colours. Row views are reused through the
     * ViewHolder kept in the tag.
     */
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
            if (convertView == null) {
                convertView = LayoutInflater.from(GoodProjectActivity.this)
                        .inflate(R.layout.item_project, null);
                holder = new ViewHolder();
                holder.rl_item_project = (RelativeLayout) convertView
                        .findViewById(R.id.rl_item_project);
                holder.tv_item_project = (TextView) convertView
                        .findViewById(R.id.tv_item_project);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LogUtils.LogE("oaoa", "holderi is null:" + (holder == null));
            LogUtils.LogE("oaoa",
                    "tv_item_project is null:"
                            + (holder.tv_item_project == null));
            ZhengXingXiangMuData data = top_project.get(position);
            String name = data.getName();
            LogUtils.LogE("oaoa", "name:" + name);
            holder.tv_item_project.setText(name);
            if (position == checked_position) {
                holder.tv_item_project.setTextColor(getResources().getColor(
                        R.color.item_project_text_checked));
                holder.rl_item_project.setBackgroundColor(getResources()
                        .getColor(R.color.white));
            } else {
                holder.tv_item_project
                        .setTextColor(getResources().getColor(
                                R.color.item_project_text_not_checked));
                holder.rl_item_project.setBackgroundColor(getResources()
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

    /**
     * Refuses to send without network or before the project data has loaded. Otherwise it posts
     * the user id and the selection. On code "1" it finishes after 500 ms, and it toasts any
     * non-empty server message, whether the save succeeded or not.
     */
    private void saveAndSubmit() {
        LogUtils.LogE("aiya", "submit");
        // 判断有无网络
        if (!CommonUtils.isNetworkConnected(GoodProjectActivity.this)) {
            Toast.makeText(GoodProjectActivity.this, "无网络", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // 项目没加载到时不提交，免得清空已选的擅长项目
        if (xiangmu_result == null) {
            Toast.makeText(GoodProjectActivity.this, "数据未加载，无法提交", Toast.LENGTH_SHORT).show();
            return;
        }
        startLoading();
        String url = "https://api.example/" + "board261/mybegoodsave/"
                + SysApplication.getUrlSuffix(this);
        LogUtils.LogE("ashen", url);
        KJHttp http = new KJHttp();
        KJStringParams params = new KJStringParams();
        StringBuilder builder_id = new StringBuilder();
        StringBuilder builder_name = new StringBuilder();
        LogUtils.LogE("aiay",
                "submit size:" + datas_be_good_project_select.size());
        // Joins in list order, e.g. items (12, "A") and (7, "B") give tagids "12,7" and tagnames
        // "A,B"; an empty selection sends empty strings.
        for (int i = 0; i < datas_be_good_project_select.size(); i++) {
            AnliListData data = datas_be_good_project_select.get(i);
            String id = data.get_id();
            String name = data.getName();
            // The last item gets no trailing comma.
            if (i == datas_be_good_project_select.size() - 1) {
                builder_id.append(id);
                builder_name.append(name);
            } else {
                builder_id.append(id + ",");
                builder_name.append(name + ",");
            }
        }
        LogUtils.LogE("aiay", builder_id.toString());
        LogUtils.LogE("aiay", builder_name.toString());
        params.put("uid",
                "" + Cfg.loadInt(this, "user_id", 0));
        params.put("tagids", builder_id.toString());
        params.put("tagnames", builder_name.toString());
        http.post(url, params, new StringCallBack() {

            @Override
            public void onSuccess(String t) {
                LogUtils.LogE("aiay", t);
                stopLoading();
                String code = JSONUtil.resolveJson(t,
                        "code");
                String message = JSONUtil.resolveJson(t,
                        "message");
                if ("1".equals(code)) {
                    // The short delay leaves the message toast visible before the screen closes.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(GoodProjectActivity.this, message,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                stopLoading();
                Toast.makeText(GoodProjectActivity.this, strMsg,
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onMeasureHeight(int height) {
        LogUtils.LogE("alalerer", "px:" + height);
        LogUtils.LogE("alalerer",
                "dp:" + (int) CommonUtils.px2dp(GoodProjectActivity.this, height));
        LogUtils.LogE("alalerer",
                "px//" + height
                        / Cfg.loadInt(GoodProjectActivity.this,
                        "screen_height", 0));
        LogUtils.LogE(
                "alalerer",
                "dp//:"
                        + (int) (CommonUtils.px2dp(GoodProjectActivity.this, height))
                        / Cfg.loadInt(GoodProjectActivity.this,
                        "screen_height", 0));

        measureHeight((int) CommonUtils.px2dp(GoodProjectActivity.this, height));
    }

}
