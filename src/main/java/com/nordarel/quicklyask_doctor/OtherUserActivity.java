/*
 * Shows another user's profile as tabs. onCreate stores the "userid" extra in the static
 * SysApplication.uid, collects three label TextViews and then calls the overridable initTabs.
 * addTab fills the labels in order and registers each tab's intent with the TabHost. After that,
 * every label gets a click listener and tab 0 is selected. Subclasses change only initTabs, which
 * runs while tabs and tabHost are already set.
 */
package com.nordarel.quicklyask_doctor;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.utils.SysApplication;

/**
 * 其他用户的主页：TA的帖子、TA的回复
 */
public class OtherUserActivity extends TabActivity implements View.OnClickListener {

	protected TabHost tabHost;
	protected TextView[] tabs;
	/**
	 * Next free label index; each addTab call uses it and then adds one.
	 */
	private int tabCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SysApplication.getInstance().addActivity(this);
		// Must come before setContentView, as Android accepts window features only before content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user);
		// Overwrites the shared static value each time any profile opens.
		SysApplication.uid = getIntent().getStringExtra("userid");

		findViewById(R.id.bn_ret).setOnClickListener(this);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabs = new TextView[]{(TextView) findViewById(R.id.tv_other_tab0),
				(TextView) findViewById(R.id.tv_other_tab1), (TextView) findViewById(R.id.tv_other_tab2)};
		// Must follow the tabs and tabHost assignments, because addTab uses both.
		initTabs();
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		selectTab(0);
	}

	protected void initTabs() {
		((TextView) findViewById(R.id.tv_top)).setText("TA的主页");
		addTab("tiezi", "帖子", new Intent(this, OtherUserTieziActivity.class));
		addTab("comment", "回复", new Intent(this, OtherUserCommentActivity.class));
		// The base profile has only two tabs, so the third label is hidden.
		tabs[2].setVisibility(View.GONE);
	}

	protected void addTab(String tag, String title, Intent intent) {
		// With three labels, a fourth addTab call would throw ArrayIndexOutOfBoundsException.
		tabs[tabCount++].setText(title);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(title).setContent(intent));
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			// Colours only the chosen label with the checked colour; for example, index 1
			// highlights tabs[1] and greys tabs[0] and tabs[2].
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_bottom_text_color_checked : R.color.gary_person));
		}
		tabHost.setCurrentTab(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bn_ret:
				finish();
				break;
			case R.id.tv_other_tab0:
				selectTab(0);
				break;
			case R.id.tv_other_tab1:
				selectTab(1);
				break;
			case R.id.tv_other_tab2:
				selectTab(2);
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.base_previous_in, R.anim.base_previous_out);
	}
}
