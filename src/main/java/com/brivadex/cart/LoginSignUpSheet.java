package com.brivadex.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.brivadex.R;
import com.brivadex.activities.GuestLoginActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.LoginRegisterActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * The sheet shown before checkout to a shopper who is not logged in: log in, sign up, or (unless the
 * shop requires an account: argument R.string.is_user_loged_in = "required") continue as a guest.
 * The sheet's arguments (payment amount, hooks, integrations, order attributes ...) go on to the
 * chosen screen, which the host activity starts for result 201, 202 or 203.
 */
public class LoginSignUpSheet extends BottomSheetDialogFragment {

    static final int REQUEST_LOGIN = 201;
    static final int REQUEST_REGISTER = 202;
    static final int REQUEST_GUEST = 203;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout sheet = new LinearLayout(requireContext());
        sheet.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        sheet.setPadding(padding, padding, padding, padding);
        addButton(sheet, getString(R.string.login), v -> open(LoginActivity.class, REQUEST_LOGIN));
        addButton(sheet, getString(R.string.register), v -> open(LoginRegisterActivity.class, REQUEST_REGISTER));
        if (isGuestCheckoutAllowed()) {
            addButton(sheet, getString(R.string.guest_login), v -> open(GuestLoginActivity.class, REQUEST_GUEST));
        }
        return sheet;
    }

    private void addButton(LinearLayout sheet, String text, View.OnClickListener listener) {
        Button button = new Button(requireContext());
        button.setText(text);
        button.setOnClickListener(listener);
        sheet.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Guest checkout is offered unless the shop requires a customer account. */
    boolean isGuestCheckoutAllowed() {
        Bundle args = getArguments();
        String accountSetting = args == null ? null : args.getString(getString(R.string.is_user_loged_in));
        return !"required".equalsIgnoreCase(accountSetting);
    }

    void open(Class<?> screen, int requestCode) {
        FragmentActivity activity = requireActivity();
        Intent intent = new Intent(activity, screen);
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        intent.putExtra("isFromPlaceOrder", true);
        intent.putExtra("is_guest_login", requestCode == REQUEST_GUEST);
        activity.startActivityForResult(intent, requestCode);
        dismiss();
    }
}
