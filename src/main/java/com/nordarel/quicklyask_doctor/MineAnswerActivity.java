/*
 * Hosts two child activities in a TabHost: the ask-answer list on tab 0 and the invite list on tab
 * 1. Two header buttons switch between them. A global layout listener records the reply button's
 * width once the header has been measured. That width sizes the indicator bar and sets how far its
 * slide animations travel when a button is tapped.
 */
package com.nordarel.quicklyask_doctor;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.utils.SysApplication;

import java.util.ArrayList;

/**
 * @description 我的回答
 */
public class MineAnswerActivity extends TabActivity {

	private RelativeLayout bt_ask_mine_activity;
	private TabHost tabHost;
	private RelativeLayout my_answer_reply, my_answer_invite;
	private ArrayList<Fragment> fragments;

	private TextView tv_my_answer_invite, tv_my_answer_reply;
	private View line_bar_mine_answer;
	/**
	 * Width of the reply button in pixels. It stays 0 until the first layout pass, so a tap before
	 * then animates over zero distance.
	 */
	int width = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SysApplication.getInstance().addActivity(this);
		// Orientation and the no-title feature are set before setContentView, since a window
		// feature must be requested before content is added.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_answer);
		this.initView();
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.base_previous_in,
				R.anim.base_previous_out);
	}

	private void initView() {

		line_bar_mine_answer = findViewById(R.id.line_bar_mine_answer);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Tab 0 hosts MineAskAnswerActivity and tab 1 hosts MineAnswerInviteActivity; the header
		// click handlers rely on this index order.
		TabHost.TabSpec spec1 = tabHost.newTabSpec("answer");
		TabHost.TabSpec spec2 = tabHost.newTabSpec("invite");
		spec1.setIndicator("1").setContent(
				new Intent(this, MineAskAnswerActivity.class));
		spec2.setIndicator("2").setContent(
				new Intent(this, MineAnswerInviteActivity.class));
		tabHost.addTab(spec1);
		tabHost.addTab(spec2);

		bt_ask_mine_activity = (RelativeLayout) findViewById(R.id.bt_ask_mine_activity);
		bt_ask_mine_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MineAnswerActivity.this.finish();
			}
		});

		my_answer_reply = (RelativeLayout) findViewById(R.id.my_answer_reply);
		my_answer_invite = (RelativeLayout) findViewById(R.id.my_answer_invite);

		tv_my_answer_invite = (TextView) findViewById(R.id.tv_my_answer_invite);
		tv_my_answer_reply = (TextView) findViewById(R.id.tv_my_answer_reply);

		ViewTreeObserver vto = my_answer_reply.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the bar is sized once, from
				// the width measured after layout.
				my_answer_reply.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				ViewGroup.LayoutParams params = line_bar_mine_answer.getLayoutParams();
				params.width = my_answer_reply.getWidth();
				width = my_answer_reply.getWidth();
				line_bar_mine_answer.setLayoutParams(params);
			}
		});

		// Each handler swaps the two text colours, switches the tab and slides the bar. Tapping
		// the already-selected button replays its animation from the other position.
		my_answer_reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_my_answer_invite.setTextColor(getResources().getColor(
						R.color.mine_answer_text_not_checked));
				tv_my_answer_reply.setTextColor(getResources().getColor(
						R.color.white));

				tabHost.setCurrentTab(0);

				showAnimationBack();

			}
		});
		my_answer_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_my_answer_reply.setTextColor(getResources().getColor(
						R.color.mine_answer_text_not_checked));
				tv_my_answer_invite.setTextColor(getResources().getColor(
						R.color.white));

				tabHost.setCurrentTab(1);
				showAnimationGo();
			}
		});
	}

	/**
	 * 指示条滑回第一个标签
	 */
	protected void showAnimationBack() {
		// Slides from x = width back to 0, and setFillAfter keeps the bar at the end position.
		// With a width of 360 the bar moves 360 pixels left over 300 ms.
		TranslateAnimation leftAnimation = new TranslateAnimation(width, 0, 0, 0);
		leftAnimation.setDuration(300);
		leftAnimation.setFillAfter(true);
		line_bar_mine_answer.startAnimation(leftAnimation);
	}

	/**
	 * 指示条滑到第二个标签
	 */
	protected void showAnimationGo() {
		// Mirror of showAnimationBack: the bar moves from 0 to width, for example from 0 to 360
		// pixels, and setFillAfter holds it at the end.
		TranslateAnimation rightAnimation = new TranslateAnimation(0, width,
				0, 0);
		rightAnimation.setDuration(300);
		rightAnimation.setFillAfter(true);
		line_bar_mine_answer.startAnimation(rightAnimation);
	}
}
