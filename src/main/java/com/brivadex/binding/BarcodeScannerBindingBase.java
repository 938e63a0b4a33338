/*
 * Holds the barcode scanner layout's views, including the camera preview and the graphic overlay,
 * in public final fields that callers read directly. A subclass finds the views and passes them to
 * the one constructor. That constructor forwards the binding component, root and observable-field
 * count to ViewDataBinding, then fills the fields.
 */
package com.brivadex.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of BarcodeScannerBinding's layout (R.layout.barcode_scanner), given by the subclass in this
 * parameter order (the fields sorted by name).
 */
public abstract class BarcodeScannerBindingBase extends ViewDataBinding {
    public final android.widget.ImageView barcodeBackarrowImageview;
    public final com.brivadex.view.camera.GraphicOverlay barcodeGraphicOverlay;
    public final android.widget.TextView barcodeOrTextView;
    public final android.widget.ImageView barcodeOverlayImageView;
    public final com.brivadex.view.camera.CameraSourcePreview barcodePreview;
    public final android.widget.TextView barcodeScanTextView;
    public final android.widget.TextView barcodeSearchEditText;
    public final android.widget.ImageView barcodeSearchImageView;
    public final android.widget.TextView barcodeSearchTextView;
    public final android.widget.RelativeLayout barcodeSearchboxRelativeLayout;
    public final android.widget.RelativeLayout barcodeTextsearchRelativeLayout;
    public final android.widget.RelativeLayout rootLayout;

    /**
     * The parameters are positional, and several share a type: three ImageViews, four TextViews
     * and three RelativeLayouts. A subclass that passes them out of order still compiles but
     * silently puts views in the wrong fields.
     */
    protected BarcodeScannerBindingBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView barcodeBackarrowImageview
        , com.brivadex.view.camera.GraphicOverlay barcodeGraphicOverlay
        , android.widget.TextView barcodeOrTextView
        , android.widget.ImageView barcodeOverlayImageView
        , com.brivadex.view.camera.CameraSourcePreview barcodePreview
        , android.widget.TextView barcodeScanTextView
        , android.widget.TextView barcodeSearchEditText
        , android.widget.ImageView barcodeSearchImageView
        , android.widget.TextView barcodeSearchTextView
        , android.widget.RelativeLayout barcodeSearchboxRelativeLayout
        , android.widget.RelativeLayout barcodeTextsearchRelativeLayout
        , android.widget.RelativeLayout rootLayout
        ) {
        // localFieldCount tells ViewDataBinding how many observable fields it tracks. The views
        // stored below are plain references and are not among them.
        super(bindingComponent, root, localFieldCount);
        this.barcodeBackarrowImageview = barcodeBackarrowImageview;
        this.barcodeGraphicOverlay = barcodeGraphicOverlay;
        this.barcodeOrTextView = barcodeOrTextView;
        this.barcodeOverlayImageView = barcodeOverlayImageView;
        this.barcodePreview = barcodePreview;
        this.barcodeScanTextView = barcodeScanTextView;
        this.barcodeSearchEditText = barcodeSearchEditText;
        this.barcodeSearchImageView = barcodeSearchImageView;
        this.barcodeSearchTextView = barcodeSearchTextView;
        this.barcodeSearchboxRelativeLayout = barcodeSearchboxRelativeLayout;
        this.barcodeTextsearchRelativeLayout = barcodeTextsearchRelativeLayout;
        this.rootLayout = rootLayout;
    }
}
