/*
 * Reuses the other-user profile screen for a doctor by overriding initTabs. It fills all three
 * tabs with answers, posts and cases, passing isme false and the doctor's id from the "userid"
 * extra.
 */
package com.nordarel.quicklyask_doctor;

import android.content.Intent;
import android.widget.TextView;

/**
 * 其他医生的主页：回答、帖子、案例
 */
public class OtherDoctorActivity extends OtherUserActivity {

	@Override
	protected void initTabs() {
		((TextView) findViewById(R.id.tv_top)).setText("医生主页");
		String userid = getIntent().getStringExtra("userid");
		addTab("answer", "回答", new Intent(this, MineAskAnswerActivity.class)
				.putExtra("isme", false).putExtra("user", userid));
		addTab("publish", "帖子", new Intent(this, MinePublishActivity.class)
				.putExtra("isme", false).putExtra("user", userid));
		// The case tab gets the id under the key "userid", while the other two tabs get it under
		// "user".
		addTab("anli", "案例", new Intent(this, MineAnLiActivity.class)
				.putExtra("isme", false).putExtra("userid", userid));
	}
}
