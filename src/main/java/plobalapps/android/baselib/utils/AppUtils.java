package plobalapps.android.baselib.utils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.Locale;

/**
 * Formatting helpers: prices in the shop's money format, discount percentages, capitalisation,
 * ASCII forms of option names, and the screen width.
 */
public class AppUtils {
    private static AppUtils instance;
    protected final Context context;

    protected AppUtils(Context context) {
        this.context = context;
    }

    public static synchronized AppUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AppUtils(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The price in the shop's money format (AppConfig.currencyInfo.currency_format, Shopify style:
     * "${{amount}}", "{{amount_no_decimals}}", "{{amount_with_comma_separator}}",
     * "{{amount_no_decimals_with_comma_separator}}"), or in the currency chosen on the more page
     * (its rate and format) when that is another. Without a format (or with
     * AppConfig.Flags.useCurrencyFormat off) it is the currency code and the amount. The key names
     * the price's place ("product.price", "product.compare_at_price"); every place uses the same
     * format. A price that is not a number is returned as it is.
     */
    public String formatPrice(String price, String key) {
        return formatMoney(price);
    }

    public static String formatMoney(String price) {
        BigDecimal amount = parseAmount(price);
        if (amount == null) {
            return price == null ? "" : price;
        }
        amount = amount.multiply(AppConfig.appDetails.getSelectedRate());
        String format = TextUtils.isEmpty(AppConfig.appDetails.getSelectedMoneyFormat())
                ? AppConfig.currencyInfo.currency_format : AppConfig.appDetails.getSelectedMoneyFormat();
        if (TextUtils.isEmpty(format) || !AppConfig.Flags.useCurrencyFormat) {
            String code = AppConfig.appDetails.isForeignCurrencySelected() ? AppConfig.appDetails.getSelectedCurrency().getCurrency_code() : AppConfig.currencyInfo.currency;
            return (TextUtils.isEmpty(code) ? "" : code + " ") + amount(amount, 2, '.', ',');
        }
        String text = format
                .replace("{{amount_no_decimals_with_comma_separator}}", amount(amount, 0, ',', '.'))
                .replace("{{amount_with_comma_separator}}", amount(amount, 2, ',', '.'))
                .replace("{{amount_no_decimals}}", amount(amount, 0, '.', ','))
                .replace("{{amount}}", amount(amount, 2, '.', ','));
        return text.contains("<") ? Html.fromHtml(text).toString() : text;
    }

    private static String amount(BigDecimal amount, int decimals, char decimalSeparator, char groupSeparator) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator(decimalSeparator);
        symbols.setGroupingSeparator(groupSeparator);
        DecimalFormat format = new DecimalFormat(decimals == 0 ? "#,##0" : "#,##0.00", symbols);
        return format.format(amount.setScale(decimals, RoundingMode.HALF_UP));
    }

    private static BigDecimal parseAmount(String price) {
        if (price == null) {
            return null;
        }
        String digits = price.replaceAll("[^0-9.\\-]", "");
        if (digits.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(digits);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A discount percentage rounded to a whole number ("12.5" → "13"); not a number: as it is. */
    public String formatDiscount(String percent) {
        BigDecimal value = parseAmount(percent);
        return value == null ? percent : value.setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /** The text with its first letter in upper case. */
    public String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** The width of the screen in pixels. */
    public int getScreenWidth() {
        Context c = context != null ? context : AppConfig.appContext;
        return c == null ? 0 : c.getResources().getDisplayMetrics().widthPixels;
    }

    /** The text in lower-case ASCII for URLs: accents dropped, other characters removed, spaces as "-". */
    public static String toAscii(String text) {
        if (text == null) {
            return "";
        }
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        plain = plain.replaceAll("[^\\x20-\\x7E]", "").trim().toLowerCase(Locale.US);
        return plain.replaceAll("\\s+", "-");
    }
}
