/*
 * Replaces Glide's loader for GlideUrl models with one that passes each URL through
 * Backend.resolve before fetching it with HttpUrlFetcher. Glide calls registerComponents at setup.
 * applyOptions leaves the builder's defaults unchanged.
 */
package plobalapps.android.baselib;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import plobalapps.android.baselib.network.Backend;

/**
 * Glide's setup (named in the manifest): its http(s) images go to the address that {@link Backend}
 * gives, as the app's Picasso requests do (ImageLoaderFactory).
 */
@SuppressWarnings("deprecation")
public class GlideBackendModule implements com.bumptech.glide.module.GlideModule {

    /**
     * The timeout, in milliseconds (30 seconds), given to each HttpUrlFetcher.
     */
    private static final int TIMEOUT_MS = 30000;

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace drops the loaders registered for GlideUrl to InputStream, so every such load
        // takes this path.
        registry.replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
                        // Resolved per request at load time, so the address Backend gives when the
                        // image is fetched is the one used.
                        GlideUrl resolved = new GlideUrl(Backend.resolve(url.toStringUrl()));
                        // The first argument is the cache key: the unresolved URL. A cached image
                        // therefore keeps its key even when Backend resolves it to another
                        // address.
                        return new LoadData<>(url, new HttpUrlFetcher(resolved, TIMEOUT_MS));
                    }

                    @Override
                    public boolean handles(@NonNull GlideUrl url) {
                        // Claims every GlideUrl, including those that Backend.resolve leaves
                        // unchanged.
                        return true;
                    }
                };
            }

            // Nothing to release: the factory keeps no state.
            @Override
            public void teardown() {
            }
        });
    }
}
