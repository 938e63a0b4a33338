/*
 * Shows a screen where a preview code is typed in, sends that code to a service as a numbered
 * request, caches the app details it returns in shared preferences, and then opens one of two main
 * menu activities. Requests go out through sendRequest, and replies come back to MessageHandler,
 * which routes them by message code to the response, start, status and dashboard handlers. A
 * successful reply starts a chain of view animations. The last step of that chain loads the splash
 * and logo images, and the splash target's callback schedules navigation. On later starts,
 * onServiceConnected replays the cached reply from preferences right away and then sends a fresh
 * request.
 */
package com.brivadex.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCaller;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivadex.MainMenuTypeSeven;
import com.brivadex.MainMenuTypeThree;
import com.brivadex.R;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.services.PushTokenRegistrationTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ecommerce.plobalapps.shopify.api.limespot.LimeSpotApiRequest;
import ecommerce.plobalapps.shopify.common.Utility;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import io.intercom.android.sdk.push.IntercomPushClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.customView.DotProgressBar;

/**
 * analyticsTracker, logEvent, showMessage, showForceUpdateDialog and the three-argument
 * sendRequest are called here without being declared, so they are inherited from BaseActivity or
 * one of its ancestors.
 */
public class PreviewActivity extends BaseActivity implements ActivityResultCaller {
    private EditText codeEditText;
    private ProgressDialog progressDialog;
    private AppDetailsHelper appDetailsManager;
    private Button submitButton, demoButton;
    private ImageView mobileImage, cloudOneImage, cloudTwoImage, cloudThreeImage;
    private Animation cloudOneAnimation, cloudTwoAnimation,
            cloudThreeAnimation;
    private ScaleAnimation homeScaleAnimation;
    private LinearLayout bottomLayout, subBottomLayout;
    private ImageView circleImage;
    private ImageView homeImage;
    private TextView companyNameText, previewAppText, makeStoreText,
            goMobileText, greatNewsText, loadingText, emptyHdpiText, emptyText,
            emptyMobileText, emptyMobileImageText, emptyCircleText;
    /**
     * Defaults to "1", so the logo is requested unless the cached or fresh theme_json sets
     * show_logo_on_splash to another value.
     */
    private String showLogoFlag = "1",mode ="1";
    private Animation fadeInAnimation, bounceAnimation;
    /**
     * Wraps a MessageHandler and is passed with every request from sendRequest(int, Bundle), so
     * replies with codes 1, 24, 42 and 60 reach the handlers below.
     */
    private Messenger serviceMessenger;
    /**
     * Kept as a field so the two image-load targets stay reachable for the whole life of the
     * activity, not just for the duration of the load call.
     */
    private PreviewActivity.ImageTargets imageTargets;
    private RelativeLayout topBackground, previewBackground;
    /**
     * All four refer to the same private preferences file, named after the package, so a write
     * through either editor lands in the same store.
     */
    private SharedPreferences appPrefs, appPrefsCopy;
    private SharedPreferences.Editor prefsEditor, prefsEditorCopy;
    private LinearLayout emptyLayout;
    private LinearLayout bodyLayout, companyNameLayout;
    private ImageView backgroundImage;
    private DotProgressBar progressBar;
    /**
     * leadsTracked makes the analytics-and-navigation block in scheduleNavigation run at most once
     * per activity instance.
     */
    private boolean freeTrialChecked = false,leadsTracked = false;
    private Map<String, String> pendingParams = new HashMap<>();
    private String pushToken;
    /**
     * Horizontal position of the home image, captured when its bounce ends; the three looping
     * cloud translations are offsets from it and use 0 if the capture has not happened.
     */
    private float homeX;
    /**
     * Last code submitted by the user or set by the demo button; stays "" until one of those runs,
     * which keeps handleAppDetails from overwriting the stored code.
     */
    private String previewCode = "";
    /**
     * True only when no preview code was stored at creation; scheduleNavigation uses it to send
     * the feature analytics event once, on the first successful entry.
     */
    private boolean firstLaunch=false;
    /**
     * Set by the demo button or by a stored sample code; while true, scheduleNavigation skips
     * Intercom registration and the feature event.
     */
    private boolean isSampleApp=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews and the findViewById calls below, or every
        // view lookup returns null.
        setContentView(R.layout.review_main);

        bindViews();
        // scheduleNavigation reads this flag before registering the Intercom user.
        AppConfig.appSettings.setIs_preview_app(true);
        backgroundImage = (ImageView) findViewById(R.id.review_main_imageView);
        progressBar = (DotProgressBar) findViewById(R.id.progressBarReview);
        previewBackground = (RelativeLayout) findViewById(R.id.preview_main_background);
        topBackground = (RelativeLayout) findViewById(R.id.review_top_background);
        // The Handler is created on the main thread, so replies delivered through this messenger
        // are handled on the UI thread where views can be touched.
        serviceMessenger = new Messenger(new MessageHandler());
        appDetailsManager = AppDetailsHelper.getInstance();
        appPrefsCopy = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditorCopy = appPrefsCopy.edit();
        appPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = appPrefs.edit();
        // An empty stored code means this is a first launch, so the full intro animation plays;
        // otherwise the input area is hidden and only the top background shows while cached
        // details are replayed.
        if (appPrefs != null) {
            String appCode = appPrefs.getString(getString(R.string.preview_activity_preview_code), "");
            if (TextUtils.isEmpty(appCode)) {
                firstLaunch=true;
                startIntroAnimations();
            } else {
                topBackground.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                bodyLayout.setVisibility(View.GONE);
            }
        }

