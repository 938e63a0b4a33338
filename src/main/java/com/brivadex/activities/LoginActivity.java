/*
 * Runs a customer sign-in screen and reports the outcome to its caller through setResult, where an
 * extra "login" of 10 means success. Email and password go to a bound service as action 8 and
 * return through MainHandler. Google sign-in goes through Firebase, Facebook through a hidden SDK
 * LoginButton, phone numbers through a verification screen on request 1008, and integration
 * webviews through JsBridge. Most social and phone paths choose by whether a value is stored under
 * "m-p-sct_ky": either submitLogin packs an encrypted, signed token for MultipassLoginTask, or the
 * login walks processCustomer, registerCustomer and updateCustomer. A successful login then tags
 * the customer with its login type, records analytics, may link a phone number and runs a
 * configured login hook before the screen finishes. Fields such as pendingCustomer, phoneNumber,
 * email, hookLink and progressDialog carry state between these asynchronous callbacks.
 */
package com.brivadex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.brivadex.R;
import com.brivadex.cart.ShoppingCartFragment;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.BaseWebBridge;
import com.brivadex.view.ErrorSpan;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.api.callbacks.ApiCallbacks;
import ecommerce.plobalapps.shopify.data.client.ApiClient;
import ecommerce.plobalapps.shopify.data.model.CustomerModel;
import ecommerce.plobalapps.shopify.data.query.CustomerUpdateMutation;
import ecommerce.plobalapps.shopify.tasks.CustomerLoginTask;
import ecommerce.plobalapps.shopify.tasks.CustomerRegisterTask;
import ecommerce.plobalapps.shopify.tasks.CustomerSyncTask;
import ecommerce.plobalapps.shopify.tasks.LoginHookTask;
import ecommerce.plobalapps.shopify.tasks.MultipassLoginTask;
import ecommerce.plobalapps.shopify.tasks.ScriptRequestTask;
import ecommerce.plobalapps.shopify.tasks.SocialLoginCheckTask;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;
import plobalapps.android.baselib.model.ResponseModel;

