package plobalapps.android.baselib.helpers;

import java.math.BigDecimal;

/** Number texts for display. */
public final class NumberUtils {
    private NumberUtils() {
    }

    /** The number without trailing zeros ("3.0" → "3", "2.50" → "2.5"); not a number: as it is. */
    public static String formatNumber(String number) {
        if (number == null) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(number.trim()).stripTrailingZeros();
            return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
