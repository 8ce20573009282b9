/*
 * Walks the app's screens breadth first from the launcher intent, with Robolectric as the host and
 * BackendStandIn serving requests on the port given by the backend.listen property, or 0 if it is
 * unset. Each activity class is built once, left to settle, printed as the texts of its visible
 * views, and drawn to a PNG under target/screens. Then the tab contents of a TabActivity, and
 * every explicit activity started after five seconds of looper time, are queued next.
 */
package com.nordarel.quicklyask_doctor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendStandIn;
import backend.ExampleHosts;

/**
 * The start command (README): starts the app as Android would, with Robolectric as the host, against the
 * backend stand-in; prints each screen it reaches and draws it to target/screens/. Not part of `mvn -B test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ExampleHosts.install(BackendStandIn.start(Integer.getInteger("backend.listen", 0)));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Deque<Intent> screens = new ArrayDeque<>();
        screens.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Set<String> seen = new HashSet<>();
        while (!screens.isEmpty()) {
            Intent intent = screens.poll();
            String name = intent.getComponent().getClassName();
            // Screens are keyed by class name, so a class reached again, even with other extras,
            // is skipped, and the walk ends once no new class turns up.
            if (!seen.add(name)) {
                continue;
            }
            Activity activity = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            AppTestBase.settle();
            show(activity);
            if (activity instanceof TabActivity) {
                TabHost host = activity.findViewById(android.R.id.tabhost);
                // The shadow keeps the tab specs in a private field, which is read by reflection
                // to queue each tab's content intent.
                List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
                for (TabHost.TabSpec spec : tabs) {
                    screens.add(shadowOf(spec).getContentAsIntent());
                }
            }
            // timers (a splash's countdown) run, then the screen it opens is followed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AppTestBase.settle();
            // Drains every start the application recorded; intents without a component, such as
            // implicit ones, are not followed.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null) {
                    screens.add(next);
                }
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        // A view that has not been laid out has zero size while a bitmap needs at least 1x1, so
        // each side is raised to at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
