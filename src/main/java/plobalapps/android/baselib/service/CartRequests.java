package plobalapps.android.baselib.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ecommerce.plobalapps.shopify.api.model.checkout.AppliedGiftCard;
import ecommerce.plobalapps.shopify.common.ModelFields;
import ecommerce.plobalapps.shopify.data.discount.DiscountManager;
import ecommerce.plobalapps.shopify.data.discount.DiscountModel;
import ecommerce.plobalapps.shopify.data.models.CartCache;
import ecommerce.plobalapps.shopify.data.models.Checkout;
import ecommerce.plobalapps.shopify.data.product.repository.ProductRepository;
import ecommerce.plobalapps.shopify.storefront.CartLines;
import ecommerce.plobalapps.shopify.storefront.CheckoutMapper;
import ecommerce.plobalapps.shopify.storefront.CheckoutService;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.Tags;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.OrderDetailsItemModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.integrations.CartLocalDeliveryModel;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppConstants;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorTags;

/**
 * The cart's requests on the local cart (AppDataHandler): its lines (9), the order details (27, 34),
 * the validation against the shop's stock (31), the checkout's route (16), the web checkout (43)
 * and the local-delivery slots (59).
 */
public final class CartRequests extends RequestGroup {
    /** The keys a cart request may carry that its reply gives back. */
    private static final String[] ECHO = {"TAG", "product_position", "adapter_position", "FROM", "source_screen",
            "update_cart_discount_ui", "SOURCE PAGE"};

    public CartRequests(Context context) {
        super(context);
    }

    /**
     * 9: TAG add / update (ID: the new quantity) / delete / list / clear_list / add_all on the line
     * of cart_item (a ShoppingCartItem; a list for add_all). Reply TAG, REQUEST_STATUS, the
     * message under the TAG's string (add, update, delete, add_all), and the request's
     * product_position, adapter_position and FROM. A delete reply has no ID: the line is already
     * gone from the store, which the screens read.
     */
    void cart(Bundle request, Reply reply) {
        String tag = request.getString("TAG");
        reply.echo(request, ECHO);
        AppDataHandler store = store();
        ShoppingCartItem item = request.getParcelable(k("cart_item"));
        if (is(tag, "add")) {
            add(store, item, reply);
        } else if (is(tag, "tag_update", "update")) {
            update(store, item, request.getInt("ID", item == null ? 0 : item.getQuantity()), reply);
        } else if (is(tag, "delete")) {
            int index = store.findCartItem(item);
            if (index >= 0) {
                store.removeItem(index);
            }
            reply.status(item != null);
            reply.data.putString(k("delete"), item != null ? text("service_removed_from_cart", "Removed from your cart")
                    : text("service_request_failed", "Something went wrong. Please try again."));
        } else if (is(tag, "clear_list")) {
            if (request.getBoolean(k("tag_is_from_buy_now"))) {
                store.setBuyNowItem(null);
            } else {
                store.clearCart();
            }
            reply.status(true);
        } else if (is(tag, "add_all")) {
            ArrayList<ShoppingCartItem> items = request.getParcelableArrayList(k("cart_item"));
            if (items != null) {
                for (ShoppingCartItem line : items) {
                    store.addToCart(line);
                }
            }
            reply.status(items != null);
            reply.data.putString(k("add_all"), text("product_update_to_cart", "Cart updated"));
            reply.data.putParcelableArrayList(k("cart_item"), new ArrayList<>(store.getCartItems()));
        } else {
            reply.status(true);
            reply.data.putParcelableArrayList(k("cart_item"), new ArrayList<>(store.getCartItems()));
        }
    }

    private void add(AppDataHandler store, ShoppingCartItem item, Reply reply) {
        if (item == null) {
            reply.status(false).data.putString(k("add"), text("service_request_failed", "Something went wrong. Please try again."));
            return;
        }
        int index = store.findCartItem(item);
        int inCart = index >= 0 ? store.getCartItems().get(index).getQuantity() : 0;
        String refusal = stockRefusal(item, inCart + Math.max(1, item.getQuantity()));
        if (refusal != null) {
            reply.status(false).putMessage(refusal).data.putString(k("add"), refusal);
            return;
        }
        store.addToCart(item);
        reply.status(true).data.putString(k("add"), text("added_to_your_bag", "Added to your cart"));
    }

