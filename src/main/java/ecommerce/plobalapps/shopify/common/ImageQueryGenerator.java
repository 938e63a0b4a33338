package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/** Image addresses at the size a screen shows them: the shop's image CDN takes width and height. */
public class ImageQueryGenerator {
    public static final ImageQueryGenerator INSTANCE = new ImageQueryGenerator();

    private ImageQueryGenerator() {
    }

    /** The image at size x size pixels (the URL as given when it is empty or the size is not positive). */
    public String getCustomImageURL(Context context, String url, int size) {
        return getCustomImageURL(context, url, size, size);
    }

    public String getCustomImageURL(Context context, String url, int width, int height) {
        if (TextUtils.isEmpty(url) || width <= 0) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals("width") && !name.equals("height")) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        builder.appendQueryParameter("width", String.valueOf(width));
        if (height > 0) {
            builder.appendQueryParameter("height", String.valueOf(height));
        }
        return builder.build().toString();
    }
}
