/*
 * Shows the user's saved favourites as a list and, beside it, an account section that is either a
 * web view or a set of buttons, as AppConfig.appDetails selects. All server work goes through the
 * hosting BaseActivity: sendToActivity posts a numbered request with this fragment's Messenger,
 * and MessageHandler hands each reply to a handler chosen by its code. The list is read from
 * AppDataHandler into wishListItems, and WishListAdapter indexes rows into it by position, so each
 * reload replaces that list and then rebinds the adapter. Adding a row to the cart either sends a
 * cart item directly or opens VariantChooserFragment, and a successful add of a pending row is
 * followed by a request flagged delete_after_addtocart.
 */
package com.brivadex.cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivadex.R;
import com.brivadex.activities.BaseActivity;
import com.brivadex.activities.LoginActivity;
import com.brivadex.activities.MainActivityContainer;
import com.brivadex.activities.ProductDetailsActivity;
import com.brivadex.activities.SettingsActivity;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AnalyticsTracker;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.LocalDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.customView.MarginDecoration;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import plobalapps.android.baselib.utils.AppLog;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.ImageConfigModel;
import plobalapps.android.baselib.model.ImageInfo;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ProductOptions;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.Variant;
import plobalapps.android.baselib.model.WishListItem;

/**
 * Holds both tabs of the screen in one view tree; the favourites tab and the account tab swap by
 * changing visibility, and myAccountSelected records which tab is active.
 */
public class WishListFragment extends BaseFragment {
    /**
     * Static, so it is shared by every instance; each construction resets it to a new empty list.
     */
    public static ArrayList<ProductModel> products;
    /**
     * The host activity cast in onCreateView; onAddToCartResult calls refreshCart on it after
     * every cart reply, whatever its status.
     */
    private CartHost activityCallback;
    private PAEventLogger eventLogger;
    /**
     * Passed with every request in sendToActivity as the reply target; it wraps a MessageHandler,
     * so replies are dispatched by their what code.
     */
    private Messenger messenger;
    private RelativeLayout buttonsLayout;
    /**
     * Read from the app_feature_id argument; null when absent, in which case applyFeatureConfig
     * leaves the layout untouched.
     */
    private String featureId;
    /**
     * Local wish-list store: loadFavorites and refreshList copy its list into wishListItems, and
     * handleAccountResult clears it when the account request fails.
     */
    private AppDataHandler wishListManager;
    private TextView dividerText;
    /**
     * Fetches full product details in AddToCartListener when a row's product is not fully loaded.
     */
    private AppDetailsHelper productLoader;
    private RelativeLayout emptyLayout;
    /**
     * Loaded from preferences by loadAddToCartSetting before any row binds; when false, in-stock
     * rows that are available on the store hide their add-to-cart button.
     */
    private boolean addToCartEnabled;
    private ScrollView scrollView;
    /**
     * Package-private so AddToCartDialogCallback can dismiss it; created once in onCreateView and
     * shown while a product-details load or a removal request runs.
     */
    AlertDialog loadingDialog;
    private DotProgressBar myAccountProgressBar;
    private TextView errorDescription;
    private Button retryButton;
    private ImageView errorImage;

    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;

    // A view that shows the footer loader
    private View footerView;
    private DotProgressBar footerProgress;
    private TextView footerText;
    /**
     * The rows the adapter shows; positions stored in view tags index into it, so after replacing
     * it the adapter is notified to rebind every row.
     */
    private ArrayList<WishListItem> wishListItems = null;
    /**
     * Stays null until the first load that finds at least one item; onCreateView attaches this
     * null value, and loadFavorites or refreshList later create and attach the real adapter.
     */
    private WishListAdapter adapter = null;
    private boolean showMyAccount = true;
    private WebView myAccountWebView;
    private View rootView = null;
    LayoutInflater inflater = null;
    /**
     * Position of the last row sent by moveItemToCart; handleWishListUpdate uses it for
     * notifyItemRemoved when a deletion reply arrives.
     */
    private int selectedIndex;

    //current page
    private String pageNumber = "";
    /**
     * Set only when a list reply fails while the device is online; the footer then shows the
     * end-of-list text.
     */
    private boolean endReached = false;
    /**
     * Captured from the favourites tab before it is recoloured, so whichever tab is unselected can
     * be restored to its original colour.
     */
    int defaultTextColor = 0;
    /**
     * Row waiting for a cart reply; -1 means none. AddToCartListener sets it on tap, and
     * onAddToCartResult consumes it and then resets it to -1.
     */
    private int pendingPosition = -1;
    private RelativeLayout myAccountLayout;
    /**
     * True while the account tab is active; showEmptyFavorites then keeps the empty-state layout
     * hidden so it does not cover the account views.
     */
    private boolean myAccountSelected = false;
    /**
     * When true, the next list reply clicks the activity's btn_add_to_cart view and clears the
     * flag first.
     */
    private boolean addToCartPending = false;
    /**
     * When not -1, AddToCartListener uses this position instead of the tapped row's tag and then
     * resets it to -1.
     */
    private int pendingTag = -1;

    /**
     * These three flags default to true and are overwritten by each WishListAdapter construction
     * from the price display config's show values.
     */
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean showPercentage = true;
    /**
     * From the favourite argument; when true, onCreateView hides both tabs and all account views
     * so only the list remains.
     */
    private boolean favouriteOnly = false;
    private ArrayList<WishListItem> cachedItems = new ArrayList<>();

