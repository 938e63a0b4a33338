/*
 * Turns the filter screen's selected values into Storefront ProductFilter inputs. Each filter's
 * name is trimmed, lowercased and has its spaces made underscores to pick a case, while the
 * trimmed name in its original case is kept for variant options.
 */
package ecommerce.plobalapps.shopify.services.filters;

import com.shopify.buy3.Storefront;

import java.util.ArrayList;

import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;

/**
 * The Storefront ProductFilters of the filter screen's selections: one per selected value. The
 * filter's name says what it filters: available, price ("min TO max" or "min-max"), product_type,
 * vendor, tag; any other name is a variant option (Size, Color ...).
 */
public class ShopifyFilterBuilder {

    public ArrayList<Storefront.ProductFilter> buildProductFilters(ArrayList<FilterModel> filters) {
        ArrayList<Storefront.ProductFilter> result = new ArrayList<>();
        if (filters == null) {
            return result;
        }
        for (FilterModel filter : filters) {
            // A null filter, or one with no selection list, adds nothing; a null input list gives
            // an empty result.
            if (filter == null || filter.getSelectedValues() == null) continue;
            String name = filter.getName() == null ? "" : filter.getName().trim();
            // Example: " Product Type " becomes "product_type", which the switch matches.
            String key = name.toLowerCase().replace(' ', '_');
            // Each selected value becomes a separate ProductFilter, so two selected vendors give
            // two entries.
            for (FilterValueModel selected : filter.getSelectedValues()) {
                String value = selected.getValue() == null ? "" : selected.getValue().trim();
                Storefront.ProductFilter productFilter = new Storefront.ProductFilter();
                switch (key) {
                    case "available":
                    case "availability":
                    case "in_stock":
                        // Only "true", "in stock" (in any case) and "1" mean available; any other
                        // value sets available to false.
                        productFilter.setAvailable(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("in stock") || value.equals("1"));
                        break;
                    case "price": {
                        // Splits on " TO " or "-": "10 TO 50" gives min 10 and max 50, "* TO 100"
                        // gives only max 100, and "50-" yields just ["50"] because split drops
                        // trailing empty parts, so only min 50. A non-numeric bound throws
                        // NumberFormatException.
                        String[] range = value.split("\\s+TO\\s+|-");
                        Storefront.PriceRangeFilter price = new Storefront.PriceRangeFilter();
                        if (range.length > 0 && !range[0].trim().isEmpty() && !range[0].trim().equals("*")) price.setMin(Double.parseDouble(range[0].trim()));
                        if (range.length > 1 && !range[1].trim().isEmpty() && !range[1].trim().equals("*")) price.setMax(Double.parseDouble(range[1].trim()));
                        productFilter.setPrice(price);
                        break;
                    }
                    case "product_type":
                    case "producttype":
                    case "type":
                        productFilter.setProductType(value);
                        break;
                    case "vendor":
                    case "product_vendor":
                        productFilter.setProductVendor(value);
                        break;
                    case "tag":
                    case "tags":
                        productFilter.setTag(value);
                        break;
                    default:
                        // Any other name is taken as a variant option in its original case, e.g.
                        // Size = M.
                        productFilter.setVariantOption(new Storefront.VariantOptionFilter(name, value));
                }
                result.add(productFilter);
            }
        }
        return result;
    }
}
