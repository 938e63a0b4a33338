/*
 * Fetches keyword suggestions lazily through SearchProviders.keywords. tag and showOutOfStock are
 * accepted but not kept, and the reply always reports a single page.
 */
package ecommerce.plobalapps.shopify.services.search;

import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;

/** InstantSearch+ keyword suggestions (GET {url}?q=): object4 holds them. */
public class InstantSearchKeywordsService {
    private final String url;
    private final String keywords;

    public InstantSearchKeywordsService(Object context, String url, String keywords, String tag, boolean showOutOfStock) {
        this.url = url;
        this.keywords = keywords;
    }

    public Observable<ConfigModel> search() {
        return Observable.fromCallable(() -> SearchProviders.keywords(url, keywords));
    }
}
