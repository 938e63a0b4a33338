/*
 * A scanning screen whose input paths all end in search. A tap on the search icon, the keyboard's
 * search or done action, and a barcode from the preview's listener each pass a term there; search
 * opens the container screen and finishes this one. The preview runs between onResume and onPause.
 * It starts from onResume when the permission is held, or from the permission result once granted.
 * cameraAsked limits the request to once per activity instance, so a refusal is not asked again on
 * every resume.
 */
package com.brivadex.vision.barcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.Screens;
import com.brivadex.binding.BarcodeScannerBindingBase;
import com.brivadex.view.camera.CameraSourcePreview;

import org.json.JSONObject;

/**
 * The barcode scanner (layout barcode_scanner through BarcodeScannerBinding), opened from the
 * search screens in their place. A scanned barcode (extras AutoFocus and UseFlash go to the camera
 * preview, a stand-in here) or a typed search term opens the search screen with that term. Without
 * the camera permission it asks for it once, and keeps the answer under has_camera_permission, the
 * preference that the search screens read.
 */
public class BarcodeCaptureActivity extends BaseActivity {

    /**
     * The request code that onRequestPermissionsResult matches to find the camera request.
     */
    private static final int REQUEST_CAMERA = 2;

    private BarcodeScannerBindingBase binding;
    /**
     * This flag is not kept in the saved instance state, so a recreated activity may ask again.
     */
    private boolean cameraAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later callback reads binding, so it must be set before any listener is attached.
        binding = DataBindingUtil.setContentView(this, R.layout.barcode_scanner);
        binding.barcodeBackarrowImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.barcodeScanTextView.setText(R.string.screens_scan_barcode);
        binding.barcodeOrTextView.setText(R.string.screens_or);
        binding.barcodeSearchTextView.setText(R.string.search);
        binding.barcodeSearchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(binding.barcodeSearchEditText.getText().toString());
            }
        });
        binding.barcodeSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search and done actions submit and return true to consume the action;
                // other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a permission granted in the system settings is picked up
        // when the user returns.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startPreview();
        } else if (!cameraAsked) {
            // Set before the request because the permission dialog pauses and resumes this
            // activity; otherwise the resume after a refusal would ask again.
            cameraAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults, as from an interrupted request, counts as refused.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // The answer is stored either way, so the search screens can tell a refusal from a
            // grant.
            appPreferences.edit().putBoolean(getString(R.string.has_camera_permission), granted).apply();
            if (granted) {
                startPreview();
            }
        }
    }

    private void startPreview() {
        // AutoFocus defaults to true and UseFlash to false when the launching intent leaves them
        // unset.
        binding.barcodePreview.start(getIntent().getBooleanExtra("AutoFocus", true),
                getIntent().getBooleanExtra("UseFlash", false), new CameraSourcePreview.BarcodeListener() {
                    @Override
                    public void onBarcodeDetected(String barcode) {
                        search(barcode);
                    }
                });
    }

    @Override
    protected void onPause() {
        // Stopping before super drops the listener, so no barcode can open a search while the
        // screen is paused.
        binding.barcodePreview.stop();
        super.onPause();
    }

    /** Opens the search screen for the term (a barcode or typed text); an empty term does nothing. */
    void search(String term) {
        // For example, "  123 " becomes "123", while null or blank input becomes empty and
        // returns.
        String query = term == null ? "" : term.trim();
        // isFinishing blocks a second search, such as a barcode arriving after a typed search has
        // already finished the screen.
        if (TextUtils.isEmpty(query) || isFinishing()) {
            return;
        }
        try {
            JSONObject feature = new JSONObject();
            feature.put("container_id", "CONTAINER_SEARCH");
            feature.put("feature_name", getString(R.string.search));
            feature.put("search_key", query);
            feature.put("is_deeplink", true);
            // The query reaches the container screen as search_key inside the JSON string in
            // feature_details, marked with is_deeplink true.
            Intent intent = Screens.intent(this, Screens.CONTAINER);
            intent.putExtra("feature_details", feature.toString());
            startActivity(intent);
            // Finishing takes the scanner off the back stack, so Back from the search screen does
            // not return here.
            finish();
        } catch (Exception ignored) {
        }
    }
}
