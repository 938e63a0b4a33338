/*
 * Maps a layout resource id to the binding class for that layout, so that inflating one of the ten
 * listed layouts through data binding yields its typed binding object. Each single-root call
 * compares the id with the R.layout constants in turn and builds the matching binding from the
 * given component and root view. The other three lookups answer null or 0 for any input.
 */
package androidx.databinding;

import android.view.View;

import com.brivadex.R;
import com.brivadex.binding.AddressFormBinding;
import com.brivadex.binding.BarcodeScannerBinding;
import com.brivadex.binding.CheckoutPageBinding;
import com.brivadex.binding.FragmentSettingsBinding;
import com.brivadex.binding.OrderConfirmationBinding;
import com.brivadex.binding.PaymentOptionsBinding;
import com.brivadex.binding.PaymentOptionsProgressBinding;
import com.brivadex.binding.PullNotificationsBinding;
import com.brivadex.binding.ShoppingCartItemBinding;
import com.brivadex.binding.VariantChooserBinding;

/**
 * The mapper that DataBindingUtil instantiates: it gives each binding layout of the app its
 * binding class. (A data-binding build generates this class; this project holds it.)
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // R.layout values are plain ints, so == is enough; each resource has its own id, so the
        // order of the tests does not change the result. Note that activity_single_page gets
        // CheckoutPageBinding.
        if (layoutId == R.layout.activity_single_page) {
            return new CheckoutPageBinding(component, view);
        } else if (layoutId == R.layout.fragment_pull_notifications) {
            return new PullNotificationsBinding(component, view);
        } else if (layoutId == R.layout.payment_options) {
            return new PaymentOptionsBinding(component, view);
        } else if (layoutId == R.layout.payment_options_progress) {
            return new PaymentOptionsProgressBinding(component, view);
        } else if (layoutId == R.layout.order_confirmation) {
            return new OrderConfirmationBinding(component, view);
        } else if (layoutId == R.layout.shopping_cart_item) {
            return new ShoppingCartItemBinding(component, view);
        } else if (layoutId == R.layout.barcode_scanner) {
            return new BarcodeScannerBinding(component, view);
        } else if (layoutId == R.layout.fragment_settings) {
            return new FragmentSettingsBinding(component, view);
        } else if (layoutId == R.layout.fragment_variant_chooser) {
            return new VariantChooserBinding(component, view);
        } else if (layoutId == R.layout.address_form) {
            return new AddressFormBinding(component, view);
        }
        // Null for any layout not in the chain, for example a plain layout that has no
        // data-binding wrapper.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here is bound from an array of root views: null for any id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // 0 for any tag, so no layout id is found from a tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Null for any BR id.
        return null;
    }
}
