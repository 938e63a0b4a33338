/*
 * Reads fields out of GraphQL JSON answers and builds request variables with org.json. The readers
 * treat a missing key, a JSON null and a null object alike and return null, zero or an empty list
 * instead of throwing. Chained calls such as obj(obj(data, "shop"), "x") therefore stop quietly at
 * the first gap.
 */
package ecommerce.plobalapps.shopify.storefront;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** JSON helpers that read GraphQL answers, where absent and null values mean the same. */
public final class Json {

    private Json() {
    }

    public static String str(JSONObject object, String key) {
        // Missing and null both give null; optString then turns a non-string value into text, e.g.
        // the number 5 becomes "5".
        if (object == null || !object.has(key) || object.isNull(key)) {
            return null;
        }
        return object.optString(key);
    }

    public static JSONObject obj(JSONObject object, String key) {
        // A value that is present but is not an object also gives null, through optJSONObject.
        if (object == null || object.isNull(key)) {
            return null;
        }
        return object.optJSONObject(key);
    }

    /** The amount of a MoneyV2 field (zero when absent). */
    public static BigDecimal money(JSONObject object, String key) {
        JSONObject money = obj(object, key);
        String amount = str(money, "amount");
        // Example: {"amount":"12.50"} gives 12.50 with its scale kept, and a missing field or
        // amount gives ZERO. An amount that is not a decimal string throws NumberFormatException.
        return amount == null ? BigDecimal.ZERO : new BigDecimal(amount);
    }

    /** The nodes of a connection ({edges: [{node}]}) or the items of a plain list. */
    public static List<JSONObject> nodes(JSONObject object, String key) {
        List<JSONObject> nodes = new ArrayList<>();
        if (object == null || object.isNull(key)) {
            return nodes;
        }
        JSONArray array = object.optJSONArray(key);
        // When the value is not a list, it is read as a connection and each edge's node is
        // unwrapped; edges without a node are skipped.
        if (array == null) {
            JSONObject connection = object.optJSONObject(key);
            array = connection == null ? null : connection.optJSONArray("edges");
            if (array == null) {
                return nodes;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject node = array.optJSONObject(i).optJSONObject("node");
                if (node != null) {
                    nodes.add(node);
                }
            }
            return nodes;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                nodes.add(item);
            }
        }
        return nodes;
    }

    public static JSONObject of(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            // Pairs are read key, then value, and a trailing key without a value is dropped, so
            // of("a", 1, "b") gives {"a":1}. A null value is stored as JSONObject.NULL so that the
            // key stays.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /** [{key, value}] from a map (the Storefront API's AttributeInput list). */
    public static JSONArray attributes(Map<String, String> map) {
        JSONArray array = new JSONArray();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Entries with a null key are skipped, and a null value is sent as the empty
                // string.
                if (entry.getKey() != null) {
                    array.put(of("key", entry.getKey(), "value", entry.getValue() == null ? "" : entry.getValue()));
                }
            }
        }
        return array;
    }
}
