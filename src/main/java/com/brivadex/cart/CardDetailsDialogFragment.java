/*
 * Fills the card form from the card_data argument, validates it on save and hands the normalised
 * card to the host. onCreateView binds the fields first, because fill and save read and write
 * them. save asks validate for the label of the first wrong field. validate relies on isCardNumber
 * for the Luhn check. When every field passes, save strips separators from the number, drops a
 * leading zero from the month and widens a two-digit year with fullYear. It then passes the JSON
 * to the host and dismisses. Cancel dismisses without sending anything.
 */
package com.brivadex.cart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivadex.R;
import com.brivadex.logging.CartHost;

import org.json.JSONObject;

/**
 * The card form of the checkout: number, name on the card, expiry month and year, security code.
 * The argument card_data (the JSON this form made before) fills it for a change. A valid card goes
 * to the host as CartHost.onFeatureInput("credit_card_details", json) with the keys number,
 * firstName, lastName, expireMonth, expireYear and verificationCode.
 */
public class CardDetailsDialogFragment extends BaseFragment {

    public static final String FEATURE_ID = "credit_card_details";

    /**
     * Set in onCreateView; fill, save and text dereference them, so they must not run before the
     * view exists.
     */
    private EditText numberEdit, firstNameEdit, lastNameEdit, monthEdit, yearEdit, cvvEdit;
    private TextView errorText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_card_form, container, false);
        numberEdit = view.findViewById(R.id.card_form_number_editText);
        firstNameEdit = view.findViewById(R.id.card_form_first_name_editText);
        lastNameEdit = view.findViewById(R.id.card_form_last_name_editText);
        monthEdit = view.findViewById(R.id.card_form_month_editText);
        yearEdit = view.findViewById(R.id.card_form_year_editText);
        cvvEdit = view.findViewById(R.id.card_form_cvv_editText);
        errorText = view.findViewById(R.id.card_form_error_textView);
        // Runs only after every field is bound, since fill writes into them. Missing arguments or
        // a missing key leave the form blank.
        fill(getArguments() == null ? null : getArguments().getString("card_data"));
        view.findViewById(R.id.card_form_cancel_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends nothing to the host; allowing state loss lets the dismissal go
                // through even after the activity saved its state.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.card_form_save_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    private void fill(String cardData) {
        // Both null and "" mean a new card, so the fields keep their layout defaults.
        if (TextUtils.isEmpty(cardData)) {
            return;
        }
        try {
            // Malformed JSON throws here, before any setText, so a bad argument leaves every field
            // blank. Keys that are absent become "" through optString.
            JSONObject card = new JSONObject(cardData);
            numberEdit.setText(card.optString("number"));
            firstNameEdit.setText(card.optString("firstName"));
            lastNameEdit.setText(card.optString("lastName"));
            monthEdit.setText(card.optString("expireMonth"));
            yearEdit.setText(card.optString("expireYear"));
            cvvEdit.setText(card.optString("verificationCode"));
        } catch (Exception ignored) {
        }
    }

    private void save() {
        // Every value is trimmed by text, so validate sees no leading or trailing blanks.
        String problem = validate(text(numberEdit), text(firstNameEdit), text(lastNameEdit), text(monthEdit), text(yearEdit), text(cvvEdit));
        if (problem != null) {
            errorText.setVisibility(View.VISIBLE);
            // The label of the first wrong field is formatted into the screens_please_enter
            // string.
            errorText.setText(getString(R.string.screens_please_enter, problem));
            return;
        }
        try {
            JSONObject card = new JSONObject();
            // Stored digits only, e.g. "4111 1111-1111 1111" becomes "4111111111111111", matching
            // what isCardNumber checked.
            card.put("number", text(numberEdit).replaceAll("[\\s-]", ""));
            card.put("firstName", text(firstNameEdit));
            card.put("lastName", text(lastNameEdit));
            // validate has already proven 1–2 digits in 1..12, so parseInt cannot throw; "07" is
            // stored as "7".
            card.put("expireMonth", String.valueOf(Integer.parseInt(text(monthEdit))));
            card.put("expireYear", fullYear(text(yearEdit)));
            card.put("verificationCode", text(cvvEdit));
            // If the activity is not a CartHost, the card is not delivered anywhere, but the
            // dialog still closes below.
            if (getActivity() instanceof CartHost) {
                ((CartHost) getActivity()).onFeatureInput(FEATURE_ID, card.toString());
            }
            dismissAllowingStateLoss();
        } catch (Exception e) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(e.getMessage());
        }
    }

    /** The first field that is wrong (its label), or null for a valid card. */
    String validate(String number, String firstName, String lastName, String month, String year, String cvv) {
        // The checks run in form order and stop at the first failure, so only one label is
        // reported at a time.
        if (!isCardNumber(number)) {
            return getString(R.string.screens_card_number);
        } else if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            return getString(R.string.screens_name_on_card);
        } else if (!month.matches("\\d{1,2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12) {
            return getString(R.string.screens_expiry_month);
        } else if (!year.matches("\\d{2}|\\d{4}")) {
            return getString(R.string.screens_expiry_year);
        } else if (!cvv.matches("\\d{3,4}")) {
            return getString(R.string.screens_security_code);
        }
        return null;
    }

    /** A card number: 12 to 19 digits (spaces and dashes allowed) that pass the Luhn check. */
    static boolean isCardNumber(String value) {
        // Null becomes "" and then fails the length pattern below, so null is simply invalid.
        String digits = value == null ? "" : value.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        // Luhn walk from the rightmost digit, doubling every second one. For "4111111111111111",
        // the eight undoubled 1s give 8, the seven doubled 1s give 14 and the doubled 4 gives 8, a
        // total of 30, which passes.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    // Subtracting 9 equals adding the two digits of the product, e.g. 7×2=14
                    // becomes 5.
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    static String fullYear(String year) {
        // "27" becomes "2027"; any other length is returned as is, which after validate can only
        // be four digits.
        return year.length() == 2 ? "20" + year : year;
    }

    private static String text(EditText edit) {
        // Guards against a null Editable and trims, so blank input counts as empty.
        return edit.getText() == null ? "" : edit.getText().toString().trim();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shown as a dialog, the form takes the screen's width.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
