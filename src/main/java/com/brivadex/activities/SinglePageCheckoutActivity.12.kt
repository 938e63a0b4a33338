package com.brivadex.activities

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivadex.R
import com.brivadex.Views
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.CartHost
import com.brivadex.utils.ImageLoader
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.data.models.CartDetailsModel.DiscountLineItem
import ecommerce.plobalapps.shopify.data.models.CartItemModel
import java.net.URLDecoder
import kotlin.math.roundToInt
import org.json.JSONObject
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.model.AddressModel
import plobalapps.android.baselib.model.PaymentOptionsModel
import plobalapps.android.baselib.utils.PlobalFunctions

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

    private var shippingAddress: AddressModel? = null
    private var billingAddress: AddressModel? = null
    private var paymentOption: PaymentOptionsModel? = null
    private var creditCardDetails: JSONObject? = null

    class CartItemsAdapter(
        private val mContext: Context,private val product_list: List<CartItemModel>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val ADDRESS_EDIT = 1
        private var sdkUtility: SDKUtility? = SDKUtility.getInstance(mContext)
        private val plobalFunctions: PlobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext.applicationContext)
        private var halfScreenWidth = plobalFunctions.getScreenWidth() / 2

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return CartItemViewHolder(
                LayoutInflater
                    .from(viewGroup.context)
                    .inflate(R.layout.shopping_cart_item_checkout_new, viewGroup, false)
            )
        }

        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            position: Int
        ) {
            // Every position reports ADDRESS_EDIT, so this check always holds and every row is
            // bound as a cart item.
            if (getItemViewType(position) == ADDRESS_EDIT) {
                (viewHolder as CartItemViewHolder).bindItem(product_list[position], position, mContext)
            }
        }

        override fun getItemCount(): Int {
            return product_list.size
        }

        override fun getItemViewType(position: Int): Int {
            return ADDRESS_EDIT
        }

        internal inner class CartItemViewHolder(private val rootView: View) :
            RecyclerView.ViewHolder(rootView) {

            fun bindItem(cartItem: CartItemModel, position: Int, context: Context) {

                // Each row is sized to 70% of the screen width, regardless of the parent width, so
                // cards in the list are narrower than the screen.
                rootView.layoutParams.width = (plobalFunctions.getScreenWidth() * 0.7).roundToInt()
                if (cartItem.image != null && !TextUtils.isEmpty(cartItem.image!!.src)) {
                    //load image
                    try {
                        ImageLoader.loadImage(
                            this@CartItemsAdapter.mContext,
                            itemView.findViewById<ImageView>(Views.Ids.imgView_product_image), cartItem.image!!.src,
                            itemView.findViewById<DotProgressBar>(Views.Ids.imgView_product_image_pb)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    rootView.findViewById<ImageView>(Views.Ids.imgView_product_image)
                        .setBackgroundColor(mContext.resources.getColor(R.color.image_background_gray))
                    rootView.findViewById<DotProgressBar>(Views.Ids.imgView_product_image_pb).visibility = View.GONE
                    rootView.findViewById<ImageView>(Views.Ids.imgView_product_image)
                        .setImageResource(R.drawable.icon_product_no_image)
                }

                // Titles are rendered as HTML; an empty or null title leaves the view blank.
                rootView.findViewById<TextView>(Views.Ids.txtView_product_title).text = if (!TextUtils.isEmpty(cartItem.title)) Html.fromHtml(cartItem.title) else ""
                val compare_at_price: Float
                var compare_at_price_f = 0f
                // Throws if the item has no price, and the string must parse as a float.
                compare_at_price = cartItem.price!!.toFloat()
                val quantity = cartItem.quantity
                // The line total is unit price times quantity; a quantity of 1 or less keeps the
                // unit price as is, so zero or negative quantities never zero out the total here.
                if (quantity > 1) {
                    compare_at_price_f = quantity * compare_at_price
                } else {
                    compare_at_price_f = compare_at_price
                }
                // A zero or negative total skips all discount handling and shows the total as the
                // plain price.
                if (compare_at_price_f > 0) {
                    val priceTV = rootView.findViewById<TextView>(Views.Ids.txtView_compare_price)

                    val compareTP = rootView.findViewById<TextView>(Views.Ids.txtView_price)
                    val discountTV = rootView.findViewById<TextView>(Views.Ids.txtView_discount)
                    if (cartItem.discountLineItem != null && cartItem.discountLineItem!!.size > 0) {
                        priceTV.visibility = View.VISIBLE
                        priceTV.text = plobalFunctions.formatPrice(compare_at_price_f.toString())
                        priceTV.paintFlags = priceTV.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        compareTP.visibility = View.VISIBLE

                        val originalPrice = compare_at_price_f
                        var discountedPrice = 0f
                        // Sums every discount line's amount; the total is not clamped, so
                        // discounts larger than the line total yield a negative displayed price.
                        for (discountLine in cartItem.discountLineItem!!) {
                            discountedPrice += discountLine.amount.toFloat()
                        }
                        // Example: quantity 3 at 10.0 with discount lines of 2.0 and 1.5 gives
                        // 30.0 struck through and 26.5 as the price.
                        var updatedPrice = originalPrice - discountedPrice
                        compareTP.text = plobalFunctions.formatPrice(updatedPrice.toString())

                        // The discount label is shown only when the first discount line has at
                        // least one application with a non-null title, and only for discount types
                        // containing "Automatic" or "Script"; every other case hides it.
                        if(cartItem.discountLineItem!![0].discountApplications != null && cartItem.discountLineItem!![0].discountApplications!!.size > 0 && cartItem.discountLineItem!![0].discountApplications!![0].title != null){
                            var coupon_code = cartItem.discountLineItem!![0].discountType
                            if(coupon_code.contains("Automatic") ||
                                coupon_code.contains("Script")){
                                discountTV.visibility = View.VISIBLE
                                discountTV.text = buildDiscountText(cartItem)
                            } else {
                                discountTV.visibility = View.GONE
                            }
                        }else{
                            discountTV.visibility = View.GONE
                        }

                    } else {
                        compareTP.visibility = View.VISIBLE
                        compareTP.text = plobalFunctions.formatPrice(compare_at_price_f.toString())
                    }
                    // Hides the struck-through price whenever its text matches the final price
                    // text, so a discount line summing to zero shows a single price. In the
                    // no-discount branch this compares the untouched text of the strike-through
                    // view.
                    if (priceTV.text.toString().equals(compareTP.text.toString(), ignoreCase = true)) {
                        priceTV.visibility = View.GONE
                    } else {
                        priceTV.visibility = View.VISIBLE
                    }
                } else {
                    val compareTP = rootView.findViewById<TextView>(Views.Ids.txtView_price)
                    compareTP.visibility = View.VISIBLE
                    compareTP.text = plobalFunctions.formatPrice(compare_at_price_f.toString())
                }

                val variantName: String = cartItem.variantTitle
                val variantTV = rootView.findViewById<TextView>(Views.Ids.txtView_variant_title)
                // The variant title is hidden when empty or when it exactly matches the default
                // title string (case-sensitive).
                if (variantName.length > 0 && !variantName.equals(context.resources.getString(R.string.default_title_value), ignoreCase = false)) {
                    variantTV.visibility = View.VISIBLE
                    variantTV.text = variantName
                } else {
                    variantTV.visibility = View.GONE
                }


            }
        }

        // One line per discount line item: its title followed by the discounted amount.
        private fun buildDiscountText(cartItem: CartItemModel):String{
            var coupon_discount_value = ""
            // Lines are joined with newlines, with none after the last; an empty list returns an
            // empty string.
            if(cartItem.discountLineItem.size > 0){
                for (i in (0..(cartItem.discountLineItem.size - 1))) {
                    val cartLineDetailsModel1: DiscountLineItem = cartItem.discountLineItem.get(i)
                    // Falls back to the local discount code, or an empty string when it is
                    // unavailable.
                    var coupon_code = getDiscountTitle(cartLineDetailsModel1, sdkUtility?.localDiscount?.code ?: "")
                    // The title is URL-decoded before display, so percent-escapes and plus signs
                    // in codes become readable characters.
                    coupon_discount_value += (URLDecoder.decode(coupon_code)+" (-"+"${
                    plobalFunctions.formatPriceForKey(cartLineDetailsModel1.amount, "product.compare_at_price")}"+")")
                    if(i<cartItem.discountLineItem.size - 1){
                        coupon_discount_value+="\n"
                    }
                }
            }
            return coupon_discount_value
        }

        // Uses the first discount application's title, or the given code when there is none.
        private fun getDiscountTitle(cartLineDetailsModel: DiscountLineItem, code: String): String {
            // The application title is returned as stored; only the list itself is checked for
            // null or empty.
            return if (!cartLineDetailsModel.discountApplications.isNullOrEmpty()) cartLineDetailsModel.discountApplications[0].title else code
        }

    }


    companion object

    private var isRestoring: Boolean = false
    private var checkoutId: String? = null

    private var isLoading = false
    private var checkoutAddressReady = false
    private var binding: CheckoutPageBaseBinding? = null
    private var isLoading2 = false
    private var guestEmail = ""


}
