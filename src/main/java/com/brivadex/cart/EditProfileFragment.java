/*
 * Edits the logged-in customer's name and email on the shared address form layout. onCreateView
 * hides the parts of that layout the profile does not use, pre-fills the fields from the SDK's
 * customer and makes labelFour the save button. save validates the fields, disables that button
 * and sends the request with the fragment's messenger. The main-thread handler routes the reply to
 * onSaved, which re-enables the button and then either finishes with RESULT_OK or shows the error.
 */
package com.brivadex.cart;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.brivadex.R;
import com.brivadex.binding.AddressFormBaseBinding;

import ecommerce.plobalapps.shopify.common.SDKUtility;

/**
 * The customer's profile form (container edit_profile_info, opened after a login when the profile
 * lacks a name): first name, last name and email in AddressFormBaseBinding's form, filled from
 * the logged-in customer. Saving sends request 49 (TAG "update", first_name, last_name, email);
 * a successful reply closes the screen with RESULT_OK.
 */
public class EditProfileFragment extends BaseFragment {

    /**
     * Both the request id passed to sendRequest and the what value the handler accepts, so replies
     * with any other what are ignored.
     */
    public static final int REQUEST_CUSTOMER = 49;

    private AddressFormBaseBinding binding;

    /**
     * Replies are handled on the main thread, so onSaved can touch views. The isAdded check drops
     * a reply that arrives after the fragment is detached.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_CUSTOMER && isAdded()) {
                onSaved(msg.getData());
            }
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.address_form, container, false);
        binding.titleText.setText(R.string.screens_edit_profile);
        // The address form layout is shared; these parts are hidden so only the three profile
        // fields and the save control remain.
        binding.iconImage.setVisibility(View.GONE);
        binding.labelTwo.setVisibility(View.GONE);
        binding.layoutFour.setVisibility(View.GONE);
        binding.dividerView.setVisibility(View.GONE);
        binding.labelThree.setVisibility(View.GONE);
        // A failure reading the customer is swallowed and leaves the fields empty for manual
        // entry.
        try {
            if (SDKUtility.getCustomer() != null) {
                binding.firstNameEdit.setText(SDKUtility.getCustomer().firstName);
                binding.lastNameEdit.setText(SDKUtility.getCustomer().lastName);
                binding.emailEdit.setText(SDKUtility.getCustomer().email);
            }
        } catch (Exception ignored) {
        }
        // labelFour serves as the save button here.
        binding.labelFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return binding.getRoot();
    }

    private void save() {
        String first = binding.firstNameEdit.getText().toString().trim();
        String last = binding.lastNameEdit.getText().toString().trim();
        String email = binding.emailEdit.getText().toString().trim();
        // Picks the first bad field in the order first name, last name, email. An empty email also
        // fails the EMAIL_ADDRESS pattern.
        String missing = TextUtils.isEmpty(first) ? getString(R.string.screens_first_name)
                : TextUtils.isEmpty(last) ? getString(R.string.screens_last_name)
                : !Patterns.EMAIL_ADDRESS.matcher(email).matches() ? getString(R.string.screens_email) : null;
        if (missing != null) {
            binding.hintText.setVisibility(View.VISIBLE);
            binding.hintText.setText(getString(R.string.screens_please_enter, missing));
            return;
        }
        binding.hintText.setVisibility(View.GONE);
        // Stays disabled until onSaved runs, preventing a second update request while one is
        // pending.
        binding.labelFour.setEnabled(false);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "update");
        bundle.putString("first_name", first);
        bundle.putString("last_name", last);
        bundle.putString("email", email);
        sendRequest(REQUEST_CUSTOMER, bundle, messenger);
    }

    private void onSaved(Bundle reply) {
        binding.labelFour.setEnabled(true);
        // A reply without REQUEST_STATUS reads as false and takes the error branch.
        if (reply.getBoolean("REQUEST_STATUS")) {
            showMessage(getString(R.string.screens_profile_saved));
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else {
            binding.hintText.setVisibility(View.VISIBLE);
            String message = reply.getString("message");
            // Shows the server's message when present, else the generic not-saved text.
            binding.hintText.setText(TextUtils.isEmpty(message) ? getString(R.string.screens_profile_not_saved) : message);
        }
    }
}
