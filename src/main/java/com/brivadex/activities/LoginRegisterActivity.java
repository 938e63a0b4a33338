/*
 * Runs a registration screen whose input fields are built at runtime from a JSON form that a bound
 * background service returns, plus optional embedded web pages configured through cached
 * integration settings. When the service connects, an init request goes out; its reply reaches
 * MessageHandler, then handleInitMessage, then initForm, which creates one view per FormModel.
 * Each view's TextWatcher writes the typed text back into that model in formModels. Tapping
 * register first checks errors reported by embedded pages through JsBridge, then
 * submitRegisterForm validates the models and sends them to the service; handleRegisterMessage
 * either finishes with a result or posts a hook request and carries out the actions it returns.
 * Embedded pages can also start a camera or file pick, and fileCallback holds the pending WebView
 * callback across the permission and activity results.
 */
package com.brivadex.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.BaseWebBridge;
import com.brivadex.view.ErrorSpan;
import com.brivadex.view.LinkMovementHelper;
import com.facebook.FacebookSdk;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.shopify.api.HookRequest;
import ecommerce.plobalapps.shopify.api.ReferralRequest;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FormModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ObserverModel;

/**
 * Relies on inherited members that are not declared in this class: appPreferences,
 * analyticsTracker, sendMessage, showMessage, showNotice, savePreference, showTitle and the
 * service-connection callback.
 */
public class LoginRegisterActivity extends BaseActivity {

	/**
	 * A TextView used as the register button. It is hidden while a register request is in flight,
	 * and while a restricted web integration is still loading.
	 */
	private TextView registerButton;
	/**
	 * formLayout holds the generated field views in the same order as formModels, because
	 * submitRegisterForm finds a field's view with formLayout.getChildAt(i) using the model's
	 * index. The two lists line up only while every model added to formModels also gets a view
	 * added.
	 */
	private LinearLayout formLayout, loginIntegrationLayout;
	/**
	 * Holds one FormModel per kept form entry, in form order. Text watchers write into it by
	 * position, and a confirm field's dependent_on value is an index into this list.
	 */
	private ArrayList<FormModel> formModels;
	private LayoutInflater layoutinflater;
	private CheckBox termsCheckBox;
	/**
	 * Prefix for the breadcrumb strings passed to AnalyticsLogger.
	 */
	private String logTag = "RegPg-";
	/**
	 * Read from the payment_amount extra, defaulting to 0. It is sent as the value of the
	 * registration-complete event.
	 */
	private float paymentAmount;
	private boolean isGuestLogin;
	/**
	 * When non-empty, the password and confirm_password entries are left out of the form. The
	 * contact_number model is skipped in validation and submission, and this number is sent
	 * separately under contact_number.
	 */
	private String mobileNumber;
	/**
	 * Visible only while a register request is pending. onBackPressed ignores back presses while
	 * it is shown.
	 */
	private DotProgressBar progressBar;
	private LinearLayout termsLayout;
	private TextView termsTextView;
	/**
	 * registerResultCode is put into the result intent under the key register.
	 * permissionRequestCode marks the camera permission request in onRequestPermissionsResult.
	 */
	private final int registerResultCode = 10, permissionRequestCode = 2;
	/**
	 * The WebView file-chooser callback that is still waiting for an answer. Each path that
	 * answers it sets it back to null, so the callback is answered once.
	 */
	private ValueCallback<Uri[]> fileCallback;
	/**
	 * Source-screen analytics value taken from the launching intent, empty by default. It is
	 * echoed in the login-screen redirect result and in registration tracking.
	 */
	private String sourceScreen = "";
	/**
	 * Styles inline field error messages in AppConfig.errorColor across the full span of the text.
	 */
	private ErrorSpan errorSpan;
	private AppDetailsHelper appDetailsHelper;
	/**
	 * The camera-or-file choice dialog. It is dismissed once permissions are refused or once the
	 * camera or file-picker request has been started.
	 */
	private Dialog fileDialog;
	/**
	 * Reply channel sent with every service request, so that service replies are delivered to
	 * MessageHandler.
	 */
	private Messenger messenger ;
	private ArrayList<IntegrationsModel> integrations;
    /**
     * customerProperties gathers key/value pairs pushed by embedded pages and is merged into the
     * hook payload. validationErrors maps a page field id to its message, and any entry in it
     * blocks registration.
     */
    private HashMap<String, String> customerProperties, validationErrors;
    /**
     * Integration ids read from the restricted_action_ids preference. A shown webview whose id is
     * in this list hides the register button until its page finishes loading.
     */
    private ArrayList<String> restrictedActionIds;
    private LinearLayout integrationsContainer;
    /**
     * Link of a script hook marked call=true. If it is non-empty after a successful register, the
     * app posts the customer details to this link before leaving.
     */
    private String hookUrl;
    /**
     * Both flags default to true and are overridden only by Boolean values in the register config.
     */
    private boolean showAppName = true;
    private boolean showNativeForm = true;

	@Override
	protected void onResume() {
		// Tracks a screen view on every resume, not only the first, so a return from another
		// screen counts again.
		super.onResume();
		AnalyticsLogger.log(logTag + "onResume");
		trackRegisterScreen();
	}

