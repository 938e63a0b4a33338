/*
 * A stateless singleton whose applyStyle hands the context, the product image view and its
 * progress indicator straight to ViewHelper.attachImageProgress, adding no logic of its own.
 */
package com.brivadex.utils;

import android.content.Context;
import android.widget.ImageView;

import com.brivadex.logging.views.ViewHelper;

import plobalapps.android.baselib.customView.DotProgressBar;

/** The product image's progress indicator (ViewHelper.attachImageProgress). */
public final class ImageStyleHelper {

    public static final ImageStyleHelper instance = new ImageStyleHelper();

    private ImageStyleHelper() {
    }

    public void applyStyle(Context context, ImageView image, DotProgressBar progress) {
        ViewHelper.attachImageProgress(context, image, progress);
    }
}
