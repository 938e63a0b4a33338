package plobalapps.android.baselib.helpers.store;

/** The shop's wish list setting: serverWishlist says the list is kept on the customer's account. */
public class StoreDetails {
    /** Kept equal to AppConfig.WishlistSettings.isAccountWishlist by AppConfig.loadAppDetails. */
    public static boolean serverWishlist;
}
