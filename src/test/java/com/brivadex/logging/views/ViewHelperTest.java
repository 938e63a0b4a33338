/*
 * Builds Storefront metafield identifiers from two review configurations. They share one rating
 * key, and one of them has an entry with an empty key. The test then checks that uniqueIdentifiers
 * merges duplicates.
 */
package com.brivadex.logging.views;

import static org.junit.Assert.assertEquals;

import com.shopify.buy3.Storefront;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The metafields named by review configurations are listed once each, in order. */
@RunWith(RobolectricTestRunner.class)
public class ViewHelperTest {

    @Test
    public void metafieldsAreListedOnceEach() throws Exception {
        ArrayList<JSONObject> configs = new ArrayList<>();
        configs.add(new JSONObject("{\"metafields\":[{\"namespace\":\"reviews\",\"key\":\"rating\"},{\"namespace\":\"reviews\",\"key\":\"rating_count\"}]}"));
        // The repeated rating entry and the entry with an empty key and no namespace add nothing,
        // which leaves two identifiers.
        configs.add(new JSONObject("{\"metafields\":[{\"namespace\":\"reviews\",\"key\":\"rating\"},{\"key\":\"\"}]}"));
        ArrayList<Storefront.HasMetafieldsIdentifier> ids = ViewHelper.buildMetafieldIdentifiers(configs);
        assertEquals(2, ids.size());
        assertEquals("rating", ids.get(0).getKey());
        assertEquals("rating_count", ids.get(1).getKey());

        // Appending the same result again gives four entries, and uniqueIdentifiers must bring
        // them back to two.
        ids.addAll(ViewHelper.buildMetafieldIdentifiers(configs));
        assertEquals(2, ViewHelper.uniqueIdentifiers(ids).size());
    }
}
