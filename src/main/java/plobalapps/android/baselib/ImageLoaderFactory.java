package plobalapps.android.baselib;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import plobalapps.android.baselib.network.Backend;

/**
 * The app's one Picasso. Its requests for http(s) images go to the address that {@link Backend}
 * gives, so images on the configured hosts reach the backend stand-in when it is set.
 * get is the main name; with, getInstance, getImageLoader and create return the same instance.
 */
public final class ImageLoaderFactory {
    private static Picasso instance;

    private ImageLoaderFactory() {
    }

    public static synchronized Picasso get(Context context) {
        if (instance == null) {
            instance = new Picasso.Builder(context.getApplicationContext() != null ? context.getApplicationContext() : context)
                    .requestTransformer(new Picasso.RequestTransformer() {
                        @Override
                        public Request transformRequest(Request request) {
                            return resolve(request);
                        }
                    })
                    .build();
        }
        return instance;
    }

    public static Picasso with(Context context) {
        return get(context);
    }

    public static Picasso getInstance(Context context) {
        return get(context);
    }

    public static Picasso getImageLoader(Context context) {
        return get(context);
    }

    public static Picasso create(Context context) {
        return get(context);
    }

    static Request resolve(Request request) {
        Uri uri = request.uri;
        if (uri == null || uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
            return request;
        }
        String resolved = Backend.resolve(uri.toString());
        return resolved.equals(uri.toString()) ? request : request.buildUpon().setUri(Uri.parse(resolved)).build();
    }
}
