package com.brivadex.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivadex.R;
import com.brivadex.activities.Screens;
import com.brivadex.logging.AnalyticsLogger;

import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.data.model.CustomerModel;

/**
 * Sign-up with a phone number (container phone_number_verification, from the login screen): the
 * customer enters a phone number, and the registration form opens with it (extra mobile_number).
 * A completed registration closes this screen with RESULT_OK, login = 10 and user_data (the new
 * customer's email, first_name, last_name and phone), with which the login screen signs in.
 */
public class PhoneNumberFragment extends BaseFragment {

    private static final int REQUEST_REGISTER = 202;

    private EditText phoneEdit;
    private TextView errorText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_number, container, false);
        phoneEdit = view.findViewById(R.id.phone_number_editText);
        errorText = view.findViewById(R.id.phone_number_error_textView);
        view.findViewById(R.id.phone_number_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    private void submit() {
        String number = normalize(phoneEdit.getText().toString());
        if (number == null) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.screens_please_enter, getString(R.string.screens_phone)));
            return;
        }
        errorText.setVisibility(View.GONE);
        Intent intent = Screens.intent(requireContext(), Screens.LOGIN_REGISTER);
        intent.putExtra("mobile_number", number);
        intent.putExtra("is_guest_login", false);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    /** The number without spaces, dashes or brackets (7 to 15 digits, an optional +), or null. */
    static String normalize(String input) {
        String number = input == null ? "" : input.replaceAll("[\\s()-]", "");
        return number.matches("\\+?\\d{7,15}") ? number : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && data != null && data.getIntExtra("register", 0) == 10 && getActivity() != null) {
            Intent result = new Intent();
            result.putExtra("login", 10);
            CustomerModel customer = SDKUtility.getCustomer();
            try {
                result.putExtra("user_data", new JSONObject().put("email", customer.email).put("first_name", customer.firstName)
                        .put("last_name", customer.lastName).put("phone", customer.phone).toString());
            } catch (JSONException e) {
                AnalyticsLogger.log("PhoneNumberFragment-user-data-" + e.getMessage());
            }
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }
}
