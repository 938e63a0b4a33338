package ecommerce.plobalapps.shopify.data.models;

import java.util.ArrayList;

/**
 * The cart as the shop computes it (SDKUtility.getCart()): the checkout's lines with their
 * discounts, the discount codes entered and whether they apply, tax and totals, and the web address
 * where the cart is paid in a browser.
 */
public class CartDetailsModel {
    public String id;
    public String webUrl;
    public String currencyCode;
    public ArrayList<CartItemModel> lineItems = new ArrayList<>();
    public ArrayList<DiscountCode> discountCodes = new ArrayList<>();
    public String subtotalAmount = "0";
    public String totalTaxAmount = "0";
    public String totalAmount = "0";

    /** A discount code entered on the cart and whether the shop applies it. */
    public static class DiscountCode {
        public String code;
        public boolean applicable;

        public DiscountCode() {
        }

        public DiscountCode(String code, boolean applicable) {
            this.code = code;
            this.applicable = applicable;
        }
    }

    /** A discount application: a code or an automatic discount, and its value. */
    public static class DiscountApplication {
        public String title;
        public String code;
        /** DiscountCodeApplication, AutomaticDiscountApplication or ScriptDiscountApplication. */
        public String type;
        public boolean applicable = true;
        public String targetType;
        /** "percentage" or "amount". */
        public String valueType;
        public String value;

        public DiscountApplication() {
        }
    }

    /** A discount given to one line: the amount and where it comes from. */
    public static class DiscountLineItem {
        public String amount = "0";
        public String discountType = "";
        public ArrayList<DiscountApplication> discountApplications = new ArrayList<>();

        public DiscountLineItem() {
        }
    }
}
