/*
 * Shows the shopping cart: an asynchronous cart-config request fills the screen, listing the cart
 * items whose product type is null and building a footer of price rows. The same config switches
 * the coupon, gift-card, form and integration sections on or off. displayOrderDetails adds up the
 * signed row amounts into paymentAmount, and updateCartSummary then shows that total with the item
 * count and attaches the checkout listener, so the two must run in that order. Outgoing requests
 * go through navigate to the host BaseActivity together with this fragment's messenger. Replies
 * arrive as Messages and are handled by the handle…Result methods. The list's scroll position is
 * kept across pause and resume in a static Bundle that every instance shares.
 */
package com.brivadex.cart;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.MainMenuTypeThree;
import com.brivadex.MyApplication;
import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.adapters.ProductAdapter;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.data.cart.CartState;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.CartDataHelper;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class CartFragment extends BaseFragment implements DataCallback {

    private View footerView = null;
    private LinearLayout itemsContainer;
    private TagClickListener itemClickListener = null;
    /**
     * paymentAmount is reset to 0 and rebuilt as a signed sum on every displayOrderDetails pass,
     * and both the footer total and the summary bar show it.
     */
    float subtotal, paymentAmount, discountAmount;

    /**
     * Static, so one saved scroll state is shared by every instance of this fragment; it stays
     * null until the first onPause.
     */
    private static Bundle cartState;
    private DotProgressBar progressBar;
    private Button checkoutButton;
    /**
     * isLoading holds the config's has_gift_card flag and cartFlagSecondary its
     * has_discount_coupon flag. Each config response first resets them to false and true.
     */
    boolean isLoading, cartFlagSecondary;
    private CartButtonListener buttonListener = null;
    CartDataHelper cartHelper;
    private RelativeLayout loadingLayout, couponCodeLayout, giftCardLayout;
    private AppDataHandler appDataHandler;

    /**
     * Filled from the config's restricted_action_ids only when that array is non-empty; otherwise
     * it keeps its previous value, which starts as null.
     */
    private ArrayList<String> awaitedIds;
    private ArrayList<OrderDetailsItemModel> orderItems;
    private boolean autoLoadProducts;
    private Messenger messenger;
    private ArrayList<IntegrationsModel> integrations, middleIntegrationItems, aboveLineItemIntegrationItems;
    private CartAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private AppDetailsHelper appPreferences;
    private boolean cartRequestPending;
    private TextView integrationDetailsText;
    private String cartType;
    /**
     * Recomputed in updateCartSummary: true when any cart item has a non-empty selling plan id, in
     * which case the gift-card section is hidden.
     */
    private boolean clearCheckoutPending;
    /**
     * Built from the config's "reviews" object; when it is non-empty, recommendation products are
     * loaded with these identifiers instead of the price-only load.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private JSONObject analyticsJson;
    private boolean isVisibleToUser;
    private CartHost cartHost;
    TextView totalText;
    private boolean isBusy;
    private LinearLayout footerIntegrationLayout, formContainer, bottomLayout;
    private View rootView = null;
    private LayoutInflater inflater = null;
    BroadcastReceiver cartReceiver;

    /**
     * Sends the cart config request with empty JSON parameters and handles only onNext; errors and
     * completion are ignored. Nothing runs unless the fragment is still added, because every step
     * needs getString and the inflated views.
     */
    private void loadCartConfig() {

        AppLog.info("CardRelatedData", "CardRelatedData ");
        new GetConfigHandler(context, getString(R.string.cart), new JSONObject()).sendRequest()
                .a(io.a.a.b.a_2.a())
                .b(io.a.i.a_2.b())
                .a(new io.a.f.a_2() {
                    @Override
                    public void onNext(Object o) {
                        ConfigModel configModel = (ConfigModel) o;
                        if (isAdded()) {
                            // The item list and summary are drawn before the optional sections
                            // below, so the cart shows even if the config parsing that follows
                            // fails.
                            displayCartItems();
                            JSONObject jsonObject = new JSONObject();
                            if (configModel.object3 != null) {
                                try {
                                    jsonObject = (JSONObject) configModel.object3;
                                    AppLog.debug("CardRelatedData", "CardRelatedData " + jsonObject);
                                    // Defaults when a key is absent: gift card off, coupon on. For
                                    // example, {"has_gift_card": true} with no coupon key leaves
                                    // both flags true, and both sections become visible.
                                    isLoading = false;
                                    cartFlagSecondary = true;
                                    try {
                                        if (jsonObject.has(getString(R.string.has_discount_coupon))) {
                                            cartFlagSecondary = jsonObject.getBoolean(getString(R.string.has_discount_coupon));
                                        }
                                        if (jsonObject.has(getString(R.string.has_gift_card))) {
                                            isLoading = jsonObject.getBoolean(getString(R.string.has_gift_card));
                                        }
                                    } catch (Exception ignored) {
                                    }

                                    // The discount area is only touched when at least one feature
                                    // is on. The divider is hidden whenever either feature is off,
                                    // so it stays visible only when both are shown. For example,
                                    // coupon true and gift false hides the gift layout and the
                                    // divider and shows the coupon layout.
                                    if (cartFlagSecondary || isLoading) {
                                        RelativeLayout summaryDiscountRelativeLayout = (RelativeLayout) footerView.findViewById(R.id.summary_discount_relativeLayout);
                                        totalText = (TextView) footerView.findViewById(R.id.offers_divider);
                                        summaryDiscountRelativeLayout.setVisibility(View.VISIBLE);
                                        refreshDiscountUI();
                                        if (isLoading) {
                                            giftCardLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            giftCardLayout.setVisibility(View.GONE);
                                            totalText.setVisibility(View.GONE);
                                        }
                                        if (cartFlagSecondary) {
                                            couponCodeLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            couponCodeLayout.setVisibility(View.GONE);
                                            totalText.setVisibility(View.GONE);
                                        }
                                    }

                                    // The value is a string containing JSON array text, so it is
                                    // parsed a second time. For example, the text ["a","b"] gives
                                    // awaitedIds [a, b], while [] leaves awaitedIds unchanged.
                                    if (jsonObject.has("restricted_action_ids")) {
                                        String restrictedIds = jsonObject.getString("restricted_action_ids");
                                        JSONArray ids = (new JSONArray(restrictedIds));
                                        if (ids.length() > 0) {
                                            awaitedIds = new ArrayList<>();
                                            for (int i = 0; i < ids.length(); i++) {
                                                awaitedIds.add(ids.getString(i));
                                            }
                                        }
                                    }
                                    // isNull is true both for a missing key and for JSON null, so
                                    // the object is read only when it is really present. It is
                                    // wrapped in a one-element list for the metafield conversion.
                                    if (!jsonObject.isNull("reviews")) {
                                        analyticsJson = jsonObject.getJSONObject("reviews");
                                        if (analyticsJson != null) {
                                            ArrayList<JSONObject> metaFields = new ArrayList<>();
                                            metaFields.add(analyticsJson);
                                            metafieldIdentifiers = AnalyticsTracker.ImageLoader.toMetafields(metaFields);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // A non-empty integrations list shows and renders the form, and the
                            // title line appears only if the config has a title key. When object2
                            // is null, the form container keeps its current visibility.
                            if (configModel.object2 != null) {
                                integrations = (ArrayList<IntegrationsModel>) configModel.object2;
                                if (integrations != null && integrations.size() > 0) {
                                    if (jsonObject.has(getString(R.string.title))) {
                                        try {
                                            integrationDetailsText.setText(jsonObject.getString(getString(R.string.title)));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        integrationDetailsText.setVisibility(View.VISIBLE);
                                    }
                                    formContainer.setVisibility(View.VISIBLE);
                                    renderForm();
                                } else {
                                    formContainer.setVisibility(View.GONE);
                                }
                            }

                            // When object1 is missing, the old list from an earlier response is
                            // cleared and the footer section hidden, so stale integrations are not
                            // kept. If there was no earlier list, the layout is left as it is.
                            if (configModel.object1 != null) {
                                middleIntegrationItems = (ArrayList<IntegrationsModel>) configModel.object1;
                                if (middleIntegrationItems != null && middleIntegrationItems.size() > 0) {
                                    footerIntegrationLayout.setVisibility(View.VISIBLE);
                                } else {
                                    footerIntegrationLayout.setVisibility(View.GONE);
                                }
                            } else if (middleIntegrationItems != null) {
                                middleIntegrationItems.clear();
                                footerIntegrationLayout.setVisibility(View.GONE);
                            }

                            // Same rule as the footer integrations, applied to object4 and
                            // bottomLayout.
                            if (configModel.object4 != null) {
                                aboveLineItemIntegrationItems = (ArrayList<IntegrationsModel>) configModel.object4;
                                if (aboveLineItemIntegrationItems != null && aboveLineItemIntegrationItems.size() > 0) {
                                    bottomLayout.setVisibility(View.VISIBLE);
                                } else {
                                    bottomLayout.setVisibility(View.GONE);
                                }
                            } else if (aboveLineItemIntegrationItems != null) {
                                aboveLineItemIntegrationItems.clear();
                                bottomLayout.setVisibility(View.GONE);
                            }

                        }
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
     * Holds the filtered list from the latest displayCartItems call; updateCartSummary counts its
     * quantities.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;

    /**
     * With items, a new CartAdapter is attached every time, the footer rows and summary are
     * rebuilt, and the saved scroll position is reapplied. Without items, the empty state is
     * shown, and a pending CartState triggers checkPreSelectedVariants(true).
     */
    private void displayCartItems() {

        cartItems = getCartItemsWithoutType();
        if (cartItems != null && cartItems.size() > 0) {
            adapter = new CartAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            displayOrderDetails();
            // Applied after the new adapter is set, so the saved scroll state is given to the list
            // that now holds the items.
            restoreRecyclerState();
        } else {
            showEmptyCart();
            if (CartState.getInstance() != null && CartState.getInstance().pending) {
                checkPreSelectedVariants(Boolean.valueOf(true));
            }
            try {
                // Any adapter attached by an earlier non-empty load is notified, so it redraws
                // after the list is emptied.
                cartItems.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Keeps only the items whose product type is null; any non-null type, even an empty string,
     * excludes the item. For example, types null, "gift", null give two items. The result is
     * always a new list.
     */
    public ArrayList<ShoppingCartItem> getCartItemsWithoutType() {
        ArrayList<ShoppingCartItem> tempCartItems = appDataHandler.getCartItems();
        ArrayList<ShoppingCartItem> itemList = new ArrayList<>();
        for (int i = 0; i < tempCartItems.size(); i++) {
            if (tempCartItems.get(i).getProduct().getProduct_type() == null) {
                itemList.add(tempCartItems.get(i));
            }
        }
        return itemList;
    }

    public void trackScreen() {
        sendCartAnalytics2();
    }

    /**
     * Sends a screen event with the cart screen as the feature name, "screens" as the action and
     * the platform macro. Any exception is passed to ErrorReportTask with the app id instead of
     * being thrown.
     */
    private void sendCartAnalytics2() {
        try {
            JSONObject jSONObjectAttributes = new JSONObject();
            String screenName = getString(R.string.tag_analytics_cart);
            jSONObjectAttributes.put(getString(R.string.tag_analytics_feature_name), screenName);
            jSONObjectAttributes.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            CartAnalytics.sendEvent(macros, jSONObjectAttributes);
        } catch (Exception e) {
            new plobalapps.android.baselib.utils.ErrorReportTask(getActivity(), e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * The scroll position is saved here, while the RecyclerView and its layout manager still
     * exist, so the next displayCartItems can restore it.
     */
    @Override
    public void onPause() {
        super.onPause();
        AnalyticsLogger.log("CarPg-onPause");
        saveRecyclerState();
        isVisibleToUser = false;

    }


    /**
     * Clears the main menu's pending selection when it points at the cart, and resets the busy and
     * pending-request flags. For the "primary" cart type it tells onFragmentVisible whether the
     * currency changed. It then always sends request 34.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log("CarPg-onResume");

        if (MainMenuTypeThree.menuPositionSet && MainMenuTypeThree.featureIdSelected.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_cart))) {
            MainMenuTypeThree.featureIdSelected = "";
        }
        isBusy = false;
        AppLog.info("onResume", "onFragmentVisisble...1." + cartType + "..." + isVisibleToUser);
        cartRequestPending = false;
        if (cartType.equals("primary")) {
            // true only when auto-loading is on and the stored earlier currency differs, ignoring
            // case, from the currently selected one. For example, "USD" against "EUR" gives true,
            // and "usd" against "USD" gives false.
            if (autoLoadProducts && !prefs.getString(getContext().getString(R.string.tag_earlier_selected_currency), "").equalsIgnoreCase(AppConfig.config.getSelectedCurrency().getCurrency_code())) {
                onFragmentVisible(true);
            } else {
                onFragmentVisible(false);
            }
        }
        Bundle pb = new Bundle();
        pb.putString("TAG", getResources().getString(R.string.cart_order_details));

        // Sent on every resume for every cart type, with TAG set to the cart order details string.
        navigate(34, pb);
    }

    /**
     * Returns at once when there are no order rows, leaving the footer, paymentAmount and the
     * summary bar as they were. Otherwise it clears and re-inflates one row per model, then writes
     * the total.
     */
    private void displayOrderDetails() {
        AnalyticsLogger.log("CarPg-displayOrderDetails");
        if (orderItems == null || orderItems.size() == 0)
            return;

        itemsContainer = footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        itemsContainer.removeAllViews();

        // Reset before the loop so repeated calls do not add the amounts twice.
        paymentAmount = 0;
        String fmt;
        for (int i = 0; i < orderItems.size(); i++) {
            OrderDetailsItemModel model = orderItems.get(i);
            // Inflated without a parent, hence the lint suppression; addView at the end of the
            // loop attaches the row.
            @SuppressLint("InflateParams")
            View view = inflater.inflate(R.layout.order_details_item, null);

            TextView textView = (TextView) view.findViewById(R.id.order_details_item_name_textview);
            TextView valueTextView = (TextView) view.findViewById(R.id.order_details_item_value_textview);
            String modelText = model.getName();
            float modelPrice = model.getAmount();

            textView.setText(modelText);

            // The shipping row is matched by name, ignoring case, and a zero amount shows the
            // green free label instead of a price.
            if (modelText.equalsIgnoreCase(getString(R.string.shipping_charges)) && modelPrice == 0) {
                valueTextView.setText(getString(R.string.label_free));
                valueTextView.setTextColor(getResources().getColor(R.color.green));
            } else {

                // With currency formatting on, every row uses the cart.subtotal format; otherwise
                // the default price format is used.
                if (AppConfig.Flags.useCurrencyFormat) {
                    if (modelText.equals(getString(R.string.discount))) {
                        fmt = CartAnalytics.formatPrice(String.valueOf(model.getAmount()), "cart.subtotal");
                        valueTextView.setText(fmt);
                    } else {
                        fmt = CartAnalytics.formatPrice(String.valueOf(model.getAmount()), "cart.subtotal");
                        valueTextView.setText(fmt);
                    }
                } else {
                    fmt = CartAnalytics.formatPriceDefault(String.valueOf(model.getAmount()));
                    valueTextView.setText(fmt);
                }
            }

            // The sign comes from isAdd and not from the name. For example, Subtotal 100 (add),
            // Discount 10 (not add) and Shipping 0 (add) give 90.
            if (model.isAdd()) {
                paymentAmount += model.getAmount();
            } else {
                paymentAmount -= model.getAmount();
            }

            itemsContainer.addView(view);
        }

        ((TextView) footerView.findViewById(R.id.txt_edit_total_value)).setText(CartAnalytics.formatPrice(String.valueOf(paymentAmount), "cart.total"));
        // Must follow the loop, because the summary bar reads the paymentAmount computed above.
        updateCartSummary();
    }

    /**
     * Request 27 with TAG set to the list string; handleOrderDetailsResult calls this after a
     * successful order-details reply.
     */
    private void openListScreen() {
        Bundle pb = new Bundle();
        pb.putString("TAG", getResources().getString(R.string.list));
        navigate(27, pb);
    }

    /**
     * Reads the row position from the clicked view's tag, which must be an Integer or the cast
     * fails. A null or negative tag is ignored; any other value opens a CartItemDialog for that
     * position.
     */
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            if (position != null && position >= 0) {
                CartItemDialog dialog = new CartItemDialog(CartFragment.this, position);
                dialog.show();
            }
        }
    }

    /**
     * The count adds up quantities, not lines: two lines with quantities 3 and 1 show 4. Any
     * subscription item hides the gift card and divider. Otherwise they are shown only when the
     * gift-card flag is on, and left as they are when it is off.
     */
    private void updateCartSummary() {
        clearCheckoutPending = false;
        TextView itemCountTextView = (TextView) rootView.findViewById(R.id.txtview_item_count);
        TextView totalTextView = (TextView) rootView.findViewById(R.id.txtview_total);
        int count = 0;
        for (int i = 0; i < cartItems.size(); i++) {
            count += cartItems.get(i).getQuantity();
            if ((cartItems.get(i).getSelling_plan_id() != null) && (!cartItems.get(i).getSelling_plan_id().isEmpty())) {
                clearCheckoutPending = true;
            }
        }
        if (clearCheckoutPending) {
            if (giftCardLayout != null) {
                giftCardLayout.setVisibility(View.GONE);
            }

            if (totalText != null) {
                totalText.setVisibility(View.GONE);
            }
        } else if (isLoading) {
            if (giftCardLayout != null) {
                giftCardLayout.setVisibility(View.VISIBLE);
            }
            if (totalText != null) {
                totalText.setVisibility(View.VISIBLE);
            }
        }

        itemCountTextView.setText(String.format(context.getString(R.string.msg_items_count), String.valueOf(count)));
        totalTextView.setText(String.format(context.getString(R.string.msg_total_tems_count), CartAnalytics.formatPrice(String.valueOf(paymentAmount), "cart.total")));
        // The checkout listener is attached only here, so checkout responds only after a summary
        // has been drawn.
        checkoutButton.setOnClickListener(buttonListener);
        checkoutButton.setBackgroundColor((ContextCompat.getColor(context, R.color.solid_style_background_color)));

        ((RelativeLayout) rootView.findViewById(R.id.layout_item_rupees)).setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        ((RelativeLayout) footerView.findViewById(R.id.layout_price_details)).setVisibility(View.VISIBLE);
        ((RelativeLayout) rootView.findViewById(R.id.layout_place_order)).setVisibility(View.VISIBLE);
        ((RelativeLayout) rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout)).setVisibility(View.GONE);

    }

    /**
     * Does nothing while detached. The host must be a BaseActivity, and this fragment's messenger
     * is passed with every request.
     */
    public void navigate(int id, Bundle pb) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dispatchRequest(id, pb, messenger);
        }
    }

    /**
     * Acts only on success: an ID other than -1 shows the remove message, and -1 shows the adding
     * message. A failed reply shows nothing.
     */
    private void handleWishlistResult(Message msg) {
        try {
            Bundle b = msg.getData();
            boolean result = b.getBoolean("REQUEST_STATUS");
            if (result) {
                int i = b.getInt("ID");
                if (i != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }
            }
        } catch (Exception e) {
            new plobalapps.android.baselib.utils.ErrorReportTask(context, e, ErrorTags.appId, ErrorTags.extraInfo, cartHost.getClass().getSimpleName()).execute();
        }
    }

    /**
     * The four recommendation types share one handling path. The integration model carries the
     * inflated row view, and that row's spinner is hidden whether or not the request succeeded.
     * Types not listed are ignored, and all exceptions are swallowed.
     */
    private void handleRecommendations(Message msg) {
        try {
            Bundle b = msg.getData();
            final boolean result = b.getBoolean("REQUEST_STATUS");
            if (b.containsKey(getString(R.string.type))) {
                final String type = b.getString(getString(R.string.type));
                switch (type) {
                    case "Upsell":
                    case "CrossSell":
                    case "BoughtTogether":
                    case "Related":
                        IntegrationsModel integrationsModel = (IntegrationsModel) b.getSerializable(getString(R.string.integrations));
                        final View itemView = (View) integrationsModel.getDetailsObject();
                        RelativeLayout progressBar = (RelativeLayout) itemView.findViewById(R.id.horizontal_scroll_products_progressbar_relativelayout);
                        progressBar.setVisibility(View.GONE);
                        if (result) {
                            final ArrayList products = b.getParcelableArrayList(getString(R.string.list));
                            // Set to false once the metafield load starts, so at most one
                            // loadProducts call is made per reply.
                            boolean loadMetaData = true;
                            //Relative layout showing reccomendations in CartScreen
                            RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.horizontal_scroll_products_relativeLayout);
                            relativeLayout.setVisibility(View.VISIBLE);
                            RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.horizontal_scroll_products_recyclerView);
                            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                            recyclerView.setHasFixedSize(true);
                            final ProductAdapter productAdapter = new ProductAdapter(context.getApplicationContext(), products, type, getString(R.string.tag_analytics_cart), analyticsJson,false);
                            recyclerView.setAdapter(productAdapter);
                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                appPreferences.loadProducts(context.getApplicationContext(), products, null, true, false, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {
                                        if (productAdapter != null) {
                                            productAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object data) {
                                    }
                                });
                                loadMetaData = false;
                            }

                            // The price-only load runs only when no metafield identifiers exist
                            // and price display is enabled; both callbacks just refresh the
                            // adapter.
                            if (loadMetaData && CartAnalytics.isPriceEnabled()) {
                                appPreferences.loadProducts(context.getApplicationContext(), products, null, true, true, metafieldIdentifiers, new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object data) {
                                        if (productAdapter != null) {
                                            productAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object data) {
                                    }
                                });
                            }
                            if (autoLoadProducts) {
                                refreshProducts(products, productAdapter);
                            }
                        } else {
                            // A failed recommendation request removes its whole row from the
                            // footer integrations.
                            footerIntegrationLayout.removeView(itemView);
                        }
                        break;
                    case "local_delivery":
                        if (result) {
                            renderForm();
                        } else {
                            // Offline failures show the message the reply stored under the
                            // check_internet key; failures while connected still render the form.
                            if (NetworkUtils.isConnected()) {
                                renderForm();
                            } else {
                                showMessage(b.getString(getString(R.string.check_internet)));
                            }
                        }
                        break;
                }
            } else if (b.containsKey(getString(R.string.message))) {
                showMessage(b.getString(getString(R.string.message)));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the static bundle on every pause, so only the latest position is kept. It relies on
     * the layout manager being set.
     */
    private void saveRecyclerState() {
        cartState = new Bundle();
        Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
        cartState.putParcelable("recycler_state", listState);
    }


    /**
     * Does nothing before the first save; because the bundle is static, a position saved by one
     * instance also applies to another.
     */
    private void restoreRecyclerState() {
        if (cartState != null) {
            Parcelable listState = cartState.getParcelable("recycler_state");
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }


    /**
     * Acts only on replies tagged with the logged-in check. If logged in and online, the loading
     * overlay is shown over a transparent background. If not logged in and the app agrees,
     * LoginActivity starts for result code 303 with the payment amount and source screen, using a
     * slide transition.
     */
    private void handleLoginResult(Message msg) {
        try {
            Bundle b = msg.getData();
            boolean result = b.getBoolean("REQUEST_STATUS");
            if (b.containsKey("TAG") && b.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                if (b.getBoolean(getString(R.string.is_user_loged_in))) {

                    if (NetworkUtils.isConnected()) {
                        progressBar.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setBackgroundColor(0);
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                } else {
                    if (!MyApplication.getInstance().isLoggedIn(requireActivity())) {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        loginIntent.putExtra("payment_amount", paymentAmount);
                        loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
                        startActivityForResult(loginIntent, 303);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }

                }
            }

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.appId, ErrorTags.extraInfo, getClass().getSimpleName()).execute();
        }
    }


    /**
     * When detached, it only hides the spinner and overlay. When attached, a coupon-tagged reply
     * hides them and shows the reply's message on failure. ensureBundle runs in both cases.
     */
    private void handleCouponResult(Message msg) {
        try {
            if (!isAdded()) {
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            } else {
                Bundle b = msg.getData();
                boolean requestStatus = b.getBoolean("REQUEST_STATUS");
                boolean isPromotedCoupon = b.getBoolean("remove_coupon_code");

                if (b.containsKey("TAG")) {
                    String tag = b.getString("TAG");
                    if (tag.equalsIgnoreCase(getString(R.string.coupon))) {
                        progressBar.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        if (!requestStatus) {
                            showMessage(b.getString(getString(R.string.message)));
                        }
                    } else {
                        tag.equalsIgnoreCase(getString(R.string.tag_details));
                    }
                }
            }
            ensureBundle();

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.appId, ErrorTags.extraInfo, getClass().getSimpleName()).execute();

        }

    }


    /**
     * Ignored when detached. It always makes the list visible again, and it opens the list screen
     * only when the reply succeeded and contains the order-details key.
     */
    private void handleOrderDetailsResult(Message msg) {
        if (!isAdded()) return;
        try {
            Bundle b = msg.getData();
            boolean result = b.getBoolean("REQUEST_STATUS");
            recyclerView.setVisibility(View.VISIBLE);
            if (result && b.containsKey(getString(R.string.cart_order_details))) {
                b.getBoolean(getString(R.string.cart_order_details));
                openListScreen();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, ErrorTags.appId, ErrorTags.extraInfo, getClass().getSimpleName()).execute();
        }
    }

}
