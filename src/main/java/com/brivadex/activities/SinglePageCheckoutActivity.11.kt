package com.brivadex.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivadex.AppIds
import com.brivadex.R
import com.brivadex.binding.CheckoutPageBaseBinding
import com.brivadex.logging.AnalyticsTracker
import com.brivadex.logging.AppDetailsHelper
import com.brivadex.logging.CartHost
import ecommerce.plobalapps.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import java.net.URLDecoder
import kotlin.math.roundToInt
import plobalapps.android.baselib.customView.DotProgressBar
import plobalapps.android.baselib.callbacks.DataCallback
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ImageInfo
import plobalapps.android.baselib.model.ProductModel
import plobalapps.android.baselib.model.ShoppingCartItem
import plobalapps.android.baselib.model.Variant
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.utils.ErrorTags
import plobalapps.android.baselib.utils.PlobalFunctions

class SinglePageCheckoutActivity : BaseActivity(), CartHost, DataCallback {

	private var binding: CheckoutPageBaseBinding? = null
	private var productLoader: AppDetailsHelper? = null
	private var sdkUtility: SDKUtility? = null
	private var couponCode: String? = null
	private var isProcessing = false
	private var isRefreshNeeded = false


	private var checkoutId: String? = null

	private fun initUtility(storeId: String, appId: String?) {
		try {
			Utility.getInstance(this)
		} catch (e: Exception) {
			// A failure while getting the Utility instance is reported and does not stop the
			// activity.
			ErrorReportTask(this, e, ErrorTags.CATEGORY, ErrorTags.SUB_CATEGORY, javaClass.simpleName).execute()
		}
	}



	fun loadProducts(productModels: ArrayList<ProductModel?>) {
		// This requires sdkUtility and productLoader to be set beforehand; the non-null assertions
		// throw otherwise. The callback receives the checkout's line items so it can match the
		// loaded products to them.
		val callback = ProductsCallback(sdkUtility!!.checkoutNew.lineItems, this)
		productLoader!!.getProductDetails(this, productModels, isTaxIncluded, false, true, null, callback)
	}

	override fun onDestroy() {
		super.onDestroy()
		// When the screen is destroyed, a "payment_polling_broadcast" intent is sent so that
		// receivers of it can react to the checkout closing.
		sendBroadcast(Intent("payment_polling_broadcast"))
	}

