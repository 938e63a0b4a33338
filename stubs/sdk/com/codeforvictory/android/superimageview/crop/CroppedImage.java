// Stand-in for SuperImageView (com.codeforvictory.android.superimageview), which is not served here:
// an ImageView with features; its CroppedImage feature picks which part of the image shows.
package com.codeforvictory.android.superimageview.crop;

import android.widget.ImageView;

public class CroppedImage {
    public static final int NONE = -1;
    public static final int TOP_LEFT = 0;
    public static final int TOP_CENTER = 1;
    public static final int TOP_RIGHT = 2;
    public static final int CENTER_LEFT = 3;
    public static final int CENTER = 4;
    public static final int CENTER_RIGHT = 5;
    public static final int BOTTOM_LEFT = 6;
    public static final int BOTTOM_CENTER = 7;
    public static final int BOTTOM_RIGHT = 8;

    private final ImageView view;
    private int cropType = NONE;

    public CroppedImage(ImageView view) {
        this.view = view;
    }

    public int getCropType() {
        return cropType;
    }

    /** Sets the part to show; NONE (or an unknown type) scales the whole image into the view. */
    public void setCropType(int cropType) {
        this.cropType = cropType;
        view.setScaleType(cropType >= TOP_LEFT && cropType <= BOTTOM_RIGHT ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }
}