    private void update(AppDataHandler store, ShoppingCartItem item, int quantity, Reply reply) {
        int index = store.findCartItem(item);
        if (item == null || (index < 0 && quantity <= 0)) {
            reply.status(false).data.putString(k("tag_update"), text("service_request_failed", "Something went wrong. Please try again."));
            return;
        }
        String refusal = quantity > 0 ? stockRefusal(item, quantity) : null;
        if (refusal != null) {
            reply.status(false).putMessage(refusal).data.putString(k("tag_update"), refusal);
            return;
        }
        if (index >= 0) {
            store.updateCartItem(index, quantity);
        } else {
            item.setQuantity(quantity);
            store.addToCart(item);
        }
        reply.status(true).data.putString(k("tag_update"), text("product_update_to_cart", "Cart updated"));
    }

    /** Why the quantity of the item's variant can't be had (its known stock), or null. */
    public String stockRefusal(ShoppingCartItem item, int quantity) {
        Variant variant = variant(item);
        if (variant == null) {
            return null;
        }
        if (variant.isQuantityCheck()) {
            return text("no_quantity", "Not enough stock");
        }
        if (variant.getQuantity() > 0 && quantity > variant.getQuantity()) {
            return onlyLeft(variant.getQuantity());
        }
        return null;
    }

    private String onlyLeft(int available) {
        return String.format(text("msg_only_product_available", "Only %1$s left"), String.valueOf(available));
    }

    /** The line's variant in its product (by id, else by index), or null. */
    static Variant variant(ShoppingCartItem item) {
        ProductModel product = item == null ? null : item.getProduct();
        if (product == null || product.getVariantList() == null) {
            return null;
        }
        for (Variant variant : product.getVariantList()) {
            if (variant != null && !TextUtils.isEmpty(item.getVariant_id()) && item.getVariant_id().equals(variant.getVariants_Id())) {
                return variant;
            }
        }
        int index = item.getVariantIndex();
        return TextUtils.isEmpty(item.getVariant_id()) && index >= 0 && index < product.getVariantList().size()
                ? product.getVariantList().get(index) : null;
    }

    /**
     * 27: the order details of the cart: the sub-total of its lines, and the discount and the gift
     * cards of the shop's checkout while that checkout has the cart's lines. Reply TAG, REQUEST_STATUS and list
     * (OrderDetailsItemModels; the screens add the rows marked add and take off the others).
     */
    void orderDetails(Bundle request, Reply reply) {
        reply.echo(request, "TAG");
        ArrayList<OrderDetailsItemModel> rows = new ArrayList<>();
        BigDecimal subtotal = BigDecimal.ZERO;
        for (ShoppingCartItem item : new ArrayList<>(store().getCartItems())) {
            Variant variant = variant(item);
            if (variant != null) {
                subtotal = subtotal.add(new BigDecimal(Float.toString(variant.getPrice())).multiply(BigDecimal.valueOf(item.getQuantity())));
            }
        }
        rows.add(row(text("sub_total_text", "Subtotal"), subtotal, true));
        DiscountModel discount = DiscountManager.getAppliedDiscount();
        Checkout checkout = new CheckoutService(context).current();
        if (discount != null && discount.applied && checkout != null
                && CartLines.same(checkout.lineItems, CartLines.read(context))) {
            BigDecimal amount = new BigDecimal(TextUtils.isEmpty(discount.amount) ? "0" : discount.amount);
            if (amount.signum() > 0) {
                rows.add(row(text("discount", "Discount"), amount, false));
            }
        }
        if (checkout != null && CartLines.same(checkout.lineItems, CartLines.read(context))) {
            for (AppliedGiftCard card : checkout.appliedGiftCards) {
                rows.add(row(text("msg_offer_title_gift", "Gift card") + " ****" + card.lastCharacters,
                        new BigDecimal(TextUtils.isEmpty(card.amountUsed) ? "0" : card.amountUsed), false));
            }
        }
        reply.status(true).data.putParcelableArrayList(k("list"), rows);
    }

