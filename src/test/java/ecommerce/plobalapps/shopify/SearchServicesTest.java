/*
 * Checks product search in two ways against the StubBackend server. ShopifySearchService returns a
 * ConfigModel with products in object1, a has-more flag in object2 and a page cursor in object3.
 * SearchaniseService returns products in object1, a status JSON in object2 and facets in object5.
 * Each test builds a service, takes its first result with blockingFirst, and passes cursors,
 * status tags or built filter queries to new service instances to reach later pages or filtered
 * results.
 */
package ecommerce.plobalapps.shopify;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.services.search.SearchaniseService;
import ecommerce.plobalapps.shopify.services.storefront.ShopifySearchService;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Product search through the Storefront API and through a search provider, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchServicesTest {
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        StubBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        StubBackend.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StubBackend.reset();
        SDKUtility.getInstance(context);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ProductModel> products(ConfigModel model) {
        // object1 holds the product list in both services' results; the unchecked cast only fails
        // once an element is read as a ProductModel.
        return (ArrayList<ProductModel>) model.object1;
    }

    @Test
    public void storefrontSearchFindsTermAndPages() {
        ConfigModel first = new ShopifySearchService(null, context, false).prepare("summer", new ConfigModel(), "").execute().blockingFirst();
        assertEquals(6, products(first).size());
        // object2 false means no further page after these six matches.
        assertFalse((Boolean) first.object2);
        for (ProductModel product : products(first)) {
            // A match may come from a tag or from the title; the title is the assertion message,
            // naming the product that failed.
            assertTrue(product.getTitle(), product.getTags().contains("summer") || product.getTitle().contains("Summer"));
        }
        ConfigModel none = new ShopifySearchService(null, context, true).prepare("umbrella", null, "").execute().blockingFirst();
        assertEquals(0, products(none).size());

        // An empty term lists the whole catalogue; with pages of ten the first page must report
        // more to come.
        ConfigModel page1 = new ShopifySearchService(null, context, false).prepare("", null, "").execute().blockingFirst();
        // The cursor from object3 of the first page fetches the next page, which must hold the
        // remaining four products.
        ConfigModel page2 = new ShopifySearchService(null, context, false).prepare("", null, (String) page1.object3).execute().blockingFirst();
        assertTrue((Boolean) page1.object2);
        assertEquals(10, products(page1).size());
        assertEquals(4, products(page2).size());
    }

    @Test
    public void searchaniseSearchesWithFiltersAndPages() throws Exception {
        // The integration is built from JSON: type, endpoint in value, API key in extra_details.
        IntegrationsModel searchanise = new Gson().fromJson(new JSONObject()
                .put("type", "searchanise").put("value", "https://search.brivadex.example/searchanise/v1")
                .put("extra_details", "demo-search-key").toString(), IntegrationsModel.class);
        FilterModel size = new Gson().fromJson("{\"name\":\"Size\",\"selectedValues\":[{\"value\":\"L\"}]}", FilterModel.class);
        ArrayList<FilterModel> filters = new ArrayList<>();
        filters.add(size);
        String filterQuery = SearchaniseService.instance.buildFilterQuery(filters);
        // The filter name is lowercased and the brackets percent-encoded, so restrictBy[size]=L
        // becomes restrictBy%5Bsize%5D=L.
        assertEquals("restrictBy%5Bsize%5D=L", filterQuery);

        // Searches summer sorted price-asc with the Size filter; the status JSON must report
        // success and that this is the last page.
        ConfigModel result = new SearchaniseService(context, searchanise, "summer", "", "price-asc", "search").search(filterQuery).blockingFirst();
        JSONObject status = (JSONObject) result.object2;
        assertTrue(status.getBoolean("REQUEST_STATUS"));
        assertTrue(status.getBoolean("products_end"));
        ArrayList<ProductModel> products = products(result);
        assertEquals(3, products.size());
        // Straw Hat is expected first, as the cheapest by its lowest variant price.
        assertEquals("Straw Hat", products.get(0).getTitle());
        for (int i = 1; i < products.size(); i++) {
            // Neighbours are compared by their cheapest variant, so under price-asc the list must
            // never decrease.
            assertTrue(minPrice(products.get(i - 1)) <= minPrice(products.get(i)));
        }

        ConfigModel firstPage = new SearchaniseService(context, searchanise, "", "", "", "search").search("").blockingFirst();
        JSONObject firstStatus = (JSONObject) firstPage.object2;
        assertFalse(firstStatus.getBoolean("products_end"));
        // The TAG from the first page's status is passed back as the second argument to fetch the
        // next page.
        ConfigModel secondPage = new SearchaniseService(context, searchanise, "", firstStatus.getString("TAG"), "", "search").search("").blockingFirst();
        assertEquals(4, products(secondPage).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aSearchaniseFacetFiltersOnItsAttribute() throws Exception {
        IntegrationsModel searchanise = new Gson().fromJson(new JSONObject()
                .put("type", "searchanise").put("value", "https://search.brivadex.example/searchanise/v1")
                .put("extra_details", "demo-search-key").toString(), IntegrationsModel.class);
        ConfigModel all = new SearchaniseService(context, searchanise, "", "", "", "search").search("").blockingFirst();
        ArrayList<FilterModel> filters = new ArrayList<>();
        // object5 holds the facets the search returned; only the Availability facet is kept.
        for (FilterModel filter : (ArrayList<FilterModel>) all.object5) {
            if (filter.getName().equals("Availability")) filters.add(filter);
        }
        ArrayList<FilterValueModel> inStock = new ArrayList<>();
        inStock.add(new FilterValueModel("true"));
        // Replaces the facet's values with the single value true; if no Availability facet came
        // back, get(0) throws and the test fails.
        filters.get(0).setSelectedValues(inStock);

        ConfigModel result = new SearchaniseService(context, searchanise, "", "", "", "search")
                .search(SearchaniseService.instance.buildFilterQuery(filters)).blockingFirst();
        assertFalse(products(result).isEmpty());
        // Every product in the filtered result must be in stock.
        for (ProductModel product : products(result)) assertFalse(product.getTitle(), product.isOutOfStock);
    }

    private static float minPrice(ProductModel product) {
        // Starts at Float.MAX_VALUE so any variant price is smaller; a product with no variants
        // keeps that value and sorts last.
        float min = Float.MAX_VALUE;
        for (Variant v : product.getVariantList()) min = Math.min(min, v.getPrice());
        return min;
    }
}
