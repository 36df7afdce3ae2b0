package com.dorrabex.stepbysteppolicesuit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app the way Android does: MyApplication (Robolectric makes it from the manifest),
 * the androidx.startup provider, the launcher SplashPage and, after its 3 s, MainPage. Writes a
 * screenshot of MainPage to target/screenshots/MainPage.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the app up to MainPage and returns it. */
    public static MainPage start() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dorrabex.stepbysteppolicesuit.androidx-startup");
        SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainPage.class, next).setup().get();
    }

    /** Draws the activity's window into a PNG under target/screenshots/. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void startApp() throws Exception {
        System.out.println("Screenshot: " + screenshot(start(), "MainPage").getAbsolutePath());
    }
}
