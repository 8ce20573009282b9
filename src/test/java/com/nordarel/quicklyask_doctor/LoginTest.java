/*
 * Drives the login screen by typing and clicking, then checks what a login leaves behind. A
 * successful login must start the main tab screen and store the login flag, user id 5, the
 * nickname and the MD5 of the password in Cfg, and the chat client must come up. A malformed
 * username is refused locally, a wrong password is refused after the reply, and neither starts a
 * screen.
 */
package com.nordarel.quicklyask_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;

/** Job 3: log in. */
public class LoginTest extends AppTestBase {

    /**
     * Fills both fields on a freshly started screen and presses login, returning the screen so the
     * caller can inspect what it started.
     */
    private LoginActivity loginWith(String username, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, username);
        type(login, R.id.et_password, password);
        click(login, R.id.button_login);
        return login;
    }

    @Test
    public void doctorLogsInIsSavedChatConnectsAndTheMainTabsOpen() throws Exception {
        RongIM.getInstance().disconnect();
        LoginActivity login = loginWith(PHONE, PASSWORD);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(Cfg.loadBool(app, "is_login"));
        assertEquals(5, Cfg.loadInt(app, "user_id", 0));
        assertEquals("王晓明", Cfg.getUserInfo(app).getNickname());
        assertEquals(CommonUtils.ToMd5(PASSWORD), Cfg.loadStr(app, "current_password", ""));
        waitUntil(() -> RongIM.getInstance().getRongIMClient() != null);
    }

    @Test
    public void badUsernameAndWrongPasswordAreRefused() {
        // Seven digits is neither a valid phone nor an email, so the refusal toast is checked
        // right after the click with no wait, and no screen may be started.
        LoginActivity login = loginWith("1380000", PASSWORD);
        assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));

        login = loginWith("doctor@example.com", "wrong-password");
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted(login));
        assertFalse(Cfg.loadBool(app, "is_login"));
    }
}
