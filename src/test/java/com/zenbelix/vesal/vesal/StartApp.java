/*
 * Launches the app at SplashActivity with its HTTP traffic routed to a local StandInServer, then
 * follows it screen by screen. Robolectric only records started activities, so the loop idles the
 * main looper in 50 ms steps, takes each recorded start and builds that activity itself, and
 * grants any permissions asked for. Each new screen resets an 8-second quiet window; the run ends
 * and the server stops once 8 seconds pass with no new screen. show() numbers the screens through
 * the screens field, which also prefixes each picture's file name.
 */
package com.zenbelix.vesal.vesal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zenbelix.vesal.vesal.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric as a phone would, from its launcher SplashActivity, against the stand-in
 * server. Answers permission requests as a user who allows them; for each screen the app reaches it prints the
 * activity and its texts and saves a picture under target/screens/. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    private int screens;

    @Test
    public void start() throws Exception {
        int port = AppTestBase.freePort();
        StandInServer server = StandInServer.start(port);
        // The JVM's http.proxy properties send plain HTTP requests to the server on the free port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Activity activity = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        long quietUntil = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < quietUntil) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (AppTestBase.allowPermissions(activity)) {
                System.out.println("[start] allowed the permissions " + activity.getClass().getSimpleName() + " asked for");
            }
            // Only intents that name a component are built; any others are taken off the queue and
            // dropped.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = show(Robolectric.buildActivity(type, intent).setup().get());
                quietUntil = System.currentTimeMillis() + 8000;
            }
            // A real sleep gives background threads time between looper steps.
            Thread.sleep(50);
        }
        server.stop();
    }

    private Activity show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("[start] screen " + (++screens) + ": " + activity.getClass().getName());
        System.out.println("[start]   texts: " + AppTestBase.texts(root));
        // A view that has not been laid out has zero size and no bitmap can be made for it, so
        // such screens only get their texts printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Names join the screen number and the activity, for example 3-MainActivity.png.
            File file = new File(dir, screens + "-" + activity.getClass().getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("[start]   picture: " + file);
        }
        return activity;
    }
}
