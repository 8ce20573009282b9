/*
 * Shows a forum post, case or question page in a WebView and lets the user reply with text and up
 * to five photos, share the page, and act on links the page fires. initView reads intent extras to
 * choose the page URL and wires the views; onResume reloads the page, fetches share data, updates
 * the submit button and updates the service label. Every link the page loads goes through the web
 * client to operateClickH5, which parses its parameters and dispatches on a "type" value. Replies
 * are sent as a multipart POST on a background thread, and results return to the main thread
 * through handler. The draft text is stored together with the post id, and the scroll offset y is
 * recorded and then restored each time a page finishes loading.
 */
package com.nordarel.quicklyask_doctor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.nordarel.quicklyask_doctor.base.DoctorBaseActivity;
import com.nordarel.quicklyask_doctor.bean.TieZiData;
import com.nordarel.quicklyask_doctor.bean.TieZiResult;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;
import com.nordarel.quicklyask_doctor.utils.FileUtils;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.ParserPagramsForWebUrl;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.HorizontialListView;
import com.nordarel.quicklyask_doctor.view.SildingFinishLayout;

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

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;
import org.kymjs.aframe.ui.ViewInject;

@SuppressLint("NewApi")
public class TieZiDetailActivity extends DoctorBaseActivity implements View.OnClickListener{

	private static final String TAG = "TieZiDetailActivity";
	private TextView tv_my_title;
	/**
	 * Set from the "tiezi" intent extra; when true it takes priority in choosing both the postinfo
	 * URL and the title texts.
	 */
	private boolean isTiezi;
	/**
	 * Id of the item shown; it is built into almost every request URL and is also the key that
	 * ties a saved draft to this page.
	 */
	String tiezi_id;
	String title = "";
	private Button btn_tiezi_detail_answer;
	/**
	 * Page loaded by refreshView; type 7 and 8 links and a successful delete replace it before
	 * reloading.
	 */
	private String url;
	/**
	 * From the "click" extra; when true, URL_SUFFIX comes from the intent, and together with fore
	 * == false it changes what back does.
	 */
	private boolean click;
	private SildingFinishLayout srl;
	private String xiangqing_category;
	private RelativeLayout layout_no_internet;
	private RelativeLayout layout_no_internet_click_refresh;
	ScrollView esv;
	/**
	 * Target comment id for a reply; a type 2 link sets it, and a reply carries photos only when
	 * the cid passed to postFileQue is "0".
	 */
	private String cid = "0";
	/**
	 * Question id captured from a type 2 link and sent as qid when replying in NOT_IMAGE mode.
	 */
	private String q_id;
	private EditText input_dialog_edit;
	private Uri mOutPutFileUri;
	/**
	 * Path of the last captured or picked image; takeCamera sets it before launching the camera,
	 * and the gallery branch sets it from the media query.
	 */
	private String photo_path;
	/**
	 * Upload file paths, kept index-aligned with photos: setPhotoView appends to both and each
	 * delete removes the same index from both.
	 */
	private ArrayList<String> photo_paths;
	private ArrayList<Bitmap> photo_bitmaps;
	/**
	 * Bitmaps shown in the photo strip; its size (0 to 5) drives the adapter's item count.
	 */
	private ArrayList<Bitmap> photos;
	private LinearLayout input_dialog_ll_input_box;
	private LinearLayout input_dialog_ll_photo_operation;
	private ImageView up_photo_iv;
	private RelativeLayout input_dialog_take_camera;
	private RelativeLayout input_dialog_rl_cancel;
	private RelativeLayout input_dialog_pick_from_gallery;
	private RelativeLayout input_dialog_rl_photo_operation;
	private Button input_dialog_submit;
	private LinearLayout ll_upload_operation;
	private LinearLayout my_service_ll;
	private SwipeRefreshLayout srls;
	private ImageView input_dialog_cancel;
	private ImageView my_service_iv;
	private TextView my_service_tv;
	private LinearLayout up_photo_ll;
	/**
	 * CAN_IMAGE means replying to the post with the photo strip available; NOT_IMAGE means
	 * replying to a comment with the photo controls hidden.
	 */
	private int CAN_IMAGE=1;
	private int NOT_IMAGE=2;
	private int current_status=CAN_IMAGE;
	private HorizontialListView hlv_input_dialog;
	private HorizontialListViewAdapter hlv_adapter;

	/**
	 * 记录scrollview的位置
	 */
	private float y;
	private RelativeLayout input_dialog_all;
	private boolean isInputDialogShow;
	/**
	 * Whether the photo strip is open; toggled by the camera icon and reset to false whenever the
	 * input panel hides.
	 */
	private boolean showPhoto;
	private LinearLayout hlv_layout;
	private View filiter;
	private boolean fore=true;
	/**
	 * Service id read from Cfg under "service_id"; 0 (DEFAULT_NO_SERVICE_ID) or -1 both mean no
	 * service is attached.
	 */
	private int current_id;
	private int DEFAULT_NO_SERVICE_ID=0;
	private boolean canShare;
	/**
	 * Filled asynchronously by getTieZiInfo; it can still be null at submit time, in which case
	 * askorshare is sent as "".
	 */
	protected TieZiData tieZiData;
	LinearLayout bg_linearlayout;
	private String share_img; //分享图片
	private String share_url;//分享url
	private String share_content;//分享标题|内容
	/**
	 * Also value 1, like the camera request in takeCamera; they do not clash because permission
	 * results and activity results come through separate callbacks.
	 */
	private int SHARE_REQUEST_CODE = 1;
	/**
	 * Shared across submits; getStringParams overwrites the same seven keys each time, so earlier
	 * values do not pile up.
	 */
	Map<String,String> params=new HashMap<String,String>();
	/**
	 * Cleared at the start of every submit and refilled as file1..fileN from photo_paths.
	 */
	Map<String,File> upfiles=new HashMap<String,File>();
	/**
	 * Feeds the horizontal strip: one tile per photo plus a trailing "add" tile, and the add tile
	 * is dropped once five photos are held.
	 */
	private class HorizontialListViewAdapter extends BaseAdapter{
		private int total;

