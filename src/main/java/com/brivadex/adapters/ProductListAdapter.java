/*
 * Shows a caller-owned list of products as cards in a RecyclerView and turns a tap on a card into
 * a launch of the details page. onCreateViewHolder inflates the card and stretches it to the
 * parent's width when fullWidth is set. onBindViewHolder fills in the title, the first variant's
 * price and the image. Each ProductHolder listens for taps and passes the current item to
 * onProductClicked, which ProductAdapter overrides to log first and then call through. The list is
 * read by position on every bind and tap, so its contents must match what the adapter was last
 * notified of.
 */
package com.brivadex.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.logging.AppHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

/**
 * A list of product cards (image, title, price of the first variant). A tap opens the product's
 * details page. The list object is the caller's: after the caller fills in more details it calls
 * notifyDataSetChanged().
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductHolder> {

    protected final Context context;
    protected final ArrayList<ProductModel> products;
    protected final String sourceScreen;
    private final boolean fullWidth;

    public ProductListAdapter(Context context, ArrayList<ProductModel> products, String sourceScreen, boolean fullWidth) {
        this.context = context;
        // A null list becomes an empty list created here, so getItemCount returns 0 instead of
        // throwing.
        this.products = products == null ? new ArrayList<ProductModel>() : products;
        this.sourceScreen = sourceScreen;
        this.fullWidth = fullWidth;
    }

    public ProductModel getProduct(int position) {
        return products.get(position);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @NonNull
    @Override
    public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_card_item, parent, false);
        // Inflating against the parent without attaching gives the view the parent's layout
        // params, so getLayoutParams is not null here. Without fullWidth, the card keeps the width
        // the layout declares.
        if (fullWidth) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductHolder holder, int position) {
        ProductModel product = products.get(position);
        String title = product.getTitle();
        // A null or empty title is shown as empty text. Any other title is parsed as HTML, so its
        // entities and tags come out as styled text, not as raw markup.
        holder.title.setText(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
        Variant variant = firstVariant(product);
        // The price is hidden when the product has no variants or the first variant's price is 0
        // or less.
        if (variant != null && variant.getPrice() > 0) {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(formatPrice(variant.getPrice()));
        } else {
            holder.price.setVisibility(View.GONE);
        }
        String image = product.getImageInfo() == null ? null : product.getImageInfo().getSrc();
        if (TextUtils.isEmpty(image)) {
            // A recycled holder may still have a load running from an earlier item; cancelling it
            // keeps that image from appearing after this one is cleared.
            Picasso.with(context).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        } else {
            Picasso.with(context).load(image).into(holder.image);
        }
    }

    /** Opens the product's details page; the subclasses add their tracking. */
    protected void onProductClicked(View view, ProductModel product, int position) {
        Intent intent = new Intent(view.getContext(), ProductDetailsActivity.class);
        intent.putExtra("TAG", product);
        Variant variant = firstVariant(product);
        intent.putExtra("ID", variant == null ? "0" : variant.getVariants_Id());
        if (!TextUtils.isEmpty(sourceScreen)) {
            intent.putExtra("SOURCE PAGE", sourceScreen);
        }
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(view.getContext() instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        view.getContext().startActivity(intent);
    }

    protected String formatPrice(float price) {
        try {
            // An exception or an empty result from the app's formatter falls back to two decimals
            // with a dot. For example, 12.5f gives "12.50".
            String formatted = AppHelper.getInstance(context).formatPrice(String.valueOf(price), "product.price");
            if (!TextUtils.isEmpty(formatted)) {
                return formatted;
            }
        } catch (Exception ignored) {
        }
        return String.format(java.util.Locale.US, "%.2f", price);
    }

    static Variant firstVariant(ProductModel product) {
        ArrayList<Variant> variants = product.getVariantList();
        return variants == null || variants.isEmpty() ? null : variants.get(0);
    }

    class ProductHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView title;
        final TextView price;

        ProductHolder(View view) {
            super(view);
            image = view.findViewById(R.id.product_card_imageView);
            title = view.findViewById(R.id.product_card_title_textView);
            price = view.findViewById(R.id.product_card_price_textView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the holder is being removed or while a change is
            // still waiting for layout. Taps in that state are dropped so that products.get never
            // gets -1.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onProductClicked(v, products.get(position), position);
            }
        }
    }
}
