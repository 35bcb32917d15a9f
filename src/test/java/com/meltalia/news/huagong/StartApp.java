/*
 * Runs the app under Robolectric from FirstActivity, following each activity launch until none is
 * pending, then prints the last screen's texts and saves its drawing as a PNG under target. Native
 * graphics mode lets the decor view draw real pixels into the bitmap.
 */
package com.meltalia.news.huagong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the stand-in backend, FirstActivity launched in Robolectric, the activities it starts
 * followed to the landing screen, whose texts are printed and whose picture is saved as target/landing.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity current = launch(FirstActivity.class);
        // Each pass takes the next started intent from the application's shadow, builds and sets
        // up that activity, and settles; the loop ends when no intent is left or an intent has no
        // component, as an implicit one has.
        while (true) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started: " + cls.getName());
            current = Robolectric.buildActivity(cls, next).setup().get();
            settle();
        }
        settle();
        System.out.println("landing screen: " + current.getClass().getName());
        System.out.println(screenText(current));
        View root = current.getWindow().getDecorView();
        // Width and height are raised to at least 1, since Bitmap.createBitmap throws on a zero
        // size, which a view that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/landing.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
