/*
 * Launches whatever activity the merged manifest declares as launcher, with Wi-Fi connected and
 * the traffic counters rising. It then lets the main looper run three simulated seconds, prints
 * the visible text of the screen and of any dialog on top, and renders the decor view to a PNG.
 * The native graphics mode is what lets draw produce real pixels.
 */
package com.ixdetix.wifi.auto.dp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: runs the manifest's LAUNCHER activity under Robolectric for a few
 * seconds, prints the texts on screen and saves a screenshot to target/start-screen.png.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is null if the manifest has no launcher entry, and getComponent below
        // would then throw.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        TestDevice.connectWifi("HomeNet");
        // Starting totals: 5,000,000 bytes received and 200,000 bytes sent.
        ShadowTrafficStats.setTotalRxBytes(5_000_000);
        ShadowTrafficStats.setTotalTxBytes(200_000);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int second = 1; second <= 3; second++) {
            // Each second raises the totals by 1,350,000 bytes received and 48,000 sent. After
            // second 1 they are 6,350,000 and 248,000; after second 3 they are 9,050,000 and
            // 344,000.
            ShadowTrafficStats.setTotalRxBytes(5_000_000 + second * 1_350_000);
            ShadowTrafficStats.setTotalTxBytes(200_000 + second * 48_000);
            // idleFor moves the clock forward one second and runs the delayed main-thread tasks
            // due within it, so per-second updates see the new totals.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Can be null if no dialog was ever shown, and only a dialog that is still showing gets
        // printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Uses the decor view's size after layout, and createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and that directory must
        // already exist for the stream to open.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children. The walk is depth-first
        // in child order, so the output follows the view tree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
