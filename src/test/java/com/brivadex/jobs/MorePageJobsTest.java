/*
 * Drives the More tab in Robolectric, starting every test from the app's launch through
 * AccountScreens.startApp and tapping rows by their visible text. The helpers chain together: more
 * taps the tab and settles, pageOpened follows the web page a row starts and reads the URL its
 * WebView loaded, started reads intents the app launched without running them, and restartAfter
 * follows the splash screen and then the main screen that replaces it. Each test works on one main
 * activity, which the helpers return so that calls can be chained.
 */
package com.brivadex.jobs;

import static com.brivadex.jobs.AccountScreens.EMAIL;
import static com.brivadex.jobs.AccountScreens.PASSWORD;
import static com.brivadex.jobs.AccountScreens.answer;
import static com.brivadex.jobs.AccountScreens.choose;
import static com.brivadex.jobs.AccountScreens.login;
import static com.brivadex.jobs.AccountScreens.tap;
import static com.brivadex.jobs.AccountScreens.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.brivadex.AppHost;
import com.brivadex.R;
import com.brivadex.activities.ContactUsActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The More tab (MorePageFragment as MoreFragment), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MorePageJobsTest {

    @After
    public void stop() throws Exception {
        // Runs after every test, so each one begins again from a fresh launch rather than from the
        // screens the last test left.
        AccountScreens.stop();
    }

    /** The app's start, then the More tab. */
    private static Activity morePage() throws Exception {
        Activity main = AccountScreens.startApp();
        return more(main);
    }

    private static Activity more(Activity main) {
        tap(main, "More");
        // The pause lets the tab's rows appear before callers read or tap them; the tab lives
        // inside the main activity, so that same activity is returned.
        AppHost.settle(2000);
        return main;
    }

    private static Intent started() {
        // Each call takes one recorded launch off Robolectric's queue and returns null when none
        // is left, so checks must call this once per tap, in the order of the taps.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The address that the page opened by a tap shows. */
    private static String pageOpened(Activity main, String entry) {
        tap(main, entry);
        // The page is a new activity, followed for up to 5000 ms; the shadow WebView reports the
        // last URL passed to it without loading anything.
        Activity page = AppHost.followNextActivity(5000);
        return shadowOf((WebView) page.findViewById(R.id.web_page_webView)).getLastLoadedUrl();
    }

    /** A choice in the row's dialog that restarts the app; the main screen it reaches, on its More tab. */
    private static Activity restartAfter(Activity main, String row, String choice) {
        tap(main, row);
        choose(choice);
        // The two follows must come in this order: first the splash screen, then the main screen
        // it starts, allowing up to 20000 ms for the restart.
        assertEquals(SplashActivity.class, AppHost.followNextActivity(5000).getClass());
        Activity restarted = AppHost.followNextActivity(20000);
        AppHost.settle(1500);
        // The tab is opened again on the restarted activity, because the caller's activity is no
        // longer the one returned.
        return more(restarted);
    }

    @Test
    public void infoPagesAndPoliciesOpenTheirPages() throws Exception {
        Activity main = morePage();
        assertTrue(texts(main).containsAll(asList("Information", "About us", "FAQ",
                "Policies", "Privacy Policy", "Refund Policy", "Shipping Policy", "Terms of Service")));
        // Each call taps its row and follows the page that row starts, so the two checks run one
        // after the other from the same main screen.
        assertEquals("https://shop.brivadex.example/pages/about-us", pageOpened(main, "About us"));
        assertEquals("https://shop.brivadex.example/policies/refund-policy", pageOpened(main, "Refund Policy"));
    }

    @Test
    public void contactUsRateAndShareOpenTheirScreens() throws Exception {
        Activity main = morePage();
        // Contact us is clicked through its layout id, not found by its text.
        main.findViewById(R.id.layout_contact_us).performClick();
        assertEquals(ContactUsActivity.class.getName(), started().getComponent().getClassName());
        tap(main, "Rate the app");
        assertEquals("https://play.google.com/store/apps/details?id=com.brivadex", started().getDataString());
        tap(main, "Share the app");
        // The share tap launches a chooser, and the real send intent travels inside it as
        // EXTRA_INTENT, so it is unwrapped before its action and text are checked.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Brivadex Demo: https://"));
    }

    @Test
    public void theLoginRowLogsOutAndOpensTheLogin() throws Exception {
        Activity main = AccountScreens.startApp();
        // The login happens before the tab opens, so the tab shows the Logout row.
        assertTrue(login(EMAIL, PASSWORD));
        more(main);
        tap(main, "Logout");
        answer(AccountScreens.OK);
        AppHost.settle(1500);
        Bundle state = new Bundle();
        state.putString("TAG", main.getString(R.string.is_user_loged_in));
        // The bundle's TAG names the logged-in preference key, and the flag under that key in the
        // bundle returned for request code 8 must read false once the logout is confirmed.
        assertFalse(AppHost.request(8, state).getBoolean(main.getString(R.string.is_user_loged_in)));
        tap(main, "Login");
        // After the logout, the same row reads Login and starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aCurrencySwitchShowsPricesInTheNewCurrency() throws Exception {
        Activity main = morePage();
        tap(main, "Currency");
        choose("Euro");
        AppHost.settle(1500);
        assertTrue(texts(main).contains("Euro"));
        tap(main, "Home");
        tap(main, "Chino Shorts");
        Activity product = AppHost.followNextActivity(5000);
        AppHost.settle(2000);
        // The product page must show these exact euro amounts, so the check depends on the prices
        // the backend serves.
        assertTrue(texts(product).containsAll(asList("€35.88", "€45.08")));
    }

    @Test
    public void aLanguageSwitchRestartsTheAppInThatLanguageKeepingTheCurrency() throws Exception {
        Activity main = morePage();
        tap(main, "Currency");
        choose("Euro");
        AppHost.settle(1500);
        // Euro is chosen before the language restart, so the checks afterwards show that the
        // currency survives the restart.
        main = restartAfter(main, "Language", "Français");
        assertTrue(texts(main).containsAll(asList("Français", "Euro", "€35.88")));
    }

    @Test
    public void changedInfoPagesWaitBehindTheNewUpdatesNotice() throws Exception {
        Activity main = AccountScreens.startApp();
        // Mode 0 is MODE_PRIVATE, in the file named after the package; commit writes
        // synchronously, so the cached page list differs from the server's before the tab reads
        // it.
        main.getSharedPreferences(main.getPackageName(), 0).edit()
                .putString("PAGE_RESPONSE", "[{\"title\":\"Old page\",\"url\":\"https://shop.brivadex.example/pages/old\"}]").commit();
        more(main);
        String notice = main.getString(R.string.msg_new_updates_available);
        assertTrue(texts(main).contains(notice));
        assertFalse(texts(main).contains("About us"));
        tap(main, notice);
        assertTrue(texts(main).containsAll(asList("About us", "FAQ")));
        assertFalse(texts(main).contains(notice));
    }

    @Test
    public void aStoreSwitchRestartsTheAppOnTheOtherStore() throws Exception {
        // restartAfter asserts that the splash screen comes first, so the store switch must go
        // through a full restart.
        Activity main = restartAfter(morePage(), "Store", "Brivadex Europe");
        assertTrue(texts(main).containsAll(asList("Start", "Brivadex Europe")));
    }
}
