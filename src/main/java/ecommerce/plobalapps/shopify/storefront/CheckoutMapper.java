/*
 * checkout walks one CheckoutFields JSON into the app's Checkout. It uses lineItem for each line,
 * application for each discount, price for the money totals and address for the shipping address.
 * cart then reduces that Checkout to the CartDetailsModel the cart screens use, and addressInput
 * turns a checkout address back into mutation input. Money amounts are carried as plain decimal
 * strings from Json.money, and payment settings are attached from PaymentSettings.cached.
 */
package ecommerce.plobalapps.shopify.storefront;

import ecommerce.plobalapps.shopify.api.model.checkout.AppliedGiftCard;
import ecommerce.plobalapps.shopify.data.models.CartDetailsModel;
import ecommerce.plobalapps.shopify.data.models.CartItemModel;
import ecommerce.plobalapps.shopify.data.models.Checkout;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Reads the Storefront API's Checkout (fragment CheckoutFields) into the app's Checkout, and the
 * checkout into the cart details that the cart screens show.
 */
public final class CheckoutMapper {

    private CheckoutMapper() {
    }

    public static Checkout checkout(JSONObject json) {
        Checkout checkout = new Checkout();
        checkout.id = Json.str(json, "id");
        checkout.token = checkout.id == null ? null : checkout.id.substring(checkout.id.lastIndexOf('/') + 1);
        checkout.webUrl = Json.str(json, "webUrl");
        checkout.email = Json.str(json, "email");
        checkout.note = Json.str(json, "note");
        checkout.currencyCode = Json.str(json, "currencyCode");
        checkout.ready = json.optBoolean("ready");
        checkout.requiresShipping = json.optBoolean("requiresShipping");
        checkout.taxesIncluded = json.optBoolean("taxesIncluded");
        checkout.completedAt = Json.str(json, "completedAt");
        checkout.orderStatusUrl = Json.str(json, "orderStatusUrl");
        // Attributes go into a map, so a repeated key keeps the last value.
        for (JSONObject attribute : Json.nodes(json, "customAttributes")) {
            checkout.customAttributes.put(Json.str(attribute, "key"), Json.str(attribute, "value"));
        }
        // Each total keeps its own currencyCode when present and otherwise takes the checkout's.
        checkout.subtotalPrice = price(json, "lineItemsSubtotalPrice", checkout.currencyCode);
        checkout.totalTax = price(json, "totalTax", checkout.currencyCode);
        checkout.totalPrice = price(json, "totalPrice", checkout.currencyCode);
        // toPlainString writes no exponent, so the text parses back with BigDecimal, as
        // CardPayment does.
        checkout.paymentDue = Json.money(json, "paymentDue").toPlainString();
        checkout.shippingAddress = address(Json.obj(json, "shippingAddress"));

        JSONObject shippingLine = Json.obj(json, "shippingLine");
        if (shippingLine != null) {
            checkout.shippingLine = new Checkout.ShippingLine();
            checkout.shippingLine.handle = Json.str(shippingLine, "handle");
            checkout.shippingLine.title = Json.str(shippingLine, "title");
            checkout.shippingLine.price = Json.money(shippingLine, "price");
        }
        // Shipping is marked required from requiresShipping even when no availableShippingRates
        // came back.
        checkout.shippingRates.isRequired = checkout.requiresShipping;
        JSONObject available = Json.obj(json, "availableShippingRates");
        if (available != null) {
            checkout.shippingRates.ready = available.optBoolean("ready");
            for (JSONObject rate : Json.nodes(available, "shippingRates")) {
                Checkout.ShippingRate shippingRate = new Checkout.ShippingRate(Json.str(rate, "handle"),
                        Json.str(rate, "title"), Json.money(rate, "price"));
                checkout.shippingRates.shippingRates.add(shippingRate);
                // The rate whose handle equals the chosen shipping line's handle becomes the
                // selected one.
                if (checkout.shippingLine != null && shippingRate.handle.equals(checkout.shippingLine.handle)) {
                    checkout.selectedRate = shippingRate;
                }
            }
        }
        // If the chosen line is not among the available rates, or no rates were returned, a rate
        // is rebuilt from the shipping line. This keeps selectedRate set whenever a line is
        // chosen.
        if (checkout.selectedRate == null && checkout.shippingLine != null) {
            checkout.selectedRate = new Checkout.ShippingRate(checkout.shippingLine.handle,
                    checkout.shippingLine.title, checkout.shippingLine.price);
        }

        for (JSONObject node : Json.nodes(json, "discountApplications")) {
            CartDetailsModel.DiscountApplication application = application(node);
            checkout.discountApplications.add(application);
            // discountApplied becomes true only for an applicable application that has a code.
            // Applications without a code are listed but don't set it.
            if (application.code != null && application.applicable) {
                checkout.discountApplied = true;
            }
        }
        for (JSONObject allocation : Json.nodes(json, "shippingDiscountAllocations")) {
            // A missing discountApplication yields an empty application, so the allocation keeps
            // its amount with a null code and title.
            CartDetailsModel.DiscountApplication application = application(Json.obj(allocation, "discountApplication"));
            checkout.discountAllocations.add(new Checkout.DiscountAllocation(
                    Json.money(allocation, "allocatedAmount").toPlainString(), application.code, application.title,
                    application.targetType, application.type));
        }
        for (JSONObject card : Json.nodes(json, "appliedGiftCards")) {
            checkout.appliedGiftCards.add(new AppliedGiftCard(Json.str(card, "id"), Json.str(card, "lastCharacters"),
                    Json.money(card, "amountUsed").toPlainString(), Json.money(card, "balance").toPlainString()));
        }
        for (JSONObject node : Json.nodes(json, "lineItems")) {
            checkout.lineItems.add(lineItem(node));
        }
        // orderId and orderName are filled only once the checkout has an order.
        JSONObject order = Json.obj(json, "order");
        if (order != null) {
            checkout.orderId = Json.str(order, "id");
            checkout.orderName = Json.str(order, "name");
        }
        // Payment settings come from PaymentSettings.cached here, whereas CardPayment calls load.
        checkout.paymentInfo = PaymentSettings.cached();
        return checkout;
    }

