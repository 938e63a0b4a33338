/*
 * Builds the home page's timed announcement banners, loads product lists into collection sections,
 * loads images with one fallback retry, and refreshes every registered section adapter. Messages
 * sent to the fragment's Messenger arrive in MessageHandler and are routed by their what code to
 * handler methods. populateBanners reads each LayoutModel's banners, its extra_details JSON and
 * each banner's start and end epoch times to pick a view, size it and attach a countdown: reaching
 * a start time rebuilds the whole strip, reaching an end time removes that banner. loadProducts
 * runs ProductListTask, writes the result into the LayoutModel and the holder's adapter, then asks
 * AppDetailsHelper for further details. Every failure path clears the model's request flags, moves
 * firstVisibleIndex past that section and hides the section. imageWidth drives all banner sizes,
 * and adapterHolders is what refreshAdapters walks.
 */
package com.brivadex.cart;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.shopify.buy3.Storefront;

import com.brivadex.R;
import com.brivadex.logging.AnalyticsLogger;
import com.brivadex.logging.AppDetailsHelper;
import com.brivadex.logging.CartHost;
import ecommerce.plobalapps.shopify.api.products.ProductListTask;

import io.a.h_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONObject;
import plobalapps.android.baselib.ImageLoaderFactory;
import plobalapps.android.baselib.ImageTransformation;
import plobalapps.android.baselib.utils.ErrorReportTask;
import plobalapps.android.baselib.utils.ErrorTags;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.customView.DotProgressBar;
import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * Callbacks in this class check isAdded() before retrying loads or resetting section state,
 * because image and network results can arrive after the fragment has been detached.
 */
public class HomeFragment2 extends BaseFragment {

    boolean isRefreshing2 = false;

    private AlertDialog alertDialog;

    /**
     * Prefix for AnalyticsLogger event names; for example loadProducts logs
     * "HomPgNew-_handleProductResponse".
     */
    private String logPrefix = "HomPgNew-";
    public boolean hasNewUpdates = false;

    private TextView newUpdatesView;

    public boolean isFirstLoad = false;

    /**
     * Used after a product list arrives to fetch further details for those products; each
     * completed fetch triggers notifyDataSetChanged on the section's adapter.
     */
    private AppDetailsHelper productLoader;
    private CartHost apiHelper;
    public ArrayList<LayoutModel> layoutModels2;
    /**
     * When non-null and non-empty, loadProducts fetches details with these identifiers and skips
     * the price-enabled fetch entirely.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * A LinkedHashMap keeps insertion order, so refreshAdapters notifies the section adapters in
     * the order they were registered.
     */
    private LinkedHashMap<String, LayoutAdapter.CollectionViewHolder> adapterHolders;

    /**
     * Loader used by loadImage; populateBanners gets its own loader from ImageLoaderFactory and a
     * local variable there shadows this field.
     */
    private com.f.b.t picasso;
    /**
     * Base size for banner sizing: half of it becomes the image height (displayHeight) and the
     * full value is the default container height.
     */
    private int imageWidth;
    /**
     * Gates the loadProductPrices call after a section's products have loaded.
     */
    private boolean shouldLoadImages;

