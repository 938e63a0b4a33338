package plobalapps.android.baselib.customView;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * A Picasso callback that hides an image's progress indicator once the image has loaded or failed.
 * Subclasses that override onSuccess or onError reach the indicator as {@code progressBar}.
 */
public class PicassoImageLoadedCallback implements Callback {
    protected final View progressBar;

    public PicassoImageLoadedCallback(View progressView) {
        this.progressBar = progressView;
    }

    @Override
    public void onSuccess() {
        hideProgress();
    }

    @Override
    public void onError() {
        hideProgress();
    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
