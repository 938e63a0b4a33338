/*
 * Inflates each data-binding layout of the app with the app theme and checks the generated binding
 * class it gets. By reflection it reads every non-static view field of the binding and its
 * generated superclasses. Each field must hold a view of the inflated tree, and the number of
 * distinct views must equal the count given for that layout. Finally, the root view must lead back
 * to the same binding instance.
 */
package com.brivadex.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brivadex.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    /** Inflates the layout through DataBindingUtil: the mapper must give its binding class, and
     *  each view field of the binding must hold a distinct view of the inflated tree. */
    private void assertBinds(int layout, Class<? extends ViewDataBinding> type, int viewCount) throws Exception {
        // Wrapping the application in the app theme lets layouts that refer to theme attributes
        // inflate without an activity.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout, null, false);
        assertNotNull(binding);
        assertSame(type, binding.getClass());
        Set<View> views = new HashSet<>();
        // Walks from the binding class up to ViewDataBinding but not including it, so view fields
        // declared in a generated intermediate class are checked too.
        for (Class<?> c = type; c != ViewDataBinding.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields belong to the class and not to this inflated tree, so they are
                // skipped.
                if (View.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    View v = (View) f.get(binding);
                    assertNotNull(f.getName(), v);
                    // A field passes when it is the root itself or a view whose root is the
                    // binding's root.
                    assertTrue(f.getName(), v == binding.getRoot() || v.getRootView() == binding.getRoot());
                    views.add(v);
                }
            }
        }
        // The set counts each view once even if two fields share it, so for the settings layout
        // exactly 3 distinct views must turn up.
        assertEquals(viewCount, views.size());
        // DataBindingUtil.getBinding on the root must give back this very instance, which ties the
        // root to the binding.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
    }

    @Test
    public void eachBindingLayoutInflatesToItsBindingWithEveryView() throws Exception {
        // Each call pairs a layout resource with its expected binding class and the number of
        // distinct views its fields must reach.
        assertBinds(R.layout.activity_single_page, CheckoutPageBinding.class, 78);
        assertBinds(R.layout.fragment_pull_notifications, PullNotificationsBinding.class, 8);
        assertBinds(R.layout.payment_options, PaymentOptionsBinding.class, 5);
        assertBinds(R.layout.payment_options_progress, PaymentOptionsProgressBinding.class, 6);
        assertBinds(R.layout.order_confirmation, OrderConfirmationBinding.class, 39);
        assertBinds(R.layout.shopping_cart_item, ShoppingCartItemBinding.class, 26);
        assertBinds(R.layout.barcode_scanner, BarcodeScannerBinding.class, 12);
        assertBinds(R.layout.fragment_settings, FragmentSettingsBinding.class, 3);
        assertBinds(R.layout.fragment_variant_chooser, VariantChooserBinding.class, 11);
        assertBinds(R.layout.address_form, AddressFormBinding.class, 21);
    }
}
