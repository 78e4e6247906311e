/*
 * Launches MainActivity and, if it finishes at once, follows the activity it started. It then
 * measures, lays out and draws that screen's window onto a 1080 by 1920 bitmap, writes the bitmap
 * as a PNG, and prints the window's visible texts.
 */
package com.welsavo.dimension;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start. Launches MainActivity as Android would, against the stand-in
 * server, follows it to the screen it lands on, saves that screen as target/start.png and prints
 * its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Drive.start(MainActivity.class);
        if (screen.isFinishing()) {
            ShadowActivity shadow = shadowOf(screen);
            // The next started activity's class name is turned into a Class, so follow can start
            // it and return it as that type.
            screen = Drive.follow(screen, Class.forName(shadow.peekNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class));
        }
        Drive.waitUntil(() -> true);
        View root = screen.getWindow().getDecorView();
        // Measuring and laying out at exact sizes gives the decor view bounds that match the
        // bitmap, so drawing fills all 1080 by 1920 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect. FileOutputStream
            // throws if the target directory does not exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen.getClass().getSimpleName() + ", saved target/start.png; its texts:");
        System.out.print(Drive.visibleTexts(root));
    }
}
