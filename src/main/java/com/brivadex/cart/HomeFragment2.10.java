/*
 * Builds the home screen's product list and handles its add-to-cart, wishlist and share taps,
 * sending each request through sendRequest with a numeric code and taking replies on a Messenger.
 * The adapter keeps the product list, and its listeners read a product's list index from the
 * tapped view's tag. Cart taps with code 9 add or update an item directly, or first load full
 * product details and then open a variant chooser. Wishlist taps with code 10 go to a server
 * wishlist for logged-in users, or to the local AppDataHandler list. Progress and alert dialogs,
 * lastPosition and isReloading are fragment fields shared by all listeners.
 */
package com.brivadex.cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.activities.LoginActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import java.util.ArrayList;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.helpers.store.StoreDetails;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

public class HomeFragment2 extends BaseFragment {
    public boolean hasNewUpdates = false;
    public boolean isFirstLoad = false;

    /**
     * Holds the product index of the latest wishlist tap and starts at -1; every wishlist request
     * also sends this value as product_position.
     */
    private int lastPosition = -1;
    private CartHost apiHelper;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private AlertDialog alertDialog;
    private AppDetailsHelper productLoader;
    private Utility utility;
    private AppDataHandler cartHelper;
    private View rootView;
    boolean isLoaded = false;
    /**
     * Put in front of every AnalyticsLogger entry this fragment writes, so its taps can be told
     * apart in the log.
     */
    private String logPrefix = "HomPgNew-";
    /**
     * Passed to every VariantChooserFragment under json_key_show_out_of_stock_products; it stays
     * true unless code elsewhere changes it.
     */
    private boolean showOutOfStock = true;
    private ProgressDialog progressDialog = null;
    /**
     * Set to true every time a wishlist request is sent, whichever wishlist branch runs.
     */
    private boolean isReloading = false;

    /**
     * The Handler is built with no Looper argument, so it binds to the Looper of the thread that
     * constructs the fragment, and replies run there.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message incomingMessage) {
            // Codes 9 and 10 are the same codes the cart and wishlist taps pass to sendRequest; 59
            // and 55 are routed the same way to their own handlers.
            switch (incomingMessage.what) {
                case 59: {
                    handleSearchMessage(incomingMessage);
                    break;
                }
                case 55: {

                    handleStatusMessage(incomingMessage);
                    break;
                }
                case 9: {
                    handleProductMessage(incomingMessage);
                    break;
                }
                case 10: {
                    handleWishlistMessage(incomingMessage);
                    break;
                }
                // Codes with no case go to the base Handler, so they are ignored rather than
                // mishandled.
                default:
                    super.handleMessage(incomingMessage);
                    break;
            }
        }
    }

    /**
     * Shows home page products and owns the click listeners, which all read the adapter's products
     * list by index.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Bitmap likeBitmap = null;
        private Bitmap likeIcon = null;
        private ShareClickListener shareClickListener = null;
        /**
         * Added to the layout limit in getItemCount; with 0 the row count equals the limit.
         */
        private int offset = 0;
        private String alignment = "center";
        //adapter class for home page
        private ArrayList<ProductModel> products;
        private LayoutModel layoutModel;

        /**
         * Takes only the product list from the layout; the layoutModel field that getItemCount
         * reads for the limit is left as it is.
         */
        public void setProducts(LayoutModel layoutModel) {
            this.products = layoutModel.getProductModel();
        }

        @Override
        public int getItemCount() {
            // A null or empty product list gives zero rows, whatever the limit is. With products
            // present, a limit of 8 and offset 0 give 8 rows.
            if (products == null || products.size() == 0) {
                return 0;
            }
            return layoutModel.getLimit() + offset;
        }

        /**
         * Does the same work as WishListClickListener, but takes both positions as arguments and,
         * on the server path, also flips the heart icon and shows a message right after sending.
         */
        public void toggleWishlist(int productPosition, int adapterPosition, ImageView view) {
            Bundle reqBundle;
            // Writes to the fragment-wide field, so this tap's index replaces any earlier one.
            lastPosition = productPosition;
            ProductModel productModel = products.get(lastPosition);
            AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());

