/*
 * Shows a product's options in a dialog so the user can pick one variant, then either hands a cart
 * item to the host activity or opens the product details screen. onCreateView reads the product
 * from the arguments and wires the two buttons. It calls initVariantSelection to pick a starting
 * variant and fill selectedValues, and it starts fetchConfig, whose result arrives later on the
 * main thread and drives the first renderOptions and showVariantImage. selectedValues holds one
 * entry per option, with "" meaning unset, and every option click edits it: later entries are
 * cleared, options named in the remote hide list are refilled, and the rows are rebuilt.
 * findSelectedVariantIndex and updatePriceDisplay then turn selectedValues into
 * selectedVariantIndex and selectedVariant, which the price, image, subscription and add-to-cart
 * code read.
 */
package com.brivadex.cart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.binding.VariantChooserBinding;
import com.brivadex.logging.AppDetailsHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.codeforvictory.android.superimageview.SuperImageView;
import com.codeforvictory.android.superimageview.crop.CroppedImage;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.cart.CartBundleHelper;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.FlowLayout;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import ecommerce.plobalapps.shopify.data.client.ApiClient;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppUtils;

/**
 * Keeps the selection state shared by the render methods, the click listeners and VariantAdapter.
 * All of it is read and written on the main thread, because the config result is observed on the
 * Android main scheduler and every other entry point is a view callback.
 */
