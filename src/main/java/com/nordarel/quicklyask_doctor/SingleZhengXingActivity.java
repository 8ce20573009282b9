/*
 * Shows the posts filed under one tag, whose id comes from the intent extra "zhengxing_label_id",
 * as a list with a header view describing the tag. initView builds the views, and
 * onDropDownRefresh then resets paging and starts two independent HTTP requests. loadHeaderData
 * fills the header and the title bar, and loadBodyData fetches one page of posts that operateBody
 * appends to all_datas. Reaching the list bottom increments current_page and requests the next
 * page; isDropRefresh tells the shared callbacks whether they are finishing a full refresh or an
 * appended page. A floating write button shrinks and spins while loading or flinging, and tapping
 * it plays a hide animation whose end opens the write popup under the anchor view.
 */
package com.nordarel.quicklyask_doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.faizmalkani.floatingactionbutton.FloatingActionButton;
import com.nordarel.quicklyask_doctor.adapter.SingleZhengXingAdapter;
import com.nordarel.quicklyask_doctor.base.DoctorBaseActivity;
import com.nordarel.quicklyask_doctor.bean.SingleZhengXingBodyData;
import com.nordarel.quicklyask_doctor.bean.SingleZhengXingBodyResult;
import com.nordarel.quicklyask_doctor.bean.SingleZhengXingData;
import com.nordarel.quicklyask_doctor.bean.SingleZhengXingResult;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.DropDownListView;
import com.nordarel.quicklyask_doctor.view.WritePopUpWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

/**
 * SingleZhengXingActivity
 * 单个整形标签下的帖子列表
 *
 */
