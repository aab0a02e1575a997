package com.velnoto.company;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.backend.BackendData;
import com.velnoto.backend.BackendServer;
import com.velnoto.company.controls.pullrefresh.PullRefreshView;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the screen tests: runs the backend stand-in for the test class, gives every test the
 * seed data again, and drives the app's screens as a user does (clicks, waiting for the worker
 * threads and the main looper).
 */
public abstract class AppTestSupport {

    protected static BackendServer backend;

    /** Starts the stand-in at the port of the app's own setting, or gives it the seed data again. */
    @Before
    public void resetBackend() throws Exception {
        if (backend == null) {
            int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_api_url)).getPort();
            backend = new BackendServer(BackendData.load()).start(port);
            // the stand-in also answers for the app's image hosts, as their HTTP proxy
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        } else {
            backend.data.reload();
        }
    }

    /**
     * Main's message check runs until Main is destroyed, which a test does not do: it ends with
     * the test, so that later tests' messages are left to their own Main.
     */
    @After
    public void stopMessageCheck() throws Exception {
        if (Main.instance != null) {
            Field stopped = Main.class.getDeclaredField("isPollStopped");
            stopped.setAccessible(true);
            stopped.setBoolean(Main.instance, true);
        }
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Pulls a list down far enough and lets go. */
    public static void pullToRefresh(PullRefreshView pull) {
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    /** Runs the main looper until the condition holds, while the app's worker threads answer. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen the app starts and creates it as the system would. */
    public static <T extends Activity> T next(Class<T> screen) {
        Intent started = nextIntent();
        if (!started.getComponent().getClassName().equals(screen.getName())) {
            fail("started " + started.getComponent().getClassName() + " instead of " + screen.getName());
        }
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the app starts, as the Intent it started it with (permission prompts aside). */
    public static Intent nextIntent() {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            do {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (started[0] != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started[0].getAction()));
            return started[0] != null;
        });
        return started[0];
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the same view again, after the app's guard against double clicks has passed. */
    public static void clickAgain(Activity screen, int id) {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        click(screen, id);
    }

    /** Does the tap that makes the list load and waits for the list's answer, as a user waits before the next tap. */
    public static void loads(ListView list, Runnable tap) {
        int[] answers = new int[1];
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }
        };
        list.getAdapter().registerDataSetObserver(observer);
        try {
            tap.run();
            waitFor(() -> answers[0] > 0);
        } finally {
            list.getAdapter().unregisterDataSetObserver(observer);
        }
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The message of the newest prompt the app shows, once one is shown. */
    public static String prompt() {
        String[] text = new String[1];
        waitFor(() -> (text[0] = latestPrompt()) != null);
        return text[0];
    }

    private static String latestPrompt() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                return message == null ? "" : message.getText().toString();
            }
        }
        return null;
    }
}
