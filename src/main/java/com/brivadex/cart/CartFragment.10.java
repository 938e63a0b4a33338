/*
 * Displays the cart as a RecyclerView list with one row per cart item, followed by footer rows.
 * The footers are a favourite header, a blank row and an optional message row. The adapter and the
 * edit dialog share the fragment's cartItems list: the adapter replaces it, and the dialog reads
 * entries from it by row position. Clicking a row opens CartItemDialog, which shows the matching
 * variant's options and the current quantity. A changed quantity is passed back to the fragment
 * through updateCartItem.
 */
package com.brivadex.cart;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.CartHost;
import com.f.b.t;
import java.util.ArrayList;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.callbacks.DataCallback;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;

/**
 * Shopping Cart shows items added to cart.
 */
public class CartFragment extends BaseFragment implements DataCallback {

    /**
     * footerView and footerView2 are handed as-is to the holders for view types 2 and 3, so they
     * must be set before the adapter creates those rows; the adapter never inflates them.
     */
    private View footerView = null;
    private View footerView2 = null;
    private CartHost cartHost;
    private LinearLayout bottomLayout;
    private String bottomMessage;
    private int selectedPosition = -1;
    /**
     * Reset to zero by the edit dialog whenever a changed quantity is sent to updateCartItem.
     */
    private int cartItemCount = 0;
    /**
     * Adapter positions index this list directly, both in the adapter and in the edit dialog; when
     * it is null or empty getItemCount returns 0, so no rows or footers show at all.
     */
    private ArrayList<ShoppingCartItem> cartItems = null;

    /**
     * Written by the flag-taking adapter constructor and by updateItems; the value lives on the
     * fragment, not on the adapter.
     */
    private boolean fromPlaceOrder;

    float subtotal;
    float discount;
    float total;