        // Records the first-launch time once, in seconds, and later starts find it and skip this;
        // for example, 12,345 ms is stored as 12.
        if (appPrefs.getLong("first_launch", -1) == -1) {
            Date d = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            prefsEditor.putLong("first_launch", TimeUnit.MILLISECONDS.toSeconds(c.getTimeInMillis()));
            prefsEditor.commit();
        }
        // Reads the token first so pushToken has a value even when Play Services are missing and
        // initPushToken leaves it unchanged.
        pushToken = analyticsTracker.getPushToken();
        initPushToken();
        // Both image-loading paths, onServiceConnected and the end of animateTitles, dereference
        // imageTargets, so it must exist before either can run.
        imageTargets = new PreviewActivity.ImageTargets();
        // A force-update message saved by an earlier 426 response is shown at every start until a
        // later request succeeds.
        if (!TextUtils.isEmpty(appPrefs.getString(getString(R.string.preview_force_update), ""))) {
            showForceUpdateDialog(appPrefs.getString(getString(R.string.preview_force_update), ""));
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPreviewCode();
            }
        });
        // Any failure to start the analytics session is swallowed, so creation continues.
        initSession();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private ScaleAnimation scaleUpAnimation, scaleDownAnimation;

    /**
     * Plays the first-launch intro as a chain: circle grows, dips to 90% and back, home bounces
     * in, clouds slide in one after another and then drift forever, and the texts fade in until
     * the code field and both buttons appear. Each step is started from the previous animation's
     * end callback.
     */
    private void startIntroAnimations() {


        String density = getDensityName();
        // On HDPI and XXHDPI the empty circle spacer is removed; every other density shows the
        // spacer layout instead.
        if (density.equalsIgnoreCase("HDPI") || density.equalsIgnoreCase("XXHDPI")) {
            emptyCircleText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        circleImage.setVisibility(View.VISIBLE);
        final Animation circleScaleUpAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_scale_up);
        circleScaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // scaleDownAnimation is assigned further down, which works because this callback
                // runs only after the circle animation started at the end of the method has
                // finished.
                circleImage.startAnimation(scaleDownAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Shrinks to 90% around the view centre in 200 ms; fillAfter keeps the shrunken size until
        // scaleUpAnimation starts.
        scaleDownAnimation = new ScaleAnimation(1, (float) 0.9, 1, (float) 0.9, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
        scaleDownAnimation.setDuration(200);
        scaleDownAnimation.setFillAfter(true);
        scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleImage.startAnimation(scaleUpAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Returns from 90% to full size around the centre; its end reveals the home image and
        // starts its bounce.
        scaleUpAnimation = new ScaleAnimation((float) 0.9, 1, (float) 0.9, 1, Animation.RELATIVE_TO_SELF, (float) 0.5,Animation.RELATIVE_TO_SELF, (float) 0.5);
        scaleUpAnimation.setDuration(200);
        scaleUpAnimation.setFillAfter(true);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);
        // Loaded as its own instance, not a reuse of fadeInAnimation, because each Animation
        // carries one listener and one running state; sharing one between two views would fire the
        // wrong continuation.
        final Animation titleFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_fade_in);

        cloudOneAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cloud_one_left_in);
        // Duration and fillAfter set in code override whatever the animation resource declares, so
        // each cloud slide-in lasts 300 ms and stays at its end position.
        cloudOneAnimation.setDuration(300);
        cloudOneAnimation.setFillAfter(true);
        scaleUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                homeImage.setVisibility(View.VISIBLE);
                homeImage.startAnimation(bounceAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cloudTwoAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cloud_two_right_in);
        cloudTwoAnimation.setDuration(300);
        cloudTwoAnimation.setFillAfter(true);

        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Captured only after the bounce, once the home image is visible and placed, so
                // the cloud drift offsets are based on its real position.
                homeX = homeImage.getX();
                cloudOneImage.startAnimation(cloudOneAnimation);
                companyNameText.setVisibility(View.VISIBLE);
                companyNameText.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // previewAppText was hidden before and is made visible just before its fade, so it
                // does not flash at full opacity.
                previewAppText.setVisibility(View.VISIBLE);
                previewAppText.startAnimation(titleFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Three separate instances, one for each view, so each fade has its own timing state even
        // though they start together.
        final Animation submitFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_fade_in);
        final Animation codeFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_fade_in);
        final Animation demoFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_fade_in);

        titleFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The code field and the two buttons appear only at the end of the chain, so a
                // code cannot be submitted before the intro completes.
                codeEditText.setVisibility(View.VISIBLE);
                codeEditText.startAnimation(codeFadeIn);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.startAnimation(submitFadeIn);
                demoButton.setVisibility(View.VISIBLE);
                demoButton.startAnimation(demoFadeIn);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        cloudOneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The slide-in is replaced by an endless back-and-forth drift built from homeX,
                // and cloud two's slide-in starts at the same moment.
                TranslateAnimation anim = createCloudOneAnimation();
                cloudOneImage.startAnimation(anim);
                cloudTwoImage.startAnimation(cloudTwoAnimation);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cloudThreeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.cloud_three_right_in);
        cloudThreeAnimation.setDuration(300);
        cloudThreeAnimation.setFillAfter(true);
        cloudTwoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cloud two switches to its endless drift and starts cloud three's slide-in,
                // continuing the one-after-another order.
                TranslateAnimation anim = createCloudTwoAnimation();
                cloudTwoImage.startAnimation(anim);
                cloudThreeImage.startAnimation(cloudThreeAnimation);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cloudThreeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cloud three becomes visible only when its slide-in actually begins.
                cloudThreeImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation anim = createCloudThreeAnimation();
                cloudThreeImage.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Started last, after every listener in the chain is attached and both scale animations
        // are assigned, because the callbacks depend on those fields.
        circleImage.startAnimation(circleScaleUpAnimation);
    }

    private void initPushToken() {

        // Check device for Play Services APK.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
            pushToken = registerPushToken();
        }
    }

    /**
     * Re-reads the token from analyticsTracker and runs the registration task only when it is
     * non-empty; it returns the token, which may be empty, so the caller can store it.
     */
    public String registerPushToken() {
        pushToken = analyticsTracker.getPushToken();
        if (!TextUtils.isEmpty(pushToken)) {
            new PushTokenRegistrationTask(getApplicationContext(), pushToken, analyticsTracker.getDeviceId()).execute();
        }
        return pushToken;
    }


    /**
     * Drifts from homeX-50 to homeX-100 over 2000 ms, then reverses, forever; for example, homeX
     * 300 moves between 250 and 200.
     */
    private TranslateAnimation createCloudOneAnimation() {
        TranslateAnimation anim = new TranslateAnimation(homeX - 50, homeX - 100, 0, 0);
        anim.setDuration(2000);
        anim.setFillAfter(true);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    private TranslateAnimation createCloudTwoAnimation() {
        // Mirrors across zero; with homeX 300 the cloud drifts between -230 and -200, back and
        // forth, forever.
        TranslateAnimation anim = new TranslateAnimation(-(homeX - 70), -(homeX - 100), 0, 0);
        anim.setDuration(2000);
        anim.setFillAfter(true);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    private TranslateAnimation createCloudThreeAnimation() {
        // With homeX 300 the cloud drifts between -320 and -280, a 40-pixel swing, reversing every
        // 2000 ms.
        TranslateAnimation anim = new TranslateAnimation(-(homeX + 20), -(homeX - 20), 0, 0);
        anim.setDuration(2000);
        anim.setFillAfter(true);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

    /**
     * Shrinks to half size around the horizontal centre and a vertical pivot at 110% of the
     * height, just below the bottom edge; for a 200-pixel-tall view the pivot is 220 pixels down,
     * so the image shrinks downward while staying centred horizontally.
     */
    public ScaleAnimation createScaleAnimation(int duration) {
        ScaleAnimation anim = new ScaleAnimation(1, (float) 0.5, 1, (float) 0.5, Animation.RELATIVE_TO_SELF,
                (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 1.1);
        anim.setDuration(duration);
        anim.setFillAfter(true);
        return anim;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the Intercom client can act on a push message that brought the
        // app forward.
        Intercom.client().handlePushMessage();
    }

    /**
     * Looks up the views and attaches input listeners. Any exception is reported instead of
     * crashing, which leaves fields after the failing line null.
     */
    private void bindViews() {

        try {
            circleImage = (ImageView) findViewById(R.id.preview_activity_circle_iv);
            homeImage = (ImageView) findViewById(R.id.preview_activity_home_iv);
            cloudOneImage = (ImageView) findViewById(R.id.preview_activity_cloud_one_iv);
            cloudTwoImage = (ImageView) findViewById(R.id.preview_activity_cloud_two_iv);
            cloudThreeImage = (ImageView) findViewById(R.id.preview_activity_cloud_three_iv);
            mobileImage = (ImageView) findViewById(R.id.preview_activity_mobile_iv);
            companyNameText = (TextView) findViewById(R.id.textview_companyname);
            previewAppText = (TextView) findViewById(R.id.textview_previewapp);
            demoButton = (Button) findViewById(R.id.button_demoapp);
            makeStoreText = (TextView) findViewById(R.id.textview_makestore);
            goMobileText = (TextView) findViewById(R.id.textview_gomobile);
            greatNewsText = (TextView) findViewById(R.id.textview_greatnews);
            loadingText = (TextView) findViewById(R.id.textview_loading);
            emptyHdpiText = (TextView) findViewById(R.id.textview_empty_hdpi);
            emptyText = (TextView) findViewById(R.id.textview_empty);
            emptyMobileText = (TextView) findViewById(R.id.textview_empty_mobile);
            emptyMobileImageText = (TextView) findViewById(R.id.textview_empty_mobile_iv);
            submitButton = (Button) findViewById(R.id.review_main_button);
            codeEditText = (EditText) findViewById(R.id.review_main_editText);
            bottomLayout = (LinearLayout) findViewById(R.id.bottom_linearlayout);
            subBottomLayout = (LinearLayout) findViewById(R.id.subbottom_linearlayout);
            companyNameLayout = (LinearLayout) findViewById(R.id.companyname_linearlayout);
            bodyLayout = (LinearLayout) findViewById(R.id.body_linearlayout);
            emptyLayout = (LinearLayout) findViewById(R.id.empty_linearlayout);
            emptyCircleText = (TextView) findViewById(R.id.textview_empty_circle);
            String density = getDensityName();
            // HDPI screens get fixed layout sizes; layout params are in raw pixels, so 260 means
            // 260 physical pixels at that density.
            if (density.equalsIgnoreCase("HDPI")) {
                emptyHdpiText.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                circleImage.getLayoutParams().width = 260;
                circleImage.getLayoutParams().height = 260;
                homeImage.getLayoutParams().width = 200;
                homeImage.getLayoutParams().height = 220;
            } else if (density.equalsIgnoreCase("Not perfect density")) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyHdpiText.setVisibility(View.VISIBLE);
            }


            codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Pressing Done on the keyboard takes the same path as the submit button;
                    // returning true consumes the action, and other actions fall through to
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitPreviewCode();
                        return true;
                    }
                    return false;
                }
            });
            demoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the built-in sample code and marks the session as a sample, so Intercom
                    // registration and the first-launch feature event are skipped for it.
                    previewCode="plobalsampleapp";
                    isSampleApp=true;
                    requestPreviewApp(previewCode);
                }
            });


        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.moduleTag, ErrorTags.screenTag, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Sends request 1 for the given code without trimming or checking for empty input. When
     * offline it only shows the no-connection message.
     */
    private void requestPreviewApp(String previewCodeStr) {
        if (ConnectivityChecker.isConnected()) {
            // Logs the same event as a typed submission, so both entry paths are counted alike.
            logEvent("is_first_launch", "is_first_launch");
            // The dialog is created once and reused; it is not cancelable, so it stays up until a
            // handler cancels or dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PreviewActivity.this);
            }
            progressDialog
                    .setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            Bundle args = new Bundle();
            // Request 1 carries the serialized device details and the code; the reply comes back
            // with code 1 and goes to handleResponse.
            args.putString("app_details", appDetailsManager.getAppDetails(getApplicationContext()).toString());
            args.putString("ID", previewCodeStr);
            sendRequest(1, args);
            resetRequestState();
        } else {
            showMessage(getString(R.string.check_internet));
        }

    }

    private void initSession() {
        try {
            analyticsTracker.startSession();
        } catch (Exception e) {
        }
    }

    /**
     * Runs after a successful reply: the bottom area slides out, then the preview title, then the
     * company name, and only then animateHomeIntro starts.
     */
    private void hideBottomViews() {

        Animation slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_down_out);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_down_out);
        final Animation titleOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_down_out);
        final Animation subtitleOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_down_out);
        // The listener is attached right after the start call on the same thread, before the
        // animation's first frame runs, so its end callback still fires.
        bottomLayout.startAnimation(slideOutAnim);

        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                bottomLayout.setVisibility(View.GONE);
                previewAppText.startAnimation(titleOutAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        titleOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                previewAppText.setVisibility(View.INVISIBLE);
                companyNameText.startAnimation(subtitleOutAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        subtitleOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                companyNameText.setVisibility(View.INVISIBLE);
                animateHomeIntro();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Moves the circle and home image down by density-specific amounts. After 100 ms it moves the
     * clouds, bounces the home image, then after another 100 ms reveals the phone image, shrinks
     * the home image and hands off to animateTitles.
     */
    private void animateHomeIntro() {

        // A no-argument Handler binds to the calling thread's looper; this runs from an animation
        // callback on the main thread, so the delayed steps can touch views.
        final Handler handler = new Handler();

        String density = getDensityName();
        // animate().translationY starts a ViewPropertyAnimator right away. LDPI and MDPI match no
        // branch and get no translation here or in the cloud step.
        if (density.equalsIgnoreCase("XHDPI")) {
            circleImage.animate().translationY(130);
            homeImage.animate().translationY(200);
            emptyMobileImageText.setVisibility(View.VISIBLE);
        } else if (density.equalsIgnoreCase("Not perfect density")) {
            circleImage.animate().translationY(240);
            homeImage.animate().translationY(400);
            emptyMobileImageText.setVisibility(View.VISIBLE);
        } else if (density.equalsIgnoreCase("HDPI")) {
            emptyHdpiText.setVisibility(View.VISIBLE);
            emptyMobileText.setVisibility(View.VISIBLE);
            circleImage.animate().translationY(50);
            homeImage.animate().translationY(40);
        } else if (density.equalsIgnoreCase("XXHDPI")) {
            circleImage.animate().translationY(170);
            homeImage.animate().translationY(280);
            emptyMobileImageText.setVisibility(View.VISIBLE);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The same density name decides the cloud shift, e.g. 130 pixels on XHDPI and 330
                // on unlisted densities.
                if (density.equalsIgnoreCase("XHDPI")) {

                    cloudOneImage.animate().translationY(130);
                    cloudTwoImage.animate().translationY(130);
                    cloudThreeImage.animate().translationY(130);
                } else if (density.equalsIgnoreCase("HDPI")) {
                    cloudOneImage.animate().translationY(30);
                    cloudTwoImage.animate().translationY(30);
                    cloudThreeImage.animate().translationY(30);
                } else if (density.equalsIgnoreCase("XXHDPI")) {
                    cloudOneImage.animate().translationY(240);
                    cloudTwoImage.animate().translationY(240);
                    cloudThreeImage.animate().translationY(240);
                } else if (density.equalsIgnoreCase("Not perfect density")) {
                    cloudOneImage.animate().translationY(330);
                    cloudTwoImage.animate().translationY(330);
                    cloudThreeImage.animate().translationY(330);
                }


                final Animation homeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_home);
                // The listener is attached after the start call, which still works because the
                // animation's first frame runs later on the main thread.
                homeImage.startAnimation(homeAnim);
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_circle);
                homeAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mobileImage.setVisibility(View.VISIBLE);
                                // Kept in a field so the listener is attached to the same instance
                                // that was just started.
                                homeScaleAnimation = createScaleAnimation(200);
                                homeImage.startAnimation(homeScaleAnimation);
                                homeScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        // makeStoreText is shown here so its fade-in in
                                        // animateTitles starts from a visible view.
                                        makeStoreText.setVisibility(View.VISIBLE);
                                        animateTitles();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                            }
                        }, 100);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }, 100);
    }

    /**
     * Maps the exact densityDpi value to a bucket name. Only the five standard constants match;
     * any other value, for example 420 or 640, returns "Not perfect density", and callers compare
     * against these exact strings.
     */
    private String getDensityName() {

        int density = getResources().getDisplayMetrics().densityDpi;

        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                return "LDPI";

            case DisplayMetrics.DENSITY_MEDIUM:
                return "MDPI";

            case DisplayMetrics.DENSITY_HIGH:
                return "HDPI";

            case DisplayMetrics.DENSITY_XHIGH:
                return "XHDPI";

            case DisplayMetrics.DENSITY_XXHIGH:
                return "XXHDPI";

            default:
                return "Not perfect density";
        }
    }

    /**
     * Fades in the tag lines in sequence: the store line first, then the news line with the mobile
     * line shown at once, then the loading line. The last fade's end loads the splash and logo
     * images.
     */
    private void animateTitles() {

        final Animation makeStoreFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.shopify_fade_in);
        final Animation greatNewsFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.shopify_fade_in);
        makeStoreText.startAnimation(makeStoreFadeIn);
        makeStoreFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                goMobileText.setVisibility(View.VISIBLE);
                greatNewsText.setVisibility(View.VISIBLE);
                greatNewsText.startAnimation(greatNewsFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        final Animation loadingFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.shopify_fade_in);

        greatNewsFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.startAnimation(loadingFadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        loadingFadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This image load is what ends the flow: the splash target calls onImagesLoaded on
                // both success and failure, and that schedules navigation.
                ImageLoaderFactory.with(PreviewActivity.this).load(AppConfig.appSettings.getSplash_path()).into(imageTargets.splashTarget);
                // The logo is loaded only when the theme flag is "1"; otherwise backgroundImage
                // keeps its layout default.
                if (showLogoFlag.equals("1")){
                    ImageLoaderFactory.with(PreviewActivity.this).load(AppConfig.appSettings.getLogo_path()).into(imageTargets.logoTarget);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // setStatusBarColor exists only from Lollipop on, so older versions keep the theme's
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.preview_main_color));
        }

        // Hidden on every start; onImagesLoaded shows it again once navigation is pending.
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Validates the typed code and sends request 1 for it, with the same dialog and arguments as
     * requestPreviewApp.
     */
    private void submitPreviewCode() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before validation, so it closes even when an error message
        // follows.
        imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);

        // The text is trimmed first; "  ab12 " becomes "ab12", and a field holding only spaces
        // shows "Please Enter Code".
        if (!TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
            previewCode = codeEditText.getText().toString().trim();
            // Clears any earlier demo tap so a real code is not treated as the sample.
            isSampleApp = false;
            // The event is logged before the connectivity check, so it is recorded even when the
            // request is not sent.
            logEvent("is_first_launch", "is_first_launch");
            if (ConnectivityChecker.isConnected()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(PreviewActivity.this);
                }
                progressDialog
                        .setMessage("Please wait...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                Bundle args = new Bundle();
                args.putString("app_details", appDetailsManager.getAppDetails(getApplicationContext()).toString());
                args.putString("ID", previewCode);
                sendRequest(1, args);
                resetRequestState();
            } else {
                showMessage(getString(R.string.check_internet));
            }
        } else {
            showMessage("Please Enter Code");
        }
    }

    private void resetRequestState() {
    }

    @Override
    public void sendRequest(int CMD, Bundle args) {
        sendRequest(CMD, args, serviceMessenger);
    }

    /**
     * Handles the reply to request 1. REQUEST_STATUS defaults to false and RESPONSE to "" when
     * missing from the bundle, so an incomplete reply takes the failure branch.
     */
    private void handleResponse(Message msg) {
        Bundle requestData = msg.getData();
        boolean status = requestData.getBoolean("REQUEST_STATUS");
        String response = requestData.getString("RESPONSE", "");
        if (status) {
            try {
                // Passing true marks the data as fresh, which clears any stored force-update
                // message and lets the cache be updated. An empty response makes handleAppDetails
                // fall back to the cached copy.
                handleAppDetails(response, true);


                // The exit animation runs only when details are now cached, either just stored or
                // already present from an earlier run.
                if (!TextUtils.isEmpty(appPrefs.getString(getResources().getString(R.string.review_client_details), "")))
                {
                    hideBottomViews();
                }
            } catch (Exception e) {
                new ErrorReportTask(this, e, ErrorTags.moduleTag, ErrorTags.screenTag, getClass().getSimpleName()).execute();
                showMessage(getString(R.string.unexpected_error));
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        } else {
            try {
                // A failure response must be JSON with integer error and status fields; an empty
                // or non-JSON body throws, which ends up showing the base-URL failure message.
                JSONObject errorJson = new JSONObject(response);
                int error = errorJson.getInt("error");
                int statusCode = errorJson.getInt("status");
                // Status 402 with error 1 wipes the whole preferences file, stored code and cached
                // details included, so the next start behaves as a first launch. The FreeTrial
                // action is then broadcast with the server's messages and the current code.
                if (statusCode == 402 && error == 1) {
                    prefsEditor.clear();
                    prefsEditor.commit();
                    AppConfig.appSettings.setIs_free_trial_expired(true);

                    String message = errorJson.getString("message");
                    String errorMsg = errorJson.getString("error_msg");
                    Intent intent = new Intent();
                    intent.setAction("custom.intent.action.FreeTrial");
                    intent.putExtra("message", message);
                    intent.putExtra("error_msg", errorMsg);
                    intent.putExtra("error_code", "");
                    intent.putExtra(getString(R.string.preview_activity_preview_code), previewCode);
                    sendBroadcast(intent);
                } else {
                    // The not-found message appears only when nothing is cached, so a device with
                    // earlier details gets no error.
                    if (TextUtils.isEmpty(appPrefs.getString(getString(R.string.review_client_details), ""))) {
                        showMessage(getString(R.string.msg_app_not_found));
                    }
                }
            } catch (Exception e) {
                showMessage(getString(R.string.base_url_failure));
                new ErrorReportTask(this, e, ErrorTags.moduleTag, ErrorTags.screenTag, getClass().getSimpleName()).execute();
            }
            // The dialog is cancelled on every failure outcome, including parse errors.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

    private void handleStartMessage(Message msg) {

        // Reply code 24 carries nothing used here; it only starts the delayed navigation.
        scheduleNavigation();
    }


    /**
     * Interprets a details reply by its status and error pair. requestSuccess is true for a fresh
     * reply and false for a replay from preferences, and it decides whether the force-update flag
     * is cleared and the cache rewritten. Any exception, such as a missing field, shows the
     * base-URL failure message.
     */
    private void handleAppDetails(String jsonStr, boolean requestSuccess) {
        try {
            if (progressDialog != null) {
                // The dialog is cancelled before parsing, so it closes even if parsing throws.
                progressDialog.cancel();
            }
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject appJson = new JSONObject(jsonStr);
                int error = appJson.getInt("error");
                int statusCode = appJson.getInt("status");
                // Status 200 with error 0 is the only case that stores the code, updates
                // configuration and may fetch recommendations.
                if (statusCode == 200 && error == 0) {
                    AppConfig.appSettings.setIs_free_trial_expired(false);
                    // An empty previewCode, as on a replay where no code was typed, leaves the
                    // stored code unchanged.
                    if (!TextUtils.isEmpty(previewCode)) {
                        prefsEditor.putString(getString(R.string.preview_activity_preview_code), previewCode);
                    }
                    prefsEditor.commit();
                    JSONObject appObj = appJson.getJSONObject("app");

                    Bundle bundle = new Bundle();
                    // An empty customer-account setting sends command 42 with an empty bundle. The
                    // disabled value combined with a logged-in user sends command 23 with no
                    // arguments. Any other value sends neither.
                    if (TextUtils.isEmpty(AppConfig.appSettings.getCustomer_account())) {
                        sendRequest(42, bundle);
                    } else if (AppConfig.appSettings.getCustomer_account().equals(getString(R.string.disabled)) && Utility.getInstance(getApplicationContext()).IsUserLoggedIn()) {
                        sendRequest(23, null);
                    }

                    // Cached details are only replaced when the server reports a new modified_date
                    boolean initiate_status_update = true;
                    if (requestSuccess) {
                        // A fresh successful reply removes the stored force-update message, which
                        // stops onCreate from showing that dialog again.
                        prefsEditor.remove(getString(R.string.preview_force_update));
                        prefsEditor.commit();
                        if (appObj.has("modified_date")) {
                            String modified_date_str = appObj.getString("modified_date");

                            // For example, stored "A" and reply "A" means no cache write, no
                            // update broadcast and no status update. A reply of "B" rewrites the
                            // cache and date and broadcasts init_update_broadcast.
                            if (modified_date_str.equals(appPrefs.getString("modified_date", ""))) {
                                initiate_status_update = false;
                            } else {
                                prefsEditor.putString(getString(R.string.review_client_details), jsonStr);
                                prefsEditor.putString("modified_date", modified_date_str);
                                prefsEditor.commit();

                                Intent intent = new Intent("init_update_broadcast");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }
                        } else {
                            // A reply without modified_date always replaces the cache and
                            // broadcasts, because there is no date to compare.
                            prefsEditor.putString(getString(R.string.review_client_details), jsonStr);
                            prefsEditor.commit();

                            Intent intent = new Intent("init_update_broadcast");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }

                    }

                    // On a replay the flag is never cleared, so the app status update runs every
                    // time cached details are replayed.
                    if (initiate_status_update) {
                        analyticsTracker.updateAppStatus();
                    }

                    // theme_json is required: a missing object throws after the earlier writes
                    // were already committed, and the caller sees the failure message.
                    JSONObject themeJson = appObj.getJSONObject("theme_json");
                    if (themeJson.has("show_logo_on_splash")) {
                        showLogoFlag = themeJson.getString("show_logo_on_splash");
                    }

                    if (AppConfig.LimeSpot.enabled) {
                        long currentTsMillis = System.currentTimeMillis();
                        long nextApiCallTime = AppPreferences.getLong("LIMESPOTEXPIRE_DATE", 0);
                        boolean shouldTriggerLimeSpotApiCall = false;
                        // A fetch is due when no API key is set yet or the current time has
                        // reached the stored expiry. The default expiry of 0 means the first call
                        // always fetches.
                        if (TextUtils.isEmpty(AppConfig.LimeSpot.apiKey) || currentTsMillis >= nextApiCallTime) {
                            shouldTriggerLimeSpotApiCall = true;
                        }

                        // fetchInProgress is shared through AppConfig, so a second reply during an
                        // open fetch does not start another one.
                        if (shouldTriggerLimeSpotApiCall && !AppConfig.LimeSpot.fetchInProgress) {
                            AppConfig.LimeSpot.fetchInProgress = true;
                            // The fetch runs on a new thread and its results are observed on the
                            // main thread, where the local broadcast is sent.
                            new LimeSpotApiRequest(getApplicationContext()).fetch()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.newThread())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            // Each emitted item is cast to Bundle; its contents
                                            // are not read, only the completion broadcast is sent.
                                            handleLimeSpotResult((Bundle) o);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // The in-progress flag is cleared on error so a later
                                            // reply can retry the fetch.
                                            AppConfig.LimeSpot.fetchInProgress = false;
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        public void handleLimeSpotResult(Bundle bundle) {
                                            AppConfig.LimeSpot.fetchInProgress = false;
                                            Intent intent = new Intent("limespot_apicall_broadcast");
                                            LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                                        }
                                    });
                        }
                    }

                    // When present, dependency_json must hold an ecomm object with a platform
                    // string. The platform is set before the config is saved and is later read in
                    // scheduleNavigation.
                    if (appObj.has("dependency_json")) {
                        JSONObject dependencyJson = appObj.getJSONObject("dependency_json");
                        JSONObject ecommObj = dependencyJson.getJSONObject("ecomm");
                        String platform = ecommObj.getString("platform");
                        AppConfig.appSettings.setPlatform(platform);
                        appDetailsManager.saveEcommerceConfig(getApplicationContext(), ecommObj, false);
                    }
                } else if (statusCode == 426 && error == 1) {
                    // isNull is true for an absent key as well as for a JSON null, so either case
                    // stores nothing and shows no dialog.
                    if (!appJson.isNull("message")) {
                        String message = appJson.getString("message");
                        prefsEditor.putString(getString(R.string.preview_force_update), message);
                        prefsEditor.commit();
                        showForceUpdateDialog(message);
                    }

                } else if (statusCode == 402 && error == 1) {
                    // Same handling as the 402 case in handleResponse, for a reply that was
                    // flagged as successful but carries this status.
                    prefsEditor.clear();
                    prefsEditor.commit();
                    AppConfig.appSettings.setIs_free_trial_expired(true);

                    String message = appJson.getString("message");
                    String errorMsg = appJson.getString("error_msg");
                    Intent intent = new Intent();
                    intent.setAction("custom.intent.action.FreeTrial");
                    intent.putExtra("message", message);
                    intent.putExtra("error_msg", errorMsg);
                    intent.putExtra("error_code", "");
                    intent.putExtra(getString(R.string.preview_activity_preview_code), previewCode);
                    sendBroadcast(intent);

                } else if ((statusCode == 404 || statusCode == 200) && error == 1) {
                    // Error 1 with status 404 or 200 broadcasts force_maintenance_broadcast with
                    // the server message, and the cache is left untouched.
                    String message = appJson.getString("message");
                    Intent intent = new Intent("force_maintenance_broadcast");
                    intent.putExtra("extra_details", message);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                } else {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Any other pair shows error_msg; if that field is missing, the exception path
                    // shows the base-URL failure message instead.
                    showMessage(appJson.getString("error_msg"));
                }
            } else {
                // An empty reply replays the cached details as non-fresh data. This recursion ends
                // after one step because it runs only when the cached string is non-empty.
                String reviewDetailsStr = appPrefs.getString(getResources().getString(R.string.review_client_details), "");
                if (!TextUtils.isEmpty(reviewDetailsStr)) {
                    handleAppDetails(reviewDetailsStr, false);
                } else {
                    showMessage(getString(R.string.base_url_failure));
                }
            }
        } catch (Exception e) {
            showMessage(getString(R.string.base_url_failure));
            new ErrorReportTask(this, e, ErrorTags.moduleTag, ErrorTags.screenTag, getClass().getSimpleName()).execute();
        }
    }

    private void handleDashboardMessage(Message msg) {
        try {
            // Handles reply code 60, sent back after scheduleNavigation asked with command 60; any
            // exception while opening the menu is dropped silently.
            openMainMenu();
        } catch (Exception e) {
        }
    }

    private void handleRequestStatus(Message msg) {
        try {
            Bundle data = msg.getData();
            // Reply code 42 answers the customer-account request; only REQUEST_STATUS is read, and
            // any exception is reported.
            boolean status = data.getBoolean("REQUEST_STATUS");
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.moduleTag, ErrorTags.screenTag, getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Does nothing on a first launch. With cached details it replays them, shows the splash,
        // and asks the server again with the stored code.
        if (!TextUtils.isEmpty(appPrefs.getString(getString(R.string.review_client_details), ""))) {

            // The replay runs before the image loads so showLogoFlag reflects the cached theme
            // when the logo check below runs.
            handleAppDetails(appPrefs.getString(getString(R.string.review_client_details), ""), false);
            ImageLoaderFactory.with(this).load(AppConfig.appSettings.getSplash_path()).into(imageTargets.splashTarget);
            if (showLogoFlag.equals("1")) {
                ImageLoaderFactory.with(this).load(AppConfig.appSettings.getLogo_path()).into(imageTargets.logoTarget);
            }
            // The entry controls are hidden because the stored code is reused and no typing is
            // needed.
            codeEditText.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            demoButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            topBackground.setVisibility(View.VISIBLE);
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PreviewActivity.this);
            }
            progressDialog
                    .setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // This local name shadows the field, so the field keeps its value and handleAppDetails
            // does not rewrite the stored code after this request.
            String previewCode = appPrefs.getString(getString(R.string.preview_activity_preview_code), "");
            if (!TextUtils.isEmpty(previewCode)) {
                // A stored sample code restores the sample flag, so a relaunch of the demo still
                // skips Intercom registration.
                if(previewCode.equals("plobalsampleapp")){
                    isSampleApp=true;
                }
                Bundle args = new Bundle();
                args.putString("app_details", appDetailsManager.getAppDetails(this).toString());
                args.putString("ID", previewCode);
                // This fresh request's reply arrives with code 1 at handleResponse, and can
                // refresh the cache if modified_date has changed.
                sendRequest(1, args);
            }
        }
    }

    /**
     * Waits 1200 ms, then sends command 14 and, once per instance, records analytics and either
     * asks for command 60 or opens the menu directly.
     */
    private void scheduleNavigation() {

        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {

                        // Sent every time the runnable runs, outside the leadsTracked guard, so it
                        // goes out once for each onImagesLoaded or reply code 24.
                        sendRequest(14, null);

                        // With an expired free trial the guard is never entered: no analytics are
                        // sent and no menu is opened from here.
                        if (!leadsTracked && !AppConfig.appSettings.is_free_trial_expired()) {
                            leadsTracked = true;
                            try {
                                if (!TextUtils.isEmpty(AppConfig.appSettings.getPlatform()) && AppConfig.appSettings.getPlatform().equalsIgnoreCase("shopify")) {
                                    // The label joins a fixed prefix with the app name and client
                                    // id, for example name Demo and id 42 give
                                    // "A+Shopify+Demo+42".
                                    analyticsTracker.trackEvent(getString(R.string.platform_leads), getString(R.string.action_preview_click), "A+Shopify+" + AppConfig.appSettings.getName() + "+" + AppConfig.appSettings.getClient_id(), 0L, "AppViewed-S");
                                    if (AppConfig.appSettings.is_preview_app() && !isSampleApp) {
                                        registerIntercomUser();
                                        // The feature event is sent only on the launch that first
                                        // stored a code, and only for non-sample preview apps.
                                        if (firstLaunch) {
                                            JSONObject jsonObject = new JSONObject();
                                            String feature = getString(R.string.tag_analytics_preview_app);
                                            jsonObject.put(getString(R.string.tag_analytics_feature_name), feature);
                                            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                                            HashMap<String, Object> eventValue = new HashMap<>();
                                            eventValue.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                                            analyticsTracker.trackFeatureEvent(eventValue, jsonObject);

                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure in analytics is reported but does not stop the
                                // navigation step below.
                                new ErrorReportTask(PreviewActivity.this, e, ErrorTags.moduleTag, ErrorTags.screenTag, getClass().getSimpleName()).execute();
                            }

                            // A selected currency whose rate is exactly 0 sends command 60 with an
                            // empty bundle; the reply with code 60 reaches handleDashboardMessage,
                            // which opens the menu. A null currency or any non-zero rate opens the
                            // menu at once.
                            boolean disableOptions = AppConfig.appSettings.getSelectedCurrency() != null && AppConfig.appSettings.getSelectedCurrency().getRate() == 0;
                            if (disableOptions) {
                                Bundle bundle = new Bundle();
                                sendRequest(60, bundle);
                            } else {
                                openMainMenu();
                            }
                        }
                    }
                },
                1200);

    }

    private void openMainMenu() {
        // Command 61 is sent before the menu activity starts, each time the menu is opened.
        sendRequest(61, null);
        // A menu type of "7" opens MainMenuTypeSeven; any other value, including empty, opens
        // MainMenuTypeThree. Both receive the start feature's JSON and a fade transition.
        if (!TextUtils.isEmpty(AppConfig.appSettings.getMenu_type()) && AppConfig.appSettings.getMenu_type().equalsIgnoreCase("7")) {
            Intent intent = new Intent(PreviewActivity.this, MainMenuTypeSeven.class);
            intent.putExtra("feature_json", analyticsTracker.getFeatureJson(AppConfig.appSettings.getStart_feature()));
            startActivity(intent);
            overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
            // finish removes this screen, so back from the menu does not return to the code entry.
            finish();
        } else {
            Intent intent = new Intent(this, MainMenuTypeThree.class);
            intent.putExtra("feature_json", analyticsTracker.getFeatureJson(AppConfig.appSettings.getStart_feature()));
            startActivity(intent);
            overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
            finish();
        }
    }

    private void registerIntercomUser() {
        try {
            // Nothing happens without a client id. With a client id, the user is registered with
            // Intercom, the launcher is shown, and the push token is sent.
            if (!TextUtils.isEmpty(AppConfig.appSettings.getClient_id())) {
                // Both email and Intercom user id are needed for the fuller registration; for
                // example, an email with an empty Intercom id registers by client id only.
                if (TextUtils.isEmpty(AppConfig.appSettings.getEmail()) || TextUtils.isEmpty(AppConfig.appSettings.getIntercom_user_id())) {
                    Intercom.client().registerIdentifiedUser(Registration.create().withUserId(AppConfig.appSettings.getClient_id()));
                } else {
                    Intercom.client().registerIdentifiedUser(Registration.create().withUserId(AppConfig.appSettings.getIntercom_user_id()).withEmail(AppConfig.appSettings.getEmail()));
                }
                Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
                // getDimension returns pixels as a float and the cast drops the fraction, for
                // example 131.25 becomes 131.
                Intercom.client().setBottomPadding((int) getResources().getDimension(R.dimen.top_margin_50));

                // Falls back to the tracker's token when none was obtained at creation; the token
                // is sent only when one exists.
                if (TextUtils.isEmpty(pushToken)) {
                    pushToken = analyticsTracker.getPushToken();
                }
                if (!TextUtils.isEmpty(pushToken)) {
                    new IntercomPushClient().sendTokenToIntercom(this.getApplication(), pushToken);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ErrorTags.moduleTag, ErrorTags.screenTag, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen in a new task instead of finishing, so this
        // activity stays in its task.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Dispatches replies by message code: 1 to handleResponse, 24 to handleStartMessage, 42 to
     * handleRequestStatus and 60 to handleDashboardMessage. Other codes go to Handler's default,
     * which does nothing.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    handleResponse(msg);
                    break;
                }
                case 60: {
                    handleDashboardMessage(msg);
                    break;
                }
                case 24: {
                    handleStartMessage(msg);
                    break;
                }
                case 42: {
                    handleRequestStatus(msg);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }

    }


    /**
     * Holds the two image-load targets and the decoded bitmaps. Only the splash target moves the
     * flow forward, and the logo target only updates backgroundImage.
     */
    private class ImageTargets {
        private Bitmap splashBitmap = null, logoBitmap = null;
        /**
         * Calls onImagesLoaded on both load and failure, so navigation never waits on a splash
         * image that fails to load.
         */
        private Target splashTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                splashBitmap = bitmap;
                onImagesLoaded();
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                onImagesLoaded();
            }
        };

        private Target logoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // Shows the logo only when the bitmap is non-null and the flag is "1". A failed
                // load leaves backgroundImage as it was.
                logoBitmap = bitmap;
                if (logoBitmap != null) {
                    if (showLogoFlag.equals("1")){
                        backgroundImage.setVisibility(View.VISIBLE);
                        backgroundImage.setImageBitmap(logoBitmap);
                    }else {
                        backgroundImage.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }
        };

        /**
         * Switches to the waiting splash state and schedules navigation. It can run more than
         * once, from the replay in onServiceConnected and again after the animation chain;
         * leadsTracked keeps the menu from opening twice, while command 14 is sent each time.
         */
        public void onImagesLoaded() {
            topBackground.setVisibility(View.VISIBLE);
            codeEditText.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            demoButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // The splash replaces the top background only when it loaded; after a failure the
            // layout's own background stays.
            if (splashBitmap != null) {
                Drawable d = new BitmapDrawable(splashBitmap);
                topBackground.setBackground(d);
            }
            if (progressDialog != null) {
                // Closes the dialog left open by onServiceConnected or by a submission, now that
                // the splash is up.
                progressDialog.dismiss();
            }

            scheduleNavigation();
        }
    }

}
