/*
 * Exercises the Me tab and the screens behind it under Robolectric. Each test starts an activity,
 * waits for its loaded data, drives it through clicks, typing, dialogs and list taps, and then
 * checks toasts and started intents. Saved results are checked by starting the screen again or by
 * fetching the user record directly. The private helpers read view state such as text, drawables,
 * checkbox rows, flow-layout tags and WebView pages, and they simulate list taps, number picker
 * turns and link taps. Several tests switch the network or the server off and on to check that
 * spinners stop and screens stay open on failure.
 */
package com.nordarel.quicklyask_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.utils.Cfg;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendStandIn;

/** Jobs 25-33: the Me tab, personal data, my content, other users and doctors. */
public class MineJobsTest extends AppTestBase {

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the ImageView's drawable was created from, so a test can tell which
     * drawable a toggle shows without comparing bitmaps.
     */
    private static int drawn(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a list row as a finger would. */
    private static void tap(ListView lv, int pos) {
        // Builds the row view fresh from the adapter and passes the position as both position and
        // id. Idling the main looper afterwards runs anything the click posted before the caller
        // checks the result.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(ListView lv, int pos) {
        // Reads the check state from a freshly built row view, so it reflects the adapter's
        // current data.
        return ((CheckBox) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.cb_fragment_sub)).isChecked();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static WebView web(Activity a) {
        // The WebView is taken as child 0 of bg_linearlayout, so the page and link helpers depend
        // on the screen placing it there.
        return (WebView) ((ViewGroup) a.findViewById(R.id.bg_linearlayout)).getChildAt(0);
    }

    /** The page a WebView screen loads, fetched as the WebView would. */
    private static String page(Activity a) {
        // Fetches the last loaded URL with the shared get helper, so assertions look at the HTML
        // the server returns rather than at anything rendered.
        return get(shadowOf(web(a)).getLastLoadedUrl());
    }

    /** A tap on a link of the page. */
    private static Intent link(Activity a, String url) {
        // Hands the URL to the screen's WebViewClient as a link tap would. A link the client turns
        // into a started activity comes back as that intent, and one left to the WebView comes
        // back as null.
        shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
        return nextStarted(a);
    }

    private static List<String> tags(ViewGroup flow) {
        List<String> l = new ArrayList<>();
        // Only TextView children count as tags; any other child of the flow layout is skipped.
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (flow.getChildAt(i) instanceof TextView) l.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return l;
    }

    private static String rowText(ListView lv, int pos) {
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.tv_name_fragment_sub)).getText().toString();
    }

    private static boolean slotOn(Activity a, int id) {
        // The first child of a slot is an ImageView. The slot counts as on only when that image
        // was created from menzhen_checked, and an image with no drawable counts as off.
        ImageView iv = (ImageView) ((ViewGroup) a.findViewById(id)).getChildAt(0);
        return iv.getDrawable() != null && shadowOf(iv.getDrawable()).getCreatedFromResId() == R.drawable.menzhen_checked;
    }

    /** Turns a number picker as a finger would (the picker reports the change). */
    private static void pick(NumberPicker np, int value) {
        // NumberPicker.setValue does not notify the change listener, so the internal setter is
        // called with notify true. The dialog then sees the pick as it would a user scroll.
        ReflectionHelpers.callInstanceMethod(np, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private static Intent tab(TabHost host, String tag) {
        // Gives the intent a TabHost tab would launch, so a test can start that tab's activity
        // directly with its extras.
        return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
    }

    private static String id(String reply) throws Exception {
        // Reads data._id from a JSON reply, and throws JSONException if either key is missing.
        return new JSONObject(reply).getJSONObject("data").getString("_id");
    }

    @Test
    public void meTabShowsProfileAndCountersAndOpensEveryRow() {
        login();
        MainTabActivity tabs = start(MainTabActivity.class);
        TabHost host = tabs.findViewById(android.R.id.tabhost);
        // The Me screen is built from the intent of the "mine" tab and given the tab screen as its
        // parent, so it runs with the same extras and parent it would have inside the tabs.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class,
                shadowOf(shadowOf(host).getSpecByTag("mine")).getContentAsIntent()).setup().get();
        shadowOf(mine).setParent(tabs);
        waitUntil(() -> "王晓明".equals(text(mine, R.id.tv_mine_name)) && "120".equals(text(mine, R.id.tv_score_num)));
        assertEquals("主治医师", text(mine, R.id.tv_mine_title));
        assertEquals("示例整形医院", text(mine, R.id.tv_mine_address));
        assertEquals(Arrays.asList("1", "0", "3", "0", "1"), Arrays.asList(text(mine, R.id.tv_answer_num),
                text(mine, R.id.tv_anli_num), text(mine, R.id.tv_dingyue_num), text(mine, R.id.tv_pub_num),
                text(mine, R.id.tv_reply_num)));

        // rows and screens are paired by index, so a new row needs its screen at the same
        // position.
        int[] rows = {R.id.rl_mine_resume, R.id.rl_mine_myanswer, R.id.rl_mine_anli, R.id.rl_mine_publish,
                R.id.rl_mine_reply, R.id.rl_mine_service, R.id.rl_mine_score, R.id.rl_mine_settings, R.id.rl_mine_subscribe};
        Class<?>[] screens = {MineEditActivity.class, MineAnswerActivity.class, MineAnLiActivity.class,
                MinePublishActivity.class, MinePublishActivity.class, MineServiceActivity.class, MineScoreActivity.class,
                SettingsActivity.class, DingYueProjectActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(mine, rows[i]);
            Intent in = nextStarted(mine);
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
            // Because the default passed is true, every row except the reply row may carry
            // ispublish true or no extra at all. The reply row must carry false, and it opens the
            // same publish screen.
            assertEquals(rows[i] != R.id.rl_mine_reply, in.getBooleanExtra("ispublish", true));
        }

        click(mine, R.id.kefu);
        Intent chat = nextStarted(mine);
        // The service row opens a chat through a URI with a targetId query. The package manager
        // must also resolve that implicit intent to ConversationActivity, which exercises the
        // manifest's intent filter.
        assertEquals("80443", chat.getData().getQueryParameter("targetId"));
        assertEquals(ConversationActivity.class.getName(),
                app.getPackageManager().resolveActivity(chat, 0).activityInfo.name);

        // Back on the Me screen asks for confirmation, and the negative button must dismiss the
        // dialog and leave the screen running. The looper is idled so the dismissal runs before
        // isShowing is read.
        mine.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认退出?", shadowOf(quit).getTitle());
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(quit.isShowing());
        assertFalse(mine.isFinishing());
    }

    @Test
    public void personalDataShowsSpecialtiesOpensItsRowsAndBindsAPhone() {
        login();
        MineEditActivity edit = start(MineEditActivity.class);
        ViewGroup tags = edit.findViewById(R.id.rl_mine_project);
        // The wait covers both the two tags and the name, so both parts of the screen are filled
        // before any assertion.
        waitUntil(() -> tags(tags).size() == 2 && "王晓明".equals(text(edit, R.id.tv_mine_name)));
        assertEquals(Arrays.asList("双眼皮", "隆鼻"), tags(tags));
        assertEquals("示例整形医院", text(edit, R.id.tv_mine_depart));
        int[] rows = {R.id.rl_mine_click_project, R.id.rl_mine_info, R.id.rl_mine_contact, R.id.rl_mine_time, R.id.rl_mine_account};
        Class<?>[] screens = {GoodProjectActivity.class, MineResumeActivity.class, ContactActivity.class,
                MenZhenActivity.class, BindMobileActivity.class};
        // After the loop, in holds the last started intent, the one for BindMobileActivity, and
        // the bind step below reuses it.
        Intent in = null;
        for (int i = 0; i < rows.length; i++) {
            click(edit, rows[i]);
            in = nextStarted(edit);
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
        }
        ViewGroup education = edit.findViewById(R.id.ll_education_root);
        // The child count is checked exactly, so each tap must add one entry and nothing may be
        // there beforehand.
        click(edit, R.id.rl_mine_add);
        click(edit, R.id.rl_mine_add);
        assertEquals(2, education.getChildCount());

        BindMobileActivity bind = start(BindMobileActivity.class, in);
        type(bind, R.id.et_findpwd_phone, "13911112222");
        click(bind, R.id.bt_findpwd_get_yanzheng);
        waitUntil(() -> "验证码已发送".equals(toast()));
        // The send button is disabled once the code has gone out, so a repeat request cannot be
        // clicked at once.
        assertFalse(bind.findViewById(R.id.bt_findpwd_get_yanzheng).isEnabled());
        // The code is read back for this number from BackendStandIn.lastCode, so no message has to
        // be received.
        type(bind, R.id.et_findpwd_yanzheng, BackendStandIn.lastCode("13911112222"));
        click(bind, R.id.button_login);
        waitUntil(bind::isFinishing);
        assertEquals("保存成功", toast());
        ContactActivity contact = start(ContactActivity.class);
        // The new number is checked on the contact screen, which proves the bind changed the
        // record that screen loads.
        waitUntil(() -> "13911112222".equals(text(contact, R.id.et_phone)));
    }

    @Test
    public void basicInfoEditsAvatarSexBirthdayRegionAndSignatureThenSaves() throws Exception {
        login();
        // Storage is marked mounted before the photo options are used, because the camera step
        // below writes to a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MineResumeActivity> c = Robolectric.buildActivity(MineResumeActivity.class).setup();
        MineResumeActivity res = c.get();
        waitUntil(() -> "北京:北京".equals(text(res, R.id.tv_my_diqu)));
        settle();   // the city tree
        // The birthday shows month and day without zero padding, as in 1982-6-18.
        assertEquals("1982-6-18", text(res, R.id.tv_my_birth));
        assertEquals("专注眼鼻整形十年", text(res, R.id.tv_jianjie));
        assertEquals(R.drawable.anli_man, drawn(res, R.id.iv_resume_nan));

        click(res, R.id.rl_mine_resume_img);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_take).performClick();
        Intent camera = nextStarted(res);
        // The test plays the camera app. It writes a 40x40 JPEG to the file named by EXTRA_OUTPUT,
        // then returns RESULT_OK with no data, as a camera that saved to the given URI would.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen is stopped before the result arrives and restarted after it, which matches
        // the lifecycle an activity goes through around another app's screen.
        c.pause().stop();
        shadowOf(res).receiveResult(camera, Activity.RESULT_OK, null);
        c.restart().resume();

        click(res, R.id.iv_resume_nv);
        click(res, R.id.rl_mine_resume_birth);
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero based, so 1983, 4, 20 means 20 May and shows later as
        // 1983-5-20.
        birth.getDatePicker().updateDate(1983, 4, 20);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(res, R.id.rl_mine_resume_diqu);
        Dialog region = ShadowDialog.getLatestDialog();
        // The top picker is turned to index 2 and the sub picker to 1, and these come back later
        // as 广东:深圳.
        pick(region.findViewById(R.id.np_project_top), 2);
        pick(region.findViewById(R.id.np_project_sub), 1);
        region.findViewById(R.id.btn_project_ok).performClick();

        click(res, R.id.rl_mine_resume_jianjie);
        // Pausing before the editor is built and stopping after it follows Android's order: the
        // old activity pauses, the new one starts, and then the old one stops. The return trip
        // below uses the same order in reverse.
        c.pause();
        ActivityController<EditResumeActivity> e = Robolectric.buildActivity(EditResumeActivity.class, nextStarted(res)).setup();
        c.stop();
        // The text is 14 characters repeated 6 times, 84 in all. That is over the 70 limit, so
        // typing it raises the limit toast and the field keeps only the first 70.
        String sign = "眼鼻整形与修复十五年临床经验".repeat(6);
        type(e.get(), R.id.et_easy_talk, sign);
        assertEquals("最多输入70个字符", toast());
        click(e.get(), R.id.btn_top_right);
        e.pause();
        c.restart().resume();
        e.stop().destroy();
        settle();
        // On return the basic info screen shows the signature cut to 70 characters.
        assertEquals(sign.substring(0, 70), text(res, R.id.tv_jianjie));
        click(res, R.id.btn_top_right);
        waitUntil(res::isFinishing);
        assertEquals("成功", toast());

        MineResumeActivity again = start(MineResumeActivity.class);
        waitUntil(() -> "广东:深圳".equals(text(again, R.id.tv_my_diqu)));
        assertEquals("1983-5-20", text(again, R.id.tv_my_birth));
        assertEquals(sign.substring(0, 70), text(again, R.id.tv_jianjie));
        assertEquals(R.drawable.anli_female, drawn(again, R.id.iv_resume_nv));
        // Reads the user record straight from the server to check that the saved avatar now points
        // under the uploads path and not at the local file.
        String img = new JSONObject(get("https://api.example/user261/getuserinfo/uid/5/")).getJSONObject("data").getString("img");
        assertTrue(img.startsWith("https://img.example/uploads/"));

        // a doctor registered with a province only saves without picking a region: the region stays as it was
        saveUser(post("https://doctor-api.example/user261/reg/",
                "phone=13612345678&user_name=zhao&password=zhao2024&sex=1&birthday=1980-5-20&province=3"));
        MineResumeActivity unpicked = start(MineResumeActivity.class);
        // A province-only user shows the province followed by an empty city after the colon.
        waitUntil(() -> "广东:".equals(text(unpicked, R.id.tv_my_diqu)));
        settle();   // the city tree
        click(unpicked, R.id.btn_top_right);
        waitUntil(unpicked::isFinishing);
        JSONObject saved = new JSONObject(get("https://api.example/user261/getuserinfo/uid/"
                + Cfg.loadInt(app, "user_id", 0) + "/")).getJSONObject("data");
        // Saving without a pick must keep the province and the empty city, so the saved fields
        // join to the same 广东: text.
        assertEquals("广东:", saved.getString("province") + ":" + saved.getString("city"));
    }

    /** Job 29: a gallery photo is read by its path column and a cancelled camera keeps it; no network or a failed save stops the spinner. */
    @Test
    public void basicInfoKeepsAPickedPhotoAndReportsAFailedSave() throws Exception {
        login();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MineResumeActivity res = start(MineResumeActivity.class);
        waitUntil(() -> "北京:北京".equals(text(res, R.id.tv_my_diqu)));
        File photo = new File(app.getExternalFilesDir(null), "picked.jpg");
        click(res, R.id.rl_mine_resume_img);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_gallery).performClick();
        // The gallery result carries a URI from galleryPhoto for a file in the app's external
        // files dir.
        shadowOf(res).receiveResult(nextStarted(res), Activity.RESULT_OK, new Intent().setData(galleryPhoto(res, photo)));
        click(res, R.id.rl_mine_resume_img);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_take).performClick();
        // A cancelled camera must leave the gallery photo in place, so the avatar tap below must
        // start a screen whose url extra is that file's path.
        shadowOf(res).receiveResult(nextStarted(res), Activity.RESULT_CANCELED, null);
        click(res, R.id.civ_resume_img);
        assertEquals(photo.getPath(), nextStarted(res).getStringExtra("url"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the save fails before any request. The spinner is already hidden
        // right after the click, and the no-network toast appears once things settle.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(res, R.id.btn_top_right);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertEquals("没有网络连接", toast());
        assertFalse(res.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(net);
        // Here the network is back but the server is down, so the save is sent and fails with a
        // failure toast. The screen stays open, which lets the retry succeed once the server is
        // up.
        serverDown();
        click(res, R.id.btn_top_right);
        waitUntil(() -> "失败".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        serverUp();
        click(res, R.id.btn_top_right);
        waitUntil(res::isFinishing);
        assertEquals("成功", toast());
    }

    /** Jobs 28, 29: personal data and basic info of an unknown user, then with no server: the spinner stops, the failure shows. */
    @Test
    public void personalDataAndBasicInfoReportFailedLoads() {
        // The first round runs with no login, so the server knows no such user, and the second
        // runs with the server down. Both rounds must give the same toasts.
        for (int i = 0; i < 2; i++) {
            int shown = ShadowToast.shownToastCount();
            start(MineEditActivity.class);
            // Counts are taken from the start of the round: personal data must add two toasts, and
            // basic info one more, three in all. The last toast must be the user info failure.
            waitUntil(() -> ShadowToast.shownToastCount() == shown + 2);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            start(MineResumeActivity.class);
            waitUntil(() -> ShadowToast.shownToastCount() == shown + 3);
            assertEquals("用户信息获取失败", toast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            serverDown();
        }
    }

    @Test
    public void clinicHoursLoadToggleSaveAndShowAgain() {
        login();
        MenZhenActivity mz = start(MenZhenActivity.class);
        // The first slot showing on marks the end of the load.
        waitUntil(() -> slotOn(mz, R.id.rl_m_m));
        assertTrue(slotOn(mz, R.id.rl_w_m) && slotOn(mz, R.id.rl_m_a));
        assertFalse(slotOn(mz, R.id.rl_sun_e));
        // One slot is turned off and another on. A second start must show exactly that change
        // while the untouched slots stay on.
        click(mz, R.id.rl_m_m);
        click(mz, R.id.rl_sun_e);
        click(mz, R.id.btn_top_right);
        waitUntil(mz::isFinishing);
        assertEquals("保存成功", toast());

        MenZhenActivity again = start(MenZhenActivity.class);
        waitUntil(() -> slotOn(again, R.id.rl_sun_e));
        assertTrue(slotOn(again, R.id.rl_w_m) && slotOn(again, R.id.rl_m_a));
        assertFalse(slotOn(again, R.id.rl_m_m));
    }

    @Test
    public void contactInfoLoadsAndSaves() {
        login();
        ContactActivity ct = start(ContactActivity.class);
        waitUntil(() -> "13800000000".equals(text(ct, R.id.et_phone)));
        assertEquals("010-66668888", text(ct, R.id.et_office_tel));
        assertEquals("wangxm_doc", text(ct, R.id.et_wechat));
        assertEquals("", text(ct, R.id.et_qq));
        // Only QQ and email are edited, and a new screen must show both, which proves the save
        // reached the server.
        type(ct, R.id.et_qq, "80001234");
        type(ct, R.id.et_email, "wxm@clinic.example");
        click(ct, R.id.btn_top_right);
        waitUntil(ct::isFinishing);
        assertEquals("保存成功", toast());

        ContactActivity again = start(ContactActivity.class);
        waitUntil(() -> "80001234".equals(text(again, R.id.et_qq)));
        assertEquals("wxm@clinic.example", text(again, R.id.et_email));
    }

    @Test
    public void aMalformedPhoneOrEmailIsRefused() {
        login();
        BindMobileActivity bind = start(BindMobileActivity.class);
        type(bind, R.id.et_findpwd_phone, "1391111");
        // The seven-digit number is refused before any request: the toast is checked at once and
        // the send button stays enabled.
        click(bind, R.id.bt_findpwd_get_yanzheng);
        assertEquals("请填写正确的手机号", toast());
        assertTrue(bind.findViewById(R.id.bt_findpwd_get_yanzheng).isEnabled());
        // Submitting with that number sets an error on the phone field instead.
        click(bind, R.id.button_login);
        assertEquals("请输入正确的手机号", ((EditText) bind.findViewById(R.id.et_findpwd_phone)).getError().toString());

        ContactActivity ct = start(ContactActivity.class);
        waitUntil(() -> !text(ct, R.id.et_phone).isEmpty());
        // The contact screen checks the phone only at save. Once the phone is valid, an email with
        // no dot after the @ is refused the same way.
        type(ct, R.id.et_phone, "1391111");
        click(ct, R.id.btn_top_right);
        waitUntil(() -> "请输入正确的手机号".equals(toast()));
        type(ct, R.id.et_phone, "13800000000");
        type(ct, R.id.et_email, "wxm@clinic");
        click(ct, R.id.btn_top_right);
        waitUntil(() -> "请输入正确的邮箱".equals(toast()));
        assertFalse(ct.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither refused save reached the server, so a new contact screen still shows the stored
        // email.
        ContactActivity again = start(ContactActivity.class);
        waitUntil(() -> "doctor@example.com".equals(text(again, R.id.et_email)));
    }

    /** Jobs 30-33: a load the server refuses, or a load or save that can't reach it, stops the loading; the screen stays. */
    @Test
    public void failedLoadsAndSavesStopTheLoading() {
        start(ContactActivity.class);   // no one logged in: the server knows no such user
        waitUntil(() -> "联系方式获取错误".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        login();
        // A screen size is stored in Cfg before the project screens start, as the specialty test
        // also does.
        Cfg.saveInt(app, "screen_width", 480);
        Cfg.saveInt(app, "screen_height", 800);
        // All three screens start with the server down, so each load fails. The spinners must be
        // hidden, and the clinic screen must show its no-network strip.
        serverDown();
        GoodProjectActivity gpFailed = start(GoodProjectActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        DingYueProjectActivity dyFailed = start(DingYueProjectActivity.class);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        MenZhenActivity mz = start(MenZhenActivity.class);
        waitUntil(() -> mz.findViewById(R.id.layout_no_internet).getVisibility() == View.VISIBLE);
        serverUp();
        // nothing loaded: nothing is saved over the doctor's choices
        click(gpFailed, R.id.btn_top_right);
        // The refusal is checked right after the click with no wait, so the screen refuses on its
        // own even though the server is up again.
        assertEquals("数据未加载，无法提交", toast());
        click(dyFailed, R.id.btn_top_right);
        assertEquals("数据未加载，无法提交", toast());
        click(mz, R.id.btn_top_right);
        assertEquals("请先重新加载数据后再选择提交", toast());
        // The refresh tap on the strip reloads the clinic hours now that the server is up.
        click(mz, R.id.layout_no_internet_click_refresh);
        waitUntil(() -> slotOn(mz, R.id.rl_m_m));
        GoodProjectActivity gp = start(GoodProjectActivity.class);
        DingYueProjectActivity dy = start(DingYueProjectActivity.class);
        ContactActivity ct = start(ContactActivity.class);
        // lv_fragment_project is waited on as the sign that a project screen has loaded, and a
        // non-empty phone is the same sign for the contact screen.
        waitUntil(() -> gp.findViewById(R.id.lv_fragment_project) != null && dy.findViewById(R.id.lv_fragment_project) != null
                && !text(ct, R.id.et_phone).isEmpty());
        // With data loaded, each save made while the server is down must stop its spinner and
        // leave its screen open.
        serverDown();
        click(gp, R.id.btn_top_right);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(dy, R.id.btn_top_right);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(ct, R.id.btn_top_right);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(gp.isFinishing() || dy.isFinishing() || ct.isFinishing());
    }

    @Test
    public void specialtiesUpToSixAreSavedAndShownInPersonalData() {
        login();
        Cfg.saveInt(app, "screen_width", 480);
        Cfg.saveInt(app, "screen_height", 800);
        // Personal data is built through a controller so it can be stopped while the specialty
        // screen runs and resumed afterwards, which reloads the tags checked at the end.
        ActivityController<MineEditActivity> ec = Robolectric.buildActivity(MineEditActivity.class).setup();
        MineEditActivity edit = ec.get();
        ViewGroup tags = edit.findViewById(R.id.rl_mine_project);
        waitUntil(() -> tags(tags).size() == 2);
        click(edit, R.id.rl_mine_click_project);
        ec.pause().stop();
        GoodProjectActivity gp = start(GoodProjectActivity.class, nextStarted(edit));
        ListView tops = gp.findViewById(R.id.lv_my_great_project);
        waitUntil(() -> gp.findViewById(R.id.lv_fragment_project) != null);
        ListView subs = gp.findViewById(R.id.lv_fragment_project);
        // Two of six are already chosen, so the counter shows 4 left and row 0 of the first
        // category starts checked.
        assertEquals("最多添加4项", text(gp, R.id.tv_more_add));
        assertTrue(checked(subs, 0));
        // Two existing, plus subs 1 and 2 here, sub 1 of category 1 and sub 0 of category 2, makes
        // six. The counter then says no more can be added, and a seventh tap gives the limit toast
        // and leaves its row unchecked.
        tap(subs, 1);
        tap(subs, 2);
        tap(tops, 1);
        tap(subs, 1);
        tap(tops, 2);
        tap(subs, 0);
        assertEquals("不能添加了", text(gp, R.id.tv_more_add));
        tap(subs, 1);
        assertEquals("最多选择6个擅长项目", toast());
        assertFalse(checked(subs, 1));
        click(gp, R.id.btn_top_right);
        waitUntil(() -> "保存成功".equals(toast()));
        // The screen finishes some time after the success toast, so the looper is idled 600 ms
        // before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(gp.isFinishing());

        // Resuming personal data must reload the tags and show all six in order.
        ec.restart().resume();
        waitUntil(() -> tags(tags).size() == 6);
        assertEquals(Arrays.asList("双眼皮", "隆鼻", "开眼角", "去眼袋", "鼻翼缩小", "祛斑"), tags(tags));
    }

    @Test
    public void subscribedCategoriesSubscribeAllSaveAndShowAgain() {
        login();
        DingYueProjectActivity dy = start(DingYueProjectActivity.class);
        waitUntil(() -> dy.findViewById(R.id.lv_fragment_project) != null);
        ListView tops = dy.findViewById(R.id.lv_dingyue_project);
        ListView subs = dy.findViewById(R.id.lv_fragment_project);
        // Row 0 of each sub list is the subscribe-all row. Rows 1 and 2 start checked and rows 0
        // and 3 do not.
        assertEquals("订阅全部项目", rowText(subs, 0));
        assertTrue(checked(subs, 1) && checked(subs, 2));
        assertFalse(checked(subs, 0) || checked(subs, 3));
        // Tapping row 0 checks every row of the category, which row 3 shows here.
        tap(subs, 0);
        assertTrue(checked(subs, 0) && checked(subs, 3));
        // Row 2 of category 2 is also toggled. After saving, a new screen must show row 0 checked,
        // and in category 2 it must show row 2 checked and row 1 unchecked.
        tap(tops, 2);
        tap(subs, 2);
        click(dy, R.id.btn_top_right);
        waitUntil(dy::isFinishing);
        assertEquals("保存成功", toast());

        DingYueProjectActivity again = start(DingYueProjectActivity.class);
        waitUntil(() -> again.findViewById(R.id.lv_fragment_project) != null);
        ListView tops2 = again.findViewById(R.id.lv_dingyue_project);
        ListView subs2 = again.findViewById(R.id.lv_fragment_project);
        assertTrue(checked(subs2, 0));
        tap(tops2, 2);
        assertEquals("光子嫩肤", rowText(subs2, 2));
        assertTrue(checked(subs2, 2));
        assertFalse(checked(subs2, 1));
    }

    @Test
    public void myPostsRepliesAndCasesListWhatIPublishedAndOpenTheDetail() throws Exception {
        login();
        // A post, a case and a reply are created through the API first so that the lists hold this
        // doctor's entries, and id reads each new record's _id.
        String postId = id(post("https://api.example/forum261/doctorpost/", "uid=5&cateid=2001&title="
                + enc("鼻综合术后注意事项") + "&content=" + enc("术后一周内避免碰撞。")));
        String caseId = id(post("https://api.example/forum261/doctorshare/", "uid=5&cateid=1090,110,1101&title="
                + enc("隆鼻案例：术后半年") + "&content=" + enc("鼻梁挺拔自然。")));
        post("https://api.example/ask261/replypost/", "uid=5&qid=50&cid=0&contents=" + enc("补充：术前充分沟通。"));

        MinePublishActivity mine = start(MinePublishActivity.class);
        assertEquals("我发布的帖子", text(mine, R.id.tv_top));
        assertTrue(page(mine).contains("鼻综合术后注意事项"));
        // A type:21 link opens the post detail with the id as tiezi_id. An ordinary http link must
        // start nothing.
        Intent detail = link(mine, "type:21:askorshare:2:id:" + postId);
        assertEquals(TieZiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(postId, detail.getStringExtra("tiezi_id"));
        assertNull(link(mine, "https://doctorapp.example/forum261/postinfo/id/" + postId + "/"));   // an ordinary link stays in the page

        // ispublish false turns the same screen into the replies list. Its title changes, and it
        // lists the replied thread but not the doctor's own post.
        MinePublishActivity replied = start(MinePublishActivity.class,
                new Intent(app, MinePublishActivity.class).putExtra("ispublish", false));
        assertEquals("我回复的帖子", text(replied, R.id.tv_top));
        assertTrue(page(replied).contains("眼部整形前必须了解的五件事"));
        assertFalse(page(replied).contains("鼻综合术后注意事项"));

        MineAnLiActivity cases = start(MineAnLiActivity.class);
        assertEquals("我的案例", text(cases, R.id.tv_top));
        assertTrue(page(cases).contains("隆鼻案例：术后半年"));
        // Case links use the anli:type:22 form and carry anli_details as xiangqing_category.
        detail = link(cases, "anli:type:22:id:" + caseId);
        assertEquals(caseId, detail.getStringExtra("anli_id"));
        assertEquals("anli_details", detail.getStringExtra("xiangqing_category"));
        assertNull(link(cases, "https://doctorapp.example/forum261/postinfo/id/" + caseId + "/"));
    }

    @Test
    public void anotherUsersPostsAndRepliesAndAnotherDoctorsAnswersPostsAndCases() {
        login();
        OtherUserActivity user = start(OtherUserActivity.class, new Intent(app, OtherUserActivity.class).putExtra("userid", "9"));
        TabHost host = user.findViewById(android.R.id.tabhost);
        assertEquals("帖子", text(user, R.id.tv_other_tab0));
        assertEquals("回复", text(user, R.id.tv_other_tab1));
        // Each tab's activity is started from the intent its tab would launch, which carries the
        // userid extra.
        Activity posts = start(OtherUserTieziActivity.class, tab(host, "tiezi"));
        assertTrue(page(posts).contains("我的术后护理心得"));
        assertFalse(page(posts).contains("眼部整形前必须了解的五件事"));
        // The id after type:21:id:, here 52, comes back as tiezi_id.
        assertEquals("52", link(posts, "type:21:id:52").getStringExtra("tiezi_id"));
        Activity replies = start(OtherUserCommentActivity.class, tab(host, "comment"));
        assertTrue(page(replies).contains("眼部整形前必须了解的五件事"));
        // offline, the posts and the replies show the no-network strip; a tap on it loads them once the network is back
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no network, both tab screens start offline and the reply tab shows its no-network
        // strip. After the network returns, a refresh tap on each screen must load its page.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity offlinePosts = start(OtherUserTieziActivity.class, tab(host, "tiezi"));
        Activity offline = start(OtherUserCommentActivity.class, tab(host, "comment"));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.layout_no_internet).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(net);
        click(offlinePosts, R.id.layout_no_internet_click_refresh);
        assertTrue(page(offlinePosts).contains("我的术后护理心得"));
        click(offline, R.id.layout_no_internet_click_refresh);
        assertTrue(page(offline).contains("眼部整形前必须了解的五件事"));

        OtherDoctorActivity doctor = start(OtherDoctorActivity.class, new Intent(app, OtherDoctorActivity.class).putExtra("userid", "6"));
        host = doctor.findViewById(android.R.id.tabhost);
        assertTrue(page(start(MineAskAnswerActivity.class, tab(host, "answer"))).contains("双眼皮术后多久消肿"));
        MinePublishActivity hisPosts = start(MinePublishActivity.class, tab(host, "publish"));
        // Inside a doctor's tabs, the publish screen's top bar must be GONE.
        assertEquals(View.GONE, hisPosts.findViewById(R.id.top).getVisibility());
        assertTrue(page(hisPosts).contains("眼部整形前必须了解的五件事"));
        assertTrue(page(start(MineAnLiActivity.class, tab(host, "anli"))).contains("开眼角案例：术后三个月"));
    }
}
