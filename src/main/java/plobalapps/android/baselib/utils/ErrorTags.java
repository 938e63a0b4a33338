package plobalapps.android.baselib.utils;

/**
 * The two tags that every error report carries (ErrorReportTask's third and fourth arguments).
 * PRIMARY_TAG and SECONDARY_TAG are the main names; the screens reach the same two values under
 * the other names below.
 */
public final class ErrorTags {
    /** The first tag: where the report comes from. */
    public static final String PRIMARY_TAG = "android_app";
    /** The second tag: what kind of failure it is. */
    public static final String SECONDARY_TAG = "exception";

    // other names of PRIMARY_TAG
    public static final String appId = PRIMARY_TAG;
    public static final String primary = PRIMARY_TAG;
    public static final String primaryTag = PRIMARY_TAG;
    public static final String PRIMARY = PRIMARY_TAG;
    public static final String CATEGORY = PRIMARY_TAG;
    public static final String category = PRIMARY_TAG;
    public static final String ERROR_SOURCE = PRIMARY_TAG;
    public static final String SOURCE_APP = PRIMARY_TAG;
    public static final String codeValue = PRIMARY_TAG;
    public static final String moduleTag = PRIMARY_TAG;
    public static final String MODULE = PRIMARY_TAG;
    public static final String MODULE_SHOPPING_CART = PRIMARY_TAG;
    public static final String LOG_TAG = PRIMARY_TAG;
    public static final String MAIN_TAG = PRIMARY_TAG;
    public static final String APP_ID = PRIMARY_TAG;
    public static final String featureTag = PRIMARY_TAG;
    public static final String errorCode = PRIMARY_TAG;
    public static final String TAG_CLASS = PRIMARY_TAG;

    // other names of SECONDARY_TAG
    public static final String secondary = SECONDARY_TAG;
    public static final String secondaryTag = SECONDARY_TAG;
    public static final String SECONDARY = SECONDARY_TAG;
    public static final String ERROR_TYPE = SECONDARY_TAG;
    public static final String ERROR_SUBTYPE = SECONDARY_TAG;
    public static final String ERROR_LEVEL = SECONDARY_TAG;
    public static final String errorLevel = SECONDARY_TAG;
    public static final String SUB_CATEGORY = SECONDARY_TAG;
    public static final String SUBCATEGORY = SECONDARY_TAG;
    public static final String subCategory = SECONDARY_TAG;
    public static final String LABEL = SECONDARY_TAG;
    public static final String TYPE = SECONDARY_TAG;
    public static final String ACTION = SECONDARY_TAG;
    public static final String actionTag = SECONDARY_TAG;
    public static final String extraInfo = SECONDARY_TAG;
    public static final String apiKey = SECONDARY_TAG;
    public static final String userId = SECONDARY_TAG;
    public static final String customerId = SECONDARY_TAG;
    public static final String sourceTag = SECONDARY_TAG;
    public static final String codeText = SECONDARY_TAG;
    public static final String screenTag = SECONDARY_TAG;
    public static final String EVENT_TAG = SECONDARY_TAG;
    public static final String SUB_TAG = SECONDARY_TAG;
    public static final String DATA_CART = SECONDARY_TAG;
    public static final String APP_NAME = SECONDARY_TAG;
    public static final String TAG_METHOD = SECONDARY_TAG;

    /** The checkout flow version; the same setting as AppConfig.checkoutVersion (set with it). */
    public static String checkoutVersion = "";

    private ErrorTags() {
    }
}
