/*
 * Maps addresses between three shapes. Storefront MailingAddress JSON becomes an AddressModel, and
 * an AddressModel becomes either MailingAddressInput JSON or a Checkout.Address. It also compares
 * two checkout addresses. The app's state, pincode and mobile fields correspond to the API's
 * province, zip and phone.
 */
package ecommerce.plobalapps.shopify.storefront;

import ecommerce.plobalapps.shopify.data.models.Checkout;

import org.json.JSONObject;

import plobalapps.android.baselib.model.AddressModel;

/**
 * Converts between the app's AddressModel and the Storefront API's MailingAddress.
 */
public final class Addresses {

    private Addresses() {
    }

    public static AddressModel fromJson(JSONObject json) {
        // A missing address gives null rather than an empty model.
        if (json == null) {
            return null;
        }
        AddressModel address = new AddressModel();
        address.setId(Json.str(json, "id"));
        address.setFirst_name(Json.str(json, "firstName"));
        address.setLast_name(Json.str(json, "lastName"));
        address.setCompany(Json.str(json, "company"));
        address.setAddress1(Json.str(json, "address1"));
        address.setAddress2(Json.str(json, "address2"));
        address.setCity(Json.str(json, "city"));
        address.setState(Json.str(json, "province"));
        address.setCountry(Json.str(json, "country"));
        address.setPincode(Json.str(json, "zip"));
        address.setMobile(Json.str(json, "phone"));
        return address;
    }

    /** MailingAddressInput. */
    public static JSONObject input(AddressModel address) {
        // The id is not copied into the input; only the ten address fields are.
        return Json.of("firstName", address.getFirst_name(), "lastName", address.getLast_name(),
                "company", address.getCompany(), "address1", address.getAddress1(), "address2", address.getAddress2(),
                "city", address.getCity(), "province", address.getState(), "country", address.getCountry(),
                "zip", address.getPincode(), "phone", address.getMobile());
    }

    public static Checkout.Address toCheckout(AddressModel model) {
        Checkout.Address address = new Checkout.Address();
        // Unlike input, this copies the id as well.
        address.id = model.getId();
        address.firstName = model.getFirst_name();
        address.lastName = model.getLast_name();
        address.company = model.getCompany();
        address.address1 = model.getAddress1();
        address.address2 = model.getAddress2();
        address.city = model.getCity();
        address.province = model.getState();
        address.country = model.getCountry();
        address.zip = model.getPincode();
        address.phone = model.getMobile();
        return address;
    }

    /** Whether two addresses are the same place (ids and blanks aside). */
    public static boolean same(Checkout.Address a, Checkout.Address b) {
        // Two nulls count as the same; a null against a real address does not.
        if (a == null || b == null) {
            return a == b;
        }
        // Compares ten fields and ignores id, countryCode and provinceCode.
        return eq(a.address1, b.address1) && eq(a.address2, b.address2) && eq(a.city, b.city)
                && eq(a.country, b.country) && eq(a.province, b.province) && eq(a.zip, b.zip)
                && eq(a.firstName, b.firstName) && eq(a.lastName, b.lastName) && eq(a.phone, b.phone)
                && eq(a.company, b.company);
    }

    private static boolean eq(String a, String b) {
        // Null and blank are treated as equal, and trimming and case are ignored. So " Main St"
        // matches "main st", and null matches "  ".
        return (a == null ? "" : a.trim()).equalsIgnoreCase(b == null ? "" : b.trim());
    }
}
