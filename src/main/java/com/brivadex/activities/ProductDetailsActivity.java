/*
 * The product page: it shows a product's images, title, and the chosen variant's price, compare
 * price and stock. If the product it was given is partial or has no variants, it loads the full
 * details first. "Add to cart" opens the variant chooser dialog, which returns its choice through
 * onResult. A reply that already carries REQUEST_STATUS is shown as it is; any other result is
 * sent as request 9 with this screen's messenger. The reply then arrives on the main thread in
 * onCartReply, which shows a message and broadcasts cart_update_broadcast on success. The static
 * instance and isActive fields are set in onCreate, and onDestroy clears them only when this
 * screen is still the registered one.
 */
package com.brivadex.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivadex.R;
import com.brivadex.logging.AppDetailsHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

/**
 * The product page. Extras: TAG, the product (possibly partial: only an id or a handle, then its
 * details are loaded); ID or selected_variant, the variant to show; SOURCE PAGE; and
 * isFromPLPAddToCart, which opens the variant chooser at once. It shows the product's images,
 * title and the variant's price; "Add to cart" opens the variant chooser, whose choice comes back
 * through onResult and is added to the cart with request 9.
 */
public class ProductDetailsActivity extends BaseActivity implements DataCallback {

    /**
     * This is true from onCreate until the registered page is destroyed. When a newer page has
     * replaced instance, the older page's onDestroy leaves both fields untouched.
     */
    public static boolean isActive;
    private static ProductDetailsActivity instance;

    private ProductModel product;
    private String variantId = "";
    private String sourcePage = "";
    private boolean openChooser;

    private ImageView imageView;
    private LinearLayout thumbnails;
    private TextView titleView, variantView, priceView, comparePriceView, stockView;
    private View progressBar;
    private Button addToCartButton;

    /**
     * Replies to requests sent with this messenger are handled on the main looper, so onCartReply
     * can touch views. Only what 9, the add-to-cart reply, is handled; any other message is
     * ignored.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9) {
                onCartReply(msg.getData());
            }
        }
    });

    /** The product page on screen, or null. */
    public static ProductDetailsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        // The screen is registered before the product check, so even a page that finishes at once
        // for lack of a product stays as instance until it is destroyed.
        instance = this;
        isActive = true;

