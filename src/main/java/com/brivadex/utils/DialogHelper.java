/*
 * Gives callers one shared instance for ViewHelper's non-cancelable wait dialog, which comes back
 * unshown, so the caller both shows and dismisses it.
 */
package com.brivadex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.brivadex.logging.views.ViewHelper;

/** The "please wait" dialog (ViewHelper.createProgressDialog). */
public final class DialogHelper {

    public static final DialogHelper INSTANCE = new DialogHelper();

    private DialogHelper() {
    }

    public AlertDialog createLoadingDialog(Context context, String message, LayoutInflater inflater) {
        return ViewHelper.createProgressDialog(context, message, inflater);
    }
}
