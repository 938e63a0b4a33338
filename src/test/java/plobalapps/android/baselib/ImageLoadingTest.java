/*
 * Checks three things: ImageLoaderFactory gives the same Picasso instance from every accessor;
 * resolve rewrites web image requests through the address in the Backend property;
 * ImageTransformation shrinks large bitmaps to fit, keeping their aspect ratio.
 */
package plobalapps.android.baselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.net.Uri;

import com.squareup.picasso.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plobalapps.android.baselib.network.Backend;

/** The app's Picasso reaches images through the backend setting; ImageTransformation scales images down to fit. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

    @After
    public void clearBackend() {
        // The property is a process-wide system property, so it is cleared after each test.
        System.clearProperty(Backend.PROPERTY);
    }

    @Test
    public void everyNameGivesTheOnePicasso() {
        assertSame(ImageLoaderFactory.get(RuntimeEnvironment.getApplication()), ImageLoaderFactory.with(RuntimeEnvironment.getApplication()));
        assertSame(ImageLoaderFactory.get(RuntimeEnvironment.getApplication()), ImageLoaderFactory.getImageLoader(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void imageRequestsGoToTheBackendSetting() {
        Request request = new Request.Builder(Uri.parse("https://cdn.brivadex.example/images/logo.png?color=ffffff")).build();
        // With no backend property set, the very same request object is returned.
        assertSame(request, ImageLoaderFactory.resolve(request));

        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:8480");
        // The original host becomes the first path segment under the backend address, and the path
        // and query are kept.
        assertEquals("http://127.0.0.1:8480/cdn.brivadex.example/images/logo.png?color=ffffff",
                ImageLoaderFactory.resolve(request).uri.toString());
        Request local = new Request.Builder(Uri.parse("file:///sdcard/a.png")).build();
        // file URIs are left alone even with the property set.
        assertSame(local, ImageLoaderFactory.resolve(local));
    }

    @Test
    public void aLargeImageIsScaledDownToFitKeepingItsShape() {
        ImageTransformation fit = new ImageTransformation(RuntimeEnvironment.getApplication(), 100, 100);
        // The scale is min(100/400, 100/200) = 0.25, so 400x200 becomes 100x50.
        Bitmap scaled = fit.transform(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());

        Bitmap small = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        // An image that already fits is returned as the same object, not enlarged.
        assertSame(small, fit.transform(small));
    }
}
