package com.beltario.zxhq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start: with the stand-in shop server running, launches the app's launcher activity as
 * Android's launcher would, opens each activity the app starts, and prints every screen it reaches
 * (activity and visible texts). It asserts nothing and is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Host.server();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Host.open(intent);
        print(screen);
        // The loop stops after 5000 ms with no new activity started. Each new screen resets the
        // wait, so a chain of screens is followed to its end.
        for (int waited = 0; waited < 5000; waited += 100) {
            Host.run(100);
            Intent next = Host.nextStarted();
            if (next != null) {
                screen = Host.open(next);
                waited = 0;
                // 1500 ms lets the new screen load its data before its texts are printed.
                Host.run(1500);
                print(screen);
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : Host.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