    /** An order details row (the model has no id setter; its parcel form sets none either). */
    private static OrderDetailsItemModel row(String name, BigDecimal amount, boolean add) {
        OrderDetailsItemModel row = new OrderDetailsItemModel();
        row.setName(name);
        row.setAmount(amount.floatValue());
        row.setIsAdd(add);
        return row;
    }

    /** 34 (TAG cart_order_details): whether the cart has order details to ask for (27). */
    void orderDetailsFlag(Bundle request, Reply reply) {
        reply.status(true).data.putBoolean(k("cart_order_details"), !store().getCartItems().isEmpty());
    }

    /**
     * 31: validates the cart against the shop's stock: every line's variant must be for sale with
     * its quantity available. Lines are marked (available quantity, out of stock). Reply TAG,
     * REQUEST_STATUS (the check was made), cartValid ("true" / "false") and message.
     */
    void validate(Bundle request, Reply reply) throws IOException {
        reply.echo(request, "TAG");
        ArrayList<ShoppingCartItem> items = store().getCartItems();
        if (items.isEmpty()) {
            reply.status(true).putMessage(text("shopping_cart_is_empty", "Your cart is empty"));
            reply.data.putString(k("cartValid"), "false");
            return;
        }
        app();
        String problem = null;
        for (ShoppingCartItem item : new ArrayList<>(items)) {
            Variant variant;
            try {
                variant = ProductRepository.productOfVariant(null, item.getVariant_id()).getVariantList().get(0);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                if (isNetwork(e)) {
                    reply.status(false).putMessage(text("cart_valiaton_failed", "We could not check your cart. Please try again."));
                    return;
                }
                variant = null;
            }
            String title = item.getProduct() == null ? "" : item.getProduct().getTitle();
            if (variant == null || variant.getQuantity() <= 0) {
                item.setAvailableForSale(false);
                item.setIsOutOfStock(true);
                item.setAvailQuantity(0);
                if (problem == null) {
                    problem = TextUtils.isEmpty(title) ? text("outOfStock", "Out of stock") : title + ": " + text("outOfStock", "Out of stock");
                }
            } else {
                item.setAvailableForSale(true);
                item.setIsOutOfStock(false);
                item.setAvailQuantity(variant.getQuantity());
                if (item.getQuantity() > variant.getQuantity() && problem == null) {
                    problem = TextUtils.isEmpty(title) ? onlyLeft(variant.getQuantity()) : title + ": " + onlyLeft(variant.getQuantity());
                }
            }
        }
        reply.status(true).data.putString(k("cartValid"), problem == null ? "true" : "false");
        if (problem != null) {
            reply.putMessage(problem);
        }
    }