    /**
     * Reloads the list when the wish list API response arrives
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared because the receiver is registered in onActivityResult with a
            // filter for exactly this action; refreshList rereads the local store rather than
            // reading anything from the intent.
            if (intent.getAction().equals("update_on_wishlist_api_response")) {
                refreshList();
            }
        }
    };

    public WishListFragment() {
        // Resetting here discards any list a previous instance left in the static field.
        products = new ArrayList<>();
    }

    /**
     * Builds the view tree and wires every view before any request is sent; the account request
     * goes out only after all views are found. Visibility is settled in order: web-view or button
     * setup, then applyFeatureConfig, then favouriteOnly, so the last two can only hide more.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsLogger.log(logTag + "onCreateView");
        // Non-cancelable so the user cannot dismiss it while a direct add-to-cart request is in
        // flight.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        wishListItems = new ArrayList<>();
        messenger = new Messenger(new MessageHandler());
        // Arguments must be set: this reads them before the null check near the end of the method.
        pagePosition = getArguments().getInt("page_position");
        this.inflater = inflater;
        // The host must implement CartHost, otherwise this cast throws ClassCastException.
        activityCallback = (CartHost) activity;
        rootView = this.inflater.inflate(R.layout.profile_page, null);
        wishListManager = AppDataHandler.getInstance(activity);
        eventLogger = PAEventLogger.getInstance(activity);
        // One listener instance each, shared by every row; a row is identified by the position
        // stored in the clicked view's tag.
        removeListener = new RemoveItemListener();
        addToCartListener = new AddToCartListener();
        scrollView = rootView.findViewById(R.id.profile_page_scrollview);

        productLoader = AppDetailsHelper.getInstance();
        // Kept across view recreations; only the first onCreateView builds it.
        if (loadingDialog == null) {
            loadingDialog = AnalyticsTracker.UiHelper.createLoadingDialog(activity, getString(R.string.please_wait), getLayoutInflater());
        }
        progressLayout = rootView.findViewById(R.id.product_details_transparent_view);

        recyclerView = rootView.findViewById(R.id.recyclelist_layout_favorite);
        // With nested scrolling off the list does not pass scroll events to a scrolling parent,
        // and setHasFixedSize lets item changes skip a relayout of the RecyclerView itself.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new MarginDecoration(activity));
        layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration itemDecorator = new DividerItemDecoration(
                requireContext(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecorator);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        accountLayout = rootView.findViewById(R.id.layout_my_account);
        myAccountLayout = rootView.findViewById(R.id.profile_page_my_account_RelativeLayout);
        buttonsLayout = rootView.findViewById(R.id.layout_buttons);
        dividerText = rootView.findViewById(R.id.txtView_divider);

        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout = rootView.findViewById(R.id.profile_page_fav_empty_RelativeLayout);


        mTxtFavorite = rootView.findViewById(R.id.txtView_Favorite);

        // Read before setTextColor below, so it holds the layout's colour, not the selected one.
        defaultTextColor = mTxtFavorite.getTextColors().getDefaultColor();
        mTxtFavorite.setTextColor(getResources().getColor(R.color.title_background_color));

        mTxtFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log(logTag + "mTxtFavorite-setOnClickListener");
                myAccountSelected = false;
                showFavorites();
            }
        });


        errorDescription = rootView.findViewById(R.id.error_screen_description);
        retryButton = rootView.findViewById(R.id.error_screen_retry_btn_login);
        errorImage = rootView.findViewById(R.id.error_screen_purpose_image);
        mTxtMyAccount = rootView.findViewById(R.id.txtView_My_Account);
        // Inflated against the list without attaching it; FooterViewHolder reuses this single
        // view.
        footerView = inflater.inflate(R.layout.home_page_footer, recyclerView, false);
        footerProgress = footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerText = footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        mTxtMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myAccountSelected = true;
                recyclerView.setVisibility(View.GONE);
                showMyAccountViews();
                emptyLayout.setVisibility(View.GONE);
                mTxtMyAccount.setTextColor(getResources().getColor(R.color.title_background_color));
                mTxtFavorite.setTextColor(defaultTextColor);

            }
        });


        // The same config flag decides here, in showMyAccountViews, hideMyAccountViews and
        // handleAccountResult which account container is used.
        if (AppConfig.appDetails.is_myaccount_webview()) {
            setupMyAccountWebView();
        } else {
            setupMyAccountButtons();
        }
        try {
            // Matched by simple class name; only then is the cast made, this fragment registered
            // with the container and the screen view tracked. Any failure is reported and creation
            // continues.
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                MainActivityContainer mainActivity = (MainActivityContainer) getActivity();
                mainActivity.setWishListFragment(this);
                onScreenAttached();
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.appId,
                    ErrorTags.userId, getClass().getSimpleName()).execute();
        }

        loadAddToCartSetting();
        // Asks the host for the account preferences; the code-15 reply goes to
        // handleAccountResult.
        sendToActivity(15, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys leave featureId null and favouriteOnly false.
            featureId = bundle.containsKey("app_feature_id") ? bundle.getString("app_feature_id") : null;
            if (bundle.containsKey("favourite")) {
                favouriteOnly = bundle.getBoolean("favourite");
            }
        }
        // Runs after the tab setup so its hiding overrides the visibility set above.
        applyFeatureConfig();
        if (favouriteOnly) {
            mTxtMyAccount.setVisibility(View.GONE);
            dividerText.setVisibility(View.GONE);
            mTxtFavorite.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
            myAccountLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
        }
        cartAnalytics.trackScreen(getString(R.string.tag_analytics_favorite), getActivity());
        return rootView;
    }

    /**
     * Public; onCreateView calls it only when hosted by MainActivityContainer.
     */
    public void onScreenAttached() {
        trackScreenView();
    }

    private void trackScreenView() {
        // Sends one analytics event with the favourites feature name, the screens action and the
        // platform macro; JSON or logging failures are reported instead of thrown.
        try {
            JSONObject featureAttr = new JSONObject();
            String actionName = getString(R.string.tag_analytics_favorite);
            featureAttr.put(getString(R.string.tag_analytics_feature_name), actionName);
            featureAttr.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            cartAnalytics.logEvent(macros, featureAttr);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.appDetails.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }
    }

    public void selectTab(String tabName) {
        // Only Favorite, compared case-insensitively, is handled; any other name is ignored.
        if (tabName.equalsIgnoreCase("Favorite")) {
            myAccountSelected = false;
            showFavorites();

        }
    }

