package com.brivadex;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start under Robolectric (README): the backend stand-in on a loopback port, the launcher
 * activity through its launcher intent, then the screen it opens; prints that screen's visible texts
 * and saves a screenshot as target/start-screen.png (a phone's screen: 360 x 720 dp). Run with
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {

    @After
    public void stop() {
        AppHost.stop();
    }

    @Test
    public void start() throws Exception {
        AppHost.startBackend();
        AppHost.bindRequestService();
        Activity splash = AppHost.launch();
        Activity screen = AppHost.followNextActivity(20000);
        AppHost.settle(5000);
        System.out.println("Started " + splash.getClass().getSimpleName() + ", reached " + screen.getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File shot = AppHost.screenshot(screen, new File("target/start-screen.png"));
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }
}
