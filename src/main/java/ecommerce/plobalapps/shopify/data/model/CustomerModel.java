package ecommerce.plobalapps.shopify.data.model;

import plobalapps.android.baselib.model.AddressModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop customer: who it is, its access token, tags, default address and last unfinished
 * checkout. {@link #password} is set only while the app signs it in and is never stored.
 */
public class CustomerModel {
    public String id;
    public String accessToken;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public List<String> tags = new ArrayList<>();
    public AddressModel defaultAddress;
    /** Id of the customer's last checkout not yet completed, or null. */
    public String lastCheckout;
    public transient String password;

    public CustomerModel() {
    }

    public CustomerModel(String id, String accessToken, String firstName, String lastName, String email,
                         String phone, List<String> tags, AddressModel defaultAddress, String lastCheckout) {
        this.id = id;
        this.accessToken = accessToken;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        if (tags != null) {
            this.tags = tags;
        }
        this.defaultAddress = defaultAddress;
        this.lastCheckout = lastCheckout;
    }
}
