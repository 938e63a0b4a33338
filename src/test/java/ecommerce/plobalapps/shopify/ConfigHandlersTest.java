/*
 * Reads screen configurations, pages of notifications and product recommendations from StubBackend
 * and checks how the handlers shape them. Each handler returns an RxJava observable, and
 * blockingFirst waits for its first item, so results arrive on the test thread and errors are
 * thrown there. The backend starts once per class and is reset before each test.
 */
package ecommerce.plobalapps.shopify;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.api.notifications.NotificationsRequest;
import ecommerce.plobalapps.shopify.api.products.ProductListTask;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.GetConfigHandlerNew;
import plobalapps.android.baselib.NotificationModel;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.IntegrationsModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Screen configurations, notifications and recommendations from the stand-in's app-config data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigHandlersTest {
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
    }

    @Test
    @SuppressWarnings("unchecked")
    public void screenConfigurationsComeAsTheScreensReadThem() throws Exception {
        // For the cart screen the handler spreads its data over the ConfigModel slots: object3
        // holds the settings JSON, and object2 and object1 each hold a list of integrations.
        ConfigModel cart = new GetConfigHandler(context, "cart", new JSONObject()).sendRequest().blockingFirst();
        assertTrue(((JSONObject) cart.object3).getBoolean("has_discount_coupon"));
        assertEquals("note", ((ArrayList<IntegrationsModel>) cart.object2).get(0).getType());
        assertEquals("nosto", ((ArrayList<IntegrationsModel>) cart.object1).get(0).getType());

        ConfigModel home = new GetConfigHandler(context, "home_page", new JSONObject()).sendRequest().blockingFirst();
        // For the home page, object1 holds the layout sections in order: first a banner with three
        // items, then a section whose category handle is new-arrivals.
        ArrayList<LayoutModel> sections = (ArrayList<LayoutModel>) home.object1;
        assertEquals("banner", sections.get(0).getType());
        assertEquals(3, sections.get(0).getList().size());
        assertEquals("gid://shopify/Collection/302", sections.get(0).getList().get(0).getBanner_id());
        assertEquals("new-arrivals", sections.get(1).getCategoryModel().getHandle());

        // The screen name is looked up by resource name at run time; getIdentifier returns 0 for
        // an unknown name, and getString then throws.
        ConfigModel pdp = new GetConfigHandler(context, context.getString(context.getResources()
                .getIdentifier("tag_analytics_pdp", "string", context.getPackageName())), new JSONObject()).sendRequest().blockingFirst();
        assertTrue(((JSONObject) pdp.object1).has("variant_swatch_king_config"));

        ConfigModel plp = GetConfigHandlerNew.INSTANCE.getPLPConfig(context).blockingFirst();
        assertEquals("shopify_filters", ((IntegrationsModel) plp.object1).getType());
        ConfigModel login = GetConfigHandlerNew.INSTANCE.getLoginConfig(context).blockingFirst();
        assertEquals(Boolean.TRUE, login.object2);
    }

    @Test
    public void unknownConfigurationIsAnError() {
        try {
            // blockingFirst rethrows the failure as a RuntimeException, and the test requires that
            // exception to carry a message.
            new GetConfigHandler(context, "no_such_screen", new JSONObject()).sendRequest().blockingFirst();
            fail();
        } catch (RuntimeException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    @Test
    public void notificationsComeAPageAtATime() {
        // An empty cursor asks for the first page, which holds five notifications, and the cursor
        // n2 gives the last page, which holds one.
        ArrayList<NotificationModel> first = new NotificationsRequest(context, "").getNotifications("").blockingFirst();
        assertEquals(5, first.size());
        ArrayList<NotificationModel> last = new NotificationsRequest(context, "").getNotifications("n2").blockingFirst();
        assertEquals(1, last.size());
    }

    @Test
    public void recommendationsAreRelatedInStockProducts() {
        // The products related to product 1001 must leave out that product and any product that is
        // out of stock.
        ArrayList<ProductModel> related = new ProductListTask(context, null, "", "gid://shopify/Product/1001", "cart-related",
                "https://reco.brivadex.example/nosto/v1").execute().blockingFirst();
        assertFalse(related.isEmpty());
        for (ProductModel product : related) {
            assertFalse(product.isOutOfStock);
            assertFalse("gid://shopify/Product/1001".equals(product.getProduct_id()));
        }
        // With an empty product id and the frontpage type, the test expects exactly four products.
        assertEquals(4, new ProductListTask(context, null, "", "", "frontpage", "4").execute().blockingFirst().size());
    }
}