	private void trackRegisterScreen() {
		// Builds feature-name and action properties plus a platform macro for trackScreenView. Any
		// failure is sent to ErrorReportTask instead of being thrown out of onResume.
		try {
			JSONObject properties = new JSONObject();

			String featureName = getString(R.string.tag_analytics_register);

			properties.put(getString(R.string.tag_analytics_feature_name),
					featureName);
			properties.put(getString(R.string.tag_analytics_action),
					getString(R.string.tag_analytics_screens));

			HashMap<String, Object> macroValues = new HashMap<>();
			macroValues
					.put(getString(R.string.tag_analytics_macro_platform),
							getString(R.string.tag_analytics_macro_value_platform));

			analyticsTracker.trackScreenView(macroValues, properties);
		} catch (Exception e) {
			new ErrorReportTask(LoginRegisterActivity.this, e,
					AppConfig.appDetails.getApp_id(), "", getClass()
							.getSimpleName()).execute();
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are handled only while the progress bar is hidden, so the user cannot leave
		// while a register request is pending.
		if (progressBar.getVisibility() == View.INVISIBLE
				|| progressBar.getVisibility() == View.GONE) {
			super.onBackPressed();
			overridePendingTransition(R.anim.shopify_left_in,
					R.anim.shopify_right_out);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here: initViews must run before loadRegisterConfig, because the
		// webview setup there reads registerButton. The messenger must also exist before the
		// service connects and sends replies.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);

		AnalyticsLogger.log(logTag + "onCreate");

		formModels = new ArrayList<FormModel>();
		layoutinflater = getLayoutInflater();
		appDetailsHelper = AppDetailsHelper.getInstance();

		initViews();
		messenger= new Messenger(new MessageHandler());
		// A missing extra yields 0, which becomes the value of the registration event.
		paymentAmount = getIntent().getFloatExtra("payment_amount", 0);

		isGuestLogin = getIntent().getBooleanExtra("is_guest_login", true);
        // Without the extra, mobileNumber stays null; TextUtils.isEmpty treats null as empty, so
        // all password fields are kept.
        if (getIntent().hasExtra("mobile_number"))
		    mobileNumber = getIntent().getStringExtra("mobile_number");

		errorSpan = new ErrorSpan(AppConfig.errorColor);
		Intent i = getIntent();
		// The source screen is read from the extra named by the shared analytics key; if the extra
		// is absent, the empty default stays.
		if (i != null && i.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
			sourceScreen = i.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
		}
		loginIntegrationLayout = (LinearLayout) findViewById(R.id.layout_login_integration_linearlayout);


		// The name label is set only when the configured app name is non-empty; otherwise the
		// layout's own text remains.
		if (!TextUtils.isEmpty(AppConfig.appDetails.getName())) {
			((TextView) findViewById(R.id.layout_register_app_name)).setText(AppConfig.appDetails.getName());

		}
		integrationsContainer = findViewById(R.id.activity_register_integrations);
        // Both maps must exist before any embedded page loads, because JsBridge callbacks write
        // into them.
        customerProperties = new HashMap<>();
        validationErrors = new HashMap<>();
		loadRegisterConfig();

		// Each referral broadcast re-runs syncReferralData. The receiver is unregistered in
		// onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(referralReceiver, new IntentFilter("referral_apicall_broadcast"));
	}

    private void initForm(JSONArray models){
        // Rebuilds the form from a JSON array. Clearing both the models and the views first keeps
        // a repeated init reply from duplicating fields.
        AnalyticsLogger.log(logTag + "initForm");
        formModels.clear();
        formLayout.removeAllViews();

        // Each entry is parsed inside its own try block, so a malformed entry is reported and
        // skipped while the remaining entries still render. input_type and label are required;
        // getString throws when either is missing.
        for (int jsonIndex = 0; jsonIndex < models.length(); jsonIndex++) {
            try {
                View view = null;
                FormModel formModel = new FormModel();
                JSONObject jsonObject = models.getJSONObject(jsonIndex);
                String inputType = jsonObject.getString("input_type");
                String label = jsonObject.getString("label");
                // Optional keys are copied only when present, so absent keys keep the FormModel
                // defaults.
                if (jsonObject.has("required")) {
                    formModel.setRequired(jsonObject.getBoolean("required"));
                }
                if (jsonObject.has("id")) {
                    formModel.setId(jsonObject.getString("id"));
                }
                if (jsonObject.has("min")) {
                    formModel.setMinimum_range(jsonObject.getString("min"));
                }
                if (jsonObject.has("max")) {
                    formModel.setMaximum_range(jsonObject.getString("max"));
                }
                if (jsonObject.has("dependent_on")) {
                    formModel.setDependent_on(jsonObject.getInt("dependent_on"));
                }
                formModel.setLabel(label);
                formModel.setInput_type(inputType);
                // Keeps every entry when there is no mobile number; otherwise drops entries whose
                // id is password or confirm_password. For example, with mobileNumber set, an entry
                // with id password is skipped and an entry with id email is kept.
                if(TextUtils.isEmpty(mobileNumber) || !(formModel.getId().equalsIgnoreCase("password") || formModel.getId().equalsIgnoreCase("confirm_password"))) {
                    formModels.add(formModel);
                    // The factories and their watchers reach the model through this index, which
                    // is the model's position in formModels.
                    int index = formModels.size() - 1;
                    // Maps each input type to a view factory. Any input_type not listed leaves
                    // view null, so the model stays in formModels without a matching child in
                    // formLayout.
                    switch (inputType) {
                        case "text":
                            view = createEditTextView(index);
                            break;
                        case "email":
                            view = createEditTextView(index);
                            break;
                        case "material_email":
                            view = createMaterialEditText(index);
                            break;
                        case "number":
                            view = createMaterialEditText(index);
                            break;
                        case "password":
                            view = createEditTextView(index);
                            break;
                        case "midtext":
                            view = createMidTextView(index);
                            break;
                        case "material_password":
                            view = createMaterialEditText(index);
                            break;
                        case "confirm_password":
                            view = createEditTextView(index);
                            break;
                        case "material_confirm_password":
                            view = createMaterialEditText(index);
                            break;
                        case "material_name":
                            view = createMaterialEditText(index);
                            break;
                        case "material_last_name":
                            view = createMaterialEditText(index);
                            break;
                        case "submit":
                            view = createButtonView(index);
                            break;
                    }
                    if (view != null) {
                        // Tags the view with its model so the model can be recovered from the
                        // view.
                        view.setTag(formModel);
                        if (!inputType.equals("time")) {
                            formLayout.addView(view);
                        }
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(LoginRegisterActivity.this, e,
                        AppConfig.appDetails.getApp_id(), "", getClass()
                        .getSimpleName()).execute();
            }
        }
        // Records the register screen after the whole form has been built.
        analyticsTracker.trackScreen(getString(R.string.tag_analytics_register),this);
    }

    private void loadRegisterConfig() {
        try {
            // Fetches the register config on an IO thread and handles it on the main thread, so
            // the view changes in the callback are made on the UI thread. An error leaves both
            // visibility flags at true.
            GetConfigHandlerNew.INSTANCE.getRegisterConfig(getApplicationContext())
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver() {
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(Object t) {
                    // Each emitted item is cast to ConfigModel and applied.
                    a((ConfigModel) t);
                }

                public void a(ConfigModel configModel) {

                    try {
                        // object1 and object2 are used only when they are Booleans; any other type
                        // keeps the default of true.
                        if (configModel.object1 != null && configModel.object1 instanceof Boolean) {
                            showAppName = (Boolean) configModel.object1;
                        }
                        if (configModel.object2 != null && configModel.object2 instanceof Boolean) {
                            showNativeForm = (Boolean) configModel.object2;
                        }
                        // Hiding the native form hides everything in it, so the app-name flag is
                        // applied only when the form is still shown.
                        if (!showNativeForm) {
                            LinearLayout nativeFormLayout = findViewById(R.id.layout_register_native_linearlayout);
                            nativeFormLayout.setVisibility(View.GONE);
                        } else {
                            if (!showAppName)
                                ((TextView) findViewById(R.id.layout_register_app_name)).setVisibility(View.GONE);
                        }
                        // object3 is treated as the list of integrations, and views are built only
                        // when the list is non-empty.
                        if (configModel.object3 != null) {
                            integrations = (ArrayList<IntegrationsModel>) configModel.object3;

                            if (integrations != null && integrations.size() > 0) {
                                loadIntegrationViews();
                            }
                        }
                    } catch (Exception ignored) {

                    }

                }
            });

            JSONObject integrations ;
            // Reads the cached integrations JSON stored under the integrations key plus the login
            // tag. An empty value makes new JSONObject throw, and the outer catch then skips
            // everything below, including restricted ids, hooks and webviews.
            String v =  appPreferences.getString(getString(R.string.integrations)+getString(R.string.tag_analytics_login),"");
            integrations = new JSONObject(v);
            // The restricted ids are stored as a JSON array string. The list stays null when the
            // string or the array is empty.
            String _value = appPreferences.getString("restricted_action_ids", "");
            if (!TextUtils.isEmpty(_value)) {
                JSONArray values = new JSONArray(_value);
                if (values.length() > 0) {
                    restrictedActionIds = new ArrayList<>();
                    for (int i = 0; i < values.length(); i++) {
                        restrictedActionIds.add(values.getString(i));
                    }
                }
            }
            if (!integrations.isNull("scripts")) {
                JSONObject scripts = integrations.getJSONObject("scripts");
                // Every hook with call=true overwrites hookUrl, so the last such hook wins. For
                // example, [{call:true, link:A}, {call:true, link:B}] leaves B. A hook missing
                // call or link throws and ends the whole parse.
                if (!scripts.isNull("hooks") && scripts.getJSONArray("hooks").length() > 0) {
                    JSONArray hooks = scripts.getJSONArray("hooks");
                    for (int j = 0; j < hooks.length(); j++) {
                        JSONObject hookObject = hooks.getJSONObject(j);
                        if (hookObject.getBoolean("call")) {
                            hookUrl = hookObject.getString("link");
                        }
                    }
                }
                // Only entries with show=true are processed. id is optional, while type, link and
                // position must be present.
                if (!scripts.isNull("webviews") && scripts.getJSONArray("webviews").length() > 0) {
                    JSONArray webviews = scripts.getJSONArray("webviews");
                    View webView = null;
                    for (int k = 0; k < webviews.length(); k++) {
                        JSONObject object = webviews.getJSONObject(k);
                        if (object.getBoolean("show")) {
                            String id = "";
                            if (object.has("id")) {
                                id = object.getString("id");
                            }
                            String type = object.getString("type");
                            String link = object.getString("link");
                            String position = object.getString("position");
                            switch (type) {
                                case "webview":

                                    RelativeLayout bottomProgressLayout = findViewById(R.id.bottom_progressbar_layout);

                                    // For a restricted integration, the register button is swapped
                                    // for the bottom progress layout, which is brought in front of
                                    // other views until the page finishes loading.
                                    if (restrictedActionIds != null && restrictedActionIds.size() > 0 && !TextUtils.isEmpty(id) && restrictedActionIds.contains(id)) {
                                        registerButton.setVisibility(View.GONE);
                                        bottomProgressLayout.setVisibility(View.VISIBLE);
                                        bottomProgressLayout.bringToFront();
                                    }

                                    // Inflated without a parent; it is attached to
                                    // integrationsContainer below only when its position is
                                    // below_register.
                                    webView = layoutinflater.inflate(R.layout.webview_integrations, null);

                                    DotProgressBar loader = webView.findViewById(R.id.webview_1_progressBar);
                                    WebView webview = webView.findViewById(R.id.webview_1_webview);

                                    loader.setVisibility(View.GONE);
                                    webview.setVisibility(View.VISIBLE);

                                    webview.setWebViewClient(new WebViewClient());
                                    // FileChooserClient stores the page's file-input callback in
                                    // fileCallback.
                                    webview.setWebChromeClient(new FileChooserClient());
                                    webview.getSettings().setJavaScriptEnabled(true);
                                    // Exposes JsBridge to page scripts as AndroidBridge, giving
                                    // the page validateData, addCustomerProperty and
                                    // openFileChooser.
                                    webview.addJavascriptInterface(new JsBridge(this), "AndroidBridge");
                                    webview.loadUrl(link);
                                    // A final copy of id so the anonymous client below can read
                                    // it.
                                    final String integrationId = id;
                                    // setWebViewClient keeps only the latest client, so this one
                                    // replaces the plain client set above and adds the
                                    // page-finished handling.
                                    webview.setWebViewClient(new WebViewClient() {

                                        public void onPageFinished(WebView view, String url) {
                                            // For a restricted id, the register button returns
                                            // when the page finishes. The progress layout is
                                            // hidden in every case.
                                            if(restrictedActionIds != null && restrictedActionIds.size() > 0 && !TextUtils.isEmpty(integrationId) && restrictedActionIds.contains(integrationId)) {
                                                registerButton.setVisibility(View.VISIBLE);
                                                bottomProgressLayout.setVisibility(View.GONE);
                                            }
                                            bottomProgressLayout.setVisibility(View.GONE);
                                            webview.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    break;
                            }
                            // Only the below_register position is placed on this screen; other
                            // positions are not added here.
                            if (webView != null && position.equals("below_register")) {
                                integrationsContainer.addView(webView);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }

    private View createMidTextView(final int position) {
        // Builds the midtext field, using the model's label as the hint.
        View midTextView = layoutinflater.inflate(R.layout.ui_midtext, null);
		EditText spaceText = (EditText) midTextView
				.findViewById(R.id.ui_midText);

		spaceText.setHint(formModels.get(position).getLabel());
		if(formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
			spaceText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if(formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
			spaceText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if(formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
			spaceText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// On each change the full current text becomes the model's value, so formModels always
		// holds the latest input. position is captured final when the view is built.
		spaceText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				formModels.get(position).setValue(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		return midTextView;
	}

    private View createEditTextView(final int position) {
        // Builds a plain EditText field for the text, email, password and confirm_password input
        // types.
        View editTextView = layoutinflater.inflate(R.layout.ui_edittext, null);
		EditText editText = (EditText) editTextView
				.findViewById(R.id.ui_editText);
		editText.setHint(formModels.get(position).getLabel());
		switch (formModels.get(position).getId()) {
            case "name":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "email":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "mobile_no":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "password":
                if (!TextUtils.isEmpty("")) {
                    editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
        }
		// Chooses the keyboard and style by input_type. text matches none of these branches and
		// keeps the layout's input type.
		if (formModels.get(position).getInput_type().equalsIgnoreCase("contact_number")) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			editText.setTextAppearance(LoginRegisterActivity.this, R.style.textStyle);
			editText.setHintTextColor(getResources().getColor(R.color.hint_color));
		} else if (formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")) {
			// The password variation masks the typed characters; confirm_password is treated the
			// same way.
			editText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText.setTextAppearance(LoginRegisterActivity.this, R.style.textStyle);
			editText.setHintTextColor(getResources().getColor(R.color.hint_color));
		} else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
			// Email fields get the email keyboard with suggestions turned off.
			editText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editText.setTextAppearance(LoginRegisterActivity.this, R.style.textStyle);
			editText.setHintTextColor(getResources().getColor(R.color.hint_color));
		} else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setTextAppearance(LoginRegisterActivity.this, R.style.textStyle);
			editText.setHintTextColor(getResources().getColor(R.color.hint_color));
		}
		// Keeps the model's value in step with the text, the same way as the midtext field.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				formModels.get(position).setValue(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return editTextView;
	}

    private View createButtonView(int index) {
        View buttonView = layoutinflater.inflate(R.layout.ui_button, null);
		Button btn = (Button) buttonView.findViewById(R.id.ui_button);
		// The button label is the form label passed through analyticsTracker.localize.
		btn.setText(analyticsTracker.localize(formModels.get(index).getLabel()));
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		return buttonView;
	}

    private View createMaterialEditText(final int position) {
        // Builds a TextInputLayout field, whose hint floats above the text and which can show
        // inline errors set by submitRegisterForm.
        View meditText = layoutinflater.inflate(R.layout.ui_material_edittext, null);
		TextInputLayout textInputLayout = (TextInputLayout) meditText
				.findViewById(R.id.ui_Material_EditText_TextInputLayout);
		final EditText me_edittext = (EditText) meditText
				.findViewById(R.id.ui_Material_EditText_EditText);
		textInputLayout.setHint(formModels.get(position).getLabel());
		switch (formModels.get(position).getId()) {
            case "name":
                if (!TextUtils.isEmpty("")) {
                    me_edittext.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "email":
                if (!TextUtils.isEmpty("")) {
                    me_edittext.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "contact_number":
                if (!TextUtils.isEmpty("")) {
                    me_edittext.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "password":
                if (!TextUtils.isEmpty("")) {
                    me_edittext.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "lastname":
                if (!TextUtils.isEmpty("")) {
                    me_edittext.setText("");
                    formModels.get(position).setValue("");
                }
                break;
        }
		// The four password types share a masked keyboard and a 40-character cap.
		if (formModels.get(position).getInput_type().equalsIgnoreCase("password")
                || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")
                || formModels.get(position).getInput_type().equalsIgnoreCase("material_password")
                || formModels.get(position).getInput_type().equalsIgnoreCase("material_confirm_password")) {
			me_edittext.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			me_edittext.setTextAppearance(LoginRegisterActivity.this,
					R.style.textStyle);
			me_edittext.setHintTextColor(getResources().getColor(
					R.color.hint_color));
			// LengthFilter drops input beyond 40 characters, so a 41st typed character is
			// rejected.
			me_edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					40) });
		} else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")
                || formModels.get(position).getInput_type().equalsIgnoreCase("material_email")) {
			// Email types get the email keyboard without suggestions and a 255-character cap.
			me_edittext.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			me_edittext.setTextAppearance(LoginRegisterActivity.this,
					R.style.textStyle);
			me_edittext.setHintTextColor(getResources().getColor(
					R.color.hint_color));
			me_edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					255) });
		} else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
			// number fields get the phone keyboard and no length filter; their length is checked
			// when the form is submitted.
			me_edittext.setInputType(InputType.TYPE_CLASS_PHONE);
			me_edittext.setTextAppearance(LoginRegisterActivity.this,
					R.style.textStyle);
			me_edittext.setHintTextColor(getResources().getColor(
					R.color.hint_color));
		} else if (formModels.get(position).getInput_type().equalsIgnoreCase("name")
                || formModels.get(position).getInput_type().equalsIgnoreCase("material_name")) {
			// First-name and last-name types use the person-name keyboard without suggestions and
			// are capped at 255 characters.
			me_edittext.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
					| InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			me_edittext.setTextAppearance(LoginRegisterActivity.this,
					R.style.textStyle);
			me_edittext.setHintTextColor(getResources().getColor(
					R.color.hint_color));
			me_edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					255) });
		} else if (formModels.get(position).getInput_type().equalsIgnoreCase("lastname")
                || formModels.get(position).getInput_type().equalsIgnoreCase("material_last_name")) {
			me_edittext.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
					| InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			me_edittext.setTextAppearance(LoginRegisterActivity.this,
					R.style.textStyle);
			me_edittext.setHintTextColor(getResources().getColor(
					R.color.hint_color));
			me_edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					255) });
		}
		me_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
				formModels.get(position).setValue(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		return meditText;

	}

    private void initViews() {

		AnalyticsLogger.log(logTag + "initializeIDS");
		// Looks up the form container and the terms views before the terms text is built from the
		// two URL preferences.
		formLayout = (LinearLayout) findViewById(R.id.layout_register_details);
		termsCheckBox = (CheckBox) findViewById(R.id.ui_checkbox);
		termsTextView = (TextView) findViewById(R.id.Terms_and_condition_text);
		termsLayout = (LinearLayout) findViewById(R.id.lin_checkBox);

		// With neither URL set, the terms row is hidden, and submitRegisterForm then skips the
		// checkbox requirement because the row is not visible.
		if (TextUtils.isEmpty(appPreferences.getString(getString(R.string.tag_tos_url), ""))
                && TextUtils.isEmpty(appPreferences.getString(getString(R.string.tag_privacy_url), ""))) {
			termsLayout.setVisibility(View.GONE);
		} else {
			termsCheckBox.setClickable(true);
			String termsMsg = "";
            String tosText = "";
            try {
                // When no privacy URL is set, tosText stays empty, so String.format returns an
                // empty termsMsg.
                if (!TextUtils.isEmpty(appPreferences.getString(getString(R.string.tag_privacy_url), "")))
                    tosText = " <a href=%s>" + getString(R.string.privacy_policy) + "</a> "; //Privacy Policy

                termsMsg = String.format(tosText, appPreferences.getString(getString(R.string.tag_privacy_url), ""));

                String temp = "";
                // The %s in each anchor template is replaced by the matching preference URL.
                if (!TextUtils.isEmpty(appPreferences.getString(getString(R.string.tag_tos_url), ""))) {
                    tosText = "<a href=%s>" + getString(R.string.terms_of_service) + "</a>";
                    temp = String.format(tosText, appPreferences.getString(getString(R.string.tag_tos_url), ""));
                }
                // With both URLs set, the message becomes the privacy link, then the localized
                // and, then the terms link. With only a terms URL, it becomes a leading space plus
                // the terms link.
                if (!TextUtils.isEmpty(termsMsg)) {
                    if (!TextUtils.isEmpty(temp))
                        termsMsg += getString(R.string.and) + " " + temp;
                } else {
                    termsMsg = " " + temp;
                }
            } catch (Exception e) {
                termsLayout.setVisibility(View.GONE);
            }
			String tosMsg = getString(R.string.register_tos);
			// Html.fromHtml turns the anchors into clickable spans, and the extra spaces pad the
			// text around the links.
			termsTextView.setText(Html.fromHtml(tosMsg + "     " + termsMsg + "     "));

			 // Link taps are sent to openLinkInChrome instead of the default handler.
			 termsTextView.setMovementMethod(new LinkMovementHelper(
					url -> openLinkInChrome(url)));
		}

		registerButton = (TextView) findViewById(R.id.btn_register);
		progressBar = (DotProgressBar) findViewById(R.id.register_progressBar);

		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.log(logTag
						+ "btn_register-setOnClickListener");
				// Errors from embedded pages are checked first; the native fields are validated
				// only when there are none.
				if (validateFields()) {
					submitRegisterForm();
				}

			}
		});
	}

    private boolean openLinkInChrome(String link) {
		// Tries a fixed browser package first. If that app is not installed, startActivity throws
		// ActivityNotFoundException, and the package is cleared so the system chooser lists any
		// app that can view the link. Returns true in both cases.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage("com.android.chrome");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setPackage(null);
			startActivity(Intent.createChooser(intent, "Select Browser"));
		}
		return true;
	}

	private void submitRegisterForm() {
		try {
			// Shallow copy that shares the same FormModel objects. Removing the contact model from
			// it leaves formModels, and therefore the view indexes, unchanged.
			ArrayList<FormModel> submitModels = new ArrayList<FormModel>(formModels);
			FormModel skippedModel = null;
			// With a mobile number, the first contact_number model is removed from the payload and
			// remembered, so validation skips it as well.
			if(!TextUtils.isEmpty(mobileNumber)) {
				for (int i = 0; i < formModels.size(); i++) {
					FormModel formModel = formModels.get(i);
					if(formModel.getId().equalsIgnoreCase("contact_number")) {
						submitModels.remove(formModel);
						skippedModel = formModel;
						break;
					}
				}
			}
			// validates is the overall outcome. errorToast says whether errorMsg should be shown
			// as a message; it becomes false once an inline field error has already been
			// displayed.
			boolean validates = true,errorToast=true;
			String errorMsg = "";
			// The loop is labeled so that the inner switch can leave the whole loop. Required
			// empty fields stop at the first one, and required filled fields stop at the first bad
			// value. Optional fields keep going, so the last failing optional field's message
			// wins.
			loop: for (int i = 0; i < formModels.size(); i++) {
				if (formModels.get(i) == skippedModel)
					continue;
				// The material types and number get an inline error on the view at the same index.
				// Every other type builds a please-enter message, and the plain break here leaves
				// the for loop.
				if (formModels.get(i).isRequired()
						&& TextUtils.isEmpty(formModels.get(i).getValue())) {
					if (formModels.get(i).getInput_type()
							.equals("material_name")) {
						TextInputLayout textInputLayout = (TextInputLayout) formLayout
								.getChildAt(i).findViewById(
										R.id.ui_Material_EditText_TextInputLayout);
						// Clears any earlier error before focusing the field and showing the
						// styled message.
						textInputLayout.setError("");
						textInputLayout.requestFocus();
						// The span covers the whole message, from 0 to its length, so all of it
						// uses the error color.
						SpannableString msg1 = new SpannableString(getString(R.string.please_enter_firstname));
						msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						textInputLayout.setError(msg1);
						textInputLayout.setErrorEnabled(true);
						validates = false;
						errorToast = false;
						break;
					} else if (formModels.get(i).getInput_type()
							.equals("material_last_name")) {
						TextInputLayout textInputLayout = (TextInputLayout) formLayout
								.getChildAt(i).findViewById(
										R.id.ui_Material_EditText_TextInputLayout);
						textInputLayout.setError("");
						textInputLayout.requestFocus();
						SpannableString msg1 = new SpannableString(getString(R.string.please_enter_lastname));
						msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						textInputLayout.setError(msg1);
						textInputLayout.setErrorEnabled(true);
						validates = false;
						errorToast = false;
						break;
					} else if (formModels.get(i).getInput_type()
							.equals("material_email")) {
						TextInputLayout textInputLayout = (TextInputLayout) formLayout
								.getChildAt(i).findViewById(
										R.id.ui_Material_EditText_TextInputLayout);
						textInputLayout.setError("");
						textInputLayout.requestFocus();
						SpannableString msg1 = new SpannableString(getString(R.string.please_enter_email));
						msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						textInputLayout.setError(msg1);
						textInputLayout.setErrorEnabled(true);
						validates = false;
						errorToast = false;
						break;
					} else if (formModels.get(i).getInput_type()
							.equals("material_password")) {
						TextInputLayout textInputLayout = (TextInputLayout) formLayout
								.getChildAt(i).findViewById(
										R.id.ui_Material_EditText_TextInputLayout);
						textInputLayout.setError("");
						textInputLayout.requestFocus();
						SpannableString msg1 = new SpannableString(getString(R.string.please_enter_password));
						msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						textInputLayout.setError(msg1);
						textInputLayout.setErrorEnabled(true);
						validates = false;
						errorToast = false;
						break;
					} else if (formModels.get(i).getInput_type()
							.equals("material_confirm_password")) {
						TextInputLayout textInputLayout = (TextInputLayout) formLayout
								.getChildAt(i).findViewById(
										R.id.ui_Material_EditText_TextInputLayout);
						textInputLayout.setError("");
						textInputLayout.requestFocus();
						SpannableString msg1 = new SpannableString(getString(R.string.please_enter_confirm_password));
						msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						textInputLayout.setError(msg1);
						textInputLayout.setErrorEnabled(true);
						validates = false;
						errorToast = false;
						break;
					} else if (formModels.get(i).getInput_type()
							.equals("number")) {
						// number fields are built by createMaterialEditText, so their
						// TextInputLayout can be found through the material id.
						TextInputLayout textInputLayout = (TextInputLayout) formLayout
								.getChildAt(i).findViewById(
										R.id.ui_Material_EditText_TextInputLayout);
						textInputLayout.setError("");
						textInputLayout.requestFocus();
						SpannableString msg1 = new SpannableString(getString(R.string.please_enter_mobile_no));
						msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						textInputLayout.setError(msg1);
						textInputLayout.setErrorEnabled(true);
						validates = false;
						errorToast = false;
						break;
					} else {
						// The label is appended directly after the localized prefix, so any
						// spacing must come from the please_enter string.
						errorMsg = getString(R.string.please_enter) + formModels.get(i).getLabel();
						validates = false;
						break;
					}
				} else if (formModels.get(i).isRequired()
						&& !TextUtils.isEmpty(formModels.get(i).getValue())) {
					switch (formModels.get(i).getInput_type()) {
					case "material_name":
					TextInputLayout textInputLayout = (TextInputLayout) formLayout
							.getChildAt(i).findViewById(
									R.id.ui_Material_EditText_TextInputLayout);
						if (TextUtils.isEmpty(formModels.get(i).getValue())) {
							textInputLayout.setError("");
							textInputLayout.requestFocus();
							SpannableString msg1 = new SpannableString(getString(R.string.please_enter_valid_name));
							msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							textInputLayout.setError(msg1);
							textInputLayout.setErrorEnabled(true);
							validates = false;
							errorToast = false;
							break loop;
						} else
							textInputLayout.setErrorEnabled(false);
						break;
					case "material_last_name":
					TextInputLayout textInputLayout_1 = (TextInputLayout) formLayout
							.getChildAt(i).findViewById(
									R.id.ui_Material_EditText_TextInputLayout);
						if (TextUtils.isEmpty(formModels.get(i).getValue())) {
							textInputLayout_1.setError("");
							textInputLayout_1.requestFocus();
							SpannableString msg1 = new SpannableString(getString(R.string.please_enter_valid_lastname));
							msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							textInputLayout_1.setError(msg1);
							textInputLayout_1.setErrorEnabled(true);
							validates = false;
							errorToast = false;
							break loop;
						} else
							textInputLayout_1.setErrorEnabled(false);
						break;
					case "number":
					TextInputLayout textInputLayout_5 = (TextInputLayout) formLayout
							.getChildAt(i).findViewById(
									R.id.ui_Material_EditText_TextInputLayout);
						// A valid number must pass isGlobalPhoneNumber and be 10 to 13 characters
						// long. For example, 98765 has 5 characters and fails; 14 digits also
						// fail.
						if ((!TextUtils.isEmpty(formModels.get(i).getValue())
								&& !PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue()))
								|| formModels.get(i).getValue().length() > 13 || formModels.get(i).getValue().length() < 10) {
							textInputLayout_5.setError("");
							textInputLayout_5.requestFocus();
							SpannableString msg1 = new SpannableString(getString(R.string.please_enter_valid_mobile_no));
							msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							textInputLayout_5.setError(msg1);
							textInputLayout_5.setErrorEnabled(true);
							validates = false;
							errorToast = false;
							break loop;
						} else
							textInputLayout_5.setErrorEnabled(false);
						break;
					case "email":
						// A plain email field reports through the message, not inline, and stops
						// at the first bad address.
						if (!TextUtils.isEmpty(formModels.get(i).getValue())
							&& !android.util.Patterns.EMAIL_ADDRESS
										.matcher(formModels.get(i).getValue())
										.matches()) {
							validates = false;
							errorMsg = getString(R.string.please_enter_valid_email);
							break loop;
						}
						break;
					case "material_email":
					TextInputLayout textInputLayout_2 = (TextInputLayout) formLayout
							.getChildAt(i).findViewById(
									R.id.ui_Material_EditText_TextInputLayout);
						if (!TextUtils.isEmpty(formModels.get(i).getValue())
							&& !android.util.Patterns.EMAIL_ADDRESS
										.matcher(formModels.get(i).getValue())
										.matches()) {
							textInputLayout_2.setError("");
							textInputLayout_2.requestFocus();
							SpannableString msg1 = new SpannableString(getString(R.string.please_enter_valid_email));
							msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							textInputLayout_2.setError(msg1);
							textInputLayout_2.setErrorEnabled(true);
							validates = false;
							errorToast = false;
							break loop;
						} else
							textInputLayout_2.setErrorEnabled(false);
						break;
					case "password":
						// Passwords shorter than 5 characters fail: abcd (4) fails and abcde (5)
						// passes.
						if (!TextUtils.isEmpty(formModels.get(i).getValue())
								&& formModels.get(i).getValue().length() < 5) {
							validates = false;
							errorMsg = getString(R.string.short_password_msg);
							break loop;
						}
						break;
					case "material_password":
					TextInputLayout textInputLayout_3 = (TextInputLayout) formLayout
							.getChildAt(i).findViewById(
									R.id.ui_Material_EditText_TextInputLayout);
						if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
							if(formModels.get(i).getValue().length() < 5) {
								textInputLayout_3.setError("");
								textInputLayout_3.requestFocus();
								SpannableString msg1 = new SpannableString(getString(R.string.short_password_msg));
								msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								textInputLayout_3.setError(msg1);
								textInputLayout_3.setErrorEnabled(true);
								validates = false;
								errorToast = false;
								break loop;
							} else {
								textInputLayout_3.setErrorEnabled(false);
							}
						} else
							textInputLayout_3.setErrorEnabled(false);
						break;
					case "confirm_password":
						if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
							// compare the value of password field
							try {
								// dependent_on is an index into formModels after mobile-number
								// filtering. For example, in [name, email, password,
								// confirm_password], a confirm field needs dependent_on 2. An
								// index out of range throws, the error is reported, and the field
								// is treated as passing.
								int dependentFieldIndex = formModels.get(i)
										.getDependent_on();
								String dependentField = formModels.get(
										dependentFieldIndex).getValue();
								if (!formModels.get(i).getValue()
										.equals(dependentField)) {
									validates = false;
									errorMsg = getString(R.string.unmatch_password_msg);
									break loop;
								}
							} catch (Exception e) {
								new ErrorReportTask(
                                    LoginRegisterActivity.this,
										e,
										AppConfig.appDetails.getApp_id(),
										"", getClass().getSimpleName())
										.execute();
							}
						}
						break;
					case "material_confirm_password":
					TextInputLayout textInputLayout_4 = (TextInputLayout) formLayout
							.getChildAt(i).findViewById(
									R.id.ui_Material_EditText_TextInputLayout);
						// Same index-based comparison as above, but a mismatch shows an inline
						// error instead of a message.
						if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
							// compare the value of password field
							try {
								int dependentFieldIndex = formModels.get(i)
										.getDependent_on();
								String dependentField = formModels.get(
										dependentFieldIndex).getValue();
								if (!formModels.get(i).getValue()
										.equals(dependentField)) {
									textInputLayout_4.setError("");
									textInputLayout_4.requestFocus();
									SpannableString msg1 = new SpannableString(getString(R.string.unmatch_password_msg));
									msg1.setSpan(errorSpan, 0, msg1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									textInputLayout_4.setError(msg1);
									textInputLayout_4.setErrorEnabled(true);
									validates = false;
									errorToast = false;
									break loop;
								} else
									textInputLayout_4.setErrorEnabled(false);
							} catch (Exception e) {
								new ErrorReportTask(
                                    LoginRegisterActivity.this,
										e,
										AppConfig.appDetails.getApp_id(),
										"", getClass().getSimpleName())
										.execute();
							}
						}
						break;
					default:
						break;
					}
				} else {
					// Optional fields are checked only when they have a value, and a failure does
					// not stop the loop. A later failure therefore replaces errorMsg; for example,
					// a bad email followed by a 4-character password shows the short-password
					// message.
					switch (formModels.get(i).getInput_type()) {
					case "email":
						if (!TextUtils.isEmpty(formModels.get(i).getValue())
							&& !android.util.Patterns.EMAIL_ADDRESS
										.matcher(formModels.get(i).getValue())
										.matches()) {
							validates = false;
							errorMsg = getString(R.string.please_enter_valid_email);
						}
						break;
					case "contact_number":
						if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
							// Uses the same 10-to-13-character and isGlobalPhoneNumber rules as
							// the required number field.
							if (!PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue())
									|| formModels.get(i).getValue().length() > 13 || formModels.get(i).getValue().length() < 10) {
								validates = false;
								errorMsg = getString(R.string.please_enter_valid_mobile_no);
							}
						}
						break;
					case "password":
						if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
							if(formModels.get(i).getValue().length() < 5) {
								validates = false;
								errorMsg = getString(R.string.short_password_msg);
							}
						}
						break;
					case "confirm_password":
						if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
							// compare the value of password field
							try {
								int dependentFieldIndex = formModels.get(i)
										.getDependent_on();
								String dependentField = formModels.get(
										dependentFieldIndex).getValue();
								// An optional confirm field is checked for length first and then
								// for a match, so a short value reports the length error even if
								// it matches.
								if (formModels.get(i).getValue().length() < 5) {
									validates = false;
									errorMsg = getString(R.string.short_password_msg);
								}
								else if (!formModels.get(i).getValue()
										.equals(dependentField)) {
									validates = false;
									errorMsg = getString(R.string.unmatch_password_msg);
								}
							} catch (Exception e) {
								new ErrorReportTask(
                                    LoginRegisterActivity.this,
										e,
										AppConfig.appDetails.getApp_id(),
										"", getClass().getSimpleName())
										.execute();
							}
						}
						break;
					}
				}
			}

			// The checkbox is required only after every field check passes and only while the
			// terms row and checkbox are visible.
			if (validates && termsLayout.getVisibility() == View.VISIBLE
					&& termsCheckBox.getVisibility() == View.VISIBLE) {
				if (!termsCheckBox.isChecked()) {
					// Builds the name used in the register_tos_error format. It is the privacy
					// name alone, privacy and terms followed by a trailing space, or the terms
					// name alone, depending on which URLs are set.
					String termsText = "" ;
					if(!TextUtils.isEmpty(appPreferences.getString(getString(R.string.tag_privacy_url), "")))
						termsText = getString(R.string.privacy_policy);
					if(!TextUtils.isEmpty(appPreferences.getString(getString(R.string.tag_tos_url), ""))) {
						if(!TextUtils.isEmpty(termsText))
							termsText = termsText+" "+getString(R.string.and)+" "+getString(R.string.terms_of_service)+" ";
						else
							termsText = getString(R.string.terms_of_service);
					}
					validates = false;
					errorMsg = String.format(getString(R.string.register_tos_error), termsText);
				}
			}
			if(validates) {
                // Hiding the button and showing progress blocks repeat taps and back presses until
                // handleRegisterMessage restores them.
                Bundle bundles =new Bundle();
						registerButton.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						// The TAG value register routes the service reply back to
						// handleRegisterMessage. The list holds the filtered submitModels, not
						// formModels.
						bundles.putSerializable("TAG", getResources().getString(R.string.register));
						bundles.putSerializable(getResources().getString(R.string.list),submitModels);
                        if(!TextUtils.isEmpty(mobileNumber))
                            bundles.putString("contact_number",mobileNumber);
						sendToService(20, bundles);
			} else if(errorToast){
                showMessage(errorMsg);
			}
		} catch (Exception e) {
			new ErrorReportTask(LoginRegisterActivity.this, e,
					AppConfig.appDetails.getApp_id(), "", getClass()
							.getSimpleName()).execute();
		}
	}
    private void handleInitMessage(Message message) {

		Bundle bundle = message.getData();
		// REQUEST_STATUS decides whether the bundle carries a form template or an error message.
		boolean status = bundle.getBoolean("REQUEST_STATUS");
		if (status) {

			String responseStr = bundle.getString(getString(R.string.list));
			try {
				// The form arrives as a format template whose five %s slots are filled, in order,
				// with the localized name, last name, email, password and confirm-password
				// strings. More than five placeholders throws and the error is reported; extra
				// arguments are ignored, and a literal percent sign must be written as %%.
				responseStr = String.format(responseStr,
						getString(R.string.msg_name),
						getString(R.string.last_name),
						getString(R.string.email),
						getString(R.string.password),
						getString(R.string.register_confirm_pass));
				JSONObject jsonObj = new JSONObject(responseStr);
				// Only the form array is read, and it is handed to initForm to rebuild the fields.
				JSONArray jsonArray = jsonObj.getJSONArray("form");
				initForm(jsonArray);
			} catch (Exception e) {
				new ErrorReportTask(LoginRegisterActivity.this,e,AppConfig.appDetails.getApp_id(),"",getClass().getSimpleName()).execute();
			}
		} else {
            try {
                String responseStr = bundle.getString(getResources().getString(R.string.message));
                showMessage(responseStr);
            } catch (Exception e) {
                new ErrorReportTask(LoginRegisterActivity.this, e,
                        AppConfig.appDetails.getApp_id(), "", getClass()
                        .getSimpleName()).execute();
            }

        }
    }
