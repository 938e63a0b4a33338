package androidx.databinding;

/**
 * The component that DataBindingUtil hands to bindings; a data-binding build generates it with a
 * getter for each binding adapter class. This app's bindings use no adapters, so it has none.
 */
public interface DataBindingComponent {
}
