/*
 * Robolectric tests for the main tabs, the Q&A and messages tabs, and the question and post detail
 * screens with their answers, replies, sharing and the doctor's own answers. Most screens are
 * WebViews, so a tapped link is imitated by calling the WebView client's shouldOverrideUrlLoading
 * hook directly. Each test then checks either the URL that was loaded or the intent that was
 * started. Page content is checked by fetching the same URL from the server with get, since the
 * shadow WebView loads nothing. Server-side effects such as deletes, likes and answers are
 * confirmed by fetching the page again.
 */
package com.nordarel.quicklyask_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.SysApplication;
import com.nordarel.quicklyask_doctor.view.HorizontialListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 7 and 10-16: main tabs, Q&A and messages tabs, post/question detail, answers, replies, sharing, my answers. */
public class DetailJobsTest extends AppTestBase {

    /**
     * The tail that most expected page URLs share: version 261, user 5 (the account login signs in
     * as) and the android device tag.
     */
    private static final String SUFFIX = "/ver/261/uid/5/device/android";

    /**
     * Each tab tag must map to its root activity. The messages tab must hide the unread dot, the
     * "number" extra must choose the starting tab, and Back on a tab root must ask before
     * quitting.
     */
    @Test
    public void mainTabsSwitchOpenFromExtraShowUnreadDotAndAskBeforeQuitting() {
        login();
        MainTabActivity m = start(MainTabActivity.class);
        TabHost host = m.findViewById(android.R.id.tabhost);
        String[] tags = {"ask", "zhengxing", "message", "mine"};
        Class<?>[] roots = {AskActivity.class, ZhengXingActivity.class, MessageTabActivity.class, MineActivity.class};
        // Only the stored intents are compared here; the tab activities themselves are not
        // started.
        for (int i = 0; i < 4; i++) {
            Intent tab = shadowOf(shadowOf(host).getSpecByTag(tags[i])).getContentAsIntent();
            assertEquals(roots[i].getName(), tab.getComponent().getClassName());
        }
        View dot = m.findViewById(R.id.view_circle_main);
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);   // the stand-in's unread invitation
        click(m, R.id.ll_message);
        // Tab index 2 is the messages tab, following the order of the tags above.
        assertEquals(2, host.getCurrentTab());
        assertEquals(View.INVISIBLE, dot.getVisibility());

        // The value 3 selects the mine tab.
        MainTabActivity me = start(MainTabActivity.class, new Intent(app, MainTabActivity.class).putExtra("number", 3));
        assertEquals(3, ((TabHost) me.findViewById(android.R.id.tabhost)).getCurrentTab());

        start(AskActivity.class).onBackPressed();
        assertEquals("确认退出?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * The feed URL follows the select-all and same-city flags and the static current city. The
     * popup first switches to the subscribed feed for user 5, then adds the city, URL-encoded, to
     * the path.
     */
    @Test
    public void askFeedFollowsFilterAndCityAndOpensQuestion() {
        login();
        Cfg.saveBool(app, "ask_is_select_all", true);
        Cfg.saveBool(app, "is_same_city", false);
        SysApplication.current_city = "北京";
        AskActivity a = start(AskActivity.class);
        assertEquals("https://api.medapp.example/ask261/askall" + SUFFIX, url(a));
        WebView page = web(a.getWindow().getDecorView());
        // onPageFinished is called by hand, because the shadow WebView never finishes a load on
        // its own.
        shadowOf(page).getWebViewClient().onPageFinished(page, url(a));   // a first start: the two hints over the feed
        // The hints are dismissed second first, then first; once both are gone, the whole overlay
        // is gone.
        click(a, R.id.iv_hint2);
        click(a, R.id.iv_hint1);
        assertEquals(View.GONE, a.findViewById(R.id.rl_ask_hint).getVisibility());

        click(a, R.id.btn_top_right);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.rb_selector_mine).performClick();
        assertEquals("https://api.medapp.example/ask261/asksubscribe/uid/5" + SUFFIX, url(a));
        popup.findViewById(R.id.tv_selector_same_city).performClick();
        assertEquals("https://api.medapp.example/ask261/asksubscribe/uid/5/city/" + enc("北京") + SUFFIX, url(a));
        String feed = get(url(a));
        assertTrue(feed.contains("双眼皮术后多久消肿"));
        assertFalse(feed.contains("隆鼻假体"));   // another city

        shadowOf(a).setParent(Robolectric.buildActivity(Activity.class).get());
        // A type 1 link with id 40 must open the question detail on the question page.
        link(a, "type:1:c_id:0:id:40");
        TieZiDetailActivity d = start(TieZiDetailActivity.class, opened(a, TieZiDetailActivity.class));
        assertEquals("问题详情", text(d, R.id.tv_top));
        assertTrue(url(d).startsWith("https://doctorapp.example/ask261/askinfo/id/40/"));
    }

