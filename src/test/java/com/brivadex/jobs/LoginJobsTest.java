/*
 * Exercises the account flows: e-mail login, social sign-in whose result system properties script,
 * the login screen's other links, registration and phone sign-up. Each test reaches the login
 * screen from the drawer through openLogin or from the cart's Place Order. It fills fields and
 * taps buttons directly, then hands activity results back with AppHost.returnResult until the main
 * screen's drawer shows the customer's name and Logout. The customers that the server records tell
 * a registration apart from a login of an existing account. stop() clears the properties, so one
 * test's scripted account does not carry into the next.
 */
package com.brivadex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.brivadex.AppHost;
import com.brivadex.R;
import com.brivadex.activities.ForgotPasswordActivity;
import com.brivadex.activities.GuestLoginActivity;
import com.brivadex.activities.LoginRegisterActivity;
import com.brivadex.activities.MainActivityContainer;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ecommerce.plobalapps.shopify.data.product.repository.ProductRepository;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

/**
 * E-mail login, social login (the sign-in stand-ins complete with the account
 * that brivadex.signin.google / .facebook names), the login screen's other ways on, and registration,
 * each from the app's start (the drawer's Login entry; for guest checkout the cart's Place Order)
 * against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The tests set these to an e-mail and a display name joined by a vertical bar.
     */
    private static final String GOOGLE = "brivadex.signin.google";
    private static final String FACEBOOK = "brivadex.signin.facebook";

    /**
     * The main screen, whose drawer is read to see who is logged in.
     */
    private Activity main;
    /**
     * The login screen from followToLogin; the register and phone screens hand their results back
     * to it.
     */
    private Activity login;

    @After
    public void stop() {
        AppHost.stop();
        System.clearProperty(GOOGLE);
        System.clearProperty(FACEBOOK);
        System.clearProperty("brivadex.stubdata");
    }

    /** Starts the app, taps the drawer's Login entry and brings up the login screen. */
    private void openLogin() throws Exception {
        main = AccountScreens.startApp();
        // While nobody is logged in, the drawer's name line opens the login screen.
        main.findViewById(R.id.textView_name).performClick();
        followToLogin();
    }

    private void followToLogin() {
        login = AppHost.followNextActivity(10000);
        // The wait takes the Facebook button gaining a click listener as the sign that the login
        // configuration has been applied.
        AppHost.waitFor("the login configuration", () -> login.findViewById(R.id.btnFacebook).hasOnClickListeners(), 10000);
    }

    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    private void loginWith(String email, String password) {
        type(login.findViewById(R.id.editTxt_edit_username), email);
        type(login.findViewById(R.id.editTxt_password), password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The drawer's login view: the customer's name and whether Logout shows. */
    private String drawerLogin() {
        TextView logout = main.findViewById(R.id.textView_login);
        // Gives "Login" while logged out, or the name followed by " | Logout" once Logout is
        // visible.
        return ((TextView) main.findViewById(R.id.textView_name)).getText()
                + (logout.getVisibility() == View.VISIBLE ? " | " + logout.getText() : "");
    }

    private static CharSequence error(Activity activity, int layoutId) {
        // Null when the field shows no error; the caller's String.valueOf turns that into "null",
        // so a missing error fails the comparison.
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    /** The customers that the shop created during the test (stubs/server records them). */
    private static List<Object> createdCustomers() {
        // The server's record has no entry until a first customer is created, so the empty list
        // lets callers check size and emptiness.
        List<Object> created = AppHost.server.data().recorded.get("customers");
        return created == null ? java.util.Collections.emptyList() : created;
    }

    @Test
    public void emailLoginRefusesAWrongPasswordThenLogsTheCustomerIn() throws Exception {
        openLogin();
        // The first password is one character off, so the server refuses it; the login button
        // stays visible and the screen stays open for the second try.
        loginWith("ada.lovelace@brivadex.example", "Analytical-1842");
        AppHost.waitFor("the refusal", () -> "Incorrect e-mail or password.".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        assertFalse(login.isFinishing());

        loginWith("ada.lovelace@brivadex.example", "Analytical-1843");
        // The login screen's result goes back to the main screen before the drawer is read.
        AppHost.returnResult(login, main, 10000);
        assertEquals("Ada Lovelace | Logout", drawerLogin());
        // The profile under More must show both the e-mail and the name of the logged-in account.
        Activity profile = AccountScreens.openFromMore(main, "My Account");
        AppHost.waitFor("the profile", () -> AppHost.visibleTexts(profile.getWindow().getDecorView()).contains("ada.lovelace@brivadex.example"), 10000);
        assertTrue(AppHost.visibleTexts(profile.getWindow().getDecorView()).contains("Ada Lovelace"));
    }

    @Test
    public void loginFormShowsEmptyAndMalformedInputWithoutARequest() throws Exception {
        openLogin();
        // Each row gives the e-mail, the password, the field expected to carry the error, and that
        // error's text: an empty e-mail, an e-mail without a domain, an empty password, and a
        // three-character password under the five-character minimum.
        String[][] cases = {
                {"", "Analytical-1843", "email", "Please enter your email"},
                {"ada.lovelace@", "Analytical-1843", "email", "Please enter a valid email"},
                {"ada.lovelace@brivadex.example", "", "password", "Please enter your password"},
                {"ada.lovelace@brivadex.example", "Ana", "password", "The password must have at least 5 characters"}};
        for (String[] c : cases) {
            loginWith(c[0], c[1]);
            // idle lets validation run; the progress bar staying GONE shows that no request was
            // sent for that row.
            AppHost.idle();
            int layout = c[2].equals("email") ? R.id.login_username_TextInputLayout : R.id.login_password_TextInputLayout;
            assertEquals(c[3], String.valueOf(error(login, layout)));
            assertEquals("no request for " + c[3], View.GONE, login.findViewById(R.id.login_progressBar).getVisibility());
        }
        // After a further second the login screen is still open and the drawer still reads Login.
        AppHost.settle(1000);
        assertFalse(login.isFinishing());
        assertEquals("Login", drawerLogin());
    }

    @Test
    public void googleSignInLogsAKnownCustomerInAfterACancelledOne() throws Exception {
        openLogin();
        // A snapshot of the screen's texts, so the cancel can be shown to leave the screen exactly
        // as it was.
        List<String> before = AppHost.visibleTexts(login.getWindow().getDecorView());
        login.findViewById(R.id.btnGoogle).performClick();
        // Answers the activity that the Google button started with RESULT_CANCELED.
        AppHost.answerOutsideActivity(login, Activity.RESULT_CANCELED, 5000);
        AppHost.settle(1000);
        assertFalse(login.isFinishing());
        assertEquals(before, AppHost.visibleTexts(login.getWindow().getDecorView()));
        // This assumes a dialog was shown during sign-in; it must be closed after the cancel.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // This time a known account is scripted, and RESULT_OK completes the sign-in; no customer
        // is created because the account already exists.
        System.setProperty(GOOGLE, "alan.turing@brivadex.example|Alan Turing");
        login.findViewById(R.id.btnGoogle).performClick();
        AppHost.answerOutsideActivity(login, Activity.RESULT_OK, 5000);
        AppHost.returnResult(login, main, 10000);
        assertEquals("Alan Turing | Logout", drawerLogin());
        assertTrue(createdCustomers().isEmpty());
    }

    @Test
    public void facebookSignInRegistersAnUnknownCustomerAndLogsThemIn() throws Exception {
        // Set before the login screen opens; this button completes with no answerOutsideActivity
        // step, and because the e-mail is unknown, exactly one customer is created.
        System.setProperty(FACEBOOK, "grace.hopper@brivadex.example|Grace Hopper");
        openLogin();
        login.findViewById(R.id.btnFacebook).performClick();
        AppHost.returnResult(login, main, 10000);
        assertEquals("Grace Hopper | Logout", drawerLogin());
        assertEquals(1, createdCustomers().size());
        // The recorded customer's toString holds key=value pairs, and the scripted e-mail must be
        // among them.
        assertTrue(createdCustomers().get(0).toString().contains("email=grace.hopper@brivadex.example"));
    }

    @Test
    public void socialSignInOfAShopAccountWithAnotherPasswordIsRefused() throws Exception {
        // The e-mail of an account that logs in with a password, so the social sign-in is refused
        // with a dialog; the test expects the same failure text even though the Google button
        // started it.
        System.setProperty(GOOGLE, "ada.lovelace@brivadex.example|Ada Lovelace");
        openLogin();
        login.findViewById(R.id.btnGoogle).performClick();
        AppHost.answerOutsideActivity(login, Activity.RESULT_OK, 5000);
        AppHost.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Facebook login failed."), 10000);
        assertFalse(login.isFinishing());
        assertTrue(createdCustomers().isEmpty());
    }

    @Test
    public void aLoginPageIntegrationOpensLinksOfOtherOriginsOutsideTheApp() throws Exception {
        // A copy of the login configuration whose empty integrations list is replaced by one
        // webview integration placed above the app name; the copy's path goes into
        // brivadex.stubdata for the app to load.
        System.setProperty("brivadex.stubdata", AppHost.copyOfData("apps/brivadex-demo/configs/login.json", "\"integrations\": []",
                "\"integrations\": [{\"type\": \"webview\", \"position\": \"above_app_name\", \"value\": \"https://widgets.brivadex.example/login\"}]").toString());
        openLogin();
        WebView page = login.findViewById(R.id.webview_1_webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The page's client keeps links under the integration's own address inside the webview
        // (false) and hands links to any other origin to an outside activity (true), whose intent
        // carries that URL as its data.
        assertFalse(client.shouldOverrideUrlLoading(page, "https://widgets.brivadex.example/login/email"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://elsewhere.example/offer"));
        assertEquals("https://elsewhere.example/offer", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void placeOrderLoginScreenOpensForgotPasswordPhoneSignUpAndGuestCheckout() throws Exception {
        main = AccountScreens.startApp();
        // Builds a cart line of 2 of the product's first variant and adds it through request code
        // 9 with the add tag; a REQUEST_STATUS of true means the cart accepted it.
        ProductModel shirt = ProductRepository.productOfVariant(null, "gid://shopify/ProductVariant/100101");
        ShoppingCartItem line = new ShoppingCartItem();
        line.setProduct(shirt);
        line.setQuantity(2);
        line.setVariant_id(shirt.getVariantList().get(0).getVariants_Id());
        Bundle add = new Bundle();
        add.putString("TAG", main.getString(R.string.add));
        add.putParcelable(main.getString(R.string.cart_item), line);
        assertTrue(AppHost.request(9, add).getBoolean("REQUEST_STATUS"));
        AccountScreens.tap(main, "Cart");
        AppHost.settle(1000);
        AccountScreens.tap(main, "Place Order");
        // Place Order while logged out leads to the login screen.
        followToLogin();

        // Each link starts its screen on top of the login activity, which stays open, so the three
        // links are tapped in turn on the same login screen.
        login.findViewById(R.id.txtView_forgot_password).performClick();
        Activity forgot = AppHost.followNextActivity(5000);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        assertTrue(AccountScreens.texts(forgot).contains("Forgot password"));

        login.findViewById(R.id.signup_with_phone_Button).performClick();
        Activity phone = AppHost.followNextActivity(5000);
        assertTrue(phone instanceof MainActivityContainer);
        assertTrue(AccountScreens.texts(phone).contains("Enter your phone number to sign up."));

        AccountScreens.tap(login, "Checkout as guest");
        Activity guest = AppHost.followNextActivity(5000);
        assertTrue(guest instanceof GuestLoginActivity);
        assertTrue(AccountScreens.texts(guest).contains("Enter your email to receive the order confirmation."));
        // The guest screen receives the cart total for the two items as payment_amount, with
        // isFromPlaceOrder set.
        assertEquals(98f, guest.getIntent().getFloatExtra("payment_amount", 0), 0.001);
        assertTrue(guest.getIntent().getBooleanExtra("isFromPlaceOrder", false));
        // The integrations list is passed along in the intent; three entries are expected here.
        assertEquals(3, ((List<?>) guest.getIntent().getSerializableExtra(main.getString(R.string.integrations))).size());
    }

    /** Taps Create an account on the login screen and waits for the register form. */
    private Activity openRegister() throws Exception {
        openLogin();
        login.findViewById(R.id.btnRegister_ActivityLogin).performClick();
        Activity register = AppHost.followNextActivity(5000);
        assertTrue(register instanceof LoginRegisterActivity);
        // The register form is built from configuration; five rows mean it has loaded (the phone
        // flow's form has three).
        AppHost.waitFor("the register form", () -> ((ViewGroup) register.findViewById(R.id.layout_register_details)).getChildCount() == 5, 10000);
        return register;
    }

    /** Fills the register form's fields in order (first name, last name, e-mail, password, confirmation) and submits. */
    private static void submit(Activity register, String... values) {
        ViewGroup form = register.findViewById(R.id.layout_register_details);
        for (int i = 0; i < values.length; i++) {
            // Value i goes into the EditText of row i; when fewer values are given, the later rows
            // are left as they are.
            type(form.getChildAt(i).findViewById(R.id.ui_Material_EditText_EditText), values[i]);
        }
        register.findViewById(R.id.btn_register).performClick();
        // idle lets validation or the request start before errors or dialogs are read.
        AppHost.idle();
    }

    /** The register form's labels with their errors. */
    private static String formErrors(Activity register) {
        ViewGroup form = register.findViewById(R.id.layout_register_details);
        StringBuilder errors = new StringBuilder();
        for (int i = 0; i < form.getChildCount(); i++) {
            TextInputLayout field = form.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
            // Each row gives its hint, or "hint: error", followed by "; ".
            errors.append(field.getHint()).append(field.getError() == null ? "" : ": " + field.getError()).append("; ");
        }
        return errors.toString();
    }

    @Test
    public void registerCreatesTheCustomerWhoComesBackLoggedIn() throws Exception {
        Activity register = openRegister();
        // No errors show before the first submit.
        assertEquals("Name; Last name; Email; Password; Confirm password; ", formErrors(register));
        submit(register, "Katherine", "Johnson", "katherine.johnson@brivadex.example", "orbits-1962", "orbits-1962");
        // Register hands its result to login, which then hands its own to main.
        AppHost.returnResult(register, login, 10000);
        AppHost.returnResult(login, main, 10000);
        assertEquals("Katherine Johnson | Logout", drawerLogin());
        assertEquals(1, createdCustomers().size());
        assertTrue(createdCustomers().get(0).toString().contains("email=katherine.johnson@brivadex.example"));
    }

    @Test
    public void aRegisterPageScriptOpensTheFileChooser() throws Exception {
        LoginRegisterActivity register = (LoginRegisterActivity) openRegister();
        // The bridge is called on a new thread, as a page script would call it off the main
        // thread; join waits for the call before the test looks for the dialog.
        Thread bridgeThread = new Thread(() -> {
            try {
                // JsBridge is an inner class of the activity, so it is built with register.new.
                register.new JsBridge(register).openFileChooser();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        AppHost.waitFor("the file chooser", () -> ShadowDialog.getLatestDialog() != null, 5000);
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Choose a file"));
    }

    @Test
    public void phoneSignUpCreatesTheCustomerAndLogsThemIn() throws Exception {
        openLogin();
        login.findViewById(R.id.signup_with_phone_Button).performClick();
        Activity phone = AppHost.followNextActivity(5000);
        // The formatted number must be stored normalised, as a plus followed by digits only.
        type(phone.findViewById(R.id.phone_number_editText), "+44 (20) 7946-0321");
        phone.findViewById(R.id.phone_number_continue_button).performClick();
        Activity register = AppHost.followNextActivity(5000);
        // The phone register form has three rows: first name, last name and e-mail, which submit
        // fills in order.
        AppHost.waitFor("the register form", () -> ((ViewGroup) register.findViewById(R.id.layout_register_details)).getChildCount() == 3, 10000);
        submit(register, "Mae", "Jemison", "mae.jemison@brivadex.example");
        // Each screen hands its result back to the one below: register to phone, phone to login,
        // login to main.
        AppHost.returnResult(register, phone, 10000);
        AppHost.returnResult(phone, login, 10000);
        AppHost.returnResult(login, main, 10000);
        assertEquals("Mae Jemison | Logout", drawerLogin());
        assertTrue(createdCustomers().get(0).toString().contains("phone=+442079460321"));
    }

    @Test
    public void registerChecksRequiredAndRangeRulesThenRefusesATakenEmail() throws Exception {
        Activity register = openRegister();
        // Only the first failing rule shows an error, so each submit below fixes one problem and
        // exposes the next; last name is never required.
        submit(register, "", "", "", "", "");
        assertEquals("Name: Please enter your first name; Last name; Email; Password; Confirm password; ", formErrors(register));
        submit(register, "Katherine", "", "", "orbits-1962", "orbits-1962");
        assertEquals("Name; Last name; Email: Please enter your email; Password; Confirm password; ", formErrors(register));
        submit(register, "Katherine", "", "katherine@", "orbits-1962", "orbits-1962");
        assertEquals("Name; Last name; Email: Please enter a valid email; Password; Confirm password; ", formErrors(register));
        submit(register, "Katherine", "", "ada.lovelace@brivadex.example", "orbi", "orbi");
        assertEquals("Name; Last name; Email; Password: The password must have at least 5 characters; Confirm password; ", formErrors(register));
        submit(register, "Katherine", "", "ada.lovelace@brivadex.example", "orbits-1962", "orbits-1963");
        assertEquals("Name; Last name; Email; Password; Confirm password: The passwords do not match; ", formErrors(register));
        // Still no dialog after these submits, so none of them reached the server.
        AppHost.settle(500);
        assertNull(ShadowDialog.getLatestDialog());

        // A valid form with an existing account's e-mail: the server refuses it, a dialog shows,
        // the screen stays open and no customer is created.
        submit(register, "Katherine", "", "ada.lovelace@brivadex.example", "orbits-1962", "orbits-1962");
        AppHost.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(refusal.getWindow().getDecorView()).contains("Email has already been taken"));
        assertFalse(register.isFinishing());
        assertTrue(createdCustomers().isEmpty());
    }
}
