/*
 * Connects the signed-in user to the RongIM chat service and supplies it with user and group
 * display data. Each getInstance call builds a fresh instance that opens two KJDB stores. init
 * stores the local user, fetches a token over HTTP and, once connected, registers input
 * extensions, user and group info providers and the click listener. On a local miss, the providers
 * start a background request whose reply is saved, pushed into RongIM's cache and written to
 * shared fields; the waiting lookup reads those fields after one second. chatAndGroup reads
 * groupRIMdata, which is set only by getInstance or by a group reply.
 */
package com.nordarel.quicklyask_doctor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.nordarel.quicklyask_doctor.PhotoActivity;
import com.nordarel.quicklyask_doctor.bean.Friend;
import com.nordarel.quicklyask_doctor.bean.Group;
import com.nordarel.quicklyask_doctor.bean.GroupRongIM;
import com.nordarel.quicklyask_doctor.bean.GroupRongIMData;
import com.nordarel.quicklyask_doctor.bean.LoginUser;
import com.nordarel.quicklyask_doctor.bean.RYToken;
import com.nordarel.quicklyask_doctor.bean.RYTokenData;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.List;

import org.json.JSONObject;
import org.kymjs.aframe.database.KJDB;
import org.kymjs.aframe.http.KJHttp;
import org.kymjs.aframe.http.KJStringParams;
import org.kymjs.aframe.http.StringCallBack;

public class RongIMManager {
	
	/**
	 * Replaced on every getInstance call, so an earlier caller keeps its own object with its own
	 * context and group data.
	 */
	private static RongIMManager instance;
	private Context mContext;
	private String uid;
	private String name;
	private String img;
	private String token;
	private RYTokenData ryData;
	/**
	 * Set by the two-argument constructor and overwritten by each successful reply in
	 * getHttpGroupInfo; findGroupById and chatAndGroup both read it.
	 */
	private GroupRongIMData groupRIMdata;
	/**
	 * Reloaded from userDb on every save or lookup, so it is only a snapshot of the last query.
	 */
	private List<Friend> userIdList;
	private List<Group> groupList;
	/**
	 * Separate KJDB databases under fixed names: userDb holds Friend rows and groupDb holds Group
	 * rows. Both constructors open both.
	 */
	private KJDB userDb;
	private KJDB groupDb;
	
	/*
	 * 会话界面中的点击、长按事件监听。
	 */
	private class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {
		
		
		// 当用户头像被点击时，触发此事件通知开发者。
		@Override
		public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
			return false;
		}
		