		@Override
		public int getCount() {
			// Five photos leave no room for the add tile; otherwise one extra slot is added, e.g.
			// 2 photos give 3 items, positions 0 and 1 photos and position 2 the add tile.
			if (photos.size()==5) {
				total=photos.size();
			}else {
				total=photos.size()+1;
			}
			return total;
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// pos is one-based, so it can be compared directly with counts such as
			// photos.size()+1.
			int pos=position+1;

			Log.e("dbg", "pos:"+pos+",size:"+photos.size());
			// With four photos the fifth slot (pos 5) is the add tile; with five photos pos 5 is a
			// real photo and falls through.
			if (pos==5&&photos.size()!=5) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_add, null);
				return convertView;
			}
			// The slot just past the last photo is the add tile, e.g. 2 photos and position 2
			// gives pos 3 == 2+1.
			if (pos==(photos.size()+1)) {
				Log.e("dbg", "66");
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_add, null);
				return convertView;
			}
			// A new view is inflated on every call, so convertView from earlier calls is never
			// reused.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_photo, null);
			// 得到控件
			ImageView add_pt = (ImageView) convertView
					.findViewById(R.id.add_pt);
			add_pt.setImageBitmap(photos.get(position));

			return convertView;
		}

	}
	/**
	 * Toasts the share outcome; only onResult goes on to onShareOK, which asks the server to award
	 * points.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			//分享开始的回调
			Toast.makeText(mContext, "开始分享..", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
			onShareOK();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(mContext, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(mContext, "分享取消", Toast.LENGTH_LONG).show();
		}
	};

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

			// Builds content per platform from share_content, share_url and share_img, which
			// initDatas loads; with a null platform nothing is shared.
			if (share_media != null) {
				// SINA gets one text line holding a hashtag, the content and the URL, plus the
				// image.
				if (share_media.equals(SHARE_MEDIA.SINA)) {
					new ShareAction(mContext).setPlatform(share_media).setCallback(umShareListener)
							.withText("#整形#" + share_content + share_url + "分享自@康颜医生版")
							.withMedia(new UMImage(mContext, share_img))
							.share();
				} else if (share_media.equals(SHARE_MEDIA.SMS)) {
					// SMS gets plain text only, content and URL joined by a full-width comma.
					new ShareAction(mContext).setPlatform(share_media)
							.setCallback(umShareListener)
							.withText(share_content + "，" + share_url)
							.share();
				} else {
					// Every other platform gets a web link card with title, thumbnail and
					// description.
					UMWeb web = new UMWeb(share_url);
					web.setTitle("【" + share_content + "】分享自康颜医生app");
					web.setThumb(new UMImage(mContext, share_img));
					web.setDescription("分享自康颜医生版");

					new ShareAction(mContext)
							.withText(share_content)
							.withMedia(web)
							.setPlatform(share_media)
							.setCallback(umShareListener)
							.share();
				}
			}
		}
	};

	/**
	 * Created as a field while the activity is constructed on the main thread, so Runnables posted
	 * from the upload thread run on the main thread.
	 */
	Handler handler = new Handler();

	@Override
	public void initView() {
		// Default suffix from the stored user id (0 when none), e.g. user 15 gives
		// "ver/261/uid/15"; a click intent may replace it below.
		URL_SUFFIX = "ver/261/uid/" + Cfg.loadInt(this, "user_id",0);
		// Registers with the application-wide activity list that SysApplication keeps.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_tiezi_details);
		input_dialog_rl_photo_operation = (RelativeLayout) findViewById(R.id.input_dialog_rl_photo_operation);
		input_dialog_rl_photo_operation.setOnClickListener(this);
		tv_my_title = (TextView) findViewById(R.id.tv_my_title);

		srl = (SildingFinishLayout) findViewById(R.id.srl);
		// A completed sliding gesture finishes the activity, which also plays the reverse
		// animation from finish().
		srl.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
			@Override
			public void onSildingFinish() {
				TieZiDetailActivity.this.finish();
			}
		});
		layout_no_internet = (RelativeLayout) findViewById(R.id.layout_no_internet);
		layout_no_internet_click_refresh = (RelativeLayout) findViewById(R.id.layout_no_internet_click_refresh);
		layout_no_internet_click_refresh.setOnClickListener(this);
		up_photo_ll=(LinearLayout)findViewById(R.id.up_photo_ll);
		up_photo_ll.setOnClickListener(this);
		ll_upload_operation=(LinearLayout)findViewById(R.id.ll_upload_operation);
		my_service_ll=(LinearLayout)findViewById(R.id.my_service_ll);
		my_service_ll.setOnClickListener(this);
		my_service_iv=(ImageView)findViewById(R.id.my_service_iv);
		my_service_tv=(TextView)findViewById(R.id.my_service_tv);
		filiter=findViewById(R.id.filiter);
		hlv_layout=(LinearLayout)findViewById(R.id.hlv_layout);

		hlv_input_dialog=(HorizontialListView)findViewById(R.id.hlv_input_dialog);
		hlv_adapter=new HorizontialListViewAdapter();
		hlv_input_dialog.setAdapter(hlv_adapter);
		hlv_input_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("dbg", "click+pos:"+position);

				// With five photos every tile is a photo, so any tap deletes the tapped one.
				if (photos.size()==5) {

					Log.e("dev", "全是照片，删除:"+position);
					Bitmap bitmap =photos.remove(position);
					photo_paths.remove(position);
					// Recycled only after removal from both lists, so the adapter never draws the
					// freed bitmap.
					bitmap.recycle();
					hlv_adapter.notifyDataSetChanged();
				}
				else {
					// The last position is the add tile: e.g. 3 photos and a tap at 3 gives 3+1 ==
					// 4, which opens the camera/gallery chooser and hides the keyboard.
					if (position+1==(photos.size()+1)) {
						Log.e("dev", "增加照片到:"+position);
						input_dialog_ll_photo_operation.setVisibility(View.VISIBLE);
						input_dialog_rl_photo_operation.setVisibility(View.VISIBLE);
						CommonUtils.hideInputMethod(mContext, input_dialog_edit);

					}
					else {
						// Any other position is a photo and is removed from both lists by the same
						// index.
						Log.e("dev", "部分照片，删除:"+position);
						Bitmap bitmap =photos.remove(position);
						photo_paths.remove(position);
						bitmap.recycle();
						hlv_adapter.notifyDataSetChanged();
					}

				}
			}
		});

		// A "click" launch supplies its own suffix, which replaces the one built from the user id.
		click=getIntent().getBooleanExtra("click", false);
		if (click) {
			URL_SUFFIX=getIntent().getStringExtra("url_suffix");
		}

		fore=getIntent().getBooleanExtra("fore", true);
		isTiezi=getIntent().getBooleanExtra("tiezi", false);
		xiangqing_category=getIntent().getStringExtra("xiangqing_category");
		// Chooses the page URL: "tiezi" and "anli_details" use postinfo, the two single categories
		// add the c_id_single extra, and the fallback reads the id from the extra named "uid/".
		if (isTiezi) {
			tiezi_id=getIntent().getStringExtra("tiezi_id");
			url="https://doctorapp.example/forum261/postinfo/id/"+tiezi_id+"/"+URL_SUFFIX;

		}else if ("anli_details".equals(xiangqing_category)) {
			tiezi_id=getIntent().getStringExtra("anli_id");
			url="https://doctorapp.example/forum261/postinfo/id/"+tiezi_id+"/"+URL_SUFFIX;

		}else if("asas_ask_single".equals(xiangqing_category)){
			tiezi_id=getIntent().getStringExtra("anli_id");
			String c_id_single=getIntent().getStringExtra("c_id_single");

			url="https://doctorapp.example/ask261/askinfo/id/"+tiezi_id+"/c_id/"+c_id_single+"/"+URL_SUFFIX;

		}else if("tiezi_tiezi_single".equals(xiangqing_category)){
			tiezi_id=getIntent().getStringExtra("anli_id");
			String c_id_single=getIntent().getStringExtra("c_id_single");

			url="https://doctorapp.example/forum261/postend/id/"+tiezi_id+"/c_id/"+c_id_single+"/"+URL_SUFFIX;

		}else {
			tiezi_id = getIntent().getStringExtra("uid/");
			url = "https://doctorapp.example/ask261/askinfo/id/" + tiezi_id + "/" + URL_SUFFIX;
		}

		// Starts the asynchronous post-type request; its callback only sets tieZiData, so it does
		// not depend on the lists created below.
		getTieZiInfo();
		photo_paths = new ArrayList<String>();
		photo_bitmaps = new ArrayList<Bitmap>();
		photos = new ArrayList<Bitmap>();

		esv = (ScrollView)findViewById(R.id.esv);
		srls = (SwipeRefreshLayout)findViewById(R.id.srls);
		bg_linearlayout = (LinearLayout) findViewById(R.id.bg_linearlayout);
		// Four colours cycle in the pull-to-refresh spinner.
		srls.setColorSchemeResources(R.color.holo_purple,
				R.color.holo_blue_bright, R.color.holo_orange_light,
				R.color.holo_red_light);
		srls.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshView();
				//每次刷新完之后，记得将y清零
				y = 0;
			}
		});

		// Must run after esv is found above, because the listener is attached to it.
		registerScrollListener();

		// This client routes every link the page loads to operateClickH5 and restores the scroll
		// position when a page finishes.
		webViewClient=new TieZiDetailsWebClient();

		btn_tiezi_detail_answer=(Button)findViewById(R.id.btn_tiezi_detail_answer);
		btn_tiezi_detail_answer.setOnClickListener(this);
		input_dialog_take_camera=(RelativeLayout)findViewById(R.id.input_dialog_take_camera);
		input_dialog_take_camera.setOnClickListener(this);
		input_dialog_rl_cancel=(RelativeLayout)findViewById(R.id.input_dialog_rl_cancel);
		input_dialog_rl_cancel.setOnClickListener(this);
		input_dialog_pick_from_gallery=(RelativeLayout)findViewById(R.id.input_dialog_pick_from_gallery);
		input_dialog_pick_from_gallery.setOnClickListener(this);
		input_dialog_ll_input_box=(LinearLayout)findViewById(R.id.input_dialog_ll_input_box);
		input_dialog_ll_input_box.setOnClickListener(this);
		input_dialog_ll_photo_operation=(LinearLayout)findViewById(R.id.input_dialog_ll_photo_operation);

		up_photo_iv=(ImageView)findViewById(R.id.up_photo_iv);
		up_photo_iv.setOnClickListener(this);
		input_dialog_edit=(EditText)findViewById(R.id.input_dialog_edit);
		input_dialog_edit.setClickable(false);
		// Only afterTextChanged acts: it turns submit on or off by whether the box is empty,
		// including when setText("") clears it after a successful reply.
		input_dialog_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


			}

			@Override
			public void afterTextChanged(Editable s) {

				checkInput();

			}
		});
		input_dialog_cancel=(ImageView)findViewById(R.id.input_dialog_cancel);
		input_dialog_cancel.setOnClickListener(this);
		input_dialog_all=(RelativeLayout)findViewById(R.id.input_dialog_all);
		input_dialog_all.setOnClickListener(this);
		input_dialog_submit=(Button)findViewById(R.id.input_dialog_submit);
		input_dialog_submit.setOnClickListener(this);
	}

	@Override
	public void finish() {
		// Plays the reverse animation for every exit path, including swipe-to-finish and the
		// delete branch in operateClickH5.
		super.finish();
		overridePendingTransition(R.anim.base_previous_in,
				R.anim.base_previous_out);
	}

	/**
	 * 加载分享数据
	 */
	private void initDatas() {
		// Runs on every resume; the share button shows only when the response code is "1" and
		// content, img and url all parse, otherwise it is hidden and canShare is false.
		KJHttp kjHttp = new KJHttp();
		String share_info_url="https://doctorapp.example/forum261/postshare/id/"+tiezi_id+"/"+SysApplication.getUrlSuffix(TieZiDetailActivity.this);
		LogUtils.LogE("dbgaslal", share_info_url);
		kjHttp.get(share_info_url, new StringCallBack() {
			@Override
			public void onSuccess(String t) {
				LogUtils.LogE("dbgaslal", t);
				String status_code = JSONUtil.resolveJson(t, "code");
				if ("1".equals(status_code)) {
					canShare = true;
					try {
						btn_top_right.setVisibility(View.VISIBLE);
						JSONObject jsonObject = new JSONObject(t).getJSONObject("data");
						share_content = jsonObject.getString("content");
						share_img = jsonObject.getString("img");
						share_url = jsonObject.getString("url");
					} catch (JSONException e) {
						e.printStackTrace();
						btn_top_right.setVisibility(View.GONE);
						canShare = false;
					}
				} else {
					btn_top_right.setVisibility(View.GONE);
					canShare = false;
				}
			}
		});
	}

	@Override
    protected void onResume() {
		// The page reloads on every resume, so returning from SelectServiceActivity or another
		// screen shows fresh content; the service label is then refreshed from Cfg.
		super.onResume();
		refreshView();
		StatService.onResume(this);

		initDatas();

		checkInput();

		changeServiceUI();
	}

	private void changeServiceUI() {
		current_id=Cfg.loadInt(mContext, "service_id", DEFAULT_NO_SERVICE_ID);

		Log.e("AAAAAA_AAA", "current_id=="+current_id);
		// Both the default 0 and -1 count as "no service" and show the insert prompt; any other id
		// shows the added state.
		if (current_id==DEFAULT_NO_SERVICE_ID||current_id==-1) {
			my_service_iv.setImageResource(R.drawable.reply_insert);
			my_service_tv.setText("插入我的服务");
		}else {
			my_service_iv.setImageResource(R.drawable.reply_all_inserted);
			my_service_tv.setText("已添加服务");

		}
		LogUtils.LogE("AAAAAAA", "current:"+current_id);

	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Loads the post type into tieZiData; its askorshare value is what a reply to the post sends.
	 */
	private void getTieZiInfo() {

		KJHttp kjHttp=new KJHttp();
		int user_id= Cfg.loadInt(mContext, "user_id", 0);
		// Built from the stored user id rather than URL_SUFFIX, so a suffix passed in by the
		// intent does not affect this request.
		String url="https://doctorapp.example/forum261//getposttype/id/"+tiezi_id+"/ver/261/uid/"+user_id;
		LogUtils.LogE("tiezi", url);
		kjHttp.get(url, new StringCallBack() {
			@Override
			public void onSuccess(String t) {
				LogUtils.LogE("tiezi", t);
				String code= JSONUtil.resolveJson(t,"code");
				String message= JSONUtil.resolveJson(t,"message");
				// Only code "1" is parsed; a parse failure is logged and tieZiData keeps its
				// previous value, null on first load.
				if("1".equals(code)){
					try {
						TieZiResult tieZiResult=JSONUtil.TransformSingleBean(t, TieZiResult.class);
						tieZiData = tieZiResult.getData();
					}catch (Exception e){
						e.printStackTrace();
					}
				}else{
					ViewInject.toast(message);
				}

			}
		});


	}

	@Override
	public void initTitleBar() {
		boolean isMine=getIntent().getBooleanExtra("isMine", false);
		bn_ret = (RelativeLayout)findViewById(R.id.bn_ret);
		bn_ret.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TieZiDetailActivity.this.onBackPressed();
			}
		});

		btn_top_right=(Button)findViewById(R.id.btn_top_right);
		btn_top_right.setText("分享");
		btn_top_right.setOnClickListener(this);
		//标题
		tv_top = (TextView)findViewById(R.id.tv_top);
		// isMine is checked first and overrides the post and category cases; it also hides the
		// share button.
		if (isMine) {
			tv_top.setText("问题详情");
			btn_tiezi_detail_answer.setText("我来解答");
			tv_my_title.setText("我来解答");
			btn_top_right.setVisibility(View.GONE);
		}else if(isTiezi){
			tv_top.setText("主题详情");
			title ="主题详情";
			tv_my_title.setText("我来说两句");
		} else {
			if ("anli_details".equals(xiangqing_category)) {
				tv_top.setText("案例详情");
				title="案例详情";
				btn_tiezi_detail_answer.setText("我来补充两句");
				tv_my_title.setText("我来补充两句");

			}else if("tiezi_tiezi_single".equals(xiangqing_category)){
				tv_top.setText("案例详情");
				title="案例详情";
				btn_tiezi_detail_answer.setText("我来补充两句");
				tv_my_title.setText("我来补充两句");
			}else {
				btn_tiezi_detail_answer.setText("我来解答");
				tv_my_title.setText("我来解答");
				tv_top.setText("问题详情");
				title="问题详情";
				btn_top_right.setVisibility(View.GONE);
			}
		}
	}


	public void refreshView(){
		// This class's own loadWebView is empty, so super is called explicitly to run the base
		// loading.
		super.loadWebView();
		// With no network the content is hidden and the spinner stopped, but loadUrl below still
		// runs in both branches.
		if(!CommonUtils.isNetworkConnected(mContext)){
			layout_no_internet.setVisibility(View.VISIBLE);
			Toast.makeText(mContext, "无网络", Toast.LENGTH_SHORT).show();
			esv.setVisibility(View.GONE);
			stopLoading();
			srls.setRefreshing(false);
		}else {
			layout_no_internet.setVisibility(View.GONE);
			esv.setVisibility(View.VISIBLE);
			srls.setRefreshing(true);
		}
		LogUtils.LogE("tieziuuu", url);
		webView.loadUrl(url);

	};

	/**
	 * Does nothing when called on this class; refreshView reaches the base implementation through
	 * super.
	 */
	@Override
	public void loadWebView()
	{

	}

	@Override
	public void configWebView() {
		super.configWebView();
		// WRAP_CONTENT height makes the page as tall as its content, so the enclosing ScrollView
		// esv does the scrolling and y measures its offset.
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		bg_linearlayout.addView(webView);
	}




	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.input_dialog_ll_input_box:
				CommonUtils.inputMethodShowOrHide(mContext);
				break;
			case R.id.my_service_ll:
				startActivity(new Intent(TieZiDetailActivity.this,SelectServiceActivity.class));
				overridePendingTransition(R.anim.base_previous_in,
						R.anim.base_previous_out);
				break;
		case R.id.up_photo_iv:
		case R.id.up_photo_ll:
			LogUtils.LogE("a", "a");
			// Toggles the photo strip and swaps the icon between input and camera; showing the
			// strip hides the keyboard first.
			if (!showPhoto) {


				CommonUtils.hideInputMethod(mContext, input_dialog_edit);
				up_photo_iv.setImageResource(R.drawable.input);
				hlv_layout.setVisibility(View.VISIBLE);

			}else {
				up_photo_iv.setImageResource(R.drawable.camera);
				hlv_layout.setVisibility(View.GONE);

			}
			showPhoto=!showPhoto;
			break;
		// Tapping the dimmed backdrop closes only that backdrop, leaving the option list's
		// visibility unchanged.
		case R.id.input_dialog_rl_photo_operation:
			input_dialog_rl_photo_operation.setVisibility(View.GONE);
			break;
		case R.id.btn_tiezi_detail_answer:
			// The main reply button resets the mode to CAN_IMAGE, so the reply goes to the post
			// and not to a comment chosen earlier.
			current_status = CAN_IMAGE;
			showInputDialog();

			break;
		//分享
		case R.id.btn_top_right:
			// From API 23, sharing first needs storage permission; if it is missing, the request
			// result later calls UMShareConfig.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
					UMShareConfig();
				} else {
					startRequestPermission();
				}
			} else {
				UMShareConfig();
			}
			break;
		case R.id.input_dialog_cancel:
			LogUtils.LogE("dbgdbgdbgdbg", "dismiss");

			// Closing the panel saves the current text as a draft for this tiezi_id instead of
			// discarding it.
			hideInputDalogAndSaveMessage();

			break;
		case R.id.input_dialog_all:
			hideInputDalogAndSaveMessage();
			break;
		case R.id.layout_no_internet_click_refresh:
			refreshView();
			break;
		case R.id.input_dialog_take_camera:
			// The chooser hides immediately; the photo arrives later through onActivityResult with
			// request code 1.
			takeCamera();
			input_dialog_ll_photo_operation.setVisibility(View.GONE);
			input_dialog_rl_photo_operation.setVisibility(View.GONE);

			break;
		case R.id.input_dialog_pick_from_gallery:
			pickPicture();
			input_dialog_ll_photo_operation.setVisibility(View.GONE);
			input_dialog_rl_photo_operation.setVisibility(View.GONE);
			break;
		case R.id.input_dialog_rl_cancel:
			input_dialog_ll_photo_operation.setVisibility(View.GONE);
			input_dialog_rl_photo_operation.setVisibility(View.GONE);
			break;
		case R.id.input_dialog_submit:
			LogUtils.LogE("button", "submit");
			LogUtils.LogE("huifu", Cfg.loadInt(mContext, "user_id", 0)+"");
			// In CAN_IMAGE mode the reply targets tiezi_id with cid "0", so photos are attached;
			// NOT_IMAGE uses q_id, cid and askorshare from the last type 2 link. Submit is
			// disabled first and only re-enabled on failure or by typing.
			if(current_status == CAN_IMAGE){
				submitButtonVoid();
				Toast.makeText(mContext, "正在提交中... ", Toast.LENGTH_SHORT).show();
				postFileQue(Cfg.loadInt(mContext, "user_id", 0)+"", tiezi_id, "0", tieZiData == null ? "" : tieZiData.getAskorshare() + "");
			}else if(current_status == NOT_IMAGE){
				submitButtonVoid();
				Toast.makeText(mContext, "正在提交中... ", Toast.LENGTH_SHORT).show();
				postFileQue(Cfg.loadInt(mContext, "user_id", 0)+"", q_id, cid, askorshare);
			}
			break;
		}
	}

	/**
	 * Suffix appended to most request URLs; set in initView and read by the click, submit and
	 * delete URLs.
	 */
	private String URL_SUFFIX;

	private void startRequestPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SHARE_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only one permission is requested, so grantResults[0] is its result; on denial a toast
		// appears only when the system says a rationale should be shown.
		if (requestCode == SHARE_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

				boolean b = shouldShowRequestPermissionRationale(permissions[0]);
				Log.e("666", "b == " + b);
				if (b) {
					Toast.makeText(mContext, "请开启存储权限", Toast.LENGTH_SHORT).show();
				}

			} else {

				UMShareConfig();
			}
		}
	}


	/**
	 * 友盟分享
	 */
	private void UMShareConfig() {
		// Checks the permission again and, if it is missing, asks once more instead of opening the
		// board.
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SHARE_REQUEST_CODE);
		} else {
			//微信、qq、微博
			UMShareAPI mShareAPI = UMShareAPI.get(mContext);
			boolean isWeiXinInstalled = mShareAPI.isInstall(TieZiDetailActivity.this, SHARE_MEDIA.WEIXIN);
			boolean isQQInstalled = mShareAPI.isInstall(TieZiDetailActivity.this, SHARE_MEDIA.QQ);
			boolean isWeiBoInstalled = mShareAPI.isInstall(TieZiDetailActivity.this, SHARE_MEDIA.SINA);
			ShareAction shareAction = new ShareAction(mContext);
			// SMS is always listed; each installed app adds its platforms, with QZONE coming with
			// QQ and WEIXIN_CIRCLE with WEIXIN, e.g. only QQ installed gives SMS, QQ, QZONE.
			if (isWeiXinInstalled) {
				if (isQQInstalled) {
					if (isWeiBoInstalled) {
						shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
					} else {
						shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
					}
				} else {

					if (isWeiBoInstalled) {
						shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
					} else {
						shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
					}
				}
			} else {
				if (isQQInstalled) {
					if (isWeiBoInstalled) {
						shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
					} else {
						shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
					}
				} else {
					if (isWeiBoInstalled) {
						shareAction.setDisplayList(SHARE_MEDIA.SMS, SHARE_MEDIA.SINA);
					} else {
						shareAction.setDisplayList(SHARE_MEDIA.SMS);
					}
				}
			}
			shareAction.setShareboardclickCallback(shareBoardlistener);
			shareAction.open();
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK sees every result first, so its own callbacks still fire for share flows.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){

			switch (requestCode) {
				// Camera (request 1) writes to the file whose path takeCamera stored in
				// photo_path, so the image is decoded from there whether or not data is returned.
				case 1:
					LogUtils.LogE("data", (data == null) + "path:" + photo_path);
					Bitmap bitmap = null;
					// 照片已存到 EXTRA_OUTPUT 指定的文件，有的相机仍会返回 data
					if(data!=null){
						LogUtils.LogE("data", data.toString());
					}
					bitmap = CommonUtils.decodeFile(photo_path, 200);
					LogUtils.LogE("data", "" + (bitmap == null));
					if (bitmap != null) {
						setPhotoView(bitmap);
					}
					break;
				case 2:
					// Gallery (request 2) returns a content URI; its DATA column gives a file
					// path, stored in photo_path so that setPhotoView can compress it.
					if(data != null){
						Uri uri = data.getData();
						bitmap= null;
						//查询相册地址
						Cursor cursor = getContentResolver().query(
								uri, null, null, null, null);
						if(cursor!=null && cursor.moveToFirst()){
							photo_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
							bitmap = CommonUtils.decodeFile(photo_path, 200);
							if (bitmap != null) {
								setPhotoView(bitmap);
							}
						}
						if (cursor != null) {
							cursor.close();
						}
					}
					break;
				default:
					break;
			}
		}
	}




	/**
	 * Writes a compressed copy into AppDoctorImage and uploads that copy if it exists, otherwise
	 * the original path; photos and photo_paths each gain one entry so their indices stay aligned.
	 */
	private void setPhotoView(Bitmap bitmap) {
		LogUtils.LogE("aiyaya", "path:"+photo_path);
		//压缩
		String sdcardInfo = Environment.getExternalStorageDirectory().toString();
		String fileString = sdcardInfo+"/AppDoctorImage";
		File dr = new File(fileString);
		//目录不存在就创建
		if(!dr.exists()){
			dr.mkdirs();
		}
		File newFilePath  = new File(dr, "app_doc" + System.currentTimeMillis()+".JPEG");
		String newPath = newFilePath.getPath();
		FileUtils.compressPicture(photo_path, newPath);
		photos.add(bitmap);
		if(newFilePath.exists()) {
			photo_paths.add(newPath);
		}else{
			photo_paths.add(photo_path);
		}
		hlv_adapter.notifyDataSetChanged();
		LogUtils.LogE("lala", photo_path);
	}

	private String reply_score;
	/**
	 * Fills the shared params map for a reply: type is fixed at "0", contents comes from the input
	 * box, and tao_id is the saved service id, falling back to current_id.
	 */
	void getStringParams(String uid,String qid,String cid,String askorshare){
		params.put("uid", ""+uid);
		params.put("qid", qid);
		params.put("cid", cid);
		params.put("type", "0");
		params.put("askorshare", askorshare);
		params.put("contents", input_dialog_edit.getText().toString());
		params.put("tao_id", Cfg.loadInt(this, "service_id", current_id)+"");
		LogUtils.LogE("aasasas", "demo:"+Cfg.loadInt(this, "service_id", current_id));
	}
	/**
	 * Keys files by one-based order, e.g. two photos give file1 and file2; an empty list adds
	 * nothing.
	 */
	void getFile(){
		if(photo_paths.size()>0){
			for (int i = 0; i < photo_paths.size(); i++) {
				upfiles.put("file"+(i+1),new File(photo_paths.get(i)));
			}
		}
	}
	/**
	 * Does the network work on a new thread, because post blocks; every view change is posted back
	 * through handler.
	 */
	void postFileQue(final String uid,final String qid,final String cid,final String askorshare){
		final String submit_url= "https://doctorapp.example/ask261/replypost/"+URL_SUFFIX;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					getStringParams(uid, qid, cid, askorshare);
					upfiles.clear();
					// Only a reply to the post (cid "0") carries photos; a reply to a comment
					// sends text alone.
					if ("0".equals(cid)) {
						getFile();
					}
					final String result=post(submit_url, params, upfiles);
					LogUtils.LogE("upload", "result:" + result);

					handler.post(new Runnable() {
						@Override
						public void run() {
							LogUtils.LogE("akakak", "upload..1076");
							stopLoading();
							String status_code= JSONUtil.resolveJson(result,"code");
							String message= JSONUtil.resolveJson(result,"message");
							// On success the text is cleared before the panel hides, so the saved
							// draft becomes empty; the attached service is reset to none and the
							// label updated.
							if("1".equals(status_code)){

								input_dialog_edit.setText("");

								//隐藏dialog
								hideInputDalogAndSaveMessage();
								Cfg.saveInt(mContext, "service_id", DEFAULT_NO_SERVICE_ID);
								changeServiceUI();

								try {
									JSONObject jsonObject=new JSONObject(result).getJSONObject("data");
									reply_score = jsonObject.getString("integral");
									LogUtils.LogE("devdevdev", "score:"+reply_score);
									// An empty integral value falls back to showing "20" points.
									if (TextUtils.isEmpty(reply_score)) {
										reply_score="20";
									}
									SysApplication.showScoreDialog(TieZiDetailActivity.this, "获得积分", reply_score, handler);
									// Photos, paths and files are cleared only after integral
									// parses; a JSONException skips this, but finally still
									// reloads the page.
									photos.clear();
									photo_paths.clear();
									upfiles.clear();
									hlv_adapter.notifyDataSetChanged();

								} catch (JSONException e) {
									e.printStackTrace();
								}finally{
									refreshView();
								}
							}else{
								// A non-success code hides the panel, keeping the typed text as a
								// draft, and re-enables submit for a retry.
								hideInputDalogAndSaveMessage();
								submitButtonHas();

							}
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopLoading();
							hideInputDalogAndSaveMessage();
							submitButtonHas();
							Toast.makeText(mContext, "回复失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Writes multipart/form-data by hand: one part per text field, then one part per file (header,
	 * raw bytes, CRLF), then the closing delimiter. The body is the whole response with line
	 * breaks removed.
	 */
	public static String post(String url, Map<String, String> params, Map<String,File> files) throws IOException {
		String BOUNDARY = "******"; //定义数据分隔线
		URL uri = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();

		conn.setReadTimeout(10 * 1000); //读取超时
		conn.setDoInput(true);// 允许输入
		conn.setDoOutput(true);// 允许输出
		conn.setUseCaches(false); // 不允许使用缓存
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");

		// The boundary declared here must match the "--"+BOUNDARY separators written to the body
		// below.
		conn.setRequestProperty("Content-Type", "multipart/form-data"+ ";boundary=" + BOUNDARY);




		//得到请求的输出流对象
		StringBuilder sb = new StringBuilder();

		//上传的表单参数部分
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append("--");
			sb.append(BOUNDARY);
			sb.append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n");
			sb.append("\r\n");
			sb.append(entry.getValue());
			sb.append("\r\n");
		}
		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		// getBytes() uses the platform default charset for field values, contents included.
		outStream.write(sb.toString().getBytes());

		//上传的文件部分
		if(files!=null){
			for(Map.Entry<String,File> file:files.entrySet()){
				StringBuilder split = new StringBuilder();
				split.append("--");
				split.append(BOUNDARY);
				split.append("\r\n");
				split.append("Content-Disposition: form-data; name=\""+ file.getKey() + "\"; filename=\"" + file.getValue() + "\"" + "\r\n");
				split.append("Content-Type:image/pjpeg"+"\r\n");
				split.append("\r\n");

				outStream.write(split.toString().getBytes());
				InputStream is = new FileInputStream(file.getValue());
				// Files are copied in 50 KB chunks, so large images are never held in memory
				// whole.
				byte[] buffer = new byte[1024 * 50];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				is.close();
				outStream.write("\r\n".getBytes());

			}
		}

		//请求结束标志
		byte[] end_data = ("--" + BOUNDARY + "--" + "\r\n").getBytes();
		// The closing delimiter is the boundary with a trailing "--", which ends the multipart
		// body.
		outStream.write(end_data);
		outStream.flush();
		//得到响应码
		conn.getResponseCode();
		InputStream in = null;
		in = conn.getInputStream();
		InputStreamReader iss =new InputStreamReader(in);
		BufferedReader re=new BufferedReader(iss);
		String sline="";
		String data="";
		// readLine strips line breaks, so multi-line responses are joined without newlines.
		while((sline = re.readLine()) != null){
			data += sline;
		}

		outStream.close();
		conn.disconnect();

		return data;
	}
	private void showInputDialog() {

		LogUtils.LogE("h5", "show");
		// Records the scroll offset so that the reload after submitting returns to the same place.
		y = esv.getScrollY();
		isInputDialogShow=true;
		hlv_layout.setVisibility(View.GONE);
		btn_tiezi_detail_answer.setVisibility(View.GONE);
		// The photo toggle and its divider appear only in CAN_IMAGE mode, since comment replies do
		// not send files.
		if (current_status == CAN_IMAGE) {
			up_photo_ll.setVisibility(View.VISIBLE);
			filiter.setVisibility(View.VISIBLE);
		}else {
			up_photo_ll.setVisibility(View.GONE);
			filiter.setVisibility(View.GONE);
		}
		input_dialog_all.setVisibility(View.VISIBLE);
		input_dialog_edit.requestFocus();
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		String tiezi_id_input = Cfg.loadStr(mContext, "key_edittext_id", "");
		// A saved draft is restored only when it was saved for this same tiezi_id; drafts from
		// other posts are left unused.
		if(tiezi_id.equals(tiezi_id_input)){
			input_dialog_edit.setText(Cfg.loadStr(mContext,"question_detail_message", ""));
		}
	}

	/**
	 * Hides every panel layer and the keyboard, then saves the current text under this tiezi_id so
	 * that showInputDialog can restore it.
	 */
	private void hideInputDalogAndSaveMessage(){
		btn_tiezi_detail_answer.setVisibility(View.VISIBLE);
		isInputDialogShow=false;
		input_dialog_ll_photo_operation.setVisibility(View.GONE);
		input_dialog_rl_photo_operation.setVisibility(View.GONE);
		input_dialog_all.setVisibility(View.GONE);
		CommonUtils.hideInputMethod(mContext, input_dialog_edit);
		String content = input_dialog_edit.getText().toString();
		Cfg.saveStr(mContext, "question_detail_message", content);
		Cfg.saveStr(mContext, "key_edittext_id", tiezi_id);
		showPhoto=false;
	}

	private void takeCamera() {
		String cameraState = android.os.Environment.getExternalStorageState();
		// The camera needs mounted external storage because the photo is written there; otherwise
		// a toast is shown and nothing launches.
		if(!cameraState.equals(android.os.Environment.MEDIA_MOUNTED)){
			Toast.makeText(mContext, "sd卡未插入!", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			Intent getimage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	//获取相机
			String sdcardInfo = Environment.getExternalStorageDirectory().toString();
			String fileString = sdcardInfo+"/AppDoctorImage";
			File dr = new File(fileString);
			//目录不存在就创建
			if(!dr.exists()){
				dr.mkdirs();
			}
			// A timestamped name keeps each capture in its own file; its path goes to photo_path
			// before launch so onActivityResult can find it.
			File newFilePath = new File(dr, "appDoctor" + System.currentTimeMillis()+".JPEG");

			mOutPutFileUri = Uri.fromFile(newFilePath);
			photo_path = newFilePath.getPath();
			getimage.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
			startActivityForResult(getimage, 1);	//通过startActivityForResult获取图片

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pickPicture() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 selects the gallery branch in onActivityResult.
		startActivityForResult(intent, 2);	//打开相册选择
	}

	protected void submitButtonHas(){
		LogUtils.LogE("button", "submitButtonHas");
		// Enabled state; checkInput and the failure paths use it.
		input_dialog_submit.setClickable(true);
		input_dialog_submit.setBackgroundResource(R.color.lala);
	}
	protected void submitButtonVoid(){
		LogUtils.LogE("button", "submitButtonVoid");
		// Disabled state, used while the box is empty and while a submit is in flight.
		input_dialog_submit.setClickable(false);
		input_dialog_submit.setBackgroundResource(R.color.gary);
	}

	public void operateClickH5(String url){
		// Saves the scroll offset before any action that may reload the page.
		y = esv.getScrollY();
		LogUtils.LogE("h5", url);
		ParserPagramsForWebUrl url_parser = new ParserPagramsForWebUrl();

		try {
			url_parser.parserPagrms(url);
			JSONObject jsonObject = url_parser.jsonObject;

			Log.e("TAG", "jsonObject == "+jsonObject.toString());

			// Tests the whole JSON text for "type"; links without it fall through to the video
			// checks below.
			if(jsonObject.toString().contains("type")){
				String type = jsonObject.getString("type");
				if("2".equals(type)){
					// Type 2 replies to a comment: mode becomes NOT_IMAGE before the panel opens
					// so photo controls stay hidden, and the target ids are stored for submit.
					current_status = NOT_IMAGE;
					//点击回复某人
					showInputDialog();
					q_id = jsonObject.getString("q_id");
					cid = jsonObject.getString("c_id");
					askorshare = jsonObject.getString("askorshare");
					jsonObject.getString("user_id");
					y = esv.getScrollY();
				}
				//点击了头像
				else if("5".equals(type)){
					String user_id = jsonObject.getString("user_id");
					LogUtils.LogE("lala", user_id);
					Intent intent = new Intent(mContext, OtherUserActivity.class);
					intent.putExtra("userid", user_id);
					startActivity(intent);
					overridePendingTransition(R.anim.base_previous_in,
							R.anim.base_previous_out);
				}//点击了医生头像
				else if("4".equals(type)){
					String user_id = jsonObject.getString("user_id");
					LogUtils.LogE("lala", user_id);
					Intent intent = new Intent(mContext, OtherDoctorActivity.class);
					intent.putExtra("userid", user_id);
					startActivity(intent);
					overridePendingTransition(R.anim.base_previous_in,
							R.anim.base_previous_out);
				}//删除评论
				else if("9".equals(type)){
					// Type 9 deletes a comment after confirmation; the "是" button, registered as
					// the negative button, sends the request.
					String userid = jsonObject.getString("userid");
					String id = jsonObject.getString("id");
					final String reply = jsonObject.getString("reply");
					final String dele_url = "https://doctorapp.example/forum261//delpost/"+"uid"+"/"+userid+"/id"+"/"+id+"/reply"+"/"+reply+"/"+URL_SUFFIX;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					builder.setMessage("确定删除吗?");
					builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final KJHttp kjHttp=new KJHttp();
							kjHttp.get(dele_url, new StringCallBack() {
								@Override
								public void onSuccess(String result) {
									LogUtils.LogE("h5", "result:"+result);
									String status_code= JSONUtil.resolveJson(result, "code");
									String message= JSONUtil.resolveJson(result,"message");
									if("1".equals(status_code)){
										TieZiDetailActivity.this.url = "https://doctorapp.example/forum261/postinfo/id/"+tiezi_id+"/"+URL_SUFFIX;
										// With reply "0" the activity finishes after a successful
										// delete; with "1" the restored full-post URL is reloaded.
										if ("0".equals(reply)) {
											TieZiDetailActivity.this.finish();
										}else if ("1".equals(reply)) {
											refreshView();
										}
									}
									Log.e(TAG, "message === "+message);
									Toast.makeText(TieZiDetailActivity.this.mContext, message, Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
					builder.show();
					LogUtils.LogE("h5", "dele_url:"+dele_url);
				} //点击看TA(7)
				else if("7".equals(type)){
					String userid = jsonObject.getString("userid");
					LogUtils.LogE("h5", "userid:"+userid);
					// Type 7 narrows the page to one user's posts by appending "/userid/" and the
					// id to the postinfo URL.
					this.url = "https://doctorapp.example/forum261/postinfo/id/"+tiezi_id+"/"+URL_SUFFIX+"/userid/"+userid;
					refreshView();
				} //看全部(8)
				else if("8".equals(type)){
					// Type 8 returns to the full postinfo URL.
					this.url = "https://doctorapp.example/forum261/postinfo/id/"+tiezi_id+"/"+URL_SUFFIX;
					refreshView();
				}//医生主页问题(22)和问题详情(20))
				else if("22".equals(type)||"20".equals(type)){
					String id = jsonObject.getString("id");
					String c_id = jsonObject.getString("c_id");
					Intent intent = new Intent(this, DetailReplyActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("c_id", c_id);
					startActivity(intent);
					overridePendingTransition(R.anim.base_previous_in,
							R.anim.base_previous_out);
				}
				//点赞(210)
				else if("210".equals(type)){
					// Type 210 posts a like with the stored user id; this local params is separate
					// from the reply params field.
					final String replyid = jsonObject.getString("replyid");
					final String puid = jsonObject.getString("puid");
					final String flag = jsonObject.getString("flag");
					LogUtils.LogE("akakak", replyid+":"+puid+":"+flag);
					String post_url = "https://doctorapp.example/user261/insertagree/"+SysApplication.getUrlSuffix(TieZiDetailActivity.this);
					KJHttp kjHttp = new KJHttp();
					KJStringParams params = new KJStringParams();
					params.put("uid", Cfg.loadInt(TieZiDetailActivity.this, "user_id", 0)+"");
					params.put("id", replyid);
					params.put("puid", puid);
					params.put("flag", flag);
					LogUtils.LogE("akakak", post_url);
					kjHttp.post(post_url, params, new StringCallBack() {
						@Override
						public void onSuccess(String t) {
							LogUtils.LogE("akakak", t);
							String status_code= JSONUtil.resolveJson(t, "code");
							String message= JSONUtil.resolveJson(t,"message");
							if("1".equals(status_code)){
								refreshView();

								y = esv.getScrollY();
								LogUtils.LogE("devahaha", "y:"+y);
								LogUtils.LogE("devahaha", "y:"+y);

							}
							if(message != null){
								Toast.makeText(TieZiDetailActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				//问题详情商品跳转
				else if("418".equals(type)){
					String id = jsonObject.getString("id");
					LogUtils.LogE("alalal", "id:"+id);
					Intent intent = new Intent(this, ServiceDetailsActivity.class);
					intent.putExtra("tao_id", id);
					startActivity(intent);
					overridePendingTransition(R.anim.base_previous_in,
							R.anim.base_previous_out);
				}//帖子详情跳转约定是516
				else if("516".equals(type)){
					// Type 516 opens another post in a new instance of this activity with the
					// "tiezi" flag, so it takes the postinfo branch.
					String id = jsonObject.getString("id");
					Intent intent = new Intent(this, TieZiDetailActivity.class);
					intent.putExtra("tiezi", true);
					intent.putExtra("tiezi_id", id);
					startActivity(intent);
					overridePendingTransition(R.anim.base_next_in,
							R.anim.base_next_out);
				}
			}
			else if(jsonObject.toString().contains("https")){
				String https = jsonObject.getString("https");
				String http_url = "https:"+https;
				Log.e("TAG", "https == "+http_url);
				Intent intent = new Intent(mContext, VideoPlayerActivity.class);
				intent.putExtra("selectNum", http_url);
				startActivity(intent);
			}
			else if (jsonObject.toString().contains("http")) {
				String http = jsonObject.getString("http");
				String http_url = "http:"+http;
				Log.e("TAG", "http == "+http_url);
				Intent intent = new Intent(mContext, VideoPlayerActivity.class);
				intent.putExtra("selectNum", http_url);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.LogE("TAG", e.toString());
		}
	}

	private String askorshare;

	private class TieZiDetailsWebClient extends DoctorBaseActivity.BaseWebViewClient {
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long quota, long estimatedDatabaseSize,
				long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			Log.e("TTTTTT__url===", url);
			// Grants twice the estimated size each time the page asks for more storage.
			quotaUpdater.updateQuota(estimatedDatabaseSize*2);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.LogE("tieziDetail", url);
			operateClickH5(url);
			// Returning true stops the WebView from navigating by itself; every link is handled by
			// operateClickH5.
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Stops the refresh spinner and scrolls back to the saved y, which is 0 after a
			// pull-to-refresh.
			srls.setRefreshing(false);
			//加载完成之后，设置scrollview的滚动位置（y）

			esv.scrollTo(0, (int) y);
			if(!TextUtils.isEmpty(reply_score)){
				reply_score = "";
			}
		}
	}

	protected void onShareOK(){
		//强制需要分享
		if (SysApplication.isShareTask) {
			startActivity(new Intent(TieZiDetailActivity.this, MineScoreActivity.class));
		}

		// Reports the share as task flag 22 with the stored user id; a returned score of "0" shows
		// no dialog.
		String url = "https://doctorapp.example/integraltask261/integraltask/" + "flag/22/uid/" + Cfg.loadInt(this,"user_id",0) +"/"+ SysApplication.getUrlSuffix(this);
		Log.e(TAG, "url === "+url);
		KJHttp kjHttp = new KJHttp();
		kjHttp.get(url, new StringCallBack() {
			@Override
			public void onSuccess(String t) {
				String status_code = JSONUtil.resolveJson(t,"code");
				String message = JSONUtil.resolveJson(t, "message");
				Log.e(TAG, "code === "+status_code);
				Log.e(TAG, "message === "+message);
				Log.e(TAG, "result === "+t);

				if ("1".equals(status_code)) {
					try {
						String score = getScoreByJson(t);

						if(!TextUtils.equals("0", score)) {
							SysApplication.showScoreDialog(TieZiDetailActivity.this,"获得积分",score,handler);
						}
					}catch (Exception e){

					}
				}else {
					if(message != null){
						Toast.makeText(TieZiDetailActivity.this,
								message, Toast.LENGTH_SHORT).show();
					}
				}
				// The finish happens only in onSuccess; on failure the activity stays open.
				if (SysApplication.isShareTask) {
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(TAG,"66666");
			}
		});
	}
	/**
	 * Reads data.integral from the response; a missing object or field throws JSONException to the
	 * caller.
	 */
	protected String getScoreByJson(String data) throws JSONException {
		JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
		return jsonObject.getString("integral");
	}

	@Override
	public void onBackPressed() {
		// A screen opened through "click" with fore false goes back to the main tab instead of an
		// earlier screen.
		if(click&&fore==false){
			startActivity(new Intent(TieZiDetailActivity.this,MainTabActivity.class));
			finish();
		}else{
			super.onBackPressed();
		}
	}

	private void checkInput() {

		// An empty input box disables submit; any text enables it.
		if (TextUtils.isEmpty(input_dialog_edit.getText().toString())) {
			submitButtonVoid();
		} else {
			submitButtonHas();
		}
	}

	/**
	 * scrollview的touch事件用来记录y的值，onPageFinished时滚动到y
	 */
	private void registerScrollListener() {
		esv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only move events update y, and returning false leaves the ScrollView to scroll
				// normally.
				if (event.getAction() == MotionEvent.ACTION_MOVE){
					y = esv.getScrollY();
				}
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the share SDK's resources for this context when the activity is destroyed.
		UMShareAPI.get(mContext).release();
	}


}
