package ecommerce.plobalapps.shopify.core;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import ecommerce.plobalapps.shopify.common.AppBackend;

/** The shop's price formatting: amounts in the shop's currency. */
public class ShopifyHelper {
    private final Context context;
    private String currencyCode;

    public ShopifyHelper(Context context) {
        this.context = context;
        AppBackend.init(context);
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /** An amount such as 49 as "$49.00" in the shop's currency, or in the currency chosen on the more page when that is another. */
    public String formatPrice(double amount) {
        if (!plobalapps.android.baselib.utils.AppConfig.appDetails.getSelectedMoneyFormat().isEmpty()) {
            return plobalapps.android.baselib.utils.AppUtils.formatMoney(String.valueOf(amount));
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        try {
            format.setCurrency(Currency.getInstance(currencyCode != null ? currencyCode : plobalapps.android.baselib.utils.AppConfig.currencyInfo.currency));
        } catch (IllegalArgumentException ignored) {
        }
        return format.format(amount);
    }
}
