/*
 * loadAddresses finds an email and runs AddressTask, and showAddresses puts the result into the
 * addresses list that the inner adapter reads. A tap goes through isCheckout: in the checkout it
 * goes to choose, on a profile page it goes to openForm with that address. The form reports back
 * under AddressDialogFragment.RESULT_KEY to the listener set in onCreate, which passes the address
 * to onAddressSaved. selectedId, taken from the arguments, marks at most one row as selected.
 */
package com.brivadex.cart;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.tasks.AddressTask;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.AddressModel;

/**
 * The customer's addresses (those of the guest_email argument, else of the logged-in customer,
 * loaded with AddressTask "list"), with "Add new address". Arguments: source_screen,
 * address_type, guest_email, add_email and the selected address under R.string.selected_address.
 * In the checkout a tapped address becomes the shipping or billing address (to the host's
 * DataCallback); on a profile page a tap edits the address. A new or edited address comes back
 * from the address form, the list reloads and the host hears of it.
 */
public class AddressListDialogFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private View progressBar;
    private final ArrayList<AddressModel> addresses = new ArrayList<>();
    /**
     * The id is matched with equals, so a null id, or an address without an id, marks no row.
     */
    private String selectedId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the parent fragment manager because openForm shows the form on that same
        // manager. Tied to this fragment's lifecycle, so the listener goes away with the list. A
        // result without an address is ignored.
        getParentFragmentManager().setFragmentResultListener(AddressDialogFragment.RESULT_KEY, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                AddressModel address = result.getParcelable("address");
                if (address != null) {
                    onAddressSaved(address);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_address_list, container, false);
        recyclerView = view.findViewById(R.id.address_list_recyclerView);
        emptyView = view.findViewById(R.id.address_list_empty_textView);
        progressBar = view.findViewById(R.id.address_list_progressBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new AddressAdapter());
        AddressModel selected = args().getParcelable(getString(R.string.selected_address));
        selectedId = selected == null ? null : selected.getId();
        view.findViewById(R.id.address_list_add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForm(null);
            }
        });
        view.findViewById(R.id.address_list_close_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Runs on every view creation, so a recreated view fetches the list again.
        loadAddresses();
        return view;
    }

    private Bundle args() {
        return getArguments() == null ? new Bundle() : getArguments();
    }

    /**
     * Any source_screen that does not start with "user_profile_page" counts as checkout, even an
     * empty or absent one. For example, "user_profile_page_settings" gives a profile page, while
     * "" gives checkout.
     */
    private boolean isCheckout() {
        return !args().getString("source_screen", "").startsWith("user_profile_page");
    }

    /** Loads the addresses of the guest's email or of the logged-in customer. */
    void loadAddresses() {
        // The guest_email argument wins. Only when it is empty is the logged-in customer's email
        // used, and an exception while getting the customer counts as having no customer.
        String email = args().getString(getString(R.string.guest_email), "");
        if (TextUtils.isEmpty(email)) {
            try {
                email = SDKUtility.getCustomer() == null ? "" : SDKUtility.getCustomer().email;
            } catch (Exception e) {
                email = "";
            }
        }
        // With no email at all, the empty list shows at once; no task runs and the progress bar
        // never appears.
        if (TextUtils.isEmpty(email)) {
            showAddresses(new ArrayList<AddressModel>());
            return;
        }
        AddressModel query = new AddressModel();
        query.setEmail(email);
        progressBar.setVisibility(View.VISIBLE);
        new AddressTask(-1, null, requireContext().getApplicationContext(), query, getString(R.string.list), new TaskCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onTaskCompleted(Object result) {
                if (isAdded()) {
                    // The result is cast without checking its elements; any result that is not an
                    // ArrayList shows as an empty list.
                    showAddresses(result instanceof ArrayList ? (ArrayList<AddressModel>) result : new ArrayList<AddressModel>());
                }
            }

            @Override
            public void onTaskFailed(Object error) {
                if (isAdded()) {
                    // A failed load looks the same as having no addresses.
                    showAddresses(new ArrayList<AddressModel>());
                }
            }
        }).start();
    }

    private void showAddresses(ArrayList<AddressModel> list) {
        progressBar.setVisibility(View.GONE);
        // The list is refilled in place, because the adapter reads this same field;
        // notifyDataSetChanged then redraws every row.
        addresses.clear();
        addresses.addAll(list);
        recyclerView.getAdapter().notifyDataSetChanged();
        emptyView.setVisibility(addresses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openForm(AddressModel address) {
        AddressDialogFragment form = new AddressDialogFragment();
        // Copying the arguments passes source_screen, address_type, guest_email and add_email on
        // to the form. from_address_list makes the form answer this list instead of the host.
        Bundle bundle = new Bundle(args());
        bundle.putBoolean("from_address_list", true);
        if (address != null) {
            bundle.putParcelable(getString(R.string.selected_address), address);
        } else {
            // The copied arguments may carry the checkout's selected address; left in place, it
            // would open "Add new address" as an edit of that address, with its id.
            bundle.remove(getString(R.string.selected_address));
        }
        form.setArguments(bundle);
        form.show(getParentFragmentManager(), "address_form");
    }

    private void onAddressSaved(AddressModel address) {
        String source = args().getString("source_screen", "");
        // Choosing the new address also closes the list, so in the checkout no reload is needed.
        if (isCheckout()) {
            // A new address in the checkout is the one the customer wants to use.
            choose(address);
            return;
        }
        // The type is empty here because notifyHost's profile branch does not use it.
        AddressDelivery.notifyHost(getActivity(), "", source, address);
        // The list may already be gone by the time the result arrives, and loadAddresses needs the
        // context and views.
        if (isAdded()) {
            loadAddresses();
        }
    }

    private void choose(AddressModel address) {
        AddressDelivery.notifyHost(getActivity(), args().getString("address_type", "shipping_address"),
                args().getString("source_screen", ""), address);
        dismissAllowingStateLoss();
    }

    /**
     * Joins the parts that are not empty with ", " in a fixed order. For example, "1 Main St", "",
     * "Springfield", null, "12345", "US" gives "1 Main St, Springfield, 12345, US".
     */
    static String describe(AddressModel address) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{address.getAddress1(), address.getAddress2(), address.getCity(),
                address.getState(), address.getPincode(), address.getCountry()}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    private class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract; the
            // row's views are looked up again on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.screens_two_line_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            AddressModel address = addresses.get(position);
            TextView title = holder.itemView.findViewById(R.id.two_line_title_textView);
            TextView subtitle = holder.itemView.findViewById(R.id.two_line_subtitle_textView);
            TextView detail = holder.itemView.findViewById(R.id.two_line_detail_textView);
            // A null first or last name reads as "", and trim removes the spare space. For
            // example, "Ana" with a null last name gives "Ana".
            String name = ((address.getFirst_name() == null ? "" : address.getFirst_name()) + " "
                    + (address.getLast_name() == null ? "" : address.getLast_name())).trim();
            title.setText(name);
            subtitle.setText(describe(address));
            boolean selected = selectedId != null && selectedId.equals(address.getId());
            detail.setVisibility(selected ? View.VISIBLE : View.GONE);
            detail.setText(selected ? getString(R.string.screens_selected) : "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, since the list may have been refilled
                    // after binding. NO_POSITION means the row has no current place in the data,
                    // and the tap is ignored.
                    int at = holder.getAdapterPosition();
                    if (at == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (isCheckout()) {
                        choose(addresses.get(at));
                    } else {
                        openForm(addresses.get(at));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }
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
