package ecommerce.plobalapps.shopify.models.customer;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in customer as it is kept on the device (JSON in the preferences
 * "user_new_basic_details", key "CUSTOMERNEWOBJECT") and sent to the account screens.
 */
public class CustomerDetails {
    public static final String PREFERENCES = "user_new_basic_details";
    public static final String KEY = "CUSTOMERNEWOBJECT";

    public String id;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public boolean acceptsMarketing;
    public List<String> tags = new ArrayList<>();
    public int ordersCount;
}
