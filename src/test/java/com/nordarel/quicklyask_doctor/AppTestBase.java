package com.nordarel.quicklyask_doctor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.nordarel.quicklyask_doctor.bean.LoginResult;
import com.nordarel.quicklyask_doctor.utils.Cfg;
import com.nordarel.quicklyask_doctor.utils.JSONUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import backend.ExampleHosts;

/** Shared set-up of the job tests: the backend stand-in, the *.example hosts, the user's permissions. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    protected Application app;

    @Before
    public void startBackend() {
        ExampleHosts.install(BackendStandIn.start(0));
        BackendStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds (replies come from background threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // Gives up after 8 s. It idles the main looper every 10 ms because replies come from
        // background threads and post back to it.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs whatever the last reply posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending background replies arrive. */
    public static void settle() {
        // A fixed 400 ms of idling, used where there is no condition to wait on.
        long end = System.currentTimeMillis() + 400;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Points the *.example hosts at a closed port: every request fails, as when the server can't be reached. */
    protected static void serverDown() {
        // The port is free but closed once the try block ends, so every connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            ExampleHosts.install(s.getLocalPort());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Points the *.example hosts back at the stand-in. */
    protected static void serverUp() {
        ExampleHosts.install(BackendStandIn.start(0));
    }

    /** A JPEG photo picked in a gallery app: the content Uri it returns to the screen, whose row lists its columns in the app's own order. */
    protected static Uri galleryPhoto(Activity screen, File photo) throws IOException {
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen resolves this content Uri through the cursor below, whose _data column gives
        // the file path.
        Uri uri = Uri.parse("content://gallery.example/photos/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList("_id", "_display_name", "_data"));
        row.setResults(new Object[][]{{7, photo.getName(), photo.getPath()}});
        shadowOf(screen.getContentResolver()).setCursor(uri, row);
        return uri;
    }

    /** Logs the stand-in's doctor in the way LoginActivity saves a login. */
    protected void login() {
        saveUser(post("https://user.clinic.example/home/doctorlogin/",
                "username=" + PHONE + "&password=" + PASSWORD + "&ver=261"));
    }

    /** Saves the user of the server's answer (login or registration) as LoginActivity saves a login. */
    protected void saveUser(String json) {
        Cfg.saveUserInfo(app, JSONUtil.TransformSingleBean(json, LoginResult.class).getData());
    }

    /** A form post to the stand-in, as a peer of the app would send it (tests' own check of the server's state). */
    public static String post(String url, String form) {
        try {
            // setDoOutput turns the request into a POST with the form as its body.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return read(c.getInputStream());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String get(String url) {
        try {
            return read(new URL(url).openStream());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String read(InputStream in) {
        // "\\A" makes the whole stream one token; an empty body gives "".
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    public static String enc(String s) {
        // Form encoding in UTF-8: a space becomes "+", and Chinese text becomes %-escaped bytes.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, resume and makes the window visible, so views can be clicked
        // at once.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // Runs the work the click posted, such as dialogs, toasts and started screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The camera the screen opened takes a photo into the file it was given; returns its request. */
    protected static Intent shoot(Activity a) {
        Intent camera = nextStarted(a);
        // Stands in for the camera: a 40×30 JPEG written where the screen asked for it.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return camera;
    }
}
