/*
 * Shows the signed-in doctor's profile screen. onResume calls setUserInfo, which sends two
 * independent GET requests keyed by the stored user_id, and their callbacks fill the header texts,
 * the row counters and the score. operateUser keeps the avatar URL in img, and showPhoto reuses it
 * when the avatar is tapped. Tapping a row opens another screen through onClick. The back key asks
 * for confirmation before disconnecting the RongIM client and calling SysApplication's exit.
 */
package com.nordarel.quicklyask_doctor;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.nordarel.quicklyask_doctor.bean.LoginUser;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;
import com.nordarel.quicklyask_doctor.utils.LogUtils;
import com.nordarel.quicklyask_doctor.utils.MatrialUtils;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.CircleImageView;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.StringCallBack;

/**
 * @description 我的
 */
public class MineActivity extends GeRenActivity implements View.OnClickListener {
	private static final String TAG = "MineActivity";

	private float currentX;
	protected float finalX;
	private RelativeLayout rl_mine_top;
	/**
	 * 名称 职称 医院
	 */
	private TextView tv_mine_name, tv_mine_title, tv_mine_address;
	/**
	 * Primary avatar, and the only view here that is given the Glide-loaded image and a click
	 * listener.
	 */
	private CircleImageView civ_mine;
	/**
	 * 名称 职称 医院
	 */
	private TextView tv_mine_names, tv_mine_titles, tv_mine_addresss;
	private CircleImageView civ_mines;
	private RelativeLayout rl_mine_resume, rl_mine_myanswer, rl_mine_anli,
			rl_mine_subscribe, rl_mine_reply, rl_mine_publish, rl_mine_settings;

	private TextView tv_anli_num, tv_answer_num, tv_dingyue_num, tv_pub_num,
			tv_reply_num, tv_score_num;

	private ImageView iv_settings_new;

	private float current_alpha;

	private LoginUser user;

	private RelativeLayout rl_mine_score;

	private RelativeLayout rl_mine_service;

	private TextView tv_service_num;

	private Button kefuBt;

