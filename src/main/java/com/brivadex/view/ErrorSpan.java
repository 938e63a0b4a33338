package com.brivadex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * The span of the error messages under input fields: draws the text in the error colour and, when
 * one is given, in the app's typeface.
 */
public class ErrorSpan extends MetricAffectingSpan {

    /** The colour of an error when none is configured. */
    public static final int DEFAULT_ERROR_COLOR = Color.parseColor("#D32F2F");

    private final Typeface typeface;
    private final int color;

    public ErrorSpan(Typeface typeface) {
        this(typeface, DEFAULT_ERROR_COLOR);
    }

    public ErrorSpan(int color) {
        this(null, color);
    }

    /** The error colour of the app's theme (colorError), else the default. */
    public ErrorSpan(Context context) {
        this(null, themeErrorColor(context));
    }

    public ErrorSpan(Typeface typeface, int color) {
        this.typeface = typeface;
        this.color = color == 0 ? DEFAULT_ERROR_COLOR : color;
    }

    public int getColor() {
        return color;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(color);
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }

    private static int themeErrorColor(Context context) {
        if (context == null) {
            return DEFAULT_ERROR_COLOR;
        }
        int attr = context.getResources().getIdentifier("colorError", "attr", context.getPackageName());
        if (attr == 0) {
            return DEFAULT_ERROR_COLOR;
        }
        android.util.TypedValue value = new android.util.TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return DEFAULT_ERROR_COLOR;
    }
}
