package ecommerce.plobalapps.shopify.api.model;

import ecommerce.plobalapps.shopify.data.checkout.CheckoutModels;
import ecommerce.plobalapps.shopify.data.models.Checkout;

import java.math.BigDecimal;

/**
 * Values that the checkout screens hand to the checkout tasks: a shipping rate picked from a list
 * and an address to pay with.
 */
public final class CheckoutData {

    private CheckoutData() {
    }

    /** A shipping rate picked by the buyer. */
    public static class ShippingRate extends CheckoutModels.ShippingRate {
        public ShippingRate() {
        }

        public ShippingRate(String handle, String title, BigDecimal price) {
            super(handle, title, price);
        }
    }

    /** An address sent with a request (a billing address for a card payment). */
    public static class AddressRequest extends Checkout.Address {
        public AddressRequest(String id, String address1, String address2, String phone, String company,
                              String firstName, String lastName, String zip, String country,
                              String city, String province) {
            this.id = id;
            this.address1 = address1;
            this.address2 = address2;
            this.phone = phone;
            this.company = company;
            this.firstName = firstName;
            this.lastName = lastName;
            this.zip = zip;
            this.country = country;
            this.city = city;
            this.province = province;
        }
    }
}
