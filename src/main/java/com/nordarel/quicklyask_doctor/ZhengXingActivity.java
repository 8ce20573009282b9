/*
 * Shows a paged list of forum posts under a header of four category tiles, with a floating write
 * button and two first-run hint images. initView wires the views and calls startLoad. When the
 * device is online, startLoad fetches the header tags and the first page of posts over HTTP GET,
 * and the callbacks parse the JSON and pass the results to operationHeader and operationBody. The
 * shared isRefresh and currenr_page fields decide whether a response replaces the list (first load
 * or pull-to-refresh) or is appended to it (bottom load-more). The hint images blink through a
 * Handler that reschedules itself until both hints are dismissed, and each dismissal is stored
 * through Cfg flags.
 */
package com.nordarel.quicklyask_doctor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.faizmalkani.floatingactionbutton.FloatingActionButton;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.nordarel.quicklyask_doctor.adapter.ZhengXingAdapter;
import com.nordarel.quicklyask_doctor.base.DoctorBaseActivity;
import com.nordarel.quicklyask_doctor.bean.ZhengXingBody;
import com.nordarel.quicklyask_doctor.bean.ZhengXingData;
import com.nordarel.quicklyask_doctor.bean.ZhengXingHeaderData;
import com.nordarel.quicklyask_doctor.bean.ZhengXingHeaderResult;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.DropDownListView;
import com.nordarel.quicklyask_doctor.view.WritePopUpWindow;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

/**
 * Scroll callbacks reach this class through the PauseOnScrollListener set in initView, which
 * forwards them. onClick handles the write button and the right title-bar area.
 */
