package com.minerix.boosteragro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minerix.boosteragro.controllers.launch.LauncherActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The app's start here: the host's part only. Starts the stand-in server from stubs/, points the
 * app at it, launches LauncherActivity under Robolectric and prints what the first screen shows.
 * Usage: mvn -q test-compile exec:exec [-Dport=8080]
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.fromDataFile();
        // Port 0 lets the system pick a free port; a first argument fixes the port instead.
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.setProperty("boosteragro.server.url", server.url());
        // Set before JUnit starts, so the Robolectric runner sees it when it loads.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("Stand-in server at " + server.url());
        boolean ok = JUnitCore.runClasses(FirstScreen.class).wasSuccessful();
        server.stop();
        System.exit(ok ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class FirstScreen {
        @Test
        public void show() {
            // setupActivity runs create, start and resume, so the first screen is laid out before
            // it is printed.
            LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
            System.out.println("LauncherActivity shows:");
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) return;
            // Hidden subtrees and empty texts are skipped; visible texts print in tree order.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  [" + ((TextView) view).getText() + "]");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
