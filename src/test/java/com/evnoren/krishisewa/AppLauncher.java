/*
 * Runs a fixed 120-step loop instead of waiting for a condition. Each step advances the main
 * looper by 100 ms, then sleeps briefly so background request threads can post their results. At
 * most one newly started activity is opened per step. Only the latest activity is tracked; earlier
 * ones stay created.
 */
package com.evnoren.krishisewa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evnoren.krishisewa.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (README): runs the stub backend and launches SplashActivity under
 * Robolectric, the app's host here, driving the main looper for twelve seconds so that the screens
 * follow each other, and prints each activity that shows with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        TestSupport.backend();
        Activity showing = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(showing);
        for (int step = 0; step < 120; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives ApiExecutor's worker threads time to finish and post to the
            // looper before the next idle.
            Thread.sleep(10);
            Intent next = TestSupport.nextStarted();
            // getNextStartedActivity hands out each started intent once. An intent without an
            // explicit component is skipped.
            if (next != null && next.getComponent() != null) {
                showing = TestSupport.open(next);
                print(showing);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== showing " + activity.getClass().getSimpleName() + ": "
                + TestSupport.texts(activity.getWindow().getDecorView()));
    }
}
