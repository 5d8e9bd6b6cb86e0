/*
 * Launches the package's launcher activity under Robolectric with native graphics, advances the
 * main looper until the loading overlay's tagged view leaves the content view, then dumps the
 * screen. start drives the flow and calls show once for the activity's decor view and once more
 * for the latest dialog if it is still showing. show first prints the visible texts through
 * printTexts, then measures, lays out and draws the view at display size into a bitmap written as
 * PNG.
 */
package com.custom.keyboard;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does: the manifest's launcher activity, run until its loading overlay
 * is gone. Prints the texts on the screen and saves it as target/start.png (and a dialog over it as
 * target/start-dialog.png). Left out of the default test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the launch intent's component; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // screen is in its resumed state before the looper is idled.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The overlay's own timer hides it after 7 s at the latest.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Capped at 100 rounds of 100 ms, which is 10 s of looper time and past the overlay's 7 s
        // timer; the loop ends early as soon as the tagged view is gone.
        for (int i = 0; i < 100 && content.findViewWithTag("loading_manager_tag") != null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        System.out.println("== " + launcher.getSimpleName());
        show(activity.getWindow().getDecorView(), "target/start.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever created, and a dismissed dialog is
        // skipped by the isShowing check.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            show(dialog.getWindow().getDecorView(), "target/start-dialog.png");
        }
    }

    private static void show(View window, String png) throws Exception {
        printTexts(window);
        DisplayMetrics metrics = window.getResources().getDisplayMetrics();
        // Drawing needs measured, laid-out bounds; EXACTLY makes the view fill the display, so a
        // 320x470 display gives a 320x470 bitmap.
        window.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    private static void printTexts(View view) {
        // Returning here skips an invisible or gone view together with its whole subtree, even
        // children that are themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank TextViews and their subclasses print no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recursion is depth-first in child order, so texts print in drawing order from back
            // to front.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