    /**
     * The unread dot is visible at first. After the messages tab has loaded its page, a new main
     * tabs screen shows the dot hidden.
     */
    @Test
    public void messagesTabLoadsMessagesAndReadingClearsTheDot() {
        login();
        MainTabActivity before = start(MainTabActivity.class);
        waitUntil(() -> before.findViewById(R.id.view_circle_main).getVisibility() == View.VISIBLE);

        MessageTabActivity msg = start(MessageTabActivity.class);
        assertEquals("https://doctorapp.example/message261/message" + SUFFIX, url(msg));
        assertTrue(get(url(msg)).contains("邀请您回答"));   // the page load, as the WebView would fetch it
        link(msg, "type:20:id:41:c_id:63");   // a tapped message opens the screen of its type with its ids
        Intent reply = opened(msg, DetailReplyActivity.class);
        assertEquals("41", reply.getStringExtra("id"));
        assertEquals("63", reply.getStringExtra("c_id"));
        // Type 21 opens a post, passing tiezi true and its id as tiezi_id.
        link(msg, "type:21:id:50");
        Intent post = opened(msg, TieZiDetailActivity.class);
        assertTrue(post.getBooleanExtra("tiezi", false));
        assertEquals("50", post.getStringExtra("tiezi_id"));

        MainTabActivity after = start(MainTabActivity.class);
        settle();
        assertEquals(View.INVISIBLE, after.findViewById(R.id.view_circle_main).getVisibility());
    }

    /**
     * For question 41, the answer button is shown, sharing is hidden, and deleting the doctor's
     * own floor removes that answer. For post 50, a like, a per-doctor filter and its removal are
     * checked, followed by links to a user, a doctor, a service and a video.
     */
    @Test
    public void detailShowsLikesFiltersDeletesAndOpensLinks() {
        login();
        TieZiDetailActivity q = start(TieZiDetailActivity.class, ask("41"));
        settle();
        assertEquals("问题详情", text(q, R.id.tv_top));
        assertEquals("我来解答", text(q, R.id.btn_tiezi_detail_answer));
        assertEquals(View.VISIBLE, q.findViewById(R.id.btn_tiezi_detail_answer).getVisibility());
        assertEquals(View.GONE, q.findViewById(R.id.btn_top_right).getVisibility());
        assertTrue(get(url(q)).contains("各有优缺点"));
        link(q, "type:9:userid:5:id:63:reply:1");   // the doctor's own floor
        // The negative button is the confirming choice in this dialog, as the delete toast that
        // follows shows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(get(url(q)).contains("各有优缺点"));

        TieZiDetailActivity p = start(TieZiDetailActivity.class, post("50"));
        assertEquals("主题详情", text(p, R.id.tv_top));
        assertEquals("https://doctorapp.example/forum261/postinfo/id/50/ver/261/uid/5", url(p));
        // Type 210 likes reply 62, after which the page's JSON holds "agree":1.
        link(p, "type:210:replyid:62:puid:9:flag:1");
        waitUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(get(url(p)).contains("\"agree\":1"));
        // Type 7 narrows the floors to user 6 by extending the page URL, and type 8 drops the
        // filter again.
        link(p, "type:7:userid:6");
        assertTrue(url(p).endsWith("/userid/6"));
        assertFalse(get(url(p)).contains("很实用"));   // only doctor 6's floors
        link(p, "type:8");
        assertTrue(get(url(p)).contains("很实用"));

        link(p, "type:5:user_id:9");
        assertEquals("9", opened(p, OtherUserActivity.class).getStringExtra("userid"));
        link(p, "type:4:user_id:6");
        assertEquals("6", opened(p, OtherDoctorActivity.class).getStringExtra("userid"));
        link(p, "type:418:id:303");
        assertEquals("303", opened(p, ServiceDetailsActivity.class).getStringExtra("tao_id"));
        // A plain video link opens the player, with the link itself in the "selectNum" extra.
        link(p, "https://img.example/video/50.mp4");
        assertEquals("https://img.example/video/50.mp4", opened(p, VideoPlayerActivity.class).getStringExtra("selectNum"));
    }