public class VariantChooserFragment extends BaseFragment {
    /**
     * Must arrive in the arguments under "TAG". The title, variant, image and cart code all
     * dereference it without a null check, so a missing product fails as soon as onCreateView
     * reads its title.
     */
    private ProductModel product = null;
    private AppDataHandler cartHelper;
    /**
     * Not changed anywhere in this class, so every cart item built here carries a quantity of 1.
     */
    private int quantity = 1;
    /**
     * Position in product.getVariantList() of the variant matching selectedValues, or -1 when
     * nothing matches. It is chosen first by initVariantSelection and recomputed by
     * findSelectedVariantIndex.
     */
    int selectedVariantIndex = 0;
    /**
     * Sent as "product_position" only when sourcePage is empty. No code here assigns it, so it
     * stays 0.
     */
    int productPosition = 0;
    /**
     * The variant at selectedVariantIndex, refreshed by updatePriceDisplay and set once by
     * initVariantSelection. It is null when the index is -1 or out of range, and the add-to-cart
     * path then throws inside its try block, so nothing is added.
     */
    private Variant selectedVariant = null;
    private String sourcePage = "";
    private VariantChooserBinding binding;
    /**
     * The host activity cast to DataCallback, so the host must implement it or onCreateView throws
     * ClassCastException. It receives the finished cart bundle.
     */
    private DataCallback cartCallback;
    /**
     * swatchConfig comes from the "variant_swatch_king_config" response key, and when it is
     * non-null renderOptions takes the styled path. customSwatchConfig holds the URL template for
     * custom swatch images. currentStyle is the first style object chosen for the option row being
     * built, and the swatch code and VariantAdapter read it.
     */
    private JSONObject swatchConfig, customSwatchConfig, currentStyle = null;
    /**
     * Holds a single entry, "styles", copied from swatchConfig on each styled render.
     */
    private HashMap<String, JSONObject> styleMap;
    /**
     * Holds a single entry, "option_styles". The style lookup takes the map's first key, which is
     * therefore always that entry.
     */
    private HashMap<String, JSONArray> optionStyles;
    private AppUtils formatter;
    private AppDetailsHelper dependencyResolver;
    /**
     * True from initVariantSelection until the end of the first renderOptions. During that first
     * render, updatePriceDisplay uses the index picked at init instead of re-resolving it from
     * selectedValues.
     */
    private boolean pendingSelectionUpdate;
    private ApiClient appSettings;
    /**
     * The product's option list. Its indexes line up with selectedValues, and
     * removeUnavailableValues may already have narrowed the first option's values.
     */
    private ArrayList<ProductOptions> productOptions;
    /**
     * One selected value per option in productOptions order, "" when unset. It is sized only when
     * the product has an option list, and the render and lookup code expect it to exist.
     */
    private String[] selectedValues;
    /**
     * When false, variants that are quantity-tracked with a quantity below 1 are skipped at init,
     * and first-option values without such stock are pruned before the first render.
     */
    public boolean showOutOfStock;
    /**
     * Resolved once in onCreateView and applied to whichever value tile or list item is currently
     * selected.
     */
    private int selectedTextColor;
    /**
     * Base typeface taken from the hidden rbDummy button, so the bold and normal purchase options
     * share one family.
     */
    private Typeface typeface;
    /**
     * The subscription views stay null until setupSubscriptionOptions runs with subscriptions
     * enabled. The view-details listener checks subscriptionButton for null before reading it.
     */
    private LinearLayout subscriptionLayout;
    /**
     * Set from the "show" flag of the stored subscription JSON. It gates the purchase-option
     * radios and the add-to-cart branch that opens the details screen.
     */
    boolean subscriptionEnabled = false;
    private RadioGroup purchaseOptionGroup;
    private RadioButton oneTimeButton;
    private RadioButton subscriptionButton;
    /**
     * Adapter position of the last selected or clicked value in a button or drop-down list, used
     * to scroll the rebuilt list back to it. It is a single field, so every list row is scrolled
     * to the same position.
     */
    private int scrollPosition = 0;

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Builds the view and its click handlers before any option row exists. The rows are built
     * later by the config callback, after initVariantSelection has already filled selectedValues
     * and selectedVariant.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast runs first, so a host that does not implement DataCallback fails before any
        // layout work.
        cartCallback = (DataCallback) activity;
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_variant_chooser, container, false);
        dependencyResolver = AppDetailsHelper.getInstance();
        appSettings = ApiClient.getInstance();
        cartHelper = AppDataHandler.getInstance(activity);
        optionStyles = new HashMap<>();
        styleMap = new HashMap<>();
        formatter = AppUtils.getInstance(activity);

        // Requires that this fragment is shown as a dialog, since getDialog() is dereferenced
        // directly.
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

        // ORs the strike-through flag into the existing paint flags, so the other flags on the
        // compare-at price text are kept.
        binding.compareAtPriceText.setPaintFlags(binding.compareAtPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        Bundle bundle = this.getArguments();
        int colorId = getResources().getColor(R.color.variant_option_selected_text_color);
        selectedTextColor = colorId;
        // Missing arguments leave the defaults: no product, an empty source page, and
        // showOutOfStock false.
        if (bundle != null) {
            if (bundle.containsKey("TAG")) {
                product = bundle.getParcelable("TAG");
            }
            if (bundle.containsKey("SOURCE PAGE"))
                sourcePage = bundle.getString("SOURCE PAGE");

            // The out-of-stock flag is looked up under a key read from string resources, not under
            // a literal like the other two.
            if (bundle.containsKey(getString(R.string.json_key_show_out_of_stock_products)))
                showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products));
        }

        // Html.fromHtml renders any markup or entities in the product title. An empty title clears
        // the text.
        if (!TextUtils.isEmpty(product.getTitle()))
            binding.titleText.setText(Html.fromHtml(product.getTitle()));
        else binding.titleText.setText("");
        // Opens the details screen with the product and the selected variant id, or 0 when no
        // variant is selected. isFromPLPAddToCart carries the subscription radio state, and it is
        // false when the subscription controls were never set up.
        binding.viewDetailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the product's all-details flag on the copy passed to the details screen
                // before it is put in the intent.
                product.setIsAllDetailsAvailable(false);
                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("TAG", product);
                if (selectedVariant != null) {
                    intent.putExtra("ID", selectedVariant.getVariants_Id());
                } else {
                    intent.putExtra("ID", 0);
                }
                if (subscriptionButton != null) {
                    intent.putExtra("isFromPLPAddToCart", subscriptionButton.isChecked());
                }else {
                    intent.putExtra("isFromPLPAddToCart", false);
                }
                startActivity(intent);
                // Applies the slide-in and slide-out animations to the transition that
                // startActivity just began.
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        });
        // The button has two modes, chosen by its current label. Showing the view-details text
        // means the subscription option is selected, and the click then opens the details screen.
        // Any other label adds the selected variant to the cart.
        binding.addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The label is compared with the resource string, so the check depends on
                    // setupSubscriptionOptions and the radio listener being the only code that
                    // sets this text.
                    if (binding.addToCartButton.getText().toString().equals(getString(R.string.txt_view_details))) {
                        // subscriptionEnabled is tested first, and purchaseOptionGroup is assigned
                        // in the same branch that sets the view-details label. The group is
                        // therefore non-null whenever this test reaches it. With any other radio
                        // checked the click does nothing.
                        if (subscriptionEnabled && purchaseOptionGroup.getCheckedRadioButtonId() == R.id.rbSellingPlan) {
                            product.setIsAllDetailsAvailable(false);
                            Intent intent = new Intent(activity, ProductDetailsActivity.class);
                            intent.putExtra("TAG", product);
                            if (selectedVariant != null) {
                                intent.putExtra("ID", selectedVariant.getVariants_Id());
                            } else {
                                intent.putExtra("ID", 0);
                            }
                            intent.putExtra("isFromPLPAddToCart", true);
                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            // Unlike the view-details link, this path also sends the
                            // product-listing source page and closes the dialog.
                            dismiss();
                        }
                    } else {
                        // -1 means every option has a value, or the values filled so far already
                        // equal a whole variant. Any other number is the index of the first option
                        // still unset, and it is used for the prompt below.
                        int index = findSelectedVariantIndex();
                        if (index == -1) {

                            // The item is built from selectedVariantIndex, just recomputed by the
                            // call above, and from selectedVariant, which was last set by
                            // updatePriceDisplay.
                            ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(product);
                            cartItem.setQuantity(quantity);
                            cartItem.setAvailQuantity(-1);
                            cartItem.setVariantIndex(selectedVariantIndex);
                            cartItem.setVariant_id(selectedVariant.getVariants_Id());
                            // Stored as the string "1" or "0". The selling plan id is empty
                            // because this branch only handles one-time purchases.
                            cartItem.setSubscriptionOnly(product.isSubscriptionOnly() ? "1" : "0");
                            cartItem.setSelling_plan_id("");


                            // A positive id is passed under "ID" with the add request. Zero or a
                            // negative value leaves the key out.
                            int cart_id = cartHelper.getCartItemId(product, selectedVariantIndex);

                            Bundle bundle = new Bundle();
                            if (cart_id > 0) {
                                bundle.putInt("ID", cart_id);
                            }
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            bundle.putParcelable(getString(R.string.cart_item), cartItem);
                            bundle.putString("SOURCE PAGE", sourcePage);
                            // The listing position is sent only when the dialog was opened without
                            // a source page.
                            if (TextUtils.isEmpty(sourcePage)) {
                                bundle.putInt("product_position", productPosition);
                            }
                            // CartBundleHelper merges the cart item and the request bundle into
                            // the result. The host receives it through cartCallback, and the
                            // dialog then closes.
                            Bundle resultBundle = CartBundleHelper.getInstance()
                                    .buildCartBundle(activity, null, cartItem, bundle);
                            cartCallback.onResult(resultBundle);
                            dismiss();
                        } else {
                            // Falls back to "Product" when the index is past the end of
                            // productOptions. With options [Color, Size] and index 1, the prompt
                            // is the please-select text followed by "Size".
                            String message = "Product";
                            if (productOptions.size() > index) {
                                ProductOptions options = productOptions.get(index);
                                message = options.getName();
                            }
                            showMessage(getString(R.string.please_select) + message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // fetchConfig subscribes on the IO scheduler, so its result is delivered after this method
        // returns. initVariantSelection runs synchronously, so selectedValues is ready before the
        // first render.
        fetchConfig();
        initVariantSelection();
        return binding.getRoot();
    }

    /**
     * Runs again after every showVariantImage, which means after every option click. Each run
     * re-checks the one-time radio and resets the button label, so a subscription choice does not
     * survive a change of selection.
     */
    private void setupSubscriptionOptions() {
        // The stored JSON lives under the product-details analytics tag followed by
        // "subscription". The inherited prefs store must already hold it for subscriptions to
        // show.
        String key = getString(R.string.tag_analytics_pdp) + "subscription";
        String jsonString = prefs.getString(key, "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has("show")) {
                    subscriptionEnabled =  jsonObject.getBoolean("show");
                }else {
                    subscriptionEnabled = false;
                }
            } catch (Exception ignore) {
            }
        }else {
            subscriptionEnabled = false;
        }
        // When subscriptions are enabled, selectedVariant must be non-null here. A variant without
        // a subscription plan model gets the plain add-to-cart layout.
        if (subscriptionEnabled && selectedVariant.getVariantSubscriptionPlanModel() != null) {
            View view = binding.getRoot();
            subscriptionLayout = view.findViewById(R.id.subscriptionLayout);
            subscriptionLayout.findViewById(R.id.llPurchaseOption).setVisibility(View.VISIBLE);
            // Only the radio row is used here, so the selling-plan spinner stays hidden.
            subscriptionLayout.findViewById(R.id.llSpinner).setVisibility(View.GONE);

            TextView tvSellingPlanText = subscriptionLayout.findViewById(R.id.tvSellingPlan);
            purchaseOptionGroup = subscriptionLayout.findViewById(R.id.rgPurchaseOption);
            RadioButton rbDummy = subscriptionLayout.findViewById(R.id.rbDummy);
            typeface = rbDummy.getTypeface();
            oneTimeButton = subscriptionLayout.findViewById(R.id.rbOneTime);
            subscriptionButton = subscriptionLayout.findViewById(R.id.rbSellingPlan);
            // Checking one-time before the listener below is replaced means that, on later calls,
            // the previous listener handles this change and sets the add-to-cart label.
            oneTimeButton.setChecked(true);
            oneTimeButton.setTypeface(typeface, Typeface.BOLD);
            subscriptionButton.setText(R.string.label_subscribe);

            // For subscription-only products both radios are hidden and fixed text is shown
            // instead. The selling-plan radio is still checked, so the add-to-cart click passes
            // its rbSellingPlan test and opens the details screen.
            if (product.isSubscriptionOnly()) {
                binding.addToCartButton.setText(R.string.txt_view_details);
                oneTimeButton.setVisibility(View.GONE);
                subscriptionButton.setVisibility(View.GONE);
                tvSellingPlanText.setVisibility(View.VISIBLE);
                subscriptionButton.setChecked(true);
                subscriptionButton.setTypeface(typeface, Typeface.BOLD);
                tvSellingPlanText.setTypeface(typeface, Typeface.BOLD);
                tvSellingPlanText.setText(R.string.label_subscribe);
            }

            // RadioGroup keeps a single listener, so each call replaces the previous one instead
            // of adding another. The listener bolds the checked option and switches the button
            // between the view-details and add-to-cart labels.
            purchaseOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.rbSellingPlan) {
                        subscriptionButton.setTypeface(typeface, Typeface.BOLD);
                        oneTimeButton.setTypeface(typeface, Typeface.NORMAL);
                        binding.addToCartButton.setText(R.string.txt_view_details);
                    } else if (checkedId == R.id.rbOneTime) {
                        subscriptionButton.setTypeface(typeface, Typeface.NORMAL);
                        oneTimeButton.setTypeface(typeface, Typeface.BOLD);
                        binding.addToCartButton.setText(R.string.addToCart);
                    } else {
                        subscriptionButton.setTypeface(typeface, Typeface.NORMAL);
                        oneTimeButton.setTypeface(typeface, Typeface.NORMAL);
                        binding.addToCartButton.setText(R.string.addToCart);
                    }
                }
            });

        } else {
            // subscriptionLayout is only looked up in the branch above. If subscriptions were
            // never enabled during this dialog's life, there is no layout to hide and only the
            // label is reset.
            if (subscriptionLayout != null)
                subscriptionLayout.findViewById(R.id.llPurchaseOption).setVisibility(View.GONE);
            binding.addToCartButton.setText(R.string.addToCart);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps only those values of the first option that at least one in-stock variant uses, where
     * in stock means not quantity-tracked or a quantity of 1 or more. Variant option entries hold
     * the value in their name field, and the comparison ignores case. For example, Color [Red,
     * Blue] with variants Red/S tracked at 0, Red/M at 2 and Blue/S tracked at 0 becomes [Red].
     * Later options are not pruned.
     */
    private void removeUnavailableValues() {
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            // Assumes the product has at least one option whenever it has variants.
            ProductOptions productOptions = product.getOptionList().get(0);
            ArrayList<String> optionValues = productOptions.getValues();
            ArrayList<String> updatedValues = new ArrayList<>();
            for (int i = 0; i < optionValues.size(); i++) {
                String value = optionValues.get(i);
                ArrayList<Variant> variants = product.getVariantList();
                ArrayList<Variant> availableVariants = new ArrayList<>();
                for (int j = 0; j < variants.size(); j++) {
                    Variant variant = variants.get(j);
                    ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                    if (variantOptions.size() > 0 && value.equalsIgnoreCase(variantOptions.get(0).getName())) {
                        boolean isAvailable = (!variant.isQuantityCheck() || variant.getQuantity() >= 1);
                        if (isAvailable) {
                            availableVariants.add(variants.get(j));
                        }
                    }
                }
                if (availableVariants.size() > 0) {
                    updatedValues.add(optionValues.get(i));
                }
            }

            // The narrowed list is written back into the product's own option object, so later
            // renders and the dependent-option lookups see only the remaining values.
            productOptions.setValues(updatedValues);

        }
    }

    /**
     * Chooses the starting variant and copies its values into selectedValues. For example,
     * variants [Red/S tracked at 0, Red/M at 3] with out-of-stock hidden give index 1 and values
     * ["Red", "M"]. When every variant is out of stock the index stays 0. With showOutOfStock set,
     * the first variant is always taken.
     */
    private void initVariantSelection() {
        productOptions = product.getOptionList();

        if (productOptions != null) {
            // Every option starts unset. syncSelectedOptions below fills as many entries as the
            // chosen variant has options.
            selectedValues = new String[productOptions.size()];
            Arrays.fill(selectedValues, "");
        }
        // Tells the first renderOptions to show the price of the variant picked here instead of
        // re-deriving it.
        pendingSelectionUpdate = true;

        if (selectedVariantIndex != -1) {
            // The index is 0 at this point, so the test only requires a non-empty variant list.
            // Without variants, selectedVariant stays null and every value stays "".
            if (product.getVariantList() != null && product.getVariantList().size() > selectedVariantIndex) {
                selectedVariantIndex = 0;
                if (!showOutOfStock) {
                    for (int i = 0; i < product.getVariantList().size(); i++) {
                        Variant variant = product.getVariantList().get(i);
                        if (variant.isQuantityCheck()) {
                            if (variant.getQuantity() >= 1) {
                                selectedVariantIndex = i;
                                break;
                            }
                        } else {
                            selectedVariantIndex = i;
                            break;
                        }
                    }
                }
                selectedVariant = product.getVariantList().get(selectedVariantIndex);
                syncSelectedOptions();
            }
        }

    }

    /**
     * Builds the option rows in optionsContainer, then resolves the variant and the price. With
     * swatchConfig set it clears the container and rebuilds every option from 0 whatever index is
     * passed. Each option is drawn as a button list, a drop-down list or image swatches, by its
     * configured style. Without swatchConfig it appends plain text rows from index onward, relying
     * on the click handlers having removed the rows after the clicked option.
     */
    private void renderOptions(final int index) {
        String message = getString(R.string.select_varient) + " ";
        // When the app uses dependent options, the resolver narrows each option's values to those
        // still possible under selectedValues. Otherwise the raw option list is used.
        ArrayList<ProductOptions> updatedOptions = AppConfig.appDetails.is_dependant_product_options() ?
                dependencyResolver.getDependentOptions(product, productOptions, selectedValues, showOutOfStock) : productOptions;
        boolean showOptions = true;

        // A product whose only option contains the default-title value has nothing to choose, so
        // the option UI is hidden and only the price is refreshed.
        if (updatedOptions != null && updatedOptions.size() == 1) {
            ProductOptions options = updatedOptions.get(0);
            ArrayList<String> optionValues = options.getValues();
            if (optionValues.contains(getString(R.string.default_title_value))) {
                showOptions = false;
            }
        }


        // Names of options to hide, each auto-filled with its first value. The list is set only
        // when the display type is "hide_listed_options" and "option_list" is not null. Any JSON
        // error leaves it null, and then every option is shown.
        JSONArray optionsArray = null;

        if (AppConfig.variantOptionsConfig != null) {
            try {
                String key = AppConfig.variantOptionsConfig.getString("variant_options_display_type");
                boolean isValidKey = false;
                // Only one display type is recognised. Any other value leaves optionsArray null.
                switch (key) {
                    case "hide_listed_options":
                        isValidKey = true;
                        break;
                }
                if (isValidKey) {
                    if (!AppConfig.variantOptionsConfig.isNull("option_list")) {
                        optionsArray = AppConfig.variantOptionsConfig.getJSONArray("option_list");
                    }
                }
            } catch (Exception ignore) {
            }
        }


        if (showOptions && updatedOptions != null && updatedOptions.size() > 0) {

            LayoutInflater inflater = getLayoutInflater();

            // Collects the indexes of hidden options in the plain path. A non-empty list switches
            // the click handlers to removing rows by their option-index tag, because hidden
            // options leave no row, and child positions then no longer equal option indexes. The
            // styled path never adds to it, so adapters built there use positional removal.
            ArrayList<Integer> availableVariants = new ArrayList<>();
            binding.optionsContainer.setVisibility(View.VISIBLE);
            if (swatchConfig != null) {
                try {
                    // The styled path always starts from an empty container, so every call redraws
                    // all options.
                    binding.optionsContainer.removeAllViews();
                    JSONObject styles = swatchConfig.getJSONObject("styles");
                    JSONArray optionStylesArray = swatchConfig.getJSONArray("option_styles");
                    styleMap.put("styles", styles);
                    optionStyles.put("option_styles", optionStylesArray);
                    // "styles", "option_styles" and "default" are required. A missing key throws
                    // to the outer catch, which ends rendering with the container left empty.
                    String defaultOption = swatchConfig.getString("default");
                    String shopId = "";
                    // shopId stays "" without "shop_id". It is substituted for {store_id} in
                    // custom swatch image URLs.
                    if (swatchConfig.has("shop_id")) shopId = swatchConfig.getString("shop_id");
                    // Starts at 0 whatever index was passed, matching the full redraw above.
                    for (int i = 0; i < updatedOptions.size(); i++) {
                        ProductOptions options = updatedOptions.get(i);
                        View view = null;
                        ArrayList<ProductOptions> displayValues = new ArrayList<>();
                        // An option with no values gets no row, and its entry in selectedValues is
                        // left as it is.
                        if (options.getValues().size() > 0) {
                            view = inflater.inflate(R.layout.product_options_container, null);
                            RelativeLayout optionContainer = view.findViewById(R.id.action_product_details_option_1_header_relativeLayout);
                            ImageView headerImage = view.findViewById(R.id.action_product_details_option_1_ImageView);
                            headerImage.setVisibility(View.GONE);
                            View headerLine = view.findViewById(R.id.action_product_details_option_1_line);
                            headerLine.setVisibility(View.GONE);
                            FlowLayout variantFlow = view.findViewById(R.id.action_product_details_option_1_FlowLayout);
                            // The flow, horizontal-scroll and recycler content views all get their
                            // start margin set to the top_margin_0 dimension, since any of them
                            // may be the one shown for this option.
                            RelativeLayout.LayoutParams flowParams = (RelativeLayout.LayoutParams) variantFlow.getLayoutParams();
                            int marginStart = (int) getResources().getDimension(R.dimen.top_margin_0);
                            flowParams.setMarginStart(marginStart);
                            HorizontalScrollView horizontalScroll = view.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                            LinearLayout variantContainer = view.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                            RelativeLayout.LayoutParams horizontalParams = (RelativeLayout.LayoutParams) horizontalScroll.getLayoutParams();
                            horizontalParams.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));
                            RecyclerView recyclerView = view.findViewById(R.id.recyclerview_item_options);
                            RelativeLayout.LayoutParams recyclerParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                            recyclerParams.setMarginStart((int) getResources().getDimension(R.dimen.top_margin_0));

                            ArrayList<String> values = options.getValues();
                            String name = options.getName();
                            // A hidden option is given its first value in selectedValues and
                            // skipped. The continue also skips the addView below, so its inflated
                            // view is dropped. For example, with option_list ["Material"] and
                            // Material values ["Cotton"], selectedValues gets "Cotton" at
                            // Material's index and no row is drawn.
                            if (optionsArray != null && optionsArray.length() > 0) {
                                boolean isSelectedOption = false;
                                try {
                                    for (int m = 0; m < optionsArray.length(); m++) {
                                        if (name.equals(optionsArray.getString(m))) {
                                            // Writes by the loop index, so the resolver's option
                                            // list must keep the same order as productOptions.
                                            selectedValues[i] = values.get(0);
                                            isSelectedOption = true;
                                            break;
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                                if (isSelectedOption) {
                                    continue;
                                }
                            }

                            displayValues.add(updatedOptions.get(i));
                            styles = styleMap.get("styles");
                            String style = "";
                            String imageSource = "";
                            // Finds the option_styles entry whose "name" equals the option name,
                            // ignoring case. Its "style" names an array in "styles", and the first
                            // object of that array becomes currentStyle. "default" is replaced by
                            // swatchConfig's default style name. For example, an entry {name
                            // "Color", style "swatch"} gives Color swatches, while an unmatched
                            // Size falls through to the default.
                            if (optionStyles != null && optionStyles.size() > 0) {
                                String key = optionStyles.entrySet().iterator().next().getKey().toString();
                                JSONArray optionStyle = optionStyles.get(key);
                                for (int k = 0; k < optionStyle.length(); k++) {
                                    JSONObject jsonObject = optionStyle.getJSONObject(k);
                                    if (jsonObject.getString("name").equalsIgnoreCase(name)) {
                                        style = optionStyle.getJSONObject(k).getString("style");
                                        // image_source is read only from the matched entry.
                                        // "custom_image" later switches the swatch to the URL
                                        // template and enables the crop position.
                                        if (jsonObject.has("image_source"))
                                            imageSource = jsonObject.getString("image_source");
                                        if (style.equals("default")) {
                                            style = defaultOption;
                                            currentStyle = styles.getJSONArray(defaultOption).getJSONObject(0);
                                        } else {
                                            currentStyle = styles.getJSONArray(style).getJSONObject(0);
                                        }
                                        break;
                                    }
                                }
                            }
                            // With no matching entry, the default style and its first style object
                            // are used. A failure here leaves currentStyle as the previous option
                            // set it.
                            if (TextUtils.isEmpty(style)) {
                                try {
                                    if (styleMap != null && styleMap.containsKey("styles")) {
                                        JSONObject styles1 = styleMap.get("styles");
                                        currentStyle = styles1.getJSONArray(defaultOption).getJSONObject(0);
                                        style = defaultOption;
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                            // With multi-language on and a language namespace selected, translated
                            // values replace the originals only when both lists have the same
                            // length, and a non-empty translated name replaces the name. The
                            // swatch tiles then show, tag and store the translated strings, and
                            // the custom image URL is built from them.
                            if (AppConfig.LanguageConfig.isMultiLanguageEnabled && (AppConfig.appDetails.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.appDetails.getSelectedLanguage().getLanguage_namespace()))) {
                                ArrayList<String> nameList = options.getTranslated_values();
                                if (nameList != null && nameList.size() == values.size()) {
                                    values = options.getTranslated_values();

                                }
                                if (!TextUtils.isEmpty(options.getTranslated_name())) {
                                    name = options.getTranslated_name();

                                }
                            }
                            TextView labelText = view.findViewById(R.id.action_product_details_option_1_TextView);
                            // The label is the select-variant text, a space and the option name,
                            // possibly translated.
                            labelText.setText(String.format("%s%s", message, name));
                            String selectedOptionValues = selectedValues[i];
                            // A style other than the three below leaves only the header, and the
                            // row is still added.
                            switch (style) {
                                // Buttons and drop-downs are drawn the same way: a horizontal
                                // RecyclerView of text items. The flow and scroll containers are
                                // hidden.
                                case "button":
                                case "drop_down":
                                    variantFlow.setVisibility(View.GONE);
                                    horizontalScroll.setVisibility(View.GONE);
                                    final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setHasFixedSize(true);
                                    // The adapter receives the current selection for highlighting,
                                    // the option index for its click handler, and the hide list
                                    // for auto-filling.
                                    VariantAdapter adapter = new VariantAdapter(values, selectedOptionValues, i, availableVariants, optionsArray);
                                    recyclerView.setAdapter(adapter);
                                    try {
                                        // Restores the scroll to the last selected or clicked
                                        // position. At 0 the list is simply shown.
                                        if (scrollPosition > 0) {
                                            layoutManager.setSmoothScrollbarEnabled(true);
                                            recyclerView.scrollToPosition(scrollPosition);
                                            recyclerView.setVisibility(View.VISIBLE);
                                        } else {
                                            recyclerView.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                    }
                                    break;
                                // Each value becomes an image tile in the FlowLayout, sized and
                                // bordered by currentStyle. One JSON error in the try below stops
                                // the remaining tiles of this option but not other options.
                                case "swatch":
                                    try {
                                        // padding (top_margin_4) doubles as the corner radius for
                                        // rounded tiles, and borderWidth (top_margin_1) is the
                                        // stroke and padding width.
                                        int padding = getResources().getDimensionPixelSize(R.dimen.top_margin_4);
                                        int borderWidth = getResources().getDimensionPixelSize(R.dimen.top_margin_1);

                                        for (int j = 0; j < values.size(); j++) {
                                            View optionView = inflater.inflate(R.layout.product_options_image_layout, null);
                                            String value = values.get(j);
                                            TextView selectedView = optionView.findViewById(R.id.selected_view);
                                            SuperImageView circularImage = optionView.findViewById(R.id.circular_image);
                                            RelativeLayout selectionContainer = optionView.findViewById(R.id.layout_image);
                                            CardView imageContainer = optionView.findViewById(R.id.layout_image_corner);
                                            final DotProgressBar progressBar = optionView.findViewById(R.id.swatch_progressBar);
                                            progressBar.setVisibility(View.VISIBLE);
                                            RelativeLayout stylingContainer = optionView.findViewById(R.id.layout_image_outer);
                                            String selectedColor;
                                            // The colour strings are hex without the leading "#",
                                            // which is added when the stroke is set.
                                            if (value.equals(selectedOptionValues)) {
                                                selectedColor = currentStyle.getString("border_color_selected");
                                            } else {
                                                selectedColor = currentStyle.getString("border_color_unselected");
                                            }
                                            int height = 0, width = 0;
                                            String shape = "";
                                            // Maps shape and size to pixel dimensions. Landscape
                                            // lg is twice top_margin_50 by top_margin_50, and
                                            // portrait lg is top_margin_70 by twice top_margin_45.
                                            // Square and circle share the same sizes. A missing
                                            // key or an unknown shape or size leaves both at 0,
                                            // which sets the tile container to 0 by 0 pixels.
                                            if (currentStyle.has("shape") && currentStyle.has("size")) {
                                                shape = currentStyle.getString("shape");
                                                String size = currentStyle.getString("size");
                                                switch (shape) {
                                                    case "landscape":
                                                        switch (size) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_80);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_40);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_50) * 2;
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                        }
                                                        break;
                                                    case "portrait":
                                                        switch (size) {
                                                            case "sm":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                break;
                                                            case "md":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_50);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                break;
                                                            case "lg":
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_70);
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_45) * 2;
                                                                break;
                                                        }
                                                        break;
                                                    case "square":
                                                    case "circle":
                                                        switch (size) {
                                                            case "sm":
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_32);
                                                                break;
                                                            case "md":
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_45);
                                                                break;
                                                            case "lg":
                                                                height = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                break;
                                                        }
                                                        break;
                                                }
                                            }

                                            // Adds to the image's current scale: "200%" adds 1 and
                                            // "300%" adds 2, so a scale of 1 becomes 2 or 3. Any
                                            // other value adds 0.
                                            if (currentStyle.has("scale")) {
                                                String scale = currentStyle.getString("scale");
                                                float percentage = 0;
                                                switch (scale) {
                                                    case "200%":
                                                        percentage = 1;
                                                        break;
                                                    case "300%":
                                                        percentage = 2;
                                                        break;
                                                }
                                                float x = circularImage.getScaleX();
                                                float y = circularImage.getScaleY();
                                                circularImage.setScaleX(x + percentage);
                                                circularImage.setScaleY(y + percentage);

                                            }
                                            String imageUrl = "";
                                            // The first drawable is the tile's own background and
                                            // inner border. The second is the outer ring used for
                                            // double borders. The third is an oval background for
                                            // circles on the card.
                                            GradientDrawable shapeDrawable1 = null, shapeDrawable2, shapeDrawable3;
                                            shapeDrawable1 = new GradientDrawable();
                                            shapeDrawable2 = new GradientDrawable();
                                            shapeDrawable3 = new GradientDrawable();
                                            if (shape.equals("circle")) {
                                                shapeDrawable1.setShape(GradientDrawable.OVAL);
                                                shapeDrawable2.setShape(GradientDrawable.OVAL);
                                                shapeDrawable3 = new GradientDrawable();
                                                shapeDrawable3.setShape(GradientDrawable.OVAL);
                                                imageContainer.setBackground(shapeDrawable3);
                                            } else {
                                                shapeDrawable1.setShape(GradientDrawable.RECTANGLE);
                                                shapeDrawable2.setShape(GradientDrawable.RECTANGLE);
                                            }


                                            // "radius", and "border" below, are read with
                                            // getString, so a style without them throws. The catch
                                            // then stops the remaining tiles of this option.
                                            if (currentStyle.getString("radius").equalsIgnoreCase("rounded")) {
                                                shapeDrawable1.setCornerRadius(padding);
                                                shapeDrawable2.setCornerRadius(padding);
                                                imageContainer.setRadius(padding);
                                            }
                                            // A single border strokes only the inner drawable, and
                                            // the tile is padded by the stroke width so the image
                                            // sits inside it.
                                            if (currentStyle.getString("border").equalsIgnoreCase("single")) {
                                                shapeDrawable1.setStroke(borderWidth, Color.parseColor("#" + selectedColor));
                                                selectionContainer.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                                            }
                                            // A double border strokes both drawables. The outer
                                            // container is padded by twice the stroke width, for
                                            // example 6 pixels when borderWidth is 3, so the outer
                                            // ring encloses the inner one.
                                            if (currentStyle.getString("border").equalsIgnoreCase("double")) {
                                                shapeDrawable2.setStroke(borderWidth, Color.parseColor("#" + selectedColor));
                                                selectionContainer.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
                                                shapeDrawable1.setStroke(borderWidth, Color.parseColor("#" + selectedColor));

                                                stylingContainer.setPadding(borderWidth * 2, borderWidth * 2, borderWidth * 2, borderWidth * 2);
                                                stylingContainer.setBackground(shapeDrawable2);
                                            }
                                            selectionContainer.getLayoutParams().height = height;
                                            selectionContainer.getLayoutParams().width = width;
                                            selectionContainer.setBackground(shapeDrawable1);

                                            // Fills the template's {store_id}, {option_name_ascii}
                                            // and {variant_name_ascii} placeholders, with the
                                            // names passed through AppUtils.toAscii. This requires
                                            // customSwatchConfig to have been set from the config
                                            // response.
                                            if (!TextUtils.isEmpty(imageSource) && imageSource.equals("custom_image")) {
                                                String url = customSwatchConfig.getString("custom_swatch_image_url");
                                                imageUrl = url.replace("{store_id}", shopId).replace("{option_name_ascii}", AppUtils.toAscii(name)).replace("{variant_name_ascii}", AppUtils.toAscii(value));
                                            } else {
                                                // Builds the value path up to this option: earlier
                                                // selections followed by this tile's value. For
                                                // example, at option 1 with selectedValues ["Red",
                                                // ""] and tile "M" it is ["Red", "M"]. The resolver
                                                // looks up the variant image for that path.
                                                String[] selectedVariantValues = new String[i + 1];
                                                for (int k = 0; k <= i; k++) {
                                                    if (i == 0) {
                                                        selectedVariantValues[k] = value;
                                                    } else if (k != i) {
                                                        selectedVariantValues[k] = selectedValues[k];
                                                    } else {
                                                        selectedVariantValues[k] = value;
                                                    }
                                                }
                                                imageUrl = dependencyResolver.getVariantImageUrl(product, selectedVariantValues);
                                                if (!TextUtils.isEmpty(imageUrl)) {

                                                    // scale and position are read here but not applied
                                                    if (currentStyle.has("scale")) {
                                                        String scale = currentStyle.getString("scale");
                                                        switch (scale) {
                                                            case "200%":
                                                                break;

                                                            case "300%":
                                                                break;
                                                        }
                                                    }

                                                    if (currentStyle.has("position")) {
                                                        switch (currentStyle.getString("position")) {
                                                            case "left":
                                                                break;
                                                            case "right":
                                                                break;
                                                            case "top":
                                                                break;
                                                            case "bottom":
                                                                break;
                                                            case "center":
                                                                break;
                                                        }
                                                    }
                                                } else {
                                                    imageUrl = "";
                                                }
                                            }
                                            // Glide loads the URL as a bitmap into a custom
                                            // target. finalShape is captured so the callback below
                                            // can shape the result.
                                            final String finalShape = shape;
                                            ((RequestBuilder) Glide.with(activity)
                                                    .asBitmap()
                                                    .load(imageUrl)
                                                    .error(R.drawable.icon_product_no_image))
                                                    .into(new CustomTarget<Bitmap>() {
                                                        // Bitmaps smaller than 150 pixels on both sides are
                                                        // first scaled up. Circles go to a top_margin_60
                                                        // square and are then cut by getCircularBitmap.
                                                        // Landscape and portrait go to their lg sizes. For
                                                        // example, a 100 by 80 circle image is scaled, while
                                                        // a 200 by 100 one is used as is. Non-circle results
                                                        // are wrapped in a RoundedBitmapDrawable with no
                                                        // corner radius set here.
                                                        @Override
                                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                            progressBar.setVisibility(View.GONE);
                                                            circularImage.setVisibility(View.VISIBLE);

                                                            if (finalShape.equals("circle")) {

                                                                Bitmap sourceBitmap = resource;
                                                                if (resource.getWidth() < 150 && resource.getHeight() < 150) {
                                                                    int height = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                    int width = (int) getResources().getDimension(R.dimen.top_margin_60);
                                                                    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap,
                                                                            width,
                                                                            height, false);
                                                                }
                                                                resource = dependencyResolver.getCircularBitmap(sourceBitmap);
                                                                circularImage.setImageBitmap(resource);
                                                                circularImage.invalidate();
                                                            } else {
                                                                Bitmap sourceBitmap = resource;
                                                                if (resource.getWidth() < 150 && resource.getHeight() < 150) {
                                                                    if (finalShape.equalsIgnoreCase("landscape")) {
                                                                        sourceBitmap = Bitmap.createScaledBitmap(resource,
                                                                                (int) getResources().getDimension(R.dimen.top_margin_50) * 2,
                                                                                (int) getResources().getDimension(R.dimen.top_margin_50),
                                                                                false);
                                                                    } else if (finalShape.equalsIgnoreCase("portrait")) {
                                                                        sourceBitmap = Bitmap.createScaledBitmap(resource,
                                                                                (int) getResources().getDimension(R.dimen.top_margin_70),
                                                                                (int) getResources().getDimension(R.dimen.top_margin_45) * 2,
                                                                                false);
                                                                    }
                                                                }

                                                                RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), sourceBitmap);
                                                                circularImage.setImageDrawable(roundDrawable);
                                                                circularImage.invalidate();

                                                            }

                                                        }

                                                        // Glide calls this when the request is cleared. The
                                                        // tile then shows the no-image drawable, made
                                                        // circular for circle shapes.
                                                        @Override
                                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                                            progressBar.setVisibility(View.GONE);
                                                            circularImage.setVisibility(View.VISIBLE);
                                                            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_product_no_image);
                                                            RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
                                                            if (finalShape.equals("circle"))
                                                                roundDrawable.setCircular(true);
                                                            circularImage.setImageDrawable(roundDrawable);
                                                        }
                                                    });

                                            // For custom images, the configured position becomes a
                                            // crop type on the image's CroppedImage feature: left
                                            // 1, right 4, top or center 6, bottom 7, and anything
                                            // else -1. requireNonNull throws if the feature is
                                            // absent, and the surrounding catch ends this option's
                                            // tiles.
                                            if (!TextUtils.isEmpty(imageSource)) {
                                                int position;
                                                switch (imageSource) {
                                                    case "custom_image":
                                                        if (currentStyle.has("position")) {
                                                            switch (currentStyle.getString("position")) {
                                                                case "left":
                                                                    position = 1;
                                                                    break;
                                                                case "right":
                                                                    position = 4;
                                                                    break;
                                                                case "top":
                                                                case "center":
                                                                    position = 6;
                                                                    break;
                                                                case "bottom":
                                                                    position = 7;
                                                                    break;
                                                                default:
                                                                    position = -1;
                                                                    break;
                                                            }
                                                        } else {
                                                            position = -1;
                                                        }
                                                        CroppedImage croppedImageFeature = circularImage.getFeature(CroppedImage.class);
                                                        Objects.requireNonNull(croppedImageFeature).setCropType(position);
                                                        circularImage.invalidate();
                                                        break;
                                                }
                                            }

                                            // An empty value shows a single space instead of no
                                            // text.
                                            if (!TextUtils.isEmpty(value)) {
                                                selectedView.setText(Html.fromHtml(value));
                                            } else {
                                                selectedView.setText(" ");
                                            }
                                            FlowLayout.LayoutParams optionParams = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            optionParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_5);
                                            optionParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                            optionView.setLayoutParams(optionParams);
                                            // The tag carries the value that the click handler
                                            // stores in selectedValues.
                                            optionView.setTag(value);
                                            int finalI = i;
                                            JSONArray creatingOptions = optionsArray;
                                            // Clears this option and every later one, stores the
                                            // tapped value, and re-runs renderOptions from 0. The
                                            // styled path redraws everything, so the tapped tile
                                            // shows the selected border after the redraw.
                                            optionView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    for (int k = finalI; k < selectedValues.length; k++) {
                                                        selectedValues[k] = "";
                                                    }
                                                    selectedValues[finalI] = (String) v.getTag();
                                                    if (creatingOptions != null && creatingOptions.length() > 0) {
                                                        // Re-queries the dependent options on each step, so
                                                        // each hidden option is filled from values still
                                                        // possible after the entries filled before it. For
                                                        // example, with [Color, Material(hidden), Size] and
                                                        // a tap on Red, Material gets its first value still
                                                        // possible with Red, and Size stays "". An
                                                        // out-of-range index skips that step.
                                                        for (int k = finalI; k < selectedValues.length; k++) {
                                                            try {
                                                                ArrayList<ProductOptions> updatedOptions = dependencyResolver.getDependentOptions(product, productOptions, selectedValues, showOutOfStock);
                                                                ProductOptions productOption = updatedOptions.get(k);
                                                                for (int l = 0; l < creatingOptions.length(); l++) {
                                                                    String optionValue = creatingOptions.getString(l);
                                                                    if (productOption.getName().equals(optionValue)) {
                                                                        ArrayList<String> optionValues = productOption.getValues();
                                                                        selectedValues[k] = optionValues.get(0);
                                                                        break;
                                                                    }
                                                                }
                                                            } catch (Exception ignore) {
                                                            }
                                                        }
                                                    }
                                                    renderOptions(0);
                                                    showVariantImage(product);
                                                }
                                            });
                                            variantFlow.addView(optionView);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            // Rows are added untagged in this path. Hidden options never get here
                            // because of the earlier continue.
                            if (view != null) binding.optionsContainer.addView(view);

                        }
                    }
                } catch (Exception e) {
                }
            } else {

                // The plain path appends a row for each option from index onward and tags it with
                // its option index, so click handlers can remove the rows after the clicked
                // option.
                JSONArray creatingOptions = optionsArray;
                for (int i = index; i < updatedOptions.size(); i++) {

                    ProductOptions options = updatedOptions.get(i);
                    if (options.getValues().size() > 0) {
                        View view = inflater.inflate(R.layout.product_options_container, null);
                        RelativeLayout optionContainer = view.findViewById(R.id.action_product_details_option_1_RelativeLayout);
                        View headerLine = view.findViewById(R.id.action_product_details_option_1_line);
                        headerLine.setVisibility(View.GONE);
                        // Replaces the header's layout params with full width and a top margin of
                        // top_margin_26.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, (int) getResources().getDimension(R.dimen.top_margin_26), 0, 0);
                        optionContainer.setLayoutParams(params);
                        final FlowLayout variantFlow = view.findViewById(R.id.action_product_details_option_1_FlowLayout);
                        final HorizontalScrollView horizontalScroll = view.findViewById(R.id.action_product_details_option_1_HorizontalScrollView);
                        final LinearLayout variantContainer = view.findViewById(R.id.action_product_details_option_1_HorizontalScrollView_linear);
                        horizontalScroll.setVisibility(View.VISIBLE);
                        variantFlow.setVisibility(View.GONE);
                        ImageView headerImage = view.findViewById(R.id.action_product_details_option_1_ImageView);
                        headerImage.setVisibility(View.GONE);

                        ArrayList<String> values = options.getValues();
                        String name = options.getName();
                        // As in the styled path, a hidden option gets its first value and no row.
                        // Its index is also recorded, which switches the click handlers to
                        // tag-based removal.
                        if (optionsArray != null && optionsArray.length() > 0) {
                            boolean isDependantOption = false;
                            try {
                                for (int m = 0; m < optionsArray.length(); m++) {
                                    if (name.equals(optionsArray.getString(m))) {
                                        selectedValues[i] = values.get(0);
                                        availableVariants.add(i);
                                        isDependantOption = true;
                                        break;
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                            if (isDependantOption) {
                                continue;
                            }
                        }

                        TextView labelText = view.findViewById(R.id.action_product_details_option_1_TextView);
                        // Uses the untranslated option name, unlike the styled path.
                        labelText.setText(String.format("%s%s", message, options.getName()));
                        String optionValues = selectedValues[i];

                        // Text tiles in a horizontal row. The tile matching the current selection
                        // is highlighted and remembered as the container's tag, so the next click
                        // can un-highlight it.
                        for (int j = 0; j < values.size(); j++) {
                            View optionView = inflater.inflate(R.layout.product_options_layout_2, null);
                            TextView optionTextView = optionView.findViewById(R.id.product_options_textView);

                            String value = values.get(j);
                            if (value.equals(optionValues)) {
                                variantContainer.setTag(optionView);
                                optionView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                optionTextView.setTextColor(selectedTextColor);
                            }
                            if (!TextUtils.isEmpty(value)) {
                                optionTextView.setText(Html.fromHtml(value));
                            } else {
                                optionTextView.setText(" ");
                            }
                            FlowLayout.LayoutParams optionParams = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            optionParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                            optionParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                            optionView.setLayoutParams(optionParams);
                            optionView.setTag(value);
                            int finalI = i;
                            ArrayList<Integer> finalAvailableVariants = availableVariants;
                            LinearLayout finalVariantsContainer1 = variantContainer;
                            View finalView = optionView;
                            // Clears this option and later ones, removes the rows of later
                            // options, stores the tapped value, auto-fills hidden options, moves
                            // the highlight to the tapped tile, and appends fresh rows for the
                            // later options with renderOptions(finalI + 1).
                            optionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (int k = finalI; k < selectedValues.length; k++) {
                                        selectedValues[k] = "";
                                    }
                                    // Walks from the last option down to the one after the clicked
                                    // option. With positional removal, going downward keeps the
                                    // lower positions valid. For example, with 3 options, a click
                                    // on option 0 removes child 2 and then child 1.
                                    for (int k = selectedValues.length - 1; k > finalI; k--) {
                                        try {
                                            if (finalAvailableVariants.size() > 0) {
                                                for (int m = 0; m < binding.optionsContainer.getChildCount(); m++) {
                                                    View view1 = binding.optionsContainer.getChildAt(m);
                                                    // Every row in this path is tagged with its Integer
                                                    // option index, so the cast holds and the comparison
                                                    // unboxes to an int. Failures, such as a position
                                                    // past the end, are ignored.
                                                    if (((Integer) view1.getTag()) == k) {
                                                        binding.optionsContainer.removeView(view1);
                                                    }
                                                }
                                            } else {
                                                binding.optionsContainer.removeViewAt(k);
                                            }
                                        } catch (Exception e) {
                                            // Ignore
                                        }
                                    }
                                    selectedValues[finalI] = (String) v.getTag();
                                    // Same auto-fill as the swatch handler: each hidden option
                                    // after the clicked one gets the first value the resolver
                                    // still allows.
                                    if (creatingOptions != null && creatingOptions.length() > 0) {
                                        for (int k = finalI; k < selectedValues.length; k++) {
                                            try {
                                                ArrayList<ProductOptions> updatedOptions = dependencyResolver.getDependentOptions(product, productOptions, selectedValues, showOutOfStock);
                                                ProductOptions productOption = updatedOptions.get(k);
                                                for (int l = 0; l < creatingOptions.length(); l++) {
                                                    String optionValue = creatingOptions.getString(l);
                                                    if (productOption.getName().equals(optionValue)) {
                                                        ArrayList<String> optionValues = productOption.getValues();
                                                        selectedValues[k] = optionValues.get(0);
                                                        break;
                                                    }
                                                }
                                            } catch (Exception ignore) {
                                            }
                                        }
                                    }

                                    // The previously selected tile of this row, if any, is reset
                                    // to the unselected border and text colour.
                                    View view = (View) finalVariantsContainer1.getTag();
                                    if (view != null) {
                                    view.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                                    TextView optionTextView1 = view.findViewById(R.id.product_options_textView);
                                    optionTextView1.setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));
                                    }

                                    finalView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                                    optionTextView.setTextColor(selectedTextColor);
                                    finalVariantsContainer1.setTag(finalView);
                                    renderOptions(finalI + 1);
                                    showVariantImage(product);
                                }
                            });
                            variantContainer.addView(optionView);
                        }
                        view.setTag(i);
                        binding.optionsContainer.addView(view);
                    }

                }

            }
            // On the first render the init variant is kept. Later renders re-resolve the index
            // from selectedValues, and the price is then redrawn.
            if (!pendingSelectionUpdate) {
                findSelectedVariantIndex();
            }
            pendingSelectionUpdate = false;
            updatePriceDisplay();
        } else {
            // When the options are hidden for a default-title product, the price is still updated.
            // With no options left at all, the container is only hidden.
            if (!showOptions) {
                if (!pendingSelectionUpdate) {
                    findSelectedVariantIndex();
                }
                pendingSelectionUpdate = false;
                updatePriceDisplay();
            }
            binding.optionsContainer.setVisibility(View.GONE);
        }
        // Runs after the price update, so its result feeds add-to-cart and the next
        // updatePriceDisplay, not the price already shown.
        findSelectedVariantIndex();

    }

    /**
     * Resolves selectedVariant from selectedVariantIndex and draws its price, compare-at price,
     * discount and option summary. With no variant, the views keep whatever they last showed.
     */
    private void updatePriceDisplay() {
        if (selectedVariantIndex != -1) {
            if (product.getVariantList() != null && product.getVariantList().size() > selectedVariantIndex) {
                selectedVariant = product.getVariantList().get(selectedVariantIndex);
            } else {
                selectedVariant = null;
            }
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            float originalPrice = selectedVariant.getOriginal_price();
            float price = selectedVariant.getPrice();
            String strPrice = formatter.formatPrice(String.valueOf(price), "product.price");
            binding.priceText.setText(strPrice);
            String sku = "";
            // Joins the variant's option values with " | ", skipping those that contain the
            // default-title value. For example, ["Red", "M"] gives "Red | M".
            ArrayList<ProductOptions> options = selectedVariant.getOptionList();
            if (options != null) {
                for (int j = 0; j < options.size(); j++) {
                    ProductOptions productOptions = options.get(j);
                    String name = productOptions.getName();
                    if (name.contains(getResources().getString(R.string.default_title_value))) {
                        continue;
                    }
                    sku = sku + name;
                    if (j < options.size() - 1) {
                        sku = sku + " | ";
                    }
                }
            }
            float totalDiscount = selectedVariant.getTotal_discount();
            String discount = "";
            // The compare-at price is shown only when it is above zero and the discount below is
            // also above zero. A zero discount hides it again.
            if (originalPrice > 0) {
                String compareAtPrice = formatter.formatPrice(String.valueOf(originalPrice), "product.compare_at_price");
                binding.compareAtPriceText.setText(compareAtPrice);
                binding.compareAtPriceText.setVisibility(View.VISIBLE);
            } else {
                binding.compareAtPriceText.setVisibility(View.GONE);
            }
            if (totalDiscount > 0) {
                String discountsPercent = formatter.formatDiscount(String.valueOf(totalDiscount));
                binding.discountText.setVisibility(View.VISIBLE);
                // The formatted discount is put into the percentage-off text, and the label is
                // shown only for a discount above zero.
                discount = String.format(getString(R.string.msg_percentage_off), discountsPercent);
                binding.discountText.setText(discount);
            } else {
                binding.discountText.setVisibility(View.GONE);
                binding.compareAtPriceText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(sku)) {
                binding.variantTitleText.setVisibility(View.VISIBLE);
                binding.variantTitleText.setText(Html.fromHtml(sku));
            } else {
                binding.variantTitleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the index of the first option with no value, or -1 once every option is filled, and
     * sets selectedVariantIndex to the matching variant or -1. A variant matches when its option
     * values, joined with no separator, equal the joined selected values, ignoring case. For
     * example, "Red" + "M" gives "RedM".
     */
    private int findSelectedVariantIndex() {
        // Also returns -1 early when the values filled so far already join to some variant's full
        // name. For example, selectedValues ["Red", "M"] and variants [Blue/S, Red/M] join to
        // "RedM", which matches index 1. ["Red", ""] returns 1 unless a variant's values join to
        // "Red".
        selectedVariantIndex = -1;
            String selcetdVariantValues = "";
            // Stops at the first unset value and tries the joined prefix against every variant. If
            // none matches, that value's index is returned.
            for (int i = 0; i < selectedValues.length; i++) {
                if (TextUtils.isEmpty(selectedValues[i])) {
                    ArrayList<Variant> variants = product.getVariantList();
                    for (int j = 0; j < variants.size(); j++) {
                        Variant variant = variants.get(j);
                        ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                        String value = "";
                        for (int k = 0; k < variantOptions.size(); k++) {
                            ProductOptions option = variantOptions.get(k);
                            value = value + option.getName();
                        }
                        if (selcetdVariantValues.equalsIgnoreCase(value)) {
                            selectedVariantIndex = j;
                            return -1;
                        }
                    }
                    return i;
                }

                selcetdVariantValues = selcetdVariantValues + selectedValues[i];
            }

            // Reached only when every value is set. With no matching variant, selectedVariantIndex
            // stays -1 and -1 is still returned.
            ArrayList<Variant> variants = product.getVariantList();
            for (int j = 0; j < variants.size(); j++) {
                Variant variant = variants.get(j);
                ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                String value = "";
                for (int k = 0; k < variantOptions.size(); k++) {
                    ProductOptions option = variantOptions.get(k);
                    value = value + option.getName();
                }
                if (selcetdVariantValues.equalsIgnoreCase(value)) {
                    selectedVariantIndex = j;
                    return -1;
                }
            }

        return -1;
    }

    /**
     * Copies the selected variant's option values, which are held in the option names, into
     * selectedValues in order. Extra variant options beyond selectedValues' length are ignored,
     * and any failure leaves the array partly filled.
     */
    private void syncSelectedOptions() {
        try {
            if (selectedVariant != null) {
                ArrayList<ProductOptions> variantOptions = selectedVariant.getOptionList();
                for (int i = 0; i < variantOptions.size(); i++) {
                    String optionName = variantOptions.get(i).getName();
                    if (selectedValues.length > i) {
                        selectedValues[i] = optionName;
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Loads the image into the given view as a square of half the screen width, for example 540 by
     * 540 on a 1080 pixel screen, center-cropped. On error, and only while still attached, it
     * retries without resizing or cropping. A second error or a null image shows the no-image
     * drawable.
     */
    private void loadSwatchImage(final Picasso imageLoader, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            final int dimension = formatter.getScreenWidth() / 2;
            imageLoader.load(imageInfo.getSrc())
                    .resize(dimension, dimension)
                    .transform(new ImageTransformation(activity, dimension, dimension))
                    .centerCrop()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (isAdded()) {
                                imageLoader.load(imageInfo.getSrc())
                                        .transform(new ImageTransformation(activity, dimension, dimension))
                                        .into(imageView, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                progressBar.setVisibility(View.GONE);
                                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                            }
                        }
                    });

        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the product-details config. The work runs on the IO scheduler and results arrive on
     * the main thread. A failed request is ignored, so no option rows are drawn.
     */
    private void fetchConfig() {
        GetConfigHandler handler = new GetConfigHandler(activity, getString(R.string.tag_analytics_pdp), new JSONObject());
        handler.sendRequest().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    public void handleConfig(ConfigModel model) {
                        // Without a response object the swatch configs keep their previous values,
                        // which are null on the first call, and the plain text rows are used.
                        if (model.object1 != null) {
                            try {
                                JSONObject responseObject = (JSONObject) model.object1;
                                if (responseObject.has("variant_swatch_king_config")) {
                                    swatchConfig = responseObject.getJSONObject("variant_swatch_king_config");
                                }
                                if (responseObject.has("variant_swatch_king")) {
                                    JSONObject customConfig = responseObject.getJSONObject("variant_swatch_king");
                                    // Requires the nested "custom_swatch_config" object. Its
                                    // absence throws to the catch, but a swatchConfig already read
                                    // above is kept.
                                    customSwatchConfig = customConfig.getJSONObject("custom_swatch_config");
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        // Pruning must happen before the first render so the first option never
                        // shows out-of-stock values.
                        if (!showOutOfStock){
                            removeUnavailableValues();
                        }
                        renderOptions(0);
                        showVariantImage(product);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Picks the product image matching the selected variant's first image, first by image id
     * ignoring case. Failing that, it compares file names from the last path segment against
     * product images whose type is null. A variant image path ending in shirt-red.jpg matches a
     * product image path ending in shirt-red.jpg.
     */
    private void showVariantImage(ProductModel product) {
        if (selectedVariant != null) {
            ArrayList<ImageInfo> shopifyVariantImageInfoArrayList = selectedVariant.getImageInfoArrayList();

            if (shopifyVariantImageInfoArrayList != null && shopifyVariantImageInfoArrayList.size() > 0) {
                String shopifyVariantImage = shopifyVariantImageInfoArrayList.get(0).getImageId();
                int index = -1;
                ArrayList<ImageInfo> productImages = product.getImageInfoList();
                for (int i = 0; i < productImages.size(); i++) {
                    String productImgId = productImages.get(i).getImageId();
                    if (shopifyVariantImage.equalsIgnoreCase(productImgId)) {
                        index = i;
                        break;
                    }
                }

                if (index == -1) {
                    try {
                        String fileName = "";
                        Uri shopifyVariantImageUri = Uri.parse(shopifyVariantImageInfoArrayList.get(0).getSrc());
                        fileName = shopifyVariantImageUri.getLastPathSegment();
                        if (!TextUtils.isEmpty(fileName)) {
                            for (int i = 0; i < productImages.size(); i++) {
                                if (productImages.get(i).getType() == null) {
                                    Uri productImageUri = Uri.parse(productImages.get(i).getSrc());
                                    String productImageName = productImageUri.getLastPathSegment();
                                    if (fileName.equalsIgnoreCase(productImageName)) {
                                        index = i;
                                        break;
                                    }
                                }

                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
                // When no product image matches, nothing is loaded and the previous image stays.
                // The product's main image must also be non-null.
                if (index != -1 && product.getImageInfo() != null) {
                    ImageInfo productImage = product.getImageInfoList().get(index);
                    loadSwatchImage(ImageLoaderFactory.getInstance(activity), binding.productImageView, binding.imageProgressBar, productImage);
                }
            } else {
                // A variant without images, or no selected variant, falls back to the product's
                // main image.
                loadSwatchImage(ImageLoaderFactory.getInstance(activity), binding.productImageView, binding.imageProgressBar, product.getImageInfo());
            }
        } else {
            loadSwatchImage(ImageLoaderFactory.getInstance(activity), binding.productImageView, binding.imageProgressBar, product.getImageInfo());
        }
        // Runs after every image update, so the subscription controls follow the newly resolved
        // selectedVariant.
        setupSubscriptionOptions();

    }


    /**
     * Backs the RecyclerView of one button or drop-down option row, with one item per value. A
     * click edits selectedValues and triggers a re-render like the tile handlers do.
     */
    private class VariantAdapter extends RecyclerView.Adapter<VariantAdapter.VariantViewHolder> {

        private ArrayList<String> values;
        private String selectedValue;
        private int optionIndex;
        /**
         * Indexes of hidden options. When empty, which is always the case in the styled path that
         * creates these adapters, later rows are removed by child position.
         */
        private ArrayList<Integer> selectedIndexes;
        private JSONArray dependentOptions;

        public VariantAdapter(ArrayList<String> values, String selectedValue, int i, ArrayList<Integer> availableVariants, JSONArray creatingOptions) {
            this.values = values;
            this.selectedValue = selectedValue;
            optionIndex = i;
            selectedIndexes = availableVariants;
            dependentOptions = creatingOptions;
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        @Override
        public VariantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, and the holder supplies its own layout params with an end
            // margin of top_margin_10.
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_options_layout_2, null);
            VariantViewHolder holder = new VariantViewHolder(view1);
            return holder;
        }

        @Override
        public void onBindViewHolder(VariantViewHolder holder, int position) {
            String value = values.get(position);
            try {
                // Reads currentStyle when the item is bound, not when the adapter was created.
                // Binding happens in a later layout pass, so it sees the style left by the last
                // option row processed. "lowercase" only turns off all-caps, and "uppercase" turns
                // it on.
                if (currentStyle.has("text")) {
                    String text = currentStyle.getString("text");
                    switch (text) {
                        case "lowercase":
                            holder.label.setAllCaps(false);
                            break;
                        case "uppercase":
                            holder.label.setAllCaps(true);
                            break;
                        case "capitalize":
                            holder.label.setText(formatter.capitalize(value));
                            break;
                    }
                }
                // The selected item also records its position, so the next rebuild scrolls back to
                // it.
                if (value.equals(selectedValue)) {
                    holder.itemView.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border_2));
                    holder.label.setTextColor(selectedTextColor);
                    scrollPosition = position;
                } else {
                    holder.itemView.setBackground(getResources().getDrawable(R.drawable.rectangle_border_variant));
                    holder.label.setTextColor(getResources().getColor(R.color.variant_option_text_and_border_color));
                }
                if (!TextUtils.isEmpty(value)) {
                    holder.label.setText(Html.fromHtml(value));
                } else {
                    holder.label.setText(" ");
                }
            } catch (Exception ignore) {
            }
            // The captured bind position is recorded for scrolling. This option and all later ones
            // are cleared, and the rows after this option are removed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollPosition = position;
                    for (int k = optionIndex; k < selectedValues.length; k++) {
                        selectedValues[k] = "";
                    }
                    for (int k = selectedValues.length - 1; k > optionIndex; k--) {
                        try {
                            if (selectedIndexes.size() > 0) {
                                for (int m = 0; m < binding.optionsContainer.getChildCount(); m++) {
                                    View view1 = binding.optionsContainer.getChildAt(m);
                                    if (((Integer) view1.getTag()) == k) {
                                        binding.optionsContainer.removeView(view1);
                                    }
                                }
                            } else {
                                binding.optionsContainer.removeViewAt(k);
                            }
                        } catch (Exception e) {
                                // Ignore
                        }
                    }
                    // Stores the label text as shown after Html.fromHtml, so a value "A &amp; B"
                    // is stored as "A & B". Translated labels are stored in their translated form.
                    selectedValues[optionIndex] = holder.label.getText().toString();
                    // Same auto-fill of hidden options as the tile handlers, each from the values
                    // the resolver still allows.
                    if (dependentOptions != null && dependentOptions.length() > 0) {
                        for (int k = optionIndex; k < selectedValues.length; k++) {
                            try {
                                ArrayList<ProductOptions> updatedOptions = dependencyResolver.getDependentOptions(product, productOptions, selectedValues, showOutOfStock);
                                ProductOptions productOption = updatedOptions.get(k);
                                for (int l = 0; l < dependentOptions.length(); l++) {
                                    String optionValue = dependentOptions.getString(l);
                                    if (productOption.getName().equals(optionValue)) {
                                        ArrayList<String> optionValues = productOption.getValues();
                                        selectedValues[k] = optionValues.get(0);
                                        break;
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }

                    // The styled render redraws all options whatever index is passed, so this list
                    // is rebuilt with the new selection highlighted.
                    renderOptions(optionIndex + 1);
                    showVariantImage(product);
                }
            });

        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Holds the item's text label and gives the item a right margin of top_margin_10 through
         * new layout params.
         */
        public class VariantViewHolder extends RecyclerView.ViewHolder {

            TextView label;

            public VariantViewHolder(View v) {
                super(v);
                label = v.findViewById(R.id.product_options_textView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int end = (int) getResources().getDimension(R.dimen.top_margin_10);
                params.setMargins(0, 0, end, 0);
                v.setLayoutParams(params);
            }

        }
    }

}
