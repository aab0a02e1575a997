/*
 * Runs the app's launcher screen once under Robolectric with native graphics, against a
 * BackendServer on the port from server_api_url. Location permissions are granted first. Whatever
 * ends up in front, the showing dialog or else the activity window, is drawn to a PNG and its
 * visible texts are printed. The server is set up the same way as in AppTestSupport but owned by
 * this single test and stopped in finally.
 */
package com.velnoto.company;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnoto.backend.BackendData;
import com.velnoto.backend.BackendServer;

import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, as the README runs it (not part of the default test run): the backend
 * stand-in, then the launcher screen with BaseApplication under Robolectric, with the location
 * permission granted as a user would; the first screen is saved as target/app-start.png and its
 * texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartExample {

    @Test
    public void start() throws Exception {
        // The port comes from the app's own server_api_url, so its requests reach this server
        // without changing the app.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_api_url)).getPort();
        BackendServer backend = new BackendServer(BackendData.load()).start(port);
        // the stand-in also answers for the app's image hosts, as their HTTP proxy
        System.setProperty("http.proxyHost", "127.0.0.1");
        // These are JVM-wide properties, so every later HttpURLConnection in the run, image loads
        // included, goes through the local port.
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            // Granted before the screen is built, so its permission check finds them granted and
            // no system prompt is started.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = Robolectric.buildActivity(AppStart.class, launcher).setup().get();
            // Runs the work posted during start-up, so a dialog it opens is already showing when
            // the choice below is made.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that was opened and closed again falls back to the activity's window.
            View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
            save(shown, "target/app-start.png");
            System.out.println("first screen: " + screen.getClass().getSimpleName() + (dialog != null ? " with " + dialog.getClass().getSimpleName() : ""));
            print(shown);
        } finally {
            // The server is stopped even when building, saving or printing fails.
            backend.stop();
        }
    }

    private static void save(View view, String path) throws Exception {
        // A window never laid out has width 0. It is measured within 1080 by 1920 and laid out at
        // the measured size, because createBitmap rejects a zero width or height.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory has to exist there.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }

    private static void print(View view) {
        // Only the TextView's own visibility is checked, so text inside a hidden parent is still
        // printed; children are visited depth-first in child order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