	companion object {
	}

	
    class CartAdapter(private val mContext: Context, private val mShoppingCartItems: ArrayList<ShoppingCartItem>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val itemViewType = 1

        private val plobalFunctions: PlobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(mContext.applicationContext)
        private var halfScreenWidth: Int

        init {
            this.halfScreenWidth = this.plobalFunctions.getScreenWidth() / 2
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val context = viewGroup.context
            val cellView = LayoutInflater.from(context).inflate(R.layout.shopping_cart_item_checkout_new, viewGroup, false)
            return CartItemViewHolder(cellView)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val decodedImage = getItemViewType(position)
            // The adapter has only one view type, so every position is bound as a cart item.
            if (decodedImage == itemViewType) {
                val cartHolder = viewHolder as CartItemViewHolder
                val currentCartItem = mShoppingCartItems[position]
                cartHolder.bind(currentCartItem, position, mContext)
            }
        }

        override fun getItemCount(): Int {
            return mShoppingCartItems.size
        }

        override fun getItemViewType(position: Int): Int {
            return itemViewType
        }

        inner class CartItemViewHolder(private val cartViewHolder: View) : RecyclerView.ViewHolder(cartViewHolder) {

            fun bind(cartItem: ShoppingCartItem, position: Int, context: Context) {
                // The cell is sized to 70% of the screen width, rounded, so several items show
                // side by side in a horizontal list; on a 1080 px wide screen each cell is 756 px.
                cartViewHolder.layoutParams.width = (0.7 * this@CartAdapter.plobalFunctions.getScreenWidth()).roundToInt()
                val variantId = cartItem.variant_id
                val tempProduct = cartItem.product
                var defaultImageInfo: ImageInfo? = null
                if (tempProduct.imageInfoList != null && tempProduct.imageInfoList!!.size > 0) {
                    var imageId = ""
                    var defaultImageInfoForVariantImage: ImageInfo? = null
                    // This scan has no break, so if more than one variant matches the cart item's
                    // id (compared ignoring case), the last match decides which image is used.
                    if (tempProduct.variantList != null && tempProduct.variantList.size > 0) {
                        val tempVariantList = tempProduct.variantList
                        var i = 0
                        val to = tempVariantList.size - 1
                        // The i <= to guard skips the do-while when the list is empty, because the
                        // body would otherwise run once with index 0.
                        if (i <= to) {
                            do {
                                if (!TextUtils.isEmpty(tempVariantList.get(i).variants_Id) && !TextUtils.isEmpty(variantId) && variantId!!.equals(tempVariantList.get(i).variants_Id!!, ignoreCase = true)) {
                                    if (tempVariantList.get(i).imageInfoArrayList != null && tempVariantList.get(i).imageInfoArrayList.size > 0) {
                                        val tempImageInfoArray = tempVariantList.get(i).imageInfoArrayList
                                        //the variant's first image is used
                                        if (tempImageInfoArray.size - 1 >= 0) {
                                            // Only the first image of the matching variant is
                                            // used; its id drives the lookup in the product's
                                            // image list below.
                                            imageId = tempImageInfoArray.get(0).imageId
                                            defaultImageInfoForVariantImage = tempImageInfoArray.get(0)
                                        }
                                    }
                                }
                            } while (i++ != to)
                        }
                    }
                    // When no matching variant supplied an image id, the product's first image is
                    // shown.
                    if (TextUtils.isEmpty(imageId)) {
                        //copy default data to main imageInfo
                        defaultImageInfo = tempProduct.imageInfoList.get(0)

                    } else {
                        // The variant's image is looked up by id in the product's own image list,
                        // so the product's image entry is used when one exists.
                        val tempImageInfoArray = tempProduct.imageInfoList
                        var i = 0
                        val to = tempImageInfoArray.size - 1
                        if (i <= to) {
                            do {
                                val imageIdt = tempImageInfoArray.get(i).imageId
                                if (!TextUtils.isEmpty(imageIdt) && imageIdt.equals(imageId, ignoreCase = true)) {
                                    //update main imageInfo
                                    defaultImageInfo = tempProduct.imageInfoList.get(i)
                                    break
                                }
                            } while (i++ != to)
                        }

                    }

                    // If the id lookup found nothing, the code falls back to matching the last
                    // path segment of the image URL, ignoring case, and considers only product
                    // images whose type is null.
                    if (defaultImageInfo == null) {
                        if (defaultImageInfoForVariantImage != null) {
                            try {
                                val searchingFileName = Uri.parse(defaultImageInfoForVariantImage!!.src).lastPathSegment
                                val tempImageInfoArray = tempProduct.imageInfoList
                                if (!TextUtils.isEmpty(searchingFileName)) {
                                    var i = 0
                                    val to = tempImageInfoArray.size - 1
                                    if (i <= to) {
                                        do {
                                            val availableImageInfoItem = tempImageInfoArray.get(i)
                                            if (availableImageInfoItem.type == null) {
                                                val currentFileName = Uri.parse(availableImageInfoItem.src).lastPathSegment
                                                if (searchingFileName!!.equals(currentFileName, ignoreCase = true)) {
                                                    defaultImageInfo = availableImageInfoItem
                                                    break
                                                }
                                            }
                                        } while (i++ != to)
                                    }
                                }
                            } catch (e: Exception) {
                                //lookup by file name failed, placeholder image is used
                            }

                        }
                    }

                    // An image entry with an empty src is treated the same as no image: the gray
                    // background and the placeholder drawable are shown.
                    if (defaultImageInfo != null && !TextUtils.isEmpty(defaultImageInfo!!.src)) {
                        //normal product image with image

                        try {
                            // Image loading failures are caught, so one bad image does not break
                            // the binding of the rest of the cell.
                            AnalyticsTracker.loadImage(this@CartAdapter.mContext
                                , cartViewHolder.findViewById<View>(AppIds.Views.imgView_product_image) as ImageView, defaultImageInfo!!.src
                                , cartViewHolder.findViewById<View>(AppIds.Views.imgView_product_image_pb) as DotProgressBar)

                        } catch (e1: Exception) {
                            try {
                                e1.printStackTrace()
                            } catch (e2: Exception) {
                                e2.printStackTrace()
                            }

                        }

                    } else {
                        //no image for specified variant
                        cartViewHolder.findViewById<ImageView>(AppIds.Views.imgView_product_image).setBackgroundColor(this@CartAdapter.mContext.resources.getColor(com.brivadex.R.color.image_background_gray))
                        // The progress bar is hidden here because no load will run to hide it.
                        cartViewHolder.findViewById<DotProgressBar>(AppIds.Views.imgView_product_image_pb).visibility = View.GONE
                        cartViewHolder.findViewById<ImageView>(AppIds.Views.imgView_product_image)
                            .setImageResource(com.brivadex.R.drawable.icon_product_no_image)

                    }
                } else {
                    //no images
                    cartViewHolder.findViewById<ImageView>(AppIds.Views.imgView_product_image).setBackgroundColor(this@CartAdapter.mContext.resources.getColor(com.brivadex.R.color.image_background_gray))
                    cartViewHolder.findViewById<DotProgressBar>(AppIds.Views.imgView_product_image_pb).visibility = View.GONE
                    cartViewHolder.findViewById<ImageView>(AppIds.Views.imgView_product_image)
                        .setImageResource(com.brivadex.R.drawable.icon_product_no_image)
                }

                //find the cart item's variant
                var cartItemModel: Variant? = null
                // This scan also has no break, so the last variant whose id matches gives the
                // price and the variant title.
                if (tempProduct.variantList != null && tempProduct.variantList!!.size > 0) {
                    val tempVariantList = tempProduct.variantList
                    var i = 0
                    val to = tempVariantList!!.size - 1
                    if (i <= to) {
                        do {
                            if (!TextUtils.isEmpty(tempVariantList!!.get(i).variants_Id) && !TextUtils.isEmpty(variantId) && variantId!!.equals(tempVariantList!!.get(i).variants_Id!!, ignoreCase = true)) {
                                cartItemModel = tempVariantList.get(i)
                            }
                        } while (i++ != to)
                    }
                }

                // When no variant matches, the price stays 0.0 and is still shown.
                var price = 0.0f
                if (cartItemModel != null) {
                    price = cartItemModel.price
                }
                // The offer line is shown only when the item carries discount details. It is
                // hidden otherwise so a recycled cell does not keep another item's text.
                if (cartItem.cartLineDetailsModel != null && cartItem.cartLineDetailsModel.size > 0) {
                    val offersPrice = buildDiscountText(cartItem)
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_offer_price).visibility = View.VISIBLE
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_offer_price).text = offersPrice
                } else {
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_offer_price).visibility = View.GONE
                }
                // The shown price is the line total. For example, a quantity of 2 at 12.5 shows
                // 25.0. A quantity of 1 or less leaves the unit price unchanged.
                if (cartItem.quantity > 1) {
                    price = cartItem.quantity * price
                }
                cartViewHolder.findViewById<TextView>(AppIds.Views.txt_price).visibility = View.VISIBLE
                cartViewHolder.findViewById<TextView>(AppIds.Views.txt_price).text = this@CartAdapter.plobalFunctions.getPriceString(price.toString())
                // The product title is parsed as HTML so that entities and markup in it are
                // rendered.
                val titleText = if (!TextUtils.isEmpty(tempProduct.title)) Html.fromHtml(tempProduct.title) else ""
                cartViewHolder.findViewById<TextView>(AppIds.Views.txt_product_title).text = titleText
                var variantTitle = if (cartItemModel == null) "" else cartItemModel.title
                if (variantTitle == null) {
                    variantTitle = ""
                }
                // The variant title is hidden when it is empty or exactly equal to the default
                // title string; this comparison is case sensitive.
                if (variantTitle.length > 0 && !variantTitle.equals(
                                context.resources.getString(R.string.default_title_value),
                                ignoreCase = false)) {
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_variant_title).visibility = View.VISIBLE
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_variant_title).text = variantTitle
                } else {
                    cartViewHolder.findViewById<TextView>(AppIds.Views.txt_variant_title).visibility = View.GONE
                }
            }
        }

        /**
         * Builds one line per discount in the form "<decoded title> (-<amount>)". Lines are joined
         * with newlines and there is no trailing newline. For example, two offers give "A
         * (-5.00)\nB (-2.00)". An empty list returns "".
         */
        private fun buildDiscountText(item: ShoppingCartItem): String {
            var discountText = ""
            var i = 0
            val to = item.cartLineDetailsModel.size - 1
            if (i <= to) {
                do {
                    val currentOffer = item.cartLineDetailsModel.get(i)
                    // The discount title arrives URL-encoded, so it is decoded before display.
                    val token = URLDecoder.decode(currentOffer.discountTile)
                    val amount = this@CartAdapter.plobalFunctions.getFormattedPrice(currentOffer.discountedAmount.toString(), "product.compare_at_price")
                    discountText = discountText + token + " " + "(-" + amount + ")"
                    // The newline is added only between entries, so the last line does not end
                    // with one.
                    if (i < item.cartLineDetailsModel.size - 1) {
                        discountText = discountText + "\n"
                    }
                } while (i++ != to)
            }
            return discountText
        }
    }

    override fun onLoadStarted() {
    }

    override fun onLoadFinished() {
    }

    override fun onBackPressed() {
        // Back navigation is ignored while the progress spinner is visible, so the user cannot
        // leave in the middle of a checkout operation.
        if (binding!!.spinnerProgress.visibility == View.GONE || binding!!.spinnerProgress.visibility == View.INVISIBLE) {
            super.onBackPressed()
        }

    }

    override fun onCallbackResult(id: String, bundle: Bundle) {

    }

    override fun onConfigReceived(app_feature_id: String, message: String, configModel: ConfigModel) {

    }

}
