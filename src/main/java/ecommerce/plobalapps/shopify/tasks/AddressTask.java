/*
 * Runs one address request on the task worker thread and completes with an address or a list. It
 * first decides whether the request belongs to the signed-in customer, whose addresses the shop
 * keeps through CustomerService, or to a guest, whose list ShopSession keeps under an e-mail.
 * Customer requests are passed on to the service. Guest requests change the list read from the
 * session and write it back before returning.
 */
package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.storefront.CustomerService;
import ecommerce.plobalapps.shopify.storefront.ShopSession;
import ecommerce.plobalapps.shopify.storefront.StorefrontException;
import ecommerce.plobalapps.shopify.storefront.StorefrontTask;
import ecommerce.plobalapps.shopify.storefront.Tags;
import ecommerce.plobalapps.shopify.storefront.TaskFailure;

import java.util.ArrayList;
import java.util.UUID;

import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.AddressModel;

/**
 * The addresses of the signed-in customer (kept by the shop), or of a guest by e-mail (kept on the
 * device). Tags: list (completes with the list, default first), add and update (with the saved
 * address), delete, default (with the new list).
 */
public class AddressTask extends StorefrontTask {
    private final AddressModel address;
    private final String tag;

    public AddressTask(int requestCode, Object replyTo, Context context, AddressModel address, String tag,
                       TaskCallback callback) {
        super(requestCode, replyTo, context, callback);
        this.address = address;
        this.tag = tag;
    }

    @Override
    protected Object perform() throws Exception {
        ShopSession session = session();
        boolean guest = !session.isSignedIn() || (address != null && !TextUtils.isEmpty(address.getEmail())
                && !address.getEmail().equalsIgnoreCase(session.getCustomer().email));
        try {
            return guest ? guest(session) : customer(new CustomerService(context));
        } catch (StorefrontException e) {
            // Only shop errors are turned into a TaskFailure carrying their message; a TaskFailure
            // thrown below passes through unchanged.
            throw failure(e);
        }
    }

    private Object customer(CustomerService customers) throws StorefrontException, TaskFailure {
        // Tags match a resource's value or its name, ignoring case, and the first matching branch
        // wins.
        if (Tags.is(context, tag, "list")) {
            return customers.addresses();
        } else if (Tags.is(context, tag, "add")) {
            return customers.addAddress(address);
        } else if (Tags.is(context, tag, "update", "tag_update", "edit")) {
            return customers.updateAddress(address);
        } else if (Tags.is(context, tag, "delete", "remove")) {
            // Delete and default complete with the list as reloaded, not the address, and both
            // need a non-null address for its id.
            customers.deleteAddress(address.getId());
            return customers.addresses();
        } else if (Tags.is(context, tag, "default")) {
            customers.setDefaultAddress(address.getId());
            return customers.addresses();
        }
        throw new TaskFailure("Unknown address request " + tag);
    }

    private Object guest(ShopSession session) throws TaskFailure {
        // A guest's list is keyed by the address's own e-mail, so a guest request without one
        // fails even for list.
        String email = address == null ? null : address.getEmail();
        if (TextUtils.isEmpty(email)) {
            throw new TaskFailure("An e-mail is needed for a guest's addresses");
        }
        ArrayList<AddressModel> addresses = session.getGuestAddresses(email);
        if (Tags.is(context, tag, "list")) {
            return addresses;
        }
        // The index is taken once, before any change; it is -1 when the id is null or not in the
        // list.
        int index = indexOf(addresses, address.getId());
        if (Tags.is(context, tag, "add")) {
            // A new guest address gets an id starting with "guest-" so later update, delete and
            // default can find it. It goes to the front without a check for an id already in the
            // list.
            if (TextUtils.isEmpty(address.getId())) {
                address.setId("guest-" + UUID.randomUUID());
            }
            addresses.add(0, address);
        } else if (Tags.is(context, tag, "update", "tag_update", "edit")) {
            // Updating an unknown id fails before anything is saved.
            if (index < 0) {
                throw new TaskFailure("Address does not exist");
            }
            addresses.set(index, address);
        } else if (Tags.is(context, tag, "delete", "remove")) {
            // Deleting an unknown id is not an error; the list is saved unchanged.
            if (index >= 0) {
                addresses.remove(index);
            }
            session.setGuestAddresses(email, addresses);
            return addresses;
        } else if (Tags.is(context, tag, "default")) {
            // Moves the entry to the front: with ids [a, b, c], default c gives index 2 and [c, a,
            // b]; index 0 or -1 leaves the order alone.
            if (index > 0) {
                addresses.add(0, addresses.remove(index));
            }
            session.setGuestAddresses(email, addresses);
            return addresses;
        } else {
            throw new TaskFailure("Unknown address request " + tag);
        }
        // Only add and update get here; they save and then complete with the address itself.
        session.setGuestAddresses(email, addresses);
        return address;
    }

    private static int indexOf(ArrayList<AddressModel> addresses, String id) {
        for (int i = 0; id != null && i < addresses.size(); i++) {
            if (id.equals(addresses.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }
}
