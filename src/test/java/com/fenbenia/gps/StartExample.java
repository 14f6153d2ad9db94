/*
 * Walks the first two screens as the launcher and the user would. It resolves the launcher
 * activity from the manifest, builds it, presses continue, and then builds whatever activity that
 * screen asked Android to start. For each screen it prints the visible texts and draws the decor
 * view at 1080×1920 into a PNG under target/screenshots. Network requests go through StubServer
 * while it runs.
 */
package com.fenbenia.gps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbenia.gps.splash.StartupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: plays the host's part on a fresh install. Run by the README's start command; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.startAsProxy();
        // A launcher intent limited to this package, so only the app's own entry activity matches.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity's class name; with no launcher entry in the manifest,
        // get(0) throws.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        // Built as StartupActivity, with the launcher's component set on the intent the way
        // Android would start it. setup() runs create, start, resume and visible.
        Activity startup = Robolectric.buildActivity(StartupActivity.class,
                launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
        show(startup, "startup");
        startup.findViewById(R.id.btn_continue).performClick();
        // Advances the main looper one second so the work the continue press posted, including the
        // start request, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(startup).getNextStartedActivity();
        // The next screen's class comes from the started intent's component and must be an
        // Activity subclass. If nothing was started, next is null and this throws.
        Activity map = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Another second, so the new screen's posted start-up work runs before it is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(map, "map");
        server.stop();
    }

    static void show(Activity activity, String screen) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + screen + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(decor);
        // Measuring and laying out at a fixed size gives the decor view real bounds; otherwise it
        // may have no size to draw.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, and the parent folders are
        // created when missing.
        File png = new File("target/screenshots/" + screen + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    static void printTexts(View v) {
        // A view that is not visible is skipped together with all its children, the same rule
        // Helpers.findText uses.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
