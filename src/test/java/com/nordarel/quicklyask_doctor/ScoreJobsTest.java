/*
 * Robolectric tests for the score centre, invitations, services and web pages. Each test calls
 * login() and opens a screen. A page link is imitated by handing a "type:..." URL to the screen's
 * WebViewClient. The test then checks the next started intent, the latest toast, and the page text
 * that get() fetches again from the server. The helpers find the first WebView in a screen's view
 * tree and read its last loaded URL. They also follow a link and idle the main looper, and they
 * pick an entry on the share board dialog. Tests that call serverDown() check that a failed
 * request still ends with a new toast and a dismissed loading dialog.
 */
package com.nordarel.quicklyask_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.utils.Cfg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ScoreJobsTest extends AppTestBase {

    @Test
    public void scoreCentreGrantsTasksAndOpensItsPages() {
        login();
        // The score centre is reached through the Mine tab, and its page URL is built for user 5.
        MineScoreActivity score = start(MineScoreActivity.class, fromMineTab(R.id.rl_mine_score));
        assertTrue(url(score).contains("/user261/myscore/uid/5/"));
        link(score, "type:212:flag:1");   // 签到
        // The sign-in task runs asynchronously, so the test waits for its toast instead of
        // asserting right after the click.
        waitUntil(() -> "获得5积分".equals(ShadowToast.getTextOfLatestToast()));
        // Reloading the page checks the stored total rather than the toast: 120 before, as the
        // refused-code test shows, plus the 5 points gives 125.
        assertTrue(get(url(score)).contains("\"integral\":\"125\""));
        assertEquals(InviteDoctorActivity.class.getName(), link(score, "type:214").getComponent().getClassName());
        // Links 216 and 217 open screens that differ only in their "number" extra, 1 and 0, which
        // is read with -1 as the missing-value default.
        assertEquals(1, link(score, "type:216").getIntExtra("number", -1));
        assertEquals(0, link(score, "type:217").getIntExtra("number", -1));
        // Link 215 starts no activity but shows a popup window. The write-case row inside that
        // popup is what starts FaAnLiActivity.
        link(score, "type:215");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_write_anli).performClick();
        assertEquals(FaAnLiActivity.class.getName(), nextStarted(score).getComponent().getClassName());
        // Each row holds the link type, the expected title, a fragment of the URL loaded, and a
        // text the served page must contain.
        String[][] pages = {{"220", "积分明细", "/user261/scorelist/uid/5/", "每日签到"},
                {"221", "更多积分", "/user261/scoreexplain/", "新手礼包"}, {"219", "封面人物", "/integraltask261/coverp/", "李静"}};
        for (String[] p : pages) {
            ScoreSecondActivity second = start(ScoreSecondActivity.class, link(score, "type:" + p[0]));
            assertEquals(p[1], text(second, R.id.tv_top));
            assertTrue(url(second).contains(p[2]) && get(url(second)).contains(p[3]));
            WebView w = webView(second.getWindow().getDecorView());
            assertFalse(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url(second)));   // a link opens in the page
        }
        // With "splash" set, the cover page is treated as opened from the splash screen, so its
        // back button starts the main tabs.
        Intent splash = new Intent(app, ScoreSecondActivity.class).putExtra("type", "219").putExtra("splash", true);
        ScoreSecondActivity cover = start(ScoreSecondActivity.class, splash);
        click(cover, R.id.bn_ret);
        assertEquals(MainTabActivity.class.getName(), nextStarted(cover).getComponent().getClassName());
    }

    @Test
    public void signingInTwiceGivesNoMorePoints() {
        login();
        MineScoreActivity score = start(MineScoreActivity.class);
        link(score, "type:212:flag:1");
        waitUntil(() -> "获得5积分".equals(ShadowToast.getTextOfLatestToast()));
        link(score, "type:212:flag:1");
        waitUntil(() -> "今天已经签到了".equals(ShadowToast.getTextOfLatestToast()));
        // A second sign-in on the same day changes nothing, so the total stays at 125.
        assertTrue(get(url(score)).contains("\"integral\":\"125\""));
        serverDown();
        // The toast count is taken before the failing click so that only a toast raised by that
        // click ends the wait.
        int shown = ShadowToast.shownToastCount();
        link(score, "type:212:flag:1");
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inviteDoctorsSharesTheCodeAndAnotherCodeAddsPoints() {
        login();
        // Each listed package is installed into the shadow package manager so the share board can
        // offer its platform.
        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        serverDown();
        start(InviteDoctorActivity.class);   // the server can't be reached: the loading stops
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        serverUp();
        InviteDoctorActivity invite = start(InviteDoctorActivity.class);
        waitUntil(() -> "KY5D8A".equals(text(invite, R.id.tv_inite_code)));
        click(invite, R.id.button_invite);
        assertEquals(6, choose("微信"));   // 短信、新浪、QQ、QQ空间、微信、朋友圈
        waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The share is only logged under the tag ShareAction, and the logged text must carry the
        // invite code.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.contains("invite/KY5D8A"));

        WriteInviteCodeActivity write = start(WriteInviteCodeActivity.class,
                link(start(MineScoreActivity.class), "type:213:flag:3"));
        type(write, R.id.et_write_invite_code, "KY6L2C");
        click(write, R.id.button_submit);
        waitUntil(() -> "邀请码填写成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(write.isFinishing());
        // No sign-in happens in this test, so the accepted code raises the total from 120 to 150.
        assertTrue(get("https://app.example/user261/myscore/uid/5/").contains("\"integral\":\"150\""));
    }

    @Test
    public void emptyOrUnknownInviteCodeIsRefused() {
        login();
        WriteInviteCodeActivity write = start(WriteInviteCodeActivity.class,
                link(start(MineScoreActivity.class), "type:213:flag:3"));
        // The empty-code toast is asserted without waiting, so that check is made on the device
        // before any request goes out.
        click(write, R.id.button_submit);
        assertEquals("请填写邀请码", ShadowToast.getTextOfLatestToast());
        type(write, R.id.et_write_invite_code, "KY0000");
        click(write, R.id.button_submit);
        waitUntil(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown code awards nothing, so the total stays at its starting 120.
        assertTrue(get("https://app.example/user261/myscore/uid/5/").contains("\"integral\":\"120\""));
        serverDown();
        int shown = ShadowToast.shownToastCount();
        click(write, R.id.button_submit);
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // On failure the screen stays open, unlike a successful submit, which finishes it.
        assertFalse(write.isFinishing());
    }

    @Test
    public void myServicesOpenADetailWithTabsAndShare() {
        login();
        MineServiceActivity list = start(MineServiceActivity.class, fromMineTab(R.id.rl_mine_service));
        assertTrue(url(list).contains("/tao260/mytao/uid/5/"));
        // Link "type:1:id:301" opens the detail of service 301, whose title arrives from the
        // server.
        ServiceDetailsActivity detail = start(ServiceDetailsActivity.class, link(list, "type:1:id:301"));
        waitUntil(() -> "双眼皮全切套餐".equals(text(detail, R.id.tv_top_title)));
        assertEquals("￥5800", text(detail, R.id.tv_price_top));
        assertTrue(url(detail).contains("/tao260/taoinfo/id/301/"));
        // The diary tab reloads the same WebView with the service's posts in category 1001.
        click(detail, R.id.rl_zhengxing_diary);
        assertTrue(url(detail).contains("/tao260/taopost/id/301/cateid/1001/"));
        click(detail, R.id.btn_top_right);
        choose("短信");
        waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg.contains("双眼皮全切套餐"));
    }

    @Test
    public void selectServiceKeepsTheTappedRowForTheAnswer() {
        login();
        // The stored id is reset to -1 first, so reading 302 later proves the tapped row was
        // saved.
        Cfg.saveInt(app, "service_id", -1);
        ActivityController<TieZiDetailActivity> c = Robolectric.buildActivity(TieZiDetailActivity.class,
                new Intent(app, TieZiDetailActivity.class).putExtra("tiezi", true).putExtra("tiezi_id", "40")).setup();
        click(c.get(), R.id.my_service_ll);
        SelectServiceActivity select = start(SelectServiceActivity.class, nextStarted(c.get()));
        ListView rows = select.findViewById(R.id.lv_service);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        // Index 1 is the second of the two rows, and that row's service has id 302.
        shadowOf(rows).performItemClick(1);
        click(select, R.id.btn_top_right);
        assertEquals(302, Cfg.loadInt(app, "service_id", 0));
        // Pausing and resuming makes the post screen read the saved service again and update its
        // label.
        c.pause().resume();
        assertEquals("已添加服务", text(c.get(), R.id.my_service_tv));
    }

    @Test
    public void myServicesRetryAfterAFailedLoadAndADetailWithoutDataKeepsItsTab() {
        login();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network makes the list screen show its no-internet layout instead of
        // loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        MineServiceActivity list = start(MineServiceActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_no_internet).getVisibility());
        // The network is restored before the retry click, so the reload can succeed and hide that
        // layout.
        shadowOf(cm).setActiveNetworkInfo(net);
        click(list, R.id.layout_no_internet_click_refresh);
        assertEquals(View.GONE, list.findViewById(R.id.layout_no_internet).getVisibility());
        assertTrue(url(list).contains("/tao260/mytao/uid/5/"));

        ServiceDetailsActivity detail = start(ServiceDetailsActivity.class,
                new Intent(app, ServiceDetailsActivity.class).putExtra("tao_id", "999"));
        waitUntil(() -> "服务不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(detail, R.id.rl_zhengxing_diary);   // no service data to show its diary
        // The WebView still holds the info page because the diary tab had no service to load.
        assertTrue(url(detail).contains("/tao260/taoinfo/id/999/"));
    }

    @Test
    public void webPagesLoadTheirUrlAndFollowTaskLinks() {
        login();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.rl_service);
        WebWebActivity web = start(WebWebActivity.class, nextStarted(login));
        assertEquals("服务条款", text(web, R.id.tv_top));
        assertTrue(url(web).endsWith("/home261/service/"));
        link(web, "type:212:flag:1");
        waitUntil(() -> "获得5积分".equals(ShadowToast.getTextOfLatestToast()));
        // A link to type 221 opens a screen whose "type" extra is the string "221".
        assertEquals("221", link(web, "type:221").getStringExtra("type"));
        WebActivity old = start(WebActivity.class);
        assertEquals("如何认证？", text(old, R.id.tv_top));
        assertTrue(url(old).contains("/home261/title/ver/261/uid/5/"));
    }

    /** Clicks an entry of the Mine tab, which lives in MainTabActivity, and returns the screen it starts. */
    private static Intent fromMineTab(int id) {
        // A bare activity stands in for the tab host and serves as the Mine screen's parent.
        Activity tabs = Robolectric.buildActivity(Activity.class).setup().get();
        MineActivity mine = start(MineActivity.class);
        // The started intent is read from the parent tabs, so the Mine screen's starts are
        // recorded there.
        shadowOf(mine).setParent(tabs);
        click(mine, id);
        return nextStarted(tabs);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static WebView webView(View v) {
        // The search is depth-first and returns the first WebView found, or null when the tree
        // holds none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static String url(Activity a) {
        // The shadow reports the URL the screen last asked its WebView to load; no page is
        // actually fetched.
        return shadowOf(webView(a.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** Follows a link of the page as the WebView would, and returns the screen it starts (or null). */
    private static Intent link(Activity a, String url) {
        WebView w = webView(a.getWindow().getDecorView());
        // The override result is ignored. What counts is whatever the client starts or posts,
        // which the idle call below runs.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted(a);
    }

    /** Picks a platform on the share board; returns how many it lists. */
    private static int choose(String platform) {
        Dialog board = ShadowDialog.getLatestDialog();
        // The board's entries are the children of the first child of the content view. Every child
        // must be a TextView, or the cast fails.
        ViewGroup entries = (ViewGroup) board.findViewById(android.R.id.content);
        entries = (ViewGroup) entries.getChildAt(0);
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Every entry whose label matches is clicked, and the count returned covers all
            // entries, not only the matches.
            if (platform.equals(((TextView) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return entries.getChildCount();
    }
}
