package plobalapps.android.baselib.utils;

/**
 * The shop's currency and money format, and the currency that the checkout's shipping country
 * uses. {@link AppConfig#currencyInfo} holds the one instance.
 */
public class CurrencyInfo {
    public String currency = "";
    public String currency_format = "";
    public String shippingCurrency = "";
    public String shippingCountryCode = "";
    public String shippingCurrencyCode = "";
    public String shippingCurrencyDecimal = "";

    public String getCurrency() {
        return currency;
    }

    public String getCurrency_format() {
        return currency_format;
    }

    public String getShippingCurrency() {
        return shippingCurrency;
    }

    public void setShippingCurrency(String shippingCurrency) {
        this.shippingCurrency = shippingCurrency;
    }
}
