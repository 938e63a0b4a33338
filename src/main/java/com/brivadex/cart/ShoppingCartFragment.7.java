package com.brivadex.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Messenger;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.brivadex.R;
import com.brivadex.adapters.ProductAdapter;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.BaseWebBridge;
import com.brivadex.view.ErrorSpan;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.plobalapps.shopify.requests.GiftCardValidator;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;

public class ShoppingCartFragment extends BaseFragment {

    private static final String FROM_USER_ACTION = "FROM_USER_ACTION";
    private static final String FROM_CODE = "FROM_CODE";

    private static Bundle savedState;

    private String cartNote;
    private HashMap<String, String> lineItemMessages;
    private AppDetailsHelper appDetailsHelper;
    private boolean inStock;
    private Messenger serviceMessenger;
    private int selectedIndex = -1;

    private ArrayList<ShoppingCartItem> cartItems = null;
    private CartAdapter cartAdapter = null;
    private View rootView = null;
    private View footerView2 = null;
    private View footerView = null;

    private LayoutInflater inflater = null;

    float touchStartX;
    float touchStartY;
    float touchDeltaX;

    private String cartExtraMessage, cartExtraMessageColor;
    private ImageConfigModel imageConfig;

    private void showGiftCouponDialog() {
        AnalyticsLogger.log("CarPg-showGiftCouponDialog");

        final BottomSheetDialog dialog = new BottomSheetDialog(hostActivity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);
        final RelativeLayout dialog_progressbar_view = (RelativeLayout) dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar pBar = (DotProgressBar) dialog.findViewById(R.id.progressBar);

        TextView offer_new_title_textView = (TextView) dialog.findViewById(R.id.offers_new_title_textView);
        offer_new_title_textView.setText(getString(R.string.msg_offer_title_gift));

        final EditText offer_editText = (EditText) dialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout inputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        inputLayout.setHint(getString(R.string.add_gift_card_code));

        final TextView tv_proceed_button = (TextView) dialog.findViewById(R.id.btn_offer);
        tv_proceed_button.setText(getString(R.string.offer_button_gift));
        tv_proceed_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("CarPg-showGiftCouponDialog-tv_proceed_button");
                String offer = offer_editText.getText().toString().trim();

                // Checks run in this order: empty input, then connectivity, then duplicate. Only
                // the first failing check shows its message.
                if (offer.isEmpty()) {
                    inputLayout.setErrorEnabled(true);
                    String first = getString(R.string.offer_empty_gift);
                    SpannableString ss1 = new SpannableString(first);
                    ErrorSpan errorSpan = new ErrorSpan(AppConfig.appFont);
                    ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputLayout.setError(ss1);
                    return;
                }

                if (!connectionChecker.isConnected()) {
                    inputLayout.setErrorEnabled(true);
                    String first = getString(R.string.internet_unavailble);
                    SpannableString ss1 = new SpannableString(first);
                    ErrorSpan errorSpan = new ErrorSpan(AppConfig.appFont);
                    ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputLayout.setError(ss1);
                    return;
                }

                // A code already in the applied list is refused locally without a network call.
                if (AppConfig.appliedGiftCards.contains(offer)) {
                    inputLayout.setErrorEnabled(true);
                    String first = getString(R.string.gift_card_already_applied);
                    SpannableString ss1 = new SpannableString(first);
                    ErrorSpan errorSpan = new ErrorSpan(AppConfig.appFont);
                    ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputLayout.setError(ss1);
                } else {
                    inputLayout.setErrorEnabled(false);
                    inputLayout.setError("");

                    // The spinner replaces the button and the field is locked while validation
                    // runs, so the same code cannot be sent twice.
                    pBar.setVisibility(View.VISIBLE);
                    tv_proceed_button.setVisibility(View.INVISIBLE);
                    offer_editText.setEnabled(false);

                    // Validation runs on the IO scheduler, and results come back on the main
                    // thread because the callbacks touch views.
                    new GiftCardValidator(hostActivity.getApplicationContext())
                            .validate(offer)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String giftCardCode) {
                                    // An empty result is not added to the list of applied cards,
                                    // but the dialog is still dismissed below.
                                    if (!TextUtils.isEmpty(giftCardCode)) {
                                        AppConfig.appliedGiftCards.add(giftCardCode);
                                        showGiftCards();
                                    }

                                    // The dialog closes after any successful response, whether or
                                    // not a code was returned.
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }

                                // Any validation failure is shown as an invalid gift card message.
                                // The spinner is hidden and the button and field are enabled again
                                // so the user can retry.
                                @Override
                                public void onError(Throwable e) {
                                    if (inputLayout != null) {
                                        String first = getString(R.string.offer_invalid_gift);
                                        SpannableString ss1 = new SpannableString(first);
                                        ErrorSpan errorSpan = new ErrorSpan(AppConfig.appFont);
                                        ss1.setSpan(errorSpan, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        inputLayout.setError(ss1);
                                        inputLayout.setErrorEnabled(true);
                                    }
                                    pBar.setVisibility(View.GONE);
                                    tv_proceed_button.setVisibility(View.VISIBLE);
                                    offer_editText.setEnabled(true);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        });

        dialog.show();
    }

