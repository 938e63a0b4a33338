// Stand-in for SuperImageView (com.codeforvictory.android.superimageview), which is not served here:
// an ImageView with features; its CroppedImage feature picks which part of the image shows.
package com.codeforvictory.android.superimageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.codeforvictory.android.superimageview.crop.CroppedImage;

public class SuperImageView extends AppCompatImageView {
    private final CroppedImage croppedImage = new CroppedImage(this);

    public SuperImageView(Context context) {
        this(context, null);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view's feature of that type (CroppedImage), or null. */
    public <T> T getFeature(Class<T> type) {
        return type.isInstance(croppedImage) ? type.cast(croppedImage) : null;
    }
}
