package com.brivadex.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivadex.R;
import com.brivadex.binding.OrderConfirmationBindingBase;
import com.brivadex.cart.EditFormFragment;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.models.Checkout;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.model.PaymentOptionsModel;
import plobalapps.android.baselib.utils.AppDataHandler;

/**
 * The carts' checkout screen. Opened for the native checkout (no type extra) it hands on to
 * SinglePageCheckoutActivity with the extras that screen reads (payment_amount, hooks,
 * order_attributes, integrations, the buy-now flag, the login setting, guest email, chosen
 * payment option: the card unless one was chosen), and the checkout's result goes to the cart.
 * Opened with type checkout_type_webview and an EXTRA bundle it finishes a checkout: with EXTRA's
 * orderId (or, from the native checkout's card payment, the paid checkout's order) it shows the
 * order confirmation (OrderConfirmationBinding's layout: order, payment, card end, contact,
 * billing address, total) and empties the cart; without one it shows the cart's web checkout
 * until the order is placed, then the confirmation.
 */
public class OnePageCheckoutActivity extends BaseActivity {

    public static final String TYPE_WEBVIEW = "checkout_type_webview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!TYPE_WEBVIEW.equals(intent.getStringExtra(getString(R.string.type)))) {
            startActivity(nativeCheckoutIntent());
            finish();
            return;
        }
        Bundle extra = intent.getBundleExtra("EXTRA");
        String orderId = extra == null ? null : extra.getString("orderId");
        if (TextUtils.isEmpty(orderId) && intent.getBooleanExtra("FromNativeCheckout", false)) {
            orderId = paidOrder();
        }
        if (!TextUtils.isEmpty(orderId) && !"0".equals(orderId)) {
            showConfirmation(orderId);
        } else {
            showWebCheckout();
        }
    }

    /** The order of the checkout that the single-page checkout has just paid (null while it isn't completed). */
    private String paidOrder() {
        Checkout checkout = SDKUtility.getInstance(this).getCheckoutNew();
        if (checkout == null || !checkout.isCompleted()) {
            return null;
        }
        return TextUtils.isEmpty(checkout.orderName) ? checkout.orderId : checkout.orderName;
    }

    /** The single-page checkout with this screen's extras, forwarding its result to the cart. */
    Intent nativeCheckoutIntent() {
        Intent checkout = Screens.intent(this, Screens.SINGLE_PAGE_CHECKOUT);
        if (getIntent().getExtras() != null) {
            checkout.putExtras(getIntent().getExtras());
        }
        putCardPayment(this, checkout);
        checkout.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return checkout;
    }

    /**
     * The native checkout is paid by card: unless its launcher chose a payment option, the card
     * option (id credit_card) goes with it as payment_option_selected, which that screen requires.
     */
    static void putCardPayment(Context context, Intent checkout) {
        if (!checkout.hasExtra("payment_option_selected")) {
            PaymentOptionsModel card = new PaymentOptionsModel();
            card.setId(context.getString(R.string.credit_card));
            card.setName(context.getString(R.string.checkout_payment_card));
            checkout.putExtra("payment_option_selected", card);
        }
    }

    private void showWebCheckout() {
        String url = null;
        try {
            url = SDKUtility.getInstance(this).getCart().webUrl;
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(url)) {
            showMessage(getString(R.string.screens_checkout_not_available));
            finish();
            return;
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                String orderId = EditFormFragment.orderIdFromUrl(pageUrl);
                if (orderId != null) {
                    view.stopLoading();
                    showConfirmation(orderId);
                }
            }
        });
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setScreenTitle(getString(R.string.title_checkout));
        webView.loadUrl(url);
    }

    /** Shows the order confirmation and makes the order the screen's result. */
    void showConfirmation(String orderId) {
        Intent intent = getIntent();
        Bundle extra = intent.getBundleExtra("EXTRA") == null ? new Bundle() : intent.getBundleExtra("EXTRA");
        OrderConfirmationBindingBase binding = DataBindingUtil.setContentView(this, R.layout.order_confirmation);
        binding.progressBar.setVisibility(View.GONE);
        binding.txtThankYou.setText(R.string.screens_thank_you);
        binding.txtOrderConfirm.setText(R.string.screens_order_confirmed);
        binding.txtOrder.setText(getString(R.string.screens_order_number, orderId));

        Parcelable payment = extra.getParcelable(getString(R.string.tag_payment_model));
        binding.txtPayMethod.setText(payment instanceof PaymentOptionsModel ? ((PaymentOptionsModel) payment).getName() : "");
        String card = intent.getStringExtra(getString(R.string.card_end));
        if (TextUtils.isEmpty(card)) {
            binding.imgCard.setVisibility(View.GONE);
            binding.txtCard.setVisibility(View.GONE);
        } else {
            binding.txtCard.setText(maskCard(card));
        }
        String email = extra.getString(getString(R.string.guest_email));
        if (TextUtils.isEmpty(email)) {
            try {
                email = SDKUtility.getCustomer() == null ? "" : SDKUtility.getCustomer().email;
            } catch (Exception e) {
                email = "";
            }
        }
        binding.txtContactInfo.setText(email);
        Parcelable billing = intent.getParcelableExtra(getString(R.string.billing_address));
        if (billing instanceof AddressModel) {
            binding.txtBillingAddress.setText(describe((AddressModel) billing));
        } else {
            binding.lblBillingAddress.setVisibility(View.GONE);
            binding.txtBillingAddress.setVisibility(View.GONE);
        }
        float amount = intent.getFloatExtra("payment_amount", 0f);
        String total = formatAmount(amount);
        binding.txtTotal.setText(total);
        binding.headerSubtotal.setText(total);
        binding.txtTotalAmntDeduction.setText(total);
        binding.lnrOrderhistory.setVisibility(View.GONE);
        binding.lnrRecommendation.setVisibility(View.GONE);
        binding.llCustomerDetails.setVisibility(View.VISIBLE);

        binding.btnContinueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = Screens.intent(OnePageCheckoutActivity.this, Screens.MAIN_MENU);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(home);
                finish();
            }
        });
        binding.btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OnePageCheckoutActivity.this, TrackOrderActivity.class));
            }
        });
        binding.txtContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OnePageCheckoutActivity.this, ContactUsActivity.class));
            }
        });
        setScreenTitle(getString(R.string.screens_order_confirmed));

        // The order is placed: the cart it was made of is emptied (a buy-now order leaves the cart).
        if (!extra.getBoolean(getString(R.string.tag_is_from_buy_now), false)) {
            AppDataHandler.getInstance(this).clearCart();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cart_update_broadcast"));
        }
        Intent result = new Intent();
        result.putExtra("orderId", orderId);
        setResult(RESULT_OK, result);
    }

    static String maskCard(String number) {
        String digits = number.replaceAll("\\D", "");
        return "•••• " + (digits.length() > 4 ? digits.substring(digits.length() - 4) : digits);
    }

    private static String describe(AddressModel address) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{address.getFirst_name(), address.getLast_name(), address.getAddress1(),
                address.getAddress2(), address.getCity(), address.getState(), address.getPincode(), address.getCountry()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() == 0 ? "" : part.equals(address.getLast_name()) ? " " : ", ").append(part);
            }
        }
        return text.toString();
    }

    private String formatAmount(float amount) {
        try {
            String formatted = priceHelper.formatPrice(String.valueOf(amount), "checkout.total");
            if (!TextUtils.isEmpty(formatted)) {
                return formatted;
            }
        } catch (Exception ignored) {
        }
        return String.format(java.util.Locale.US, "%.2f", amount);
    }
}