	/**
	 * Avatar URL from the last profile response that reached operateUser; it is null before that,
	 * so showPhoto opens nothing.
	 */
	private String img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_mine);

		// The avatar is looked up before initView, because initView registers civ_mine as a click
		// target and would fail on a null view.
		civ_mine = (CircleImageView) findViewById(R.id.civ_mine);
		civ_mines = (CircleImageView) findViewById(R.id.civ_mines);
		user = Cfg.getUserInfo(this);
		current_alpha = 1.00f;
		this.initView();
		// This check runs after initView because iv_settings_new is only assigned there. The flag
		// is read with false as its default, so the badge stays hidden unless true was stored.
		if (Cfg.loadBool(this, "need_new_version", false)) {
			iv_settings_new.setVisibility(View.VISIBLE);
		} else {
			iv_settings_new.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The profile loads here rather than in onCreate, so names, counters and score are fetched
		// again each time the screen returns to the foreground.
		setUserInfo();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void initView() {

		rl_mine_resume = (RelativeLayout) this
				.findViewById(R.id.rl_mine_resume);
		iv_settings_new = (ImageView) this.findViewById(R.id.iv_settings_new);
		tv_mine_name = (TextView) this.findViewById(R.id.tv_mine_name);
		tv_mine_title = (TextView) this.findViewById(R.id.tv_mine_title);
		tv_mine_address = (TextView) this.findViewById(R.id.tv_mine_address);
		tv_mine_names = (TextView) this.findViewById(R.id.tv_mine_names);
		tv_mine_titles = (TextView) this.findViewById(R.id.tv_mine_titles);
		tv_mine_addresss = (TextView) this.findViewById(R.id.tv_mine_addresss);

		tv_anli_num = (TextView) this.findViewById(R.id.tv_anli_num);

		tv_answer_num = (TextView) this.findViewById(R.id.tv_answer_num);

		tv_dingyue_num = (TextView) this.findViewById(R.id.tv_dingyue_num);
		tv_pub_num = (TextView) this.findViewById(R.id.tv_pub_num);
		tv_reply_num = (TextView) this.findViewById(R.id.tv_reply_num);

		rl_mine_myanswer = (RelativeLayout) this
				.findViewById(R.id.rl_mine_myanswer);
		rl_mine_anli = (RelativeLayout) this.findViewById(R.id.rl_mine_anli);

		rl_mine_publish = (RelativeLayout) this
				.findViewById(R.id.rl_mine_publish);
		rl_mine_reply = (RelativeLayout) this.findViewById(R.id.rl_mine_reply);
		rl_mine_settings = (RelativeLayout) this
				.findViewById(R.id.rl_mine_settings);
		rl_mine_subscribe = (RelativeLayout) this
				.findViewById(R.id.rl_mine_subscribe);

		rl_mine_top = (RelativeLayout) this.findViewById(R.id.rl_mine_top);

		rl_mine_score = (RelativeLayout) this.findViewById(R.id.rl_mine_score);

		tv_score_num = (TextView) this.findViewById(R.id.tv_score_num);

		rl_mine_service = (RelativeLayout) findViewById(R.id.rl_mine_service);
		tv_service_num = (TextView) findViewById(R.id.tv_service_num);

		kefuBt = (Button) findViewById(R.id.kefu);

		rl_mine_myanswer.setOnClickListener(this);
		rl_mine_anli.setOnClickListener(this);
		rl_mine_publish.setOnClickListener(this);
		rl_mine_reply.setOnClickListener(this);
		rl_mine_settings.setOnClickListener(this);
		rl_mine_subscribe.setOnClickListener(this);
		rl_mine_resume.setOnClickListener(this);
		rl_mine_score.setOnClickListener(this);
		civ_mine.setOnClickListener(this);

		rl_mine_service.setOnClickListener(this);
		kefuBt.setOnClickListener(this);

		MatrialUtils.setOriginRiple(rl_mine_resume);
		MatrialUtils.setOriginRiple(rl_mine_anli);
		MatrialUtils.setOriginRiple(rl_mine_myanswer);
		MatrialUtils.setOriginRiple(rl_mine_publish);
		MatrialUtils.setOriginRiple(rl_mine_reply);

		MatrialUtils.setOriginRiple(rl_mine_score);

		MatrialUtils.setOriginRiple(rl_mine_service);

		MatrialUtils.setOriginRiple(rl_mine_settings);
		MatrialUtils.setOriginRiple(rl_mine_subscribe);

	}

	/**
	 * Toggles the two header sets by horizontal offset. A non-zero offset makes the primary set
	 * visible; a positive one hides the secondary texts, and zero or negative shows them. For offx
	 * 12 both conditions hold, so only the primary set is shown. For offx 0 the primary set is
	 * left as it was and the secondary texts become visible.
	 */
	protected void onScrollUI(int offx, int offy) {
		LogUtils.LogE("sjsjs", "scroll:" + offx);

		if (offx != 0) {
			civ_mine.setVisibility(View.VISIBLE);
			tv_mine_name.setVisibility(View.VISIBLE);
			tv_mine_title.setVisibility(View.VISIBLE);
			tv_mine_address.setVisibility(View.VISIBLE);
		}

		if (offx > 0) {
			tv_mine_names.setVisibility(View.INVISIBLE);
			tv_mine_titles.setVisibility(View.INVISIBLE);
			tv_mine_addresss.setVisibility(View.INVISIBLE);
		} else {
			tv_mine_names.setVisibility(View.VISIBLE);
			tv_mine_titles.setVisibility(View.VISIBLE);
			tv_mine_addresss.setVisibility(View.VISIBLE);
		}
	}

	private void setUserInfo() {
		KJHttp kjh = new KJHttp();
		// The path ends with the stored user_id, read with 0 as the default argument, followed by
		// the suffix from SysApplication.
		String url = "https://doctorapp.example/user261/getuserinfo/uid/"
				+ Cfg.loadInt(this, "user_id", 0)
				+ "/"
				+ SysApplication.getUrlSuffix(MineActivity.this);
		LogUtils.LogE("ashenashen", "联网请求3333 ===== " + url);
		Log.e(TAG, "url ==" + url);
		// Both requests are asynchronous and may complete in either order; each callback writes to
		// its own set of views.
		kjh.get(url, new StringCallBack() {
			@Override
			public void onSuccess(String t) {
				// The loading indicator is stopped only by this profile callback; the score
				// request never touches it.
				stopLoading();

				// Only a code of "1" counts as success. Any other value shows the failure toast
				// and leaves the previous texts in place.
				if ("1".equals(JSONUtil.resolveJson(t, "code"))) {

					try {
						// A JSONException is only printed, so the views keep what they showed
						// before.
						operateUser(t);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MineActivity.this, "用户信息获取失败", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		String scoreUrl = "https://doctorapp.example/user261/myscore/uid/"
				+ Cfg.loadInt(this, "user_id", 0) + "/flag/1/"
				+ SysApplication.getUrlSuffix(this);
		LogUtils.LogE("ashenhaha", "urls:" + scoreUrl);
		KJHttp scoreKjh = new KJHttp();
		scoreKjh.get(scoreUrl, new StringCallBack() {

			@Override
			public void onSuccess(String t) {
				// Failures are silent here: a code other than "1" or a parse error leaves
				// tv_score_num unchanged.
				if ("1".equals(JSONUtil.resolveJson(t, "code"))) {
					try {
						JSONObject dataObject = new JSONObject(t)
								.getJSONObject("data");
						String score = dataObject.getString("integral");
						LogUtils.LogE("ashenhaha", "score:" + score);
						tv_score_num.setText(score);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Every field is read before any view is written, so a missing key throws before any text
	 * changes. img is assigned first, though, and may already hold the new URL when that happens.
	 * Name, title and hospital each go to both the primary and the secondary header texts, and the
	 * counts go to their row badges.
	 */
	protected void operateUser(String string) throws JSONException {
		LogUtils.LogE("ashenashen", "result:" + string);

		JSONObject jsonObject = new JSONObject(string);
		JSONObject dataObject = jsonObject.getJSONObject("data");
        img = dataObject.getString("img");
		String nickname = dataObject.getString("nickname");
		String hos_name = dataObject.getString("hos_name");

		String title = dataObject.getString("title");
		String asknum = dataObject.getString("asknum");

		String sharenum = dataObject.getString("sharenum");
		String postnum = dataObject.getString("postnum");
		String replynum = dataObject.getString("replynum");
		String subnum = dataObject.getString("subnum");

		tv_mine_name.setText(nickname);
		tv_mine_names.setText(nickname);
		tv_mine_title.setText(title);
		tv_mine_titles.setText(title);
		tv_mine_address.setText(hos_name);
		tv_mine_addresss.setText(hos_name);

		tv_anli_num.setText(sharenum);

		tv_answer_num.setText(asknum);

		tv_dingyue_num.setText(subnum);
		tv_pub_num.setText(postnum);
		tv_reply_num.setText(replynum);

		// Glide loads the avatar asynchronously, into civ_mine only.
		Glide.with(this)
				.load(img)
				.into(civ_mine);

	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// The publish and reply rows both open MinePublishActivity. They differ only in the extra
		// they pass: mine_category for publish and ispublish=false for reply.
		switch (v.getId()) {
		case R.id.rl_mine_myanswer:
			intent = new Intent(this, MineAnswerActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_mine_anli:
			intent = new Intent(this, MineAnLiActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_mine_publish:
			intent = new Intent(this, MinePublishActivity.class);
			intent.putExtra("mine_category", "my_publish");
			startActivity(intent);
			break;
		case R.id.rl_mine_resume:
			intent = new Intent(this, MineEditActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_mine_score:
			intent = new Intent(this, MineScoreActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_mine_service:
			intent = new Intent(this, MineServiceActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_mine_reply:
			intent = new Intent(this, MinePublishActivity.class);
			intent.putExtra("ispublish", false);

			startActivity(intent);
			break;
		case R.id.rl_mine_settings:
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_mine_subscribe:
			intent = new Intent(this, DingYueProjectActivity.class);
			startActivity(intent);
			break;

		case R.id.civ_mine:
			showPhoto();
			break;

		// A private chat opens only when the RongIM instance exists; otherwise the tap does
		// nothing beyond the transition below.
		case R.id.kefu:
			//联系客服
			if(RongIM.getInstance()!=null){
				RongIM.getInstance().startPrivateChat(this,"80443", "产品客服");
			}

			break;

		default:
			break;
		}
		// Runs after every case, including the avatar and default branches, and is applied through
		// the parent activity, so this screen relies on having one.
		this.getParent().overridePendingTransition(R.anim.base_next_in,
				R.anim.base_next_out);
	}

	/**
	 * The intent is built first but started only when img is non-empty, so a tap before a
	 * successful profile load does nothing.
	 */
	private void showPhoto() {
		Intent intent = new Intent(this, PhotoActivity.class);
		intent.putExtra("url", img);
		if (!TextUtils.isEmpty(img)) {
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with a confirmation dialog. The negative button has
		// no listener and simply dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认退出?");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(android.content.DialogInterface dialog,
										int which) {
						// The RongIM connection is dropped before SysApplication's exit is called.
						if(RongIM.getInstance()!=null){
							RongIM.getInstance().disconnect(true);
						}
						SysApplication.getInstance().exit();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

}
