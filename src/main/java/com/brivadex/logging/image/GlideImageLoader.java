package com.brivadex.logging.image;

import android.content.Context;
import android.widget.ImageView;

import com.brivadex.logging.views.ViewHelper;

import plobalapps.android.baselib.customView.DotProgressBar;

/** Image helpers for rows whose pictures are loaded elsewhere. */
public final class GlideImageLoader {

    private GlideImageLoader() {
    }

    /** Shows the progress indicator until the image has a picture (ViewHelper.attachImageProgress). */
    public static void attachProgress(Context context, ImageView image, DotProgressBar progress) {
        ViewHelper.attachImageProgress(context, image, progress);
    }
}
