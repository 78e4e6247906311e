package com.welsavo.dimension;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Drives the app as a user would, against the stand-in server of stubs/. */
final class Drive {

    private static StubServer server;

    private Drive() {
    }

    /** One stand-in per class loader, set as the app's server before Route is first read. */
    static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer(Paths.get("stubs"), 0);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("dimension.server", server.url());
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds; requests answer on their own threads. The
     * looper's clock moves on with the real one, so frames are drawn as on a device.
     */
    static void waitUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the screen");
    }

    /** Runs the main looper for this much real time, so replies still on their way come in. */
    static void idleFor(long millis) {
        long until = System.nanoTime() + Duration.ofMillis(millis).toNanos();
        waitUntil(() -> System.nanoTime() > until);
    }

    /** Starts, as Android would, the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** As Android does at the app's start: the stand-in, and the provider the manifest declares. */
    static <T extends Activity> T start(Class<T> activity) {
        server();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.welsavo.dimension.com.squareup.picasso");
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Signs in through LoginActivity and returns the MainActivity it opens. */
    static MainActivity signIn(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.bt_login).performClick();
        waitUntil(login::isFinishing);
        return follow(login, MainActivity.class);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The texts a user sees on the screen, one per line. */
    static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (shown != null && shown.length() > 0) out.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
