package ecommerce.plobalapps.shopify.data.models;

import ecommerce.plobalapps.shopify.api.model.checkout.AppliedGiftCard;
import ecommerce.plobalapps.shopify.data.checkout.CheckoutModels;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The shop's Storefront checkout as the app holds it: line items, address, shipping, discounts,
 * gift cards, totals and, once paid, its order. Built from the Storefront API's Checkout object.
 */
public class Checkout {
    public String id;
    public String token;
    public String webUrl;
    public String email;
    public String note;
    public String currencyCode;
    public boolean ready;
    public boolean requiresShipping;
    public boolean taxesIncluded;
    public boolean discountApplied;
    public boolean isGuestCheckout = true;
    /** Amount still to pay, after gift cards, as a decimal string. */
    public String paymentDue = "0";
    public PriceV2 subtotalPrice;
    public PriceV2 totalTax;
    public PriceV2 totalPrice;
    public HashMap<String, String> customAttributes = new HashMap<>();
    public ArrayList<CartItemModel> lineItems = new ArrayList<>();
    public Address shippingAddress;
    public ShippingLine shippingLine;
    public ShippingRates shippingRates = new ShippingRates();
    public ShippingRate selectedRate;
    /** Discounts on the checkout as a whole (shipping and order level), then those on the lines. */
    public ArrayList<DiscountAllocation> discountAllocations = new ArrayList<>();
    /** The discount applications of the checkout (codes and automatic discounts). */
    public ArrayList<CartDetailsModel.DiscountApplication> discountApplications = new ArrayList<>();
    public ArrayList<AppliedGiftCard> appliedGiftCards = new ArrayList<>();
    public PaymentInfo paymentInfo = new PaymentInfo();
    public String completedAt;
    public String orderId;
    public String orderName;
    public String orderStatusUrl;

    public String getId() {
        return id;
    }

    public boolean isCompleted() {
        return completedAt != null && !completedAt.isEmpty();
    }

    /** The discount code applied to the checkout, or null. */
    public CartDetailsModel.DiscountApplication getDiscountCode() {
        for (CartDetailsModel.DiscountApplication application : discountApplications) {
            if (application.code != null && !application.code.isEmpty()) {
                return application;
            }
        }
        return null;
    }

    /** Money with its currency. */
    public static class PriceV2 {
        public BigDecimal amount = BigDecimal.ZERO;
        public String currencyCode;

        public PriceV2() {
        }

        public PriceV2(BigDecimal amount, String currencyCode) {
            this.amount = amount == null ? BigDecimal.ZERO : amount;
            this.currencyCode = currencyCode;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        @Override
        public String toString() {
            return amount.toPlainString();
        }
    }

    /** A postal address of the checkout (the Storefront API's MailingAddress). */
    public static class Address {
        public String id;
        public String address1;
        public String address2;
        public String city;
        public String company;
        public String country;
        public String countryCode;
        public String firstName;
        public String lastName;
        public String zip;
        public String province;
        public String provinceCode;
        public String phone;

        public Address() {
        }
    }

    /** A rate offered for the checkout's address. */
    public static class ShippingRate extends CheckoutModels.ShippingRate {
        public ShippingRate() {
        }

        public ShippingRate(String handle, String title, BigDecimal price) {
            super(handle, title, price);
        }
    }

    /** The rate chosen for the checkout. */
    public static class ShippingLine {
        public String handle;
        public String title;
        public BigDecimal price = BigDecimal.ZERO;
    }

    /** Whether the checkout needs shipping and the rates that its address gets. */
    public static class ShippingRates {
        public boolean isRequired;
        public boolean ready;
        public ArrayList<ShippingRate> shippingRates = new ArrayList<>();
    }

    /** An amount of a discount given to the checkout or to a line. */
    public static class DiscountAllocation {
        public String amount = "0";
        public String code;
        public String title;
        public String targetType;
        public String discountType;

        public DiscountAllocation() {
        }

        public DiscountAllocation(String amount, String code, String title, String targetType, String discountType) {
            this.amount = amount;
            this.code = code;
            this.title = title;
            this.targetType = targetType;
            this.discountType = discountType;
        }
    }

    /** What the shop accepts as payment in the app: the card vault and the accepted brands. */
    public static class PaymentInfo {
        /** "credit_card" when the shop vaults cards for the app. */
        public ArrayList<String> paymentMethods = new ArrayList<>();
        public ArrayList<String> acceptedCardBrands = new ArrayList<>();
        public String cardVaultUrl;
        public String currencyCode;
    }
}
