// Stand-in for the RongIM SDK: IMKit's conversation screen, built in code (no resources): the conversation's
// name (asked from the user or group info provider), its messages in a ListView (a tapped message goes to the
// app's ConversationBehaviorListener.onMessageClick), an EditText and a send button that sends a TextMessage.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType type;
    private String targetId;
    private TextView nameView;
    private ArrayAdapter<String> adapter;
    private List<Message> messages = new ArrayList<Message>();

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(context);
        root.addView(nameView);

        ListView list = new ListView(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getInstance().getConversationBehaviorListener();
                if (listener != null) {
                    // Only message taps reach the listener, and its return value is unused;
                    // portrait taps and long presses, which IMKit passes to the listener's other
                    // methods, are never reported here.
                    listener.onMessageClick(getActivity(), view, messages.get(position));
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        final EditText input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(input);
            }
        });
        bar.addView(send);
        root.addView(bar);
        refresh();
        return root;
    }

    // rong://<package>/conversation/<type>?targetId=..
    public void setUri(Uri uri) {
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().watch(refresher);
        refresh();
    }

    @Override
    public void onPause() {
        RongIM.getInstance().unwatch(refresher);
        super.onPause();
    }

    private void send(EditText input) {
        String text = input.getText().toString();
        RongIMClient client = RongIM.getInstance().getRongIMClient();
        if (TextUtils.isEmpty(text) || client == null || type == null) {
            return;
        }
        input.setText("");
        client.sendMessage(type, targetId, TextMessage.obtain(text), null, null, null);
    }

    private void refresh() {
        if (adapter == null || type == null) {
            return;
        }
        RongIM im = RongIM.getInstance();
        String name = null;
        if (type == Conversation.ConversationType.GROUP) {
            Group group = im.getGroupInfo(targetId);
            name = group == null ? null : group.getName();
        } else {
            UserInfo user = im.getUserInfo(targetId);
            name = user == null ? null : user.getName();
        }
        nameView.setText(name == null ? targetId : name);

        messages = im.getMessages(type, targetId);
        adapter.clear();
        for (Message message : messages) {
            UserInfo sender = im.getUserInfo(message.getSenderUserId());
            String senderName = sender == null || sender.getName() == null ? message.getSenderUserId() : sender.getName();
            // Each message becomes one line of sender name and text, with images and other content
            // shown as a fixed placeholder, unlike IMKit, which draws each type through its own
            // item provider.
            adapter.add(senderName + ": " + text(message.getContent()));
        }
    }

    private static String text(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        return content instanceof ImageMessage ? "[图片]" : "[消息]";
    }
}
