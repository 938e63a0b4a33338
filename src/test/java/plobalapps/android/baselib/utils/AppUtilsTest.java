/*
 * Checks the price and text formatting of AppUtils and related helpers against the static
 * AppConfig currency state. Each test sets the currency fields it needs. resetFormat blanks the
 * code and the format and unsets the selected currency after every test, so no test inherits
 * another's format.
 */
package plobalapps.android.baselib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ecommerce.plobalapps.shopify.common.Utility;
import plobalapps.android.baselib.helpers.NumberUtils;
import plobalapps.android.baselib.model.CurrencyModel;

/** Prices in the shop's money format, discount percentages and the other display texts. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final AppUtils utils = AppUtils.getInstance(RuntimeEnvironment.getApplication());

    @After
    public void resetFormat() {
        AppConfig.currencyInfo.currency = "";
        AppConfig.currencyInfo.currency_format = "";
        AppConfig.appDetails.setSelectedCurrency(null);
    }

    @Test
    public void pricesFollowTheShopsMoneyFormat() {
        AppConfig.currencyInfo.currency_format = "${{amount}}";
        // With {{amount}}, 1234.5 gets comma thousands and two decimals, giving 1,234.50.
        assertEquals("$1,234.50", utils.formatPrice("1234.5", "product.price"));
        assertEquals("$0.00", utils.formatPrice("0", "product.compare_at_price"));
        AppConfig.currencyInfo.currency_format = "{{amount_with_comma_separator}} €";
        // The comma-separator placeholder swaps the marks, so 1234.5 gives 1.234,50.
        assertEquals("1.234,50 €", utils.formatPrice("1234.5", "product.price"));
        AppConfig.currencyInfo.currency_format = "<span>Rs. {{amount_no_decimals}}</span>";
        // No decimals rounds 1234.5 up to 1,235, and the span markup is stripped from the result.
        assertEquals("Rs. 1,235", utils.formatPrice("1234.5", "product.price"));
        // Text that is not a number comes back unchanged.
        assertEquals("abc", utils.formatPrice("abc", "product.price"));
        // formatPriceForKey uses the same shop format, so 10f gives Rs. 10.
        assertEquals("Rs. 10", PlobalFunctions.getInstanceOfPlobalFunctions(RuntimeEnvironment.getApplication()).formatPriceForKey(10f, "x"));
    }

    @Test
    public void withoutAFormatThePriceFollowsTheCurrencyCode() {
        AppConfig.currencyInfo.currency = "USD";
        // With no format set, the currency code, a space and two decimals are used.
        assertEquals("USD 5.00", utils.formatPrice("5", "product.price"));
        CurrencyModel euro = new CurrencyModel();
        euro.setCurrency_code("EUR");
        euro.setRate(0.5f);
        AppConfig.appDetails.setSelectedCurrency(euro);
        // The selected currency's rate converts 5 × 0.5 = 2.50, and its code replaces USD.
        assertEquals("EUR 2.50", utils.formatPrice("5", "product.price"));
    }

    @Test
    public void theShopsHelperFormatsInTheShopsCurrency() {
        AppConfig.currencyInfo.currency = "EUR";
        // This helper writes the symbol € for EUR, not the code.
        assertEquals("€5.00", Utility.getInstance(RuntimeEnvironment.getApplication()).formatPrice("5"));
    }

    @Test
    public void displayTexts() {
        // 12.5 rounds up to 13.
        assertEquals("13", utils.formatDiscount("12.5"));
        assertEquals("Small", utils.capitalize("small"));
        // Accents are dropped, letters are lowercased and spaces become hyphens.
        assertEquals("creme-brulee", AppUtils.toAscii("Crème Brûlée"));
        // Trailing zeros after the point are dropped, along with the point when nothing is left
        // after it.
        assertEquals("3", NumberUtils.formatNumber("3.0"));
        assertEquals("2.5", NumberUtils.formatNumber("2.50"));
        assertEquals("10", NumberUtils.formatNumber("10"));
    }
}