    /**
     * Removes the gift card at index i, not by matching giftCardCode. This runs only after the
     * user confirms.
     */
    private void confirmRemoveGiftCard(int i, String giftCardCode) {

        try {
            AnalyticsLogger.log("CarPg-showRemoveGiftCardWarningPopup");
            new AlertDialog.Builder(hostActivity).setTitle(getString(R.string.dialog_update_cart_alert)).setMessage(getString(R.string.msg_are_you_sure_gift))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Any exception from the removal is swallowed, so the gift card
                                // list display is refreshed only when the removal succeeds.
                                AppConfig.appliedGiftCards.remove(i);
                                showGiftCards();
                            } catch (Exception e) {
                            }

                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches details for the given products and redraws the adapter when they arrive. A failed
     * fetch leaves the list as it was.
     */
    private void loadProductDetails(ArrayList<ProductModel> products, ProductAdapter adapter) {
        appDetailsHelper.fetchProducts(hostActivity.getApplicationContext(), products, "", null, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object error) {
            }
        });
    }

    /**
     * Adapter for the cart list. Rows are the cart items followed by a fixed tail: an optional
     * extra message row, a details footer and a closing footer. The whole list is empty when there
     * are no items.
     */
    private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private com.f.b.t imageLoader;
        /**
         * Number of tail rows after the items: 2 normally, or 3 when a bottom extra message is
         * set. getItemCount updates it, so getItemViewType depends on getItemCount having run with
         * the current message state.
         */
        private int baseItemCount = 2;

        CartAdapter() {
            imageLoader = ImageLoaderFactory.getImageLoader(getContext());
        }

        public CartAdapter(boolean in_stock) {
            inStock = in_stock;
        }

        public void setItems(ArrayList<ShoppingCartItem> items, boolean in_stock) {
            cartItems = items;
            inStock = in_stock;
            notifyDataSetChanged();
        }

        /**
         * View types are counted back from the end of the list: 1 is an item, 2 is the details
         * footer, 3 is the closing footer and 4 is the extra message row. For example, with 3
         * items and no message the count is 5, so positions 0 to 2 are type 1, 3 is type 2 and 4
         * is type 3. With a message the count is 6, so position 3 is type 2, 4 is type 3 and 5 is
         * type 4.
         */
        @Override
        public int getItemViewType(int position) {
            int count = 0;
            if (cartItems != null) {
                count = cartItems.size() + baseItemCount;
            }
            // The message and no-message branches must match the row counts chosen in
            // getItemCount, or the last rows get the wrong type.
            if (TextUtils.isEmpty(cartExtraMessage)) {
                if (position == count - 1) {
                    return 3;
                } else if (position == count - 2) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                if (position == count - 1) {
                    return 4;
                } else if (position == count - 2) {
                    return 3;
                } else if (position == count - 3) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty cart returns 0 rows, so the footers and the message row are not
            // shown either.
            if (cartItems != null && cartItems.size() > 0) {
                if (TextUtils.isEmpty(cartExtraMessage)) {
                    baseItemCount = 2;
                } else {
                    baseItemCount = 3;
                }
                return cartItems.size() + baseItemCount;
            } else {
                return 0;
            }
        }

        /**
         * Types 2 and 3 wrap the single prebuilt footerView2 and footerView instead of inflating
         * new views. Types 1 and 4 inflate a fresh layout for each holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            RecyclerView.ViewHolder vh = null;
            View v = null;
            switch (viewType) {
                case 1:
                    // -1 leaves the image size unset when no known view type is configured
                    int width = -1;
                    int height = -1;
                    if (imageConfig != null) {
                        String viewType1 = imageConfig.getImage_view_type();
                        switch (viewType1) {
                            case "vertical":
                                width = (int) hostActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                // Vertical images are one and a half times as tall as they are
                                // wide. For example, a width of 200 px gives a height of 300 px.
                                height = (int) (width * 1.5);
                                break;
                            case "square":
                                width = (int) hostActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                // Square images use the list item width for both sides.
                                height = width;
                                break;
                        }
                    }
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopping_cart_item_42, null);
                    vh = new CartItemViewHolder(v, width, height);

                    break;
                case 2:
                    vh = new DetailsHolder(footerView2);
                    break;
                case 3:
                    vh = new EmptyViewHolder(footerView);
                    break;
                case 4:
                    v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shopping_cart_footer_message, null);
                    vh = new ExtraMessageViewHolder(v);
                    break;
            }
            return vh;
        }


        public class ExtraMessageViewHolder extends RecyclerView.ViewHolder {
            TextView messageText;

            public ExtraMessageViewHolder(View view) {
                super(view);
                messageText = (TextView) view.findViewById(R.id.shopping_cart_extra_message_textview);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View view) {
                super(view);
            }
        }

        /**
         * Binding this holder hides the favourite section and stores the order details container
         * in the fragment's fields.
         */
        public class DetailsHolder extends RecyclerView.ViewHolder {
            public DetailsHolder(View view) {
                super(view);

                favoriteView = (RelativeLayout) view.findViewById(R.id.shopping_cart_faviorite_view);
                favoriteView.setVisibility(View.GONE);

                orderDetailsContainer = (LinearLayout) view.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
            }
        }
    }

    /**
     * Each clickable item view carries its cart index as its tag. A missing or negative tag opens
     * nothing.
     */
    class CartItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Integer itemIndex = (Integer) v.getTag();
            if (itemIndex == null) {
                return;
            }
            if (itemIndex >= 0) {
                ShoppingCartFragment.EditItemDialog editdialog = new ShoppingCartFragment.EditItemDialog(ShoppingCartFragment.this, itemIndex);
                editdialog.show();
            }
        }
    }

    /**
     * Dialog for changing the quantity of the cart item at itemIndex. Changes are passed back to
     * the owner fragment.
     */
    public class EditItemDialog extends Dialog {
        ShoppingCartFragment owner;
        int itemIndex = 0;
        EditText quantityTxt = null;
        Variant selectedVariant = null;


        public EditItemDialog(ShoppingCartFragment owner, int itemIndex) {
            super(ShoppingCartFragment.this.getActivity());
            this.owner = owner;
            this.itemIndex = itemIndex;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            bindItem();
        }

        /**
         * Any failure while binding is reported through ErrorReportTask instead of crashing, and
         * the dialog may then show partly filled.
         */
        private void bindItem() {
            try {
                ShoppingCartItem item = cartItems.get(itemIndex);
                ProductModel product = item.getProduct();

                /** Set Item Title Here */
                TextView title = (TextView) EditItemDialog.this.findViewById(R.id.txt_product_title);
                if (!TextUtils.isEmpty(product.getTitle())) {
                    title.setText(Html.fromHtml(product.getTitle()));
                } else {
                    title.setText("");
                }

                /** Set Item Variant here */
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    // Defaults to the product's first variant. Any variant whose id matches the
                    // item's variant id, ignoring case, replaces it, and the last match wins.
                    selectedVariant = product.getVariantList().get(0);

                    ArrayList<Variant> variantList = product.getVariantList();
                    for (int i = 0; i < variantList.size(); i++) {

                        if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id()) && !TextUtils.isEmpty(item.getVariant_id())) {
                            String variantId = variantList.get(i).getVariants_Id();

                            if (item.getVariant_id().equalsIgnoreCase(variantId)) {
                                selectedVariant = variantList.get(i);
                            }
                        }
                    }
                }

                if (product.getOptionList() != null && selectedVariant != null) {

                    TextView optionTextView1 = (TextView) EditItemDialog.this.findViewById(R.id.txt_product_variant_option_1);
                    TextView optionTextView2 = (TextView) EditItemDialog.this.findViewById(R.id.txt_product_variant_option_2);
                    TextView optionTextView3 = (TextView) EditItemDialog.this.findViewById(R.id.txt_product_variant_option_3);

                    ArrayList<ProductOptions> optionsList = selectedVariant.getOptionList();
                    String optionString = "";

                    for (int i = 0; i < optionsList.size(); i++) {

                        // Options with an empty name, or whose name contains the default title
                        // text, are left out of the summary line.
                        if (optionsList.get(i).getName() == null || TextUtils.isEmpty(optionsList.get(i).getName())) {
                            continue;
                        }

                        String option = optionsList.get(i).getName();
                        String defaultTitle = getResources().getString(R.string.default_title_value);

                        if (option.contains(defaultTitle)) {
                            continue;
                        }

                        // HTML in the option name is reduced to its text before being joined.
                        // Options are separated by " / ", for example "Red / Large".
                        optionString += Html.fromHtml(option);

                        if (i < optionsList.size() - 1) {
                            optionString += " / ";
                        }
                    }

                    if (!TextUtils.isEmpty(optionString)) {
                        optionTextView1.setVisibility(View.VISIBLE);
                        optionTextView1.setText(optionString);
                    } else {
                        optionTextView1.setVisibility(View.GONE);
                    }
                } else {
                    // Without options or a resolved variant, the whole product info block is
                    // hidden.
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }

                /** Quantity */
                quantityTxt = (EditText) findViewById(R.id.spinner_product_quantity);
                quantityTxt.setText(String.valueOf(cartItems.get(itemIndex).getQuantity()));
                // Places the cursor after the current quantity so typing adds to the end.
                quantityTxt.setSelection(quantityTxt.getText().length());

                /* Update Information Here */
                Button updateBtn = (Button) findViewById(R.id.btn_add_edited_item);
                updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!TextUtils.isEmpty(quantityTxt.getText().toString())) {
                            int quantity = Integer.parseInt(quantityTxt.getText().toString());
                            AnalyticsLogger.log("CarPg-btn_add_edited_item-setOnClickListener-quantity-" + quantity);

                            // Quantities below 1 are refused with a message. Removing an item is
                            // not done from this dialog.
                            if (quantity < 1) {
                                showMessage(getString(R.string.cart_edit_quantity));
                            } else {
                                // The update is sent only when the quantity actually changed.
                                // Either way the dialog closes.
                                if (quantity != cartItems.get(itemIndex).getQuantity()) {
                                    // FROM_USER_ACTION marks this update as coming from the user,
                                    // unlike bridge updates, which pass FROM_CODE.
                                    EditItemDialog.this.owner.updateItem(itemIndex, quantity, FROM_USER_ACTION);
                                    dismiss();
                                } else {
                                    dismiss();
                                }
                            }
                        } else {
                            showMessage(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });

                Button cancelBtn = (Button) findViewById(R.id.btn_cancel_edit_item);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditItemDialog.this.dismiss();
                    }
                });
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, ErrorTags.errorCode, ErrorTags.errorLevel, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Methods exposed to page script in a WebView. The WebView calls them on a background thread,
     * so work that touches views or cart state is posted with runOnUiThread.
     */
    public class CartScriptBridge extends BaseWebBridge {
        private Context hostContext;

        public CartScriptBridge(Context context) {
            super(context);
            this.hostContext = context;
        }

        /**
         * Write @JavascriptInterface above every method
         * which are supposed to access by WebView
         */

        @JavascriptInterface
        public void validateData(String jsonObject) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

            try {
                // Parsing only checks that the payload is valid JSON before it is shown
                new JSONObject(jsonObject);
                showMessage(jsonObject);
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setMessage(String jsonObject) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            try {
                final JSONObject object = new JSONObject(jsonObject);
                String type = object.getString("type");
                String message = object.getString("message");
                if (message == null) {
                    message = "";
                }
                // A "line_item" message is stored per line item id as a JSON string holding
                // "message" and an optional "color", and the list is then redrawn. Ids that match
                // no cart item are ignored.
                if (type.equals("line_item")) {
                    final String line_item_unique_id = object.getString("line_item_id");

                    if (!TextUtils.isEmpty(line_item_unique_id)) {
                        final String message_1 = message;

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {

                                            if (cartItems.get(i).getLine_item_unique_id().equals(line_item_unique_id)) {

                                                JSONObject messageObject = new JSONObject();
                                                messageObject.put("message", message_1);

                                                if (!object.isNull("color")) {
                                                    String color = object.getString("color");
                                                    if (!TextUtils.isEmpty(color)) {
                                                        messageObject.put("color", color);
                                                    }
                                                }

                                                lineItemMessages.put(line_item_unique_id, messageObject.toString());
                                                cartAdapter.notifyDataSetChanged();
                                                // Only the first item with a matching line id gets
                                                // the message.
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                } else if (type.equals("cart")) {
                    String position = object.getString("position");
                    switch (position) {
                        case "top":
                            RelativeLayout cartMessageRel = (RelativeLayout) rootView.findViewById(R.id.shopping_cart_extra_message);
                            TextView cartMessageText = (TextView) rootView.findViewById(R.id.shopping_cart_extra_message_textview);
                            // An empty top message hides the banner instead of showing blank text.
                            if (!TextUtils.isEmpty(message)) {
                                if (!object.isNull("color")) {
                                    String color = object.getString("color");
                                    if (!TextUtils.isEmpty(color)) {
                                        cartMessageText.setTextColor(Color.parseColor(color));
                                    }
                                }
                                cartMessageRel.setVisibility(View.VISIBLE);
                                cartMessageText.setText(message);
                            } else {
                                cartMessageRel.setVisibility(View.GONE);
                            }
                            break;
                        // A non-empty bottom message adds an extra row to the cart list, and an
                        // empty one removes that row. No redraw is triggered here, so the change
                        // shows on the adapter's next refresh.
                        case "bottom":
                            if (!TextUtils.isEmpty(message)) {
                                if (!object.isNull("color")) {
                                    String color = object.getString("color");
                                    if (!TextUtils.isEmpty(color)) {
                                        // The colour is kept only when given. Otherwise the
                                        // earlier colour stays in effect.
                                        cartExtraMessageColor = color;
                                    }
                                }
                                cartExtraMessage = message;
                            } else {
                                cartExtraMessage = "";
                            }
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public void setQuantity(String jsonObject) throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
            JSONObject object = null;
            try {
                object = new JSONObject(jsonObject);
                // Payloads without "quantity" are ignored. A value that is not a number makes
                // parseInt throw, and the exception is swallowed without any update.
                if (object.has("quantity")) {
                    String quantity_string = object.getString("quantity");
                    String line_item_unique_id = object.getString("line_item_id");

                    if (!TextUtils.isEmpty(quantity_string) && !TextUtils.isEmpty(line_item_unique_id)) {
                        final int quantity = Integer.parseInt(quantity_string);
                        final String line_item_unique_id_1 = line_item_unique_id;

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (cartItems != null && cartItems.size() > 0) {

                                        for (int i = 0; i < cartItems.size(); i++) {

                                            if (cartItems.get(i).getLine_item_unique_id().equals(line_item_unique_id_1)) {
                                                // Updates the first item whose line id matches.
                                                // FROM_CODE tells updateItem the change came from
                                                // the page, not from the user.
                                                updateItem(i, quantity, FROM_CODE);
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
