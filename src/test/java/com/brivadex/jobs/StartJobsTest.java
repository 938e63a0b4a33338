/*
 * Drives the whole start-up under Robolectric through AppHost. Each test prepares the backend,
 * binds the request service and launches the first screen, then follows the next started activity
 * to the main menu. One test waits for the home grid to load, then checks the tab labels and the
 * grid's products. The other starts with the backend down, checks the start screen's error text,
 * then brings the backend up and presses retry.
 */
package com.brivadex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brivadex.AppHost;
import com.brivadex.MainMenuTypeThree;
import com.brivadex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The app's start: SplashActivity through the launcher intent to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @After
    public void stop() {
        // Runs after each test even when an assertion failed, so cleanup never depends on the test
        // reaching its end.
        AppHost.stop();
    }

    @Test
    public void startReachesTheMainScreenWithTheConfiguredTabsAndTheHomeContent() throws Exception {
        AppHost.startBackend();
        AppHost.bindRequestService();
        AppHost.launch();
        // followNextActivity waits, with the same 20000 limit every wait here uses, for the
        // activity the launched screen starts next, which must be the main menu.
        Activity main = AppHost.followNextActivity(20000);
        assertTrue(main instanceof MainMenuTypeThree);
        View home = main.findViewById(R.id.home_screen_collections_popular_product_gridview);
        // The grid fills asynchronously, so the test polls for a known product title before
        // reading any texts; asserting at once would race the load.
        AppHost.waitFor("the home content", () -> AppHost.visibleTexts(home).contains("Chino Shorts"), 20000);
        assertEquals(Arrays.asList("Home", "Shop", "Search", "Cart", "More"), AppHost.visibleTexts(main.findViewById(R.id.sliding_tabs)));
        List<String> texts = AppHost.visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("New Arrivals", "Chino Shorts", "$39.00", "Summer Dress")));
    }

    @Test
    public void withTheBackendDownTheStartShowsItsErrorAndRetry() throws Exception {
        AppHost.backendDown();
        AppHost.bindRequestService();
        Activity splash = AppHost.launch();
        View error = splash.findViewById(R.id.splash_error_layout);
        AppHost.waitFor("the start's error", error::isShown, 20000);
        assertEquals(splash.getString(R.string.base_url_failure), ((TextView) splash.findViewById(R.id.splash_error_message)).getText().toString());

        AppHost.startBackend();
        // Retry is pressed on the same splash instance, which must then reach the main menu
        // without a new launch.
        splash.findViewById(R.id.splash_retry_button).performClick();
        assertTrue(AppHost.followNextActivity(20000) instanceof MainMenuTypeThree);
    }
}
