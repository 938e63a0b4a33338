/*
 * Shows a paged list of pull notifications fetched on a background thread, with a progress bar, an
 * error panel whose button depends on the kind of error, and navigation when an item is tapped.
 * onCreateView wires the list, adapter and scroll listener and starts the first load.
 * loadNotifications requests the page after lastNotificationId, and handleNotifications appends
 * each page and moves that cursor to the last item's id. The shared flags isLoading and isLastPage
 * gate the scroll listener so paging stops after an empty page. Once data has loaded and the
 * screen is visible or hosted in a main container, markAllSeen clears the unread count and stores
 * a seen time.
 */
package com.brivadex.cart

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import com.brivadex.MainMenuTypeSeven
import com.brivadex.R
import com.brivadex.activities.MainActivityContainer
import com.brivadex.activities.ProductActivity
import com.brivadex.activities.ProductDetailsActivity
import com.brivadex.adapters.NotificationsAdapter
import com.brivadex.binding.PullNotificationsBase
import com.brivadex.logging.AnalyticsLogger
import com.brivadex.logging.AppDetailsHelper
import com.brivadex.common.FragmentCommunication
import com.brivadex.common.PaginationListener
import ecommerce.plobalapps.shopify.api.notifications.NotificationsRequest
import plobalapps.android.baselib.NotificationModel
import plobalapps.android.baselib.utils.AppConfig
import plobalapps.android.baselib.utils.AppDataHandler
import plobalapps.android.baselib.utils.ErrorReportTask
import plobalapps.android.baselib.utils.ErrorTags
import plobalapps.android.baselib.customView.PALinearLayoutManager
import plobalapps.android.baselib.model.CategoryModel
import plobalapps.android.baselib.model.ConfigModel
import plobalapps.android.baselib.model.ProductModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class PullNotificationsFragment : BaseFragment() {

    private var adapter: NotificationsAdapter? = null
    private var binding: PullNotificationsBase? = null
    private var callback: FragmentCommunication? = null
    private var isInMainContainer: Boolean = false
    /**
     * Set once a page comes back empty, and nothing here resets it, so the scroll listener stops
     * asking for more pages.
     */
    private var isLastPage = false
    /**
     * True while a request is in flight; the scroll listener reads it so it does not start another
     * page load.
     */
    private var isLoading = false
    private var appDetailsHelper: AppDetailsHelper? = null
    /**
     * Set by onVisible and cleared in onDestroy; together with hasLoadedData it decides when
     * markAllSeen runs.
     */
    private var isVisible: Boolean = false
    private var hasLoadedData: Boolean = false
    // -1 no connection, 0 loading failed, 1 no notifications, 2 no error shown
    private var errorType = 2
    /**
     * Paging cursor: empty means the next request is for the first page, otherwise it holds the
     * notificationId of the last item shown, e.g. after a page ending in id "n42" the next request
     * passes "n42".
     */
    private var lastNotificationId: String? = ""
    /**
     * Kept so onDestroyView can dispose of a request that is still running.
     */
    private var notificationsDisposable: Disposable? = null

    override fun onCreateView(mInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AnalyticsLogger.log("$LOG_TAG" + "onCreateView")

        binding = DataBindingUtil.inflate<PullNotificationsBase>(mInflater, R.layout.fragment_pull_notifications, container, false)
        val manager = PALinearLayoutManager(fragmentActivity)
        val rootView = binding!!.root
        // The host activity must implement FragmentCommunication, or this cast throws.
        callback = fragmentActivity as FragmentCommunication

        appDetailsHelper = AppDetailsHelper.getInstance()

        binding!!.notificationsRecyclerView.setLayoutManager(manager)
        binding!!.notificationsRecyclerView.setHasFixedSize(true)

        // add a divider after each item
        val context = binding!!.notificationsRecyclerView.context
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(fragmentActivity.baseContext, R.drawable.recylerview_gray_divider)
        itemDecoration.setDrawable(drawable!!)
        binding!!.notificationsRecyclerView.addItemDecoration(itemDecoration)

        // The click callback looks up the item at the tapped position and acts only when it is
        // non-null.
        adapter = NotificationsAdapter(fragmentActivity) { view, index ->
            run {
                val model = adapter!!.getItem(index)
                if (model != null) {
                    handleNotificationClick(model)
                }
            }
        }

        // Resetting the cursor makes the load below fetch the first page.
        lastNotificationId = ""


        binding!!.notificationsRecyclerView.adapter = adapter

        // An empty adapter triggers the first load; otherwise the progress bar is hidden and the
        // list is shown as it stands.
        if (adapter!!.itemCount == 0) {
            loadNotifications()
        } else {
            if (binding!!.progressBar.visibility == View.VISIBLE) binding!!.progressBar.visibility = View.GONE
            binding!!.notificationsRecyclerView.visibility = View.VISIBLE
        }


        binding!!.notificationsRecyclerView.addOnScrollListener(PullNotificationsScrollListener(manager))

        // Compares simple class names of the host with two activities; a match marks this fragment
        // as hosted in a main container, which changes where the error button and feature links go
        // and lets the first page mark notifications seen without waiting for onVisible.
        if (this.fragmentActivity.javaClass.getSimpleName()
                == MainActivityContainer::class.java.getSimpleName() ||
            this.fragmentActivity.javaClass.getSimpleName()
            == MainMenuTypeSeven::class.java.getSimpleName()
        ) {
            isInMainContainer = true
        }

        // With a connection, errorType 1 (no notifications) leaves for shopping, finishing the
        // host in a main container and otherwise asking the host to switch to the home tab, while
        // any other type retries the load with the progress bar shown. Offline, the no-connection
        // message is shown again and sets errorType to -1.
        binding!!.continueShoppingButton.setOnClickListener({ view ->
            AnalyticsLogger.log("$LOG_TAG" + "error_screen_retry_btn")

            binding!!.errorLayout.visibility = View.GONE
            if (networkUtils.isConnected()) {
                if (errorType == 1) {
                    if (isInMainContainer) {
                        fragmentActivity.finish()
                    } else {
                        callback!!.navigateTo(fragmentActivity.getString(R.string.config_shop_home), "change_tab_to_home")
                    }
                } else {
                    binding!!.progressBar.visibility = View.VISIBLE
                    loadNotifications()
                }

                errorType = 2
            } else {
                errorType = 2
                binding!!.progressBar.visibility = View.GONE
                val displayMessage = getString(R.string.check_internet)
                showMessage(-1, displayMessage)
            }
            view.startAnimation(animation)
        })

        cartAnalytics.trackScreen(getString(R.string.source_screen_pull_notifications), activity)
        return rootView
    }

    /**
     * Only logs the request code; an exception from logging is passed to ErrorReportTask.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        try {
            AnalyticsLogger.log("$LOG_TAG" + "onActivityResult-requestCode-" + requestCode)
        } catch (e: Exception) {
            val task = ErrorReportTask(fragmentActivity, e, ErrorTags.category, ErrorTags.subCategory, javaClass.simpleName)
            task.execute()
        }
    }

    override fun onResume() {
        AnalyticsLogger.log("$LOG_TAG" + "onResume")
        super.onResume()
    }


    /**
     * Starts one request for the page after lastNotificationId, run on the IO scheduler with
     * results delivered on the main thread. isLoading stays true until handleNotifications or
     * onError clears it. Needs a non-null binding and adapter, since both branches use them.
     */
    fun loadNotifications() {
        if (networkUtils.isConnected()) {
            isLoading = true
            // A null cursor is treated as the first-page cursor.
            if (lastNotificationId == null) lastNotificationId = ""

            // The returned disposable replaces any earlier reference, so onDestroyView can cancel
            // the latest request.
            notificationsDisposable = NotificationsRequest(fragmentActivity.applicationContext, "").getNotifications(lastNotificationId)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableObserver<ArrayList<NotificationModel>>() {

                    // Each emitted list is handled as one page.
                    override fun onNext(notificationModels: ArrayList<NotificationModel>) {
                        handleNotifications(notificationModels)
                    }

                    // An error with nothing on screen shows type 0 (failure) or -1 (offline),
                    // depending on the connection at that moment. If items are already shown, they
                    // stay and only the loading footer goes.
                    override fun onError(e: Throwable) {
                        isLoading = false
                        if (adapter!!.itemCount == 0) {
                            if (networkUtils.isConnected()) {
                                val displayMessage = getString(R.string.base_url_failure)
                                showMessage(0, displayMessage)
                            } else {
                                val displayMessage = getString(R.string.check_internet)
                                showMessage(-1, displayMessage)
                            }
                        } else {
                            adapter!!.removeFooter()
                        }
                    }

                    override fun onComplete() {

                    }
                })
        } else {
            // Offline with an empty list shows the no-connection message; offline with items only
            // removes the loading footer.
            if (adapter!!.itemCount == 0) {
                val displayMessage = getString(R.string.check_internet)
                showMessage(-1, displayMessage)
            } else {
                adapter!!.removeFooter()
            }
        }

    }

    /**
     * Stores type in errorType for the error button handler, hides the progress bar and shows the
     * error panel. Types below 1 (-1 and 0) get the try-again label and an invisible subtitle;
     * type 1 shows the subtitle and the continue-shopping label. A null or empty message keeps the
     * previous title text.
     */
    private fun showMessage(type: Int, message: String?) {
        errorType = type
        binding!!.progressBar.visibility = View.GONE
        binding!!.errorLayout.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(message))
            binding!!.errorTitleTextView.setText(message)

        if (type < 1) {
            binding!!.continueShoppingButton.setText(getString(R.string.tryagain))
            binding!!.errorSubTextView.visibility = View.INVISIBLE
        } else {
            binding!!.errorSubTextView.visibility = View.VISIBLE
            binding!!.continueShoppingButton.setText(getString(R.string.continue_shopping))
        }
    }

    /**
     * Applies one page of results; an empty page marks the end of paging. A non-empty
     * lastNotificationId means this is a later page, so its loading footer goes before the new
     * items are added. On the first page only the progress bar is hidden.
     */
    private fun handleNotifications(notificationModels: ArrayList<NotificationModel>) {

        if (!TextUtils.isEmpty(lastNotificationId))
            adapter!!.removeFooter()
        else if (binding!!.progressBar.visibility == View.VISIBLE)
            binding!!.progressBar.visibility = View.GONE

        if (notificationModels.size > 0) {
            adapter!!.addItems(notificationModels)
            hasLoadedData = true
            // The next cursor is the id of the adapter's last item after appending, e.g. pages
            // ending in "a10" and then "a20" make the following request use "a20".
            val lastmodel = adapter!!.getItem(adapter!!.itemCount - 1)
            val id = lastmodel.notificationId
            // Only the first page marks notifications seen, and only when visible or in a main
            // container; otherwise onVisible does it later because hasLoadedData is now true.
            if (TextUtils.isEmpty(lastNotificationId) && (isVisible || isInMainContainer)) {
                markAllSeen()
            }
            lastNotificationId = id
        } else {
            if (adapter!!.itemCount > 0)
                adapter!!.removeFooter()
            isLastPage = true
        }

        isLoading = false

        // If the adapter is still empty after a page, the no-notifications message (type 1)
        // replaces the list.
        if (adapter!!.itemCount > 0) {
            binding!!.notificationsRecyclerView.visibility = View.VISIBLE
        } else {
            val displayMessage = getString(R.string.no_notifications)
            showMessage(1, displayMessage)
        }
    }


    /**
     * Connects PaginationListener to the fragment's flags; a request for more items shows the
     * loading footer first, and handleNotifications or onError removes it when the page finishes.
     */
    private inner class PullNotificationsScrollListener(manager: PALinearLayoutManager) : PaginationListener(manager) {

        override fun isLoading(): Boolean {
            return this@PullNotificationsFragment.isLoading
        }

        override fun isLastPage(): Boolean {
            return this@PullNotificationsFragment.isLastPage
        }

        override fun loadMoreItems() {
            adapter!!.showFooter()
            loadNotifications()
        }
    }

    /**
     * Opens the screen for a tapped notification based on its type:
     * collections, products, external webview or feature link.
     *
     * @param model
     */

    private fun handleNotificationClick(model: NotificationModel) {
        // Types are matched exactly; an empty or unrecognised type does nothing on tap.
        if (!TextUtils.isEmpty(model.type)) {
            if (model.type == "collections") {
                //Open the collection's products.

                val collectionIntent = Intent(fragmentActivity, ProductActivity::class.java)
                // The collection id is passed both as the "ID" extra and inside a CategoryModel.
                collectionIntent.putExtra("ID", model.id)
                collectionIntent.putExtra(getString(R.string.title), model.title)


                val modelCat = CategoryModel()
                modelCat.setCategory_id(model.id)
                modelCat.setCategory_name(model.title)
                collectionIntent.putExtra(getString(R.string.categorymodel), modelCat)
                startActivity(collectionIntent)

            } else if (model.type == "products") {
                //For products open the Product Detail Activity

                val intent = Intent(fragmentActivity, ProductDetailsActivity::class.java)
                val productModel = ProductModel()
                productModel.setProduct_id(model.id)
                productModel.setTitle(model.title)
                intent.putExtra("TAG", productModel)
                intent.putExtra("ID", 0)
                startActivity(intent)
            } else if (model.type == getString(R.string.external_webview)) {
                //Open in a custom tab.

                val browserUri = Uri.parse(model.id)
                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(cartAnalytics.getToolbarColor())
                builder.setShowTitle(true)
                builder.setCloseButtonIcon(BitmapFactory.decodeResource(resources, R.drawable.back_arrow))
                builder.addDefaultShareMenuItem()
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(fragmentActivity, browserUri)
                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

            } else if (model.type == "feature_link" && !TextUtils.isEmpty(model.id)) {

                // Feature data is looked up by the notification's id as JSON text; an empty result
                // opens nothing.
                val featureData = cartAnalytics.getFeatureData(model.id)
                if (!TextUtils.isEmpty(featureData)) {
                    // Open the linked feature

                    val json = JSONObject(featureData)
                    val app_feature_id = json.getString("app_feature_id")
                    val feature_id = json.getString("feature_id")
                    val feature_name = json.getString("feature_name")
                    // Here isInMainContainer is temporarily set by whether the feature is an app
                    // feature, and that value decides how openFeatureLink navigates.
                    val hostInMainContainer = isInMainContainer
                    isInMainContainer = cartAnalytics.isAppFeature(app_feature_id)
                    openFeatureLink(json, feature_id, app_feature_id, feature_name)
                    // Restoring the saved value keeps the host-based flag for the error button and
                    // later taps.
                    isInMainContainer = hostInMainContainer

                }

            }
        }

    }

    /**
     * Adds a container_id to the feature JSON when feature_id matches one of the configured shop
     * features, ignoring case, or "31"; other ids leave the JSON unchanged. In main-container mode
     * it starts MainActivityContainer with the JSON as "feature_details"; otherwise the host
     * navigates by app_feature_id to the more page. Any exception goes to ErrorReportTask, and the
     * event log is then skipped.
     */
    fun openFeatureLink(jsonObject: JSONObject, feature_id: String, app_feature_id: String, feature_name: String) {
        try {


            // The first matching feature id wins, so later branches are not checked.
            if (getString(R.string.config_shop_more).equals(feature_id, ignoreCase = true))
                jsonObject.put("container_id", "7")
            else if (getString(R.string.config_shop_profile).equals(feature_id, ignoreCase = true))
                jsonObject.put("container_id", "5")
            else if (getString(R.string.config_shop_cart).equals(feature_id, ignoreCase = true))
                jsonObject.put("container_id", "2")
            else if (getString(R.string.config_shop_categories).equals(feature_id, ignoreCase = true))
                jsonObject.put("container_id", "CONTAINER_CATEGORY")
            else if (getString(R.string.config_shop_home).equals(feature_id, ignoreCase = true))
                jsonObject.put("container_id", "8")
            else if (getString(R.string.config_shop_image_gallery).equals(feature_id, ignoreCase = true))
                jsonObject.put("container_id", "CONTAINER_IMAGES_GRID")
            else if ("31".equals(feature_id, ignoreCase = true))
                jsonObject.put("container_id", "31")

            if (isInMainContainer) {

                val resultBundle = Bundle()
                resultBundle.putString("app_details", appDetailsHelper!!.getAppDetails(fragmentActivity).toString())
                resultBundle.putString("feature_details", jsonObject.toString())
                resultBundle.putString("app_feature_id", app_feature_id)

                val bottomIntent = Intent(fragmentActivity, MainActivityContainer::class.java)
                bottomIntent.putExtra("feature_details", jsonObject.toString())
                fragmentActivity.startActivity(bottomIntent)

            } else {
                // Let the host activity open the feature page
                val model = ConfigModel()
                callback!!.navigateTo(app_feature_id, "more_page", model)
            }

            // Logged only after navigation has started without throwing.
            eventLogger.sendFeatureLinkedEvent(fragmentActivity, app_feature_id, feature_name, getString(R.string.source_screen_pull_notifications))

        } catch (e: Exception) {
            val task = ErrorReportTask(fragmentActivity, e, ErrorTags.category, ErrorTags.subCategory, javaClass.simpleName)
            task.execute()
        }

    }

    /**
     * Called when the screen becomes visible; it marks notifications seen now only if a non-empty
     * page has already arrived, otherwise handleNotifications does so on the first page.
     */
    fun onVisible() {
        isVisible = true
        if (hasLoadedData) {
            markAllSeen()
        }
    }

    /**
     * Clears the stored unread count only when the shared count is non-zero, broadcasting
     * "pull_notifications_update_broadcast" locally so listeners can refresh.
     */
    fun markAllSeen() {

        //Reset the notification count to 0
        if (AppConfig.unreadNotificationCount != 0) {
            AppDataHandler.getInstance(fragmentActivity).setUnreadCount(0)
            val notifyIntent = Intent("pull_notifications_update_broadcast")
            LocalBroadcastManager.getInstance(fragmentActivity).sendBroadcast(notifyIntent)
        }

        //Remember when the notifications were last seen, in seconds
        val c = Date()
        val cal = Calendar.getInstance()
        cal.setTime(c)
        // The current time is stored in whole seconds, e.g. 1,700,000,123,456 ms is saved as
        // 1,700,000,123; commit writes it synchronously.
        prefsEditor.putLong("last_visited_notification_id", TimeUnit.MILLISECONDS.toSeconds(cal.getTimeInMillis()))
        prefsEditor.commit()
    }

    /**
     * Disposing stops the running request from delivering results, and clearing isLoading with the
     * footer lets a recreated view page again.
     */
    override fun onDestroyView() {
        notificationsDisposable?.dispose()
        notificationsDisposable = null
        if (isLoading) {
            isLoading = false
            if (adapter!!.itemCount > 0) adapter!!.removeFooter()
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so a later onVisible is needed before markAllSeen runs from the first page.
        isVisible = false
    }

    companion object {

        private const val LOG_TAG = "PullNoti-"
        private const val PAGE_SIZE = 10
        private const val NOTIFICATION_REQUEST_CODE = 201
    }

}
