/*
 * Drives the account page end to end under Robolectric: each test starts the app, usually logs in
 * through the shared AccountScreens helpers, opens My Account from the More tab, then taps rows,
 * answers dialogs and reads toasts and on-screen texts. The tests share no fields. accountPage and
 * opened chain the start, login and navigation steps. Teardown is handed to AccountScreens.stop
 * after each test.
 */
package com.brivadex.jobs;

import static com.brivadex.jobs.AccountScreens.EMAIL;
import static com.brivadex.jobs.AccountScreens.PASSWORD;
import static com.brivadex.jobs.AccountScreens.answer;
import static com.brivadex.jobs.AccountScreens.dialog;
import static com.brivadex.jobs.AccountScreens.login;
import static com.brivadex.jobs.AccountScreens.tap;
import static com.brivadex.jobs.AccountScreens.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import com.brivadex.AppHost;
import com.brivadex.R;
import com.brivadex.activities.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ecommerce.plobalapps.shopify.storefront.Json;
import ecommerce.plobalapps.shopify.storefront.ShopSession;
import ecommerce.plobalapps.shopify.storefront.StorefrontClient;
import ecommerce.plobalapps.shopify.storefront.StorefrontQueries;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * The account page (ProfileFragment), reached from the app's start through the More tab's
 * "My Account" row, with the customer logged in as the login screen logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * JUnit runs this after every test, passed or failed, so the teardown in AccountScreens.stop
     * also happens when an assertion ends a test early.
     */
    @After
    public void stop() throws Exception {
        AccountScreens.stop();
    }

    /** The app's start, a login, then More and My Account. */
    private static Activity accountPage() throws Exception {
        Activity main = AccountScreens.startApp();
        // The login is asserted before navigating, so a failed login stops the test here rather
        // than later as a missing name on the account page.
        assertTrue(login(EMAIL, PASSWORD));
        return AccountScreens.openFromMore(main, "My Account");
    }

    /** Taps a row of the account page; the texts of the screen it opens. */
    private static java.util.List<String> opened(Activity account, String row) {
        // Only for rows that start a new activity: followNextActivity waits up to five seconds for
        // it, and the settle lets its content load before the texts are read.
        tap(account, row);
        Activity screen = AppHost.followNextActivity(5000);
        AppHost.settle(1500);
        return texts(screen);
    }

    @Test
    public void showsTheCustomerAndOpensEditProfileOrdersAddressesFavouritesAndSettings() throws Exception {
        Activity account = accountPage();
        // The page must show the customer's full name, the email and a Logout row before any row
        // is tried; every row below is tapped on this same account activity.
        assertTrue(texts(account).containsAll(asList("Ada Lovelace", EMAIL, "Logout")));
        assertTrue(opened(account, "Edit Profile").containsAll(asList("Ada", "Lovelace", EMAIL)));
        assertTrue(opened(account, "My Orders").contains("You have not placed any orders yet."));
        // My Addresses opens a dialog, not an activity, so its texts come from the newest dialog's
        // window instead of through opened.
        tap(account, "My Addresses");
        AppHost.settle(1500);
        String addresses = AppHost.visibleTexts(dialog().getWindow().getDecorView()).toString();
        assertTrue(addresses.contains("12 Marylebone Road") && addresses.contains("400 Market Street"));
        assertTrue(opened(account, "Favourites").contains("Your wishlist is empty."));
        assertTrue(opened(account, "Settings").contains("Push notifications"));
    }

    @Test
    public void logsOut() throws Exception {
        Activity account = accountPage();
        // Logout asks for confirmation first; after OK and the settle, the same activity is read
        // again and must now show the visitor's login prompt instead of the name.
        tap(account, "Logout");
        answer(AccountScreens.OK);
        AppHost.settle(1500);
        assertTrue(texts(account).containsAll(asList("Login / Register", "Login")));
        assertFalse(texts(account).contains("Ada Lovelace"));
    }

    @Test
    public void changesThePasswordAfterRefusingATooShortOne() throws Exception {
        Activity account = accountPage();
        tap(account, "Change password");
        Dialog sheet = dialog();
        // A three-letter password is refused with the short-password toast and the sheet stays
        // open, so the same dialog is filled again with a longer one.
        enterPassword(sheet, "abc");
        assertEquals(account.getString(R.string.short_password_msg), ShadowToast.getTextOfLatestToast());
        enterPassword(sheet, "Babbage-1791");
        // The update is asynchronous, so the latest toast is polled for up to ten seconds; the
        // dialog answered after it leads to the page showing Login again.
        AppHost.waitFor("the new password", () -> "Password updated".equals(ShadowToast.getTextOfLatestToast()), 10000);
        answer(AccountScreens.OK);
        AppHost.settle(1500);
        assertTrue(texts(account).contains("Login"));
        // The old password must now fail and the new one succeed, which shows the change reached
        // the backend and not only the screen.
        assertFalse(login(EMAIL, PASSWORD));
        assertTrue(login(EMAIL, "Babbage-1791"));
    }

    /**
     * Writes the same text into both fields so that only the length rule, not the matching rule,
     * can refuse it, then presses the sheet's submit button.
     */
    private static void enterPassword(Dialog sheet, String password) {
        ((EditText) sheet.findViewById(R.id.editText_password)).setText(password);
        ((EditText) sheet.findViewById(R.id.editText_confirm_password)).setText(password);
        sheet.findViewById(R.id.btnEdit_profile).performClick();
    }

    @Test
    public void deletesTheAccountWithItsCartAndWishlist() throws Exception {
        Activity account = accountPage();
        // The cart and wishlist are filled through AppHost.request with a Bundle whose TAG is add
        // and whose item is keyed by the app's own string resources; each request must report
        // REQUEST_STATUS true.
        ProductModel shirt = new ProductModel();
        shirt.setProduct_id("gid://shopify/Product/1001");
        shirt.setTitle("Linen Shirt");
        ShoppingCartItem line = new ShoppingCartItem();
        line.setProduct(shirt);
        line.setVariant_id("gid://shopify/ProductVariant/100101");
        line.setQuantity(1);
        Bundle cart = new Bundle();
        cart.putString("TAG", "add");
        cart.putParcelable(account.getString(R.string.cart_item), line);
        assertTrue(AppHost.request(9, cart).getBoolean("REQUEST_STATUS"));
        Bundle wish = new Bundle();
        wish.putString("TAG", "add");
        wish.putParcelable(account.getString(R.string.wish_list), shirt);
        assertTrue(AppHost.request(10, wish).getBoolean("REQUEST_STATUS"));

        tap(account, "Delete account");
        answer(AccountScreens.OK);
        // The page showing Login marks the deletion done; the settle afterwards gives the app's
        // remaining work time before the cart and wishlist are checked empty.
        AppHost.waitFor("the deletion", () -> texts(account).contains("Login"), 10000);
        assertEquals("Your account has been deleted.", ShadowToast.getTextOfLatestToast());
        AppHost.settle(1000);
        assertTrue(AppDataHandler.getInstance(account).getCartItems().isEmpty());
        assertTrue(AppDataHandler.getInstance(account).getWishList().isEmpty());
        // A refused login with the original password shows the account is gone at the backend too.
        assertFalse(login(EMAIL, PASSWORD));
    }

    @Test
    public void aLoggedOutVisitorIsOfferedTheLoginAndNotTheAccountPages() throws Exception {
        // No login here: the app is started and My Account opened directly, so the page is in its
        // visitor state.
        Activity account = AccountScreens.openFromMore(AccountScreens.startApp(), "My Account");
        assertTrue(texts(account).containsAll(asList("Login / Register", "Login")));
        assertFalse(account.findViewById(R.id.btn_delete_account).isEnabled());
        tap(account, "My Orders");
        tap(account, "My Addresses");
        // getNextStartedActivity pops Robolectric's queue of started intents; null shows that
        // nothing waits in it after the two taps, so neither row started an activity for a
        // visitor.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(account, "Login");
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPasswordUnlikeItsConfirmationIsRefused() throws Exception {
        Activity account = accountPage();
        tap(account, "Change password");
        Dialog sheet = dialog();
        ((EditText) sheet.findViewById(R.id.editText_password)).setText("Babbage-1791");
        ((EditText) sheet.findViewById(R.id.editText_confirm_password)).setText("Babbage-1792");
        sheet.findViewById(R.id.btnEdit_profile).performClick();
        AppHost.settle(1000);
        assertEquals(account.getString(R.string.unmatch_password_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(login(EMAIL, PASSWORD));
    }

    @Test
    public void aSessionEndedAtTheShopLogsOutWithANotice() throws Exception {
        Activity main = AccountScreens.startApp();
        assertTrue(login(EMAIL, PASSWORD));
        // Deletes the customer's access token directly at the shop through the storefront client,
        // using the token the app keeps in its ShopSession, so the app still holds a token the
        // shop no longer accepts.
        StorefrontClient.query(StorefrontQueries.ACCESS_TOKEN_DELETE, Json.of("customerAccessToken",
                ShopSession.get(main).getAccessToken().accessToken));
        Activity account = AccountScreens.openFromMore(main, "My Account");
        // Opening the account page must then show an alert with the session-expired text;
        // answering OK leads back to the logged-out page.
        assertEquals(account.getString(R.string.session_expire), shadowOf((android.app.AlertDialog) dialog()).getMessage().toString());
        answer(AccountScreens.OK);
        AppHost.settle(1500);
        assertTrue(texts(account).contains("Login"));
    }
}
