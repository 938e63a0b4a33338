package com.brivadex.view.camera;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the camera preview of the barcode scanner: no camera is reached here, so it is an
 * empty frame where the preview would show. Started, it "scans" the barcode that the system
 * property brivadex.camera.barcode names (none set: nothing is scanned) and hands it to the
 * listener once.
 */
public class CameraSourcePreview extends FrameLayout {

    /** The setting that names the barcode the stand-in camera sees. */
    public static final String BARCODE_PROPERTY = "brivadex.camera.barcode";

    /** Hears a scanned barcode. */
    public interface BarcodeListener {
        void onBarcodeDetected(String barcode);
    }

    private BarcodeListener listener;
    private boolean autoFocus;
    private boolean useFlash;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the preview; a barcode seen goes to the listener. */
    public void start(boolean autoFocus, boolean useFlash, BarcodeListener barcodeListener) {
        this.autoFocus = autoFocus;
        this.useFlash = useFlash;
        this.listener = barcodeListener;
        final String barcode = System.getProperty(BARCODE_PROPERTY);
        if (!TextUtils.isEmpty(barcode)) {
            post(new Runnable() {
                @Override
                public void run() {
                    BarcodeListener current = listener;
                    listener = null;
                    if (current != null) {
                        current.onBarcodeDetected(barcode.trim());
                    }
                }
            });
        }
    }

    public void stop() {
        listener = null;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public boolean isUseFlash() {
        return useFlash;
    }
}
