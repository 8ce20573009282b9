/*
 * Robolectric tests that drive the app's chat, push-notification and location flows through its
 * real activities, and assert what each screen shows or starts. Each test logs in through the base
 * class helpers and builds activities with Robolectric. It then idles the main looper or polls
 * with waitUntil until asynchronous server answers arrive. The chat client is held in a static, so
 * a logout before every test gives each one a fresh state. The private helpers at the end log in
 * through the login screen, imitate a notification tap, type and send a chat message, and search
 * the view tree for a widget by class.
 */
package com.nordarel.quicklyask_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.SysApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

/** Jobs 38 (chat), 39 (push) and 40 (location). */
public class ChatPushTest extends AppTestBase {

    @Before
    public void newProcess() {
        RongIM.getInstance().logout(); // the chat connection lives in a static
    }

    /**
     * Login must connect the chat client and let its providers resolve user and group names. The
     * service row on the mine tab must then open a conversation, in which a sent text and an image
     * message appear in order and the image opens the photo screen.
     */
    @Test
    public void loginConnectsTheChatAndTheServiceRowOpensAConversation() throws Exception {
        logIn(PHONE, PASSWORD);
        RongIM im = RongIM.getInstance();
        assertNotNull(im.getRongIMClient());
        waitUntil(() -> im.getUserInfo("9") != null && im.getGroupInfo("1") != null); // not stored: asked from the server
        assertEquals("小美", im.getUserInfo("9").getName());
        assertEquals("眼部整形交流群", im.getGroupInfo("1").getName());

        MainTabActivity tabs = start(MainTabActivity.class);
        // The mine tab is built from the intent the tab host stores under the tag "mine", and its
        // parent is set to the tab activity, so it runs as it would inside MainTabActivity.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, shadowOf(shadowOf(
                (TabHost) tabs.findViewById(android.R.id.tabhost)).getSpecByTag("mine")).getContentAsIntent()).setup().get();
        shadowOf(mine).setParent(tabs);
        im.getUserInfo("6");   // another user is looked up meanwhile
        click(mine, R.id.kefu);
        // Resolving the started intent through the package manager checks that it reaches
        // ConversationActivity, whether by component or by intent filter.
        Intent open = nextStarted(mine);
        assertEquals(ConversationActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        ConversationActivity chat = start(ConversationActivity.class, open);
        assertEquals("产品客服", ((TextView) chat.findViewById(R.id.tv_top)).getText().toString());
        ListView list = find(chat, ListView.class);
        send(chat, "你好");
        // Each list item is the sender's name, then ": ", then the text, so the logged-in user's
        // name must already be known when the message is added.
        waitUntil(() -> "王晓明: 你好".equals(list.getItemAtPosition(0)));
        TextView name = (TextView) ((ViewGroup) list.getParent()).getChildAt(0);
        waitUntil(() -> "产品客服".equals(name.getText().toString()));   // the service's own name, asked from the server
        settle();
        settle();
        settle();   // both lookups done: each answer under its own id
        // Had the two answers been swapped, this header would read user 6's name, and user 6 would
        // carry the service's name.
        assertEquals("产品客服", name.getText().toString());
        assertEquals("李静", im.getUserInfo("6").getName());
        // a user or group not stored while the server can't be reached: no answer, not the last one fetched
        RongIM.UserInfoProvider users = ReflectionHelpers.getField(im, "userInfoProvider");
        RongIM.GroupInfoProvider groups = ReflectionHelpers.getField(im, "groupInfoProvider");
        serverDown();
        assertNull(users.getUserInfo("7"));
        assertNull(groups.getGroupInfo("2"));
        // The server is brought back before the image send, which needs it.
        serverUp();

        // A 4×4 PNG in the cache directory gives the image message a real file, whose path the
        // photo screen must receive unchanged.
        File png = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image is sent through the client itself rather than the input box, and it becomes
        // the list's second item, at position 1.
        im.getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, "80443",
                ImageMessage.obtain(null, Uri.fromFile(png)), null, null, null);
        waitUntil(() -> list.getCount() == 2);
        // Tapping that item must start PhotoActivity with the file path in the "url" extra, and
        // the started screen must decode the file into a drawable.
        list.performItemClick(null, 1, 1);
        Intent photo = nextStarted(chat);
        assertEquals(png.getPath(), photo.getStringExtra("url"));
        assertNotNull(((ImageView) start(PhotoActivity.class, photo).findViewById(R.id.iv_photo)).getDrawable());
    }

    /**
     * A push that opens a private conversation before any login has no token to connect with, so a
     * typed message is not listed. After a login, the saved token lets a later start show the
     * sender's name even with no provider set.
     */
    @Test
    public void aChatPushWithoutTokenStaysClosedAndWithTheSavedTokenNamesFriendsFromTheStore() {
        // The deep link carries targetId, title and push=true as query parameters of the
        // conversation URI.
        Intent push = new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://com.nordarel.quicklyask_doctor/conversation/private?targetId=5&title=王晓明&push=true"));
        ConversationActivity chat = start(ConversationActivity.class, push);
        send(chat, "在吗");
        settle();
        assertNull(RongIM.getInstance().getRongIMClient()); // empty token: onTokenIncorrect
        // Nothing is listed, because no client exists to send the message through.
        assertEquals(0, find(chat, ListView.class).getCount());

        logIn("13900000001", "654321");
        RongIM.getInstance().logout(); // a later process started by a chat push: no provider yet
        RongIM.setUserInfoProvider(null, true);
        // Settling after the start gives the saved token time to connect before the message is
        // sent.
        chat = start(ConversationActivity.class, push);
        settle();
        send(chat, "在吗");
        ListView list = find(chat, ListView.class);
        waitUntil(() -> "李静: 在吗".equals(list.getItemAtPosition(0)));
    }

    /**
     * The default locale is changed for the whole JVM, so it is restored in finally even when the
     * assertion fails, and later tests are not affected.
     */
    @Test
    public void aConversationOpensOnATurkishDevice() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));   // "private" upper-cases to "PRİVATE" there
        try {
            ConversationActivity chat = start(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("rong://com.nordarel.quicklyask_doctor/conversation/private?targetId=80443&title=产品客服")));
            assertEquals("产品客服", ((TextView) chat.findViewById(R.id.tv_top)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    /**
     * Starting the main tabs binds push; the saved flag and both saved ids show that the server
     * accepted the binding. Then each payload must open its screen on a page built from type, e_id
     * and c_id. Type 20 with e_id 40 and c_id 60 opens the reply thread with both ids in the path.
     * Type 1 opens the question page for id 40, and type 21 opens the post page for id 50. In
     * both, c_id 0 stays out of the path.
     */
    @Test
    public void theMainTabsBindPushAndATappedNotificationOpensItsPage() {
        login();
        start(MainTabActivity.class);
        waitUntil(() -> Cfg.loadBool(app, "is_baidu_push", false)); // the server took the binding
        assertFalse(Cfg.loadStr(app, "channel_id", "").isEmpty());
        assertFalse(Cfg.loadStr(app, "baidu_user_id", "").isEmpty());

        assertEquals("https://doctorapp.example/forum261/postend/id/40/c_id/60/ver/261/uid/5/device/android",
                page(DetailReplyActivity.class, tap("{\"type\":\"20\",\"e_id\":\"40\",\"c_id\":\"60\"}")));
        assertEquals("https://doctorapp.example/ask261/askinfo/id/40/ver/261/uid/5",
                page(TieZiDetailActivity.class, tap("{\"type\":\"1\",\"e_id\":\"40\",\"c_id\":\"0\"}")));
        assertEquals("https://doctorapp.example/forum261/postinfo/id/50/ver/261/uid/5",
                page(TieZiDetailActivity.class, tap("{\"type\":\"21\",\"e_id\":\"50\",\"c_id\":\"0\"}")));
    }

    /**
     * An empty payload or "0" opens the main tabs, while an object that lacks c_id starts nothing,
     * so tap returns null.
     */
    @Test
    public void anEmptyOrZeroPayloadOpensTheMainTabsAndOneMissingAKeyNothing() {
        login();
        assertEquals(MainTabActivity.class.getName(), tap("").getComponent().getClassName());
        assertEquals(MainTabActivity.class.getName(), tap("0").getComponent().getClassName());
        assertNull(tap("{\"type\":\"1\",\"e_id\":\"40\"}"));
    }

    /**
     * The location fix is read from a system property. Its trailing city suffix must be dropped
     * before the name is stored, and the same-city feed then puts that name URL-encoded in its
     * path.
     */
    @Test
    public void theStartsLocationFixGivesTheSameCityFeed() {
        System.setProperty("baidu.location.city", "广州市");
        // The static city is cleared first, so the value asserted can only have been set by the
        // splash screen in this test.
        SysApplication.current_city = null;
        try {
            login();
            start(SplashNewActivity.class);
            // Idling runs the location callback posted during the splash start.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("广州", SysApplication.current_city);
            Cfg.saveBool(app, "is_same_city", true);
            assertEquals("https://api.medapp.example/ask261/askall/city/%E5%B9%BF%E5%B7%9E/ver/261/uid/5/device/android",
                    shadowOf(find(start(AskActivity.class), WebView.class)).getLastLoadedUrl());
        } finally {
            // The property is cleared in finally, so later tests get no fixed city.
            System.clearProperty("baidu.location.city");
        }
    }

    /**
     * Types the phone number and password into the login screen and clicks login. It then polls
     * until the chat client exists, because that client only appears once the token connect has
     * finished.
     */
    private void logIn(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.button_login);
        waitUntil(() -> RongIM.getInstance().getRongIMClient() != null);
    }

    /** A tap on a Baidu notification while the app is on screen; returns the screen it opens, or null. */
    private Intent tap(String customContent) {
        // A running task whose top activity is the main tabs makes the tap arrive while the app is
        // on screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainTabActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Earlier starts are cleared, so the intent returned belongs to this broadcast alone, and
        // null means the receiver started nothing.
        shadowOf(app).clearNextStartedActivities();
        // The broadcast is limited to the app's package, so only the app's own receiver gets it.
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
                .setPackage(app.getPackageName()).putExtra("custom_content", customContent));
        // Idling delivers the broadcast before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Asserts that the intent targets cls, starts that activity with it, and returns the URL that
     * the first WebView in its window last loaded.
     */
    private static String page(Class<? extends Activity> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return shadowOf(find(start(cls, intent), WebView.class)).getLastLoadedUrl();
    }

    /**
     * Fills the first EditText and clicks the first Button in the window, both found in tree
     * order. It then idles so the work posted by the click runs.
     */
    private static void send(Activity chat, String text) {
        find(chat, EditText.class).setText(text);
        find(chat, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(Activity a, Class<T> cls) {
        return find(a.getWindow().getDecorView(), cls);
    }

    /**
     * Depth-first search in child order. It returns v itself when v matches, otherwise the first
     * match below it, or null. A view that is not a ViewGroup fails the loop condition at once.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