    @Test
    public void answerWithPhotoAndServiceEarnsScore() throws Exception {
        login();
        // The service id is reset to 0, so the later value 301 can only have come from the
        // selection screen.
        Cfg.saveInt(app, "service_id", 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The activity is kept as a controller so it can be paused and resumed after the service
        // screen returns.
        ActivityController<TieZiDetailActivity> c = Robolectric.buildActivity(TieZiDetailActivity.class, ask("40")).setup();
        TieZiDetailActivity d = c.get();
        settle();
        click(d, R.id.btn_tiezi_detail_answer);
        assertEquals(View.VISIBLE, d.findViewById(R.id.input_dialog_all).getVisibility());
        assertFalse(d.findViewById(R.id.input_dialog_submit).isClickable());   // an empty answer can't be sent
        type(d, R.id.input_dialog_edit, "一般一周后明显消肿，注意冰敷。");
        assertTrue(d.findViewById(R.id.input_dialog_submit).isClickable());

        click(d, R.id.up_photo_ll);
        HorizontialListView photos = d.findViewById(R.id.hlv_input_dialog);
        // Each tap passes the position of the add item. It sits at 0 with no photos, then at 1 and
        // at 2 as photos are placed before it.
        photos.performItemClick(null, 0, 0);   // the "add" item
        click(d, R.id.input_dialog_take_camera);
        Intent camera = nextStarted(d);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 40×30 JPEG is written where the camera intent asked for its output, as a camera app
        // would.
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(d).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, photos.getAdapter().getCount());   // the photo and "add"
        photos.performItemClick(null, 1, 1);
        click(d, R.id.input_dialog_take_camera);   // a camera that also returns an intent
        shadowOf(d).receiveResult(shoot(d), Activity.RESULT_OK, new Intent());
        assertEquals(3, photos.getAdapter().getCount());
        // The row inserted below maps a media content URI to the first photo's file, so the
        // gallery result resolves to that path.
        Robolectric.setupContentProvider(PublishJobsTest.Media.class, MediaStore.AUTHORITY);
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DATA, out.getPath());
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        photos.performItemClick(null, 2, 2);
        click(d, R.id.input_dialog_pick_from_gallery);   // and the first photo again, from the gallery
        shadowOf(d).receiveResult(nextStarted(d), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(4, photos.getAdapter().getCount());
        ImageView shown = photos.getAdapter().getView(2, null, photos).findViewById(R.id.add_pt);
        // A width of 40 matches the bitmap written for the first photo, which the gallery row
        // points to.
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());   // the picked photo

        click(d, R.id.my_service_ll);
        SelectServiceActivity s = start(SelectServiceActivity.class, opened(d, SelectServiceActivity.class));
        ListView services = s.findViewById(R.id.lv_service);
        waitUntil(() -> services.getAdapter().getCount() > 0);
        services.performItemClick(null, 0, 0);
        click(s, R.id.btn_top_right);
        // 301 is the id of the first service in the list.
        assertEquals(301, Cfg.loadInt(app, "service_id", 0));
        // Pausing and resuming runs the detail screen's resume path, which must turn the saved
        // service id into the label.
        c.pause().resume();
        settle();
        assertEquals("已添加服务", text(d, R.id.my_service_tv));
        assertEquals(View.GONE, d.findViewById(R.id.btn_tiezi_detail_answer).getVisibility());   // the panel is still open

