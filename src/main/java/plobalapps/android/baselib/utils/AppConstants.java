package plobalapps.android.baselib.utils;

/** Constants and settings that some screens read under this class's name. */
public final class AppConstants {
    /** The error report tags: the same values as ErrorTags.PRIMARY_TAG and SECONDARY_TAG. */
    public static final String appId = ErrorTags.PRIMARY_TAG;
    public static final String errorSource = ErrorTags.SECONDARY_TAG;
    /** The same object as AppConfig.LimeSpot. */
    public static final LimeSpotSettings LimeSpot = AppConfig.LimeSpot;
    /** The same setting as AppConfig.checkoutVersion (set with it). */
    public static String checkoutVersion = "";

    private AppConstants() {
    }
}