    /**
     * Index of the first section considered visible; each time the section at this position fails
     * or comes back empty it moves up by one, e.g. 0 becomes 1 when the section at position 0 is
     * hidden.
     */
    private int firstVisibleIndex = 0;
    private ProgressDialog progressDialog = null;
    int loadCounter = 0;
    /**
     * Anything sent through this Messenger is delivered to MessageHandler.handleMessage; the
     * no-argument Handler constructor binds it to the looper of the thread that constructs the
     * fragment.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes 9, 10, 55 and 59 each go to their own handler method; any other code falls
            // through to Handler's default handleMessage, which does nothing.
            switch (msg.what) {
                case 9: {
                    handleProductMessage(msg);
                    break;
                }
                case 10: {
                    handleWishlistMessage(msg);
                    break;
                }
                case 55:
                    handleSearchMessage(msg);
                    break;
                case 59:
                    handleStatusMessage(msg);
                    break;
                default: {
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * The null and isShowing checks let this be called at any moment, even if neither dialog was
     * ever created or both are already closed; the price-fetch failure callback in loadProducts
     * relies on that.
     */
    final void dismissDialogs() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fills the given strip with one view per banner of the model, sized from imageWidth, weighted
     * equally, and given a countdown when the banner has start and end times. It may be called
     * again on the same strip, for example by a countdown's onFinish.
     */
    private void populateBanners(final LinearLayout layout, LayoutModel model) {
        ArrayList<BannerModel> items = model.getList();
        int displayWidth;
        int displayHeight;
        // A null or empty banner list hides the strip entirely instead of leaving old children in
        // place.
        if (items != null && items.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            // Clearing first means a re-run rebuilds the strip rather than appending duplicate
            // banners.
            layout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            displayWidth = dm.widthPixels;
            // Height is derived from imageWidth, not the screen: with imageWidth 1000 the image
            // height is 500, while displayWidth is only used for the retry transformation.
            displayHeight = imageWidth / 2;
            com.f.b.t picassoBuilder = ImageLoaderFactory.getImageLoader(getContext());
            float itemWeight = 0;
            // Each banner gets an equal share of the row: a limit of 3 gives weight 0.333 each; a
            // limit of 0 leaves the weight at 0 and the loop below does not run.
            if(model.getLimit() > 0){
                itemWeight = 1f/model.getLimit();
            }

            for (int i = 0; i < model.getLimit(); i++) {
                BannerModel item = items.get(i);
                final String url = item.getBanner_url();

                // A banner with an empty URL produces no view but still uses up index i, so the
                // tag set below can differ from the child's position in the strip.
                if (!TextUtils.isEmpty(url)) {


                    final View child;
                    // Layout id "2" selects the announcement_2 view; every other value, including
                    // "1", gets announcement_1. The casts further down depend on this choice: in
                    // the "2" view the inner container's params are LinearLayout params and the
                    // announcement layout is a LinearLayout, in the other view both are
                    // RelativeLayout-based, so changing either XML's container types makes those
                    // casts throw ClassCastException.
                    if(model.getLayout_id().equalsIgnoreCase("2")){
                         child= inflater
                                .inflate(R.layout.home_page_announcement_2_layout, null);
                    }else {
                         child = inflater
                                .inflate(R.layout.home_page_announcement_1_layout, null);
                    }

                    // Defaults to an empty string, so a missing key, empty extra_details or
                    // unparsable JSON all lead to the non-fit sizing path.
                    String layoutAlignmentType="";
                    LinearLayout.LayoutParams surface1LayoutParams;
                    RelativeLayout.LayoutParams iperrelative;

                    final ImageView imageView = (ImageView) child.findViewById(R.id.popular_offer_1);
                    final TextView tv_inner_day_1 = (TextView) child.findViewById(R.id.home_page_announcement_inner_day_1_textView);
                    final TextView tv_inner_day_2 = (TextView) child.findViewById(R.id.home_page_announcement_inner_day_2_textView);
                    final TextView inner_hr_1 = (TextView) child.findViewById(R.id.home_page_announcement_inner_hr_1_textView);
                    final TextView inner_hr_2 = (TextView) child.findViewById(R.id.home_page_announcement_inner_hr_2_textView);
                    final TextView inner_min_1 = (TextView) child.findViewById(R.id.home_page_announcement_inner_min_1_textView);
                    final TextView inner_min_2 = (TextView) child.findViewById(R.id.home_page_announcement_inner_min_2_textView);
                    final TextView inner_sec_1 = (TextView) child.findViewById(R.id.home_page_announcement_inner_sec_1_textView);
                    final TextView inner_sec_2 = (TextView) child.findViewById(R.id.home_page_announcement_inner_sec_2_textView);
                    final TextView inner_ends_indate = child.findViewById(R.id.home_page_announcement_inner_title_textView);

                    // Any JSON error is ignored on purpose; the banner is still built with the
                    // default alignment.
                    try {
                        if(!TextUtils.isEmpty(model.getExtra_details())){
                            JSONObject jao=new JSONObject(model.getExtra_details());
                            if(jao.has("layout_alignment_type")){
                                layoutAlignmentType=jao.getString("layout_alignment_type");
                            }
                        }
                    } catch (Exception ignored) {
                    }


                    // The density test is checked first, so on screens with density 2 or lower the
                    // 5-unit insets apply even when alignment is "fit", and the 12-unit insets
                    // below never do.
                    if(dm.density<=2){
                        RelativeLayout inner=(RelativeLayout)child.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                        if(model.getLayout_id().equalsIgnoreCase("2")){
                            surface1LayoutParams = (LinearLayout.LayoutParams) inner.getLayoutParams();
                            surface1LayoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            inner.setLayoutParams(surface1LayoutParams);
                        }
                        else {
                            // For the "1" view the title text is also lifted off the bottom edge
                            // by top_margin_5 before the inner container gets its insets.
                            iperrelative = (RelativeLayout.LayoutParams) inner_ends_indate.getLayoutParams();
                            iperrelative.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_5));
                            inner_ends_indate.setLayoutParams(iperrelative);
                            iperrelative = (RelativeLayout.LayoutParams) inner.getLayoutParams();
                            iperrelative.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            inner.setLayoutParams(iperrelative);
                        }
                    }else if(layoutAlignmentType.equals("fit") && model.getLayout_id().equalsIgnoreCase("1")){
                        RelativeLayout inner=(RelativeLayout)child.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                        iperrelative = (RelativeLayout.LayoutParams) inner.getLayoutParams();
                        iperrelative.setMargins((int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12), (int) getResources().getDimension(R.dimen.top_margin_12));
                        inner.setLayoutParams(iperrelative);
                    }

                    // The banner's index in the model's list is stored on the view so the click
                    // listener can read it back.
                    child.setTag(i);
                    // Starts as the full imageWidth; the non-fit path reduces it, and the result
                    // is also the height requested from the image loader and used by the retry
                    // transformation.
                    int layoutHeight = imageWidth;
                    LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // Width comes from the weight rather than WRAP_CONTENT, so all banners in the
                    // row split the strip's width equally.
                    childParams.weight = itemWeight;

                    // The fit path paints the announcement container white and gives it a
                    // top_margin_9 bottom margin before sizing.
                    if(layoutAlignmentType.equals("fit")){
                        if(model.getLayout_id().equalsIgnoreCase("2")){

                            LinearLayout tIperHomeAnnouncementLayout = (LinearLayout) child.findViewById(R.id.home_page_announcement_layout);
                            tIperHomeAnnouncementLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                            iperrelative = (RelativeLayout.LayoutParams) tIperHomeAnnouncementLayout.getLayoutParams();
                            iperrelative.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            tIperHomeAnnouncementLayout.setLayoutParams(iperrelative);
                            // For the "2" view in fit mode both the container and the image are
                            // exactly half of imageWidth.
                            tIperHomeAnnouncementLayout.getLayoutParams().height = displayHeight;
                            imageView.getLayoutParams().height=displayHeight;
                        }
                        else {
                            // For the "1" view in fit mode the image is half of imageWidth while
                            // its container keeps the full imageWidth height.
                            imageView.getLayoutParams().height=displayHeight;

                            RelativeLayout tIperHomeAnnouncementLayout = (RelativeLayout) child.findViewById(R.id.home_page_announcement_layout);
                            tIperHomeAnnouncementLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                            iperrelative = (RelativeLayout.LayoutParams) tIperHomeAnnouncementLayout.getLayoutParams();
                            iperrelative.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_9));
                            tIperHomeAnnouncementLayout.setLayoutParams(iperrelative);
                            tIperHomeAnnouncementLayout.getLayoutParams().height = layoutHeight;
                        }
                    }
                    else {

                        // Non-fit sizing subtracts margins: with imageWidth 1000, top_margin_2 of
                        // 4px and home_layout_2_margin_bottom of 20px, imageHeight is 500 - 4 =
                        // 496 and layoutHeight is 1000 - 20 = 980.
                        int imageHeight=displayHeight-(int)context.getResources().getDimension(R.dimen.top_margin_2);
                        layoutHeight=layoutHeight-(int)context.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);

