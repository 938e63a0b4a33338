package com.brivadex.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivadex.AppHost;

import org.robolectric.shadows.ShadowDialog;

import ecommerce.plobalapps.shopify.common.AppBackend;
import plobalapps.android.baselib.utils.AppConfig;

import java.util.List;

/**
 * The steps that the more page's, the account page's and the preview's job tests share: the app's
 * start, a login as the login screen sends it, a tap on a visible text, a dialog's button.
 */
final class AccountScreens {
    static final String EMAIL = "ada.lovelace@brivadex.example";
    static final String PASSWORD = "Analytical-1843";

    private AccountScreens() {
    }

    /**
     * Ends a test: the host's part, and what the app keeps in static settings beyond it (the
     * chosen currency, store and language, the preview's flags), so that the next test's app loads
     * its own.
     */
    static void stop() throws Exception {
        AppHost.stop();
        AppBackend.clear();
        AppConfig.appDetails.update(new org.json.JSONObject().put("app_id", "").put("splash_path", "").put("logo_path", ""));
        AppConfig.appDetails.setSelectedCurrency(null);
        AppConfig.appDetails.setSelectedLanguage(null);
        AppConfig.appDetails.setIs_preview_app(false);
        AppConfig.appDetails.setIs_free_trial_expired(false);
    }

    /** The app from its launcher to the main screen, with the backend stand-in and the request service. */
    static Activity startApp() throws Exception {
        AppHost.startBackend();
        AppHost.bindRequestService();
        AppHost.launch();
        Activity main = AppHost.followNextActivity(20000);
        AppHost.settle(1500);
        return main;
    }

    /** Request 8 with an e-mail and password, as the login screen sends it; true when it logs in. */
    static boolean login(String email, String password) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("EMAIL", email);
        bundle.putString("PASSWORD", password);
        return AppHost.request(8, bundle).getBoolean("REQUEST_STATUS");
    }

    /** Taps the More tab, then the row with this title; the activity it opens, brought up. */
    static Activity openFromMore(Activity main, String row) {
        tap(main, "More");
        AppHost.settle(1500);
        tap(main, row);
        Activity opened = AppHost.followNextActivity(10000);
        AppHost.settle(1500);
        return opened;
    }

    static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Taps the clickable view that holds the visible text, as a touch does: a disabled view ignores it. */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no visible \"" + text + "\" in " + AppHost.visibleTexts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.isEnabled() && view.isClickable()) {
            view.performClick();
        }
        AppHost.idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The newest dialog, once it shows. */
    static Dialog dialog() {
        AppHost.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE ...) of the newest alert. */
    static void answer(int which) {
        Dialog dialog = dialog();
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        AppHost.idle();
    }

    /** Taps the entry with this text in the newest list dialog (single choice or plain items). */
    static void choose(String text) {
        android.widget.ListView list = ((android.app.AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the dialog");
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;
}