            // The server wishlist needs a network connection and a logged-in user who also has an
            // SDK customer object; otherwise the user is sent to log in or shown an offline
            // message.
            if (((StoreDetails) null).serverWishlist) {
                if (networkHelper.isConnected()) {
                    if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        reqBundle = new Bundle();
                        reqBundle.putString("TAG", getString(R.string.add));
                        reqBundle.putInt("adapter_position", adapterPosition);
                        reqBundle.putInt("product_position", lastPosition);
                        reqBundle.putParcelable(getString(R.string.wish_list), productModel);
                        reqBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        // Sends the first variant's id, so the product must have at least one
                        // variant or this line throws.
                        reqBundle.putString("VARIANT", productModel.getVariantList().get(0).getVariants_Id());
                        sendRequest(10, reqBundle);
                        // The view's tag stores the shown state. "unlike" turns into "like" with
                        // the hover icon, and any other tag turns into "unlike" with the plain
                        // icon, without waiting for the reply.
                        if (view.getTag().toString().equalsIgnoreCase("unlike")) {
                            view.setTag("like");
                            view.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon_hover));
                            showMessage(getResources().getString(R.string.adding_to_wishlist));
                            isReloading = true;
                        } else {
                            view.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon));
                            view.setTag("unlike");
                            showMessage(getResources().getString(R.string.remove_from_wishlist));
                            isReloading = true;
                        }
                    } else {
                        // Opens login with request code 201 and a slide-in animation; no wishlist
                        // request is sent on this path.
                        Intent u = new Intent(activity, LoginActivity.class);
                        u.putExtra("is_guest_login", false);
                        u.putExtra("isFromPlaceOrder", true);
                        u.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        startActivityForResult(u, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showMessage(getString(R.string.internet_unavailble));
                }

            } else {
                // An index of -1 means the product is not on the local wishlist. Only the message
                // differs between the two cases, since both send the same TAG "add" request, with
                // no VARIANT key.
                int item = cartHelper.findWishlistIndex(productModel);
                if (item != -1) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                    isReloading = true;
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                    isReloading = true;
                }
                reqBundle = new Bundle();
                reqBundle.putString("TAG", getString(R.string.add));
                reqBundle.putInt("adapter_position", adapterPosition);
                reqBundle.putInt("product_position", lastPosition);
                reqBundle.putParcelable(getString(R.string.wish_list), productModel);
                reqBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest(10, reqBundle);
            }
        }

        /**
         * Adds a product to the cart straight away when its variant needs no choosing. Otherwise
         * it makes sure full details are loaded and then opens VariantChooserFragment.
         */
        class AddToCartClickListener implements View.OnClickListener {

            private LayoutModel layout;
            int adapterPosition;
            private int quantity;
            boolean useDefaultTitle;


            public AddToCartClickListener(LayoutModel layout, boolean useDefault) {
                // The adapter position is fixed from the layout when the listener is built, while
                // the product position comes from each tapped view's tag.
                adapterPosition = layout.getPosition();
                this.layout = layout;
                this.useDefaultTitle = useDefault;
            }

            /**
             * Only used when useDefaultTitle is false; a value above 0 turns the add into an
             * update.
             */
            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            @Override
            public void onClick(View v) {
                // A view with no Integer tag does nothing; a tag of another type would make the
                // cast throw.
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    if (networkHelper.isConnected()) {
                        if (products != null && products.size() > 0) {

                            ProductModel product = products.get(position);
                            AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                            String title = "";
                            String variantId="";
                            // Without variants, variantId and title stay empty, so only a false
                            // shouldShowVariantOptions can still lead to a direct add.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant = product.getVariantList().get(0);
                                if (variant.getVariants_Id() != null)
                                    variantId = variant.getVariants_Id();
                                 title = buildVariantOptionsText(product, variant);
                            }

                            // When useDefaultTitle is false, the title becomes the default title
                            // text, so the direct-add test below passes whenever the first variant
                            // has an id.
                            if (!useDefaultTitle) {
                                title = getResources().getString(R.string.default_title_value);
                            }
                            boolean showVariantOptions = shouldShowVariantOptions(product);
                            // Adds directly when the first variant has an id and its title
                            // contains the default title text, meaning there is nothing to choose,
                            // or when variant options should not be shown at all. Otherwise the
                            // chooser path runs.
                            if ((!TextUtils.isEmpty(variantId)&&title
                                    .contains(getResources().getString(R.string.default_title_value)))
                                    || (!showVariantOptions)) {
                                // progressDialog starts as null in this class, so it must be
                                // assigned before a tap reaches here.
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                cartItem.setProduct(product);
                                cartItem.setQuantity(1);
                                cartItem.setAvailableForSale(true);
                                cartItem.setSelling_plan_id("");
                                cartItem.setVariantIndex(0);
                                // The item always uses the first variant with quantity 1 and no
                                // selling plan; this line also needs a non-empty variant list.
                                cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                // With useDefaultTitle false and quantity 3, the item's quantity
                                // becomes 3, TAG becomes the update string and ID is 4.
                                if (!useDefaultTitle) {
                                    if (quantity > 0) {
                                        cartItem.setQuantity(quantity);
                                        bundle.putString("TAG", getString(R.string.tag_update));
                                        bundle.putInt("ID", quantity + 1);
                                    }
                                }
                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                // Only "limespot" layouts with non-empty extra details forward
                                // those details as SOURCE.
                                if (layout != null && layout.getType().equals("limespot") && !TextUtils.isEmpty(layout.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                }
                                bundle.putInt("adapter_position", adapterPosition);
                                bundle.putInt("product_position", position);
                                sendRequest(9, bundle);
                            } else {
                                 // Out-of-stock products only get a message and never reach the
                                 // chooser.
                                 if (product.isOutOfStock) {
                                    showMessage(getString(R.string.no_quantity));
                                } else {
                                     // When details are incomplete, alertDialog is shown as a
                                     // loading indicator unless the activity is finishing, and the
                                     // full product is loaded with the metafield identifiers
                                     // passed in ConfigModel.object1.
                                     if (!product.isAllDetailsAvailable()) {
                                         if(!requireActivity().isFinishing()) {
                                             try {
                                                 alertDialog.show();
                                             } catch (Exception e) {
                                                 e.printStackTrace();
                                             }
                                         }
                                         ConfigModel configModel = new ConfigModel();
                                         configModel.object1 = metafieldIdentifiers;
                                         productLoader.loadProductDetails(activity, product, configModel, getString(R.string.tag_analytics_home), new TaskCallback() {
                                             @Override
                                             public void onTaskCompleted(Object o) {
                                                 if (alertDialog != null || alertDialog.isShowing()) {
                                                     alertDialog.dismiss();
                                                 }
                                                 if (progressDialog != null || progressDialog.isShowing()) {
                                                     progressDialog.dismiss();
                                                 }
                                                 // Only a ProductModel result is used. It is marked
                                                 // complete, and the chooser opens only when it has
                                                 // options.
                                                 if (o != null && o instanceof ProductModel) {
                                                     ProductModel p = (ProductModel) o;
                                                     p.setIsAllDetailsAvailable(true);
                                                     if (p.getOptionList() != null && p.getOptionList().size() > 0) {
                                                         // Removing the old object and inserting the loaded
                                                         // one at the same index keeps the list size and
                                                         // order. With position 2, the loaded product takes
                                                         // index 2.
                                                         products.remove(product);
                                                         products.add(position, p);
                                                         if (alertDialog != null || alertDialog.isShowing()) {
                                                             alertDialog.dismiss();
                                                         }

                                                         if (p.getOptionList() != null && p.getOptionList().size() > 0) {
                                                             VariantChooserFragment dialog = new VariantChooserFragment();
                                                             Bundle bundle = new Bundle();
                                                             bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                             bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                             bundle.putParcelable("TAG", p);
                                                             dialog.setArguments(bundle);
                                                             dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
                                                         }
                                                     }
                                                 }
                                             }

                                             @Override
                                             public void onTaskFailed(Object o) {
                                                 // On failure the dialogs are closed and no chooser
                                                 // is shown.
                                                 dismissDialogs();
                                             }
                                         });


                                     } else {
                                         product.setIsAllDetailsAvailable(true);
                                     }
                                 }
                                // When the product already reports complete details at this point,
                                // the dialogs are closed and the chooser opens at once if there
                                // are options. Products still loading are handled in the callback
                                // above.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    dismissDialogs();
                                    if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                        VariantChooserFragment dialog = new VariantChooserFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                        bundle.putParcelable("TAG", product);
                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        dialog.setArguments(bundle);
                                        dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
                                    }
                                }
                            }
                        }

                    } else {
                        // Offline taps close any open dialogs and only show a message.
                        dismissDialogs();
                        showMessage(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }
        }

        /**
         * Shares the tapped product; its index comes from the view tag.
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // A missing tag, a bad index or a failure while sharing is sent to ErrorReportTask
                // instead of crashing the tap.
                try {
                    int position = (Integer) v.getTag();
                    ProductModel productModel = products.get(position);
                    AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-ShareProductClickListener-id-" + productModel.getProduct_id());
                    AnalyticsTracker.ImageLoader.shareProduct(activity, productModel, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, ErrorTags.PRIMARY_TAG, ErrorTags.SECONDARY_TAG, getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * The position given to the constructor is sent as adapter_position, while the view tag
         * supplies the product index.
         */
        class WishListClickListener implements View.OnClickListener {
            int position;
            public WishListClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                Bundle reqBundle;
                // Like toggleWishlist, this stores the tapped index in the shared lastPosition
                // before looking up the product.
                lastPosition = (Integer) v.getTag();
                ProductModel productModel = products.get(lastPosition);
                AnalyticsLogger.log(logPrefix + "product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());

                // Same checks as toggleWishlist, but on the server path the icon and tag are left
                // unchanged, no message is shown and isReloading is not set.
                if (((StoreDetails) null).serverWishlist) {
                    if (networkHelper.isConnected()) {
                        if(Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            reqBundle = new Bundle();
                            reqBundle.putString("TAG", getString(R.string.add));
                            reqBundle.putInt("adapter_position", position);
                            reqBundle.putInt("product_position", lastPosition);
                            reqBundle.putParcelable(getString(R.string.wish_list), productModel);
                            reqBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                            // Needs at least one variant, as the server request always carries the
                            // first variant's id.
                            reqBundle.putString("VARIANT", productModel.getVariantList().get(0).getVariants_Id());
                            sendRequest(10, reqBundle);
                        }
                        else {
                            // Users who are not logged in or have no SDK customer are sent to
                            // login with request code 201 instead of sending a request.
                            Intent u = new Intent(activity, LoginActivity.class);
                            u.putExtra("is_guest_login", false);
                            u.putExtra("isFromPlaceOrder", true);
                            u.putExtra(getString(R.string.tag_analytics_macro_source_screen),getString(R.string.tag_analytics_home));
                            startActivityForResult(u, 201);
                            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }

                } else {
                    // Any index other than -1 means the product is already on the local wishlist,
                    // which only changes the message shown before the same request is sent.
                    int item = cartHelper.findWishlistIndex(productModel);
                    if (item != -1) {
                        showMessage(getResources().getString(R.string.remove_from_wishlist));
                        isReloading =true;
                    } else {
                        showMessage(getResources().getString(R.string.adding_to_wishlist));
                        isReloading =true;
                    }
                    reqBundle = new Bundle();
                    reqBundle.putString("TAG", getString(R.string.add));
                    reqBundle.putInt("adapter_position", position);
                    reqBundle.putInt("product_position", lastPosition);
                    reqBundle.putParcelable(getString(R.string.wish_list), productModel);
                    reqBundle.putString(getString(R.string.tag_analytics_feature_name),getString(R.string.tag_analytics_home));
                    sendRequest(10, reqBundle);
                }
            }
        }
    }
}
