// Stand-in for the RongIM SDK (IMKit 2.x): connect with a token (results on the main thread), the user and
// group info providers (asked one id at a time on a worker thread, answers cached under their own ids),
// starting a conversation opens the app's ConversationActivity through
// rong://<package>/conversation/<type>?targetId=..&title=.., and every conversation's messages kept in memory
// for the ConversationFragment.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);
    }

    private static final RongIM INSTANCE = new RongIM();

    private RongIMClient client;
    private UserInfoProvider userInfoProvider;
    private GroupInfoProvider groupInfoProvider;
    private ConversationBehaviorListener behaviorListener;
    private final Map<String, UserInfo> users = Collections.synchronizedMap(new HashMap<String, UserInfo>());
    private final Map<String, Group> groups = Collections.synchronizedMap(new HashMap<String, Group>());
    private final Set<String> asking = Collections.synchronizedSet(new HashSet<String>());
    // 一次只问 provider 一个 id（应用的 provider 把上一次的回答放在字段里），答案按其自身的 id 缓存
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "rong-info-provider");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Messages live only in this map, so they are gone when the process ends; RongIM instead
     * stores them in a local database and sends them through its server.
     */
    private final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
    private final List<Runnable> watchers = new CopyOnWriteArrayList<Runnable>();
    private int lastMessageId;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    // 空 token 为错误 token；后台发的 token 形如 "rong-<userId>-<签名>"（其他形式时整个 token 即用户 id）
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                    return;
                }
                int end = token.lastIndexOf('-');
                // Unlike RongIM, where the server checks the token, this stub cuts the id out
                // locally: "rong-u42-x9" has its last dash at index 8, giving "u42"; "rong-x" has
                // it at index 4, which is not past 5, so the whole token becomes the id.
                String userId = token.startsWith("rong-") && end > 5 ? token.substring(5, end) : token;
                INSTANCE.disconnect();
                INSTANCE.client = new RongIMClient(userId);
                callback.onSuccess(userId);
                INSTANCE.changed();
            }
        });
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        // isCacheUserInfo is ignored: answers are always kept in users, while RongIM caches them
        // only when the flag is true.
        INSTANCE.userInfoProvider = provider;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        // isCacheGroupInfo is ignored in the same way, so group answers are always cached.
        INSTANCE.groupInfoProvider = provider;
    }

    // stand-in 的会话界面没有 "+" 面板，扩展项不显示
    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    // 消息只在本机内存中，不需要随消息携带发送者信息
    public void setMessageAttachedUserInfo(boolean state) {
    }

    public void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    public ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    public void refreshUserInfoCache(UserInfo info) {
        users.put(info.getUserId(), info);
        changed();
    }

    public void refreshGroupInfoCache(Group group) {
        groups.put(group.getId(), group);
        changed();
    }

    // 缓存中没有时在工作线程里问 provider，得到后存入缓存并刷新界面
    public UserInfo getUserInfo(final String userId) {
        UserInfo info = users.get(userId);
        final UserInfoProvider provider = userInfoProvider;
        if (info == null && provider != null && asking.add("user/" + userId)) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        UserInfo answer = provider.getUserInfo(userId);
                        if (answer != null) {
                            users.put(answer.getUserId(), answer);
                            changed();
                        }
                    } finally {
                        asking.remove("user/" + userId);
                    }
                }
            });
        }
        return info;
    }

    public Group getGroupInfo(final String groupId) {
        Group group = groups.get(groupId);
        final GroupInfoProvider provider = groupInfoProvider;
        if (group == null && provider != null && asking.add("group/" + groupId)) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Group answer = provider.getGroupInfo(groupId);
                        if (answer != null) {
                            groups.put(answer.getId(), answer);
                            changed();
                        }
                    } finally {
                        asking.remove("group/" + groupId);
                    }
                }
            });
        }
        return group;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void disconnect() {
        if (client != null) {
            client.disconnect();
            client = null;
        }
    }

    /**
     * isReceivePush is ignored; this stub has no push, so both forms only drop the client.
     */
    public void disconnect(boolean isReceivePush) {
        disconnect();
    }

    public void logout() {
        disconnect();
    }

    // 会话中的消息（发送顺序）
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        synchronized (conversations) {
            List<Message> list = conversations.get(type.getName() + "/" + targetId);
            return list == null ? new ArrayList<Message>() : new ArrayList<Message>(list);
        }
    }

    public int addMessage(Message message) {
        int id;
        synchronized (conversations) {
            String key = message.getConversationType().getName() + "/" + message.getTargetId();
            List<Message> list = conversations.get(key);
            if (list == null) {
                list = new ArrayList<Message>();
                conversations.put(key, list);
            }
            id = ++lastMessageId;
            list.add(message);
        }
        changed();
        return id;
    }

    // 会话界面在显示期间登记，消息或用户信息变化时在主线程收到通知
    public void watch(Runnable watcher) {
        watchers.add(watcher);
    }

    public void unwatch(Runnable watcher) {
        watchers.remove(watcher);
    }

    private void changed() {
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable watcher : watchers) {
            main.post(watcher);
        }
    }
}