////Register
	private void handleRegisterMessage(Message message) {
        // The button and progress bar are restored first, so the screen is usable again whatever
        // the outcome.
        registerButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        Bundle bundle = message.getData();
        boolean status = bundle.getBoolean("REQUEST_STATUS");
        String responseStr = bundle.getString(getResources().getString(R.string.message));
        if (status) {
            // A non-empty hookUrl sends the result through the hook; otherwise the activity
            // finishes at once with the register result.
            if (!TextUtils.isEmpty(hookUrl)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The customer fields are filled only when the user is logged in and a
                    // customer object exists; otherwise an empty JSON object is posted.
                    if (Utility.getInstance(this).IsUserLoggedIn()) {
                        if (SDKUtility.getCustomer() != null) {
                            jsonObject.put("firstName", SDKUtility.getCustomer().firstName);
                            jsonObject.put("lastName", SDKUtility.getCustomer().lastName);
                            jsonObject.put("email", SDKUtility.getCustomer().email);
                            jsonObject.put("screen", "login_register");
                            jsonObject.put("event", "register");
                            JSONObject customerDetails = AppDetailsHelper.getInstance().buildCustomerDetails(getApplicationContext(), (AddressModel) null);
                            if (customerDetails.has("customer_details")) {
                                jsonObject.put("shopify_data", customerDetails.getJSONObject("customer_details"));
                            }
                            // Page properties are added last, and put replaces existing keys, so a
                            // property named screen overrides login_register.
                            for (Map.Entry<String, String> entry : customerProperties.entrySet()) {
                                jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                            }
                        }
                    }
                    // The request runs on a new thread, and its response is handled on the main
                    // thread.
                    new HookRequest(this, jsonObject, hookUrl).call().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    a((String) o);
                                }

                                // Parses the hook response and runs its actions array in order. A
                                // single action object may carry several keys, and each key
                                // present is acted on.
                                public void a(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.has("actions")) {
                                            final JSONArray actions = jsonObject.getJSONArray("actions");
                                            boolean showError = false;
                                            // A one-element array, so the code inside the Runnable
                                            // can store the redirect target.
                                            final String[] redirectTo = {""};
                                            for (int i = 0; i < actions.length(); i++) {
                                                // An error action sends request type 23 with the
                                                // login source screen, marks showError, and shows
                                                // the error in a dialog. For example, [{error:E},
                                                // {redirectTo:loginscreen}] shows E; OK then
                                                // finishes with the register result, and the later
                                                // redirect does not finish the screen by itself.
                                                if (actions.getJSONObject(i).has("error")) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                                    sendToService(23, bundle);
                                                    showError = true;
                                                    final int finalI = i;
                                                    LoginRegisterActivity.this.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginRegisterActivity.this);
                                                                builder.setMessage(actions.getJSONObject(finalI).getString("error"));
                                                                builder.setCancelable(true);
                                                                // Only the action right after the error is checked
                                                                // for a redirect target.
                                                                if (finalI + 1 < actions.length() && actions.getJSONObject(finalI + 1).has("redirectTo")) {
                                                                    redirectTo[0] = actions.getJSONObject(finalI + 1).getString("redirectTo");
                                                                }
                                                                final String toRedirect = redirectTo[0];
                                                                builder.setPositiveButton("Ok",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int id) {
                                                                                if (toRedirect != null && !TextUtils.isEmpty(toRedirect) && toRedirect.equals("loginscreen")) {
                                                                                    Intent intent = new Intent();
                                                                                    intent.putExtra("register", registerResultCode);
                                                                                    LoginRegisterActivity.this.setResult(RESULT_OK, intent);
                                                                                    LoginRegisterActivity.this.finish();
                                                                                    LoginRegisterActivity.this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                                                }
                                                                                dialog.cancel();
                                                                            }
                                                                        });

                                                                final AlertDialog alert = builder.create();
                                                                alert.show();
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                    });
                                                }
                                                // A redirect without an earlier error finishes with
                                                // the source screen in the result intent and does
                                                // not record registration.
                                                if (!showError && actions.getJSONObject(i).has("redirectTo")) {
                                                    if (actions.getJSONObject(i).getString("redirectTo").equals("loginscreen")) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
                                                        setResult(RESULT_OK, intent);
                                                        finish();
                                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                    }
                                                }
                                                // open_app finishes with the register result and
                                                // records the registration as complete.
                                                if (actions.getJSONObject(i).has("open_app")) {
                                                    String path = actions.getJSONObject(i).getString("open_app");
                                                    Intent intent = new Intent();
                                                    intent.putExtra("register", registerResultCode);
                                                    LoginRegisterActivity.this.setResult(RESULT_OK, intent);
                                                    LoginRegisterActivity.this.finish();
                                                    LoginRegisterActivity.this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                    trackRegistrationComplete();
                                                }
                                                if (actions.getJSONObject(i).has("open_browser")) {
                                                    // Opens the link in a Custom Tab with the app
                                                    // toolbar color, the page title, a back-arrow close
                                                    // icon and the default share item.
                                                    Uri webpage = Uri.parse(actions.getJSONObject(i).getString("open_browser"));

                                                    CustomTabsIntent.Builder customtabintent = new CustomTabsIntent.Builder();
                                                    customtabintent.setToolbarColor(analyticsTracker.getToolbarColor());
                                                    customtabintent.setShowTitle(true);
                                                    customtabintent.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                                    customtabintent.addDefaultShareMenuItem();
                                                    CustomTabsIntent customTabsIntent = customtabintent.build();
                                                    customTabsIntent.launchUrl(LoginRegisterActivity.this, webpage);
                                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                                }
                                                if (actions.getJSONObject(i).has("open_in_app")) {
                                                    // Starts MainActivityContainer with a
                                                    // feature_details JSON holding a fixed container id,
                                                    // the app details and the URL under elements_json.
                                                    String url = actions.getJSONObject(i).getString("open_in_app");
                                                    AppDetailsHelper helper = new AppDetailsHelper();
                                                    JSONObject contextInfo = new JSONObject();

                                                    try {
                                                        contextInfo.put("container_id", "4");
                                                        contextInfo.put("app_details", helper.getAppDetails(LoginRegisterActivity.this));
                                                        JSONObject elementDetails = new JSONObject();
                                                        elementDetails.put("webview_url", url);
                                                        contextInfo.put("elements_json", elementDetails);
                                                        Intent linkIntent = new Intent(LoginRegisterActivity.this, MainActivityContainer.class);
                                                        linkIntent.putExtra("feature_details", contextInfo.toString());
                                                        LoginRegisterActivity.this.startActivity(linkIntent);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (actions.getJSONObject(i).has("open_dialog")) {
                                                    // The URL is shown in showWebDialog on the UI
                                                    // thread.
                                                    final String url = actions.getJSONObject(i).getString("open_dialog");
                                                    LoginRegisterActivity.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showWebDialog(url);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any failure while parsing or running the actions clears
                                        // the stored customer.
                                        SDKUtility.getInstance(LoginRegisterActivity.this);
                                        SDKUtility.setCustomer(null);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // A failed hook request sends request type 23 with the login
                                    // source screen and clears the customer. No message is shown
                                    // here.
                                    Bundle bundle = new Bundle();
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                                    sendToService(23, bundle);
                                    SDKUtility.getInstance(LoginRegisterActivity.this);
                                    SDKUtility.setCustomer(null);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } catch (Exception e) {
                    // A failure while building or sending the hook request does the same cleanup
                    // and also shows the unexpected-error message.
                    Bundle logout = new Bundle();
                    logout.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.login_screen));
                    sendToService(23, logout);
                    SDKUtility.getInstance(LoginRegisterActivity.this);
                    SDKUtility.setCustomer(null);
                    showMessage(getString(R.string.unexpected_error));
                }
            } else {
                // Without a hook, the register result is returned at once and the completion is
                // recorded.
                Intent intent = new Intent();
                intent.putExtra("register", registerResultCode);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                trackRegistrationComplete();
            }
        } else {
            // A failed register shows the service's message in a dismissable dialog; the screen
            // stays open.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(responseStr)
                    .setPositiveButton(getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
	}

	private void trackRegistrationComplete() {
		try {
			// Sends a registration event whose macros come from the stored FIRSTNAME, LASTNAME,
			// EMAIL and ID values.
			Utility utility = Utility.getInstance(LoginRegisterActivity.this);
			JSONObject properties = new JSONObject();
			properties.put(getString(R.string.tag_analytics_feature_name),
					getString(R.string.tag_analytics_register));
			properties.put(getString(R.string.tag_analytics_action),
					getString(R.string.action_register));

			HashMap<String,Object> macroValues = new HashMap<>();
			// The first and last names are joined with one space.
			String fullName = utility.getKeyValuePair("FIRSTNAME")+" "+utility.getKeyValuePair("LASTNAME");
			macroValues.put(getString(R.string.tag_analytics_macro_cust_name), fullName);
			macroValues.put(getString(R.string.tag_analytics_macro_cust_email), utility.getKeyValuePair("EMAIL"));
			macroValues.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
			macroValues.put(getString(R.string.tag_analytics_macro_cust_id), utility.getKeyValuePair("ID"));

			analyticsTracker.track(macroValues, properties);
			// The registration event is sent to the Facebook SDK only if it is initialized, using
			// paymentAmount as the value and the stored ID as Identity.
			if (FacebookSdk.isInitialized()) {
				Bundle parameters = new Bundle();
				parameters.putString("Identity",utility.getKeyValuePair("ID"));
				analyticsTracker.trackEvent("fb_mobile_complete_registration", paymentAmount, parameters );
			}
			// Each integration flag that is enabled sends its own request of type 59 with its own
			// TAG and parameters.
			if(AppConfig.LimeSpot.enabled){
				Bundle b = new Bundle();
				b.putString("TAG", "LIMESPOT");
				b.putString(getString(R.string.type), "Users");
				sendToService(59,b);
			}
			if (AppConfig.Klaviyo.enabled){
				Bundle bundle = new Bundle();
				bundle.putString("TAG","klaviyo");
				bundle.putString(getString(R.string.type),"User Login");
				bundle.putString(getString(R.string.param),"User Registration");
				sendToService(59,bundle);
			}
		} catch (Exception e) {
			new ErrorReportTask(this, e, ErrorTags.featureTag, ErrorTags.actionTag, getClass()
					.getSimpleName()).execute();
		}
	}

	@Override
	public void sendToService(int type, Bundle b) {
		// Every request carries this activity's messenger, so replies come back to MessageHandler.
		sendMessage(type,b,messenger);
	}

	@Override
	protected void onBackgroundServiceConnected(ComponentName name,
                                                IBinder service) {
		AnalyticsLogger.log(logTag + "onBackgroundServiceConnected");
		// The form is requested only once the service is bound; the reply, tagged init, goes to
		// handleInitMessage and then to initForm.
		showTitle(Html.fromHtml(getString(R.string.title_register)));
		Bundle b = new Bundle();
		b.putSerializable("TAG", getResources().getString(R.string.init));
		sendToService(20, b);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty result means the request was interrupted, so the method returns without
		// touching the pending callback or the dialog.
		if (grantResults.length == 0) return;
		// The flow goes on only if every requested permission was granted; a single denial takes
		// the refusal path.
		boolean allgranted = true;

		if (grantResults.length > 0) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					allgranted = false;
					break;
				}
			}
		}

		if (allgranted) {
			AppLog.log(
                    "",
                    "Permission: " + permissions[0] + "was "
                            + grantResults[0]);
			// After the camera grant, the preference is stored and the camera is launched with
			// code 403, whose result is handled in onActivityResult.
			if (requestCode == permissionRequestCode) {
				savePreference(getString(R.string.has_camera_permission), true);
				Intent takePictureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(takePictureIntent, 403);
				fileDialog.dismiss();
			}
			// Request code 4 comes from the gallery row of showFileChooserDialog and opens a
			// document picker with result code 402.
			if (requestCode == 4) {
				String[] mTypes = { "image/*", "application/pdf",
						"application/msword", "application/vnd.ms-powerpoint",
						"application/vnd.ms-excel", "text/plain" };
				String mimeTypes = "";
				Intent mediaIntent = new Intent(Intent.ACTION_GET_CONTENT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					mediaIntent.setType("*/*");
					mediaIntent.putExtra(Intent.EXTRA_MIME_TYPES, mTypes);
				} else {
					for (String mimeType : mTypes) {
						mimeTypes += mimeType + "|";
					}
					mediaIntent.setType(mimeTypes.substring(0, mimeTypes.length() - 1));
				}
				mediaIntent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(
                        Intent.createChooser(mediaIntent, "File Browser"),
                        402);
				fileDialog.dismiss();
			}
		} else {
			// On a refusal the callback is answered with null, so the page can ask again. The
			// refusal is stored, the dialog closed and a notice shown.
			fileCallback.onReceiveValue(null);
			fileCallback = null;
			savePreference(getString(R.string.has_camera_permission), false);
			fileDialog.dismiss();
			showNotice(getString(R.string.no_file_browser_permission), false,
					null);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 only cancels the pending pick.
        if (requestCode == 0) {
            try {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
                fileDialog.dismiss();
            } catch (Exception e) {
                e.getMessage();
            }
        } else if (requestCode == 402) {
			try {
				// A result that arrives after the callback has already been answered is ignored.
				if (fileCallback == null)
                    return;
				Uri[] results = null;
				if (data != null) {
					if (resultCode == RESULT_OK) {
						String dataString = data.getDataString();
						ClipData clipData = data.getClipData();
						// A multi-select fills results from ClipData, but a non-null data string
						// then replaces them with that single URI. A cancelled or failed pick
						// answers null.
						if (clipData != null) {
							results = new Uri[clipData.getItemCount()];
							for (int i = 0; i < clipData.getItemCount(); i++) {
								ClipData.Item item = clipData.getItemAt(i);
								results[i] = item.getUri();
							}
						}
						if (dataString != null) {
							results = new Uri[]{Uri.parse(dataString)};
						}
					}
				}
				fileCallback.onReceiveValue(results);
				fileCallback = null;
				fileDialog.dismiss();
			} catch (Exception e) {
				e.getMessage();
			}
		} else if (requestCode == 403) {
			try {
				if (fileCallback == null)
                    return;
				Uri[] result = null;
				if (data != null) {
					if (resultCode == RESULT_OK) {
						// The camera result gives a bitmap in the data extra. It is saved as a
						// JPEG at quality 90 in the external storage root, named by the current
						// time in milliseconds plus .jpg.
						Bitmap photo = (Bitmap) data.getExtras().get("data");
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
						String path = new Date().getTime() + ".jpg";
						File fp = new File(
                                Environment.getExternalStorageDirectory(),
                                path);
						FileOutputStream fo = null;
						try {
							fo = new FileOutputStream(fp);
							fo.write(bytes.toByteArray());
							// The file URI is set only after the write succeeds; otherwise the
							// callback receives null.
							result = new Uri[]{Uri.fromFile(fp)};
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (fo != null) {
								try {
									fo.close();
								} catch (IOException ignored) {
								}
							}
						}
					}
				}
				fileCallback.onReceiveValue(result);
				fileCallback = null;
				fileDialog.dismiss();
			} catch (Exception e) {
				e.getMessage();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Unregisters the receiver registered in onCreate, so broadcasts no longer reach the
        // activity after it is destroyed.
        if (referralReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(referralReceiver);
        }
	}

	private void showFileChooserDialog() {
		try {
			// The camera row asks for camera and storage permissions with permissionRequestCode;
			// the gallery row asks for storage with code 4. onRequestPermissionsResult continues
			// each flow.
			fileDialog = new Dialog(this);
			fileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			fileDialog.setContentView(R.layout.browse_camera_or_gallery_image);
			RelativeLayout camera_layout = (RelativeLayout) fileDialog
					.findViewById(R.id.browse_btnPost_camera_relativeLayout);
			RelativeLayout gallery_layout = (RelativeLayout) fileDialog
					.findViewById(R.id.browse_btnPost_gallery_RelativeLayout);
			TextView camera_or_gallery_text = (TextView) fileDialog
					.findViewById(R.id.browse_btnPost_gallery_textView);
			camera_or_gallery_text.setText(getString(R.string.file_browser));

			camera_layout.setOnClickListener(new OnClickListener() {
				@TargetApi(Build.VERSION_CODES.M)
				public void onClick(View v) {
					// take the picture via camera
					String[] permissions = new String[] {
							Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE };
					ActivityCompat.requestPermissions(
							LoginRegisterActivity.this, permissions,
							permissionRequestCode);
				}
			});

			gallery_layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// choose from gallery
					String[] permissions = new String[] {
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE };

					ActivityCompat.requestPermissions(
							LoginRegisterActivity.this, permissions, 4);
				}
			});

			// Cancelling the dialog answers the page with null, so its file input is not left
			// waiting.
			fileDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					try {
						fileCallback.onReceiveValue(null);
						fileCallback = null;

					} catch (Exception ignored) {

					}
				}
			});

			fileDialog.show();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Only records the page's file request. The chooser UI is opened separately, when the page
	 * calls JsBridge.openFileChooser.
	 */
	class FileChooserClient extends WebChromeClient {

		public FileChooserClient() {
		}

		@Override
		public boolean onShowFileChooser(WebView view,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {

			// A callback still waiting from an earlier request is answered with null before the
			// new one is stored.
			if (fileCallback != null) {
				fileCallback.onReceiveValue(null);
				fileCallback = null;
			}
			fileCallback = filePathCallback;
			// Returning true tells the WebView that this client handles the file request.
			return true;
		}
	}

	/**
	 * Page scripts call these methods on a WebView thread, not the main thread, so each change to
	 * shared state is posted with runOnUiThread.
	 */
	public class JsBridge extends BaseWebBridge {
		private Context mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		public JsBridge(Context c) {
			super(c);
			mContext = c;
		}

        /**
         * Expects JSON with valid and id. For example, {"id":"dob","valid":false,"message":"M"}
         * stores M under dob and blocks registration until {"id":"dob","valid":true} removes it.
         * Input without valid is ignored, and a malformed call is swallowed.
         */
        @JavascriptInterface
        public void validateData(String _data) throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            try {
                JSONObject object = null;
                object = new JSONObject(_data);
                boolean valid = false;
                if (object.has("valid")) {
                    valid = object.getBoolean("valid");
                    String id = object.getString("id");
                    if (valid) {
                        LoginRegisterActivity.this.runOnUiThread(() -> {
                            if (validationErrors.size() > 0 && validationErrors.containsKey(id))
                                validationErrors.remove(id);
                        });
                    } else {
                        if (object.has("message")) {
                            String message = object.getString("message");
                            LoginRegisterActivity.this.runOnUiThread(() -> validationErrors.put(id, message));
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        @android.webkit.JavascriptInterface
        public void addCustomerProperty(String key, String value) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            // A later call with the same key replaces the earlier value in the hook payload.
            LoginRegisterActivity.this.runOnUiThread(() -> customerProperties.put(key, value));
        }


        @JavascriptInterface
        public void openFileChooser() throws NoSuchFieldException,
                IllegalArgumentException, IllegalAccessException {
            // Opens the camera-or-file dialog; fileCallback should already have been set by
            // FileChooserClient.
            LoginRegisterActivity.this.runOnUiThread(() -> showFileChooserDialog());
        }
    }

	private BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncReferralData();
        }
    };

	private void syncReferralData() {
        try {
            // Time in epoch seconds; the chosen time zone does not change the epoch value.
            long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000;
            String _data = appPreferences.getString("referral_data", "");
            if (!TextUtils.isEmpty(_data)) {
                JSONArray referralData = new JSONArray(_data);
                JSONArray jsonArray = new JSONArray();
                // Entries without ttl are dropped. An entry is kept while referral_time plus ttl
                // is later than now; for example, 1000 + 500 = 1500 is kept at 1400 and dropped at
                // 1600. A referral_time of 0 stays 0, so the entry is dropped.
                for (int i = 0; i < referralData.length(); i++) {
                    if (referralData.getJSONObject(i).has("ttl")) {
                        JSONObject referral = referralData.getJSONObject(i);
                        long ttl = referral.getLong("ttl");
                        long referralTime = appPreferences.getLong("referral_time", 0);
                        if (referralTime > 0 && ttl > 0)
                            referralTime = referralTime + ttl;
                        if (referralTime > currentTime) {
                            jsonArray.put(referral);
                        }
                    }
                }
                SharedPreferences.Editor editor = appPreferences.edit();
                // Surviving entries replace the stored list; when none survive, both keys are
                // removed.
                if (jsonArray.length() > 0) {
                    editor.putString("referral_data", jsonArray.toString()).commit();
                } else {
                    editor.remove("referral_data");
                    editor.remove("referral_time");
                }
                //API call
                try {
                    // The payload carries the customer details when logged in, plus the path and
                    // the surviving entries as the query. It is sent even when no entries remain.
                    JSONObject jsonObject = new JSONObject();
                    if (Utility.getInstance(this).IsUserLoggedIn()) {
                        if (SDKUtility.getCustomer() != null) {
                            jsonObject.put("data", AppDetailsHelper.getInstance().buildCustomerDetails(getApplicationContext(), (AddressModel) null));
                        }
                    }
                    jsonObject.put("path", "/referral");
                    jsonObject.put("query", jsonArray);
                    // The store's shop domain is passed as the store query parameter.
                    String url = "https://scripts.shopbackend.example/scripts/referral?store=" + AppConfig.appDetails.getMyshopify_domain();
                    new ReferralRequest(getApplicationContext(), jsonObject, url).send().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    a((JSONObject) o);
                                }

                                public void a(JSONObject jsonObject1) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Commits the edits, including the key removals made above when no entries
                // survived.
                editor.commit();
            }
        } catch (Exception e) {

        }
    }

	private void showWebDialog(String link) {
        Dialog d = null;

        // A cancelable dialog showing the link in a WebView, with the loader hidden from the
        // start.
        d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        d.setContentView(R.layout.webview_integrations);
            d.setCancelable(true);

        DotProgressBar loader = d.findViewById(R.id.webview_1_progressBar);
        WebView webView = d.findViewById(R.id.webview_1_webview);

        loader.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        // A plain WebViewClient keeps link navigation inside the dialog's WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(link);
        webView.getSettings().setJavaScriptEnabled(true);
        d.show();
    }
    private boolean validateFields() {
        // Joins all page messages with <br/> in the map's iteration order and shows them in one
        // notice. For example, two errors A and B give A<br/>B. Returns true only when the map is
        // empty.
        if (validationErrors.size() > 0) {
            String validationError = "";
            for (String key : validationErrors.keySet()) {
                if (!TextUtils.isEmpty(validationError)) {
                    validationError += "<br/>";
                }
                validationError += validationErrors.get(key);
            }
            if (!TextUtils.isEmpty(validationError)) {
                showNotice(validationError, false, null);
                return false;
            }
        }
        return true;
    }

	public void loadIntegrationViews() {

        // Clears old views first, so a repeated config reply does not stack duplicate
        // integrations.
        loginIntegrationLayout.removeAllViews();

		try {
			for (int index = 0; index < integrations.size(); index++) {
                View view = null;
				IntegrationsModel model = integrations.get(index);
				String input_type = model.getType();
				switch (input_type) {
				    case "webview":
					    view = getLayoutInflater().inflate(R.layout.webview_integrations,null);
					    DotProgressBar loader = (DotProgressBar) view.findViewById(R.id.webview_1_progressBar);
					    WebView webView = (WebView) view.findViewById(R.id.webview_1_webview);
					    webView.setWebViewClient(new WebViewClient());
                        // Each webview gets the JsBridge along with JavaScript, DOM storage,
                        // automatic window opening and multiple-window support.
                        webView.addJavascriptInterface(new JsBridge(this), "AndroidBridge");
					    WebSettings webViewSettings = webView.getSettings();
					    webViewSettings.setJavaScriptEnabled(true);
					    webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    					webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
					    webViewSettings.setSupportMultipleWindows(true);
					    webView.getSettings().setDomStorageEnabled(true);
					    String version = "";
					    String path = "";
					    if (!TextUtils.isEmpty(model.getVersion())){
						    version =model.getVersion();
					    }
                        if (!TextUtils.isEmpty(model.getIntegration_id())) {
                            // Cached HTML is looked up under cart_webviews plus the integration id
                            // plus the version. For example, id 12 with version 3 gives
                            // cart_webviews123.
                            path = appPreferences.getString("cart_" + "webviews" + model.getIntegration_id() + version, "");
                        }
                        // With no cached HTML, the URL is loaded directly. Otherwise the cached
                        // page is rendered with the URL as its base, so relative links resolve
                        // against it.
                        if (TextUtils.isEmpty(path)) {
                            webView.loadUrl(model.getValue());
                        } else {
                            webView.loadDataWithBaseURL(model.getValue(), path, "text/html; charset=UTF-8", null, null);
                        }
                        ArrayList<ObserverModel> observerModelArrayList = model.getObserverModelArrayList();
                        JSONObject objectsMAp = new JSONObject();
                        if (observerModelArrayList != null) {
                            for (int i = 0; i < observerModelArrayList.size(); i++) {
                            }
                        }
                        // Stores the view in the model.
                        model.setDetailsObject(view);
					    // Replaces the plain client. The loader is hidden when the page finishes,
					    // and returning false lets the WebView load every link itself.
					    webView.setWebViewClient(new WebViewClient() {
						    public void onPageFinished(WebView view, String url) {
							    loader.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
						    }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return false;
                            }
                        });

                }

                // Only above_app_name views are added here, and the layout is made visible when
                // the first one arrives.
                if (view != null && model.getPosition().equalsIgnoreCase("above_app_name")) {
                    view.setTag(model);
                    loginIntegrationLayout.setVisibility(View.VISIBLE);
                    loginIntegrationLayout.addView(view);
                }
			}
		} catch (Exception e) {
            e.getMessage();
		}
	}

	/**
	 * Created in onCreate on the main thread, so it handles replies on the main looper.
	 */
	private class MessageHandler extends Handler{
		@Override
		public void handleMessage(Message message) {
			Bundle bundle = message.getData();
			// Replies are routed by their TAG string, matched case-insensitively against the init
			// and register resources. Any other TAG, or a bundle without one, is ignored.
			if(null != bundle && bundle.containsKey("TAG")){
				String temp = bundle.getString("TAG");
                if (temp.equalsIgnoreCase(getResources().getString(R.string.init))) {
                    handleInitMessage(message);
                } else if (temp.equalsIgnoreCase(getResources().getString(R.string.register))) {
                    handleRegisterMessage(message);
                }
            }
        }
    }
}
