/*
 * Exercises search as a user would under Robolectric on a 360 by 1200 dp screen: a test starts the
 * app, types into the search box, waits for the title to stop saying it is searching, then reads
 * product names, suggestions and the title from the view tree. The fields main, search and screen
 * hold the current activities and the tab's root view. Helpers such as type, title, results and
 * shownProducts always look inside search, so a test that moves to another search activity must
 * reassign search first. Requests recorded by the backend are read back to check which provider
 * queries were made.
 */
package com.brivadex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.AppHost;
import com.brivadex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The Search tab (SearchFragment) and the search screen (SearchProductNewActivity) from the app's
 * start: type-ahead search through the configured provider (stubs/data's search configuration:
 * searchanise, layout search_v1.1), paging, no result, keyword and category suggestions, sort, the
 * category browser and the barcode prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SearchJobsTest {

    /**
     * The app's first activity, set by start; the Search tab and its sort control live here.
     */
    private Activity main;
    /** The activity that shows the search: main for the tab, else the search screen. */
    private Activity search;
    /**
     * Root view of the Search tab, kept for clicks on prompts outside the results list.
     */
    private View screen;

    @After
    public void stop() {
        AppHost.stop();
        // System properties are JVM-wide, so the barcode property set by one test would otherwise
        // still be set in the next.
        System.clearProperty(com.brivadex.view.camera.CameraSourcePreview.BARCODE_PROPERTY);
    }

    /** Starts the app and opens the Search tab. */
    private void openSearchTab() throws Exception {
        start();
        click(main.getWindow().getDecorView(), "Search");
        screen = main.findViewById(R.id.search_product_search_edittext).getRootView();
        // The category browser's title marks the tab ready, so typing starts only once the tab has
        // loaded.
        AppHost.waitFor("the category browser", () -> title().equals("Shop by category"), 10000);
    }

    /** The app's start (on stubs/data, unless the test started the backend on other data). */
    private void start() throws Exception {
        // A test that started the backend on its own data beforehand has set AppHost.server, so
        // that backend is kept; otherwise the default one is started here.
        if (AppHost.server == null) {
            AppHost.startBackend();
        }
        AppHost.bindRequestService();
        AppHost.launch();
        main = AppHost.followNextActivity(20000);
        // search starts equal to main because the Search tab shows inside the first activity.
        search = main;
        AppHost.settle(1000);
    }

    /** Types a term, lets the typing pause pass and waits for the search to answer. */
    private void type(String term) {
        EditText box = search.findViewById(R.id.search_product_search_edittext);
        box.setText(term);
        AppHost.pass(700);
        // While a query runs the title starts with Searching, so the wait ends when it turns into
        // a result or no-result title.
        AppHost.waitFor("the results of " + term, () -> !title().startsWith("Searching"), 10000);
    }

    private String title() {
        return ((TextView) search.findViewById(R.id.search_top_title_TextView)).getText().toString();
    }

    private RecyclerView results() {
        return search.findViewById(R.id.search_product_productlist_listview);
    }

    /** The product names in the results list's rows that are laid out. */
    private List<String> shownProducts() {
        List<String> names = new ArrayList<>();
        collect(results(), R.id.txtView_product_name, names);
        return names;
    }

    private static void collect(View view, int id, List<String> texts) {
        // An invisible view hides its whole subtree, so only shown rows count; the RecyclerView
        // holds children only for laid-out rows, so rows scrolled off screen are not collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** Clicks the visible view showing the text (or its clickable parent). */
    static void click(View root, String text) {
        // find returns the first visible match in depth-first order, so when several views show
        // the same text the earliest in the tree wins.
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + AppHost.visibleTexts(root));
        }
        // Text views inside rows are often not clickable themselves, so the loop climbs to the
        // nearest clickable ancestor; if none is clickable it stops at the top view and clicks
        // that, and idle then runs what the click posted.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.idle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Compares against the trimmed text, so surrounding spaces in a label don't prevent a
        // match; a view that is not VISIBLE ends the search in its branch.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void typedTermShowsMatchingProductsThroughTheConfiguredProviderWithKeywordSuggestions() throws Exception {
        openSearchTab();
        type("summer");
        assertEquals("Results for \" summer\"", title());
        assertTrue(shownProducts().toString(), shownProducts().contains("Summer Dress"));
        // The backend's recorded search requests show that the term went through the configured
        // provider.
        assertTrue(AppHost.server.data().recorded.get("search").contains("searchanise: summer"));
        List<String> texts = AppHost.visibleTexts(results());
        // Next to products the list shows a lowercase keyword suggestion and a collection
        // suggestion.
        assertTrue(texts.toString(), texts.contains("summer dress") && texts.contains("Summer Collection"));

        // Tapping the keyword suggestion runs a search for it, which here narrows the list to a
        // single product.
        click(results(), "summer dress");
        AppHost.waitFor("the keyword's results", () -> shownProducts().equals(java.util.Collections.singletonList("Summer Dress")), 10000);
    }

    /** Scrolls the results to the end (again, while the page's details still load) until the next page shows. */
    private void scrollToNextPage() {
        // The item count before scrolling is the first page's size; each poll scrolls up a little
        // and then far past the end, so every attempt is a fresh scroll to the end even when the
        // list already sat there, until the adapter grows.
        int firstPage = results().getAdapter().getItemCount();
        AppHost.waitFor("the next page", () -> {
            results().scrollBy(0, -50);
            results().scrollBy(0, 100000);
            return results().getAdapter().getItemCount() > firstPage;
        }, 10000);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        openSearchTab();
        type("a");
        scrollToNextPage();
        // Exactly two recorded requests for the term a: the first page and the page that the
        // scroll loaded.
        assertEquals(2, java.util.Collections.frequency(AppHost.server.data().recorded.get("search"), "searchanise: a"));
    }

    @Test
    public void termThatMatchesNothingSaysNoResult() throws Exception {
        openSearchTab();
        type("zeppelin");
        assertEquals("No results for \"zeppelin\"", title());
        // No result hides the list entirely rather than showing it empty.
        assertEquals(View.GONE, results().getVisibility());
    }

    @Test
    public void sortAndFilterChosenOnTheFilterScreenApplyToTheResults() throws Exception {
        openSearchTab();
        type("summer");
        // The sort control opens a separate filter activity; AppHost.returnResult then brings its
        // choice back to main.
        main.findViewById(R.id.textView_sort).performClick();
        Activity filter = AppHost.followNextActivity(10000);
        AppHost.settle(500);
        click(filter.getWindow().getDecorView(), "Price: high to low");
        filter.findViewById(R.id.filter_apply_button).performClick();
        AppHost.returnResult(filter, main, 5000);
        AppHost.waitFor("the sorted results", () -> !shownProducts().isEmpty(), 10000);
        // Price high to low puts the dearest matching product first.
        assertEquals("Aviator Sunglasses", shownProducts().get(0));

        // the provider's facets are the filters: a product type keeps only its products
        main.findViewById(R.id.textView_sort).performClick();
        Activity again = AppHost.followNextActivity(10000);
        AppHost.settle(500);
        // Second pass through the filter screen, this time choosing a product type from the
        // provider's facets.
        click(again.getWindow().getDecorView(), "Dresses");
        again.findViewById(R.id.filter_apply_button).performClick();
        AppHost.returnResult(again, main, 5000);
        AppHost.waitFor("the filtered results", () -> shownProducts().equals(java.util.Arrays.asList("Summer Dress")), 10000);
    }

    @Test
    public void clearingTheBoxShowsTheCategories() throws Exception {
        openSearchTab();
        type("summer");
        main.findViewById(R.id.search_product_closeicon_imageview).performClick();
        AppHost.idle();
        assertEquals("Shop by category", title());
        assertEquals(View.VISIBLE, main.findViewById(R.id.load_category_fragment).getVisibility());
        assertTrue(AppHost.visibleTexts(main.findViewById(R.id.load_category_fragment)).contains("New Arrivals"));
    }

    @Test
    public void barcodePromptAsksForTheCameraAndOpensTheScanner() throws Exception {
        // The preferences are written before the app starts, in the preferences file named after
        // the package, so the start sees the scanner on and the camera marked as refused.
        Context app = RuntimeEnvironment.getApplication();
        // the shop's app has the scanner on, and the camera was refused before
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("barcode_scanner", true).putBoolean("has_camera_permission", false).apply();
        openSearchTab();
        click(screen, main.getString(R.string.search_scan_barcode_prompt));
        // Tapping the prompt must first ask for the camera permission.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        shadowOf(main).grantPermissions(Manifest.permission.CAMERA);
        // Granting in the shadow only changes the permission state, so the activity's callback is
        // called by hand with the request's own code and a result of 0, which is
        // PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, new int[]{0});
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // After the grant the scanner activity is started with autofocus on.
        assertEquals("com.brivadex.vision.barcode.BarcodeCaptureActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("AutoFocus", false));
    }

    @Test
    public void theHomesBarcodeBarAsksForTheCameraOnceAndAScanListsEachProductOnce() throws Exception {
        // the shop's app has the scanner on; the stand-in camera sees "scarf"
        AppHost.startBackendWith("apps/brivadex-demo/details.json", "\"product_actions_search\": [",
                "\"barcode_scanner\": true, \"product_actions_search\": [");
        // The property is read under CameraSourcePreview's BARCODE_PROPERTY key; stop clears it
        // again.
        System.setProperty(com.brivadex.view.camera.CameraSourcePreview.BARCODE_PROPERTY, "scarf");
        // The backend already runs on the changed app details, so start skips its own backend
        // start and keeps them.
        start();
        // This home bar starts the scanner activity directly, and the scanner asks for the camera
        // itself.
        main.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout).performClick();
        Activity scanner = AppHost.followNextActivity(5000);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission screen
        shadowOf(scanner).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        // The grant must be stored as has_camera_permission in the preferences, so a later scan
        // need not ask again.
        assertTrue(scanner.getSharedPreferences(scanner.getPackageName(), Context.MODE_PRIVATE).getBoolean("has_camera_permission", false));

        // The scan opens the search screen; search is reassigned so title and shownProducts read
        // it, and the list must hold the scanned product exactly once.
        search = AppHost.followNextActivity(5000);
        AppHost.pass(700);
        AppHost.waitFor("the results", () -> title().contains("scarf"), 10000);
        AppHost.settle(1500);
        assertEquals(java.util.Arrays.asList("Silk Scarf"), shownProducts());
    }

    @Test
    public void searchScreenFromTheToolbarSuggestsPagesAndOpensACategory() throws Exception {
        start();
        // The toolbar icon opens the separate search activity rather than the tab, and the test
        // checks its class by name.
        main.findViewById(R.id.imageView_search_view).performClick();
        search = AppHost.followNextActivity(10000);
        assertEquals("com.brivadex.activities.SearchProductNewActivity", search.getClass().getName());
        AppHost.waitFor("the category browser", () -> AppHost.visibleTexts(search.findViewById(R.id.load_category_fragment)).contains("New Arrivals"), 10000);
        type("a");
        List<String> texts = AppHost.visibleTexts(results());
        // A one-letter term yields a lowercase keyword suggestion and page suggestions such as All
        // Products.
        assertTrue(texts.toString(), texts.contains("accessories") && texts.contains("All Products"));
        click(results(), "Accessories");
        // Choosing a category suggestion opens the product list activity with the collection's id
        // in the ID extra.
        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.brivadex.activities.ProductActivity", list.getComponent().getClassName());
        assertEquals("gid://shopify/Collection/303", list.getStringExtra("ID"));

        // The search screen's results list must page the same way as the tab's.
        scrollToNextPage();
    }
}
