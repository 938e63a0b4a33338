/*
 * Turns a Checkout into the Bundle of order summary rows and amount due that the checkout screens
 * read, with every key and id resolved through Tags.res. Rows are added in a fixed order:
 * sub-total, discounts, shipping, tax, then gift cards. Each row is built by row, which makes an
 * OrderDetailsItemModel through a Parcel because its id has no setter.
 */
package ecommerce.plobalapps.shopify.storefront;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.api.model.Discount;
import ecommerce.plobalapps.shopify.api.model.checkout.AppliedGiftCard;
import ecommerce.plobalapps.shopify.data.models.CartDetailsModel;
import ecommerce.plobalapps.shopify.data.models.CartItemModel;
import ecommerce.plobalapps.shopify.data.models.Checkout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import plobalapps.android.baselib.model.OrderDetailsItemModel;

/**
 * The checkout's order summary as the checkout screens show it (SDKUtility
 * .getOrderDetailsFromCheckOut()): a Bundle with the rows under the string cart_order_details
 * (sub-total; discount, its id tag_discount_coupon and its name the Discount's JSON; shipping, id
 * tag_shipping_rate; tax; one row per gift card, id tag_gift_card and name the AppliedGiftCard's
 * JSON) and the amount due under total_price.
 */
public final class OrderSummary {

    private OrderSummary() {
    }

    public static Bundle of(Context context, Checkout checkout) {
        Bundle bundle = new Bundle();
        ArrayList<OrderDetailsItemModel> rows = new ArrayList<>();
        Gson gson = new Gson();
        // With no checkout, the Bundle still holds an empty row list and has no total_price.
        if (checkout != null) {
            BigDecimal subtotal = checkout.subtotalPrice == null ? BigDecimal.ZERO : checkout.subtotalPrice.amount;
            // add is true for the sub-total, shipping and tax rows, and false for the discount and
            // gift card rows.
            rows.add(row(null, Tags.res(context, "sub_total_text"), subtotal, true));

            // Line allocations are summed per code, else per title, else under "", and the
            // LinkedHashMap keeps them in first-seen order. Example: lines allocating 2.50 and
            // 1.00 under SAVE give one row of 3.50.
            Map<String, BigDecimal> discounts = new LinkedHashMap<>();
            for (CartItemModel line : checkout.lineItems) {
                for (Checkout.DiscountAllocation allocation : line.discountAllocations) {
                    String key = allocation.code != null ? allocation.code : (allocation.title == null ? "" : allocation.title);
                    BigDecimal sum = discounts.containsKey(key) ? discounts.get(key) : BigDecimal.ZERO;
                    discounts.put(key, sum.add(new BigDecimal(allocation.amount)));
                }
            }
            for (Map.Entry<String, BigDecimal> discount : discounts.entrySet()) {
                rows.add(row(Tags.res(context, "tag_discount_coupon"),
                        gson.toJson(new Discount(discount.getKey(), discount.getValue().toPlainString())),
                        discount.getValue(), false));
            }
            CartDetailsModel.DiscountApplication code = checkout.getDiscountCode();
            // A discount code with no line allocation still gets a row, with amount zero. Its
            // Discount JSON carries the sum of the checkout-level allocations made under that
            // code, or zero when there are none.
            if (code != null && !discounts.containsKey(code.code)) {
                BigDecimal shippingDiscount = BigDecimal.ZERO;
                for (Checkout.DiscountAllocation allocation : checkout.discountAllocations) {
                    if (code.code.equals(allocation.code)) {
                        shippingDiscount = shippingDiscount.add(new BigDecimal(allocation.amount));
                    }
                }
                Discount discount = new Discount(code.code, shippingDiscount.toPlainString());
                rows.add(row(Tags.res(context, "tag_discount_coupon"), gson.toJson(discount), BigDecimal.ZERO, false));
            }
            if (checkout.shippingLine != null) {
                // A shipping line without a title falls back to the shipping_charges text.
                String title = checkout.shippingLine.title == null ? Tags.res(context, "shipping_charges") : checkout.shippingLine.title;
                rows.add(row(Tags.res(context, "tag_shipping_rate"), title, checkout.shippingLine.price, true));
            }
            // Tax gets a row only when it is not already included in the prices and is above zero.
            if (!checkout.taxesIncluded && checkout.totalTax != null && checkout.totalTax.amount.signum() > 0) {
                rows.add(row(null, Tags.res(context, "tax_title"), checkout.totalTax.amount, true));
            }
            for (AppliedGiftCard card : checkout.appliedGiftCards) {
                // Each applied gift card gets its own row, so two cards give two rows.
                rows.add(row(Tags.res(context, "tag_gift_card"), gson.toJson(card), new BigDecimal(card.amountUsed), false));
            }
            bundle.putString(Tags.res(context, "total_price"), checkout.paymentDue);
        }
        bundle.putParcelableArrayList(Tags.res(context, "cart_order_details"), rows);
        return bundle;
    }

    /** An order summary row (its id set through the row's parcel form, which has no setter for it). */
    static OrderDetailsItemModel row(String id, String name, BigDecimal amount, boolean add) {
        Parcel parcel = Parcel.obtain();
        OrderDetailsItemModel row;
        try {
            parcel.writeString(id);
            parcel.writeString(name);
            parcel.writeFloat(amount == null ? 0f : amount.floatValue());
            parcel.writeByte((byte) (add ? 1 : 0));
            // Rewinding to the start lets the CREATOR read the four values in the order they were
            // written.
            parcel.setDataPosition(0);
            row = OrderDetailsItemModel.CREATOR.createFromParcel(parcel);
        } finally {
            // The parcel goes back to the pool even when createFromParcel throws.
            parcel.recycle();
        }
        // Name, amount and flag are set again directly, so only the id depends on the parcel
        // layout. The amount is carried as a float, and a null amount becomes 0.
        row.setName(name);
        row.setAmount(amount == null ? 0f : amount.floatValue());
        row.setIsAdd(add);
        return row;
    }
}
