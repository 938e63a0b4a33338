/*
 * Builds the form in onCreateView: the name and email views come from the binding, while the
 * address rows are made in code, kept in fields by key, and then filled by fill from the edited
 * address or the guest email. The save button runs save, which checks the form through readForm
 * and settles which email the address is kept under. It then either hands the address straight to
 * deliver or first sends it through AddressTask and delivers what the task returns. deliver
 * chooses between the fragment result that AddressListDialogFragment listens for and
 * AddressDelivery.notifyHost, then closes the dialog.
 */
package com.brivadex.cart;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.brivadex.R;
import com.brivadex.binding.AddressFormBaseBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.tasks.AddressTask;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.AddressModel;

/**
 * The address form (AddressFormBaseBinding's form, layout address_form): name, email when the
 * argument add_email asks for it (a guest's checkout), and the address fields. Arguments:
 * address_type (shipping_address or billing_address), source_screen, guest_email, add_email and
 * the address to edit under R.string.selected_address. Saving fills an AddressModel from the form
 * and keeps it with AddressTask ("add", or "update" for an address with an id): in the logged-in
 * customer's account, or on the device under the guest's email; without either it is used as it
 * is. The address goes back to the address list that opened the form, else to the host:
 * the checkout gets it through DataCallback.onDataReceived(address_type, address), a profile host
 * hears of the change.
 */
public class AddressDialogFragment extends BaseFragment {

    /** The fragment-result key under which the form hands a saved address to the address list. */
    public static final String RESULT_KEY = "address_form_result";