/**
 * Login with register button and register screen
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created in onCreate from AppConfig.typeface and spread over the whole text of each
     * validation message, offsets 0 to length, before the message is set as a TextInputLayout
     * error.
     */
    private ErrorSpan errorSpan;
    /**
     * Prefix for AnalyticsLogger breadcrumbs and Log tags; each handler appends its own step name,
     * so onResume logs "LogPg-onResume".
     */
    private String logTag = "LogPg-";

    /**
     * loginButton is hidden while a password login waits on the service and shown again by
     * handleLoginResponse; phoneSignupButton opens phone verification.
     */
    private TextView loginButton, forgotPasswordText, phoneSignupButton;
    private TextInputLayout passwordLayout, emailLayout;
    /**
     * Last text from the service: attemptLogin clears it, and handleLoginResponse stores the
     * reply's message here and shows it when the login failed.
     */
    private String message;
    private EditText emailField, passwordField;

    /**
     * Visible only between attemptLogin sending action 8 and handleLoginResponse; onBackPressed
     * ignores back while it shows, so the screen cannot close while a password login is pending.
     */
    private DotProgressBar progressBar;
    /**
     * Inline email error under the form, made visible by showLoginError when the social-login
     * check yields no customer.
     */
    private TextView emailErrorText;
    /**
     * Entry flags read from the starting intent. fromCheckout turns a password login into a bare
     * RESULT_OK, subscriptionCheckout and shopPayCheckout make the guest button return success at
     * once, fromPlaceOrder decides whether a result intent is set, and fromBuyNow is only passed
     * on to the guest screen.
     */
    boolean fromCheckout = false;
    private boolean fromPlaceOrder = false;
    private boolean subscriptionCheckout = false;
    private boolean shopPayCheckout = false;
    private boolean fromBuyNow = false;
    /**
     * Caller's screen name, empty by default. "Splash Screen" hides the back controls in onStart.
     * Together with the my-orders and live-stream names, it makes a password login return
     * login=10. It is also forwarded to the register screen and recorded in login analytics.
     */
    private String sourceScreen = "";

    /**
     * From extra "payment_amount", 0 when absent; forwarded to the register and guest screens and
     * used as the value of the Facebook "Login" event.
     */
    private float paymentAmount;
    /**
     * hooks, checkoutIntegrations and orderAttributes are only carried through: the guest button
     * copies them into the GuestLoginActivity intent when they are present and non-empty.
     */
    private HashMap<String, String> hooks;
    /**
     * Integration list from the login config. renderIntegrations builds views from its webview
     * entries, and UrlWebViewClient compares link origins against each entry's value, so the list
     * is set before any integration webview exists.
     */
    private ArrayList<IntegrationsModel> integrationModels;
    /**
     * Receives integration views positioned "above_app_name"; renderIntegrations clears it before
     * adding, so a repeated config reply does not duplicate views.
     */
    private LinearLayout integrationsLayout;
    private ArrayList<IntegrationsModel> checkoutIntegrations;
    private HashMap<String, String> orderAttributes;
    /**
     * AppDetailsHelper singleton. It supplies app details to the sync tasks, encrypts and signs
     * multipass payloads, and is told through onUserLoggedIn before most successful finishes.
     */
    private AppDetailsHelper appHelper;

    /**
     * Read from extra "is_guest_login" with default true; false hides the guest button and its
     * spacer, and the value is passed on to the register screen.
     */
    private boolean isGuestLogin;
    /**
     * The defaults hold until loadLoginConfig replies. showLoginDetails false hides the credential
     * and other-login layouts, and showAppName false hides the app name only while the details are
     * shown.
     */
    private boolean showAppName = true;
    private boolean showLoginDetails = true;
    /**
     * Link of the last login hook marked call=true in the stored integrations. When set, password
     * logins and the register-or-login chain run runLoginHooks instead of finishing directly, and
     * the hook reply decides whether the screen closes; multipass logins do not read it.
     */
    private String hookLink;
    /**
     * Fixed mobile browser user-agent, set on integration webviews and on the popups
     * WindowChromeClient creates.
     */
    private String userAgent = "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19";

    /**
     * Turns a Google account into a Firebase user for this screen; startGoogleSignIn signs it out
     * before each attempt, and onStop signs it out again.
     */
    private FirebaseAuth firebaseAuth;
    /**
     * Given a signed-in Firebase user, it builds names from the display name and logs in by email
     * through either the sync-and-register chain or multipass, tagged as Facebook; onStop removes
     * it.
     */
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Stock SDK LoginButton kept hidden; once applyLoginIntegrations has registered its callback,
     * the visible btnFacebook forwards clicks to it with performClick.
     */
    private LoginButton facebookLoginButton;
    /**
     * Built with enableAutoManage, so its connection follows this activity's lifecycle;
     * startGoogleSignIn signs it out and asks it for the sign-in intent.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Created only when the config shows Facebook; onActivityResult hands Facebook request codes
     * to it so that the registered FacebookCallback runs.
     */
    private CallbackManager callbackManager;
    private MaterialButton googleButton, facebookButton;
    /**
     * Customer being signed in by a social or phone path. It is replaced at the start of each
     * attempt and read by later callbacks; handleLoginResponse also copies the typed password into
     * it before an UPDATE sync.
     */
    private CustomerModel pendingCustomer;
    /**
     * Wait dialog created on first use and shared by startGoogleSignIn, searchCustomer and
     * checkSocialLogin; their completion paths dismiss it when it is showing.
     */
    private AlertDialog progressDialog;
    /**
     * Profile sheet for a verified number with no customer; showLoginError, handleLoginFailure,
     * onLoginComplete and a successful multipass login dismiss it when it is showing.
     */
    private BottomSheetDialog bottomSheetDialog;
    private TextView orText;
    /**
     * Number from phone verification, kept so later steps can attach it to the customer; it stays
     * empty when no phone path ran.
     */
    private String phoneNumber = "";
    /**
     * Email typed in the profile sheet, or the one remembered when the social-login check fails;
     * handleLoginResponse compares it with the typed email to decide whether to link phoneNumber.
     */
    private String email = "";

    /**
     * Each resume logs a breadcrumb and a screen view, so coming back from a child screen counts
     * as another view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.log(logTag + "onResume");
        trackLoginScreen();
    }

    /**
     * Feature name and action go in a JSONObject and the platform macro goes in a property map,
     * all keyed by string resources; any failure is filed as an ErrorReportTask, so it never
     * reaches onResume.
     */
    private void trackLoginScreen() {
        try {
            JSONObject object = new JSONObject();
            String s = getString(R.string.tag_analytics_login);
            object.put(getString(R.string.tag_analytics_feature_name),s);
            object.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String,Object> properties = new HashMap<>();
            properties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            analyticsTracker.trackScreenView(properties, object);
        } catch (Exception e) {
            new ErrorReportTask(LoginActivity.this, e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Back only works while no password login is pending, that is, while the progress bar is
     * INVISIBLE or GONE; otherwise the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() == View.INVISIBLE || progressBar.getVisibility() == View.GONE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
    }

    /**
     * Order matters here. initializeViews wires the views and starts the config load, the intent
     * extras are then copied into the fields the handlers read, and the Messenger exists before
     * any click can reach sendRequest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        AnalyticsLogger.log(logTag + "onCreate");

        initializeViews();

        Intent intent = getIntent();
        if (intent != null) {
            // Most extras are read only when present, so the field defaults survive otherwise; the
            // shop-pay and buy-now flags fall back to false directly.
            if (intent.hasExtra("isFromCheckout")) {
                fromCheckout = intent.getBooleanExtra("isFromCheckout", false);
            }
            if (intent.hasExtra(getString(R.string.tag_is_subscription_checkout))) {
                subscriptionCheckout = intent.getBooleanExtra(getString(R.string.tag_is_subscription_checkout), false);
            }
            // No hasExtra check is needed here, because an absent extra reads as false.
            shopPayCheckout = intent.getBooleanExtra(getString(R.string.tag_is_shop_pay_checkout), false);
            if (intent.hasExtra("isFromPlaceOrder")) {
                fromPlaceOrder = intent.getBooleanExtra("isFromPlaceOrder", false);
            }
            fromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            if (intent.hasExtra("hooks")) {
                // The caller must put a HashMap and an ArrayList of IntegrationsModel in these
                // extras; the casts check only the outer type.
                hooks = (HashMap<String, String>) intent.getSerializableExtra("hooks");
            }
            if (intent.hasExtra(getString(R.string.integrations))) {
                checkoutIntegrations = (ArrayList<IntegrationsModel>) intent.getSerializableExtra(getString(R.string.integrations));
            }

            if (intent.hasExtra("order_attributes")) {
                orderAttributes = (HashMap<String, String>) intent.getSerializableExtra("order_attributes");
            }
            if (intent.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
                sourceScreen = intent.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
            }
            paymentAmount = intent.getFloatExtra("payment_amount",0);
        }
        // The layout's app name text is replaced only when AppConfig holds a non-empty name.
        if (!TextUtils.isEmpty(AppConfig.appDetails.getName())) {
            ((TextView) findViewById(R.id.TextView_app_name)).setText(AppConfig.appDetails.getName());
        }
        // Reply channel for the bound service: sendRequest passes it with every action, and
        // MainHandler receives the replies.
        messenger = new Messenger(new MainHandler());
        errorSpan = new ErrorSpan(AppConfig.typeface);

        appHelper = AppDetailsHelper.getInstance();
        // Marks this screen as current for analytics before any event is tracked from it.
        analyticsTracker.setCurrentScreen(getString(R.string.tag_analytics_login), this);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        firebaseAuth = FirebaseAuth.getInstance();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                try {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        // User is signed in
                        Log.d(logTag, "onAuthStateChanged:signed_in:" + user.getUid());
                        // The display name is split at single spaces: "First Middle Last" gives
                        // first "First" and last "Middle", one word leaves the last name empty,
                        // and any further words are dropped.
                        String firstname = "";
                        String lastname = "";
                        String name = user.getDisplayName();
                        if (!TextUtils.isEmpty(name)) {
                            String[] split = name.split(" ");
                            firstname = split[0];
                            lastname = "";
                            if (split.length > 1) {
                                lastname = split[1];
                            }
                        }

                        String id = user.getUid();
                        String email = user.getEmail();
                        if (!TextUtils.isEmpty(email)) {
                            // With nothing stored under "m-p-sct_ky", the pending customer goes
                            // through processCustomer; otherwise a multipass payload of email and
                            // names is submitted. Both are tagged as Facebook logins.
                            String sctKey = appPreferences.getString("m-p-sct_ky", "");

                            if (TextUtils.isEmpty(sctKey)) {
                                pendingCustomer = new CustomerModel(id, null, firstname, lastname, email, null, null,null,null);
                                processCustomer(pendingCustomer, "login_with_facebook", "");
                            } else {
                                JSONObject payload = new JSONObject();
                                payload.put("email",email);
                                payload.put("first_name",firstname);
                                payload.put("last_name", lastname);

                                // showProfile false means a login from this listener never opens
                                // the edit-profile screen.
                                submitLogin(payload, false,"login_with_facebook");
                            }
                        } else {
                            // Without an email, the Facebook session is logged out, when the SDK
                            // has a current profile, before the email-not-found alert shows.
                            if (FacebookSdk.isInitialized() && Profile.getCurrentProfile() != null) {
                                LoginManager.getInstance().logOut();
                            }
                            showAlertDialog(getString(R.string.facebook_login_failed_email_not_found), false, null);
                        }
                    } else {
                        // User is signed out
                        Log.d(logTag, "onAuthStateChanged:signed_out");
                    }

                }catch (Exception e){

                }

            }
        };
        // Only the Google button is wired here; its lambda forwards to onGoogleButtonClick and
        // startGoogleSignIn, while btnFacebook gets its listener in applyLoginIntegrations and
        // only when the config shows Facebook.
        facebookButton = findViewById(R.id.btnFacebook);
        googleButton = findViewById(R.id.btnGoogle);
        googleButton.setOnClickListener(view -> onGoogleButtonClick(view));
        AppLog.debug("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(fromBuyNow));
    }

    private void onGoogleButtonClick(View view) {
        startGoogleSignIn();
    }

    /**
     * Initialise textviews, edittext and all other views
     */

    private void initializeViews() {
        // Finds the views and wires the forgot-password, password keyboard, phone, login, register
        // and guest handlers. It finally starts loadLoginConfig, whose reply may hide or add views
        // after this returns.
        AnalyticsLogger.log(logTag + "initializeIDS");
        TextView checkoutAsGuestButton = (TextView) findViewById(R.id.checkoutAsGuestButton);
        integrationsLayout = (LinearLayout) findViewById(R.id.layout_login_integration_linearlayout);
        forgotPasswordText = (TextView) findViewById(R.id.txtView_forgot_password);

        emailLayout = (TextInputLayout) findViewById(R.id.login_username_TextInputLayout);
        passwordLayout = (TextInputLayout) findViewById(R.id.login_password_TextInputLayout);


        // OR-ing in the underline flag keeps every paint flag already set on the text.
        forgotPasswordText.setPaintFlags(forgotPasswordText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToForgotPassword();
            }
        });
        emailErrorText = (TextView) findViewById(R.id.email_error_message_textView);
        emailField = (EditText) findViewById(R.id.editTxt_edit_username);
        passwordField = (EditText) findViewById(R.id.editTxt_password);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTextAppearance(this, R.style.textStyle);
        passwordField.setHintTextColor(getResources().getColor(R.color.hint_color));
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                AnalyticsLogger.log(logTag + "et_password-setOnEditorActionListener");
                // Only the keyboard's Done action submits, after hiding the keyboard and with the
                // same connectivity check as the login button. Returning true consumes it, and any
                // other action returns false for default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Offline attempts never reach the service; the no-internet message shows
                    // instead.
                    if (connectivityChecker.isConnected()) {
                        attemptLogin();
                    } else {
                        showMessage(getResources().getString(R.string.check_internet));
                    }
                    return true;
                }
                return false;
            }
        });
        loginButton = (TextView) findViewById(R.id.btn_login);
        progressBar = (DotProgressBar) findViewById(R.id.login_progressBar);
        orText = findViewById(R.id.txt_or);


        phoneSignupButton = findViewById(R.id.signup_with_phone_Button);
        phoneSignupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens phone verification in the container screen. Its reply comes back as
                // request 1008, with "login" 10 for a known customer or 11 for a new one. A
                // failure building the JSON is ignored.
                try {
                    JSONObject featureDetailsJson = new JSONObject();
                    featureDetailsJson.put("container_id", "phone_number_verification");
                    featureDetailsJson.put("feature_name", getString(R.string.login));

                    Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                    intent.putExtra("feature_details", featureDetailsJson.toString());
                    // 1008 must match the requestCode branch in onActivityResult.
                    startActivityForResult(intent, 1008);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }catch (Exception e){

                }

            }
        });


        TextView registerButton = (TextView) findViewById(R.id.btnRegister_ActivityLogin);


        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log(logTag + "btn_login-setOnClickListener");
                if (connectivityChecker.isConnected()) {
                    attemptLogin();
                } else {
                    showMessage(getResources().getString(R.string.check_internet));
                }

            }
        });

        // Read here rather than with the other extras in onCreate, because the guest button
        // visibility below needs it and onCreate calls this method before reading extras.
        isGuestLogin = getIntent().getBooleanExtra("is_guest_login",true);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log(logTag + "btnRegister-setOnClickListener");
                Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                intent.putExtra("payment_amount", paymentAmount);
                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
                intent.putExtra("is_guest_login",isGuestLogin);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing register screen in the task instead
                // of stacking another; its reply returns as request 202.
                startActivityForResult(intent, 202);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });



        if (!isGuestLogin) {
            checkoutAsGuestButton.setVisibility(View.GONE);
            findViewById(R.id.view_space).setVisibility(View.GONE);
        }

        checkoutAsGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log(logTag + "checkoutAsGuestButton-setOnClickListener");
                // For subscription or shop-pay checkout, the guest choice is returned immediately
                // as login=10, the same code a real login uses; otherwise GuestLoginActivity runs
                // and replies as request 203.
                if (subscriptionCheckout || shopPayCheckout) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("login", 10);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), GuestLoginActivity.class);
                    intent.putExtra("payment_amount", paymentAmount);

                    if (fromPlaceOrder) {
                        intent.putExtra("isFromPlaceOrder", true);
                    }

                    // Each checkout extra is forwarded only when present, and lists and maps only
                    // when non-empty, so the guest screen sees the same absent cases as this one.
                    if (hooks != null) {
                        intent.putExtra("hooks", hooks);
                    }
                    if (checkoutIntegrations != null && checkoutIntegrations.size() > 0) {
                        intent.putExtra(getString(R.string.integrations), checkoutIntegrations);
                    }
                    if (orderAttributes != null && orderAttributes.size() != 0) {
                        intent.putExtra("order_attributes", orderAttributes);
                    }
                    intent.putExtra(getString(R.string.tag_is_from_buy_now), fromBuyNow);
                    // This flag is read straight from the starting intent's extras, so those
                    // extras must exist when the guest button is tapped.
                    intent.putExtra(getString(R.string.tag_is_subscription_checkout), getIntent().getExtras().getBoolean(getString(R.string.tag_is_subscription_checkout)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, 203);
                }
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            }
        });
        // The config loads asynchronously, so the layout shows its defaults until the reply
        // arrives on the main thread.
        loadLoginConfig();
    }

    /**
     * Takes the username and password from the editboxes and  sends
     * the login request to the service through messenger
     */
    private void attemptLogin() {
        // Input is trimmed first, so " abcd " counts 4 characters and gets the short-password
        // message, while "abcde" passes. Checks run in order (email empty, email format, password
        // empty, password under 5), and only the first failure is shown.
        AnalyticsLogger.log(logTag + "sendLoginRequest");
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        if (email.isEmpty()) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError("");
            emailLayout.requestFocus();
            SpannableString s = new SpannableString(getString(R.string.please_enter_email));
            s.setSpan(errorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emailLayout.setError(s);

        } else if (!analyticsTracker.isValidEmail(email.toString())) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError("");
            emailLayout.requestFocus();
            SpannableString s = new SpannableString(getString(R.string.please_enter_valid_email));
            s.setSpan(errorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emailLayout.setError(s);

        } else if (password.isEmpty() && password.length() < 5) {
            emailLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString s = new SpannableString(getString(R.string.please_enter_password));
            s.setSpan(errorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(s);

        } else if (password.length() < 5) {
            emailLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError("");
            passwordLayout.requestFocus();
            SpannableString s = new SpannableString(getString(R.string.short_password_msg));
            s.setSpan(errorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            passwordLayout.setError(s);
        } else {

            // For valid input, the progress bar replaces the login button and the credentials go
            // to the service as action 8; the reply reaches handleLoginResponse through
            // MainHandler, and handleLoginResponse restores the button.
            message = "";
            progressBar.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            Bundle bundle = new Bundle();
            bundle.putString("EMAIL", email);
            bundle.putString("PASSWORD", password);
            sendRequest(8, bundle);
            emailLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Dispatches child results: 202 register, 203 guest, Facebook SDK codes, 9001 Google sign-in
     * and 1008 phone verification, while 180 from the edit-profile screen has no branch. Any
     * exception, including a null data on 1008, lands in the final catch and is filed as an
     * ErrorReportTask.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            AnalyticsLogger.log(logTag + "onActivityResult");
            if (requestCode == 202) {
                if (data != null) {
                    int registerStatus = data.getIntExtra("register", 0);
                    // A finished registration is passed up as login=10 after the helper learns the
                    // user is logged in; other register statuses leave this screen open.
                    if (registerStatus == LOGIN_OK) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("login", 10);
                        setResult(RESULT_OK, returnIntent);
                        appHelper.onUserLoggedIn(this);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } else if (requestCode == 203) {
                if (data != null) {
                    if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                        Intent returnIntent = new Intent();
                        // getStringExtra is compared only after hasExtra, so a missing cartValid
                        // skips the copy; the list is copied only when cartValid is the string
                        // "false", case ignored.
                        if (data.hasExtra(getString(R.string.cartValid)) && data.getStringExtra(getString(R.string.cartValid)).equalsIgnoreCase("false")) {
                            returnIntent.putExtra(getString(R.string.cartValid), "false");
                            returnIntent.putExtra(getString(R.string.validate_list), data.getParcelableArrayListExtra(getString(R.string.validate_list)));
                        }
                        returnIntent.putExtra(getString(R.string.tag_checkout_failure), true);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else {
                        // A successful guest login is passed up as login=10; unlike registration,
                        // this branch does not call onUserLoggedIn.
                        int loginStatus = data.getIntExtra("guest_login", 0);
                        if (loginStatus == LOGIN_OK) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("login", 10);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                }
            } else if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                // callbackManager exists only after applyLoginIntegrations has shown the Facebook
                // option; it forwards the result to the registered FacebookCallback.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }

            // The wait dialog from startGoogleSignIn closes first, whatever the outcome; only a
            // successful sign-in while connected continues to Firebase, and a cancelled or failed
            // one ends here.
            if (requestCode == 9001) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    // Signed in successfully
                    if (connectivityChecker.isConnected()) {
                        firebaseAuthWithGoogle(result.getSignInAccount());
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                }
            }
            if(requestCode == 1008) {
                // For request 1008, "login" 10 means the verified number belongs to a customer
                // whose JSON arrives in "user_data"; 11 means a profile sheet below collects name
                // and email. Other values are ignored.
                int resultCodeForLogin = data.getIntExtra("login",0);
                if(resultCodeForLogin == 10) {
                    String userData = data.getStringExtra("user_data");
                    // An empty user_data ends this branch with nothing shown.
                    if(!TextUtils.isEmpty(userData)) {
                        JSONObject userJson = new JSONObject(userData);
                        if(userJson.has("email")) {
                            String email = userJson.getString("email");
                            // Name, id and phone default to empty when missing, and the phone is
                            // kept in phoneNumber. Without a stored key, the email goes through
                            // checkEmail; with one, a multipass payload including the phone is
                            // submitted and the profile screen may follow.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String fName, lName, id;
                                        if(userJson.has("first_name")) {
                                            fName = userJson.getString("first_name");
                                        } else {
                                            fName = "";
                                        }
                                        if(userJson.has("last_name")) {
                                            lName = userJson.getString("last_name");
                                        } else {
                                            lName = "";
                                        }
                                        if (userJson.has("id")) {
                                            id = userJson.getString("id");
                                        } else {
                                            id = "";
                                        }
                                        if (userJson.has("phone")) {
                                            phoneNumber = userJson.getString("phone");
                                        }
                                        String smct = appPreferences.getString("m-p-sct_ky", "");
                                        if (TextUtils.isEmpty(smct)) {
                                            pendingCustomer = new CustomerModel(id, null, fName, lName, email, null, null,null,null);
                                            checkEmail(email);
                                        } else {
                                            JSONObject payload = new JSONObject();
                                            payload.put("email", email);
                                            payload.put("first_name", fName);
                                            payload.put("last_name", lName);
                                            payload.put("phone_number",phoneNumber);

                                            // showProfile true lets a phone login open
                                            // edit-profile when the profile is incomplete.
                                            submitLogin(payload, true,"login_with_phone_number");
                                        }
                                    }catch (Exception e){

                                    }
                                }
                            });
                        }
                    }
                } else if (resultCodeForLogin == 11) {
                    // verified phone number without a known customer: ask for the profile details
                    try {
                        if (data.hasExtra("mobile_number")) {
                            phoneNumber = data.getStringExtra("mobile_number");
                        }
                        // Customer id from the verification reply, empty when absent; it becomes
                        // the pending customer's id on submit.
                        String customerId = data.hasExtra("id") ? data.getStringExtra("id") : "";
                        bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialog);
                        // The sheet's window uses the login animation style when it shows and
                        // hides.
                        bottomSheetDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_login_animation);
                        LayoutInflater inflater = getLayoutInflater();
                        // The sheet is not cancelable, so it closes only through its close and
                        // cancel buttons or when a login path dismisses it.
                        bottomSheetDialog.setCancelable(false);
                        View sheetView = inflater.inflate(R.layout.add_profile_info, null);
                        TextView cancelButton = (TextView) sheetView.findViewById(R.id.btn_cancel);
                        TextView submitButton = (TextView) sheetView.findViewById(R.id.btn_login);
                        TextView cancelActionButton = (TextView) sheetView.findViewById(R.id.cancel_action_button_textView);
                        EditText lastNameField = (EditText) sheetView.findViewById(R.id.editText_lastname);
                        EditText firstNameField = (EditText) sheetView.findViewById(R.id.editText_firstname);
                        EditText emailInputField = (EditText) sheetView.findViewById(R.id.editText_email);
                        TextInputLayout firstNameLayout = (TextInputLayout) sheetView.findViewById(R.id.firstname_TextInputLayout);
                        TextInputLayout lastNameLayout = (TextInputLayout) sheetView.findViewById(R.id.lastname_TextInputLayout);
                        TextInputLayout emailInputLayout = (TextInputLayout) sheetView.findViewById(R.id.email_TextInputLayout);
                        ImageView closeButton = (ImageView) sheetView.findViewById(R.id.iv_close);
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (getCurrentFocus() != null) {
                                // Hides any keyboard left from the main form before the sheet
                                // appears; a failure here is ignored.
                                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                            }
                        } catch (Exception e) {

                        }
                        bottomSheetDialog.setContentView(sheetView);
                        // ADJUST_RESIZE keeps the sheet's fields above the keyboard, and
                        // STATE_VISIBLE opens the keyboard together with the sheet.
                        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                // State 3 is BottomSheetBehavior's expanded state, so the sheet
                                // opens fully instead of peeking.
                                BottomSheetBehavior.from(((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet)).setState(3);
                            }
                        });
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomSheetDialog.dismiss();
                            }
                        });
                        cancelActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomSheetDialog.dismiss();
                            }
                        });
                        submitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The email goes into the activity field, not a local, so
                                // handleLoginResponse can match it later. The last name is checked
                                // only when the first name is present, and canSubmit becomes true
                                // only when both names are present and the email matches
                                // Patterns.EMAIL_ADDRESS.
                                String firstName = firstNameField.getText().toString();
                                String lastName = lastNameField.getText().toString();
                                email = emailInputField.getText().toString();
                                boolean namesValid;
                                boolean canSubmit = false;
                                if (TextUtils.isEmpty(firstName)) {
                                    firstNameLayout.setError("");
                                    firstNameLayout.requestFocus();
                                    SpannableString s = new SpannableString(getString(R.string.please_enter_firstname));
                                    s.setSpan(errorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    firstNameLayout.setError(s);
                                    firstNameLayout.setErrorEnabled(true);
                                    namesValid = false;
                                } else {
                                    firstNameLayout.setErrorEnabled(false);
                                    namesValid = true;
                                }
                                if (namesValid && TextUtils.isEmpty(lastName)) {
                                    lastNameLayout.setError("");
                                    lastNameLayout.requestFocus();
                                    SpannableString s = new SpannableString(getString(R.string.please_enter_lastname));
                                    s.setSpan(errorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    lastNameLayout.setError(s);
                                    lastNameLayout.setErrorEnabled(true);
                                    namesValid = false;
                                } else {
                                    lastNameLayout.setErrorEnabled(false);
                                }
                                if (namesValid && TextUtils.isEmpty(email)) {
                                    emailInputLayout.setError("");
                                    emailInputLayout.requestFocus();
                                    SpannableString s = new SpannableString(getString(R.string.please_enter_email));
                                    s.setSpan(errorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    emailInputLayout.setError(s);
                                    emailInputLayout.setErrorEnabled(true);
                                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                    showMessage(getString(R.string.please_enter_valid_email));
                                    emailInputLayout.setError("");
                                    emailInputLayout.requestFocus();
                                    SpannableString s = new SpannableString(getString(R.string.please_enter_email));
                                    s.setSpan(errorSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    emailInputLayout.setError(s);
                                    emailInputLayout.setErrorEnabled(true);
                                } else {
                                    emailInputLayout.setErrorEnabled(false);
                                    canSubmit = namesValid;
                                }
                                if (canSubmit) {
                                    if (connectivityChecker.isConnected()) {
                                        // searchCustomer answers "create" when no customer has
                                        // this email and "exits" otherwise. Depending on whether a
                                        // key is stored, a new email goes to processCustomer or
                                        // multipass and an existing one to checkEmail or
                                        // multipass. A failed lookup ends in handleLoginFailure,
                                        // which closes the sheet.
                                        pendingCustomer = new CustomerModel(customerId, null, firstName, lastName, email, null, null, null, null);
                                        searchCustomer(email, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object response) {
                                                try {
                                                    String result = (String) response;
                                                    String sctKey = appPreferences.getString("m-p-sct_ky", "");
                                                    if (!TextUtils.isEmpty(result) && result.equals("create")) {
                                                        if (TextUtils.isEmpty(sctKey)) {
                                                            processCustomer(pendingCustomer, "login_with_phone_number", phoneNumber);
                                                        } else {
                                                            JSONObject payload = new JSONObject();
                                                            payload.put("email", email);
                                                            payload.put("first_name", firstName);
                                                            payload.put("last_name", lastName);
                                                            payload.put("phone_number", phoneNumber);
                                                            submitLogin(payload, true, "login_with_phone_number");
                                                        }
                                                    } else if (TextUtils.isEmpty(sctKey)) {
                                                        checkEmail(email);
                                                    } else {
                                                        JSONObject payload = new JSONObject();
                                                        payload.put("email", email);
                                                        payload.put("first_name", firstName);
                                                        payload.put("last_name", lastName);
                                                        payload.put("phone_number", phoneNumber);
                                                        submitLogin(payload, true, "login_with_phone_number");
                                                    }
                                                } catch (Exception e) {

                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object error) {
                                                handleLoginFailure();
                                            }
                                        });
                                    } else {
                                        showMessage(getString(R.string.internet_unavailble));
                                    }
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomSheetDialog.dismiss();
                            }
                        });
                        bottomSheetDialog.show();
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(LoginActivity.this, e, ErrorTags.appId, ErrorTags.customerId, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Asks the social-login endpoint whether a user with this email exists and expects
     * {"error":0,"data":{...}}. With data, the customer's names, id and password are read, the
     * password goes through decodeBase64, and the login continues by register-or-login or by
     * multipass. On failure, the email field is filled and the email remembered, so a later
     * password login with it can still link phoneNumber.
     */
    public void checkEmail(String email) {
        checkSocialLogin(email, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                try{
                    String checkSocialLoginResponse = (String) response;
                    // An empty reply does nothing beyond the already dismissed wait dialog.
                    if(!TextUtils.isEmpty(checkSocialLoginResponse)) {
                        JSONObject jsonObject = new JSONObject((String) checkSocialLoginResponse);
                        // A missing "error" key or any non-zero value counts as failure; error 0
                        // without "data", or without an email inside it, does nothing further.
                        if (jsonObject.has("error") && jsonObject.getInt("error") == 0) {
                            if (jsonObject.has("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data.has("email")) {
                                    String email = data.getString("email");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String fName, lName, id, password;
                                                if (data.has("first_name")) {
                                                    fName = data.getString("first_name");
                                                } else {
                                                    fName = "";
                                                }
                                                if (data.has("last_name")) {
                                                    lName = data.getString("last_name");
                                                } else {
                                                    lName = "";
                                                }
                                                if (data.has("id")) {
                                                    id = data.getString("id");
                                                } else {
                                                    id = "";
                                                }
                                                if (data.has("password")) {
                                                    password = data.getString("password");
                                                } else {
                                                    password = "";
                                                }
                                                // Missing fields default to empty strings, so a
                                                // reply without "password" passes an empty value to
                                                // decodeBase64.
                                                pendingCustomer = new CustomerModel(id, null, fName, lName, email, null, null,null,null);
                                                pendingCustomer.password = decodeBase64(password);
                                                String sctKey = appPreferences.getString("m-p-sct_ky", "");

                                                // registerCustomer is called directly, skipping
                                                // processCustomer's GET sync, and logs in or
                                                // registers with the password taken from the reply.
                                                if (TextUtils.isEmpty(sctKey)) {
                                                    registerCustomer(pendingCustomer, "login_with_phone_number", phoneNumber);
                                                } else {
                                                    JSONObject payload = new JSONObject();
                                                    payload.put("email", email);
                                                    payload.put("first_name", fName);
                                                    payload.put("last_name", lName);
                                                    payload.put("phone_number", phoneNumber);
                                                    submitLogin(payload, true,"login_with_phone_number");
                                                }
                                            } catch (Exception exception) {
                                                // Any failure while building the customer, such as a
                                                // password that is not valid Base64, shows the same
                                                // inline error as a failed check.
                                                showLoginError();
                                                emailField.setText(email);
                                                // The remembered email is set only once, so a later
                                                // failure does not replace an email already typed in
                                                // the profile sheet.
                                                if (TextUtils.isEmpty(LoginActivity.this.email)) {
                                                    LoginActivity.this.email = email;
                                                }
                                            }

                                        }
                                    });
                                }

                            }
                        } else {
                            showLoginError();
                            emailField.setText(email);
                            if (TextUtils.isEmpty(LoginActivity.this.email)) {
                                LoginActivity.this.email = email;
                            }
                        }
                    }
                } catch (Exception exception) {

                }
            }

            @Override
            public void onTaskFailed(Object error) {
                // A failed request is handled the same way as a negative answer.
                showLoginError();
                emailField.setText(email);
                if (TextUtils.isEmpty(LoginActivity.this.email)) {
                    LoginActivity.this.email = email;
                }
            }
        });
    }

    /**
     * Shows the inline email error under the main form and closes the profile sheet so the form is
     * visible again.
     */
    private void showLoginError() {
        emailErrorText.setVisibility(View.VISIBLE);
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Handles the service's reply to action 8. REQUEST_STATUS decides the branch, and loginResult
     * records LOGIN_FAILED or LOGIN_OK for handleCartResponse. On success, checkout callers get a
     * bare RESULT_OK; all others get an optional phone link and then either the login hook or a
     * finish.
     */
    private void handleLoginResponse(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            this.message = bundle.getString(getString(R.string.message));
            progressBar.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            if (!status) {
                loginResult = LOGIN_FAILED;
                showMessage(this.message);
            } else {
                loginResult = LOGIN_OK;
                // Checkout callers get RESULT_OK with no intent data, and the hook, the phone
                // linking and onUserLoggedIn are all skipped.
                if (fromCheckout) {
                    trackLoginEvent("Shopify");
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                try {
                    // Phone linking applies only when a phone path remembered both an email and a
                    // number and the user then logged in with that email, case ignored. The number
                    // is written to the customer, and if there is a pending customer, an UPDATE
                    // sync carries the typed password. Both results are ignored.
                    if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(phoneNumber)) {
                        if (emailField.getText().toString().equalsIgnoreCase(email)) {
                            updatePhoneNumber(phoneNumber);
                            if (pendingCustomer != null) {
                                pendingCustomer.password = passwordField.getText().toString();
                                new CustomerSyncTask(getApplicationContext(), appHelper.getAppDetails(getApplicationContext()), pendingCustomer, "UPDATE")
                                        .toObservable()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.newThread())
                                        .subscribeWith(new DisposableObserver() {
                                            @Override
                                            public void onNext(Object object) {

                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }

                                            @Override
                                            public void onComplete() {

                                            }
                                        });
                            }
                        }
                    }
                }catch (Exception e){

                }

                // With a hook link, runLoginHooks decides whether to close. Without one, login=10
                // is returned only to place-order callers or to the splash, my-orders and
                // live-stream sources; other callers get no result intent, and the screen finishes
                // either way.
                try {
                    if (!TextUtils.isEmpty(hookLink)) {
                        runLoginHooks();
                    } else {
                        if (fromPlaceOrder) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("login", 10);
                            setResult(RESULT_OK, returnIntent);
                        } else {
                            if (!TextUtils.isEmpty(sourceScreen) && (sourceScreen.equals("Splash Screen") || sourceScreen.equals(getString(R.string.tag_source_screen_my_orders)) || sourceScreen.equals(getString(R.string.tag_source_screen_live_stream)))) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("login", 10);
                                setResult(RESULT_OK, returnIntent);
                            }
                        }
                        appHelper.onUserLoggedIn(LoginActivity.this);
                        trackLoginEvent("Shopify");
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }catch (Exception e){
                    new ErrorReportTask(LoginActivity.this, e, ErrorTags.appId, ErrorTags.customerId, getClass().getSimpleName()).execute();
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(LoginActivity.this, e, ErrorTags.appId, ErrorTags.customerId, getClass().getSimpleName()).execute();
        }


    }
    /**
     * The loop cuts the value at its middle index: for a 12-character value, the index is 6 and
     * one pass leaves the last 6 characters. These are then Base64-decoded with default flags and
     * turned into a String. Invalid Base64 throws IllegalArgumentException to the caller.
     */
    private String decodeBase64(String value) {

        // keeps only the trailing part of the value before decoding it
        int index = value.length() / 2;
        while (value.length() > index) {

            value = value.substring(index);
        }
        byte[] decodedBytes = new byte[0];
        try {
            decodedBytes = Base64.decode(value.getBytes("UTF-8"), 0);

        } catch (UnsupportedEncodingException e) {
        }
        // new String decodes the bytes with the platform default charset.
        String result = new String(decodedBytes);
        return result;
    }

    /**
     * Builds one login event: feature and action go in a JSONObject, and customer name, email, id,
     * source screen and login type go in as super properties. The name joins the stored FIRSTNAME
     * and LASTNAME with a space, so "First" and "Last" give "First Last". With the Facebook SDK
     * initialized, a "Login" event also carries paymentAmount and the customer id.
     */
    private void trackLoginEvent(String loginType) {
        try {
            Utility utility = Utility.getInstance(LoginActivity.this);
            JSONObject properties = new JSONObject();
            properties.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_login));
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.action_login));

            HashMap superProperties = new HashMap<>();
            superProperties.put(getString(R.string.tag_analytics_macro_cust_name), utility.getKeyValuePair("FIRSTNAME") + " " + utility.getKeyValuePair("LASTNAME"));
            superProperties.put(getString(R.string.tag_analytics_macro_cust_email), utility.getKeyValuePair("EMAIL"));
            superProperties.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            superProperties.put(getString(R.string.tag_analytics_macro_cust_id), utility.getKeyValuePair("ID"));
            superProperties.put(getString(R.string.tag_analytics_macro_login_type), loginType);
            analyticsTracker.trackEvent(superProperties, properties);
            if (FacebookSdk.isInitialized()) {
                Bundle bundle = new Bundle();
                bundle.putString("Identity", utility.getKeyValuePair("ID"));
                analyticsTracker.logFacebookEvent("Login", paymentAmount, bundle);
            }


            // Each enabled integration flag sends its own action 59 with its own TAG, so with both
            // enabled the service receives two requests.
            if (AppConfig.Limespot.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "LIMESPOT");
                bundle.putString(getString(R.string.type), "Users");
                sendRequest(59, bundle);
            }

            if (AppConfig.Klaviyo.enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("TAG", "klaviyo");
                bundle.putString(getString(R.string.type), "User Login");
                bundle.putString(getString(R.string.param), "User Login");
                sendRequest(59, bundle);
            }
        } catch (Exception e) {
            new ErrorReportTask(LoginActivity.this, e, ErrorTags.appId, ErrorTags.customerId, getClass().getSimpleName()).execute();
        }
    }



    /**
     * Outcome of the last password login, 0 until one completes; handleCartResponse turns LOGIN_OK
     * into the extra login=10 and any other value into 2. LOGIN_OK matches the 10 that every
     * success result intent in this class uses.
     */
    private int loginResult = 0;
    private final int LOGIN_OK = 10;
    private final int LOGIN_FAILED = 2;


    /**
     * Reply to action 9. It closes the screen only when the TAG equals the list string and differs
     * from the merge string, passing loginResult up as login=10 or 2; replies without a TAG, or
     * with another tag, are ignored.
     */
    private void handleCartResponse(Message message) {
        AnalyticsLogger.log(logTag + "_handleCartResponse");
        try {
            Bundle bundle = message.getData();
            bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey("TAG")) {
                String tag = bundle.getString("TAG");
                if (!tag.equalsIgnoreCase(getString(R.string.merge)) && tag.equalsIgnoreCase(getString(R.string.list))) {
                    Intent returnIntent = new Intent();
                    if (loginResult == LOGIN_OK) {
                        returnIntent.putExtra("login", 10);
                    } else {
                        returnIntent.putExtra("login", 2);
                    }
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(LoginActivity.this, e, ErrorTags.appId, ErrorTags.customerId, getClass().getSimpleName()).execute();

        }


    }


    /**
     * Every service action from this screen leaves here with the Messenger as reply target, so
     * replies land in MainHandler.
     */
    @Override
    public void sendRequest(int action, Bundle b) {
        sendToService(action, b, messenger);
    }

    /**
     * The title is set once the service connection is up, with the string resource rendered as
     * HTML.
     */
    @Override
    protected void onServiceBound(ComponentName className, IBinder service) {
        setToolbarTitle(Html.fromHtml(getString(R.string.title_login)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * When opened from the splash screen, the toolbar loses its navigation icon and the back arrow
     * is hidden; other sources keep the defaults.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(sourceScreen)) {
            switch (sourceScreen) {
                case "Splash Screen":
                    toolbar.setNavigationIcon(null);
                    backArrow.setImageResource(R.drawable.back_arrow);
                    backArrow.setVisibility(View.INVISIBLE);
                    break;


            }
        }
    }

    /**
     * Each stop unregisters the auth listener and signs out of Firebase, so Firebase holds no user
     * while the screen is hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            firebaseAuth.removeAuthStateListener(authListener);
        }
        if (firebaseAuth != null) {
            FirebaseAuth.getInstance().signOut();
        }
    }

    /**
     * Required by enableAutoManage in onCreate; connection failures get no handling here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Opens the forgot-password screen without waiting for a result, leaving this screen
     * underneath.
     */
    private void goToForgotPassword() {
        AnalyticsLogger.log(logTag + "goToForgotPassword");
        startActivity(new Intent(this, ForgotPasswordActivity.class));
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /**
     * Routes service replies by what: 8 goes to handleLoginResponse and 9 to handleCartResponse,
     * and any other value is dropped.
     */
    private class MainHandler extends Handler {
        /*
          * handleMessage() defines the operations to perform when
          * the Handler receives a new Message to process.
          */
        @Override
        public void handleMessage(Message inputMessage) {
            int action = inputMessage.what;
            switch (action) {
                case 8:
                    handleLoginResponse(inputMessage);
                    break;
                case 9:
                    handleCartResponse(inputMessage);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * First step of the register-or-login chain. A GET sync for the pending customer runs on a new
     * thread, and its CustomerModel result, delivered on the main thread, goes to
     * registerCustomer. A sync error ends in handleLoginFailure, and a null customer does nothing.
     */
    private void processCustomer(CustomerModel pendingCustomer, String socialTag, String mobNumber) {
        if (pendingCustomer != null) {
            new CustomerSyncTask(getApplicationContext(), appHelper.getAppDetails(getApplicationContext()), pendingCustomer, "GET")
                    .toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribeWith(new DisposableObserver() {
                        // onNext arrives on the main thread, and registerCustomer logs in with
                        // this sync result, not with the customer passed in.
                        @Override
                        public void onNext(Object object) {
                            registerCustomer((CustomerModel) object, socialTag, mobNumber);
                        }

                        @Override
                        public void onError(Throwable e) {
                            handleLoginFailure();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Tries a Storefront login with the customer's email and password. On UNIDENTIFIED_CUSTOMER it
     * registers with the same names and password, and success at either step calls
     * onLoginComplete. A null failure object leaves the screen unchanged, and an exception while
     * starting the task is swallowed.
     */
    private void registerCustomer(CustomerModel pendingCustomer, String socialTag, String mobNumber) {
        try {
            new CustomerLoginTask(-1, null, getApplicationContext(), pendingCustomer.email, pendingCustomer.password, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object object) {
                    onLoginComplete(socialTag, mobNumber);
                }

                @Override
                public void onTaskFailed(Object object) {
                    if (object != null) {
                        ResponseModel responseModel = (ResponseModel) object;
                        if (responseModel.getResponseCodeString() != null && responseModel.getResponseCodeString().equals("UNIDENTIFIED_CUSTOMER")) {
                            // register the customer

                            new CustomerRegisterTask(-1, null, getApplicationContext(), null, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object object) {
                                    onLoginComplete(socialTag, mobNumber);
                                }

                                @Override
                                public void onTaskFailed(Object object) {
                                    if (object != null) {
                                        ResponseModel responseModel = (ResponseModel) object;
                                        // TAKEN sends the customer to updateCustomer, INVALID
                                        // shows the server's text in an alert, and any other code
                                        // is a plain failure.
                                        if (responseModel.getResponseCodeString() != null && responseModel.getResponseCodeString().equals("TAKEN")) {
                                            updateCustomer(pendingCustomer, socialTag, mobNumber);
                                        } else if (responseModel.getResponseCodeString() != null && responseModel.getResponseCodeString().equals("INVALID")) {
                                            showAlertDialog(responseModel.getResponse(), false, null);
                                        } else {
                                            handleLoginFailure();
                                        }
                                    }


                                }
                            }).register(pendingCustomer.firstName, pendingCustomer.lastName, pendingCustomer.email, pendingCustomer.password, "");

                        } else {
                            handleLoginFailure();
                        }
                    }
                }
            }).execute();
        } catch (Exception e) {

        }
    }

    /**
     * Sets the pending password on the customer behind the current customer access token, which
     * must already exist. It then logs in with the returned email and that password, and
     * UPDATE-syncs the pending customer before onLoginComplete. Any failed step ends in
     * handleLoginFailure.
     */
    private void updateCustomer(CustomerModel pendingCustomer, String socialLogin, String mobNumber) {
        Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput();

        // Only the password is set in the update input, so the other customer fields are left as
        // they are.
        input.setPassword(pendingCustomer.password);
        SDKUtility.getInstance(LoginActivity.this);
        CustomerUpdateMutation customerUpdateApi = new CustomerUpdateMutation(ApiClient.getInstance(), SDKUtility.graphClient());
        customerUpdateApi.execute(SDKUtility.getCustomerAccessToken().accessToken, input, new ApiCallbacks.ResultCallback<Storefront.Customer>() {
            @Override
            public void onSuccess(Storefront.Customer customer) {
                // login and update customer

                new CustomerLoginTask(-1, null, getApplicationContext(), customer.getEmail(), pendingCustomer.password, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object object) {
                        new CustomerSyncTask(getApplicationContext(), appHelper.getAppDetails(getApplicationContext()), pendingCustomer, "UPDATE")
                                .toObservable()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.newThread())
                                .subscribeWith(new DisposableObserver() {
                                    @Override
                                    public void onNext(Object object) {
                                        onLoginComplete(socialLogin, mobNumber);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        handleLoginFailure();
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    }

                    @Override
                    public void onTaskFailed(Object object) {
                        handleLoginFailure();
                    }
                }).execute();
            }

            @Override
            public void onFailure(Throwable throwable, ResponseModel responseModel) {
                handleLoginFailure();
            }
        });
    }

    /**
     * Shared failure end of the social and phone paths. It closes the profile sheet, shows the
     * no-internet message when offline or the social-login failure alert otherwise, and logs out
     * of Facebook when the SDK holds a profile.
     */
    private void handleLoginFailure() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        if (!connectivityChecker.isConnected()) {
            showMessage(getString(R.string.check_internet));
        } else {
            showAlertDialog(getString(R.string.facebook_login_failed), false, null);
        }
        if (FacebookSdk.isInitialized() && Profile.getCurrentProfile() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Success end of the register-or-login chain. Unlike submitLogin, it always sets login=10 as
     * the result, then closes the sheet, tags and tracks the login type, and runs the hook or
     * finishes.
     */
    private void onLoginComplete(String socialTag, String mobNumber) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("login", 10);
        setResult(RESULT_OK, returnIntent);
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        trackLoginType(socialTag, mobNumber);

        // A hook takes over closing the screen; without one, the helper learns of the login and
        // the screen finishes.
        if (!TextUtils.isEmpty(hookLink)) {
            runLoginHooks();
        } else {
            appHelper.onUserLoggedIn(LoginActivity.this);
            finish();
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    /**
     * Adds the social tag to the customer and maps it to an analytics login type; the phone type
     * also writes mobNumber to the customer. An empty tag is tracked as the default type without
     * adding a tag, and an unknown tag is added but not tracked.
     */
    private void trackLoginType(String socialTag, String mobNumber) {
        if (!TextUtils.isEmpty(socialTag)) {
            addCustomerTag(socialTag);
            switch (socialTag) {
                case "login_with_facebook":
                    trackLoginEvent("Facebook");
                    break;
                case "login_with_google":
                    trackLoginEvent("Google");
                    break;
                case "login_with_phone_number":
                    trackLoginEvent("Mobile Number");
                    updatePhoneNumber(mobNumber);
                    break;
            }
        } else {
            trackLoginEvent("Shopify");
        }
    }



    /**
     * Loads the login screen configuration, the login hooks and the social login options
     */
    private void loadLoginConfig() {
        // The config loads on an io thread and arrives on the main thread. object1 and object2 are
        // used only when they are Booleans, and object3 is taken as the integration list. Errors
        // are ignored, leaving the layout at its defaults.
        try {
            GetConfigHandlerNew.INSTANCE.getLoginConfig(getApplicationContext())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DisposableObserver() {
                        @Override
                        public void onNext(Object object) {
                            onConfigLoaded((ConfigModel) object);
                        }

                        private void onConfigLoaded(ConfigModel configModel) {
                            try {
                                if (configModel.object1 != null && configModel.object1 instanceof Boolean) {
                                    showAppName = (Boolean) configModel.object1;
                                }
                                if (configModel.object2 != null && configModel.object2 instanceof Boolean) {
                                    showLoginDetails = (Boolean) configModel.object2;
                                }
                                if (!showLoginDetails) {
                                    LinearLayout layout_login_details = (LinearLayout) findViewById(R.id.layout_login_details);
                                    layout_login_details.setVisibility(View.GONE);
                                    LinearLayout layout_other_login_options = (LinearLayout) findViewById(R.id.layout_other_login_options);
                                    layout_other_login_options.setVisibility(View.GONE);
                                    if (FacebookSdk.isInitialized()) {
                                        facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
                                        facebookLoginButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    // The app name is hidden only while the details remain
                                    // visible; with the details hidden, showAppName has no effect.
                                    if (!showAppName) {
                                        TextView textView_app_name = (TextView) findViewById(R.id.TextView_app_name);
                                        textView_app_name.setVisibility(View.GONE);
                                    }
                                }
                                if (configModel.object3 != null) {
                                    integrationModels = (ArrayList<IntegrationsModel>) configModel.object3;
                                    if (integrationModels != null && integrationModels.size() > 0) {
                                        renderIntegrations();
                                    }
                                }
                                // applyLoginIntegrations makes the stock Facebook button visible
                                // and registers its callback, and the lines after it hide that
                                // button again, leaving btnFacebook as the only visible Facebook
                                // control. Swapping the order would leave the stock button on
                                // screen.
                                applyLoginIntegrations();
                                if (FacebookSdk.isInitialized()) {
                                    facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
                                    facebookLoginButton.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {

        }
    }

    /** The login hooks and social login options that the loaded login configuration stored. */
    private void applyLoginIntegrations() {
        // Reads the JSON saved under the integrations name plus the login name; an empty or
        // invalid value throws at once and nothing is applied. A missing "call", "link", "show" or
        // "type" also throws and stops the rest, including the social_login part.
        try {
            String value = appPreferences.getString(getString(R.string.integrations) + getString(R.string.tag_analytics_login), "");
            JSONObject jsonObject = new JSONObject(value);

            // isNull treats both a missing key and a JSON null as absent.
            if (!jsonObject.isNull("scripts")) {
                JSONObject scripts = jsonObject.getJSONObject("scripts");
                if (!scripts.isNull("hooks")) {
                    JSONArray hooks = scripts.getJSONArray("hooks");
                    if (hooks.length() > 0) {
                        // Each hook with call=true overwrites hookLink, so the last one wins:
                        // [{call:true,link:A},{call:false,link:X},{call:true,link:B}] leaves B.
                        for (int i = 0; i < hooks.length(); i++) {
                            JSONObject settings = hooks.getJSONObject(i);
                            if (settings.getBoolean("call")) {
                                hookLink = settings.getString("link");
                            }
                        }
                    }
                }
            }



            if (!jsonObject.isNull("social_login")) {
                JSONObject scripts = jsonObject.getJSONObject("social_login");
                if (!scripts.isNull("arrangement")) {
                    JSONArray arrangement = scripts.getJSONArray("arrangement");
                    if (arrangement.length() > 0) {
                        for (int i = 0; i < arrangement.length(); i++) {
                            JSONObject settings = arrangement.getJSONObject(i);
                            if (settings.getBoolean("show")) {
                                // Only "Facebook" is acted on; other shown types fall through the
                                // switch, and the Google button is wired in onCreate regardless of
                                // this list.
                                String type = settings.getString("type");
                                switch (type) {
                                    case "Facebook":
                                        if (FacebookSdk.isInitialized()) {
                                            facebookLoginButton = (LoginButton) findViewById(R.id.login_button);
                                            facebookLoginButton.setVisibility(View.VISIBLE);
                                            // The email permission lets the Graph request below
                                            // include the user's email.
                                            facebookLoginButton.setPermissions(Arrays.asList("public_profile", "email"));
                                            // A new CallbackManager is made each time this runs,
                                            // so onActivityResult forwards to the latest one.
                                            callbackManager = CallbackManager.Factory.create();
                                            facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                                                @Override
                                                public void onSuccess(LoginResult loginResult) {
                                                    // Asks the Graph API for id, names and email. With
                                                    // an email, it always takes processCustomer,
                                                    // whatever key is stored; without one, it logs out
                                                    // of Facebook and shows the email-not-found alert.
                                                    loginResult.getAccessToken();
                                                    // Facebook Email address
                                                    GraphRequest request = GraphRequest.newMeRequest(
                                                            AccessToken.getCurrentAccessToken(),
                                                            new GraphRequest.GraphJSONObjectCallback() {
                                                                @Override
                                                                public void onCompleted(
                                                                        JSONObject object,
                                                                        GraphResponse response) {
                                                                    try {
                                                                        // getString requires first_name and last_name; a
                                                                        // profile without them throws JSONException, which
                                                                        // is only printed.
                                                                        String id = object.getString("id");
                                                                        String first_name = object.getString("first_name");
                                                                        String last_name = object.getString("last_name");
                                                                        String email = "";
                                                                        if (object.has("email")) {
                                                                            email = object.getString("email");
                                                                        }
                                                                        if (!TextUtils.isEmpty(email)) {
                                                                            pendingCustomer = new CustomerModel(id, null, first_name, last_name, email, null, null,null,null);
                                                                            processCustomer(pendingCustomer, "login_with_facebook", "");
                                                                        } else {
                                                                            if (FacebookSdk.isInitialized() && Profile.getCurrentProfile() != null) {
                                                                                LoginManager.getInstance().logOut();
                                                                            }
                                                                            showAlertDialog(getString(R.string.facebook_login_failed_email_not_found), false, null);
                                                                        }

                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                    Bundle parameters = new Bundle();
                                                    parameters.putString("fields",
                                                            "id,first_name,last_name,email");
                                                    request.setParameters(parameters);
                                                    request.executeAsync();
                                                }

                                                @Override
                                                public void onCancel() {

                                                }

                                                @Override
                                                public void onError(FacebookException error) {

                                                }
                                            });
                                            // btnFacebook forwards to the hidden LoginButton,
                                            // which starts the SDK login with the permissions set
                                            // above.
                                            findViewById(R.id.btnFacebook).setOnClickListener(view -> facebookLoginButton.performClick());
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Popup dialog from WindowChromeClient, dismissed by onCloseWindow or by JsBridge once a
     * customer arrives. openWebDialog's local Dialog shadows this name, so its dialogs never land
     * here.
     */
    private AlertDialog dialog;

    /**
     * Shows a hook URL in a cancelable, titleless dialog. The plain WebViewClient keeps link
     * clicks inside that webview, and unlike integration webviews it gets no JsBridge.
     */
    private void openWebDialog(String url) {
        final Dialog dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        final WebView webview = (WebView) dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progress = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);

        // The dialog's progress bar is hidden at once, since no page-finished callback is
        // installed to hide it.
        progress.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);

        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
        webview.getSettings().setJavaScriptEnabled(true);
        dialog.show();
    }

    /**
     * Posts the customer's names, email and Storefront details, with screen "login_register" and
     * event "login", to hookLink. When no user is logged in or the SDK holds no customer, an empty
     * object is posted instead. The reply's actions decide what happens next.
     */
    private void runLoginHooks() {
        try {
            JSONObject jsonObject = new JSONObject();
            if (Utility.getInstance(LoginActivity.this).IsUserLoggedIn()) {
                if (SDKUtility.getCustomer() != null) {
                    jsonObject.put("firstName", SDKUtility.getCustomer().firstName);
                    jsonObject.put("lastName", SDKUtility.getCustomer().lastName);
                    jsonObject.put("email", SDKUtility.getCustomer().email);
                    jsonObject.put("screen", "login_register");
                    jsonObject.put("event", "login");
                    // Only the customer_details part of the helper's JSON is sent, as
                    // shopify_data.
                    JSONObject customerDetails = AppDetailsHelper.getInstance().getCustomerDetails(getApplicationContext(), (AddressModel) null);

                    if (customerDetails.has("customer_details")) {
                        JSONObject customer_details = customerDetails.getJSONObject("customer_details");
                        jsonObject.put("shopify_data", customer_details);
                    }
                }
            }
            // The task runs on a new thread and replies on the main thread, so onHookResponse may
            // touch views and start activities.
            LoginHookTask hooks = new LoginHookTask(LoginActivity.this, jsonObject, hookLink);
            hooks.toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object object) {
                            onHookResponse((String) object);
                        }

                        private void onHookResponse(String json) {
                            try {
                                JSONObject responseJSON = new JSONObject(json);
                                // Actions run in array order. "error" reports action 23 to the
                                // service, shows the message and stops, leaving the screen open.
                                // open_app returns login=10 to place-order or splash callers and
                                // finishes, yet later actions in the array still run. The other
                                // keys open a custom tab, a webview container or openWebDialog.
                                if (responseJSON.has("actions")) {
                                    JSONArray actions = responseJSON.getJSONArray("actions");
                                    for (int i = 0; i < actions.length(); i++) {
                                        if (actions.getJSONObject(i).has("error")) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                            sendRequest(23, bundle);
                                            showMessage(actions.getJSONObject(i).getString("error"));
                                            return;

                                        } else if (actions.getJSONObject(i).has("open_app")) {
                                                actions.getJSONObject(i).getString("open_app");
                                                // Same rule as submitLogin: only place-order or
                                                // splash callers receive login=10 here.
                                                if (fromPlaceOrder || (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("Splash Screen"))) {
                                                    Intent returnIntent = new Intent();
                                                    returnIntent.putExtra("login", 10);
                                                    setResult(RESULT_OK, returnIntent);
                                                }
                                                appHelper.onUserLoggedIn(LoginActivity.this);
                                                trackLoginEvent("Shopify");
                                                finish();
                                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                            }

                                            if (actions.getJSONObject(i).has("open_browser")) {
                                                Uri uri = Uri.parse(actions.getJSONObject(i).getString("open_browser"));
                                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                                // The custom tab uses the theme color, a visible
                                                // title, the back arrow as close icon and a default
                                                // share item.
                                                builder.setToolbarColor(analyticsTracker.getThemeColor());
                                                builder.setShowTitle(true);
                                                builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                                builder.addDefaultShareMenuItem();
                                                CustomTabsIntent customTabsIntent = builder.build();
                                                customTabsIntent.launchUrl(LoginActivity.this, uri);
                                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                            }
                                        if (actions.getJSONObject(i).has("open_in_app")) {
                                            String url = actions.getJSONObject(i).getString("open_in_app");
                                            // "title" is required; an open_in_app action without
                                            // it throws into the catch below, which clears the SDK
                                            // customer.
                                            String title = actions.getJSONObject(i).getString("title");
                                            AppDetailsHelper helper = new AppDetailsHelper();
                                            JSONObject featureDetailsJson = new JSONObject();
                                            try {
                                                if (!TextUtils.isEmpty(title)) {
                                                    featureDetailsJson.put("feature_name", title);
                                                } else {
                                                    featureDetailsJson.put("feature_name", "");
                                                }
                                                featureDetailsJson.put("container_id", "4");
                                                JSONObject appDetails = helper.getAppDetails(LoginActivity.this);
                                                featureDetailsJson.put("app_details", appDetails);
                                                JSONObject elements_json = new JSONObject();
                                                elements_json.put("webview_url", url);
                                                featureDetailsJson.put("elements_json", elements_json);

                                                Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                                                intent.putExtra("feature_details", featureDetailsJson.toString());
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (actions.getJSONObject(i).has("open_dialog")) {
                                            String url = actions.getJSONObject(i).getString("open_dialog");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    openWebDialog(url);
                                                }
                                            });
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                // A reply that cannot be read clears the SDK customer and leaves
                                // the screen open.
                                SDKUtility.getInstance(LoginActivity.this);
                                SDKUtility.setCustomer(null);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed hook request reports action 23 and clears the SDK customer,
                            // leaving the screen open without a message.
                            Bundle bundle = new Bundle();
                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                            sendRequest(23, bundle);
                            SDKUtility.getInstance(LoginActivity.this);
                            SDKUtility.setCustomer(null);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // A failure while building or starting the hook request also reports action 23 and
            // clears the SDK customer, and it shows the unexpected-error message.
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
            sendRequest(23, bundle);
            SDKUtility.getInstance(LoginActivity.this);
            SDKUtility.setCustomer(null);
            showMessage(getString(R.string.unexpected_error));
        }
    }
    /**
     * Exposed as "AndroidBridge" to integration webviews and their popups. customerData takes
     * {"customer":{"email":...,"name":...}}, splits the name like the other paths, and submits a
     * multipass login with an empty type, which is tracked as the default login. The work is
     * posted to the UI thread because WebView calls bridge methods on a background thread.
     */
    public class JsBridge extends BaseWebBridge {
        private Context context;

        public JsBridge(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void customerData(String json) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("customer")) {
                    JSONObject customer = jsonObject.getJSONObject("customer");
                    if (customer.has("email")) {
                        String email = customer.getString("email");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject payload = new JSONObject();
                                    payload.put("email",email);
                                    if(customer.has("name")) {
                                        String name = customer.getString("name");
                                        String[] split = name.split(" ");
                                        payload.put("first_name", split[0]);
                                        if (split.length > 1) {
                                            payload.put("last_name", split[1]);
                                        }
                                    }
                                    submitLogin(payload, false, "");
                                    // Closes the popup that delivered the customer, if
                                    // WindowChromeClient opened one.
                                    if(dialog!=null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }catch (Exception e){

                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Rebuilds the integration area from integrationModels. Only "webview" entries produce a view,
     * each such view is stored on its model with setDetailsObject, and only those positioned
     * "above_app_name" are added to the layout. An exception ends the loop and keeps the views
     * added so far.
     */
    public void renderIntegrations() {
        integrationsLayout.removeAllViews();
        try {
            for (int i = 0; i < integrationModels.size(); i++) {
                IntegrationsModel integrationsModel = integrationModels.get(i);
                View viewobject = null;
                ArrayList<ObserverModel> observerModelList = null;
                switch (integrationsModel.getType()) {
                    case "webview":
                        viewobject = getLayoutInflater().inflate(R.layout.webview_integrations, null);
                        final DotProgressBar progress1 = (DotProgressBar) viewobject.findViewById(R.id.webview_1_progressBar);
                        final WebView webview1 = (WebView) viewobject.findViewById(R.id.webview_1_webview);
                        // The bridge is added before any page loads, so scripts on the first page
                        // can already call AndroidBridge.customerData.
                        webview1.addJavascriptInterface(new JsBridge(this), "AndroidBridge");
                        webview1.setWebViewClient(new UrlWebViewClient());
                        webview1.setWebChromeClient(new WindowChromeClient());
                        webview1.getSettings().setUserAgentString(userAgent);
                        WebSettings viewSettings1 = webview1.getSettings();
                        viewSettings1.setJavaScriptEnabled(true);
                        viewSettings1.setCacheMode(WebSettings.LOAD_DEFAULT);
                        // These two settings let page scripts open windows, which
                        // WindowChromeClient turns into popup dialogs.
                        viewSettings1.setJavaScriptCanOpenWindowsAutomatically(true);
                        viewSettings1.setSupportMultipleWindows(true);
                        webview1.getSettings().setDomStorageEnabled(true);
                        String data = "";
                        String version = "";
                        if (!TextUtils.isEmpty(integrationsModel.getVersion())) {
                            version = integrationsModel.getVersion();
                        }
                        if (!TextUtils.isEmpty(integrationsModel.getIntegration_id())) {
                            String integration_id = integrationsModel.getIntegration_id();
                            // Cached HTML is looked up under "cart_webviews" + id + version, so id
                            // "12" and version "3" give "cart_webviews123". When found, it is
                            // loaded with the integration URL as base so relative links resolve;
                            // otherwise the URL itself is fetched.
                            data = appPreferences.getString("cart_webviews" + integration_id + version, "");
                        }

                        if (TextUtils.isEmpty(data)) {
                            webview1.loadUrl(integrationsModel.getValue());
                        } else {
                            webview1.loadDataWithBaseURL(integrationsModel.getValue(), data, "text/html; charset=UTF-8", null, null);
                        }

                        observerModelList = integrationsModel.getObserverModelArrayList();
                        JSONObject defaultObject = new JSONObject();
                        if (observerModelList != null) {
                            int size = observerModelList.size();
                        }

                        integrationsModel.setDetailsObject(viewobject);
                        // This client replaces the UrlWebViewClient set above for this webview;
                        // popups opened from it still get UrlWebViewClient through
                        // WindowChromeClient.
                        webview1.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                progress1.setVisibility(View.GONE);
                                webview1.setVisibility(View.VISIBLE);
                            }

                            // Pages of the integration's origin load in this webview; others open outside the app
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return ShoppingCartFragment.openOutsideOrigin(LoginActivity.this, url, integrationsModel.getValue());
                            }
                        });
                        break;
                }
                if (viewobject != null && integrationsModel.getPosition().equalsIgnoreCase("above_app_name")) {
                    viewobject.setTag(integrationsModel);
                    integrationsLayout.setVisibility(View.VISIBLE);
                    integrationsLayout.addView(viewobject);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
    /**
     * Handles window.open from integration pages, which the settings above allow. A fresh WebView
     * with the same settings and bridge is shown in an AlertDialog and handed to the opener
     * through the WebViewTransport. webView and dialog are single fields, so each new popup
     * replaces the one tracked before.
     */
    class WindowChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

            webView = new WebView(LoginActivity.this);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(new UrlWebViewClient());
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setUserAgentString(userAgent);
            WebSettings viewSettings = webView.getSettings();
            viewSettings.setJavaScriptEnabled(true);
            viewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            viewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            viewSettings.setSupportMultipleWindows(true);
            viewSettings.setDomStorageEnabled(true);
            webView.addJavascriptInterface(new JsBridge(LoginActivity.this), "AndroidBridge");
            // -1 is MATCH_PARENT for both sides, so the popup webview fills the dialog.
            webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

            dialog = new AlertDialog.Builder(LoginActivity.this, 5).create();
            dialog.setTitle("");
            dialog.setView(webView);
            dialog.show();
            // Clearing these flags lets the dialog take focus and show the keyboard for fields
            // inside the popup page.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // The opener receives the new webview only after sendToTarget, and returning true
            // tells WebView a window was created.
            transport.setWebView(webView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Runs when the popup page closes itself. It destroys the tracked popup webview and
         * dismisses its dialog, each in its own try, so one failing does not skip the other.
         */
        @Override
        public void onCloseWindow(WebView window) {
            AppLog.info("onCloseWindow","called");
            try {
                webView.destroy();
            } catch (Exception e) {

            }
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    private Messenger messenger;
    /**
     * Latest popup webview from WindowChromeClient, destroyed in onCloseWindow.
     */
    WebView webView;
    /**
     * Decides where links in popup webviews load. Hosts containing any listed sign-in substring
     * stay in the webview; for example, "accounts.google.com" contains ".google". Otherwise,
     * ssl.gstatic.com hosts stay, URLs with the same origin as an integration stay, and all others
     * go to openOutsideOrigin with no base.
     */
    private class UrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String host = Uri.parse(url).getHost();

            if (!host.contains("m.facebook.com") && !host.contains("facebook.co") && !host.contains("google.co") && !host.contains("www.facebook.com") && !host.contains(".google.com") &&
                    !host.contains(".google") && !host.contains("accounts.google.com/signin/oauth/consent") && !host.contains("accounts.youtube.com") && !host.contains("accounts.google.com") &&
                    !host.contains("accounts.google.co.in") && !host.contains("www.accounts.google.com") && !host.contains("oauth.googleusercontent.com")) {
                // Outside the sign-in hosts, an ssl.gstatic.com host stays in the webview unless
                // it also contains content.googleapis.com.
                if (!host.contains("content.googleapis.com") && host.contains("ssl.gstatic.com")) {
                    return false;
                }
                // integrationModels is non-null here, because this client is only created from
                // renderIntegrations, which runs after the list is set.
                for (IntegrationsModel model : integrationModels) {
                    if (ShoppingCartFragment.isSameOrigin(url, model.getValue())) {
                        return false;
                    }
                }
                return ShoppingCartFragment.openOutsideOrigin(LoginActivity.this, url, null);
            }
            return false;
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AppLog.info("onReceivedSslError","onReceivedSslError");
        }
    }
    /**
     * Builds and sends a multipass token from the payload. A created_at timestamp is added, the
     * value stored under "m-p-sct_ky" is hashed with SHA-256 into 32 bytes, and the encrypted
     * payload followed by its signature is Base64-encoded. showProfile chooses whether an
     * incomplete profile opens the edit screen, and loginType picks the tag and analytics type.
     */
    public void submitLogin(JSONObject jsonObject, boolean showProfile, String loginType) {
        try {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale, and Z appends the
            // offset in a form such as +0530.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            String currentDateandTime = sdf.format(new Date());
            jsonObject.put("created_at", currentDateandTime);
            String sctKey = appPreferences.getString("m-p-sct_ky", "");
            String msgCompos = sctKey;
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            byte[] bytesOfMessage = msgCompos.getBytes(StandardCharsets.UTF_8);
            byte[] fullbyteskey = digester.digest(bytesOfMessage);
            int fullkeylen = fullbyteskey.toString().length();
            // first half of the key hash encrypts the payload, second half signs it
            byte[] firsthalf = Arrays.copyOfRange(fullbyteskey, 0, 16);

            byte[] secondhalf = Arrays.copyOfRange(fullbyteskey, 16, 32);


            // The signature covers the encrypted bytes, not the plain JSON.
            byte[] encry_pack = appHelper.encrypt(jsonObject, firsthalf);


            byte[] pack = appHelper.sign(secondhalf, encry_pack);

            // Cipher text comes first and the signature after it: a 48-byte cipher and a 32-byte
            // signature give an 80-byte buffer, with the signature copied in from offset 48.
            byte[] lpconcarr = new byte[encry_pack.length + pack.length];
            System.arraycopy(encry_pack, 0, lpconcarr, 0, encry_pack.length);

            System.arraycopy(pack, 0, lpconcarr, encry_pack.length, pack.length);

            // URL-safe Base64 without padding or line breaks, so 80 bytes become 107 characters,
            // with no '=' and with '-' and '_' in place of '+' and '/'.
            byte[] b64String = Base64.encode(lpconcarr, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            String loginMsgStr = new String(b64String);
            // On success, login=10 is returned only to place-order or splash callers. The sheet
            // closes, the helper learns of the login, any phone_number in the payload is written
            // to the customer, and the type is tagged and tracked, with an empty type tracked as
            // the default.
            new MultipassLoginTask(getApplicationContext(), loginMsgStr, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object obj) {
                    if (fromPlaceOrder || (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equals("Splash Screen"))) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("login", 10);
                        setResult(RESULT_OK, returnIntent);
                    }
                    if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                        bottomSheetDialog.dismiss();
                    }
                    appHelper.onUserLoggedIn(LoginActivity.this);
                    try {
                        // The payload's phone_number, set by the phone paths, is written to the
                        // customer once the login has succeeded.
                        if (jsonObject.has("phone_number")) {
                            String phoneNumber = jsonObject.getString("phone_number");
                            updatePhoneNumber(phoneNumber);
                        }
                        if (!TextUtils.isEmpty(loginType)) {
                            addCustomerTag(loginType);

                            switch (loginType) {
                                case "login_with_facebook":
                                    trackLoginEvent("Facebook");
                                    break;
                                case "login_with_google":
                                    trackLoginEvent("Google");
                                    break;
                                case "login_with_phone_number":
                                    trackLoginEvent("Mobile Number");
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            trackLoginEvent("Shopify");
                        }
                    } catch (Exception e) {

                    }
                    // With showProfile and an incomplete profile, the edit-profile screen opens as
                    // request 180; this screen finishes right after either way, with the reverse
                    // animation.
                    if (showProfile) {
                        try {
                            if (!AnalyticsTracker.ImageLoader.isProfileComplete(LoginActivity.this)) {
                                JSONObject featureDetailsJson = new JSONObject();
                                featureDetailsJson.put("feature_name", getString(R.string.edit_profile));
                                featureDetailsJson.put("container_id", "edit_profile_info");

                                Intent intent = new Intent(LoginActivity.this, MainActivityContainer.class);
                                intent.putExtra("feature_details", featureDetailsJson.toString());
                                startActivityForResult(intent, 180);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } catch (Exception e) {
                        }
                    }


                    finish();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                }

                @Override
                public void onTaskFailed(Object obj) {
                    // INVALID_MULTIPASS_REQUEST shows the server's text in an alert, and every
                    // other failure ends in handleLoginFailure. An exception while building the
                    // token is swallowed, so no task runs.
                    if (obj instanceof ResponseModel) {
                        ResponseModel responseModel = (ResponseModel) obj;
                        if (!TextUtils.isEmpty(responseModel.getResponseCodeString()) && responseModel.getResponseCodeString().equalsIgnoreCase("INVALID_MULTIPASS_REQUEST")) {
                            showAlertDialog(responseModel.getResponse(), false, null);
                            return;
                        }
                    }
                    handleLoginFailure();
                }
            }).execute();
        } catch (Exception e) {

        }

    }



    /**
     * Shows the shared wait dialog and signs out of Firebase and Google so the picker does not
     * silently reuse the last account. It then starts the sign-in intent as request 9001, whose
     * result closes the dialog in onActivityResult.
     */
    private void startGoogleSignIn() {
        if (connectivityChecker.isConnected()) {
            if (progressDialog == null) {
                progressDialog = AnalyticsTracker.ImageLoader.createProgressDialog(LoginActivity.this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            firebaseAuth.signOut();
            Auth.GoogleSignInApi.signOut(googleApiClient);
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, 9001);
        } else {
            showMessage(getString(R.string.check_internet));
        }
    }

    /**
     * Exchanges the ID token, requested in onCreate with the web client id, for a Firebase
     * credential. The listener is tied to this activity, so it is dropped once the activity stops.
     * With no stored key the customer goes through processCustomer, otherwise through multipass; a
     * null user ends in handleLoginFailure.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        try {
            AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

            firebaseAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {

                            try {
                                // getResult throws when the sign-in task failed, and the
                                // surrounding catch then ends the attempt without a message.
                                FirebaseUser user = task.getResult().getUser();
                                if (user != null) {
                                    // The key is read again at this point, so a key saved since
                                    // the screen opened is honored.
                                    String sctKey = appPreferences.getString("m-p-sct_ky", "");
                                    if (TextUtils.isEmpty(sctKey)) {
                                        String firstname = "";
                                        String lastname = "";
                                        String name = user.getDisplayName();
                                        if (!TextUtils.isEmpty(name)) {
                                            String[] split = name.split(" ");
                                            firstname = split[0];
                                            lastname = "";
                                            if (split.length > 1) {
                                                lastname = split[1];
                                            }
                                        }

                                        String id = user.getUid();
                                        String email = user.getEmail();
                                        // An empty Firebase email falls back to the Google
                                        // account's email.
                                        if (TextUtils.isEmpty(email)) {
                                            email = acct.getEmail();
                                        }
                                        pendingCustomer = new CustomerModel(id, null, firstname, lastname, email, null, null,null,null);

                                        // Tagged as a Google login; the Firebase uid becomes the
                                        // customer id, and a one-word display name leaves the last
                                        // name empty.
                                        processCustomer(pendingCustomer, "login_with_google", "");

                                    } else {
                                        String email = user.getEmail();
                                        if (TextUtils.isEmpty(email)) {
                                            email = acct.getEmail();
                                        }
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("email", email);
                                        String name = user.getDisplayName();
                                        if (!TextUtils.isEmpty(name)) {
                                            String[] split = name.split(" ");
                                            jsonObject.put("first_name", split[0]);
                                            if (split.length > 1) {
                                                jsonObject.put("last_name", split[1]);
                                            }
                                        }


                                        // showProfile false means a Google login never opens the
                                        // edit-profile screen.
                                        submitLogin(jsonObject, false, "login_with_google");
                                    }

                                } else {
                                    handleLoginFailure();
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Writes the number to the customer behind the current access token; empty numbers are
     * skipped, and success or failure is ignored.
     */
    private void updatePhoneNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput();
            input.setPhone(number);

            SDKUtility.getInstance(LoginActivity.this);
            CustomerUpdateMutation customerUpdateApi = new CustomerUpdateMutation(ApiClient.getInstance(), SDKUtility.graphClient());
            customerUpdateApi.execute(SDKUtility.getCustomerAccessToken().accessToken, input, new ApiCallbacks.ResultCallback<Storefront.Customer>() {
                @Override
                public void onSuccess(Storefront.Customer customer) {

                }

                @Override
                public void onFailure(Throwable throwable, ResponseModel responseModel) {

                }
            });
        }

    }

    /**
     * Runs only for a logged-in user whose customer the SDK holds. The presence test is a
     * substring check on the list's text: tags [vip, login_with_google] print as "[vip,
     * login_with_google]", so that tag is not added again. The brackets are then stripped to send
     * "vip, login_with_google". New tags are added to the list returned by getCustomer.
     */
    private void addCustomerTag(final String tag) {
        try {
            if (Utility.getInstance(this).IsUserLoggedIn()) {
                if (SDKUtility.getCustomer() != null) {
                    boolean exits = false;
                    List<String> tags = SDKUtility.getCustomer().tags;
                    if (!TextUtils.isEmpty(tags.toString())) {
                        if (tags.toString().contains(tag)) {
                            exits = true;
                        }
                    }
                    if (!exits) {
                        tags.add(tag);
                    }
                    String tagValue = tags.toString();
                    tagValue = tagValue.replace("[", "");
                    tagValue = tagValue.replace("]", "");
                    JSONObject payload = new JSONObject();
                    payload.put("customer_id", SDKUtility.getCustomer().id);
                    payload.put("tags", tagValue);
                    // Posts customer_id and the tag text to the script update endpoint; its reply
                    // is ignored.
                    ScriptRequestTask requestSender = new ScriptRequestTask(LoginActivity.this, payload, "https://scripts.example/api/customer-update");
                    requestSender.toObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object s) {
                                    handleTagResponse((String) s);
                                }

                                private void handleTagResponse(String response) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the wait dialog and posts the email as "query" to the script search endpoint.
     * parseCustomer returning a customer maps to "exits" and null maps to "create". A parse
     * exception or request error dismisses the dialog and reports onTaskFailed with an empty
     * string.
     */
    private void searchCustomer(String email, TaskCallback callback) {
        try {
            if (progressDialog == null) {
                progressDialog = AnalyticsTracker.ImageLoader.createProgressDialog(LoginActivity.this, getString(R.string.please_wait), getLayoutInflater());
            }
            progressDialog.show();
            JSONObject object = new JSONObject();
            object.put("query", email);
            ScriptRequestTask requestSender = new ScriptRequestTask(LoginActivity.this, object, "https://scripts.example/api/customer-search");
            requestSender.toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object object) {
                            handleResponse((String) object);
                        }

                        private void handleResponse(String json) {

                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (analyticsTracker.parseCustomer(json) != null) {
                                    // The callback runs on the main thread because of observeOn,
                                    // so the sheet's submit handler can dismiss dialogs and start
                                    // tasks from it.
                                    callback.onTaskCompleted("exits");
                                } else {
                                    callback.onTaskCompleted("create");
                                }
                            } catch (Exception e) {
                                callback.onTaskFailed("");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                callback.onTaskFailed("");
                            } catch (Exception ee) {
                                callback.onTaskFailed("");
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Calls the social-login endpoint with the app key, the URI-encoded email and
     * check_and_return_user=1, then closes the wait dialog and hands the raw JSON to the callback.
     * Uri.encode turns '+' into %2B and '@' into %40, while letters and dots stay as they are.
     */
    private void checkSocialLogin(final String email, TaskCallback callback) {
        try {
            try {
                if (progressDialog == null) {
                    progressDialog = AnalyticsTracker.ImageLoader.createProgressDialog(LoginActivity.this, getString(R.string.please_wait), getLayoutInflater());
                }
                progressDialog.show();
                String url = analyticsTracker.getBaseUrl(LoginActivity.this) + "social-login?app_key=" + AppConfig.appDetails.getApp_key() + "&email=" + Uri.encode(email) + "&check_and_return_user=1";
                SocialLoginCheckTask obj = new SocialLoginCheckTask(url, LoginActivity.this);
                obj.toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object object) {
                                handleResponse((String) object);
                            }

                            private void handleResponse(String json) {

                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // observeOn delivers this on the main thread, so checkEmail
                                    // can parse the reply and update views directly.
                                    callback.onTaskCompleted(json);
                                } catch (Exception e) {
                                    callback.onTaskFailed("");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    callback.onTaskFailed("");
                                } catch (Exception ee) {
                                    callback.onTaskFailed("");
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

}
