/*
 * Robolectric tests for the community tab and for a single category's post list. Posts are first
 * published straight to the server, so the row counts the lists must reach are known in advance.
 * The tab is built from the intent MainTabActivity's tab host stores, and it is parented to the
 * main tabs. Its paging, refresh, read marking, shortcuts, write popup, hints and quit dialog are
 * then exercised. Private fields such as the popup and the refresh listener are reached by
 * reflection, where no public hook exists.
 */
package com.nordarel.quicklyask_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.bean.SingleZhengXingBodyData;
import com.nordarel.quicklyask_doctor.utils.Cfg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Jobs 17-18: the community tab and one category's posts. */
public class CommunityTest extends AppTestBase {

    /** Job 17: the tab as MainTabActivity hosts it: posts, paging, shortcuts, all categories, read posts, write popup, hints, quit. */
    @Test
    public void communityTab() {
        login();
        Cfg.saveBool(app, "tiezi_hint", false);
        // Ten posts are published to category 1090 before the tab starts, giving it a full first
        // page.
        for (int i = 1; i <= 10; i++) {
            publish("第" + i + "篇观点", "1090");
        }
        MainTabActivity main = start(MainTabActivity.class);
        TabHost host = main.findViewById(android.R.id.tabhost);
        Intent tab = shadowOf(shadowOf(host).getSpecByTag("zhengxing")).getContentAsIntent();
        // The tab is built from the intent stored under its tag and parented to the main tabs, as
        // the real tab host would run it.
        ZhengXingActivity zx = Robolectric.buildActivity(ZhengXingActivity.class, tab).setup().get();
        shadowOf(zx).setParent(main);
        ListView lv = zx.findViewById(R.id.lv_zhengxing);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12); // header + 10 posts + footer
        TextView cat = zx.findViewById(R.id.tv_zhengxing_header_1);
        waitUntil(() -> cat.getText().length() > 0);
        assertEquals("医生观点", cat.getText().toString());
        assertEquals(View.VISIBLE, zx.findViewById(R.id.iv_hint2_tiezi).getVisibility());
        // load more: a try that can't reach the server is stopped, then the footer brings page 2 (13 posts in all)
        serverDown();
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        settle();
        serverUp();
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        waitUntil(() -> lv.getAdapter().getCount() == 15);
        // a post opens in TieZiDetailActivity and is greyed as read
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        assertEquals(TieZiDetailActivity.class.getName(), nextStarted(zx).getComponent().getClassName());
        // A read title turns grey, 0xff999999. After the refresh below, the new first row is
        // black, 0xff000000, because nothing on the fresh page has been read.
        assertEquals(0xff999999, title(lv, 1).getCurrentTextColor());
        // pull to refresh: page 1 again, with a post published meanwhile, nothing read
        publish("刚发布的观点", "1090");
        // The listener is taken from the layout's private field and called directly, as a swipe
        // gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(zx.findViewById(R.id.srl), "mListener").onRefresh();
        // The refresh brings the list back to a single page of 12 rows, with the newest post
        // first.
        waitUntil(() -> lv.getAdapter().getCount() == 12 && "刚发布的观点".contentEquals(title(lv, 1).getText()));
        assertEquals(0xff000000, title(lv, 1).getCurrentTextColor());
        // a category shortcut, then "all categories" (which also clears the first hint)
        zx.findViewById(R.id.rl_zhengxing_header_1).performClick();
        // The first shortcut opens category 2001.
        assertEquals("2001", nextStarted(zx).getStringExtra("zhengxing_label_id"));
        zx.findViewById(R.id.rl_zhengxing_header_4).performClick();
        Intent all = nextStarted(zx);
        assertEquals(View.GONE, zx.findViewById(R.id.iv_hint1_tiezi).getVisibility());
        // The toast count is taken before the offline start, so only a new toast satisfies the
        // wait.
        int toasts = ShadowToast.shownToastCount();
        serverDown();
        start(AllSingleActivity.class, all);   // the server can't be reached: says so
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        serverUp();
        AllSingleActivity cats = start(AllSingleActivity.class, all);
        GridView grid = cats.findViewById(R.id.all_single_grdiView);
        // All four grid cells must be laid out. Tapping the third, at index 2, opens category
        // 2003.
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("2003", nextStarted(cats).getStringExtra("zhengxing_label_id"));
        // the write button clears the second hint and opens the popup: viewpoint or case
        zx.findViewById(R.id.iv_write).performClick();
        // Advancing the clock by a second lets the delayed work of the write button run before the
        // popup is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, zx.findViewById(R.id.iv_hint2_tiezi).getVisibility());
        PopupWindow write = ReflectionHelpers.getField(zx, "popupWindow");
        assertTrue(write.isShowing());
        write.getContentView().findViewById(R.id.ll_write_easy_talk).performClick();
        assertEquals(EasyTalkActivity.class.getName(), nextStarted(zx).getComponent().getClassName());
        // The popup is shown again so that its second item can be tapped.
        write.showAsDropDown(zx.findViewById(R.id.ss));
        write.getContentView().findViewById(R.id.ll_write_anli).performClick();
        assertEquals(FaAnLiActivity.class.getName(), nextStarted(zx).getComponent().getClassName());
        // Back asks before quitting
        zx.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出?", shadowOf(quit).getTitle().toString());
        // The negative button cancels the quit: the dialog closes and the activity keeps running.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!quit.isShowing() && !zx.isFinishing());
    }

    /** Job 18: a category's header and posts, paging, and a post written in it. */
    @Test
    public void oneCategory() {
        login();
        for (int i = 1; i <= 10; i++) {
            // The posts are tagged with both 1090 and 2002, so they appear in category 2002's
            // list.
            publish("护理心得" + i, "1090,2002");
        }
        Intent intent = new Intent(app, SingleZhengXingActivity.class).putExtra("zhengxing_label_id", "2002");
        SingleZhengXingActivity single = start(SingleZhengXingActivity.class, intent);
        ListView lv = single.findViewById(R.id.lv_single_zhengxing);
        TextView name = single.findViewById(R.id.tv_single_zhengxing_title);
        // Waits for both the posts and the header. The header count reads 11, so the category
        // holds one post besides these ten. That post arrives on page 2, making 13 rows, and sits
        // at index 11.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12 && name.getText().length() > 0);
        assertEquals("术后护理", name.getText().toString());
        assertEquals("术后恢复与护理经验", ((TextView) single.findViewById(R.id.tv_single_zhengxing_message)).getText().toString());
        assertEquals("11", ((TextView) single.findViewById(R.id.tv_single_zhengxing_num)).getText().toString());
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        waitUntil(() -> lv.getAdapter().getCount() == 13);
        assertEquals("我的术后护理心得", ((SingleZhengXingBodyData) lv.getAdapter().getItem(11)).getTitle());
        // a category the server no longer has: its message, and the loading stops
        SingleZhengXingActivity gone = start(SingleZhengXingActivity.class,
                new Intent(app, SingleZhengXingActivity.class).putExtra("zhengxing_label_id", "2999"));
        waitUntil(() -> "分类不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Settling gives the dismissals time to run after the toast appears.
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || ((SwipeRefreshLayout) gone.findViewById(R.id.srl)).isRefreshing());
        // write: the popup's viewpoint carries the category to EasyTalkActivity, whose post lands in it
        single.findViewById(R.id.iv_write).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow write = ReflectionHelpers.getField(single, "popupWindow");
        write.getContentView().findViewById(R.id.ll_write_easy_talk).performClick();
        // The intent started from the popup carries the category, so the post written in
        // EasyTalkActivity is filed under 2002.
        EasyTalkActivity talk = start(EasyTalkActivity.class, nextStarted(single));
        type(talk, R.id.et_easy_title, "术后第一周注意");
        type(talk, R.id.et_easy_talk, "冷敷，少低头。");
        click(talk, R.id.btn_top_right);
        // The write screen finishing is the sign that the post was accepted.
        waitUntil(() -> talk.isFinishing());
        // The category's first page is fetched straight from the server to confirm the new post is
        // listed under 2002.
        String posts = get("https://doctorapp.example/forum261/tagpost/id/2002/page/1/ver/261/uid/" + Cfg.loadInt(app, "user_id", 0));
        assertTrue(posts.contains("术后第一周注意"));
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position,
     * because getChildAt counts only rows on screen.
     */
    private static TextView title(ListView lv, int position) {
        return lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.tv_zhengxing_lv_item_title);
    }

    /**
     * Publishes as the logged-in user, with the title URL-encoded and the image and video left
     * empty. cateid may list several categories separated by commas, as in "1090,2002".
     */
    private void publish(String title, String cateid) {
        int uid = Cfg.loadInt(app, "user_id", 0);
        post("https://api.example/forum261/doctorpost/ver/261/uid/" + uid,
                "uid=" + uid + "&title=" + enc(title) + "&cateid=" + cateid + "&content=c&image=&video=");
    }
}