    /**
     * Reads the row position stored as an Integer tag on the clicked view; a missing tag or a
     * negative value opens nothing.
     */
    class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag();
            if (pos != null && pos >= 0) new CartItemDialog(CartFragment.this, pos).show();
        }
    }

    // Dialog for editing cart item
    public class CartItemDialog extends Dialog {

        CartFragment parent;
        int position = 0;
        EditText quantityInput = null;
        Variant selectedVariant = null;


        /**
         * The dialog is built on the fragment's activity; position is not checked against
         * cartItems here.
         */
        public CartItemDialog(CartFragment parent, int position) {
            super(CartFragment.this.getActivity());
            this.parent = parent;
            this.position = position;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature must be requested before setContentView, or the window rejects
            // the request.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            populateViews();
        }


        /**
         * Any exception while filling the dialog, including a position outside cartItems, is
         * reported through ErrorReportTask, and the dialog keeps whatever views were already set.
         */
        private void populateViews() {

            try {


                ShoppingCartItem cartItem = cartItems.get(position);
                ProductModel product = cartItem.getProduct();

                TextView title = (TextView) this.findViewById(R.id.txt_product_title);
                if (!TextUtils.isEmpty(product.getTitle())) {
                    title.setText(Html.fromHtml(product.getTitle()));
                } else {
                    title.setText("");
                }
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    // Starts from the first variant, then the loop overwrites it with every
                    // variant whose id equals the cart item's variant id ignoring case. The loop
                    // never stops early, so with duplicate ids the last match wins; for cart id
                    // "abc" and variants "x", "ABC", the second is chosen.
                    selectedVariant = product.getVariantList().get(0);

                    // pick the variant matching the cart item
                    ArrayList<Variant> variantList = product.getVariantList();
                    for (int i = 0; i < variantList.size(); i++) {
                        if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(cartItem.getVariant_id())) {
                            String variantsId = variantList.get(i).getVariants_Id();

                            if (cartItem.getVariant_id().equalsIgnoreCase(variantsId)) {
                                selectedVariant = variantList.get(i);
                            }
                        }
                    }
                }


                // Option text is built only when the product has an option list and a variant was
                // found; otherwise the whole product info block is hidden.
                if(product.getOptionList()!=null && selectedVariant!=null){
                    TextView option1 = (TextView) this.findViewById(R.id.txt_product_variant_option_1);
                    TextView option2 = (TextView) this.findViewById(R.id.txt_product_variant_option_2);
                    TextView option3 = (TextView) this.findViewById(R.id.txt_product_variant_option_3);

                    String optionValue = "";

                    ArrayList<ProductOptions> optionsArrayList = selectedVariant.getOptionList();
                    for (int j = 0; j < optionsArrayList.size(); j++) {
                        if (optionsArrayList.get(j).getName() != null && !TextUtils.isEmpty(optionsArrayList.get(j).getName())) {


                            // Names containing the default title string are skipped, and the rest
                            // are joined with " / ", so "Red" and "Large" become "Red / Large".
                            // Only option1 shows the result; option2 and option3 are looked up but
                            // never set.
                            if (!optionsArrayList.get(j).getName().contains(getResources().getString(R.string.default_title_value))) {
                                optionValue = optionValue + Html.fromHtml(optionsArrayList.get(j).getName());
                                if (j < optionsArrayList.size() - 1) {
                                    optionValue += " / ";
                                }
                            }

                        }
                    }

                    if (!TextUtils.isEmpty(optionValue)) {
                        option1.setVisibility(View.VISIBLE);
                        option1.setText(optionValue);
                    } else {
                        option1.setVisibility(View.GONE);
                    }
                }else{
                    this.findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }





                quantityInput = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityInput.setText(String.valueOf(cartItems.get(position).getQuantity()));
                // Places the cursor after the current quantity so typing continues from the end.
                quantityInput.setSelection(quantityInput.getText().length());


                Button btnAdd = (Button) this.findViewById(R.id.btn_add_edited_item);
                btnAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        // Empty input keeps the dialog open and shows a message instead of
                        // parsing.
                        if (!TextUtils.isEmpty(quantityInput.getText().toString())) {


                            int quantity = Integer.parseInt(quantityInput.getText().toString());

                            AnalyticsLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);

                            // Zero or negative keeps the dialog open with a message. A changed
                            // value resets cartItemCount and asks the fragment to update the item
                            // with the "FROM_USER_ACTION" source before closing. An unchanged
                            // value just closes, so no update is sent.
                            if (quantity < 1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            } else if (quantity != cartItems.get(position).getQuantity()) {
                                cartItemCount = 0;
                                parent.updateCartItem(position, quantity, "FROM_USER_ACTION");
                                dismiss();
                            } else {
                                dismiss();
                            }
                        } else {
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });
                Button cancelEdit = (Button) this.findViewById(R.id.btn_cancel_edit_item);
                cancelEdit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

            } catch (Exception e) {
                // The report is tagged with the dialog's simple class name.
                new ErrorReportTask(getActivity(), e, ErrorTags.TAG_CLASS, ErrorTags.TAG_METHOD,
                        this.getClass().getSimpleName()).execute();
            }
        }


    }
    /**
     * Decides the image size of item rows; when null, rows get -1 for both width and height.
     */
    private ImageConfigModel imageConfig;

    /* Adapter for cart recycler view */

    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private t imageLoader;
        /**
         * Recomputed in getItemCount; getItemViewType reads the value stored there last, so it
         * relies on getItemCount having run first.
         */
        private int footerCount = 2;


        CartAdapter() {
            imageLoader = ImageLoaderFactory.create(getContext());
        }

        /**
         * Only records the flag on the fragment; imageLoader is not assigned by this constructor.
         */
        public CartAdapter(boolean fromPlaceOrder) {
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
        }

        /**
         * Swaps the shared list and flag, then redraws every row.
         */
        public void updateItems(ArrayList<ShoppingCartItem> items, boolean fromPlaceOrder) {
            cartItems = items;
            CartFragment.this.fromPlaceOrder = fromPlaceOrder;
            notifyDataSetChanged();
        }

        /**
         * Counts footer types back from the end of the list. With 3 items and no bottom message,
         * total is 5: positions 0–2 are type 1, position 3 is type 2 and position 4 is type 3.
         * With a message, total is 6, and positions 3, 4 and 5 become types 2, 3 and 4.
         */
        @Override
        public int getItemViewType(int position) {
            int total = cartItems == null ? 0 : cartItems.size() + footerCount;
            if (TextUtils.isEmpty(bottomMessage)) {
                if (position == total - 1) {
                    return 3;
                } else if (position == total - 2) {
                    return 2;
                }
                return 1;

            } else {
                if (position == total - 1) {
                    return 4;
                } else if (position == total - 2) {
                    return 3;
                } else if (position == total - 3) {
                    return 2;
                }
                return 1;
            }
        }

        @Override
        public int getItemCount() {

            if (cartItems != null && cartItems.size() > 0) {
                // A non-empty bottom message adds a third footer row for the message.
                if(TextUtils.isEmpty(bottomMessage)){
                    footerCount = 2;
                }else{
                    footerCount = 3;
                }
                return cartItems.size() + footerCount;
            } else {
                return 0;
            }
        }

        /**
         * Instead of keeping its own fields, the holder assigns favoriteView and itemsContainer
         * and attaches addFavoriteListener to the favourite view.
         */
        public class FavoriteHeaderHolder extends RecyclerView.ViewHolder {
            public FavoriteHeaderHolder(View view) {
                super(view);
                favoriteView = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setOnClickListener(addFavoriteListener);
                itemsContainer = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);

            }
        }
        public class ExtraMessageHolder extends RecyclerView.ViewHolder {
            TextView extraMessageText;
            public ExtraMessageHolder(View view) {
                super(view);
                extraMessageText = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        /**
         * Wraps footerView2 without binding anything to it.
         */
        public class BlankHolder extends RecyclerView.ViewHolder {
            public BlankHolder(View view) {
                super(view);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View view;
            switch (viewType) {
                case 1: // normal row
                    int width = -1;
                    int height = -1;

                    if (imageConfig != null) {
                        String imageType = imageConfig.getImage_view_type();
                        // "vertical" makes the height one and a half times the width, so a width
                        // of 200 px gives a height of 300. "square" makes the two equal, and any
                        // other type leaves both at -1.
                        switch (imageType) {
                            case "vertical":
                                width = (int) appContext.getResources().getDimension(R.dimen.product_listitem_width);
                                height = (int) (width * 1.5);
                                break;
                            case "square":
                                width = (int) appContext.getResources().getDimension(R.dimen.product_listitem_width);
                                height = width;
                                break;
                        }
                    }
                    // Inflating with a null root means the layout root's own layout params are not
                    // applied against the RecyclerView.
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item_36, null);
                    vh = new ItemHolder(view, width,height);
                    break;
                case 2:
                    // Every holder of this type wraps the same footerView instance.
                    vh = new FavoriteHeaderHolder(footerView);
                    break;
                case 3:
                    vh = new BlankHolder(footerView2);
                    break;
                case 4:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                    vh = new ExtraMessageHolder(view);
                    break;
            }

            // An unrecognised view type returns null.
            return vh;
        }


    }



}
