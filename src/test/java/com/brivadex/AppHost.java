package com.brivadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import plobalapps.android.baselib.network.Backend;
import plobalapps.android.baselib.service.RequestService;
import plobalapps.android.baselib.utils.AppConfig;
import plobalapps.android.baselib.utils.AppDataHandler;
import stubserver.StubServer;

/**
 * The host's part of running the app under Robolectric, and no more: the backend stand-in on a
 * loopback port with the backend setting pointed at it, the request service's binder registered for
 * its ComponentName, the launcher intent resolved and started, the looper run while the app works,
 * and each activity that the app starts brought up.
 */
public final class AppHost {
    public static StubServer server;
    private static ServiceController<RequestService> service;
    private static IBinder serviceBinder;
    /** The activities that this test brought up, which end with its process. */
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    private AppHost() {
    }

    /** Starts the backend stand-in (any free port) and points the app at it. */
    public static void startBackend() throws IOException {
        server = new StubServer();
        server.start(0);
        System.setProperty(Backend.PROPERTY, server.baseUrl());
    }

    /** Points the app at a port where nothing answers. */
    public static void backendDown() throws IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty(Backend.PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /**
     * Starts the backend stand-in on a copy of stubs/data in which one file (a path under it) has a
     * text replaced, such as a setting that a job needs, and points the app at it.
     */
    public static void startBackendWith(String file, String text, String replacement) throws IOException {
        server = new StubServer();
        server.start(0, copyOfData(file, text, replacement).toFile());
        System.setProperty(Backend.PROPERTY, server.baseUrl());
    }

    /** A copy of stubs/data in which each file (path, text, replacement) has the text replaced. */
    public static java.nio.file.Path copyOfData(String... edits) throws IOException {
        java.nio.file.Path source = java.nio.file.Paths.get("stubs/data");
        java.nio.file.Path copy = java.nio.file.Files.createTempDirectory("stubdata");
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(source)) {
            for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path target = copy.resolve(source.relativize(path).toString());
                if (java.nio.file.Files.isDirectory(path)) {
                    java.nio.file.Files.createDirectories(target);
                } else {
                    java.nio.file.Files.copy(path, target);
                }
            }
        }
        for (int i = 0; i < edits.length; i += 3) {
            java.nio.file.Path edited = copy.resolve(edits[i]);
            String content = new String(java.nio.file.Files.readAllBytes(edited), java.nio.charset.StandardCharsets.UTF_8);
            if (!content.contains(edits[i + 1])) {
                throw new AssertionError(edits[i] + " has no " + edits[i + 1]);
            }
            java.nio.file.Files.write(edited, content.replace(edits[i + 1], edits[i + 2]).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return copy;
    }

    public static void stop() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                activities.get(i).close();
            } catch (RuntimeException e) {
                // a screen that fails on its way down still ends with the process
            }
        }
        activities.clear();
        if (service != null) {
            service.destroy();
            service = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty(Backend.PROPERTY);
        endProcess();
    }

    /**
     * Ends the app's process, as the system does between two starts: Robolectric keeps the app's
     * classes from one test to the next, so their static state (the singletons with the cart and
     * the session, the codes applied, the counts, the screens' first-load flags) goes back to what
     * a new process finds.
     */
    private static void endProcess() {
        String[] singletons = {"plobalapps.android.baselib.helpers.FeatureManager", "plobalapps.android.baselib.b.UserManager",
                "plobalapps.android.baselib.b.BaseHelper", "plobalapps.android.baselib.ImageLoaderFactory",
                "plobalapps.android.baselib.utils.AppDataHandler", "plobalapps.android.baselib.utils.PlobalFunctions",
                "plobalapps.android.baselib.utils.StoreHelper", "plobalapps.android.baselib.utils.PreferenceHelper",
                "plobalapps.android.baselib.utils.AppSettings", "plobalapps.android.baselib.utils.AppUtils",
                "plobalapps.android.baselib.utils.BaseLibHelper", "ecommerce.plobalapps.shopify.common.Utility",
                "ecommerce.plobalapps.shopify.common.SDKUtility", "ecommerce.plobalapps.shopify.common.PAEventLogger",
                "ecommerce.plobalapps.shopify.storefront.ShopSession", "com.brivadex.MainMenuTypeThree",
                "com.brivadex.logging.AppDetailsHelper", "com.brivadex.logging.AppHelper",
                "com.brivadex.activities.SplashActivity", "com.brivadex.activities.ProductDetailsActivity"};
        for (String name : singletons) {
            setStatic(name, "instance", null);
        }
        setStatic("com.brivadex.activities.ProductActivity", "currentInstance", null);
        setStatic("ecommerce.plobalapps.shopify.common.AppBackend", "details", null);
        setStatic("ecommerce.plobalapps.shopify.data.models.CartCache", "cart", null);
        setStatic("ecommerce.plobalapps.shopify.storefront.PaymentSettings", "info", null);
        setStatic("ecommerce.plobalapps.shopify.data.model.DiscountState", "appliedCoupon", null);
        setStatic("ecommerce.plobalapps.shopify.data.models.DiscountHolder", "discount", null);
        setStatic("ecommerce.plobalapps.shopify.data.checkout.CheckoutDiscounts", "appliedDiscount", null);
        setStatic("ecommerce.plobalapps.shopify.data.discount.DiscountStore", "currentDiscount", null);
        ecommerce.plobalapps.shopify.data.discount.DiscountManager.clear();
        setStatic("com.brivadex.MainMenuTypeThree", "backStack", null);
        setStatic("com.brivadex.MainMenuTypeThree", "featureIdSelected", "");
        setStatic("com.brivadex.MainMenuTypeThree", "menuPositionSet", false);
        setStatic("com.brivadex.cart.HomeFragment", "products", null);
        setStatic("com.brivadex.cart.HomeFragment", "customBanners", null);
        setStatic("com.brivadex.cart.HomeFragment", "smartBanners", null);
        setStatic("com.brivadex.cart.HomeFragment", "productsLoaded", false);
        setStatic("com.brivadex.cart.HomeFragment", "cacheSaved", false);
        setStatic("com.brivadex.cart.CartFragment", "firstLaunch", true);
        setStatic("com.brivadex.cart.CartFragment", "cartState", null);
        setStatic("com.brivadex.cart.CartFragment2", "sFirstLoad", true);
        setStatic("com.brivadex.cart.CartFragment2", "sRecyclerState", null);
        setStatic("com.brivadex.cart.ShoppingCartFragment", "showFirstTime", true);
        for (String bundle : new String[] {"sharedArguments", "savedRecyclerState", "savedState", "savedArgs", "savedBundle", "sharedArgs"}) {
            setStatic("com.brivadex.cart.ShoppingCartFragment", bundle, null);
        }
        AppConfig.appContext = null;
        AppConfig.appliedCouponCode = "";
        AppConfig.appliedDiscount = "";
        AppConfig.discountCode = "";
        AppConfig.couponApplied = false;
        AppConfig.discountPending = false;
        AppConfig.isBuyNow = false;
        AppConfig.isFromBuyNow = false;
        AppConfig.isOrderPlaced = false;
        AppConfig.unreadNotificationCount = 0;
        AppConfig.pullNotificationCount = 0;
        AppConfig.notificationCount = 0;
        AppConfig.cartCount = 0;
        AppConfig.pendingDeepLink = "";
        AppConfig.giftCardNumbers.clear();
        AppConfig.drawerBackStack.clear();
        AppConfig.cacheList.clear();
        AppDataHandler.productsUpdated = false;
        AppDataHandler.featuredChanged = false;
        AppDataHandler.productsEnded = false;
        AppDataHandler.productRequestPending = false;
        AppDataHandler.pendingPolicies = null;
        AppDataHandler.pendingInfoPages = null;
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            java.lang.reflect.Field f = Class.forName(className, false, AppHost.class.getClassLoader()).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers the request service's binder for bindService, as the system would. */
    public static void bindRequestService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(RequestService.class).create();
        Intent intent = new Intent(app, RequestService.class);
        IBinder binder = service.get().onBind(intent);
        serviceBinder = binder;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, RequestService.class), binder);
    }

    /** Sends a request to the request service as a screen does (a login, where a job starts logged in) and waits for its reply. */
    public static android.os.Bundle request(int code, android.os.Bundle data) throws android.os.RemoteException {
        final android.os.Bundle[] reply = new android.os.Bundle[1];
        android.os.Message message = android.os.Message.obtain(null, code);
        message.setData(data);
        message.replyTo = new android.os.Messenger(new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what == code && reply[0] == null) {
                    reply[0] = msg.getData();
                }
            }
        });
        new android.os.Messenger(serviceBinder).send(message);
        waitFor("the reply to request " + code, () -> reply[0] != null, 10000);
        return reply[0];
    }

    /** Starts the activity that the manifest names as the launcher, through its launcher intent. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        if (info == null) {
            throw new AssertionError("no launcher activity in the manifest");
        }
        main.setClassName(app.getPackageName(), info.activityInfo.name);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main);
    }

    /** Opens a web link as the system does: the activity whose manifest entry takes the link, with the link. */
    public static Activity openLink(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(view, 0);
        if (info == null) {
            throw new AssertionError("no activity in the manifest takes " + url);
        }
        view.setClassName(app.getPackageName(), info.activityInfo.name);
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(view);
    }

    /** Creates, starts and resumes the activity that an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for a moment (background work posts its results to it). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper for a while, as the app loads its content, and on until the backend has
     * had no request for a moment (a slow machine takes longer over the same work).
     */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end
                || (server != null && System.currentTimeMillis() - server.lastRequest() < 300 && System.currentTimeMillis() < end + 10000)) {
            pass(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        idle();
    }

    /** Lets time pass on the main looper's clock, so that delayed work (a typing pause) runs. */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Lets the screen's animations run for a while (a drawer sliding open or shut), as the display
     * would: the window is drawn at each frame while the clock moves on.
     */
    public static void frames(Activity activity, long ms) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            root.draw(canvas);
            pass(16);
        }
    }

    /** Taps the toolbar's drawer button and lets the drawer slide open; the drawer. */
    public static View openDrawer(Activity main) {
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(main, 400);
        return main.findViewById(R.id.main_menu_drawer_relativeLayout);
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                pass(20);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app starts another activity, then brings that one up. */
    public static Activity followNextActivity(long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        waitFor("the next activity", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        return start(next[0]);
    }

    /**
     * Waits until a started activity finishes, then hands its result to the activity that started
     * it (onActivityResult), as the system does.
     */
    public static void returnResult(Activity finished, Activity caller, long timeoutMs) {
        waitFor(finished.getClass().getSimpleName() + " to finish", finished::isFinishing, timeoutMs);
        org.robolectric.shadows.ShadowActivity result = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
        idle();
    }

    /**
     * Waits until the app starts a screen of outside code (a sign-in service's, for instance), and
     * answers it: the caller gets resultCode and the request intent back, as from that screen.
     */
    public static Intent answerOutsideActivity(Activity caller, int resultCode, long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        waitFor("an outside screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        shadowOf(caller).receiveResult(next[0], resultCode, next[0]);
        idle();
        return next[0];
    }

    /** The texts of the visible TextViews (buttons and tabs included) under a view, in order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
