/*
 * Robolectric tests of the account screens against BackendStandIn: the terms link on the login
 * page, the four-step registration, password recovery by SMS code and by mail, the update offer
 * and download, and the settings screen. Each test drives screens through helpers that click,
 * type, follow the intent a screen started, and wait for the toast that a background reply posts.
 * serverDown points the hosts at a closed port so that the failure paths can be checked as well.
 * Set-up, the backend and permissions come from AppTestBase before each test.
 */
package com.nordarel.quicklyask_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.view.DestinationSelectDialog;
import com.nordarel.quicklyask_doctor.view.DownloadDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.BackendStandIn;
import io.rong.imkit.RongIM;

/** Jobs 4, 5, 6, 8, 9: terms, registration, forgotten password, update, settings. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void termsOfServiceOpenInTheWebPage() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.rl_service);
        WebWebActivity web = follow(login, WebWebActivity.class);
        assertEquals("服务条款", text(web, R.id.tv_top));
        // The page is read as the first child of the container, so the check relies on
        // WebWebActivity placing its WebView there.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.bg_linearlayout)).getChildAt(0);
        assertEquals("https://doctorapp.clinic.example/home261/service/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void registrationInFourStepsThenTheNewDoctorLogsIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        clickText(login, "注册");
        // On the login screen the register entry only shows a dialog, so the registration steps
        // are started directly below.
        assertEquals("请到PC进行医生注册", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_content_tv)).getText().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RegisterActivity r1 = start(RegisterActivity.class);
        click(r1, R.id.rl_reg_touxiang);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_take).performClick();
        Intent camera = nextStarted(r1);
        // The camera intent carries the file Uri the app chose; writing an 8x8 JPEG there plays
        // the camera's part before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(r1).receiveResult(camera, Activity.RESULT_OK, null);
        type(r1, R.id.et_reg_name, "赵医生");
        click(r1, R.id.iv_reg_sex_nan);
        click(r1, R.id.rl_reg_birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 appears as 5月 in the asserted text.
        date.updateDate(1980, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the date listener before the label is read.
        idle();
        assertEquals("1980年5月20日", text(r1, R.id.tv_reg_birth));
        click(r1, R.id.btn_top_right);

        RegisterActivity2 r2 = follow(r1, RegisterActivity2.class);
        // Gives background replies, such as the regions the picker lists, time to arrive before
        // the dialog opens.
        settle();
        click(r2, R.id.rl_reg2_des);
        Dialog provinces = ShadowDialog.getLatestDialog();
        NumberPicker picker = provinces.findViewById(R.id.number_des_reg);
        picker.setValue(2);
        // setValue does not call the change listener, so the test calls it itself, as a user's
        // scroll would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 2);
        provinces.findViewById(R.id.btn_reg_ok).performClick();
        type(r2, R.id.et_reg2_number, "110440100001");
        type(r2, R.id.et_reg2_hospital, "示例人民医院");
        type(r2, R.id.et_reg2_phone, "020-12345678");
        // Going back and on again checks that a fresh RegisterActivity2 still shows the province
        // and hospital chosen before.
        click(r2, R.id.bn_ret); // back to step 1 and on again: step 2 keeps what was chosen
        click(r1, R.id.btn_top_right);
        r2 = follow(r1, RegisterActivity2.class);
        settle();
        click(r2, R.id.rl_reg2_des);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reg_ok).performClick();
        assertEquals("广东", text(r2, R.id.et_reg2_des));
        assertEquals("示例人民医院", text(r2, R.id.et_reg2_hospital));
        click(r2, R.id.btn_top_right);

        RegisterActivity3 r3 = follow(r2, RegisterActivity3.class);
        String phone = "13612345678";
        type(r3, R.id.et_findpwd_phone, phone);
        type(r3, R.id.et_findpwd_pwd, "zhao2024");
        click(r3, R.id.bt_findpwd_get_yanzheng);
        // The TimeButton countdown starts at once, so the label reads the full 60 seconds before
        // any reply arrives.
        assertEquals("60秒后重新获取", text(r3, R.id.bt_findpwd_get_yanzheng));
        // The code is read from BackendStandIn's record for the phone, as a user would read the
        // SMS.
        waitUntil(() -> BackendStandIn.lastCode(phone) != null);
        assertEquals("请先验证手机号", logIn(start(LoginActivity.class), phone, "zhao2024"));   // not usable before its code is checked
        type(r3, R.id.et_findpwd_yanzheng, BackendStandIn.lastCode(phone));
        assertEquals("验证成功", clickForToast(r3, R.id.btn_top_right));

        RegisterActivity4 r4 = follow(r3, RegisterActivity4.class);
        assertEquals("注册", text(r4, R.id.tv_top));
        // RegisterSuccessActivity is also started on its own to check that it carries the same
        // title.
        assertEquals("注册", text(start(RegisterSuccessActivity.class), R.id.tv_top));
        click(r4, R.id.bn_ret);
        LoginActivity again = follow(r4, LoginActivity.class);
        assertEquals("登录成功", logIn(again, phone, "zhao2024"));
        // After a successful login the next screen is MainTabActivity, and the saved user info
        // carries the name from step one.
        assertEquals(MainTabActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals("赵医生", Cfg.getUserInfo(app).getNickname());
    }

    @Test
    public void registrationRefusesMissingAvatarBadPhoneAndWrongCode() throws Exception {
        RegisterActivity r1 = start(RegisterActivity.class);
        click(r1, R.id.btn_top_right);
        // Without an avatar the first step shows a toast and starts nothing.
        assertEquals("请上传您的头像", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(r1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(r1, R.id.rl_reg_touxiang);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_take).performClick();
        shadowOf(r1).receiveResult(nextStarted(r1), Activity.RESULT_CANCELED, null);   // the camera closed without a photo
        assertEquals("请上传您的头像", clickForToast(r1, R.id.btn_top_right));
        // A gallery pick: galleryPhoto writes the file and serves a content Uri whose row holds
        // the file's path.
        File photo = new File(app.getExternalFilesDir(null), "avatar.jpg");
        click(r1, R.id.rl_reg_touxiang);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_gallery).performClick();
        shadowOf(r1).receiveResult(nextStarted(r1), Activity.RESULT_OK, new Intent().setData(galleryPhoto(r1, photo)));
        click(r1, R.id.iv_reg_user);
        // Tapping the avatar opens a viewer and passes the picked file's path as the url extra.
        assertEquals(photo.getPath(), nextStarted(r1).getStringExtra("url"));

        RegisterActivity2 r2 = start(RegisterActivity2.class);
        settle();
        String region = text(r2, R.id.et_reg2_des);
        // A dialog built with an empty list: pressing OK must leave the region already shown
        // unchanged.
        DestinationSelectDialog none = new DestinationSelectDialog(r2);   // a server that lists no region: nothing to choose
        none.setListener(r2);
        none.setDatas(new ArrayList<>());
        none.show();
        none.findViewById(R.id.btn_reg_ok).performClick();
        assertEquals(region, text(r2, R.id.et_reg2_des));

        RegisterActivity3 r3 = start(RegisterActivity3.class);
        // A seven-digit number is refused with a toast, and the button keeps its idle text, so the
        // countdown never started.
        type(r3, R.id.et_findpwd_phone, "1361234");
        type(r3, R.id.et_findpwd_pwd, "zhao2024");
        click(r3, R.id.bt_findpwd_get_yanzheng);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", text(r3, R.id.bt_findpwd_get_yanzheng));
        type(r3, R.id.et_findpwd_phone, PHONE);
        // An all-zero code is not one that BackendStandIn issued, so it is refused and no next
        // screen starts.
        type(r3, R.id.et_findpwd_yanzheng, "000000");
        assertEquals("验证码错误", clickForToast(r3, R.id.btn_top_right));
        assertNull(nextStarted(r3));
        // With the hosts on a closed port, the code request ends in a toast and the button returns
        // to its idle text. The next-step request closes its progress dialog without leaving the
        // screen.
        serverDown();
        assertEquals("注册失败", clickForToast(r3, R.id.bt_findpwd_get_yanzheng));
        assertEquals("获取验证码", text(r3, R.id.bt_findpwd_get_yanzheng));
        clickForToast(r3, R.id.btn_top_right);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(r3));
    }

    @Test
    public void forgottenPasswordBySmsCodeAndByMail() {
        LoginActivity login = start(LoginActivity.class);
        clickText(login, "忘记密码？");
        FindPwdActivity1 f1 = follow(login, FindPwdActivity1.class);
        type(f1, R.id.et_findpwd_phone, PHONE);
        click(f1, R.id.bt_findpwd_get_yanzheng);
        waitUntil(() -> BackendStandIn.lastCode(PHONE) != null);
        type(f1, R.id.et_findpwd_yanzheng, BackendStandIn.lastCode(PHONE));
        // On this screen the code check is done with button_login, and success opens
        // ResetPwdActivity.
        assertEquals("验证成功", clickForToast(f1, R.id.button_login));

        ResetPwdActivity reset = follow(f1, ResetPwdActivity.class);
        type(reset, R.id.et_restpwd_pwd1, "newpass1");
        type(reset, R.id.et_resetpwd2, "newpass1");
        assertEquals("密码重置成功", clickForToast(reset, R.id.button_rest_pwd));
        LoginActivity login2 = follow(reset, LoginActivity.class);
        // The old password is refused after the reset, which shows it was replaced on the server.
        assertEquals("密码错误", logIn(login2, PHONE, PASSWORD));
        assertEquals("登录成功", logIn(login2, PHONE, "newpass1"));

        // f1 is still alive, so its top-right button is used to reach the mail route.
        click(f1, R.id.btn_top_right);
        FindPwdActivity2 f2 = follow(f1, FindPwdActivity2.class);
        type(f2, R.id.et_findpwd2, "doctor@example.com");
        assertEquals("重置邮件已重新发送", clickForToast(f2, R.id.button_findpwd2_next));
        // After the mail is sent, the screen moves on to LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(f2).getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordRefusesUnknownPhoneWrongCodeTwoPasswordsBadMail() {
        FindPwdActivity1 f1 = start(FindPwdActivity1.class);
        type(f1, R.id.et_findpwd_phone, "13911112222");
        // An unregistered phone gets a toast, and the code button stays enabled with its idle
        // text.
        assertEquals("该手机号未注册", clickForToast(f1, R.id.bt_findpwd_get_yanzheng));
        assertEquals("获取验证码", text(f1, R.id.bt_findpwd_get_yanzheng));
        assertTrue(f1.findViewById(R.id.bt_findpwd_get_yanzheng).isEnabled());
        type(f1, R.id.et_findpwd_phone, PHONE);
        type(f1, R.id.et_findpwd_yanzheng, "000000");
        assertEquals("验证码错误", clickForToast(f1, R.id.button_login));
        assertNull(nextStarted(f1));

        // The phone for the reset is put into RegActivity.phone_rest before the screen starts,
        // because here the screen is not reached from FindPwdActivity1.
        RegActivity.phone_rest = PHONE;
        ResetPwdActivity reset = start(ResetPwdActivity.class);
        type(reset, R.id.et_restpwd_pwd1, "newpass1");
        type(reset, R.id.et_resetpwd2, "newpass2");
        click(reset, R.id.button_rest_pwd);
        assertEquals("两次密码输入要一致", ShadowToast.getTextOfLatestToast());

        FindPwdActivity2 f2 = start(FindPwdActivity2.class);
        type(f2, R.id.et_findpwd2, "doctor@example");
        click(f2, R.id.button_findpwd2_next);
        // An address without a dotted domain is refused through the field's error, not through a
        // toast.
        assertEquals("不是正确的邮箱格式", ((TextView) f2.findViewById(R.id.et_findpwd2)).getError().toString());

        // With the server down each request still ends: its progress dialog is closed, and the
        // mail screen does not finish.
        serverDown();
        clickForToast(f1, R.id.button_login);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(f2, R.id.et_findpwd2, "doctor@example.com");
        clickForToast(f2, R.id.button_findpwd2_next);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(f2.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() {
        // Installed is 2.6.1, so 2.7.0 from the server is newer. The main screen should then offer
        // a DownloadDialog and show the dot on the mine tab.
        BackendStandIn.setVersion("2.7.0");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login();
        MainTabActivity main = start(MainTabActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_circle_mine).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_now_update).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The download runs in the background; the install intent is the sign that it finished.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package must sit in the app's private files directory and hold all 65536 bytes that
        // were served.
        assertEquals(app.getFileStreamPath("updata.apk"), new File(install.getData().getPath()));   // where only the app writes
        assertEquals(65536, new File(install.getData().getPath()).length());
        ProgressBar bar = progress.findViewById(R.id.pb_downloading);
        assertEquals(bar.getMax(), bar.getProgress());
        // Progress is shown both in the bar, which must be full, and in the dialog title as a
        // percentage.
        assertEquals("下载百分比:100.0%", shadowOf(progress).getTitle().toString());

        SettingsActivity settings = start(SettingsActivity.class);
        // With an update pending, settings shows the edition marker, and its row opens the
        // DownloadDialog again.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_settings_edition).getVisibility());
        click(settings, R.id.rl_settings_edition);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameVersionOffersNoUpdate() {
        login();
        start(MainTabActivity.class);
        // loadBool defaults to true here, so the wait only ends once the check has written
        // need_new_version as false.
        waitUntil(() -> !Cfg.loadBool(app, "need_new_version", true));
        assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.iv_settings_edition).getVisibility());
        click(settings, R.id.rl_settings_edition);
        assertEquals("已经是新版本了", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
    }

    /** Job 8: versions are compared part by part (installed: 2.6.1). */
    @Test
    public void versionsAreComparedPartByPart() {
        login();
        BackendStandIn.setVersion("2.5.10");
        start(MainTabActivity.class);
        waitUntil(() -> !Cfg.loadBool(app, "need_new_version", true));
        BackendStandIn.setVersion("2.10");
        start(MainTabActivity.class);
        waitUntil(() -> Cfg.loadBool(app, "need_new_version", false));
    }

    @Test
    public void settingsChangePasswordAboutUsFeedbackAndLogOut() {
        LoginActivity login = start(LoginActivity.class);
        logIn(login, PHONE, PASSWORD);
        follow(login, MainTabActivity.class);
        // The chat client and the push binding start in the background after login; both must be
        // in place before logout can be checked to undo them.
        waitUntil(() -> RongIM.getInstance().getRongIMClient() != null && Cfg.loadBool(app, "is_baidu_push", false));

        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, R.id.rl_settings_change_pwd);
        ChangePwdActivity change = follow(settings, ChangePwdActivity.class);
        type(change, R.id.et_change_pwd_current_pwd, PASSWORD);
        type(change, R.id.et_change_pwd__pwd1, "changed1");
        type(change, R.id.et_change_pwd_pwd2, "changed1");
        // The change sends the user back to LoginActivity, where the new password is accepted.
        assertEquals("密码修改成功，请重新登录", clickForToast(change, R.id.rl_change_pwd));
        assertEquals("登录成功", logIn(follow(change, LoginActivity.class), PHONE, "changed1"));

        click(settings, R.id.rl_settings_about_us);
        assertEquals("关于我们", text(follow(settings, AboutUsActivity.class), R.id.tv_top));

        click(settings, R.id.rl_settings_suggestion_feedback);
        SuggestionFeedBackActivity feedback = follow(settings, SuggestionFeedBackActivity.class);
        type(feedback, R.id.et_feedback, "希望增加夜间模式");
        assertEquals("感谢您的反馈", clickForToast(feedback, R.id.btn_top_right));
        // Feedback that has been sent closes its screen.
        assertTrue(feedback.isFinishing());

        click(settings, R.id.rl_settings_quit);
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        follow(settings, LoginActivity.class);
        waitUntil(() -> !Cfg.loadBool(app, "is_baidu_push", true));   // push unbound
        assertNull(RongIM.getInstance().getRongIMClient());
        // Logout also clears the is_login flag and the stored user id.
        assertFalse(Cfg.loadBool(app, "is_login"));
        assertEquals(0, Cfg.loadInt(app, "user_id", 0));
    }

    @Test
    public void settingsRefuseWrongOldPasswordTwoNewPasswordsAndEmptyFeedback() {
        LoginActivity login = start(LoginActivity.class);
        assertEquals("登录成功", logIn(login, PHONE, PASSWORD));
        // Takes the MainTabActivity start off the queue so that it is not mistaken for a start by
        // the password screen.
        nextStarted(login);
        ChangePwdActivity change = start(ChangePwdActivity.class);
        type(change, R.id.et_change_pwd_current_pwd, "wrong1");
        type(change, R.id.et_change_pwd__pwd1, "changed1");
        type(change, R.id.et_change_pwd_pwd2, "changed1");
        click(change, R.id.rl_change_pwd);
        // A wrong current password is refused even though both new entries match.
        assertEquals("当前密码不对，重新输入", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_change_pwd_current_pwd, PASSWORD);
        // Only the confirmation is changed, so this time the mismatch toast is expected.
        type(change, R.id.et_change_pwd_pwd2, "changed2");
        click(change, R.id.rl_change_pwd);
        assertEquals("两次输入的密码要一致", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(change));

        SuggestionFeedBackActivity feedback = start(SuggestionFeedBackActivity.class);
        // The send button starts unclickable, and text made only of spaces is refused with a
        // toast.
        assertFalse(feedback.findViewById(R.id.btn_top_right).isClickable());
        type(feedback, R.id.et_feedback, "   ");
        assertEquals("请填写反馈内容", clickForToast(feedback, R.id.btn_top_right));
        assertFalse(feedback.isFinishing());

        // With the server down, the password change and the feedback each close their progress
        // dialog, and the feedback screen stays open.
        serverDown();
        type(change, R.id.et_change_pwd_pwd2, "changed1");
        clickForToast(change, R.id.rl_change_pwd);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(feedback, R.id.et_feedback, "希望增加夜间模式");
        clickForToast(feedback, R.id.btn_top_right);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(feedback.isFinishing());
    }

    // ---- helpers

    private static void idle() {
        // Runs only the tasks the main looper has ready; it does not wait for background threads,
        // which is what waitUntil is for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the screen the activity asked for, checking it is the expected one. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Takes the intent the screen started, checks its target class, and builds that screen
        // from the same intent so that its extras arrive.
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** Clicks and waits for the toast the server's reply brings. */
    private static String clickForToast(Activity a, int id) {
        // Toasts are counted before the click so that a toast shown earlier is not taken as the
        // reply.
        int shown = ShadowToast.shownToastCount();
        click(a, id);
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String logIn(LoginActivity login, String user, String password) {
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, password);
        return clickForToast(login, R.id.button_login);
    }

    private static void clickText(Activity a, String text) {
        // Searches the whole window depth first and returns the first TextView whose text matches
        // exactly.
        View v = find(a.getWindow().getDecorView(), text);
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