    public static CartItemModel lineItem(JSONObject node) {
        CartItemModel item = new CartItemModel();
        item.lineItemId = Json.str(node, "id");
        item.title = Json.str(node, "title");
        item.quantity = node.optInt("quantity");
        for (JSONObject attribute : Json.nodes(node, "customAttributes")) {
            item.attributes.put(Json.str(attribute, "key"), Json.str(attribute, "value"));
        }
        JSONObject variant = Json.obj(node, "variant");
        if (variant != null) {
            // id and variantId both hold the variant's id, and id is what CartLines.same compares.
            // lineItemId keeps the checkout line's own id.
            item.id = Json.str(variant, "id");
            item.variantId = item.id;
            String variantTitle = Json.str(variant, "title");
            item.variantTitle = variantTitle == null ? "" : variantTitle;
            item.price = Json.money(variant, "price").toPlainString();
            JSONObject image = Json.obj(variant, "image");
            if (image != null) {
                item.image = new CartItemModel.Image(Json.str(image, "url"));
            }
            item.productId = Json.str(Json.obj(variant, "product"), "id");
        }
        // Each allocation is recorded twice: as a DiscountAllocation, and as a single-application
        // DiscountLineItem with the same amount and a type defaulting to "".
        for (JSONObject allocation : Json.nodes(node, "discountAllocations")) {
            CartDetailsModel.DiscountApplication application = application(Json.obj(allocation, "discountApplication"));
            String amount = Json.money(allocation, "allocatedAmount").toPlainString();
            item.discountAllocations.add(new Checkout.DiscountAllocation(amount, application.code, application.title,
                    application.targetType, application.type));
            CartDetailsModel.DiscountLineItem line = new CartDetailsModel.DiscountLineItem();
            line.amount = amount;
            line.discountType = application.type == null ? "" : application.type;
            line.discountApplications.add(application);
            item.discountLineItem.add(line);
        }
        return item;
    }