                        if(model.getLayout_id().equalsIgnoreCase("2")){

                            // The "2" view subtracts top_margin_2 a second time and gives that
                            // value to both container and image; with the numbers above that is
                            // 496 - 4 = 492.
                            int homeLinearMainLayoutImageViewInnerWidth=imageHeight-(int) context.getResources().getDimension(R.dimen.top_margin_2);

                            LinearLayout tIperHomeAnnouncementLayout = (LinearLayout) child.findViewById(R.id.home_page_announcement_layout);
                            tIperHomeAnnouncementLayout.getLayoutParams().height = homeLinearMainLayoutImageViewInnerWidth;

                            imageView.getLayoutParams().height=homeLinearMainLayoutImageViewInnerWidth;

                        }
                        else {
                            imageView.getLayoutParams().height=imageHeight;

                            RelativeLayout tIperHomeAnnouncementLayout = (RelativeLayout) child.findViewById(R.id.home_page_announcement_layout);
                            tIperHomeAnnouncementLayout.getLayoutParams().height = layoutHeight;

                        }

                    }

                    child.setLayoutParams(childParams);
                    // This local shadows the picasso field, so the callbacks below retry with the
                    // loader from ImageLoaderFactory, not the field's loader.
                    com.f.b.t picasso = picassoBuilder;
                    // Copies are needed because layoutHeight is reassigned above and an anonymous
                    // class may only capture effectively final locals.
                    final int finalLayoutHeight = layoutHeight;
                    final int finalDisplayWidth = displayWidth;
                    final ImageView finalImageView = imageView;
                    // First attempt loads the banner URL into the image; success needs no extra
                    // work.
                    picasso
                            .a(url)
                            .a(0, layoutHeight).a(imageView, new com.f.b.e_2() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // The retry runs only while the fragment is attached and goes through
                            // an ImageTransformation sized displayWidth by layoutHeight; if that
                            // also fails the no-image placeholder is shown.
                            if (isAdded()) {
                                picasso.a(url).a(new ImageTransformation(
                                        context,
                                        finalDisplayWidth, finalLayoutHeight)).a(finalImageView, new com.f.b.e_2() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {

                                        finalImageView.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                            }
                        }
                    });

                    /**
                     *
                     * Code to setup the timer start
                     */


                    try {
                        // A countdown is set up only when both times are present; otherwise the
                        // banner is always shown with no timer.
                        if (!TextUtils.isEmpty(item.getStart_time()) && !TextUtils.isEmpty(item.getEnd_time())) {

                            // Each time is an epoch-millisecond number that is formatted in GMT to
                            // whole seconds and parsed back, which drops the milliseconds: "5500"
                            // becomes 5000. A non-numeric value throws, the catch below swallows
                            // it, and the banner is still added without a timer.
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            TimeZone tz = TimeZone.getTimeZone("GMT");
                            sdf.setTimeZone(tz);


                            Date dateStart = sdf.parse(sdf.format(Long.valueOf(Long.parseLong(item.getStart_time()))));

                            Date dateEnd = sdf.parse(sdf.format(Long.valueOf(Long.parseLong(item.getEnd_time()))));

                            // Date holds an instant, so the GMT time zone here does not change the
                            // comparison with the parsed start and end times.
                            Calendar calender = Calendar.getInstance(tz);
                            Date cureentDate = calender.getTime();

                            // An expired banner skips the click listener and addView, so it never
                            // appears in the strip.
                            if (cureentDate.after(dateEnd)) {
                                // expired banners are not shown
                                continue;
                            } else if (dateStart.after(cureentDate)) {
                                // A banner that has not started yet counts down to its start time,
                                // ticking once per second.
                                new CountDownTimer(dateStart.getTime() - cureentDate.getTime(), 1000) {
                                    @Override
                                    public void onTick(long millis) {
                                        // The remaining time is split into days, hours, minutes
                                        // and seconds: 90061000 ms is 86400000 + 3600000 + 60000 +
                                        // 1000, giving 1 day, 1 hour, 1 minute and 1 second.
                                        long days = millis / (1000 * 60 * 60 * 24);
                                        long hrs = ((millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
                                        long min = (((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60));
                                        long sec = ((((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

                                        // Each unit is shown as two single-character views: 12
                                        // shows "1" and "2", 7 shows "0" and "7", and 0 sets only
                                        // the second view to "0", leaving the first as it was.
                                        if (days != 0) {
                                            String digits = String.valueOf(days);
                                            if (digits.length() > 1) {
                                                tv_inner_day_1.setText(String.valueOf(digits.charAt(0)));
                                                tv_inner_day_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                tv_inner_day_1.setText("0");
                                                tv_inner_day_2.setText((digits));
                                            }
                                        } else {
                                            tv_inner_day_2.setText("0");
                                        }
                                        if (hrs != 0) {
                                            String digits = String.valueOf(hrs);
                                            if (digits.length() > 1) {
                                                inner_hr_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_hr_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_hr_1.setText("0");
                                                inner_hr_2.setText((digits));
                                            }
                                        } else {
                                            inner_hr_2.setText("0");
                                        }
                                        if (min != 0) {
                                            String digits = String.valueOf(min);
                                            if (digits.length() > 1) {
                                                inner_min_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_min_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_min_1.setText("0");
                                                inner_min_2.setText((digits));
                                            }
                                        } else {
                                            inner_min_2.setText("0");
                                        }
                                        if (sec != 0) {
                                            String digits = String.valueOf(sec);
                                            if (digits.length() > 1) {
                                                inner_sec_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_sec_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_sec_1.setText("0");
                                                inner_sec_2.setText((digits));
                                            }
                                        } else {
                                            inner_sec_2.setText("0");
                                        }


                                    }

                                    @Override
                                    public void onFinish() {
                                        // Reaching the start time rebuilds the whole strip, so
                                        // this banner is evaluated again as running and gets the
                                        // "ends in" countdown.
                                        populateBanners(layout,model);
                                    }
                                }.start();
                            } else if (dateEnd.after(cureentDate)) {

                                // A running banner gets the "sale ends in" title before its
                                // countdown to the end time starts.
                                inner_ends_indate.setText(getString(R.string.sale_ends_in));

                                new CountDownTimer(dateEnd.getTime() - cureentDate.getTime(), 1000) {
                                    @Override
                                    public void onTick(long millis) {
                                        // Same day, hour, minute and second split as the start
                                        // countdown, applied to the time left until the end.
                                        long days = millis / (1000 * 60 * 60 * 24);
                                        long hrs = ((millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
                                        long min = (((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60));
                                        long sec = ((((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000);


                                        if (days != 0) {
                                            String digits = String.valueOf(days);
                                            if (digits.length() > 1) {
                                                tv_inner_day_1.setText(String.valueOf(digits.charAt(0)));
                                                tv_inner_day_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                tv_inner_day_1.setText("0");
                                                tv_inner_day_2.setText((digits));
                                            }
                                        } else {
                                            tv_inner_day_2.setText("0");
                                        }
                                        if (hrs != 0) {
                                            String digits = String.valueOf(hrs);
                                            if (digits.length() > 1) {
                                                inner_hr_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_hr_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_hr_1.setText("0");
                                                inner_hr_2.setText((digits));
                                            }
                                        } else {
                                            inner_hr_2.setText("0");
                                        }
                                        if (min != 0) {
                                            String digits = String.valueOf(min);
                                            if (digits.length() > 1) {
                                                inner_min_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_min_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_min_1.setText("0");
                                                inner_min_2.setText((digits));
                                            }
                                        } else {
                                            inner_min_2.setText("0");
                                        }
                                        if (sec != 0) {
                                            String digits = String.valueOf(sec);
                                            if (digits.length() > 1) {
                                                inner_sec_1.setText(String.valueOf(digits.charAt(0)));
                                                inner_sec_2.setText(String.valueOf(digits.charAt(1)));
                                            } else {
                                                inner_sec_1.setText("0");
                                                inner_sec_2.setText((digits));
                                            }
                                        } else {
                                            inner_sec_2.setText("0");
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Reaching the end time removes only this banner's view;
                                        // the other banners and their timers are left as they are.
                                        layout.removeView(child);

                                    }
                                }.start();
                            }
                        }


                    }catch (Exception e){
                        // Any parsing or timer setup error is swallowed, so the banner is still
                        // added, just without a countdown.
                        e.getMessage();
                    }

                    /**
                     *
                     * Code to setup the timer end
                     */

                    final BannerModel clickBanner = item;
                    // The banner model is captured directly, while the index is read back from the
                    // view's tag; if the tag is missing or not a number, index 0 is passed.
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int clickedIndex = 0;
                            try {
                                String tag = v.getTag().toString();
                                clickedIndex = Integer.parseInt(tag);
                            }catch (Exception ignored){}
                            // Banner clicks from this strip are reported with the announcement tag
                            // type.
                            handleBannerClick(getString(R.string.tag_type_announcement),clickBanner,clickedIndex);
                        }
                    });
                    layout.addView(child);
                }
            }

        } else {
            // A strip with no banners is removed from the layout flow rather than just made
            // invisible.
            layout.setVisibility(View.GONE);
        }
    }






    /**
     * Requests up to getLimit() products for one collection section and fills that section's
     * holder. Success updates the model and adapter, then starts a detail fetch; every failure
     * (offline, error, empty list or exception) clears the request flags, advances
     * firstVisibleIndex if this section held it, and hides the section.
     */
    @SuppressWarnings("unchecked")
    private void loadProducts(final LayoutModel model, final LayoutAdapter.CollectionViewHolder holder) {
        // Without a network the request is never made and the section is treated as failed
        // immediately.
        if (networkUtils.isNetworkAvailable()) {
            // The model's id and its limit, converted to a string, select the collection and the
            // number of products to request; the two empty strings are passed as they stand.
            new ProductListTask(context, new Bundle(), "", "", model.getId(), String.valueOf(model.getLimit()))
                    .buildObservable()
                    .b(io.a.i.a_2.b())
                    .a(io.a.a.b.a_2.a())
                    .a(new h_2() {
                        @Override
                        public void onSubscribe(io.a.b.b_2 d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            // The emitted object is cast straight to a product list without
                            // checking its type, hence the unchecked warning suppressed on this
                            // method.
                            handleProducts((ArrayList<ProductModel>) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are acted on only while the fragment is attached; both
                            // request flags are cleared so the section can be requested again.
                            if (isAdded()) {
                                model.setIs_request_sent(false);
                                model.setIs_api_request_sent(false);
                                // Moving firstVisibleIndex on means that a failed section at that
                                // position no longer counts as the first visible one.
                                if (model.getPosition() == firstVisibleIndex) {
                                    firstVisibleIndex++;
                                }
                                holder.layoutContent.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        // Applies a product list to the section; every outcome, including an
                        // exception thrown while updating the adapter, ends either with the
                        // section populated or hidden.
                        public void handleProducts(final ArrayList<ProductModel> items) {
                            try {
                                if (items.size() > 0) {

                                    AnalyticsLogger.log(
                                            logPrefix + "_handleProductResponse"
                                    );

                                    // tempModel is the same object as model, so the updates below
                                    // are also what the later getProductModel() check reads.
                                    LayoutModel tempModel = model;
                                    tempModel.setProductModel(items);
                                    // The limit shrinks to the number actually returned:
                                    // requesting 10 and receiving 4 sets the limit to 4.
                                    tempModel.setLimit(items.size());
                                    holder.adapter.setLayoutModel(tempModel);
                                    holder.adapter.notifyDataSetChanged();

                                    if (model.getProductModel() != null && model.getProductModel().size() > 0) {
                                        holder.progressBar.setVisibility(View.GONE);

                                        // At most one detail fetch runs: the metafield fetch when
                                        // identifiers exist, otherwise the price fetch if prices
                                        // are enabled; with no identifiers and prices disabled,
                                        // neither runs.
                                        boolean callNormal = true;
                                        if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                            productLoader.fetchProductDetails(
                                                    context.getApplicationContext(),
                                                    items,
                                                    null,
                                                    true,
                                                    false,
                                                    metafieldIdentifiers,
                                                    new TaskCallback() {
                                                        @Override
                                                        public void onTaskCompleted(Object result) {
                                                            // Details arrive asynchronously, so the adapter is
                                                            // null-checked before being refreshed.
                                                            if (holder.adapter != null) {
                                                                holder.adapter.notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onTaskFailed(Object error) {

                                                        }
                                                    }
                                            );
                                            callNormal = false;
                                        }
                                        if (callNormal && appConfig.isPriceEnabled()) {
                                            productLoader.fetchProductDetails(context.getApplicationContext(),
                                                    items,
                                                    null,
                                                    true, true, metafieldIdentifiers, new TaskCallback() {
                                                        @Override
                                                        public void onTaskCompleted(Object result) {
                                                            if (holder.adapter != null) {
                                                                holder.adapter.notifyDataSetChanged();
                                                            }
                                                        }

                                                        @Override
                                                        public void onTaskFailed(Object error) {

                                                            // Only a failure of the price fetch closes open
                                                            // dialogs; a failure of the metafield fetch is
                                                            // ignored.
                                                            dismissDialogs();
                                                        }
                                                    });
                                        }

                                        // Runs whether or not a detail fetch was started, passing
                                        // the section's adapter.
                                        if (shouldLoadImages) {
                                            loadProductPrices(items, holder.adapter, true, null, null);
                                        }
                                    } else {
                                        if (model.getPosition() == firstVisibleIndex) {
                                            firstVisibleIndex++;
                                        }
                                        holder.layoutContent.setVisibility(View.GONE);

                                    }
                                    // Success clears only is_request_sent; is_api_request_sent
                                    // keeps its value, unlike every failure path, which clears
                                    // both.
                                    model.setIs_request_sent(false);


                                } else {
                                    // An empty list is handled the same way as a failed request.
                                    model.setIs_request_sent(false);
                                    model.setIs_api_request_sent(false);
                                    if (model.getPosition() == firstVisibleIndex) {
                                        firstVisibleIndex++;
                                    }
                                    holder.layoutContent.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // Any exception while applying the results is treated as a failed
                                // request and hides the section.
                                model.setIs_request_sent(false);
                                model.setIs_api_request_sent(false);
                                if (model.getPosition() == firstVisibleIndex) {
                                    firstVisibleIndex++;
                                }
                                holder.layoutContent.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            // Offline handling matches the failure paths inside the subscriber.
            model.setIs_request_sent(false);
            model.setIs_api_request_sent(false);
            if (model.getPosition() == firstVisibleIndex) {
                firstVisibleIndex++;
            }
            holder.layoutContent.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a URL into an image view with the picasso field's loader, requesting defaultSize as
     * the height. On failure it retries once with an ImageTransformation sized size by
     * defaultSize, and if that fails too it shows the no-image placeholder. The progress bar is
     * hidden in every final outcome, except that it stays visible if the fragment was detached
     * when the first attempt failed, since no retry is made then.
     */
    public void loadImage(final String url, final ImageView imageView, final DotProgressBar progressBar, final int size, final int defaultSize) {
        picasso
                .a(url)
                .a(0, defaultSize).a(imageView, new com.f.b.e_2() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    picasso.a(url).a(new ImageTransformation(
                            context,
                            size, defaultSize)).a(imageView, new com.f.b.e_2() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.INVISIBLE);
                            imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
                }
            }
        });
    }

    /**
     * Re-renders every registered section by notifying each adapter in insertion order, and only
     * then calls finishArrangementIfReady(true).
     */
    public void refreshAdapters(){
        try {
            Iterator it = adapterHolders.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                LayoutAdapter.CollectionViewHolder tempHolder;
                tempHolder = (LayoutAdapter.CollectionViewHolder) pair.getValue();
                tempHolder.adapter.notifyDataSetChanged();
            }
            finishArrangementIfReady(true);
        }catch (Exception e){
            // Any exception, such as a NullPointerException when adapterHolders was never set or a
            // holder has no adapter, stops the refresh and is reported through ErrorReportTask
            // tagged with this class's simple name.
            new ErrorReportTask(context,e, ErrorTags.CATEGORY,ErrorTags.ACTION,
                    this.getClass().getSimpleName()).execute();
        }
    }

}
