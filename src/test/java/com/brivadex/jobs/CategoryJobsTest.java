/*
 * Robolectric tests that start the app against a local backend, switch to the second tab and check
 * the categories list and where its rows lead. openShop runs the start sequence (backend, request
 * service, launch, main activity) and waits until the list shows rows. tapRow clicks a row found
 * by its texts. Each test then follows the next started activity and waits for the backend's data
 * to appear there.
 */
package com.brivadex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.AppHost;
import com.brivadex.R;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.ProductActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The categories (the Shop tab: the categories feature of stubs/data, shown through
 * CategoryRecyclerAdapter), from the app's start against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

    /**
     * Runs after every test, so each test's openShop starts the app and backend from scratch.
     */
    @After
    public void stop() {
        AppHost.stop();
    }

    /** Starts the app and taps the Shop tab; the categories list it shows. */
    private RecyclerView openShop() {
        try {
            // startBackend throws a checked IOException; wrapping it in an AssertionError fails
            // the test without making openShop declare it.
            AppHost.startBackend();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        AppHost.bindRequestService();
        AppHost.launch();
        Activity main = AppHost.followNextActivity(20000);
        // The sliding tab layout's first child holds the tab views, so child 1 is the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Gives the pager time to switch pages before the list is looked up.
        AppHost.settle(300);
        // Looking the list up under the pager keeps the search to the pages it holds.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.mainViewpager).findViewById(R.id.category_list_recyclerView);
        // Polls for up to 10000 ms until the list is on screen with at least one row bound.
        AppHost.waitFor("the categories", () -> list.isShown() && list.getChildCount() > 0, 10000);
        return list;
    }

    /** Taps the row of the list that shows that name. */
    private static void tapRow(RecyclerView list, String name) {
        // Only rows attached to the list are searched, so a row scrolled off screen is not found
        // and the error lists what is visible instead.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHost.visibleTexts(row).contains(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + AppHost.visibleTexts(list));
    }

    @Test
    public void theCategoriesListTheConfiguredCollections() {
        RecyclerView list = openShop();
        // Only the first four visible texts are compared, in order, so the list may hold more.
        assertEquals(Arrays.asList("New Arrivals", "Seasons", "Summer and more", "Accessories"), AppHost.visibleTexts(list).subList(0, 4));
    }

    @Test
    public void aCategoryOpensItsProductList() {
        tapRow(openShop(), "Accessories");
        Activity products = AppHost.followNextActivity(10000);
        assertTrue(products instanceof ProductActivity);
        AppHost.waitFor("the category's products", () -> AppHost.visibleTexts(products.getWindow().getDecorView()).contains("Leather Belt"), 20000);
    }

    @Test
    public void aCategoryWithSubCategoriesOpensThem() {
        tapRow(openShop(), "Seasons");
        Activity seasons = AppHost.followNextActivity(10000);
        // A category with sub-categories opens another container screen rather than a product
        // list.
        assertTrue(seasons instanceof MainActivityContainer);
        RecyclerView sub = seasons.findViewById(R.id.category_list_recyclerView);
        // The list is looked up once, so if it is null the wait can only time out.
        AppHost.waitFor("the sub-categories", () -> sub != null && sub.getChildCount() > 0, 10000);
        assertEquals(Arrays.asList("Summer Collection"), AppHost.visibleTexts(sub));
        assertEquals("Seasons", ((TextView) seasons.findViewById(R.id.toolbar_title)).getText().toString());
        tapRow(sub, "Summer Collection");
        Activity summer = AppHost.followNextActivity(10000);
        assertTrue(summer instanceof ProductActivity);
        AppHost.waitFor("the sub-category's products", () -> AppHost.visibleTexts(summer.getWindow().getDecorView()).contains("Linen Shirt"), 20000);
    }
}
