package plobalapps.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * A Picasso transformation that scales an image down to fit the given width and height, keeping
 * its aspect ratio. An image that already fits, or a zero size, is left as it is.
 */
public class ImageTransformation implements Transformation {
    private final int maxWidth;
    private final int maxHeight;

    public ImageTransformation(Context context, int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (maxWidth <= 0 || maxHeight <= 0 || (source.getWidth() <= maxWidth && source.getHeight() <= maxHeight)) {
            return source;
        }
        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    @Override
    public String key() {
        return "fit(" + maxWidth + "x" + maxHeight + ")";
    }
}
