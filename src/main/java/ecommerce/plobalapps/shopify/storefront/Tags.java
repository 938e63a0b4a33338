package ecommerce.plobalapps.shopify.storefront;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * The words that screens put in a task's tag and bundle: string resources of the app (list, add,
 * tag_apply, tag_code ...), compared with their value or, when the app has no such resource, their
 * name.
 */
public final class Tags {

    private Tags() {
    }

    /** The value of the string resource with this name, else the name. */
    public static String res(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    /** Whether the tag means one of these words (resource names). */
    public static boolean is(Context context, Object tag, String... names) {
        if (tag == null) {
            return false;
        }
        String value = tag.toString();
        for (String name : names) {
            if (value.equalsIgnoreCase(name) || value.equalsIgnoreCase(res(context, name))) {
                return true;
            }
        }
        return false;
    }

    /** The bundle's TAG. */
    public static Object tag(Bundle bundle) {
        return bundle == null ? null : bundle.get("TAG");
    }

    /** A bundle value stored under the value of a string resource (or its name). */
    public static String string(Context context, Bundle bundle, String name) {
        if (bundle == null) {
            return null;
        }
        String value = bundle.getString(res(context, name));
        return value != null ? value : bundle.getString(name);
    }

    public static boolean flag(Context context, Bundle bundle, String name) {
        return bundle != null && (bundle.getBoolean(res(context, name)) || bundle.getBoolean(name));
    }

    /** The checkout note that the screen's integrations carry (type "note"), or null. */
    public static String note(ArrayList<IntegrationsModel> integrations) {
        String note = null;
        if (integrations != null) {
            for (IntegrationsModel integration : integrations) {
                if ("note".equals(integration.getType()) && integration.getValue() != null
                        && integration.getValue().length() > 0) {
                    note = integration.getValue();
                }
            }
        }
        return note;
    }

    public static HashMap<String, String> attributes(Map<String, String> attributes) {
        return attributes == null ? null : new HashMap<>(attributes);
    }
}