        // the server can't be reached: the failure is shown; the answer is sent again without its second photo
        serverDown();
        click(d, R.id.input_dialog_submit);
        waitUntil(() -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.findViewById(R.id.input_dialog_submit).isClickable());
        serverUp();
        click(d, R.id.btn_tiezi_detail_answer);
        // Tapping position 1 removes the second photo before the resend, so of three photos two
        // are uploaded, which is the count checked below.
        photos.performItemClick(null, 1, 1);
        click(d, R.id.input_dialog_submit);
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The score toast appears only after a delay, so the clock is advanced 300 ms before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View score = ShadowToast.getLatestToast().getView();
        assertEquals("+20", ((TextView) score.findViewById(R.id.tv_score_content)).getText().toString());
        String page = get(url(d));
        assertTrue(page.contains("一般一周后明显消肿") && page.contains("https://img.example/uploads/")
                && page.contains("\"tao\":{\"_id\":301"));
        // With a limit of -1, split keeps trailing empty strings, so the piece count minus one
        // counts every upload link, here 2.
        assertEquals(2, page.split("https://img.example/uploads/", -1).length - 1);
        assertTrue(get("https://api.example/user261/myask/uid/5" + SUFFIX).contains("双眼皮术后多久消肿"));
    }

    @Test
    public void replyThreadRepliesDeletesAndOpensPost() {
        login();
        TieZiDetailActivity d = start(TieZiDetailActivity.class, ask("40"));
        link(d, "type:20:id:40:c_id:60");
        DetailReplyActivity r = start(DetailReplyActivity.class, opened(d, DetailReplyActivity.class));
        assertEquals("https://doctorapp.example/forum261/postend/id/40/c_id/60" + SUFFIX, url(r));
        assertTrue(get(url(r)).contains("谢谢医生"));

        link(r, "type:2:q_id:40:c_id:60:askorshare:1:user_id:9");
        assertEquals(View.VISIBLE, r.findViewById(R.id.input_dialog_all).getVisibility());
        type(r, R.id.input_dialog_edit, "不客气，按时复查。");
        click(r, R.id.input_dialog_submit);
        waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The pattern finds the reply user 5 just posted on question 40, floor 60, and captures
        // its id for the delete link.
        Matcher mine = Pattern.compile("\"_id\":\"(\\d+)\",\"qid\":\"40\",\"cid\":\"60\",\"uid\":\"5\"").matcher(get(url(r)));
        assertTrue(mine.find());

        link(r, "type:9:userid:5:id:" + mine.group(1) + ":reply:1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(get(url(r)).contains("不客气"));

        // Type 516 with id 50 opens post 50's detail page.
        link(r, "type:516:id:50");
        TieZiDetailActivity p = start(TieZiDetailActivity.class, opened(r, TieZiDetailActivity.class));
        assertEquals("主题详情", text(p, R.id.tv_top));
        assertTrue(url(p).startsWith("https://doctorapp.example/forum261/postinfo/id/50/"));
    }

    @Test
    public void sharePostClaimsShareTask() {
        login();
        // The static flag is cleared so that this share can claim the share task and earn the +10
        // score toast.
        SysApplication.isShareTask = false;
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // A package with this name is installed, so the share board offers its two targets next to
        // SMS.
        shadowOf(app.getPackageManager()).installPackage(weixin);
        TieZiDetailActivity p = start(TieZiDetailActivity.class, post("50"));
        settle();
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_top_right).getVisibility());
        click(p, R.id.btn_top_right);
        Dialog board = ShadowDialog.getLatestDialog();
        // The board's target views are the children of the first child of its content view.
        ViewGroup list = (ViewGroup) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, list.getChildCount());   // SMS, WeChat, Moments
        assertEquals("微信", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View score = ShadowToast.getLatestToast().getView();
        assertEquals("+10", ((TextView) score.findViewById(R.id.tv_score_content)).getText().toString());
    }

    @Test
    public void myAnswersAndInvitationsOpenTheDetail() {
        login();
        MineActivity me = start(MineActivity.class);
        shadowOf(me).setParent(Robolectric.buildActivity(Activity.class).get());   // a tab of MainTabActivity
        click(me, R.id.rl_mine_myanswer);
        MineAnswerActivity m = start(MineAnswerActivity.class, opened(me, MineAnswerActivity.class));
        TabHost host = m.findViewById(android.R.id.tabhost);
        // The invite button must switch to tab 1.
        click(m, R.id.my_answer_invite);
        assertEquals(1, host.getCurrentTab());

        Activity answers = start(MineAskAnswerActivity.class, shadowOf(shadowOf(host).getSpecByTag("answer")).getContentAsIntent());
        assertEquals("https://api.example/user261/myask/uid/5" + SUFFIX, url(answers));
        assertTrue(get(url(answers)).contains("隆鼻假体"));
        link(answers, url(answers));   // an ordinary link or redirect stays in the page
        // Type 516 with id 41 opens the detail page for post 41.
        link(answers, "type:516:c_id:0:id:41");
        TieZiDetailActivity d = start(TieZiDetailActivity.class, opened(answers, TieZiDetailActivity.class));
        assertEquals("问题详情", text(d, R.id.tv_top));
        assertTrue(url(d).startsWith("https://doctorapp.example/forum261/postinfo/id/41/"));

        Activity invites = start(MineAnswerInviteActivity.class, shadowOf(shadowOf(host).getSpecByTag("invite")).getContentAsIntent());
        assertEquals("https://api.example/user261/askme/uid/5" + SUFFIX, url(invites));
        assertTrue(get(url(invites)).contains("双眼皮术后多久消肿"));
        link(invites, url(invites));
        link(invites, "type:516:c_id:0:id:40");
        assertEquals("40", opened(invites, TieZiDetailActivity.class).getStringExtra("tiezi_id"));
    }

    @Test
    public void failedRequestsAreReportedWithoutCrash() {
        login();
        String made = post("https://doctorapp.example/forum261/doctorpost/uid/5/", "title=" + enc("术后须知")
                + "&content=" + enc("按时复查") + "&cateid=2001");
        // The new post's id is taken from the response body. If the body held no _id, the whole
        // body would be used instead.
        String id = made.replaceAll(".*\"_id\":\"(\\d+)\".*", "$1");
        TieZiDetailActivity mine = start(TieZiDetailActivity.class, post(id));
        // reply:0 marks the post itself rather than a floor, so confirming the delete finishes the
        // screen.
        link(mine, "type:9:userid:5:id:" + id + ":reply:0");   // delete the doctor's own post
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(mine::isFinishing);

        // Reopening the deleted post must show the server's message and leave sharing hidden. A
        // reply is then refused with the same message, and the submit button stays enabled.
        TieZiDetailActivity gone = start(TieZiDetailActivity.class, post(id));
        waitUntil(() -> "内容不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(View.GONE, gone.findViewById(R.id.btn_top_right).getVisibility());   // no share info
        click(gone, R.id.btn_tiezi_detail_answer);
        type(gone, R.id.input_dialog_edit, "还在吗？");
        // Toasts are reset so the wait below needs a new toast, not the earlier one with the same
        // text.
        ShadowToast.reset();
        click(gone, R.id.input_dialog_submit);
        waitUntil(() -> "内容不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(gone.findViewById(R.id.input_dialog_submit).isClickable());

        // a reply to a floor while the server can't be reached: the failure is shown, the button comes back
        DetailReplyActivity r = start(DetailReplyActivity.class,
                new Intent(app, DetailReplyActivity.class).putExtra("id", "40").putExtra("c_id", "60"));
        link(r, "type:2:q_id:40:c_id:60:askorshare:1:user_id:9");
        type(r, R.id.input_dialog_edit, "不客气，按时复查。");
        serverDown();
        click(r, R.id.input_dialog_submit);
        waitUntil(() -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(r.findViewById(R.id.input_dialog_submit).isClickable());
    }

    private Intent ask(String id) {
        // A question is marked by tiezi false, with its id under the extra key "uid/" as written
        // here.
        return new Intent(app, TieZiDetailActivity.class).putExtra("tiezi", false).putExtra("uid/", id);
    }

    private Intent post(String id) {
        // A post is marked by tiezi true, with its id under tiezi_id.
        return new Intent(app, TieZiDetailActivity.class).putExtra("tiezi", true).putExtra("tiezi_id", id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent opened(Activity a, Class<?> cls) {
        // Reads the next started intent and asserts its target class before returning it for
        // further checks.
        Intent next = nextStarted(a);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static WebView web(View v) {
        // Depth-first search in child order for the first WebView, or null when there is none.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    private static String url(Activity a) {
        // The last URL the shadow WebView recorded, which changes only when the activity calls one
        // of its load methods.
        return shadowOf(web(a.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** A link tapped on the page, as the WebView hands it to the app's WebViewClient. */
    private static void link(Activity a, String link) {
        WebView w = web(a.getWindow().getDecorView());
        // The client's hook is called directly, and the main looper is then idled so that any
        // start or request the handler posted runs before the assertions.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
