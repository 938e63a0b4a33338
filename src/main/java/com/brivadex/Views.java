package com.brivadex;

/** The checkout item row's view ids under the names the second row adapter uses (the same ids as AppIds.Views). */
public final class Views {

    private Views() {
    }

    public static final class Ids {
        public static final int imgView_product_image = AppIds.Views.imgView_product_image;
        public static final int imgView_product_image_pb = AppIds.Views.imgView_product_image_pb;
        public static final int txtView_product_title = AppIds.Views.txt_product_title;
        public static final int txtView_variant_title = AppIds.Views.txt_variant_title;
        public static final int txtView_price = AppIds.Views.txt_price;
        public static final int txtView_compare_price = AppIds.Views.txt_offer_price;
        public static final int txtView_discount = AppIds.Views.txt_discount;

        private Ids() {
        }
    }
}