    private AddressFormBaseBinding binding;
    /**
     * Keyed by the names that fill and readForm look up ("address1", "city" and so on); a key
     * missing here makes fields.get return null, which throws in fill but reads as "" through
     * text(). The LinkedHashMap keeps the same order in which the rows were added to layoutFour.
     */
    private final Map<String, EditText> fields = new LinkedHashMap<>();
    /**
     * Null when adding. Its id is copied into the address readForm builds, which is what makes
     * save send "update" instead of "add".
     */
    private AddressModel editing;
    /**
     * Read once from add_email; it both shows the email row and makes readForm insist on a
     * well-formed email.
     */
    private boolean askEmail;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.address_form, container, false);
        // With no arguments an empty Bundle is used, so every lookup falls to its default and the
        // form opens empty for a new address.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        editing = args.getParcelable(getString(R.string.selected_address));
        askEmail = args.getBoolean("add_email", false);

        binding.titleText.setText(editing == null ? R.string.screens_add_address : R.string.screens_edit_address);
        binding.layoutThree.setVisibility(askEmail ? View.VISIBLE : View.GONE);
        // The rows must all be added before fill runs below, because fill finds each one by its
        // key in fields.
        addField("address1", R.string.screens_address_line_1, InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        addField("address2", R.string.screens_address_line_2, InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        addField("city", R.string.screens_city, InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addField("state", R.string.screens_state, InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addField("country", R.string.screens_country, InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addField("pincode", R.string.screens_zip, InputType.TYPE_CLASS_TEXT);
        addField("mobile", R.string.screens_phone, InputType.TYPE_CLASS_PHONE);
        // The guest email is set first; fill replaces it only when the edited address has an email
        // of its own.
        fill(args.getString(getString(R.string.guest_email), ""));

        // The icon and labelThree both close the form without saving anything.
        binding.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        binding.labelThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // labelFour is the save button; save disables it while AddressTask runs, and both task
        // callbacks enable it again.
        binding.labelFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return binding.getRoot();
    }

    private void addField(String key, int hint, int inputType) {
        TextInputLayout layout = new TextInputLayout(requireContext());
        layout.setHint(getString(hint));
        TextInputEditText edit = new TextInputEditText(layout.getContext());
        // Flags such as TYPE_TEXT_FLAG_CAP_WORDS only take effect together with a class, so each
        // row gets TYPE_CLASS_TEXT added to its own value.
        edit.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        // The phone row is the exception: it is set to the phone class alone, which replaces the
        // combined value set just above.
        if (inputType == InputType.TYPE_CLASS_PHONE) {
            edit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        edit.setSingleLine(true);
        layout.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        binding.layoutFour.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fields.put(key, edit);
    }

    /**
     * With no address to edit, only the email row gets a value, which is the guest's email or "".
     */
    private void fill(String guestEmail) {
        binding.emailEdit.setText(guestEmail);
        if (editing == null) {
            return;
        }
        binding.firstNameEdit.setText(editing.getFirst_name());
        binding.lastNameEdit.setText(editing.getLast_name());
        if (!TextUtils.isEmpty(editing.getEmail())) {
            binding.emailEdit.setText(editing.getEmail());
        }
        // Relies on addField having run for every key; onCreateView calls fill only after all
        // seven rows exist.
        fields.get("address1").setText(editing.getAddress1());
        fields.get("address2").setText(editing.getAddress2());
        fields.get("city").setText(editing.getCity());
        fields.get("state").setText(editing.getState());
        fields.get("country").setText(editing.getCountry());
        fields.get("pincode").setText(editing.getPincode());
        fields.get("mobile").setText(editing.getMobile());
    }

    /** The address the form holds, or null (with the first problem shown) when it is incomplete. */
    AddressModel readForm() {
        String first = text(binding.firstNameEdit);
        String last = text(binding.lastNameEdit);
        String email = text(binding.emailEdit);
        String missing = null;
        if (TextUtils.isEmpty(first)) {
            missing = getString(R.string.screens_first_name);
        } else if (TextUtils.isEmpty(last)) {
            missing = getString(R.string.screens_last_name);
        } else if (askEmail && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            missing = getString(R.string.screens_email);
        } else if (TextUtils.isEmpty(text(fields.get("address1")))) {
            missing = getString(R.string.screens_address_line_1);
        } else if (TextUtils.isEmpty(text(fields.get("city")))) {
            missing = getString(R.string.screens_city);
        } else if (TextUtils.isEmpty(text(fields.get("country")))) {
            missing = getString(R.string.screens_country);
        } else if (TextUtils.isEmpty(text(fields.get("pincode")))) {
            missing = getString(R.string.screens_zip);
        }
        if (missing != null) {
            binding.hintText.setVisibility(View.VISIBLE);
            // screens_please_enter is formatted with the label of the missing field.
            binding.hintText.setText(getString(R.string.screens_please_enter, missing));
            return null;
        }
        binding.hintText.setVisibility(View.GONE);
        AddressModel address = new AddressModel();
        if (editing != null) {
            // Keeping the edited address's id makes save update that same record. A new address
            // has no id, so save adds it.
            address.setId(editing.getId());
        }
        address.setFirst_name(first);
        address.setLast_name(last);
        // A blank email is stored as null so that save's emptiness check can put the guest's email
        // in its place.
        address.setEmail(TextUtils.isEmpty(email) ? null : email);
        address.setAddress1(text(fields.get("address1")));
        address.setAddress2(text(fields.get("address2")));
        address.setCity(text(fields.get("city")));
        address.setState(text(fields.get("state")));
        address.setCountry(text(fields.get("country")));
        address.setPincode(text(fields.get("pincode")));
        address.setMobile(text(fields.get("mobile")));
        return address;
    }

    /**
     * Order matters here: the email fallback must come before the logged-in check, since a guest
     * with an email is kept through AddressTask rather than used as it is.
     */
    private void save() {
        final AddressModel address = readForm();
        if (address == null) {
            return;
        }
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (TextUtils.isEmpty(address.getEmail())) {
            // A guest's addresses are kept under the guest's email.
            String guestEmail = args.getString(getString(R.string.guest_email), "");
            address.setEmail(TextUtils.isEmpty(guestEmail) ? null : guestEmail);
        }
        if (!Utility.getInstance(requireContext()).IsUserLoggedIn() && TextUtils.isEmpty(address.getEmail())) {
            // Nobody to keep it for: the address is used as it is, with an id of its own.
            if (TextUtils.isEmpty(address.getId())) {
                // An address that is being edited keeps the id it already has. Otherwise it gets
                // "guest-" followed by the current time in milliseconds, so that each such address
                // has a non-empty id.
                address.setId("guest-" + System.currentTimeMillis());
            }
            deliver(address);
            return;
        }
        binding.labelFour.setEnabled(false);
        String tag = TextUtils.isEmpty(address.getId()) ? "add" : "update";
        // The task is given the application context, not the fragment's own context.
        new AddressTask(-1, null, requireContext().getApplicationContext(), address, tag, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object result) {
                // The reply can arrive after the dialog has closed; without this check the binding
                // and arguments of a detached fragment would be touched.
                if (!isAdded()) {
                    return;
                }
                binding.labelFour.setEnabled(true);
                // The model the task returns is preferred, so any id it assigned reaches the
                // receiver; otherwise the address that was sent is delivered.
                deliver(result instanceof AddressModel ? (AddressModel) result : address);
            }

            @Override
            public void onTaskFailed(Object error) {
                if (!isAdded()) {
                    return;
                }
                binding.labelFour.setEnabled(true);
                binding.hintText.setVisibility(View.VISIBLE);
                // A non-empty error string from the task is shown as it is; any other error shows
                // the generic not-saved text.
                binding.hintText.setText(error instanceof String && !TextUtils.isEmpty((String) error)
                        ? (String) error : getString(R.string.screens_address_not_saved));
            }
        }).start();
    }

    private void deliver(AddressModel address) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String type = args.getString("address_type", "shipping_address");
        String source = args.getString("source_screen", "");
        // from_address_list is set only by AddressListDialogFragment.openForm. The result goes on
        // the parent fragment manager under RESULT_KEY, where that list registered its listener.
        if (args.getBoolean("from_address_list", false)) {
            Bundle result = new Bundle();
            result.putParcelable("address", address);
            getParentFragmentManager().setFragmentResult(RESULT_KEY, result);
        } else {
            AddressDelivery.notifyHost(getActivity(), type, source, address);
        }
        // Allowing state loss lets this run from the task's callback even after the host's state
        // has been saved.
        dismissAllowingStateLoss();
    }

    private static String text(EditText edit) {
        // Text is trimmed, so a field holding only spaces counts as empty in readForm's checks.
        return edit == null || edit.getText() == null ? "" : edit.getText().toString().trim();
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