		// 当用户头像被长按时，触发此事件通知开发者。
		@Override
		public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
			return false;
		}
		
		// 当会话界面中的消息被点击时，触发此事件通知开发者。
		@Override
		public boolean onMessageClick(Context context, View view, Message message) {
			if (message.getContent() instanceof LocationMessage) {
				
				
			} else if (message.getContent() instanceof RichContentMessage) {
				
				RichContentMessage rcMsg = (RichContentMessage) message.getContent();
				
			} else if (message.getContent() instanceof ImageMessage) {
				// The ImageMessage branch is the only one that acts; every branch falls through to
				// return false.
				ImageMessage imgMsg = (ImageMessage) message.getContent();
				
				//点击图片 放大显示图片
				Intent intent = new Intent(context, PhotoActivity.class);
				
				// The local copy is preferred whenever it exists. For a local image, "local" is
				// true and "url" is the file path. For a remote one, "local" is false and "url" is
				// the remote URI string.
				intent.putExtra("photo", imgMsg.getLocalUri() == null ? imgMsg.getRemoteUri() : imgMsg.getLocalUri());
				intent.putExtra("local", imgMsg.getLocalUri() != null);
				intent.putExtra("url", imgMsg.getLocalUri() == null ? imgMsg.getRemoteUri().toString() : imgMsg.getLocalUri().getPath());
				// The thumbnail extra is added only when the message carries one, so the receiver
				// must cope with its absence.
				if (imgMsg.getThumUri() != null)
					intent.putExtra("thumbnail", imgMsg.getThumUri());
				context.startActivity(intent);
				
			} else if (message.getContent() instanceof PublicServiceMultiRichContentMessage) {
				
				final PublicServiceMultiRichContentMessage mMsgs = (PublicServiceMultiRichContentMessage) message.getContent();
				
			} else if (message.getContent() instanceof PublicServiceRichContentMessage) {
				
				PublicServiceRichContentMessage mMsg = (PublicServiceRichContentMessage) message.getContent();
				
			}
			
			return false;
		}
		
		// 当会话界面中的消息被长按时，触发此事件通知开发者。
		@Override
		public boolean onMessageLongClick(Context context, View view, Message message) {
			return false;
		}
		
		
		// 当会话界面中的消息中的Link被点击时，触发此事件通知开发者。
		@Override
		public boolean onMessageLinkClick(Context context, String link) {
			return false;
		}
		
	}
	
	private RongIMManager() {
	}
	
	private RongIMManager(Context mContext) {
		this.mContext = mContext;
		userDb = KJDB.create(mContext, "yuemeirongyun_doc");
		groupDb = KJDB.create(mContext, "nordarel_group_doc");
	}
	
	private RongIMManager(Context mContext, GroupRongIMData groupRIMdata) {
		this.mContext = mContext;
		this.groupRIMdata = groupRIMdata;
		userDb = KJDB.create(mContext, "yuemeirongyun_doc");
		groupDb = KJDB.create(mContext, "nordarel_group_doc");
	}
	
	
	/**
	 * 获取本类实例
	 */
	public static RongIMManager getInstance(Context mContext, GroupRongIMData groupRIMdata) {
		// A non-null groupRIMdata lets chatAndGroup and findGroupById use those group details at
		// once. Null leaves them unset until a group reply arrives.
		if (groupRIMdata != null) {
			instance = new RongIMManager(mContext, groupRIMdata);
		} else {
			instance = new RongIMManager(mContext);
		}
		
		return instance;
	}
	
	
	/**
	 * 获取Token之后连接融云，并设置输入扩展、用户信息提供者、群组信息提供者和会话监听。
	 */
	public void init() {
		
		// The numeric login id becomes the string uid. The same id, name and image are saved as
		// the user's own Friend row and sent to the token service, so the user provider can
		// resolve the local user without a network call.
		LoginUser userInfo = Cfg.getUserInfo(mContext);
		uid = userInfo.get_id() + "";
		name = userInfo.getNickname();
		img = userInfo.getImg();
		Friend friendOwn = new Friend();
		friendOwn.setPortraitUri(img);
		friendOwn.setUserId(uid);
		friendOwn.setUserName(name);
		
		
		saveUserMessage(friendOwn);
		
		
		KJHttp kjh = new KJHttp();
		KJStringParams params = new KJStringParams();
		params.put("userId", uid);
		params.put("name", name);
		params.put("portraitUri", img);
		kjh.post("https://www.app-server.example/api/rongyun/gettoken.php", params, new StringCallBack() {
			
			@Override
			public void onSuccess(String json) {
				Log.e("AAAAAAAAAAAAAAAAAAAAA", "json==" + json);
				
				// Only a non-empty body whose code is "1" leads to a connection; any other reply
				// ends here silently.
				if (json != null && json.length() > 0) {
					String code = JSONUtil.resolveJson(json, "code");
					
					if (code.equals("1")) {
						
						RYToken ryToken = new RYToken();
						ryToken = JSONUtil.TransformRYToken(json);
						ryData = ryToken.getData();
						
						token = ryData.getToken();
						// The token is stored under "RongToken" in Cfg before connect is
						// attempted, so it is kept even if connecting fails.
						Cfg.saveStr(mContext, "RongToken", token);
						
						/**
						 *真正建立连接
						 */
						RongIM.connect(token, new RongIMClient.ConnectCallback() {
							/**
							 * 连接融云成功
							 */
							@Override
							public void onSuccess(String userid) {
								// 设置rong+按钮扩展的功能（拍照，图片）
								InputProvider.ExtendProvider[] extentionProviders = new InputProvider.ExtendProvider[]{
										new ImageInputProvider(RongContext.getInstance()), new CameraInputProvider(RongContext.getInstance())
								};
								
								// The same pair of extensions, image picker then camera, is
								// installed for both private and group conversations.
								RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, extentionProviders);
								RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, extentionProviders);
								
								
								/**
								 *设置用户信息提供者，供融云 SDK 在需要的时候获取用户信息。
								 */
								RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
									// The true flag asks RongIM to cache what the provider
									// returns, so a user id is normally looked up only until it
									// has been resolved.
									@Override
									public UserInfo getUserInfo(String userId) {
										Log.e("AAAAAA", "userId==" + userId);
										return findUserById(userId);
									}
								}, true);
								
								/**
								 * 设置群组信息的提供者，供 RongIM 调用获取群组信息。
								 */
								RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
									@Override
									public io.rong.imlib.model.Group getGroupInfo(String groupId) {
										Log.e("AAAAAA", "groupId==" + groupId);
										return findGroupById(groupId);
									}
								}, true);
								
								
								// Tells RongIM to attach the sender's user info to outgoing
								// messages.
								RongIM.getInstance().setMessageAttachedUserInfo(true);
								/**
								 * 会话界面中的点击用户头像和 Message 的监听
								 */
								RongIM.getInstance().setConversationBehaviorListener( new MyConversationBehaviorListener());
								
								
							}
							
							@Override
							public void onTokenIncorrect() {
								
							}
							
							@Override
							public void onError(RongIMClient.ErrorCode errorCode) {
								
								
							}
						});
						
					}
					
				}
				
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
			}
		});
		
		
	}
	
	/**
	 * 用户信息不在本地数据库中时保存
	 */
	private void saveUserMessage(Friend friend) {
		// Duplicates are detected by user id over all stored rows. An existing row is never
		// updated, so a new name or portrait for a known id is not written.
		String friend_id = friend.getUserId();
		
		userIdList = userDb.findAll(Friend.class);
		
		if (userIdList != null && userIdList.size() > 0) {
			boolean isHave = false;
			for (Friend f : userIdList) {
				
				if (f.getUserId().equals(friend_id)) {
					
					isHave = true;
					break;
				}
			}
			if (!isHave) {
				userDb.save(friend);
			}
			
		} else {
			
			userDb.save(friend);
		}
		
	}
	
	/**
	 * 获取用户信息：先查本地数据库，没有则请求网络并等待一秒，一秒内未得到该用户时返回 null（回复到达后由 refreshUserInfoCache 更新）
	 */
	private UserInfo findUserById(String userId) {
		
		
		// Scans every stored Friend in order; the first id match returns straight from the
		// database without any network call.
		userIdList = userDb.findAll(Friend.class);
		if (userIdList != null && userIdList.size() > 0) {
			
			for (Friend friend : userIdList) {
				
				if (friend.getUserId().equals(userId)) {
					Log.e("AAAAAA", "ishave===true");
					
					return new UserInfo(friend.getUserId(), friend.getUserName(), Uri.parse(friend.getPortraitUri()));
					
				}
			}
			
			try {
				getHttpUserInfo(userId);
				Thread.sleep(1000);
				// httpUserId holds whatever the latest reply wrote, which may belong to another
				// lookup. For userId "42", a reply that has already set httpUserId to "42" yields
				// that user; anything else, including no reply yet, yields null.
				return userId.equals(httpUserId) ? new UserInfo(httpUserId, httpName, Uri.parse(httpImg)) : null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
		} else {//本地数据库没有数据
			
			try {
				getHttpUserInfo(userId);
				Thread.sleep(1000);
				return userId.equals(httpUserId) ? new UserInfo(httpUserId, httpName, Uri.parse(httpImg)) : null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// This line is reached only when the sleep is interrupted.
		return null;
		
	}
	
	
	/**
	 * 在user不存在的情况下，请求用户信息，保存到本地并刷新融云的用户信息缓存
	 */
	
	private void getHttpUserInfo(final String userid) {
		
		
		// The request runs on its own thread so that findUserById can sleep meanwhile. The reply's
		// callback writes the shared http fields.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				KJHttp kj = new KJHttp();
				// The path is the user id followed by the common suffix from
				// SysApplication.getUrlSuffix.
				kj.get("https://doctorapp.app-server.example/user261/getuserinfo/uid/" + userid + "/" + SysApplication.getUrlSuffix(mContext), new StringCallBack() {
					@Override
					public void onSuccess(String json) {
						
						Log.e("AAAAAAA", "user_json==" + json);
						// A reply whose code is not "1" changes nothing. JSON errors inside the
						// try are printed and swallowed, and no cache refresh happens.
						if (json != null && JSONUtil.resolveJson(json, "code").equals("1")) {
							try {
								
								JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
								
								httpUserId = jsonObject.getString("_id");
								httpImg = jsonObject.getString("img");
								httpName = jsonObject.getString("nickname");
								
								Friend friend = new Friend();
								
								friend .setUserName(httpName);
								friend .setPortraitUri(httpImg);
								friend .setUserId(httpUserId);
								saveUserMessage(friend);
								
								RongIM.getInstance().refreshUserInfoCache(new UserInfo( httpUserId, httpName, Uri.parse(httpImg)));
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}).start();
		
		
	}
	
	
	/**
	 * These fields are written by the reply in getHttpUserInfo and read by findUserById after its
	 * sleep. They hold the last user fetched, not necessarily the one asked for.
	 */
	String httpUserId;
	String httpImg;
	String httpName;
	
	/**
	 * Follows the same pattern as findUserById, but a network result is returned only if
	 * groupRIMdata, which each group reply overwrites, now carries the requested id.
	 */
	private io.rong.imlib.model.Group findGroupById(String id) {
		
		groupList = groupDb.findAll(Group.class);
		if (groupList != null && groupList.size() > 0) {
			
			for (Group group : groupList) {
				
				if (group.getGroup_id().equals(id)) {
					return new io.rong.imlib.model.Group(group.getGroup_id(), group.getGroup_name(), Uri.parse(group.getImg()));
					
				}
			}
			
			//其他情况，本地有数据
			try {
				getHttpGroupInfo(id);
				Thread.sleep(1000);
				// If getInstance was given group data for this id, this check succeeds even when
				// no reply has arrived within the second.
				if (groupRIMdata != null && id.equals(groupRIMdata.getGroup_id())) {
					return new io.rong.imlib.model.Group(groupRIMdata.getGroup_id(), groupRIMdata.getGroup_name(), Uri.parse(groupRIMdata.getImg()));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		} else {//其他情况，本地无數據
			try {
				getHttpGroupInfo(id);
				Thread.sleep(1000);
				if (groupRIMdata != null && id.equals(groupRIMdata.getGroup_id())) {
					return new io.rong.imlib.model.Group(groupRIMdata.getGroup_id(), groupRIMdata.getGroup_name(), Uri.parse(groupRIMdata.getImg()));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 请求群组信息，参数：id
	 */
	private void getHttpGroupInfo(final String groupid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				KJHttp kjh = new KJHttp();
				KJStringParams params = new KJStringParams();
				params.put("id", groupid);
				
				kjh.post("https://www.app-server.example/api/rongyun/rongyun.php?act=getgroup", params, new StringCallBack() {
					@Override
					public void onSuccess(String groupjson) {
						Log.e("AAAAA", "group_json==" + groupjson);
						if (groupjson != null) {
							String groupcode = JSONUtil.resolveJson(groupjson, "code");
							if (groupcode.equals("1")) {
								GroupRongIM groupRongIM = new GroupRongIM();
								try {
									groupRongIM = JSONUtil.TransformSingleBean(groupjson, GroupRongIM.class);
									// This overwrites the shared group data, so a later
									// chatAndGroup opens the group fetched here.
									groupRIMdata = groupRongIM.getData();
									Group group = new Group();
									group.setGroup_id(groupRIMdata.getGroup_id());
									group.setGroup_name(groupRIMdata.getGroup_name());
									group.setImg(groupRIMdata.getImg());
									
									saveGroupMessage(group);
									
									RongIM.getInstance().refreshGroupInfoCache(new io.rong.imlib.model.Group(groupRIMdata.getGroup_id(), groupRIMdata.getGroup_name(), Uri.parse(groupRIMdata.getImg())));
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}
						
					}
				});
			}
		}).start();
	}
	
	/**
	 * Duplicates are detected by group id over all stored rows. A known id is never rewritten with
	 * newer name or image.
	 */
	private void saveGroupMessage(Group group) {
		
		String group_id = group.getGroup_id();
		
		groupList = groupDb.findAll(Group.class);
		
		if (groupList != null && groupList.size() > 0) {
			boolean isHave = false;
			for (Group g : groupList) {
				
				if (g.getGroup_id().equals(group_id)) {
					
					isHave = true;
					break;
				}
			}
			if (!isHave) {
				groupDb.save(group);
			}
			
		} else {
			
			groupDb.save(group);
		}
	}
	
	
	/**
	 * 保存群组信息并打开群聊
	 */
	public void chatAndGroup() {
		// The group from groupRIMdata is stored first and the provider re-registered before
		// startGroupChat, so a lookup for this id during the chat finds the stored row.
		Group group = new Group();
		group.setGroup_id(groupRIMdata.getGroup_id());
		group.setGroup_name(groupRIMdata.getGroup_name());
		group.setImg(groupRIMdata.getImg());
		saveGroupMessage(group);
		
		groupList = groupDb.findAll(Group.class);
		
		
		RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
			@Override
			public io.rong.imlib.model.Group getGroupInfo(String groupId) {
				return findGroupById(groupId);
			}
		}, true);
		
		RongIM.getInstance().startGroupChat(mContext, groupRIMdata.getGroup_id(), groupRIMdata.getGroup_name());
		
	}
	
	
	/**
	 * 打开私聊，issend 为 "1" 且 text 不为空时发送一条文本消息
	 */
	public void chatAndPrivate(String uid, String name, String text, String issend) {
		
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().startPrivateChat(mContext, uid, name);
			
			// text is read only when issend is exactly "1", and nothing is sent for empty text.
			// The chat screen is opened first in every case. The empty strings are the push
			// content and push data, and the send result is ignored.
			if (issend.equals("1") && text.length() > 0) {
				RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, uid, TextMessage.obtain(text), "", "", new RongIMClient.SendMessageCallback() {
					@Override
					public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
					
					}
					
					@Override
					public void onSuccess(Integer integer) {
					
					}
				});
				
			}
			
			
		}
		
	}
	
	
}
