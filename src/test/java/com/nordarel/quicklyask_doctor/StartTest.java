/*
 * Robolectric tests for app start-up. They cover the splash screen, the older splash screen and
 * the guide pages, routing to the guide, to login or to the main tabs. startedBefore() writes the
 * first-run flag and the current version code through Cfg, which is the state the splash screen
 * reads to skip the guide. Timers are driven by advancing the main looper clock, not by real
 * waiting. One test points the backend port at 1 so the cover request fails, and it restarts the
 * backend in a finally block so that later tests still reach it.
 */
package com.nordarel.quicklyask_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.CommonUtils;

import org.junit.Test;

import java.time.Duration;

/** Jobs 1 (start) and 2 (guide). */
public class StartTest extends AppTestBase {

    private static String next(Activity a) {
        // The component is read without a null check, so a screen that started nothing fails here
        // with an exception.
        return nextStarted(a).getComponent().getClassName();
    }

    /** A start after the first one, with the same version: no guide. */
    private void startedBefore() throws PackageManager.NameNotFoundException {
        Cfg.saveBool(app, "is_first_open", false);
        // The stored version comes from CommonUtils.getVersionCode, so it matches the running
        // app's own version.
        Cfg.saveStr(app, "versionCode", CommonUtils.getVersionCode(app));
    }

    @Test
    public void firstStartGoesToTheGuideWhenTheCoversTimerEnds() {
        SplashNewActivity splash = start(SplashNewActivity.class);
        // The splash screen stores the screen width as soon as it is created.
        assertTrue(Cfg.loadInt(app, "screen_width", 0) > 0);
        waitUntil(() -> {
            // Each poll moves the main looper clock on by 500 ms, so the cover timer fires without
            // the test sleeping.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        assertEquals(GuideActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartSkipsToLoginOrToTheMainTabsWhenLoggedIn() throws Exception {
        startedBefore();
        SplashNewActivity splash = start(SplashNewActivity.class);
        click(splash, R.id.rl_splash_skip);
        assertEquals(LoginActivity.class.getName(), next(splash));

        login();
        splash = start(SplashNewActivity.class);
        click(splash, R.id.rl_splash_skip);
        assertEquals(MainTabActivity.class.getName(), next(splash));

        // the server's cover (home261/coverperson), once loaded, opens the cover person's page
        SplashNewActivity covered = start(SplashNewActivity.class);
        waitUntil(() -> {
            // The image is clicked on every poll because a click starts nothing until the cover
            // has loaded.
            covered.findViewById(R.id.iv_splash).performClick();
            return shadowOf(covered).peekNextStartedActivity() != null;
        });
        Intent page = nextStarted(covered);
        assertEquals(ScoreSecondActivity.class.getName(), page.getComponent().getClassName());
        // The cover opens the score page for type 219, the same page the score-centre test calls
        // the cover person.
        assertEquals("219", page.getStringExtra("type"));
    }

    @Test
    public void aFailedCoverRequestStillLeavesTheSplash() throws Exception {
        startedBefore();
        // The port property is changed before the splash starts so that its cover request fails.
        // The finally block below restarts the backend.
        System.setProperty("backend.port", "1");
        try {
            SplashNewActivity splash = start(SplashNewActivity.class);
            waitUntil(splash::isFinishing);
            assertEquals(LoginActivity.class.getName(), next(splash));
        } finally {
            startBackend();
        }
    }

    @Test
    public void anInterruptedPermissionRequestLeavesTheSplashToItsSkipButton() throws Exception {
        startedBefore();
        // Denying the phone-state permission makes the splash screen ask for it, so a result
        // callback is expected.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashNewActivity splash = start(SplashNewActivity.class);
        // Empty permission and result arrays are what Android delivers when a permission request
        // is interrupted.
        splash.onRequestPermissionsResult(321, new String[0], new int[0]);   // the request was interrupted
        click(splash, R.id.rl_splash_skip);
        assertEquals(LoginActivity.class.getName(), next(splash));
    }

    @Test
    public void olderSplashRoutesTheSameWay() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        // Two seconds of looper time let the older splash screen's delay run. Without
        // startedBefore() it routes to the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(GuideActivity.class.getName(), next(splash));

        startedBefore();
        login();
        splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainTabActivity.class.getName(), next(splash));
    }

    @Test
    public void guidePagesThenEntersLoginAndMarksTheFirstRunDone() {
        GuideActivity guide = start(GuideActivity.class);
        LinearLayout dots = guide.findViewById(R.id.llayout);
        View pages = guide.findViewById(R.id.guide_sla);
        // The enabled dot marks the current page, so the swipe must move that state from the first
        // dot to the second.
        assertTrue(dots.getChildAt(0).isEnabled());
        swipeLeft(pages);
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());

        click(guide, R.id.btn_guide);
        assertEquals(LoginActivity.class.getName(), next(guide));
        // The default passed is true, so reading false proves the guide wrote the flag.
        assertFalse(Cfg.loadBool(app, "is_first_open", true));
    }

    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        int y = v.getHeight() / 2;
        // The swipe starts 10 px from the right edge at mid-height, moves to the centre at 50 ms
        // and lifts 10 px from the left edge at 100 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() - 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
        // One second of looper time lets the pager finish settling on the next page before the
        // dots are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