    /**
     * A null node gives an empty application, so callers can read its fields without a null check.
     */
    public static CartDetailsModel.DiscountApplication application(JSONObject node) {
        CartDetailsModel.DiscountApplication application = new CartDetailsModel.DiscountApplication();
        if (node == null) {
            return application;
        }
        application.type = Json.str(node, "__typename");
        application.targetType = Json.str(node, "targetType");
        application.code = Json.str(node, "code");
        // applicable defaults to true when the field is absent.
        application.applicable = !node.has("applicable") || node.optBoolean("applicable");
        application.title = Json.str(node, "title");
        if (application.title == null) {
            application.title = application.code;
        }
        JSONObject value = Json.obj(node, "value");
        if (value != null) {
            // A value with percentage is stored as a plain decimal string, so "10" stays "10" and
            // "1E+1" becomes "10". Any other value is read from its amount field.
            if (value.has("percentage")) {
                application.valueType = "percentage";
                application.value = new BigDecimal(value.optString("percentage")).toPlainString();
            } else {
                application.valueType = "amount";
                application.value = Json.str(value, "amount");
            }
        }
        return application;
    }

    private static Checkout.PriceV2 price(JSONObject json, String key, String currency) {
        JSONObject money = Json.obj(json, key);
        // code falls back to currency when the money object or its code is missing.
        String code = Json.str(money, "currencyCode");
        return new Checkout.PriceV2(Json.money(json, key), code == null ? currency : code);
    }

    /**
     * Null gives null. Unlike Addresses.fromJson, this also keeps countryCodeV2 and provinceCode.
     */
    public static Checkout.Address address(JSONObject json) {
        if (json == null) {
            return null;
        }
        Checkout.Address address = new Checkout.Address();
        address.id = Json.str(json, "id");
        address.address1 = Json.str(json, "address1");
        address.address2 = Json.str(json, "address2");
        address.city = Json.str(json, "city");
        address.company = Json.str(json, "company");
        address.country = Json.str(json, "country");
        address.countryCode = Json.str(json, "countryCodeV2");
        address.firstName = Json.str(json, "firstName");
        address.lastName = Json.str(json, "lastName");
        address.zip = Json.str(json, "zip");
        address.province = Json.str(json, "province");
        address.provinceCode = Json.str(json, "provinceCode");
        address.phone = Json.str(json, "phone");
        return address;
    }

    /** The Storefront API's MailingAddressInput for an address of the checkout. */
    public static JSONObject addressInput(Checkout.Address address) {
        // Only the ten editable fields are sent; the id and the two codes are not.
        return Json.of("address1", address.address1, "address2", address.address2, "city", address.city,
                "company", address.company, "country", address.country, "firstName", address.firstName,
                "lastName", address.lastName, "zip", address.zip, "province", address.province,
                "phone", address.phone);
    }

    /** The cart as the shop computes it, from the checkout. */
    public static CartDetailsModel cart(Checkout checkout) {
        CartDetailsModel cart = new CartDetailsModel();
        cart.id = checkout.id;
        cart.webUrl = checkout.webUrl;
        cart.currencyCode = checkout.currencyCode;
        cart.lineItems = new ArrayList<>(checkout.lineItems);
        for (CartDetailsModel.DiscountApplication application : checkout.discountApplications) {
            // Only applications with a code become discount codes, each with whether it applies.
            if (application.code != null) {
                cart.discountCodes.add(new CartDetailsModel.DiscountCode(application.code, application.applicable));
            }
        }
        // A missing total shows as "0".
        cart.subtotalAmount = checkout.subtotalPrice == null ? "0" : checkout.subtotalPrice.amount.toPlainString();
        cart.totalTaxAmount = checkout.totalTax == null ? "0" : checkout.totalTax.amount.toPlainString();
        cart.totalAmount = checkout.totalPrice == null ? "0" : checkout.totalPrice.amount.toPlainString();
        return cart;
    }
}