    private static boolean isNetwork(Exception e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof IOException) {
                return true;
            }
        }
        return false;
    }

    /**
     * 16: the checkout's route: ID (get_view_type), get_view_type (the native checkout; false: the
     * web checkout), TAG (the customer-account setting: required, optional or disabled) and
     * is_user_loged_in. The app details also give the checkout version (ErrorTags, AppConstants).
     */
    void checkoutViewType(Bundle request, Reply reply) throws IOException {
        JSONObject app = app();
        reply.echo(request, "ID");
        JSONObject settings = app.optJSONObject("settings");
        String type = settings == null ? "" : settings.optString("checkout_type", "native");
        if (settings != null && settings.has("checkout_version")) {
            AppConfig.checkoutVersion = settings.optString("checkout_version");
            AppConstants.checkoutVersion = AppConfig.checkoutVersion;
            ErrorTags.checkoutVersion = AppConfig.checkoutVersion;
        }
        reply.status(true);
        reply.data.putBoolean(k("get_view_type"), !"web".equalsIgnoreCase(type));
        reply.data.putString("TAG", customerAccount());
        reply.data.putBoolean(k("is_user_loged_in"), signedIn());
    }

    /**
     * 43: the web checkout of the cart: the shop's checkout of its lines, with order_attributes and
     * the note of the integrations; its page (webUrl) is what the checkout screen opens. Reply
     * REQUEST_STATUS, url, or message.
     */
    @SuppressWarnings("unchecked")
    void webCheckout(Bundle request, Reply reply) throws IOException {
        reply.echo(request, "TAG");
        app();
        Serializable attributes = request.getSerializable("order_attributes");
        Serializable integrations = request.getSerializable(k("integrations"));
        String note = integrations instanceof ArrayList ? Tags.note((ArrayList<IntegrationsModel>) integrations) : null;
        Map<String, String> attributeMap = attributes instanceof Map ? new HashMap<>((Map<String, String>) attributes) : null;
        if (store().getCartItems().isEmpty()) {
            reply.status(false).putMessage(text("shopping_cart_is_empty", "Your cart is empty"));
            return;
        }
        try {
            Checkout checkout = new CheckoutService(context).ensure(CartLines.read(context), null, null, attributeMap, note);
            CartCache.put(CheckoutMapper.cart(checkout));
            reply.status(true).data.putString("url", checkout.webUrl);
        } catch (StorefrontException e) {
            reply.status(false).putMessage(TextUtils.isEmpty(e.getMessage()) ? text("cart_valiaton_failed",
                    "We could not check your cart. Please try again.") : e.getMessage());
        }
    }

    /**
     * 59 (type local_delivery): the time slots of the chosen date go into the delivery model
     * (local_delivery: the integration whose details object is a CartLocalDeliveryModel, or that
     * model). Slots come from the integration's values ("10:00 - 13:00", ...); today's past slots
     * are left out. Reply REQUEST_STATUS, type and local_delivery.
     */
    void localDelivery(Bundle request, Reply reply) {
        reply.echo(request, "TAG", k("type"), "local_delivery", k("integrations"));
        Object value = request.get("local_delivery");
        IntegrationsModel integration = value instanceof IntegrationsModel ? (IntegrationsModel) value : null;
        Object details = integration != null ? integration.getDetailsObject() : value;
        if (!(details instanceof CartLocalDeliveryModel)) {
            reply.status(false).putMessage(text("service_request_failed", "Something went wrong. Please try again."));
            return;
        }
        final CartLocalDeliveryModel delivery = (CartLocalDeliveryModel) details;
        final ArrayList<String> slots = slots(integration, delivery.getSelected_display_date());
        // The screen's model is filled on the main thread, after the screen has reset it for the
        // new date (the reply, sent next, reaches the screen after this).
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = delivery.getTimeListArrayList();
                if (list == null) {
                    list = new ArrayList<>();
                    ModelFields.set(delivery, "timeListArrayList", list);
                }
                list.clear();
                list.addAll(slots);
            }
        });
        reply.status(true);
    }

    /** The slots of a date (display form y/m/d); today's slots that have begun are left out. */
    static ArrayList<String> slots(IntegrationsModel integration, String date) {
        ArrayList<String> all = new ArrayList<>();
        String source = integration == null ? null : firstNonEmpty(integration.getDefault_values(), integration.getExtra_details());
        try {
            JSONArray array = TextUtils.isEmpty(source) ? null : new JSONArray(source);
            for (int i = 0; array != null && i < array.length(); i++) {
                all.add(array.getString(i));
            }
        } catch (Exception ignored) {
            all.clear();
        }
        if (all.isEmpty()) {
            all.add("10:00 - 13:00");
            all.add("13:00 - 16:00");
            all.add("16:00 - 19:00");
        }
        Calendar now = Calendar.getInstance();
        String today = now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH);
        if (!today.equals(date)) {
            return all;
        }
        String time = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(now.getTime());
        ArrayList<String> left = new ArrayList<>();
        for (String slot : all) {
            if (slot.trim().compareTo(time) > 0) {
                left.add(slot);
            }
        }
        return left;
    }

    private static String firstNonEmpty(String a, String b) {
        return TextUtils.isEmpty(a) ? b : a;
    }
}