@SuppressLint("NewApi")
public class SingleZhengXingActivity extends DoctorBaseActivity implements
        View.OnClickListener {

    /**
     * Write popup. initView gives it the tag id, the end of hideSet shows it below anchor, its
     * dismissal replays showSet on the button, and onResume closes it if it is still open.
     */
    private WritePopUpWindow popupWindow;
    private View anchor;
    private FloatingActionButton iv_write;
    private RotateAnimation rotateAnimation;
    private ScaleAnimation hideSet1;
    private ScaleAnimation showSet;
    private ScaleAnimation hideSet;
    /**
     * Updated by the scroll listener and read by the swipe-refresh listener, so a pull only
     * reloads while the list is idle.
     */
    private int current_state;// 当前OnScrollListener的状态
    private String tiezi_label_id;
    private DropDownListView lv_single_zhengxing;
    /**
     * Page number placed in the body URL, starting at 1. A refresh resets it to 1 and a bottom
     * load increments it before the request. A failed bottom load decrements it again, so the same
     * page is asked for next time.
     */
    private int current_page = 1;
    private SingleZhengXingAdapter adapter;
    /**
     * Backing list shared with the adapter. A refresh clears it and operateBody appends each page
     * to it, so a list row maps to index (position - header count).
     */
    private ArrayList<SingleZhengXingBodyData> all_datas;
    private boolean notAnim;
    /**
     * Single flag read by both body callbacks and by operateBody. It must be set before
     * loadBodyData is called, because the response is interpreted with whatever value the flag
     * holds when it arrives.
     */
    private boolean isDropRefresh = true;
    private View headView;
    private RelativeLayout ll_lv;

    // header 数据
    private ImageView iv_single_zhengxing_header;
    private TextView tv_single_zhengxing_title;
    private TextView tv_single_zhengxing_num;
    private TextView tv_single_zhengxing_message;

    // 没有网络状态布局
    RelativeLayout layout_no_internet;
    // 没有网络点击刷新
    RelativeLayout layout_no_internet_click_refresh;

    /**
     * Data indexes of posts the user has opened, shared with the adapter. It is cleared on
     * refresh, and a post tapped twice is recorded twice.
     */
    private ArrayList<Integer> checked_positions = new ArrayList<Integer>();
    private SingleZhengXingResult singleZhengXingResult;
    private SwipeRefreshLayout srl;
    private RelativeLayout rlHint;

    /**
     * Order matters here. The layout must be set before any findViewById, and the header must be
     * added before the adapter is first attached in operateBody, which older ListView versions
     * require.
     */
    @Override
    public void initView() {
        SysApplication.getInstance().addActivity(this);

        all_datas = new ArrayList<SingleZhengXingBodyData>();
        setContentView(R.layout.activity_single_zhengxing);
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        rlHint = (RelativeLayout) findViewById(R.id.rl_hint);
        rlHint.setVisibility(View.GONE);
        iv_write = (FloatingActionButton) findViewById(R.id.iv_write);
        iv_write.setOnClickListener(this);
        anchor = findViewById(R.id.ss);
        ll_lv = (RelativeLayout) findViewById(R.id.ll_lv);
        lv_single_zhengxing = (DropDownListView) findViewById(R.id.lv_single_zhengxing);
        iv_write.listenTo(lv_single_zhengxing);

        adapter = new SingleZhengXingAdapter(mContext,
                all_datas, checked_positions);
        popupWindow = new WritePopUpWindow(this);

        layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
        layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
        layout_no_internet_click_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onDropDownRefresh();
            }
        });

        // If the extra is absent this is null, and both request URLs built from it then contain
        // the text "null".
        tiezi_label_id = getIntent().getStringExtra("zhengxing_label_id");

        popupWindow.setLabelID(tiezi_label_id);

        addHeader();
        configListView();
        // initAnimation runs after this call, so the hideWidget inside the first refresh finds
        // rotateAnimation still null and leaves the button unchanged.
        onDropDownRefresh();
        initAnimation();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_write.startAnimation(showSet);

            }
        });
    }


    /**
     * hideSet and hideSet1 load the same resource but are separate instances because each needs
     * its own listener: only hideSet opens the popup when it ends. The casts require each
     * resource's root element to be a scale or rotate animation; otherwise loading throws
     * ClassCastException.
     */
    private void initAnimation() {
        rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
                mContext, R.anim.anim_expand);
        showSet = (ScaleAnimation) AnimationUtils.loadAnimation(mContext,
                R.anim.show_ser_write);
        hideSet = (ScaleAnimation) AnimationUtils.loadAnimation(mContext,
                R.anim.hide_ser_write);
        hideSet1 = (ScaleAnimation) AnimationUtils.loadAnimation(mContext,
                R.anim.hide_ser_write);

        showSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showSet.setFillAfter(true);
            }
        });

        hideSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideSet.setFillAfter(true);
                // Waiting for the hide animation to end means the button finishes shrinking before
                // the popup appears under anchor.
                popupWindow.showAsDropDown(anchor);
            }
        });

        hideSet1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideSet1.setFillAfter(true);
            }
        });
    }

    /**
     * Closes a popup left open when the user went to another screen. The showSet check is a proxy
     * for initAnimation having run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (iv_write != null && showSet != null) {
            iv_write.hide(false);
        }
    }


    /**
     * The hideSet1 check is a proxy for initAnimation having run before the button is touched.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        {
            if (iv_write != null && hideSet1 != null) {
                iv_write.hide(true);
            }
        }
    }

    private void configListView() {

        // Pull-to-refresh comes from the surrounding SwipeRefreshLayout, while the list itself
        // handles bottom loading through setOnBottomListener.
        lv_single_zhengxing.setDropDownStyle(false);
        srl.setColorSchemeResources(R.color.holo_purple, R.color.holo_blue_bright,
                R.color.holo_orange_light, R.color.holo_red_light);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 列表静止时才刷新
                if (current_state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    onDropDownRefresh();
                } else {
                    // A pull made mid-scroll is dropped rather than queued: the spinner is stopped
                    // and nothing is requested.
                    srl.setRefreshing(false);
                }
            }
        });
        lv_single_zhengxing
                .setOnBottomListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        LogUtils.LogE("lv", "down");
                        // Incremented before the request because loadBodyData reads current_page
                        // when it builds the URL. Both failure paths undo this.
                        current_page++;
                        startLoading();
                        hideWidget();
                        isDropRefresh = false;
                        loadBodyData(tiezi_label_id);
                    }
                });

        lv_single_zhengxing
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        LogUtils.LogE("lllll", "position:" + position);
                        // Positions count header rows. With one header, tapping list position 3
                        // gives real = 2 and opens all_datas.get(2), while tapping the header
                        // gives -1 and returns early.
                        int real = position - lv_single_zhengxing.getHeaderViewsCount();

                        if (real < 0) {
                            return;
                        }
                        // Passes the raw position, not real, because getChildAt inside updateView
                        // counts the header among the visible children.
                        updateView(position);
                        LogUtils.LogE("ioioio", "real:" + real);
                        checked_positions.add(real);

                        SingleZhengXingBodyData data = all_datas.get(real);
                        LogUtils.LogE("sss", "" + data.get_id());
                        String tiezi_id = data.get_id();
                        Intent intent = new Intent(SingleZhengXingActivity.this,
                                TieZiDetailActivity.class);
                        intent.putExtra("tiezi_id", tiezi_id);
                        intent.putExtra("tiezi", true);
                        intent.putExtra("tiezi_id", tiezi_id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.base_next_in,
                                R.anim.base_next_out);
                    }

                    // Greys the tapped title at once without rebinding. The child index is the
                    // list position minus the first visible position: tapping position 7 while
                    // position 5 is at the top changes child 2.
                    private void updateView(int touchItem) {
                        // 获取第一个可见条目的位置。
                        int firstVisibleItem = lv_single_zhengxing.getFirstVisiblePosition();
                        // 得到想要改变View（条目）。
                        View view = lv_single_zhengxing.getChildAt(touchItem
                                - firstVisibleItem);

                        TextView tv_title = (TextView) view
                                .findViewById(R.id.tv_zhengxing_lv_item_title);

                        tv_title.setTextColor(getResources().getColor(
                                R.color.gary));
                    }
                });

        lv_single_zhengxing.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Only a fling hides the button; idle and touch scrolling both restore it. The state
            // is stored afterwards for the refresh check.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 在滚动状态改变时回调
                if (scrollState == SCROLL_STATE_FLING) {
                    // 正在滚动
                    hideWidget();
                } else {
                    showWidget();
                }
                current_state = scrollState;
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

    }

    /**
     * Restores full size and clears the animation, ending any spin that hideWidget started.
     */
    private void showWidget() {
        if (iv_write != null) {
            iv_write.setScaleX(1);
            iv_write.setScaleY(1);
            iv_write.clearAnimation();
        }

    }

    /**
     * Shrinks the button to half size and starts the rotate animation. Before initAnimation has
     * run it does nothing.
     */
    private void hideWidget() {
        if (iv_write != null && rotateAnimation != null) {
            iv_write.setScaleX((float) 0.5);
            iv_write.setScaleY((float) 0.5);
            iv_write.startAnimation(rotateAnimation);
        }

    }

    /**
     * Offline, it shows the no-internet layout, hides the list container, undoes the loading
     * indicators and keeps existing data. Online, it resets paging and selection state, then
     * starts the header and body requests in parallel; they may complete in either order.
     */
    private void onDropDownRefresh() {
        startLoading();
        hideWidget();
        if (!CommonUtils.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, "无网络连接", Toast.LENGTH_SHORT).show();
            layout_no_internet.setVisibility(View.VISIBLE);
            ll_lv.setVisibility(View.GONE);
            srl.setRefreshing(false);
            stopLoading();
            showWidget();
            return;
        }
        srl.setRefreshing(true);
        layout_no_internet.setVisibility(View.GONE);
        ll_lv.setVisibility(View.VISIBLE);
        // State is reset before the requests so the first page lands in an empty list at page 1.
        checked_positions.clear();
        current_page = 1;
        all_datas.clear();
        isDropRefresh = true;
        loadHeaderData(tiezi_label_id);
        loadBodyData(tiezi_label_id);
        // 初始化后 可继续加载更多
        lv_single_zhengxing.setHasMore(true);

    }

    /**
     * 获取网络数据
     *
     * @param lableid
     */
    private void loadBodyData(final String lableid) {
        // The URL is the tag-post path followed by /id/<label>/page/<n>/ and the suffix from
        // SysApplication. For label "12" on page 2 it ends in "/id/12/page/2/" plus that suffix.
        StringBuffer url = new StringBuffer();
        url.append("https://doctorapp.example/forum261/tagpost").append("/id/").append(lableid)
                .append("/page/").append(current_page).append("/")
                .append(SysApplication.getUrlSuffix(this));
        LogUtils.LogE("single", url.toString());
        KJHttp kjh = new KJHttp();
        kjh.get(url.toString(), new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.LogE("single", result);
                String code = JSONUtil.resolveJson(result, "code");
                String message = JSONUtil.resolveJson(result, "message");
                // The server marks success with code "1". Any other code shows the server's
                // message and is handled like a failure.
                if ("1".equals(code)) {
                    SingleZhengXingBodyResult singleZhengXingBodyResult = null;

                    try {
                        singleZhengXingBodyResult = JSONUtil
                                .TransformSingleBean(result,
                                        SingleZhengXingBodyResult.class);
                        if (singleZhengXingBodyResult != null) {
                            operateBody(singleZhengXingBodyResult);
                        } else {
                            // A null bean during a bottom load means there are no more pages, so
                            // further loading stops and the end-of-list footer is shown. During a
                            // refresh nothing changes.
                            if (!isDropRefresh) {
                                lv_single_zhengxing.setHasMore(false);
                                // 底部正在加载 需要给加载完成的提示语
                                lv_single_zhengxing.setShowFooterWhenNoMore(true);
                            }
                        }
                        stopLoading();
                        showWidget();
                        srl.setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
                            .show();
                    stopLoading();
                    showWidget();
                    srl.setRefreshing(false);
                    // Releases the list's bottom-loading state so another bottom load can fire
                    // later.
                    lv_single_zhengxing.onBottomComplete();
                    // 加载更多失败，页码退回
                    if (!isDropRefresh) {
                        current_page--;
                    }
                }
            }

            // Network failure gets the same cleanup as a non-"1" code, but the toast shows the
            // library's error text instead of a server message.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                stopLoading();
                showWidget();
                srl.setRefreshing(false);
                lv_single_zhengxing.onBottomComplete();
                // 加载更多失败，页码退回
                if (!isDropRefresh) {
                    current_page--;
                }
                Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On refresh it reattaches the adapter, which rebuilds all rows, and stamps the pull header
     * with update_at plus the time formatted as MM-dd HH:mm:ss, for example "03-05 14:07:09". On a
     * bottom load it only notifies the adapter of the appended rows. In both cases the write
     * button becomes visible.
     */
    protected void operateBody(SingleZhengXingBodyResult singleZhengXingBodyResult) {
        all_datas.addAll(singleZhengXingBodyResult.getData());
        if (isDropRefresh) {
            lv_single_zhengxing.setAdapter(adapter);

            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
            lv_single_zhengxing.onDropDownComplete(getString(R.string.update_at)
                    + format.format(new Date()));
            lv_single_zhengxing.onBottomComplete();

        } else {
            notAnim = true;
            adapter.notifyDataSetChanged();
            notAnim = false;

            lv_single_zhengxing.onBottomComplete();
        }
        iv_write.setVisibility(View.VISIBLE);
    }

    /**
     * 获取网络数据
     *
     * @param lableid
     */
    private void loadHeaderData(final String lableid) {
        // The path is built from a base plus "/forum261/", "/foruminfo/id/<label>/" and the suffix
        // from SysApplication. This request never touches the loading indicators, which belong to
        // the body request.
        StringBuffer url = new StringBuffer();
        url.append("https://doctorapp.example").append("/forum261/")
                .append("/foruminfo/id/").append(lableid).append("/")
                .append(SysApplication.getUrlSuffix(this));
        LogUtils.LogE("single", url.toString());
        KJHttp kjh = new KJHttp();
        kjh.get(url.toString(), new StringCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.LogE("single", result);
                String code = JSONUtil.resolveJson(result, "code");
                String message = JSONUtil.resolveJson(result, "message");
                if ("1".equals(code)) {
                    try {
                        singleZhengXingResult = JSONUtil
                                .TransformSingleBean(result,
                                        SingleZhengXingResult.class);
                        if (singleZhengXingResult != null) {
                            operateHeader(singleZhengXingResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * The tag name fills both the title bar and the header title. The image is loaded
     * asynchronously by Glide into the header image view.
     */
    protected void operateHeader(SingleZhengXingResult singleZhengXingResult) {
        SingleZhengXingData singleZhengXingData = singleZhengXingResult.getData();
        Glide.with(mContext)
                .load(singleZhengXingData.getImg())
                .into(iv_single_zhengxing_header);
        tv_top.setText(singleZhengXingData.getName());
        tv_single_zhengxing_message.setText(singleZhengXingData.getDesc());
        tv_single_zhengxing_num.setText(singleZhengXingData.getT_num());
        tv_single_zhengxing_title.setText(singleZhengXingData.getName());
    }

    /**
     * The right-hand button is sized to 25 dp square but kept hidden. The title stays empty until
     * operateHeader supplies the tag name.
     */
    @Override
    public void initTitleBar() {
        bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
        btn_top_right = (Button) findViewById(R.id.btn_top_right);
        btn_top_right.setBackgroundResource(R.drawable.write_anlis);
        btn_top_right.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = btn_top_right
                .getLayoutParams();

        layoutParams.width = CommonUtils.dp2px(mContext, 25);
        layoutParams.height = CommonUtils.dp2px(mContext, 25);
        btn_top_right.setLayoutParams(layoutParams);
        btn_top_right.setOnClickListener(this);
        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setText("");
        bn_ret.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SingleZhengXingActivity.this.finish();

            }
        });

    }

    /**
     * The null check keeps a repeated call from adding a second header and rebinding the header
     * views.
     */
    private void addHeader() {
        if (headView == null) {
            headView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_single_zhengxing_header, null);
            lv_single_zhengxing.addHeaderView(headView);
            iv_single_zhengxing_header = (ImageView) headView
                    .findViewById(R.id.iv_single_zhengxing_header);
            tv_single_zhengxing_message = (TextView) headView
                    .findViewById(R.id.tv_single_zhengxing_message);
            tv_single_zhengxing_num = (TextView) headView
                    .findViewById(R.id.tv_single_zhengxing_num);
            tv_single_zhengxing_title = (TextView) headView
                    .findViewById(R.id.tv_single_zhengxing_title);
        }
    }

    /**
     * Tapping the write button only starts hideSet; the popup opens from that animation's end
     * listener. The top-right case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_right:


                break;

            case R.id.iv_write:

                iv_write.startAnimation(hideSet);
                break;

            default:
                break;
        }

    }

    @Override
    public void loadWebView() {

    }

    @Override
    public void configWebView() {

    }

    /**
     * The transition is set after super.finish so every close, including the back button handler
     * in initTitleBar, uses the "previous" animations.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_previous_in,
                R.anim.base_previous_out);
    }

    /**
     * The alpha step from 1.0 to 1.0 over 500 ms keeps full opacity. The translate moves the view
     * from one own height below (isUp) or above (otherwise) back to its place over 1000 ms.
     */
    public AnimationSet getAnimationSet(boolean isUp) {

        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(1.0f, 1.0f);
        animation.setDuration(500);
        set.addAnimation(animation);

        if (isUp) {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1.f,
                    Animation.RELATIVE_TO_SELF, 0f);
        } else {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1.f,
                    Animation.RELATIVE_TO_SELF, 0f);
        }

        animation.setDuration(1000);
        set.addAnimation(animation);

        return set;
    }

    /**
     * Each child fades in while sliding down from one own height above over 600 ms. A delay of 0.5
     * starts each child 300 ms after the previous one, and the children are taken in random order.
     */
    protected LayoutAnimationController getAnimationController() {
        int duration = 600;
        AnimationSet set = new AnimationSet(true);
        // Fade
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        // Up
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                -1.f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);

        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_RANDOM);
        return controller;
    }

}