@SuppressLint("NewApi") public class ZhengXingActivity extends DoctorBaseActivity implements View.OnClickListener,AbsListView.OnScrollListener {
	private FloatingActionButton iv_write;
	private WritePopUpWindow popupWindow;
	private RelativeLayout rl_right;
	private BitmapUtils bitmapUtils;
	private ZhengXingBody body;
	private ZhengXingAdapter zhengXingAdapter;
	private DropDownListView lv_zhengxing;
	/**
	 * True when the next response should replace all_datas, false when it should be appended;
	 * dropDownRefresh and the bottom listener set it before each request.
	 */
	private boolean isRefresh = true;
	/**
	 * 1-based page number placed in the post URL; it is incremented before a load-more request and
	 * decremented if that request fails, so page 3 failing leaves it at 2.
	 */
	private int currenr_page = 1;
	private RelativeLayout rl_hint;
	private ImageView iv_hint1_tiezi;
	private ImageView iv_hint2_tiezi;
	private ScaleAnimation hideSet;
	private ScaleAnimation showSet;
	/**
	 * Set once hint 1 is dismissed or the hints are already finished, so onScroll stops showing
	 * hint 1 again for this instance.
	 */
	protected boolean noHint1;
	private boolean notshowPop;
	private ScaleAnimation hideSet1;
	/**
	 * The same list instance is handed to the adapter, so appending to it and calling
	 * notifyDataSetChanged shows new posts without building a new adapter.
	 */
	private ArrayList<ZhengXingData> all_datas = new ArrayList<ZhengXingData>();
	private View ss;
	private ZhengXingHeaderResult headerResult;
	private View headView;
	/**
	 * operationHeader fills these arrays on first use from the matching id arrays; index j in each
	 * of the three id arrays belongs to header tile j.
	 */
	private ImageView[] ivs_header = new ImageView[4];
	private TextView[] tvs_header = new TextView[4];
	private RelativeLayout[] rls_header = new RelativeLayout[4];
	private int[] ivs_header_id = new int[]{
			R.id.iv_zhengxing_header_1,
			R.id.iv_zhengxing_header_2,
			R.id.iv_zhengxing_header_3,
			R.id.iv_zhengxing_header_4,		
	};	
	private int[] tvs_header_id = new int[]{
			R.id.tv_zhengxing_header_1,
			R.id.tv_zhengxing_header_2,
			R.id.tv_zhengxing_header_3,
			R.id.tv_zhengxing_header_4,		
	};
	private int[] rls_header_id = new int[]{
			R.id.rl_zhengxing_header_1,
			R.id.rl_zhengxing_header_2,
			R.id.rl_zhengxing_header_3,
			R.id.rl_zhengxing_header_4,		
	};
	private String URL_SUFFIX;
	/**
	 * Positions of tapped posts, shared with the adapter and cleared on refresh because positions
	 * from the old data no longer apply.
	 */
	private ArrayList<Integer> checked_pos = new ArrayList<Integer>();
	private TranslateAnimation sAnimation;
	/**
	 * Direction of the blink: true while alpha falls toward 0.2, false while it rises toward 1.
	 */
	private boolean all_alpha = false;
	private float alpha_value = 1f;
	RelativeLayout layout_no_internet;
	RelativeLayout layout_no_internet_click_refresh;
	/**
	 * Last scroll state reported by onScrollStateChanged; pull-to-refresh is honored only when it
	 * equals SCROLL_STATE_IDLE.
	 */
	int lvstate = 0;
	private RotateAnimation rotateAnimation;
	private boolean isExpand;
	private RelativeLayout ll_lv;
	private LinearLayout ll_haha;
	private boolean isDecrease;
	private SwipeRefreshLayout srl;
	/**
	 * Blink loop: each message applies alpha_value to the visible hints, then steps it by 0.1
	 * within 0.2 to 1, for example 1, 0.9, and so on down to 0.2, then back up. The clamps put the
	 * value exactly on each end, which is what lets the direction check flip there.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			setIndicatorAlpha(alpha_value);
			if(alpha_value == 1f){
				all_alpha = true;
			}else if(alpha_value == 0.2f){
				all_alpha = false;
			}
			if(all_alpha){
				alpha_value-=0.1f;
				if(alpha_value<0.2f){
					alpha_value=0.2f;
				}
			}else{
				alpha_value+=0.1f;
				if(alpha_value > 1f){
					alpha_value=1f;
				}
			}		
			// Reschedules every DELAYED_TIME ms while either hint is visible; once both are gone
			// it stops and stores tiezi_hint, so later refreshes skip showIndicator.
			if(iv_hint1_tiezi.getVisibility() == View.VISIBLE || iv_hint2_tiezi.getVisibility() == View.VISIBLE){			
				handler.sendEmptyMessageDelayed(0, DELAYED_TIME);			
			}else{
				Cfg.saveBool(mContext, "tiezi_hint", true);
			}
		}
	};
	protected static final long DELAYED_TIME = 200;
	private BitmapDisplayConfig bigPicDisplayConfig;
	private String TAG = "ZhengXingActivity";

	@SuppressLint("InflateParams") @Override
	public void initView() {
		// Shared tail for post-list URLs: a fixed version segment plus the stored user id, or 0
		// when none is saved.
		URL_SUFFIX = "ver/261/uid/"+Cfg.loadInt(mContext, "user_id", 0);
		sAnimation = new TranslateAnimation(Cfg.loadInt(mContext, "screen_width", 0), 0, 0, 0);
		sAnimation.setDuration(400);
		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_zhengxing);
		// onResume and the dismiss-driven animation use popupWindow without a null check, so it is
		// created here before any listener can run.
		initPopUpWindow();
		iv_write = (FloatingActionButton) findViewById(R.id.iv_write);
		rl_hint = (RelativeLayout) findViewById(R.id.rl_hint);
		ss = findViewById(R.id.ss);
		iv_hint1_tiezi = (ImageView) findViewById(R.id.iv_hint1_tiezi);
		iv_hint2_tiezi = (ImageView) findViewById(R.id.iv_hint2_tiezi);
		iv_write.setOnClickListener(this);
		//刷新
		srl = (SwipeRefreshLayout) findViewById(R.id.srl);
		ll_lv = (RelativeLayout) findViewById(R.id.ll_lv);
		ll_haha = (LinearLayout) findViewById(R.id.ll_haha);
		//无网
		layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
		layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
		layout_no_internet_click_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isNetworkConnected(mContext)){
					Toast.makeText(mContext, "网络无连接", Toast.LENGTH_SHORT).show();
				} else {
					dropDownRefresh();
				}
			}
		});

		bitmapUtils = new BitmapUtils(mContext);
		lv_zhengxing = (DropDownListView) findViewById(R.id.lv_zhengxing);
		iv_write.listenTo(lv_zhengxing);
		// The header is added before operationBody first calls setAdapter, because older ListView
		// versions reject addHeaderView once an adapter is set.
		addHeader();
		// Both pause flags are false, so image loading continues during scrolling; the listener
		// still forwards scroll events to this activity's onScroll and onScrollStateChanged.
		lv_zhengxing.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,false, false,this));
		lv_zhengxing.setHasMore(true);
		configListView();
		startLoad();
		// Display settings that decode at most a screen-sized bitmap in RGB_565, which uses two
		// bytes per pixel instead of four.
		bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setShowOriginal(false); 
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(this));
		initAnimation(); 
	}
	/**
	 * Only visible hints are changed, so a dismissed hint keeps whatever alpha it had.
	 */
	protected void setIndicatorAlpha(float alpha_value) {
		if(iv_hint1_tiezi.getVisibility() == View.VISIBLE){
			iv_hint1_tiezi.setAlpha(alpha_value);
		}
		if(iv_hint2_tiezi.getVisibility() == View.VISIBLE){
			iv_hint2_tiezi.setAlpha(alpha_value);
		}
	}
	/**
	 * 加载动画
	 */
	private void initAnimation() {
	    // hideSet and hideSet1 load the same resource as separate objects, so each can carry its
	    // own end listener.
	    showSet = (ScaleAnimation) AnimationUtils.loadAnimation(mContext, R.anim.show_ser_write);
	    hideSet = (ScaleAnimation) AnimationUtils.loadAnimation(mContext, R.anim.hide_ser_write);
	    hideSet1 = (ScaleAnimation) AnimationUtils.loadAnimation(mContext, R.anim.hide_ser_write);
		showSet.setAnimationListener(new Animation.AnimationListener() {
	        public void onAnimationStart(Animation animation) {
	        }
	        public void onAnimationRepeat(Animation animation) { 
	        }
	        public void onAnimationEnd(Animation animation) {
	             showSet.setFillAfter(true);
	        }
	    });
		hideSet.setAnimationListener(new Animation.AnimationListener() {
			 
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {

            }
            // After the write button finishes shrinking, the write popup opens unless notshowPop
            // is set; dismissing the popup replays showSet on the button, which closes the cycle.
            public void onAnimationEnd(Animation animation) {
                 hideSet.setFillAfter(true);
                 if(!notshowPop){
  					showPopup();
                 }}
        });
		hideSet1.setAnimationListener(new Animation.AnimationListener() {
			 
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {

            }
            public void onAnimationEnd(Animation animation) {
                 hideSet1.setFillAfter(true);
            }
        });
		
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.anim_expand);
	}
	@Override
	protected void  onResume() {
		super.onResume();
		StatService.onResume(this);
		// A popup left open when another screen was entered is closed on return, and its dismiss
		// listener then replays the show animation on the write button.
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		if(iv_write != null && showSet != null ){
			// The button's hide state changes only after hint 2 has been dismissed; while that
			// hint is showing, the button is left alone.
			if(iv_hint2_tiezi.getVisibility() == View.GONE){
				iv_write.hide(false);
			}
		}
	}
	@Override
	protected void  onPause() {
		super.onPause();
		StatService.onPause(this);
		if(iv_write != null && hideSet1 != null ){
			// Mirrors onResume: calls hide(true) on pause under the same hint-2 condition.
			if(iv_hint2_tiezi.getVisibility() == View.GONE){
				iv_write.hide(true);
			}
		}
	}

	/**
	 * 初始化popupwindow
	 */
	private void initPopUpWindow() {

		popupWindow = new WritePopUpWindow(mContext);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				iv_write.startAnimation(showSet);
			}
		});
	}
	private void configListView() {
		srl.setColorSchemeResources(com.nordarel.quicklyask_doctor.R.color.holo_purple, com.nordarel.quicklyask_doctor.R.color.holo_blue_bright,
				com.nordarel.quicklyask_doctor.R.color.holo_orange_light, com.nordarel.quicklyask_doctor.R.color.holo_red_light);
		lv_zhengxing.setDropDownStyle(false);
		// The spinner scales in while moving from 100 px to 200 px from the top.
		srl.setProgressViewOffset(true,100,200);
		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				LogUtils.LogE("asjeds", "refresh,state:"+lvstate);
				// A swipe made while the list is still scrolling or flinging is cancelled by
				// clearing the spinner instead of starting a request.
				if(lvstate==SCROLL_STATE_IDLE){
					dropDownRefresh();
				}else{
					srl.setRefreshing(false);
				}
			}
		});
		//列表底部
		lv_zhengxing.setOnBottomListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.LogE("lv", "down");
				// When offline, this ends the footer state and marks the list as having no more
				// pages; dropDownRefresh later sets hasMore back to true.
				if(!CommonUtils.isNetworkConnected(mContext)){
					stopLoading();
					lv_zhengxing.onBottomComplete();
					lv_zhengxing.setHasMore(false);
					srl.setRefreshing(false);
					Toast.makeText(mContext,"无网络", Toast.LENGTH_SHORT).show();
				} else {
					currenr_page++;
					isRefresh = false;
					loadListDatas();
				}
			}
		});
		lv_zhengxing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Raw positions include header rows: with the one header, tapping position 1 gives
				// pos 0, the first post. Taps on the header give a negative pos and are ignored.
				int pos = position-lv_zhengxing.getHeaderViewsCount();
				if(pos<0){
					return;
				}
				// updateView takes the raw position because it indexes visible child rows, while
				// all_datas is indexed by pos.
				updateView(position);
				checked_pos.add(pos);
				String tiezi_id = all_datas.get(pos).get_id();
				Intent intent = new Intent(ZhengXingActivity.this, TieZiDetailActivity.class);
				intent.putExtra("tiezi", true);
				intent.putExtra("tiezi_id", tiezi_id);
				startActivity(intent);
				// The transition is applied through the parent activity, so this screen must run
				// embedded in one; getParent() returns null otherwise.
				getParent().overridePendingTransition(R.anim.base_next_in,R.anim.base_next_out);
			}
		});
	}
	/**
	 * Maps an adapter position to a child view by subtracting the first visible position, since
	 * ListView holds children only for rows on screen; the tapped row is on screen, so its child
	 * exists.
	 */
	private void updateView(int position){   
		int visiblePosition = lv_zhengxing.getFirstVisiblePosition();         
        View view = lv_zhengxing.getChildAt(position - visiblePosition);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_zhengxing_lv_item_title);
        tv_title.setTextColor(getResources().getColor(R.color.gary));
   }  
	/**
	 * Resets to page 1, replace mode and hasMore, clears the tapped marks, and disables list taps
	 * until a response callback enables them again.
	 */
	private void dropDownRefresh() {
		srl.setRefreshing(true);
		currenr_page=1;
		lv_zhengxing.setEnabled(false);
		isRefresh = true;
		lv_zhengxing.setHasMore(true);
		checked_pos.clear();
		startLoad();
	}
	/**
	 * Online, this shows the list and hint area and sends both the header and page requests.
	 * Offline, it hides them and shows the tap-to-retry panel, whose click calls dropDownRefresh
	 * again.
	 */
	private void startLoad(){
		if(CommonUtils.isNetworkConnected(mContext)){
			layout_no_internet.setVisibility(View.GONE);
			rl_hint.setVisibility(View.VISIBLE);
			ll_lv.setVisibility(View.VISIBLE);
			loadHeader();
			loadListDatas();
		} else {
			rl_hint.setVisibility(View.GONE);
			stopLoading();
			srl.setRefreshing(false);
			layout_no_internet.setVisibility(View.VISIBLE);
			ll_lv.setVisibility(View.GONE);
		}
	}

	private void loadListDatas() {
		Log.e(TAG, "aaa");
		KJHttp kjh = new KJHttp();
		Log.e(TAG, "bbb");
		String urlAddress = "https://doctorapp.example/forum261//post/page/"+ this.currenr_page + "/"+URL_SUFFIX;
		Log.e(TAG, "ccc");
		kjh.get(urlAddress, new StringCallBack() {

			@Override
			public void onSuccess(String t) {
				Log.e(TAG, "ddd");
				lv_zhengxing.setEnabled(true);
				// A code of "1" means success; any other value shows the server's message as a
				// toast.
				String code = JSONUtil.resolveJson(t, "code");
				String message = JSONUtil.resolveJson(t, "message");
				//这是结果数据
				if ("1".equals(code)) {
					try {
					 body = JSONUtil.TransformSingleBean(t, ZhengXingBody.class);
					 // In replace mode, a parsed body rebuilds the list, then the drop-down header
					 // gets an update time stamp in MM-dd HH:mm:ss form.
					 if(isRefresh){
						// 在这里进行适配器的判断
						 if (body != null) {
							 operationBody(body);
						 } else {
							 Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
						 }
						 
						 LogUtils.LogE("data", "stop");
						 SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
						 lv_zhengxing.onDropDownComplete(getString(R.string.update_at) + format.format(new Date()));
						 lv_zhengxing.onBottomComplete();
					 }else{
						 // In append mode, a null body is treated as the end of the list, so
						 // hasMore is turned off and the end footer is shown.
						 if(body!=null){
								operationBody(body);
							 }else{
								 lv_zhengxing.setHasMore(false);
								 lv_zhengxing.setShowFooterWhenNoMore(true);
							 }
						lv_zhengxing.onBottomComplete();
					 }
					stopLoading();
					srl.setRefreshing(false);
					} catch (Exception e) {

						e.printStackTrace();
						stopLoading();
						srl.setRefreshing(false);
						lv_zhengxing.onBottomComplete();
					}
				} else {

					Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
							.show();
					stopLoading();
					srl.setRefreshing(false);
					lv_zhengxing.onBottomComplete();
					// 加载更多失败，页码退回
					if(!isRefresh){
						currenr_page--;
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(TAG, "t == " + t.toString());
				Log.e(TAG, "errorNo == " + errorNo);
				Log.e(TAG, "strMsg == " + strMsg);
				// Transport failures enable taps again, clear the loading states and show the
				// library's error message.
				lv_zhengxing.setEnabled(true);
				stopLoading();
				srl.setRefreshing(false);
				lv_zhengxing.onBottomComplete();
				// 加载更多失败，页码退回
				if(!isRefresh){
					currenr_page--;
				}
				Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	//操作数据
	protected void operationBody(ZhengXingBody body) {
		// Replace mode swaps in the new data and builds a fresh adapter that shares checked_pos;
		// append mode only extends all_datas and notifies the existing adapter.
		ArrayList<ZhengXingData> data = body.getData();
		if(isRefresh){
			all_datas.clear();
			all_datas.addAll(data);
			zhengXingAdapter = new ZhengXingAdapter(mContext, all_datas,checked_pos);
			lv_zhengxing.setAdapter(zhengXingAdapter);
			// Hints run only until the blink loop saves tiezi_hint; after that the write button is
			// simply shown and noHint1 suppresses hint 1.
			if(!Cfg.loadBool(mContext, "tiezi_hint", false)){
			showIndicator();
			}else{
				noHint1 = true;
				iv_write.setVisibility(View.VISIBLE);
			}
		}else{
			all_datas.addAll(data);
			zhengXingAdapter.notifyDataSetChanged(); 
		}
	}

	/**
	 * 显示提示图标并开始闪烁动画
	 */
	private void showIndicator() {
		// Each hint shows unless its own dismissal flag has been stored: hint 1 by a click on the
		// fourth header tile, hint 2 by a click on the write button.
		if(!Cfg.loadBool(mContext, "tiezi_indicator_1", false)){
			iv_hint1_tiezi.setVisibility(View.VISIBLE);
		}else{
			iv_hint1_tiezi.setVisibility(View.GONE);
		}
		if(!Cfg.loadBool(mContext, "tiezi_indicator_2", false)){
			iv_hint2_tiezi.setVisibility(View.VISIBLE);
		}else{
			iv_hint2_tiezi.setVisibility(View.GONE);
		}
		iv_write.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(0, DELAYED_TIME);
	}

	private void loadHeader() {
		KJHttp kjh = new KJHttp();;
		// Header tags are fetched independently of the post list, from a path keyed by the stored
		// user id.
		String urlAddress = "https://doctorapp.example/forum261//tag4/ver/261/uid/"+Cfg.loadInt(mContext, "user_id", 0);
		LogUtils.LogE("header", urlAddress);
		kjh.get(urlAddress, new StringCallBack() {

			@Override
			public void onSuccess(String t) {
				String code = JSONUtil.resolveJson(t, "code");
				String message = JSONUtil.resolveJson(t, "message");
				if ("1".equals(code)) {
					try {
						headerResult = JSONUtil.TransformSingleBean(t, ZhengXingHeaderResult.class);
						//操作header
						
						operationHeader(headerResult);
						LogUtils.LogE("msms", "ok");
					} catch (Exception e) {
						
						e.printStackTrace();
						LogUtils.LogE("msms", "wrong");
					}
				} else {

					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					LogUtils.LogE("msms", "wrong2");
				}
			}
		});
	}
	/**
	 * Fills exactly four tiles from the first four tags, so the response must hold at least four
	 * entries; otherwise get(j) throws, and the caller's catch block logs it.
	 */
	protected void operationHeader(ZhengXingHeaderResult headerResult) {
		List<ZhengXingHeaderData> header_datas = headerResult.getData();
		for(int j =0;j<4;j++){
			final ZhengXingHeaderData zhengXingHeaderData = header_datas.get(j);
			if(tvs_header[j] == null){
				tvs_header[j] = (TextView) findViewById(tvs_header_id[j]);
				ivs_header[j] = (ImageView) findViewById(ivs_header_id[j]);
				rls_header[j] = (RelativeLayout) findViewById(rls_header_id[j]);
			}
			tvs_header[j].setText(zhengXingHeaderData.getCate_name());
			LogUtils.LogE("haha", "display");
			bitmapUtils.display(ivs_header[j], zhengXingHeaderData.getPic_url());
			// Copy of the loop index for the click listener, since the anonymous class can capture
			// only a final local.
			final int k =j;
			rls_header[j].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The fourth tile opens AllSingleActivity and retires hint 1 for good; the
					// other tiles open SingleZhengXingActivity with that tag's id.
					if(k == 3){
						if(iv_hint1_tiezi.getVisibility() == View.VISIBLE){
							iv_hint1_tiezi.setVisibility(View.GONE);
							Cfg.saveBool(mContext, "tiezi_indicator_1", true);
							noHint1 = true;
						}
						Intent intent = new Intent(ZhengXingActivity.this, AllSingleActivity.class);
						mContext.startActivity(intent);
						getParent().overridePendingTransition(R.anim.base_next_in,R.anim.base_next_out);
						LogUtils.LogE("all", "310");
					}else{
						LogUtils.LogE("all", "313");
						String label_id = zhengXingHeaderData.get_id();
						Intent intent = new Intent(ZhengXingActivity.this, SingleZhengXingActivity.class);
						intent.putExtra("zhengxing_label_id", label_id);
						mContext.startActivity(intent);
						getParent().overridePendingTransition(R.anim.base_next_in,R.anim.base_next_out);
					}
				}
			});
		}
	}
	private void addHeader() {
		// The null check keeps repeated calls from adding a second header row.
		if(headView==null){
			headView = LayoutInflater.from(mContext).inflate(R.layout.view_zhengxing_header, null);
			lv_zhengxing.addHeaderView(headView);
		}
	}
	@Override
	public void initTitleBar() {

		// Title bar: the right area and back button are hidden, the title is set, and the right
		// button is sized to 25 dp square through dp2px.
		rl_right = (RelativeLayout) findViewById(R.id.rl_right);
		rl_right.setVisibility(View.GONE);
		bn_ret = (RelativeLayout) findViewById(R.id.bn_ret);
		btn_top_right = (Button) findViewById(R.id.btn_top_right);
		btn_top_right.setClickable(false);
		tv_top = (TextView) findViewById(R.id.tv_top);
		bn_ret.setVisibility(View.GONE);
		tv_top.setText("整形社区");

		btn_top_right.setBackgroundResource(R.drawable.write_anlis);
		rl_right.setOnClickListener(this);
		ViewGroup.LayoutParams linearParams =btn_top_right.getLayoutParams();
		linearParams.width = CommonUtils.dp2px(mContext, 25);
		linearParams.height = CommonUtils.dp2px(mContext, 25);
		btn_top_right.setLayoutParams(linearParams);
	}
	@Override
	public void loadWebView() {
		
	}

	@Override
	public void configWebView() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_write:
			// Tapping the write button retires hint 2 permanently, then starts the shrink
			// animation whose end opens the popup.
			if(iv_hint2_tiezi.getVisibility() == View.VISIBLE){
				iv_hint2_tiezi.setVisibility(View.GONE);
				Cfg.saveBool(mContext, "tiezi_indicator_2", true);
			}
			iv_write.startAnimation(hideSet);
			break;
		// 右上角 弹出正形podPopWindow
		case R.id.rl_right:
			LogUtils.LogE("alal", "haha");
			// Anchored below the ss view with no offset, the same as showPopup.
			popupWindow.showAsDropDown(ss, 0, 0);
			break;
		default:
			break;
		}
	}
	@SuppressWarnings("deprecation") private void showPopup() {
		popupWindow.showAsDropDown(ss, 0, 0);
	}
	@Override
	public void onBackPressed() {
		// Back asks for confirmation; confirming disconnects RongIM when an instance exists, then
		// exits through SysApplication, with which initView registered this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("确认退出?");
						
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface iDialogInterface, int i) {
													
													if (RongIM.getInstance() != null) {
													 RongIM.getInstance().disconnect(true);
														}
													
													
													SysApplication.getInstance().exit();
												}
											});
						builder.setNegativeButton("取消", null);
						builder.show();

	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		lvstate = scrollState;
	}
	private void showWidget() {
		// Shrinks the button to half size and rotates it, but only when hint 2 is gone; hideWidget
		// restores full scale and stops the animation.
		if(iv_hint2_tiezi.getVisibility() == View.GONE&&iv_write != null && rotateAnimation!=null){
			iv_write.setScaleX(0.5f);
			iv_write.setScaleY(0.5f);
			iv_write.startAnimation(rotateAnimation);
		}
	}

	private void hideWidget() {
		if(iv_write != null){
			iv_write.setScaleX(1.0f);
			iv_write.setScaleY(1.0f);
			iv_write.clearAnimation();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Hint 1 shows only while row 0 is the first visible item and neither noHint1 nor the
		// stored flag marks it dismissed.
		if(firstVisibleItem==0&& !noHint1&&!Cfg.loadBool(mContext, "tiezi_indicator_1", false)){
			iv_hint1_tiezi.setVisibility(View.VISIBLE);
		}else{
			iv_hint1_tiezi.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a 500 ms alpha step from 1 to 1, which leaves opacity unchanged, plus a 1000 ms slide
	 * into the view's own position: from one view height below when isShow is true, from one
	 * height above otherwise.
	 */
	public AnimationSet getAnimationSet(boolean isShow) {
		
        AnimationSet animationSet = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(1, 1);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);

        TranslateAnimation translateAnimation = null;
        if (isShow) {
            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 00);
        } else {
            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 00);
        }
        translateAnimation.setDuration(1000);
        animationSet.addAnimation(translateAnimation);

        return animationSet;
    }
}
