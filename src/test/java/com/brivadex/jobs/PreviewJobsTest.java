/*
 * Starts the preview activity directly and follows three ways into the shop: a typed code, the
 * demo button, and a code saved with cached details before the application's onCreate. Every path
 * must end in the free-trial broadcast, its dialog, emptied preferences and no activity started.
 * trialBroadcast polls the broadcasts the shadow application recorded, and assertShopNotOpened
 * waits again and then reads the global trial flag, so both belong after the step that sends a
 * code.
 */
package com.brivadex.jobs;

import static com.brivadex.jobs.AccountScreens.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.brivadex.AppHost;
import com.brivadex.R;
import com.brivadex.activities.PreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import plobalapps.android.baselib.utils.AppConfig;

/**
 * The preview build's start (PreviewActivity, launched with its own intent): the code that
 * it asks for meets the backend's free-trial check, which the stand-in always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest {
    /**
     * The action both helpers filter recorded broadcasts by.
     */
    private static final String FREE_TRIAL = "custom.intent.action.FreeTrial";

    @After
    public void stop() throws Exception {
        AccountScreens.stop();
    }

    private static Activity preview() throws Exception {
        // The backend is started and the request service bound before the activity starts, and the
        // pass of 3000 ms lets its start-up run before any test reads the screen.
        AppHost.startBackend();
        AppHost.bindRequestService();
        Application app = RuntimeEnvironment.getApplication();
        Activity preview = AppHost.start(new Intent(app, PreviewActivity.class));
        AppHost.pass(3000);
        return preview;
    }

    private static SharedPreferences prefs(Activity activity) {
        // Mode 0 is MODE_PRIVATE; these are the same package-named preferences the third test
        // writes and every test expects to find empty.
        return activity.getSharedPreferences(activity.getPackageName(), 0);
    }

    /** The free-trial broadcast that the app sent, once it came. */
    private static Intent trialBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // Polls for up to 10000 ms until any recorded broadcast has the action, then returns the
        // first such broadcast in the order it was sent.
        AppHost.waitFor("the free-trial broadcast", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> FREE_TRIAL.equals(intent.getAction())), 10000);
        return shadowOf(app).getBroadcastIntents().stream().filter(intent -> FREE_TRIAL.equals(intent.getAction())).findFirst().get();
    }

    /** After the refusal the shop stays closed, however long the preview waits. */
    private static void assertShopNotOpened() {
        // Waiting 5000 ms first gives any delayed launch time to happen before the check that
        // nothing started.
        AppHost.pass(5000);
        assertTrue(AppConfig.appSettings.is_free_trial_expired());
        // Null means the shadow application recorded no activity launch.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void asksForACodeAndMeetsTheTrialRefusalWithIt() throws Exception {
        Activity preview = preview();
        assertTrue(texts(preview).containsAll(asList("Preview your app", "Preview", "Try the demo app")));
        // A tap with the field empty only shows the toast, yet first_launch is already stored, so
        // the empty preferences checked later show the refusal cleared them.
        preview.findViewById(R.id.review_main_button).performClick();
        assertEquals("Please Enter Code", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs(preview).contains("first_launch"));

        ((EditText) preview.findViewById(R.id.review_main_editText)).setText("shop-2024");
        preview.findViewById(R.id.review_main_button).performClick();
        Intent trial = trialBroadcast();
        assertEquals("The free trial of this app has ended.", trial.getStringExtra("message"));
        assertTrue(AppHost.visibleTexts(AccountScreens.dialog().getWindow().getDecorView()).contains("The free trial of this app has ended."));
        // The broadcast carries the typed code under the key named by the preview-code string
        // resource.
        assertEquals("shop-2024", trial.getStringExtra(preview.getString(R.string.preview_activity_preview_code)));
        assertTrue(prefs(preview).getAll().isEmpty());
        assertShopNotOpened();
    }

    @Test
    public void theDemoAppMeetsTheSameRefusal() throws Exception {
        Activity preview = preview();
        preview.findViewById(R.id.button_demoapp).performClick();
        // The demo button sends a fixed code of its own, not the field's text.
        assertEquals("plobalsampleapp", trialBroadcast().getStringExtra(preview.getString(R.string.preview_activity_preview_code)));
        assertShopNotOpened();
    }

    @Test
    public void aSavedCodeWithCachedDetailsMeetsTheRefusalToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The path is relative, so the file is found only when the tests run from the module
        // directory.
        String details = new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/data/apps/brivadex-demo/details.json")), "UTF-8");
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString(app.getString(R.string.preview_activity_preview_code), "shop-2024")
                .putString(app.getString(R.string.review_client_details), details).commit();
        app.onCreate(); // a new process: the application starts with these preferences
        // Nothing is typed here: the saved code and the cached details alone must lead to the same
        // refusal.
        Activity preview = preview();
        assertEquals("The free trial of this app has ended.", trialBroadcast().getStringExtra("message"));
        assertTrue(prefs(preview).getAll().isEmpty());
        assertShopNotOpened();
    }
}
