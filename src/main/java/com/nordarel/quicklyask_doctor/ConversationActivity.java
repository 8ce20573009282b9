/*
 * Hosts the IM conversation fragment for a conversation opened through a rong-scheme URI. onCreate
 * reads the target id, title and conversation type from the intent data. It then points the
 * fragment at that conversation at once, when the intent is not a push and the IM client already
 * exists. Otherwise it connects first with the saved token and opens the conversation in the
 * connect callback. After a successful connect, friends cached in the local database are supplied
 * to the IM kit as user info.
 */
package com.nordarel.quicklyask_doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.bean.Friend;
import com.nordarel.quicklyask_doctor.utils.Cfg;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Locale;

import org.kymjs.aframe.database.KJDB;

@SuppressLint("DefaultLocale")
public class ConversationActivity extends FragmentActivity {

	/**
	 * intent bundle key 标题的key
	 */
	private static final String TITLE = "title";

	private TextView mTitle;
	private RelativeLayout mBack;
	private Conversation.ConversationType mConversationType;
	/**
	 * Local database from which the cached Friend rows are read once the connection succeeds.
	 */
	private KJDB kjdb;

	private String mTargetId;
	private String mTargetIds;
	/**
	 * Filled only in the connect success callback; findUserById iterates over it, so it must not
	 * be read before that callback.
	 */
	private List<Friend> userIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		kjdb = KJDB.create(getApplicationContext(), "yuemeirongyun_doc");
		Intent intent = getIntent();
		// 初始化 ActionBar
		setActionBar();
		// 初始化 需要的数据
		getIntentDate(intent);
		// 直接跳到会话页面
		isReconnect(intent);
	}

	private void setActionBar() {
		mTitle = (TextView) findViewById(R.id.tv_top);
		mBack = (RelativeLayout) findViewById(R.id.bn_ret);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 从 Intent 中读取会话参数
	 * @param intent
	 */
	private void getIntentDate(Intent intent) {

		mTargetId = intent.getData().getQueryParameter("targetId");
		mTargetIds = intent.getData().getQueryParameter("targetIds");
		String title = intent.getData().getQueryParameter(TITLE);
		// The last path segment names the conversation type and is upper-cased to match the enum
		// constant, so a segment "private" becomes PRIVATE. Locale.ROOT keeps this independent of
		// the device language, and valueOf throws IllegalArgumentException for a segment with no
		// matching constant.
		mConversationType = Conversation.ConversationType.valueOf(intent
				.getData().getLastPathSegment().toUpperCase(Locale.ROOT));
		setActionBarTitle(title);
	}

	/**
	 * 判断消息是否是 push 消息
	 * 
	 * @param intent
	 */
	private void isReconnect(Intent intent) {

		// Loaded before the checks so that both reconnect paths use the same stored token.
		String token = Cfg.loadStr(getApplicationContext(), "RongToken", "");

		/**
		 * 判断push消息
		 */
		if (intent == null || intent.getData() == null) {
			return;
		}
		// Only rong-scheme intents reach a conversation; any other scheme leaves the fragment
		// without a target.
		if (intent.getData().getScheme().equals("rong")) {

			/**
			 * 通过intent.getData().getQueryParameter("push") 为true，判断是否是push消息
			 */
			if (intent.getData().getQueryParameter("push") != null
					&& intent.getData().getQueryParameter("push").equals("true")) {
				// 只有连接成功才跳转到会话页面
				reconnect(token);
			} else {
				// A push always reconnects. Otherwise an existing IM client is reused and the
				// fragment is opened immediately.
				if (RongIM.getInstance() != null
						&& RongIM.getInstance().getRongIMClient() != null) {
					enterFragment(mConversationType, mTargetId);
				} else {
					reconnect(token);
				}
			}
		}
	}

	/**
	 * 进入会话页面
	 */
	@SuppressLint("DefaultLocale")
	private void enterFragment(Conversation.ConversationType mConversationType,
							   String mTargetId) {

		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager()
				.findFragmentById(R.id.conversation);

		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation")
				.appendPath(mConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", mTargetId).build();

		fragment.setUri(uri);
	}

	/**
	 * 设置 actionbar title
	 */
	private void setActionBarTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 重连
	 *
	 * @param token
	 */
	private void reconnect(String token) {

		/**
		 * 通过IMKit中的connect进行重连操作
		 *
		 * @param token
		 * @param connectCallback
		 */
		if ("com.nordarel.quicklyask_doctor".equals(MyApplication
				.getCurProcessName(getApplicationContext()))) {
			// This connect runs only in the process whose name equals the package name, so no
			// other process of the app opens a connection here.
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {
				}

				/**
				 * 连接融云成功
				 *
				 * @param userId
				 *            当前 token 对应的用户 id
				 */
				@Override
				public void onSuccess(String userId) {
					userIdList = kjdb.findAll(Friend.class);
					// The provider is registered only when at least one friend is cached, and
					// passing true lets the kit cache the user info it returns.
					if (userIdList != null && userIdList.size() > 0) {
						RongIM.setUserInfoProvider(
							new RongIM.UserInfoProvider() {
								@Override
								public io.rong.imlib.model.UserInfo getUserInfo(String s) {
									return findUserById(s);
								}
							}, true);
					}
					// The conversation is opened only on connect success; token and connection
					// errors do nothing, so the screen stays without a conversation.
					enterFragment(mConversationType, mTargetId);
				}

				/**
				 * 连接融云失败
				 *
				 * @param errorCode
				 *            错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		}
	}
	/**
	 * Linear scan by user id that returns null when no cached friend matches.
	 */
	private io.rong.imlib.model.UserInfo findUserById(String id){

		for (Friend info:userIdList){

			if (info.getUserId().equals(id)){
				return new io.rong.imlib.model.UserInfo(info.getUserId(),info.getUserName(),Uri.parse(info.getPortraitUri()));
			}
		}

		return null;
	}
}
