package com.brivadex.cart;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads what a feature of the app configuration lists in its elements_json: the arrays beside
 * its configuration (root categories, gallery images).
 */
final class FeatureElements {

    private static final String[] IMAGE_KEYS = {"image_url", "url", "src", "banner_url", "image"};

    private FeatureElements() {
    }

    /** The first array in elements_json (the root categories), or null. */
    static JSONArray firstArray(JSONObject elements) {
        Iterator<String> keys = elements.keys();
        while (keys.hasNext()) {
            JSONArray array = elements.optJSONArray(keys.next());
            if (array != null) {
                return array;
            }
        }
        return null;
    }

    /**
     * The image addresses named in the arrays of a feature's elements_json: plain URLs, or the
     * first URL among an element's image_url, url, src, banner_url and image.
     */
    static ArrayList<String> imageUrls(JSONObject feature) {
        ArrayList<String> images = new ArrayList<>();
        JSONObject elements = feature == null ? null : feature.optJSONObject("elements_json");
        if (elements == null) {
            return images;
        }
        Iterator<String> keys = elements.keys();
        while (keys.hasNext()) {
            JSONArray array = elements.optJSONArray(keys.next());
            for (int i = 0; array != null && i < array.length(); i++) {
                Object item = array.opt(i);
                if (item instanceof String && ((String) item).startsWith("http")) {
                    images.add((String) item);
                } else if (item instanceof JSONObject) {
                    for (String key : IMAGE_KEYS) {
                        String url = ((JSONObject) item).optString(key, "");
                        if (url.startsWith("http")) {
                            images.add(url);
                            break;
                        }
                    }
                }
            }
        }
        return images;
    }
}