    /**
     * Shows whichever account container the web-view flag selects; the other container is left as
     * it is.
     */
    private void showMyAccountViews() {
        if (AppConfig.appDetails.is_myaccount_webview()) {
            myAccountLayout.setVisibility(View.VISIBLE);

        } else {
            scrollView.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Mirror of showMyAccountViews; the non-web-view case also hides the scroll view.
     */
    private void hideMyAccountViews() {
        if (AppConfig.appDetails.is_myaccount_webview()) {
            myAccountLayout.setVisibility(View.GONE);
        } else {
            accountLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        }
    }

    public void showFavorites() {
        // The list is shown first; when wishListItems is empty, showEmptyFavorites hides it again
        // and shows the empty state, so the order matters.
        recyclerView.setVisibility(View.VISIBLE);
        hideMyAccountViews();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (wishListItems.size() == 0) {
            showEmptyFavorites();

        }

        mTxtFavorite.setTextColor(getResources().getColor(R.color.title_background_color));
        mTxtMyAccount.setTextColor(defaultTextColor);
    }


    //my account section
    private void setupMyAccountWebView() {
        // JavaScript is enabled and the native_useragent string is appended to the default user
        // agent; no page is loaded here, as handleAccountResult loads the URL from the account
        // reply.
        String methodName = "initMyAccountWebView";
        AnalyticsLogger.log(logTag + methodName);
        myAccountProgressBar = rootView.findViewById(R.id.profile_page_my_account_progressBar);
        myAccountWebView = rootView.findViewById(R.id.profile_page_my_account_webview);
        myAccountWebView.getSettings().setJavaScriptEnabled(true);
        myAccountWebView.getSettings().setUserAgentString(myAccountWebView.getSettings().
                getUserAgentString() + " " + getString(R.string.native_useragent));
        myAccountWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Once a page finishes, the progress bar is hidden and the page shown.
                myAccountProgressBar.setVisibility(View.GONE);
                myAccountWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupMyAccountButtons() {
        rootView.findViewById(R.id.layout_my_orders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rootView.findViewById(R.id.layout_my_addresses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rootView.findViewById(R.id.layout_my_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext().getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        AnalyticsLogger.log(logTag + "onResume");
        if (networkUtils.isConnected()) {
            if (wishListItems.size() == 0) {
                // The progress overlay stays up until loadFavorites or the list reply hides it.
                progressLayout.setVisibility(View.VISIBLE);
                loadFavorites();
            }
        } else {
            progressLayout.setVisibility(View.GONE);
            showNoInternet();
        }

        // Rebinds all rows even when no load ran.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    void showNoInternet() {
        // Guarded by isAdded because replies can arrive after the fragment is detached, when
        // getString and getResources would throw.
        if (isAdded()) {
            recyclerView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            errorDescription.setText(getString(R.string.internet_unavailble));
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_arrow));
            retryButton.setBackground(getResources().getDrawable(R.drawable.rectangle_corner_radius_blue));
            retryButton.setText(getString(R.string.tryagain));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retry checks login before loading, whatever the wish-list config
                    // requires, so a logged-out user gets the login prompt instead of the list.
                    if (networkUtils.isConnected()) {

                        if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            loadFavorites();


                        } else {
                            showLoginRequired();
                        }
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            });
        }
    }


    void showEmptyFavorites() {
        // Same attachment guard as showNoInternet.
        if (isAdded()) {
            progressLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            errorImage.invalidate();

            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_favorites));
            // On the account tab only the list is hidden, so an empty favourites list never covers
            // the account views.
            if (myAccountSelected) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                errorDescription.setText(getString(R.string.no_favorite_item_added));
                retryButton.setVisibility(View.GONE);
            }
        }


    }

    void showLoginRequired() {
        // Reuses the empty-state layout and turns the retry button into a login button.
        if (isAdded()) {
            progressLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            retryButton.invalidate();
            errorDescription.setText(getString(R.string.login_error_message_fav_list));
            errorImage.setImageDrawable(getResources().getDrawable(R.drawable.new_error_favorites));
            retryButton.setText(getString(R.string.login));
            retryButton.setBackground(getResources().getDrawable(R.drawable.green_rectangle_1_border_corner_radius));
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (networkUtils.isConnected()) {
                        // Started from the fragment with request code 201, so this fragment's
                        // onActivityResult receives the login result.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_favorite));
                        startActivityForResult(intent, 201);
                        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else {
                        showMessage(getString(R.string.internet_unavailble));
                    }
                }
            });
        }


    }

    // Receives the result from the login screen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a 201 result with data counts as a login; it registers updateReceiver so a later
        // wish-list API broadcast refreshes the list, then loads at once. Any exception is
        // swallowed.
        try {
            AnalyticsLogger.log(logTag + "onActivityResult-requestCode" + requestCode);
            if (requestCode == 201 && data != null) {
                LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, new IntentFilter("update_on_wishlist_api_response"));
                loadFavorites();
            }

        } catch (Exception e) {
        }

    }

    /**
     * Shows the locally stored list first; then, when the config requires login and the user is
     * logged in with a customer, asks the host for page 0 of the server list with code 10 and
     * keeps the progress overlay up until handleWishListUpdate hides it. Without the login
     * requirement only the local list is shown; with it but offline, nothing changes here.
     */
    void loadFavorites() {
        if (((AppConfig.WishListConfig) null).requiresLogin) {
            if (networkUtils.isConnected()) {
                if (Utility.getInstance(activity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    wishListItems = wishListManager.getWishList();
                    if (wishListItems != null && wishListItems.size() > 0) {
                        if (adapter == null) {
                            adapter = new WishListAdapter(getActivity());
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                    } else {
                        showEmptyFavorites();

                    }


                    // Hidden after the local render, then shown again below while the server
                    // request runs.
                    progressLayout.setVisibility(View.GONE);
                    // Marks a list request in flight; handleWishListUpdate clears it.
                    loading = true;
                    Bundle productListRequestBundle = new Bundle();
                    productListRequestBundle.putString("TAG", getString(R.string.list));
                    pageNumber = "0";
                    progressLayout.setVisibility(View.VISIBLE);
                    productListRequestBundle.putString("pageNumber", pageNumber);
                    sendToActivity(10, productListRequestBundle);

                } else {
                    showLoginRequired();
                }
            }
        } else {
            wishListItems = wishListManager.getWishList();
            if (wishListItems != null && wishListItems.size() > 0) {
                if (adapter == null) {
                    adapter = new WishListAdapter(getActivity());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

            } else {
                showEmptyFavorites();

            }


            // No server request in this branch, so the overlay is hidden at once.
            progressLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Rereads the local store. The first non-empty read creates the adapter, shows the list and
     * brings it to the front; later reads leave visibility as it is, clear the recycled view pool
     * so no holder built for the old data is reused, then rebind. An empty or null read shows the
     * empty state.
     */
    private void refreshList() {

        wishListItems = wishListManager.getWishList();
        if (wishListItems != null && wishListItems.size() > 0) {
            if (adapter == null) {
                adapter = new WishListAdapter(getActivity());
                recyclerView.setAdapter(adapter);


                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                // Draws the list above its sibling views in the same parent.
                recyclerView.bringToFront();


            } else {
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }

        } else {
            showEmptyFavorites();

        }
    }

    /**
     * Sends one favourites row to the host as a code-10 add request, with flags chosen by the
     * caller: showToast adds delete_after_message, removeFromFavorites becomes
     * delete_after_addtocart and alreadyAnalyticsSent is inverted into the remove analytics flag.
     * Example: confirmRemove passes (p, false, false, true), giving delete_after_message true,
     * delete_after_addtocart false and analytics true; onAddToCartResult passes (p, true, true,
     * false), giving no message flag, delete_after_addtocart true and analytics false. position
     * must be within wishListItems.
     */
    private void moveItemToCart(int position, boolean alreadyAnalyticsSent, boolean removeFromFavorites, boolean showToast) {
        Bundle productListRequestBundle;
        boolean proceed = false;
        if (((AppConfig.WishListConfig) null).requiresLogin) {
            // With login required, going offline shows a message and a logged-out user is sent to
            // the login screen; only a logged-in user with a customer proceeds.
            if (!networkUtils.isConnected()) {
                showMessage(getString(R.string.internet_unavailble));
            } else if (!Utility.getInstance(activity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("is_guest_login", false);
                intent.putExtra("isFromPlaceOrder", true);
                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_favorite));
                // Launched through the activity, unlike showLoginRequired, which uses the
                // fragment's own startActivityForResult.
                activity.startActivityForResult(intent, 201);
                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            } else {
                proceed = true;
            }
        } else {
            proceed = true;
        }

        if (proceed) {
            // Connectivity is checked again because the path without the login requirement skipped
            // the check above.
            if (networkUtils.isConnected()) {
                loadingDialog.show();

                // Stored so the deletion reply can animate removal of this row.
                selectedIndex = position;
                WishListItem item = wishListItems.get(position);
                productListRequestBundle = new Bundle();
                productListRequestBundle.putString("TAG", getString(R.string.add));
                if (showToast)
                    productListRequestBundle.putBoolean("delete_after_message", true);
                productListRequestBundle.putBoolean("delete_after_addtocart", removeFromFavorites);
                // The row's product and its saved variant id travel with the request, so the host
                // receives both.
                productListRequestBundle.putParcelable(getString(R.string.wish_list), item.getProduct());
                productListRequestBundle.putBoolean(getString(R.string.send_remove_from_cart_analytics), !alreadyAnalyticsSent);
                productListRequestBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_favorite));
                productListRequestBundle.putString("VARIANT", item.getVariant_id());
                sendToActivity(10, productListRequestBundle);


            } else {
                showMessage(getString(R.string.internet_unavailble));
            }

        }
    }


    /**
     * Reply to the code-15 account request. On success the show flag decides whether the tab
     * buttons appear; with the web view the URL in TAG is loaded, otherwise the account views stay
     * hidden until the account tab is tapped. On failure the local wish list and LocalDataHandler
     * data are cleared and the empty state is shown. Errors are reported, not thrown.
     */
    private void handleAccountResult(Message message) {
        try {

            if (isAdded()) {

                Bundle bundle = message.getData();

                if (bundle.getBoolean("REQUEST_STATUS"))// Account preference successfully received
                {
                    // A missing show key counts as showing the account.
                    showMyAccount = bundle.getBoolean(getString(R.string.tag_my_account_show), true);

                    if (showMyAccount) {
                        buttonsLayout.setVisibility(View.VISIBLE);
                        if (AppConfig.appDetails.is_myaccount_webview()) {
                            {
                                // In this reply TAG carries the account page URL rather than a
                                // request tag.
                                String getClickActionURL = bundle.getString("TAG");
                                myAccountWebView.loadUrl(getClickActionURL);
                            }
                        } else {
                            accountLayout.setVisibility(View.GONE);
                            scrollView.setVisibility(View.GONE);
                        }
                    } else {
                        //Account is not set to show on mobile
                        myAccountLayout.setVisibility(View.GONE);
                        accountLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);

                        buttonsLayout.setVisibility(View.GONE);
                    }
                } else if (!bundle.getBoolean("REQUEST_STATUS"))// Failed receiving account preference
                {

                    wishListManager.clearWishList();
                    new LocalDataHandler(activity).clearData();
                    showEmptyFavorites();

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.appId,
                    ErrorTags.userId, getClass().getSimpleName()).execute();
        }

    }


    /**
     * Reply to a code-10 request, either a list load or a row sent by moveItemToCart. It first
     * closes every progress indicator, then takes one of two branches: a reply carrying deleted
     * shows the removal message and updates the rows; any other reply refreshes rows or, on
     * failure, shows the footer end text. The finally block always rereads the local list through
     * refreshList and hides the overlay, even when offline or after an exception.
     */
    private void handleWishListUpdate(Message message) {
        try {
            if (progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
            }
            // Offline replies skip all handling and show the no-internet state.
            if (networkUtils.isConnected()) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                boolean removeFav = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loading = false;
                progressDialog.dismiss();
                Bundle bundle = message.getData();

                // The deleted key alone marks a removal reply; its value is not read.
                if (bundle != null && bundle.containsKey("deleted")) {

                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                    removeFav = true;
                }

                if (isAdded() && removeFav) {
                    boolean success = bundle.getBoolean("REQUEST_STATUS");
                    if (success) {
                        // In the deletion branch the out-of-stock flag defaults to true when the
                        // reply omits it.
                        showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                        if (wishListItems.size() == 0) {
                            showEmptyFavorites();

                        } else {
                            // notifyItemRemoved uses the position stored by moveItemToCart; the
                            // full notify that follows rebinds every row so the position tags
                            // match the new order.
                            adapter.notifyItemRemoved(selectedIndex);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        // endReached is set only when online; offline, the footer says the
                        // internet is unavailable instead.
                        if (networkUtils.isConnected()) {
                            footerText.setText(getString(R.string.product_list_end));
                            endReached = true;
                        } else
                            footerText.setText(getString(R.string.internet_unavailble));
                        if (wishListItems.size() == 0) {
                            showEmptyFavorites();

                        }
                    }

                } else {
                    loading = false;
                    boolean success = bundle.getBoolean("REQUEST_STATUS");
                    if (success) {
                        // Here the flag changes only when the reply carries it, unlike the
                        // deletion branch.
                        if (bundle.containsKey(getString(R.string.json_key_show_out_of_stock_products))) {
                            showOutOfStock = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);

                        }
                        ArrayList<WishListItem> items = null;
                        // A non-empty products list triggers refreshList, which rereads the local
                        // store rather than using the parcelled items; the finally block rereads
                        // it once more.
                        if (bundle.containsKey("products")) {
                            items = bundle.getParcelableArrayList("products");
                            if (items.size() > 0) {
                                refreshList();
                            }
                        } else {
                            // Without a products key the rows are rebound; clearing the pool first
                            // keeps stale holders from being reused.
                            recyclerView.getRecycledViewPool().clear();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerText.setVisibility(View.VISIBLE);
                        if (networkUtils.isConnected()) {
                            footerText.setText(getString(R.string.product_list_end));
                            endReached = true;
                        } else
                            footerText.setText(getString(R.string.internet_unavailble));
                        if (wishListItems.size() == 0) {
                            showEmptyFavorites();

                        }
                    }
                    if (addToCartPending) {
                        // Cleared before the click, so one set flag causes at most one click.
                        addToCartPending = false;
                        Button button = getActivity().findViewById(R.id.btn_add_to_cart);
                        button.performClick();
                    }
                }
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.appId,
                    ErrorTags.userId, getClass().getSimpleName()).execute();
        } finally {
            // Runs on every path, so the list and the overlay always end matching the local store.
            refreshList();
            progressLayout.setVisibility(View.GONE);
        }


    }


    /**
     * Does nothing once detached; otherwise the host must be a BaseActivity. The messenger lets
     * the host reply to this fragment's MessageHandler.
     */
    public void sendToActivity(int messageCode, Bundle values) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).sendRequest(messageCode, values, messenger);
    }

    /**
     * Unwraps a code-9 reply; exceptions here are ignored, while onAddToCartResult reports its
     * own.
     */
    private void onCartMessage(Message message) {
        try {
            Bundle bundle = message.getData();
            onAddToCartResult(bundle);

        } catch (Exception ignored) {
        }
    }

    /**
     * Handles an add-to-cart reply. It closes the progress dialog and refreshes the host's cart
     * for every reply; only replies whose TAG equals the add string go further. On success the
     * rows are rebound and a pending row is sent again through moveItemToCart with
     * delete_after_addtocart. Example: tapping row 2 sets pendingPosition to 2; a successful reply
     * calls moveItemToCart(2, true, true, false), and the pending position then returns to -1. A
     * message stored under the add key is shown whatever the status.
     */
    public void onAddToCartResult(Bundle bundle) {
        try {
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            boolean success = bundle.getBoolean("REQUEST_STATUS");
            activityCallback.refreshCart();
            if (bundle.containsKey("TAG") && bundle.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {

                if (success) {
                    adapter.notifyDataSetChanged();
                    if (wishListItems.size() == 0) {
                        showEmptyFavorites();
                    }

                    if (pendingPosition != -1) {
                        moveItemToCart(pendingPosition, true, true, false);
                        pendingPosition = -1;
                    }
                }
                if (bundle.containsKey(getString(R.string.add)))
                    showMessage(bundle.getString(getString(R.string.add)));
                if (bundle.containsKey("REQUEST_STATUS")) {
                    if (!bundle.getBoolean("REQUEST_STATUS")) {
                        pendingPosition = -1;
                    }
                }
            }

            // Reset on every path, so a failed reply or one with another TAG also drops the
            // pending row.
            pendingPosition = -1;
        } catch (Exception e) {
            new ErrorReportTask(activity, e, ErrorTags.appId,
                    ErrorTags.userId, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Created in onCreateView and shared by every row's remove button.
     */
    private RemoveItemListener removeListener = null;

    /**
     * Created in onCreateView; the adapter builds and uses its own instance for rows.
     */
    private AddToCartListener addToCartListener = null;

    private LinearLayout accountLayout = null;
    /**
     * Package-private overlay shown while a list request runs; each load or reply handler hides
     * it.
     */
    RelativeLayout progressLayout;
    private TextView mTxtFavorite = null;
    private TextView mTxtMyAccount = null;
    /**
     * true offers the first variant everywhere; false picks the first in-stock variant. Updated
     * from list replies.
     */
    private boolean showOutOfStock = true;
    /**
     * True between sending a list request and handling its reply.
     */
    private boolean loading = false;
    private ProgressDialog progressDialog = null;
    /**
     * Read from the page_position argument in onCreateView.
     */
    int pagePosition = -1;
    /**
     * Prefix for every log line from this screen.
     */
    private String logTag = "FavPg-";

    /**
     * Opens the removal confirmation for the row whose position was set as the clicked view's tag;
     * a missing or negative tag does nothing.
     */
    private class RemoveItemListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            String methodName = "onClick";
            Integer position = (Integer) view.getTag();
            AnalyticsLogger.log(logTag + "RemoveItemClickListener-" + methodName +
                    "-position-" + position);
            if (position != null && position >= 0) {
                confirmRemove(position);
            }

        }
    }


    // Class to handle Add to cart function from the list item view
    class AddToCartListener implements View.OnClickListener {
        private AddToCartListener() {
        }

        /**
         * Decides how a tapped row reaches the cart; offline taps only show a message. The product
         * goes straight to the cart as a quantity-1 item with code 9 when its first variant's
         * options include the default title value or the display config finds no choice to make.
         * Otherwise out-of-stock products show a message, and others open VariantChooserFragment,
         * with full details loaded first when they are missing. pendingPosition records the tapped
         * row for onAddToCartResult.
         */
        @Override
        public void onClick(View view) {

            String methodName = "onClick";
            if (networkUtils.isConnected()) {

                Integer position = (Integer) view.getTag();
                pendingPosition = position;
                // A waiting pendingTag replaces the tapped position once and is then cleared.
                if (pendingTag != -1) {
                    position = pendingTag;
                    pendingPosition = pendingTag;
                    pendingTag = -1;
                }


                if (position != null) {
                    // A position past the end of the list clears the pending row and shows the
                    // unavailable message.
                    if (wishListItems.size() > position) {
                        ProductModel product = wishListItems.get(position).getProduct();

                        AnalyticsLogger.log(logTag + "AddToCartClickListener-" + methodName +
                                "-id-" + product.getProduct_id());
                        // Pairs the first variant's option values with the product's option names,
                        // one pair per line; e.g. product options Size and Color with variant
                        // values M and Red give Size : M, then Color : Red. The loop indexes the
                        // product list by the variant's count, so the product must have at least
                        // as many options.
                        String optionListString = "";
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            Variant v = product.getVariantList().get(0);
                            ArrayList<ProductOptions> parentOptions = product.getOptionList();
                            ArrayList<ProductOptions> options = v.getOptionList();
                            if (options != null && parentOptions != null && options.size() > 0 && parentOptions.size() > 0) {
                                for (int i = 0; i < options.size(); i++) {
                                    optionListString = optionListString + "\n" + parentOptions.get(i).getName() + " : " + options.get(i).getName();
                                }

                            }
                        }
                        // hasMultiVariants means a choice must be offered. No config, an unknown
                        // display type or any JSON error makes it true, hide makes it false, and
                        // the other two types decide from the product.
                        boolean hasMultiVariants = false;

                        if (AppConfig.variantOptionsConfig != null) {
                            try {
                                String attrValue = AppConfig.variantOptionsConfig.getString("variant_options_display_type");
                                switch (attrValue) {
                                    case "hide_single_variant":
                                        // Counts variants through getInStockVariants; with
                                        // out-of-stock hidden, variants [quantity 0 with check,
                                        // quantity 3] count as 1, so the product goes straight to
                                        // the cart.
                                        ArrayList<Variant> variantList = getInStockVariants(product);
                                        if (variantList != null && variantList.size() >= 2) {
                                            hasMultiVariants = true;
                                        }
                                        break;
                                    case "hide_listed_options":
                                        // A missing, null or empty option_list means a choice is
                                        // offered.
                                        if (!AppConfig.variantOptionsConfig.isNull("option_list")) {
                                            JSONArray jsonArray = AppConfig.variantOptionsConfig.getJSONArray("option_list");

                                            if (jsonArray.length() > 0) {
                                                ArrayList<ProductOptions> pOptions = product.getOptionList();

                                                // Stays true when every product option is listed
                                                boolean found = true;


                                                if (pOptions != null && pOptions.size() > 0) {
                                                    for (int i = 0; i < pOptions.size(); i++) {
                                                        for (int j = 0; j < jsonArray.length(); j++) {
                                                            // found is reassigned for each listed name and the
                                                            // inner loop stops at the first match, so it ends
                                                            // false only when no listed name equals this option.
                                                            // Example: option_list [Size, Color] with product
                                                            // options [Size, Material]: Size matches, Material
                                                            // matches nothing, found becomes false and a choice
                                                            // is offered. A product with no options keeps found
                                                            // true.
                                                            found = jsonArray.getString(j).equals(pOptions.get(i).getName());
                                                            if (found) {
                                                                break;
                                                            }
                                                        }
                                                        if (!found) {
                                                            break;
                                                        }
                                                    }


                                                }


                                                if (!found) {

                                                    hasMultiVariants = true;
                                                }
                                            } else {
                                                hasMultiVariants = true;
                                            }
                                        } else {
                                            hasMultiVariants = true;
                                        }
                                        break;
                                    case "hide":
                                        break;
                                    default:
                                        hasMultiVariants = true;
                                        break;
                                }
                            } catch (Exception ex) {
                                hasMultiVariants = true;
                            }
                        } else {
                            hasMultiVariants = true;
                        }
                        // An option string holding the default title value means no real options,
                        // so the product goes straight to the cart whatever hasMultiVariants says.
                        boolean default_varaint_title = optionListString.contains(getResources().getString(R.string.default_title_value));
                        if (!(default_varaint_title) && hasMultiVariants) {
                            if (product.isOutOfStock) {
                                showMessage(getString(R.string.no_quantity));
                            } else if (!product.isAllDetailsAvailable()) {

                                // Shown during the details load and dismissed by either callback.
                                loadingDialog.show();

                                ConfigModel configModel = new ConfigModel();
                                final Integer itemPosition = position;

                                productLoader.loadProductDetails(activity, product, configModel, getString(R.string.tag_analytics_favorite), new TaskCallback() {
                                    @Override
                                    public void onTaskCompleted(Object response) {
                                        if ((loadingDialog != null && loadingDialog.isShowing())) {
                                            loadingDialog.dismiss();
                                        }
                                        // Only a ProductModel result is used, and the chooser
                                        // opens only when the loaded product has options.
                                        if (response != null && response instanceof ProductModel) {
                                            ProductModel productModel = (ProductModel) response;
                                            productModel.setIsAllDetailsAvailable(true);
                                            productModel.setIsAllDetailsAvailable(true);
                                            if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                                                VariantChooserFragment productsFragment = new VariantChooserFragment();
                                                Bundle args = new Bundle();
                                                args.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                                args.putParcelable("TAG", productModel);
                                                args.putString("SOURCE PAGE", getString(R.string.tag_analytics_favorite));

                                                productsFragment.setArguments(args);
                                                productsFragment.show(activity.getSupportFragmentManager(), productsFragment.getTag());

                                            }
                                            // Stores the loaded productModel into the row, so the
                                            // next tap needs no second load.
                                            wishListItems.get(itemPosition).setProduct(productModel);
                                        }

                                    }

                                    @Override
                                    public void onTaskFailed(Object o) {
                                        if ((loadingDialog != null && loadingDialog.isShowing())) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                });


                            } else {
                                product.setIsAllDetailsAvailable(true);
                            }

                            // With details available, a product with options opens the chooser;
                            // one without options has nothing to choose and nothing is sent, so
                            // the pending row is cleared.
                            if (product != null && product.isAllDetailsAvailable()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                    VariantChooserFragment productsFragment = new VariantChooserFragment();
                                    Bundle args = new Bundle();
                                    args.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    args.putParcelable("TAG", product);
                                    args.putString("SOURCE PAGE", getString(R.string.tag_analytics_favorite));

                                    productsFragment.setArguments(args);
                                    productsFragment.show(activity.getSupportFragmentManager(), productsFragment.getTag());

                                } else {
                                    pendingPosition = -1;
                                }
                            }
                        } else {
                            // Direct add: the progress dialog stays up until onAddToCartResult
                            // dismisses it.
                            progressDialog.setMessage(getResources().getString(R.string.please_wait));
                            progressDialog.show();
                            ShoppingCartItem item = new ShoppingCartItem();
                            item.setProduct(product);
                            item.setQuantity(1);

                            item.setAvailableForSale(true);
                            item.setSelling_plan_id("");
                            item.setVariantIndex(0);
                            // With out-of-stock products shown the first variant is used;
                            // otherwise getDisplayVariant picks the first in-stock one, falling
                            // back to the first when none qualifies. Example: variants [A quantity
                            // 0 with check, B quantity 2] give B's id.
                            if (showOutOfStock)
                                item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                            else {
                                Variant variant = getDisplayVariant(product);
                                if (variant != null) {
                                    item.setVariant_id(variant.getVariants_Id());
                                } else {
                                    item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_favorite));
                            bundle.putParcelable(getString(R.string.cart_item), item);
                            // Replies with code 9 go to onCartMessage.
                            sendToActivity(9, bundle);


                        }


                    }
                } else {
                    pendingPosition = -1;
                    showMessage(getResources().getString(R.string.internet_unavailble));
                }
            } else {
                showMessage(getString(R.string.internet_unavailble));
            }
        }

    }

    /**
     * Shares the product of the clicked list item
     */

    private class ShareProductListener implements View.OnClickListener {

        /**
         * Shares the product at the clicked view's tag position; a missing tag or a stale position
         * throws and is reported instead of crashing.
         */
        @Override
        public void onClick(View v) {
            String methodName = "onClick";

            try {

                Integer position = (Integer) v.getTag();
                ProductModel productModel = wishListItems.get(position).getProduct();

                AnalyticsLogger.log(logTag + "ShareProductClickListener-" + methodName +
                        "-id-" + productModel.getProduct_id());

                AnalyticsTracker.UiHelper.shareProduct(activity, productModel, getString(R.string.tag_analytics_my_profile));

            } catch (Exception e) {
                new ErrorReportTask(activity, e, ErrorTags.appId,
                        ErrorTags.userId, getClass().getSimpleName()).execute();
            }

        }
    }

    /**
     * Adapter to show the wish list items with image, title and price
     */
    public class WishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Binds each wishListItems row to a wishlist_item layout. The constructor writes the price
         * display config into the fragment's showPrice, showOriginalPrice and showPercentage, so
         * building a new adapter refreshes them; a show value that is absent or not boolean leaves
         * the previous value.
         */
        private final Context context;
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;
        private Picasso imageLoader;
        private ImageConfigModel imageConfig;
        /**
         * Adapter-owned listeners shared by every row; each click finds its row through the view
         * tag set in onBindViewHolder.
         */
        private AddToCartListener addToCartListener = null;
        private ShareProductListener shareListener = null;


        /**
         * Creates the adapter
         *
         * @param context - the context in which the adapter is initialized
         */
        public WishListAdapter(Context context) {
            this.context = context;
            this.imageLoader = ImageLoaderFactory.create(context);
            this.addToCartListener = new AddToCartListener();
            AppLog.log(logTag, "WishListRecyclerDataAdapter created in constructor");
            this.shareListener = new ShareProductListener();
            if (AppConfig.appDetails.getImageConfigModel() != null)
                this.imageConfig = AppConfig.appDetails.getImageConfigModel();
            if (AppConfig.priceDisplayConfig != null) {
                if (AppConfig.priceDisplayConfig.percentageConfigJsonObject != null && !AppConfig.priceDisplayConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showPercentage = AppConfig.priceDisplayConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
                if (AppConfig.priceDisplayConfig.originalPriceConfigJsonObject != null && !AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppConfig.priceDisplayConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
                if (AppConfig.priceDisplayConfig.priceConfigJsonObject != null && !AppConfig.priceDisplayConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfig.priceDisplayConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
            }

        }

        /**
         * Item rows get image dimensions from the image config: square uses the list item width
         * for both sides, and vertical makes the height 1.5 times the width, e.g. 120 px wide
         * gives 180 px high. Any other type, or no config, passes -1 so the holder keeps the
         * layout size. The loading type wraps the single shared footer view.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case VIEW_TYPE_ITEM://Created View for product Item
                {
                    int imageWidth = -1;
                    int imageHeight = -1;
                    if (imageConfig != null) {
                        switch (imageConfig.getImage_view_type()) {
                            case "square":
                                imageWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                imageHeight = imageWidth;
                                break;
                            case "vertical":
                                imageWidth = (int) activity.getResources().getDimension(R.dimen.product_listitem_width);
                                imageHeight = (int) (imageWidth * 1.5);
                                break;
                            default:
                                break;
                        }
                    }

                    LayoutInflater inflater = LayoutInflater.from(activity);
                    // Inflated without a parent, so the root element's layout attributes are not
                    // applied.
                    View layout = inflater.inflate(R.layout.wishlist_item, null);
                    viewHolder = new ItemViewHolder(layout, imageWidth, imageHeight);
                    break;
                }
                case VIEW_TYPE_LOADING://View for the Footer to show the loader progress
                {
                    viewHolder = new FooterViewHolder(footerView);
                    break;
                }
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // Rows are looked up by adapter position in wishListItems, which getItemCount
                // keeps in range.
                final ProductModel product = wishListItems.get(position).getProduct();
                boolean availableOnStore = wishListItems.get(position).isAvailable_onStore();
                itemHolder.removeButton.setColorFilter(getResources().getColor(R.color.img_remove_color));
                ImageInfo imageInfo = null;
                // The image is chosen in order: the first image of the variant whose id equals the
                // row's saved variant id, then the product image, then the first variant's image
                // when it has exactly one. Missing lists throw inside the try blocks, are printed,
                // and fall through to the next choice.
                try {
                    if (product.getVariantList().size() > 0) {
                        List<Variant> variants = product.getVariantList();
                        for (int i = 0; i < variants.size(); i++) {
                            if (((wishListItems.get(position)).getVariant_id()).equalsIgnoreCase(variants.get(i).getVariants_Id())) {
                                imageInfo = variants.get(i).getImageInfoArrayList().get(0);

                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (imageInfo == null) {
                    imageInfo = product.getImageInfo();
                }
                try {
                    if (imageInfo == null && (wishListItems.get(position).getProduct().getVariantList().get(0)).getImageInfoArrayList().size() == 1) {
                        imageInfo = (wishListItems.get(position).getProduct().getVariantList().get(0)).getImageInfoArrayList().get(0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                loadProductImage(imageLoader, itemHolder.productImage, itemHolder.progressBar, imageInfo);

                // Titles may hold HTML; an empty or null title clears the text so a recycled row
                // does not keep the previous title.
                if (!TextUtils.isEmpty(product.getTitle()))
                    itemHolder.productName.setText(Html.fromHtml(product.getTitle()));
                else
                    itemHolder.productName.setText("");

                cartAnalytics.bindProductLabel(product, itemHolder.productName, null, null);
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {

                    // Variant used for the price: index 0, or, with out-of-stock hidden, the first
                    // variant without a quantity check or with at least one unit, the same rule as
                    // getDisplayVariant; when none qualifies it stays 0.
                    int selectedIndex = 0;
                    if (!showOutOfStock) {
                        try {


                            for (int i = 0; i < product.getVariantList().size(); i++) {
                                Variant variant = product.getVariantList().get(i);
                                if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                        } catch (Exception ignored) {

                        }
                    }

                    Variant variant = product.getVariantList().get(selectedIndex);
                    float original_price = variant.getOriginal_price();
                    float price = variant.getPrice();
                    if (showPrice) {
                        itemHolder.priceText.setText(cartAnalytics.formatPrice(String.valueOf(price), "product.price"));
                    } else {
                        itemHolder.priceText.setVisibility(View.GONE);
                    }
                    float total_discount = variant.getTotal_discount();


                    // The compare-at price shows only when enabled and positive.
                    if (showOriginalPrice && original_price > 0) {
                        itemHolder.originalPriceText.setVisibility(View.VISIBLE);
                        itemHolder.originalPriceText.setText(cartAnalytics.formatPrice(String.valueOf(original_price), "product.compare_at_price"));
                    } else {
                        itemHolder.originalPriceText.setVisibility(View.GONE);
                    }
                    // With no discount, both the compare-at price and the percentage hide, even if
                    // a compare-at price was set above. Example: original 50, price 50, discount 0
                    // shows only the price.
                    if (total_discount > 0) {
                        if (showPercentage) {
                            String value = cartAnalytics.formatPercentage(String.valueOf(total_discount));
                            itemHolder.discountText.setVisibility(View.VISIBLE);
                            itemHolder.discountText.setText(String.format(getString(R.string.msg_percentage_off), value));
                        }
                    } else {
                        itemHolder.originalPriceText.setVisibility(View.GONE);
                        itemHolder.discountText.setVisibility(View.GONE);
                    }
                    // Button states: not available on the store gives a disabled not-available
                    // label, out of stock a disabled out-of-stock label, in stock with the
                    // add-to-cart setting on an enabled button, otherwise no button. The row click
                    // below checks for the not-available label.
                    if (availableOnStore) {
                        if (product.isOutOfStock()) {
                            itemHolder.addToCartButton.setVisibility(View.VISIBLE);
                            itemHolder.addToCartButton.setText(R.string.outOfStock);
                            itemHolder.addToCartButton.setEnabled(false);
                            itemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                        } else if (addToCartEnabled) {

                            itemHolder.addToCartButton.setVisibility(View.VISIBLE);
                            itemHolder.addToCartButton.setText(R.string.addToCart);
                            itemHolder.addToCartButton.setEnabled(true);
                            itemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.border_style_text_color));

                        } else {
                            itemHolder.addToCartButton.setVisibility(View.GONE);
                        }
                    } else {
                        itemHolder.addToCartButton.setVisibility(View.VISIBLE);
                        itemHolder.addToCartButton.setText(R.string.product_not_available_onstore);
                        itemHolder.addToCartButton.setEnabled(false);
                        itemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                    }

                    // Strike-through is OR-ed in on every bind, which has no further effect when
                    // the flag is already set.
                    itemHolder.originalPriceText.setPaintFlags(itemHolder.originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


                }

                String variantId = wishListItems.get(position).getVariant_id();

                // Variant text joins the saved variant's option names with slashes, e.g. Red and M
                // give Red / M; names containing the default title value are skipped, and text
                // that ends up empty hides the view.
                if (!TextUtils.isEmpty(variantId)) {
                    Variant selectedVariant = null;
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        ArrayList<Variant> variantList = product.getVariantList();

                        for (int i = 0; i < variantList.size(); i++) {
                            if (!TextUtils.isEmpty(variantList.get(i).getVariants_Id())
                                    && !TextUtils.isEmpty(variantId) && variantId.equalsIgnoreCase(variantList.get(i).getVariants_Id())) {

                                selectedVariant = variantList.get(i);

                            }
                        }
                    }


                    if (selectedVariant != null) {

                        ArrayList<ProductOptions> selectedOptions = selectedVariant.getOptionList();

                        String options = "";

                        if (selectedOptions != null) {
                            for (int i = 0; i < selectedOptions.size(); i++) {
                                String optionName = selectedOptions.get(i).getName();
                                if (!optionName.contains(getResources().getString(R.string.default_title_value))) {

                                    options = options + optionName;
                                    if (i < selectedOptions.size() - 1) {
                                        options = options + " / ";
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(options)) {
                            itemHolder.variantText.setVisibility(View.VISIBLE);
                            itemHolder.variantText.setText(Html.fromHtml(options));
                        } else {
                            itemHolder.variantText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    itemHolder.variantText.setVisibility(View.GONE);
                }


                // Tags and listeners are reset on each bind, so a recycled view always points at
                // its current row.
                itemHolder.removeButton.setTag(position);
                itemHolder.removeButton.setOnClickListener(removeListener);
                itemHolder.addToCartButton.setTag(position);
                itemHolder.addToCartButton.setOnClickListener(addToCartListener);
                itemHolder.shareIcon.setTag(position);
                itemHolder.shareIcon.setOnClickListener(shareListener);
                itemHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button label decides: rows marked not available on the store do not
                        // open details.
                        if (!itemHolder.addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore))) {
                            String methodName = "onClick";
                            AnalyticsLogger.log(logTag + "listItemHolder-mainRelativeLayout-" + methodName +
                                    "-id-" + product.getProduct_id());
                            Intent intent = new Intent(context, ProductDetailsActivity.class);
                            intent.putExtra("TAG", product);
                            intent.putExtra("SOURCE PAGE", "fav");

                            intent.putExtra("selected_variant", wishListItems.get(position).getVariant_id());
                            intent.putExtra("ID", 0);
                            context.startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                });

                itemHolder.position = position;
                itemHolder.itemView.setTag(itemHolder);
            }

        }


        @Override
        public int getItemCount() {
            // Null or empty gives 0; no footer row is ever counted.
            if (wishListItems != null && wishListItems.size() > 0)
                return wishListItems.size();
            else
                return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row is an item row.
            return VIEW_TYPE_ITEM;
        }

        /**
         * Class represents the view holder for an item in the list.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            /**
             * Finds each row view once. An imageWidth of -1 leaves the image at its layout size
             * and paints a grid background instead; otherwise the image takes the given width and
             * height before the row is laid out.
             */
            View itemView;
            DotProgressBar progressBar;
            RelativeLayout mainLayout;
            ImageView productImage;
            TextView productName;
            ImageView removeButton;

            TextView priceText;
            TextView originalPriceText;
            TextView discountText;
            Button addToCartButton;

            ImageView shareIcon;
            RelativeLayout actionLayout;
            TextView variantText;
            int position;

            /**
             * Constructor to get the views from xml resource
             *
             * @param view the root view of the list item
             */
            public ItemViewHolder(View view, int imageWidth, int imageHeight) {
                super(view);
                this.itemView = view;
                mainLayout = view.findViewById(R.id.layout_favorite_item);
                progressBar = view.findViewById(R.id.product_grid_item_image_progressBar);

                priceText = view.findViewById(R.id.txt_price_discounted);
                originalPriceText = view.findViewById(R.id.txt_price_mrp);
                discountText = view.findViewById(R.id.txt_discount_percent);

                addToCartButton = view.findViewById(R.id.btn_add_to_cart);
                variantText = view.findViewById(R.id.shopping_cart_item_variant_option_1);
                productImage = view.findViewById(R.id.imgView_product_image);

                productName = view.findViewById(R.id.txtView_product_name);
                removeButton = view.findViewById(R.id.imgView_remove_product);
                shareIcon = view.findViewById(R.id.imageview_share_icon);
                actionLayout = view.findViewById(R.id.actionLayout);


                if (imageWidth != -1) {
                    productImage.getLayoutParams().width = imageWidth;
                    productImage.getLayoutParams().height = imageHeight;
                } else {
                    productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color));
                }
            }
        }

        /**
         * Wraps the fragment's single footer view without finding any children; the fragment holds
         * footerProgress and footerText itself.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

    /**
     * Loads imageInfo's source resized to a square of home_page_item_height pixels, transformed
     * and centre-cropped. On failure, if still attached, it retries once without resizing or
     * cropping, and a second failure shows the no-image placeholder on grey. Every path hides the
     * row's progress bar.
     */
    private void loadProductImage(final Picasso imageLoader, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo) {

        if (imageInfo != null) {

            int size = (int) activity.getResources().getDimension(R.dimen.home_page_item_height);

            imageLoader.load(imageInfo.getSrc()).resize(
                    size, size).
                    transform(new ImageTransformation(activity,
                            size,
                            size)).centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        // Retry without resizing
                        imageLoader.load(imageInfo.getSrc()).
                                transform(new ImageTransformation(activity,
                                        size,
                                        size)).
                                into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        progressBar.setVisibility(View.GONE);
                                        imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                        imageView.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                    }
                }
            });
        } else {
            // Cancelling first stops an earlier request for this recycled view from later
            // replacing the placeholder.
            imageLoader.cancelRequest(imageView);
            imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * First variant when out-of-stock products are shown. Otherwise the first variant without a
     * quantity check or with at least one unit. Returns null when none qualifies or the variant
     * list is null or empty.
     */
    private Variant getDisplayVariant(ProductModel productModel) {
        String methodName = "hideOutOfStockProducts";
        AnalyticsLogger.log(logTag + methodName);

        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
            if (showOutOfStock) {
                return productModel.getVariantList().get(0);
            } else {
                ArrayList<Variant> variantList = productModel.getVariantList();
                for (int i = 0; i < variantList.size(); i++) {
                    Variant variant = variantList.get(i);
                    if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                        return variant;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Returns every variant when out-of-stock products are shown; otherwise a new list of variants
     * without a quantity check or with at least one unit, which may be empty. Returns null when
     * the product has no variants. Example: with out-of-stock hidden, [checked 0, unchecked 0,
     * checked 2] gives the last two.
     */
    private ArrayList<Variant> getInStockVariants(ProductModel productModel) {
        String methodName = "hideOutOfStockProducts";
        AnalyticsLogger.log(logTag + methodName);

        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
            if (showOutOfStock) {
                return productModel.getVariantList();
            } else {
                ArrayList<Variant> returnVariants = new ArrayList<>();
                ArrayList<Variant> variantList = productModel.getVariantList();
                for (int i = 0; i < variantList.size(); i++) {
                    Variant variant = variantList.get(i);
                    if (!variant.isQuantityCheck() || variant.getQuantity() >= 1) {
                        returnVariants.add(variant);
                    }
                }
                return returnVariants;
            }
        }
        return null;
    }

    private void loadAddToCartSetting() {

        // The key is account followed by the add-to-cart action string; an absent key means
        // enabled.
        addToCartEnabled = prefs.getBoolean("account" + getString(R.string.product_action_addtocart), true);

    }

    // Hides the account section when the feature is the favourites screen
    private void applyFeatureConfig() {
        // Acts only when featureId is set and its config's feature_id equals the shop favourites
        // value, then hides the same views as favouriteOnly. Any JSON error leaves the layout as
        // it was.
        try {
            if (!TextUtils.isEmpty(featureId)) {
                JSONObject featureConfig = cartAnalytics.getFeatureConfig(featureId);
                if (featureConfig != null && featureConfig.has("feature_id") && featureConfig.getString("feature_id")
                        .equalsIgnoreCase(getString(R.string.config_shop_fav))) {
                    ((RelativeLayout) rootView.findViewById(R.id.layout_buttons)).setVisibility(View.GONE);
                    mTxtMyAccount.setVisibility(View.GONE);
                    dividerText.setVisibility(View.GONE);
                    mTxtFavorite.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    accountLayout.setVisibility(View.GONE);
                    myAccountLayout.setVisibility(View.GONE);
                    buttonsLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Confirming sends the row through moveItemToCart with the message flag set and
     * delete_after_addtocart off; cancelling only closes the dialog.
     */
    private void confirmRemove(final int position) {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(
                getActivity());
        alert.setMessage(R.string.should_remove_item_fav)
                .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        moveItemToCart(position, false, false, true);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alert.create().show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            // The receiver is registered only after a login result, so it may not be registered
            // here; an IllegalArgumentException is printed and destruction continues.
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(updateReceiver);

        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        }


        super.onDestroy();
    }

    /**
     * Handles the messages returned by the activity
     */
    private class MessageHandler extends Handler {

        /**
         * Codes other than 10, 9 and 15 are ignored; each handler runs on the looper of the thread
         * that built this handler in onCreateView.
         */
        @Override
        public void handleMessage(Message message) {

            int requestCode = message.what;

            switch (requestCode) {

                case 10:
                    handleWishListUpdate(message);
                    break;

                case 9:
                    onCartMessage(message);
                    break;
                case 15:
                    handleAccountResult(message);
                    break;
            }

        }
    }
}
