/*
 * Checks that StorefrontCall.collectionSort maps each sort option's display name, and the short
 * form price-desc, to a collection sort key and a reverse flag.
 */
package ecommerce.plobalapps.shopify.api.graph;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The product lists' sort options (their names, as the request service gives them) as the shop's collection sort keys. */
@RunWith(RobolectricTestRunner.class)
public class CollectionSortTest {

    @Test
    public void eachSortOptionGivesItsKeyAndDirection() {
        assertSort("Price: low to high", "PRICE", false);
        assertSort("Price: high to low", "PRICE", true);
        assertSort("Name: A to Z", "TITLE", false);
        assertSort("Name: Z to A", "TITLE", true);
        assertSort("Oldest first", "CREATED", false);
        assertSort("Newest first", "CREATED", true);
        assertSort("Best selling", "BEST_SELLING", false);
        assertSort("price-desc", "PRICE", true);
    }

    private static void assertSort(String name, String key, boolean reverse) {
        // collectionSort returns a two-element array of key and reverse flag; the option name
        // serves as the failure message.
        assertArrayEquals(name, new Object[]{key, reverse}, StorefrontCall.collectionSort(name));
    }
}
