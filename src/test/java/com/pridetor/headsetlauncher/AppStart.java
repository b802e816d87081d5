/*
 * Asks the package manager for this package's MAIN/LAUNCHER activities and builds the first match
 * by its class name with the launch intent. It then draws that activity's decor view into an ARGB
 * bitmap and writes it as a PNG.
 */
package com.pridetor.headsetlauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host, not a test: installs a few launcher apps, launches the activity
 * that the manifest declares as MAIN/LAUNCHER and writes a screenshot of it under target/.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestApps.install("org.example.music", "Music");
        TestApps.install("org.example.radio", "Radio");
        TestApps.install("org.example.podcasts", "Podcasts");
        TestApps.install("org.example.audiobooks", "Audiobooks");

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ActivityInfo main = context.getPackageManager().queryIntentActivities(launch, 0)
                .get(0).activityInfo;
        launch.setClassName(main.packageName, main.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(main.name).asSubclass(Activity.class), launch).setup().get();
        TestApps.idle(0);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Native graphics mode is what makes this draw produce real pixels.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist for the
        // stream to open.
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