        imageView = findViewById(R.id.product_details_imageView);
        thumbnails = findViewById(R.id.product_details_thumbnails_layout);
        titleView = findViewById(R.id.product_details_title_textView);
        variantView = findViewById(R.id.product_details_variant_textView);
        priceView = findViewById(R.id.product_details_price_textView);
        comparePriceView = findViewById(R.id.product_details_compare_price_textView);
        // OR-ing in the strike-through flag keeps the view's existing paint flags.
        comparePriceView.setPaintFlags(comparePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        stockView = findViewById(R.id.product_details_stock_textView);
        progressBar = findViewById(R.id.product_details_progressBar);
        addToCartButton = findViewById(R.id.product_details_add_to_cart_button);

        Intent intent = getIntent();
        product = intent.getParcelableExtra("TAG");
        // ID is read with the untyped get, so a number works as well as text: a long 42 becomes
        // "42" through String.valueOf. selected_variant wins when both extras are present.
        Object id = intent.getExtras() == null ? null : intent.getExtras().get("ID");
        if (intent.hasExtra("selected_variant")) {
            id = intent.getStringExtra("selected_variant");
        }
        variantId = id == null ? "" : String.valueOf(id);
        if (intent.hasExtra("SOURCE PAGE")) {
            sourcePage = intent.getStringExtra("SOURCE PAGE");
        }
        openChooser = intent.getBooleanExtra("isFromPLPAddToCart", false);
        // The views are already bound at this point, but a missing TAG closes the screen before
        // anything is shown.
        if (product == null) {
            finish();
            return;
        }
        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVariantChooser();
            }
        });
        showProduct();
        // The full load runs when details are flagged incomplete or there are no variants. In that
        // case an isFromPLPAddToCart chooser waits until the load succeeds.
        if (!product.isAllDetailsAvailable() || product.getVariantList() == null || product.getVariantList().isEmpty()) {
            loadDetails();
        } else if (openChooser) {
            openVariantChooser();
        }
    }

    /** Loads the whole product (from its id or handle) and shows it. */
    private void loadDetails() {
        progressBar.setVisibility(View.VISIBLE);
        addToCartButton.setEnabled(false);
        // The button is disabled while the fetch runs, so it cannot open the chooser or start
        // another load in the meantime.
        AppDetailsHelper.getInstance().fetchProductDetails(getApplicationContext(), product, new ConfigModel(), sourcePage, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                // The callback can arrive after the screen has closed. Returning early avoids
                // updating views of a finishing activity.
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                addToCartButton.setEnabled(true);
                // A result that is not a ProductModel only hides the spinner, and the partial
                // product stays on screen.
                if (result instanceof ProductModel) {
                    product = (ProductModel) result;
                    product.setIsAllDetailsAvailable(true);
                    showProduct();
                    if (openChooser) {
                        openVariantChooser();
                    }
                }
            }

            @Override
            public void onTaskFailed(Object error) {
                if (isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                addToCartButton.setEnabled(true);
                showMessage(getString(R.string.screens_product_not_loaded));
            }
        });
    }

    private void showProduct() {
        String title = product.getTitle();
        titleView.setText(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
        setScreenTitle(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
        // With no variant, the price, compare price and variant views keep whatever they showed
        // before.
        Variant variant = selectedVariant();
        if (variant != null) {
            priceView.setText(formatPrice(variant.getPrice()));
            // The compare price appears only above the price. For example, an original of 20
            // against a price of 15 shows 20 struck through; an equal or lower original hides it.
            if (variant.getOriginal_price() > variant.getPrice()) {
                comparePriceView.setText(formatPrice(variant.getOriginal_price()));
                comparePriceView.setVisibility(View.VISIBLE);
            } else {
                comparePriceView.setVisibility(View.GONE);
            }
            String variantTitle = variant.getTitle();
            // A variant titled "Default Title", in any letter case, counts as unnamed and hides
            // the variant line.
            boolean named = !TextUtils.isEmpty(variantTitle) && !"Default Title".equalsIgnoreCase(variantTitle);
            variantView.setVisibility(named ? View.VISIBLE : View.GONE);
            variantView.setText(named ? variantTitle : "");
        }
        stockView.setVisibility(product.isOutOfStock() ? View.VISIBLE : View.GONE);
        showImages();
    }

    private void showImages() {
        ArrayList<String> urls = new ArrayList<>();
        // The main image comes first, then the list's images. Null entries and empty sources are
        // skipped, and duplicates are removed by URL, so a main image repeated in the list appears
        // once.
        if (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
            urls.add(product.getImageInfo().getSrc());
        }
        if (product.getImageInfoList() != null) {
            for (ImageInfo info : product.getImageInfoList()) {
                if (info != null && !TextUtils.isEmpty(info.getSrc()) && !urls.contains(info.getSrc())) {
                    urls.add(info.getSrc());
                }
            }
        }
        // The strip is cleared on every call, so showing the product again after a load does not
        // duplicate thumbnails.
        thumbnails.removeAllViews();
        if (urls.isEmpty()) {
            return;
        }
        Picasso.with(this).load(urls.get(0)).into(imageView);
        // The thumbnail strip appears only with two or more images; a single image leaves it
        // empty.
        if (urls.size() < 2) {
            return;
        }
        // The 64 dp thumbnail size is converted to pixels, so density 2.0 gives 128 px. The 4-unit
        // margins below are raw pixels.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        for (final String url : urls) {
            ImageView thumb = new ImageView(this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(4, 4, 4, 4);
            thumbnails.addView(thumb, params);
            Picasso.with(this).load(url).into(thumb);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Picasso.with(ProductDetailsActivity.this).load(url).into(imageView);
                }
            });
        }
    }

    /** The variant named by the extras, else the first one. */
    Variant selectedVariant() {
        ArrayList<Variant> variants = product.getVariantList();
        if (variants == null || variants.isEmpty()) {
            return null;
        }
        for (Variant variant : variants) {
            // The match is by variant id. An empty variantId, or an id that matches no variant,
            // falls back to the first variant in the list.
            if (variant != null && !TextUtils.isEmpty(variantId) && variantId.equals(variant.getVariants_Id())) {
                return variant;
            }
        }
        return variants.get(0);
    }

    private void openVariantChooser() {
        // Without variants the chooser cannot open, so the details are loaded instead. After that
        // load, the chooser opens only if isFromPLPAddToCart was set.
        if (product.getVariantList() == null || product.getVariantList().isEmpty()) {
            loadDetails();
            return;
        }
        DialogFragment chooser = (DialogFragment) Screens.fragment(getSupportFragmentManager(), this, Screens.VARIANT_CHOOSER);
        Bundle bundle = new Bundle();
        bundle.putParcelable("TAG", product);
        // The source page falls back to the product-page analytics tag. Out-of-stock variants are
        // shown in the chooser.
        bundle.putString("SOURCE PAGE", TextUtils.isEmpty(sourcePage) ? getString(R.string.tag_analytics_pdp) : sourcePage);
        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
        chooser.setArguments(bundle);
        chooser.show(getSupportFragmentManager(), chooser.getTag());
    }

    /**
     * The variant chooser's result: a reply that already carries REQUEST_STATUS is shown as it is;
     * otherwise it is the cart line to add, sent with request 9.
     */
    @Override
    public void onResult(Bundle result) {
        if (result == null) {
            return;
        }
        // Whether the key is present decides the path: a finished reply is shown directly, and
        // anything else is a cart line still to be sent.
        if (result.containsKey("REQUEST_STATUS")) {
            onCartReply(result);
        } else {
            sendRequest(9, result, messenger);
        }
    }

    private void onCartReply(Bundle reply) {
        // A reply without REQUEST_STATUS reads as false here, so it shows the failure message, or
        // the server's own message when there is one.
        if (reply.getBoolean("REQUEST_STATUS")) {
            showMessage(getString(R.string.screens_added_to_cart));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cart_update_broadcast"));
        } else {
            String message = reply.getString("message");
            showMessage(TextUtils.isEmpty(message) ? getString(R.string.screens_not_added_to_cart) : message);
        }
    }

    private String formatPrice(float price) {
        try {
            String formatted = priceHelper.formatPrice(String.valueOf(price), "product.price");
            if (!TextUtils.isEmpty(formatted)) {
                return formatted;
            }
        } catch (Exception ignored) {
        }
        // The fallback format uses two decimals in the US locale, so 15.5 becomes "15.50" whatever
        // the device locale is.
        return String.format(java.util.Locale.US, "%.2f", price);
    }

    @Override
    protected void onDestroy() {
        // The fields are cleared only if this page is still the registered one, so closing an
        // older page does not unregister a newer one.
        if (instance == this) {
            instance = null;
            isActive = false;
        }
        super.onDestroy();
    }
}
