package com.brivadex;

/**
 * View ids of the checkout's item rows (layout shopping_cart_item_checkout_new), looked up by name
 * in the app's resources when first used (0 when the layout has no such view).
 */
public final class AppIds {

    private AppIds() {
    }

    static int id(String name) {
        MyApplication app = MyApplication.getInstance();
        return app == null ? 0 : app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The row's views. */
    public static final class Views {
        public static final int imgView_product_image = id("imgView_product_image");
        public static final int imgView_product_image_pb = id("imgView_product_image_pb");
        public static final int txt_product_title = id("txt_product_title");
        public static final int txt_variant_title = id("txt_variant_title");
        public static final int txt_price = id("txt_price");
        public static final int txt_offer_price = id("txt_offer_price");
        public static final int txt_discount = id("txt_discount");

        private Views() {
        }
    }
}
