/*
 * Checks AppConfig.loadAppDetails against one app-details JSON, then checks that AppConfig's
 * alternative names refer to the same objects. The first test reads back a value from each part of
 * the JSON: the app fields, theme, ecommerce dependency, product display, image and variant
 * options, languages, currencies, integrations, settings and features. It also checks
 * FeatureManager's lookup of a feature's details. The second test compares references with
 * assertSame and shows that a write through one name of the wishlist settings is read back through
 * the other.
 */
package plobalapps.android.baselib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plobalapps.android.baselib.helpers.FeatureManager;

/** The app details fill the static settings; every other name of a holder is the same holder. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * org.json accepts single-quoted strings; the braces in the money format are inside quotes, so
     * they are read as text.
     */
    private static final String DETAILS = "{'status':200,'error':0,'app':{'app_id':'brivadex-demo','app_key':'demo-key-0001',"
            + "'name':'Brivadex Demo','menu_type':'3','is_preview_app':false,'customer_account':'optional','start_feature':'101',"
            + "'theme_json':{'primary_color':'#34495E','bg_color':'#FFFFFF','drawer':true,'submenu_levels':2},"
            + "'dependency_json':{'ecomm':{'platform':'shopify','myshopify_domain':'brivadex-demo.myshopify.com',"
            + "'currency_code':'USD','money_format':'${{amount}}',"
            + "'product_display':{'grid':{'columns':'2'},'price':{'show':true},'original_price':{'show':false},'percentage':{'show':true}},"
            + "'image_config':{'image_view_type':'square','half_width_px':540},'variant_options':{'display_type':'chips'}}},"
            + "'features':[{'app_feature_id':'101','feature_id':'24','feature_name':'Home','layout_id':'home_v2'},"
            + "{'app_feature_id':'104','feature_id':'26','feature_name':'Cart','layout_id':'cart_v2'}],"
            + "'integrations':[{'type':'limespot','extra_details':'k'}],"
            + "'languages':[{'name':'English','country_code':'en'}],"
            + "'currencies':[{'name':'US Dollar','currency_code':'USD','currency_format':'${{amount}}','decimal':2}],"
            + "'settings':{'wishlist_requires_login':true,'pull_notifications_enabled':true,'show_cart_badge':true}}}";

    @Test
    public void theAppDetailsFillTheSettings() throws Exception {
        AppConfig.loadAppDetails(RuntimeEnvironment.getApplication(), new JSONObject(DETAILS));

        assertEquals("brivadex-demo", AppConfig.appDetails.getApp_id());
        assertEquals("3", AppConfig.appDetails.getMenu_type());
        assertEquals("brivadex-demo.myshopify.com", AppConfig.appDetails.getMyshopify_domain());
        assertEquals("shopify", AppConfig.appDetails.getPlatform());
        // The background colour comes from theme_json into the menu theme model.
        assertEquals("#FFFFFF", AppConfig.appDetails.getMenuThemeModel().getBg_color());
        // half_width_px comes out of image_config as an int.
        assertEquals(540, AppConfig.appDetails.getImageConfigModel().getHalf_width_px());
        assertEquals("en", AppConfig.appDetails.getSelectedLanguage().getCountry_code());
        assertEquals("USD", AppConfig.appDetails.getSelectedCurrency().getCurrency_code());
        assertEquals("${{amount}}", AppConfig.currencyInfo.getCurrency_format());
        assertTrue(AppConfig.displayConfig.priceConfigJsonObject.getBoolean("show"));
        assertFalse(AppConfig.displayConfig.originalPriceConfigJsonObject.getBoolean("show"));
        assertEquals("chips", AppConfig.variantOptionsConfig.getString("display_type"));
        // Both names hold the same JSONObject, so a change made through one is seen through the
        // other.
        assertSame(AppConfig.variantOptionsConfig, AppConfig.productDetailSettings);
        assertTrue(AppConfig.WishlistSettings.requiresLogin);
        // Both wishlist flags come out true from wishlist_requires_login.
        assertTrue(AppConfig.WishlistSettings.loginRequired);
        assertTrue(AppConfig.pullNotificationsEnabled);
        // The limespot entry under integrations turns LimeSpot on.
        assertTrue(AppConfig.LimeSpot.enabled);
        assertEquals("101", AppConfig.splashFeatures.get(0).getId());
        // Details are keyed by app_feature_id ('104'), not by feature_id ('26'), and come back as
        // a JSON string; an unknown id gives an empty string.
        assertEquals("cart_v2", new JSONObject(FeatureManager.getInstance(null).getFeatureDetails("104")).getString("layout_id"));
        assertEquals("", FeatureManager.getInstance(null).getFeatureDetails("999"));
    }

    @Test
    public void theOtherNamesAreTheSameHolders() {
        // Identity, not equality: each name must be the very same object, so a field set through
        // any name is seen through all of them.
        assertSame(AppConfig.appDetails, AppConfig.appModel);
        assertSame(AppConfig.appDetails, AppConfig.config);
        assertSame(AppConfig.appDetails, AppConfig.currentApp);
        assertSame(AppConfig.appDetails, AppConfig.appSettings);
        assertSame(AppConfig.appDetails, AppConfig.settings);
        assertSame(AppConfig.displayConfig, AppConfig.productListConfig);
        assertSame(AppConfig.displayConfig, AppConfig.configModel);
        assertSame(AppConfig.LimeSpot, AppConfig.Limespot);
        assertSame(AppConfig.LimeSpot, AppConfig.LimespotConfig);
        assertSame(AppConfig.LimeSpot, AppConstants.LimeSpot);
        assertSame(AppConfig.currencyInfo, AppConfig.currencySettings);
        assertSame(AppConfig.giftCardNumbers, AppConfig.appliedGiftCards);
        assertSame(AppConfig.splashFeatures, AppConfig.navigationStack);
        // configModel is the displayConfig object, yet it answers getApp_id with the app details'
        // id.
        assertEquals(AppConfig.appDetails.getApp_id(), AppConfig.configModel.getApp_id());

        // The write goes through one name and the read through the other, in both directions.
        AppConfig.WishlistSettings.requiresLogin = true;
        assertTrue(AppConfig.WishListConfig.requiresLogin);
        AppConfig.WishListConfig.requiresLogin = false;
        assertFalse(AppConfig.WishlistSettings.requiresLogin);
    }
}
