package com.brivadex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivadex.R;

/**
 * Checkout as a guest: the shopper gives an email, and the single-page checkout opens for that
 * guest with every extra this screen received (payment amount, hooks, order attributes,
 * integrations, buy-now flag) plus the guest email, is_guest_login, the "optional" login
 * setting and the card payment unless one was chosen. The checkout's result goes straight to
 * this screen's caller. Opened with EXTRA_EMAIL_ONLY (by the checkout itself) it only returns
 * the email, as "email_id".
 */
public class GuestLoginActivity extends BaseActivity {

    public static final String EXTRA_EMAIL_ONLY = "email_only";

    private EditText emailEdit;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_login);
        setScreenTitle(getString(R.string.screens_guest_checkout));
        emailEdit = findViewById(R.id.guest_login_email_editText);
        errorText = findViewById(R.id.guest_login_error_textView);
        findViewById(R.id.guest_login_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueAsGuest();
            }
        });
    }

    private void continueAsGuest() {
        String email = emailEdit.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.screens_please_enter, getString(R.string.screens_email)));
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_EMAIL_ONLY, false)) {
            setResult(RESULT_OK, new Intent().putExtra("email_id", email));
            finish();
            return;
        }
        startActivity(checkoutIntent(email));
        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        finish();
    }

    /** The single-page checkout for this guest, forwarding this screen's result. */
    Intent checkoutIntent(String email) {
        Intent intent = Screens.intent(this, Screens.SINGLE_PAGE_CHECKOUT);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra(getString(R.string.guest_email), email);
        intent.putExtra(getString(R.string.is_guest_login), true);
        if (TextUtils.isEmpty(intent.getStringExtra(getString(R.string.is_user_loged_in)))) {
            intent.putExtra(getString(R.string.is_user_loged_in), getString(R.string.optional));
        }
        OnePageCheckoutActivity.putCardPayment(this, intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return intent;
    }
}
