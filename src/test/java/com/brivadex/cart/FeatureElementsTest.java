/*
 * Checks JSON helpers that read feature settings and replies. firstArray finds the array that sits
 * beside the "configuration" object. imageUrls collects gallery URLs from both plain strings and
 * objects with a "src", skipping entries without one. OrdersFragment.parseOrders turns a JSON
 * array reply into a list and gives an empty list for empty or malformed text.
 */
package com.brivadex.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureElementsTest {

    @Test
    public void theRootCategoriesAreTheArrayBesideTheConfiguration() throws Exception {
        JSONObject elements = new JSONObject()
                .put("configuration", new JSONObject().put("show_title", true))
                .put("categories", new JSONArray().put(new JSONObject().put("id", "k1")));
        assertEquals("k1", FeatureElements.firstArray(elements).getJSONObject(0).getString("id"));
        // With only a configuration object and no array, the result is null rather than an empty
        // array.
        assertNull(FeatureElements.firstArray(new JSONObject().put("configuration", new JSONObject())));
    }

    @Test
    public void theGalleryImagesAreTheUrlsNamedByItsElements() throws Exception {
        JSONObject feature = new JSONObject().put("elements_json", new JSONObject()
                .put("images", new JSONArray()
                        .put("https://cdn.example/1.png")
                        .put(new JSONObject().put("image", new JSONObject()).put("src", "https://cdn.example/2.png"))
                        .put(new JSONObject().put("title", "no image"))));
        // There are three entries, but the object with only a title has no URL, so two remain; the
        // second comes from the object's "src".
        assertEquals(2, FeatureElements.imageUrls(feature).size());
        assertEquals("https://cdn.example/2.png", FeatureElements.imageUrls(feature).get(1));
    }

    @Test
    public void theOrdersReplyIsAJsonArrayOfOrders() {
        assertEquals(2, OrdersFragment.parseOrders("[{\"name\":\"#1001\"},{\"name\":\"#1002\"}]").size());
        assertEquals(0, OrdersFragment.parseOrders("").size());
        // Text that is not JSON gives an empty list rather than an exception.
        assertEquals(0, OrdersFragment.parseOrders("not json").size());
    }
}
