package com.brivadex.cart;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks the customer to confirm deleting the account. A confirmation goes to the Listener: the
 * fragment that showed the dialog, or else its activity.
 */
public class DeleteAccountDialog extends DialogFragment {

    /** Hears the confirmation. */
    public interface Listener {
        void onDeleteAccountConfirmed();
    }

    public static final Factory Companion = new Factory();

    /** Creates the dialog (reached as DeleteAccountDialog.Companion.newInstance()). */
    public static final class Factory {
        private Factory() {
        }

        public DeleteAccountDialog newInstance() {
            return new DeleteAccountDialog();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(com.brivadex.R.string.profile_delete_account_confirm)
                .setPositiveButton(com.brivadex.R.string.yes, (dialog, which) -> confirm())
                .setNegativeButton(com.brivadex.R.string.no, (dialog, which) -> dismiss())
                .create();
    }

    void confirm() {
        if (getParentFragment() instanceof Listener) {
            ((Listener) getParentFragment()).onDeleteAccountConfirmed();
        } else if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onDeleteAccountConfirmed();
        }
        dismiss();
    }
}
